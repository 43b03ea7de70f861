/*
 * Public static facade forwarding each call unchanged: b to i_2.b, e and f to j_2, g to k_2 and h
 * to r_2.
 */
package c5;

import java.util.List;

public final class h_2 extends r_2 {

    public static List b(Object element) {
        return i_2.b(element);
    }

    public static List e(Object... elements) {
        return j_2.e(elements);
    }

    public static void f() {
        j_2.f();
    }

    public static int g(Iterable iterable, int defaultSize) {
        return k_2.g(iterable, defaultSize);
    }

    public static List h(Iterable iterable, Iterable other) {
        return r_2.h(iterable, other);
    }
}
