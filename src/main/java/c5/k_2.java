package c5;

class k_2 {

    /**
     * The size of a collection; other iterables give defaultSize, as their size is unknown.
     */
    public static <T> int g(Iterable<? extends T> iterable, int defaultSize) {
        g5.h_2.e(iterable, "<this>");
        return iterable instanceof java.util.Collection ? ((java.util.Collection<?>) iterable).size() : defaultSize;
    }
}
