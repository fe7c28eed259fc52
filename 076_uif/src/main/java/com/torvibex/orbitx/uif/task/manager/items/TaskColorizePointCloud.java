package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for Colorize Point Cloud.
 */
public final class TaskColorizePointCloud {
    /** Title used when displaying description. */
    private static final String title = Settings.getLanguage("task_manager.description16", "Colorize Point Cloud");

    /** Series manager. */
    private TaskSeriesManager seriesManager;

    /**
     * Constructor.
     *
     * @param seriesManager Manager of series
     */
    public TaskColorizePointCloud(final TaskSeriesManager seriesManager) {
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
        // Value must be an Object[] of at least four Strings, in order: colour-by mode, value to
        // compare, mask file, mask colour. A null entry passes the casts.
        final String colorBy = (String) ((Object[]) value)[0];
        final String valueToCompare = (String) ((Object[]) value)[1];
        final String maskFile = (String) ((Object[]) value)[2];
        final String maskColor = (String) ((Object[]) value)[3];

        final String newImportTaskId = seriesManager.getNextId();
        final String date_format = TaskSeriesManager.DATEFORMAT.format(executeDate);
        final ImportTask newImportTaskFile = new ImportTask(newImportTaskId, type, "Colorize_PointCloud", version, date_format);
        newImportTaskFile.setColorBy(colorBy);
        newImportTaskFile.setValue(valueToCompare);
        newImportTaskFile.setMaskFile(maskFile);
        newImportTaskFile.setMaskColor(maskColor);

        Message.print("TaskColorizePointCloud", "Touch a task (type :" + newImportTaskFile.getType() + ")");

        final ArrayList<ImportTask> importTaskFiles = seriesManager.getImportTasks();
        for (int i = 0; i < importTaskFiles.size(); i++) {
            final ImportTask importTask = importTaskFiles.get(i);
            // Here sameImportTask alone marks a duplicate, with no location comparison. Differing
            // mask or colour settings do not add a second task unless sameImportTask tells them
            // apart.
            if (TaskSeriesManager.sameImportTask(newImportTaskFile, importTask, true)) {
                // it already exists
                TaskSeriesManager.saveTasks(importTaskFiles);
                // Null tells the caller nothing was added. The list is still written back
                // unchanged.
                return null;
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
        // Uses the run-based description format with this item's title.
        return TaskSeriesManager.getTaskDescriptionRun(task, title);
    }
}
