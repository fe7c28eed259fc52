/*
 * Offers scripts a Convert class of type tests and conversions, each a thin wrapper around
 * SystemConvert. The two predicates wrap their flag with ObjectBoolean.getInstance. Each to…
 * function passes its single argument to SystemConvert.convert together with the target type
 * written as its script type name. Lookup follows the common native-handler pattern: acceptsClass
 * checks for the name Convert, and getNativeFunction picks the matching stateless call or throws.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.SystemConvert;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Natives functions associated to the Convert class.
 */
public final class NativeConvert implements NativeFunctionClass {
    public static final String CLASSNAME = "Convert";

    /**
     * Every declaration takes a single Object, so scripts may pass a value of any type; which
     * inputs succeed is decided inside SystemConvert.
     */
    private static final FunctionDeclaration isFloatDeclaration = FunctionDeclaration.parse(
            "function static Boolean isFloat(Object value)");
    private static final FunctionDeclaration isIntegerDeclaration = FunctionDeclaration.parse(
            "function static Boolean isInteger(Object value)");
    private static final FunctionDeclaration toFloat32Declaration = FunctionDeclaration.parse(
            "function static Float32 toFloat32(Object value)");
    private static final FunctionDeclaration toFloat64Declaration = FunctionDeclaration.parse(
            "function static Float64 toFloat64(Object value)");
    private static final FunctionDeclaration toInt8Declaration = FunctionDeclaration.parse(
            "function static Int8 toInt8(Object value)");
    private static final FunctionDeclaration toInt16Declaration = FunctionDeclaration.parse(
            "function static Int16 toInt16(Object value)");
    private static final FunctionDeclaration toInt32Declaration = FunctionDeclaration.parse(
            "function static Int32 toInt32(Object value)");
    private static final FunctionDeclaration toInt64Declaration = FunctionDeclaration.parse(
            "function static Int64 toInt64(Object value)");
    private static final FunctionDeclaration toStringDeclaration = FunctionDeclaration.parse(
            "function static String toString(Object value)");

    @Override
    public final boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    /**
     * An unknown signature raises RuntimeException naming the signature and the class.
     */
    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        if (isFloatDeclaration.accepts(signature)) {
            return isFloatCall;
        } else if (isIntegerDeclaration.accepts(signature)) {
            return isIntegerCall;
        } else if (toFloat32Declaration.accepts(signature)) {
            return toFloat32Call;
        } else if (toFloat64Declaration.accepts(signature)) {
            return toFloat64Call;
        } else if (toInt8Declaration.accepts(signature)) {
            return toInt8Call;
        } else if (toInt16Declaration.accepts(signature)) {
            return toInt16Call;
        } else if (toInt32Declaration.accepts(signature)) {
            return toInt32Call;
        } else if (toInt64Declaration.accepts(signature)) {
            return toInt64Call;
        } else if (toStringDeclaration.accepts(signature)) {
            return toStringCall;
        } else {
            throw new RuntimeException("NativeConvert : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
        }
    }
    
    private static final FunctionCall isFloatCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectModel value = arguments[0];
            // The flag is wrapped through ObjectBoolean.getInstance rather than a constructor.
            return ObjectBoolean.getInstance(SystemConvert.isFloat(value));
        }
    };
    
    private static final FunctionCall isIntegerCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectModel value = arguments[0];
            return ObjectBoolean.getInstance(SystemConvert.isInteger(value));
        }
    };
    
    private static final FunctionCall toFloat32Call = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // The target is named by the string "Float32", which has to match a type name that
            // SystemConvert.convert recognises; the model it returns is passed back unchanged.
            return SystemConvert.convert(arguments[0], "Float32");
        }
    };
    
    private static final FunctionCall toFloat64Call = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            return SystemConvert.convert(arguments[0], "Float64");
        }
    };
    
    private static final FunctionCall toInt8Call = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // How values outside the Int8 range are handled is left entirely to
            // SystemConvert.convert; this call only selects the target.
            return SystemConvert.convert(arguments[0], "Int8");
        }
    };
    
    private static final FunctionCall toInt16Call = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            return SystemConvert.convert(arguments[0], "Int16");
        }
    };
    
    private static final FunctionCall toInt32Call = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            return SystemConvert.convert(arguments[0], "Int32");
        }
    };
    
    private static final FunctionCall toInt64Call = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            return SystemConvert.convert(arguments[0], "Int64");
        }
    };
    
    private static final FunctionCall toStringCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // Converts to text through the same convert path with target "String", not through
            // asString as Console.print does.
            return SystemConvert.convert(arguments[0], "String");
        }
    };
}
