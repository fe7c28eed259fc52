package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

/**
 * Task for contour lines.
 */
public final class TaskContourLines {
    /** Title used when displaying description. */
    private static final String title = Settings.getLanguage("task_manager.description31", "Analyze contour lines");

    /** Series manager. */
    private TaskSeriesManager seriesManager;

    /**
     * Constructor.
     *
     * @param seriesManager Manager of series
     */
    public TaskContourLines(final TaskSeriesManager seriesManager) {
        this.seriesManager = seriesManager;
    }

    /**
     * Save the task to execute.
     *
     * @param type Type of the file selected during the wizard.
     * @param version Version of the file selected during the wizard.
     * @param value Value to save.
     * @param executeDate Date to execute.
     * @return id of the task saved if successfully saved or null if not.
     */
    public final String saveTask(final String type, final String version, final Object value, final Date executeDate) {
        final String file = (String) value;
        return TaskSeriesManager.saveSettings(seriesManager, type, "Contour_Lines", version, file, executeDate);
    }

    /**
     * Get description of a task.
     *
     * @param task Task to get its description.
     * @return description.
     */
    public final String getTaskDescription(final ProcessTask task) {
        return TaskSeriesManager.getTaskDescription(task, title);
    }
}
