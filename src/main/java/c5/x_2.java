/*
 * Static map helpers delegating to MapUtilsKt: a capacity for an expected entry count, an empty
 * map, a HashMap from pairs, a map from an iterable and a copy of a map.
 */
package c5;

import java.util.HashMap;
import java.util.Map;

import app.maps.MapUtilsKt;

/**
 * Public facade in which each method forwards unchanged to app.maps.
 */
public final class x_2 extends c0_2 {

    public static int a(int expectedSize) {
        return MapUtilsKt.mapCapacity(expectedSize);
    }

    public static Map d() {
        return MapUtilsKt.emptyMap();
    }

    public static HashMap e(kotlin.Pair ... pairs) {
        return MapUtilsKt.hashMapOf(pairs);
    }

    public static Map i(Iterable iterable) {
        return MapUtilsKt.toMap(iterable);
    }

    public static Map k(Map map) {
        return MapUtilsKt.copyToMap(map);
    }
}
