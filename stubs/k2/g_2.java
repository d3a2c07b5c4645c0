/*
 * Stand-in for the ad SDK (not served here): an ad size; the stand-in banner has none to show.
 */
package k2;

import android.content.Context;

public class g_2 {
    public static final g_2 m = new g_2();

    public static g_2 a(Context context, int widthDp) {
        return new g_2();
    }
}
