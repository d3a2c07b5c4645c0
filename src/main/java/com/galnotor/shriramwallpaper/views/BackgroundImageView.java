/*
 * Draws one background drawable stretched over the whole view, from a bitmap held in a static
 * field that every instance shares. onLayout decodes it only while that field is null, asking for
 * a sample sized to the view and decoding again at 1.5 times that size when the result falls under
 * 90% of the target in both dimensions. In landscape the requested width and height are swapped,
 * and onDraw rotates the bitmap by -90 degrees before scaling, so the same portrait-shaped decode
 * serves both orientations. Until a bitmap exists, onDraw draws nothing.
 */
package com.galnotor.shriramwallpaper.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galnotor.shriramwallpaper.R;

import app.util.BitmapUtils;

public class BackgroundImageView extends View
{
    /**
     * Updated on every layout and used only as the decode target; onDraw reads getWidth and
     * getHeight into locals of the same names instead.
     */
    private int   viewWidth;
    private int   viewHeight;
    /**
     * Once a decode succeeds, it is never decoded again, even for a larger view or after the
     * orientation changes.
     */
    private static Bitmap backgroundBitmap = null;

    public BackgroundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (backgroundBitmap == null)
        {
            return;
        }

        float viewWidth = getWidth();
        float viewHeight = getHeight();

        Matrix matrix;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
             matrix = new Matrix();
            // Rotating about (w/2, w/2) maps corner (w,0) to (0,0) and (0,0) to (0,w), so the
            // rotated image starts at the origin, h wide and w tall.
            matrix.preRotate(-90,backgroundBitmap.getWidth()/2, backgroundBitmap.getWidth()/2);
            // After rotation the bitmap's height spans the view's width: a 1080x1920 bitmap in a
            // 1920x1080 view scales by 1920/1920 and 1080/1080.
            float scaleX = viewWidth / backgroundBitmap.getHeight();
            float scaleY = viewHeight / backgroundBitmap.getWidth();

            matrix.postScale(scaleX, scaleY);



            canvas.drawBitmap(backgroundBitmap, matrix, new Paint());
        }
        else {

            matrix = new Matrix();


            // Each axis is scaled on its own, so the aspect ratio is not kept: a 540x960 bitmap in
            // a 1080x1920 view scales by 2 and 2, but in a 1080x1080 view by 2 and 1.125.
            float scaleX = viewWidth / backgroundBitmap.getWidth();
            float scaleY = viewHeight / backgroundBitmap.getHeight();

            matrix.postScale(scaleX, scaleY);

            canvas.drawBitmap(backgroundBitmap, matrix, new Paint());

        }


    }


    @Override
    protected void onLayout(boolean changed,
                            int l,
                            int t,
                            int r,
                            int b)
    {
        super.onLayout(changed, l, t, r, b);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (backgroundBitmap == null) {
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                backgroundBitmap =
                        BitmapUtils.decodeSampledBitmap(getResources(),
                                R.drawable.bg_home,
                                viewHeight,
                                viewWidth);
                // Returning with the field still null lets the next layout pass try the decode
                // again.
                if (backgroundBitmap == null)
                    return;
                // decoded image too small: decode again at a larger size
                if (backgroundBitmap.getWidth() < 0.9 * viewHeight)
                {
                    // Both sides must fall short; a bitmap short in only one dimension is kept.
                    // The comparison uses viewHeight for width because the request was swapped.
                    if (backgroundBitmap.getHeight() < 0.9 * viewWidth)
                    {
                        backgroundBitmap.recycle();
                        backgroundBitmap =
                                BitmapUtils.decodeSampledBitmap(getResources(),
                                        R.drawable.bg_home,
                                        (int) (viewHeight * 1.5),
                                        (int) (viewWidth * 1.5));
                    }
                }
            }
            else
            {
                Log.d("requird width -- ", viewWidth + " -- " + viewHeight);
                backgroundBitmap =
                        BitmapUtils.decodeSampledBitmap(getResources(),
                                R.drawable.bg_home,
                                viewWidth,
                                viewHeight);
                if (backgroundBitmap == null)
                    return;
                // With target 1080x1920 and a 500x900 result, 500 < 972 and 900 < 1728, so it
                // decodes again asking for 1620x2880.
                if (backgroundBitmap.getWidth() < 0.9 * viewWidth)
                {
                    if (backgroundBitmap.getHeight() < 0.9 * viewHeight)
                    {
                        backgroundBitmap.recycle();
                        backgroundBitmap =
                                BitmapUtils.decodeSampledBitmap(getResources(),
                                        R.drawable.bg_home,
                                        (int) (viewWidth * 1.5),
                                        (int) (viewHeight * 1.5));
                    }
                }

            }
        }
    }
}
