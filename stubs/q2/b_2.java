/*
 * Stand-in for the ad SDK (not served here): the initialisation status.
 */
package q2;

public class b_2 {
}
