/*
 * Collection helpers on top of i_2: c wraps an array in a new a_2 with false, d returns the shared
 * t_2.a list, e picks by length, and f always throws ArithmeticException.
 */
package c5;

import java.util.Collection;
import java.util.List;

class j_2 extends i_2 {

    public static final <T> Collection<T> c(T[] array) {
        g5.h_2.e(array, "<this>");
        return new a_2<T>(array, false);
    }

    public static final <T> List<T> d() {
        return t_2.a;
    }

    public static <T> List<T> e(T ... elements) {
        g5.h_2.e(elements, "elements");
        return elements.length > 0 ? e_2.a(elements) : j_2.d();
    }

    public static void f() {
        throw new ArithmeticException("Index overflow has happened.");
    }
}
