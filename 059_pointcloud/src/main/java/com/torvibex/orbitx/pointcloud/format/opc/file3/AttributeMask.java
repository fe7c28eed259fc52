package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.PointAttribute;

import java.util.ArrayList;

/**
 * Attribute mask: a list of attribute readers together with
 * their attributes.
 */
final class AttributeMask {

    // ========================================================
    // Member variables.

    /**
     * Attributes of the qualifying attribute readers.
     */
    PointAttribute[] attributes;
    
    /**
     * List of qualifying attribute readers.
     */
    ArrayList<AttributeReader> readers;

    // ========================================================
    // Creation.

    /**
     * Constructor based on reader list.
     * @param r Reader list.
     */
    AttributeMask(ArrayList<AttributeReader> r) {
        this.attributes = null;
        this.readers = null;
        // attributes[i] is the attribute of readers.get(i), so the two stay index-aligned. The
        // list is kept by reference, and later changes to it are not reflected in attributes.
        this.attributes = new PointAttribute[r.size()];
        for (int i = 0; i < this.attributes.length; i++) {
            this.attributes[i] = r.get(i).getAttribute();
        }
        this.readers = r;
    }

    // ========================================================
    // Methods.
    
    /**
     * Create a full mask including all readers.
     * @param m File reader whose attribute readers are included.
     * @return Mask.
     */
    static AttributeMask create(FileReader m) {
        // This copies into a new list, so the mask does not hold the file reader's own collection.
        final ArrayList<AttributeReader> r = new ArrayList<AttributeReader>();
        for (AttributeReader i : m.getAttributeReaders()) {
            r.add(i);
        }
        return new AttributeMask(r);
    }

}
