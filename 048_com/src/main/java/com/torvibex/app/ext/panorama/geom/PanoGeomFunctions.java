/*
 * Lets the attribute function framework compute a single panorama pan, tilt or roll value from
 * several kinds of orientation input: omega/phi/kappa angles, direction and up values, Euler
 * sequences, a geocentric frame, a quaternion, or an axis and angle. The framework finds a
 * function by name through createFunction, which wraps the matching definition in a
 * PanoGeomFunction. Each evaluate call on that wrapper comes back to the static evaluate here with
 * the definition's name. evaluate converts the raw parameters with AttributeValue.convert, gets
 * all three angles from ViewProjection or Rotation3D, and returns the one the name asks for in a
 * one-element array, or an empty array for an unknown name. register and unregister add and remove
 * the library with AttributeFunctionManager by class name.
 */
package com.torvibex.app.ext.panorama.geom;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionLibrary;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.tool.extension.Extension;

/**
 * Geometric functions specific to panoramas
 *
 */
public final class PanoGeomFunctions implements AttributeFunctionLibrary, Extension {

    /**
     * Function definitions
     */
    private static final FunctionDefinition definitions[] = {
            new FunctionDefinition("PanFromOmegaPhiKappa", 7, false, true),
            new FunctionDefinition("TiltFromOmegaPhiKappa", 7, false, true),
            new FunctionDefinition("RollFromOmegaPhiKappa", 7, false, true),
            new FunctionDefinition("PanFromDirectionAndUp", 7, false, true),
            new FunctionDefinition("TiltFromDirectionAndUp", 7, false, true),
            new FunctionDefinition("RollFromDirectionAndUp", 7, false, true),
            new FunctionDefinition("PanFromRotationZYX", 7, false, true),
            new FunctionDefinition("TiltFromRotationZYX", 7, false, true),
            new FunctionDefinition("RollFromRotationZYX", 7, false, true),
            new FunctionDefinition("PanFromRotationYXZ", 7, false, true),
            new FunctionDefinition("TiltFromRotationYXZ", 7, false, true),
            new FunctionDefinition("RollFromRotationYXZ", 7, false, true),
            new FunctionDefinition("PanFromGeocentricFrame", 7, false, true),
            new FunctionDefinition("TiltFromGeocentricFrame", 7, false, true),
            new FunctionDefinition("RollFromGeocentricFrame", 7, false, true),
            new FunctionDefinition("PanFromRotationSequence", 7, false, true),
            new FunctionDefinition("TiltFromRotationSequence", 7, false, true),
            new FunctionDefinition("RollFromRotationSequence", 7, false, true),
            new FunctionDefinition("PanFromQuaternion", 7, false, true),
            new FunctionDefinition("TiltFromQuaternion", 7, false, true),
            new FunctionDefinition("RollFromQuaternion", 7, false, true),
            new FunctionDefinition("PanFromAxisRotation", 7, false, true),
            new FunctionDefinition("TiltFromAxisRotation", 7, false, true),
            new FunctionDefinition("RollFromAxisRotation", 7, false, true),
    };

    /**
     * Get the function prefix
     *
     * @return Prefix
     */
    public final String getPrefix() {
        // A constant; nothing in this class reads it or depends on its value.
        return "PG";
    }

    /**
     * Get a list of function definitions
     *
     * @return The definitions
     */
    public final FunctionDefinition[] getFunctionDefinitions() {
        // Returns the shared static array itself, not a copy, so a caller that writes into it
        // changes what createFunction can find for every instance of this class.
        return definitions;
    }

    /**
     * Create a generic function
     *
     * @param equationName The equation name e.g. "countDownFromTen"
     * @return The function. Should return null if the function name is not in this
     * library.
     */
    public final AttributeFunction createFunction(String equationName) {
        final FunctionDefinition definition;

        // find searches the same array that getFunctionDefinitions exposes, so only the 24 names
        // listed there can produce a function.
        if ((definition = FunctionDefinition.find(definitions, equationName)) == null) {
            // Returning null rather than throwing is what the documented contract asks for a name
            // this library does not own.
            return null;
        }
        // The wrapper keeps the found definition, and its evaluate methods pass that definition's
        // name back to evaluate here, dropping the model, object and attribute context.
        return new PanoGeomFunction(definition);
    }

    public final String getDescription() {
        // Fixed text, independent of which functions are defined.
        return "The geometric functions of the panorama extension";
    }

    public final void register() throws Exception {
        // Registration is by fully qualified class name, not by this instance; unregister passes
        // the same string, so the two calls pair up.
        AttributeFunctionManager.addLibrary(PanoGeomFunctions.class.getName());
    }

    public final void unregister() throws Exception {
        AttributeFunctionManager.removeLibrary(PanoGeomFunctions.class.getName());
    }

    /**
     * Convert the first nine parameters to three points and compute the angles
     * from the geocentric frame they describe.
     */
    private static double[] geocentricFrameAngles(Object[] parameters) {
        //Pano origin
        double pX = (Double) AttributeValue.convert(parameters[0], 7, null);
        // Parameters 0 to 2 give the origin, 3 to 5 the forward point and 6 to 8 the up point, so
        // at least nine values are needed; fewer throws ArrayIndexOutOfBoundsException before any
        // geometry runs. Each convert result is cast to Double and unboxed, so a null result
        // throws NullPointerException and a non-Double one throws ClassCastException.
        double pY = (Double) AttributeValue.convert(parameters[1], 7, null);
        double pZ = (Double) AttributeValue.convert(parameters[2], 7, null);
        OPoint3D p = new OPoint3D(pX, pY, pZ, false);
        //Pano forward
        double fX = (Double) AttributeValue.convert(parameters[3], 7, null);
        double fY = (Double) AttributeValue.convert(parameters[4], 7, null);
        double fZ = (Double) AttributeValue.convert(parameters[5], 7, null);
        // The forward and up points are handed over as given, not as offsets from the origin; how
        // they relate to it is left to fromGeocentricFrame.
        OPoint3D f = new OPoint3D(fX, fY, fZ, false);
        //Pano up
        double uX = (Double) AttributeValue.convert(parameters[6], 7, null);
        double uY = (Double) AttributeValue.convert(parameters[7], 7, null);
        double uZ = (Double) AttributeValue.convert(parameters[8], 7, null);
        // evaluate reads element 0 for pan, 1 for tilt and 2 for roll, so asking for pan, tilt and
        // roll of the same frame runs this whole conversion three times.
        OPoint3D u = new OPoint3D(uX, uY, uZ, false);
        //Calculate geocentric frame
        return ViewProjection.fromGeocentricFrame(p, f, u);
    }

    /**
     * Put an object that may be a double into an array
     * Or if it is null, return an empty array
     *
     * @param d Object, nullable
     * @return Array of 1 object if d non-null, or array of 0 objects if d is null
     */
    private static Object[] wrapResult(Object d) {
        // A null argument gives an empty array, the same shape evaluate returns for an unknown
        // name, so callers see no result rather than a null element.
        if (d == null) {
            return new Object[0];
        }
        // Example: a pan of 12.5 becomes {12.5}; the value is placed in the array as is, with no
        // further conversion.
        return new Object[]{d};
    }

    /**
     * Does a particular function name belong to this library
     *
     * @param name A function name
     * @return True if it is in this library
     */
    public static boolean isFunctionName(String name) {
        // Comparison ignores case, so "panfromomegaphikappa" matches too; a null name throws
        // NullPointerException at this first call. The names checked are the same 24 as in
        // definitions but written out again, so adding a function means editing this list,
        // definitions and evaluate.
        if (name.equalsIgnoreCase("PanFromOmegaPhiKappa")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromOmegaPhiKappa")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromOmegaPhiKappa")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromDirectionAndUp")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromDirectionAndUp")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromDirectionAndUp")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromRotationZYX")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromRotationZYX")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromRotationZYX")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromRotationYXZ")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromRotationYXZ")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromRotationYXZ")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromGeocentricFrame")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromGeocentricFrame")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromGeocentricFrame")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromRotationSequence")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromRotationSequence")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromRotationSequence")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromQuaternion")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromQuaternion")) {
            return true;
        }
        if (name.equalsIgnoreCase("RollFromQuaternion")) {
            return true;
        }
        if (name.equalsIgnoreCase("PanFromAxisRotation")) {
            return true;
        }
        if (name.equalsIgnoreCase("TiltFromAxisRotation")) {
            return true;
        }
        // The last name is returned as the comparison itself, so any name that matched none of the
        // checks yields false.
        return name.equalsIgnoreCase("RollFromAxisRotation");
    }

    /**
     * Evaluate a function
     *
     * @param name       The function name
     * @param parameters The parameters
     * @return The result
     * @throws Exception On failure
     */
    public static Object[] evaluate(String name, Object[] parameters) throws Exception {
        // Branches are tested in order and the first case-insensitive match wins:
        // evaluate("tiltfromquaternion", p) lands in the TiltFromQuaternion branch. Each branch
        // computes all three angles and keeps one, index 0 for pan, 1 for tilt and 2 for roll.
        if (name.equalsIgnoreCase("PanFromOmegaPhiKappa")) {
            // Parameters 0 to 2 go to fromOmegaPhiKappa in order; extra parameters are ignored and
            // fewer than three throws ArrayIndexOutOfBoundsException. Example: parameters {10, 20,
            // 30} give {fromOmegaPhiKappa(10, 20, 30)[0]}.
            return wrapResult(ViewProjection.fromOmegaPhiKappa(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[0]);
        }
        // Same call as the pan branch; only the index taken differs, here 1.
        if (name.equalsIgnoreCase("TiltFromOmegaPhiKappa")) {
            return wrapResult(ViewProjection.fromOmegaPhiKappa(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[1]);
        }
        // Same call again, taking index 2.
        if (name.equalsIgnoreCase("RollFromOmegaPhiKappa")) {
            return wrapResult(ViewProjection.fromOmegaPhiKappa(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[2]);
        }
        // Six values, parameters 0 to 5, are converted and passed to fromForwardAndUp in that
        // order, so at least six must be supplied.
        if (name.equalsIgnoreCase("PanFromDirectionAndUp")) {
            return wrapResult(ViewProjection.fromForwardAndUp(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    (Double) AttributeValue.convert(parameters[3], 7, null),
                    (Double) AttributeValue.convert(parameters[4], 7, null),
                    (Double) AttributeValue.convert(parameters[5], 7, null))[0]);
        }
        // Same six-value call as the pan branch, keeping index 1.
        if (name.equalsIgnoreCase("TiltFromDirectionAndUp")) {
            return wrapResult(ViewProjection.fromForwardAndUp(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    (Double) AttributeValue.convert(parameters[3], 7, null),
                    (Double) AttributeValue.convert(parameters[4], 7, null),
                    (Double) AttributeValue.convert(parameters[5], 7, null))[1]);
        }
        // Same six-value call, keeping index 2.
        if (name.equalsIgnoreCase("RollFromDirectionAndUp")) {
            return wrapResult(ViewProjection.fromForwardAndUp(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    (Double) AttributeValue.convert(parameters[3], 7, null),
                    (Double) AttributeValue.convert(parameters[4], 7, null),
                    (Double) AttributeValue.convert(parameters[5], 7, null))[2]);
        }
        // Same three-parameter shape as the omega/phi/kappa branches but through fromRotationZYX;
        // the YXZ branches below differ only in calling fromRotationYXZ.
        if (name.equalsIgnoreCase("PanFromRotationZYX")) {
            return wrapResult(ViewProjection.fromRotationZYX(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[0]);
        }
        if (name.equalsIgnoreCase("TiltFromRotationZYX")) {
            return wrapResult(ViewProjection.fromRotationZYX(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[1]);
        }
        if (name.equalsIgnoreCase("RollFromRotationZYX")) {
            return wrapResult(ViewProjection.fromRotationZYX(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[2]);
        }
        // Parameter order is passed through unchanged, so the meaning of each value is whatever
        // fromRotationYXZ gives its arguments.
        if (name.equalsIgnoreCase("PanFromRotationYXZ")) {
            return wrapResult(ViewProjection.fromRotationYXZ(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[0]);
        }
        if (name.equalsIgnoreCase("TiltFromRotationYXZ")) {
            return wrapResult(ViewProjection.fromRotationYXZ(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[1]);
        }
        if (name.equalsIgnoreCase("RollFromRotationYXZ")) {
            return wrapResult(ViewProjection.fromRotationYXZ(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null))[2]);
        }
        // The nine-value frame is unpacked by geocentricFrameAngles, which these three branches
        // share.
        if (name.equalsIgnoreCase("PanFromGeocentricFrame")) {
            return wrapResult(geocentricFrameAngles(parameters)[0]);
        }
        if (name.equalsIgnoreCase("TiltFromGeocentricFrame")) {
            return wrapResult(geocentricFrameAngles(parameters)[1]);
        }
        if (name.equalsIgnoreCase("RollFromGeocentricFrame")) {
            return wrapResult(geocentricFrameAngles(parameters)[2]);
        }
        // Three numeric parameters are followed by a fourth, converted with a different code and
        // cast to String; parseRotationSequenceName turns that text into the sequence argument. A
        // conversion result that is not a String throws ClassCastException.
        if (name.equalsIgnoreCase("PanFromRotationSequence")) {
            return wrapResult(ViewProjection.fromRotationSequence(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    ViewProjection.parseRotationSequenceName(
                            (String) AttributeValue.convert(parameters[3], 8, null)))[0]);
        }
        if (name.equalsIgnoreCase("TiltFromRotationSequence")) {
            return wrapResult(ViewProjection.fromRotationSequence(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    ViewProjection.parseRotationSequenceName(
                            (String) AttributeValue.convert(parameters[3], 8, null)))[1]);
        }
        if (name.equalsIgnoreCase("RollFromRotationSequence")) {
            return wrapResult(ViewProjection.fromRotationSequence(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    ViewProjection.parseRotationSequenceName(
                            (String) AttributeValue.convert(parameters[3], 8, null)))[2]);
        }
        // Four parameters, 0 to 3, go to fromQuaternion in the order given; fewer than four throws
        // ArrayIndexOutOfBoundsException.
        if (name.equalsIgnoreCase("PanFromQuaternion")) {
            return wrapResult(ViewProjection.fromQuaternion(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    (Double) AttributeValue.convert(parameters[3], 7, null))[0]);
        }
        if (name.equalsIgnoreCase("TiltFromQuaternion")) {
            return wrapResult(ViewProjection.fromQuaternion(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    (Double) AttributeValue.convert(parameters[3], 7, null))[1]);
        }
        if (name.equalsIgnoreCase("RollFromQuaternion")) {
            return wrapResult(ViewProjection.fromQuaternion(
                    (Double) AttributeValue.convert(parameters[0], 7, null),
                    (Double) AttributeValue.convert(parameters[1], 7, null),
                    (Double) AttributeValue.convert(parameters[2], 7, null),
                    (Double) AttributeValue.convert(parameters[3], 7, null))[2]);
        }
        if (name.equalsIgnoreCase("PanFromAxisRotation")) {
            // Parameters 0 to 2 form the axis and parameter 3 the angle. Unlike the other
            // branches, the angles come back as an object read through getX, getY and getZ, not as
            // an array, so pan is read with getX here.
            final double rX = (Double) AttributeValue.convert(parameters[0], 7, null);
            final double rY = (Double) AttributeValue.convert(parameters[1], 7, null);
            final double rZ = (Double) AttributeValue.convert(parameters[2], 7, null);
            final double rAngle = (Double) AttributeValue.convert(parameters[3], 7, null);
            //Swap Y and Z of the axis rotation
            return wrapResult(ViewProjection.getPanTiltRollAngles(
                    Rotation3D.createAxisRotation(new OPoint3D(rX, rY, rZ, false), rAngle).swapYZ()).getX());
        }
        // Same rotation and swap as the pan branch; getY supplies the tilt.
        if (name.equalsIgnoreCase("TiltFromAxisRotation")) {
            final double rX = (Double) AttributeValue.convert(parameters[0], 7, null);
            final double rY = (Double) AttributeValue.convert(parameters[1], 7, null);
            final double rZ = (Double) AttributeValue.convert(parameters[2], 7, null);
            final double rAngle = (Double) AttributeValue.convert(parameters[3], 7, null);
            //Swap Y and Z of the axis rotation
            return wrapResult(ViewProjection.getPanTiltRollAngles(
                    Rotation3D.createAxisRotation(new OPoint3D(rX, rY, rZ, false), rAngle).swapYZ()).getY());
        }
        // Same rotation and swap again; getZ supplies the roll.
        if (name.equalsIgnoreCase("RollFromAxisRotation")) {
            final double rX = (Double) AttributeValue.convert(parameters[0], 7, null);
            final double rY = (Double) AttributeValue.convert(parameters[1], 7, null);
            final double rZ = (Double) AttributeValue.convert(parameters[2], 7, null);
            final double rAngle = (Double) AttributeValue.convert(parameters[3], 7, null);
            //Swap Y and Z of the axis rotation
            return wrapResult(ViewProjection.getPanTiltRollAngles(
                    Rotation3D.createAxisRotation(new OPoint3D(rX, rY, rZ, false), rAngle).swapYZ()).getZ());
        }
        // No name matched, so the result is an empty array, not null; wrapResult gives the same
        // shape for a null angle, so callers test length rather than null.
        return new Object[]{};
    }
}
