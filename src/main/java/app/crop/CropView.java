/*
 * Displays a bitmap scaled to fit the view, lets the user move and resize a crop rectangle over
 * it, and exports the selected region as PNG bytes. computeFitScale and updateImageMatrix set the
 * fit scale and the image's on-screen box (imageLeft, imageTop, scaledWidth, scaledHeight). Every
 * touch handler uses that box as the limit for the crop rectangle. onTouch decides on ACTION_DOWN
 * whether a gesture moves the rectangle or drags a corner, then applies per-event deltas on
 * ACTION_MOVE, and onDraw repaints from the shared crop fields. getCropBytes maps the view-space
 * rectangle back through the same scale into a rotated copy of the bitmap.
 */
package app.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.io.ByteArrayOutputStream;

import app.util.BitmapUtils;

import com.galnotor.shriramwallpaper.R;

/**
 * Shows a bitmap fitted in the view with a movable, resizable crop rectangle kept in view pixels;
 * getCropBytes converts it to bitmap pixels.
 */
public class CropView extends View implements OnTouchListener {

    // Crop modes: free resizing, or resizing that keeps the crop rectangle's proportions
    private static final int ASPECT_FREE = 0;
    private static final int ASPECT_1x1 = 1;

    private Paint paint;
    private Bitmap bitmap;
    private Matrix imageMatrix;
    /**
     * View-pixel position of the fitted image's top-left corner; together with scaledWidth and
     * scaledHeight it bounds every crop edge.
     */
    private float imageLeft;
    private float imageTop;

    /**
     * Crop rectangle edges in view pixels, except after getCropBytes, which rewrites them in place
     * as bitmap-relative values.
     */
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;
    /**
     * Gesture flags set on ACTION_DOWN and cleared on ACTION_UP; onTouch reads them on each
     * ACTION_MOVE to pick the action.
     */
    private boolean insideCrop;
    private boolean dragLeftTop;
    private boolean dragRightBottom;
    private boolean dragLeftBottom;
    private boolean dragRightTop;

    private float bitmapHeight;
    private float bitmapWidth;

    private float scaledWidth;
    private float scaledHeight;
    private float heightScale;
    private float widthScale;
    private float viewRatio;
    private float minCropSize;
    /**
     * Half-width of the square hit area around each corner; it also sets the margin that an inside
     * touch must keep from the edges.
     */
    private float handleTouchRadius;

    private Bitmap handleTopLeft;
    private Bitmap handleTopRight;
    private Bitmap handleBottomLeft;
    private Bitmap handleBottomRight;

    /**
     * Degrees in steps of 90, kept between -360 and 360 by rotateLeft and rotateRight.
     */
    private float rotation;

    private int aspectMode = ASPECT_1x1;
    /**
     * Position of the previous touch event; moves and resizes apply the difference from this
     * point, so each step is incremental.
     */
    private float lastTouchX;
    private float lastTouchY;

    private float ratioWidthHeight;
    private float ratioHeightWidth;


    /**
     * The bitmap must be non-null because its size is read at once. The two ratios come from the
     * requested output size; an output of 1080x1920 gives 0.5625 and about 1.778. They shape the
     * initial crop rectangle and bottom-right proportional resizing.
     */
    public CropView(Context context, Bitmap bitmap, int outputWidth, int outputHeight) {
        super(context);
        paint = new Paint();
        imageMatrix = new Matrix();
        this.bitmap = bitmap;
        paint.setColor(Color.WHITE);
        paint.setStyle(Style.STROKE);
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        minCropSize = BitmapUtils.dpToPx(context, 100);
        handleTouchRadius = BitmapUtils.dpToPx(context, 30);

        // Each handle is decoded separately from the same resource, and onDraw places all four
        // using the top-left handle's width.
        handleTopLeft = BitmapFactory.decodeResource(getResources(), R.drawable.crop_circle);
        handleTopRight = BitmapFactory.decodeResource(getResources(), R.drawable.crop_circle);
        handleBottomLeft = BitmapFactory.decodeResource(getResources(), R.drawable.crop_circle);
        handleBottomRight = BitmapFactory.decodeResource(getResources(), R.drawable.crop_circle);


        ratioWidthHeight = (float) outputWidth / (float) outputHeight;
        ratioHeightWidth = (float) outputHeight / (float) outputWidth;
    }

    /**
     * Centres a rectangle that is minCropSize wide and whose height follows ratioHeightWidth. For
     * a 1080x1920 view, minCropSize 300 and ratio 1.5, it gives left 390, right 690, top 735 and
     * bottom 1185. The measured sizes are halved with integer division.
     */
    private void resetCropRect() {
        cropLeft = getMeasuredWidth() / 2 - minCropSize / 2f;
        cropTop = getMeasuredHeight() / 2 - minCropSize * ratioHeightWidth / 2f;
        cropRight = cropLeft + minCropSize;
        cropBottom = cropTop + minCropSize * ratioHeightWidth;
    }

    /**
     * Free mode moves the left and bottom edges separately, and each step is accepted only if the
     * edge stays inside the image and at least minCropSize from the opposite edge. Proportional
     * mode uses the larger-magnitude delta for both edges with opposite signs. A drag of dx -10
     * moves the left edge out by 10 and the bottom down by 10. A step that breaks any bound is
     * dropped whole.
     */
    private void resizeFromBottomLeft(float touchX, float touchY) {
        if (aspectMode == ASPECT_FREE) {
            if (cropLeft + (int) (touchX - lastTouchX) >= imageLeft && cropLeft + (int) (touchX - lastTouchX) <= cropRight - minCropSize) {
                cropLeft += (int) (touchX - lastTouchX);
            }
            if (cropBottom + (int) (touchY - lastTouchY) >= cropTop + minCropSize && cropBottom + (int) (touchY - lastTouchY) <= imageTop + scaledHeight) {
                cropBottom += (int) (touchY - lastTouchY);
            }
        } else if (aspectMode == ASPECT_1x1) {
            int newWidthLeft = (int) (touchX - lastTouchX);
            int newHeightLeft = -newWidthLeft;
            int newHeightBottom = (int) (touchY - lastTouchY);
            int newWidthBottom = -newHeightBottom;

            if (Math.abs((int) (touchX - lastTouchX)) > Math.abs((int) (touchY - lastTouchY))) {
                if ((cropLeft + newWidthLeft >= imageLeft) && (cropLeft + newWidthLeft <= cropRight - minCropSize) && (cropBottom + newHeightLeft >= cropTop + minCropSize) && (cropBottom + newHeightLeft < imageTop + scaledHeight)) {
                    cropLeft += newWidthLeft;
                    cropBottom += newHeightLeft;
                }
            } else {
                if ((cropLeft + newWidthBottom >= imageLeft) && (cropLeft + newWidthBottom <= cropRight - minCropSize) && (cropBottom + newHeightBottom >= cropTop + minCropSize) && (cropBottom + newHeightBottom < imageTop + scaledHeight)) {
                    cropLeft += newWidthBottom;
                    cropBottom += newHeightBottom;
                }
            }

        }
    }

    /**
     * The (int) casts drop the fractional part of each per-event delta.
     */
    private void resizeFromBottomRight(float touchX, float touchY) {
        if (aspectMode == ASPECT_FREE) {
            if (cropRight + (int) (touchX - lastTouchX) >= cropLeft + minCropSize && cropRight + (int) (touchX - lastTouchX) <= imageLeft + scaledWidth) {
                cropRight += (int) (touchX - lastTouchX);
            }
            if (cropBottom + (int) (touchY - lastTouchY) >= cropTop + minCropSize && cropBottom + (int) (touchY - lastTouchY) <= imageTop + scaledHeight) {
                cropBottom += (int) (touchY - lastTouchY);
            }
        } else if (aspectMode == ASPECT_1x1) {
            // Proportional mode derives the minor axis from the dominant one through the output
            // ratios. With ratioHeightWidth 1.5, dx 10 grows the bottom by 15. With
            // ratioWidthHeight 0.5, dy 10 grows the right edge by 5.
            int newHeightBottom = (int) (touchY - lastTouchY);
            int newWidthRightBecauseOfHeightRight = (int) (newHeightBottom * ratioWidthHeight);
            int newWidthRight = (int) (touchX - lastTouchX);
            int newHeightRightBecauseOfWidthRight = (int) (newWidthRight * ratioHeightWidth);

            if (Math.abs((int) (touchX - lastTouchX)) > Math.abs((int) (touchY - lastTouchY))) {
                if ((cropRight + newWidthRight >= cropLeft + minCropSize) && (cropRight + newWidthRight <= imageLeft + scaledWidth) && (cropBottom + newHeightRightBecauseOfWidthRight >= cropTop + minCropSize) && (cropBottom + newHeightRightBecauseOfWidthRight < imageTop + scaledHeight)) {
                    cropRight += newWidthRight;
                    cropBottom += newHeightRightBecauseOfWidthRight;
                }
            } else {
                if ((cropRight + newWidthRightBecauseOfHeightRight >= cropLeft + minCropSize) && (cropRight + newWidthRightBecauseOfHeightRight <= imageLeft + scaledWidth) && (cropBottom + newHeightBottom >= cropTop + minCropSize) && (cropBottom + newHeightBottom < imageTop + scaledHeight)) {
                    cropRight += newWidthRightBecauseOfHeightRight;
                    cropBottom += newHeightBottom;
                }
            }

        }
    }

    private void resizeFromTopLeft(float touchX, float touchY) {
        if (aspectMode == ASPECT_FREE) {
            if (cropLeft + (int) (touchX - lastTouchX) >= imageLeft && cropLeft + (int) (touchX - lastTouchX) <= cropRight - minCropSize) {
                cropLeft += (int) (touchX - lastTouchX);
            }
            if (cropTop + (int) (touchY - lastTouchY) >= imageTop && cropTop + (int) (touchY - lastTouchY) <= cropBottom - minCropSize) {
                cropTop += (int) (touchY - lastTouchY);
            }
        } else if (aspectMode == ASPECT_1x1) {
            // Both edges take the same delta, chosen from the axis that moved more. With dx -8 and
            // dy 3, left and top each move by -8. This keeps the top-left corner on a 45-degree
            // line.
            int newWidthLeftTop = Math.abs((int) (touchX - lastTouchX)) > Math.abs((int) (touchY - lastTouchY)) ? (int) (touchX - lastTouchX) : (int) (touchY - lastTouchY);
            int newHeightLeftTop = Math.abs((int) (touchX - lastTouchX)) > Math.abs((int) (touchY - lastTouchY)) ? (int) (touchX - lastTouchX) : (int) (touchY - lastTouchY);

            if ((cropLeft + newWidthLeftTop >= imageLeft) && (cropLeft + newWidthLeftTop <= cropRight - minCropSize) && (cropTop + newHeightLeftTop >= imageTop) && (cropTop + newHeightLeftTop <= cropBottom - minCropSize)) {
                cropLeft += newWidthLeftTop;
                cropTop += newHeightLeftTop;
            }
        }
    }

    private void resizeFromTopRight(float touchX, float touchY) {
        if (aspectMode == ASPECT_FREE) {
            if (cropRight + (int) (touchX - lastTouchX) >= cropLeft + minCropSize && cropRight + (int) (touchX - lastTouchX) <= imageLeft + scaledWidth) {
                cropRight += (int) (touchX - lastTouchX);
            }
            if (cropTop + (int) (touchY - lastTouchY) >= imageTop && cropTop + (int) (touchY - lastTouchY) <= cropBottom - minCropSize) {
                cropTop += (int) (touchY - lastTouchY);
            }
        } else if (aspectMode == ASPECT_1x1) {
            // The right edge follows dx and the top moves by -dx. Otherwise the top follows dy and
            // the right edge moves by -dy. Either way, width and height change by the same amount.
            int newWidthRightTop = (int) (touchX - lastTouchX);
            int newHeightRightBecauseOfWidthRight = (int) (touchY - lastTouchY);
            int newHeightTopRight = -newWidthRightTop;
            int newWidthRightBecauseOfHeightRight = -newHeightRightBecauseOfWidthRight;


            if (Math.abs((int) (touchX - lastTouchX)) > Math.abs((int) (touchY - lastTouchY))) {
                if ((cropRight + newWidthRightTop >= cropLeft + minCropSize) && (cropRight + newWidthRightTop <= imageLeft + scaledWidth) && (cropTop + newHeightTopRight >= imageTop) && (cropTop + newHeightTopRight <= cropBottom - minCropSize)) {
                    cropRight += newWidthRightTop;
                    cropTop += newHeightTopRight;
                }
            } else {
                if ((cropRight + newWidthRightBecauseOfHeightRight >= cropLeft + minCropSize) && (cropRight + newWidthRightBecauseOfHeightRight <= imageLeft + scaledWidth) && (cropTop + newHeightRightBecauseOfWidthRight >= imageTop) && (cropTop + newHeightRightBecauseOfWidthRight <= cropBottom - minCropSize)) {

                    cropRight += newWidthRightBecauseOfHeightRight;
                    cropTop += newHeightRightBecauseOfWidthRight;
                }
            }

        }
    }


    /**
     * With a 1080x1920 view and a 4000x3000 bitmap at 90 degrees, the scale is min(1080/3000,
     * 1920/4000) = 0.36, giving a 1080x1440 box with imageLeft 0 and imageTop 240. The matrix
     * first places the unrotated 1440x1080 image at (-180, 420) so that its centre is the view
     * centre (540, 960). The postRotate below then turns it about that same point into the
     * 1080x1440 box.
     */
    private void updateImageMatrix() {
        imageMatrix.reset();
        float scaleX = (float) getMeasuredWidth() / (float) bitmap.getHeight();
        float scaleY = (float) getMeasuredHeight() / (float) bitmap.getWidth();
        float scale = Math.min(scaleX, scaleY);

        // A quarter turn swaps the bitmap's width and height on screen, so the fit uses the
        // swapped dimensions. Any other angle uses the unrotated fit.
        if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
            scaledHeight = (bitmap.getWidth() * scale);
            scaledWidth = (bitmap.getHeight() * scale);
            imageLeft = (getMeasuredWidth() - scaledWidth) / 2f;
            imageTop = (getMeasuredHeight() - scaledHeight) / 2f;
            float translationSideways = (getMeasuredWidth() - scaledHeight) / 2f;
            float translationUpDown = (getMeasuredHeight() - scaledWidth) / 2f;

            imageMatrix.preTranslate(translationSideways, translationUpDown);
            imageMatrix.postScale(scale, scale, translationSideways, translationUpDown);
        } else {
            computeFitScale();
            imageLeft = (getMeasuredWidth() / 2) - scaledWidth / 2f;
            imageTop = (getMeasuredHeight() / 2) - scaledHeight / 2f;
        }

        imageMatrix.postRotate(rotation, (getMeasuredWidth() / 2), (getMeasuredHeight() / 2));

        // The old rectangle is in view coordinates and may lie outside the new image box, so it is
        // re-centred.
        resetCropRect();
        invalidate();
    }

    /**
     * With a 1080x1920 view and a 4000x3000 bitmap, the scale is min(0.27, 0.64) = 0.27, the
     * fitted size is 1080x810, imageLeft is 0 and imageTop is 555. The matrix scales about the
     * translated origin, so the bitmap's top-left corner lands exactly at (imageLeft, imageTop).
     */
    private void computeFitScale() {
        widthScale = (float) getMeasuredWidth() / bitmapWidth;
        heightScale = (float) getMeasuredHeight() / bitmapHeight;
        float scale = Math.min(widthScale, heightScale);
        scaledHeight = (bitmapHeight * scale);
        scaledWidth = (bitmapWidth * scale);
        imageLeft = getMeasuredWidth() / 2 - scaledWidth / 2f;
        imageTop = getMeasuredHeight() / 2 - scaledHeight / 2f;

        imageMatrix.reset();
        imageMatrix.preTranslate(imageLeft, imageTop);
        imageMatrix.postScale(scale, scale, imageLeft, imageTop);

        // If the default minimum would not fit inside the fitted image height, it drops to 20dp.
        // The change persists for the rest of the view's life.
        if (minCropSize >= scaledHeight) {
            minCropSize = BitmapUtils.dpToPx(getContext(), 20);
        }
        viewRatio = (float) getMeasuredHeight() / (float) getMeasuredWidth();
        Log.d("DEBUG", "Ratio : " + viewRatio);
    }

    /**
     * Must run while the view is measured and attached, since it reads measured sizes and the
     * bitmap that onDetachedFromWindow releases.
     */
    public byte[] getCropBytes() {
        // Converts the edges in place to offsets from the image's top-left corner.
        cropTop = cropTop - imageTop;
        cropBottom = cropBottom - imageTop;
        cropLeft = cropLeft - imageLeft;
        cropRight = cropRight - imageLeft;

        Matrix matrix = new Matrix();
        // createBitmap with a matrix sizes the output to the rotated bounds, so for quarter turns
        // the result has the width and height swapped.
        matrix.postRotate(rotation, getMeasuredWidth() >> 1, getMeasuredHeight());
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


        float scaleX;
        float scaleY;
        // Recomputes the same fit scale that the display used, so view offsets divide back to
        // bitmap pixels. At scale 0.36, a 360-pixel crop width becomes 1000 bitmap pixels.
        if (Math.abs(rotation) == 90 || Math.abs(rotation) == 270) {
            scaleX = (float) getMeasuredWidth() / (float) bitmap.getHeight();
            scaleY = (float) getMeasuredHeight() / (float) bitmap.getWidth();
        } else {
            scaleX = (float) getMeasuredWidth() / (float) bitmap.getWidth();
            scaleY = (float) getMeasuredHeight() / (float) bitmap.getHeight();
        }
        float scale = Math.min(scaleX, scaleY);


        float cropWidth = (cropRight - cropLeft) / scale;
        float cropHeight = (cropBottom - cropTop) / scale;

        cropLeft = cropLeft / scale;
        cropTop = cropTop / scale;

        // Negative values become 1 so that createBitmap gets a non-negative origin and a positive
        // size.
        if (cropLeft < 0) {
            cropLeft = 1;
        }
        if (cropTop < 0) {
            cropTop = 1;
        }
        if (cropWidth < 0) {
            cropWidth = 1;
        }
        if (cropHeight < 0) {
            cropHeight = 1;
        }


        // Trims the size so the region ends inside the rotated bitmap, leaving a one-pixel margin.
        if (cropLeft + cropWidth > rotatedBitmap.getWidth()) {
            cropWidth = rotatedBitmap.getWidth() - cropLeft - 1;
        }
        if (cropTop + cropHeight > rotatedBitmap.getHeight()) {
            cropHeight = rotatedBitmap.getHeight() - cropTop - 1;
        }

        Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, (int) cropLeft, (int) cropTop, (int) cropWidth, (int) cropHeight);
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        croppedBitmap.compress(CompressFormat.PNG, 100, bao);
        byte[] ba = bao.toByteArray();
        // Both temporary bitmaps are recycled only after compress has produced the bytes.
        rotatedBitmap.recycle();
        croppedBitmap.recycle();
        return ba;
    }

    @Override
    protected void onAttachedToWindow() {
        // Touch handling exists only while the view is attached, and onDetachedFromWindow removes
        // it.
        setOnTouchListener(this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setOnTouchListener(null);
        // The bitmap is released on detach. onDraw's null check then skips drawing.
        bitmap.recycle();
        bitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, imageMatrix, null);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setColor(0xFFB0B0B0);
        // Grey border with two horizontal and two vertical lines that split the crop area into
        // thirds.
        canvas.drawRect(new RectF(cropLeft, cropTop, cropRight, cropBottom), paint);
        float guideHeight = (cropBottom - cropTop) / 3.0F;
        float guideWidth = (cropRight - cropLeft) / 3.0F;
        paint.setStrokeWidth(2);
        canvas.drawLine(cropLeft, cropTop + guideHeight, cropRight, cropTop + guideHeight, paint);
        canvas.drawLine(cropLeft, cropTop + guideHeight * 2.0F, cropRight, cropTop + guideHeight * 2.0F, paint);
        canvas.drawLine(cropLeft + guideWidth, cropTop, cropLeft + guideWidth, cropBottom, paint);
        canvas.drawLine(cropLeft + guideWidth * 2.0F, cropTop, cropLeft + guideWidth * 2.0F, cropBottom, paint);
        paint.setStyle(Style.FILL);
        paint.setColor(0x66000000);
        paint.setStrokeWidth(0);
        // Four translucent black bands cover everything outside the crop rectangle: the full-width
        // top band, the left side below the top, the bottom from the left edge, and the strip
        // right of the rectangle between top and bottom.
        canvas.drawRect(new RectF(0, 0, getMeasuredWidth(), cropTop), paint);
        canvas.drawRect(new RectF(0, cropTop, cropLeft, getMeasuredHeight()), paint);
        canvas.drawRect(new RectF(cropLeft, cropBottom, getMeasuredWidth(), getMeasuredHeight()), paint);
        canvas.drawRect(new RectF(cropRight, cropTop, getMeasuredWidth(), cropBottom), paint);

        // The 0.4 and 0.6 offsets of the handle width centre each handle image slightly inward
        // over its corner.
        canvas.drawBitmap(handleTopLeft, cropLeft - (int) (handleTopLeft.getWidth() * 0.4), cropTop - (int) (handleTopLeft.getWidth() * 0.4), null);
        canvas.drawBitmap(handleTopRight, cropRight - (int) (handleTopLeft.getWidth() * 0.6), cropTop - (int) (handleTopLeft.getWidth() * 0.4), null);
        canvas.drawBitmap(handleBottomLeft, cropLeft - (int) (handleTopLeft.getWidth() * 0.4), cropBottom - (int) (handleTopLeft.getWidth() * 0.6), null);
        canvas.drawBitmap(handleBottomRight, cropRight - (int) (handleTopLeft.getWidth() * 0.6), cropBottom - (int) (handleTopLeft.getWidth() * 0.6), null);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each measure pass refits the image and re-centres the crop rectangle, so layout changes
        // discard the user's selection.
        computeFitScale();
        resetCropRect();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        float touchX = event.getX();
        float touchY = event.getY();


        if (event.getAction() == MotionEvent.ACTION_DOWN) {


            // A touch counts as inside only if it lies more than handleTouchRadius to the right of
            // the left edge and more than handleTouchRadius to the left of the right edge. This
            // excludes it from the corner hit areas, so a move and a corner drag never start
            // together.
            if (touchX > cropLeft + handleTouchRadius && touchX < cropRight - handleTouchRadius && touchY > cropTop + handleTouchRadius && touchY < cropBottom + handleTouchRadius) {
                insideCrop = true;
                lastTouchX = event.getX();
                lastTouchY = event.getY();
            } else {
                insideCrop = false;
            }


            // Each corner gets its own square hit area of side 2 x handleTouchRadius. Only hits
            // record the start position.
            if ((touchX >= cropLeft - handleTouchRadius && touchX <= cropLeft + handleTouchRadius)) {
                if ((touchY >= cropTop - handleTouchRadius && touchY <= cropTop + handleTouchRadius)) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    dragLeftTop = true;
                } else {
                    dragLeftTop = false;
                }
            } else {
                dragLeftTop = false;
            }

            if ((touchX >= cropRight - handleTouchRadius && touchX <= cropRight + handleTouchRadius)) {
                if ((touchY >= cropTop - handleTouchRadius && touchY <= cropTop + handleTouchRadius)) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    dragRightTop = true;
                } else {
                    dragRightTop = false;
                }
            } else {
                dragRightTop = false;
            }

            if ((touchX >= cropRight - handleTouchRadius && touchX <= cropRight + handleTouchRadius)) {
                if ((touchY >= cropBottom - handleTouchRadius && touchY <= cropBottom + handleTouchRadius)) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    dragRightBottom = true;
                } else {
                    dragRightBottom = false;
                }
            } else {
                dragRightBottom = false;
            }

            if ((touchX >= cropLeft - handleTouchRadius && touchX <= cropLeft + handleTouchRadius)) {
                if ((touchY >= cropBottom - handleTouchRadius && touchY <= cropBottom + handleTouchRadius)) {
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    dragLeftBottom = true;
                } else {
                    dragLeftBottom = false;
                }
            } else {
                dragLeftBottom = false;
            }

        }


        if (event.getAction() == MotionEvent.ACTION_MOVE) {


            // Moving shifts all four edges by the same delta. Each axis is checked on its own, so
            // at an image border the rectangle still slides along the other axis.
            if (insideCrop) {
                float newCropLeft = cropLeft + (touchX - lastTouchX);
                float newCropRight = cropRight + (touchX - lastTouchX);
                float newCropTop = cropTop + (touchY - lastTouchY);
                float newCropBottom = cropBottom + (touchY - lastTouchY);

                if (newCropLeft >= imageLeft && newCropRight <= imageLeft + scaledWidth) {
                    cropLeft = newCropLeft;
                    cropRight = newCropRight;
                }
                if (newCropTop >= imageTop && newCropBottom <= imageTop + scaledHeight) {
                    cropTop = newCropTop;
                    cropBottom = newCropBottom;
                }

            }


            // If several corner flags are set, only the first in this order is used.
            if (dragLeftTop) {
                resizeFromTopLeft(touchX, touchY);
            } else if (dragRightBottom) {
                resizeFromBottomRight(touchX, touchY);
            } else if (dragRightTop) {
                resizeFromTopRight(touchX, touchY);
            } else if (dragLeftBottom) {
                resizeFromBottomLeft(touchX, touchY);
            }
            // Updated after every move so that the next event's delta is relative to this one.
            lastTouchX = touchX;
            lastTouchY = touchY;
        }


        // Clearing all flags stops later ACTION_MOVE events from changing the rectangle until a
        // new ACTION_DOWN.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            insideCrop = false;
            dragRightBottom = false;
            dragLeftBottom = false;
            dragRightTop = false;
            dragLeftTop = false;
        }
        invalidate();
        return true;
    }


    /**
     * At -360 the angle is first reset to 0, so the sequence runs 0, -90, -180, -270, -360 and
     * then -90 again. Each step refits the image and resets the crop rectangle.
     */
    public void rotateLeft() {
        if (Math.abs(rotation) == 360) {
            rotation = 0;
        }
        this.rotation -= 90;
        updateImageMatrix();
    }


    public void rotateRight() {
        if (Math.abs(rotation) == 360) {
            rotation = 0;
        }
        this.rotation += 90;
        updateImageMatrix();
    }


    /**
     * Proportional mode immediately squares the rectangle at minCropSize from its current top-left
     * corner. Values other than the two mode constants leave every resize method without effect.
     */
    public void setAspectRatio(int aspectMode) {
        if (aspectMode == ASPECT_1x1) {
            cropRight = cropLeft + minCropSize;
            cropBottom = cropTop + minCropSize;
        }
        this.aspectMode = aspectMode;
        invalidate();
    }

}
