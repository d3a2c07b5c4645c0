/*
 * Stand-in for the consent SDK (not served here): the entry point. Consent information
 * comes from b5.c_2; no consent form is ever required, so none is shown, and the dismissed
 * listener is told so at once, with no error.
 */
package b5;

import android.app.Activity;
import android.content.Context;

public class f_2 {
    public static c_2 a(Context context) {
        return new c_2();
    }

    public static void b(Activity activity, b_2.a_2 dismissedListener) {
        dismissedListener.a(null);
    }
}
