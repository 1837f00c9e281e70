/*
 * Wraps a collection in chainable query operations that run at once. Each filtering, mapping,
 * distinct or ordering step copies its results into a new CollectionQuery. any, firstOrNull and
 * last read the wrapped collection directly.
 */
package com.ralverex.helpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class CollectionQuery<T> {
    @FunctionalInterface
    public interface Predicate<T> {
        boolean test(T t);
    }

    @FunctionalInterface
    public interface Mapper<TRes, T> {
        TRes apply(T t);
    }

    private final Collection<T> items;

    /**
     * Stores the collection as given, so later changes to it show in queries on this object.
     */
    public CollectionQuery(Collection<T> items) {
        this.items = items;
    }

    /**
     * Stops at the first match; returns false for an empty collection.
     */
    public boolean any(Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the first item seen for each key and drops later items with an equal key. The result
     * follows the HashMap's value order, not the input order.
     */
    public <TRes> CollectionQuery<T> distinctBy(Mapper<TRes, T> mapper) {
        Map<TRes, T> map = new HashMap<>();

        for (T item : items) {
            TRes key = mapper.apply(item);
            if (!map.containsKey(key)) {
                map.put(key, item);
            }
        }

        Collection<T> resItems = map.values();

        return new CollectionQuery<>(resItems);
    }

    public CollectionQuery<T> where(Predicate<T> predicate) {
        ArrayList<T> resItems = new ArrayList<>();

        for (T item : items) {
            if (predicate.test(item)) {
                resItems.add(item);
            }
        }
        return new CollectionQuery<>(resItems);
    }

    /**
     * Returns null when empty, and also when the first item itself is null.
     */
    public T firstOrNull() {
        for (T item : items) {
            return item;
        }

        return null;
    }

    /**
     * Walks the whole collection; returns null when empty.
     */
    public T last() {
        T lastItem = null;
        for (T item : items) {
            lastItem = item;
        }

        return lastItem;
    }

    public <TRes> CollectionQuery<TRes> select(Mapper<TRes, T> mapper) {
        ArrayList<TRes> resItems = new ArrayList<>();

        for (T item : items) {
            TRes resItem = mapper.apply(item);
            resItems.add(resItem);
        }
        return new CollectionQuery<>(resItems);
    }

    /**
     * Sorts a copy and leaves the source untouched. Collections.sort is stable, so equal items
     * keep their relative order.
     */
    public CollectionQuery<T> orderBy(Comparator<T> comparator) {
        ArrayList<T> list = new ArrayList<>(items);

        Collections.sort(list, comparator);

        return new CollectionQuery<>(list);
    }

    public ArrayList<T> toList() {
        return new ArrayList<>(items);
    }
}
