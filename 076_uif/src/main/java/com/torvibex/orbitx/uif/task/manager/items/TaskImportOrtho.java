package com.torvibex.orbitx.uif.task.manager.items;

import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;
import java.util.Date;

/**
 * Task for importing ortho into a Run
 *
 * 
 */
public final class TaskImportOrtho {

	/** Description of this task */
	private static final String description = Settings.getLanguage(
			"task_manager.description19", "Import Ortho");
	private TaskSeriesManager seriesManager;

	/**
	 * Create a new manager for import ortho tasks
	 *
	 * @param seriesManager
	 *            The manager that use this class to treat step by step some
	 *            imagery works.
	 */
	public TaskImportOrtho(TaskSeriesManager seriesManager) {
		this.seriesManager = seriesManager;
	}

	/**
	 * Save this task with the seriesManager
	 *
	 * @param name
	 *            The name of this task
	 * @param locationFile
	 *            The location of the file to add
	 * @param sourceDirectory
	 *            The directory where put the new files
	 * @param dateProcess
	 *            The date of the process
	 * @return The ID of this task
	 */
	public final String saveTask(String name, String locationFile,
			Object sourceDirectory, Date dateProcess) {
		// getNextId is called before the lookup, so it runs even when null is returned.
		ImportTask impOrtoTask = new ImportTask(seriesManager.getNextId(),
				name, "Import_Ortho", locationFile,
				TaskSeriesManager.DATEFORMAT.format(dateProcess));
		// Set before the duplicate test, yet on a match the stored task keeps its own directory. A
		// non-String argument throws ClassCastException; null passes the cast.
		impOrtoTask.setSourceDirectory((String) sourceDirectory);
		Message.print("TaskImportOrtho", "Touch a task (type :"
				+ impOrtoTask.getType() + ")");
		ArrayList<ImportTask> tasks = seriesManager.getImportTasks();

		for (int i = 0; i < tasks.size(); i++) {
			if (TaskSeriesManager.sameImportTask(impOrtoTask, tasks.get(i),
					true)) {
				TaskSeriesManager.saveTasks(tasks);
				// Null marks a duplicate; the list is saved back unchanged.
				return null;
			}

		}
		tasks.add(impOrtoTask);
		TaskSeriesManager.saveTasks(tasks);
		return impOrtoTask.getId();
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
