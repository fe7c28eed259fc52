package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for exporting part of a run into a new one to allowing a cutting into independent localization.
 *
 *
 */
public final class TaskExportPartAsNewRun {

    /**
     * Description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description5", "Export Part from");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for export part tasks
     *
     * @param seriesManager The manager that use this class to treat step by step some imagery works.
     */
    public TaskExportPartAsNewRun(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param run The Run file to split
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String run, Date dateProcess) {
        // getNextId is called before the duplicate check, so it runs even when the method ends up
        // returning null.
        ImportTask pointCloudTask = new ImportTask(seriesManager.getNextId(), name, "Export_Part_As_New_Run", run,TaskSeriesManager.DATEFORMAT.format(dateProcess));
        Message.print("TaskExportPartAsNewRun", "Touch a task (type :" + pointCloudTask.getType() + ")");
        ArrayList<ImportTask> tasks = seriesManager.getImportTasks();

        for (int i = 0; i < tasks.size(); i++) {
            ImportTask it = tasks.get(i);
            // A match needs both sameImportTask and the exact same location path string, so the
            // same run written as a different path counts as a new task.
            if (TaskSeriesManager.sameImportTask(pointCloudTask, it, true) && it.getLocationFile().getPath().equals(pointCloudTask.getLocationFile().getPath())) {
                TaskSeriesManager.saveTasks(tasks);
                // Null tells the caller nothing was added; the list is still written back
                // unchanged.
                return null;
            }
        }
        tasks.add(pointCloudTask);
        TaskSeriesManager.saveTasks(tasks);
        return pointCloudTask.getId();
    }

    /**
     * Get the description of this task
     *
     * @param t The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        ImportTask it = t.getImportTask();
        String[] name = Files.split3(it.getLocationFile().getPath());
        // Element 1 of Files.split3 is quoted, so split3 must give at least two parts for every
        // stored path.
        return description + " with file '" + name[1] + "'";
    }
}
