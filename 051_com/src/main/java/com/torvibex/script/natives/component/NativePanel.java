/*
 * Serves the script class Component.Panel, which adds no functions of its own. Every signature is
 * forwarded to a new NativeComponent, which returns the shared component call or throws.
 */
package com.torvibex.script.natives.component;

import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.natives.NativeFunctionClass;

/**
 * Native Panel class.
 *
 */
public final class NativePanel implements NativeFunctionClass {

    public static final String CLASSNAME = "Component.Panel";

    public final boolean acceptsClass(ClassDeclaration declaration) {
        return declaration.getClassName().equals(CLASSNAME);
    }

    public final FunctionCall getNativeFunction(ClassDeclaration declaration,
            FunctionSignature signature) {

        return new NativeComponent().getNativeFunction(declaration, signature);
    }
}
