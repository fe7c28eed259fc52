/*
 * Backs the script class Orbit.DataSet.StreamDataSet with four native functions: forEachObject,
 * close, openFile and writeFile. Each function's declaration is parsed once, and getNativeFunction
 * matches a script call's signature against them and hands out the shared FunctionCall. Each
 * instance call unwraps the StreamDataSet peer held by the script ObjectInstance. Failures inside
 * a call are logged and turned into Void, so a script sees no exception; only an unknown signature
 * throws, and it does so when the function is resolved.
 */
package com.torvibex.orbit.script.natives.orbit.dataset;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.WrapperStreamDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableList;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.argument.PropertyLine;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class NativeStreamDataSet implements NativeFunctionClass {

    /**
     * Compared by acceptsClass and also used by openFile to find the class declaration for the
     * object it returns.
     */
    public static final String CLASSNAME = "Orbit.DataSet.StreamDataSet";

    private static final FunctionDeclaration forEachObjectDeclaration = FunctionDeclaration.parse(
            "function Void forEachObject(Int64 modelId,CodeBlock operation)");

    private static final FunctionDeclaration closeDeclaration = FunctionDeclaration.parse(
            "function Void close()");

    private static final FunctionDeclaration openFileDeclaration = FunctionDeclaration.parse(
            "function static StreamDataSet openFile(String fileName)");

    private static final FunctionDeclaration writeFileDeclaration = FunctionDeclaration.parse(
            "function Void writeFile(String fileName,String writeOptions)");

    /**
     * Fetches the content of one model; an unknown id gives a null iterator and an immediate Void.
     * The model is then read block by block until nextBlock returns null, and the code block is
     * evaluated once for each object, with that object bound to the block's first parameter.
     */
    private static final FunctionCall forEachObjectCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel targetObject, ObjectModel[] arguments) {
            StreamDataSet peer = (StreamDataSet) ((ObjectInstance) targetObject).getPeerObject();
            long modelId = ((ObjectInt64) arguments[0]).get();
            ObjectCodeBlock codeBlock = (ObjectCodeBlock) (Object) arguments[1];

            try {
                ModelIterator iterator = peer.getModelContent(modelId);
                if (iterator == null) { // No model corresponding to this id
                    return ObjectVoid.INSTANCE;
                }
                ModelDefinition metaModel = iterator.getModelDefinition();
                // One Variable is reused for every object and only its value is replaced, so the
                // code block must not keep the variable and expect earlier objects.
                VariableList variables = new VariableList(1);
                Variable variable = new Variable(codeBlock.getCodeBlock().getDeclaration().getArgument(0),null);
                variables.setVariable(0, variable);
                // Objects are handed to the script as instances of the SpatialInformationObject
                // script class, which must already be declared in the runtime.
                ClassDeclaration classDeclaration = processor.getRuntime().getClassDeclaration("Orbit.Object.SpatialInformationObject");
                Model model;
                while ((model=iterator.nextBlock())!=null) {
                    for (int i=0;i<model.getObjectCount();i++) {
                        SpatialInformationObject object = model.getObject(i);
                        // The peer is cast to DataSet here, so a peer that is only a StreamDataSet
                        // fails with a ClassCastException, which is logged and gives Void.
                        DataSetObject peerObject = new DataSetObject((DataSet) peer, metaModel, object);
                        variable.setValue(new ObjectInstance(classDeclaration, peerObject));
                        codeBlock.evaluate(processor, variables);
                    }
                }
                iterator.close();
                return ObjectVoid.INSTANCE;
            } catch(Exception ex) {
                Message.printError("NativeStreamDataSet", ex, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    private static final FunctionCall closeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel targetObject, ObjectModel[] arguments) {
            StreamDataSet peer = (StreamDataSet) ((ObjectInstance) targetObject).getPeerObject();
            try {
                peer.close();
                return ObjectVoid.INSTANCE;
            } catch(Exception ex) {
                Message.printError("NativeStreamDataSet", ex, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    /**
     * Static function: targetObject is not read. The opened I_DataSet becomes the peer of a new
     * StreamDataSet script object. If opening fails, the script receives Void instead of an
     * instance.
     */
    private static final FunctionCall openFileCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel targetObject, ObjectModel[] arguments) {
            ObjectString fileName = (ObjectString) arguments[0];
            try {
                I_DataSet dataSet = OrbitClientFactory.openDataSet(fileName.get());
                return new ObjectInstance(processor.getRuntime().getClassDeclaration(CLASSNAME),dataSet);
            } catch(Exception ex) {
                Message.printError("NativeStreamDataSet", ex, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    /**
     * Writes the peer through a WrapperStreamDataSet, then writes a text file beside it, named by
     * FileSystem.replaceExtension with "ord". The options string is parsed as "key=value" pairs
     * separated by ";", and only DataSetCRS is copied. For example, "DataSetCRS=abc;x=1" gives the
     * single line "DataSetCRS=abc"; with no DataSetCRS the file is written with no lines.
     */
    private static final FunctionCall writeFileCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel targetObject, ObjectModel[] arguments) {
            StreamDataSet peer = (StreamDataSet) ((ObjectInstance) targetObject).getPeerObject();
            ObjectString fileName = (ObjectString) arguments[0];
            ObjectString writeOptions = (ObjectString) arguments[1];
            try {
                File parent = (new File(fileName.get())).getParentFile();
                // Missing parent directories are created first, so a data set can be written into
                // a folder that does not exist yet; a bare file name has no parent and skips this
                // step.
                if (parent != null && parent.exists() == false) {
                    parent.mkdirs();
                }
                WrapperStreamDataSet streamDataSet = new WrapperStreamDataSet(peer);
                OrbitClientFactory.writeDataSet(fileName.get(), streamDataSet);
                // A script may pass no options string; it is replaced by an ObjectString holding
                // null before being handed to PropertyLine.read.
                if (writeOptions == null) {
                    writeOptions = new ObjectString(null);
                }
                Properties properties = PropertyLine.read(writeOptions.get(), "=", ";");
                String targetCRS = properties.getProperty("DataSetCRS");
                ArrayList<String> lines = new ArrayList<>();
                if (targetCRS != null) {
                    lines.add("DataSetCRS="+targetCRS);
                }
                String ordFileName = FileSystem.replaceExtension(fileName.get(), "ord");
                FileSystem.writeWholeTextFile(ordFileName, lines);
                return ObjectVoid.INSTANCE;
            } catch(Exception ex) {
                Message.printError("NativeStreamDataSet", ex, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    /**
     * Exact, case-sensitive match on the full script class name.
     */
    public final boolean acceptsClass(ClassDeclaration declaration) {
        return declaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        if (forEachObjectDeclaration.accepts(signature)) {
            return forEachObjectCall;
        }
        if (closeDeclaration.accepts(signature)) {
            return closeCall;
        }
        if (openFileDeclaration.accepts(signature)) {
            return openFileCall;
        }
        if (writeFileDeclaration.accepts(signature)) {
            return writeFileCall;
        }
        throw new RuntimeException("NativeStreamDataSet : Cannot find function '"+signature.asString()+" in native class "+CLASSNAME);
    }
}
