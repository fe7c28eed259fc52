/*
 * Exposes a script class "ByteArray" whose instances carry an SByteArray peer, with functions to
 * create one of a given capacity, read and change its size, access single bytes, and convert to
 * and from text. Each function is a stateless FunctionCall in a static field, and
 * getNativeFunction picks one by testing the parsed declarations in order, throwing when none
 * accepts. Unlike the complex-number getters, getSize and getByte return their value as a new
 * script object. Text conversion falls back to Latin-1 when the charset name is empty and turns an
 * unknown charset into a logged error with an empty result.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectInt8;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.io.UnsupportedEncodingException;

public final class NativeByteArray implements NativeFunctionClass {
    public static final String CLASSNAME = "ByteArray";

    private static final FunctionDeclaration createDeclaration = FunctionDeclaration.parse("function static ByteArray create(Int32 capacity)");
    private static final FunctionDeclaration getSizeDeclaration = FunctionDeclaration.parse("function Int32 getSize()");
    private static final FunctionDeclaration setSizeDeclaration = FunctionDeclaration.parse("function Void setSize(Int32 size)");
    private static final FunctionDeclaration getByteDeclaration = FunctionDeclaration.parse("function Int8 getByte(Int32 index)");
    private static final FunctionDeclaration setByteDeclaration = FunctionDeclaration.parse("function Void setByte(Int32 index,Int8 value)");
    private static final FunctionDeclaration fromStringDeclaration = FunctionDeclaration.parse("function static ByteArray fromString(String text,String charsetName)");
    private static final FunctionDeclaration toStringDeclaration = FunctionDeclaration.parse("function String toString(String charsetName)");

    private static final FunctionCall createCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            // The capacity is passed to SByteArray unchanged, with no range check here.
            int cap = ((ObjectInt32)args[0]).get();
            SByteArray object = new SByteArray(cap);
            return new ObjectInstance(proc.getClassDeclaration(CLASSNAME), object);
        }
    };

    private static final FunctionCall getSizeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            // Reads the peer directly from context, so the context must carry an SByteArray peer;
            // any other peer makes the cast throw a ClassCastException.
            SByteArray arr = (SByteArray)context.getPeerObject();
            int size = arr.getSize();
            return new ObjectInt32(size);
        }
    };

    private static final FunctionCall setSizeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            SByteArray arr = (SByteArray)context.getPeerObject();
            arr.setSize(((ObjectInt32)args[0]).get());
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall getByteCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            SByteArray arr = (SByteArray)context.getPeerObject();
            int index = ((ObjectInt32)args[0]).get();
            // Indexes the backing array directly, so the index is checked only by Java's own array
            // bounds, which throw ArrayIndexOutOfBoundsException, and not against getSize.
            byte res = arr.getArray()[index];
            return new ObjectInt8(res);
        }
    };

    private static final FunctionCall setByteCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            SByteArray arr = (SByteArray)context.getPeerObject();
            int index = ((ObjectInt32)args[0]).get();
            byte value = ((ObjectInt8)args[1]).get();
            // Writes straight into the backing array under the same bounds rule as getByte.
            arr.getArray()[index] = value;
            return ObjectVoid.INSTANCE;
        }
    };

    private static final FunctionCall fromStringCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            String text = ((ObjectString)args[0]).get();
            String charset = ((ObjectString)args[1]).get();
            // An empty charset name selects Latin-1, which encodes "é" as one byte, whereas
            // "UTF-8" would give two.
            if(charset.length()==0)
                charset = Strings.CHARSET_LATIN1.name();

            try {
                byte[] data = text.getBytes(charset);
                // Passes data.length as the second constructor argument, matching the number of
                // encoded bytes.
                SByteArray barr = new SByteArray(data,data.length);
                return new ObjectInstance(proc.getClassDeclaration(CLASSNAME), barr);
            }
            catch(UnsupportedEncodingException ex) {
                Message.printError("NativeByteArray",ex,"Error while converting byte array to string with charset '"+charset+"'");
                return new ObjectInstance(proc.getClassDeclaration(CLASSNAME), new SByteArray(0));
            }
        }
    };

    private static final FunctionCall toStringCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor proc,ObjectModel context,ObjectModel[] args) {
            SByteArray barr = (SByteArray)context.getPeerObject();
            String charset = ((ObjectString)args[0]).get();
            if(charset.length()==0)
                charset = Strings.CHARSET_LATIN1.name();

            try {
                // Decodes only the first getSize() bytes of the backing array, so any bytes past
                // the size are ignored.
                String text = new String(barr.getArray(),0,barr.getSize(),charset);
                return new ObjectString(text);
            }
            catch(UnsupportedEncodingException ex) {
                Message.printError("NativeByteArray",ex,"Error while converting byte array to string with charset '"+charset+"'");
                // On an unknown charset the error is logged and an empty string is returned in
                // place of the exception.
                return new ObjectString("");
            }
        }
    };

    @Override
    public final boolean acceptsClass(ClassDeclaration clsDecl) {
        return clsDecl.getClassName().equals(CLASSNAME);
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration clsDecl, FunctionSignature function) {
        // Declarations are tested from top to bottom, and the first one that accepts the signature
        // decides the call.
        if (createDeclaration.accepts(function)) return createCall;
        else if (getSizeDeclaration.accepts(function)) return getSizeCall;
        else if (setSizeDeclaration.accepts(function)) return setSizeCall;
        else if (getByteDeclaration.accepts(function)) return getByteCall;
        else if (setByteDeclaration.accepts(function)) return setByteCall;
        else if (fromStringDeclaration.accepts(function)) return fromStringCall;
        else if (toStringDeclaration.accepts(function)) return toStringCall;
        // No declaration accepted the signature, so the lookup fails with an unchecked exception.
        throw new RuntimeException("NativeByteArray : Cannot find function '"+function.asString()+" in native class "+CLASSNAME);
    }
}
