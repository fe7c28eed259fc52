package com.torvibex.orbitx.uif.dataseteditor.handles;

import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * An interface object that is handled by handle boxes when it is set as a handled object of a
 * handle box manager.
 */
public interface HandledObject
{
    /**
     * Creates the handle box of this object in its current position and transformation. It will
     | be used to fill up the set of handle boxes of the Manager. The mode should be used to build
     | an appropriate set of handles.
     * @param mode The current mode of the manager, possibly null.
     * @return The handle box of this object.
     */
    public HandleBox createHandleBox(Object mode);

    /**
     * Draw the current object, with a possible change, to make it clear an action is going to be performed with the
     * temporary changes. If things are to be saved, the transform method will be called to apply changes.
     * @param g2 The Java 2D Graphics context in which the element must be rendered.
     */
    public void drawPreview(Graphics2D g2);

    /**
     * Apply a transform to this object.
     * @param currentTransform The affine transform to apply.
     * @param moveVectors The move vectors of the transform.
     */
    public void transform(AffineTransform currentTransform, MoveVector[] moveVectors);

    /**
     * Return whether a mouse press that hits no handle, group or box should trigger the default function.
     * @return Whether a default mouse click is enabled.
     */
    public boolean defaultMouseClick();

    /**
     * Disposes all expensive resources. This object is not usable after this.
     */
    public void dispose();
}
