/*
 * Gives the value of one named render parameter for an object. Its settings are strings (parameter
 * name, default value, value type and unit) plus an optional attribute query, an ordered list of
 * value ranges and a list of value labels, all exchanged through the data-object property
 * protocol. getValue runs the query for the object and passes each result row through mapRow.
 * mapRow uses the raw first column for a direct link, or else interpolates the first range that
 * contains the value. The parsed default fills in when nothing is found, and typed helpers then
 * convert the result, applying value type, unit and view scale to doubles. Every read needs the
 * parameter description, which the factories set, setParameterDescription looks up, or the
 * renderer supplies on first use before it is cached.
 */
package com.torvibex.orbit.core.render.modifier;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.ParameterManager;
import com.torvibex.orbit.core.render.ParameterUnits;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.query.QTable;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.mutable.MDouble;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Gives the value of one render parameter for each object. Without attribute query the value is
 * the default value. With a query, the queried attribute value is either used directly (direct
 * link, no value ranges) or mapped through the first value range containing it, interpolating
 * the range parameters. Value labels name the values of a direct link in the legend.
 * <P>
 * Parameter values are kept as strings and read with the parameter description (as in
 * ValueRange). Double values carry a value type (ABSOLUTE, SCALED, UNSCALED) and a unit.
 */
public final class Modifier implements I_DataObject {

    /**
     * Name, default value, value type and unit travel as plain strings, and the attribute query
     * travels as one object. Ranges and labels are the two multiple-valued properties (last
     * argument true), written and read as arrays.
     */
    private static final DataPropertyDefinition parameterNameProperty = new DataPropertyDefinition("ParameterName", "n", "9", false);
    private static final DataPropertyDefinition defaultValueProperty = new DataPropertyDefinition("DefaultValue", "d", "9", false);
    private static final DataPropertyDefinition valueTypeProperty = new DataPropertyDefinition("ValueType", "t", "9", false);
    private static final DataPropertyDefinition valueUnitProperty = new DataPropertyDefinition("ValueUnit", "u", "9", false);
    private static final DataPropertyDefinition attributeQueryProperty = new DataPropertyDefinition("AttributeQuery", "q", AttributeQuery.class.getName(), false);
    private static final DataPropertyDefinition valueRangeProperty = new DataPropertyDefinition("ValueRange", "r", ValueRange.class.getName(), true);
    private static final DataPropertyDefinition valueLabelProperty = new DataPropertyDefinition("ValueLabel", "l", ValueLabel.class.getName(), true);
    private static final DataPropertyDefinition[] definitions = { parameterNameProperty, defaultValueProperty, valueTypeProperty, valueUnitProperty,
            attributeQueryProperty, valueRangeProperty, valueLabelProperty };

    private String parameterName;
    /** The default value, in the string form of the parameter */
    private String defaultValue;
    /**
     * valueType is compared without regard to case against TYPE_UNSCALED. Together with valueUnit
     * it tells processDouble and the extent methods how to read a stored number.
     */
    private String valueType;
    private String valueUnit;
    private AttributeQuery attributeQuery;
    /**
     * mapRow tries the ranges in list order, so the first range that contains a value wins where
     * ranges overlap.
     */
    private ArrayList<ValueRange> valueRanges = new ArrayList<ValueRange>();
    private ArrayList<ValueLabel> valueLabels = new ArrayList<ValueLabel>();
    /** The parameter description, when known (not transferred) */
    private ParameterDescription parameterDescription;

    /**
     * Instances come only from newDataObject, which fills the properties through the initializer,
     * or from the create methods and the copies.
     */
    private Modifier() {
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        return initializer.setPropertyValues(new Modifier());
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (definition == parameterNameProperty) {
            setter.setString(parameterName);
        } else if (definition == defaultValueProperty) {
            setter.setString(defaultValue);
        } else if (definition == valueTypeProperty) {
            setter.setString(valueType);
        } else if (definition == valueUnitProperty) {
            setter.setString(valueUnit);
        } else if (definition == attributeQueryProperty) {
            setter.setObject(attributeQuery);
        } else if (definition == valueRangeProperty) {
            setter.setObjects(valueRanges.toArray());
        } else if (definition == valueLabelProperty) {
            setter.setObjects(valueLabels.toArray());
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (definition == parameterNameProperty) {
            parameterName = getter.getString();
        } else if (definition == defaultValueProperty) {
            defaultValue = getter.getString();
        } else if (definition == valueTypeProperty) {
            valueType = getter.getString();
        } else if (definition == valueUnitProperty) {
            valueUnit = getter.getString();
        } else if (definition == attributeQueryProperty) {
            attributeQuery = (AttributeQuery) getter.getObject();
        } else if (definition == valueRangeProperty) {
            // Replaces the whole list with a new typed list built from the transferred array, so
            // existing ranges are dropped, not merged. The label branch below does the same.
            valueRanges = Types.getTypedList(getter.getObjects(), new ValueRange[0]);
        } else if (definition == valueLabelProperty) {
            valueLabels = Types.getTypedList(getter.getObjects(), new ValueLabel[0]);
        } else {
            throw new PropertyNotFoundException(definition);
        }
    }

    /*
     * Creation
     */

    /**
     * Creates a modifier for a parameter with a default value (a value, or an array of values for
     * a multiple-value parameter); the value type and unit are those of the parameter.
     */
    public static Modifier create(ParameterDescription parameterDescription, Object value) {
        // Value type and unit come from the description here, and createTyped overwrites them
        // afterwards.
        Modifier modifier = new Modifier();
        modifier.parameterName = parameterDescription.getName();
        modifier.parameterDescription = parameterDescription;
        modifier.valueType = parameterDescription.getValueType();
        modifier.valueUnit = parameterDescription.getValueUnit();
        modifier.setDefaultValue(parameterDescription, value);
        return modifier;
    }

    /**
     * Creates a modifier with the default value of the parameter.
     */
    public static Modifier createDefault(ParameterDescription parameterDescription) {
        // A multiple-value parameter gets its default array and any other parameter its single
        // default, which matches the array-or-value rule that setDefaultValue applies.
        Object value = parameterDescription.hasMultipleValues() ? parameterDescription.getDefaultValues() : parameterDescription.getDefaultValue();
        return create(parameterDescription, value);
    }

    /**
     * Creates a modifier with a default value of a given value type and unit.
     */
    public static Modifier createTyped(ParameterDescription parameterDescription, Object value, String valueType, String valueUnit) {
        // create has already stored the value as a string through the description. The type and
        // unit set next only mark how that stored number is read: processDouble applies them at
        // render time, so the number itself stays unconverted.
        Modifier modifier = create(parameterDescription, value);
        modifier.valueType = valueType;
        modifier.valueUnit = valueUnit;
        return modifier;
    }

    public static Modifier createModifier(ParameterManager parameterManager, String parameterName, Object value) {
        return create(parameterManager.get(parameterName), value);
    }

    public static Modifier createIntModifier(ParameterManager parameterManager, String parameterName, int value) {
        return create(parameterManager.get(parameterName), value);
    }

    public static Modifier createDoubleModifier(ParameterManager parameterManager, String parameterName, String valueType, String valueUnit, double value) {
        return createTyped(parameterManager.get(parameterName), value, valueType, valueUnit);
    }

    public static Modifier createStringModifier(ParameterManager parameterManager, String parameterName, String value) {
        return create(parameterManager.get(parameterName), value);
    }

    public static Modifier createColorModifier(ParameterManager parameterManager, String parameterName, Color value) {
        return create(parameterManager.get(parameterName), value);
    }

    /**
     * Wraps a color in a modifier of a parameter (read back with unwrapColor).
     */
    public static Modifier wrapColor(ParameterDescription parameterDescription, Color value) {
        return create(parameterDescription, value);
    }

    /**
     * Wraps a double in a modifier of a parameter (read back with unwrapDouble).
     */
    public static Modifier wrapDouble(ParameterDescription parameterDescription, double value) {
        return create(parameterDescription, value);
    }

    /**
     * Returns a copy of this modifier with only its parameter and default value (no attribute
     * query, ranges or labels).
     */
    public final Modifier copyDefault() {
        // Shares the description reference and the strings. The new instance keeps its own empty
        // range and label lists and has no query.
        Modifier copy = new Modifier();
        copy.parameterName = parameterName;
        copy.parameterDescription = parameterDescription;
        copy.defaultValue = defaultValue;
        copy.valueType = valueType;
        copy.valueUnit = valueUnit;
        return copy;
    }

    /**
     * Returns an independent copy of this modifier.
     */
    public final Modifier copy() {
        Modifier copy = copyDefault();
        // Query, ranges and labels are copied one by one with their own copy methods, so editing
        // the copy's ranges or labels leaves this modifier unchanged.
        copy.attributeQuery = (attributeQuery == null) ? null : attributeQuery.copy();
        for (ValueRange range : valueRanges) {
            copy.valueRanges.add(range.copy());
        }
        for (ValueLabel label : valueLabels) {
            copy.valueLabels.add(label.copy());
        }
        return copy;
    }

    /*
     * Properties
     */

    public final String getParameterName() {
        return parameterName;
    }

    /**
     * Looks up the description of the parameter of this modifier in a parameter manager.
     */
    public final void setParameterDescription(ParameterManager parameterManager) {
        // Keeps the current description when the manager has none under this name, so a failed
        // lookup never clears a description that is already known.
        ParameterDescription found = parameterManager.find(parameterName);
        if (found != null) {
            parameterDescription = found;
        }
    }

    public final String getValueType() {
        return valueType;
    }

    public final void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public final String getValueUnit() {
        return valueUnit;
    }

    public final void setValueUnit(String valueUnit) {
        this.valueUnit = valueUnit;
    }

    /**
     * Tells if double values are given in unscaled units (the same size at any view scale).
     */
    public final boolean isUnscaled() {
        // A null value type counts as scaled.
        return valueType != null && valueType.equalsIgnoreCase(ParameterUnits.TYPE_UNSCALED);
    }

    /**
     * Returns the default value in its string form.
     */
    public final String getRawDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the default value (a parameter value, an array for multiple values, or its string
     * form).
     */
    public final void setDefaultValue(ParameterDescription parameterDescription, Object value) {
        // Because && binds tighter than ||, the value is stored as is when it is null, or when it
        // is a String for a non-string parameter and so is taken to be already in string form. Any
        // other value, including a String for a string parameter, goes through toParameterValue
        // and valueToString. For a multiple-value parameter a non-String value must be an
        // Object[], because it is cast to one.
        if (value == null || value instanceof String && parameterDescription.getType() != ParameterDescription.TYPE_STRING) {
            defaultValue = (String) value;
        } else if (parameterDescription.hasMultipleValues()) {
            defaultValue = parameterDescription.valuesToString((Object[]) value);
        } else {
            defaultValue = parameterDescription.valueToString(parameterDescription.toParameterValue(value));
        }
    }

    /**
     * Returns the default value as a parameter value.
     */
    public final Object getDefaultPValue(ParameterDescription parameterDescription) {
        // Parses the stored string on every call; the parsed value is not kept.
        return parameterDescription.valueFromString(defaultValue);
    }

    /**
     * Returns the default values of a multiple-value parameter.
     */
    public final Object[] getDefaultPValues(ParameterDescription parameterDescription) {
        return parameterDescription.valuesFromString(defaultValue);
    }

    public final AttributeQuery getAttributeQuery() {
        return attributeQuery;
    }

    public final void setAttributeQuery(AttributeQuery attributeQuery) {
        this.attributeQuery = attributeQuery;
    }

    public final boolean hasAttributeQuery() {
        return attributeQuery != null;
    }

    /**
     * Tells if the value is the same for all objects (no attribute query).
     */
    public final boolean isStatic() {
        return attributeQuery == null;
    }

    /**
     * Tells if the queried attribute value is used directly as the parameter value.
     */
    public final boolean isDirectLink() {
        // A query with no ranges is a direct link. Once ranges exist, the query value only picks a
        // range and a position within it.
        return attributeQuery != null && valueRanges.isEmpty();
    }

    public final int getValueRangeCount() {
        return valueRanges.size();
    }

    public final ValueRange getValueRange(int index) {
        return valueRanges.get(index);
    }

    public final void addValueRange(ValueRange valueRange) {
        valueRanges.add(valueRange);
    }

    public final void clearValueRanges() {
        valueRanges.clear();
    }

    /**
     * Returns the range that starts where a range ends (on the same attribute), or null: the end
     * of a range followed by another one belongs to the next.
     */
    public final ValueRange findTrailingValueRange(ValueRange valueRange) {
        // The raw max string is compared with each raw min string for exact equality, so "10" and
        // "10.0" do not match. A range without a max has no follower. Only ranges on the same
        // attribute column count, and the first match in list order is returned.
        String max = valueRange.getRawMaxAttribute();
        if (max == null) {
            return null;
        }
        for (ValueRange other : valueRanges) {
            if (other != valueRange && other.getAttributeIndex() == valueRange.getAttributeIndex() && max.equals(other.getRawMinAttribute())) {
                return other;
            }
        }
        return null;
    }

    public final int getValueLabelCount() {
        return valueLabels.size();
    }

    public final ValueLabel getValueLabel(int index) {
        return valueLabels.get(index);
    }

    public final void addValueLabel(ValueLabel valueLabel) {
        valueLabels.add(valueLabel);
    }

    public final void clearValueLabels() {
        valueLabels.clear();
    }

    public final void addUsedAttributes(AttributeNameList attributeNameList) {
        if (attributeQuery != null) {
            attributeQuery.addUsedAttributes(attributeNameList);
        }
    }

    public final void addUsedModelAttributes(ModelDefinition modelDefinition, AttributeNameList attributeNameList) {
        if (attributeQuery != null) {
            attributeQuery.addUsedModelAttributes(modelDefinition, attributeNameList);
        }
    }

    /*
     * Values
     */

    // The parameter description of this modifier, looked up in the renderer if not known
    private ParameterDescription getParameterDescription(Renderer renderer) {
        // The renderer's lookup is cached in the field, so later calls, including those made with
        // a null renderer, reuse it. A RuntimeException naming the parameter is thrown when
        // nothing is cached and either there is no renderer or the renderer's manager does not
        // know the name.
        if (parameterDescription == null && renderer != null) {
            parameterDescription = renderer.getParameterManager().find(parameterName);
        }
        if (parameterDescription == null) {
            throw new RuntimeException("Modifier : No description for parameter '" + parameterName + "'");
        }
        return parameterDescription;
    }

    /**
     * Returns the parameter value for an object (an array for a multiple-value parameter).
     * @param renderManager render manager giving the dynamic ranges (may be null)
     * @param renderer renderer giving the parameter description (may be null if known)
     * @param dataSet data set of the object (may be null)
     * @param modelDefinition model of the object (null for the default value)
     * @param object object (null for the default value)
     */
    public final Object getValue(RenderManager renderManager, Renderer renderer, DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
        ParameterDescription pd = getParameterDescription(renderer);
        Object value = null;
        // The query runs only when there is a model and an object. A null model or object, as used
        // for the default value, goes straight to the default string below.
        if (attributeQuery != null && modelDefinition != null && object != null) {
            QTable table = attributeQuery.runQuery(dataSet, modelDefinition, object);
            // A null table counts as zero rows.
            int rowCount = (table == null) ? 0 : table.getRowCount();
            // For a multiple-value parameter each row gives one element, so a query returning 3
            // rows yields an array of 3. An element stays null when no range contains that row's
            // value, and zero rows leave value null.
            if (pd.hasMultipleValues()) {
                if (rowCount > 0) {
                    Object[] values = new Object[rowCount];
                    for (int row = 0; row < rowCount; row++) {
                        values[row] = mapRow(renderManager, pd, table, row);
                    }
                    value = values;
                }
            } else if (rowCount > 0) {
                // A single-value parameter reads only row 0 and ignores any further rows. If
                // mapRow returns null there, the default below is used.
                value = mapRow(renderManager, pd, table, 0);
            }
        }
        if (value == null) {
            // Also reached when the query gives no rows or row 0 maps to null. A null default
            // string is passed to valueFromString unchanged.
            value = pd.valueFromString(defaultValue);
        }
        return value;
    }

    // The parameter value for a row of the query result, null if no range contains it
    private Object mapRow(RenderManager renderManager, ParameterDescription pd, QTable table, int row) {
        Object[] values = table.getRow(row).getValues();
        if (valueRanges.isEmpty()) {
            // For a direct link the first column is converted to the parameter type. An empty row
            // or a null cell gives null, so the caller falls back or leaves the element null.
            return (values.length == 0 || values[0] == null) ? null : pd.toParameterValue(values[0]);
        }
        for (ValueRange range : valueRanges) {
            int column = range.getAttributeIndex();
            // A range whose attribute column lies past the end of the row is skipped, not counted
            // as a failure.
            if (column >= values.length) {
                continue;
            }
            AttributeDefinition attributeDefinition = table.getColumn(column).getAttribute();
            // A range on a column without an attribute definition never matches.
            if (attributeDefinition != null && range.contains(renderManager, this, attributeDefinition, values[column])) {
                double position = range.getPosition(renderManager, this, attributeDefinition, values[column]);
                // The position is clamped to 0..1 before interpolation, so a value reported at
                // position 1.3 is drawn as at 1.0 and one at -0.2 as at 0.0.
                return range.interpolate(pd, Math.max(0.0, Math.min(1.0, position)));
            }
        }
        // No range contains the value: single-value callers use the default, and multiple-value
        // callers keep a null element.
        return null;
    }

    // A double in its standard unit, scaled for the view
    private double processDouble(Object value, ViewDefinition view) {
        // The value is turned into a double with DOUBLE_ZERO as the fallback argument.
        // ParameterUnits then applies this modifier's value type and unit and the view, which is
        // null when there is no render manager.
        return ParameterUnits.processDouble(ParameterDescription.toDoubleValue(value, ParameterDescription.DOUBLE_ZERO), valueType, valueUnit, view);
    }

    private static ViewDefinition getView(RenderManager renderManager) {
        return (renderManager == null) ? null : renderManager.getViewDefinition();
    }

    /**
     * Takes the render manager, data set, model and object from the render object, so every typed
     * render getter follows getValue's query, range and default steps.
     */
    private Object getRenderValue(RenderObject renderObject, Renderer renderer) throws Exception {
        return getValue(renderObject.getRenderManager(), renderer, renderObject.getDataSet(), renderObject.getModel(), renderObject.getObject());
    }

    public final int getRenderIntValue(RenderObject renderObject, Renderer renderer) throws Exception {
        return ParameterDescription.toIntegerValue(getRenderValue(renderObject, renderer), ParameterDescription.INT_ZERO);
    }

    /**
     * Returns the double value for an object, in its standard unit and scaled for the view.
     */
    public final double getRenderDoubleValue(RenderObject renderObject, Renderer renderer) throws Exception {
        return processDouble(getRenderValue(renderObject, renderer), getView(renderObject.getRenderManager()));
    }

    public final double[] getRenderDoubleValues(RenderObject renderObject, Renderer renderer) throws Exception {
        // The cast to Object[] expects a multiple-value parameter. processDoubles returns null for
        // a null array and converts each element with the same type, unit and view.
        return processDoubles((Object[]) getRenderValue(renderObject, renderer), getView(renderObject.getRenderManager()));
    }

    private double[] processDoubles(Object[] values, ViewDefinition view) {
        if (values == null) {
            return null;
        }
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = processDouble(values[i], view);
        }
        return result;
    }

    public final String getRenderStringValue(RenderObject renderObject, Renderer renderer) throws Exception {
        return ParameterDescription.toStringValue(getRenderValue(renderObject, renderer), null);
    }

    public final Color getRenderColorValue(RenderObject renderObject, Renderer renderer) throws Exception {
        return ParameterDescription.toColorValue(getRenderValue(renderObject, renderer), null);
    }

    public final String getStringValue(RenderManager renderManager, Renderer renderer, DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
        return ParameterDescription.toStringValue(getValue(renderManager, renderer, dataSet, modelDefinition, object), null);
    }

    public final Color getColorValue(RenderManager renderManager, Renderer renderer, DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) throws Exception {
        return ParameterDescription.toColorValue(getValue(renderManager, renderer, dataSet, modelDefinition, object), null);
    }

    /**
     * Returns the default value as a parameter value (an array for multiple values).
     */
    public final Object getDefaultValue(RenderManager renderManager, Renderer renderer) {
        // The renderer may be null only if the description is already known; otherwise
        // getParameterDescription throws.
        return getParameterDescription(renderer).valueFromString(defaultValue);
    }

    public final int getIntDefaultValue(RenderManager renderManager, Renderer renderer) {
        return ParameterDescription.toIntegerValue(getDefaultValue(renderManager, renderer), ParameterDescription.INT_ZERO);
    }

    /**
     * Returns the default double, in its standard unit and scaled for the view.
     */
    public final double getDoubleDefaultValue(RenderManager renderManager, Renderer renderer) {
        return processDouble(getDefaultValue(renderManager, renderer), getView(renderManager));
    }

    public final double[] getDoubleDefaultValues(RenderManager renderManager, Renderer renderer) {
        return processDoubles((Object[]) getDefaultValue(renderManager, renderer), getView(renderManager));
    }

    public final String getStringDefaultValue(RenderManager renderManager, Renderer renderer) {
        return ParameterDescription.toStringValue(getDefaultValue(renderManager, renderer), null);
    }

    public final Color getColorDefaultValue(RenderManager renderManager, Renderer renderer) {
        return ParameterDescription.toColorValue(getDefaultValue(renderManager, renderer), null);
    }

    /**
     * Returns the color of a modifier made by wrapColor.
     */
    public final Color unwrapColor() {
        // Passes no renderer, so this works only because create stored the description. A modifier
        // built through newDataObject needs setParameterDescription first.
        return ParameterDescription.toColorValue(getDefaultValue(null, null), null);
    }

    /**
     * Returns the double of a modifier made by wrapDouble.
     */
    public final double unwrapDouble() {
        return ParameterDescription.toDoubleValue(getDefaultValue(null, null), ParameterDescription.DOUBLE_ZERO);
    }

    /**
     * Tells if every value this modifier can give is 0 (false): the default value and the
     * parameters of all ranges. A direct link can give any value.
     */
    public final boolean isBooleanFalse() {
        // A direct link can return any attribute value, so it can never be proved always false.
        if (isDirectLink()) {
            return false;
        }
        ParameterDescription pd = getParameterDescription(null);
        // The default is read as an integer with INT_ZERO as the fallback argument.
        boolean defaultFalse = ParameterDescription.toIntegerValue(pd.valueFromString(defaultValue), ParameterDescription.INT_ZERO) == 0;
        // Without a query only the default matters, and a non-zero default already decides false.
        // The ranges are checked only when a query exists and the default is 0.
        if (attributeQuery == null || !defaultFalse) {
            return defaultFalse;
        }
        for (ValueRange range : valueRanges) {
            if (!range.isBooleanFalse(pd)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the largest double this modifier can give (default value and range parameters),
     * as given.
     */
    public final double getMaximumDoubleValue() {
        ParameterDescription pd = getParameterDescription(null);
        // Starts the running maximum at the default read as a double, and each range raises the
        // shared MDouble if one of its parameters is larger. Neither unit conversion nor view
        // scaling is applied, unlike getDoubleDefaultValue.
        MDouble max = new MDouble(ParameterDescription.toDoubleValue(pd.valueFromString(defaultValue), ParameterDescription.DOUBLE_ZERO));
        // Ranges count only with a query, and a direct link has no ranges, so for a direct link
        // the maximum is just the default.
        if (attributeQuery != null) {
            for (ValueRange range : valueRanges) {
                range.getMaximumDoubleValue(pd, max);
            }
        }
        return max.get();
    }

    /**
     * Adds the sizes this modifier can give to a render extent.
     */
    public final void addRenderExtent(RenderExtent extent) {
        addScaledRenderExtent(extent, 1.0);
    }

    /**
     * Adds the sizes this modifier can give, multiplied by a scale, to a render extent.
     */
    public final void addScaledRenderExtent(RenderExtent extent, double scale) {
        // Called with a null renderer, so the description must already be known.
        ParameterDescription pd = getParameterDescription(null);
        boolean unscaled = isUnscaled();
        Object value = pd.valueFromString(defaultValue);
        if (value != null) {
            // For example, scale 2 and a default of 3 add 2 times the standard-unit value of 3.
            // The unscaled flag picks whether the size goes to the unscaled or the scaled side of
            // the extent.
            double size = scale * ParameterUnits.toStandardUnit(ParameterDescription.toDoubleValue(value, ParameterDescription.DOUBLE_ZERO), valueUnit);
            if (unscaled) {
                extent.addUnscaledExtent(size);
            } else {
                extent.addScaledExtent(size);
            }
        }
        // Each range adds its own sizes with the same unit, scale and unscaled flag, and ranges
        // count only when there is a query.
        if (attributeQuery != null) {
            for (ValueRange range : valueRanges) {
                range.addRenderExtent(pd, extent, unscaled, valueUnit, scale);
            }
        }
    }

    /*
     * Units and colors
     */

    public static double toStandardUnit(double value, String unit) {
        return ParameterUnits.toStandardUnit(value, unit);
    }

    public static double fromStandardUnit(double value, String unit) {
        return ParameterUnits.fromStandardUnit(value, unit);
    }

    /**
     * Returns the red, green, blue and alpha components (0-1) of the first colors of a list.
     */
    public static float[] getColorComponentsRGBA(Color[] colors, int count) {
        // Gives four floats per color, in the order red, green, blue, alpha: with count 2 the
        // result has 8 entries and the second color fills indices 4 to 7. count must not exceed
        // the length of colors.
        float[] components = new float[4 * count];
        for (int i = 0; i < count; i++) {
            System.arraycopy(colors[i].getRGBComponents(null), 0, components, 4 * i, 4);
        }
        return components;
    }

    @Override
    public final String toString() {
        // Ranges and labels are shown only by their counts.
        return "[Modifier:parameter=" + parameterName + ",default=" + defaultValue + ",type=" + valueType + ",unit=" + valueUnit
                + ",query=" + attributeQuery + ",ranges=" + valueRanges.size() + ",labels=" + valueLabels.size() + "]";
    }
}
