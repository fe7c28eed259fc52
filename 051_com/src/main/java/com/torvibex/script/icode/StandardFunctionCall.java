/*
 * Resolves and runs a call to a scripted function at run time. It takes the function's signature
 * from the runtime, chooses the class to start from, and walks that class and its parents until
 * one declares a function accepting the signature. The call then goes to the processor with that
 * class's runtime class.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectInstance;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.runtime.RuntimeModel;

/**
 * Call of a scripted function. A static function runs in the class that declares it; an instance
 * function runs in the nearest class, from the receiver's own class up, that declares a function
 * for the same signature, so a subclass's function replaces its parent's.
 */
public final class StandardFunctionCall implements FunctionCall
{
	private ClassDeclaration owner;
	private FunctionDeclaration function;

	public StandardFunctionCall(ClassDeclaration owner, FunctionDeclaration function)
	{
		this.owner = owner;
		this.function = function;
	}

	@Override
	public final ObjectModel callFunction(InstructionProcessor processor, ObjectModel target, ObjectModel[] arguments)
	{
		RuntimeModel runtime = processor.getRuntime();
		FunctionSignature signature = this.function.getSignature(runtime);
		ClassDeclaration searched = this.owner;
		// A static function, or a receiver that is not an ObjectInstance, keeps the search at the
		// owner; only an ObjectInstance receiver moves it to the receiver's own class.
		if (!this.function.isStatic() && target instanceof ObjectInstance)
		{
			searched = ((ObjectInstance)target).getClassDeclaration();
		}
		// The class whose own functions accept the signature holds the body to run.
		for (ClassDeclaration declaration = searched; declaration != null; declaration = declaration.getParentClass())
		{
			// Example: if B extends A and both declare f for the same signature, a B receiver
			// starts the search at B and B's body runs, while a static f always starts at the
			// owner.
			for (int functionIndex = 0; functionIndex < declaration.getFunctionCount(); functionIndex++)
			{
				if (declaration.getFunction(functionIndex).accepts(signature))
				{
					if (this.function.isStatic())
					{
						return processor.callStaticFunction(runtime.getClass(declaration.getClassName()), signature, arguments);
					}
					return processor.callInstanceFunction(runtime.getClass(declaration.getClassName()), target, signature, arguments);
				}
			}
		}
		// Reached only when no class in the chain accepts the signature; the message names the
		// class where the search began.
		throw new RuntimeException("StandardFunctionCall : Function '" + signature.asString() + "' not found in class " + searched.getClassName());
	}
}
