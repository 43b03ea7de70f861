package c5;

import java.util.HashMap;
import java.util.Map;

/**
 * Public facade in which each method forwards unchanged to a0_2 or z_2.
 */
public final class x_2 extends c0_2 {

    public static int a(int expectedSize) {
        return z_2.a(expectedSize);
    }

    public static Map d() {
        return a0_2.d();
    }

    public static HashMap e(b5.h_2 ... pairs) {
        return a0_2.e(pairs);
    }

    public static Map i(Iterable iterable) {
        return a0_2.i(iterable);
    }

    public static Map k(Map map) {
        return a0_2.k(map);
    }
}
