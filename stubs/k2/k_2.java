/*
 * Stand-in for the ad SDK (not served here): the callbacks of a full-screen ad: b() dismissed, c() failed to show, e() shown.
 */
package k2;

public abstract class k_2 {
    public void b() {
    }

    public void c(a_2 error) {
    }

    public void e() {
    }
}
