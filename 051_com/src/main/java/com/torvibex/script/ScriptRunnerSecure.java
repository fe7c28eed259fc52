/*
 * Runs a script's main function, with script sources taken from libraries instead of a file-system
 * classpath, and only after a license check passes. main turns off all Message output if any
 * argument equals "-silent" and initialises Start. It asks for a "scripting" license and calls
 * Start.exit(2) when that is invalid. It then flags the watermark as tool use, runs a CRS engine
 * loaded by reflection, and calls runScript with the "script" option. runScript matches the dev
 * runner except for the source loader. It passes the arguments to the script's static main as one
 * List of String and returns an Int32 result as an int, otherwise 0.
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
import com.torvibex.script.source.SourceLoaderFromLibraries;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseRequest;

import java.util.Properties;

public final class ScriptRunnerSecure
{
	private ScriptRunnerSecure()
	{
	}

	/**
	 * No classpath parameter exists here. The library source loader gets an empty Properties
	 * object, so the class name alone selects the script.
	 */
	public static int runScript(RuntimeContext context, String className, Arguments arguments) throws Exception
	{
		Message.print("ScriptRunnerSecure", "Loading secure runtime");
		Properties properties = new Properties();
		SourceLoaderFromLibraries sourceLoader = new SourceLoaderFromLibraries(properties);
		RuntimeModel model = new RuntimeModel(context, sourceLoader, properties);
		Message.print("ScriptRunnerSecure", "Loading script class '" + className + "'");
		// The class is looked up by name through the model and its library loader.
		ClassBody classBody = model.findClass(className);
		ObjectList argList = new ObjectList("String");
		// Each string from arguments.getArgs() becomes an ObjectString, in order, forming the
		// script's single List of String parameter.
		for (String argument : arguments.getArgs())
		{
			argList.add(new ObjectString(argument));
		}
		Message.print("ScriptRunnerSecure", "Running script");
		InstructionProcessor processor = new InstructionProcessor(model);
		// The main signature is resolved against this model before the static call.
		ObjectModel exitCode = processor.callStaticFunction(classBody, RuntimeModel.MAIN_FUNCTION.getSignature(model), new ObjectModel[] { argList });
		if (exitCode != null)
		{
			Message.print("ScriptRunnerSecure", "Script exit code is " + exitCode.asString() + " (" + exitCode.getClassName() + ")");
		}
		else
		{
			Message.print("ScriptRunnerSecure", "Script exit code is null");
		}
		// A null result fails instanceof and gives 0, as does any non-Int32 result such as Float64
		// or String.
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
			// Muting happens before Arguments and Start.init, so messages from setup are also
			// suppressed.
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
			// The license check comes right after Start.init, ahead of the watermark, the CRS
			// engine and any script loading.
			LicenseRequest licenseRequest = new LicenseRequest("272", "scripting", null);
			if (!licenseRequest.isValid())
			{
				Message.printError("ScriptRunnerSecure", "No scripting license");
				Start.exit(2);
			}
			Watermark.setTool(true);
			Message.print("ScriptRunnerSecure", "Loading CRS engine");
			@SuppressWarnings("deprecation")
			Runnable crsEngine = (Runnable)Class.forName("com.torvibex.orbit.core.coordinate.system.CRSFactory3").newInstance();
			crsEngine.run();
			runScript(null, arguments.getValue("script", "").trim(), arguments);
			Message.print("ScriptRunnerSecure", "Done");
			// Start.exit(0) is skipped while NativeComponent.SHOWING_APPLICATIONS is true.
			if (!NativeComponent.SHOWING_APPLICATIONS)
			{
				Start.exit(0);
			}
		}
		catch (Exception error)
		{
			Message.printError("ScriptRunnerSecure", error, "Error while running script");
			Start.exit(1);
		}
	}
}
