package b5;

/**
 * Thrown when a switch over all values of a type meets a value that no branch matches.
 */
public class g_2 extends RuntimeException {
}
