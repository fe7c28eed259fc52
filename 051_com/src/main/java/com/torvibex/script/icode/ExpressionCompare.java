/*
 * Compares exactly two operand expressions with SystemConvert.compare and maps the sign of the
 * result to a Boolean, depending on the operator. The value type is always "Boolean".
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.SystemConvert;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionCompare extends Expression
{
	public static final String OPERATOR_EQUAL = "==";
	public static final String OPERATOR_NOT_EQUAL = "!=";
	public static final String OPERATOR_SMALLER = "<";
	public static final String OPERATOR_SMALLER_OR_EQUAL = "<=";
	public static final String OPERATOR_LARGER = ">";
	public static final String OPERATOR_LARGER_OR_EQUAL = ">=";

	/**
	 * Each two-character operator comes before the one-character operator that starts it. A scan
	 * that takes the first match in this order finds "<=" before "<" and ">=" before ">".
	 */
	public static final String[] OPERATORS = new String[] { OPERATOR_EQUAL, OPERATOR_NOT_EQUAL, OPERATOR_SMALLER_OR_EQUAL, OPERATOR_SMALLER, OPERATOR_LARGER_OR_EQUAL, OPERATOR_LARGER };

	private String operator;
	private Expression[] operands;

	public ExpressionCompare(String operator, Expression[] operands)
	{
		this.operator = operator;
		this.operands = operands;
	}

	@Override
	public final String getValueType()
	{
		return "Boolean";
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		// Only operands[0] and operands[1] are used, and both are evaluated before the operator is
		// checked. Example: compare returns -1, so "<" and "<=" give true, while "==", ">" and
		// ">=" give false.
		int compareValue = SystemConvert.compare(this.operands[0].evaluate(processor), this.operands[1].evaluate(processor));
		if (this.operator.equals(OPERATOR_EQUAL))
		{
			return ObjectBoolean.getInstance(compareValue == 0);
		}
		else if (this.operator.equals(OPERATOR_NOT_EQUAL))
		{
			return ObjectBoolean.getInstance(compareValue != 0);
		}
		else if (this.operator.equals(OPERATOR_SMALLER))
		{
			return ObjectBoolean.getInstance(compareValue < 0);
		}
		else if (this.operator.equals(OPERATOR_SMALLER_OR_EQUAL))
		{
			return ObjectBoolean.getInstance(compareValue <= 0);
		}
		else if (this.operator.equals(OPERATOR_LARGER))
		{
			return ObjectBoolean.getInstance(compareValue > 0);
		}
		else if (this.operator.equals(OPERATOR_LARGER_OR_EQUAL))
		{
			return ObjectBoolean.getInstance(compareValue >= 0);
		}
		// Reached only for an operator outside the six listed above.
		throw new RuntimeException("ExpressionCompare : Invalid compare operator '" + this.operator + "'");
	}
}
