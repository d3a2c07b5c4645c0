/*
 * Robolectric tests for the crop screen and its CropView. They cover saving through a background
 * task behind a progress dialog, cancel, the aspect and rotate controls, drag geometry, rotation
 * wrap-around and cropping at the image edge. They also check the theme-based animator durations
 * and the forwarding listener. Geometry is read from CropView's private fields by reflection, so
 * renaming fields such as cropLeft, imageLeft, scaledWidth or rotation breaks these helpers
 * without a compile error.
 */
package com.galnotor.shriramwallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import app.anim.ViewAnimatorDual;
import app.anim.ViewAnimatorTriple;
import app.callback.CropListener;
import app.crop.CropView;
import app.listener.CropResult;
import app.listener.ForwardingListener;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Starts the activity with an explicit intent and no extras.
     */
    private CropActivity launch() {
        return Robolectric.buildActivity(CropActivity.class, new Intent(app, CropActivity.class)).setup().get();
    }

    private static CropView cropViewOf(Activity activity) {
        return (CropView) ((LinearLayout) activity.findViewById(R.id.cropViewLayout)).getChildAt(0);
    }

    /**
     * The crop rectangle in view coordinates, built from four private float fields.
     */
    private static RectF crop(CropView view) {
        return new RectF(ReflectionHelpers.<Float>getField(view, "cropLeft"), ReflectionHelpers.<Float>getField(view, "cropTop"),
                ReflectionHelpers.<Float>getField(view, "cropRight"), ReflectionHelpers.<Float>getField(view, "cropBottom"));
    }

    /**
     * The displayed image rectangle: its top-left corner plus its scaled size.
     */
    private static RectF image(CropView view) {
        float left = ReflectionHelpers.getField(view, "imageLeft");
        float top = ReflectionHelpers.getField(view, "imageTop");
        return new RectF(left, top, left + ReflectionHelpers.<Float>getField(view, "scaledWidth"),
                top + ReflectionHelpers.<Float>getField(view, "scaledHeight"));
    }

    private static float rotation(CropView view) {
        return ReflectionHelpers.getField(view, "rotation");
    }

    /**
     * A lone ACTION_DOWN fires touch listeners but never a click, so the rotate buttons must act
     * on touch down for these assertions to hold.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Calls onTouch directly with down, one move and up. Because the whole offset is applied in
     * one step, clamping is tested at the final position only.
     */
    private static void drag(CropView view, float fromX, float fromY, float dx, float dy) {
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, fromX + dx, fromY + dy, 0));
        view.onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, fromX + dx, fromY + dy, 0));
    }

    /** A CropView laid out at 400x600 over a 400x300 bitmap, so the image sits at y 150 to 450. */
    private CropView cropView(int outputWidth, int outputHeight) {
        CropView view = new CropView(app, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), outputWidth, outputHeight);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // Measure and layout give the view its size before any field is read.
        view.layout(0, 0, 400, 600);
        return view;
    }

    @Test
    public void saveCropsBehindTheSpinnerAndReturnsTheImage() {
        // The crop task waits in a paused executor so the test can see the spinner up and no
        // result yet. croppedBitmap is static and is reset so an earlier test cannot satisfy the
        // check.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        CropActivity.croppedBitmap = null;
        CropActivity crop = launch();
        RectF selected = crop(cropViewOf(crop));
        // Display scale relative to a 400-pixel-wide source; for example, 800 shown gives 2, so a
        // 300-wide selection yields a 150-wide bitmap.
        float scale = image(cropViewOf(crop)).width() / 400f;

        crop.save(null);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog && spinner.isShowing());
        assertNull(CropActivity.croppedBitmap);
        background.runAll();
        shadowOf(getMainLooper()).idle();
        assertFalse(spinner.isShowing());
        // The int cast truncates, matching the bitmap's whole-pixel size.
        assertEquals((int) (selected.width() / scale), CropActivity.croppedBitmap.getWidth());
        assertEquals((int) (selected.height() / scale), CropActivity.croppedBitmap.getHeight());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void cancelReturnsCanceled() {
        CropActivity crop = launch();
        crop.cancel(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aspectButtonsSwitchAndRotateButtonsTurnTheImage() {
        CropActivity crop = launch();
        CropView view = cropViewOf(crop);
        RadioButton free = crop.findViewById(R.id.freeAspectRatioRadioButton);
        RadioButton square = crop.findViewById(R.id.oneXoneAspectRatioRadioButton);
        assertTrue(square.isChecked());
        // The launched crop shows bg_one, checked by the resource id Robolectric records on
        // decode.
        assertEquals(R.drawable.bg_one, shadowOf(ReflectionHelpers.<Bitmap>getField(view, "bitmap")).getCreatedFromResId());
        // aspectMode 1 goes with the square button and 0 with the free one.
        assertEquals(1, (int) ReflectionHelpers.getField(view, "aspectMode"));

        free.performClick();
        assertFalse(square.isChecked());
        assertEquals(0, (int) ReflectionHelpers.getField(view, "aspectMode"));
        square.performClick();
        assertFalse(free.isChecked());
        RectF rect = crop(view);
        assertEquals(rect.width(), rect.height(), 0f);

        // Every button in the rotate row must lie on screen, checked with MainScreenTest's helper.
        ViewGroup row = (ViewGroup) crop.findViewById(R.id.cropRotateLeftImageButton).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            MainScreenTest.assertOnScreen(row.getChildAt(i));
        }
        // A left turn gives -90, and two right turns from there reach +90, so rotation accumulates
        // rather than snapping.
        touch(crop.findViewById(R.id.cropRotateLeftImageButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(-90f, rotation(view), 0f);
        touch(crop.findViewById(R.id.cropRotateRightImageButton), MotionEvent.ACTION_DOWN, 1, 1);
        touch(crop.findViewById(R.id.cropRotateRightImageButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertEquals(90f, rotation(view), 0f);
    }

    @Test
    public void dragsMoveAndResizeTheCropOnlyInsideTheImage() {
        CropView view = cropView(400, 600);
        // Aspect 0 gives a free crop that can change width and height independently.
        view.setAspectRatio(0);
        RectF start = crop(view);
        drag(view, start.centerX(), start.centerY(), 10, 5);
        RectF moved = crop(view);
        assertEquals(start.left + 10, moved.left, 0f);
        assertEquals(start.top + 5, moved.top, 0f);
        // A move that would leave the image is refused whole; the rectangle stays put rather than
        // being pushed to the edge.
        drag(view, moved.centerX(), moved.centerY(), 1000, 1000);
        assertEquals(moved, crop(view));

        // Grabbing the bottom-right corner resizes: right and bottom follow the finger while left
        // stays.
        drag(view, moved.right, moved.bottom, 20, 30);
        RectF resized = crop(view);
        assertEquals(moved.right + 20, resized.right, 0f);
        assertEquals(moved.bottom + 30, resized.bottom, 0f);
        assertEquals(moved.left, resized.left, 0f);
        // Growth past the image is likewise refused outright.
        drag(view, resized.right, resized.bottom, 500, 500);
        assertEquals(resized, crop(view));
        // Dragging the top-left corner far left must still leave the crop inside the image,
        // whatever size results.
        drag(view, resized.left, resized.top, -1000, 0);
        assertTrue(image(view).contains(crop(view)));
    }

    @Test
    public void squareModeKeepsTheProportionsWhileResizing() {
        // An output of 400x400 puts the view in square mode from the start.
        CropView view = cropView(400, 400);
        RectF start = crop(view);
        assertEquals(start.width(), start.height(), 0f);
        // A square resize follows the horizontal offset: dx 30 adds 30 to both sides, and dy 10
        // has no effect of its own.
        drag(view, start.right, start.bottom, 30, 10);
        RectF grown = crop(view);
        assertEquals(start.width() + 30, grown.width(), 0f);
        assertEquals(grown.width(), grown.height(), 0f);
        // From the top-left corner, dx -12 grows the width by 12 and the height follows.
        drag(view, grown.left, grown.top, -12, -3);
        RectF again = crop(view);
        assertEquals(again.width(), again.height(), 0f);
        assertEquals(grown.width() + 12, again.width(), 0f);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aLowPanoramaLowersTheSmallestCropOnADenseScreen() {
        // At xhdpi, a 400x150 image shows 150 high at scale 1, and the initial square crop must
        // still fit inside it.
        CropView view = new CropView(app, Bitmap.createBitmap(400, 150, Bitmap.Config.ARGB_8888), 400, 400);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 600);
        assertEquals(150f, image(view).height(), 0f);
        assertTrue(image(view).contains(crop(view)));
    }

    @Test
    public void rotationWrapsAfterAFullTurnEitherWay() {
        CropView view = cropView(400, 600);
        // Four right turns reach 360, not 0, and a fifth wraps to 90. Five left turns from 90
        // reach -360 and a sixth gives -90, so the value wraps only past a full turn.
        for (int i = 0; i < 4; i++) {
            view.rotateRight();
        }
        assertEquals(360f, rotation(view), 0f);
        view.rotateRight();
        assertEquals(90f, rotation(view), 0f);
        for (int i = 0; i < 5; i++) {
            view.rotateLeft();
        }
        assertEquals(-360f, rotation(view), 0f);
        view.rotateLeft();
        assertEquals(-90f, rotation(view), 0f);
    }

    @Test
    public void cropAtTheImageCornerStaysInsideTheBitmap() {
        CropView view = cropView(400, 600);
        view.setAspectRatio(0);
        RectF start = crop(view);
        // Moves the crop so its bottom-right corner meets the image's bottom-right corner at x
        // 400, y 450.
        drag(view, start.centerX(), start.centerY(), 400 - start.right, 450 - start.bottom);
        assertEquals(450f, crop(view).bottom, 0f);
        // The bytes must decode to a bitmap smaller than the 400x300 source, which shows the edge
        // crop stayed inside the bitmap.
        byte[] png = view.getCropBytes();
        Bitmap cropped = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertNotNull(cropped);
        assertTrue(cropped.getWidth() < 400 && cropped.getHeight() < 300);
    }

    @Test
    public void viewAnimatorTakesTheFallbackDurationsWhereTheThemeSetsNone() {
        View view = new View(app);
        // A local subclass reads the protected duration fields; with no theme attribute set, they
        // hold the fallbacks 300, 150 and 100 in long, medium, short order.
        class Dual extends ViewAnimatorDual {
            Dual(View view) {
                super(view);
            }

            int[] durations() {
                return new int[] {durationLong, durationMedium, durationShort};
            }
        }
        assertArrayEquals(new int[] {300, 150, 100}, new Dual(view).durations());
        // ViewAnimatorTriple need only construct.
        assertNotNull(new ViewAnimatorTriple(view));
    }

    @Test
    public void forwardingListenerHandsOnEachEventOrDropsIt() {
        List<Object> heard = new ArrayList<>();
        ForwardingListener forwarding = new ForwardingListener(new CropListener() {
            public void onResult(Object value) {
                heard.add(value);
            }

            public void onStarted() {
                heard.add("started");
            }

            public void onStopped() {
                heard.add("stopped");
            }

            public void onPaused() {
                heard.add("paused");
            }

            public void onResumed() {
                heard.add("resumed");
            }
        });
        // Events pass through in call order, and a CropResult reaches the listener as its bare
        // value.
        forwarding.onStarted();
        forwarding.onPaused();
        forwarding.onResumed();
        forwarding.onResult(new CropResult("cropped"));
        forwarding.onStopped();
        assertEquals(List.of("started", "paused", "resumed", "cropped", "stopped"), heard);

        // With a null listener the same calls must simply not throw; nothing is asserted.
        ForwardingListener dropping = new ForwardingListener(null);
        dropping.onStarted();
        dropping.onResult(new CropResult("cropped"));
        dropping.onStopped();
    }
}
