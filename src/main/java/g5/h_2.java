/*
 * Static null checks and null-tolerant equality. a treats two nulls as equal and otherwise uses
 * the first value's equals. d and e throw NullPointerException naming the expression or parameter,
 * and m always throws IllegalStateException naming the property.
 */
package g5;

/**
 * Null checks and equality used by the compiled Kotlin callers.
 */
public final class h_2 {

    private h_2() {
    }

    public static boolean a(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static void d(Object value, String expression) {
        if (value == null) {
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void e(Object value, String paramName) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static void m(String propertyName) {
        throw new IllegalStateException("lateinit property " + propertyName + " has not been initialized");
    }
}
