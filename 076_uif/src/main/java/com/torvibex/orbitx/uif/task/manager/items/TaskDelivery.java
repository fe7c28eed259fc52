package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Task for Delivery.
 */
public final class TaskDelivery {
    /** Title used when displaying description. */
    private static final String title = Settings.getLanguage("task_manager.description6", "Delivery");

    /** Series manager. */
    private TaskSeriesManager seriesManager;

    /**
     * Constructor.
     *
     * @param seriesManager Manager of series
     */
    public TaskDelivery(final TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save the task to execute.
     *
     * @param type Type of the file selected during the wizard.
     * @param version Version of the file selected during the wizard.
     * @param executeDate Date to execute.
     * @return id of the task saved if successfully saved or null if not.
     */
    public final String saveTask(final String type, final String version, final Date executeDate) {
        // No value is taken, so whether a task already exists depends only on sameImportTask and
        // the location path.
        final String newImportTaskId = seriesManager.getNextId();
        final String date_format = TaskSeriesManager.DATEFORMAT.format(executeDate);
        final ImportTask newImportTaskFile = new ImportTask(newImportTaskId, type, "Delivery", version, date_format);

        Message.print("TaskDelivery", "Touch a task (type :" + newImportTaskFile.getType() + ")");

        final ArrayList<ImportTask> importTaskFiles = seriesManager.getImportTasks();
        for (int i = 0; i < importTaskFiles.size(); i++) {
            final ImportTask importTask = importTaskFiles.get(i);
            // Both sameImportTask and equal location file paths must hold before the new task is
            // dropped.
            if (TaskSeriesManager.sameImportTask(newImportTaskFile, importTask, true)) {
                final String locationOldTask = importTask.getLocationFile().getPath();
                final String locationNewTask = newImportTaskFile.getLocationFile().getPath();
                if (locationOldTask.equals(locationNewTask)) {
                    // it already exists
                    TaskSeriesManager.saveTasks(importTaskFiles);
                    // Null tells the caller nothing was added. The list is still written back
                    // unchanged.
                    return null;
                }
            }
        }

        // A new task is appended at the end, and the whole list is saved before its id is
        // returned.
        importTaskFiles.add(newImportTaskFile);
        TaskSeriesManager.saveTasks(importTaskFiles);
        return newImportTaskFile.getId();
    }

    /**
     * Get description of a task.
     *
     * @param task Task to get its description.
     * @return description.
     */
    public final String getTaskDescription(final ProcessTask task) {
        final ImportTask importTask = task.getImportTask();
        final File importTaskFile = importTask.getLocationFile();

        // get the returned file/folder name
        final String[] outputs = Files.split3(importTaskFile.getPath());
        // The split result must have at least two entries; index 1 is the name shown in the
        // description.
        final String file = outputs[1];
        return title + " with file '" + file + "'";
    }
}
