/*
 * Inserts into a list without throwing on an out-of-range index.
 */
package com.valnezo.api.util;

import java.util.List;

public class ListUtils {
    /**
     * Inserts at the index clamped to [0, size] and returns the index used.
     */
    public static <T> int insert(int index, List<T> list, T item) {
        // Clamps the index: on a list of size 3, index 7 becomes 3, an append, and index -2
        // becomes 0.
        int at = Math.max(0, Math.min(index, list.size()));
        list.add(at, item);
        return at;
    }
}
