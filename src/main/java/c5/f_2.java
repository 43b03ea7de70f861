/*
 * Array helpers for lookup, copying and list conversion. b reports membership by checking whether
 * e finds an index, and c collects the non-null elements into a new ArrayList through d. g chooses
 * its result by length: the list from j_2.d for zero elements, a one-element list from h_2.b for
 * one, and a new ArrayList from h otherwise.
 */
package c5;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

class f_2 extends e_2 {

    public static final <T> boolean b(T[] array, T element) {
        g5.h_2.e(array, "<this>");
        return f_2.e(array, element) >= 0;
    }

    public static <T> List<T> c(T[] array) {
        g5.h_2.e(array, "<this>");
        return f_2.d(array, new ArrayList<T>());
    }

    public static final <C extends Collection<? super T>, T> C d(T[] array, C destination) {
        g5.h_2.e(array, "<this>");
        g5.h_2.e(destination, "destination");
        int length = array.length;
        for (int i = 0; i < length; ++i) {
            T element = array[i];
            // Null entries are skipped, so for [a, null, b] the destination receives a then b; the
            // same destination object is returned.
            if (element == null) continue;
            destination.add(element);
        }
        return destination;
    }

    public static final <T> int e(T[] array, T element) {
        g5.h_2.e(array, "<this>");
        int i = 0;
        // Null is searched with ==, other values through g5.h_2.a, and the first matching index is
        // returned; for [x, null, x] and x the result is 0, and -1 means no match.
        if (element == null) {
            int length = array.length;
            for (; i < length; i++) {
                if (array[i] == null) {
                    return i;
                }
            }
        } else {
            int length = array.length;
            for (; i < length; i++) {
                if (g5.h_2.a(element, array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static char f(char[] chars) {
        g5.h_2.e(chars, "<this>");
        // Length 0 throws NoSuchElementException, length 1 returns that char, and any longer array
        // falls out of the switch to IllegalArgumentException.
        switch (chars.length) {
            case 0: {
                throw new NoSuchElementException("Array is empty.");
            }
            case 1: {
                return chars[0];
            }
        }
        throw new IllegalArgumentException("Array has more than one element.");
    }

    public static <T> List<T> g(T[] array) {
        g5.h_2.e(array, "<this>");
        switch (array.length) {
            case 0: {
                return j_2.d();
            }
            case 1: {
                return h_2.b(array[0]);
            }
        }
        return f_2.h(array);
    }

    public static final <T> List<T> h(T[] array) {
        g5.h_2.e(array, "<this>");
        return new ArrayList<T>(j_2.c(array));
    }
}
