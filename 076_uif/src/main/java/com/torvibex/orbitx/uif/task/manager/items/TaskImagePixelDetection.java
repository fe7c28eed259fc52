package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task which detect object according to annotations 
 *
 *
 * 
 */
public final class TaskImagePixelDetection {

    /**
     * The description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description28", "Analyze Image Annotations to Objects");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for Pixel detection tasks
     *
     * @param seriesManager The manager that use this class to treat step by step some imagery works.
     */
    public TaskImagePixelDetection(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param run The GProject run which contain the image to rectify
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String run, Date dateProcess) {
        // The ID is requested before any lookup, so getNextId runs on the duplicate path too.
        ImportTask pixelDetectionTask = new ImportTask(seriesManager.getNextId(), name, "Image_Pixel_Detection", run, TaskSeriesManager.DATEFORMAT.format(dateProcess));
        // Logged on both paths, including when the task is not added.
        Message.print("TaskImagePixelDetection", "Touch a task (type :" + pixelDetectionTask.getType() + ")");
        ArrayList<ImportTask> tasks = seriesManager.getImportTasks();

        for (int i = 0; i < tasks.size(); i++) {
            // Only the first equal task matters, and it is left exactly as stored.
            if (TaskSeriesManager.sameImportTask(pixelDetectionTask, tasks.get(i), true)) {
                TaskSeriesManager.saveTasks(tasks);
                // Null signals a duplicate; the unchanged list is still written back through
                // saveTasks.
                return null;
            }
        }
        tasks.add(pixelDetectionTask);
        TaskSeriesManager.saveTasks(tasks);
        return pixelDetectionTask.getId();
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
