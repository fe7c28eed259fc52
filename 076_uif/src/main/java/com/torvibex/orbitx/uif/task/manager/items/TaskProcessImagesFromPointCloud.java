package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes task Process Images from Point Cloud
 */
public final class TaskProcessImagesFromPointCloud {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description33", "Process Images from Point Cloud");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;


    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskProcessImagesFromPointCloud(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a "Process Images from Point Cloud" task
     *
     * @param description
     * @param item
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Date arrDate) {

        // The saved task carries the caller's description. The localized static label is only used
        // when the task is displayed.
        String id = taskSeriesManager.getNextId();
        //get date
        String date = TaskSeriesManager.DATEFORMAT.format(arrDate);
        // The task type name is fixed here, so the caller supplies only the description and item.
        ImportTask importTask = new ImportTask(id, description, "Process_Images_From_PointCloud", item, date);

        Message.print("TaskProcessImagesFromPointCloud", "Touch a task (type :" + importTask.getType() + ")");

        boolean save = false;
        ArrayList taskList = taskSeriesManager.getImportTasks();

        // A match leaves the stored task untouched. Nothing is added, and null is returned rather
        // than an id.
        for (int i = 0; i < taskList.size(); ++i) {
            ImportTask task = (ImportTask) taskList.get(i);
            if (TaskSeriesManager.sameImportTask(importTask, task, true)) {
                save = true;
                break;
            }
        }

        if (!save) {
            taskList.add(importTask);
        }

        // The list is written even when nothing was added.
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
