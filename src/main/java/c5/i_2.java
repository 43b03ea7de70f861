/*
 * Two array helpers: one returns the array typed as Object[], the other wraps one element with
 * Collections.singletonList.
 */
package c5;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class i_2 {

    public static final <T> Object[] a(T[] array, boolean reuseObjectArray) {
        g5.h_2.e(array, "<this>");
        // The array is returned as is only when reuse is requested and g5.h_2.a matches its class
        // with Object[]; otherwise Arrays.copyOf builds a new Object[] of equal length.
        if (reuseObjectArray && g5.h_2.a(array.getClass(), Object[].class)) {
            return array;
        }
        Object[] objectArray = Arrays.copyOf(array, array.length, Object[].class);
        g5.h_2.d(objectArray, "copyOf(this, this.size, Array<Any?>::class.java)");
        return objectArray;
    }

    public static <T> List<T> b(T element) {
        List<T> list = Collections.singletonList(element);
        g5.h_2.d(list, "singletonList(element)");
        return list;
    }
}
