/*
 * Executes one expression statement by evaluating the expression through the processor. When a
 * target finder is present, the target is resolved in the processor's current stack frame and
 * receives the value through Assignment.assign.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.Assignment;
import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.source.SourceRange;

/**
 * Evaluates an expression and, when a target variable is given ('x = expression'), assigns the
 * value to it. Without a target ('f(x)') the value is dropped.
 */
public final class InstructionEvaluateExpression extends Instruction
{
	private VariableFinder target;
	private Expression expression;
	private SourceRange range;

	public InstructionEvaluateExpression(VariableFinder target, Expression expression, SourceRange range)
	{
		this.target = target;
		this.expression = expression;
		this.range = range;
	}

	@Override
	public final void execute(InstructionProcessor processor, ClassContext bodyContext)
	{
		// The value is computed before the target is resolved, so any side effects of the
		// expression, such as calls, happen first.
		ObjectModel value = this.expression.evaluate(processor);
		if (this.target != null)
		{
			Assignment.assign(this.target.getVariable(processor.getStackFrame()), value);
		}
	}

	@Override
	public final SourceRange getSourceRange()
	{
		return this.range;
	}
}
