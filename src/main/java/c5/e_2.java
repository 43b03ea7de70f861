/*
 * Returns the list that g_2.a builds from a given array, with g5.h_2 calls before and after.
 */
package c5;

import java.util.List;

class e_2 extends d_2 {

    public static final <T> List<T> a(T[] array) {
        g5.h_2.e(array, "<this>");
        List list = g_2.a(array);
        g5.h_2.d(list, "asList(this)");
        return list;
    }
}
