/*
 * Exposes a single static script function that wraps a stream data set and a ModificationList in a
 * ModifiedDataSet. It hands the result back as an Orbit.DataSet.StreamDataSet instance so scripts
 * can keep using it wherever a stream data set is expected.
 */
package com.torvibex.orbit.script.natives.orbit.dataset.modify;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.modify.ModificationList;
import com.torvibex.orbit.core.dataset.modify.ModifiedDataSet;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

public final class NativeModifiedDataSet implements NativeFunctionClass {

    public static final String CLASSNAME = "Orbit.DataSet.Modify.ModifiedDataSet";

    private static final FunctionDeclaration modifyDeclaration;

    static {
        modifyDeclaration = FunctionDeclaration.parse("function static Orbit.DataSet.StreamDataSet modify(Orbit.DataSet.StreamDataSet dataSet,Orbit.DataSet.Modify.ModificationList modifications)");
    }

    private static final FunctionCall modifyCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            // Both casts run outside the try, so wrong argument types still throw
            // ClassCastException instead of being logged.
            StreamDataSet dataSet = (StreamDataSet) ((ObjectInstance) arguments[0]).getPeerObject();
            ModificationList modifications = (ModificationList) ((ObjectInstance) arguments[1]).getPeerObject();
            // Unlike transformCoordinates in NativeModificationList, a failure here does not end
            // the script: the exception is logged and void is returned, so the caller has to check
            // for a void result.
            try {
                ModifiedDataSet modifiedDataSet = new ModifiedDataSet(dataSet, modifications);
                // The result is typed as the general StreamDataSet class, not as ModifiedDataSet,
                // so it can be passed back into modify or merge.
                return new ObjectInstance(processor.getRuntime().getClassDeclaration("Orbit.DataSet.StreamDataSet"), modifiedDataSet);
            } catch (Exception e) {
                Message.printError("NativeModifiedDataSet", e, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    @Override
    public boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature functionSignature) {
        // The only supported signature; any other request throws at lookup.
        if (modifyDeclaration.accepts(functionSignature))
            return modifyCall;
        throw new RuntimeException("NativeModifiedDataSet : Cannot find function '" + functionSignature.asString() + " in native class " + CLASSNAME);
    }
}
