/*
 * Command-line entry points that drive the SDK wrapper in ContextInsightsSDK. main0 runs one
 * detection job end to end: it initialises the tool framework, stops if the SDK's installation
 * variable is missing, builds the Python environment, and submits a point-cloud detection job with
 * arguments from getArguments_NoGeoPC. It then polls the job's status twice after fixed pauses.
 * main goes only as far as building the environment, and prints how the <TEMPDIR> meta mapping
 * resolves before and after each step.
 */
package com.torvibex.detection.insight.sdk;

import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.Properties;

public final class ContextInsightsDetectors {
	
	private ContextInsightsDetectors() {
	}
	
	/**
	 * Builds the submit_job argument list; runPython passes the first entry, "S3D", right after
	 * the script name. The output folder is outputRootDir with \S3D_noGeoPC appended, so "out"
	 * gives "out\S3D_noGeoPC". Both POD and OPC point cloud formats are requested, and the three
	 * trailing flags take no values.
	 */
	public static ArrayList<String> getArguments_NoGeoPC(String scene, String outputRootDir, String detector) {
		ArrayList<String> arguments = new ArrayList<String>();
		arguments.add("S3D");
		
		arguments.add("--scene");
		arguments.add(scene);
		
		arguments.add("--output");
		arguments.add(outputRootDir + "\\S3D_noGeoPC");
		
		arguments.add("--detector");
		arguments.add(detector);
		
		arguments.add("--export_point_cloud_list");
		arguments.add("POD");
		arguments.add("OPC");
		
		arguments.add("--extract_objects");
		
		arguments.add("--export_to_dgn");
		
		arguments.add("--export_to_shp");
		
		return arguments;
	}

	public static void main0(String[] args) {
		try {
			Arguments appArgs = new Arguments(args);
			Start.init(appArgs);
			
			Message.print("ContextInsightsDetectors", "Context Insights SDK test");

			if (!ContextInsightsSDK.isContextCaptureCenterInstalled()) {
				Message.print("ContextInsightsDetectors", "Error: ContextCapture Center has not been installed");
				Start.exit(1);
			}

			String pythonRoot = "C:\\Programs\\Python36";
			String venvDir = "D:\\sdk\\Insights\\v3\\Orbit\\venv";			
			String sceneRootDir = "D:\\sdk\\Insights\\v3\\Samples\\";
			String outputRootDir = "D:\\sdk\\Insights\\v3\\Orbit\\out";
			
			Properties env = ContextInsightsSDK.createEnvironment(pythonRoot, venvDir);

			ArrayList<String> arguments = getArguments_NoGeoPC(
					sceneRootDir + "\\Datasets\\NoGeoPC\\scene.xml",
					outputRootDir + "\\S3D_noGeoPC",
					sceneRootDir + "\\Detectors\\PointClouds\\SemanticSegmentation\\Test"		
			);
			
			// The returned properties hold the key = value lines that the submit script wrote to
			// its log. jobStatus reads the Name and Queue keys from them and falls back to "?"
			// when either is missing.
			Properties props = ContextInsightsSDK.submitJob(arguments, env);
			
			// wait 10 seconds before checking if it is done
			Thread.sleep(10000);
			
			ContextInsightsSDK.jobStatus(props, env);

			// wait 20 seconds before checking if it is done
			Thread.sleep(20000);
			
			ContextInsightsSDK.jobStatus(props, env);
			
			Message.print("ContextInsightsDetectors", "Done");
			Start.exit(0);
		} 
		catch (Exception ex) {
			Message.printError("ContextInsightsDetectors", ex, "Error");
			Start.exit(1);
		}
	}

	public static void main(String[] args) {
		try {
			// runPython builds its log file path from this same <TEMPDIR> mapping, which is
			// printed again after Start.init and after each later step.
			Message.print("********", "******** current time = " + Times.currentTimeString().replace(" ", "_").replace(":", "."));
			
			Message.print("********", "******** meta mappings 0 = " + Settings.replaceMetaMappings("<TEMPDIR>"));
			
			Arguments appArgs = new Arguments(args);
			Start.init(appArgs);

			Message.print("********", "******** meta mappings 1 = " + Settings.replaceMetaMappings("<TEMPDIR>"));

			
			Message.print("ContextInsightsDetectors", "Context Insights SDK test");

			if (!ContextInsightsSDK.isContextCaptureCenterInstalled()) {
				Message.print("ContextInsightsDetectors", "Error: ContextCapture Center has not been installed");
				Start.exit(1);
			}

			Message.print("********", "******** meta mappings 2 = " + Settings.replaceMetaMappings("<TEMPDIR>"));

			
			String pythonRoot = "C:\\Programs\\Python36";
			String venvDir = "D:\\sdk\\Insights\\v3\\Orbit\\venv";			
			
			Message.print("********", "******** meta mappings 3 = " + Settings.replaceMetaMappings("<TEMPDIR>"));

			
			ContextInsightsSDK.createEnvironment(pythonRoot, venvDir);

			Message.print("********", "******** meta mappings 4 = " + Settings.replaceMetaMappings("<TEMPDIR>"));
		} 
		catch (Exception ex) {
			Message.printError("ContextInsightsDetectors", ex, "Error");
			Start.exit(1);
		}
	}
}
