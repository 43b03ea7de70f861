package g5;

/**
 * Base of a function object; the constructor takes the number of its parameters, which nothing reads.
 */
public abstract class i_2 {

    protected i_2(int arity) {
    }
}
