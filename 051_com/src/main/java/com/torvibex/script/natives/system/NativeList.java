/*
 * Makes the script-level generic List methods available by matching each call signature to a
 * shared FunctionCall that forwards to ObjectList. The runtime first asks acceptsClass whether a
 * class name is a List instantiation. It then asks getNativeFunction for the handler that fits a
 * signature, and later calls that handler's callFunction with the receiver and the argument array.
 * Declarations and handlers are static and keep nothing between calls, so one handler of each kind
 * serves every list. forEach builds a fresh one-slot variable list on every call and runs the
 * script's code block once per element.
 */
package com.torvibex.script.natives.system;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.model.VariableList;
import com.torvibex.script.natives.NativeFunctionClass;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Has no instance fields, so every instance gives the same answers and hands out the same static
 * handlers.
 */
public final class NativeList implements NativeFunctionClass {
    public final static String CLASSNAME = "List";

    /**
     * Each declaration is parsed once, when the class initializes, and is afterwards only used to
     * test incoming signatures through accepts.
     */
    private static final FunctionDeclaration sizeDeclaration = FunctionDeclaration.parse("function Int32 size()");
    private static final FunctionDeclaration setSizeDeclaration = FunctionDeclaration.parse("function Void setSize(Int32 size)");
    /**
     * get and remove are declared to return T, while set, add and indexOf declare their element
     * parameter as Object rather than T.
     */
    private static final FunctionDeclaration getDeclaration = FunctionDeclaration.parse("function T get(Int32 index)");
    private static final FunctionDeclaration setDeclaration = FunctionDeclaration.parse("function Void set(Int32 index,Object element)");
    private static final FunctionDeclaration addDeclaration = FunctionDeclaration.parse("function Void add(Object element)");
    private static final FunctionDeclaration removeDeclaration = FunctionDeclaration.parse("function T remove(Int32 index)");
    private static final FunctionDeclaration clearDeclaration = FunctionDeclaration.parse("function Void clear()");
    private static final FunctionDeclaration indexOfDeclaration = FunctionDeclaration.parse("function Int32 indexOf(Object element)");
    private static final FunctionDeclaration forEachDeclaration = FunctionDeclaration.parse("function Void forEach(CodeBlock codeBlock)");

    @Override
    public final boolean acceptsClass(ClassDeclaration declaration) {
        // Matches by prefix, so a name such as "List<String>" is accepted while a class named
        // exactly "List" is not.
        return declaration.getClassName().startsWith("List<");
    }

    @Override
    public final FunctionCall getNativeFunction(ClassDeclaration declaration, FunctionSignature signature) {
        // The tests run top to bottom and the first declaration whose accepts returns true picks
        // the handler, so if two declarations could accept one signature the earlier one wins.
        if (sizeDeclaration.accepts(signature)) {
            return sizeCall;
        }
        if (setSizeDeclaration.accepts(signature)) {
            return setSizeCall;
        }
        if (getDeclaration.accepts(signature)) {
            return getCall;
        }
        if (setDeclaration.accepts(signature)) {
            return setCall;
        }
        if (addDeclaration.accepts(signature)) {
            return addCall;
        }
        if (removeDeclaration.accepts(signature)) {
            return removeCall;
        }
        if (clearDeclaration.accepts(signature)) {
            return clearCall;
        }
        if (indexOfDeclaration.accepts(signature)) {
            return indexOfCall;
        }
        if (forEachDeclaration.accepts(signature)) {
            return forEachCall;
        }
        // Reached only when no declaration accepts the signature; the lookup fails with an
        // unchecked exception built from signature.asString() instead of returning null.
        throw new RuntimeException("NativeList : Cannot find function '" + signature.asString() + " in native class List");
    }

    /**
     * Every handler casts the receiver to ObjectList without checking, so a receiver of another
     * type ends in a ClassCastException; size is wrapped in a new ObjectInt32 on each call.
     */
    private static final FunctionCall sizeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            int size = list.size();
            return new ObjectInt32(size);
        }
    };

    private static final FunctionCall setSizeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            // The argument is cast to ObjectInt32 and unwrapped before being passed on; how
            // negative or larger sizes are treated is up to ObjectList.setSize.
            int size = ((ObjectInt32)parameters[0]).get();
            list.setSize(size);
            // Void-returning handlers give back the shared ObjectVoid.INSTANCE rather than null.
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall getCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            int index = ((ObjectInt32)parameters[0]).get();
            // The stored element is returned as it is, with no wrapping here, so the script
            // receives the same object the list holds.
            ObjectModel value = list.get(index);
            return value;
        }
    };

    private final static FunctionCall setCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            int index = ((ObjectInt32)parameters[0]).get();
            // parameters[1] is the element and parameters[0] the index, following the declared
            // order set(Int32 index,Object element).
            ObjectModel value = parameters[1];
            list.set(index, value);
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall addCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            ObjectModel value = parameters[0];
            list.add(value);
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall removeCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            int index = ((ObjectInt32)parameters[0]).get();
            // Unlike the Map remove handler, this one hands the removed element back to the
            // script.
            ObjectModel value = list.remove(index);
            return value;
        }
    };

    private final static FunctionCall indexOfCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            ObjectModel value = parameters[0];
            // Whatever position ObjectList.indexOf reports, including its value for a missing
            // element, is wrapped unchanged in an ObjectInt32.
            int index = list.indexOf(value);
            return new ObjectInt32(index);
        }
    };

    private final static FunctionCall clearCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            list.clear();
            return ObjectVoid.INSTANCE;
        }
    };

    private final static FunctionCall forEachCall = new FunctionCall() {
        @Override
        public ObjectModel callFunction(InstructionProcessor caller, ObjectModel object, ObjectModel[] parameters) {
            ObjectList list = (ObjectList)object;
            // A second unchecked cast: an argument that is not an ObjectCodeBlock raises
            // ClassCastException before any element is visited.
            ObjectCodeBlock codeBlockObject = (ObjectCodeBlock)parameters[0];

            // Create the variable list.
            VariableDeclaration variableDecl = codeBlockObject.getCodeBlock().getDeclaration().getArgument(0);
            // The code block's first declared argument supplies the declaration of a single
            // variable, which sits in slot 0 of a one-slot list passed to every evaluation.
            VariableList variableList = new VariableList(1);
            // Starts out null; with an empty list the block is never evaluated and the variable
            // stays null.
            Variable variable = new Variable(variableDecl,null);
            variableList.setVariable(0, variable);

            // Evaluate the callback.
            for (int index = 0; index < list.size(); index++) {
                // Set the current argument value.
                ObjectModel element = list.get(index);
                // One Variable is reused and overwritten on each pass, and the loop reads
                // list.size() again before each pass, so a block that adds or removes elements
                // changes the number of passes; for three elements the block runs with the values
                // at index 0, 1 and 2 in that order.
                variable.setValue(element);

                // Evaluate the function with the current argument.
                codeBlockObject.evaluate(caller, variableList);
            }
            // Whatever each evaluation yields is dropped; forEach itself always returns Void.
            return ObjectVoid.INSTANCE;
        }
    };
}
