/*
 * Compiles tiny script classes against a minimal in-memory set of system classes, then checks the
 * Int32 that main returns. Each test passes its own Int32 source to run. run builds the source
 * map, a SourceLoader over it, a RuntimeModel and an InstructionProcessor, and then calls the
 * static main function of the named class.
 */
package com.torvibex.script;

import com.torvibex.script.icode.ClassBody;
import com.torvibex.script.model.GenericClassName;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.runtime.RuntimeModel;
import com.torvibex.script.source.SourceFile;
import com.torvibex.script.source.SourceLoader;
import org.junit.jupiter.api.Test;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Compiles a small script class and runs its main function as ScriptRunnerDev.runScript does
 * (RuntimeModel, ClassCompiler, InstructionProcessor), with the sources held in memory.
 */
class ScriptRunTest {

	/**
	 * Counter uses a static call, while, if/else, % and locals; the assignment after return must
	 * leave the result of the call unchanged.
	 */
	private static final String COUNTER = String.join("\n",
			"class Counter",
			"{",
			"	function static Int32 square(Int32 value)",
			"	{",
			"		var Int32 result = value * value;",
			"		return result;",
			"	};",
			"	function static Int32 main(List<String> arguments)",
			"	{",
			"		var Int32 sum = 0;",
			"		var Int32 i = 1;",
			"		while (i <= 10)",
			"		{",
			"			if (i % 2 == 0) { sum = sum + square(i); } else { sum = sum - 1; };",
			"			i = i + 1;",
			"		};",
			"		Console.print(\"sum=\" + sum);",
			"		return sum;",
			"		sum = 0;",
			"	};",
			"}");

	@Test
	void compilesAndRunsIfWhileLocalsAndReturn() throws Exception {
		// Even numbers add their squares (4+16+36+64+100), the five odd ones take 1 each.
		assertEquals(215, ((ObjectInt32)run("Counter", COUNTER, "class Int32 {}")).get());
	}

	/**
	 * The first range starts at its end, and the second steps down from 3 while its end is 5, so
	 * neither block may run and main reaches return 1. Int32 here declares the native for that
	 * Loop calls.
	 */
	@Test
	void forOverAnEmptyRangeRunsNoBody() throws Exception {
		// The body divides by zero, so running it once fails the call.
		assertEquals(1, ((ObjectInt32)run("Loop", "class Loop { function static Int32 main(List<String> arguments) {"
				+ " Int32.for(3, 3, 1, {(Int32 index) var Int32 z = index / 0;}); Int32.for(3, 5, -1, {(Int32 index) var Int32 z = index / 0;}); return 1; }; }",
				"class Int32 { function native static Void for(Int32 startIndex,Int32 endIndex,Int32 step,CodeBlock codeBlock); }")).get());
	}

	private static ObjectModel run(String name, String script, String int32) throws Exception {
		// hasSource and readSource both look up this map by class name. The script is put last, so
		// a name equal to a system class replaces that source.
		Map<String, String> sources = new TreeMap<>();
		sources.put("Object", "class Object {}");
		sources.put("Void", "class Void {}");
		sources.put("Int32", int32);
		sources.put("String", "class String {}");
		sources.put("List", "class List<T> {}");
		sources.put("CodeBlock", "class CodeBlock {}");
		sources.put("Console", "class Console { function native static Void print(Object message); }");
		sources.put(name, script);
		SourceLoader loader = new SourceLoader() {
			@Override
			public String[] listSystemSources() {
				return new String[] { "Object", "Void", "Int32", "String", "List", "CodeBlock", "Console" };
			}

			@Override
			public String hasSource(String user, GenericClassName classPath) {
				// The class name itself is returned as the source path, because readSource uses it
				// as a key of sources; any other class gets null, and the user is ignored.
				return sources.containsKey(classPath.getClassName()) ? classPath.getClassName() : null;
			}

			@Override
			public SourceFile readSource(String sourcePath) {
				// Splitting on the newline gives one array entry per script line; a path that is
				// not a key makes sources.get return null, and split then throws.
				return new SourceFile(sourcePath + ".oscript", sources.get(sourcePath).split("\n"));
			}
		};
		RuntimeModel model = new RuntimeModel(null, loader, new Properties());
		ClassBody classBody = model.findClass(name);
		InstructionProcessor processor = new InstructionProcessor(model);
		// main gets one argument, an empty list of String, to match List<String> arguments; the
		// tests cast the returned ObjectModel to ObjectInt32.
		return processor.callStaticFunction(classBody, RuntimeModel.MAIN_FUNCTION.getSignature(model), new ObjectModel[] { new ObjectList("String") });
	}
}
