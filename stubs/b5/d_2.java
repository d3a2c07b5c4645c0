/*
 * Stand-in for the consent SDK (not served here): request parameters, built with d_2.a_2.
 */
package b5;

public class d_2 {
    public static class a_2 {
        public d_2 a() {
            return new d_2();
        }
    }
}
