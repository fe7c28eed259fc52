/*
 * Exposes one script-callable static function, runTool, on the script class
 * Industry.MobileMapping.Tools. The host asks acceptsClass whether this class serves a
 * declaration, then calls getNativeFunction for each signature, and only the runTool declaration
 * resolves. That single shared FunctionCall copies the script's string list into a Java list, runs
 * the tool picked by name, and copies the tool's results back into the script's output list.
 */
package com.torvibex.app.ext.panorama.script.natives.industry.mobilemapping;

import com.torvibex.app.ext.panorama.util.slope.CalculateSlopes;
import com.torvibex.app.ext.panorama.util.slope.CreateCrossSegments;
import com.torvibex.app.ext.panorama.util.slope.CreateParallelSegments;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class NativeTools implements NativeFunctionClass {

    public static final String CLASSNAME = "Industry.MobileMapping.Tools";

    private static final FunctionDeclaration runToolDeclaration = FunctionDeclaration.parse("function static String runTool(String toolName,List<String> arguments,List<String> results)");

    /**
     * Arguments arrive in declaration order: tool name, input string list, output list. The output
     * list is only appended to, never cleared, so results from earlier calls stay in it. The
     * instance keeps no fields, so every call shares it without carrying anything between calls.
     */
    private static final FunctionCall runToolFunction = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel thisObject, ObjectModel[] arguments) {
            String name = ((ObjectString) arguments[0]).get();
            ObjectList argumentObjects = (ObjectList) arguments[1];
            ObjectList resultObjects = (ObjectList) arguments[2];

            try {
                // Extract arguments.
                ArrayList<String> argumentList = new ArrayList<String>();
                for (String argument : argumentObjects.getAllStrings()) {
                    argumentList.add(argument);
                }

                // Run the tool.
                ArrayList<String> results = new ArrayList<String>();
                String attribute = null;
                
                // Each name is compared ignoring case, so calculateslopes runs CalculateSlopes. A
                // name that matches none of the three leaves attribute null and results empty, so
                // the call adds nothing and returns void.
                if (name.equalsIgnoreCase("CreateCrossSegments")) {
                    attribute = CreateCrossSegments.runTool(argumentList, results);
                }

                if (name.equalsIgnoreCase("CalculateSlopes")) {
                    attribute = CalculateSlopes.runTool(argumentList, results);
                }

                if (name.equalsIgnoreCase("CreateParallelSegments")) {
                    attribute = CreateParallelSegments.runTool(argumentList, results);
                }

                // Add any results to the output list.
                for (String result : results) {
                    resultObjects.add(new ObjectString(result));
                }

                // Return the run status attribute, if any.
                if (attribute != null) {
                    return new ObjectString(attribute);
                }

                return ObjectVoid.INSTANCE;
            } catch (Exception e) {
                // Any exception from a tool or from the argument casts is logged and returned to
                // the script as a string starting with Error:, so the script gets a value instead
                // of an exception.
                Message.printError("NativeTools", e, "Error");
                return new ObjectString("Error: " + e.getMessage());
            }
        }
    };

    
    @Override
    public boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        // Check the runTool function.
        if (runToolDeclaration.accepts(signature)) {
            return runToolFunction;
        }

        // Never found the function ...
        throw new RuntimeException("NativeTools : Cannot find "
                + "function '" + signature.asString() + " in native class " + CLASSNAME);
    }

}
