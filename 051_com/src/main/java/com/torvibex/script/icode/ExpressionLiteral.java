/*
 * Wraps one fixed ObjectModel as an expression, so evaluation ignores the processor and returns
 * that same stored object, and its type name is the object's class name.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Expression encapsulating a literal value like 'true' or '18.5'.
 */
public final class ExpressionLiteral extends Expression {
	private ObjectModel value;
	
	public ExpressionLiteral(ObjectModel value) {
		this.value = value;
	}

	@Override
	public final String getValueType() {
		return value.getClassName();
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor) {
		return value;		
	}

}
