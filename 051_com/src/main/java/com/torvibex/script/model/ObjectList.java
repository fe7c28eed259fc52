package com.torvibex.script.model;

import java.util.ArrayList;

/**
 * A script list holding values of a given element type.
 */
public final class ObjectList extends ObjectModel {

    /** This object's type. Used for compile-time efficiency. */
    public static final String TYPE = "List";

    /**
     * Class-name associated to the list, e.g. <code>List&lt;String&gt;</code>.
     */
    private String className;

    /** Type name of the elements stored in this list. */
    private String elementType;

    /** All of the values memorized by this list. */
    private ArrayList<ObjectModel> list;

    /**
     * Creates a list which class is specified.
     *
     * @param    elementType                 Type of the elements stored in the list.
     */
    public ObjectList(String elementType) {

        if (elementType == null) {
            throw new IllegalArgumentException("ObjectList : List type cannot be null");
        }
        // The class name is fixed here and never changes, e.g. element type "Int32" gives
        // "List<Int32>".
        this.className = TYPE + "<" + elementType + ">";
        this.elementType = elementType;
        this.list = new ArrayList<ObjectModel>();
    }


    /*------------------*
     * Function-methods *
     *------------------*/
    /**
     * Gets this list's element type name.
     *
     * @return   Name of the type of the stored elements.
     */
    public final String getElementType() {
        return elementType;
    }


    /**
     * Gets the underlying ArrayList.
     *
     * @return The ArrayList itself
     */
    public final ArrayList<ObjectModel> getList() {
        // This is the live backing list, so changes made through it are seen by every method here.
        return list;
    }


    /*------------------*
     * Function-methods *
     *------------------*/
    /**
     * Gives access to this object's class-name.
     *
     * @return This object's class-name
     */
    @Override
    public final String getClassName() {
        return className;
    }


    /**
     * Retrieves the number of values currently stored in the list.
     *
     * @return The number of elements in the list.
     */
    public final int size() {
        return list.size();
    }


    /**
     * Sets the list size. If the size is negative, nothing is done.<br>
     * If the list should be enlarged, VOID values are appended, and
     * trailing values are removed if the resized is smaller.
     *
     * @param newSize       New size of the list.
     */
    public final void setSize(int newSize) {

        // Negative sizes are ignored rather than rejected.
        if (newSize < 0) {
            return;
        }

        if (this.list.size() == newSize) {
            return;
        }

        if (this.list.size() > newSize) {
            // Shrinking drops trailing elements: from size 5, setSize(2) removes indices 2 to 4.
            this.list.subList(newSize, this.list.size()).clear();
        } else {
            while (this.list.size() < newSize) {
            // Growing appends the shared Void instance: from size 3, setSize(5) adds Void at
            // indices 3 and 4.
            this.list.add( ObjectVoid.INSTANCE);
            }
        }
    }


    /**
     * Retrieves the "index"th element of the list.<br>
     * If the index is not valid, an OUT-OF-RANGE error is generated.
     *
     * @param index      Index of the object to retrieve.
     * @return The data contained at the specified location.
     */
    public final ObjectModel get(int index) {
        // Delegates to ArrayList, so a bad index throws IndexOutOfBoundsException.
        return list.get(index);
    }


    /**
     * Sets the value of the "index"th element of the list.<br>
     * If the index is not valid, an OUT-OF-RANGE error is generated.
     *
     * @param index      Index of the object to set.
     * @param value      New value to set.
     */
    public final void set(int index, ObjectModel value) {
        list.set( index, value);
    }

    /**
     * Adds an element at the end of the list.<br>
     * The NULL value can be added a a list.
     *
     * @param value      New object to place at the end of the list.
     */
    public final void add(ObjectModel value) {
        list.add(value);
    }


    /**
     * Remove the "index"th element of the list and returns it.<br>
     * If the index is not valid, an OUT-OF-RANGE error is generated.
     *
     * @param index          index of the element to remove.
     * @return The removed object.
     */
    public final ObjectModel remove(int index) {
        return list.remove( index);
    }


    /**
     * Remove the last element of the list and returns it.
     * This method works like if <code>remove(size()-1)</code> was called.
     *
     * @return The removed object.
     */
    public final ObjectModel remove() {
        // On an empty list this calls remove(-1), which throws IndexOutOfBoundsException.
        return remove(list.size()-1);
    }


    /**
     * Clears the list. This sets the list size to <code>0</code>.
     */
    public final void clear() {
        list.clear();
    }


    /**
     * Finds the index of the specified object in the list. -1 is returned
     * if no such object is found in this list.
     *
     * @param searchObject    object to search.
     * @return The object's index in a linear search, or -1.
     */
    public final int indexOf(ObjectModel searchObject) {
        for (int i = 0; i < list.size(); i++) {
            // A match is SystemConvert.compare returning 0, not identity or equals; the first
            // match wins.
            if (SystemConvert.compare( list.get( i), searchObject) == 0) {
                return i;
            }
        }
        return -1;
    }


    /**
     * Returns a String representation of all the stored elements in the list.
     *
     * @return The list of the stored values.
     */
    public final String[] getAllStrings() {
        // A new array in list order, filled from each element's asString.
        String[] result = new String[ list.size()];

        for (int i = 0; i < result.length; i++) {
            result[ i] = list.get( i).asString();
        }
        return result;
    }


    /**
     * Provides a String representation of this list and its values.
     *
     * @return    String representation of this object's value.
     */
    @Override
    public final String asString() {
        StringBuilder stringResult = new StringBuilder();

        stringResult.append('(');
        // Elements are joined with commas inside parentheses, e.g. Int32 values 1, 2, 3 give
        // "(1,2,3)", and an empty list gives "()".
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                stringResult.append(',');
            }
            stringResult.append( list.get( i).asString());
        }
        stringResult.append(')');
        return stringResult.toString();
    }


}
