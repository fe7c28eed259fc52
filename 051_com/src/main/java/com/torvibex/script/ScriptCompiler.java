/*
 * Compiles one script class file against a file-system classpath and prints each compiler error to
 * standard output, then the error count. main turns off all Message output and requires the
 * "classpath" option to name an existing file or directory. It then passes the last command-line
 * argument to compileScript as the class file name. compileScript reports errors by printing them,
 * not by throwing, so main exits with 0 even when errors were printed. An exception from any step
 * ends with exit 1.
 */
package com.torvibex.script;

import com.torvibex.script.runtime.ClassCompiler;
import com.torvibex.script.runtime.GenericParameters;
import com.torvibex.script.runtime.RuntimeModel;
import com.torvibex.script.source.SourceLoaderFromFileSystem;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

public final class ScriptCompiler
{
	private ScriptCompiler()
	{
	}

	public static void compileScript(String classPath, String classFileName) throws Exception
	{
		// The "silent" property goes into the same Properties object that both the source loader
		// and the model receive.
		Properties properties = new Properties();
		properties.setProperty("classpath", classPath);
		properties.setProperty("silent", "true");
		SourceLoaderFromFileSystem sourceLoader = new SourceLoaderFromFileSystem(properties);
		// A null runtime context is passed because the only use of the model in this method is
		// ClassCompiler.loadClassFile.
		RuntimeModel model = new RuntimeModel(null, sourceLoader, properties);
		// loadClassFile adds its messages to this list. Each message is printed on its own line,
		// and the count line follows only when there is at least one.
		ArrayList<String> errors = new ArrayList<String>();
		GenericParameters parameters = new GenericParameters();
		Message.print("ScriptCompiler", "Compiling class file '" + classFileName + "'");
		ClassCompiler.loadClassFile(model, classFileName, false, parameters, errors);
		for (String error : errors)
		{
			System.out.println(error);
		}
		if (errors.size() > 0)
		{
			System.out.println(errors.size() + " errors");
		}
	}

	public static void main(String[] args)
	{
		try
		{
			Message.setDebugEnabled(false);
			Message.setInformationEnabled(false);
			Message.setWarningEnabled(false);
			Message.setErrorEnabled(false);
			Arguments arguments = new Arguments(args);
			Start.init(arguments);
			String classPath = arguments.getValue("classpath", "").trim();
			// When the option is missing, classPath is "", and new File("") does not exist, so a
			// missing option is reported the same way as a wrong path.
			if (!new File(classPath).exists())
			{
				System.out.println("Failed to find classpath '" + classPath + "'");
				Start.exit(2);
			}
			// The class file name is always the last raw argument, whatever options come before
			// it.
			compileScript(classPath, args[args.length - 1]);
			Start.exit(0);
		}
		catch (Exception error)
		{
			error.printStackTrace();
			Start.exit(1);
		}
	}
}
