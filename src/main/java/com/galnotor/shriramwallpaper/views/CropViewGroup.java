/*
 * Stacks its first three children vertically: child 0 is pinned to the top, child 1 to the bottom,
 * and child 2 gets exactly the space between them. onMeasure measures the top and bottom children
 * first so the middle one can be given the remaining height, and onLayout then places all three
 * from those measured heights. With fewer than three children nothing is measured or placed, and
 * children after the third are ignored.
 */
package com.galnotor.shriramwallpaper.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class CropViewGroup extends ViewGroup
{
    public CropViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        if(getChildCount()>2) {

            View topView = getChildAt(0);
            topView.layout(0,0,getMeasuredWidth(),topView.getMeasuredHeight());

            View bottomView = getChildAt(1);
            bottomView.layout(0,getMeasuredHeight()-bottomView.getMeasuredHeight(),getMeasuredWidth(),getMeasuredHeight());

            View middleView = getChildAt(2);
            middleView.layout(0,topView.getMeasuredHeight(),getMeasuredWidth(),getMeasuredHeight()-bottomView.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sets the group's own size first, which the middle child's height below depends on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(getChildCount()>2)
        {
            measureChild(getChildAt(0),widthMeasureSpec,heightMeasureSpec);
            measureChild(getChildAt(1),widthMeasureSpec,heightMeasureSpec);
            // With the group 1000 px tall, a 100 px top and a 150 px bottom, the middle spec is
            // 750 px in the parent's height mode.
            int measureSpec = MeasureSpec.makeMeasureSpec(getMeasuredHeight()-(getChildAt(0).getMeasuredHeight()+getChildAt(1).getMeasuredHeight()),MeasureSpec.getMode(heightMeasureSpec));
            measureChild(getChildAt(2),widthMeasureSpec,measureSpec);
        }
    }
}
