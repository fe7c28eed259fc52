/*
 * Exposes colour helpers to scripts as static functions of the script class Color. Each colour is
 * packed into one Int32 with alpha, red, green and blue bytes, from the high byte down. The engine
 * asks acceptsClass whether this handler serves a class, then calls getNativeFunction with each
 * signature to get a shared, stateless FunctionCall, which it later invokes with evaluated
 * arguments. Getters return a new Int32, or, in the overloads with an extra Int32 parameter, write
 * the value into that argument object and return Void. Parsing from text is delegated to Colors.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Colors;

import java.awt.Color;

/**
 * Natives functions associated to the Color class.
 */
public final class NativeColor implements NativeFunctionClass {
    /**
     * Matched exactly, and case-sensitively, by acceptsClass; also quoted in lookup error
     * messages.
     */
    public static final String CLASSNAME = "Color";

    /**
     * Each declaration is parsed once at class initialisation and is used only to test whether a
     * requested signature matches it.
     */
    private static final FunctionDeclaration getRedDeclaration = FunctionDeclaration.parse(
            "function static Int32 getRed(Int32 color)");
    /**
     * Second getRed overload: same name, but a second Int32 parameter receives the red channel, so
     * only its parameter list tells it apart from the one-argument form.
     */
    private static final FunctionDeclaration setRedDeclaration = FunctionDeclaration.parse(
            "function static Void getRed(Int32 color,Int32 red)");
    private static final FunctionDeclaration getGreenDeclaration = FunctionDeclaration.parse(
            "function static Int32 getGreen(Int32 color)");
    private static final FunctionDeclaration setGreenDeclaration = FunctionDeclaration.parse(
            "function static Void getGreen(Int32 color,Int32 green)");
    private static final FunctionDeclaration getBlueDeclaration = FunctionDeclaration.parse(
            "function static Int32 getBlue(Int32 color)");
    private static final FunctionDeclaration setBlueDeclaration = FunctionDeclaration.parse(
            "function static Void getBlue(Int32 color,Int32 blue)");
    private static final FunctionDeclaration getAlphaDeclaration = FunctionDeclaration.parse(
            "function static Int32 getAlpha(Int32 color)");
    private static final FunctionDeclaration setAlphaDeclaration = FunctionDeclaration.parse(
            "function static Void getAlpha(Int32 color,Int32 alpha)");
    /**
     * The combineRGB declarations share one name and differ only by the trailing Int32 output
     * parameter; the two combineARGB declarations work the same way.
     */
    private static final FunctionDeclaration combineRGBDeclaration = FunctionDeclaration.parse(
            "function static Int32 combineRGB(Int32 red,Int32 green,Int32 blue)");
    private static final FunctionDeclaration combineRGBIntoDeclaration = FunctionDeclaration.parse(
            "function static Void combineRGB(Int32 red,Int32 green,Int32 blue,Int32 color)");
    private static final FunctionDeclaration combineARGBDeclaration = FunctionDeclaration.parse(
            "function static Int32 combineARGB(Int32 alpha,Int32 red,Int32 green,Int32 blue)");
    private static final FunctionDeclaration combineARGBIntoDeclaration = FunctionDeclaration.parse(
            "function static Void combineARGB(Int32 alpha,Int32 red,Int32 green,Int32 blue,Int32 color)");
    private static final FunctionDeclaration toStringRGBDeclaration = FunctionDeclaration.parse(
            "function static String toStringRGB(Int32 color)");
    private static final FunctionDeclaration toStringARGBDeclaration = FunctionDeclaration.parse(
            "function static String toStringARGB(Int32 color)");
    /**
     * Takes the text to parse plus a fallback colour given as a packed Int32.
     */
    private static final FunctionDeclaration fromStringDeclaration = FunctionDeclaration.parse(
            "function static Int32 fromString(String color,Int32 defaultColor)");

    @Override
    public final boolean acceptsClass(ClassDeclaration classDeclaration) {
        return classDeclaration.getClassName().equals(CLASSNAME);
    }

    /**
     * Tests the declarations in a fixed order and returns the call for the first match. A
     * signature matching none of them raises RuntimeException. The returned calls are static
     * singletons, initialised before any instance method can run, so the same object is handed out
     * on every lookup.
     */
    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration classDeclaration, FunctionSignature signature) {
        if (getRedDeclaration.accepts(signature)) {
            return getRedCall;
        } else if (setRedDeclaration.accepts(signature)) {
            return getRedIntoCall;
        } else if (getGreenDeclaration.accepts(signature)) {
            return getGreenCall;
        } else if (setGreenDeclaration.accepts(signature)) {
            return getGreenIntoCall;
        } else if (getBlueDeclaration.accepts(signature)) {
            return getBlueCall;
        } else if (setBlueDeclaration.accepts(signature)) {
            return getBlueIntoCall;
        } else if (getAlphaDeclaration.accepts(signature)) {
            return getAlphaCall;
        } else if (setAlphaDeclaration.accepts(signature)) {
            return getAlphaIntoCall;
        } else if (combineRGBDeclaration.accepts(signature)) {
            return combineRGBCall;
        } else if (combineRGBIntoDeclaration.accepts(signature)) {
            return combineRGBIntoCall;
        } else if (combineARGBDeclaration.accepts(signature)) {
            return combineARGBCall;
        } else if (combineARGBIntoDeclaration.accepts(signature)) {
            return combineARGBIntoCall;
        } else if (toStringRGBDeclaration.accepts(signature)) {
            return toStringRGBCall;
        } else if (toStringARGBDeclaration.accepts(signature)) {
            return toStringARGBCall;
        } else if (fromStringDeclaration.accepts(signature)) {
            return fromStringCall;
        } else {throw new RuntimeException("NativeColor : Cannot find function '" + signature.asString() + " in native class " + CLASSNAME);}
    }
    
    private static final FunctionCall getRedCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            // Reads bits 16..23. For 0xFF336699 the signed shift gives 0xFFFF3366 and masking with
            // 255 leaves 0x33, i.e. 51. Arguments are cast unchecked, so a non-Int32 argument
            // fails with ClassCastException.
            int red = (color.get() >> 16) & 255;
            return new ObjectInt32(red);
        }
    };
    
    /**
     * Output variant: changes the Int32 object passed as the second argument in place instead of
     * allocating a result, and returns Void.
     */
    private static final FunctionCall getRedIntoCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            ObjectInt32 red = (ObjectInt32)arguments[1];
            red.set((color.get() >> 16) & 255);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall getGreenCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            // Green comes from bits 8..15; for 0xFF336699 this yields 0x66, i.e. 102.
            int green = (color.get() >> 8) & 255;
            return new ObjectInt32(green);
        }
    };
    
    private static final FunctionCall getGreenIntoCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            ObjectInt32 green = (ObjectInt32)arguments[1];
            green.set((color.get() >> 8) & 255);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall getBlueCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            // Blue is the low byte and needs no shift: 0xFF336699 gives 0x99, i.e. 153.
            int blue = (color.get()) & 255;
            return new ObjectInt32(blue);
        }
    };
    
    private static final FunctionCall getBlueIntoCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            ObjectInt32 blue = (ObjectInt32)arguments[1];
            blue.set((color.get()) & 255);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall getAlphaCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            // The unsigned shift keeps alpha in 0..255 without a mask; a signed shift would give
            // -1 instead of 255 for 0xFF336699.
            int alpha = color.get() >>> 24;
            return new ObjectInt32(alpha);
        }
    };
    
    private static final FunctionCall getAlphaIntoCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            ObjectInt32 alpha = (ObjectInt32)arguments[1];
            alpha.set(color.get() >>> 24);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall combineRGBCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 red = (ObjectInt32)arguments[0];
            ObjectInt32 green = (ObjectInt32)arguments[1];
            ObjectInt32 blue = (ObjectInt32)arguments[2];
            // Alpha is fixed at 255, so the result is opaque. Channels are not masked, so each
            // must lie in 0..255 or its bits spill into the next channel. Red 51, green 102 and
            // blue 153 give 0xFF336699, which is negative as a signed int.
            int color = (255 << 24) | red.get() << 16 | green.get() << 8 | blue.get();
            return new ObjectInt32(color);
        }
    };
    
    private static final FunctionCall combineRGBIntoCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 red = (ObjectInt32)arguments[0];
            ObjectInt32 green = (ObjectInt32)arguments[1];
            ObjectInt32 blue = (ObjectInt32)arguments[2];
            ObjectInt32 color = (ObjectInt32)arguments[3];
            // Same packing as combineRGB, stored into the fourth argument's object.
            int c = (255 << 24) | red.get() << 16 | green.get() << 8 | blue.get();
            color.set(c);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall combineARGBCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 alpha = (ObjectInt32)arguments[0];
            ObjectInt32 red = (ObjectInt32)arguments[1];
            ObjectInt32 green = (ObjectInt32)arguments[2];
            ObjectInt32 blue = (ObjectInt32)arguments[3];
            // Alpha supplies the top byte directly, so any alpha of 128 or more makes the packed
            // value negative. As in combineRGB, the inputs are not masked.
            int color = alpha.get() << 24 | red.get() << 16 | green.get() << 8 | blue.get();
            return new ObjectInt32(color);
        }
    };
    
    private static final FunctionCall combineARGBIntoCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 alpha = (ObjectInt32)arguments[0];
            ObjectInt32 red = (ObjectInt32)arguments[1];
            ObjectInt32 green = (ObjectInt32)arguments[2];
            ObjectInt32 blue = (ObjectInt32)arguments[3];
            ObjectInt32 color = (ObjectInt32)arguments[4];
            // Same packing as combineARGB, written into the fifth argument's object.
            int c = alpha.get() << 24 | red.get() << 16 | green.get() << 8 | blue.get();
            color.set(c);
            return ObjectVoid.INSTANCE;
        }
    };
    
    private static final FunctionCall toStringRGBCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            // Joins the decimal channels with dots, without padding and without alpha: 0xFF336699
            // becomes "51.102.153".
            String result = ((color.get() >> 16) & 255) + "."
                    + ((color.get() >> 8) & 255) + "."
                    + ((color.get()) & 255);
            return new ObjectString(result);
        }
    };
    
    private static final FunctionCall toStringARGBCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectInt32 color = (ObjectInt32)arguments[0];
            String result = ((color.get() >>> 24)) + "."
                    + ((color.get() >> 16) & 255) + "."
                    + ((color.get() >> 8) & 255) + "."
                    + ((color.get()) & 255);
            return new ObjectString(result);
        }
    };
    
    private static final FunctionCall fromStringCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor iproc, ObjectModel source, ObjectModel[] arguments) {
            ObjectString color = (ObjectString)arguments[0];
            ObjectInt32 defaultColor = (ObjectInt32)arguments[1];
            // The fallback is wrapped with java.awt.Color(int), which ignores the top byte and
            // makes the colour opaque, so any alpha in defaultColor is dropped. The parsing rules
            // themselves belong to Colors.parseColor.
            Color c = Colors.parseColor(color.get(), new Color(defaultColor.get()));
            // getRGB packs the colour back into the same ARGB layout the other functions use, so
            // the result can be passed straight to getRed and the rest.
            return new ObjectInt32(c.getRGB());
        }
    };
}
