/*
 * Pairs a class declaration with its function bodies and holds one runtime Variable per class
 * variable. The constructor creates those variables from the declaration's full class-variable
 * list, each starting as Void. getFunctionBody finds a body by linear search over the bodies.
 * getVariable serves variables by index.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableDeclarationList;

public final class ClassBody
{
	private ClassDeclaration declaration;
	private FunctionBody[] functionBodies;
	private Variable[] variables;

	public ClassBody(ClassDeclaration declaration, FunctionBody[] functionBodies)
	{
		this.declaration = declaration;
		this.functionBodies = functionBodies;
		// Variables are created in the list's own order, so getVariable(i) corresponds to
		// list.getVariable(i). Each starts as ObjectVoid.INSTANCE.
		VariableDeclarationList list = declaration.getAllClassVariables();
		this.variables = new Variable[list.getVariableCount()];
		for (int index = 0; index < this.variables.length; index++)
		{
			this.variables[index] = new Variable(list.getVariable(index), ObjectVoid.INSTANCE);
		}
	}

	public final ClassDeclaration getDeclaration()
	{
		return this.declaration;
	}

	public final String getClassName()
	{
		return this.declaration.getClassName();
	}

	public final FunctionBody[] getFunctionBodies()
	{
		return this.functionBodies;
	}

	/**
	 * Returns the first body whose declaration accepts the signature, so array order decides when
	 * several accept. A RuntimeException naming the signature and class is thrown when none does.
	 */
	public final FunctionBody getFunctionBody(FunctionSignature signature)
	{
		for (FunctionBody body : getFunctionBodies())
		{
			if (body.getDeclaration().accepts(signature))
			{
				return body;
			}
		}
		throw new RuntimeException("ClassBody : Function '" + signature.asString() + "' not found in class " + getClassName());
	}

	public final int getVariableCount()
	{
		return this.variables.length;
	}

	/**
	 * Only the array's own bounds check applies, so an index from 0 to getVariableCount() - 1 is
	 * required.
	 */
	public final Variable getVariable(int index)
	{
		return this.variables[index];
	}
}
