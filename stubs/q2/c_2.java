/*
 * Stand-in for the ad SDK (not served here): the initialisation listener.
 */
package q2;

public interface c_2 {
    void a(b_2 status);
}
