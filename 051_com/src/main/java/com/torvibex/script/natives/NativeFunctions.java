package com.torvibex.script.natives;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * This class stores a list of native libraries. New libraries must be added
 * to the list of native classes loaded in findNativeFunction.
 *
 *
 */
public final class NativeFunctions {

    private final static ArrayList<NativeFunctionClass> nativeClasses =
            new ArrayList<NativeFunctionClass>();

    /**
     * Built-in classes load lazily on the first lookup. The flag is set before loading, so a class
     * that fails to load is reported once and never retried.
     */
    private static boolean initialized = false;

    private NativeFunctions() {
        
    }

    
    /**
     * The class needs a public no-argument constructor. Load failures are printed, not thrown, so
     * a failed class is simply absent and its classes find no native function.
     */
    public static void addNativeClass(String nativeClassName){
        try {
            nativeClasses.add(
                    (NativeFunctionClass)Class.forName(nativeClassName).newInstance());
        } catch (Exception ex) {
            Message.printError(NativeFunctions.class.getSimpleName(), ex,
                    "Error while loading native classes");
        }
    }

    /**
     * Returns the function call corresponding to the specified function
     * signature and of a native library class. If such a function does
     * not exists, null is returned.
     */
    public static FunctionCall findNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {

        if(!initialized){
            initialized = true;
            // Order matters: the first registered class whose acceptsClass returns true handles
            // the lookup. Classes added through addNativeClass before the first lookup come ahead
            // of these built-ins.
            addNativeClass("com.torvibex.script.natives.component.NativeComponent");
            addNativeClass("com.torvibex.script.natives.component.NativeImagePanel");
            addNativeClass("com.torvibex.script.natives.component.NativePanel");
            addNativeClass("com.torvibex.script.natives.image.NativeBufferedImage");
            addNativeClass("com.torvibex.script.natives.image.NativeFileImage");
            addNativeClass("com.torvibex.script.natives.inputoutput.NativeDownloader");
            addNativeClass("com.torvibex.script.natives.inputoutput.NativeFile");
            addNativeClass("com.torvibex.script.natives.inputoutput.NativeTextFile");
            addNativeClass("com.torvibex.script.natives.inputoutput.NativeZipFile");
            addNativeClass("com.torvibex.script.natives.math.NativeComplexNumber");
            addNativeClass("com.torvibex.script.natives.system.NativeByteArray");
            addNativeClass("com.torvibex.script.natives.system.NativeColor");
            addNativeClass("com.torvibex.script.natives.system.NativeConsole");
            addNativeClass("com.torvibex.script.natives.system.NativeConvert");
            addNativeClass("com.torvibex.script.natives.system.NativeDateTime");
            addNativeClass("com.torvibex.script.natives.system.NativeFloat");
            addNativeClass("com.torvibex.script.natives.system.NativeInteger");
            addNativeClass("com.torvibex.script.natives.system.NativeList");
            addNativeClass("com.torvibex.script.natives.system.NativeMap");
            addNativeClass("com.torvibex.script.natives.system.NativeString");
            addNativeClass("com.torvibex.script.natives.system.NativeXmlElement");
        }
        for (int i = 0; i < nativeClasses.size(); i += 1) {

            NativeFunctionClass nativeClass = nativeClasses.get(i);

            if (nativeClass.acceptsClass(declaration)) {
                // Only the first accepting class is asked. Its result, including null or an
                // exception, is returned without trying later classes.
                return nativeClass.getNativeFunction(declaration, signature);
            }
        }

        return null;
    }

    /**
     * Returns the function call corresponding to the specified function
     * signature and of a native library class. If such a function does
     * not exists, an exception is thrown.
     */
    public static FunctionCall getNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {
        FunctionCall functionCall = findNativeFunction(declaration, signature);

        if (functionCall != null) {
            return functionCall;
        }
        else {
            // Reached when no class accepts the declaration, or when the accepting class returns
            // null.
            throw new RuntimeException("NativeFunctions : Native method class "
                    + "'" + declaration.getClassName() + "' not found");
        }
    }

    /**
     * Function call that fails because the native function is missing.
     */
    public static final FunctionCall MISSING_NATIVE_FUNCTION = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] values) {

            throw new RuntimeException("NativeFunctions : Missing native "
                    + "function call");
        }
    };

     


}
