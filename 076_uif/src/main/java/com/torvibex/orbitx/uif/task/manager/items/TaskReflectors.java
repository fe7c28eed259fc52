package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Reflectors
 */
public final class TaskReflectors {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description32", "Analyze reflectors");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskReflectors(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Reflectors task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other object throws ClassCastException before
        // saving. "Reflectors" is the type under which the task is stored. saveSettings supplies
        // the returned value.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Reflectors",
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
        // at class load, so later language changes do not reach it.
        return TaskSeriesManager.getTaskDescription(task, description);
    }
}
