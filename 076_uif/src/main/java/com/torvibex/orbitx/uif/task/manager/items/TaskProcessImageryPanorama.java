/*
 * Builds a stored task for a panorama imagery job from an array of positional values, then merges
 * it into the task list held by the shared TaskSeriesManager and saves that list. saveTask unpacks
 * the values into an ImportTask as strings. If an existing task matches, that task's settings are
 * overwritten; otherwise the new task is appended. getTaskDescription turns a ProcessTask into
 * display text using the localized label.
 */
package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Describes task Process Imagery Panorama
 */
public final class TaskProcessImageryPanorama {

    /**
     * Description for process task
     */
    private final static String description = Settings.getLanguage("task_manager.description2", "Optimize Imagery");

    /*
     * Instance of the task series manager for save and manage tasks
     */
    private TaskSeriesManager taskSeriesManager;


    /**
     * Constructor
     *
     * @param taskSeriesManager
     */
    public TaskProcessImageryPanorama(TaskSeriesManager taskSeriesManager) {
        this.taskSeriesManager = taskSeriesManager;
    }

    /**
     * Save a "Process Imagery Panorama" task
     *
     * @param description
     * @param item
     * @param type
     * @param value
     * @param arrDate
     * @return id of task
     */
    public final String saveTask(String description, String item, String type, Object value, Date arrDate) {

        // value must be an Object[] with at least nine entries in this fixed order. A wrong type
        // at any index throws ClassCastException, and a null at index 1, 2, 3 or 5 throws
        // NullPointerException when it is unboxed or read.
        Object[] args = (Object[]) value;
        String directory = (String) args[0];
        boolean imagery = (Boolean) args[1];
        boolean applyBlurring = (Boolean) args[2];
        boolean applyImageSegmentations = (Boolean) args[3];
        String mask = (String) args[4];
        Integer jpegQuality = (Integer) args[5];
        String resolution = (String) args[6];
        String color = (String) args[7];
        String transparency = (String) args[8];

        // The id is taken before the duplicate check, so when a matching task is found this id is
        // left unused.
        String id = taskSeriesManager.getNextId();
        //get date
        String date = TaskSeriesManager.DATEFORMAT.format(arrDate);
        ImportTask importTask = new ImportTask(id, description, item, type, date);
        importTask.setValue(directory);
        // Flags and quality are stored as text, so true becomes "true" and a quality of 85 becomes
        // "85".
        importTask.setImagery(imagery + "");
        importTask.setApplyBlurring(applyBlurring + "");
        importTask.setApplyImageSegmentations(applyImageSegmentations + "");
        importTask.setApplyMask(mask);
        importTask.setJpegQuality(jpegQuality.intValue() + "");
        importTask.setResolution(resolution);
        importTask.setColor(color);
        importTask.setTransparency(transparency);

        Message.print("TaskProcessImageryPanorama", "Touch a task (type :" + importTask.getType() + ")");

        boolean save = false;
        ArrayList taskList = taskSeriesManager.getImportTasks();

        for (int i = 0; i < taskList.size(); ++i) {
            ImportTask task = (ImportTask) taskList.get(i);
            // Only the first matching task is updated. It keeps its own id, description and date,
            // and only its settings are replaced.
            if (TaskSeriesManager.sameImportTask(importTask, task, true)) {
                task.setValue(importTask.getValue());
                task.setImagery(importTask.getImagery());
                task.setApplyBlurring(importTask.getApplyBlurring());
                task.setApplyMask(importTask.getApplyMask());
                task.setJpegQuality(importTask.getJpegQuality());
                task.setResolution(importTask.getResolution());
                task.setApplyImageSegmentations(importTask.getApplyImageSegmentations());
                task.setColor(importTask.getColor());
                task.setTransparency(importTask.getTransparency());
                save = true;
                break;
            }
        }

        if (!save) {
            taskList.add(importTask);
        }

        // The list is saved in both cases, so an update to an existing task is persisted as well.
        TaskSeriesManager.saveTasks(taskList);
        // Returns null when an existing task was updated and the new id when a task was added,
        // which lets callers tell the two cases apart.
        return save ? null : importTask.getId();
    }

    /**
     * Get the task description (task to display)
     *
     * @param task
     * @return string describing the task
     */
    public final String getTaskDescription(ProcessTask task) {
        // Formats with this class's localized label, not with the description passed to saveTask.
        return TaskSeriesManager.getTaskDescriptionRunAndImageDir(task, description);
    }
}
