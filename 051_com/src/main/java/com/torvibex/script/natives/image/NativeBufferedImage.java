/*
 * Exposes a java.awt.image.BufferedImage to scripts as the native class Image.BufferedImage. Each
 * script function has a parsed FunctionDeclaration and a stateless FunctionCall. getNativeFunction
 * matches an incoming signature against the declarations and returns the matching call, which the
 * runtime invokes with the receiver as parent and the script values as arguments. Instance
 * functions work on the BufferedImage stored as the receiver's peer object, while factories and
 * image-producing functions wrap a BufferedImage in a new ObjectInstance of this class. Decoding,
 * file reading and file writing print a message and return Void on failure; pixel functions have
 * no try block, so their exceptions reach the runtime.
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
import com.torvibex.script.natives.system.SByteArray;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Properties;

public final class NativeBufferedImage implements NativeFunctionClass {
    /**
     * Script-side class name, used by acceptsClass and to look up the ClassDeclaration when
     * wrapping result images; NativeFileImage also uses it to wrap the regions it reads.
     */
    public static final String CLASSNAME = "Image.BufferedImage";

    /**
     * Each declaration is parsed once when the class loads, and getNativeFunction tests them with
     * accepts, so these signature strings decide which script call reaches which FunctionCall
     * below.
     */
    private static final FunctionDeclaration createDeclaration = FunctionDeclaration.parse("function static BufferedImage create(Int32 width,Int32 height,Int32 color)");
    private static final FunctionDeclaration readFromByteBufferDeclaration = FunctionDeclaration.parse("function static BufferedImage readFromByteBuffer(String imageType,ByteBuffer imageData)");
    private static final FunctionDeclaration readFromFileDeclaration = FunctionDeclaration.parse("function static BufferedImage readFromFile(String fileName)");
    private static final FunctionDeclaration writeToFileDeclaration = FunctionDeclaration.parse("function Void writeToFile(String fileName,String writeOptions)");
    private static final FunctionDeclaration getWidthDeclaration = FunctionDeclaration.parse("function Int32 getWidth()");
    private static final FunctionDeclaration getHeightDeclaration = FunctionDeclaration.parse("function Int32 getHeight()");
    /**
     * Despite its name, getColor returns Void and delivers the pixel through its third argument,
     * which acts as an output parameter.
     */
    private static final FunctionDeclaration getColorDeclaration = FunctionDeclaration.parse("function Void getColor(Int32 x,Int32 y,Int32 color)");
    private static final FunctionDeclaration setColorDeclaration = FunctionDeclaration.parse("function Void setColor(Int32 x,Int32 y,Int32 color)");
    private static final FunctionDeclaration getSubimageDeclaration = FunctionDeclaration.parse("function BufferedImage getSubimage(Int32 x,Int32 y,Int32 width,Int32 height)");
    private static final FunctionDeclaration resizeToDeclaration = FunctionDeclaration.parse("function BufferedImage resizeTo(Int32 width,Int32 height)");
    private static final FunctionDeclaration copyToDeclaration = FunctionDeclaration.parse("function Void copyTo(Image.BufferedImage target,Int32 targetX,Int32 targetY)");

    private static final FunctionCall createCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            // Arguments arrive in declaration order: width, height, then the fill colour as one
            // int.
            ObjectInt32 width = (ObjectInt32)arguments[0];
            ObjectInt32 height = (ObjectInt32)arguments[1];
            ObjectInt32 color = (ObjectInt32)arguments[2];

            // One int per pixel: width 4 and height 3 give 12 entries; a negative product makes
            // the allocation throw NegativeArraySizeException.
            int[] array = new int[width.get()*height.get()];
            // A new Java int array is already all zeros, so the fill loop is skipped when the
            // requested colour is 0.
            if (color.get()!=0) {
                for (int i=0; i<array.length; i++)
                    array[i] = color.get();
            }
            BufferedImage bImage = BufferedImageFactory.createARGBInt(width.get(), height.get(), array, false);

            // The ClassDeclaration is looked up by CLASSNAME so the result carries the script
            // class whose functions this class serves.
            return new ObjectInstance(ip.getRuntime().getClassDeclaration(CLASSNAME), bImage);
        }
    };
    private static final FunctionCall readFromByteBufferCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            String imageType = ((ObjectString)arguments[0]).get();
            // The byte data is the peer object of the second argument; decoding covers offset 0 up
            // to getSize() of its backing array.
            SByteArray byteArray = (SByteArray)arguments[1].getPeerObject();

            try {
                BufferedImage bImage = ImageUtil.decodeImage(imageType, byteArray.getArray(), 0, byteArray.getSize());
                // A null result from the decoder reaches the script as Void, without any message.
                if (bImage==null)
                    return ObjectVoid.INSTANCE;
                return new ObjectInstance(ip.getRuntime().getClassDeclaration(CLASSNAME), bImage);
            }catch (Exception e){
                Message.print("NativeBufferedImage", "Error while decoding image");
                return ObjectVoid.INSTANCE;
            }
        }
    };
    private static final FunctionCall readFromFileCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectString ostring = (ObjectString) arguments[0];
            try {
                File f = new File(ostring.get());
                // A missing file returns Void silently; only failures after this check print a
                // message.
                if (!f.exists())
                    return ObjectVoid.INSTANCE;

                BufferedImage bImage = ImageReadManager.readBufferedImage(ostring.get());
                if (bImage==null)
                    return ObjectVoid.INSTANCE;

                return new ObjectInstance(ip.getRuntime().getClassDeclaration(CLASSNAME), bImage);
            }catch (Exception e){
                Message.print("NativeBufferedImage", "Error while reading image '"+ostring.get()+"'");
                return ObjectVoid.INSTANCE;
            }
        }
    };
    private static final FunctionCall writeToFileCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            // The receiver of an instance call arrives as parent; its peer object is the image to
            // write.
            ObjectInstance instance = (ObjectInstance)parent;
            ObjectString fileName = (ObjectString) arguments[0];
            ObjectString writeOptions = (ObjectString) arguments[1];

            try {
                BufferedImage bImage = (BufferedImage) instance.getPeerObject();
                // An instance without a peer image writes nothing and still returns Void.
                if (bImage==null)
                    return ObjectVoid.INSTANCE;

                // The option string is split by Arguments.getProperties with ';' and '=' as the
                // separators before it is handed to the writer.
                Properties properties = Arguments.getProperties(writeOptions.get(), ";", "=");
                ImageWriteManager.write(fileName.get(), bImage, properties, null);
            }catch (Exception e){
                Message.print("NativeBufferedImage", "Error while writing image '"+fileName.get()+"'");
            }
            // Void is returned whether or not the write succeeded, so the script cannot tell the
            // outcomes apart.
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall getWidthCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectInstance instance = (ObjectInstance)parent;
            BufferedImage bImage = (BufferedImage) instance.getPeerObject();
            // A missing peer image gives -1 instead of an exception; getHeight below follows the
            // same rule.
            int width = bImage==null ? -1 : bImage.getWidth();
            return new ObjectInt32(width);
        }
    };
    private static final FunctionCall getHeightCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectInstance instance = (ObjectInstance)parent;
            BufferedImage bImage = (BufferedImage) instance.getPeerObject();
            int height = bImage==null ? -1 : bImage.getHeight();
            return new ObjectInt32(height);
        }
    };
    private static final FunctionCall getColorCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectInstance instance = (ObjectInstance)parent;
            ObjectInt32 x = (ObjectInt32) arguments[0];
            ObjectInt32 y = (ObjectInt32) arguments[1];
            // The third argument object is modified in place, so the caller's variable receives
            // the value from getRGB, an ARGB int in the default RGB colour model.
            ObjectInt32 returnValue = (ObjectInt32) arguments[2];
            BufferedImage bImage = (BufferedImage) instance.getPeerObject();
            // No null or bounds check: coordinates outside the image make getRGB throw, and the
            // exception propagates to the runtime.
            returnValue.set(bImage.getRGB(x.get(), y.get()));
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall setColorCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectInstance instance = (ObjectInstance)parent;
            ObjectInt32 x = (ObjectInt32) arguments[0];
            ObjectInt32 y = (ObjectInt32) arguments[1];
            ObjectInt32 color = (ObjectInt32) arguments[2];
            BufferedImage bImage = (BufferedImage) instance.getPeerObject();
            // The pixel is written into the peer image itself, so a subimage obtained from it,
            // which shares its data, sees the change too.
            bImage.setRGB(x.get(), y.get(), color.get());
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall getSubimageCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectInstance instance = (ObjectInstance)parent;
            ObjectInt32 x = (ObjectInt32) arguments[0];
            ObjectInt32 y = (ObjectInt32) arguments[1];
            ObjectInt32 width = (ObjectInt32) arguments[2];
            ObjectInt32 height = (ObjectInt32) arguments[3];
            BufferedImage bImage = (BufferedImage) instance.getPeerObject();

            // BufferedImage.getSubimage shares pixel data with the source instead of copying it,
            // so later setColor calls on either image show in both; a rectangle not inside the
            // source throws RasterFormatException.
            BufferedImage subImage = bImage.getSubimage(x.get(), y.get(), width.get(), height.get());
            return new ObjectInstance(ip.getRuntime().getClassDeclaration(CLASSNAME), subImage);
        }
    };
    private static final FunctionCall resizeToCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            ObjectInstance instance = (ObjectInstance)parent;
            ObjectInt32 width = (ObjectInt32) arguments[0];
            ObjectInt32 height = (ObjectInt32) arguments[1];
            BufferedImage bImage = (BufferedImage) instance.getPeerObject();

            // The resized image is wrapped in a new instance; the receiver's peer object is not
            // reassigned.
            bImage = ImageUtil.resize(bImage, width.get(), height.get(), false);
            return new ObjectInstance(ip.getRuntime().getClassDeclaration(CLASSNAME), bImage);
        }
    };
    private static final FunctionCall copyToCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor ip, ObjectModel parent, ObjectModel[] arguments) {
            // Pastes every pixel of the receiver into target with its top-left corner at (targetX,
            // targetY), clipping pixel by pixel to the target's bounds.
            BufferedImage bImage = (BufferedImage) parent.getPeerObject();
            BufferedImage target = (BufferedImage) arguments[0].getPeerObject();

            int positionX = ((ObjectInt32)arguments[1]).get();
            int positionY = ((ObjectInt32)arguments[2]).get();

            int targetWidth = target.getWidth();
            int targetHeight = target.getHeight();
            // Here x counts source rows and y counts source columns, so getRGB(y, x) reads column
            // y of row x. Example: positionX -2, source width 5, target width 10: columns 0 and 1
            // map to -2 and -1 and are skipped, columns 2 to 4 land at 0 to 2.
            for (int x=0; x<bImage.getHeight(); x++){
                for (int y=0; y<bImage.getWidth(); y++){
                    int targetXx = positionX+y;
                    if (targetXx<0 || targetXx>=targetWidth)
                        continue;
                    int targetYy = positionY+x;
                    if (targetYy<0 || targetYy>=targetHeight)
                        continue;
                    // setRGB replaces the target pixel, alpha included, rather than blending with
                    // what was there.
                    target.setRGB(targetXx, targetYy, bImage.getRGB(y, x));
                }
            }
            return ObjectVoid.INSTANCE;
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
        if (createDeclaration.accepts(functionDeclaration))
            return createCall;
        if (readFromByteBufferDeclaration.accepts(functionDeclaration))
            return readFromByteBufferCall;
        if (readFromFileDeclaration.accepts(functionDeclaration))
            return readFromFileCall;
        if (writeToFileDeclaration.accepts(functionDeclaration))
            return writeToFileCall;
        if (getWidthDeclaration.accepts(functionDeclaration))
            return getWidthCall;
        if (getHeightDeclaration.accepts(functionDeclaration))
            return getHeightCall;
        if (getColorDeclaration.accepts(functionDeclaration))
            return getColorCall;
        if (setColorDeclaration.accepts(functionDeclaration))
            return setColorCall;
        if (getSubimageDeclaration.accepts(functionDeclaration))
            return getSubimageCall;
        if (resizeToDeclaration.accepts(functionDeclaration))
            return resizeToCall;
        if (copyToDeclaration.accepts(functionDeclaration))
            return copyToCall;

        // An unmatched signature throws instead of returning null, so a script declaring an
        // unknown native function fails at lookup.
        throw new RuntimeException("NativeBufferedImage : Cannot find function '"+functionDeclaration.asString()+" in native class "+CLASSNAME);
    }
}
