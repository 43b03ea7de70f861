/*
 * Zips two iterables into kotlin Pairs, advancing both iterators together until either is
 * exhausted, so inputs of 3 and 5 elements give 3 pairs. The capacity is the smaller of the two
 * h_2.g size hints, each with 10 as default.
 */
package c5;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class r_2 extends q_2 {

    public static <T, R> List<kotlin.Pair<T, R>> h(Iterable<? extends T> iterable, Iterable<? extends R> other) {
        g5.h_2.e(iterable, "<this>");
        g5.h_2.e(other, "other");
        Iterator<? extends T> first = iterable.iterator();
        Iterator<? extends R> second = other.iterator();
        ArrayList list = new ArrayList<>(Math.min(h_2.g(iterable, 10), h_2.g(other, 10)));
        while (first.hasNext() && second.hasNext()) {
            list.add(kotlin.TuplesKt.to(first.next(), second.next()));
        }
        return list;
    }
}
