package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for importing point clouds into a Run
 *
 *
 * 
 */
public final class TaskImportPointCloud {

    /**
     * Description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description1", "Import Point Cloud");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for point cloud tasks
     *
     * @param seriesManager The manager that use this class to treat step by step
     * some points cloud works.
     */
    public TaskImportPointCloud(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param location The location of the point Cloud Location				
     * @param pointcloudFiles The point cloud files to import (a String array)
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String location, Object pointcloudFiles, Date dateProcess) {

        // pointcloudFiles must be a String array; null throws NullPointerException at
        // files.length, any other type ClassCastException.
        String[] files = (String[]) pointcloudFiles;


        ImportTask pointCloudTask = new ImportTask(seriesManager.getNextId(), name, "Import_PointCloud", location, TaskSeriesManager.DATEFORMAT.format(dateProcess));
        for (int i = 0; i < files.length; i++) {
            pointCloudTask.addPointcloudFile(files[i]);
        }
        Message.print("TaskImportPointCloud", "Touch a task (type :" + pointCloudTask.getType() + ")");
        ArrayList<ImportTask> tasks = seriesManager.getImportTasks();
        ArrayList<String> newPointCloudFiles = pointCloudTask.getPointcloudFiles();


        for (int i = 0; i < tasks.size(); i++) {
            ImportTask it = tasks.get(i);
            // For an equal stored task the file lists are merged instead of adding a second task.
            // Example: stored [a, b] plus new [b, c] gives [a, b, c].
            if (TaskSeriesManager.sameImportTask(pointCloudTask, it, true)) {
                ArrayList<String> pointcloudFiles1 = it.getPointcloudFiles();
                for (int j = 0; j < newPointCloudFiles.size(); j++) {
                    String nF = newPointCloudFiles.get(j);
                    // Checked against the growing list, so a name repeated among the new files is
                    // added once.
                    if (!pointcloudFiles1.contains(nF)) {
                        // The merge reaches the saved task only if getPointcloudFiles hands back
                        // the task's own list rather than a copy.
                        pointcloudFiles1.add(nF);
                    }
                }
                TaskSeriesManager.saveTasks(tasks);
                // Null is returned even when files were merged.
                return null;
            }
        }
        tasks.add(pointCloudTask);
        TaskSeriesManager.saveTasks(tasks);
        return pointCloudTask.getId();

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
