package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Describes task Trees
 */
public final class TaskTrees {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description20", "Analyze trees");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;


    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskTrees(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Trees task
     *
     * @param description
     * @param item
     * @param settings
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object settings, Date arrDate) {
        // settings must be a String or null; any other type throws ClassCastException before
        // saving. "Trees" is the type the task is stored under. The method returns whatever
        // saveSettings returns.
        return TaskSeriesManager.saveSettings(taskSeriesManager, description, "Trees",
                item, (String) settings, arrDate);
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
