/*
 * Builds a String value by evaluating each part in order and appending its string form.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionConcatenate extends Expression
{
	private Expression[] parts;

	public ExpressionConcatenate(Expression[] parts)
	{
		this.parts = parts;
	}

	@Override
	public final String getValueType()
	{
		return "String";
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		StringBuilder buffer = new StringBuilder();
		for (int partIndex = 0; partIndex < this.parts.length; partIndex++)
		{
			ObjectModel part = this.parts[partIndex].evaluate(processor);
			// Null and Void parts add nothing. Example: parts "a", Void, "b" give "ab", and zero
			// parts give "".
			if ((part != null) && !part.isVoid())
			{
				buffer.append(part.asString());
			}
		}
		return new ObjectString(buffer.toString());
	}
}
