/*
 * Describes one renderer parameter that either keeps a fixed default or is stored per object in
 * the graphic attribute set (set definition id 2L), and converts values between that stored form
 * and the renderer's parameter form. A GraphicAttributes owner calls attach once while it is being
 * constructed, giving the attribute its position among the object attributes and its parameter
 * type from the renderer's parameter manager. getValue, setValue, getAttributeType and the
 * conversions rely on those attached values. The typed getters and setters all go through getValue
 * and setValue, and colors are kept in attributes as ARGB integers from Color.getRGB.
 */
package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ValueRange;

import java.awt.Color;

/**
 * An object describing a single graphic attribute. Graphic attributes can be use to change default parameter values for attribute values.
 *
 */
public final class GraphicAttribute {
    private String name;

    private Object defaultValue;
    private String valueType;
    private boolean objectAttribute;
    private boolean editable;
    /**
     * When set, GraphicAttributes.createModifierSet binds this attribute's modifier to the
     * master's name instead of this attribute's own name.
     */
    private GraphicAttribute masterAttribute;

    /**
     * Only the query-based constructor fills this and valueRanges; adjustModifier applies them,
     * and createModifierSet calls it only for non-object attributes without a master.
     */
    private AttributeQuery attributeQuery;
    private ValueRange[] valueRanges;

    /**
     * Set by attach from the renderer's parameter description; the value 4 selects the
     * Color/Integer conversions below.
     */
    private int parameterType;

    private GraphicAttributes owner;
    /**
     * Position among the object attributes of the owner only, and -1 for non-object attributes.
     * For example, attributes [object, non-object, object] get 0, -1 and 1, matching the order of
     * definitions in the owner's attribute set definition.
     */
    private int attributeIndex;

    /*
    * Constructor.
    * @param name Parameter name.
    * @param defaultValue Default value.
    * @param objectAttribute Object attribute?
    * @param editable Editable attribute
    */
    public GraphicAttribute(String name, Object defaultValue, boolean objectAttribute, boolean editable) {
        this(name, defaultValue, null, objectAttribute, editable);
    }

    /*
    * Constructor.
    * @param name Parameter name.
    * @param defaultValue Default value.
    * @param valueType Value type.
    * @param objectAttribute Object attribute?
    * @param editable Editable attribute
    */
    public GraphicAttribute(String name, Object defaultValue, String valueType, boolean objectAttribute, boolean editable) {
        this(name, defaultValue, valueType, objectAttribute, editable, null);
    }

    /**
     * An editable attribute must be an object attribute, because only object attributes have a
     * stored per-object value that setValue can write. Any other combination passes.
     */
    public GraphicAttribute(String name, Object defaultValue, String valueType, boolean objectAttribute, boolean editable, GraphicAttribute masterAttribute) {
        if (editable && !objectAttribute) {
            throw new IllegalArgumentException("GraphicAttribute : Editable attribute '"+name+"' should be object attribute");
        }
        this.name = name;
        this.defaultValue = defaultValue;
        this.valueType = valueType;
        this.objectAttribute = objectAttribute;
        this.editable = editable;
        this.masterAttribute = masterAttribute;
    }

    /**
     * Constructor with query-based modifier stuff.
     * The modifier will be use whenever the parameter must be set. If editable set to true, the parameter can be edited.
     * @param name Parameter name.
     * @param defaultValue Default value.
     * @param attributeQuery Modifier attribute query.
     * @param valueRanges Modifier ranges.
     * @param editable Editable.
     */
    public GraphicAttribute(String name, Object defaultValue, AttributeQuery attributeQuery, ValueRange[] valueRanges, boolean editable) {
        // Delegates with objectAttribute and editable both false so the editable check in the main
        // constructor passes, then assigns editable afterwards. This form can therefore produce an
        // editable attribute that is not an object attribute.
        this(name, defaultValue, false, false);
        this.attributeQuery = attributeQuery;
        this.valueRanges = valueRanges;
        this.editable = editable;
    }

    /**
     * Called by the GraphicAttributes constructor for each attribute in array order; index is -1
     * for non-object attributes.
     */
    final void attach(GraphicAttributes owner, int index, int parameterType) {
        this.owner = owner;
        this.attributeIndex = index;
        this.parameterType = parameterType;
    }

    public final int getAttributeIndex() {
        return attributeIndex;
    }

    public final String getName() {
        return name;
    }

    public final String getValueType(){
        return valueType;
    }

    public final Object getDefaultValue() {
        return defaultValue;
    }

    public final AttributeQuery getAttributeQuery() {
        return attributeQuery;
    }

    public final ValueRange[] getValueRanges() {
        return valueRanges;
    }

    public final boolean isObjectAttribute() {
        return objectAttribute;
    }

    public final boolean isEditable() {
        return editable;
    }

    public final int getParameterType() {
        return parameterType;
    }

    /**
     * Returns the attribute type (see AttributeDefinition) matching the parameter type.
     */
    public final int getAttributeType() {
        // Parameter types 1 and 4 both map to attribute type 4; any type other than 1 to 4 throws,
        // so this must only be called after attach has set a supported type.
        switch (parameterType) {
            case 1 : return 4;
            case 2 : return 7;
            case 3 : return 8;
            case 4 : return 4;
            default : throw new RuntimeException("GraphicAttribute : Invalid parameter type "+parameterType);
        }
    }

    public final GraphicAttribute getMasterAttribute() {
        return masterAttribute;
    }

    /**
     * Scans the object's attribute sets in order and returns the first whose definition id is 2L,
     * the id GraphicAttributes gives its set definition. It never returns null and throws when no
     * such set exists.
     */
    public static AttributeSet getGraphicAttributes(SpatialInformationObject object) {
        for (int i = 0; i < object.getAttributeSetCount(); i++) {
            if (object.getAttributeSetAt(i).getSetDefinitionId() == 2L) {
                return object.getAttributeSetAt(i);
            }
        }
        throw new RuntimeException("GraphicAttribute : No graphic attributes found in "+object);
    }

    /**
     * Object attributes are read from the object's graphic attribute set through the owner's
     * definition at attributeIndex. Non-object attributes ignore the object and always yield the
     * default value.
     */
    public final Object getValue(SpatialInformationObject object) {
        if (isObjectAttribute()) {
            AttributeSet set = getGraphicAttributes(object);
            AttributeSetDefinition sd = owner.getAttributeSetDefinition();
            return set.getObjectAt(object, sd, sd.get(attributeIndex), attributeIndex, null);
        }
        return defaultValue;
    }

    /**
     * A null stored value gives null. Otherwise the Color is built without the alpha flag, so the
     * alpha byte is dropped and the result is opaque; getColor below keeps alpha.
     */
    public final Color getColorValue(SpatialInformationObject object) {
        Integer rgba;
        if ((rgba = (Integer)getValue(object)) == null) {
            return null;
        }
        return new Color(rgba.intValue());
    }

    /**
     * A Color is converted to its ARGB Integer before storing, so colors are always kept in the
     * same form that getColorValue and getColor read back. Writing a non-object attribute throws.
     */
    public final void setValue(SpatialInformationObject object, Object value) {
        if (isObjectAttribute()) {
            AttributeSet set = getGraphicAttributes(object);
            if (value instanceof Color) {
                value = new Integer(((Color)value).getRGB());
            }
            set.setObject(owner.getAttributeSetDefinition(), attributeIndex, value);
        } else {
            throw new RuntimeException("GraphicAttribute : Non-object attribute '"+getName()+"' cannot be set to '"+value+"'");
        }
    }

    public final int getInt(SpatialInformationObject object) {
        // Unboxing throws NullPointerException for a null value and ClassCastException if the
        // stored value is not an Integer.
        return (Integer)getValue(object);
    }

    public final void setInt(SpatialInformationObject object, int value) {
        // The int is autoboxed to Integer before it reaches setValue.
        setValue(object, value);
    }

    public final double getDouble(SpatialInformationObject object) {
        // Same unboxing rules as getInt, but the stored value must be a Double.
        return (Double)getValue(object);
    }

    public final void setDouble(SpatialInformationObject object, double value) {
        setValue(object, value);
    }

    public final String getString(SpatialInformationObject object) {
        return (String)getValue(object);
    }

    public final void setString(SpatialInformationObject object, String value) {
        setValue(object, value);
    }

    public final Color getColor(SpatialInformationObject object) {
        // Passing true keeps the alpha byte, e.g. 0x80FF0000 gives red with alpha 128.
        return new Color(((Integer)getValue(object)).intValue(), true);
    }

    public final void setColor(SpatialInformationObject object, Color color) {
        setValue(object, new Integer(color.getRGB()));
    }

    public final Object toParameterValue(Object attributeValue) {
        // parameter type 4 holds colors, stored as RGB integers in attributes
        if (parameterType == 4) {
            return new Color(((Integer)attributeValue).intValue(), true);
        } else {
            return attributeValue;
        }
    }

    /**
     * Inverse of toParameterValue: for type 4 a Color becomes its ARGB Integer, so a round trip
     * keeps the alpha byte.
     */
    public final Object toAttributeValue(Object parameterValue) {
        if (parameterType == 4) {
            return new Integer(((Color)parameterValue).getRGB());
        } else {
            return parameterValue;
        }
    }

    /**
     * Without a query nothing changes, and value ranges are only added when a query was set. Each
     * range is appended in array order to whatever the modifier already holds.
     */
    public final void adjustModifier(Modifier modifier) {
        if (attributeQuery == null) {
            return;
        }
        modifier.setAttributeQuery(attributeQuery);
        if (valueRanges == null) {
            return;
        }
        for (int i = 0; i < valueRanges.length; i++) {
            modifier.addValueRange(valueRanges[i]);
        }
    }
}
