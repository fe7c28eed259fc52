/*
 * Holds one 3D position together with the name of its CRS, a selection path, and an ordered map of
 * attribute values. Only the attribute map can change after construction, through addAttribute.
 */
package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;

import java.util.LinkedHashMap;

public class SeedPointPointer {
    private Coord3dDouble coordinate;
    private String coordinateCRS;
    private String selectionPath;
    /**
     * LinkedHashMap keeps attributes in insertion order. Adding an existing definition again
     * replaces its value but keeps its original position.
     */
    private LinkedHashMap<AttributeDefinition, Object> attributes;

    public SeedPointPointer(Coord3dDouble coordinate, String coordinateCRS, String selectionPath){
        this.coordinate = coordinate;
        this.coordinateCRS = coordinateCRS;
        this.selectionPath = selectionPath;
        this.attributes = new LinkedHashMap<>();
    }

    /**
     * Returns the live map, so changes made by the caller show up in this object.
     */
    public LinkedHashMap<AttributeDefinition, Object> getAttributes() {
        return attributes;
    }

    public void addAttribute(AttributeDefinition ad, Object o){
        this.attributes.put(ad,o);
    }

    public Coord3dDouble getCoordinate() {
        return coordinate;
    }

    public String getCoordinateCRS() {
        return coordinateCRS;
    }

    public String getSelectionPath() {
        return selectionPath;
    }
}
