package com.torvibex.script.runtime;

import com.torvibex.script.icode.ClassBody;
import com.torvibex.script.icode.FunctionBody;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.icode.Instruction;
import com.torvibex.script.model.ClassContext;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.ObjectCodeBlock;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.VariableList;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Function executor, instruction executor.
 */
public final class InstructionProcessor
{
	// internal model
	private RuntimeModel runtime;
	/**
	 * Frames in call order, from the first call to the current one. When the list is not empty,
	 * its last element is stackFrame.
	 */
	private ArrayList<StackFrame> stackTrace;
	private StackFrame stackFrame;

		
	public InstructionProcessor(RuntimeModel runtime)
	{
		this.runtime = runtime;
		this.stackTrace = new ArrayList<StackFrame>();
	}

		
	/**
	 * Return the runtime model.
	 */
	public final RuntimeModel getRuntime()
	{
		return runtime;
	}

		
	/**
	 * Return a class declaration for the
	 * given class name.
	 */
	public final ClassDeclaration getClassDeclaration(String className)
	{
		return getRuntime().getClassDeclaration(className);
	}
	

	/**
	 * Return the current stack trace, for exception-handling
	 * reporting, the list of stack frames from the first
	 * called function to the function at top of stack.
	 */
	public final ArrayList<StackFrame> getStackTrace()
	{
		// The live list is returned, so later pushes and pops show through it. grabStackTrace
		// gives a snapshot instead.
		return stackTrace;
	}
	

	/**
	 * Return a copy of the current stack trace,
	 * for exception-handling reporting.
	 */
	public final StackFrame[] grabStackTrace()
	{
		return stackTrace.toArray(new StackFrame[0]);
	}
	
	

	/**
	 * Return the current function stack frame.
	 */
	public final StackFrame getStackFrame()
	{
		return stackFrame;
	}
	

	/**
	 * Push the given stack frame for the function call.
	 */
	private void pushStackFrame(StackFrame stackFrame)
	{
		stackTrace.add(stackFrame);
		this.stackFrame = stackFrame;
	}
	

	/**
	 * Pop the current stack frame and manage current function calls.
	 */
	private void popStackFrame()
	{
		// The top frame is removed and its function call closed before the caller's frame becomes
		// current. An empty stack leaves stackFrame null.
		StackFrame previousFrame = stackTrace.remove(stackTrace.size()-1);
		previousFrame.closeFunctionCall();
		this.stackFrame = (stackTrace.size()==0 ? null : stackTrace.get(stackTrace.size()-1));
	}
	

	/**
	 * Execute the given instructions. The return value of the
	 * enclosing function is set in the stack frame return value.
	 */
	public final void executeInstructions(ClassContext classContext, Instruction[] instructions)
	{
		for (int i=0; i<instructions.length; i++)
		{
			Instruction instruction = instructions[i];
			// The frame records the instruction before it runs, so error reporting can tell where
			// execution was.
			stackFrame.setInstruction(instruction);
			try
			{
				instruction.execute(this, classContext);
			}
			catch(RuntimeException e){
				Message.printError("InstructionProcessor", e, "Error while executing instruction");
				if (instruction.getSourceRange()!=null){
					Message.print("InstructionProcessor", "Instruction line number: "+instruction.getSourceRange().getLineNumber());
					Message.print("InstructionProcessor", "Instruction source: '"+instruction.getSourceRange().asString()+"'");
				}
				// After logging the source line, the error is rethrown wrapped, which aborts the
				// remaining instructions.
				throw new RuntimeException("Error while executing instruction", e);
			}
			// A return marks the frame; the check runs after each instruction so nothing after the
			// return executes.
			if (stackFrame.shouldReturn())
				return;
		}
	}
	

	/**
	 * Execute the given function body. The return value of the
	 * enclosing function is set in the stack frame return value.
	 */
	public final ObjectModel executeFunction(
			ClassBody functionClass,
			FunctionBody functionBody,
			ObjectModel owner,
			ObjectModel[] arguments)
	{
		FunctionCall nativeFunction;
		// A native function never runs instructions. Its result is stored as the frame's return
		// value with the flag true, as a return statement would do.
		if ((nativeFunction = functionBody.getNativeFunction())!=null)
		{
			ObjectModel result = nativeFunction.callFunction(this, owner, arguments);
			stackFrame.setReturnValue(result, true);
		}
		else
		{
			// Instructions run with the runtime as class context, not functionClass.
			executeInstructions(getRuntime(), functionBody.getInstructions());
		}
		return stackFrame.getReturnValue();
	}
	

	/**
	 * Execute a given static function. 
	 */
	public final ObjectModel callStaticFunction(
			ClassBody classBody,
			FunctionSignature functionSignature,
			ObjectModel[] arguments)
	{
		FunctionDeclaration functionDeclatation = classBody.getDeclaration().getFunctionDeclaration(functionSignature);
		FunctionBody functionBody = classBody.getFunctionBody(functionSignature);
		VariableList variables = new VariableList(functionDeclatation, arguments);
		// The frame is pushed before the body runs and popped after it, so getStackFrame inside
		// the call is the callee's frame. Static calls carry no owner.
		pushStackFrame(new StackFrame(classBody, null, functionBody, variables));
		ObjectModel result = executeFunction(classBody, functionBody, null, arguments);
		popStackFrame();
		return result;
	}
	

	/**
	 * Execute a given instance function. 
	 */
	public final ObjectModel callInstanceFunction(
			ClassBody classBody,
			ObjectModel owner,
			FunctionSignature functionSignature,
			ObjectModel[] arguments)
	{
		FunctionDeclaration functionDeclatation = classBody.getDeclaration().getFunctionDeclaration(functionSignature);
		FunctionBody functionBody = classBody.getFunctionBody(functionSignature);
		VariableList variables = new VariableList(functionDeclatation, arguments);
		pushStackFrame(new StackFrame(classBody, owner, functionBody, variables));
		ObjectModel result = executeFunction(classBody, functionBody, owner, arguments);
		popStackFrame();
		return result;
	}
	

	/**
	 * Execute a code block.
	 */
	public final ObjectModel callCodeBlock(
			FunctionBody codeBlock,
			StackFrame stackFrame,
			VariableList variables)
	{
		// The block's frame is built from its declaring frame and runs with that frame's class and
		// owner object, with no arguments.
		pushStackFrame(new StackFrame(codeBlock, stackFrame, variables));
		ObjectModel result = executeFunction(
				stackFrame.getClassModel(),
				codeBlock, stackFrame.getObjectModel(),
				new ObjectModel[0]);
		popStackFrame();
		return result;
	}


	/**
	 * Execute a code object.
	 */
	public static ObjectModel callCodeBlock(
			ObjectCodeBlock codeObject,
			VariableList variables)
	{
		// Each call gets a fresh processor with an empty stack, so the caller's frames do not show
		// in its stack trace.
		InstructionProcessor processor = new InstructionProcessor(codeObject.getRuntime());
		return processor.callCodeBlock(
				codeObject.getCodeBlock(),
				codeObject.getDeclarationContext(),
				variables);
	}

} // end of InstructionProcessor
