package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for context insights.
 */
public final class TaskContextInsights {
    /** Title used when displaying description. */
    private static final String title = Settings.getLanguage("task_manager.description34", "Start Context Insights detector");

    /** Series manager. */
    private TaskSeriesManager seriesManager;

    /**
     * Constructor.
     *
     * @param seriesManager Manager of series
     */
    public TaskContextInsights(final TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save the task to execute.
     *
     * @param type Type of the file selected during the wizard.
     * @param version Version of the file selected during the wizard.
     * @param executeDate Date to execute.
     * @return id of the task saved.
     */
    public final String saveTask(final String type, final String version, final Date executeDate) {
        // No value is taken and no duplicate check is made, so every call appends a new task, even
        // one identical to an existing task.
        final String newImportTaskId = seriesManager.getNextId();
        final String date_format = TaskSeriesManager.DATEFORMAT.format(executeDate);
        final ImportTask newImportTaskFile = new ImportTask(newImportTaskId, type, "ContextInsights", version, date_format);

        Message.print("TaskContextInsights", "Touch a task (type :" + newImportTaskFile.getType() + ")");

        final ArrayList<ImportTask> importTaskFiles = seriesManager.getImportTasks();
        importTaskFiles.add(newImportTaskFile);
        TaskSeriesManager.saveTasks(importTaskFiles);
        // The id is always returned; this method never returns null.
        return newImportTaskFile.getId();
    }

    /**
     * Get description of a task.
     *
     * @param task Task to get its description.
     * @return description.
     */
    public final String getTaskDescription(final ProcessTask task) {
        // Uses the detector description format with this item's title.
        return TaskSeriesManager.getTaskDescriptionDetector(task, title);
    }
}
