package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task which apply some optimization process on a run 
 * (ex: create object tile file for display in earth)
 *
 *
 * 
 */
public final class TaskOptimizeRun {

    /**
     * Description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description18", "Import & Process Run");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for run optimization tasks.
     *
     * @param seriesManager The manager that use this class to treat step by
     * step some imagery works.
     */
    public TaskOptimizeRun(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param target the location of the gprojectfile to process
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String target, Date dateProcess) {

        // getNextId is called before the lookup, so it runs even when null is returned.
        ImportTask iot = new ImportTask(this.seriesManager.getNextId(), name, "Optimize_Run", target, TaskSeriesManager.DATEFORMAT.format(dateProcess));

        Message.print("TaskOptimizeRun", "Touch a task (type :" + iot.getType() + ")");
        ArrayList<ImportTask> tasks = this.seriesManager.getImportTasks();
        for (int i = 0; i < tasks.size(); i++) {
            ImportTask it = tasks.get(i);
            // An equal stored task is kept as is; unlike TaskOptimizeAnnotations, nothing from the
            // new task is copied over.
            if (TaskSeriesManager.sameImportTask(iot, it, true)) {
                TaskSeriesManager.saveTasks(tasks);
                // Null means nothing was added; the list is still written through saveTasks.
                return null;
            }
        }
        // Only a new task is appended and has its ID returned.
        tasks.add(iot);
        TaskSeriesManager.saveTasks(tasks);
        return iot.getId();
    }

    /**
     * Get the description of this task
     *
     * @param t The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        return TaskSeriesManager.getTaskDescriptionRun(t, description);
    }
}
