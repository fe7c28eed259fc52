/*
 * Exposes one static script function that opens several image files and combines them into a
 * single grouped image for the script runtime. The runtime first calls acceptsClass to check
 * whether this class serves the script class name. It then calls getNativeFunction, which matches
 * a call signature against the one parsed declaration and returns the shared FunctionCall. That
 * call opens each path, pairs it with a geotransform, builds the grouped image and wraps it in a
 * script instance. Failures are reported and turned into a void result instead of being thrown to
 * the script.
 */
package com.torvibex.orbit.script.natives.orbit.image;

import com.torvibex.orbit.tool.image.GroupedImage;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.util.Properties;

/**
 * This class describes a native grouped image object to be used in the in-built script.
 *
 */
public final class NativeGroupedImage implements NativeFunctionClass {


    /**
     * The class name that this native class depends on
     */
    public static final String CLASSNAME = "Orbit.Image.GroupedImage";


    /**
     * Parsed once when the class loads and shared by every lookup; getNativeFunction compares
     * incoming signatures against it, so this text defines the exact name and parameter types a
     * script call must use.
     */
    private static final FunctionDeclaration openDeclaration = FunctionDeclaration.parse(
            "function static FileImage open(List<String> fileNames,String options)");



    //**********************************************************************************************************************************************
    //STATIC FUNCTIONS
    //**********************************************************************************************************************************************

    private static final FunctionCall openCall = new FunctionCall() {

        @Override
        public ObjectModel callFunction(InstructionProcessor processor,ObjectModel thisObject, ObjectModel[] args) {
            //Getting arguments
            ObjectList list = (ObjectList) args[0];
            // The options string is handed to Arguments.getProperties with ";" as the entry
            // separator and "=" as the key/value separator, and the resulting Properties go
            // unchanged to the GroupedImage constructor.
            final String str = ((ObjectString)args[1]).get();

            //Reading the options
            Properties properties = Arguments.getProperties(str,";","=");

            //Opening the image
            try {
                // Both arrays are sized from the script list and filled in the same loop, so
                // tab[i] and aff[i] always describe the same file. An empty list produces two
                // zero-length arrays that are still passed on.
                StandardImage[] tab = new StandardImage[list.size()];
                AffineTransform[] aff = new AffineTransform[tab.length];
                for (int i=0;i<tab.length;i++) {
                    FileImage fileImage = new FileImage((list.get(i)).asString());
                    tab[i] = fileImage;
                    // A georeference file found for the path takes precedence. Only when the read
                    // returns null does the loop fall back to the transform the image file itself
                    // reports.
                    aff[i] = GeoreferenceFile.read((list.get(i)).asString());
                    if (aff[i]==null) {
                        aff[i] = fileImage.getGeoTransform();
                    }
                }
                // The image array, transform array and options are passed in parallel, together
                // with the literal 0.
                GroupedImage image = new GroupedImage(tab,aff,0,properties);
                //Creating an instance of the object
                return new ObjectInstance(processor.getRuntime().getClassDeclaration("Image.FileImage"), image);
            } catch (Exception e) {
                // One bad path aborts the whole group, because every file is opened inside the
                // same try block. The script then receives void rather than a partial image.
                Message.printError(NativeGroupedImage.class.getSimpleName(), e, "Error while grouping images");
                return ObjectVoid.INSTANCE;
            }
        }
    };


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //CONSTRUCTOR
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create an instance of the native function Class
     */
    public NativeGroupedImage() {
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //PUBLIC FUNCTIONS
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean acceptsClass(ClassDeclaration cls) {
        // Plain case-sensitive string equality, so the script class name must match CLASSNAME
        // exactly.
        return cls.getClassName().equals(CLASSNAME);
    }

    @Override
    public FunctionCall getNativeFunction(ClassDeclaration cls, FunctionSignature signature) {


        // This class declares only one function, so any other signature falls through to the
        // RuntimeException below.
        if (openDeclaration.accepts(signature)) {
            return openCall;
        }

        else throw new RuntimeException(NativeGroupedImage.class.getSimpleName() + " : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);
    }
}
