package b5;

/**
 * The unit value, returned by functions that have no result.
 */
public final class m_2 {
    public static final m_2 a = new m_2();

    private m_2() {
    }
}
