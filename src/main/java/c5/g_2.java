package c5;

import java.util.Arrays;
import java.util.List;

class g_2 {

    /**
     * A fixed-size list backed by the array, so writes through either show in the other.
     */
    public static <T> List<T> a(T[] array) {
        return Arrays.asList(array);
    }
}
