/*
 * Repeats the body through the processor in the same body context, evaluating the condition again
 * with SystemConvert.toBoolean before each pass.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.SystemConvert;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.source.SourceRange;

/**
 * Runs the body instructions as long as the condition, evaluated before each pass, is true. A
 * return in the body ends the loop.
 */
public final class InstructionWhile extends Instruction
{
	private Expression condition;
	private Instruction[] body;
	private SourceRange range;

	public InstructionWhile(Expression condition, Instruction[] body, SourceRange range)
	{
		this.condition = condition;
		this.body = body;
		this.range = range;
	}

	@Override
	public final void execute(InstructionProcessor processor, ClassContext bodyContext)
	{
		while (SystemConvert.toBoolean(this.condition.evaluate(processor)))
		{
			processor.executeInstructions(bodyContext, this.body);
			// The flag is checked after each pass, so a return stops the loop before the condition
			// is evaluated again; the flag stays set for the enclosing instructions.
			if (processor.getStackFrame().shouldReturn())
			{
				return;
			}
		}
	}

	@Override
	public final SourceRange getSourceRange()
	{
		return this.range;
	}
}
