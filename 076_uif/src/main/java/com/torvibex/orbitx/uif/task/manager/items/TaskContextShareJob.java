package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for ContextShare Job.
 */
public final class TaskContextShareJob {
    /** Title used when displaying description. */
    private static final String title = Settings.getLanguage("task_manager.description27", "ContextShare Job");

    /** Series manager. */
    private TaskSeriesManager seriesManager;

    /**
     * Constructor.
     *
     * @param seriesManager Manager of series
     */
    public TaskContextShareJob(final TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save the task to execute.
     *
     * @param type Type of the file selected during the wizard.
     * @param version Version of the file selected during the wizard.
     * @param value Value to save.
     * @param executeDate Date to execute.
     * @return id of the task saved if successfully saved or null if not.
     */
    public final String saveTask(final String type, final String version, final Object value, final Date executeDate) {
        // Value must be a String[] holding the cid, then the action. A shorter array throws
        // ArrayIndexOutOfBoundsException.
        final String[] values = (String[]) value;
        final String cid = values[0];
        final String action = values[1];

        final String newImportTaskId = seriesManager.getNextId();
        final String date_format = TaskSeriesManager.DATEFORMAT.format(executeDate);
        final ImportTask newImportTaskFile = new ImportTask(newImportTaskId, type, "ContextShareJob", version, date_format);
        // The cid is stored as the task name, which is what the description later shows.
        newImportTaskFile.setName(cid);
        newImportTaskFile.setAction(action);

        Message.print("TaskContextShareJob", "Touch a task (type :" + newImportTaskFile.getType() + ")");

        final ArrayList<ImportTask> importTaskFiles = seriesManager.getImportTasks();
        for (int i = 0; i < importTaskFiles.size(); i++) {
            final ImportTask importTask = importTaskFiles.get(i);
            // A task counts as already present only when sameImportTask matches and both location
            // file paths are equal.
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
     * Get the description of the task to process.
     *
     * @param task task to process
     * @return the description of the task to process.
     */
    public final String getTaskDescription(final ProcessTask task) {
        final ImportTask importTask = task.getImportTask();
        final String container = importTask.getName();
        final String action = importTask.getAction();
        // For example, cid "c42" with action "start" gives "ContextShare Job : c42 (start)".
        return title + " : " + container + " (" + action + ")";
    }
}
