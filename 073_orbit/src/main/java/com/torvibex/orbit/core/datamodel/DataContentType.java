package com.torvibex.orbit.core.datamodel;

/**
 * Describes a kind of data content.<br><br>
 * 
 * Data content types are structured in a tree hierarchy to quickly identify basic but generic data content kinds.
 * 
 */
public final class DataContentType {

    /**
     * A null parent marks a root of the type tree. Parent and id are only set here, so a type
     * never moves within the tree.
     */
    private DataContentType parent;
    /**
     * There is no equals override, so two types are equal only if they are the same object, even
     * when their ids match.
     */
    private String type;

    /**
     * Creates a new data content type with the supplied parent and type.
     * @param parent Parent data content type
     * @param type Id of the data content type
     */
    public DataContentType(DataContentType parent, String type) {
        this.parent = parent;
        // The id is not unique across the tree. It only has full meaning together with its chain
        // of parents.
        this.type = type;
    }

    /**
     * Returns the parent data content type, children are based on parents,
     * for example a vector data type is based on the data type, so this is
     * a child of the data data type.
     * @return Parent data content type
     */
    public final DataContentType getParent() { return parent; }

    /**
     * Returns the id of the data content type.
     * @return Id of the content type
     */
    public final String getType() { return type; }

    /**
     * Creates a new data content type as a child of this data content type.
     * @param type Id of the new data content type
     * @return Created data content type
     */
    public final DataContentType createSubType(String type) { return new DataContentType(this, type); }

}
