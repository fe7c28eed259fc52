/*
 * Keeps values by key in an access-ordered LinkedHashMap and uses the factory both to create
 * missing values and to close the ones that leave. get checks the map under its lock, creates a
 * missing value outside the lock, then inserts it and trims the least recently used entries.
 * Values to be closed are collected while the lock is held and closed only after it is released,
 * so closeItem never runs while the map is locked.
 */
package com.torvibex.tool.cache;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of values by key, holding at most a given number of values: a missing value is made by
 * the factory, and the least recently used value is closed through the factory when the cache
 * is full.
 */
public final class Cache<K, V> {

  /**
   * Makes and closes the values of a cache.
   */
  public interface Factory<K, V> {
    /* Makes the value for a key that is not in the cache. */
    public V createValue(K key) throws Exception;

    /* Closes a value that leaves the cache. */
    public void closeItem(K key, V value);
  }

  /** The factory of the values. */
  private final Factory<K, V> factory;
  /** The maximum number of values held. */
  private final int maxSize;
  /** The values, least recently used first. */
  private final LinkedHashMap<K, V> values = new LinkedHashMap<K, V>(16, 0.75f, true);

  /** Creates a cache of at most maxSize values made by factory. */
  public Cache(Factory<K, V> factory, int maxSize) {
    this.factory = factory;
    this.maxSize = maxSize;
  }

  /* Returns the value for the key, made by the factory when not cached. */
  public V get(K key) throws Exception {
    synchronized (values) {
      // Because the map is access-ordered, this get also moves the key to the most recently used
      // end.
      if (values.containsKey(key)) return values.get(key);
    }
    // Runs without the lock; if the factory throws, the exception propagates and nothing is
    // cached.
    V value = factory.createValue(key);
    ArrayList<Map.Entry<K, V>> removed = new ArrayList<Map.Entry<K, V>>();
    synchronized (values) {
      // Another thread may have made the same value meanwhile: keep the first one
      if (values.containsKey(key)) {
        // The value just made is not cached; it is closed after the lock is released, and the
        // caller gets the cached one.
        removed.add(new java.util.AbstractMap.SimpleEntry<K, V>(key, value));
        value = values.get(key);
      } else {
        values.put(key, value);
        Iterator<Map.Entry<K, V>> it = values.entrySet().iterator();
        // Iteration starts at the least recently used entry. Example: with maxSize 2 and two
        // cached keys, putting a third removes the eldest one. A maxSize of 0 removes every entry,
        // the new one included, which is still returned after being closed.
        while ((values.size() > maxSize) && it.hasNext()) {
          Map.Entry<K, V> eldest = it.next();
          // Key and value are copied so they can be closed after the lock is released.
          removed.add(new java.util.AbstractMap.SimpleEntry<K, V>(eldest.getKey(), eldest.getValue()));
          it.remove();
        }
      }
    }
    for (Map.Entry<K, V> entry : removed) factory.closeItem(entry.getKey(), entry.getValue());
    return value;
  }

  /* Closes and removes all values. */
  public void clear() {
    ArrayList<Map.Entry<K, V>> removed;
    synchronized (values) {
      removed = new ArrayList<Map.Entry<K, V>>();
      // The entries are copied so the map can be emptied before any value is closed.
      for (Map.Entry<K, V> entry : values.entrySet())
        removed.add(new java.util.AbstractMap.SimpleEntry<K, V>(entry.getKey(), entry.getValue()));
      values.clear();
    }
    // closeItem runs outside the lock, as in get.
    for (Map.Entry<K, V> entry : removed) factory.closeItem(entry.getKey(), entry.getValue());
  }
}
