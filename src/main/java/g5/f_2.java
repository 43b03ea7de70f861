package g5;

/**
 * Marks a synthetic constructor so it can't clash with a declared one.
 */
public final class f_2 {

    private f_2() {
    }
}
