/*
 * Base for expression nodes: a static type name, plus evaluation against an InstructionProcessor.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;

public abstract class Expression
{
	public abstract String getValueType();
	public abstract ObjectModel evaluate(InstructionProcessor processor);
}
