package com.torvibex.app.ext.delivery.process;

import com.torvibex.app.ext.delivery.control.ControlCenter;
import com.torvibex.app.ext.delivery.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Date;

/**
 * <p/>
 * Class for process of task option.
 */
public final class OptionTask {

    /**
     * Create a new error status
     *
     * @param message Error message
     * @return Error status
     */
    public static Status getStatus(String message) {
        // Every status shares code 0 with empty text, so only the message tells them apart.
        // Callers treat any status as an error.
        return new Status(new Code(0, ""), message);
    }

    /**
     * Save a task for option Export to Run or Create OrbitRun
     *
     * @param controlCenter Control center
     * @param errorList     List of TorviBex java errors occurred during the operation
     */
    public static void saveTask(ControlCenter controlCenter, StatusList errorList) {
        // A task is saved only when the same checks as exportToRun pass. processTask runs its own
        // checks when the task is executed. The target directory itself is not checked at save
        // time.
        try {
            //Check that there is a panorama viewer available
            IPanoramaViewer panoramaV = controlCenter.getDeliveryExtension().getPanoramaViewer();
            if (panoramaV == null) {
                errorList.add(OptionTask.getStatus("No panorama viewer"));
                return;
            }
            //Check that there is data
            DeliveryDataType data = controlCenter.getDeliveryDataType();
            if (data == null) {
                errorList.add(OptionTask.getStatus("No data type"));
                return;
            }

            //Check that location for new run is correct
            String location = data.getTargetLocation();
            if (location == null || location.trim().length() == 0 || !(new File(location).exists())) {
                errorList.add(OptionTask.getStatus("No location for new run"));
                return;
            }
            //Check that name for new run is correct
            String name = data.getTargetName();
            if (name == null || name.trim().length() == 0) {
                errorList.add(OptionTask.getStatus("No name for new run"));
                return;
            }
            //Check that name for run is not already used
            String groupName = panoramaV.checkRunAlreadyInUse(name, true);
            if (groupName != null) {
                errorList.add(OptionTask.getStatus("This name is already in use : " + name));
                return;
            }

            //Save the task
            //Get the name of the extension directory
            String userName = controlCenter.getDeliveryExtension().getExtensionDirectory().getName();
            //Get the RecentFileName
            String recentFileName = data.getRecentFileName();
            // The first argument is the extension directory's name, not the login name used as
            // publisher. The task is typed "Delivery" and stamped with the current time.
            controlCenter.getTaskManager().saveTask(userName, "Delivery",
                    recentFileName, null, new Date());

        } catch (Exception ex) {
            Message.printError("OptionTask", ex, "Error while save option");
            errorList.add(OptionTask.getStatus("Error while save option"));
        }
    }

    /**
     * Process of task for option Export to Run or Create OrbitRun
     *
     * @param controlCenter Control center
     * @param task          Task
     */
    public static void processTask(ControlCenter controlCenter, ProcessTask task) {
        // The outcome is reported only through task progress. FAILED means a failed check or a
        // non-empty status list. CANCELLED means the monitor asked to cancel, READY means success,
        // and ERROR means any exception.
        try {
            //Check that there is a panorama viewer available
            IPanoramaViewer panoramaV = controlCenter.getDeliveryExtension().getPanoramaViewer();
            if (panoramaV == null) {
                Message.printError("OptionTask", "No panorama viewer available");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            //Check that location delivery file is correct
            String location = task.getImportTask().getLocation();
            if (location == null || location.trim().length() == 0) {
                Message.printError("OptionTask", "Location is empty");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            // This file supplies the target, option and source data for the rest of the task.
            File fileData = new File(location);
            if (!fileData.exists()) {
                Message.printError("OptionTask", "Location delivery file not exists");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            Message.print("OptionTask", "Location delivery file : " + fileData.getPath());
            //Check that name for new run is correct
            String name = DeliveryDataType.getTargetName(fileData);
            // If the file yields a null name, trim throws and the catch sets PROGRESS_ERROR rather
            // than FAILED.
            if (name.trim().length() == 0) {
                Message.printError("OptionTask", "Target name is empty");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            Message.print("OptionTask", "Target name : " + name);
            //Check that location for new run is correct
            String location1 = DeliveryDataType.getTargetLocation(fileData);
            if (location1.trim().length() == 0) {
                Message.printError("OptionTask", "Target location is empty");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            Message.print("OptionTask", "Target location : " + location1);
            //Directory of the new run, which must not exist yet
            File directory = new File(location1, name);
            Message.print("OptionTask", "Directory of the new run is '" + directory.getPath() + "'");
            // Checked here so both option paths receive a directory that does not exist yet.
            if (directory.exists()) {
                Message.printError("OptionTask", "The new run directory already exists!");
                task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                return;
            }
            //Create the list of statuses
            StatusList statusList = new StatusList();
            //Get the progress monitor
            ProgressMonitor pm = task.getProgressMonitor();
            //Get the publisher name
            String publisherName = controlCenter.getDeliveryExtension().getApplication().getUserLoginName();
            //Execute the task
            //Get the option type
            String optionType = DeliveryDataType.getOptionType(fileData);
            // Any option type other than "Export" or "OrbitRun" leaves the task progress
            // unchanged.
            Message.print("OptionTask", "OPTION TYPE : " + optionType);
            //Export to Run Option
            if (optionType.equals("Export")) {
                OptionExport.processTask(controlCenter, panoramaV, fileData, directory, statusList, publisherName, pm);
                // Cancellation is checked first, so a cancelled task is never marked failed or
                // done, even if statuses were added.
                if (pm.shouldCancel()) {
                    Message.print("OptionTask", "Cancelled 'Export to Run'");
                    task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
                } else {
                    // Success means an empty status list. Only then is the delivery file marked as
                    // processed, so failed or cancelled files stay unmarked.
                    if (statusList.size() != 0) {
                        //There are errors in the process
                        Message.print("OptionTask", "Export to Run failed");
                        task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                        //Show the status detail messages into the console
                        for (int i = 0; i < statusList.size(); i++) {
                            Status status = statusList.get(i);
                            Message.print("OptionTask", "Detail ERROR : " + status.getDetail());
                        }
                    } else {
                        //The task has been executed successfully
                        Message.print("OptionTask", "Successfully 'Export to Run'");
                        task.setProgress(TaskSeriesManager.PROGRESS_READY);
                        //Mark the delivery file as processed
                        DeliveryDataType.setProcessDone(fileData);
                    }
                }
            } else if (optionType.equals("OrbitRun")) {
                //Create Orbit Run
                OptionCreate.processTask(controlCenter, panoramaV, fileData, directory, statusList, publisherName, pm);
                // The same outcome rules apply as in the export path above.
                if (pm.shouldCancel()) {
                    Message.print("OptionTask", "Cancelled 'Create Orbit Run'");
                    task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
                } else {
                    if (statusList.size() != 0) {
                        //There are errors in the process
                        Message.print("OptionTask", "Create Orbit Run failed");
                        task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
                        //Show the status detail messages into the console
                        for (int i = 0; i < statusList.size(); i++) {
                            Status status = statusList.get(i);
                            Message.print("OptionTask", "Detail ERROR : " + status.getDetail());
                        }
                    } else {
                        //The task of import has been executed successfully
                        Message.print("OptionTask", "Successfully 'Create Orbit Run'");
                        task.setProgress(TaskSeriesManager.PROGRESS_READY);
                        //Mark the delivery file as processed
                        DeliveryDataType.setProcessDone(fileData);
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including one thrown from the option processing, sets PROGRESS_ERROR,
            // not FAILED.
            Message.printError("OptionTask", ex, "Error while process task '" + task.getTaskType() + "'");
            task.setProgress(TaskSeriesManager.PROGRESS_ERROR);
        }
    }

}
