package com.torvibex.script.icode;

import com.torvibex.script.model.ClassContext;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.source.SourceRange;

/**
 * An instruction encapsulates one operation to be done by the 
 * instruction processor.
 */
public abstract class Instruction {
	/**
	 * Performs this operation within the class context of the executing body.
	 */
	public abstract void execute(InstructionProcessor processor, ClassContext bodyContext);
	public abstract SourceRange getSourceRange();
}
