package com.torvibex.script.runtime;

import com.torvibex.script.icode.ClassBody;
import com.torvibex.script.icode.Expression;
import com.torvibex.script.icode.ExpressionArithmetic;
import com.torvibex.script.icode.ExpressionCodeBlock;
import com.torvibex.script.icode.ExpressionCompare;
import com.torvibex.script.icode.ExpressionConcatenate;
import com.torvibex.script.icode.ExpressionCreateNew;
import com.torvibex.script.icode.ExpressionFunctionCall;
import com.torvibex.script.icode.ExpressionGetVariableValue;
import com.torvibex.script.icode.ExpressionLiteral;
import com.torvibex.script.icode.ExpressionLogical;
import com.torvibex.script.icode.FunctionBody;
import com.torvibex.script.icode.FunctionCall;
import com.torvibex.script.icode.Instruction;
import com.torvibex.script.icode.InstructionAddLocalVariable;
import com.torvibex.script.icode.InstructionEvaluateExpression;
import com.torvibex.script.icode.InstructionIfThenElse;
import com.torvibex.script.icode.InstructionReturn;
import com.torvibex.script.icode.InstructionWhile;
import com.torvibex.script.icode.VariableFinder;
import com.torvibex.script.model.ClassDeclaration;
import com.torvibex.script.model.FunctionDeclaration;
import com.torvibex.script.model.FunctionSignature;
import com.torvibex.script.model.GenericClassName;
import com.torvibex.script.model.ObjectBoolean;
import com.torvibex.script.model.ObjectFloat64;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectInt64;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.model.ObjectVoid;
import com.torvibex.script.model.TypeResolver;
import com.torvibex.script.model.VariableDeclaration;
import com.torvibex.script.model.VariableDeclarationList;
import com.torvibex.script.natives.NativeFunctions;
import com.torvibex.script.source.SourceFile;
import com.torvibex.script.source.SourceRange;
import com.torvibex.script.source.Sources;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Generate ClassDeclaration and FunctionBody objects from SourceFile instance.
 * 
 */
public final class ClassCompiler {

	/**
	 * Static utility class.
	 */
	private ClassCompiler() {
		// Nothing to do.
	}

	// This class contain compiling information.
	protected static final class ClassCompilationInfo implements TypeResolver {

		/**
		 * Runtime model.
		 */
		RuntimeModel model;

		/**
		 * Class generic parameter names (like T).
		 */
		GenericParameters genericParams;

		/**
		 * Compiling error are appended to this list.
		 */
		ArrayList<String> errors;

		/**
		 * Current parsed class file can import names (like com.plugin.Toto).
		 */
		ArrayList<String> imports;

		/**
		 * Name of the compiled class.
		 */
		String className;

		/**
		 * Declaration of the compiled class.
		 */
		ClassDeclaration currentClass;

		/**
		 * Function declaration stack. The first is the current function.
		 */
		ArrayList<FunctionDeclaration> functionStack;

		/**
		 * Local variables stack. The first is the inner most variable list.
		 */
		ArrayList<VariableDeclarationList> localsStack;

		/**
		 * Currently parsed source code range.
		 */
		SourceRange currentRange;

		/**
		 * Store an error and continue compiling.
		 * 
		 * @param descRange
		 *            Source position where the error is.
		 * @param error
		 *            Error description.
		 */
		final void reportError(SourceRange descRange, String error) {

			// Each entry reads 'file:line: error: message (description)'. Callers check
			// errors.size() to decide whether to stop.
			errors.add(descRange.getSourceFile().getFileName() + ":"
					+ descRange.getLineNumber() + ": error: " + error + " ("
					+ descRange.getDescription() + ")");
		}

		/**
		 * This function resolve a class name and its generic parameters to
		 * full class names.
		 * 
		 * @param name
		 *            Generic class name.
		 */
		protected final void resolveTypeName(GenericClassName name) {

			String typeName = name.getClassName();

			// className must be set before any type is resolved, since lookups compare against it;
			// parseClassBody assigns it before its first resolution.
			if (className == null) {
				throw new RuntimeException("ClassCompiler : ClassName is null");
			}

			if (typeName == null) {
				throw new RuntimeException("ClassCompiler : Type is null");
			}

			// Resolve generic class name.
			String classTypeName = getTypeClassName(this, typeName);
			// An unresolved name is reported but kept as written, so compilation continues and
			// further errors are still collected.
			if (classTypeName == null) {
				reportError(currentRange, "Cannot resolve type '" + typeName
						+ "' to a class");
				classTypeName = typeName;
			}
			name.setClassName(classTypeName);

			// Recurse into generic class parameters.
			for (int paramIdx = 0; paramIdx < name.getParameterCount(); paramIdx++) {
				// Parameters are resolved recursively, so in 'List<Point>' both 'List' and 'Point'
				// are resolved.
				resolveTypeName(name.getParameter(paramIdx));
			}
		}

		@Override
		public final String resolveTypeName(String typeName) {

			// 'Any' is returned unresolved.
			if (typeName.equals("Any")) {
				// Only the exact name 'Any' bypasses resolution.
				return typeName;
			}

			// The name is parsed into its generic parts, resolved in place and turned back into a
			// single string.
			GenericClassName name = GenericClassName.parse(typeName);
			resolveTypeName(name);
			return name.getFullClassName();
		}

		/**
		 * Return class declaration, from a class name.
		 * 
		 * @param className
		 *            Class name.
		 * @return Class declaration.
		 */
		protected final ClassDeclaration getClassDeclaration(String className) {

			// The class being compiled is answered from currentClass rather than from the model.
			// currentClass is only set once function bodies are parsed, so before that this
			// returns null for the class's own name.
			if (className.equals(this.className)) {
				return currentClass;
			}
			return model.getClassDeclaration(className);
		}

	}

	/**
	 * If given string is one of (TAB, CR, LF, CRLF, HASH, SLASH, BACKSLASH)
	 * return corresponding string otherwise return null.
	 */
	private static String keywordToChar(String source) {

		if (source.equals("TAB")) {
			return "\t";
		}
		if (source.equals("CR")) {
			return "\r";
		}
		if (source.equals("LF")) {
			return "\n";
		}
		if (source.equals("CRLF")) {
			return "\r\n";
		}
		if (source.equals("HASH")) {
			return "#";
		}
		if (source.equals("SLASH")) {
			return "/";
		}
		if (source.equals("BACKSLASH")) {
			return "\\";
		}
		return null;
	}

	/**
	 * Return true if given string is a string literal. Syntax identical to
	 * C/Javascript string.
	 */
	private static boolean isStringLiteral(String source) {

		// A lone quote character is rejected here, since it would pass both the start and end
		// checks.
		if (source.length() < 2) {
			return false;
		}
		// Check start '"'
		if (!source.startsWith("\"")) {
			return false;
		}
		// Check end '"'
		if (!source.endsWith("\"")) {
			return false;
		}

		// Check that the string do not contain '"' character unless it is
		// escaped by '\'.
		for (int charIdx = 1; charIdx < source.length() - 1; charIdx++) {
			// A quote counts as escaped only when the character right before it is a backslash. So
			// "a\"b" passes and "a"b" fails.
			if (source.charAt(charIdx) == '"'
					&& source.charAt(charIdx - 1) != '\\') {
				return false;
			}
		}

		// Accepted text keeps its backslashes; the caller removes only the two outer quotes.
		return true;
	}

	/**
	 * If the given string parse to a number return this number, otherwise
	 * return null. Tries in order: integer 32 bits, integer 64 bits and
	 * floating point 64 bits. A '0x' prefix means an hexadecimal integer.
	 */
	private static ObjectModel parseNumberLiteral(String source) {

		if (source.length() == 0) {
			return null;
		}

		String value = source;
		int radix = 10;

		// Is this an hexadecimal value?
		if (source.startsWith("0x")) {
			// So parse it using radix 16.
			radix = 16;
			// Only the lower-case '0x' prefix is recognised; the digits after it are parsed in
			// base 16.
			value = value.substring(2);
		}

		try {
			// The narrowest type is tried first. '42' gives Int32, '3000000000' overflows Int32
			// and gives Int64, and '1.5' fails both and gives Float64. With a prefix, '0xFFFFFFFF'
			// exceeds Int32 and becomes Int64 4294967295.
			int i32Value = Integer.parseInt(value, radix);
			return new ObjectInt32(i32Value);
		} catch (NumberFormatException e) {
		}

		try {
			long i64Value = Long.parseLong(value, radix);
			return new ObjectInt64(i64Value);
		} catch (NumberFormatException e) {
		}

		try {
			// The floating point attempt uses the whole original text, prefix included, not the
			// radix-stripped value.
			double f64Value = Double.parseDouble(source);
			return new ObjectFloat64(f64Value);
		} catch (NumberFormatException e) {
		}

		return null;
	}

	/**
	 * Get a class name from a type name. It looks at the compiled class, the
	 * imports, the generic parameters and the system classes.
	 * 
	 * @param info
	 *            Compilation info.
	 * @param typeName
	 *            Type name.
	 * @return Class Name, or null if not found.
	 */
	protected static String getTypeClassName(ClassCompilationInfo info,
			String typeName) {

		// Surrounding whitespace is ignored, and an empty or blank name resolves to nothing.
		typeName = typeName.trim();

		if (typeName.length() == 0) {
			return null;
		}

		// Does typeName looks like a class declaration?
		if (!Character.isUpperCase(typeName.charAt(0))) {
			// Names starting with a lower-case letter are never types. This keeps variable
			// receivers such as 'list' out of the class lookup in parseFunctionCall.
			return null;
		}

		// Is this already a full class declaration ?
		if (typeName.indexOf(".") >= 0) {
			return null;
		}

		// Is this a declaration to the currently parsed class?
		if (info.className.equals(typeName)) {
			return info.className;
		}

		// Is this a declaration to the current class?
		if (info.className.endsWith("." + typeName)) {
			// This matches the simple name of a qualified class being compiled: 'Point' resolves
			// to 'com.x.Point'.
			return info.className;
		}

		// Does this class belongs to the imports list?
		for (String knownClass : info.imports) {
			// The first import whose last segment matches wins. With 'import com.plugin.Toto' the
			// name 'Toto' gives 'com.plugin.Toto', and later imports with the same simple name are
			// ignored.
			if (knownClass.endsWith("." + typeName)) {
				return knownClass;
			}
		}

		// Does this class is a declared generic parameter?
		String genericClass = info.genericParams.findCode(typeName);
		// Generic parameter names are checked after imports, so an import with the same simple
		// name takes precedence.
		if (genericClass != null) {
			return genericClass;
		}

		// Does this class is a system class?
		if (info.model.isSystemClass(typeName)) {
			return typeName;
		}

		return null;
	}

	/**
	 * Return variable finder that can be used to find access to this variable,
	 * or null if no such variable is found.
	 * 
	 * @param variableName
	 *            Variable name to find.
	 * @return Variable finder or null.
	 */
	private static VariableFinder findVariable(ClassCompilationInfo info,
			String variableName) {

		return VariableFinder.create(info.currentClass, info.functionStack,
				info.localsStack, variableName);
	}

	/**
	 * This function can parse following expressions :
	 * 
	 * <pre>
	 * new ClassName&lt;GenericParamName1, GenericParamName2, &gt;(arg1, arg2, arg3)
	 * </pre>
	 * 
	 * It is used to parse code like this :
	 * 
	 * <pre>
	 * var x = new Toto<Titi>();
	 * var y = new Titi(z);
	 * </pre>
	 * 
	 * @param newRange
	 *            A range like 'new ClassName&lt;AA, BB&gt;(var1, var2, var3)'.
	 * @return Expression that instantiate this object, or null if an error
	 *         occurred.
	 */
	private static Expression parseNew(ClassCompilationInfo info,
			SourceRange newRange) {

		// Remove 'new ' keyword keep '(args)' parameters.
		SourceRange classRange = newRange.substring("new ".length()).trim();
		// For 'new Toto<Titi>(a, b)' this is 'Toto<Titi>(a, b)'. The class name is the text before
		// the first '(', and the arguments run up to the last character, which is taken to be ')'.
		String newString = classRange.asString();

		// Get the list of new function parameters.
		final int operatorStart = newString.indexOf("(");
		SourceRange argumentsRange = classRange.substring(operatorStart + 1,
				newString.length() - 1).trim();
		String argumentsString = argumentsRange.asString();

		// Parse all value expression that are argument of the class
		// constructor.
		SourceRange[] args;
		if (argumentsRange.getContentLength() == 0) {
			args = new SourceRange[0];
		} else {
			// Commas inside nested parentheses, braces or quotes do not split arguments: 'g(a, b),
			// "x,y"' gives two arguments.
			args = Sources.split(argumentsRange, ",", "({", ")}", "\"");
		}
		Expression[] argExpressions = new Expression[args.length];
		for (int argIdx = 0; argIdx < args.length; argIdx++) {
			argExpressions[argIdx] = parseExpression(info, args[argIdx]);
		}

		// Be sure that each argument is not null.
		for (int argIdx = 0; argIdx < args.length; argIdx++) {
			// Every argument is parsed first so all their errors are reported; then the first
			// failure aborts the expression.
			if (argExpressions[argIdx] == null) {
				info.reportError(args[argIdx], "Invalid function argument");
				return null;
			}
		}

		// For each argument, see what is its type. May be another function
		// expression like
		// in 'm = n.length()'
		String[] argumentsType = new String[args.length];
		for (int argIdx = 0; argIdx < args.length; argIdx++) {
			argumentsType[argIdx] = argExpressions[argIdx].getValueType();
		}

		// Get used class.
		info.currentRange = classRange;
		// currentRange points at the class part, so a resolution error is reported there.
		String className = info.resolveTypeName(newString.substring(0,
				operatorStart).trim());

		return new ExpressionCreateNew(className, argExpressions,
				argumentsString);
	}

	/**
	 * Find a function call in the given string.
	 * 
	 * <pre>
	 * FunctionName(expression1, expression2)
	 * </pre>
	 * 
	 * @param functionCallRange
	 *            Function call range.
	 * @return Function call bloc.
	 */
	private static ExpressionFunctionCall parseFunctionCall(
			ClassCompilationInfo info, SourceRange functionCallRange) {

		String functionCallString = functionCallRange.asString();

		// Get the list of function parameters.
		final int startParenthesis = functionCallString.indexOf("(");

		// Parse all value expression that are argument of this function.
		SourceRange argumentsRange = functionCallRange.substring(
				startParenthesis + 1, functionCallString.length() - 1).trim();
		// An empty argument list gives zero arguments rather than one empty argument, which
		// parseExpression would turn into a void value.
		SourceRange[] arguments = argumentsRange.getContentLength() == 0 ? new SourceRange[0]
				: Sources.split(argumentsRange, ",", "({", ")}", "\"");
		Expression[] argValueExpr = new Expression[arguments.length];
		for (int argIdx = 0; argIdx < argValueExpr.length; argIdx++) {
			argValueExpr[argIdx] = parseExpression(info, arguments[argIdx]);
		}

		// Be sure that each argument is not null.
		for (int argIdx = 0; argIdx < argValueExpr.length; argIdx++) {
			if (argValueExpr[argIdx] == null) {
				info.reportError(arguments[argIdx], "Invalid function argument");
				return null;
			}
		}

		// For each argument, see what is its type. May be another function
		// expression like
		// in 'm = n.length()'
		String[] argumentsType = new String[arguments.length];
		// Argument types feed the signature, so overloads are chosen by the static types of the
		// parsed arguments.
		for (int argIdx = 0; argIdx < argValueExpr.length; argIdx++) {
			Expression argValue = argValueExpr[argIdx];
			argumentsType[argIdx] = argValue.getValueType();
		}

		String functionSource = functionCallString.substring(0,
				startParenthesis);

		String variableName = null;
		ClassDeclaration classDeclaration = null;
		String functionName = functionSource;

		// See if string match this >>> variable.Function...
		int versPos = functionSource.lastIndexOf(".");
		// The split is on the last dot: 'a.b.F(x)' gives receiver 'a.b' and function 'F'.
		if (versPos >= 0) {
			variableName = functionSource.substring(0, versPos);
			functionName = functionSource.substring(versPos + 1);
		}

		FunctionSignature signature = new FunctionSignature(info.model,
				functionName, argumentsType);

		// If this is a 'class.Function' call then -> call the selected function
		// routine.
		if (variableName != null) {
			// Is this a class function call ? (for example Math.Sinus(...)
			String typeName = getTypeClassName(info, variableName);
			// A receiver that resolves as a type makes this a static-style call with no instance.
			// Types are tried before variables, and only names starting with an upper-case letter
			// can match.
			ClassDeclaration classDeclaration2 = typeName == null ? null
					: (typeName.equals(info.className) ? info.currentClass
							: info.getClassDeclaration(typeName));
			if (classDeclaration2 != null) {
				FunctionDeclaration function = classDeclaration2
						.findFunctionDeclaration(signature);
				if (function == null) {
					info.reportError(functionCallRange, "Function '"
							+ signature.asString() + "' not found in class "
							+ classDeclaration2.getClassName());
					return null;
				}

				return new ExpressionFunctionCall(classDeclaration2, null,
						function, argValueExpr);
			}

			// Is this variable a value call (for example 'var.Function')
			VariableFinder varFinder = findVariable(info, variableName);
			// A variable receiver uses the variable's declared type to find the function, and
			// passes the finder as the instance.
			if (varFinder != null) {
				// Get variable return class.
				classDeclaration = info.getClassDeclaration(varFinder
						.getDeclaration().getType());

				FunctionDeclaration function = classDeclaration
						.findFunctionDeclaration(signature);

				if (function == null) {
					info.reportError(functionCallRange, "Function '"
							+ signature.asString() + "' not found in class "
							+ classDeclaration.getClassName());
					return null;
				}

				// Ok this an object function call ( for example
				// 'variable.Function(...)' )
				return new ExpressionFunctionCall(classDeclaration,
						varFinder, function, argValueExpr);
			}

		}
		// This is a function call without dot ( example 'Match(toto, titi)' )
		else {

			// See if this function can be found in the compiled class.
			FunctionDeclaration function = info.currentClass
					.getFunctionDeclaration(signature);
			// Without a receiver, only the compiled class is searched.
			if (function != null) {
				// Can only call static function from a static context.
				if (!function.isStatic()
						&& info.functionStack.get(0).isStatic()) {
					info.reportError(functionCallRange,
							"Cannot call an instance function " + function
									+ " from a static function "
									+ info.functionStack.get(0));
					return null;
				}

				// Instance functions get THIS as receiver; the static-context check above ensures
				// the caller has an instance.
				if (function.isStatic()) {
					// Ok this is a static call.
					return new ExpressionFunctionCall(info.currentClass, null,
							function, argValueExpr);
				} else {
					// Ok this is a 'this' call.
					return new ExpressionFunctionCall(info.currentClass,
							ExpressionFunctionCall.THIS, function,
							argValueExpr);
				}
			}
		}

		// This is reached when a dotted name is neither a type nor a variable, or an undotted name
		// is not a function of the compiled class.
		info.reportError(functionCallRange, "Function call '"
				+ functionCallString + "' could not be parsed");
		return null;
	}

	/**
	 * Parse a code bloc written like this : {Int32(Int32 v1, Int32 v2) return
	 * v1 + v2;}
	 * 
	 * @param blocRange
	 *            Code bloc source. (Will be trimmed).
	 * @return Corresponding expression.
	 */
	private static Expression parseCodeBlock(ClassCompilationInfo info,
			SourceRange blocRange) {
		// Remove '{' and '}' around the code bloc.

		blocRange.moveStart(1);
		// The caller's range is changed in place: both braces are removed from it.
		blocRange.moveEnd(-1);

		blocRange.trim();

		String blocSrc = blocRange.asString();

		// Get blocs arguments.
		int parentPosStart = blocSrc.indexOf("(");
		if (parentPosStart < 0) {
			info.reportError(blocRange, "Invalid codeblock '" + blocSrc + "'");
			return null;
		}
		// For '{Int32(Int32 v1, Int32 v2) return v1 + v2;}' the return type is 'Int32', the
		// arguments are 'Int32 v1, Int32 v2' and the body is 'return v1 + v2;'.
		int parentPosEnd = Sources.getNextIndex(blocSrc, parentPosStart + 1,
				")", "({", ")}", "\"");

		String argumentSource = blocSrc.substring(parentPosStart + 1,
				parentPosEnd).trim();

		// Get bloc function return type, if any.
		String returnSource = blocSrc.substring(0, parentPosStart).trim();
		// A block with no return type, such as '{(Int32 v) ...}', returns Void.
		if (returnSource.length() == 0) {
			returnSource = "Void";
		}

		// Parse function signature.
		info.currentRange = blocRange;
		// Block functions have an empty name and no modifiers.
		FunctionDeclaration function = FunctionDeclaration.parseArgumentList(
				"", returnSource, new String[0], argumentSource, info);

		// Get function signature and body.
		SourceRange signatureRange = blocRange
				.substring(0, parentPosEnd + 1).trim();
		SourceRange functionBodyRange = blocRange.substring(
				parentPosEnd + 1).trim();

		// Store function on top of the function stack.
		info.functionStack.add(0, function);
		// Create a new local variable list.
		info.localsStack.add(0, new VariableDeclarationList());

		// Parse the function body.
		FunctionBody functionBody = parseFunctionBody(info,
				functionBodyRange, signatureRange);

		// Remove function from the function stack.
		info.functionStack.remove(0);
		// Remove local variable list.
		info.localsStack.remove(0);

		// The stacks were pushed before the body and popped after it, so the enclosing function
		// and its locals are current again. The block's own locals are counted only in its own
		// FunctionBody.
		return new ExpressionCodeBlock(functionBody);
	}

	/**
	 * Parse a string like :
	 * 
	 * <pre>
	 *    var.Function(arg1, arg2)                      -> Function call of function called on a variable.
	 *    A+B                                           -> Concatenation or arithmetic operation.
	 *    "Hello"                                       -> String constant.
	 *    Function(arg1, arg2)                          -> Function call of function called on none object.
	 *    variable                                      -> Get variable value.
	 *    (expression)                                  -> Expression withstrip parenthesis.
	 * </pre>
	 * 
	 * @param expressionRange
	 *            Expression range.
	 * @return Expression object.
	 */
	private static Expression parseExpression(ClassCompilationInfo info,
			SourceRange expressionRange) {

		// Loop if necessary to strip parenthesis that are around the
		// expression.
		String expressionString;
		while (true) {

			expressionRange.trim();

			expressionString = expressionRange.asString();

			// Detect void value.
			if (expressionString.equals("") || expressionString.equals("Void")) {
				// Both an empty text and the keyword Void give the shared void literal.
				return new ExpressionLiteral(ObjectVoid.INSTANCE);
			}

			// What is this expression?
			if (expressionString.startsWith("new ")) {
				// If this is a new keyword.
				return parseNew(info, expressionRange);
			} else if (expressionString.equals("false")) {
				return new ExpressionLiteral(ObjectBoolean.FALSE);
			} else if (expressionString.equals("true")) {
				return new ExpressionLiteral(ObjectBoolean.TRUE);
			}

			// Keywords are matched before variable lookup, so a variable named TAB, CR, LF, CRLF,
			// HASH, SLASH or BACKSLASH can never be read as a value.
			String charKeyword = keywordToChar(expressionString);
			if (charKeyword != null) {
				// Handle TAB, CR, LF... keywords.
				return new ExpressionLiteral(new ObjectString(charKeyword));
			} else if (isStringLiteral(expressionString)) {
				// Handle "toto" cases.
				return new ExpressionLiteral(new ObjectString(expressionString
						.substring(1, expressionString.length() - 1)));
			} else if (expressionString.startsWith("(")
					&& Sources.getNextIndex(expressionString, 1, ")", "({",
							")}", "\"") == expressionString.length() - 1) {

				// One pair is stripped only when the '(' at index 0 closes at the last character.
				// '((x))' loops twice, while '(a)+(b)' stops because its first ')' is at index 2.
				expressionRange.moveStart(1);
				expressionRange.moveEnd(-1);
			} else {
				// No more enclosing parenthesis to strip.
				break;
			}
		}

		// Detect ++ and -- postfix operators.
		if (expressionString.endsWith("++") || expressionString.endsWith("--")) {
			String variableName = expressionString.substring(0,
					expressionString.length() - 2);

			VariableFinder finder = findVariable(info, variableName);
			if (finder != null) {
				// Get class used for the variable.
				ClassDeclaration classDeclaration = info
						.getClassDeclaration(finder.getDeclaration().getType());

				// Get function name of post or decrement.
				String functionName = expressionString.endsWith("++") ? "_inc"
						: "_dec";

				// Get function declaration.
				FunctionDeclaration function = classDeclaration
						.getFunctionDeclaration(new FunctionSignature(
								info.model, functionName, new String[0]));

				return new ExpressionFunctionCall(classDeclaration, finder,
						function, new Expression[0]);
			} else {
				info.reportError(
						expressionRange,
						"A ++/-- operator should operation on a variable, not '"
								+ variableName + "'");
				return null;
			}
		}

		// We have finished to strip buffering parenthesis.
		// Ok this expression is not a unique direct expression, let's split
		// grammatic operation and recurse.

		// Split logical operations.
		for (String elOperator : ExpressionLogical.BINARY_OPERATORS) {
			// Operator groups are tried from loosest to tightest binding: logical, then
			// comparison, then arithmetic, then '+'. The first operator that splits the text
			// becomes the top node, so 'a == 1 && b' becomes a logical node over 'a == 1' and 'b'.
			SourceRange[] splitArgument = Sources.splitOnToken(expressionRange,
					elOperator, "({", ")}", "\"");
			if (splitArgument.length > 1) {
				Expression[] operands = parseExpressions(info, splitArgument);
				if (operands == null) {
					return null;
				}
				return new ExpressionLogical(elOperator, operands);
			}
		}

		// Split comparison operations.
		for (String elOperator : ExpressionCompare.OPERATORS) {
			SourceRange[] splitArgument = Sources.splitOnToken(expressionRange,
					elOperator, "({", ")}", "\"");
			if (splitArgument.length > 1) {
				Expression[] operands = parseExpressions(info, splitArgument);
				if (operands == null) {
					return null;
				}
				return new ExpressionCompare(elOperator, operands);
			}
		}

		// Split arithmetic operations.
		for (String elOperator : ExpressionArithmetic.OPERATORS) {
			SourceRange[] splitArgument = Sources.splitOnToken(expressionRange,
					elOperator, "({", ")}", "\"");
			if (splitArgument.length > 1) {
				Expression[] operands = parseExpressions(info, splitArgument);
				if (operands == null) {
					return null;
				}
				// If the operand types cannot be combined arithmetically, this split is dropped
				// and the next operator is tried. A '+' split that fails here is tried again below
				// as a string concatenation.
				if (ExpressionArithmetic.canCombine(operands)) {
					return new ExpressionArithmetic(elOperator, operands);
				}
			}
		}

		// Split + operations.
		SourceRange[] stringConcatenations = Sources.split(expressionRange, "+",
				"({", ")}", "\"");
		// This is reached only when no earlier operator produced a node. Every '+' outside
		// parentheses, braces and quotes then separates a concatenation operand.
		if (stringConcatenations.length > 1) {
			Expression[] operands = parseExpressions(info,
					stringConcatenations);
			if (operands == null) {
				return null;
			}
			return new ExpressionConcatenate(operands);
		}

		// Detect variable call
		VariableFinder finder = findVariable(info, expressionString);
		if (finder != null) {
			return new ExpressionGetVariableValue(finder);
		}

		ObjectModel numberLiteral = parseNumberLiteral(expressionString);
		if (numberLiteral != null) {
			return new ExpressionLiteral(numberLiteral);
		}

		// This is function call ? something like
		// toStringMethod(args, args)
		final int firstParenthPos = expressionString.indexOf("(");
		final int firstParenthEndPos = firstParenthPos < 0 ? -1 : Sources
				.getNextIndex(expressionString, firstParenthPos + 1, ")", "({",
						")}", "\"");
		// The name must come before the parenthesis, and its matching ')' must be the last
		// character. 'f(a).g()' does not qualify because the first ')' closes at index 3.
		if (firstParenthPos > 0
				&& firstParenthEndPos == expressionString.length() - 1) {
			return parseFunctionCall(info, expressionRange);
		}

		// This is a code bloc ? something like
		// {ReturnType(args, args) ...}
		final int firstBrakPos = expressionString.indexOf("{");
		final int firstBrakEndPos = firstBrakPos < 0 ? -1 : Sources
				.getNextIndex(expressionString, firstBrakPos + 1, "}", "({",
						")}", "\"");
		// Only text starting with '{' whose matching '}' is the last character counts as a code
		// block.
		if (firstBrakPos == 0 && firstBrakEndPos == expressionString.length() - 1) {
			return parseCodeBlock(info, expressionRange);
		}

		info.reportError(expressionRange, "Invalid expression '"
				+ expressionString + "'");
		return null;
	}

	/**
	 * Parse expressions from strings.
	 */
	private static Expression[] parseExpressions(ClassCompilationInfo info,
			SourceRange[] sources) {

		// All operands are parsed before checking, so each invalid one reports its own error.
		Expression[] operands = new Expression[sources.length];
		for (int opIdx = 0; opIdx < operands.length; opIdx++) {
			operands[opIdx] = parseExpression(info, sources[opIdx]);
		}
		// If one of the operand is invalid, do not continue and return
		// directly.
		for (int opIdx = 0; opIdx < operands.length; opIdx++) {
			if (operands[opIdx] == null) {
				return null;
			}
		}

		return operands;
	}

	/**
	 * If given range start with '{' and end with '}' then remove these
	 * characters.
	 */
	private static void stripBraces(SourceRange range) {

		range.trim();
		String elIfCode = range.asString();
		// Only a pair at both ends is removed: '{x=1;}' becomes 'x=1;', while 'x=1;}' is left
		// alone.
		if (elIfCode.startsWith("{") && elIfCode.endsWith("}")) {
			range.moveStart(1);
			range.moveEnd(-1);
			range.trim();
		}
	}

	/**
	 * Parse an instruction line and append it into given list.
	 * 
	 * <pre>
	 * if(x==4)y=8;
	 * 
	 * if (r==v)
	 *      x=4;
	 * 
	 * while(x==4)i=i+1;
	 * 
	 * if(x==4)y=8 else y=5;
	 * </pre>
	 */
	private static void parseInstruction(ClassCompilationInfo info,
			SourceRange insRange, ArrayList<Instruction> instructions) {

		insRange.trim();
		String ins = insRange.asString();
		// Empty parts, such as the text after the last ';', add nothing.
		if (ins.length() == 0) {
			return;
		}

		boolean handled = false;

		// --------------------------------
		// if ...

		if (ins.startsWith("if ") || ins.startsWith("if(")) {

			// 'if ' or 'if(' is required, so a name such as 'iffy = 1' falls through to
			// assignment. A line without any '(' is also treated as an assignment.
			int startArgPos = ins.indexOf("(");
			if (startArgPos >= 0) {
				// Once a '(' is found, the line is never treated as an assignment, even when the
				// condition fails to parse.
				handled = true;

				int endArgPos = Sources.getNextIndex(ins, startArgPos + 1, ")",
						"({", ")}", "\"");

				// Compile expression.
				Expression condition = parseExpression(info,
						insRange.substring(startArgPos + 1, endArgPos));
				if (condition != null) {

					SourceRange ifThenPartRange = insRange.substring(endArgPos + 1);
					ifThenPartRange.trim();
					String ifThenPart = ifThenPartRange.asString();

					SourceRange thenCodeRange = ifThenPartRange;
					SourceRange elseCodeRange = null;

					// The else keyword must have a space on both sides. An else inside
					// parentheses, braces or quotes does not split.
					SourceRange[] ifThenElsePart = Sources.splitOnToken(
							ifThenPartRange, " else ", "({", ")}", "\"");

					thenCodeRange = ifThenElsePart[0];
					if (ifThenElsePart.length > 1) {
						elseCodeRange = ifThenElsePart[1];
					}

					Instruction[] thenInstructions = new Instruction[0];
					Instruction[] elseInstructions = new Instruction[0];

					if (thenCodeRange != null) {
						// Strip braces.
						stripBraces(thenCodeRange);

						thenInstructions = parseInstructions(info,
								thenCodeRange);
						if (thenInstructions == null) {
							return;
						}
					}
					if (elseCodeRange != null) {
						// Strip braces.
						stripBraces(elseCodeRange);

						elseInstructions = parseInstructions(info,
								elseCodeRange);
						if (elseInstructions == null) {
							return;
						}
					}

					// If and while bodies share the function's innermost local list. No new list
					// is pushed, so variables declared inside them stay visible after the block.
					instructions.add(new InstructionIfThenElse(condition,
							thenInstructions, elseInstructions, ifThenPartRange));
				}

			}

		} else if (ins.startsWith("while ") || ins.startsWith("while(")) {

			int startArgPos = ins.indexOf("(");
			if (startArgPos >= 0) {
				handled = true;

				int endArgPos = Sources.getNextIndex(ins, startArgPos + 1, ")",
						"({", ")}", "\"");

				// Compile expression.
				Expression condition = parseExpression(info,
						insRange.substring(startArgPos + 1, endArgPos));
				if (condition != null) {

					// Get code range.
					SourceRange codeRange = insRange.substring(endArgPos + 1);
					codeRange.trim();

					// Strip braces.
					stripBraces(codeRange);

					// Parse instructions.
					Instruction[] codeInstructions = parseInstructions(info,
							codeRange);

					instructions.add(new InstructionWhile(condition,
							codeInstructions, codeRange));
				}

			}

		}
		// --------------------------------
		// return ...

		else if (ins.equals("return") || ins.startsWith("return ")
				|| ins.startsWith("return(")) {
			handled = true;

			FunctionDeclaration currentFunction = info.functionStack.get(0);
			Expression valueExpression = null;
			// Void functions must use a bare 'return'; any other function must return a value.
			if (!currentFunction.getReturnType().equals("Void")) {
				if (ins.equals("return")) {
					info.reportError(insRange, "Should return a value from function "
							+ currentFunction.asString());
					return;
				}

				// The value starts right after 'return', so both 'return(x)' and 'return x' work;
				// parseExpression strips the parentheses.
				SourceRange valueRange = insRange.substring("return".length());
				valueRange.trim();

				valueExpression = parseExpression(info, valueRange);
				if (valueExpression == null) {
					return;
				}
			} else {
				if (!ins.equals("return")) {
					info.reportError(insRange, "Cannot return a value from function "
							+ currentFunction.asString());
					return;
				}
			}

			instructions.add(new InstructionReturn(currentFunction,
					valueExpression, insRange));
		}
		// --------------------------------
		// Variable =

		if (!handled) {

			VariableFinder leftVar = null;
			// Split on '=' token.
			SourceRange[] splitArgument = Sources.splitOnToken(insRange, "=",
					"({", ")}", "\"");
			// Without '=' the whole line is evaluated for its effect, for example 'f(x)', with no
			// target variable.
			if (splitArgument.length > 1) {
				String variableName = splitArgument[0].asString().trim();
				// From here on insRange is only the right-hand side, and that is the range
				// recorded in the instructions.
				insRange = splitArgument[1];

				// Is this a variable declaration ?
				if (variableName.startsWith("var ")) {

					info.currentRange = splitArgument[0];
					// Parse declaration and register it.
					VariableDeclaration varDecl = VariableDeclaration.parse(
							variableName, info);
					// The new slot index is the list's count before adding: the third 'var' in a
					// function gets index 2.
					int localVarPos = info.localsStack.get(0)
							.getVariableCount();
					// The variable is registered before the right-hand side is parsed, so it is
					// already visible there.
					info.localsStack.get(0).addVariable(varDecl);
					// Add this registration instruction.
					instructions.add(new InstructionAddLocalVariable(
							localVarPos, varDecl, insRange));
					// Keep only the declared variable name.
					variableName = varDecl.getName();
				}

				// Search for available variables like this.x.y, or defined
				// local variable.
				leftVar = VariableFinder.create(info.currentClass,
						info.functionStack, info.localsStack, variableName);
				if (leftVar == null) {
					info.reportError(insRange, "Variable '" + variableName
							+ "' not found");
					return;
				}
			}

			Expression insExpr = parseExpression(info, insRange);
			if (insExpr == null) {
				return;
			}

			instructions.add(new InstructionEvaluateExpression(leftVar,
					insExpr, insRange));
		}
	}

	/**
	 * Parse an instructions list.
	 * 
	 * @param bodyRange
	 *            Instructions range.
	 * @return Parsed instructions.
	 */
	private static Instruction[] parseInstructions(ClassCompilationInfo info,
			SourceRange bodyRange) {

		// Split instructions.
		ArrayList<SourceRange> parts = Sources.splitParts(bodyRange, ";", "{",
				"}", "\"");

		// Parse each instruction, we do not know statically the right count.
		ArrayList<Instruction> instructions = new ArrayList<Instruction>();

		// Splitting on ';' only respects braces and quotes, so 'while(x){a=1;b=2;}' stays one
		// part.
		for (SourceRange part : parts) {
			parseInstruction(info, part, instructions);
		}

		return instructions.toArray(new Instruction[0]);
	}

	/**
	 * Parse a function body of the function on top of the function stack.
	 * 
	 * @param bodyRange
	 *            Function body range, or null if there is no body.
	 * @param signatureRange
	 *            Function signature range.
	 * @return Function body instance and its number of local variables.
	 */
	private static FunctionBody parseFunctionBody(
			final ClassCompilationInfo info, final SourceRange bodyRange,
			final SourceRange signatureRange) {

		// This works on the function at index 0 of the stack, so the caller must push it and its
		// local list first.
		FunctionDeclaration functionDeclaration = info.functionStack.get(0);

		// Is this a native function ?
		if (functionDeclaration.isNative()) {
			// Try to find a native function associated with this signature.
			FunctionSignature functionSignature = functionDeclaration
					.getSignature(info.model);

			FunctionCall functionWrapper = NativeFunctions.findNativeFunction(
					info.currentClass, functionSignature);
			if (functionWrapper == null) {
				// A native function without an implementation still gets a body, so loading the
				// class does not fail here.
				functionWrapper = NativeFunctions.MISSING_NATIVE_FUNCTION;
			}

			return new FunctionBody(functionDeclaration, functionWrapper);
		} else {
			if (bodyRange == null) {
				info.reportError(signatureRange,
						"Function '" + functionDeclaration.asString()
								+ "' has no function body");
				return null;
			}
			Instruction[] instructions = parseInstructions(info, bodyRange);

			// This count is read after parsing, so it covers every 'var' in the body, including
			// those inside if and while blocks.
			int locals = info.localsStack.get(0).getVariableCount();
			return new FunctionBody(functionDeclaration, instructions, locals);
		}
	}

	/**
	 * Parse a class body from given header and body.
	 * 
	 * @param header
	 *            Class header part. Start = class, stop = functions list ='{'.
	 * @param body
	 *            Class body part. Start = '{', stop = '}'.
	 * @return Class declaration or null if an error was thrown.
	 */
	private static ClassBody parseClassBody(final ClassCompilationInfo info,
			final SourceRange header, final SourceRange body,
			final boolean bodyLess) {

		ArrayList<SourceRange> parts;

		// Split class keyword instructions.
		parts = Sources.splitParts(header, ";", "{", "}", "\"");

		// Parse import class instructions.
		final int importCount = parts.size() - 1;
		// Every ';'-terminated part of the header except the last must be an import. 'import
		// com.a.B; class Foo extends Bar' gives one import and the class line.
		for (int importIdx = 0; importIdx < importCount; importIdx++) {
			SourceRange instructionRange = parts.get(importIdx);
			ClassCompilationInfo info2 = info;

			instructionRange.trim();
			String instruction = instructionRange.asString();

			// Is this an 'import xxx' class instruction ?
			if (instruction.startsWith("import ")) {
				String importName = instruction.substring("import ".length())
						.trim();
				info2.imports.add(importName);
			} else {
				info2.reportError(instructionRange,
						"Invalid class instruction '" + instruction + "'");
			}

		}

		// Split class and extend keyword.
		SourceRange classHeaderRange = parts.get(parts.size() - 1);
		classHeaderRange.trim();
		String header2 = classHeaderRange.asString();
		// Without 'extends' the parent is Object; otherwise all text after ' extends ' is taken as
		// the parent name.
		String parentClassName = "Object";
		int extendPos = header2.indexOf(" extends ");
		if (extendPos >= 0) {
			parentClassName = header2
					.substring(extendPos + " extends ".length())
					.trim();
			header2 = header2.substring(0, extendPos).trim();
		}

		// Remove class keyword from name, and get right part.
		String[] classNameParts = Strings.split(
				header2.substring(header2.indexOf("class ") + "class ".length()),
				" ");
		// Only words after 'class ' are kept: 'class X Y Foo' gives modifiers X and Y and name
		// 'Foo'. Words before 'class ' are dropped.
		String[] modifiers = new String[classNameParts.length - 1];
		for (int idx = 0; idx < modifiers.length; idx++) {
			modifiers[idx] = classNameParts[idx].trim();
		}
		info.className = classNameParts[classNameParts.length - 1].trim();

		Message.print("ClassCompiler", "Parsing class '" + info.className
				+ "'");

		// Compute the full class name regarding package and local class
		// declarations.
		GenericClassName className = GenericClassName.parse(info.className);
		// The caller's generic parameter count must equal the count in the header, so 'class
		// Foo<T>' needs exactly one.
		if (info.genericParams.getParameterCount() != className
				.getParameterCount()) {
			info.reportError(classHeaderRange, "Expected "
					+ className.getParameterCount()
					+ " generic parameters, not "
					+ info.genericParams.getParameterCount());
		} else if (className.getParameterCount() > 0) {
			// Fill generic class names regarding types given using the GenericParameter instance.
			String[] parameterCodes = new String[className.getParameterCount()];
			for (int paramIdx = 0; paramIdx < parameterCodes.length; paramIdx++) {

				parameterCodes[paramIdx] = className.getParameter(
						paramIdx).getFullClassName();
			}
			// The header names are stored before className is resolved, so names such as 'T'
			// inside it go through genericParams.findCode.
			info.genericParams.setCodes(parameterCodes);

			// Get full class name.
			info.currentRange = classHeaderRange;
			info.className = info.resolveTypeName(info.className);
			Message.print("ClassCompiler", "Generic class is '"
					+ info.className + "'");
		}

		// Get full class parent class name.
		info.currentRange = classHeaderRange;
		String parentClassNameFull = null;
		// Object itself is the only class with no parent.
		if (!info.className.equals("Object")) {
			parentClassNameFull = info.resolveTypeName(parentClassName);
		}
		Message.print("ClassCompiler", "Parent class is '"
				+ parentClassNameFull + "'");

		// Header errors stop here, before the body is read.
		if (info.errors.size() > 0) {
			return null;
		}

		// Split variable and function bloc.
		ArrayList<VariableDeclaration> variables = new ArrayList<VariableDeclaration>();
		ArrayList<FunctionDeclaration> functions = new ArrayList<FunctionDeclaration>();
		ArrayList<SourceRange> functionBodies = new ArrayList<SourceRange>();
		ArrayList<SourceRange> functionSignatures = new ArrayList<SourceRange>();

		SourceRange classBodyRange = body;
		classBodyRange.moveStart(1);
		classBodyRange.moveEnd(-1);
		classBodyRange.trim();
		ArrayList<SourceRange> classBodyInstructions = Sources.splitParts(
				classBodyRange, ";", "{", "}", "\"");

		for (SourceRange instruction : classBodyInstructions) {
			instruction.trim();
			String instructionString = instruction.asString();
			if (instructionString.length() == 0) {
				continue;
			}

			info.currentRange = instruction;

			// Is this a variable declaration ?
			if (instructionString.startsWith("var ")) {
				// Let's parse it !
				VariableDeclaration varDeclaration = VariableDeclaration
						.parse(instructionString, info);
				Message.print(
						"ClassCompiler",
						"Adding variable: " + varDeclaration.getType()
								+ " " + varDeclaration.getName());
				variables.add(varDeclaration);
			}
			// Is this a function declaration ?
			else if (instructionString.startsWith("function ")) {
				// Split header and body.

				SourceRange[] functionParts = Sources.splitBodies(instruction,
						'{', '}');

				SourceRange functionBody = null;
				// splitBodies gives three parts when a body is present. Otherwise the function has
				// no body, and parseFunctionBody decides whether that is allowed.
				if (functionParts.length == 3) {
					functionBody = functionParts[1];
				}

				// Strip braces.
				if (functionBody != null) {
					functionBody.moveStart(1);
					functionBody.moveEnd(-1);
					functionBody.trim();
				}

				SourceRange functionSignature = functionParts[0];
				functionSignature.trim();

				FunctionDeclaration function = FunctionDeclaration.parse(
						functionSignature.asString(), info);
				Message.print(
						"ClassCompiler",
						"Adding function: " + function.getReturnType() + " "
								+ function.getName() + "("
								+ function.getArguments().asString() + ")");
				// These three lists stay parallel: index i describes the same function in each.
				functions.add(function);
				functionBodies.add(functionBody);
				functionSignatures.add(functionSignature);
			} else {
				info.reportError(instruction,
						"Failed to parse class declaration part '"
								+ instructionString + "'");
			}
		}

		// All declarations are collected before any body is parsed, so a body may call functions
		// declared after it.
		if (info.errors.size() > 0) {
			return null;
		}

		ClassDeclaration parentDeclaration = null;
		if (parentClassNameFull != null) {
			parentDeclaration = info.getClassDeclaration(parentClassNameFull);
		}

		ClassDeclaration classDeclaration = new ClassDeclaration(
				info.model, parentDeclaration, info.className,
				modifiers, new VariableDeclarationList(variables, false),
				functions.toArray(new FunctionDeclaration[0]));

		// A bodyless load returns only the declaration. No function body is parsed, so body errors
		// are not reported.
		if (bodyLess) {
			return new ClassBody(classDeclaration, null);
		} else {

			FunctionBody[] parsedFunctions = new FunctionBody[functions.size()];

			for (int functionIdx = 0; functionIdx < parsedFunctions.length; functionIdx++) {
				// Initialize source compiler.
				info.currentClass = classDeclaration;
				// Each function starts from a clean state, with only itself on the function stack
				// and one empty local list.
				info.functionStack.clear();
				info.functionStack.add(functions.get(functionIdx));
				info.localsStack.clear();
				info.localsStack.add(new VariableDeclarationList());

				// Parse function instructions.
				parsedFunctions[functionIdx] = parseFunctionBody(info,
						functionBodies.get(functionIdx),
						functionSignatures.get(functionIdx));

			}

			if (info.errors.size() > 0) {
				return null;
			}

			return new ClassBody(classDeclaration, parsedFunctions);
		}
	}

	/**
	 * Compile a class from its source file.
	 * 
	 * @param fileName
	 *            Source code file name.
	 * @param errorList
	 *            List that will be filled with compiling errors.
	 * @return Class body, or null if an error occurs.
	 */
	public static ClassBody loadClassFile(RuntimeModel model, String fileName,
			boolean bodyless, GenericParameters genericParams, ArrayList<String> errorList)
			throws Exception {

		// className and currentClass stay unset here; parseClassBody fills them.
		ClassCompilationInfo info = new ClassCompilationInfo();
		info.model = model;
		info.genericParams = genericParams;
		info.errors = new ArrayList<String>();
		info.imports = new ArrayList<String>();
		info.functionStack = new ArrayList<FunctionDeclaration>();
		info.localsStack = new ArrayList<VariableDeclarationList>();

		Message.print("ClassCompiler", "Loading class file '" + fileName
				+ "'");

		// Read file's source code.
		SourceFile sourceFile = model.getSourceLoader().readSource(fileName);

		SourceRange sourceFileRange = new SourceRange(sourceFile);

		String codeString = sourceFile.getContent();

		// Get class body position.
		int classStart = codeString.indexOf("{");
		if (classStart < 0) {
			info.reportError(sourceFileRange,
					"Source file contains no class body '{' start character");
		}
		// The class body ends at the '}' that matches the first '{', with nesting and quotes taken
		// into account.
		int classEnd = Sources.getNextIndex(codeString, classStart + 1, "}",
				"({", ")}", "\"");
		if (classEnd < 0) {
			info.reportError(sourceFileRange,
					"Source file contains no class body '}' end character");
		}

		// Errors are copied into errorList only when compilation stops; on success the list is
		// left unchanged.
		if (info.errors.size() > 0) {
			errorList.addAll(info.errors);
			return null;
		}

		// Get class keyword, extend keyword and import keyword.
		SourceRange classHeaderRange = sourceFileRange.substring(0, classStart);
		classHeaderRange.trim();

		// Get class body.
		SourceRange classBodyRange = sourceFileRange.substring(classStart,
				classEnd + 1);
		classHeaderRange.trim();

		// Get class trailing characters.
		SourceRange trailingRange;
		if (classEnd + 1 == codeString.length()) {
			trailingRange = sourceFileRange.substring(0, 0);
		} else {
			trailingRange = sourceFileRange.substring(classEnd + 1);
		}
		trailingRange.trim();

		ClassBody classBody = parseClassBody(info, classHeaderRange,
				classBodyRange, bodyless);
		// Returns null whenever any error was collected, even if a ClassBody was built.
		if (info.errors.size() > 0) {
			errorList.addAll(info.errors);
			return null;
		}

		return classBody;
	}

}
