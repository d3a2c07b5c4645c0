/*
 * Stand-in for the ad SDK (not served here): a load error, with its message. The stand-in loads
 * never fail.
 */
package k2;

public class l_2 extends a_2 {
    public l_2(String message) {
        super(message);
    }
}
