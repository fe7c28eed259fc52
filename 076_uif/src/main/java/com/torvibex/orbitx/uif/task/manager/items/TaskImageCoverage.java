package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task which compute the covering of the ground by rectified images
 *
 *
 * 
 */
public final class TaskImageCoverage {

    /**
     * The description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description29", "Analyze Image Coverage");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for image coverage tasks
     *
     * @param seriesManager The manager that use this class to treat step by step some imagery works.
     */
    public TaskImageCoverage(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param run The GProject run which contain the image objects
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String run, Date dateProcess) {
        // getNextId is called before the duplicate check, so it runs even when null is returned.
        ImportTask pixelDetectionTask = new ImportTask(seriesManager.getNextId(), name, "Image_Coverage", run, TaskSeriesManager.DATEFORMAT.format(dateProcess));
        Message.print("TaskImageCoverage", "Touch a task (type :" + pixelDetectionTask.getType() + ")");
        ArrayList<ImportTask> tasks = seriesManager.getImportTasks();

        for (int i = 0; i < tasks.size(); i++) {
            // The first task sameImportTask finds equal ends the loop; unlike
            // TaskExportPartAsNewRun, the location path is not compared separately.
            if (TaskSeriesManager.sameImportTask(pixelDetectionTask, tasks.get(i), true)) {
                TaskSeriesManager.saveTasks(tasks);
                // Null means an equal task was already stored and nothing was added; callers must
                // test for it before using the ID.
                return null;
            }
        }
        // New tasks go to the end of the list, after every stored one.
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
