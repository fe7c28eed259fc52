package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task which detect objects in point cloud according to annotations and trace
 * them on objects and annotations layer.
 *
 *
 */
public final class TaskPointCloudDetection {

    /**
     * Description of this task in the task manager
     */
    private static final String description = Settings.getLanguage("task_manager.description36", "Analyze Point Cloud to Objects");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for points cloud detection tasks
     *
     * @param seriesManager The manager that use this class to treat step by
     * step some imagery works.
     */
    public TaskPointCloudDetection(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param run The GProject run which contain the point cloud to process
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String run, Date dateProcess) {
        // getNextId is called before the duplicate check, so it runs even when null is returned.
        ImportTask pointCloudDetectionTask = new ImportTask(seriesManager.getNextId(), name, "Point_Cloud_Detection", run, TaskSeriesManager.DATEFORMAT.format(dateProcess));
        Message.print("TaskPointCloudDetection", "Touch a task (type :" + pointCloudDetectionTask.getType() + ")");
        ArrayList<ImportTask> tasks = seriesManager.getImportTasks();

        for (int i = 0; i < tasks.size(); i++) {
            // The first equal task ends the loop and stays as stored; the new task is dropped.
            if (TaskSeriesManager.sameImportTask(pointCloudDetectionTask, tasks.get(i), true)) {
                TaskSeriesManager.saveTasks(tasks);
                // Null tells the caller nothing was added; the list is written back either way.
                return null;
            }
        }
        tasks.add(pointCloudDetectionTask);
        TaskSeriesManager.saveTasks(tasks);
        return pointCloudDetectionTask.getId();
    }

    /**
     * Get the description of this task
     *
     * @param t The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        // The only saver here whose description comes from getTaskDescriptionDetector.
        return TaskSeriesManager.getTaskDescriptionDetector(t, description);
    }
}
