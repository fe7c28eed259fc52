package dalratra.mapping3d.sdk.viewer;

import com.torvibex.tool.Strings;

import java.util.ArrayList;

/**
 * Typed list for interface values.
 * 
 */
public class AList<T> implements IList {

    /**
     * The type code is only stored and reported back; items are never checked against it.
     */
    private String genericType;
    private ArrayList<T> items;

    public AList(String type) {
        this.genericType = type;
        this.items = new ArrayList<T>();
    }

    @Override
    public String getGenericType() {
        return this.genericType;
    }

    /**
     * Add a typed object.
     * 
     * @param item
     */
    public void add(T item) {
        this.items.add(item);
    }

    /**
     * Add an object of unknown type.
     * 
     * @param item
     */
    @Override
    public void addObject(Object item) {
        // The cast is unchecked under erasure, so an item of the wrong type is accepted here. It
        // fails with ClassCastException only when it is later read as T.
        this.add((T) item);
    }

    /**
     * Add all items in the specified list.
     * 
     * @param list
     */
    public void addList(AList<T> list) {
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            T item = list.get(i);
            this.add(item);
        }
    }

    /**
     * Add all items of an object list.
     * 
     * @param list
     */
    public void addObjectList(AList<Object> list) {
        if (list == null)
            return;
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            this.addObject(item);
        }
    }

    /**
     * Add item at a position.
     * 
     * @param index
     * @param item
     */
    public void addAt(int index, T item) {
        // The index may range from 0 to size inclusive. Items at and after it shift up by one.
        this.items.add(index, item);
    }

    /**
     * Remove the object at the given position.
     * 
     * @param index
     * @return
     */
    public T removeAt(int index) {

        // The item is read before removal so it can be returned. An out-of-range index throws
        // before the list changes.
        T item = this.items.get(index);
        this.items.remove(index);
        return item;

    }

    @Override
    public void clear() {
        this.items.clear();
    }

    @Override
    public int size() {
        return this.items.size();
    }

    /**
     * Get item at index.
     * 
     * @param index
     * @return
     */
    public T get(int index) {
        return this.items.get(index);
    }

    @Override
    public Object getObject(int index) {
        return this.items.get(index);
    }

    /**
     * Set item at index.
     * 
     * @param index
     * @param value
     */
    public void set(int index, T value) {
        this.items.set(index, value);
    }

    public void setObject(int index, Object value) {
        this.items.set(index, (T) value);
    }

    @Override
    public String toString() {
        // Only the type code and size are printed, never the items.
        return "[AList:type=" + this.genericType + ",size=" + Strings.toString(Integer.valueOf(size())) + "]";
    }

}
