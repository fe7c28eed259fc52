package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.tool.Strings;

import java.util.Comparator;

/**
 * Comparator that sorts by name in a crescent order
 */
public final class PointAttributeNameSort implements Comparator<PointAttribute> {

    /**
     * Orders attributes by name only; type and default value play no part.
     */
    @Override
    public final int compare(PointAttribute attribute1, PointAttribute attribute2) {
        return Strings.compareTo(attribute1.getName(), attribute2.getName());
    }

}
