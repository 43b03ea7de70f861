/*
 * Static entry points that pass char and object arrays unchanged to the f_2 helpers this class
 * extends, returning their results.
 */
package c5;

import java.util.List;

public final class b_2 extends f_2 {

    public static char f(char[] chars) {
        return f_2.f(chars);
    }

    public static List c(Object[] array) {
        return f_2.c(array);
    }

    public static List g(Object[] array) {
        return f_2.g(array);
    }
}
