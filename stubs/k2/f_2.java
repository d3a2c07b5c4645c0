/*
 * Stand-in for the ad SDK (not served here): an ad request, built with f_2.a_2. It carries nothing: no ad network is asked.
 */
package k2;

public class f_2 {
    public static class a_2 {
        public f_2 c() {
            return new f_2();
        }
    }
}
