package com.torvibex.app.ext.delivery.process;

import com.torvibex.app.ext.consolidation.process.ExportToNewRun;
import com.torvibex.app.ext.delivery.control.ControlCenter;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * <p/>
 * Class for process of the option Export to Run.
 */
public final class OptionExport {

    //The name of the option
    public static final String OPTION_NAME = "Export to Run";

    /**
     * Process the option 'Export to Run'
     *
     * @param controlCenter Control center
     * @param statusList    List of TorviBex java errors occurred during the operation
     * @param pm            Progress monitor
     */
    public static void exportToRun(ControlCenter controlCenter, StatusList statusList, ProgressMonitor pm) {
        // Failures are reported only by adding to statusList, never by throwing. Each check below
        // adds exactly one status and returns. Any exception, including a null source type, ends
        // in the catch with one generic status. A source type other than "Segment" or
        // "CatalogList" returns with no status added.
        try {
            //Check that there is a panorama viewer available
            IPanoramaViewer panoramaV = controlCenter.getDeliveryExtension().getPanoramaViewer();
            if (panoramaV == null) {
                statusList.add(OptionTask.getStatus("No panorama viewer"));
                return;
            }
            //Check that there is data
            DeliveryDataType data = controlCenter.getDeliveryDataType();
            if (data == null) {
                statusList.add(OptionTask.getStatus("No data type"));
                return;
            }
            //Check that location for new run is correct
            String location = data.getTargetLocation();
            // The parent folder must already exist. The name is only checked for blankness here;
            // the combined directory is checked later, inside each source branch.
            if (location == null || location.trim().length() == 0 || !(new File(location).exists())) {
                statusList.add(OptionTask.getStatus("No location for new run"));
                return;
            }
            //Check that name for new run is correct
            String name = data.getTargetName();
            if (name == null || name.trim().length() == 0) {
                statusList.add(OptionTask.getStatus("No name for new run"));
                return;
            }
            //Check that name for run is not already used
            String groupName = panoramaV.checkRunAlreadyInUse(name, true);
            // A non-null result means the name is taken; the returned value is used only as that
            // signal.
            if (groupName != null) {
                statusList.add(OptionTask.getStatus("This name is already in use : " + name));
                return;
            }
            //Get the user name for publisher
            String userName = controlCenter.getDeliveryExtension().getApplication().getUserLoginName();
            //Select the process depending on the source type
            String sourceType = data.getSourceType();
            //Segment run
            if (sourceType.equals("Segment")) {
                //Check that there is a segment run
                Project segmentRun = data.getSegmentRun();
                if (segmentRun == null) {
                    statusList.add(OptionTask.getStatus("No segment run"));
                    return;
                }
                //Check that there is a time range
                double[] timeRange = ControlCenter.getTimeRange(data);
                if (timeRange == null) {
                    statusList.add(OptionTask.getStatus("No time range"));
                    return;
                }
                //Directory of the new run, which must not exist yet
                File directory = new File(location, name);
                Message.print("OptionExport", "Directory of the new run is '" + directory.getPath() + "'");
                // This is checked after the run and time range, so a missing run is reported
                // before an existing directory. The export always gets a directory that does not
                // exist yet.
                if (directory.exists()) {
                    statusList.add(OptionTask.getStatus("The new run directory already exists"));
                    return;
                }
                //Export of the segment run
                ExportToNewRun.process(panoramaV, segmentRun, timeRange, directory,
                        ControlCenter.getProperties(data), ControlCenter.getImageProperties(data),
                        ControlCenter.getPointCloudProperties(data),
                        statusList, pm, userName);
            } else if (sourceType.equals("CatalogList")) {
                //Check that there is a list of catalog runs/run groups
                if (!(data.hasCatalogRuns()) && !(data.hasCatalogRunGroups())) {
                    // Either list is enough to pass here; which one is exported is decided below.
                    statusList.add(OptionTask.getStatus("No catalog Runs or Groups of Runs selected"));
                    return;
                }
                //Directory of the new run, which must not exist yet
                File directory = new File(location, name);
                Message.print("OptionExport", "Directory of the new run is '" + directory.getPath() + "'");
                if (directory.exists()) {
                    statusList.add(OptionTask.getStatus("The new run directory already exists"));
                    return;
                }
                // When both catalog runs and run groups are selected, only the runs are exported
                // and the groups are ignored. The task path in processTask gives groups precedence
                // instead.
                if (data.hasCatalogRuns()) {
                    //Get the List of catalog runs declarations
                    ProjectDeclaration[] projectDcls = data.getCatalogRuns();
                    //Check that the list is correct
                    String msg = ControlCenter.checkRuns(projectDcls);
                    // checkRuns returns null when the list is acceptable and otherwise the message
                    // to report.
                    if (msg != null) {
                        statusList.add(OptionTask.getStatus(msg));
                        return;
                    }
                    //Get properties
                    Properties options = ControlCenter.getProperties(data);
                    Properties imgOptions = ControlCenter.getImageProperties(data);
                    Properties pcOptions = ControlCenter.getPointCloudProperties(data);
                    //Export of the runs
                    ExportToNewRun.process(panoramaV, projectDcls, directory,
                            ControlCenter.getFenceArea(data), options, imgOptions, pcOptions,
                            statusList, pm, userName);
                } else if (data.hasCatalogRunGroups()) {
                    //Get the List of catalog group of runs declarations
                    ProjectDeclaration[] groupDcl = data.getCatalogRunGroups();
                    //For each group, the list of runs is generated
                    ArrayList<ProjectDeclaration> projectDeclarations = new ArrayList<ProjectDeclaration>();
                    // Groups are expanded to their runs in selection order. One empty group aborts
                    // the whole export before anything is exported. A run that belongs to several
                    // groups is added once per group, since no duplicates are removed here.
                    for (int i = 0; i < groupDcl.length; i++) {
                        ProjectDeclaration dcl = groupDcl[i];
                        Project[] projects = controlCenter.getDeliveryExtension().getRuns(dcl);
                        if (projects.length == 0) {
                            statusList.add(OptionTask.getStatus("No Runs available for the selected Group of Runs '" + dcl.getName() + "'"));
                            return;
                        }
                        //Add these projects into the array list
                        for (int j = 0; j < projects.length; j++) {
                            projectDeclarations.add(projects[j].getDeclaration());
                        }
                    }
                    //Check that the new list of runs is correct
                    ProjectDeclaration[] projectDcls = projectDeclarations.toArray(new ProjectDeclaration[0]);
                    // The check applies to the expanded runs, not to the groups themselves.
                    String msg = ControlCenter.checkRuns(projectDcls);
                    if (msg != null) {
                        statusList.add(OptionTask.getStatus(msg));
                        return;
                    }
                    //Get properties
                    Properties options = ControlCenter.getProperties(data);
                    Properties imgOptions = ControlCenter.getImageProperties(data);
                    Properties pcOptions = ControlCenter.getPointCloudProperties(data);
                    //Export of the runs
                    ExportToNewRun.process(panoramaV, projectDcls, directory,
                            ControlCenter.getFenceArea(data), options, imgOptions, pcOptions,
                            statusList, pm, userName);
                }

            }
        } catch (Exception ex) {
            // The full exception goes to the log only; the status list receives just the generic
            // message.
            Message.printError("OptionExport", ex, "Error while Export to Run");
            statusList.add(OptionTask.getStatus("Error while Export to Run"));
        }
    }

    /**
     * Process the option 'Export to Run' for a task
     *
     * @param controlCenter Control center
     * @param panoramaV     Panorama viewer
     * @param fileData      Delivery data file
     * @param fileDir       Directory of the new run
     * @param statusList    List of statuses
     * @param publisherName Name for publisher
     * @param pm            Progress monitor
     */
    public static void processTask(ControlCenter controlCenter, IPanoramaViewer panoramaV,
            File fileData, File fileDir, StatusList statusList, String publisherName,
            ProgressMonitor pm) {
        // The same reporting rule applies as in exportToRun: failure means at least one status was
        // added. OptionTask.processTask has already checked that fileDir does not exist. Any
        // source type other than the two handled leaves the list empty.
        try {
            //Get the source type
            String sourceType = DeliveryDataType.getSourceType(fileData);
            Message.print("OptionExport", "SOURCE TYPE : " + sourceType);
            //Segment run
            if (sourceType.equals("Segment")) {
                //Get the run
                String fileName = DeliveryDataType.getSegmentRunFile(fileData);
                // Once found, the run is closed on both zero-time returns and after the export.
                Project segmentRun = controlCenter.getDeliveryExtension().getRun(fileName);
                if (segmentRun == null) {
                    Message.printError("OptionExport", "No segment run found");
                    statusList.add(OptionTask.getStatus("No segment run found"));
                    return;
                }
                //Get the start time
                double startTime = DeliveryDataType.getSegmentStartTime(fileData);
                // Zero is treated as an unset time, so a genuine start time of exactly 0.0 is
                // rejected as well.
                if (startTime == 0) {
                    Message.printError("OptionExport", "Start time is '0.0'");
                    statusList.add(OptionTask.getStatus("Start time is '0.0'"));
                    segmentRun.close();
                    return;
                }
                Message.print("OptionExport", "Start time : " + startTime);
                //Get the stop time
                double stopTime = DeliveryDataType.getSegmentStopTime(fileData);
                if (stopTime == 0) {
                    Message.printError("OptionExport", "Stop time is '0.0'");
                    statusList.add(OptionTask.getStatus("Stop time is '0.0'"));
                    segmentRun.close();
                    return;
                }
                // The range is passed as {start, stop}, e.g. {120.5, 340.0}; no ordering between
                // the two is checked here.
                Message.print("OptionExport", "Stop time : " + stopTime);
                //Export the segment run
                ExportToNewRun.process(panoramaV, segmentRun, new double[]{startTime, stopTime}, fileDir,
                        ControlCenter.getProperties(fileData),
                        ControlCenter.getImageProperties(fileData), ControlCenter.getPointCloudProperties(fileData),
                        statusList, pm, publisherName);
                segmentRun.close();
            } else if (sourceType.equals("CatalogList")) {
                //Catalog groups of runs are used first
                String[] projectDeclarations = DeliveryDataType.getProjectFiles(fileData);
                // Here run groups take precedence: single run files are read only when the file
                // lists no group files, the opposite of exportToRun.
                if (projectDeclarations.length != 0) {
                    //For each catalog group, the run declarations are obtained
                    ArrayList<ProjectDeclaration> runList = new ArrayList<ProjectDeclaration>();
                    for (int i = 0; i < projectDeclarations.length; i++) {
                        //Get the catalog run-group
                        String fileName = projectDeclarations[i];
                        // One group file that cannot be resolved aborts the whole task with
                        // nothing exported.
                        ProjectDeclaration selectedDcl = controlCenter.getDeliveryExtension().findRunGroup(fileName);
                        if (selectedDcl == null) {
                            Message.printError("OptionExport", "No catalog run-group found (" + fileName + ")");
                            statusList.add(OptionTask.getStatus("No catalog Group of Runs (" + fileName + ")"));
                            return;
                        }
                        //Get the runs on the group
                        Project[] projects = controlCenter.getDeliveryExtension().getRuns(selectedDcl);
                        if (projects.length == 0) {
                            Message.printError("OptionExport", "No runs available for the selected run-group (" + fileName + ")");
                            statusList.add(OptionTask.getStatus("No Runs available for the selected Group of Runs (" + fileName + ")"));
                            return;
                        }
                        //Add these projects into the array list
                        for (int j = 0; j < projects.length; j++) {
                            runList.add(projects[j].getDeclaration());
                        }
                    }
                    //Check that the list is correct
                    ProjectDeclaration[] selecDeclarations = runList.toArray(new ProjectDeclaration[0]);
                    String msg = ControlCenter.checkRuns(selecDeclarations);
                    if (msg != null) {
                        statusList.add(OptionTask.getStatus(msg));
                        return;
                    }
                    //Get properties
                    Properties options = ControlCenter.getProperties(fileData);
                    Properties imgOptions = ControlCenter.getImageProperties(fileData);
                    Properties pcOptions = ControlCenter.getPointCloudProperties(fileData);
                    //Export the runs
                    ExportToNewRun.process(panoramaV, selecDeclarations, fileDir,
                            ControlCenter.getFenceArea(fileData), options, imgOptions, pcOptions,
                            statusList, pm, publisherName);
                } else {
                    //Otherwise the single catalog runs are used
                    String[] projectDeclarations1 = DeliveryDataType.getRunFiles(fileData);
                    // With neither group nor run files the method returns without a status, which
                    // the caller treats as success.
                    if (projectDeclarations1.length != 0) {
                        //For each catalog run, the run declaration is obtained
                        ArrayList<ProjectDeclaration> runList = new ArrayList<ProjectDeclaration>();
                        for (int i = 0; i < projectDeclarations1.length; i++) {
                            //Get the catalog run
                            String fileName = projectDeclarations1[i];
                            // Unlike the group path, each file resolves to exactly one
                            // declaration, with no expansion.
                            ProjectDeclaration selectedDcl = controlCenter.getDeliveryExtension().findRun(fileName);
                            if (selectedDcl == null) {
                                Message.printError("OptionExport", "No catalog run found (" + fileName + ")");
                                statusList.add(OptionTask.getStatus("No catalog run found (" + fileName + ")"));
                                return;
                            }
                            //Add this project into the array list
                            runList.add(selectedDcl);
                        }
                        //Check that the list is correct
                        ProjectDeclaration[] selecDeclarations = runList.toArray(new ProjectDeclaration[0]);
                        String msg = ControlCenter.checkRuns(selecDeclarations);
                        if (msg != null) {
                            statusList.add(OptionTask.getStatus(msg));
                            return;
                        }
                        //Get properties
                        Properties options = ControlCenter.getProperties(fileData);
                        Properties imgOptions = ControlCenter.getImageProperties(fileData);
                        Properties pcOptions = ControlCenter.getPointCloudProperties(fileData);
                        //Export the runs
                        ExportToNewRun.process(panoramaV, selecDeclarations, fileDir,
                                ControlCenter.getFenceArea(fileData), options, imgOptions, pcOptions,
                                statusList, pm, publisherName);
                    }
                }
            }
        } catch (Exception ex) {
            Message.printError("OptionExport", ex, "Error while process option 'Export to Run'");
            statusList.add(OptionTask.getStatus("Error while process option 'Export to Run'"));
        }
    }

}
