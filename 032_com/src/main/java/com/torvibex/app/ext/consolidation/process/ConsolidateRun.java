/*
 * Builds a consolidated copy of a mobile mapping run: process validates its inputs, creates the
 * new run directory and rewrites the trajectory, every panorama and planar locations file and the
 * point cloud through ExecuteAllTrajectories, ExecuteAllLocations and ExecuteAllPointClouds, using
 * the given adjustments and georeference. The private execute helpers return null on success or a
 * localized error text, and process turns any such text into a PROCESS_ERROR Status and returns at
 * once. Later steps copy or recreate project files, logs, photos and derived products through
 * ProcessUtil, register the new run with the viewer, and finally remove, archive or just report
 * the original run. The steps run in a fixed order, with stop checks between most of them, and
 * process itself never removes what earlier steps wrote before it returns.
 */
package com.torvibex.app.ext.consolidation.process;

import com.torvibex.app.ext.consolidation.execute.ExecuteAllLocations;
import com.torvibex.app.ext.consolidation.execute.ExecuteAllPointClouds;
import com.torvibex.app.ext.consolidation.execute.ExecuteAllTrajectories;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.consolidation.ManageImagesAtConsolidation;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustment;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;

/**
 * This is an object of consolidating a run. This will execute the adjustment of trajectory/sensors.
 * <p/>
 */
public final class ConsolidateRun {

    /**
     * Create the object for the execution of the locations.
     *
     * @param runDirectory                    File, the source run directory.
     * @param adjustments                     TAdjustments, the adjustments of the trajectory.
     * @param georeferenceObject              GeoreferenceObject, the selected georeference.
     * @param listTimestampsToRemovePhotoInfo List<String>, the list with the ids of the deleted photos.
     * @param targetDirectory                 File, the target directory.
     * @param monitor                         ProgressMonitor, the progress monitor.
     * @return ExecuteAllLocations, the execute object of locations.
     */
    private static ExecuteAllLocations createLocationsExecute(File runDirectory, TAdjustments adjustments,
                                                              GeoreferenceObject georeferenceObject,
                                                              ArrayList<String> listTimestampsToRemovePhotoInfo,
                                                              File targetDirectory, ProgressMonitor monitor) {
        // A missing source file and an exception while building the executor both produce null, so
        // the caller cannot tell the two cases apart and reports both as consolidation.error6.
        try {
            // The source is always the locations.ovt directly inside the given source directory;
            // process calls this once per panorama or planar directory, so each directory is read
            // on its own.
            File locationsFile = new File(runDirectory, "locations.ovt");
            if (!locationsFile.exists()) {
                // A run directory without locations.ovt is not skipped: the null makes
                // executeLocations return error6, and process then stops the whole consolidation.
                return null;
            }

            String locationsFileLocation = locationsFile.getPath();
            String targetFileLocation = targetDirectory.getPath();
            // The value arriving as targetDirectory is whatever executeLocations passes on; from
            // copyAndExecuteLocations that is the new locations.ovt file itself, so
            // targetFileLocation is a file path such as newPanoramaDirectory/locations.ovt, not a
            // directory path.
            ExecuteAllLocations executeLocations = new ExecuteAllLocations(adjustments, georeferenceObject,
                                                                           listTimestampsToRemovePhotoInfo,
                                                                           locationsFileLocation, targetFileLocation,
                                                                           monitor);
            return executeLocations;
        } catch (Exception ex) {
            // The exception detail goes only to the log; the caller only sees null.
            Message.printError("ConsolidateRun", ex, "Error while create an execute of locations");
            return null;
        }
    }

    /**
     * Create the object for the execution of the trajectories.
     *
     * @param runDirectory       File, the source run directory.
     * @param adjustments        TAdjustments, the adjustments of the trajectory.
     * @param georeferenceObject GeoreferenceObject, the selected georeference.
     * @param targetDirectory    File, the target directory.
     * @param monitor            ProgressMonitor, the progress monitor.
     * @return ExecuteAllTrajectories, the execute object of trajectories.
     */
    private static ExecuteAllTrajectories createTrajectoriesExecute(File runDirectory, TAdjustments adjustments,
                                                                    GeoreferenceObject georeferenceObject,
                                                                    File targetDirectory, ProgressMonitor monitor) {
        // As with the locations executor, an exception here is logged and turned into null, which
        // executeTrajectory reports with the "no original trajectory file" text even when the file
        // exists.
        try {
            // The source trajectory file is found through Project.getTrajectoryFile on the
            // original run directory, not by a fixed file name as the locations file is.
            File trajectoryFile = Project.getTrajectoryFile(runDirectory);
            if (!trajectoryFile.exists()) {
                return null;
            }

            String trajectoryFileLocation = trajectoryFile.getPath();
            String targetFileLocation = targetDirectory.getPath();
            // targetDirectory is the trajectory_consolidated.ovf file chosen by process, so the
            // executor is handed that file path as its target.
            ExecuteAllTrajectories executeTrajectories = new ExecuteAllTrajectories(adjustments, georeferenceObject,
                                                                                    trajectoryFileLocation,
                                                                                    targetFileLocation, monitor);
            return executeTrajectories;
        } catch (Exception ex) {
            Message.printError("ConsolidateRun", ex, "Error while create an execute of trajectories");
            return null;
        }
    }

    /**
     * Execute the point cloud with the given adjustments and georeference.
     *
     * @param readerMR           PointCloudReaderMR, the reader for the point cloud source.
     * @param newFixPointCloud   File, the new fixed/consolidated point cloud file.
     * @param adjustments        TAdjustments, the adjustments of the trajectory.
     * @param georeferenceObject GeoreferenceObject, the selected georeference.
     * @param monitor            ProgressMonitor, the progress monitor.
     * @return String,
     *         NULL  - if everything was ok
     *         String - An error text if something went wrong or execution  was canceled.
     */
    private static String executePointClouds(PointCloudReaderMR readerMR, File newFixPointCloud,
                                             TAdjustments adjustments, GeoreferenceObject georeferenceObject,
                                             ProgressMonitor monitor) {
        try {
            // The executor writes to the path of newFixPointCloud, which process places in the new
            // pointcloud or processed directory under the original opc file name; the reader stays
            // open and is closed by process.
            ExecuteAllPointClouds executePointClouds = new ExecuteAllPointClouds(readerMR,
                                                                                 newFixPointCloud.getPath(),
                                                                                 adjustments, georeferenceObject,
                                                                                 monitor);
            // A false result is reported before cancellation is checked, so a pass that both
            // failed and was cancelled yields error1 rather than error2.
            boolean okPointClouds = executePointClouds.execute();
            if (!okPointClouds) {
                Message.print("ConsolidateRun", "Executing point cloud is not successfully");
                return Settings.getLanguage("consolidation.error1", "Executing point cloud is not successfully");
            }
            // Cancellation is only looked at after execute returned true; the executor receives
            // the same monitor, so a cancelled pass that still reports success ends here with
            // error2 and process stops.
            if (monitor.shouldCancel()) {
                Message.print("ConsolidateRun", "Executing point cloud cancelled");
                return Settings.getLanguage("consolidation.error2", "Executing point cloud cancelled");
            }
            return null;
        } catch (Exception ex) {
            // Any exception, including one thrown by the executor constructor, becomes error3,
            // with the cause only in the log.
            Message.printError("ConsolidateRun", ex, "Error while executing point cloud");
            return Settings.getLanguage("consolidation.error3", "Error while executing point cloud");
        }
    }

    /**
     * Execute the locations with the given adjustments and georeference.
     *
     * @param runDirectory                    File, the source run/panorama directory.
     * @param newPanoramaDirectory            File, the new locations file.
     * @param adjustments                     TAdjustments, the adjustments of the trajectory.
     * @param georeferenceObject              GeoreferenceObject, the selected georeference.
     * @param listTimestampsToRemovePhotoInfo List<String>, the list with the ids of the deleted photos.
     * @param monitor                         ProgressMonitor, the progress monitor.
     * @return String,
     *         NULL  - if everything was ok
     *         String - An error text if something went wrong or execution  was canceled.
     */
    private static String executeLocations(File runDirectory, File newPanoramaDirectory, TAdjustments adjustments,
                                           GeoreferenceObject georeferenceObject,
                                           ArrayList<String> listTimestampsToRemovePhotoInfo,
                                           ProgressMonitor monitor) {
        try {
            // The second argument is passed through unchanged as the executor target; from
            // copyAndExecuteLocations it is the new locations.ovt file, not a directory.
            ExecuteAllLocations executeLocations = createLocationsExecute(runDirectory,
                                                                          adjustments, georeferenceObject,
                                                                          listTimestampsToRemovePhotoInfo,
                                                                          newPanoramaDirectory, monitor);
            // null means the source directory has no locations.ovt or the executor could not be
            // built; both end in error6.
            if (executeLocations != null) {
                boolean okLocations = executeLocations.execute();
                if (!okLocations) {
                    // A false result is returned as error4 before the cancel check, so a failed
                    // and cancelled pass reports the failure.
                    Message.print("ConsolidateRun", "Executing locations is not successfully");
                    return Settings.getLanguage("consolidation.error4", "Executing locations is not successfully");
                }
                // Reached only after a successful execute, so a cancel requested during the pass
                // is reported as error5 and stops process.
                if (monitor.shouldCancel()) {
                    Message.print("ConsolidateRun", "Executing locations cancelled");
                    return Settings.getLanguage("consolidation.error5", "Executing locations cancelled");
                }
                return null;
            } else {
                // This is the usual result for a panorama or planar directory that has no
                // locations.ovt in the original run.
                return Settings.getLanguage("consolidation.error6", "Can't executing the new locations");
            }
        } catch (Exception ex) {
            Message.printError("ConsolidateRun", ex, "Error while executing locations");
            return Settings.getLanguage("consolidation.error7", "Error while executing locations");
        }
    }

    /**
     * Execute the trajectory with the given adjustments and georeference.
     *
     * @param runDirectory       File, the source run directory.
     * @param newTrajectoryFile  File, the new trajectory file.
     * @param adjustments        TAdjustments, the adjustments of the trajectory.
     * @param georeferenceObject GeoreferenceObject, the selected georeference.
     * @param monitor            ProgressMonitor, the progress monitor.
     * @return String,
     *         NULL  - if everything was ok
     *         String - An error text if something went wrong or execution  was canceled.
     */
    private static String executeTrajectory(File runDirectory, File newTrajectoryFile, TAdjustments adjustments,
                                            GeoreferenceObject georeferenceObject, ProgressMonitor monitor) {
        try {
            // Logged before the executor is built, so the log shows the target path even when the
            // original trajectory file turns out to be missing.
            Message.print("ConsolidateRun", "EXECUTING THE TRAJECTORY '" + newTrajectoryFile.getPath() + "'");
            // newTrajectoryFile is passed as the target, while the source trajectory is looked up
            // from the original run directory inside createTrajectoriesExecute.
            ExecuteAllTrajectories executeTrajectories = createTrajectoriesExecute(runDirectory, adjustments,
                                                                                   georeferenceObject, newTrajectoryFile,
                                                                                   monitor);
            if (executeTrajectories != null) {
                boolean okTrajectories = executeTrajectories.execute();
                if (!okTrajectories) {
                    // Failure is returned as error8 before cancellation is checked, mirroring the
                    // point cloud and locations helpers.
                    Message.print("ConsolidateRun", "Executing trajectory is not successfully");
                    return Settings.getLanguage("consolidation.error8", "Executing trajectory is not successfully");
                }
                if (monitor.shouldCancel()) {
                    Message.print("ConsolidateRun", "Executing trajectory cancelled");
                    return Settings.getLanguage("consolidation.error9", "Executing trajectory cancelled");
                }
                return null;
            } else {
                // Reached whenever createTrajectoriesExecute returned null, which covers both a
                // missing original trajectory file and an exception while building the executor.
                return Settings.getLanguage("consolidation.error10",
                                           "Can't executing the new trajectory, because no original trajectory file");
            }
        } catch (Exception ex) {
            Message.printError("ConsolidateRun", ex, "Error while executing trajectory");
            return Settings.getLanguage("consolidation.error11", "Error while executing trajectory");
        }
    }

    /**
     * Delete the locations file in a sub-directory.
     *
     * @param runDirectory File, the source sub run directory.
     * @throws Exception If it problems to delete a file.
     */
    private static void deleteLocationsFile(File runDirectory)
            throws Exception {
        // process calls this only when replacing, on the new panorama or planar directory, so the
        // locations.ovt of the earlier consolidation is removed before copyAndExecuteLocations
        // writes a new one.
        File locationsFile = new File(runDirectory, "locations.ovt");
        if (locationsFile.exists()) {
            locationsFile.delete();
        }
    }

    /**
     * Copy the given run directory to a target directory and execute the locations with the given adjustments
     * and georeference.
     *
     * @param runDirectory                    File, the source run/panorama directory.
     * @param newPanoramaDirectory            File, the target of the directory.
     * @param adjustments                     TAdjustments, the adjustments of the trajectory.
     * @param georeferenceObject              GeoreferenceObject, the selected georeference.
     * @param listTimestampsToRemovePhotoInfo List<String>, the list with the ids of the deleted photos.
     * @param monitor                         ProgressMonitor, the progress monitor.
     * @param replaceItem                     boolean, true - replaced a run.
     * @return String,
     *         NULL  - if everything was ok
     *         String - An error text if something went wrong or execution  was canceled.
     * @throws Exception If it problems to copy a file.
     */
    private static String copyAndExecuteLocations(File runDirectory, File newPanoramaDirectory, TAdjustments adjustments,
                                                  GeoreferenceObject georeferenceObject,
                                                  ArrayList<String> listTimestampsToRemovePhotoInfo,
                                                  ProgressMonitor monitor, boolean replaceItem)
            throws Exception {
        // When replacing, the target directory already holds its .ord and .olg files from the
        // earlier consolidation, so only locations.ovt is regenerated; for a new target both are
        // copied first, and either may be absent without any error.
        if (!replaceItem) {
            // First copy file locations.ord
            File locationOrdFile = new File(runDirectory, "locations.ord");
            if (locationOrdFile.exists()) {
                File copyOrdFile = new File(newPanoramaDirectory, locationOrdFile.getName());
                // A 4096-byte buffer is handed to Files.copyFile; each of the two copies allocates
                // its own.
                byte[] bufferArray = new byte[4096];
                Files.copyFile(locationOrdFile, copyOrdFile, bufferArray);
            }
            // Then copy the file locations.olg
            File locationOlgFile = new File(runDirectory, "locations.olg");
            if (locationOlgFile.exists()) {
                File copyOlgFile = new File(newPanoramaDirectory, locationOlgFile.getName());
                byte[] bufferArray = new byte[4096];
                Files.copyFile(locationOlgFile, copyOlgFile, bufferArray);
            }
        }

        // Last execute locations file
        File newLocationsFile = new File(newPanoramaDirectory, "locations.ovt");
        // The source locations.ovt is read from runDirectory and written to newLocationsFile; the
        // result is returned unchanged, and process stops on any non-null text.
        String errorLocations = executeLocations(runDirectory, newLocationsFile, adjustments, georeferenceObject,
                                                 listTimestampsToRemovePhotoInfo, monitor);
        return errorLocations;
    }

    /**
     * Process the given run to a consolidation.
     *
     * @param panoramaViewer       IPanoramaViewer, the viewer.
     * @param project              Project, the project.
     * @param adjustments          TAdjustments, the new adjustments.
     * @param georeferenceObject   GeoreferenceObject, the selected georeference.
     * @param newRunName           String, the new run name as a consolidation.
     * @param newRunLocation       String, the new run directory/location.
     * @param statusList           StatusList, the status list to be filled.
     * @param monitor              ProgressMonitor, the progress monitor.
     * @param consolidationLogText String, the text of the log to present as a process with a result of consolidation
     * @param replaceItem          boolean, true - target run is replaced.
     * @param processArchive       boolean, true - archiving the original run.
     * @param processRemove        boolean, true - remove the original run.
     * @param pMovePhotos          boolean, true - move the photo images instead of copying them.
     */
    public static void process(IPanoramaViewer panoramaViewer, Project project, TAdjustments adjustments,
                               GeoreferenceObject georeferenceObject, String newRunName, String newRunLocation,
                               StatusList statusList, ProgressMonitor monitor, String consolidationLogText,
                               boolean replaceItem, boolean processArchive, boolean processRemove, boolean pMovePhotos) {
        // Every path through process either returns after adding one PROCESS_ERROR Status, returns
        // when ProcessUtil.shouldStop reports true, or runs to the end; exceptions from any step
        // are caught at the bottom and recorded as error26.
        try {

            Message.print("ConsolidateRun", "Replace target run? " + replaceItem);

            // The checks run in the order project, location, name, name uniqueness, open target;
            // the first failure adds one status and returns before anything is written to disk.
            if (project == null) {
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error15",
                                                               "There is no mobile mapping run")));
                return;
            }

            // Blank input is rejected as well as null: a location made of three spaces trims to
            // length 0 and gives error17.
            if (newRunLocation == null || newRunLocation.trim().length() == 0) {
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error17", "New run location is empty!")));
                return;
            }

            // The same rule holds for the name, so a name of only spaces gives error18; the
            // untrimmed name is used later as the directory name.
            if (newRunName == null || newRunName.trim().length() == 0) {
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error18", "New run name is empty!")));
                return;
            }

            // Name uniqueness is checked only for a new target; when replacing, the name may
            // already belong to a run, so ProcessUtil.checkNameRun is skipped.
            if (!replaceItem) {
                boolean checkNameRun = ProcessUtil.checkNameRun(panoramaViewer, newRunName);
                if (!checkNameRun) {
                    statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                              Settings.getLanguage("consolidation.error19",
                                                                   "There is already a run with the name") +
                                              " '" + newRunName + "'"));
                    return;
                }
            }

            // The directory of the new run.
            File newRunDirectory = new File(newRunLocation, newRunName);
            // newRunDirectory is newRunName resolved inside newRunLocation, for example location
            // runs and name RunB give runs/RunB with the platform separator.
            Message.print("ConsolidateRun", "- Directory of the new run is '" + newRunDirectory.getPath() + "'");

            // When replacing, check if the target run is the open run.
            if (replaceItem) {
                // The comparison uses the getPath strings, so the open run blocks the replace only
                // when its directory is spelled exactly like newRunDirectory; a relative and an
                // absolute path to the same directory do not match.
                Project runFound = panoramaViewer.getProject();
                if (runFound != null) {
                    File runFoundDirectory = runFound.getProjectDirectory();
                    if (runFoundDirectory.getPath().equals(newRunDirectory.getPath())) {
                        statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                                  Settings.getLanguage("consolidation.error19a",
                                                                       "Target run is open, first close this run.")));
                        return;
                    }
                }
            }

            // A null point cloud file leaves pointCloudDeleting false and, further down, means no
            // reader is opened and the whole point cloud step is skipped.
            String pointCloudLocation = project.getPointCloudFile();
            boolean pointCloudDeleting = false;
            if (pointCloudLocation != null) {
                // An opd file at the path Files.replaceExtension builds from the point cloud file
                // counts by itself as a reason to consolidate, even with no adjustments or
                // georeference.
                String opdFilePath = Files.replaceExtension(pointCloudLocation, "opd");
                File opdFile = new File(opdFilePath);
                pointCloudDeleting = opdFile.exists();
            }

            // Check if a photo/image is (or are) removed
            ArrayList<String> listWithDeletedPanoramaImageIds = ManageImagesAtConsolidation
                    .getListWithDeletedPhotoIds(project.getProjectFile(), "Panorama");
            // The id lists may be null or empty and both count as no deleted images; each list is
            // passed on unchanged to the locations executors of its own directory kind.
            boolean deletedPanoramaImages = false;
            if (listWithDeletedPanoramaImageIds != null && listWithDeletedPanoramaImageIds.size() > 0) {
                deletedPanoramaImages = true;
            }
            ArrayList<String> listWithDeletedPlanarImageIds = ManageImagesAtConsolidation
                    .getListWithDeletedPhotoIds(project.getProjectFile(), "Planar");
            boolean deletedPlanarImages = false;
            if (listWithDeletedPlanarImageIds != null && listWithDeletedPlanarImageIds.size() > 0) {
                deletedPlanarImages = true;
            }

            // These log lines only record which of the five triggers are present; the decision is
            // made by the check below.
            if (adjustments != null) {
                Message.print("ConsolidateRun", "We have adjustments!");
            }
            if (georeferenceObject != null) {
                Message.print("ConsolidateRun", "We have georeference object!");
            }
            if (deletedPanoramaImages) {
                Message.print("ConsolidateRun", "We have deleted panorama images!");
            }
            if (deletedPlanarImages) {
                Message.print("ConsolidateRun", "We have deleted planar images!");
            }
            if (pointCloudDeleting) {
                Message.print("ConsolidateRun", "We have point cloud deleting file!");
            }

            // At least one trigger is needed: for example adjustments null, georeference null,
            // both id lists empty and no opd file give error16 before any directory is created.
            if (adjustments == null && georeferenceObject == null && !deletedPanoramaImages && !deletedPlanarImages &&
                !pointCloudDeleting) {
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error16",
                                                               "No adjustments available for this run!")));
                return;
            }

            boolean newRunOk = true;
            // File.mkdir creates only the last path element, so newRunLocation must already exist;
            // an existing newRunDirectory is reused as it is, which the replace mode relies on.
            if (!newRunDirectory.exists()) {
                newRunOk = newRunDirectory.mkdir();
            }
            if (!newRunOk) {
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error20",
                                                               "There is no new run directory created")));
                return;
            }

            // For a new target the directory must be empty, so a pre-existing directory with files
            // is refused with error21; when replacing, its existing contents are expected and
            // kept.
            File[] filesNewRun = newRunDirectory.listFiles();
            if (!replaceItem && filesNewRun.length != 0) {
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error21",
                                                               "There are already files in the new run directory")));
                return;
            }

            // The directory of the original run.
            File originalProjectFile = project.getProjectFile();
            // The original run directory is the parent of the project file, and every source
            // subdirectory used below is looked up inside it.
            File originalRunDirectory = originalProjectFile.getParentFile();

            // If we have no georeference and there are adjustments, calculate the adjustments.
            if (georeferenceObject == null && adjustments != null) {
                // Adjustments are calculated here only when there is no georeference; with a
                // georeference they are passed to the executors without calculate being called in
                // this method.
                TAdjustment[] adjustmentList = adjustments.getAdjustments();
                Message.print("ConsolidateRun", "-Number of  adjustments = " + adjustmentList.length);
                // Each adjustment is calculated once, in array order, and its mode, point count
                // and time range are logged; with two adjustments the log first shows "-Number of
                // adjustments = 2".
                for (int i = 0; i < adjustmentList.length; i++) {
                    TAdjustment adjustment = adjustmentList[i];
                    adjustment.calculate();
                    Message.print("ConsolidateRun", "  -Mode = " + adjustment.getMode());
                    Message.print("ConsolidateRun", "  -Number of points = " + adjustment.size());
                    Message.print("ConsolidateRun", "  -Start time = " + adjustment.getStartTime());
                    Message.print("ConsolidateRun", "  -End time = " + adjustment.getEndTime());
                }
            }

            // Copy the project file
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message1",
                                                                 "Copy project file"));
            // The new project file keeps the original file name, and this same file is later used
            // to register and look up the new run.
            File newProjectFile = new File(newRunDirectory, originalProjectFile.getName());
            // A new target gets a fresh project file from the original; a replaced target keeps
            // its project file and only has its ord file deleted first, and in both modes the
            // original's ord file is copied in afterwards.
            if (!replaceItem) {
                ProcessUtil.createProjectFile(originalProjectFile, newProjectFile);
            }
            if (replaceItem) {
                ProcessUtil.deleteOrdFileFromProjectFile(newProjectFile);
            }
            ProcessUtil.copyOrdFileFromProjectFile(originalProjectFile, newProjectFile);

            // shouldStop is called with the status list between stages, so a cancel request ends
            // process at the next stage boundary; a stage already running completes unless its own
            // code reads the monitor.
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Copy the data type file
            ProcessUtil.setMonitor(monitor,
                                   Settings.getLanguage("consolidation.progressbar.message2", "Copy datatype file"));
            // Only a new target gets a data type file; a replaced target keeps the one it already
            // has.
            if (!replaceItem) {
                ProcessUtil.createDataTypeFile(originalProjectFile, newProjectFile);
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Copy the trajectory directory / file
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message3",
                                                                 "Create 'trajectory' directory"));

            // Execute the trajectory to create the 'new' consolidate trajectory
            File originalTrajectoryDirectory = new File(originalRunDirectory, "trajectory");
            // A run without a trajectory directory skips this whole block with no status, and so
            // does one whose new trajectory directory cannot be created.
            if (originalTrajectoryDirectory.exists()) {
                File newTrajectoryDirectory = new File(newRunDirectory, "trajectory");
                boolean createdDirectory = true;
                if (!newTrajectoryDirectory.exists()) {
                    createdDirectory = newTrajectoryDirectory.mkdir();
                }
                if (createdDirectory) {
                    // The trajectory directory will be processed with 'trajectory_consolidated.ovf'.
                    ProcessUtil.createNewSubTrajectoryDirectories(originalTrajectoryDirectory, newTrajectoryDirectory,
                                                                  replaceItem);

                    // For replacing items, we should first delete a possible 'other' trajectory file.
                    if (replaceItem) {
                        // Delete all files in the directory of the trajectory file.
                        File trajectoryFile = Project.getTrajectoryFile2(newTrajectoryDirectory);
                        // getTrajectoryFile2 is used only to find the directory that holds the
                        // trajectory file in the new tree; every file in that directory is deleted
                        // before the new trajectory is written, after the subdirectories were
                        // created above.
                        File directoryTrajectory = trajectoryFile.getParentFile();
                        if (directoryTrajectory.exists()) {
                            ProcessUtil.deleteAllFiles(directoryTrajectory);
                        }
                    }

                    // The executor always writes trajectory_consolidated.ovf, whatever the
                    // original trajectory file is called.
                    final String trackFileName = "trajectory_consolidated.ovf";
                    String errorTrips;
                    // This is false only if the directory is gone after mkdir and
                    // createNewSubTrajectoryDirectories, in which case error12 is reported.
                    if (newTrajectoryDirectory.exists()) {
                        File newTrajectoryFile = new File(newTrajectoryDirectory, trackFileName);
                        errorTrips = executeTrajectory(originalRunDirectory, newTrajectoryFile, adjustments,
                                                       georeferenceObject, monitor);
                        // On success the consolidated file is also copied to trajectory.ovf, with
                        // its ord sibling when one exists; those two copies are deleted again near
                        // the end of process, after the run is registered, photos are handled and
                        // the simplified trajectory is built.
                        if (errorTrips == null) {
                            if (newTrajectoryFile.exists()) {
                                // Copy the consolidated trajectory (and its 'ord' file) to 'trajectory.ovf'
                                final String newTrajectoryName = "trajectory.ovf";
                                File newTrajectoryFile2 = new File(newTrajectoryDirectory, newTrajectoryName);
                                byte[] bufferArray = null;
                                Files.copyFile(newTrajectoryFile, newTrajectoryFile2, bufferArray);
                                // The ord sibling is found by swapping the extension of
                                // trajectory_consolidated.ovf, and its copy gets the same swap
                                // applied to trajectory.ovf.
                                File newTrajectoryFile3 = new File(Files.replaceExtension(newTrajectoryFile.getPath(), "ord"));
                                if (newTrajectoryFile3.exists()) {
                                    File newTrajectoryFile4 =
                                            new File(Files.replaceExtension(newTrajectoryFile2.getPath(), "ord"));
                                    bufferArray = null;
                                    Files.copyFile(newTrajectoryFile3, newTrajectoryFile4, bufferArray);
                                }
                            }
                        }
                    } else {
                        errorTrips = Settings.getLanguage("consolidation.error12",
                                                          "Can't creating the new 'trajectory consolidated' file");
                    }

                    // Set the error to the status list if there is.
                    if (errorTrips != null) {
                        // A trajectory error stops process here, before any panorama, planar or
                        // point cloud data is written to the new run.
                        statusList.add(new Status(ProcessUtil.PROCESS_ERROR, errorTrips));
                        return;
                    }
                }
            }
            // This check runs even when the trajectory block was skipped because the original run
            // had no trajectory directory.
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Copy the point cloud ortho directory + files
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message4",
                                                                 "Create 'pointcloud_ortho' directory"));
            // The pointcloud_ortho directory is created only for a new target; a replaced target
            // keeps its existing one.
            if (!replaceItem) {
                ProcessUtil.createPointCloudOrthoDirectory(originalRunDirectory, newRunDirectory);
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Create panorama directories and creating the locations files
            ArrayList<File> panoramaDirectories = ProcessUtil.getRunPanoramaDirectories(originalRunDirectory);
            // Each source panorama directory gets a same-named directory in the new run; one that
            // cannot be created is skipped silently, while a locations error in any directory
            // stops process and leaves the later directories untouched.
            for (int i = 0; i < panoramaDirectories.size(); i++) {

                ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message5",
                                                                     "Create 'panorama' directory"));
                File sourcePanoramaDirectory = panoramaDirectories.get(i);
                File newPanoramaDirectory = new File(newRunDirectory, sourcePanoramaDirectory.getName());
                boolean createdDirectory = true;
                if (!newPanoramaDirectory.exists()) {
                    createdDirectory = newPanoramaDirectory.mkdir();
                }
                if (createdDirectory) {
                    // Create the sub directories of the new panorama directory
                    ProcessUtil
                            .createNewSubDirectories(sourcePanoramaDirectory, newPanoramaDirectory, replaceItem, true);

                    // When replacing, the old locations.ovt in the target is removed before the
                    // sub directories are reused and the new file is written.
                    if (replaceItem) {
                        deleteLocationsFile(newPanoramaDirectory);
                    }

                    // Panorama directories receive the panorama deleted-image ids; a source
                    // directory without locations.ovt yields error6 here and ends the
                    // consolidation.
                    String errorLocations0 =
                            copyAndExecuteLocations(sourcePanoramaDirectory, newPanoramaDirectory, adjustments,
                                                    georeferenceObject, listWithDeletedPanoramaImageIds, monitor,
                                                    replaceItem);

                    // The status text is the one returned by the locations helper, so it says
                    // which stage of the locations pass failed.
                    if (errorLocations0 != null) {
                        statusList.add(new Status(ProcessUtil.PROCESS_ERROR, errorLocations0));
                        return;
                    }
                }
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Create planar directories and creating the locations files
            ArrayList<File> planarDirectories = ProcessUtil.getRunPlanarDirectories(originalRunDirectory);
            // Same steps as the panorama loop, using the planar deleted-image ids, and reached
            // only after every panorama directory succeeded.
            for (int i = 0; i < planarDirectories.size(); i++) {

                ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message6",
                                                                     "Create 'planar' directory"));
                File sourcePlanarDirectory = planarDirectories.get(i);
                File newPlanarDirectory = new File(newRunDirectory, sourcePlanarDirectory.getName());
                boolean createdDirectory = true;
                if (!newPlanarDirectory.exists()) {
                    createdDirectory = newPlanarDirectory.mkdir();
                }
                if (createdDirectory) {
                    // Create the sub directories of the new planar directory
                    ProcessUtil
                            .createNewSubDirectories(sourcePlanarDirectory, newPlanarDirectory, replaceItem, true);

                    if (replaceItem) {
                        deleteLocationsFile(newPlanarDirectory);
                    }

                    // Planar directories receive the planar id list, never the panorama one, so
                    // deletions of one image kind do not affect the other.
                    String errorLocations0 =
                            copyAndExecuteLocations(sourcePlanarDirectory, newPlanarDirectory, adjustments,
                                                    georeferenceObject, listWithDeletedPlanarImageIds, monitor,
                                                    replaceItem);

                    // As with panorama directories, the first planar error ends process, leaving
                    // the panorama results already written in place.
                    if (errorLocations0 != null) {
                        statusList.add(new Status(ProcessUtil.PROCESS_ERROR, errorLocations0));
                        return;
                    }
                }
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Create point cloud directories and execute the point cloud into the new run.
            PointCloudReaderMR readerMR = null;
            // The reader is opened from the original point cloud file before any point cloud
            // directory is made, so a reader failure stops process with error23 while nothing
            // point cloud related exists yet in the new run.
            if (pointCloudLocation != null) {
                readerMR = ProcessUtil.openPointCloudReader(pointCloudLocation);
                if (readerMR == null) {
                    statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                              Settings.getLanguage("consolidation.error23",
                                                                   "No point cloud reader created!")));
                    return;
                }
            }

            // readerMR is non-null only when a point cloud file is set and the reader opened, so
            // runs without a point cloud skip this block entirely.
            if (readerMR != null) {
                ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message7",
                                                                     "Create 'point cloud' directory"));

                File originalPointCloudDirectory = new File(originalRunDirectory, "pointcloud");
                // Without a pointcloud directory in the original run, no point cloud data is
                // written and the opened reader is not used.
                if (originalPointCloudDirectory.exists()) {
                    File newPointCloudDirectory = new File(newRunDirectory, originalPointCloudDirectory.getName());
                    boolean createdDirectory = true;
                    if (!newPointCloudDirectory.exists()) {
                        createdDirectory = newPointCloudDirectory.mkdir();
                    }
                    if (createdDirectory) {
                        // The source location comes from the project and may be the pointcloud
                        // directory itself or a processed subdirectory from an import; it decides
                        // where the new opc file is written.
                        File originalPointCloudLocation = project.getPointCloudFileDirectory();

                        // Only a new target gets the import directory copied and an empty original
                        // directory; when replacing, these are left as they are.
                        if (!replaceItem) {
                            ProcessUtil.createPointcloudImportDirectory(originalPointCloudDirectory,
                                                                        newPointCloudDirectory);
                            File importOriginalDirectory = new File(newPointCloudDirectory, "original");
                            importOriginalDirectory.mkdir();
                        }

                        // Creating the new 'processed' directory
                        File newProcessedDirectory = new File(newPointCloudDirectory, "processed");
                        // The processed directory is ensured in both modes, since an imported
                        // point cloud is written into it.
                        if (!newProcessedDirectory.exists()) {
                            newProcessedDirectory.mkdir();
                        }

                        String errorPointClouds = null;
                        // A missing source location gives error14, the same text as a failed
                        // target directory.
                        if (originalPointCloudLocation.exists()) {
                            File newPointCloudLocation = null;
                            // The test is on the path string: a location ending in
                            // pointcloud/processed writes into the new processed directory, while
                            // one ending in pointcloud takes the else branch and writes into the
                            // new pointcloud directory.
                            if (originalPointCloudLocation.getPath().endsWith("processed")) {
                                // It is processed directory from an import.
                                if (replaceItem) {
                                    // When replacing, the whole new processed directory is cleared
                                    // before the new opc file is written.
                                    ProcessUtil.deleteAllFiles(newProcessedDirectory);
                                }

                                newPointCloudLocation = newProcessedDirectory;
                            } else {
                                // Copy the point cloud write options files
                                ProcessUtil.copyPointcloudWriteOptionsFiles(originalPointCloudDirectory,
                                                                            newPointCloudDirectory);

                                // Here ProcessUtil.deleteAllFilesWithPrefix is given the
                                // point_cloud.opc prefix, whereas the processed branch clears its
                                // whole directory.
                                if (replaceItem) {
                                    final String prefixName = "point_cloud.opc";
                                    ProcessUtil.deleteAllFilesWithPrefix(newPointCloudDirectory, prefixName);
                                }

                                newPointCloudLocation = newPointCloudDirectory;
                            }

                            // In the processed branch this also catches a failed mkdir above,
                            // whose result was not checked there.
                            if (newPointCloudLocation.exists()) {
                                // Get the original point cloud file (opc)
                                String originalOpcFilePath = Project.getRunOpcFile(originalPointCloudLocation);
                                File originalOpcFile = null;
                                if (originalOpcFilePath != null) {
                                    originalOpcFile = new File(originalOpcFilePath);
                                }

                                if (originalOpcFile != null) {
                                    // The new fixed point cloud file is the new 'opc' file.
                                    File newFixPointCloud = new File(newPointCloudLocation, originalOpcFile.getName());
                                    // The new opc file keeps the original opc file name and is
                                    // placed in the new location chosen above.
                                    errorPointClouds = executePointClouds(readerMR, newFixPointCloud, adjustments,
                                                                          georeferenceObject, monitor);
                                } else {
                                    errorPointClouds =
                                            Settings.getLanguage("consolidation.error13", "Can't found the point " +
                                                                                          "cloud file (opc) in the " +
                                                                                          "point cloud/processed " +
                                                                                          "directory");
                                }

                            } else {
                                errorPointClouds = Settings.getLanguage("consolidation.error14",
                                                                        "Can't creating the new point cloud/processed" +
                                                                        " directory");
                            }
                        } else {
                            errorPointClouds = Settings.getLanguage("consolidation.error14",
                                                                    "Can't creating the new point cloud/processed " +
                                                                    "directory");
                        }

                        //Close the point cloud reader
                        readerMR.close();
                        // The reader is closed just before this check, so every path through this
                        // block that throws no exception closes it, including the error paths.
                        if (errorPointClouds != null) {
                            statusList.add(new Status(ProcessUtil.PROCESS_ERROR, errorPointClouds));
                            return;
                        }

                        // The remaining point cloud files are copied only for a new target, and
                        // only after the opc file was written without error.
                        if (!replaceItem) {
                            // Copy the point cloud files
                            ProcessUtil.copyPointcloudFiles(originalPointCloudDirectory, newPointCloudDirectory);
                        }
                    }
                }
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Write the logging of the original and the new run
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message8",
                                                                 "Creating logging"));
            // Both modes write a processed log in the original run that points at the new project
            // file and a consolidated log in the new run that points at the original; only a new
            // target also receives the import log.
            if (!replaceItem) {
                MappingUtil
                        .writeProcessedLogObject(originalRunDirectory, consolidationLogText, newProjectFile.getPath());
                // The import log is read from the original run after its processed log was
                // written, and copied to the new run only when one is found.
                ImportLogObject importLogObject = MappingUtil.getImportLogObject(originalRunDirectory);
                MappingUtil
                        .writeConsolidatedLogObject(newRunDirectory, consolidationLogText, originalProjectFile.getPath());
                if (importLogObject != null) {
                    MappingUtil.writeImportLogObject(newRunDirectory, importLogObject);
                }
            } else {
                MappingUtil
                        .writeProcessedLogObject(originalRunDirectory, consolidationLogText, newProjectFile.getPath());
                MappingUtil
                        .writeConsolidatedLogObject(newRunDirectory, consolidationLogText, originalProjectFile.getPath());
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Add the consolidate run to the mobile mapping items
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message9",
                                                                 "Creating new run"));
            // The new run is registered under newRunName from its project file; false stops
            // process with error24, and the new directory is not removed here.
            boolean createdRun = ProcessUtil.createRun(panoramaViewer, newRunName, newProjectFile, false);
            if (!createdRun) {
                Message.printError("ConsolidateRun", "No new run created!");
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error24",
                                                               "Error while creating new run")));
                return;
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Get the created run from the mobile mapping object list
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message10",
                                                                 "Checking new run"));
            // The run is looked up by the exact path string of the new project file; the returned
            // Project is what all later steps work on.
            Project newRun = panoramaViewer.getRun(newProjectFile.getPath());
            if (newRun == null) {
                Message.printError("ConsolidateRun", "No new run found!");
                statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                          Settings.getLanguage("consolidation.error25", "Error while get the new run")));
                return;
            }
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }

            // Copy the image files from the original mapping item to the new mapping item
            if (!pMovePhotos) {
                // Photos are copied unless pMovePhotos is true, in which case they are moved; both
                // calls take the same remaining arguments and each is followed by its own stop
                // check.
                ProcessUtil.setMonitor(monitor,
                                       Settings.getLanguage("consolidation.progressbar.message11", "Copy the photo images"));
                ProcessImageUtil.copyPhotoImages(project, newRun, null, true, true, monitor);
                if (ProcessUtil.shouldStop(monitor, statusList)) {
                    return;
                }
            } else {
                ProcessUtil.setMonitor(monitor,
                                       Settings.getLanguage("consolidation.progressbar.message12", "Move the photo " +
                                                                                                   "images"));
                ProcessImageUtil.movePhotoImages(project, newRun, null, true, true, monitor);
                if (ProcessUtil.shouldStop(monitor, statusList)) {
                    return;
                }
            }

            // Create the simplified trajectory of the new run.
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message13",
                                                                 "Create 'simplified trajectory' directory"));
            // Each derived product from here on follows one pattern: when replacing, the old one
            // in the new run is deleted first, then it is created from the original project for
            // the new run.
            if (replaceItem) {
                ProcessUtil.deleteSimplifiedTrajectoryFile(newRun);
            }
            // The simplified trajectory is built with the clone flag false; it is the last step
            // before the temporary trajectory.ovf copies are removed.
            final boolean cloneSimpleTrackFile = false;
            ProcessUtil.createSimplifiedTrajectoryFile(project, newRun, cloneSimpleTrackFile);

            // Delete the 'trajectory.ovf' and 'trajectory.ord' copies in the new 'trajectory' directory.
            File newTrajectoryDirectoryOrd = new File(newRunDirectory, "trajectory");
            // Removes the trajectory.ovf and trajectory.ord copies made after the trajectory was
            // executed, leaving trajectory_consolidated.ovf in this directory.
            if (newTrajectoryDirectoryOrd.exists()) {
                File trajectoryOvfFile = new File(newTrajectoryDirectoryOrd, "trajectory.ovf");
                if (trajectoryOvfFile.exists()) {
                    Files.deleteFile(trajectoryOvfFile, false);
                }
                // The ord path is derived from the trajectory.ovf path whether or not that file
                // existed, so a lone ord copy is still removed.
                File trajectoryOvfFile2 = new File(Files.replaceExtension(trajectoryOvfFile.getPath(), "ord"));
                if (trajectoryOvfFile2.exists()) {
                    Files.deleteFile(trajectoryOvfFile2, false);
                }
            }

            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message20",
                                                                 "Create 'ortho' directory"));
            if (replaceItem) {
                ProcessUtil.deleteOrthoDirectory(newRun);
            }
            // Ortho, dtm and mesh are each preceded by a stop check, so a cancel between them can
            // leave some derived products created and others missing.
            ProcessUtil.createOrthoFile(project, newRun);


            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message21",
                                                                 "Create 'dtm' directory"));
            if (replaceItem) {
                ProcessUtil.deleteDtmDirectory(newRun);
            }
            // The dtm follows the same delete-then-create pattern as the ortho step, taking its
            // source from the original project.
            ProcessUtil.createDtmFile(project, newRun);

            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message22",
                                                                 "Create 'mesh' directory"));
            if (replaceItem) {
                ProcessUtil.deleteMeshDirectory(newRun);
            }
            // The mesh is created from the original project like the ortho and dtm products.
            ProcessUtil.createMeshFile(project, newRun);

            // Create the envelope of the new run
            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message14",
                                                                 "Create 'envelope' directory"));
            // The envelope and metadata steps run back to back, with no stop check between them.
            if (replaceItem) {
                ProcessUtil.deleteEnvelopeFile(newRun);
            }
            ProcessUtil.createEnvelopeFile(project, newRun);

            // Create the metadata of the new run
            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message15",
                                                                 "Create 'metadata' directory"));
            if (replaceItem) {
                ProcessUtil.deleteMetaDataFile(newRun);
            }
            // Metadata is created last among the derived products, after the envelope, both from
            // the original project.
            ProcessUtil.createMetaDataFile(project, newRun);

            if (ProcessUtil.shouldStop(monitor, statusList)) {
                return;
            }
            // processRemove takes precedence over processArchive: with both true the original run
            // is removed and not archived, and with neither the catalog is only informed about the
            // unchanged original.
            if (processRemove) {
                ProcessUtil.setMonitor(monitor,
                                       Settings.getLanguage("consolidation.progressbar.message16",
                                                            "Remove original run and inform catalog"));
                panoramaViewer.removeRun(project.getDeclaration());
            } else if (processArchive) {
                ProcessUtil.setMonitor(monitor,
                                       Settings.getLanguage("consolidation.progressbar.message17",
                                                            "Archive original run and inform catalog"));
                // For example processRemove false and processArchive true archive the original
                // through its declaration, passing true as the second argument.
                panoramaViewer.archive(project.getDeclaration(), true);
            } else {
                ProcessUtil.setMonitor(monitor,
                                       Settings.getLanguage("consolidation.progressbar.message18",
                                                            "Inform catalog for original run"));
                panoramaViewer.informCatalogListener(project);
            }

            ProcessUtil.setMonitor(monitor, Settings.getLanguage("consolidation.progressbar.message19",
                                                                 "Inform catalog for new run"));
            // The catalog hears about the new run last, after the original was handled, and only
            // when no earlier step returned.
            panoramaViewer.informCatalogListener(newRun);

        } catch (Exception ex) {
            // Exceptions from any step, including the copy helpers and copyAndExecuteLocations,
            // end here as error26; the detail is only in the log, and files already written are
            // kept.
            Message.printError("ConsolidateRun", ex, "Error while executing");
            statusList.add(new Status(ProcessUtil.PROCESS_ERROR,
                                      Settings.getLanguage("consolidation.error26", "Error while executing")));
        }
    }

}
