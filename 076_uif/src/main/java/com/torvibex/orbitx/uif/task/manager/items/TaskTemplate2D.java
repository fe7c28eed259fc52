package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Template_2D
 */
public final class TaskTemplate2D {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description23", "Analyze template 2D");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskTemplate2D(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Template 2D task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other type throws ClassCastException before
        // saving. "Template_2D" is the type under which the task is stored. The result comes
        // straight from saveSettings.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Template_2D",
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
