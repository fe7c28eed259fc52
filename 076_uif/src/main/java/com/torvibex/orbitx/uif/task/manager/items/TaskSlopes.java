package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Slopes
 */
public final class TaskSlopes {
/**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description13", "Calculating slopes");
    /*
    * Instance of the task series manager for save and manage tasks
    */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskSlopes(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Slope task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other object throws ClassCastException before
        // anything is saved. "Slopes" sets the stored task type. The method returns whatever
        // saveSettings returns.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Slopes",
                item, (String) settings, arrDate);
    }

    /**
     * Get the task description (task to display)
     *
     * @param task
     * @return string describing the task
     */
    public final String getTaskDescription(ProcessTask task) {
        // Uses the plain description helper rather than the Run variant. The static label is fixed
        // once the class has loaded.
        return TaskSeriesManager.getTaskDescription(task, description);
    }
}
