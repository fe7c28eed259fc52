/*
 * Holds one activation of a script call for the interpreter. A frame is either a function frame,
 * which carries its class, object and function body, or a code-block frame, which carries only its
 * block and the frame it was declared in. Both kinds keep the argument list passed in and a local
 * list sized from the body's local count. The class and object of a code block are found by
 * walking declarationParent links until a frame with no code block is reached. The current
 * instruction and the return state are set during execution, and closeFunctionCall drops the
 * per-call references when the call ends.
 */
package com.torvibex.script.runtime;

import com.torvibex.script.icode.ClassBody;
import com.torvibex.script.icode.FunctionBody;
import com.torvibex.script.icode.Instruction;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.VariableList;
import com.torvibex.script.source.SourceRange;

public final class StackFrame {

  private ClassBody classBody;

  private ObjectModel objectModel;

  private FunctionBody functionBody;

  private VariableList argumentVariables;

  private VariableList localVariables;

  private Instruction instruction;

  private ObjectModel returnValue;

  private boolean returnRequested;
  
  private FunctionBody codeBlock;
  
  private StackFrame declarationParent;

  public StackFrame(ClassBody classBody, ObjectModel objectModel, FunctionBody functionBody, 
      VariableList argumentVariables) {
    this.classBody = classBody;
    this.objectModel = objectModel;
    this.functionBody = functionBody;
    this.argumentVariables = argumentVariables;
    // Stays null when the body declares no locals, so callers of getLocalVariables must handle
    // null.
    if (functionBody.getLocalVariableCount() > 0) {
      localVariables = new VariableList(functionBody.getLocalVariableCount());
    }
  }
  
  /**
   * A code-block frame leaves classBody, objectModel and functionBody null, so getFunction must
   * only be used on function frames.
   */
  public StackFrame(FunctionBody codeBlock, StackFrame declarationParent, VariableList argumentVariables) {
    // Code blocks are always nested in another code block or a normal function.
    // They never provide another class or object; these are found through the declaration context.
    this.codeBlock = codeBlock;
    this.declarationParent = declarationParent;
    this.argumentVariables = argumentVariables;
    if (codeBlock.getLocalVariableCount() > 0) {
      localVariables = new VariableList(codeBlock.getLocalVariableCount());
    }
  }

  /**
   * Keeps classBody, objectModel, returnValue and returnRequested, so the caller can still read
   * the result after the call is closed.
   */
  public final void closeFunctionCall() {
    this.functionBody = null;
    this.argumentVariables = null;
    this.localVariables = null;
    this.instruction = null;
    this.codeBlock = null;
    this.declarationParent = null;
  }

  public final ClassBody getClassModel() {
    StackFrame codeContext = this;
    // Follows declarationParent through nested code blocks; for a block inside a block inside a
    // function, two steps reach the function frame, whose classBody is returned.
    while (codeContext.codeBlock != null) {
      codeContext = codeContext.declarationParent;
    }
    return codeContext.classBody;
  }

  public final ObjectModel getObjectModel() {
    StackFrame codeContext = this;
    while (codeContext.codeBlock != null) {
      codeContext = codeContext.declarationParent;
    }
    return codeContext.objectModel;
  }

  public final FunctionDeclaration getFunction() {
    return functionBody.getDeclaration();
  }

  public final FunctionBody getCodeBlock() {
    return codeBlock;
  }

  public final StackFrame getDeclarationContext() {
    return declarationParent;
  }

  /**
   * Takes upLevelJump declaration links: 0 returns this frame and 2 returns the parent's parent.
   * Callers must keep the jump within the nesting depth, because a function frame has no
   * declaration parent.
   */
  public final StackFrame getDeclarationFrame(int upLevelJump) {
    StackFrame frame = this;
    while (upLevelJump > 0) {
      frame = frame.getDeclarationContext();
      upLevelJump--;
    }
    return frame;
  }

  public final VariableList getArgumentVariables() {
    return argumentVariables;
  }

  public final VariableList getLocalVariables() {
    return localVariables;
  }

  public final Instruction getInstruction() {
    return instruction;
  }

  public final void setInstruction(Instruction instruction) {
    this.instruction = instruction;
  }

  public final ObjectModel getReturnValue() {
    return returnValue;
  }

  /**
   * The flag is stored apart from the value, so shouldReturn can signal a return even when the
   * value is null.
   */
  public final void setReturnValue(ObjectModel returnValue, boolean requested) {
    this.returnValue = returnValue;
    this.returnRequested = requested;
  }

  public final boolean shouldReturn() {
    return returnRequested;
  }

  /**
   * Builds one stack-trace line, such as "at <class>.<function>(<argument types>), native" for a
   * function frame or "at codeblock(<argument types>)" for a block, followed by the source line or
   * lines of the current instruction when it has a range.
   */
  public final String getDescription() {
    StringBuilder str = new StringBuilder(128);
    if (codeBlock == null) {
      str.append("at ");
      str.append(getClassModel().getClassName());
      str.append(".");
      str.append(getFunction().getName());
      str.append("(");
      str.append(getFunction().listArgumentTypes());
      str.append(")");
      if (getFunction().isNative()) {
        str.append(", native");
      }
    } else {
      str.append("at codeblock");
      str.append("(");
      str.append(codeBlock.getDeclaration().listArgumentTypes());
      str.append(")");
    }
    if (instruction != null && instruction.getSourceRange() != null) {
      SourceRange sourceRange = instruction.getSourceRange();
      int beginLine = 1 + sourceRange.getSourceFile().getLineIndex(sourceRange.getContentIndex());
      int endLine = 1 + sourceRange.getSourceFile().getLineIndex(sourceRange.getLastContentIndex());
      if (endLine == beginLine) {
        str.append(", line ");
        str.append(beginLine);
      } else {
        str.append(", lines ");
        str.append(beginLine);
        str.append("-");
        str.append(endLine);
      }
    }
    return str.toString();
  }

}
