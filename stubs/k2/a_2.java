/*
 * Stand-in for the ad SDK (not served here): an error in showing a full-screen ad, with its message.
 */
package k2;

public class a_2 {
    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    public String c() {
        return message;
    }
}
