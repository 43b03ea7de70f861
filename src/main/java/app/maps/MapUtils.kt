/*
 * Helpers that build read-only and hash maps from pairs or from other maps, choosing a shared
 * empty map, a singleton map or a pre-sized LinkedHashMap by entry count. Capacity sizing goes
 * through mapCapacity, and every pair insertion ends in put, so a later pair with a duplicate key
 * overwrites an earlier one.
 */
package app.maps

@Suppress("UNCHECKED_CAST")
fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

fun <K, V> hashMapOf(vararg pairs: Pair<K, V>): HashMap<K, V> {
    return HashMap<K, V>(mapCapacity(pairs.size)).apply { putAll(pairs) }
}

/**
 * Only sizes 0 and 1 are swapped for compact maps; any larger map is returned as is, without a
 * copy.
 */
fun <K, V> Map<K, V>.optimizeReadOnlyMap(): Map<K, V> =
        when (size) {
            0 -> emptyMap()
            1 -> toSingletonMap()
            else -> this
        }

fun <K, V> MutableMap<in K, in V>.putAll(pairs: Iterable<Pair<K, V>>) {
    for ((key, value) in pairs) {
        put(key, value)
    }
}

fun <K, V> MutableMap<in K, in V>.putAll(pairs: Array<out Pair<K, V>>) {
    for ((key, value) in pairs) {
        put(key, value)
    }
}

fun <K, V, M : MutableMap<in K, in V>> Iterable<Pair<K, V>>.toMapTo(destination: M): M =
        destination.apply { putAll(this@toMapTo) }

/**
 * A non-Collection has no known size, so it fills an unsized LinkedHashMap and is then shrunk; for
 * example, three pairs that share one key collapse to a singleton map.
 */
fun <K, V> Iterable<Pair<K, V>>.toMap(): Map<K, V> = when {
    this is Collection<*> -> when (this.size) {
        0 -> emptyMap()
        // A List is read by index; any other collection takes its single element from an iterator.
        1 -> if (this is List<Pair<K,V>>) this[0].toSingletonMap() else iterator().next().toSingletonMap()
        else -> toMapTo(LinkedHashMap<K, V>(mapCapacity(size)))
    }
    else -> toMapTo(LinkedHashMap<K, V>()).optimizeReadOnlyMap()
}

fun <K, V> Map<out K, V>.copyToMap(): Map<K, V> =
        when (size) {
            0 -> emptyMap()
            1 -> toSingletonMap()
            else -> copyToLinkedMap()
        }

fun <K, V> Map<out K, V>.copyToLinkedMap(): Map<K, V> = LinkedHashMap<K, V>(this)

private val EmptyMap: Map<Any?, Any?> = java.util.Collections.emptyMap()

/**
 * The HashMap capacity that holds expectedSize entries without a resize at the default load
 * factor 0.75.
 */
fun mapCapacity(expectedSize: Int): Int = when {
    expectedSize < 3 -> expectedSize + 1
    // For example, 4 gives 4 / 0.75 + 1 = 6.33, truncated to 6, while 2 takes the branch above and
    // gives 3.
    expectedSize < (1 shl 30) -> ((expectedSize / 0.75F) + 1.0F).toInt()
    else -> Int.MAX_VALUE
}

fun <K, V> Pair<K, V>.toSingletonMap(): Map<K, V> = java.util.Collections.singletonMap(first, second)

/**
 * Reads the first entry, so the receiver must not be empty; the callers here reach this only for
 * size 1.
 */
fun <K, V> Map<out K, V>.toSingletonMap(): Map<K, V> =
        with(entries.iterator().next()) { java.util.Collections.singletonMap(key, value) }
