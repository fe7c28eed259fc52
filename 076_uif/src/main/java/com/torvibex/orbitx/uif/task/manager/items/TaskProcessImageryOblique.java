package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for processing oblique imagery.
 *
 * 
 */
public final class TaskProcessImageryOblique {

    /** Description of this task */
    private static final String description = Settings.getLanguage(
            "task_manager.description3", "Process Imagery (Oblique)");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for oblique imagery processing tasks.
     *
     * @param seriesManager
     *            The manager that use this class to treat step by step some
     *            imagery works.
     */
    public TaskProcessImageryOblique(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name
     *            The name of this task
     * @param run
     *            the location of the gprojectfile to process
     * @param imagery
     *            The options (a boolean array whose first value is the
     *            imagery flag)
     * @param dateProcess
     *            The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String run, Object imagery,
            Date dateProcess) {
        // imagery must be a primitive boolean array: a Boolean[] throws ClassCastException, null
        // NullPointerException, an empty array ArrayIndexOutOfBoundsException. Values past index 0
        // are ignored.
        boolean[] imageryTable = (boolean[]) imagery;
        boolean imagery1 = imageryTable[0];

        // getNextId runs before the lookup, so it is called on the update path too.
        ImportTask iot = new ImportTask(this.seriesManager.getNextId(), name,
                "Process_Imagery_Oblique", run,
                TaskSeriesManager.DATEFORMAT.format(dateProcess));
        // Stored as the string "true" or "false".
        iot.setImagery("" + imagery1);

        Message.print("TaskProcessImageryOblique",
                "Touch a task (type :" + iot.getType() + ")");
        ArrayList<ImportTask> tasks = this.seriesManager.getImportTasks();
        for (int i = 0; i < tasks.size(); i++) {
            ImportTask it = tasks.get(i);
            // On a match the stored task takes the new imagery flag instead of a second task being
            // added.
            if (TaskSeriesManager.sameImportTask(iot, it, true)) {
                it.setImagery(iot.getImagery());
                TaskSeriesManager.saveTasks(tasks);
                // Null is returned after the update; only a newly added task yields an ID.
                return null;
            }
        }
        tasks.add(iot);
        TaskSeriesManager.saveTasks(tasks);
        return iot.getId();
    }

    /**
     * Get the description of this task
     *
     * @param t
     *            The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        return TaskSeriesManager.getTaskDescriptionRun(t, description);
    }

}
