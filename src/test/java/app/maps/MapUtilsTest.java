/*
 * Tests MapUtilsKt's read-only map choice by size, and how pairs go into maps: a later pair
 * overwrites an earlier key's value, while that key keeps the position of its first insertion.
 */
package app.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

import org.junit.Test;

public class MapUtilsTest {

    @Test
    public void readOnlyMapsBySize() {
        // An empty map is replaced by the shared empty map instance itself, not by a new empty
        // map.
        assertSame(MapUtilsKt.emptyMap(), MapUtilsKt.optimizeReadOnlyMap(new LinkedHashMap<>()));
        Map<String, Integer> one = MapUtilsKt.optimizeReadOnlyMap(new LinkedHashMap<>(Map.of("a", 1)));
        assertEquals(Map.of("a", 1), one);
        assertThrows(UnsupportedOperationException.class, () -> one.put("b", 2));
        Map<String, Integer> two = new LinkedHashMap<>(Map.of("a", 1, "b", 2));
        // Two or more entries come back as the very same object, with no copy made.
        assertSame(two, MapUtilsKt.optimizeReadOnlyMap(two));
        assertEquals(Map.of("a", 1), MapUtilsKt.copyToMap(Map.of("a", 1)));
    }

    @Test
    public void pairsIntoMaps() {
        // Key "b" appears twice, so the later value 3 wins, but "b" keeps its first slot and the
        // key order stays b, a.
        List<Pair<String, Integer>> pairs = List.of(new Pair<>("b", 2), new Pair<>("a", 1), new Pair<>("b", 3));
        Map<String, Integer> target = new LinkedHashMap<>();
        MapUtilsKt.putAll(target, pairs);
        assertEquals(Map.of("b", 3, "a", 1), target);
        // The array overload appends the new key "c" after the keys already present.
        MapUtilsKt.putAll(target, new Pair[] {new Pair<>("c", 4)});
        assertEquals(List.of("b", "a", "c"), new ArrayList<>(target.keySet()));
        assertEquals(Map.of("b", 3, "a", 1), MapUtilsKt.toMapTo(pairs, new LinkedHashMap<>()));

        assertEquals(Map.of("a", 1), MapUtilsKt.toMap(List.of(new Pair<>("a", 1))));
        // A method reference gives an Iterable that is not a Collection, so toMap has no size to
        // go by, yet it still keeps the pairs' order.
        Iterable<Pair<String, Integer>> iterable = pairs::iterator;
        assertEquals(List.of("b", "a"), new ArrayList<>(MapUtilsKt.toMap(iterable).keySet()));
        assertEquals(List.of("b", "a"), new ArrayList<>(MapUtilsKt.copyToLinkedMap(MapUtilsKt.toMap(pairs)).keySet()));
    }
}
