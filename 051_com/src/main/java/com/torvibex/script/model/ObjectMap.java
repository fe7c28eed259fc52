/*
 * Stores script map entries in a TreeMap ordered by SystemConvert.compare, so lookups match keys
 * by that comparison rather than by equals: an Int32 5 and a Float64 5.0 land on the same entry,
 * and Void sorts before every other key. The key and value type names are fixed at construction
 * and are used only to build the class name and to type the lists that getKeys and getValues
 * return.
 */
package com.torvibex.script.model;

import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * Reference implementation of the Map model.
 * 
 */
public final class ObjectMap extends ObjectModel {

  public static final String TYPE = "Map";

  private String typeName;
  private String keyType;
  private String valueType;

  private TreeMap<ObjectModel, ObjectModel> entries;

  public ObjectMap(String keyType, String valueType) {
    if (keyType == null) {
      throw new IllegalArgumentException("ObjectMap : Map key type cannot be null");
    }
    if (valueType == null) {
      throw new IllegalArgumentException("ObjectMap : Map value type cannot be null");
    }
    // For key type String and value type Int32 the class name is Map<String,Int32>, with no space
    // after the comma.
    this.typeName = "Map<" + keyType + "," + valueType + ">";
    this.keyType = keyType;
    this.valueType = valueType;
    this.entries = new TreeMap<ObjectModel, ObjectModel>(new Comparator<ObjectModel>() {
      public int compare(ObjectModel entry1, ObjectModel entry2) {
        return SystemConvert.compare(entry1, entry2);
      }
    });
  }

  public final String getKeyType() {
    return keyType;
  }

  public final String getValueType() {
    return valueType;
  }

  public final String getClassName() {
    return typeName;
  }

  public final int size() {
    return entries.size();
  }

  public final ObjectModel get(ObjectModel key) {
    return entries.get(key);
  }

  /**
   * If the key is void, remove the entry.
   */
  public final void set(ObjectModel key, ObjectModel value) {
    // A void key is routed to removal, so set never stores an entry under Void.
    if (key.isVoid()) {
      remove(key);
    } else {
      entries.put(key, value);
    }
  }

  public final boolean contains(ObjectModel key) {
    return entries.containsKey(key);
  }

  public final void remove(ObjectModel key) {
    entries.remove(key);
  }

  /**
   * Returns the TreeMap's live view in key order, so removing a key through it also removes the
   * entry from this map.
   */
  public final Set<ObjectModel> getKeySet() {
    return entries.keySet();
  }

  public final Collection<ObjectModel> getValueSet() {
    return entries.values();
  }

  /**
   * Copies the keys, in ascending comparator order, into a new list; later puts or removals on the
   * map do not change that list.
   */
  public final ObjectList getKeys() {
    ObjectList list = new ObjectList(keyType);
    for (ObjectModel key : entries.keySet()) {
      list.add(key);
    }
    return list;
  }

  public final ObjectList getValues() {
    ObjectList list = new ObjectList(valueType);
    for (ObjectModel value : entries.values()) {
      list.add(value);
    }
    return list;
  }

  public final void clear() {
    entries.clear();
  }

  public final String asString() {
    StringBuilder strb = new StringBuilder();
    strb.append("{");
    boolean first = true;
    // Builds {k1=v1;k2=v2} in key order, and an empty map gives {}.
    for (ObjectModel key : entries.keySet()) {
      if (!first) strb.append(";");
      first = false;
      strb.append(key.asString());
      strb.append("=");
      strb.append(entries.get(key).asString());
    }
    strb.append("}");
    return strb.toString();
  }
}
