/*
 * Validates the inputs for creating an orbit run and passes them to CreateNewOrbitRun.process. It
 * can work from the data type selected in the control center (createOrbitRun) or from a definition
 * file (processTask). Every failed check adds one status to statusList and returns, and exceptions
 * are caught, logged and turned into a status, so callers learn the outcome only through
 * statusList. Source type "Segment" supplies one segment run plus a time range. Source type
 * "CatalogList" gathers run file paths from selected runs or groups of runs, checks them with
 * ControlCenter.checkRuns and also supplies a fence area. Any other source type returns without a
 * status.
 */
package com.torvibex.app.ext.delivery.process;

import com.torvibex.app.ext.consolidation.process.CreateNewOrbitRun;
import com.torvibex.app.ext.delivery.control.ControlCenter;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * <p>Processing associated to the option "Create Orbit Run".</p>
 * 
 */
public final class OptionCreate {

	// ================
	// PUBLIC FIELDS
	// ================
	
	/**
	 * Name of the option associated to this processing.
	 */
	public static final String OPTION_NAME = "Create Orbit Run";


	// ================================
	// PUBLIC CLASS METHODS
	// ================================
	
	/**
	 * This method processes the command "Create Orbit Run" from the data type
	 * selected in the control center.
	 * 
	 */
	public static void createOrbitRun(ControlCenter controlCenter, StatusList statusList,
			ProgressMonitor progressMonitor) {

		// Every check below runs inside this try, so an exception from any accessor or from the
		// processing itself reaches the catch at the end instead of the caller.
		try {
		
			// Availability of the panorama viewer
	
			IPanoramaViewer panoramaViewer = controlCenter.getDeliveryExtension().getPanoramaViewer();
			// The viewer is checked first because the name check, the template lookup and the
			// processing call all need it.
			if (panoramaViewer == null) {
				statusList.add(OptionTask.getStatus("No panorama viewer"));
				return;
			}
	
			// Selected data type
	
			DeliveryDataType dataType = controlCenter.getDeliveryDataType();
			if (dataType == null) {
				statusList.add(OptionTask.getStatus("No data type"));
				return;
			}
	
			// Location of the new run
	
			String targetLocation = dataType.getTargetLocation();
			// A blank name counts as missing: for example "   " trims to length 0 and is rejected
			// just like null.
			if ((targetLocation == null) || (targetLocation.trim().length() == 0)) {
				statusList.add(OptionTask.getStatus("No location for new run"));
				return;
			}
			File targetDirectory = new File(targetLocation);
			// This test and the blank test above report the same message, so the status alone
			// cannot tell a missing setting from a path that does not exist.
			if (!targetDirectory.exists()) {
				statusList.add(OptionTask.getStatus("No location for new run"));
				return;
			}
	
			// Name of the new run
	
			String targetName = dataType.getTargetName();
			if ((targetName == null) || (targetName.trim().length() == 0)) {
				statusList.add(OptionTask.getStatus("No name for new run"));
				return;
			}
	
			// Check of the target run name
	
			String checkMessage = panoramaViewer.checkRunAlreadyInUse(targetName, true);
			// Any non-null text from the viewer means the name is taken; that text is dropped and
			// only the name is reported.
			if (checkMessage != null) {
				statusList.add(OptionTask.getStatus("This name is already in use : " + targetName));
				return;
			}
			
			// Directory of the new run
	
			File newDirectory = new File(targetDirectory, targetName);
			Message.print("OptionCreate", "Directory of the new run is '" + newDirectory.getPath() + "'");
			if (newDirectory.exists()) {
				statusList.add(OptionTask.getStatus("The new run directory already exists"));
				return;
			}
	
			// Directory of the selected template
	
			File templateDirectory = ControlCenter.getTemplateDirectory(panoramaViewer, dataType.getTemplateName());
			// The template is looked up by the data type's template name through the viewer; null
			// means no matching directory.
			if (templateDirectory == null) {
				statusList.add(OptionTask.getStatus("No template directory found"));
				return;
			}
	
			// Data delivery from the selected source
			
			String user = controlCenter.getDeliveryExtension().getApplication().getUserLoginName();
			// The source type is compared with equals on the returned value, so a null type would
			// throw and end in the generic error status. A type other than "Segment" or
			// "CatalogList" falls through with no status and no run.
			String type = dataType.getSourceType();
			if (type.equals("Segment")) {
				Project segmentRun = dataType.getSegmentRun();
				if (segmentRun == null) {
					statusList.add(OptionTask.getStatus("No segment run"));
					return;
				}
				// The range comes from the data type's time settings; null stops here before any
				// processing starts.
				double[] range = ControlCenter.getTimeRange(dataType);
				if (range == null) {
					statusList.add(OptionTask.getStatus("No time range"));
					return;
				}
				
				// This branch passes the new run directory itself, while the catalog branches pass
				// the path of an omr file derived from it.
				CreateNewOrbitRun.process(
						panoramaViewer,
						segmentRun,
						range,
						newDirectory,
						templateDirectory.getPath(),
						dataType.getTemplateCrs(),
						dataType.getTemplateCrs2(),
						dataType.getTemplateCameraHeight(),
						dataType.getTemplateTimestampOffset(),
						ControlCenter.getProperties(dataType),
						ControlCenter.getImageProperties(dataType),
						ControlCenter.getPointCloudProperties(dataType),
						statusList,
						progressMonitor,
						user);
	
			} else if (type.equals("CatalogList")) {
				
				// List of selected Runs and/or Groups of Runs
				
				if (!dataType.hasCatalogRuns() && !dataType.hasCatalogRunGroups()) {
					// Both selections are empty, so there is nothing to build from and one status
					// is reported.
					statusList.add(OptionTask.getStatus("No catalog Runs or Groups of Runs selected"));
					return;
				}
				// Runs take precedence: when runs and groups are both selected, the else-if below
				// skips the groups entirely.
				if (dataType.hasCatalogRuns()) {
					ProjectDeclaration[] runs = dataType.getCatalogRuns();
					// runFiles is filled in the same order as runs, one project file path per
					// selected run.
					String[] runFiles = new String[runs.length];
					for (int index=0; index<runs.length; index=index+1) {
						runFiles[index] = runs[index].getProjectFile();
					}
					// A non-null message from checkRuns is reported as the status text and stops
					// creation.
					String runsCheckMessage = ControlCenter.checkRuns(runFiles);
					if (runsCheckMessage != null) {
						statusList.add(OptionTask.getStatus(runsCheckMessage));
						return;
					}
					// The omr file path is derived from the new run directory, and the processing
					// call receives that path instead of the directory.
					String newOmrFile = MoMaNames.getNewOmrFile(newDirectory).getPath();
					String templatePath = templateDirectory.getPath();
					String templateCrs = dataType.getTemplateCrs();
					String templateCrs2 = dataType.getTemplateCrs2();
					String templateCameraHeight = dataType.getTemplateCameraHeight();
					String templateTimestampOffset = dataType.getTemplateTimestampOffset();
					
					Properties missionProperties = ControlCenter.getProperties(dataType);
					Properties imageProperties = ControlCenter.getImageProperties(dataType);
					Properties pointCloudProperties = ControlCenter.getPointCloudProperties(dataType);
					
					CreateNewOrbitRun.process(panoramaViewer, runFiles, newOmrFile, templatePath, templateCrs,
						templateCrs2,
						templateCameraHeight, templateTimestampOffset, ControlCenter.getFenceArea(dataType), missionProperties,
						imageProperties, pointCloudProperties, statusList,
						progressMonitor, user);
				
				} else if (dataType.hasCatalogRunGroups()) {
					ProjectDeclaration[] runGroups = dataType.getCatalogRunGroups();
					ArrayList<String> omrFileList = new ArrayList<>();
					// Groups are expanded in selection order. A single empty group aborts the
					// whole operation, even when earlier groups contributed runs.
					for (int groupIndex=0; groupIndex<runGroups.length; groupIndex=groupIndex+1) {
						ProjectDeclaration runGroup = runGroups[groupIndex];
						String[] omrFiles = ControlCenter.getOmrFiles(controlCenter.getDeliveryExtension(), runGroup);
						if (omrFiles.length == 0) {
							statusList.add(OptionTask.getStatus(
								"No Runs available in the selected Group of Runs '" + runGroup.getName() + "'"));
							return;
						}
						// No duplicates are removed, so a run that belongs to two selected groups
						// is added twice.
						for (int index=0; index<omrFiles.length; index=index+1) {
							omrFileList.add(omrFiles[index]);
						}
					}
					String[] omrFiles = omrFileList.toArray(new String[0]);
					String runsCheckMessage = ControlCenter.checkRuns(omrFiles);
					if (runsCheckMessage != null) {
						statusList.add(OptionTask.getStatus(runsCheckMessage));
						return;
					}
					// From here on the steps repeat the runs branch, using the combined group list
					// instead.
					String newOmrFile = MoMaNames.getNewOmrFile(newDirectory).getPath();
					String templatePath = templateDirectory.getPath();
					String templateCrs = dataType.getTemplateCrs();
					String templateCrs2 = dataType.getTemplateCrs2();
					String templateCameraHeight = dataType.getTemplateCameraHeight();
					String templateTimestampOffset = dataType.getTemplateTimestampOffset();
					
					Properties missionProperties = ControlCenter.getProperties(dataType);
					Properties imageProperties = ControlCenter.getImageProperties(dataType);
					Properties pointCloudProperties = ControlCenter.getPointCloudProperties(dataType);
					
					CreateNewOrbitRun.process(panoramaViewer, omrFiles, newOmrFile, templatePath, templateCrs,
						templateCrs2,
						templateCameraHeight, templateTimestampOffset, ControlCenter.getFenceArea(dataType), missionProperties,
						imageProperties, pointCloudProperties, statusList,
						progressMonitor, user);
				}
			}
		// Error!
		} catch (Exception ex) {
			// The exception is logged with its details, while the status only carries a generic
			// message.
			Message.printError("OptionCreate", ex, "Error while Create Orbit Run");
			statusList.add(OptionTask.getStatus("Error while Create Orbit Run"));
			return;
		}
	}

	/**
	 * This method processes the option "Create Orbit Run" with the data read
	 * from the given definition file.
	 * 
	 */
	public static void processTask(ControlCenter controlCenter, IPanoramaViewer panoramaViewer, 
			File definitionFile, File targetFile, StatusList statusList, String user,
			ProgressMonitor progressMonitor) {

		// Unlike createOrbitRun, this path does not check the run name or whether the target
		// already exists; targetFile is used as given.
		try {
		
			// The source type is read from the definition file; any type other than the two
			// handled ones returns without a status.
			String sourceType = DeliveryDataType.getSourceType(definitionFile);
			Message.print("OptionCreate", "SOURCE TYPE : " + sourceType);
			if (sourceType.equals("Segment")) {
				
				// Processing from segment run
				
				String segmentRunFile = DeliveryDataType.getSegmentRunFile(definitionFile);
				// From here on, every return closes segmentRun first, and the normal path closes
				// it after processing.
				Project segmentRun = controlCenter.getDeliveryExtension().getRun(segmentRunFile);
				if (segmentRun == null) {
					Message.printError("OptionCreate", "No segment run found");
					statusList.add(OptionTask.getStatus("No segment run found"));
					return;
				}
					
				File templateDirectory = ControlCenter.getTemplateDirectory(panoramaViewer,
					DeliveryDataType.getTemplateName(definitionFile));
				if (templateDirectory == null) {
					Message.printError("OptionCreate", "No template directory found");
					statusList.add(OptionTask.getStatus("No template directory found"));
					segmentRun.close();
					return;
				}

				double startTime = DeliveryDataType.getSegmentStartTime(definitionFile);
				// A start time of exactly 0.0 is treated as a missing value and rejected.
				if (startTime == 0.0) {
					Message.printError("OptionCreate", "Start time is '0.0'");
					statusList.add(OptionTask.getStatus("Start time is '0.0'"));
					segmentRun.close();
					return;
				}
				Message.print("OptionCreate", "Start time : " + startTime);

				double stopTime = DeliveryDataType.getSegmentStopTime(definitionFile);
				if (stopTime == 0.0) {
					Message.printError("OptionCreate", "Stop time is '0.0'");
					statusList.add(OptionTask.getStatus("Stop time is '0.0'"));
					segmentRun.close();
					return;
				}
				Message.print("OptionCreate", "Stop time : " + stopTime);
				
				// Start and stop are passed as a two-element range {startTime, stopTime}; this
				// method does not check their order.
				CreateNewOrbitRun.process(
						panoramaViewer,
						segmentRun,
						new double[] {startTime, stopTime},
						targetFile,
						templateDirectory.getPath(),
						DeliveryDataType.getTemplateCrs(definitionFile),
						DeliveryDataType.getTemplateCrs2(definitionFile),
						DeliveryDataType.getTemplateCameraHeight(definitionFile),
						DeliveryDataType.getTemplateTimestampOffset(definitionFile),
						ControlCenter.getProperties(definitionFile),
						ControlCenter.getImageProperties(definitionFile),
						ControlCenter.getPointCloudProperties(definitionFile),
						statusList,
						progressMonitor,
						user);
				
				segmentRun.close();
				
			} else if (sourceType.equals("CatalogList")) {
				
				// Directory of the selected template
				
				File templateDirectory = ControlCenter.getTemplateDirectory(panoramaViewer,
					DeliveryDataType.getTemplateName(definitionFile));
				// The template is checked before any project file is read, so a missing template
				// stops the task even when the run lists are valid.
				if (templateDirectory == null) {
					Message.printError("OptionCreate", "No template directory found");
					statusList.add(OptionTask.getStatus("No template directory found"));
					return;
				}
				
				// Selected Groups of Runs

				String[] projectFiles = DeliveryDataType.getProjectFiles(definitionFile);
				// When the definition file lists groups of runs, this branch always returns, so
				// its list of single runs is never read.
				if (projectFiles.length != 0) {
					ArrayList<String> omrFileList = new ArrayList<>();
					for (int index=0; index<projectFiles.length; index=index+1) {
						String projectFile = projectFiles[index];
						// Each listed group must be known to the delivery extension; the first
						// unknown one aborts the task.
						ProjectDeclaration runGroup = controlCenter.getDeliveryExtension().findRunGroup(projectFile);
						if (runGroup == null) {
							Message.printError("OptionCreate",
								"No catalog run-group found (" + projectFile + ")");
							statusList.add(OptionTask.getStatus(
								"No catalog Group of Runs found (" + projectFile + ")"));
							return;
						}
						String[] omrFiles = ControlCenter.getOmrFiles(controlCenter.getDeliveryExtension(),
								runGroup);
						// As in createOrbitRun, one empty group aborts the whole task, whatever
						// the other groups hold.
						if (omrFiles.length == 0) {
							Message.printError("OptionCreate",
								"No runs available in the selected run-group (" + projectFile + ")");
							statusList.add(OptionTask.getStatus(
								"No Runs available in the selected Group of Runs (" + projectFile + ")"));
							return;
						}
						for (String omrFile : omrFiles) {
							// Every run file in a group must exist on disk. The first missing one
							// aborts the task, so processing starts only when all files are
							// present.
							if (new File(omrFile).exists()) {
								omrFileList.add(omrFile);
							} else {
								Message.printError("OptionCreate", "Source run-group '" + omrFile + "' not found");
								statusList.add(OptionTask.getStatus(
									"Source Group of Runs '" + omrFile + "' not found"));
								return;
							}
						}
					}
					// The surviving paths keep group order, then file order within each group; no
					// duplicates are removed.
					String[] omrFiles = omrFileList.toArray(new String[0]);
					String runsCheckMessage = ControlCenter.checkRuns(omrFiles);
					if (runsCheckMessage != null) {
						statusList.add(OptionTask.getStatus(runsCheckMessage));
						return;
					}
					// The new omr file path is derived from targetFile, which serves here as the
					// new run directory.
					CreateNewOrbitRun.process(
							panoramaViewer,
							omrFiles,
							MoMaNames.getNewOmrFile(targetFile).getPath(),
							templateDirectory.getPath(),
							DeliveryDataType.getTemplateCrs(definitionFile),
							DeliveryDataType.getTemplateCrs2(definitionFile),
							DeliveryDataType.getTemplateCameraHeight(definitionFile),
							DeliveryDataType.getTemplateTimestampOffset(definitionFile),
							ControlCenter.getFenceArea(definitionFile),
							ControlCenter.getProperties(definitionFile),
							ControlCenter.getImageProperties(definitionFile),
							ControlCenter.getPointCloudProperties(definitionFile),
							statusList,
							progressMonitor,
							user);
					
					return;
				}
				
				// Selected Runs
				
				String[] runFiles = DeliveryDataType.getRunFiles(definitionFile);
				// When the definition lists neither groups nor runs, the method ends here without
				// a status and without creating a run.
				if (runFiles.length != 0) {
					ArrayList<String> omrFileList = new ArrayList<>();
					for (int index=0; index<runFiles.length; index=index+1) {
						String runFile = runFiles[index];
						// Each run file is resolved through the delivery extension, and the
						// declaration's own project file is the one that gets checked and used.
						ProjectDeclaration run = controlCenter.getDeliveryExtension().findRun(runFile);
						if (run == null) {
							Message.printError("OptionCreate",
								"No catalog run found (" + runFile + ")");
							statusList.add(OptionTask.getStatus(
								"No catalog run found (" + runFile + ")"));
							return;
						}
							String omrFile = run.getProjectFile();
							// Same rule as for groups: one missing run file stops the task before
							// checkRuns or processing.
							if (new File(omrFile).exists()) {
								omrFileList.add(omrFile);
							} else {
								Message.printError("OptionCreate", "Source run '" + omrFile + "' not found");
								statusList.add(OptionTask.getStatus(
									"Source run '" + omrFile + "' not found"));
								return;
							}
						}
					String[] omrFiles = omrFileList.toArray(new String[0]);
					String runsCheckMessage = ControlCenter.checkRuns(omrFiles);
					if (runsCheckMessage != null) {
						statusList.add(OptionTask.getStatus(runsCheckMessage));
						return;
					}
					CreateNewOrbitRun.process(
							panoramaViewer,
							omrFiles,
							MoMaNames.getNewOmrFile(targetFile).getPath(),
							templateDirectory.getPath(),
							DeliveryDataType.getTemplateCrs(definitionFile),
							DeliveryDataType.getTemplateCrs2(definitionFile),
							DeliveryDataType.getTemplateCameraHeight(definitionFile),
							DeliveryDataType.getTemplateTimestampOffset(definitionFile),
							ControlCenter.getFenceArea(definitionFile),
							ControlCenter.getProperties(definitionFile),
							ControlCenter.getImageProperties(definitionFile),
							ControlCenter.getPointCloudProperties(definitionFile),
							statusList,
							progressMonitor,
							user);

					return;
				}
			}
		// Error!	
		} catch (Exception ex) {
			// Exceptions from reading the definition file or from processing end here, and all are
			// reported with the same generic status.
			Message.printError("OptionCreate", ex, "Error while process option 'Create Orbit Run'");
			statusList.add(OptionTask.getStatus("Error while process option 'Create Orbit Run'"));
			return;
		}
	}
}
