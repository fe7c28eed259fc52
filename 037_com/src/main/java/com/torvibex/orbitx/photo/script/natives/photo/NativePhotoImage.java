/*
 * Connects two static script functions on the script class Photo.PhotoImage to Java image
 * routines. The script runtime first asks acceptsClass whether this class serves a given class
 * declaration, then asks getNativeFunction for the call object that matches a function signature.
 * Each call object unwraps the script arguments by position, forwards them to the Java routine and
 * wraps the returned image as a script Image.BufferedImage. If the routine throws, the error is
 * logged and the script receives void.
 */
package com.torvibex.orbitx.photo.script.natives.photo;

import com.torvibex.orbitx.photo.photo.FisheyeTools;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;

public final class NativePhotoImage implements NativeFunctionClass {

    /**
     * The script-side class name; acceptsClass matches it exactly and case-sensitively.
     */
    public static final String CLASSNAME = "Photo.PhotoImage";

    /**
     * Parsed once when the class loads. The order of parameters here must match the indexes read
     * in CUBE_TO_SPHERE_CALL.
     */
    private static final FunctionDeclaration CUBE_TO_SPHERE_SIGNATURE =
            FunctionDeclaration.parse("function static Image.BufferedImage cubeToSphere(Image.BufferedImage front,Image.BufferedImage left," +
            "Image.BufferedImage right," +
            "Image.BufferedImage back," +
            "Image.BufferedImage up," +
            "Image.BufferedImage down," +
            "Int32 color," +
            "Int32 width," +
            "Int32 height)");
    /**
     * Shared and stateless, so the same instance is returned for every matching call.
     */
    private static final FunctionCall CUBE_TO_SPHERE_CALL = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel thiz, ObjectModel[] parameters) {
            // The casts and peer lookups run before the try block, so a wrong argument type throws
            // to the caller instead of producing a void result.
            final BufferedImage front = (BufferedImage)parameters[0].getPeerObject();
            final BufferedImage left = (BufferedImage)parameters[1].getPeerObject();
            final BufferedImage right = (BufferedImage)parameters[2].getPeerObject();
            final BufferedImage back = (BufferedImage)parameters[3].getPeerObject();
            final BufferedImage up = (BufferedImage)parameters[4].getPeerObject();
            final BufferedImage down = (BufferedImage)parameters[5].getPeerObject();
            // The three integer arguments stay wrapped until get() unboxes them in the call below.
            final ObjectInt32 color = (ObjectInt32)parameters[6];
            final ObjectInt32 width = (ObjectInt32)parameters[7];
            final ObjectInt32 height = (ObjectInt32)parameters[8];
            try {
                final BufferedImage res = PhotoImageBuffer.cubeToSphere(front, left, right, back, up, down,
                        color.get(), width.get(), height.get());
                // The result is wrapped in the runtime's Image.BufferedImage declaration so the
                // script sees the return type declared in the signature.
                return new ObjectInstance(ip.getRuntime().getClassDeclaration("Image.BufferedImage"), res);
            } catch(Exception e) {
                // Any failure in the image routine is logged and turned into void instead of
                // propagating into the script runtime.
                Message.printError("NativePhotoImage", e, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    /**
     * Parameter order here must match indexes 0 to 2 read in FISHEYE_TO_PLANAR_CALL.
     */
    private static final FunctionDeclaration FISHEYE_TO_PLANAR_SIGNATURE =
            FunctionDeclaration.parse("function static Image.BufferedImage fisheyeEquisolidToPlanar(Image.BufferedImage source,Float64 scaleFocal,Float64 scaleSource)");

    private static final FunctionCall FISHEYE_TO_PLANAR_CALL = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel thiz, ObjectModel[] parameters) {
            final BufferedImage source = (BufferedImage)parameters[0].getPeerObject();
            final ObjectFloat64 focal = (ObjectFloat64)parameters[1];
            final ObjectFloat64 scale = (ObjectFloat64)parameters[2];
            try {
                // The two Float64 arguments are passed as doubles in the same order; the second
                // argument of the routine is always null from this entry point.
                final BufferedImage res = FisheyeTools.equisolidToPlanar(source, null, focal.get(), scale.get());
                return new ObjectInstance(ip.getRuntime().getClassDeclaration("Image.BufferedImage"), res);
            } catch(Exception e) {
                Message.printError("NativePhotoImage", e, "Error");
                return ObjectVoid.INSTANCE;
            }
        }
    };

    @Override
    public boolean acceptsClass(ClassDeclaration cd) {
        // Only the exact name Photo.PhotoImage is accepted; any other class declaration is left to
        // other native classes.
        return cd.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration cd, FunctionSignature fs) {
        // The signatures are tried in a fixed order, and the first one that accepts fs wins.
        if(CUBE_TO_SPHERE_SIGNATURE.accepts(fs)) {
            return CUBE_TO_SPHERE_CALL;
        }
        if(FISHEYE_TO_PLANAR_SIGNATURE.accepts(fs)) {
            return FISHEYE_TO_PLANAR_CALL;
        }
        // Any signature neither declaration accepts is an error, so a script that declares an
        // extra function on this class fails when it is resolved.
        throw new RuntimeException("NativePhotoImage : Cannot find function '"
                +fs.asString()+" in native class "+CLASSNAME);
    }

}
