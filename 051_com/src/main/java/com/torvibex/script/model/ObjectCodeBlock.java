package com.torvibex.script.model;

import com.torvibex.script.icode.FunctionBody;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.runtime.RuntimeModel;
import com.torvibex.script.runtime.StackFrame;

/**
 * This class is used when anonymous functions need to be handled. It holds
 * the function body, the runtime it belongs to and the stack frame in which
 * it was declared.
 */
public final class ObjectCodeBlock extends ObjectModel {

    /** This object's type. Used for compile-time efficiency. */
    public static final String TYPE = "CodeBlock";


    /** Function-block managed by this code block object. */
    private FunctionBody codeBlock;

    /** Runtime containing this code block. */
    private RuntimeModel runtime;

    
    /**
     * Stack frame in which the code block was declared; it is passed to the
     * processor when the block is called.
     */
    private StackFrame declarationContext;



    /**
     * Creates a code block object.
     *
     * @param    codeBlock                      Block of instruction to use to call the function.
     * @param    runtime                        Runtime containing this code block.
     * @param    declarationContext             Stack frame in which the block was declared.
     */
    public ObjectCodeBlock(FunctionBody codeBlock, RuntimeModel runtime, StackFrame declarationContext) {
        this.codeBlock = codeBlock;
        this.runtime = runtime;
        // The frame is held by reference, so it stays reachable for as long as this block is.
        this.declarationContext = declarationContext;
    }


    /**
     * Retrieves the function-block.
     *
     * @return    The code-block associated to this object.
     */
    public final FunctionBody getCodeBlock() {
        return codeBlock;
    }


    /**
     * Retrieves the engine-runtime object that contains and manages this
     * FunctionBody.
     *
     * @return The runtime object that contains this code-block.
     */
    public final RuntimeModel getRuntime() {
        return runtime;
    }


    /**
     * Retrieves the declaration context.
     *
     * @return The stack frame in which the code block was declared.
     */
    public final StackFrame getDeclarationContext() {
        return declarationContext;
    }


    /**
     * Evaluates the code block with the specified parameters, using its
     * declaration context.
     *
     * @param interpreter           Interpreter to use for evaluation.
     * @param parameters            List of parameters.
     * @return The result of the evaluation.
     */
    public final ObjectModel evaluate(InstructionProcessor interpreter, VariableList parameters) {
        // The processor receives the frame the block was declared in, whatever frame evaluate is
        // called from. The interpreter comes from the caller; the stored runtime is not used here.
        return interpreter.callCodeBlock(codeBlock, declarationContext, parameters);
    }


    /**
     * Gives access to this object's class-name.
     *
     * @return This object's class-name
     */
    @Override
    public final String getClassName() {
        return TYPE;
    }


    /**
     * This string representation does not make much sense for such object. Hence,
     * a generic answer "{CodeBlock}" will be returned.
     *
     * @return The string "{CodeBlock}"
     */
    @Override
    public final String asString() {
        return "{" + TYPE + "}";
    }

}
