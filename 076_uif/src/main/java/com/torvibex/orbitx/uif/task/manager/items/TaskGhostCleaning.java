package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Task for cleaning unused files not referenced in the regular process.
 *
 *
 */
public final class TaskGhostCleaning {

    /**
     * Description of this task in the process manager
     */
    private static final String description = Settings.getLanguage("task_manager.description8", "Ghost Cleaning");
    private TaskSeriesManager seriesManager;

    public TaskGhostCleaning(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param locationFile The location of the file to add
     * @param sourceDirectory The directory where put the new files
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String locationFile, Object sourceDirectory, Date dateProcess) {
        // sourceDirectory must be a String or null, else ClassCastException. Creating and storing
        // the task is left to TaskSeriesManager.saveSettings under the type tag GhostCleaning.
        return TaskSeriesManager.saveSettings(seriesManager, name, "GhostCleaning", locationFile, (String) sourceDirectory, dateProcess);
    }

    /**
     * Get the description of this task
     *
     * @param t The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        // Uses the plain getTaskDescription rather than the run-based getTaskDescriptionRun.
        return TaskSeriesManager.getTaskDescription(t, description);
    }
}
