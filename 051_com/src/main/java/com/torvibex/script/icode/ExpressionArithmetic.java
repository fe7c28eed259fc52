/*
 * Evaluates an arithmetic operator over any number of operand expressions. The result type is
 * computed once, from the operands' numeric level through SystemNumber. Each evaluation evaluates
 * all operands and creates a fresh number of that type. It then hands that number and the operand
 * values to the SystemNumber helper that matches the operator.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.SystemNumber;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionArithmetic extends Expression
{
	public static final String OPERATOR_ADD = "+";
	public static final String OPERATOR_SUB = "-";
	public static final String OPERATOR_MUL = "*";
	public static final String OPERATOR_DIV = "/";
	public static final String OPERATOR_MOD = "%";

	public static final String[] OPERATORS = new String[] { OPERATOR_ADD, OPERATOR_SUB, OPERATOR_MUL, OPERATOR_DIV, OPERATOR_MOD };

	private String operator;
	private Expression[] operands;
	private String resultType;

	public ExpressionArithmetic(String operator, Expression[] operands)
	{
		this.operator = operator;
		this.operands = operands;
		// Fixed at construction, so every evaluation produces the same type, and getValueType
		// reports it without evaluating anything.
		this.resultType = SystemNumber.getNumericLevelType(SystemNumber.getNumericLevelOfExpressions(operands));
	}

	/**
	 * True only when there are at least two expressions and their numeric level is above 0. A
	 * single expression, or one with level 0, gives false.
	 */
	public static boolean canCombine(Expression[] expressions)
	{
		return ((expressions.length > 1) && (SystemNumber.getNumericLevelOfExpressions(expressions) > 0));
	}

	@Override
	public final String getValueType()
	{
		return this.resultType;
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		// All operands are evaluated left to right before the operator is checked. An unknown
		// operator therefore throws only after those evaluations have run.
		ObjectModel[] operandValues = new ObjectModel[this.operands.length];
		for (int operandIndex = 0; operandIndex < operandValues.length; operandIndex++)
		{
			operandValues[operandIndex] = this.operands[operandIndex].evaluate(processor);
		}
		// A fresh result object of resultType is passed to the helper, and its return value
		// becomes the expression's value.
		ObjectModel returnValue = SystemNumber.createNumber(this.resultType);
		if (this.operator.equals(OPERATOR_ADD))
		{
			return SystemNumber.doAdd(returnValue, operandValues);
		}
		else if (this.operator.equals(OPERATOR_SUB))
		{
			return SystemNumber.doSub(returnValue, operandValues);
		}
		else if (this.operator.equals(OPERATOR_MUL))
		{
			return SystemNumber.doMul(returnValue, operandValues);
		}
		else if (this.operator.equals(OPERATOR_DIV))
		{
			return SystemNumber.doDiv(returnValue, operandValues);
		}
		else if (this.operator.equals(OPERATOR_MOD))
		{
			return SystemNumber.doMod(returnValue, operandValues);
		}
		throw new RuntimeException("ExpressionArithmetic : Invalid arithmetic operator '" + this.operator + "'");
	}
}
