/*
 * Calls a script function on an optional receiver. At construction it picks the call strategy
 * once: a native function looked up by signature for native declarations, otherwise a
 * StandardFunctionCall. On each evaluation it resolves the receiver from the current stack frame,
 * evaluates the arguments left to right, and passes both to that call.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.natives.NativeFunctions;
import com.torvibex.script.runtime.InstructionProcessor;

public final class ExpressionFunctionCall extends Expression
{
	/**
	 * A sentinel matched by identity, not equality. Passing it as the receiver means the current
	 * frame's object is used.
	 */
	public static final VariableFinder THIS = new VariableFinder(null, 0, 0, 0);

	private static final ObjectModel[] EMPTY_ARGUMENTS = new ObjectModel[0];

	private ClassDeclaration owner;
	private VariableFinder receiver;
	private FunctionDeclaration function;
	private Expression[] arguments;

	private FunctionCall call;

	public ExpressionFunctionCall(ClassDeclaration owner, VariableFinder receiver, FunctionDeclaration function, Expression[] arguments)
	{
		this.owner = owner;
		this.receiver = receiver;
		this.function = function;
		this.arguments = arguments;
		if (function.isNative())
		{
			// The native lookup uses the signature as resolved in the owner's class context, and
			// it happens once, when the expression is built.
			this.call = NativeFunctions.getNativeFunction(owner, function.getSignature(owner.getClassContext()));
		}
		else
		{
			this.call = new StandardFunctionCall(owner, function);
		}
	}

	@Override
	public final String getValueType()
	{
		return this.function.getReturnType();
	}

	@Override
	public final ObjectModel evaluate(InstructionProcessor processor)
	{
		// A null receiver finder leaves receiverValue null, and the call then gets no object.
		ObjectModel receiverValue = null;
		if (this.receiver != null)
		{
			if (this.receiver == THIS)
			{
				receiverValue = processor.getStackFrame().getObjectModel();
				if (receiverValue == null)
				{
					throw new RuntimeException("ExpressionFunctionCall : Failed to find THIS in stack frame " + processor.getStackFrame());
				}
			}
			else
			{
				receiverValue = this.receiver.getVariable(processor.getStackFrame()).getValue();
				if (receiverValue == null)
				{
					throw new RuntimeException("ExpressionFunctionCall : Failed to find variable '" + this.receiver.getDeclaration().getName() + "'");
				}
			}
		}
		// The shared empty array stands in for calls without arguments, so no new array is made
		// for them.
		ObjectModel argumentValues[] = EMPTY_ARGUMENTS;
		if (this.arguments.length > 0)
		{
			argumentValues = new ObjectModel[this.arguments.length];
			for (int argumentIndex = 0; argumentIndex < this.arguments.length; argumentIndex++)
			{
				argumentValues[argumentIndex] = this.arguments[argumentIndex].evaluate(processor);
			}
		}
		return this.call.callFunction(processor, receiverValue, argumentValues);
	}
}
