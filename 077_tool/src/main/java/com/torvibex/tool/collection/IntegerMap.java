package com.torvibex.tool.collection;

import java.util.Collection;
import java.util.TreeMap;

/**
 * Collection of data with integer keys, sorted by key.
 */
public final class IntegerMap<T> {
    /**
     * TreeMap keeps keys ascending, so getKeys and getValues share the same order. Null values may
     * be stored, so get returns null both for a stored null and for a missing id.
     */
    private TreeMap<Integer,T> map = new TreeMap<Integer,T>();
    /**
     * Close this collection
     */
    public final void close() {
        // Only empties the map; the instance stays usable afterwards, as with clear.
        map.clear();
    }
    /**
     * Get the number of items in the collection
     */
    public final int size()
        { return map.size(); }
    /**
     * Clear the collection
     */
    public final void clear() {
        map.clear();
    }
    /**
     * Get all the keys in the collection
     */
    public final int[] getKeys() {
        Integer[] k = map.keySet().toArray(new Integer[0]);
        int [] r = new int[k.length];
        for (int i=0;i<k.length;i++) r[i] = k[i];
        return r;
    }
    /**
     * Get all the values in the collection, ordered by key
     */
    public final Collection<T> getValues() {
        // A live view of the map, not a copy: later set and remove calls show through it, and
        // removing from it removes entries here.
        return map.values();
    }
    /**
     * Get the item with the given id
     */
    public final T get(int id) {
        return map.get(id);
    }
    /**
     * Set the item with the given id. This method can also be used to replace in the collection
     */
    public final void set(int id, T value) {
        map.put(id,value);
    }
    /**
     * Remove the item with the given id. If there is no item with the given id, then nothing is done
     */
    public final void remove(int id) {
        map.remove(id);
    }
}
