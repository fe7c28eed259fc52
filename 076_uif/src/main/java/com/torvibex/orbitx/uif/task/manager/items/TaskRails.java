package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Rails
 */
public final class TaskRails {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description24", "Analyze rails");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskRails(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Rails task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other type throws ClassCastException before
        // anything is saved. "Rails" is the type under which the task is stored. The result is
        // whatever saveSettings returns.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Rails",
                item, (String) settings, arrDate);
    }

    /**
     * Get the task description (task to display)
     *
     * @param task
     * @return string describing the task
     */
    public final String getTaskDescription(ProcessTask task) {
        // Uses the plain description helper, not the Run variant of the processing tasks. The
        // label is resolved once, when the class loads.
        return TaskSeriesManager.getTaskDescription(task, description);
    }
}
