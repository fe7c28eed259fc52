/*
 * Makes the script-level generic Map methods available by testing call signatures against parsed
 * declarations and returning a shared handler that forwards to ObjectMap. The runtime checks
 * acceptsClass for a "Map<" name, asks getNativeFunction for the handler of a signature, then
 * calls that handler with the receiver and its arguments. A null from a lookup is turned into Void
 * before it reaches the script. The two iteration handlers feed each key or value into a
 * caller-supplied code block through one reused variable.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectMap;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.model.VariableList;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Has no instance state; all handlers are static and shared by every map receiver.
 */
public final class NativeMap implements NativeFunctionClass {
    public final static String CLASSNAME = "Map";

    private static final FunctionDeclaration sizeDeclaration = FunctionDeclaration.parse("function Int32 size()");
    /**
     * get is declared to return V, and getKeys and getValues to return List<K> and List<V>, while
     * every key and value parameter is declared as Object.
     */
    private static final FunctionDeclaration getDeclaration = FunctionDeclaration.parse("function V get(Object key)");
    private static final FunctionDeclaration setDeclaration = FunctionDeclaration.parse("function Void set(Object key,Object value)");
    private static final FunctionDeclaration containsDeclaration = FunctionDeclaration.parse("function Boolean contains(Object key)");
    /**
     * Declared Void, so a script cannot tell from remove whether the key was present and must ask
     * contains for that.
     */
    private static final FunctionDeclaration removeDeclaration = FunctionDeclaration.parse("function Void remove(Object key)");
    private static final FunctionDeclaration getKeysDeclaration = FunctionDeclaration.parse("function List<K> getKeys()");
    private static final FunctionDeclaration getValuesDeclaration = FunctionDeclaration.parse("function List<V> getValues()");
    private static final FunctionDeclaration clearDeclaration = FunctionDeclaration.parse("function Void clear()");
    private static final FunctionDeclaration forEachKeyDeclaration = FunctionDeclaration.parse("function Void forEachKey(CodeBlock operation)");
    private static final FunctionDeclaration forEachValueDeclaration = FunctionDeclaration.parse("function Void forEachValue(CodeBlock operation)");

    @Override
    public final boolean acceptsClass(ClassDeclaration declaration) {
        // Prefix match, so "Map<String,Int32>" is accepted while a class named exactly "Map" is
        // not.
        return declaration.getClassName().startsWith("Map<");
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {
        // The tests run top to bottom and the first declaration that accepts the signature wins;
        // an unmatched signature falls through to the exception below.
        if (sizeDeclaration.accepts(signature)) {
            return sizeCall;
        }
        if (getDeclaration.accepts(signature)) {
            return getCall;
        }
        if (setDeclaration.accepts(signature)) {
            return setCall;
        }
        if (containsDeclaration.accepts(signature)) {
            return containsCall;
        }
        if (removeDeclaration.accepts(signature)) {
            return removeCall;
        }
        if (getKeysDeclaration.accepts(signature)) {
            return getKeysCall;
        }
        if (getValuesDeclaration.accepts(signature)) {
            return getValuesCall;
        }
        if (clearDeclaration.accepts(signature)) {
            return clearCall;
        }
        if (forEachKeyDeclaration.accepts(signature)) {
            return forEachKeyCall;
        }
        if (forEachValueDeclaration.accepts(signature)) {
            return forEachValueCall;
        }
        // Thrown as an unchecked exception carrying signature.asString(), so the caller never
        // receives a null handler.
        throw new RuntimeException("NativeMap : Cannot find function '" + signature.asString() + " in native class Map");
    }

    /**
     * Each handler casts the receiver to ObjectMap without checking, so a non-map receiver raises
     * ClassCastException.
     */
    private static final FunctionCall sizeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap map = (ObjectMap)object;
            int size = map.size();
            return new ObjectInt32(size);
        }
    };

    private final static FunctionCall getCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap map = (ObjectMap)object;
            ObjectModel key = parameters[0];
            ObjectModel value = map.get(key);
            // A null from ObjectMap.get is replaced by ObjectVoid.INSTANCE, so the script never
            // receives a Java null from this call; any other value is returned as stored.
            return value != null ? value : ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall setCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap map = (ObjectMap)object;
            ObjectModel key = parameters[0];
            // Key first, value second, matching the declared set(Object key,Object value).
            ObjectModel value = parameters[1];
            map.set(key, value);
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall containsCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap map = (ObjectMap)object;
            ObjectModel key = parameters[0];
            boolean contains = map.contains(key);
            // Uses getInstance to choose the Boolean object for the flag, whereas NativeString
            // picks ObjectBoolean.TRUE or FALSE directly.
            return ObjectBoolean.getInstance(contains);
        }
    };

    private final static FunctionCall removeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap map = (ObjectMap)object;
            ObjectModel key = parameters[0];
            // Any result of ObjectMap.remove is ignored and Void is returned.
            map.remove(key);
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall getKeysCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap hashMap = (ObjectMap)object;
            // The object built by ObjectMap.getKeys goes to the script directly, with no copy made
            // here.
            return hashMap.getKeys();
        }
    };

    private final static FunctionCall getValuesCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap hashMap = (ObjectMap)object;
            // Same as getKeys, but for the object built by ObjectMap.getValues.
            return hashMap.getValues();
        }
    };

    private final static FunctionCall clearCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap map = (ObjectMap)object;
            map.clear();
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall forEachKeyCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap hashMap = (ObjectMap)object;
            // An argument that is not an ObjectCodeBlock raises ClassCastException before any key
            // is visited.
            ObjectCodeBlock codeBlockObject = (ObjectCodeBlock)parameters[0];

            // Create the variable list.
            VariableDeclaration variableDecl = codeBlockObject.getCodeBlock().getDeclaration().getArgument(0);
            // The block's first declared argument gives the declaration of one variable, created
            // with a null value and placed in slot 0 of a one-slot list.
            Variable variable = new Variable(variableDecl,null);
            VariableList variableList = new VariableList(1);
            // The loop below walks getKeySet() in whatever order it yields, overwrites this one
            // variable with each key and then evaluates the block; for an empty map the block
            // never runs and the variable keeps its null.
            variableList.setVariable(0, variable);

            // Evaluate the callback.
            for (ObjectModel key : hashMap.getKeySet()) {
                // Set the current argument value.
                variable.setValue(key);

                // Evaluate the function with the current argument.
                codeBlockObject.evaluate(caller, variableList);
            }
            // Values produced by the block are dropped; the call always returns Void.
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall forEachValueCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectMap hashMap = (ObjectMap)object;
            // Same scheme as forEachKey, except that the values from getValueSet() are fed to the
            // block.
            ObjectCodeBlock codeBlockObject = (ObjectCodeBlock)parameters[0];

            // Create the variable list.
            VariableDeclaration variableDecl = codeBlockObject.getCodeBlock().getDeclaration().getArgument(0);
            // A single variable, starting at null, is shared by all evaluations; with no values it
            // is never set and the block never runs.
            Variable variable = new Variable(variableDecl,null);
            VariableList variableList = new VariableList(1);
            // Slot 0 is the only slot, and the loop below overwrites that variable with each value
            // in the order getValueSet() yields them before every evaluation.
            variableList.setVariable(0, variable);

            // Evaluate the callback.
            for (ObjectModel value : hashMap.getValueSet()) {
                // Set the current argument value.
                variable.setValue(value);

                // Evaluate the function with the current argument.
                codeBlockObject.evaluate(caller, variableList);
            }
            // The block's results are discarded and Void is returned.
            return ObjectVoid.INSTANCE;
        }
    };
}
