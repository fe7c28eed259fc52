package com.torvibex.app.ext.consolidation.process;

import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.consolidation.RemovedDataSet;
import com.torvibex.orbitx.pointcloud.tool.trajectory.OPCTrajectory;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustment;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;

public class ExportPartAsNewRun {
	
	/**
	 * Copies the points between startTime and endTime from opcfileIn to opcfileOut. Any exception
	 * is logged and turned into false.
	 */
	private static boolean clipPointCloud(File opcfileIn, double startTime, double endTime, boolean isHoles, File opcfileOut, ProgressMonitor monitor) {
		try {
			OPCTrajectory.clipPart(opcfileIn.getPath(), startTime, endTime, false, opcfileOut.getPath(), monitor);
			return true;
		} catch (Exception e) {
			Message.printError("ExportPartAsNewRun", e, "Error while executing point cloud");
			return false;
		}
	}
	
	/**
	 * Same as removeTrajectory except for the flag passed to RemovedDataSet.remove, which is true
	 * for location files.
	 */
	private static boolean removeLocations(TAdjustment adjustment, String locationFile, String locationNewFile, ProgressMonitor monitor) {
		try {
			TAdjustments adjustments = new TAdjustments(adjustment);
			RemovedDataSet.remove(adjustments, locationFile, locationNewFile, true, monitor);
			return true;
		} catch (Exception e) {
			Message.printError("ExportPartAsNewRun", e, "Error while executing location");
			return false;
		}
	}
	
	/**
	 * A missing locations.ovt is not an error and returns true. A failure inside removeLocations
	 * returns false, as does an exception raised here.
	 */
	private static boolean exportLocations(File panoramaDirRun, TAdjustment adjustment, File panoramaDirNewRun, ProgressMonitor monitor) {
		try {
			File locationFile = new File(panoramaDirRun, "locations.ovt");
			if (locationFile.exists()) {
				String locationNewFile = new File(panoramaDirNewRun, "locations.ovt").getPath();
				//A failure is already logged by removeLocations and stops the export
				return removeLocations(adjustment, locationFile.getPath(), locationNewFile, monitor);
			}
			return true;
		}
		catch (Exception e) {
			Message.printError("ExportPartAsNewRun", e, "Error while executing locations");
			return false;
		}
	}
	
	/**
	 * Writes into trajectoryNewFile the trajectory data that the adjustment keeps. Any exception
	 * is logged and turned into false.
	 */
	private static boolean removeTrajectory(TAdjustment adjustment, String trajectoryFile, String trajectoryNewFile, ProgressMonitor monitor) {
		try {
			TAdjustments adjustments = new TAdjustments(adjustment);
			RemovedDataSet.remove(adjustments, trajectoryFile, trajectoryNewFile, false, monitor);
			return true;
		} catch (Exception e) {
			Message.printError("ExportPartAsNewRun", e, "Error while executing trajectory");
			return false;
		}
	}
	
	/**
	 * The source file is resolved from the run directory, while the output is always named
	 * trajectory.ovf in trajectoryNewRun. A missing source file returns true.
	 */
	private static boolean exportTrajectories(File trajectoryRun, TAdjustment adjustment, File trajectoryNewRun, ProgressMonitor monitor) {
		try {
			File trajectoryFile = Project.getTrajectoryFile(trajectoryRun);
			if (trajectoryFile.exists()) {
				String oviNewFile = new File(trajectoryNewRun, "trajectory.ovf").getPath();
				//A failure is already logged by removeTrajectory and stops the export
				return removeTrajectory(adjustment, trajectoryFile.getPath(), oviNewFile, monitor);
			}
			return true;
		}
		catch (Exception e) {
			Message.printError("ExportPartAsNewRun", e, "Error while executing trajectories");
			return false;
		}
	}
	
	/**
	 * Builds the new run in fileNewRun step by step and checks for a stop request between steps. A
	 * stop or an error returns at once and leaves the partly written directory in place. Every
	 * failure, including an exception, is reported through status and never thrown.
	 */
	private static void createPartRun(IPanoramaViewer viewer, Project selectedRun, double[] timeRange, File fileNewRun, 
			StatusList status, ProgressMonitor monitor, String dateFormat) {
		
		try {
			String pcFileselectedRun = selectedRun.getPointCloudFile();
			// Without a point cloud file nothing is written, not even the project file.
			if (pcFileselectedRun == null) {
				///Can't get the point cloud file
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error11", "Error while get point cloud file")));
				return;
			}
			File oviFileSelectedRun = selectedRun.getProjectFile();
			///Stop the process ?
			if (!ProcessUtil.shouldStop(monitor, status)) {
				///Create the copy of the project file
				ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message2", "Copy project file"));						
				File oviFileNewRun = new File(fileNewRun, oviFileSelectedRun.getName());
				ProcessUtil.createProjectFile(oviFileSelectedRun, oviFileNewRun);
				///Stop the process ?
				if (!ProcessUtil.shouldStop(monitor, status)) {
					///Copy data type file
					ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message3", "Copy datatype file"));						
					ProcessUtil.createDataTypeFile(oviFileSelectedRun, oviFileNewRun);
					///Stop the process ?
					if (!ProcessUtil.shouldStop(monitor, status)) {
						///Calculating adjustments
						ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message4", "Calculating adjustments"));						
						// Index 0 is the start and index 1 is the end. The order of the two values
						// is not checked here.
						double startTime = timeRange[0];
						double endTime = timeRange[1];
						// The adjustment keeps only startTime..endTime. It is calculated once and
						// shared by the trajectory, panorama and planar exports, so it must exist
						// before any of them run.
						TAdjustment adjustment = new TAdjustment("Adjust", startTime, endTime);
						adjustment.calculate();
						///Directory of the selected run
						File runRunDir = oviFileSelectedRun.getParentFile(); 
						///Stop the process ?
						if (!ProcessUtil.shouldStop(monitor, status)) {
							///Create trajectory directory
							ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message5", "Create 'trajectory' directory"));						
							File trajectoryDirRun = new File(runRunDir, "trajectory");
							if (trajectoryDirRun.exists()) {
								File trajectoryDirNewRun = new File(fileNewRun, "trajectory");
								// If the new directory cannot be created, for example because it
								// already exists, trajectories are skipped without an error and
								// the process continues. The panorama, planar and point cloud
								// steps below follow the same rule.
								boolean created = trajectoryDirNewRun.mkdir();
								if (created) {
									// The sub-directory structure is created before the export so
									// that the trajectory file has somewhere to be written.
									ProcessUtil.createNewSubTrajectoryDirectories(trajectoryDirRun, trajectoryDirNewRun, false);
									///Start export the trajectories (ovf) 
									boolean doneTrajectories = exportTrajectories(runRunDir, adjustment, trajectoryDirNewRun, monitor);
									//Is export ok
									if (!doneTrajectories) {
										///Error in exportTrajectories
										status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error16", "Error while executing trajectories")));
										return;
									}
								}
							}
							///Stop the process ?
							if (!ProcessUtil.shouldStop(monitor, status)) {
								///Create pointcloud_ortho directory
								ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message6", "Create 'pointcloud_ortho' directory"));						
								ProcessUtil.createPointCloudOrthoDirectory(runRunDir, fileNewRun);
								///Stop the process ?
								if (!ProcessUtil.shouldStop(monitor, status)) {
									///Create panorama directories
									ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message7", "Create 'panorama' directories"));						
									//Loop in the panorama directories in directory run
									ArrayList panoramaDirsRun = ProcessUtil.getRunPanoramaDirectories(runRunDir);
									// Each panorama directory of the selected run gets a directory
									// with the same name in the new run, and its locations are
									// clipped with the same adjustment.
									for (int i=0; i<panoramaDirsRun.size(); i++) {
										//Create directory new run
										File dirPanoramaRun = (File)panoramaDirsRun.get(i);
										File dirPanoramaNewRun = new File(fileNewRun, dirPanoramaRun.getName());
										boolean created = dirPanoramaNewRun.mkdir();
										if (created) {
											ProcessUtil.createNewSubDirectories(dirPanoramaRun, dirPanoramaNewRun, false, false);
											///Export locations in the panorama run in the new directory panorama run
											boolean doneLocations = exportLocations(dirPanoramaRun, adjustment, dirPanoramaNewRun, monitor);
											//Is export ok
											if (!doneLocations) {
												///Error in exportLocations
												status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error17", "Error while executing locations (panorama)")));
												return;
											}
										}
									}
									///Stop the process ?
									if (!ProcessUtil.shouldStop(monitor, status)) {
										///Create planar directories
										ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message8", "Create 'planar' directories"));						
										//Loop in the planar directories in directory run
										ArrayList planarDirsRun = ProcessUtil.getRunPlanarDirectories(runRunDir);
										// Same handling as the panorama directories, applied to
										// the planar directories.
										for (int i=0; i<planarDirsRun.size(); i++) {
											//Create directory new run
											File dirPlanarRun = (File)planarDirsRun.get(i);
											File dirPlanarNewRun = new File(fileNewRun, dirPlanarRun.getName());
											boolean created = dirPlanarNewRun.mkdir();
											if (created) {
												ProcessUtil.createNewSubDirectories(dirPlanarRun, dirPlanarNewRun, false, false);
												///Export locations in the planar run in the new directory planar run
												boolean doneLocations = exportLocations(dirPlanarRun, adjustment, dirPlanarNewRun, monitor);
												//Is export ok
												if (!doneLocations) {
													///Error in exportLocations
													status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error18", "Error while executing locations (planar)")));
													return;
												}
											}
										}	
										///Stop the process ?
										if (!ProcessUtil.shouldStop(monitor, status)) {
											///Create pointcloud directory
											ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message9", "Create 'point cloud' directory"));						
											File pointcloudDirRun = new File(runRunDir, "pointcloud");
											if (pointcloudDirRun.exists()) {
												File pointcloudDirNewRun = new File(fileNewRun, pointcloudDirRun.getName());
												boolean created = pointcloudDirNewRun.mkdir();
												if (created) {
													///Point cloud directory of the selected run
													File pcDirectorySelectedRun = selectedRun.getPointCloudFileDirectory();
													//Create the new point cloud directory
													ProcessUtil.createPointcloudImportDirectory(pointcloudDirRun, pointcloudDirNewRun);
													///Create the directories original and processed
													File pcDirectoryNewRun = new File(pointcloudDirNewRun, "original"); 
													pcDirectoryNewRun.mkdir();
													pcDirectoryNewRun = new File(pointcloudDirNewRun, "processed"); 
													pcDirectoryNewRun.mkdir();
													String error = null;
													if (pcDirectorySelectedRun.exists()) {	
														// A null name means no OPC file was found and ends
														// in error24.
														String oFileNameSelRun = Project.getRunOpcFile(pcDirectorySelectedRun);
														File oFileSelectedRun = (oFileNameSelRun != null) ? new File(oFileNameSelRun) : null;
														if (oFileSelectedRun != null) {
															File newFileDirPcRun = null;
															//Check if pc directory is 'processed'
															boolean rawPc = !pcDirectorySelectedRun.getPath().endsWith("processed"); 
															// A selected-run point cloud directory ending in
															// "processed" sends the clipped file to the new
															// "processed" directory. Any other directory sends
															// it to the new point cloud directory itself, after
															// copying the write option files there, so the new
															// run keeps the same layout as the selected run.
															if (rawPc) {
																//Copy the write option files
																ProcessUtil.copyPointcloudWriteOptionsFiles(pointcloudDirRun, pointcloudDirNewRun);
																newFileDirPcRun = pointcloudDirNewRun;
															}
															else {
																newFileDirPcRun = pcDirectoryNewRun;
															}
															// The mkdir results for "original" and "processed"
															// are not checked, so the target's existence is
															// checked here instead.
															if (newFileDirPcRun.exists()) {
																///Create the point cloud file (opc)
																File oFileNewRun = new File(newFileDirPcRun, oFileSelectedRun.getName());
																Message.print("ExportPartAsNewRun", "Location new point cloud file : " + oFileNewRun.getPath());
																///Clip the time range out of the point cloud file
																boolean done = clipPointCloud(oFileSelectedRun, startTime, endTime, false, oFileNewRun, monitor);
																if (!done) {
																	error = Settings.getLanguage("consolidation.export.part.error23", "Error while adjust part of the original point cloud");																
																}
															}
															else {
																error = Settings.getLanguage("consolidation.export.part.error25", "Can't creating the new point cloud files");																	
															}
														}
														else {
															error = Settings.getLanguage("consolidation.export.part.error24", "Can't found the point cloud file (opc) in the directory");	
														}
													}
													else { 
														error = Settings.getLanguage("consolidation.export.part.error25", "Can't creating the new point cloud files");								
													}
													// Every point cloud failure above is reported under
													// the same status message. The remaining point cloud
													// files are copied only when the clip succeeded.
													if (error != null) {
														//Error in executePointCloud
														status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error19", "Error while create adjusted OPC file")));
														return;
													}
													else {
														///Copy the point cloud files
														ProcessUtil.copyPointcloudFiles(pointcloudDirRun, pointcloudDirNewRun);
													}
												}
											}
											///Stop the process ?
											if (!ProcessUtil.shouldStop(monitor, status)) {
												///Start logging
												ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message10", "Creating logging"));						
												//Check the import log object
												ImportLogObject importLogObject = MappingUtil.getImportLogObject(runRunDir);
												//Write in the new run the action 'new run as part of another'
												MappingUtil.writeExportLogObject(fileNewRun, dateFormat, oviFileSelectedRun.getPath(), null);
												// The import log of the selected run is copied only
												// if one was found. Both export logs are written
												// before the run is created, so a failure of
												// createRun leaves these logs behind.
												if (importLogObject != null) {
													//Write the importlog object in the new run directory
													MappingUtil.writeImportLogObject(fileNewRun, importLogObject);	
												}
												///Write in the selected run the action 'new run' 
												MappingUtil.writeExportLogObject(runRunDir, dateFormat, null, oviFileNewRun.getPath());
												///Stop the process ?
												if (!ProcessUtil.shouldStop(monitor, status)) {
													///Create a new run
													ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message11", "Creating new run"));						
													// The run is registered in the viewer only after
													// every file is in place. Photo images, the
													// simplified trajectory, the envelope and the
													// metadata need the resulting Project, so they come
													// after this step.
													boolean successCreatingNewRun = ProcessUtil.createRun(viewer, fileNewRun.getName(), oviFileNewRun, false);
													//Is the creating of a new run ok
													if (!successCreatingNewRun) {
														//Error in createNewRun
														status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error20", "Error while create new run")));
														return;
													}
													///Stop the process ?
													if (!ProcessUtil.shouldStop(monitor, status)) {
														///Get the created run
														ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message12", "Checking new run"));						
														// The run is looked up by the same project file path
														// that was passed to createRun.
														Project newRun = viewer.getRun(oviFileNewRun.getPath());
														//Is the new run available
														if (newRun != null) {
															///Stop the process ?
															if (!ProcessUtil.shouldStop(monitor, status)) {
																///Copy the image from panorama selectedRun to the new run
																ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message13", "Copy the photo images"));						
																ProcessImageUtil.copyPhotoImages(selectedRun, newRun, null, true, true, monitor);
																///Stop the process ?
																if (!ProcessUtil.shouldStop(monitor, status)) {
																	//Create the simplified trajectory file
																	ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message14", "Create 'simplified trajectory' directory"));						
																	ProcessUtil.createSimplifiedTrajectoryFile(selectedRun, newRun, true);
																	///Stop the process ?
																	if (!ProcessUtil.shouldStop(monitor, status)) {
																		//Create the envelope file
																		ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message15", "Create 'envelope' directory"));						
																		ProcessUtil.createEnvelopeFile(selectedRun, newRun);
																		///Stop the process ?
																		if (!ProcessUtil.shouldStop(monitor, status)) {
																			//Create the metadata 
																			ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message16", "Create 'metadata' directory"));						
																			ProcessUtil.createMetaDataFile(selectedRun, newRun);
																			///Stop the process ?
																			if (!ProcessUtil.shouldStop(monitor, status)) {
																				//Inform catalog
																				ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.export.part.progressbar.message17", "Inform catalog"));						
																				// Both runs are announced, since the selected run's
																				// log was changed as well.
																				viewer.informCatalogListener(selectedRun);
																				viewer.informCatalogListener(newRun);
																				return;
																			}
																		}
																	}
																}
															}
														}
														else {
															//Can't get the new run
															status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error21", "Error while get the new run")));
															return;																				
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception e) {
			// No partial files are removed here; the new run directory stays as far as it got.
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error22", "Error while creating new run.")));
			return;
		}
		
	}
	
	/**
	 * Reports problems only through status. An exception in createPartRun is caught there and
	 * never reaches this method's catch. timeRanges must hold exactly two values, the start and
	 * end times.
	 */
	public static void process(IPanoramaViewer viewer, Project selectedRun, double[] timeRanges, 
			String nameNewRun, String destDir, StatusList status, 
			ProgressMonitor monitor, String dateFormat) {
		try {
			//Check if the mobile mapping run is available
			if (selectedRun == null) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error0", "There is no mobile mapping run")));
				return;
			}
			//Check if the panorama viewer is available
			if (viewer == null) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error1", "No panorama viewer available!")));
				return;
			}
			//Check if the time range is available
			if (timeRanges == null || timeRanges.length != 2) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error2", "No time range available!")));
				return;
			}
			//Check if the direction of the new run is available
			if (destDir == null || destDir.trim().length() == 0) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error3", "New run location is empty!")));
				return;
			}
			//Check if the name of the new run is available
			if (nameNewRun == null || nameNewRun.trim().length() == 0) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error4", "New run name is empty!")));
				return;
			}
			//Check if new name is not already used
			boolean available = ProcessUtil.checkNameRun(viewer, nameNewRun);
			if (!available) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error5", "There is already a run with the name") + " '" + nameNewRun + "'"));
				return;				
			}
			//Check the directory of the new run
			File newRunDir = new File(destDir, nameNewRun);
			//Check if run directory is ok
			Message.print("ExportPartAsNewRun", "- Directory of the new run is '" + newRunDir.getPath() + "'");
			boolean created; 
			if (!newRunDir.exists()) {
				// mkdir creates only the last level, so destDir must already exist.
				created = newRunDir.mkdir();
				if (!created) {
					status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error6", "There is no new run directory created")));
					return;
				}
			}
			//Check if the new run directory is really new
			File[] newDirFiles = newRunDir.listFiles();
			// An existing directory is accepted only if it is empty. If newRunDir is a plain file,
			// listFiles returns null and the resulting exception is reported as error9.
			if (newDirFiles.length != 0) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error7", "There are already files in the new run directory")));
				return;
			}
			//Create a new run as part of selected run
			ExportPartAsNewRun.createPartRun(viewer, selectedRun, timeRanges, newRunDir, status, monitor, dateFormat);
		}
		catch (Exception e) {
			Message.printError("ExportPartAsNewRun", e, "Error while export part as new run.");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.part.error9", "Error while export part as new run.")));
		}
	}

}
