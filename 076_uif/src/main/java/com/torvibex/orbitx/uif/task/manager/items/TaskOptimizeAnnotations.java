package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task which apply some optimization process on annotations ( ex: create
 * overlap objects from segmentation)
 *
 *
 * 
 */
public final class TaskOptimizeAnnotations {

    /**
     * Description of this task
     */
    private static final String description = Settings.getLanguage("task_manager.description35", "Optimize Annotations");
    private TaskSeriesManager seriesManager;

    /**
     * Create a new manager for annotation optimization tasks.
     *
     * @param seriesManager The manager that use this class to treat step by
     * step some imagery works.
     */
    public TaskOptimizeAnnotations(TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save this task with the seriesManager
     *
     * @param name The name of this task
     * @param target the location of the gprojectfile to process
     * @param source the source directory used for the process
     * @param o The options: an Object array of two Booleans (apply to image
     * objects, apply to image segmentations)
     * @param dateProcess The date of the process
     * @return The ID of this task
     */
    public final String saveTask(String name, String target, String source, Object o, Date dateProcess) {
        // o must be an Object array holding at least two Booleans; a shorter array throws
        // ArrayIndexOutOfBoundsException, a wrong element type ClassCastException.
        Object[] oo = (Object[]) o;
        Boolean i1 = (Boolean) oo[0];
        Boolean i2 = (Boolean) oo[1];
        // Unboxing throws NullPointerException if either element is null.
        boolean applyImageObjects = i1;
        boolean applyImageSegmentations = i2;

        ImportTask iot = new ImportTask(this.seriesManager.getNextId(), name, target, source, TaskSeriesManager.DATEFORMAT.format(dateProcess));
        // Flags are stored as the strings "true" or "false".
        iot.setApplyImageObjects("" + applyImageObjects);
        iot.setApplyImageSegmentations("" + applyImageSegmentations);

        Message.print("TaskOptimizeAnnotations", "Touch a task (type :" + iot.getType() + ")");
        ArrayList<ImportTask> tasks = this.seriesManager.getImportTasks();
        for (int i = 0; i < tasks.size(); i++) {
            ImportTask it = tasks.get(i);
            // On a match the stored task takes the new flag values and no task is added, so saving
            // again acts as an update.
            if (TaskSeriesManager.sameImportTask(iot, it, true)) {
                it.setApplyImageObjects(iot.getApplyImageObjects());
                it.setApplyImageSegmentations(iot.getApplyImageSegmentations());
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
     * @param t The task
     * @return The description
     */
    public final String getTaskDescription(ProcessTask t) {
        return TaskSeriesManager.getTaskDescriptionRun(t, description);
    }
}
