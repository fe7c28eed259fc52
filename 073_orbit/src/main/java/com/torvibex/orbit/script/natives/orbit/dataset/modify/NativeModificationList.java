/*
 * Exposes a script class whose objects wrap a native ModificationList and lets scripts build that
 * list step by step. The static create function makes the list and wraps it as the peer object of
 * a script instance. Each instance function unwraps that peer, converts its script arguments to
 * Java values, builds one modification object and passes it to the list's add method in the order
 * the script calls them. The runtime finds the right handler through getNativeFunction, which
 * matches the requested signature against declarations parsed once when the class loads.
 */
package com.torvibex.orbit.script.natives.orbit.dataset.modify;

import com.torvibex.orbit.core.dataset.modify.ChangeAttribute;
import com.torvibex.orbit.core.dataset.modify.ClipByArea;
import com.torvibex.orbit.core.dataset.modify.ClipByAttributeValue;
import com.torvibex.orbit.core.dataset.modify.ConvertCRS;
import com.torvibex.orbit.core.dataset.modify.FilterAttributes;
import com.torvibex.orbit.core.dataset.modify.ModificationList;
import com.torvibex.orbit.core.dataset.modify.TransformCoordinates;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

public final class NativeModificationList implements NativeFunctionClass {

    /**
     * Script-side class name; acceptsClass matches it exactly and create uses it to look up the
     * class declaration for new instances.
     */
    public static final String CLASSNAME = "Orbit.DataSet.Modify.ModificationList";

    /**
     * Signatures parsed once in the static block and shared by every lookup in getNativeFunction;
     * each one pairs with the FunctionCall of the same stem below.
     */
    private static final FunctionDeclaration createDeclaration;
    private static final FunctionDeclaration clipByAreaDeclaration;
    private static final FunctionDeclaration convertCrsDeclaration;
    private static final FunctionDeclaration transformCoordinatesDeclaration;
    private static final FunctionDeclaration filterAttributesDeclaration;
    private static final FunctionDeclaration clipByAttributeValuesDeclaration;
    private static final FunctionDeclaration changeAttributeDeclaration;

    static {
        createDeclaration = FunctionDeclaration.parse("function static ModificationList create()");
        clipByAreaDeclaration = FunctionDeclaration.parse("function Void clipByArea(Orbit.Object.Spatial.SpatialObject area)");
        convertCrsDeclaration = FunctionDeclaration.parse("function Void convertCRS(String fromCRS,String toCRS)");
        transformCoordinatesDeclaration = FunctionDeclaration.parse("function Void transformCoordinates(String transformFileName)");
        filterAttributesDeclaration = FunctionDeclaration.parse("function Void filterAttributes(Int64 modelId,String attributeSetName,List<String> attributeNames,Boolean retain)");
        clipByAttributeValuesDeclaration = FunctionDeclaration.parse("function Void clipByAttributeValues(String attributeSetName,String attributeName,String compareMethod,List<String> attributeValues)");
        changeAttributeDeclaration = FunctionDeclaration.parse("function Void changeAttribute(Int64 modelId,String attributeSetName,String attributeName,String newAttributeName,String newAttributeType)");
    }

    /**
     * Static factory that ignores instance and arguments and always returns a fresh, empty list
     * wrapped in a script object.
     */
    private static final FunctionCall createCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList result = new ModificationList();
            // The peer object set here is what every other handler casts back to ModificationList,
            // so instances must come from this call for those casts to succeed.
            return new ObjectInstance(processor.getRuntime().getClassDeclaration(CLASSNAME), result);
        }
    };
    /**
     * Handlers from here on depend on instance being an ObjectInstance whose peer is a
     * ModificationList; any other receiver fails with a ClassCastException before anything is
     * added.
     */
    private static final FunctionCall clipByAreaCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList modifications = (ModificationList) ((ObjectInstance) instance).getPeerObject();
            // The argument's peer is cast to SpatialArea, so a SpatialObject argument with a
            // different peer type throws ClassCastException here.
            SpatialArea area = (SpatialArea) ((ObjectInstance) arguments[0]).getPeerObject();
            modifications.add(new ClipByArea(area));
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall convertCrsCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList modifications = (ModificationList) ((ObjectInstance) instance).getPeerObject();
            // Argument order follows the declaration: arguments[0] is the source CRS and
            // arguments[1] the target CRS.
            String fromCrs = ((ObjectString) arguments[0]).get();
            String toCrs = ((ObjectString) arguments[1]).get();
            modifications.add(new ConvertCRS(fromCrs, toCrs));
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall transformCoordinatesCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList modifications = (ModificationList) ((ObjectInstance) instance).getPeerObject();
            String transformFileName = ((ObjectString) arguments[0]).get();
            // Exceptions from the TransformCoordinates constructor are logged and rethrown as a
            // RuntimeException. In that case nothing is added to the list, and the script fails.
            try {
                modifications.add(new TransformCoordinates(transformFileName));
            } catch (Exception e) {
                Message.printError("NativeModificationList", e, "Error");
                throw new RuntimeException("NativeModificationList : Cannot create coordinate transform from '" + transformFileName + "'", e);
            }
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall filterAttributesCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList modifications = (ModificationList) ((ObjectInstance) instance).getPeerObject();
            long modelId = ((ObjectInt64) arguments[0]).get();
            String attributeSetName = ((ObjectString) arguments[1]).get();
            // The script list is flattened to a String array before it reaches FilterAttributes.
            String[] attributeNames = ((ObjectList) arguments[2]).getAllStrings();
            // Passed through unchanged; what true versus false does is decided by
            // FilterAttributes.
            boolean retain = ((ObjectBoolean) arguments[3]).get();
            modifications.add(new FilterAttributes(modelId, attributeSetName, attributeNames, retain));
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall clipByAttributeValuesCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList modifications = (ModificationList) ((ObjectInstance) instance).getPeerObject();
            String attributeSetName = ((ObjectString) arguments[0]).get();
            String attributeName = ((ObjectString) arguments[1]).get();
            String compareMethod = ((ObjectString) arguments[2]).get();
            // Same flattening as filterAttributes; compareMethod travels as a plain string and is
            // not checked here.
            String[] attributeValues = ((ObjectList) arguments[3]).getAllStrings();
            modifications.add(new ClipByAttributeValue(attributeSetName, attributeName, compareMethod, attributeValues));
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall changeAttributeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel instance, ObjectModel[] arguments) {
            ModificationList modifications = (ModificationList) ((ObjectInstance) instance).getPeerObject();
            long modelId = ((ObjectInt64) arguments[0]).get();
            String attributeSetName = ((ObjectString) arguments[1]).get();
            String attributeName = ((ObjectString) arguments[2]).get();
            // A void script argument turns into null instead of failing the ObjectString cast.
            // Example: changeAttribute(3, "set", "a", void, "String") passes newAttributeName =
            // null and newAttributeType = "String" to ChangeAttribute.
            String newAttributeName = arguments[3].isVoid() ? null : ((ObjectString) arguments[3]).get();
            String newAttributeType = arguments[4].isVoid() ? null : ((ObjectString) arguments[4]).get();
            modifications.add(new ChangeAttribute(modelId, attributeSetName, attributeName, newAttributeName, newAttributeType));
            return ObjectVoid.INSTANCE;
        }
    };

    @Override
    public boolean acceptsClass(ClassDeclaration classDeclaration) {
        // Only the exact fully qualified name is accepted; no prefix or case-insensitive matching.
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature functionSignature) {
        if (createDeclaration.accepts(functionSignature))
            return createCall;
        if (clipByAreaDeclaration.accepts(functionSignature))
            return clipByAreaCall;
        if (convertCrsDeclaration.accepts(functionSignature))
            return convertCrsCall;
        if (transformCoordinatesDeclaration.accepts(functionSignature))
            return transformCoordinatesCall;
        if (filterAttributesDeclaration.accepts(functionSignature))
            return filterAttributesCall;
        if (clipByAttributeValuesDeclaration.accepts(functionSignature))
            return clipByAttributeValuesCall;
        if (changeAttributeDeclaration.accepts(functionSignature))
            return changeAttributeCall;
        throw new RuntimeException("NativeModificationList : Cannot find function '" + functionSignature.asString() + " in native class " + CLASSNAME);
    }
}
