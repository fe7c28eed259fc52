/*
 * Binds six script methods of the spatial object script class to the SpatialObject peer held
 * inside each script instance: type description, coordinate count, path length, area, overlap test
 * and coordinate reference system transformation. Each call unwraps thisObject and returns void if
 * the peer is null. Otherwise it delegates to the peer, or to the Lines and Areas helpers applied
 * to the peer's path, and wraps the result in the matching script value. getNativeFunction returns
 * the call whose parsed declaration accepts the signature and throws for any other. None of these
 * calls catch exceptions, so failures from the delegates reach the script runtime.
 */
package com.torvibex.orbit.script.natives.orbit.object.spatial;

import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * This class describes a native Spatial Object to be used in the in-built script.
 */
public final class NativeSpatialObject implements NativeFunctionClass {

    /**
     * The class name that this native class depends on
     */
    public static final String CLASSNAME = "Orbit.Object.Spatial.SpatialObject";

    /**
     * Every declaration is parsed once and shared. Those that build on CLASSNAME tie their
     * parameter and return types to this same script class.
     */
    private static final FunctionDeclaration getTypeDescriptionDeclaration = FunctionDeclaration.parse(
            "function String getTypeDescription()");
    private static final FunctionDeclaration getCoordinateCountDeclaration = FunctionDeclaration.parse(
            "function Int32 getCoordinateCount()");
    private static final FunctionDeclaration getLengthDeclaration = FunctionDeclaration.parse(
            "function Float64 getLength()");
    private static final FunctionDeclaration getAreaDeclaration = FunctionDeclaration.parse(
            "function Float64 getArea()");
    /**
     * The parameter type is CLASSNAME, so the other argument must itself be a spatial object
     * script instance.
     */
    private static final FunctionDeclaration hasOverlapDeclaration = FunctionDeclaration.parse(
            "function Boolean hasOverlap(" + CLASSNAME + " other)");
    /**
     * fromCRS comes before toCRS, and the result has the same script class as the receiver.
     */
    private static final FunctionDeclaration transformCRSDeclaration = FunctionDeclaration.parse(
            "function "+CLASSNAME + " transformCRS(String fromCRS,String toCRS)");


    //**********************************************************************************************************************************************
    //STATIC FUNCTIONS
    //**********************************************************************************************************************************************

    private static final FunctionCall getTypeDescriptionCall = new FunctionCall() {

        // A script instance can hold a null peer, which is the case checked below.
        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            SpatialObject object = ((SpatialObject) ((ObjectInstance) thisObject).getPeerObject());
            //Return if NULL
            if(object==null){
                // A null peer yields void, not an empty description.
                return  ObjectVoid.INSTANCE;
            }
            //Returning the type description
            return new ObjectString(object.getTypeDescription());

        }
    };

    /**
     * The count is the length of the array returned by listCoordinates. For example, an object
     * listing 5 coordinates returns 5.
     */
    private static final FunctionCall getCoordinateCountCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            SpatialObject object = ((SpatialObject) ((ObjectInstance) thisObject).getPeerObject());
            //Return if NULL
            if(object==null){
                // Void, not 0, so a script can tell a missing object apart from an empty one.
                return  ObjectVoid.INSTANCE;
            }
            //Returning the numbers of points
            return new ObjectInt32(object.listCoordinates().length);

        }
    };


    /**
     * The length is computed on every call from the object's path by Lines.getPathLength and is
     * not cached.
     */
    private static final FunctionCall getLengthCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            SpatialObject object = ((SpatialObject) ((ObjectInstance) thisObject).getPeerObject());
            //Return if NULL,
            if(object==null){
                return  ObjectVoid.INSTANCE;
            }
            //Calculating the length
            return new ObjectFloat64(Lines.getPathLength(object.getPath()));

        }
    };


    /**
     * The area is computed from the same path as the length, using Areas.calculateSurfaceArea.
     */
    private static final FunctionCall getAreaCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            SpatialObject object = ((SpatialObject) ((ObjectInstance) thisObject).getPeerObject());
            //Return if NULL,
            if(object==null){
                return  ObjectVoid.INSTANCE;
            }
            //Calculating the area
            return new ObjectFloat64(Areas.calculateSurfaceArea(object.getPath()));

        }
    };


    /**
     * Both the receiver and the argument are unwrapped to SpatialObject peers. args[0] must be an
     * ObjectInstance, or the cast throws.
     */
    private static final FunctionCall hasOverlapCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            SpatialObject object = ((SpatialObject) ((ObjectInstance) thisObject).getPeerObject());
            //Return if NULL,
            if(object==null){
                return  ObjectVoid.INSTANCE;
            }

            //Getting the second peer object
            SpatialObject otherGeom = ((SpatialObject) ((ObjectInstance) args[0]).getPeerObject());
            //Return if NULL,
            if(otherGeom==null){
                // If either peer is null the result is void, not false, so a script has to handle
                // three outcomes.
                return  ObjectVoid.INSTANCE;
            }
            //test if it overlaps
            return  ObjectBoolean.getInstance(object.hasObjectOverlap(otherGeom));

        }
    };

    /**
     * Delegates the coordinate reference system change to the peer and wraps the object it
     * returns.
     */
    private static final FunctionCall transformCRSCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting the peer object
            SpatialObject object = ((SpatialObject) ((ObjectInstance) thisObject).getPeerObject());
            //Return if NULL,
            if(object==null){
                return  ObjectVoid.INSTANCE;
            }

            //Getting arguments
            String fromCRS = ((ObjectString) args[0]).get();
            // Both strings are passed through unchanged to transformCRS, whose own rules decide
            // which names are valid.
            String toCRS = ((ObjectString) args[1]).get();
            //Transforming
            SpatialObject otherGeom = object.transformCRS(fromCRS, toCRS);
            //Wrapping the transformed object in the same script class
            return  new ObjectInstance(((ObjectInstance) thisObject).getClassDeclaration(), otherGeom);

        }
    };


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of the native function Class
     */
	public NativeSpatialObject() {
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //PUBLIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean acceptsClass(ClassDeclaration cls) {
        // Exact string equality with CLASSNAME.
        return cls.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration cls, FunctionSignature signature) {
        // Checked in declaration order, and the first declaration that accepts the signature wins.
        if (getTypeDescriptionDeclaration.accepts(signature)) {
            return getTypeDescriptionCall;
        }

        else if (getCoordinateCountDeclaration.accepts(signature)) {
            return getCoordinateCountCall;
        }
        else if (getLengthDeclaration.accepts(signature)) {
            return getLengthCall;
        }
        else if (getAreaDeclaration.accepts(signature)) {
            return getAreaCall;
        }
        else if (hasOverlapDeclaration.accepts(signature)) {
            return hasOverlapCall;
        }
        else if (transformCRSDeclaration.accepts(signature)) {
            return transformCRSCall;
        }

        // Reached only when none of the six declarations accepts the signature.
        throw new RuntimeException(NativeSpatialObject.class.getSimpleName() + " : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
    }
}
