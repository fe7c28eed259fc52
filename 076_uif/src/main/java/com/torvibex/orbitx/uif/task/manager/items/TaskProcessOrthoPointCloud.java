package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes task ProcessOrthoPointCloud
 */
public final class TaskProcessOrthoPointCloud {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description17", "Process Ortho Point Cloud");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;


    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskProcessOrthoPointCloud(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a ProcessOrthoPointCloud task
     *
     * @param description
     * @param item
     * @param value
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object value, Date arrDate) {

        // value must be an Object[] holding the CRS, pixel size and colour mode as strings at
        // indexes 0 to 2. Any other element type throws ClassCastException.
        Object[] tab = (Object[]) value;
        String crs = (String) tab[0];
        String pixelSize = (String) tab[1];
        String colorBy = (String) tab[2];

        String id = taskSeriesManager.getNextId();
        //get date
        String date = TaskSeriesManager.DATEFORMAT.format(arrDate);
        ImportTask importTask = new ImportTask(id, description, "Process_Ortho_PointCloud", item, date);
        importTask.setCRS(crs);
        importTask.setPixelSize(pixelSize);
        importTask.setColorBy(colorBy);

        Message.print("TaskProcessOrthoPointCloud", "Touch a task (type :" + importTask.getType() + ")");

        boolean save = false;
        ArrayList taskList = taskSeriesManager.getImportTasks();

        for (int i = 0; i < taskList.size(); ++i) {
            ImportTask task = (ImportTask) taskList.get(i);
            // Tasks that differ only in colorBy stay separate entries. getColorBy is called on the
            // stored task, so every stored task that reaches this check needs a non-null colour
            // mode.
            if (TaskSeriesManager.sameImportTask(importTask, task, true) &&
                    task.getColorBy().equals(importTask.getColorBy())) {
                save = true;
                break;
            }
        }

        // A matching task is not updated: the new CRS and pixel size are discarded and null is
        // returned.
        if (!save) {
            taskList.add(importTask);
        }

        // The list is saved whether or not a task was added.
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
