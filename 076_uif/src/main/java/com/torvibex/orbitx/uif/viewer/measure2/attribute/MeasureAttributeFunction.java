/*
 * Maps an integer formula code to a measure attribute function. The constructor derives a column
 * name and a localized label from the code, and getName adds the library prefix to that column
 * name. findCode reverses the mapping by building a function for every library code and comparing
 * names. The definition reports an integer result for the two count codes and a double for all
 * others. Evaluating returns the value already stored in the row, because the library writes these
 * values once.
 */
package com.torvibex.orbitx.uif.viewer.measure2.attribute;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.setting.Settings;

/**
 * One measure attribute function, identified by its formula code (the codes answered by
 * MeasureControl.getAttributeFormula). The function name is the library prefix "MF_" plus the
 * attribute name, e.g. code 31 is MF_DISTANCE_XYZ with attribute name "distance_xyz".
 * <ul>
 * <li>11-13, 17: X, Y, Z and ground Z of point 1; 21-23, 27: the same for point 2</li>
 * <li>31-35: distance XYZ, XY, X, Y, Z; 41-43: length XYZ, XY, Z; 51-52: area XYZ, XY</li>
 * <li>61 slope, 62 slant, 63 curve distance, 64 clearance, 65 span, 68 width, 69-71 lengths of
 * the second line</li>
 * <li>67, 76-79: linear reference length, distances XYZ/XY/Z, timestamp; 80-82: center Z range,
 * min, max</li>
 * <li>83-100, 101-118, 119-136: X, Y, Z of points 3 to 20</li>
 * <li>137: number of attachments; 138: number of the measurement</li>
 * </ul>
 * Values are set once (one-time functions), so evaluating only returns the stored value.
 */
public final class MeasureAttributeFunction implements AttributeFunction {

    /**
     * Fixed at construction; every name and the result type are derived from it.
     */
    private final int code;
    private final String attributeName;
    private final String username;

    public MeasureAttributeFunction(int code) {
        this.code = code;
        String[] names = names(code);
        this.attributeName = names[0];
        // The label is looked up under a key built from the attribute name, with the English
        // default from names as fallback.
        this.username = Settings.getLanguage("core_uif.measure.attribute." + names[0], names[1]);
    }

    /** Attribute name and default user name of a code. */
    private static String[] names(int code) {
        // Points 3 to 20 take three blocks of 18 codes (X, Y, Z). For example, code 101 gives
        // block (101-83)/18 = 1 and point 101-83-18+3 = 3, which yields "p3_y". Code 136 gives
        // block 2 and point 20, which yields "p20_z".
        if (code >= 83 && code <= 136) {
            int block = (code - 83) / 18;
            int point = code - 83 - 18 * block + 3;
            String axis = block == 0 ? "x" : block == 1 ? "y" : "z";
            return new String[]{"p" + point + "_" + axis, "P" + point + " " + axis.toUpperCase()};
        }
        switch (code) {
            case 11: return new String[]{"p1_x", "P1 X"};
            case 12: return new String[]{"p1_y", "P1 Y"};
            case 13: return new String[]{"p1_z", "P1 Z"};
            case 17: return new String[]{"p1_ground_z", "P1 Ground Z"};
            case 21: return new String[]{"p2_x", "P2 X"};
            case 22: return new String[]{"p2_y", "P2 Y"};
            case 23: return new String[]{"p2_z", "P2 Z"};
            case 27: return new String[]{"p2_ground_z", "P2 Ground Z"};
            case 31: return new String[]{"distance_xyz", "Distance XYZ"};
            case 32: return new String[]{"distance_xy", "Distance XY"};
            case 33: return new String[]{"distance_x", "Distance X"};
            case 34: return new String[]{"distance_y", "Distance Y"};
            case 35: return new String[]{"distance_z", "Distance Z"};
            case 41: return new String[]{"length_xyz", "Length XYZ"};
            case 42: return new String[]{"length_xy", "Length XY"};
            case 43: return new String[]{"length_z", "Length Z"};
            case 51: return new String[]{"area_xyz", "Area XYZ"};
            case 52: return new String[]{"area_xy", "Area XY"};
            case 61: return new String[]{"slope", "Slope"};
            case 62: return new String[]{"slant", "Slant"};
            case 63: return new String[]{"curve_distance", "Curve distance"};
            case 64: return new String[]{"clearance", "Clearance"};
            case 65: return new String[]{"span", "Span"};
            case 67: return new String[]{"lref_length", "Length along LRef"};
            case 68: return new String[]{"width", "Width"};
            case 69: return new String[]{"length2_xyz", "Second length XYZ"};
            case 70: return new String[]{"length2_xy", "Second length XY"};
            case 71: return new String[]{"length2_z", "Second length Z"};
            case 76: return new String[]{"lref_distance_xyz", "Distance XYZ to LRef"};
            case 77: return new String[]{"lref_distance_xy", "Distance XY to LRef"};
            case 78: return new String[]{"lref_distance_z", "Distance Z to LRef"};
            case 79: return new String[]{"lref_timestamp", "LRef timestamp"};
            case 80: return new String[]{"center_z_range", "Center Z range"};
            case 81: return new String[]{"center_z_min", "Center Z min"};
            case 82: return new String[]{"center_z_max", "Center Z max"};
            case 137: return new String[]{"attachments", "Number of attachments"};
            case 138: return new String[]{"measure_number", "Measure number"};
            // An unlisted code still gets a usable name, so the constructor never fails. findCode
            // only ever matches codes in the library list.
            default: return new String[]{"measure_" + code, "Measure " + code};
        }
    }

    /** The code of a function name (case ignored), or -1. */
    public static int findCode(String functionName) {
        // Cheap rejection before the scan: only names starting with "MF_" in any case can match.
        if (functionName == null || !functionName.toUpperCase().startsWith(MeasureAttributeFunctionLibrary.PREFIX + "_")) {
            return -1;
        }
        // A linear scan that builds one function per code, with a language lookup each time. The
        // first code whose name matches wins; for example, "mf_distance_xyz" returns 31.
        for (int code : MeasureAttributeFunctionLibrary.CODES) {
            if (new MeasureAttributeFunction(code).getName().equalsIgnoreCase(functionName)) {
                return code;
            }
        }
        return -1;
    }

    public int getCode() {
        return code;
    }

    /** Column name proposed for an attribute holding the function. */
    public String getAttributeName() {
        return attributeName;
    }

    /** Localized label of the function. */
    public String getUsername() {
        return username;
    }

    public int getResultType() {
        // Attachment count and measure number are whole numbers. Every other code is a coordinate,
        // distance, length, area or range.
        return (code == 137 || code == 138) ? AttributeTypes.INT : AttributeTypes.DOUBLE;
    }

    @Override
    public String getName() {
        // Upper case is applied, so "distance_xyz" becomes "MF_DISTANCE_XYZ"; findCode compares
        // ignoring case.
        return MeasureAttributeFunctionLibrary.PREFIX + "_" + attributeName.toUpperCase();
    }

    @Override
    public FunctionDefinition getDefinition() {
        FunctionDefinition definition = new FunctionDefinition(getName(), getResultType(), false, false);
        definition.setDescription(username);
        return definition;
    }

    /** The value is written once when the feature is created (see the library); it is returned as stored. */
    @Override
    public Object[] evaluateAttribute(ModelDefinition modelDefinition, SpatialInformationObject object,
                                      AttributeSetDefinition setDefinition, AttributeSet set,
                                      AttributeDefinition column, int row, Object[] arguments) throws Exception {
        // Arguments and geometry are ignored. The single result is the raw value of the requested
        // row, whatever type it was written with.
        return new Object[]{set.getRawObject(row)};
    }
}
