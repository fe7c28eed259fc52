/*
 * Serves the script class Component.Component by mapping script function signatures to shared
 * FunctionCall objects that act on the Swing component held in each instance's SComponent peer.
 * getNativeFunction tests the parsed declarations in a fixed order, returns the first call whose
 * declaration accepts the signature, and throws when none does. The margin calls rewrite the
 * component's EmptyBorder and keep the other sides when one is already set. showApplication either
 * hands the component to the runtime's context or opens its own window, and it records that in a
 * static flag. NativePanel and NativeImagePanel forward unmatched signatures here, so panels and
 * image panels get these functions too.
 */
package com.torvibex.script.natives.component;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Native Component class. All the user graphical components can extend this
 * component.
 *
 */
public final class NativeComponent implements NativeFunctionClass {

    /**
     * Static and public, shared by every caller. Every showApplication call sets it to true, and
     * nothing in this class resets it.
     */
    public static boolean SHOWING_APPLICATIONS = false;
    /**
     * acceptsClass compares against this exact name. Subclass names such as Component.Panel don't
     * match, so those classes reach this code only through delegation.
     */
    public static final String CLASSNAME = "Component.Component";
    /**
     * Each declaration is parsed once, when the class loads, and is used only to test incoming
     * signatures in getNativeFunction.
     */
    private static final FunctionDeclaration setTopMarginDeclaration = FunctionDeclaration.parse("function Void setTopMargin(Int32 top)");
    private static final FunctionDeclaration setBottomMarginDeclaration = FunctionDeclaration.parse("function Void setBottomMargin(Int32 bottom)");
    private static final FunctionDeclaration setLeftMarginDeclaration = FunctionDeclaration.parse("function Void setLeftMargin(Int32 left)");
    private static final FunctionDeclaration setRightMarginDeclaration = FunctionDeclaration.parse("function Void setRightMargin(Int32 right)");
    private static final FunctionDeclaration setMarginsDeclaration = FunctionDeclaration.parse("function Void setMargins(Int32 top,Int32 bottom,Int32 left,Int32 right)");
    /**
     * Static on the script side, so the call ignores the object argument and takes the component
     * as its second argument.
     */
    private static final FunctionDeclaration showApplicationDeclaration = FunctionDeclaration.parse("function static Void showApplication(String title,Component.Component component)");
    private static final FunctionDeclaration doOnClickDeclaration = FunctionDeclaration.parse("function Void doOnClick(CodeBlock action)");
    private static final FunctionDeclaration repaintDeclaration = FunctionDeclaration.parse("function Void repaint()");

    /**
     * A public no-argument constructor is required because NativeFunctions creates instances by
     * reflection and NativePanel creates one directly.
     */
    public NativeComponent() {
    }

    public final boolean acceptsClass(ClassDeclaration declaration) {

        return declaration.getClassName().equals(CLASSNAME);
    }

    /**
     * Returns the call for the first declaration that accepts the signature. A signature that
     * matches none throws, and so do unmatched panel and image-panel signatures forwarded here.
     */
    public final FunctionCall getNativeFunction(ClassDeclaration declaration,
            FunctionSignature signature) {
        if (setTopMarginDeclaration.accepts(signature)) {
            return setTopMarginCall;
        }
        if (setBottomMarginDeclaration.accepts(signature)) {
            return setBottomMarginCall;
        }
        if (setLeftMarginDeclaration.accepts(signature)) {
            return setLeftMarginCall;
        }
        if (setRightMarginDeclaration.accepts(signature)) {
            return setRightMarginCall;
        }
        if (setMarginsDeclaration.accepts(signature)) {
            return setMarginsCall;
        }
        if (showApplicationDeclaration.accepts(signature)) {
            return showApplicationCall;
        }
        if (doOnClickDeclaration.accepts(signature)) {
            return doOnClickCall;
        }
        if (repaintDeclaration.accepts(signature)) {
            return repaintCall;
        }
        throw new RuntimeException("NativeComponent : Cannot find function '" + signature.asString() + " in native class " + NativeComponent.CLASSNAME);
    }
    /**
     * Every call object is static and stateless and is shared by all components; per-component
     * state lives only in the SComponent peer.
     */
    private static final FunctionCall setTopMarginCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            // The object must be an ObjectInstance whose peer is an SComponent, otherwise the
            // casts throw ClassCastException.
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            int top = ((ObjectInt32) argumentValues[0]).get();
            Border border = component.getComponent().getBorder();
            // An existing EmptyBorder(5,6,7,8) (top, left, bottom, right) becomes
            // EmptyBorder(10,6,7,8) after setTopMargin(10). A null or non-empty border fails
            // instanceof and is replaced by EmptyBorder(10,0,0,0), so it is discarded.
            if (border instanceof EmptyBorder) {
                Insets insets = ((EmptyBorder) border).getBorderInsets();
                component.getComponent().setBorder(new EmptyBorder(top, insets.left, insets.bottom, insets.right));
            } else {
                component.getComponent().setBorder(new EmptyBorder(top, 0, 0, 0));
            }
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall setBottomMarginCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            int bottom = ((ObjectInt32) argumentValues[0]).get();
            Border border = component.getComponent().getBorder();
            // Same merge rule as setTopMargin, but only the bottom inset changes.
            if (border instanceof EmptyBorder) {
                Insets insets = ((EmptyBorder) border).getBorderInsets();
                component.getComponent().setBorder(new EmptyBorder(insets.top, insets.left, bottom, insets.right));
            } else {
                component.getComponent().setBorder(new EmptyBorder(0, 0, bottom, 0));
            }
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall setLeftMarginCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            int left = ((ObjectInt32) argumentValues[0]).get();
            Border border = component.getComponent().getBorder();
            // Same merge rule, but only the left inset changes.
            if (border instanceof EmptyBorder) {
                Insets insets = ((EmptyBorder) border).getBorderInsets();
                component.getComponent().setBorder(new EmptyBorder(insets.top, left, insets.bottom, insets.right));
            } else {
                component.getComponent().setBorder(new EmptyBorder(0, left, 0, 0));
            }
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall setRightMarginCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            int right = ((ObjectInt32) argumentValues[0]).get();
            Border border = component.getComponent().getBorder();
            // Same merge rule, but only the right inset changes.
            if (border instanceof EmptyBorder) {
                Insets insets = ((EmptyBorder) border).getBorderInsets();
                component.getComponent().setBorder(new EmptyBorder(insets.top, insets.left, insets.bottom, right));
            } else {
                component.getComponent().setBorder(new EmptyBorder(0, 0, 0, right));
            }
            return ObjectVoid.INSTANCE;
        }
    };
    /**
     * Replaces any border outright. The script order is top, bottom, left, right, while
     * EmptyBorder takes top, left, bottom, right, so setMargins(1,2,3,4) yields
     * EmptyBorder(1,3,2,4).
     */
    private static final FunctionCall setMarginsCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            int top = ((ObjectInt32) argumentValues[0]).get();
            int bottom = ((ObjectInt32) argumentValues[1]).get();
            int left = ((ObjectInt32) argumentValues[2]).get();
            int right = ((ObjectInt32) argumentValues[3]).get();
            component.getComponent().setBorder(new EmptyBorder(top, left, bottom, right));
            return ObjectVoid.INSTANCE;
        }
    };
    private static final FunctionCall showApplicationCall = new FunctionCall() {

        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            String title = ((ObjectString) argumentValues[0]).get();
            SComponent component = (SComponent) ((ObjectInstance) argumentValues[1]).getPeerObject();
            // When the runtime has a context, the component is handed to it and the title goes
            // unused. Otherwise a new window is built here.
            if(processor.getRuntime().getContext()!=null) {
                processor.getRuntime().getContext().showApplicationComponent(component.getComponent());
            } else {            
                JFrame frame = new JFrame(title);
                // Closing this window ends the whole JVM process, not just the script.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().add(component.getComponent());
                // pack sizes the frame to the component's preferred size before it becomes
                // visible.
                frame.pack();
                frame.setVisible(true);
            }
            // Set in both branches.
            SHOWING_APPLICATIONS = true;
            return ObjectVoid.INSTANCE;
        }
    };
    /**
     * Sets an onClick function that is called when the user clicks on this
     * component. 
     *
     * Template: doOnClick(function action(Int32 x,Int32 y) ... end)
     */
    private static final FunctionCall doOnClickCall = new FunctionCall() {

        // A Void argument stores null, which clears the handler. The mouse listener stays
        // registered on the component, but mouseClicked then does nothing.
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            component.setListenerOnClick(argumentValues[0].isVoid() ? null : (ObjectCodeBlock) argumentValues[0]);
            return ObjectVoid.INSTANCE;
        }
    };
    /**
     * repaint()
     */
    private static final FunctionCall repaintCall = new FunctionCall() {

        // Only requests a repaint of the wrapped Swing component.
        public ObjectModel callFunction(InstructionProcessor processor, ObjectModel object, ObjectModel[] argumentValues) {
            SComponent component = (SComponent) ((ObjectInstance) object).getPeerObject();
            component.getComponent().repaint();
            return ObjectVoid.INSTANCE;
        }
    };
}
