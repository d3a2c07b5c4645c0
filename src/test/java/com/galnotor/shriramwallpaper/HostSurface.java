/*
 * A Robolectric shadow of WallpaperService.Engine that answers getSurfaceHolder with a dynamic
 * proxy. give sets the surface. Each lockCanvas starts a new buffer and draw list, and
 * unlockCanvasAndPost publishes both through the static fields, which tests read after idling the
 * looper. All state is static and shared by every engine, so give must run before each test draws.
 */
package com.galnotor.shriramwallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part of a live wallpaper under Robolectric: every engine's surface holder locks a
 * canvas on a new buffer of the surface's size, and each posted frame becomes the surface, with
 * the list of bitmaps that it drew. Without a surface, lockCanvas gives null.
 */
@Implements(WallpaperService.Engine.class)
public class HostSurface {
    /** One drawBitmap call of a frame: the bitmap and its matrix. */
    public static final class Draw {
        public final Bitmap bitmap;
        public final Matrix matrix;

        Draw(Bitmap bitmap, Matrix matrix) {
            this.bitmap = bitmap;
            // Copies the matrix so later changes by the drawing code do not alter the record.
            this.matrix = new Matrix(matrix);
        }
    }

    /**
     * surface is the last posted buffer, while buffer and drawing belong to the frame in progress
     * between lock and post.
     */
    public static Bitmap surface;
    public static int frames;
    public static List<Draw> lastFrame = new ArrayList<>();
    private static Bitmap buffer;
    private static List<Draw> drawing;

    /** The name of the drawable that a bitmap was decoded from. */
    public static String drawableName(Bitmap bitmap) {
        // Works only for bitmaps Robolectric decoded from a resource; other bitmaps have no
        // recorded id to look up.
        return RuntimeEnvironment.getApplication().getResources()
                .getResourceEntryName(Shadows.shadowOf(bitmap).getCreatedFromResId());
    }

    /** Gives every engine a surface of this size. */
    public static void give(int width, int height) {
        surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Resetting the count and last frame keeps an earlier engine's drawing out of the next
        // check.
        frames = 0;
        lastFrame = new ArrayList<>();
    }

    @Implementation
    protected SurfaceHolder getSurfaceHolder() {
        return (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "lockCanvas":
                            if (surface == null) {
                                return null;
                            }
                            // A second lock before posting discards the previous buffer and its
                            // draws.
                            drawing = new ArrayList<>();
                            buffer = Bitmap.createBitmap(surface.getWidth(), surface.getHeight(), Bitmap.Config.ARGB_8888);
                            return new Canvas(buffer) {
                                @Override
                                public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                                    drawing.add(new Draw(bitmap, matrix));
                                    // Records the draw and then draws for real, so the buffer also
                                    // holds the pixels.
                                    super.drawBitmap(bitmap, matrix, paint);
                                }
                            };
                        case "unlockCanvasAndPost":
                            // The posted buffer becomes the surface, so the next lock uses its
                            // size, which stays the one set by give.
                            surface = buffer;
                            lastFrame = drawing;
                            frames++;
                            return null;
                        case "getSurfaceFrame":
                            // Requires give to have run, since the surface is dereferenced here.
                            return new Rect(0, 0, surface.getWidth(), surface.getHeight());
                        case "isCreating":
                            // False tells the engine the surface is settled; every other holder
                            // method does nothing and returns null.
                            return false;
                        default:
                            return null;
                    }
                });
    }
}
