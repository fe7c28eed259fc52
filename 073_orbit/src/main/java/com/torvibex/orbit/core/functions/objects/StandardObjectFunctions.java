package com.torvibex.orbit.core.functions.objects;

import com.torvibex.orbit.core.functions.AttributeFunction;
import com.torvibex.orbit.core.functions.AttributeFunctionLibrary;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.functions.FunctionDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.Strings;
import com.torvibex.tool.extension.Extension;

import java.util.ArrayList;

/**
 * The set of standard object functions of the Orbit API.
 */
public final class StandardObjectFunctions implements AttributeFunctionLibrary,
                                                      Extension {

    /** the array of function definitions */
    private static final FunctionDefinition[] functionDefinitions;

    /**
     * Class initializer.
     */
    static {
        // Only one function is defined. A new one also needs its own branch in evaluate and in
        // isFunctionName, because those test names by hand.
        ArrayList functions = new ArrayList();
        functions.add(new FunctionDefinition("ObjectId",
                                             5,
                                             false,
                                             false));
        // Built once at class load; getFunctionDefinitions returns this same array on every call,
        // so callers must not modify it.
        functionDefinitions = (FunctionDefinition[])functions.toArray(new FunctionDefinition[0]);
    }

    /**
     * @see AttributeFunctionLibrary.getPrefix.
     */
    @Override
    public final String getPrefix() {
        return null;
    }

    /**
     * @see AttributeFunctionLibrary.getFunctionDefinitions.
     */
    @Override
    public final FunctionDefinition[] getFunctionDefinitions() {
        return functionDefinitions;
    }

    /**
     * @see AttributeFunctionLibrary.createFunction.
     */
    @Override
    public final AttributeFunction createFunction(String functionName) {
        // manage aliases
        if (Strings.equalsIgnoreCase(functionName, "Object.Id")) {
            // The alias is mapped before lookup, so the created function carries the ObjectId
            // definition and reports that name.
            functionName = "ObjectId";
        }

        // retrieve the function
        FunctionDefinition functionDefinition;
        if ((functionDefinition = FunctionDefinition.find(functionDefinitions,
                                                          functionName)) == null) {
            // Unknown names return null rather than throwing; callers must check the result.
            return null;
        }

        // the function is found
        return new StandardObjectFunction(functionDefinition);
    }

    /**
     * @see Extension.getDescription.
     */
    public final String getDescription() {
        return "The standard object functions of the Orbit API";
    }

    /**
     * @see Extension.register.
     */
    public final void register() throws Exception {
        // The library is registered by class name, not by passing this instance.
        AttributeFunctionManager.addLibrary(
            StandardObjectFunctions.class.getName());
    }

    /**
     * @see Extension.unregister.
     */
    public final void unregister() throws Exception {
        AttributeFunctionManager.removeLibrary(
            StandardObjectFunctions.class.getName());
    }

    /**
     * Returns <code>true</code> if the specified function name is a
     * standard object function name.
     * @param   functionName    a function name
     * @return  <code>true</code> if the specified function name is a
     *          standard object function name
     */
    public static boolean isFunctionName(String functionName) {
        // Only ObjectId is recognised here; the Object.Id alias accepted by createFunction is not.
        if (Strings.equalsIgnoreCase(functionName, "ObjectId")) {
            return true;
        }
        return false;
    }

    /**
     * Evaluates a standard object function.
     * @param   object          a spatial information object
     * @param   functionName    a function name
     * @param   arguments       the arguments of the function
     * @return  the result of the function
     * @throws  Exception       if the function cannot be evaluated
     */
    public static Object[] evaluate(SpatialInformationObject object,
                                    String             functionName,
                                    Object[]           arguments) throws Exception {
        // object id
        if (Strings.equalsIgnoreCase(functionName, "ObjectId")) {
            // The id is boxed as a Long in a one-element array, and the object must not be null.
            // Any other name returns an empty array.
            return new Object[] { new Long(object.getObjectId()) };
        }

        // other function names are not valid
        return new Object[0];
    }
}
