package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.mutable.MInteger;

import java.awt.Color;

/**
 * Abstract class that defines what a view clip should do.
 */
public abstract class ViewClip implements I_DataObject {

    //Inside mode constants
    public static final int MODE_INSIDE_HIGHLIGHT = 11;
    /**
     * Inside modes are 11..13 and outside modes are 21..23, so a value from one group never equals
     * a constant of the other. The setters store any int without checking it.
     */
    public static final int MODE_INSIDE_NORMAL = 12;
    public static final int MODE_INSIDE_HIDDEN = 13;
    //Outside mode constants
    public static final int MODE_OUTSIDE_NORMAL = 21;
    public static final int MODE_OUTSIDE_DIMMED = 22;
    public static final int MODE_OUTSIDE_HIDDEN = 23;
    //I_DataObject stuff
    private static final DataPropertyDefinition insideModeDefinition = new DataPropertyDefinition
            ("InsideMode", "im", "4", false);
    /**
     * Definitions are matched by reference with ==, so only these exact static instances are
     * recognised. Any other definition throws PropertyNotFoundException, even one with the same
     * name.
     */
    private static final DataPropertyDefinition insideColorDefinition = new DataPropertyDefinition
            ("InsideColor", "ic", "4", false);
    private static final DataPropertyDefinition outsideModeDefinition = new DataPropertyDefinition
            ("OutsideMode", "om", "4", false);
    private static final DataPropertyDefinition outsideColorDefinition = new DataPropertyDefinition
            ("OutsideColor", "oc", "4", false);
    private static final DataPropertyDefinition definitions[] = {insideModeDefinition,
            insideColorDefinition, outsideModeDefinition, outsideColorDefinition};
    /**
     * Colors are packed ARGB ints in the form returned by Color.getRGB.
     */
    protected int insideMode;
    protected int insideColor;
    protected int outsideMode;
    protected int outsideColor;

    /**
     * Defaults: the inside is shown normally, the outside is hidden, and the colors are yellow
     * inside and gray outside.
     */
    public ViewClip() {
        this.insideMode = MODE_INSIDE_NORMAL;
        this.insideColor = Color.YELLOW.getRGB();
        this.outsideMode = MODE_OUTSIDE_HIDDEN;
        this.outsideColor = Color.GRAY.getRGB();
    }
    //I_DataObject overriden Methods

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // No parent list is given here. ViewClipBox passes this list as the parent of its own
        // list.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    @Override
    public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter)
            throws PropertyNotFoundException {
        if (definition == insideModeDefinition) {
            setter.setInt(insideMode);
        } else if (definition == insideColorDefinition) {
            setter.setInt(insideColor);
        } else if (definition == outsideModeDefinition) {
            setter.setInt(outsideMode);
        } else if (definition == outsideColorDefinition) {
            setter.setInt(outsideColor);
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // Values are stored exactly as read. Modes and colors are not range-checked.
        if (definition == insideModeDefinition) {
            insideMode = getter.getInt();
        } else if (definition == insideColorDefinition) {
            insideColor = getter.getInt();
        } else if (definition == outsideModeDefinition) {
            outsideMode = getter.getInt();
        } else if (definition == outsideColorDefinition) {
            outsideColor = getter.getInt();
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    public int getInsideMode() {
        return insideMode;
    }

    public void setInsideMode(int insideMode) {
        this.insideMode = insideMode;
    }

    public int getInsideColor() {
        return insideColor;
    }

    public void setInsideColor(int insideColor) {
        this.insideColor = insideColor;
    }

    public int getOutsideMode() {
        return outsideMode;
    }

    public void setOutsideMode(int outsideMode) {
        this.outsideMode = outsideMode;
    }

    public int getOutsideColor() {
        return outsideColor;
    }

    public void setOutsideColor(int outsideColor) {
        this.outsideColor = outsideColor;
    }

    /**
     * Returns true if the specified coordinate is visible using this ViewClip parameters.
     *
     * @param bounds is the coordinate whose visibility is being tested.
     * @param color  reference for getting visibles colors according to inside & outside colorMode
     */
    abstract public boolean isVisible(Coordinate bounds, MInteger color);

    /**
     * Returns true if the point defined by p is visible using this ViewClip parameters.
     *
     * @param p     is the point whose visibility is being tested.
     * @param color reference for getting visibles colors according to inside & outside colorMode
     */
    abstract public boolean isPointVisible(OPoint3D p, MInteger color);

    /**
     * Forces this ViewClip to clip the specified pixel parameters in the pixel.
     *
     * @param pixel is the pixelizer whose x and y parameters should be used in this test.
     */
    abstract public boolean clip(ViewPixel pixel);
}
