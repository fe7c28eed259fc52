package com.torvibex.orbit.core.render;

import com.torvibex.tool.Angles;
import com.torvibex.tool.Strings;

/**
 * These are miscellaneous units being used by parameters.
 */

public final class ParameterUnits {

    // Parameter-types.
    // Absolute parameters are considered as 'user-usable' values, That is to say
    // values which do not belong to the 'rendering scale'. For instance, it would
    // not make sense to scale colors, as they only make sense as user-controlled
    // values. Transparencies neither, etc.
    // All values with no value type use by default the ABSOLUTE configuration.
    // Scaled values must be scaled using the global view inverse scale.
    public static final String TYPE_ABSOLUTE	= "ABSOLUTE";
    /**
     * Value types are compared ignoring case. scaleForView treats a null or unknown type like
     * ABSOLUTE.
     */
    public static final String TYPE_SCALED      = "SCALED";
    public static final String TYPE_UNSCALED	= "UNSCALED";

    // ************************************************ DISTANCE PARAMETERS ***

    // Units. All the given units are converted to the 3dwm standard units
    // (meters for lengths, radians for angles).
    //   - System: Not converted
    //   - Meter: Not converted
    //   - Millimeter: Divided by 1000
    //   - Point: 1/72 inch
    //   - Radian: Not converted
    //   - Degree: Converted to radians
    //   - Gon: Converted to radians
    public static final String UNIT_SYSTEM		= "SYSTEM";
    /**
     * Unit codes are compared ignoring case; a null or unknown code leaves the value unconverted.
     */
    public static final String UNIT_METER		= "METER";
    public static final String UNIT_MM			= "MM";
    public static final String UNIT_POINT		= "POINT";
    public static final String UNIT_RAD			= "RAD";
    public static final String UNIT_DEG			= "DEG";
    public static final String UNIT_GON			= "GON";

    /**
     * Convert a given double value to the standard unit of the 3D engine. If the
     * conversion is not defined, then this routine will return the value as-is,
     * without making it going through a scale.
     *
     * Note that this function is unit-only, and does not process the type
     * of scale used for this parameter.
     *
     * @param value Double-value to convert.
     * @param unit Unit code of the value. This may be 'null' for not unit.
     */
    public static double toStandardUnit(double value, String unit) {
        if(unit==null)
            return value;
        else if(Strings.equalsIgnoreCase(unit,UNIT_SYSTEM)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_METER)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_MM)) {
            // Example: 250 MM gives 0.25 meters.
            return value * (1.0/1000.0);
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_POINT)) {
            // Example: 72 POINT gives 72 / 72 * 0.0254 = 0.0254 meters, one inch.
            return value / 72.0 * 0.0254;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_RAD)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_DEG)) {
            return Angles.degToRad(value);
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_GON)) {
            return Angles.gonToRad(value);
        }
        else {
            return value;
        }
    }

    /**
     * Convert a given double value from the standard unit of the 3D engine to
     * the indicated unit. If the conversion is not defined, then this routine
     * will return the value as-is, without making it going through a scale.
     *
     * @param value Double-value to convert.
     * @param unit Unit code to go to. This may be 'null' for not unit.
     */
    public static double fromStandardUnit(double value, String unit) {
        if(unit==null)
            return value;
        else if(Strings.equalsIgnoreCase(unit,UNIT_SYSTEM)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_METER)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_MM)) {
            // Inverse of toStandardUnit: 0.25 meters give 250 MM.
            return value * 1000.0;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_POINT)) {
            // Example: 0.0254 meters give 72 POINT.
            return value / 0.0254 * 72.0;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_RAD)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_DEG)) {
            return Angles.radToDeg(value);
        }
        else if(Strings.equalsIgnoreCase(unit,UNIT_GON)) {
            return Angles.radToGon(value);
        }
        else {
            return value;
        }
    }

    // ********************************************************* UNIT SCALES ***

    /**
     * Scale a value according to a specific view. This applies only in the
     * case this value is a DOUBLE and that it is set to the UNSCALED type.
     *
     * @param value Scalable value to consider. If that value is not an 
     *				unscaled type, or if there is no view, then this value is
     *					returned unmodified.
     * @param type Value-type.
     * @param view View to pick the scale from. May be 'null' for not 
     *					view-related scale.
     */
    private static double scaleForView(double value, String type, ViewDefinition view) {
        if(type==null) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(type, TYPE_ABSOLUTE)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(type, TYPE_SCALED)) {
            return value;
        }
        else if(Strings.equalsIgnoreCase(type, TYPE_UNSCALED)) {
            // Only UNSCALED values change, and only in a 2D view without a projection. Example:
            // value 4 with inverse scale 0.5 gives 2.
            if(view==null) {
                return value;
            }
            else if(view.is3D() || (view.peekProjection()!=null)) {
                // 3D views and 2D views with a projection do not apply the
                // view inverse scale, so the original value is delivered.
                return value;
            }
            else {
                // Normal view-scale model, as designed by Orbit
                return value * view.getInverseScale();
            }
        }
        else {
            return value;
        }
    }

    /**
     * Process a double value directly, with regard to view, value-type and standard
     * unit.
     *
     * @param value Double-value to process.
     * @param valueType Type of this parameter.
     * @param valueUnit Unit of this parameter.
     * @param view View from which to pick the inverse scale.
     */    
    public static double processDouble(double value, String valueType, String valueUnit, ViewDefinition view) {
        // This branch runs only with a view and a non-null value type; otherwise, or if no case
        // below returns, the generic path at the end applies. The UNSCALED factor
        // 2834.6456692913384 is 72 / 0.0254. Here scaleForView returns the value unchanged, so 1
        // MM gives 0.001 * 2834.65, about 2.83.
        if( (view!=null) && (view.is3D() || (view.peekProjection()!=null)) && (valueType!=null) ) {
            // In 3D view or with 2D custom projections, we have two 
            // special cases: SCALED parameters (where we take the pixel
            // size of a parallel raster), and unscaled parameters (where
            // we apply a forced 72 dpi).
            if(Strings.equalsIgnoreCase(valueType, TYPE_SCALED)==true) {
                // The value is divided by the pixel size of a parallel raster before unit
                // conversion: 2 with pixel size 0.5 gives 4. Other raster kinds fall through to
                // the generic path.
                ViewRaster rasterBase = view.getProjection().getRaster();
                if(rasterBase instanceof ViewRasterParallel) {
                    ViewRasterParallel raster = (ViewRasterParallel)rasterBase;
                    return toStandardUnit(value / raster.getPixelSize(), valueUnit);
                }
            }
            else if(Strings.equalsIgnoreCase(valueType, TYPE_UNSCALED)==true) {
                // In this case, we apply the fixed resolution of the view,
                // using a forced 72 dpi (72 / 0.0254 points per meter).
                return 2834.6456692913384 * toStandardUnit(scaleForView(value,valueType,view),valueUnit);
            }
        }

        // Generic path: the view scale is applied first, then the unit conversion.
        return toStandardUnit(scaleForView(value,valueType,view),valueUnit);
    }

}
// END OF ParameterUnits
