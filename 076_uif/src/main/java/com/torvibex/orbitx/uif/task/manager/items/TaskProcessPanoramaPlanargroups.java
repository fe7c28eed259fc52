package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes task ProcessPanoramaPlanargroups
 */
public final class TaskProcessPanoramaPlanargroups {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description9", "Process Panorama Planargroups");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;


    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskProcessPanoramaPlanargroups(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a ProcessPanoramaPlanargroups task
     *
     * @param description
     * @param item
     * @param value
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object value, Date arrDate) {

        // value must be an Object[] whose first entry is an Integer. A null entry throws
        // NullPointerException at intValue below.
        Object[] tab = (Object[]) value;
        Integer jpegQuality = (Integer) tab[0];
        String id = taskSeriesManager.getNextId();
        //get date
        String date = TaskSeriesManager.DATEFORMAT.format(arrDate);
        ImportTask importTask = new ImportTask(id, description, "Process_Panorama_Planargroups", item, date);
        // The quality is stored as decimal text; for example, 85 becomes "85".
        importTask.setJpegQuality(jpegQuality.intValue() + "");

        Message.print("TaskProcessPanoramaPlanargroups", "Touch a task (type :" + importTask.getType() + ")");

        boolean save = false;
        ArrayList taskList = taskSeriesManager.getImportTasks();

        for (int i = 0; i < taskList.size(); ++i) {
            ImportTask task = (ImportTask) taskList.get(i);
            // On a match the stored JPEG quality is kept rather than replaced by the new one, and
            // null is returned instead of an id.
            if (TaskSeriesManager.sameImportTask(importTask, task, true)) {
                save = true;
                break;
            }
        }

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
