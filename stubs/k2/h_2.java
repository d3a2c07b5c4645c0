/*
 * Stand-in for the ad SDK (not served here): a banner ad view. It is an empty view that takes no room: loading shows nothing.
 */
package k2;

import android.content.Context;
import android.view.View;

public class h_2 extends View {
    public h_2(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    /**
     * Ignored; the real banner keeps the size.
     */
    public void setAdSize(g_2 size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void b(f_2 request) {
    }
}
