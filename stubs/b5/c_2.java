/*
 * Stand-in for the consent SDK (not served here): consent information. An update always
 * succeeds, and ads may always be requested.
 */
package b5;

import android.app.Activity;

public class c_2 {
    public boolean a() {
        return true;
    }

    public void b(Activity activity, d_2 params, b_2 success, a_2 failure) {
        success.a();
    }

    public interface b_2 {
        void a();
    }

    public interface a_2 {
        void a(e_2 error);
    }
}
