/*
 * Stand-in for the consent SDK (not served here): the consent form, with its dismissed listener.
 */
package b5;

public class b_2 {
    public interface a_2 {
        void a(e_2 error);
    }
}
