/*
 * A function implemented in Java: it receives the processor, the target object and the evaluated
 * arguments, and returns the result object.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;

/**
 * Callable implementation of a function.
 */
public interface FunctionCall {
	public abstract ObjectModel callFunction(InstructionProcessor processor, ObjectModel target, ObjectModel[] arguments);	
}
