/*
 * Serves the script class Component.ImagePanel. create, getImage and setImage are answered here,
 * and any other signature passes to NativePanel and then NativeComponent. The inherited margin,
 * click and repaint calls work on image panels because the peer, SImagePanel, extends SPanel,
 * which extends SComponent. A signature unknown to all three classes ends in NativeComponent's
 * exception.
 */
package com.torvibex.script.natives.component;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Native Image Panel class.
 *
 */
public final class NativeImagePanel implements NativeFunctionClass {
    
    /**
     * Used both to accept the class and to look up the declaration given to new instances.
     */
    public static final String CLASSNAME = "Component.ImagePanel";
    private static final FunctionDeclaration createDeclaration = FunctionDeclaration.parse("function static Component.ImagePanel create(Image.BufferedImage image)");
    private static final FunctionDeclaration getImageDeclaration = FunctionDeclaration.parse("function Image.BufferedImage getImage()");
    private static final FunctionDeclaration setImageDeclaration = FunctionDeclaration.parse("function Void setImage(Image.BufferedImage image)");

    public final boolean acceptsClass(ClassDeclaration declaration) {
        return declaration.getClassName().equals(CLASSNAME);
    }

    public final FunctionCall getNativeFunction(ClassDeclaration declaration,
            FunctionSignature signature) {
        if (createDeclaration.accepts(signature)) {
            return createCall;
        }
        if(getImageDeclaration.accepts(signature)){
            return getImageCall;
        }
        if(setImageDeclaration.accepts(signature)){
            return setImageCall;
        }
        // A fresh, stateless NativePanel is built on each fallback, and it forwards in turn to
        // NativeComponent.
        return new NativePanel().getNativeFunction(declaration, signature);
    }
    /**
     * create(Image.BufferedImage image)
     */
    private static final FunctionCall createCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor,
                ObjectModel instance, ObjectModel[] argumentValues) {
            // A Void image yields Void rather than a panel, so no Swing component is built.
            if(argumentValues[0]==ObjectVoid.INSTANCE) {
                return ObjectVoid.INSTANCE;
            }
            else {
                // SImagePanel expects the image instance's peer to be a BufferedImage.
                ObjectInstance image = (ObjectInstance)argumentValues[0];
                SImagePanel component = new SImagePanel(image);
                // Wraps the new peer in an instance whose class declaration the processor resolves
                // from CLASSNAME.
                return new ObjectInstance(processor.getClassDeclaration(CLASSNAME), component);
            }
        }
    };
    /**
     * Image.BufferedImage getImage()
     */
    private static final FunctionCall getImageCall = new FunctionCall() {

        // Returns the very ObjectInstance stored at creation or by the last setImage, not a new
        // wrapper.
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SImagePanel component = (SImagePanel) ((ObjectInstance) object).getPeerObject();
            return component.getImage();
        }
    };
    /**
     * Void setImage(Image.BufferedImage image)
     */
    private static final FunctionCall setImageCall = new FunctionCall() {

        // Updates both the stored script instance and the image the panel displays.
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SImagePanel component = (SImagePanel) ((ObjectInstance) object).getPeerObject();
            component.setImage((ObjectInstance)argumentValues[0]);
            return ObjectVoid.INSTANCE;
        }
    };
}
