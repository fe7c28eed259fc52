/*
 * Works out the value a function hands back and stores it in the processor's current stack frame,
 * together with the flag that InstructionWhile and the enclosing instruction loops check through
 * shouldReturn.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.source.SourceRange;

/**
 * Stores the return value in the current frame and marks it to return, which stops the remaining
 * instructions of the function. A Void function returns Void and has no value expression.
 */
public final class InstructionReturn extends Instruction
{
	private FunctionDeclaration function;
	private Expression value;
	private SourceRange range;

	public InstructionReturn(FunctionDeclaration function, Expression value, SourceRange range)
	{
		this.function = function;
		this.value = value;
		this.range = range;
	}

	@Override
	public final void execute(InstructionProcessor processor, ClassContext bodyContext)
	{
		ObjectModel returnValue = ObjectVoid.INSTANCE;
		// The declared return type is compared as the text 'Void'; for such functions the value
		// expression is never evaluated and may be null.
		if (!this.function.getReturnType().equals("Void"))
		{
			returnValue = this.value.evaluate(processor);
		}
		processor.getStackFrame().setReturnValue(returnValue, true);
	}

	@Override
	public final SourceRange getSourceRange()
	{
		return this.range;
	}
}
