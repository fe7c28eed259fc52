/*
 * Runs a script's main function, with script sources read from a file-system classpath. main turns
 * off all Message output if any argument equals "-silent". It then initialises Start, flags the
 * watermark as tool use, and runs a CRS engine loaded by reflection. Last, it calls runScript with
 * the "scriptclasspath" and "script" options. runScript builds a RuntimeModel and finds the class.
 * It passes the arguments to the script's static main as one List of String and turns an Int32
 * result into the returned int. main does not use that returned value.
 */
package com.torvibex.script;

import com.torvibex.script.icode.ClassBody;
import com.torvibex.script.model.ObjectInt32;
import com.torvibex.script.model.ObjectList;
import com.torvibex.script.model.ObjectModel;
import com.torvibex.script.model.ObjectString;
import com.torvibex.script.natives.component.NativeComponent;
import com.torvibex.script.runtime.InstructionProcessor;
import com.torvibex.script.runtime.RuntimeContext;
import com.torvibex.script.runtime.RuntimeModel;
import com.torvibex.script.source.SourceLoaderFromFileSystem;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.Properties;

public final class ScriptRunnerDev
{
	private ScriptRunnerDev()
	{
	}

	/**
	 * context may be null, and main passes null. Example: a script whose main returns Int32 3
	 * makes this return 3. A String, a Void or a null result makes it return 0.
	 */
	public static int runScript(RuntimeContext context, String classPath, String className, Arguments arguments) throws Exception
	{
		Message.print("ScriptRunnerDev", "Loading dev runtime");
		Message.print("ScriptRunnerDev", "Classpath is '" + classPath + "'");
		Properties properties = new Properties();
		properties.setProperty("classpath", classPath);
		SourceLoaderFromFileSystem sourceLoader = new SourceLoaderFromFileSystem(properties);
		RuntimeModel model = new RuntimeModel(context, sourceLoader, properties);
		Message.print("ScriptRunnerDev", "Loading script class '" + className + "'");
		// The class is looked up by name through the model, which reads sources through the
		// file-system loader built from classPath.
		ClassBody classBody = model.findClass(className);
		ObjectList argList = new ObjectList("String");
		// Every string from arguments.getArgs() becomes an ObjectString, in order, so the script
		// receives exactly one parameter: a List of String.
		for (String argument : arguments.getArgs())
		{
			argList.add(new ObjectString(argument));
		}
		Message.print("ScriptRunnerDev", "Running script");
		InstructionProcessor processor = new InstructionProcessor(model);
		// The main signature is resolved against this model, and the list is passed as the single
		// argument.
		ObjectModel exitCode = processor.callStaticFunction(classBody, RuntimeModel.MAIN_FUNCTION.getSignature(model), new ObjectModel[] { argList });
		if (exitCode != null)
		{
			Message.print("ScriptRunnerDev", "Script exit code is " + exitCode.asString() + " (" + exitCode.getClassName() + ")");
		}
		else
		{
			Message.print("ScriptRunnerDev", "Script exit code is null");
		}
		// instanceof is false for null, so a null result falls through to 0.
		if (exitCode instanceof ObjectInt32)
		{
			return ((ObjectInt32)exitCode).get();
		}
		return 0;
	}

	public static void main(String[] args)
	{
		try
		{
			// The "-silent" scan runs before Arguments and Start.init, so their messages are muted
			// too.
			for (String argument : args)
			{
				if (argument.equals("-silent"))
				{
					Message.setDebugEnabled(false);
					Message.setInformationEnabled(false);
					Message.setWarningEnabled(false);
					Message.setErrorEnabled(false);
				}
			}
			Arguments arguments = new Arguments(args);
			Start.init(arguments);
			Watermark.setTool(true);
			Message.print("ScriptRunnerDev", "Loading CRS engine");
			// The engine class is named as a string, so this code holds no compile-time reference
			// to it. The class must implement Runnable and have an accessible no-argument
			// constructor, or the resulting exception leads to exit 1.
			@SuppressWarnings("deprecation")
			Runnable crsEngine = (Runnable)Class.forName("com.torvibex.orbit.core.coordinate.system.CRSFactory3").newInstance();
			crsEngine.run();
			runScript(null, arguments.getValue("scriptclasspath", "").trim(), arguments.getValue("script", "").trim(), arguments);
			Message.print("ScriptRunnerDev", "Done");
			// While NativeComponent.SHOWING_APPLICATIONS is true, Start.exit(0) is not called
			// here.
			if (!NativeComponent.SHOWING_APPLICATIONS)
			{
				Start.exit(0);
			}
		}
		catch (Exception error)
		{
			Message.printError("ScriptRunnerDev", error, "Error while running script");
			Start.exit(1);
		}
	}
}
