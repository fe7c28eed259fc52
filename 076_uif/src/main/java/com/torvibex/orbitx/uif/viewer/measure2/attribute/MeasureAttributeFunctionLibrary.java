/*
 * Registers the "MF" function library and fills measure attributes on features. CODES lists every
 * code, and definitions and function creation are built from it. Both checkOneTimeMeasureFunctions
 * and setMeasureValues run setValues. setValues walks each attribute of each attribute set,
 * resolves its code through codeOf and computes a value with computeValue. That value comes from
 * the measure control of the static global context when it has results, and otherwise from the
 * object geometry or the manager. The value is then converted to the attribute type and passed to
 * write, which keeps existing non-default values unless forced. getMaxAttribute supplies the
 * highest stored measure number, so a caller can pass it on as maxAttributeValue.
 */
package com.torvibex.orbitx.uif.viewer.measure2.attribute;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.Expression;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.functions.OneTimeFunctionLibrary;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureLinearReference;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Library ("MF") of the measure attribute functions. They are one-time functions: when a measured
 * feature is copied to a dataset (or a detected feature is added), every attribute whose
 * expression is a measure function gets its value, from the measure control of the global
 * measure manager when it holds the measurement, otherwise from the geometry of the object.
 */
public final class MeasureAttributeFunctionLibrary implements OneTimeFunctionLibrary, Extension {

    /**
     * Serves both as the library prefix and as the start of every function name ("MF_").
     */
    public static final String PREFIX = "MF";

    /** All function codes, see MeasureAttributeFunction. */
    static final int[] CODES;

    static {
        // The listed codes come first, then 83 to 136, giving 37 + 54 = 91 entries. Names are
        // unique, so order only decides scan time in findCode.
        ArrayList<Integer> codes = new ArrayList<Integer>();
        for (int c : new int[]{11, 12, 13, 17, 21, 22, 23, 27, 31, 32, 33, 34, 35, 41, 42, 43, 51, 52,
                61, 62, 63, 64, 65, 67, 68, 69, 70, 71, 76, 77, 78, 79, 80, 81, 82, 137, 138}) {
            codes.add(c);
        }
        for (int c = 83; c <= 136; c++) {
            codes.add(c);
        }
        CODES = new int[codes.size()];
        for (int i = 0; i < CODES.length; i++) {
            CODES[i] = codes.get(i);
        }
    }

    /** The measure manager whose measurement feeds the functions (set by the manager). */
    private static MeasureManager globalContext;

    public static void setGlobalContext(MeasureManager manager) {
        globalContext = manager;
    }

    public static MeasureManager getGlobalContext() {
        return globalContext;
    }

    @Override
    public String getPrefix() {
        return PREFIX;
    }

    @Override
    public FunctionDefinition[] getFunctionDefinitions() {
        FunctionDefinition[] definitions = new FunctionDefinition[CODES.length];
        for (int i = 0; i < CODES.length; i++) {
            definitions[i] = new MeasureAttributeFunction(CODES[i]).getDefinition();
        }
        return definitions;
    }

    @Override
    public AttributeFunction createFunction(String name) {
        int code = MeasureAttributeFunction.findCode(name);
        // Unknown names give null, which tells the function manager that this library does not
        // provide the function.
        return code < 0 ? null : new MeasureAttributeFunction(code);
    }

    @Override
    public void checkOneTimeFunctions(DataSet dataSet, ModelDefinition modelDefinition, Model model,
                                      SpatialInformationObject object) throws Exception {
        // No forcing, and -1 leaves any measure number (code 138) untouched.
        checkOneTimeMeasureFunctions(dataSet, modelDefinition, model, object, false, -1);
    }

    /**
     * Sets the measure attributes of a new or edited feature. With force, present values are
     * overwritten. A maxAttributeValue of 0 or more numbers the measurement (code 138) with the
     * next value; -1 leaves the number as it is.
     */
    public void checkOneTimeMeasureFunctions(DataSet dataSet, ModelDefinition modelDefinition, Model model,
                                             SpatialInformationObject object, boolean force, int maxAttributeValue) throws Exception {
        if (dataSet == null || modelDefinition == null || object == null) {
            return;
        }
        // Without a dataset description, crs stays null. Control values are still requested, but
        // the geometry fallback in computeValue then yields nothing.
        String crs = dataSet.getDataSetDescription() != null ? dataSet.getDataSetDescription().getCRS() : null;
        // The object is both the source of geometry and the target. With no attribute set given,
        // its own rows receive the values.
        setValues(globalContext, true, modelDefinition, crs, object, object, null, force, maxAttributeValue);
    }

    /**
     * Sets the measure attributes from the geometry of the given object (in crs); the values go
     * into the attribute set when given, else into the rows of the object.
     */
    public static void setMeasureValues(MeasureManager manager, ModelDefinition modelDefinition, String crs,
                                        SpatialInformationObject object, AttributeSet attributeSet, boolean force) throws Exception {
        if (modelDefinition == null || object == null) {
            return;
        }
        // useControl is false, so values come only from the geometry and, for codes 67 to 82, from
        // the manager's linear reference and range values.
        setValues(manager, false, modelDefinition, crs, object, object, attributeSet, force, -1);
    }

    /**
     * The highest measure number (code 138) of the objects of the model, 0 when none is set, or
     * -1 when the attribute set has no measure number attribute.
     */
    public static int getMaxAttribute(DataSet dataSet, ModelDefinition modelDefinition, AttributeSetDefinition setDefinition) {
        // If several attributes resolve to code 138, the last one in the set is used.
        AttributeDefinition numberAttribute = null;
        if (setDefinition != null) {
            for (int i = 0; i < setDefinition.size(); i++) {
                if (codeOf(setDefinition.get(i)) == 138) {
                    numberAttribute = setDefinition.get(i);
                }
            }
        }
        if (dataSet == null || numberAttribute == null) {
            return -1;
        }
        // Starts at 0, so a dataset whose objects hold no numeric measure number returns 0. Values
        // that are not numbers are skipped.
        int max = 0;
        try {
            ModelIterator iterator = dataSet.getModel(modelDefinition.getId(), null, true, true, null);
            Model block;
            while (iterator != null && (block = iterator.nextBlock()) != null) {
                for (int i = 0; i < block.getObjectCount(); i++) {
                    Object value = block.getObject(i).getAttribute(modelDefinition, setDefinition.getName(), numberAttribute.getName());
                    if (value instanceof Number) {
                        max = Math.max(max, ((Number) value).intValue());
                    }
                }
            }
            if (iterator != null) {
                iterator.close();
            }
        } catch (Exception e) {
            // Read errors are reported, and the maximum found so far is still returned.
            Message.printError("MeasureAttributeFunctionLibrary", e, "Unable to read the measure numbers");
        }
        return max;
    }

    /** The measure function code of the expression (or the name) of an attribute, or -1. */
    private static int codeOf(AttributeDefinition attribute) {
        // Resolution order: a parsed expression decides when present, and the attribute name
        // decides otherwise. For example, an attribute named "MF_SLOPE" with no expression
        // resolves to 61.
        try {
            Expression expression = attribute.getParsedExpression();
            if (expression != null) {
                // Measure functions take no arguments, so any call with arguments is not one of
                // them.
                if (expression.getArguments().length > 0) {
                    return -1;
                }
                return MeasureAttributeFunction.findCode(expression.getFunction().getName());
            }
        } catch (Exception e) {
            // A parse failure counts as "not a measure attribute" rather than stopping the walk.
            return -1;
        }
        return MeasureAttributeFunction.findCode(attribute.getName());
    }

    private static void setValues(MeasureManager manager, boolean useControl, ModelDefinition modelDefinition, String crs,
                                  SpatialInformationObject source, SpatialInformationObject target, AttributeSet attributeSet,
                                  boolean force, int maxAttributeValue) throws Exception {
        // The control is used only when requested and the manager currently holds a measurement.
        // Otherwise every code falls back to geometry or manager values.
        MeasureControl control = (useControl && manager != null && manager.hasResults()) ? manager.getMeasureControl() : null;
        for (int set = 0; set < modelDefinition.getAttributeSetCount(); set++) {
            AttributeSetDefinition setDefinition = modelDefinition.getAttributeSet(set);
            for (int index = 0; index < setDefinition.size(); index++) {
                AttributeDefinition attribute = setDefinition.get(index);
                int code = codeOf(attribute);
                if (code < 0) {
                    continue;
                }
                Object value;
                if (code == 138) {
                    // The number is assigned only when a maximum was supplied. For example,
                    // maxAttributeValue 4 stores 5, and -1 skips the attribute entirely.
                    if (maxAttributeValue < 0) {
                        continue;
                    }
                    value = maxAttributeValue + 1;
                } else {
                    value = computeValue(manager, control, code, crs, source.getSpatialObject());
                }
                // A missing value leaves the current content of the attribute unchanged.
                if (value == null) {
                    continue;
                }
                // Converts, for example, a Double result for an integer attribute into the
                // attribute's own type before writing.
                if (!attribute.isTypeCompatible(value)) {
                    value = AttributeValue.convert(value, attribute.getType(), null);
                }
                // A given attribute set is written only when it belongs to this set definition.
                // Otherwise every row of the target with a matching definition id gets the same
                // value.
                if (attributeSet != null && attributeSet.getSetDefinitionId() == setDefinition.getId()) {
                    write(target, attributeSet, setDefinition, attribute, index, value, force);
                } else {
                    for (int row = 0; row < target.getAttributeSetCount(); row++) {
                        AttributeSet rowSet = target.getAttributeSetAt(row);
                        if (rowSet.getSetDefinitionId() == setDefinition.getId()) {
                            write(target, rowSet, setDefinition, attribute, index, value, force);
                        }
                    }
                }
            }
        }
    }

    /** Writes unless a value other than the type default is present and force is off. */
    private static void write(SpatialInformationObject target, AttributeSet set, AttributeSetDefinition setDefinition,
                              AttributeDefinition attribute, int index, Object value, boolean force) throws Exception {
        // Without force, a value equal to the type default counts as empty and is overwritten.
        // Null also counts as empty.
        if (!force) {
            Object current = set.getObjectAt(target, setDefinition, attribute, index, null);
            if (current != null && AttributeValue.compare(current, AttributeTypes.getDefaultValue(attribute.getType())) != 0) {
                return;
            }
        }
        set.setObject(setDefinition, index, value);
    }

    private static Object computeValue(MeasureManager manager, MeasureControl control, int code, String crs, SpatialObject so) {
        MapViewer viewer = manager != null ? manager.getLastViewer() : null;
        // The control has priority. The attachment count (137) uses the integer formula, and all
        // other codes use the double formula in crs. A null answer falls through to the geometry
        // path.
        if (control != null) {
            Object value = code == 137 ? control.getAttributeFormulaInt(code) : control.getAttributeFormula(code, crs, viewer);
            if (value != null) {
                return value;
            }
        }
        // The geometry fallback needs both an object and its CRS.
        if (so == null || crs == null) {
            return null;
        }
        Coordinate[] coordinates = so.listCoordinates();
        // Codes 11 to 13 and 17 map to vertex 0 with axis code-10. For example, 17 gives axis 7,
        // the ground Z.
        if (code == 11 || code == 12 || code == 13 || code == 17) {
            return coordinateValue(coordinates, 0, code - 10, viewer);
        }
        if (code == 21 || code == 22 || code == 23 || code == 27) {
            return coordinateValue(coordinates, 1, code - 20, viewer);
        }
        if (code >= 83 && code <= 136) {
            // For code 101: block 1 gives axis 2 (Y), and vertex is 101-81-18 = 2, the third
            // point. Point n is always vertex n-1.
            int block = (code - 83) / 18;
            return coordinateValue(coordinates, code - 81 - 18 * block, block + 1, viewer);
        }
        // This range also covers 68 to 71. managerValue returns null for those, so width and
        // second-line lengths get no value here.
        if (code >= 67 && code <= 82) {
            return manager == null ? null : managerValue(manager, code, crs, so);
        }
        // Distances, lengths, areas, slope and span all need a path. Objects without one get
        // nothing.
        SpatialLine line = so.getPath() != null ? new SpatialLine(so.getPath()) : null;
        if (line == null) {
            return null;
        }
        switch (code) {
            case 31: return DrawUtil.getDistanceXYZ(crs, line);
            case 32: return DrawUtil.getDistanceXY(crs, line);
            case 33: return DrawUtil.getDistanceX(crs, line);
            case 34: return DrawUtil.getDistanceY(crs, line);
            case 35: return DrawUtil.getDistanceZ(crs, line);
            case 41: return DrawUtil.getLengthXYZ(crs, line, MeasureManager.INTERN_CRS);
            case 42: return DrawUtil.getLengthXY(crs, line, MeasureManager.INTERN_CRS);
            case 43: return DrawUtil.getLengthZ(crs, line, MeasureManager.INTERN_CRS);
            case 51:
            // The area array holds XYZ at index 0 and XY at index 1, so code-51 selects it.
            case 52: return DrawUtil.calculateAreas(crs, new SpatialArea(so.getPath()), MeasureManager.INTERN_CRS)[code - 51];
            case 61: return DrawUtil.getSlope(crs, line);
            case 62: return DrawUtil.getSlant(crs, line);
            case 63: return DrawUtil.calculateDistanceOfCurve(crs, line);
            case 65: return DrawUtil.calculateSpan(crs, line);
            // Clearance (64), the count codes and any other code get no geometry value.
            default: return null;
        }
    }

    /** X (axis 1), Y (2), Z (3) or ground Z (7) of a vertex. */
    private static Double coordinateValue(Coordinate[] coordinates, int vertex, int axis, MapViewer viewer) {
        // A vertex beyond the coordinate list gives null. For example, point 20 requested from a
        // five-vertex line.
        if (coordinates == null || vertex >= coordinates.length) {
            return null;
        }
        Coordinate c = coordinates[vertex];
        switch (axis) {
            case 1: return c.getX();
            case 2: return c.getY();
            case 3: return c.getZ();
            // Ground height is taken from the viewer at the vertex Z, so without a viewer there is
            // none.
            case 7: return viewer == null ? null : DrawUtil.getGroundHeight(viewer, c.getZ());
            default: return null;
        }
    }

    /** Linear reference values at the centre of the object; center Z range of the measurement. */
    private static Double managerValue(MeasureManager manager, int code, String crs, SpatialObject so) {
        // These four values belong to the measurement as a whole and do not depend on the object.
        switch (code) {
            case 79: return manager.getLinearReferenceAttributeFormulaTimestamp();
            case 80: return manager.getCenterZRangeAttributeFormula();
            case 81: return manager.getCenterZMinAttributeFormula();
            case 82: return manager.getCenterZMaxAttributeFormula();
            default: break;
        }
        // The linear reference is looked up at the 3D centre of the object bounds, expressed in
        // crs.
        Object[] reference = manager.getLinearReferenceObject(new CRSCoordinate(crs, so.getBounds().getCenter3D()));
        if (reference == null) {
            return null;
        }
        switch (code) {
            case 67: return (Double) reference[MeasureLinearReference.LENGTH];
            case 76: return (Double) reference[MeasureLinearReference.DISTANCE_XYZ];
            case 77: return (Double) reference[MeasureLinearReference.DISTANCE_XY];
            case 78: return (Double) reference[MeasureLinearReference.DISTANCE_Z];
            default: return null;
        }
    }

    @Override
    public String getDescription() {
        return "The measure functions";
    }

    @Override
    public void register() throws Exception {
        // Registration goes by class name, so the manager creates its own instance of the library.
        AttributeFunctionManager.addLibrary(MeasureAttributeFunctionLibrary.class.getName());
    }

    @Override
    public void unregister() throws Exception {
        AttributeFunctionManager.removeLibrary(MeasureAttributeFunctionLibrary.class.getName());
    }
}
