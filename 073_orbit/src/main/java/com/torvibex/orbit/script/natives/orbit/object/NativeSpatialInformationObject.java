/*
 * Binds five script methods of the spatial information object script class to Java code that works
 * on the DataSetObject peer held inside each script instance. getNativeFunction picks the
 * FunctionCall whose parsed declaration accepts the requested signature. Each call unwraps
 * thisObject to reach the peer, then reads its object id or spatial object, or reads and writes
 * named attributes through the peer's dataset and model. The three attribute calls catch every
 * exception, print it and return void, so a script sees the same void for missing data as for a
 * failure. The calls hold no state of their own and are shared by all instances.
 */
package com.torvibex.orbit.script.natives.orbit.object;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

/**
 * This class defines the native functions of the Orbit.Object.SpatialInformationObject script class
 */
public final class NativeSpatialInformationObject implements NativeFunctionClass {
    /**
     * The class name that this native class depends on
     */
    public static final String CLASSNAME = "Orbit.Object.SpatialInformationObject";

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //DECLARATION
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static final FunctionDeclaration getObjectIdDeclaration = FunctionDeclaration.parse(
            "function Int64 getObjectId()");
    /**
     * The returned script type name here is resolved at call time to the full spatial object
     * class, whose methods NativeSpatialObject supplies.
     */
    private static final FunctionDeclaration getSpatialObjectDeclaration = FunctionDeclaration.parse(
            "function SpatialObject getSpatialObject()");
    /**
     * All three attribute declarations take the attribute set name first and the attribute name
     * second, and the call bodies read args[0] and args[1] in that same order.
     */
    private static final FunctionDeclaration getAttributeStringDeclaration = FunctionDeclaration.parse(
            "function String getAttributeString(String attributeSetName,String attributeName)");
    private static final FunctionDeclaration setAttributeStringDeclaration = FunctionDeclaration.parse(
            "function Void setAttributeString(String attributeSetName,String attributeName,String attributeValue)");
    private static final FunctionDeclaration getAttributeStringsDeclaration = FunctionDeclaration.parse(
            "function List<String> getAttributeStrings(String attributeSetName,String attributeName)");




    //**********************************************************************************************************************************************
    //STATIC FUNCTIONS
    //**********************************************************************************************************************************************

    private static final FunctionCall getObjectIdCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel thisObject, ObjectModel[] args) {
            // No null or type check is made here: thisObject must be an ObjectInstance whose peer
            // is a DataSetObject. Otherwise the cast throws, and this call does not catch it.
            DataSetObject object = (DataSetObject) ((ObjectInstance) thisObject).getPeerObject();
            // The id is returned as a 64-bit script integer wrapping whatever getObjectId yields.
            return new ObjectInt64(object.getObject().getObjectId());
        }
    };

    private static final FunctionCall getSpatialObjectCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel thisObject, ObjectModel[] args) {
            DataSetObject object = (DataSetObject) ((ObjectInstance) thisObject).getPeerObject();
            // The class name used here matches NativeSpatialObject.CLASSNAME, so script calls on
            // the returned value dispatch to that native class. A null spatial object is still
            // wrapped, and those calls then return void.
            return new ObjectInstance(processor.getRuntime().getClassDeclaration("Orbit.Object.Spatial.SpatialObject"), object.getObject().getSpatialObject());
        }
    };

    private static final FunctionCall getAttributeStringCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            DataSetObject object =(DataSetObject) ((ObjectInstance) thisObject).getPeerObject();
            //Getting arguments
            String arg0 = ((ObjectString) args[0]).get();
            // arg0 names the attribute set and arg1 names the attribute within it.
            String arg1 = ((ObjectString) args[1]).get();


            try{
                // The lookup by names is delegated to the wrapped object, using the dataset and
                // model of the same peer.
                Object val = object.getObject().getNamedAttributeValue(object.getDataSet(),object.getModel(),arg0, arg1);
                // A null value becomes void rather than an empty string, which lets a script tell
                // an absent value apart from an empty one.
                if(val==null)
                    return  ObjectVoid.INSTANCE;
                else{
                    // Whatever Java type the stored value has, the script receives its toString
                    // form.
                    return  new ObjectString(val.toString());
                }
            }
            catch(Exception e){
                // Any exception is printed with the generic text "Error" and converted to void, so
                // a script cannot distinguish a failure from a missing value.
                Message.printError(NativeSpatialInformationObject.class.getSimpleName(), e, "Error");
                return  ObjectVoid.INSTANCE;
            }

        }
    };

    /**
     * Writes one attribute by converting a string through the attribute's own definition. Every
     * exit path, including success and each not-found case, returns void.
     */
    private static final FunctionCall setAttributeStringCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            DataSetObject object =(DataSetObject) ((ObjectInstance) thisObject).getPeerObject();
            //Getting arguments
            String arg0 = ((ObjectString) args[0]).get();
            // arg0 is the set name, arg1 the attribute name and arg2 the new value as text.
            String arg1 = ((ObjectString) args[1]).get();
            String arg2 = ((ObjectString) args[2]).get();

            // Each lookup below can fail silently by returning void, in this order: unknown set,
            // unknown attribute, then no attribute set on the object.
            try{

                // The set is resolved by name in the peer's model, not in the data, so it fails
                // only when the model has no such set.
                AttributeSetDefinition set = object.getModel().findAttributeSet(arg0);
                if(set==null)
                    return  ObjectVoid.INSTANCE;

                // A negative index means the set has no attribute with that name.
                int attributeIndex= set.indexOf(arg1);
                if(attributeIndex<0)
                    return  ObjectVoid.INSTANCE;

                AttributeDefinition attribute = set.get(attributeIndex);

                // The object can carry several attribute sets of this definition. Only the first
                // one is written, and when there are none nothing is written at all.
                AttributeSet[] sets = object.getObject().getAttributeSets(object.getDataSet(), object.getModel(), set);
                if (sets.length == 0) return ObjectVoid.INSTANCE;
                AttributeSet attset = sets[0];
                // valueFromString turns the text into the attribute's typed value. If that
                // conversion throws, the catch below reports it and the set stays unchanged.
                attset.setObject(set,attributeIndex,attribute.valueFromString(arg2));

                return  ObjectVoid.INSTANCE;
            }
            catch(Exception e){
                Message.printError(NativeSpatialInformationObject.class.getSimpleName(), e, "Error");
                return  ObjectVoid.INSTANCE;
            }

        }
    };

    /**
     * The same lookup as getAttributeString, but it returns every value of the named attribute as
     * a script list of strings.
     */
    private static final FunctionCall getAttributeStringsCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            DataSetObject object =(DataSetObject) ((ObjectInstance) thisObject).getPeerObject();
            //Getting arguments
            String arg0 = ((ObjectString) args[0]).get();
            String arg1 = ((ObjectString) args[1]).get();


            try{
                // A null result means nothing was found and gives void. An empty array instead
                // gives an empty list.
                Object[] val = object.getObject().getNamedAttributeValues(object.getDataSet(),object.getModel(), arg0, arg1);
                if(val==null)
                    return  ObjectVoid.INSTANCE;
                else{
                    // The list is typed "String" so that it matches the List<String> return type
                    // in the declaration. Each element is the toString of the corresponding value,
                    // kept in array order.
                    ObjectList listValues = new ObjectList("String");
                    for(Object o : val)
                        listValues.add(new ObjectString(o.toString()));

                    return listValues;
                }
            }
            catch(Exception e){
                Message.printError(NativeSpatialInformationObject.class.getSimpleName(), e, "Error");
                return  ObjectVoid.INSTANCE;
            }

        }
    };





    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of the native function Class
     */
    public NativeSpatialInformationObject() {
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //PUBLIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean acceptsClass(ClassDeclaration cls) {
        // Exact, case-sensitive equality with CLASSNAME.
        return cls.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration cls, FunctionSignature signature) {
        // The declarations are tried in sequence and the first one that accepts the signature
        // wins. A signature that none of the five accepts reaches the throw at the end.
        if (getObjectIdDeclaration.accepts(signature))
            return getObjectIdCall;
        else if (getSpatialObjectDeclaration.accepts(signature))
            return getSpatialObjectCall;
        else if (getAttributeStringDeclaration.accepts(signature))
            return getAttributeStringCall;
        else if (setAttributeStringDeclaration.accepts(signature))
            return setAttributeStringCall;
        else if (getAttributeStringsDeclaration.accepts(signature))
            return getAttributeStringsCall;
        // An unknown function name surfaces as an unchecked exception during lookup, not as void
        // at call time.
        throw new RuntimeException(NativeSpatialInformationObject.class.getSimpleName() + " : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
    }


}
