/*
 * Runs clash detection from the command line on an OPC point cloud file, using a project template
 * copied into a fresh project directory. main reads its arguments, checks the license, and
 * validates the source file, the template and the target directory. It then creates a new project
 * directory, copies the template into it, and requires that the copy contains an analyze
 * directory, a trajectory file, a shape file and a parameters file. The saved parameters are
 * completed with these paths, the point cloud is opened through an Orbit client, and the feature
 * detector runs without a progress monitor.
 */
package com.torvibex.app.ext.clash_detection2.analyze;

import com.torvibex.app.ext.clash_detection2.ClashDetectionExtension;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.interactive.path3D.shapes.ShapeController;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Tool for analyze 'Clash Detection' of the extension.
 */
public final class ToolClashDetection {

    /**
     * Run the 'Clash Detection' of the extension from the command line.
     * @param args  Arguments of the command line tool.
     */
    public static void main(String[] args) {
        try {

            // Start.init receives the parsed arguments before any other work, including the
            // license check.
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            LicenseRequest licenseRequest = new LicenseRequest(ClashDetectionExtension.PRODUCT_IDENTIFIER, "Tool Orbit Clash Detection", null);
            // The tool requires the license to be valid, not only the request to be built.
            // Otherwise it prints an error and exits.
            if (!licenseRequest.isValid()) {
                Message.printError("ToolClashDetection", "No 'Orbit Clash Detection' license");
                return;
            }

            Message.print("ToolClashDetection", "-- Start 'Clash Detection' --");

            Message.print("ToolClashDetection", "Arguments = " + arguments.toString());

            // source_opc_file and source_project_template are mandatory; a missing, empty or
            // whitespace-only value ends the run with an error.
            String source_opc_file = arguments.getValue("source_opc_file");
            if ((source_opc_file == null) || (source_opc_file.trim().length() == 0)) {
                Message.printError("ToolClashDetection", "No argument 'source_opc_file' found!");
                return;
            }
            String source_project_template = arguments.getValue("source_project_template");
            if ((source_project_template == null) || (source_project_template.trim().length() == 0)) {
                Message.printError("ToolClashDetection", "No argument 'source_project_template' found!");
                return;
            }
            String target_directory = arguments.getValue("target_directory");
            // target_directory is optional. Without it, the target is a directory next to the OPC
            // file, named by ManageProjectUtils.getExtensionDirectoryName for "clash_detection",
            // and only a plain message is printed instead of an error.
            if ((target_directory == null) || (target_directory.trim().length() == 0)) {
                Message.print("ToolClashDetection", "No argument 'target_directory' found!");
                File opcFile = new File(source_opc_file);
                String pathname = ManageProjectUtils.getExtensionDirectoryName(opcFile, "clash_detection");
                File dir = new File(opcFile.getParentFile(), pathname);
                target_directory = dir.getPath();
                Message.print("ToolClashDetection", "Point cloud target directory = " + target_directory);
            }

            File opcFile = new File(source_opc_file);
            Message.print("ToolClashDetection","Source opc file = " + opcFile.getAbsolutePath());
            File templateFile = new File(source_project_template);
            Message.print("ToolClashDetection","Source project template = " + templateFile.getAbsolutePath());
            File targetFile = new File(target_directory);
            Message.print("ToolClashDetection","Target directory = " + targetFile.getAbsolutePath());


            // The OPC file must exist and carry the opc extension, checked in that order, before
            // the template is checked.
            if (!FileSystem.exists(opcFile.getAbsolutePath())) {
                Message.printError("ToolClashDetection", "Source opc file not exists!");
                return;
            }

            if (!Files.hasExtension(opcFile.getAbsolutePath(), "opc")) {
                Message.printError("ToolClashDetection", "Source file has no OPC format!");
                return;
            }

            if (!FileSystem.exists(templateFile.getAbsolutePath())) {
                Message.printError("ToolClashDetection", "Source project template not exists!");
                return;
            }

            // A missing target directory is created together with its parents, and the tool stops
            // if that fails. An existing target is used as it is.
            if (!FileSystem.exists(targetFile.getAbsolutePath())) {
                boolean success = targetFile.mkdirs();
                if (!success) {
                    // It is not possible to create the target directory.
                    Message.printError("ToolClashDetection", "Target directory can't be created!");
                    return;
                }
            }

            try {
                // Feature type and method are fixed to clash detection and "automated". When no
                // detector is found, all further work is skipped and only the done message is
                // printed.
                final String featureName = DetectorManager.FEATURETYPE_CLASH_DETECTION;
                Message.print("ToolClashDetection", "Feature type = " + featureName);

                final String featureMethod = "automated";
                Message.print("ToolClashDetection", "Feature method = " + featureMethod);

                FeatureDetector featureDetector = DetectorManager.getFeatureDetector(featureName, featureMethod);
                if (featureDetector != null) {
                Message.print("ToolClashDetection", "We have a feature detector");

                // A new project directory under the target is requested from ManageProjectUtils.
                // It must not exist yet, and mkdir is enough because the target was created or
                // verified above.
                File projectDirectory = ManageProjectUtils.getNewProjectDirectory(targetFile);

                if (projectDirectory == null) {
                    Message.printError("ToolClashDetection", "No project directory has been created!");
                }

                else {
                    Message.print("ToolClashDetection", "We have a project directory : " + projectDirectory.getAbsolutePath());

                    if (FileSystem.exists(projectDirectory.getAbsolutePath())) {
                        Message.printError("ToolClashDetection", "Project directory already exists!");
                    }
                    else {
                        boolean success = projectDirectory.mkdir();
                        if (!success) {
                            Message.printError("ToolClashDetection", "Project directory can't be created!");
                        }

                        else {
                            // The template is copied into the new project, so the analyze
                            // directory, trajectory file, shape file and parameters file checked
                            // below must all come from the template. Each missing one stops the
                            // chain with an error.
                            Files.copyDirectory(templateFile, projectDirectory, true, null);

                            File analyzeDirectory = ManageProjectUtils.getAnalyzeDirectory(projectDirectory);
                            if (!FileSystem.exists(analyzeDirectory.getAbsolutePath())) {
                                Message.printError("ToolClashDetection", "Analyze directory not exists!");
                            }

                            else {
                                Message.print("ToolClashDetection", "We have analyze directory : " + analyzeDirectory.getAbsolutePath());

                                File trajectDirectory = PathController.getTrajectDirectory(projectDirectory);
                                File trajectFile = PathController.getPathFile(trajectDirectory);
                                if (!FileSystem.exists(trajectFile.getAbsolutePath())) {
                                    Message.printError("ToolClashDetection", "Traject file not exists!");
                                }

                                else {
                                    Message.print("ToolClashDetection", "We have traject file : " + trajectFile.getAbsolutePath());

                                    File shapeDirectory = ShapeController.getShapeDirectory(projectDirectory);
                                    File shapeFile = ShapeController.getShapeFile(shapeDirectory);
                                    if (!FileSystem.exists(shapeFile.getAbsolutePath())) {
                                        Message.printError("ToolClashDetection", "Shape file not exists!");
                                    }

                                    else {
                                        Message.print("ToolClashDetection", "We have shape file : " + shapeFile.getAbsolutePath());

                                        File parametersDirectory = PropertiesUtils.getParametersDirectory(projectDirectory);
                                        File parametersFile = PropertiesUtils.getParametersFile(parametersDirectory);
                                        if (!FileSystem.exists(parametersFile.getAbsolutePath())) {
                                            Message.printError("ToolClashDetection", "Parameters file not exists!");
                                        }

                                        else {
                                            Message.print("ToolClashDetection", "We have parameters file : " + parametersFile.getAbsolutePath());

                                            // Parameters are loaded from the copied project's
                                            // parameters file, so the detector's input starts from
                                            // the template's saved values.
                                            TreeMap<String, Object> parameters = PropertiesUtils.getSavedParameters(parametersFile.getPath());

                                            // An Orbit client is created and opened only for this
                                            // run. The dataset is opened by the OPC path and
                                            // closed by the same path after detection.
                                            I_OrbitClient client = OrbitClientFactory.create();
                                            client.open();
                                            I_DataSet dataSet = client.openDataSet(opcFile.getPath());
                                            ArrayList<I_DataSet> datasets = new ArrayList<I_DataSet>();
                                            datasets.add(dataSet);


                                            // Pass the project paths to the detector
                                            parameters.put("detectedFeatures.results_target_dirpath", analyzeDirectory.getPath());
                                            parameters.put("detector.trajectory_path", trajectFile.getPath());
                                            parameters.put("detector.shape_path", shapeFile.getPath());
                                            PropertiesUtils.printParameters(parameters);

                                            TreeMap<String, Object> results = new TreeMap<String, Object>();


                                            // No progress monitor is passed. Legend files are only
                                            // checked when objects were detected.
                                            boolean isDetected = featureDetector.detectObjects(
                                                    featureName, featureMethod, datasets, parameters, results, null);
                                            Message.print("ToolClashDetection", "- Detected objects : " + isDetected);

                                            if (isDetected) {
                                                DetectionUtils.checkLegendFilesAdvanced("clash_detection", featureName, analyzeDirectory, null);
                                            }

                                            client.closeDataSet(opcFile.getPath());
                                            client.close();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                }

            } catch (Exception e) {
                // Exceptions from project setup or detection are logged here and the done message
                // is still printed. Exceptions from argument, license or directory handling reach
                // the outer catch and skip it.
                Message.printError("ToolClashDetection", e, "Error while start this action.");
            }


            Message.print("ToolClashDetection", "-- 'Clash Detection' is done --");
        }
        catch (Exception e) {
            Message.printError("ToolClashDetection", e, "Error while start tool 'Clash Detection'");
        }
    }

}
