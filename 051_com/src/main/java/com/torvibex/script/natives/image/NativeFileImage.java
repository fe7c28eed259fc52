/*
 * Exposes a file-backed image, possibly with several resolution levels, to scripts as
 * Image.FileImage. open builds a FileImageMR and stores it as the peer of a new instance; the
 * other instance functions cast that peer to StandardImage to query it, copy regions from it,
 * write it to another file or close it. read hands regions back as Image.BufferedImage instances,
 * so NativeBufferedImage's functions then operate on them. getNativeFunction maps each script
 * signature to its stateless FunctionCall by testing the parsed declarations in turn.
 */
package com.torvibex.script.natives.image;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.FileImageMR;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.util.Properties;

public final class NativeFileImage implements NativeFunctionClass {
    /**
     * Script-side class name, used by acceptsClass and to look up the ClassDeclaration for
     * instances created by open.
     */
    public static final String CLASSNAME = "Image.FileImage";

    private static final FunctionDeclaration openDeclaration = FunctionDeclaration.parse("function static FileImage open(String fileName)");
    private static final FunctionDeclaration closeDeclaration = FunctionDeclaration.parse("function Void close()");
    private static final FunctionDeclaration getLevelCountDeclaration = FunctionDeclaration.parse("function Int32 getLevelCount()");
    private static final FunctionDeclaration getWidthDeclaration = FunctionDeclaration.parse("function Int32 getWidth()");
    private static final FunctionDeclaration getHeightDeclaration = FunctionDeclaration.parse("function Int32 getHeight()");
    /**
     * The level argument selects a resolution level, with 0 handled separately from the others in
     * readCall.
     */
    private static final FunctionDeclaration readDeclaration = FunctionDeclaration.parse("function BufferedImage read(Int32 level,Int32 x,Int32 y,Int32 width,Int32 height)");
    /**
     * Unlike the BufferedImage version, this writeToFile returns a String describing the outcome
     * instead of Void.
     */
    private static final FunctionDeclaration writeToFileDeclaration = FunctionDeclaration.parse("function String writeToFile(String fileName,String writeOptions)");

    private static final FunctionCall openCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            String fileName = ((ObjectString)arguments[0]).get();

            try {
                // The FileImageMR becomes the peer of the returned instance; every later instance
                // function reads it back through getPeerObject.
                FileImageMR fi = new FileImageMR(fileName);
                return new ObjectInstance(ip.getRuntime().getClassDeclaration(CLASSNAME), fi);
            }catch (Exception e){
                // Any exception from the constructor is reported through printError together with
                // the exception and turned into Void.
                Message.printError("NativeFileImage", e, "Error while opening image '"+fileName+"'");
                return ObjectVoid.INSTANCE;
            }
        }
    };
    private static final FunctionCall closeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            StandardImage sImage = (StandardImage)parent.getPeerObject();
            // The peer stays attached to the instance after closing; nothing here clears it.
            sImage.close(true);
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall getLevelCountCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            StandardImage sImage = (StandardImage)parent.getPeerObject();
            try{
                // Only a StandardImageMR peer can report more than one level; any other peer
                // reports 1, and so does an exception while counting.
                if (sImage instanceof StandardImageMR) {
                    StandardImageMR sImageMR = (StandardImageMR) sImage;
                    return new ObjectInt32(sImageMR.getLevelCount());
                }
                return new ObjectInt32(1);
            }catch (Exception e){
                Message.printError("NativeFileImage", e, "Error while getting level count of image");
                return new ObjectInt32(1);
            }
        }
    };
    private static final FunctionCall getWidthCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            StandardImage sImage = (StandardImage)parent.getPeerObject();
            return new ObjectInt32(sImage.getWidth());
        }
    };
    private static final FunctionCall getHeightCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            StandardImage sImage = (StandardImage)parent.getPeerObject();
            return new ObjectInt32(sImage.getHeight());
        }
    };
    private static final FunctionCall readCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            StandardImage sImage = (StandardImage)parent.getPeerObject();
            int level = ((ObjectInt32)arguments[0]).get();
            int x = ((ObjectInt32)arguments[1]).get();
            int y = ((ObjectInt32)arguments[2]).get();
            int width = ((ObjectInt32)arguments[3]).get();
            int height = ((ObjectInt32)arguments[4]).get();

            try {
                BufferedImage bImage;
                // Level 0 is read through grab on the image itself, which works for any
                // StandardImage; other levels need the StandardImageMR cast, which throws
                // ClassCastException for other peers and is caught below as Void.
                if (level==0){
                    ImageSampleRaster r = sImage.grab(x, y, width, height);
                    bImage = r.asBufferedImage();
                    // Each raster is closed once its content has been turned into a BufferedImage.
                    r.close();
                }else{
                    StandardImageMR smMR = (StandardImageMR)sImage;
                    ImageSampleRaster r = smMR.grabLevel(level, x, y, width, height);
                    bImage = r.asBufferedImage();
                    r.close();
                }
                // The region is wrapped with NativeBufferedImage.CLASSNAME, not this class's name,
                // so the script receives an Image.BufferedImage.
                return new ObjectInstance(ip.getRuntime().getClassDeclaration(NativeBufferedImage.CLASSNAME), bImage);
            }catch (Exception e){
                Message.printError("NativeFileImage", e, "Error while reading part of image");
                return ObjectVoid.INSTANCE;
            }
        }
    };
     private static final FunctionCall writeToFileCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            StandardImage sImage = (StandardImage)parent.getPeerObject();
            String fileName = ((ObjectString)arguments[0]).get();
            String writeOptions = ((ObjectString)arguments[1]).get();

            // Option parsing sits outside the try, so an exception from it reaches the runtime
            // instead of becoming an error string.
            Properties properties = Arguments.getProperties(writeOptions, ";", "=");
            try {
                WriteStatus ws = ImageWriteManager.write(fileName, sImage, properties, null);
                // The returned string is the status error message, or an empty string when the
                // writer returned no status; an exception turns into a message built from its
                // text.
                String errorMessage = ws==null ? "" : ws.getErrorMessage();
                return new ObjectString(errorMessage);
            } catch (Exception e) {
                Message.printError("NativeFileImage", e, "Error while writing image to '"+fileName+"'");
                return new ObjectString("Error while writing image to '"+fileName+"' : "+e.getMessage());
            }
        }
     };

    /**
     * return true if manager can handle given class declaration
     *
     * @param c class to be tested
     * @return true if given class can be handled by manager
     */
    @Override
    public final boolean acceptsClass(ClassDeclaration c){
        // Exact, case-sensitive comparison with the script class name.
        return c.getClassName().equals(CLASSNAME);
    }

    /**
     * Return function call of the given declaration
     *
     * @param c class in which function is defined
     * @param functionDeclaration function declaration
     * @return function call, thrown runtime exception if call not found
     */
    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration c, FunctionSignature functionDeclaration){
        // Declarations are tried in this order and the first whose accepts matches wins.
        if (openDeclaration.accepts(functionDeclaration))
            return openCall;
        if (closeDeclaration.accepts(functionDeclaration))
            return closeCall;
        if (getLevelCountDeclaration.accepts(functionDeclaration))
            return getLevelCountCall;
        if (getWidthDeclaration.accepts(functionDeclaration))
            return getWidthCall;
        if (getHeightDeclaration.accepts(functionDeclaration))
            return getHeightCall;
        if (readDeclaration.accepts(functionDeclaration))
            return readCall;
        if (writeToFileDeclaration.accepts(functionDeclaration))
            return writeToFileCall;
        // An unmatched signature throws instead of returning null.
        throw new RuntimeException("NativeFileImage : Cannot find function '"+functionDeclaration.asString()+" in native class "+CLASSNAME);
    }
}
