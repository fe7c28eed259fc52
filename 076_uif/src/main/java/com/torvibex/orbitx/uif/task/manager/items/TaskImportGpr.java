package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for importing Gpr into a Run
 *
 *  
 */
public final class TaskImportGpr{

    /**
     * Description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description14", "Import GPR");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for import GPR tasks
     *
     * @param seriesManager The manager that use this class to treat step by step some imagery works.
     */
    public TaskImportGpr(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param locationFile The location of the file to add
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String locationFile, Date dateProcess) {        
        // getNextId runs before the duplicate test, so it is called even when null is returned.
        ImportTask impOrtoTask = new ImportTask(seriesManager.getNextId(), name, "Import_Gpr", locationFile, TaskSeriesManager.DATEFORMAT.format(dateProcess));

        Message.print("TaskImportGpr", "Touch a task (type :" + impOrtoTask.getType() + ")");
        ArrayList<ImportTask> tasks = seriesManager.getImportTasks();

        for (int i = 0; i < tasks.size(); i++) {
            // An equal stored task wins: the new one is dropped and none of its fields are copied
            // over.
            if (TaskSeriesManager.sameImportTask(impOrtoTask, tasks.get(i), true)) {
                TaskSeriesManager.saveTasks(tasks);
                // Null tells the caller an equal task was already stored; the list is saved either
                // way.
                return null;
            }
        }
        // Appended at the end, so the stored order follows the order of saving.
        tasks.add(impOrtoTask);
        TaskSeriesManager.saveTasks(tasks);
        return impOrtoTask.getId();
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
