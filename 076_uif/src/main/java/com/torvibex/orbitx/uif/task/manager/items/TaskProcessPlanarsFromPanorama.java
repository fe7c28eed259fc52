package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes task Process Planars from panorama
 */
public final class TaskProcessPlanarsFromPanorama {
    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description30", "Process Planars from Panorama");
    /*
    * Instance of the task series manager for save and manage tasks
    */
    private TaskSeriesManager taskSeriesManager;

    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskProcessPlanarsFromPanorama(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a Process planars from panorama task
     *
     * @param description
     * @param item
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Date arrDate) {
        // The saved task uses the caller's description. The localized static label serves only for
        // display.
        String id = taskSeriesManager.getNextId();
        //get date
        String date = TaskSeriesManager.DATEFORMAT.format(arrDate);
        ImportTask importTask = new ImportTask(id, description, "Process_Planars_From_Panorama", item, date);

        Message.print("TaskProcessPlanarsFromPanorama", "Touch a task (type :" + importTask.getType() + ")");

        boolean save = false;
        ArrayList taskList = taskSeriesManager.getImportTasks();

        for (int i = 0; i < taskList.size(); ++i) {
            ImportTask task = (ImportTask) taskList.get(i);
            // A match adds nothing and leaves the stored task as it is. The method then returns
            // null rather than an id.
            if (TaskSeriesManager.sameImportTask(importTask, task, true)) {
                save = true;
                break;
            }
        }

        if (!save) {
            taskList.add(importTask);
        }

        // The list is written even when nothing changed.
        TaskSeriesManager.saveTasks(taskList);
        return save ? null : importTask.getId();
    }

    /**
     * Get the task description (task to display)
     *
     * @param task
     * @return string describing the task
     */
    public final String getTaskDescription(ProcessTask task) {
        return TaskSeriesManager.getTaskDescriptionRun(task, description);
    }

}
