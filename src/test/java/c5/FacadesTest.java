/*
 * Tests static helpers in package c5 through their results: exactly-one-element access, null
 * filtering and copying of arrays, list building and zipping, map capacity, and building and
 * copying maps in order.
 */
package c5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.Pair;

import org.junit.Test;

public class FacadesTest {

    @Test
    public void arrays() {
        assertEquals('x', b_2.f(new char[] {'x'}));
        // An empty array throws NoSuchElementException and two elements throw
        // IllegalArgumentException, so only exactly one element returns a value.
        assertThrows(NoSuchElementException.class, () -> b_2.f(new char[0]));
        assertThrows(IllegalArgumentException.class, () -> b_2.f(new char[] {'x', 'y'}));
        // Nulls are dropped and the remaining elements keep their order.
        assertEquals(List.of("a", "b"), b_2.c(new Object[] {"a", null, "b", null}));
        Object[] items = {"a", "b", "c"};
        // The list is a copy: writing items[0] afterwards leaves it as "a", "b", "c", unlike the
        // array-backed list that g_2.a returns.
        List<?> copy = b_2.g(items);
        items[0] = "z";
        assertEquals(List.of("a", "b", "c"), copy);
        assertEquals(List.of("a"), b_2.g(new Object[] {"a"}));
        assertEquals(List.of(), b_2.g(new Object[0]));
    }

    @Test
    public void lists() {
        assertEquals(List.of("x"), h_2.b("x"));
        assertEquals(List.of("a", "b", "c"), h_2.e("a", "b", "c"));
        assertEquals(List.of(), h_2.e());
        assertThrows(ArithmeticException.class, h_2::f);
        // A Collection gives its size, 3; the lambda Iterable is not a Collection, so the default
        // 10 comes back.
        assertEquals(3, h_2.g(List.of(1, 2, 3), 10));
        assertEquals(10, h_2.g(() -> List.of(1, 2, 3).iterator(), 10));
        // Zipping stops at the shorter list, so three ints and five strings give three pairs.
        assertEquals(List.of(new Pair<>(1, "a"), new Pair<>(2, "b"), new Pair<>(3, "c")),
                h_2.h(List.of(1, 2, 3), List.of("a", "b", "c", "d", "e")));
    }

    @Test
    public void maps() {
        // The expected values fit size / 0.75 + 1 rounded down: 1 gives 2, 3 gives 5, and 100
        // gives 134.33, truncated to 134.
        assertEquals(2, x_2.a(1));
        assertEquals(5, x_2.a(3));
        assertEquals(134, x_2.a(100));
        assertEquals(Map.of(), x_2.d());
        // "a" is given twice, so the later value 3 replaces 1.
        HashMap<?, ?> hashed = x_2.e(new Pair<>("a", 1), new Pair<>("b", 2), new Pair<>("a", 3));
        assertEquals(Map.of("a", 3, "b", 2), hashed);
        Map<?, ?> pairs = x_2.i(List.of(new Pair<>("b", 2), new Pair<>("a", 1), new Pair<>("c", 3)));
        assertEquals(List.of("b", "a", "c"), new ArrayList<>(pairs.keySet()));
        Map<String, Integer> source = new LinkedHashMap<>(Map.of("b", 2));
        source.put("a", 1);
        // The copy is a snapshot in source order: "c", put in afterwards, is missing from it.
        Map<?, ?> copy = x_2.k(source);
        source.put("c", 3);
        assertEquals(List.of("b", "a"), new ArrayList<>(copy.keySet()));
    }
}
