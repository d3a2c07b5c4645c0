/*
 * An image view that decodes a drawable on a background task and shows a placeholder until the
 * decode finishes. loadSticker fetches the placeholder through BitmapCache and starts an
 * ImageLoadTask, passing the id, width, height and a mode flag as strings. onPreExecute sets
 * loading, which makes onDraw paint white with the placeholder scaled to fit and centred. When the
 * task ends, onPostExecute clears loading and gives the decoded bitmap to the image view.
 * loadedBitmap is written on the worker thread and read on the UI thread after the task completes.
 */
package com.galnotor.shriramwallpaper.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.galnotor.shriramwallpaper.R;

import app.util.BitmapCache;
import app.util.BitmapUtils;

public class PagerImageView extends AppCompatImageView
{
    private Bitmap loadedBitmap;

    private Bitmap placeholderBitmap;

    private int resourceId;

    /**
     * Set on the UI thread before the background work begins; while it is true, super.onDraw is
     * skipped, so the previously set image is not drawn.
     */
    private boolean loading;

    public void loadSticker(int id, int width, int height)
    {
        resourceId = id;

        placeholderBitmap = BitmapCache.loadBitmap(getContext(),
                                                   R.drawable.shape9);

        Log.d("wid hit",width+"  "+height);
        new ImageLoadTask().execute("" + id, "" + width, "" + height, "false");
    }

    class ImageLoadTask extends AsyncTask<String, Void, Void> {


        @Override
        protected Void doInBackground(String... strings) {

            return loadInBackground(strings);
        }

        protected Void loadInBackground(String... args) {

            Log.d("DEBUG", "Get Images in thread "+Integer.parseInt(args[1])+"  "+Integer.parseInt(args[2]));

            // The fourth argument picks the path; loadSticker always passes false, which decodes
            // at the requested width and height.
            if(args[3].equalsIgnoreCase("false"))
            {
                loadedBitmap = BitmapUtils.decodeSampledBitmapLoose(
                        getContext().getResources(), Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
            }
            else
            {
                if(args[3].equalsIgnoreCase("true"))
                {

                }
            }
            return null;
        }

        protected void showResult(Void result) {
            super.onPostExecute(result);
            loading = false;
            // postInvalidate then schedules a redraw, so onDraw, with loading now false, draws the
            // newly set image.
            setImageBitmap(loadedBitmap);

            postInvalidate();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            loading = true;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            showResult(aVoid);
        }
    }

    public PagerImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Returns the bitmap from the last completed decode, and null before any task has finished.
     */
    public Bitmap getBitmap()
    {
        return loadedBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // while loading, draw the placeholder centred and scaled to fit
        if (loading)
        {
            if (placeholderBitmap != null)
            {
                Matrix matrix = new Matrix();

                float viewWidth = getMeasuredWidth();
                float viewHeight = getMeasuredHeight();

                float factorWidth = viewWidth / placeholderBitmap.getWidth();
                float factorHeight = viewHeight / placeholderBitmap.getHeight();

                // Using the smaller factor keeps the whole placeholder inside the view: for a
                // 300x300 view and a 100x50 placeholder, the factors 3 and 6 give 3, so the
                // placeholder is 300x150, with dx 0 and dy 75.
                float desiredScaleFactor = Math.min(factorWidth, factorHeight);

                matrix.preScale(desiredScaleFactor, desiredScaleFactor);

                float actualWidth = placeholderBitmap.getWidth() *
                        desiredScaleFactor;
                float actualHeight = placeholderBitmap.getHeight() *
                        desiredScaleFactor;

                float dx = (viewWidth - actualWidth) / 2;
                float dy = (viewHeight - actualHeight) / 2;

                matrix.postTranslate(dx, dy);

                // The white fill covers the whole canvas, so the placeholder appears on a blank
                // square.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(placeholderBitmap, matrix, null);
            }
        }
        else
        {
            super.onDraw(canvas);
        }
    }

    /**
     * Only changes the displayed image; loadedBitmap, and so getBitmap, still holds the last
     * decoded bitmap.
     */
    public void setBitmap(Bitmap bitmap)
    {
        setImageBitmap(bitmap);
    }
}
