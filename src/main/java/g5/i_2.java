package g5;

/**
 * Base of a function object; arity is the number of its parameters.
 */
public abstract class i_2 {
    private final int arity;

    protected i_2(int arity) {
        this.arity = arity;
    }
}
