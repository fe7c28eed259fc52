/*
 * Picks one of two instruction arrays by converting the evaluated condition with
 * SystemConvert.toBoolean, and hands that array to the processor. It does not look at the return
 * mark itself; that is left to whoever runs this instruction.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.SystemConvert;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.source.SourceRange;

/**
 * Runs the 'then' instructions when the condition is true, the 'else' instructions otherwise.
 */
public final class InstructionIfThenElse extends Instruction
{
	private Expression condition;
	private Instruction[] thenInstructions;
	private Instruction[] elseInstructions;
	private SourceRange range;

	public InstructionIfThenElse(Expression condition, Instruction[] thenInstructions, Instruction[] elseInstructions, SourceRange range)
	{
		this.condition = condition;
		this.thenInstructions = thenInstructions;
		this.elseInstructions = elseInstructions;
		this.range = range;
	}

	@Override
	public final void execute(InstructionProcessor processor, ClassContext bodyContext)
	{
		// A return inside the branch marks the frame, which the enclosing instruction loop checks.
		if (SystemConvert.toBoolean(this.condition.evaluate(processor)))
		{
			// The branch runs in the caller's bodyContext rather than a new one, so it sees the
			// same class context as the instructions around it.
			processor.executeInstructions(bodyContext, this.thenInstructions);
		}
		else
		{
			processor.executeInstructions(bodyContext, this.elseInstructions);
		}
	}

	@Override
	public final SourceRange getSourceRange()
	{
		return this.range;
	}
}
