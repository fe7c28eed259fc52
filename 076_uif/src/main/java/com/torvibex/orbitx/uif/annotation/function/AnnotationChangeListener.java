package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.object.SpatialInformationObject;

/**
 * Listener to Annotation changes.
 *
 */
public interface AnnotationChangeListener {

    /**
     * Called when the name or geometry of the SpatialInformationObject has changed.
     *
     * @param context Association with Menu, Viewport and ViewportFunction.
     * @param object SpatialInformationObject.
     */
    public void changedSpatialObject(AnnotationFunctionContext context,
                                     SpatialInformationObject object);

    /**
     * Called when an attribute of the annotation object has changed.
     *
     * The attribute value can also be set to null.
     *
     * @param context Association with Menu, Viewport and ViewportFunction.
     * @param object Changed SpatialInformationObject.
     * @param key Attribute Key.
     * @param value Attribute Value.
     */
    public void changedAttribute(AnnotationFunctionContext context,
                                 SpatialInformationObject object, String key, String value);

}
