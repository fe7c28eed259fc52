/*
 * Exposes one static script function that merges a script list of stream data sets into a single
 * MergedStreamDataSet. The list elements are unwrapped to their native peers, and the result is
 * wrapped again as an Orbit.DataSet.StreamDataSet instance. Construction failures are logged and
 * reported to the script as void rather than thrown.
 */
package com.torvibex.orbit.script.natives.orbit.dataset.transform;

import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedStreamDataSet;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

public final class NativeMergedStreamDataSet implements NativeFunctionClass {

    public static final String CLASSNAME = "Orbit.DataSet.Transform.MergedStreamDataSet";

    private static final FunctionDeclaration mergeDeclaration;

    static {
        mergeDeclaration = FunctionDeclaration.parse("function static Orbit.DataSet.StreamDataSet merge(List<Orbit.DataSet.StreamDataSet> dataSets)");
    }

    private static final FunctionCall mergeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ObjectList dataSetList = (ObjectList) arguments[0];
            // The array keeps the list's element order; an empty script list gives a zero-length
            // array, which is still passed to the constructor.
            StreamDataSet[] dataSets = new StreamDataSet[dataSetList.size()];
            for (int i = 0; i < dataSets.length; i++)
                dataSets[i] = (StreamDataSet) ((ObjectInstance) dataSetList.get(i)).getPeerObject();
            // Exceptions from the constructor or the class lookup are logged and turned into a
            // void return, so a failed merge does not stop the script.
            try {
                MergedStreamDataSet mergedDataSet = new MergedStreamDataSet(dataSets);
                return new ObjectInstance(processor.getRuntime().getClassDeclaration("Orbit.DataSet.StreamDataSet"), mergedDataSet);
            } catch (Exception e) {
                Message.printError("NativeMergedStreamDataSet", e, "Error");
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
        // Any other signature throws a RuntimeException naming the requested signature.
        if (mergeDeclaration.accepts(functionSignature))
            return mergeCall;
        throw new RuntimeException("NativeMergedStreamDataSet : Cannot find function '" + functionSignature.asString() + " in native class " + CLASSNAME);
    }
}
