/*
 * Stand-in for the ad SDK (not served here): an interstitial ad. Loading always succeeds with an empty ad; showing it only logs.
 */
package v2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import k2.f_2;

public class a_2 {
    /**
     * Calls back before returning, unlike the real SDK.
     */
    public static void b(Context context, String adUnitId, f_2 request, b_2 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void e(Activity activity) {
        Log.d("v2.a_2", "interstitial shown over " + activity.getClass().getSimpleName());
    }
}
