/*
 * Reads a variable's current value. The finder locates the variable in the processor's stack frame
 * at evaluation time, and the static type comes from the finder's declaration.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.Variable;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionGetVariableValue extends Expression
{
	private VariableFinder finder;

	public ExpressionGetVariableValue(VariableFinder finder)
	{
		this.finder = finder;
	}

	@Override
	public final String getValueType()
	{
		return this.finder.getDeclaration().getType();
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		Variable variable = this.finder.getVariable(processor.getStackFrame());
		return variable.getValue();
	}
}
