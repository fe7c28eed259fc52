/*
 * Holds a function's declaration together with either its instructions and the count of local
 * variable slots they need, or a native FunctionCall. The constructor used decides which of the
 * two is set.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.FunctionDeclaration;

/**
 * A FunctionBody contains the executable instruction set of a function.
 */
public final class FunctionBody {
	private FunctionDeclaration declaration;
	private Instruction[] instructions;
	/**
	 * Null for a body built from instructions; for a native body the instructions stay null and
	 * localVariableCount stays zero.
	 */
	private FunctionCall nativeFunction;
	private int localVariableCount;
	
	public FunctionBody(FunctionDeclaration declaration, Instruction[] instructions, int localVariableCount) {
		this.declaration = declaration;
		this.instructions = instructions;
		this.localVariableCount = localVariableCount;
	}

	public FunctionBody(FunctionDeclaration declaration, FunctionCall nativeFunction) {
		this.declaration = declaration;
		this.nativeFunction = nativeFunction;
	}
	
	public final FunctionDeclaration getDeclaration() {
		return declaration;
	}
	
	public final Instruction[] getInstructions() {
		return instructions;
	}
	
	public final int getLocalVariableCount() {
		return localVariableCount;
	}
	
	public final FunctionCall getNativeFunction() {
		return nativeFunction;
	}
}
