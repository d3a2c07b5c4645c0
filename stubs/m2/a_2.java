/*
 * Stand-in for the ad SDK (not served here): an app-open ad. Loading always succeeds with an
 * empty ad; showing it reports shown at once and dismissed on the main looper's next turn.
 */
package m2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import k2.f_2;
import k2.k_2;
import k2.l_2;

public class a_2 {
    private k_2 callback;

    /**
     * The callback runs before this returns, unlike the real SDK, which reports after loading.
     */
    public static void c(Context context, String adUnitId, f_2 request, a_3 loadCallback) {
        loadCallback.b(new a_2());
    }

    public void d(k_2 callback) {
        this.callback = callback;
    }

    public void e(Activity activity) {
        final k_2 shown = callback;
        if (shown != null) {
            shown.e();
            new Handler(Looper.getMainLooper()).post(shown::b);
        }
    }

    public abstract static class a_3 {
        public abstract void a(l_2 error);

        public abstract void b(a_2 ad);
    }
}
