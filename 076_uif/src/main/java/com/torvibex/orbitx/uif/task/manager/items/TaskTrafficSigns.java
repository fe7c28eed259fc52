package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Traffic_Signs
 */
public final class TaskTrafficSigns {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description22", "Analyze traffic signs");

    /*
    * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskTrafficSigns(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Traffic Signs task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other object throws ClassCastException before
        // saving. "Traffic_Signs" is the type under which the task is stored. saveSettings
        // supplies the returned value.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Traffic_Signs",
                item, (String) settings, arrDate);
    }

    /**
     * Get the task description (task to display)
     *
     * @param task
     * @return string describing the task
     */
    public final String getTaskDescription(ProcessTask task) {
        // Uses the plain description helper, not the Run variant. The static label is read once,
        // at class load, and never refreshed.
        return TaskSeriesManager.getTaskDescription(task, description);
    }
}
