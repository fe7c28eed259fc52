package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Ruttings
 */
public final class TaskRutting {
    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description15", "Rutting");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskRutting(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Rutting task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other type throws ClassCastException before
        // saving. "Rutting" is the type the task is stored under. The return value is whatever
        // saveSettings gives back.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Rutting", item, (String) settings, arrDate);
    }

    /**
     * Get the task description (task to display)
     *
     * @param task
     * @return string describing the task
     */
    public final String getTaskDescription(ProcessTask task) {
        // Uses the plain description helper, not the Run variant. The label was localized once,
        // when the class loaded.
        return TaskSeriesManager.getTaskDescription(task, description);
    }
}
