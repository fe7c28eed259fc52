/*
 * Resolves a variable name at compile time into a scope constant, a level count and a slot index,
 * and later follows these to the live Variable in a stack frame. create tries code block and
 * function levels from the innermost out, then the class. Dotted names recurse on the part before
 * the last dot and build a chain of member finders, whose getVariable walks the owners at run
 * time.
 */
package com.torvibex.script.icode;

import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.model.VariableDeclarationList;
import com.torvibex.script.model.Variable;
import com.torvibex.script.runtime.StackFrame;

import java.util.ArrayList;

/**
 * Compile-time address of a variable: a local, an argument, an instance or static variable of the
 * class, or an instance variable of another variable's object ('a.b', 'this.x.y'). getVariable
 * finds the variable itself in a running stack frame.
 */
public final class VariableFinder
{
	/**
	 * Local variable of a function or code block frame.
	 */
	public static final int LOCAL = 0;
	/**
	 * Argument of a function or code block frame.
	 */
	public static final int ARGUMENT = 1;
	/**
	 * Instance variable of the object of the frame.
	 */
	public static final int INSTANCE = 2;
	/**
	 * Static variable of the class of the frame.
	 */
	public static final int CLASS = 3;
	/**
	 * Instance variable of the object held by the owner variable.
	 */
	public static final int MEMBER = 4;

	/**
	 * Declaration of the found variable; create reads its type when this finder is the owner of a
	 * dotted name.
	 */
	private VariableDeclaration declaration;
	/**
	 * One of LOCAL, ARGUMENT, INSTANCE, CLASS or MEMBER; getVariable switches on it.
	 */
	private int scope;
	/**
	 * Used only by LOCAL and ARGUMENT; create sets it to 0 for the other scopes.
	 */
	private int upLevelJump;
	private int index;
	/**
	 * Set only for MEMBER finders; null otherwise.
	 */
	private VariableFinder owner;

	/**
	 * upLevelJump counts the code block levels between the frame that uses the variable and the
	 * frame that holds it (see StackFrame.getDeclarationFrame); index is the slot in that scope.
	 */
	public VariableFinder(VariableDeclaration declaration, int scope, int upLevelJump, int index)
	{
		this.declaration = declaration;
		this.scope = scope;
		this.upLevelJump = upLevelJump;
		this.index = index;
	}

	/**
	 * Member finders carry no level of their own, because the owner finder already knows which
	 * frame to read.
	 */
	private VariableFinder(VariableDeclaration declaration, VariableFinder owner, int index)
	{
		this(declaration, MEMBER, 0, index);
		this.owner = owner;
	}

	/**
	 * Finds a variable by name, looking first at the locals and arguments of the innermost
	 * function, then out through the enclosing functions of code blocks, then at the instance and
	 * static variables of the class. A dotted name 'a.b' is the instance variable b of the object
	 * in a; 'this.x' is only looked up in the class. Returns null when nothing matches.
	 *
	 * @param classDeclaration
	 *            Declaration of the compiled class.
	 * @param functionStack
	 *            Function declarations, the innermost first.
	 * @param localsStack
	 *            Local variable lists, the innermost first, parallel to functionStack.
	 * @param name
	 *            Variable name.
	 */
	public static VariableFinder create(ClassDeclaration classDeclaration, ArrayList<FunctionDeclaration> functionStack, ArrayList<VariableDeclarationList> localsStack, String name)
	{
		name = name.trim();
		// Only names made of identifier characters and dots can be variables; this keeps texts
		// such as 'f(a.b)' from being looked up as paths.
		if (name.length() == 0)
		{
			return null;
		}
		// A space left inside the trimmed name also rejects it, since a space is not an identifier
		// part.
		for (int charIndex = 0; charIndex < name.length(); charIndex++)
		{
			char c = name.charAt(charIndex);
			if (!Character.isJavaIdentifierPart(c) && c != '.')
			{
				return null;
			}
		}

		// Splitting at the last dot makes 'a.b.c' the member c of 'a.b', and 'a.b' is itself
		// resolved recursively.
		int dotIndex = name.lastIndexOf('.');
		if (dotIndex >= 0)
		{
			String ownerName = name.substring(0, dotIndex);
			String memberName = name.substring(dotIndex + 1);
			// 'this.x' skips locals and arguments, so a local named x cannot hide the class
			// variable.
			if (ownerName.equals("this"))
			{
				return findClassVariable(classDeclaration, functionStack, memberName);
			}
			VariableFinder ownerFinder = create(classDeclaration, functionStack, localsStack, ownerName);
			// A dotted name needs a compiled class, since the owner's type is looked up through
			// it.
			if (ownerFinder == null || classDeclaration == null)
			{
				return null;
			}
			String ownerType = ownerFinder.getDeclaration().getType();
			// The owner's declared type is either the compiled class itself or a class found by
			// name in the class context; the member index comes from that declared class.
			ClassDeclaration ownerClass = ownerType.equals(classDeclaration.getClassName()) ? classDeclaration : classDeclaration.getClassContext().findClassDeclaration(ownerType);
			if (ownerClass == null)
			{
				return null;
			}
			VariableDeclarationList members = ownerClass.getAllInstanceVariables();
			int memberIndex = members.indexOf(memberName);
			if (memberIndex < 0)
			{
				return null;
			}
			// Example: for 'p.x', with p a local of a type whose instance variables are y then x,
			// the result is a MEMBER finder with index 1, owned by the LOCAL finder for p.
			return new VariableFinder(members.getVariable(memberIndex), ownerFinder, memberIndex);
		}

		// Locals and arguments, from the innermost code block out to the function.
		for (int level = 0; level < functionStack.size(); level++)
		{
			VariableDeclarationList locals = localsStack.get(level);
			int localIndex = locals.indexOf(name);
			// At each level the locals are checked before the arguments, so a local hides an
			// argument of the same name, and an inner level hides the outer ones.
			if (localIndex >= 0)
			{
				return new VariableFinder(locals.getVariable(localIndex), LOCAL, level, localIndex);
			}
			VariableDeclarationList arguments = functionStack.get(level).getArguments();
			int argumentIndex = arguments.indexOf(name);
			if (argumentIndex >= 0)
			{
				return new VariableFinder(arguments.getVariable(argumentIndex), ARGUMENT, level, argumentIndex);
			}
		}
		// The class is tried only when no level holds the name.
		return findClassVariable(classDeclaration, functionStack, name);
	}

	/**
	 * Instance variables are only visible when the outermost function is not static.
	 */
	private static VariableFinder findClassVariable(ClassDeclaration classDeclaration, ArrayList<FunctionDeclaration> functionStack, String name)
	{
		if (classDeclaration == null)
		{
			return null;
		}
		// The outermost function, the last in the stack, decides whether instance variables are
		// visible, so code blocks inside a static function see none; an empty stack counts as not
		// static.
		boolean staticContext = functionStack.size() > 0 && functionStack.get(functionStack.size() - 1).isStatic();
		if (!staticContext)
		{
			// Instance variables are tried before class variables, so an instance variable hides a
			// static one of the same name.
			VariableDeclarationList instanceVariables = classDeclaration.getAllInstanceVariables();
			int instanceIndex = instanceVariables.indexOf(name);
			if (instanceIndex >= 0)
			{
				return new VariableFinder(instanceVariables.getVariable(instanceIndex), INSTANCE, 0, instanceIndex);
			}
		}
		// Static variables are visible from static and instance code alike.
		VariableDeclarationList classVariables = classDeclaration.getAllClassVariables();
		int classIndex = classVariables.indexOf(name);
		if (classIndex >= 0)
		{
			return new VariableFinder(classVariables.getVariable(classIndex), CLASS, 0, classIndex);
		}
		return null;
	}

	public final VariableDeclaration getDeclaration()
	{
		return this.declaration;
	}

	/**
	 * Returns the variable in the given running frame.
	 */
	public final Variable getVariable(StackFrame stackFrame)
	{
		switch (this.scope)
		{
			case LOCAL:
				// LOCAL and ARGUMENT climb upLevelJump code block levels from the running frame to
				// the frame that declared the variable.
				return stackFrame.getDeclarationFrame(this.upLevelJump).getLocalVariables().getVariable(this.index);
			case ARGUMENT:
				return stackFrame.getDeclarationFrame(this.upLevelJump).getArgumentVariables().getVariable(this.index);
			case INSTANCE:
				// INSTANCE reads the slot of the frame's own object, while CLASS reads the slot of
				// the frame's class model.
				return stackFrame.getObjectModel().getVariable(this.index);
			case CLASS:
				return stackFrame.getClassModel().getVariable(this.index);
			case MEMBER:
				// MEMBER first resolves its owner in the same frame, then reads slot index from
				// the object held in the owner's value; a chain such as 'a.b.c' recurses once per
				// dot.
				return this.owner.getVariable(stackFrame).getValue().getVariable(this.index);
			default:
				// Only a direct call to the public constructor with a scope outside the five
				// constants can reach this, since create never produces such a value.
				throw new RuntimeException("VariableFinder : Invalid variable scope " + this.scope);
		}
	}
}
