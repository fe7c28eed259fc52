package com.torvibex.detection.insight.sdk;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.sun.jna.platform.win32.User32;
import com.sun.jna.platform.win32.WinDef;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringJoiner;

/**
 * Static helpers that run Context Insights Python scripts as child processes and collect the key =
 * value lines they print.
 */
public final class ContextInsightsSDK {
	
	// name of the environment variable giving access to the Context Insights installation folder
	public static final String ENV_CI = "CONTEXT_INSIGHTS";
	
	// name of the environment variable giving access to the Context Insights job queue folder
	public static final String ENV_JOBQUENE = "CONTEXT_INSIGHTS_JOBQUEUE";
	
	// name of the environment variable giving access to the Context Insights venv folder
	public static final String ENV_VENV = "CONTEXT_INSIGHTS_VENV";

	// name of the environment variable giving access to the Context Insights python folder
	public static final String ENV_PYTHON = "CONTEXT_INSIGHTS_PYTHON";
	
	private ContextInsightsSDK() {
	}

	/**
	 * Checks if Context Insights has been installed on this machine.
	 * @return true if installed, false otherwise
	 */
	public static boolean isContextCaptureCenterInstalled() {
		// Only the presence of the variable is checked, not whether its folder exists.
		String ciRoot = System.getenv(ENV_CI);
		if (ciRoot == null) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if the Context Insights Engine window is showing.
	 * @return true if showing, false otherwise
	 */
	public static boolean isContextCaptureEngineWindowShowing() {
		// The window is matched by its exact title, taken from the setting, with "ContextInsights
		// Engine" as the default.
		String appName = Settings.get("context.insights.engine.window.name", "ContextInsights Engine");
		WinDef.HWND appHwnd;
		try {
			appHwnd = User32.INSTANCE.FindWindow(null, appName);
		} catch (LinkageError e) {
			// No Windows user32 library (another system): the engine, a Windows program, is absent
			Message.printWarning("ContextInsightsSDK", "No Windows user32 library: the Context Insights Engine is not running");
			return false;
		}
		if (appHwnd != null) {
			return true;
		}
		return false;
	}

	/**
	 * Return a path string similar to the given one but with all 
	 * paths containing AdoptOpenJDK, all paths starting with D:\java\jdk-
	 * and all empty paths removed
	 * @param pathStr a PATH string made of several paths separated with ;
	 * @return a new PATH string
	 */
	private static String filterPathEntries(String pathStr) {
		ArrayList<String> parts = new ArrayList<String>();
		// String.split already drops trailing empty strings, and the empty check below removes
		// those in the middle. For example, "C:\a;;D:\java\jdk-11\bin;C:\b" becomes "C:\a;C:\b". A
		// null PATH throws NullPointerException here.
		for (String path : pathStr.split(";")) {
			// ignore the java jdk folder in the PATH
			if (path.contains("AdoptOpenJDK")) {
				continue;
			}
			if (path.startsWith("D:\\java\\jdk-")) {
				continue;
			}
			// ignore empty paths
			if (path.equals("")) {
				continue;
			}
			parts.add(path);
		}
		return Strings.join(parts, ";");
	}
	
	/**
	 * Create a set of environment variables from the system environment variables
	 * @return a set of environment variables
	 */
	public static Properties createEnvironment() {
		// An unset CONTEXT_INSIGHTS_VENV makes the overload below throw NullPointerException. An
		// unset CONTEXT_INSIGHTS_PYTHON ends up as the text "null" in PATH.
		String pythonRootDir = System.getenv(ENV_PYTHON);
		String venvDir = System.getenv(ENV_VENV);
		return createEnvironment(pythonRootDir, venvDir);
	}
	
	/**
	 * Create a set of environment variables using the given python root and venv folders 
	 * @param pythonRootDir the folder containing python.exe
	 * @param venvDir the venv folder used by Context Insights
	 * @return a set of environment variables
	 */
	public static Properties createEnvironment(String pythonRootDir, String venvDir) {
		Properties env = new Properties();
		
		// VirtualEnv path and Python path go first in the PATH variable
		env.setProperty("PATH", venvDir + "\\Scripts;" + 
			pythonRootDir + ";" + 
			pythonRootDir + "\\Scripts;" + 
			System.getenv(ENV_CI) + "bin;" + 
			filterPathEntries(System.getenv("PATH")));
		// Properties rejects null values, so CONTEXT_INSIGHTS and CONTEXT_INSIGHTS_JOBQUEUE must
		// be set in this process, or setProperty throws NullPointerException.
		env.setProperty(ENV_CI, System.getenv(ENV_CI));
		env.setProperty(ENV_JOBQUENE, System.getenv(ENV_JOBQUENE));
		env.setProperty(ENV_VENV, venvDir);
		// Set to empty so that any PYTHONHOME inherited from this process is overridden in the
		// child.
		env.setProperty("PYTHONHOME", "");
		
		return env;
	}
	
	/**
	 * Read input logFile search for lines containing key = value values and store them
	 * in input outputValues
	 * @param logFile input file to search for values
	 * @param outputValues store the found values
	 * @throws Exception if an error occurred
	 */
	private static void readOutputVars(String logFile, Properties outputValues) throws Exception {
		Message.print("ContextInsightsSDK", "Reading log file '" + logFile + "'");
		for (String line : (ArrayList<String>) (ArrayList) FileSystem.readWholeTextFile(logFile)) {
			line = line.trim();
			if (line.contains("=")) {
				// Splits at the first "=", so the value may itself contain "=". For example, "a =
				// b=c" gives key "a" and value "b=c". A later line with the same key overwrites
				// the earlier one.
				String key = line.substring(0, line.indexOf("=")).trim();
				String value = line.substring(line.indexOf("=") + 1).trim();
				outputValues.setProperty(key, value);
				Message.print("ContextInsightsSDK", "Found output var '" + key + "' value '" + value + "'");
			}
		}
	}
	
	/**
	 * Run a python script using the given python script and arguments.
	 * @param pythonScript the python script name without the .py extension
	 * @param arguments arguments passed to the python script
	 * @param env environment variables
	 * @param outputVars to store variables returned by the python script
	 * @param toFile if true the output is sent to a log file
	 * @return the exit code of the python process
	 * @throws Exception if an error occurred
	 */
	private static int runPython(String pythonScript, ArrayList<String> arguments, Properties env, Properties outputVars, boolean toFile) throws Exception {
		Message.print("ContextInsightsSDK", "Running python command '" + pythonScript + "'");

		Message.print("ContextInsightsSDK", "The " + arguments.size() + " arguments are:");
		for (int iarg = 0; iarg < arguments.size(); iarg++) {
			Message.print("ContextInsightsSDK", "Arg[" + (iarg + 1) + "] is '" + arguments.get(iarg) + "'");
		}
		
		ArrayList<String> command = new ArrayList<String>();
		// The interpreter comes from the venv in env, not from PATH. The script name is relative,
		// so it resolves against the working directory set below.
		command.add(env.getProperty(ENV_VENV) + "\\Scripts\\python.exe");
		command.add(pythonScript + ".py");
		for (int i = 0; i < arguments.size(); i++) {
			command.add(arguments.get(i));
		}
		
		ProcessBuilder builder = new ProcessBuilder(command);
		String path = System.getenv(ENV_CI) + "\\sdk\\context_insights";
		builder.directory(new File(path));
		
		Message.print("ContextInsightsSDK", "The " + env.size() + " environment variables are:");
		for (String envName : Strings.getPropertyNames(env)) {
			String envValue = env.getProperty(envName);
			Message.print("ContextInsightsSDK", "Env '" + envName + "' is '" + envValue + "'");
			// builder.environment() starts as a copy of this process's environment. These entries
			// override or add to it, and all other variables are inherited.
			builder.environment().put(envName, envValue);
		}
		
		String logFile = null;
		double timer1 = 0;
		if (toFile) {
			// Spaces and colons are replaced so the time can be used in a Windows file name, e.g.
			// "12:30:05" becomes "12.30.05".
			String nowStr = Times.currentTimeString().replace(" ", "_").replace(":", ".");
			logFile = Settings.replaceMetaMappings("<TEMPDIR>") + "\\" + nowStr + "_" + pythonScript + ".log";
			Message.print("ContextInsightsSDK", "The log file is '" + logFile + "'");
			
			// capture the output in the log file
			builder.redirectErrorStream(true);
			builder.redirectOutput(ProcessBuilder.Redirect.to(new File(logFile)));
			
		}
		else {
			// stderr goes to this process's stderr so the child never waits on an unread pipe
			builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		}
		
		Message.print("ContextInsightsSDK", "Starting the process");
		timer1 = Times.currentTime();
		Process process = builder.start();
		
		// read stdout while the process runs so the child never waits on a full pipe
		String buffer = null;
		if (!toFile) {
			BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream()));
			StringJoiner joiner = new StringJoiner(System.getProperty("line.separator"));
			output.lines().iterator().forEachRemaining(joiner::add);
			buffer = joiner.toString();
		}
		
		Message.print("ContextInsightsSDK", "Waiting for the process");
		int exitValue = process.waitFor();
		Message.print("ContextInsightsSDK", "The process ran for " + (int)(Times.currentTime() - timer1) + " seconds");
		// Negative exit codes print as 32-bit two's complement, e.g. -1 gives 0xFFFFFFFF.
		Message.print("ContextInsightsSDK", "Process exit with code " + exitValue + " hex 0x" + Integer.toHexString(exitValue).toUpperCase());
		
		if (toFile) {
			readOutputVars(logFile, outputVars);
			outputVars.setProperty("logFileName", logFile);
		}
		else {
			for (String line : buffer.split("\\r?\\n")) {
				line = line.trim();
				if (line.contains("=")) {
					String key = line.substring(0, line.indexOf("=")).trim();
					String value = line.substring(line.indexOf("=") + 1).trim();
					outputVars.setProperty(key, value);
					Message.print("ContextInsightsSDK", "Found output var '" + key + "' value '" + value + "'");
				}
			}
		}
		
		process.destroy();
		
		// Set after parsing, so it overrides any exitCode line the script printed. logFileName
		// above overrides in the same way.
		outputVars.setProperty("exitCode", "" + exitValue);
		return exitValue;
	}
	
	/**
	 * Running submit_job command with arguments.
	 * @param arguments arguments for submit_job
	 * @param env environment variables
	 * @throws Exception if an error occurred
	 */
	public static Properties submitJob(ArrayList<String> arguments, Properties env) throws Exception {
		String command = "submit_job";
		
		Message.print("ContextInsightsSDK", "Submitting job");
		
		Properties outputVars = new Properties();
		runPython(command, arguments, env, outputVars, true);
		
		return outputVars;
	}

	/**
	 * Running job_status command with arguments.
	 * @param jobProperties properties of the job to query with keys "Name" and "Queue"
	 * @param env environment variables
	 * @throws Exception if an error occurred
	 */
	public static Properties jobStatus(Properties jobProperties, Properties env) throws Exception {
		// Missing keys fall back to "?", which is passed to the script unchanged instead of
		// failing here.
		String jobName = jobProperties.getProperty("Name", "?");
		String jobQueueDir = jobProperties.getProperty("Queue", "?");
		
		Message.print("ContextInsightsSDK", "Status request of job '" + jobName + "'");
		String command = "job_status";
		
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add("--job_name");
		arguments.add(jobName);
		arguments.add("--queue_dir");
		arguments.add(jobQueueDir);
		
		Properties outputVars = new Properties();
		runPython(command, arguments, env, outputVars, false);
		
		return outputVars;
	}

	/**
	 * Running cancel_job command with arguments.
	 * @param jobProperties properties of the job to cancel with keys "Name" and "Queue"
	 * @param env environment variables
	 * @throws Exception if an error occurred
	 */
	public static Properties cancelJob(Properties jobProperties, Properties env) throws Exception {
		String jobName = jobProperties.getProperty("Name", "?");
		String jobQueueDir = jobProperties.getProperty("Queue", "?");
		
		Message.print("ContextInsightsSDK", "Cancelling job '" + jobName + "'");

		String command = "cancel_job";

		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add("--job_name");
		arguments.add(jobName);
		arguments.add("--queue_dir");
		arguments.add(jobQueueDir);
		
		Properties outputVars = new Properties();
		runPython(command, arguments, env, outputVars, true);
		
		return outputVars;
	}
}
