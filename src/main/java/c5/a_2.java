package c5;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Read-only collection over an array. toArray copies it unless isVarargs allows i_2.a to reuse it.
 */
final class a_2<T> extends AbstractCollection<T> {
    private final T[] values;
    private final boolean isVarargs;

    a_2(T[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override
    public int size() {
        return values.length;
    }

    @Override
    public Iterator<T> iterator() {
        return Arrays.asList(values).iterator();
    }

    @Override
    public Object[] toArray() {
        return i_2.a(values, isVarargs);
    }
}
