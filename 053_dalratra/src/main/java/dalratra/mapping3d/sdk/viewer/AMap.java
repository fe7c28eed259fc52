/*
 * Stores values of one declared type under String keys in a sorted TreeMap, tagged with a type
 * string that getGenericType reports. The typed get and set work on T directly, while the IMap
 * methods take Object or primitive values and store them through an unchecked cast, so a stored
 * value is never checked against T. The typed getters read a value, turn it into text with
 * Strings.toString and parse that text. They return the default when the key is absent, mapped to
 * null, or holds the text "undefined". listKeys and listValues copy the entries into new AList
 * snapshots in ascending key order.
 */
package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * Typed map for interface values.
 * 
 */
public class AMap<T> implements IMap {

    private String genericType;
    /**
     * TreeMap with natural String ordering, so keys stay sorted and a null key throws
     * NullPointerException on get, put or remove.
     */
    private TreeMap<String, T> items;

    public AMap(String type) {
        this.genericType = type;
        this.items = new TreeMap<String, T>();
    }

    @Override
    public String getGenericType() {
        return this.genericType;
    }

    /**
     * Get an item with the specified key.
     * 
     * @param key
     * @return
     */
    public T get(String key) {
        return this.items.get(key);
    }

    /**
     * Get an item with the specified key.
     * 
     * @param key
     * @param defaultValue
     * @return
     */
    public T get2(String key, T defaultValue) {
        // A key mapped to null cannot be told apart from a missing key; both yield defaultValue.
        Object item = this.items.get(key);
        if (item == null)
            return defaultValue;
        return (T) item;
    }

    /**
     * Set an item with the specified key.
     * 
     * @param key
     * @param value
     */
    public void set(String key, T value) {
        this.items.put(key, value);
    }

    @Override
    public Object getObject2(String key, Object defaultValue) {
        Object item = this.items.get(key);
        if (item == null)
            return defaultValue;
        return (T) item;
    }

    /**
     * Set an item with the specified key.
     * 
     * @param key
     * @param value
     */
    @Override
    public void setObject(String key, Object value) {
        // The cast is unchecked, so any object is stored whatever T is; a value of the wrong type
        // shows up only as a ClassCastException later, where a caller reads it as T.
        this.items.put(key, (T) value);
    }

    @Override
    public String getString2(String key, String defaultValue) {
        Object item = this.items.get(key);
        if (item == null)
            return defaultValue;
        return Strings.toString(item);
    }

    @Override
    public void setString(String key, String value) {
        this.setObject(key, value);
    }

    @Override
    public int getInt2(String key, int defaultValue) {
        Object item = this.items.get(key);
        if (item == null)
            return defaultValue;
        String value = Strings.toString(item);
        if (Strings.equals(value, "undefined"))
            return defaultValue;
        // Text that is not a valid integer, such as "1.5", makes parseInt throw
        // NumberFormatException instead of returning the default.
        return Integer.parseInt(value);
    }

    @Override
    public void setInt(String key, int value) {
        this.setObject(key, value);
    }

    @Override
    public double getFloat2(String key, double defaultValue) {
        Object item = this.items.get(key);
        if (item == null)
            return defaultValue;
        String value = Strings.toString(item);
        if (Strings.equals(value, "undefined"))
            return defaultValue;
        return Double.parseDouble(value);
    }

    @Override
    public void setFloat(String key, double value) {
        this.setObject(key, value);
    }

    @Override
    public boolean getBoolean2(String key, boolean defaultValue) {
        Object item = this.items.get(key);
        if (item == null)
            return defaultValue;
        String value = Strings.toString(item);
        if (Strings.equals(value, "undefined"))
            return defaultValue;
        // parseBoolean gives true only for "true" in any letter case; any other text, including
        // "yes" or "1", gives false.
        return Boolean.parseBoolean(value);
    }

    @Override
    public void setBoolean(String key, boolean value) {
        if (value) {
            this.setObject(key, Boolean.TRUE);
        } else {
            this.setObject(key, Boolean.FALSE);
        }
    }

    @Override
    public void remove(String key) {
        this.items.remove(key);
    }

    @Override
    public void clear() {
        this.items.clear();
    }

    @Override
    public AList<String> listKeys() {
        // Keys are copied in ascending order into a new list, so later changes to the map do not
        // affect the returned list.
        AList<String> list = new AList<String>("String");
        Iterator<String> iterator = this.items.keySet().iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            list.add(item);
        }
        return list;
    }

    /**
     * List values.
     * 
     * @return
     */
    public AList<T> listValues() {
        AList<T> list = new AList<T>(this.genericType);
        Iterator<T> iterator = this.items.values().iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            list.add(item);
        }
        return list;
    }

    @Override
    public String toString() {
        return "[AMap:type=" + this.genericType + "]";
    }

}
