/*
 * Decides visibility against a SpatialBox. isVisible and isPointVisible ask the box whether a
 * coordinate or point lies inside it, then apply the inherited inside or outside mode: they report
 * whether the element stays shown and, when a color holder is passed, may tint it. The box is also
 * exposed as a data property, alongside the parent's mode and color definitions, so an initializer
 * can set it through setBox. Pixel clipping is never done here.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.tool.Colors;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.mutable.MInteger;

/**
 * ViewClipBox specifies a 3D box to be used for clipping.
 */
public final class ViewClipBox extends ViewClip {

    //I_DataObject stuff
    private static final DataPropertyDefinition boxDefinition = new DataPropertyDefinition("Box",
            "b", SpatialBox.class.getName(), false);
    private static final DataPropertyDefinition boxDefinitions[] = {boxDefinition};
    private SpatialBox box;

    /**
     * True for every outside mode except dimmed, including values that match none of the
     * constants.
     */
    public final boolean canClip() {
        return outsideMode != ViewClip.MODE_OUTSIDE_DIMMED;
    }

    public static ViewClipBox createViewClipBox(SpatialBox box,
            int insideMode, int outsideMode) {
        // The requested modes overwrite the defaults set by the ViewClip constructor; the colors
        // keep those defaults.
        ViewClipBox viewClipBox = new ViewClipBox(box);
        viewClipBox.setInsideMode(insideMode);
        viewClipBox.setOutsideMode(outsideMode);
        return viewClipBox;
    }

    public ViewClipBox(SpatialBox box) {
        super();
        this.box = box; //XXX cloner la box
    }

    /**
     * The implicit super() runs first, so the default modes and colors are in place before the
     * initializer applies stored values.
     */
    public ViewClipBox(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        // The box starts null and must be supplied through the Box property before any visibility
        // test, since both tests call methods on it.
        return initializer.setPropertyValues(new ViewClipBox((SpatialBox) null));
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, boxDefinitions, null, super.getPropertyDefinitions());
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)
            throws PropertyNotFoundException {
        // Definitions are matched by identity; anything else goes to ViewClip, which throws
        // PropertyNotFoundException for unknown definitions.
        if (definition == boxDefinition) {
            setter.setObject(box);
        } else {
            super.getPropertyValue(definition, setter);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (definition == boxDefinition) {
            setBox((SpatialBox) getter.getObject());
        } else {
            super.setPropertyValue(definition, getter);
        }
    }

    //ViewClipBox specific Methods
    public final SpatialBox getBox() {
        return this.box;
    }

    public final void setBox(SpatialBox newBox) {
        this.box = newBox;
    }

    public final ViewClipBox copy() {
        // The copy gets its own SpatialBox built from this one; the four mode and color fields are
        // assigned directly.
        SpatialBox newBox = new SpatialBox(this.box);
        ViewClipBox newViewClipBox = new ViewClipBox(newBox);
        newViewClipBox.insideMode = this.insideMode;
        newViewClipBox.insideColor = this.insideColor;
        newViewClipBox.outsideMode = this.outsideMode;
        newViewClipBox.outsideColor = this.outsideColor;
        return newViewClipBox;
    }
    //ViewClip Specific Methods implementation

    /**
     * see ViewClip.isVisible(Coordinate bounds)for more details
     *
     * @param coordinate Coordinate of the region whose visibility is being tested.
     * @param color      reference for getting visibles colors according to inside & outside
     *                   colorMode
     * @return true if visible, false if not visible according to inside and outside colorMode
     */
    @Override
    public final boolean isVisible(Coordinate coordinate, MInteger color) {
        // Containment picks the branch. For example, a coordinate inside with insideMode
        // MODE_INSIDE_HIGHLIGHT has its color blended with insideColor and returns true; only
        // MODE_INSIDE_HIDDEN returns false.
        if (this.box.contains(coordinate)) {
            if (color != null && insideMode == ViewClip.MODE_INSIDE_HIGHLIGHT) {
                color.set(Colors.modulateBrightness(insideColor, color.get(), 0.25, 1.0, 0.3));
            }
            return insideMode != ViewClip.MODE_INSIDE_HIDDEN;
        } else {
            // Only dimmed mode changes the color outside; normal leaves it as is, and hidden
            // returns false without touching it.
            if (color != null && outsideMode == ViewClip.MODE_OUTSIDE_DIMMED) {
                color.set(Colors.modulateBrightness(outsideColor, color.get(), 0.0, 1.0, 0.0));
            }
            return outsideMode != ViewClip.MODE_OUTSIDE_HIDDEN;
        }
    }

    @Override
    public final boolean isPointVisible(OPoint3D p, MInteger color) {
        // Same decision as isVisible, but for a single point through containsPoint; keep the two
        // methods in step when changing either.
        if (this.box.containsPoint(p)) {
            if (color != null && insideMode == ViewClip.MODE_INSIDE_HIGHLIGHT) {
                color.set(Colors.modulateBrightness(insideColor, color.get(), 0.25, 1.0, 0.3));
            }
            return insideMode != ViewClip.MODE_INSIDE_HIDDEN;
        } else {
            if (color != null && outsideMode == ViewClip.MODE_OUTSIDE_DIMMED) {
                color.set(Colors.modulateBrightness(outsideColor, color.get(), 0.0, 1.0, 0.0));
            }
            return outsideMode != ViewClip.MODE_OUTSIDE_HIDDEN;
        }
    }

    /**
     * This ViewClip does not clip the pixel. Always returns false.
     *
     * @param pixel is the pixelizer whose x and y parameters should be used in this test.
     */
    @Override
    public final boolean clip(ViewPixel pixel) {
        // Because every pixel passes, this clip hides or tints elements only through isVisible and
        // isPointVisible.
        return false;
    }
}
