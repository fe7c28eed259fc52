package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Task which analyzes poles
 *
 * 
 */
public final class TaskPoles {

    /**
     * The description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description21", "Analyze poles");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for pole tasks
     *
     * @param seriesManager The manager that use this class to treat step by
     * step some imagery works.
     */
    public TaskPoles(TaskSeriesManager seriesManager) {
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
        // the task is left to TaskSeriesManager.saveSettings under the type tag Poles.
        return TaskSeriesManager.saveSettings(seriesManager, name, "Poles", locationFile, (String) sourceDirectory, dateProcess);
    }

    /**
     * Get the description of this task
     *
     * @param t The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        // Uses the plain getTaskDescription rather than the run-based one.
        return TaskSeriesManager.getTaskDescription(t, description);
    }
}
