/*
 * Turns a function body into a code-block value. Each evaluation creates a new ObjectCodeBlock
 * that captures the body together with the processor's runtime and the stack frame active at that
 * moment.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionCodeBlock extends Expression
{
	private FunctionBody body;

	public ExpressionCodeBlock(FunctionBody body)
	{
		this.body = body;
	}

	@Override
	public final String getValueType()
	{
		return "CodeBlock";
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		return new ObjectCodeBlock(this.body, processor.getRuntime(), processor.getStackFrame());
	}
}
