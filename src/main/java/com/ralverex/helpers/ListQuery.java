/*
 * Creates CollectionQuery wrappers from a list or from an array, which Arrays.asList views without
 * copying.
 */
package com.ralverex.helpers;

import java.util.Arrays;
import java.util.List;

public class ListQuery {
    public static <T> CollectionQuery<T> of(List<T> items) {
        return new CollectionQuery<>(items);
    }

    public static <T> CollectionQuery<T> ofArray(T[] items) {
        return new CollectionQuery<>(Arrays.asList(items));
    }
}
