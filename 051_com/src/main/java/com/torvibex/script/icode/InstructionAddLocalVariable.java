package com.torvibex.script.icode;

import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.Variable;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.source.SourceRange;

/**
 * Puts a new, Void variable in a local slot of the current frame ('var Int32 x'). Each execution
 * makes a fresh variable, so a declaration inside a loop starts empty on every pass.
 */
public final class InstructionAddLocalVariable extends Instruction
{
	private int position;
	private VariableDeclaration declaration;
	private SourceRange range;

	public InstructionAddLocalVariable(int position, VariableDeclaration declaration, SourceRange range)
	{
		this.position = position;
		this.declaration = declaration;
		this.range = range;
	}

	@Override
	public final void execute(InstructionProcessor processor, ClassContext bodyContext)
	{
		processor.getStackFrame().getLocalVariables().setVariable(this.position, new Variable(this.declaration));
	}

	@Override
	public final SourceRange getSourceRange()
	{
		return this.range;
	}
}
