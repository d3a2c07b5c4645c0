/*
 * Draws one bitmap per draw() call and advances its animation one step each time. Alpha climbs by
 * 2 toward 255, or drops by 2 after setActive(true) until isFinished() turns true. animationType
 * picks the motion: rotation about the bitmap's middle (1), pulsing scale (2), or a left-to-right
 * drift that wraps around (3). The motion fields are updated inside the drawing helpers, so speed
 * depends on how often draw() is called, not on elapsed time.
 */
package com.galnotor.shriramwallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.Random;

public class AnimatedSticker {

    static Random random = new Random();
    Paint paint;
    String text;
    int x, y;
    /**
     * Pixels moved per frame in type 3: nextInt(3) gives 0 to 2, so the speed is 1 to 3.
     */
    int speed = 1 + random.nextInt(3);
    private int alpha = 0;
    private boolean fadingOut, finished;
    boolean scalingUp = true;
    int animationType = 3;
    float angle = 0, scale = 1;
    Matrix matrix = new Matrix();
    Point center;
    private Bitmap bitmap;

    public AnimatedSticker(String label, int x, int y, int animationType, boolean scalingUp, float scale, float angle, int index, Context c,Bitmap bitmap) {
        this.text = label;
        paint = new Paint();
        int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
        paint.setAntiAlias(true);
        paint.setDither(true);
        this.bitmap = bitmap;
        // Half the bitmap size, e.g. 101 x 60 gives (50, 30). It is added to x and y so rotation
        // and scaling pivot on the bitmap's middle.
        center = new Point(bitmap.getWidth() >>
                1, bitmap.getHeight() >> 1);
        this.x = x;
        this.y = y;
        this.animationType = animationType;
        this.scalingUp = scalingUp;
        this.scale = scale;
        this.angle = angle;
    }

    private void rotate(Canvas canvas) {
        matrix.setTranslate(x, y);
        matrix.postRotate(angle, x + center.x, y + center.y);
        canvas.drawBitmap(bitmap, matrix, paint);

        // Update angle for next time
        angle += 1;
        if (angle > 360)
            angle = 0f;
    }

    private void scale(Canvas canvas) {
        matrix.setTranslate(x, y);
        matrix.postScale(scale, scale, x + center.x, y + center.y);
        canvas.drawBitmap(bitmap, matrix, paint);
        // Grow up to 1.5, then shrink down to 0.3, and repeat
        if (scalingUp && (scale += 0.005f) > 1.5)
            scalingUp = false;
        else if (!scalingUp && (scale -= 0.005f) < 0.3)
            scalingUp = true;
    }

    private void translate(Canvas canvas) {
        matrix.setTranslate(x, y);
        canvas.drawBitmap(bitmap, matrix, paint);
        // Once x passes the right edge it jumps to minus the bitmap width, so the bitmap slides
        // back in from just off the left edge.
        if (x > canvas.getWidth()) {
            x = -bitmap.getWidth();
        }
        x += speed;
    }

    public void draw(Canvas canvas) {
        if (fadingOut) {
            // Fading out from 255 runs 253, 251 ... 3, 1. At 1 the step is skipped and finished is
            // set, while the bitmap keeps drawing at alpha 1.
            if (alpha <= 2) {
                finished = true;
            } else {
                alpha -= 2;
            }
        } else {
            // Fading in from 0 reaches 254 after 127 calls. The next call clamps to 255 instead of
            // stepping past the 0-255 paint range.
            if (alpha <= 253) {
                alpha += 2;
            } else {
                alpha = 255;
            }
        }
        paint.setAlpha(alpha);
        switch (animationType) {
            case 1:
                rotate(canvas);
                break;
            case 2:
                scale(canvas);
                break;
            case 3:
                translate(canvas);
                break;
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setActive(boolean b) {
        fadingOut = b;
    }
}
