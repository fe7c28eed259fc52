/*
 * Evaluates boolean 'and', 'or' and 'not' over sub-expressions, short-circuiting so that later
 * operands are not evaluated once the result is settled. Each operand must evaluate to an
 * ObjectBoolean, or the cast throws ClassCastException.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Expression that calculates a logical 'and', 'or', 'not' expression.
 */
public final class ExpressionLogical extends Expression {
	/**
	 * The binary operators include their surrounding spaces and are matched with equals, so the
	 * operator string passed in must equal one of these constants exactly.
	 */
	public final static String OPERATOR_OR = " or ";
	public final static String OPERATOR_AND = " and ";
	public final static String OPERATOR_NOT = "not";
	
	public final static String[] BINARY_OPERATORS = {OPERATOR_OR, OPERATOR_AND};
	
	private String operator;
	private Expression[] operands;
	
	public ExpressionLogical(String operator, Expression[] operands) {
		this.operator = operator;
		this.operands = operands;
	}

	@Override
	public final String getValueType() {
		return "Boolean";
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor) {
		if(operator.equals(OPERATOR_AND)) {
			for(int i=0; i<operands.length; i++) {
				ObjectBoolean result = (ObjectBoolean)operands[i].evaluate(processor);
				// Stops at the first false operand, so with operands (false, x) x is never
				// evaluated; an empty operand array gives TRUE, and for 'or' an empty array gives
				// FALSE.
				if(result.get() == false) return ObjectBoolean.FALSE;
			}
			return ObjectBoolean.TRUE;
		} else if(operator.equals(OPERATOR_OR)) {
			for(int i=0; i<operands.length; i++) {
				ObjectBoolean result = (ObjectBoolean)operands[i].evaluate(processor);
				if(result.get() == true) return ObjectBoolean.TRUE;
			}
			return ObjectBoolean.FALSE;
		} else if(operator.equals(OPERATOR_NOT)) {
			// 'not' reads only the first operand and ignores any others.
			ObjectBoolean result = (ObjectBoolean)operands[0].evaluate(processor);
			return ObjectBoolean.getInstance(result.get() == false);
		}
		
		throw new RuntimeException("ExpressionLogical : Invalid logical operator '" + operator + "'");
	}

}
