/*
 * Stand-in for the ad SDK (not served here): the interstitial's load callback: a() failed, b() loaded.
 */
package v2;

import k2.l_2;

public abstract class b_2 {
    public abstract void a(l_2 error);

    public abstract void b(a_2 ad);
}
