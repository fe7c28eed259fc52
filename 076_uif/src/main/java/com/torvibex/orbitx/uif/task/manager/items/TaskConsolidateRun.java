package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Task for consolidating original run.
 */
public final class TaskConsolidateRun {
    /** Title used when displaying description. */
    private static final String title = Settings.getLanguage("task_manager.description4", "Consolidate original Run");

    /** Series manager. */
    private TaskSeriesManager seriesManager;

    /**
     * Constructor.
     *
     * @param seriesManager Manager of series
     */
    public TaskConsolidateRun(final TaskSeriesManager seriesManager) {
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
        // Value must be a String[] of at least four entries, in order: new location, archive flag,
        // remove flag, move-images flag. The flags stay as strings.
        final String newLocation = ((String[]) value)[0];
        final String archiveOriginalRun = ((String[]) value)[1];
        final String removeOriginalRun = ((String[]) value)[2];
        final String moveImages = ((String[]) value)[3];

        final String newImportTaskId = seriesManager.getNextId();
        final String date_format = TaskSeriesManager.DATEFORMAT.format(executeDate);
        final ImportTask newImportTaskFile = new ImportTask(newImportTaskId, type, "Consolidate_Run", version, date_format);
        newImportTaskFile.setNewLocation(newLocation);
        newImportTaskFile.setArchiveOriginalRun(archiveOriginalRun);
        newImportTaskFile.setRemoveOriginalRun(removeOriginalRun);
        newImportTaskFile.setMoveImages(moveImages);

        Message.print("TaskConsolidateRun", "Touch a task (type :" + newImportTaskFile.getType() + ")");

        final ArrayList<ImportTask> importTaskFiles = seriesManager.getImportTasks();
        for (int i = 0; i < importTaskFiles.size(); i++) {
            final ImportTask importTask = importTaskFiles.get(i);
            if (TaskSeriesManager.sameImportTask(newImportTaskFile, importTask, true)) {
                final String locationOldTask = importTask.getNewLocation();
                final String locationNewTask = newImportTaskFile.getNewLocation();
                // A null new location on either side never counts as a match, so such a task is
                // always added, even beside an identical one.
                if (locationOldTask != null && locationNewTask != null && locationOldTask.equals(locationNewTask)) {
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
        // The run file must have a parent folder, and the task must have a non-null new location;
        // otherwise this throws.
        final File runOriginalFolder = task.getRunFile().getParentFile();
        final ImportTask importTask = task.getImportTask();
        final File originalImportFolder2 = new File(importTask.getNewLocation());
        // For example, run file /data/run01/a.run with new location /archive/run01b gives
        // "Consolidate original Run 'run01' to 'run01b'".
        return title + " '" + runOriginalFolder.getName() + "' to '" + originalImportFolder2.getName() + "'";
    }
}
