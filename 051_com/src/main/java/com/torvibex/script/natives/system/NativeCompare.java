/*
 * Exposes one static script function, Compare.compare, which orders two values of any type by
 * delegating to SystemConvert.compare and wraps the int result in an Int32. Lookup follows the
 * same protocol as the other native handlers.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.SystemConvert;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Natives functions associated to the Compare class.
 */
public final class NativeCompare implements NativeFunctionClass {
    public static final String CLASSNAME = "Compare";

    private static final FunctionDeclaration compareDeclaration = FunctionDeclaration.parse(
            "function static Int32 compare(Object value1,Object value2)");

    @Override
    public final boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        // Any signature other than compare(Object,Object) ends in RuntimeException.
        if (compareDeclaration.accepts(signature)) {
            return compareCall;
        } else {
            throw new RuntimeException("NativeCompare : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
        }
    }

    private static final FunctionCall compareCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            // The sign convention and how mixed types are ordered are whatever
            // SystemConvert.compare defines; this call adds no conversion of its own.
            int result = SystemConvert.compare(arguments[0], arguments[1]);
            return new ObjectInt32(result);
        }
    };
}
