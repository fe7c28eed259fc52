package com.torvibex.script.natives;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionSignature;

/**
 * This interface is implemented by every native library class. It is
 * used to obtain the native function corresponding to a specified
 * function signature.
 *
 *
 */
public interface NativeFunctionClass {

    /**
     * Returns true if the specified declaration can be handled by this
     * native class.
     */
    public boolean acceptsClass(ClassDeclaration declaration);

    /**
     * Returns the native function corresponding to the specified function
     * signature.
     */
    public FunctionCall getNativeFunction(ClassDeclaration declaration,
            FunctionSignature signature);
}
