/*
 * Immutable holder for one column of the create wizard's attribute table. The name, title and
 * width are fixed at construction and read back through getters, with no checks on null values or
 * on the size.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

/**
 * A column of the attribute table of the create wizard: its constant name, its displayed title and
 * its width in characters.
 */
public final class Attribute2 {
    private final String name;
    private final String title;
    private final int size;

    /**
     * @param name constant name of the column
     * @param title displayed title of the column
     * @param size width of the column in characters
     */
    public Attribute2(String name, String title, int size) {
        this.name = name;
        this.title = title;
        this.size = size;
    }

    public final String getName() {
        return name;
    }

    public final String getTitle() {
        return title;
    }

    public final int getSize() {
        return size;
    }
}
