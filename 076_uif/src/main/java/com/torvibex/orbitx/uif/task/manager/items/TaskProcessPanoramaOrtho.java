package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes task ProcessPanoramaOrtho
 */
public final class TaskProcessPanoramaOrtho {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description10", "Process Panorama Ortho");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;


    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskProcessPanoramaOrtho(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a ProcessPanoramaOrtho task
     *
     * @param description
     * @param item
     * @param value
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, Object value, Date arrDate) {
        // value must be an Object[] with the action, CRS, pixel size and radius as strings at
        // indexes 0 to 3. Any other element type throws ClassCastException.
        Object[] tab = (Object[]) value;
        String action = (String) tab[0];
        String crs = (String) tab[1];
        String pixelSize = (String) tab[2];
        String radius = (String) tab[3];
        // The id is drawn before the duplicate check, so it is taken even when null is returned.
        String id = taskSeriesManager.getNextId();
        //get date
        String date = TaskSeriesManager.DATEFORMAT.format(arrDate);
        ImportTask importTask = new ImportTask(id, description, "Process_Panorama_Ortho", item, date);
        importTask.setAction(action);
        importTask.setCRS(crs);
        importTask.setPixelSize(pixelSize);
        importTask.setRadius(radius);


        Message.print("TaskProcessPanoramaOrtho", "Touch a task (type :" + importTask.getType() + ")");

        boolean save = false;
        ArrayList taskList = taskSeriesManager.getImportTasks();

        for (int i = 0; i < taskList.size(); ++i) {
            ImportTask task = (ImportTask) taskList.get(i);
            // On a match the stored task keeps its own action, CRS, pixel size and radius. The new
            // values are dropped and null is returned.
            if (TaskSeriesManager.sameImportTask(importTask, task, true)) {
                save = true;
                break;
            }
        }

        if (!save) {
            taskList.add(importTask);
        }

        // The list is written back even when it is unchanged.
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
