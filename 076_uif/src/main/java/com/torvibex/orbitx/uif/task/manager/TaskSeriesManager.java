/*
 * Keeps a queue of deferred processing tasks in one properties file under the user data path, and
 * lets extensions and the task manager tab add, find, mark done and remove them. Every access goes
 * through readTasks and saveTasks, which reload or rewrite the whole file, so callers read a fresh
 * list, change it and save it back instead of sharing state in memory. Work that differs by type
 * is handed to item classes in saveTask and getTaskDescription, chosen by the type string. A
 * task's own parameter files live in a folder named by its id. After saveTask stores a new task,
 * it calls init so the tab shows it.
 */
package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.orbitx.uif.task.manager.items.TaskAutomatedExtraction;
import com.torvibex.orbitx.uif.task.manager.items.TaskClashDetection;
import com.torvibex.orbitx.uif.task.manager.items.TaskClearanceChecker;
import com.torvibex.orbitx.uif.task.manager.items.TaskCloudJob;
import com.torvibex.orbitx.uif.task.manager.items.TaskColorizePointCloud;
import com.torvibex.orbitx.uif.task.manager.items.TaskConsolidateRun;
import com.torvibex.orbitx.uif.task.manager.items.TaskContextInsights;
import com.torvibex.orbitx.uif.task.manager.items.TaskContextShareJob;
import com.torvibex.orbitx.uif.task.manager.items.TaskContourLines;
import com.torvibex.orbitx.uif.task.manager.items.TaskDelivery;
import com.torvibex.orbitx.uif.task.manager.items.TaskExportPartAsNewRun;
import com.torvibex.orbitx.uif.task.manager.items.TaskGhostCleaning;
import com.torvibex.orbitx.uif.task.manager.items.TaskImageCoverage;
import com.torvibex.orbitx.uif.task.manager.items.TaskImagePixelDetection;
import com.torvibex.orbitx.uif.task.manager.items.TaskImportGpr;
import com.torvibex.orbitx.uif.task.manager.items.TaskImportOrtho;
import com.torvibex.orbitx.uif.task.manager.items.TaskImportPointCloud;
import com.torvibex.orbitx.uif.task.manager.items.TaskOptimizeAnnotations;
import com.torvibex.orbitx.uif.task.manager.items.TaskOptimizeRun;
import com.torvibex.orbitx.uif.task.manager.items.TaskPointCloudChange;
import com.torvibex.orbitx.uif.task.manager.items.TaskPointCloudDetection;
import com.torvibex.orbitx.uif.task.manager.items.TaskPoles;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessImageryOblique;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessImageryPanorama;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessImagesFromPointCloud;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessOrthoPointCloud;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessPanoramaOrtho;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessPanoramaPlanargroups;
import com.torvibex.orbitx.uif.task.manager.items.TaskProcessPlanarsFromPanorama;
import com.torvibex.orbitx.uif.task.manager.items.TaskRails;
import com.torvibex.orbitx.uif.task.manager.items.TaskReflectors;
import com.torvibex.orbitx.uif.task.manager.items.TaskRutting;
import com.torvibex.orbitx.uif.task.manager.items.TaskSlopes;
import com.torvibex.orbitx.uif.task.manager.items.TaskTemplate2D;
import com.torvibex.orbitx.uif.task.manager.items.TaskTrafficSigns;
import com.torvibex.orbitx.uif.task.manager.items.TaskTrees;
import com.torvibex.tool.Files;
import com.torvibex.tool.Objects;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.swing.JPanel;

/**
 * The series of tasks of the task manager: tasks that extensions save to be processed later, one
 * after another, from the task manager tab. The tasks are stored in the user's settings folder;
 * a task may keep its own files (e.g. its parameters) in a folder named by its id.
 */
public final class TaskSeriesManager {

	/** Format of the dates of the tasks */
	public static final DateFormat DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/*
	 * Progress of a task, as shown in the table and stored as its result
	 */
	public static final String PROGRESS_WAITING = Settings.getLanguage("task_manager.progress.waiting", "Waiting");
	/**
	 * Each progress text is looked up through Settings.getLanguage once, when the class loads.
	 * That same text is stored as a task's result, so stored results are compared against these
	 * constants rather than against fixed keys.
	 */
	public static final String PROGRESS_IMPORTING = Settings.getLanguage("task_manager.progress.importing", "Processing");
	/**
	 * sameImportTask with pendingOnly treats only READY and DONE as no longer waiting. Any other
	 * result counts as pending, including the empty one a stored task gets when it has none.
	 */
	public static final String PROGRESS_READY = Settings.getLanguage("task_manager.progress.ready", "Ready");
	public static final String PROGRESS_DONE = Settings.getLanguage("task_manager.progress.done", "Done");
	public static final String PROGRESS_CANCELLED = Settings.getLanguage("task_manager.progress.cancelled", "Cancelled");
	public static final String PROGRESS_STOPPED = Settings.getLanguage("task_manager.progress.stopped", "Stopped");
	public static final String PROGRESS_FAILED = Settings.getLanguage("task_manager.progress.failed", "Failed");
	public static final String PROGRESS_ERROR = Settings.getLanguage("task_manager.progress.error", "Error");

	/*
	 * Task labels the task listeners give
	 */
	public static final String MESSAGE_1 = Settings.getLanguage("task_manager.message1", "No location defined");
	public static final String MESSAGE_3 = Settings.getLanguage("task_manager.message3", "Ready to process");
	public static final String MESSAGE_5 = Settings.getLanguage("task_manager.message5", "Job file not found");
	public static final String MESSAGE_6 = Settings.getLanguage("task_manager.message6", "Ready to process job");
	public static final String MESSAGE_7 = Settings.getLanguage("task_manager.message7", "No new location defined");
	public static final String MESSAGE_8 = Settings.getLanguage("task_manager.message8", "New location already exists");
	public static final String MESSAGE_10 = Settings.getLanguage("task_manager.message10", "No task properties found");
	public static final String MESSAGE_12 = Settings.getLanguage("task_manager.message12", "Location not found");

	/**
	 * Handed out through getTaskManager; within this class it is only held.
	 */
	private final TaskManager taskManager;
	/**
	 * Made in the constructor with this manager, so the tab exists for the manager's whole life
	 * and receives every init call.
	 */
	private final TaskManagerTab taskManagerTab;

	public TaskSeriesManager(TaskManager taskManager) {
		this.taskManager = taskManager;
		this.taskManagerTab = new TaskManagerTab(this);
	}

	public TaskManager getTaskManager() {
		return taskManager;
	}

	public JPanel getMainComponent() {
		return taskManagerTab.getMainComponent();
	}

	/**
	 * Reads the stored tasks.
	 */
	public void loadTasks() {
		// Reads the whole file only to count the tasks for the log. The list is then dropped,
		// since every later access reads the file again.
		Message.print("TaskSeriesManager", "Loaded " + getImportTasks().size() + " tasks from '" + getTasksFile() + "'");
	}

	/**
	 * Shows the stored tasks in the tab; while it is processing, only the new task is added.
	 */
	public void init(String newTaskId) {
		// saveTask calls this with the id of each task it adds, so the tab can show it.
		taskManagerTab.init(newTaskId);
	}

	/*
	 * Storage
	 */

	private static File getTasksFile() {
		// Settings.replaceMetaMappings expands <USERDATAPATH>, which places the file in the
		// settings folder of the user data path.
		return new File(Settings.replaceMetaMappings("<USERDATAPATH>/settings/tasks.ini"));
	}

	private static File getTasksDirectory() {
		// Parent of one folder per task id. getTargetTaskIdFile creates such a folder and
		// removeImportSettings deletes it.
		return new File(Settings.replaceMetaMappings("<USERDATAPATH>/tasks"));
	}

	/**
	 * The stored tasks, in order. The list is read anew on each call; change it and pass it to
	 * saveTasks to store the changes.
	 */
	public ArrayList<ImportTask> getImportTasks() {
		// Each call reads the file again and returns a new list. Changes made to one list are not
		// seen by another until they are saved.
		return readTasks();
	}

	/**
	 * The stored task with the id, or null.
	 */
	public ImportTask getImportTasks(String id) {
		for (ImportTask task : readTasks()) {
			// A linear search over a fresh read; when ids repeat, the first stored task wins.
			if (task.getId().equals(id)) return task;
		}
		return null;
	}

	/**
	 * An id not used by any stored task.
	 */
	public String getNextId() {
		// Starts at 0, so with no tasks, or only non-numeric ids, the result is "1".
		long max = 0;
		for (ImportTask task : readTasks()) {
			try {
				// Example: stored ids "3", "7" and "x" give a max of 7, with "x" skipped by the
				// catch, so the next id is "8". The id is unique only against what is stored at
				// the moment of the call.
				max = Math.max(max, Long.parseLong(task.getId()));
			} catch (NumberFormatException e) {
				// ids are numbers when made here
			}
		}
		return "" + (max + 1);
	}

	/**
	 * Property names of the string fields, in the same order as getFields and as the constructor
	 * arguments that readTasks passes as v[0] to v[27]. Adding or moving a field means changing
	 * all three places together. Each is stored as task.<index>.<name>, for example
	 * task.0.location.
	 */
	private static final String[] FIELDS = {"extension", "type", "location", "date", "result", "imagery", "applyBlurring",
			"applyImageObjects", "applyImageSegmentations", "newLocation", "archiveOriginalRun", "removeOriginalRun",
			"moveImages", "applyMask", "jpegQuality", "resolution", "name", "action", "crs", "pixelSize", "radius", "color",
			"transparency", "colorBy", "value", "maskFile", "maskColor", "sourceDirectory"};

	/**
	 * Must return exactly FIELDS.length values in FIELDS order, because saveTasks pairs values
	 * with names by index. A null value means the field is left out of the file.
	 */
	private static String[] getFields(ImportTask t) {
		return new String[] {t.getExtension(), t.getType(), t.getLocation(), t.getDate(), t.getResult(), t.getImagery(),
				t.getApplyBlurring(), t.getApplyImageObjects(), t.getApplyImageSegmentations(), t.getNewLocation(),
				t.getArchiveOriginalRun(), t.getRemoveOriginalRun(), t.getMoveImages(), t.getApplyMask(), t.getJpegQuality(),
				t.getResolution(), t.getName(), t.getAction(), t.getCRS(), t.getPixelSize(), t.getRadius(), t.getColor(),
				t.getTransparency(), t.getColorBy(), t.getValue(), t.getMaskFile(), t.getMaskColor(), t.getSourceDirectory()};
	}

	/**
	 * Synchronized on the class, like saveTasks, so a read in one thread cannot overlap a save in
	 * another.
	 */
	private static synchronized ArrayList<ImportTask> readTasks() {
		ArrayList<ImportTask> tasks = new ArrayList<ImportTask>();
		File file = getTasksFile();
		// A missing file means no tasks: an empty list, not an error.
		if (!file.isFile()) return tasks;
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			p.load(in);
		} catch (Exception e) {
			Message.printError("TaskSeriesManager", e, "Error while reading the tasks");
			// A read failure is logged and gives an empty list, the same result as having no
			// tasks.
			return tasks;
		}
		// task.count says how many indexed entries to read. The indexes run from 0 to count-1 and
		// follow list order, not ids.
		int count = Integer.parseInt(p.getProperty("task.count", "0"));
		for (int i = 0; i < count; i++) {
			String k = "task." + i + ".";
			String[] v = new String[FIELDS.length];
			// A field absent from the file reads as null, which is how saveTasks leaves a null
			// field.
			for (int f = 0; f < FIELDS.length; f++) v[f] = p.getProperty(k + FIELDS[f]);
			ArrayList<String> files = new ArrayList<String>();
			// Point cloud files are a separate indexed list: task.<i>.pointcloud.count, then
			// task.<i>.pointcloud.0, .1 and so on.
			int fileCount = Integer.parseInt(p.getProperty(k + "pointcloud.count", "0"));
			for (int j = 0; j < fileCount; j++) files.add(p.getProperty(k + "pointcloud." + j));
			// result is the only field that turns from null into an empty string. The point cloud
			// list sits between result and imagery in the constructor's argument order, which is
			// why v[5] comes after files.
			tasks.add(new ImportTask(p.getProperty(k + "id"), v[0], v[1], v[2], v[3], v[4] == null ? "" : v[4], files, v[5],
					v[6], v[7], v[8], v[9], v[10], v[11], v[12], v[13], v[14], v[15], v[16], v[17], v[18], v[19], v[20], v[21],
					v[22], v[23], v[24], v[25], v[26], v[27]));
		}
		return tasks;
	}

	/**
	 * Stores the tasks, replacing the stored ones.
	 */
	public static synchronized void saveTasks(ArrayList<ImportTask> tasks) {
		Properties p = new Properties();
		// The file is rebuilt from scratch. Tasks not in the list are dropped, and the rest are
		// renumbered from 0 in list order.
		p.setProperty("task.count", "" + tasks.size());
		for (int i = 0; i < tasks.size(); i++) {
			ImportTask task = tasks.get(i);
			String k = "task." + i + ".";
			// The id is stored apart from FIELDS because readTasks reads it into the constructor's
			// first argument.
			p.setProperty(k + "id", task.getId());
			String[] v = getFields(task);
			for (int f = 0; f < FIELDS.length; f++) {
				// Null fields are skipped because Properties rejects null values; readTasks then
				// reads them back as null.
				if (v[f] != null) p.setProperty(k + FIELDS[f], v[f]);
			}
			ArrayList<String> files = task.getPointcloudFiles();
			p.setProperty(k + "pointcloud.count", "" + files.size());
			for (int j = 0; j < files.size(); j++) p.setProperty(k + "pointcloud." + j, files.get(j));
		}
		File file = getTasksFile();
		// Creates the settings folder on the first save, because opening the output stream needs
		// the folder to exist.
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			p.store(out, "TorviBex tasks");
		} catch (Exception e) {
			// Write errors are logged, not thrown, so callers get no sign that the tasks were not
			// stored.
			Message.printError("TaskSeriesManager", e, "Error while saving the tasks");
		}
	}

	/**
	 * Marks the task as done at the date and stores it.
	 */
	public void saveDateImport(ImportTask importTask, Date date) {
		// Updates both the stored copy with the same id and the caller's object, so the two agree.
		// If no stored task has the id, only the caller's object changes and the file is rewritten
		// with the same tasks.
		ArrayList<ImportTask> tasks = readTasks();
		for (ImportTask task : tasks) {
			if (task.getId().equals(importTask.getId())) {
				// DATEFORMAT gives the date to the minute.
				task.setDate(DATEFORMAT.format(date));
				task.setResult(PROGRESS_DONE);
			}
		}
		importTask.setDate(DATEFORMAT.format(date));
		importTask.setResult(PROGRESS_DONE);
		saveTasks(tasks);
	}

	/**
	 * Removes the task and its files.
	 */
	public void removeImportSettings(ImportTask importTask) {
		ArrayList<ImportTask> tasks = readTasks();
		// Removes every stored task with the id, including duplicates.
		tasks.removeIf(task -> task.getId().equals(importTask.getId()));
		saveTasks(tasks);
		File directory = new File(getTasksDirectory(), importTask.getId());
		// Deletes the folder of per-task files only when it exists, and only after the shortened
		// list has been saved.
		if (directory.isDirectory()) Files.deleteFile(directory, true);
	}

	/*
	 * Files of a task
	 */

	/**
	 * A file in the folder of the task (the folder is made if needed), or null without id.
	 */
	public static File getTargetTaskIdFile(String taskId, String fileName) {
		// A null id returns null before any folder is made, so callers must check the result.
		if (taskId == null) return null;
		File directory = new File(getTasksDirectory(), taskId);
		// mkdirs runs only when the folder is missing, so its false result counts as an error only
		// then. Because of this, merely asking for a file creates the task folder.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			Message.printError("TaskSeriesManager", "Unable to make the folder of task " + taskId);
			return null;
		}
		return new File(directory, fileName);
	}

	/**
	 * The parameters stored for the task, or null.
	 */
	public static Properties getPropertiesWithTaskId(String taskId) {
		// Goes through getTargetTaskIdFile, so even a read creates the task folder if it does not
		// exist.
		File file = getTargetTaskIdFile(taskId, "properties.ini");
		// Returns null for a null id, for a folder that could not be made, or when no parameters
		// are stored yet.
		if (file == null || !file.isFile()) return null;
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			properties.load(in);
			return properties;
		} catch (Exception e) {
			Message.printError("TaskSeriesManager", e, "Error while reading the properties of task " + taskId);
			// A read error gives null, the same as having no parameters.
			return null;
		}
	}

	/**
	 * Stores the parameters of the task; returns their file, or null when they could not be
	 * stored.
	 */
	public static File savePropertiesTaskIdFile(String taskId, Properties properties) {
		File file = getTargetTaskIdFile(taskId, "properties.ini");
		// Null properties give null, but by this point the task folder has already been made.
		if (file == null || properties == null) return null;
		try (OutputStream out = new FileOutputStream(file)) {
			// Replaces any earlier parameters of the task.
			properties.store(out, "Task " + taskId);
			return file;
		} catch (Exception e) {
			Message.printError("TaskSeriesManager", e, "Error while saving the properties of task " + taskId);
			return null;
		}
	}

	/*
	 * Comparing and describing tasks
	 */

	/**
	 * True if both tasks are of the same extension and type, on the same location.
	 * @param pendingOnly True to match only a stored task that has not been done yet.
	 */
	public static boolean sameImportTask(ImportTask task, ImportTask storedTask, boolean pendingOnly) {
		// With pendingOnly, a stored task whose result is DONE or READY never matches, so the same
		// kind of task can be queued again for that location. Example: a stored task of the same
		// extension, type and location marked WAITING matches; the same task marked DONE does not.
		if (pendingOnly && (PROGRESS_DONE.equals(storedTask.getResult()) || PROGRESS_READY.equals(storedTask.getResult()))) return false;
		// Only extension, type and location are compared; ids, dates and parameters are ignored.
		return Objects.equals(task.getExtension(), storedTask.getExtension()) && Objects.equals(task.getType(), storedTask.getType())
				&& Objects.equals(task.getLocation(), storedTask.getLocation());
	}

	/**
	 * True if the task was saved by the extension with the type.
	 */
	public static boolean correctTaskType(ProcessTask task, String extension, String type) {
		return Objects.equals(task.getExtension(), extension) && Objects.equals(task.getTaskType(), type);
	}

	/** The title and the name of the location file */
	public static String getTaskDescription(ProcessTask task, String title) {
		// getTaskDescription(String, ProcessTask) also uses this as its fallback, with the type
		// string as the title.
		return title + " '" + Files.split3(task.getImportTask().getLocation())[1] + "'";
	}

	/** The title and the name of the run (the folder of the run file) */
	public static String getTaskDescriptionRun(ProcessTask task, String title) {
		// The path is made absolute first, so a relative run file still has a parent folder.
		// Example: run file runs/Run01/run.xml with title Optimize gives Optimize 'Run01'.
		File folder = task.getRunFile().getAbsoluteFile().getParentFile();
		// Only a file at a filesystem root has no parent folder; in that case the run file's own
		// name is used.
		return title + " '" + (folder == null ? task.getRunFile().getName() : folder.getName()) + "'";
	}

	/** The run description and the name of the image folder */
	public static String getTaskDescriptionRunAndImageDir(ProcessTask task, String title) {
		String images = task.getImportTask().getValue();
		// Example: with the value /data/images, the run description gets " (images)" appended; a
		// null value adds nothing.
		return getTaskDescriptionRun(task, title) + (images == null ? "" : " (" + new File(images).getName() + ")");
	}

	/** The title and the name of the detector location */
	public static String getTaskDescriptionDetector(ProcessTask task, String title) {
		return title + " '" + task.getImportTask().getLocationFile().getName() + "'";
	}

	/*
	 * Saving tasks of each type
	 */

	/**
	 * Saves a task whose parameters are a settings string (kept as its source).
	 * @return The id of the new task, or null when the same task is already waiting.
	 */
	public static String saveSettings(TaskSeriesManager manager, String extension, String type, String location, String settings, Date date) {
		// The id is taken from a fresh read before the duplicate check, so it is thrown away when
		// a pending match is found.
		ImportTask newTask = new ImportTask(manager.getNextId(), extension, type, location, DATEFORMAT.format(date));
		// The settings string is kept in the task's sourceDirectory field.
		newTask.setSourceDirectory(settings);
		Message.print("TaskSeriesManager", "Touch a task (type :" + type + ")");
		ArrayList<ImportTask> tasks = manager.getImportTasks();
		for (ImportTask task : tasks) {
			// A pending task with the same extension, type and location gets the new settings
			// instead of a second task being queued. Its id and date stay as they were.
			if (sameImportTask(newTask, task, true)) {
				task.setSourceDirectory(settings);
				saveTasks(tasks);
				// Null tells the caller that nothing new was added, even though the stored task
				// changed.
				return null;
			}
		}
		tasks.add(newTask);
		saveTasks(tasks);
		// Unlike saveTask, this static method does not call init, so the tab is not told about the
		// new task here.
		return newTask.getId();
	}

	/**
	 * Saves a task of an extension, by the item of its type.
	 * @param extension The extension saving the task.
	 * @param type The task type.
	 * @param location The run, file or folder the task works on.
	 * @param data The parameters of the task, as its type needs them.
	 * @return The id of the new task, or null when none was added.
	 */
	public String saveTask(String extension, String type, String location, Object data, Date date) {
		String id;
		// Each case makes a new item for this manager and leaves it to decide how the task and its
		// data are stored. Several types are called without data. Optimize_Annotations and
		// Process_Imagery_Panorama also receive the type.
		switch (type) {
		case "Import_PointCloud": id = new TaskImportPointCloud(this).saveTask(extension, location, data, date); break;
		case "Import_Ortho": id = new TaskImportOrtho(this).saveTask(extension, location, data, date); break;
		case "Import_Gpr": id = new TaskImportGpr(this).saveTask(extension, location, date); break;
		case "Optimize_Run": id = new TaskOptimizeRun(this).saveTask(extension, location, date); break;
		case "Optimize_Annotations": id = new TaskOptimizeAnnotations(this).saveTask(extension, type, location, data, date); break;
		case "Process_Imagery_Oblique": id = new TaskProcessImageryOblique(this).saveTask(extension, location, data, date); break;
		case "Process_Imagery_Panorama": id = new TaskProcessImageryPanorama(this).saveTask(extension, type, location, data, date); break;
		case "Process_Images_From_PointCloud": id = new TaskProcessImagesFromPointCloud(this).saveTask(extension, location, date); break;
		case "Process_Ortho_PointCloud": id = new TaskProcessOrthoPointCloud(this).saveTask(extension, location, data, date); break;
		case "Process_Panorama_Ortho": id = new TaskProcessPanoramaOrtho(this).saveTask(extension, location, data, date); break;
		case "Process_Panorama_Planargroups": id = new TaskProcessPanoramaPlanargroups(this).saveTask(extension, location, data, date); break;
		case "Process_Planars_From_Panorama": id = new TaskProcessPlanarsFromPanorama(this).saveTask(extension, location, date); break;
		case "Image_Pixel_Detection": id = new TaskImagePixelDetection(this).saveTask(extension, location, date); break;
		case "Image_Coverage": id = new TaskImageCoverage(this).saveTask(extension, location, date); break;
		case "Point_Cloud_Detection": id = new TaskPointCloudDetection(this).saveTask(extension, location, date); break;
		case "Export_Part_As_New_Run": id = new TaskExportPartAsNewRun(this).saveTask(extension, location, date); break;
		case "Colorize_PointCloud": id = new TaskColorizePointCloud(this).saveTask(extension, location, data, date); break;
		case "Consolidate_Run": id = new TaskConsolidateRun(this).saveTask(extension, location, data, date); break;
		case "CloudJob": id = new TaskCloudJob(this).saveTask(extension, location, data, date); break;
		case "ContextShareJob": id = new TaskContextShareJob(this).saveTask(extension, location, data, date); break;
		case "ContextInsights": id = new TaskContextInsights(this).saveTask(extension, location, date); break;
		case "Delivery": id = new TaskDelivery(this).saveTask(extension, location, date); break;
		case "AutomatedExtraction": id = new TaskAutomatedExtraction(this).saveTask(extension, location, data, date); break;
		case "ClashDetection": id = new TaskClashDetection(this).saveTask(extension, location, data, date); break;
		case "ClearanceChecker": id = new TaskClearanceChecker(this).saveTask(extension, location, data, date); break;
		case "Contour_Lines": id = new TaskContourLines(this).saveTask(extension, location, data, date); break;
		case "GhostCleaning": id = new TaskGhostCleaning(this).saveTask(extension, location, data, date); break;
		case "Point_Cloud_Change": id = new TaskPointCloudChange(this).saveTask(extension, location, data, date); break;
		case "Poles": id = new TaskPoles(this).saveTask(extension, location, data, date); break;
		case "Rails": id = new TaskRails(this).saveTask(extension, location, data, date); break;
		case "Reflectors": id = new TaskReflectors(this).saveTask(extension, location, data, date); break;
		case "Rutting": id = new TaskRutting(this).saveTask(extension, location, data, date); break;
		case "Slopes": id = new TaskSlopes(this).saveTask(extension, location, data, date); break;
		case "Template_2D": id = new TaskTemplate2D(this).saveTask(extension, location, data, date); break;
		case "Traffic_Signs": id = new TaskTrafficSigns(this).saveTask(extension, location, data, date); break;
		case "Trees": id = new TaskTrees(this).saveTask(extension, location, data, date); break;
		default:
			// An unknown type is logged and returns null without touching the tab.
			Message.printError("TaskSeriesManager", "Unknown task type '" + type + "'");
			return null;
		}
		// Only a non-null id refreshes the tab with the new task.
		if (id != null) init(id);
		return id;
	}

	/**
	 * The description of a task in the table, by the item of its type.
	 */
	public String getTaskDescription(String type, ProcessTask task) {
		// Uses the same type strings as saveTask, making a new item for each call.
		switch (type) {
		case "Import_PointCloud": return new TaskImportPointCloud(this).getTaskDescription(task);
		case "Import_Ortho": return new TaskImportOrtho(this).getTaskDescription(task);
		case "Import_Gpr": return new TaskImportGpr(this).getTaskDescription(task);
		case "Optimize_Run": return new TaskOptimizeRun(this).getTaskDescription(task);
		case "Optimize_Annotations": return new TaskOptimizeAnnotations(this).getTaskDescription(task);
		case "Process_Imagery_Oblique": return new TaskProcessImageryOblique(this).getTaskDescription(task);
		case "Process_Imagery_Panorama": return new TaskProcessImageryPanorama(this).getTaskDescription(task);
		case "Process_Images_From_PointCloud": return new TaskProcessImagesFromPointCloud(this).getTaskDescription(task);
		case "Process_Ortho_PointCloud": return new TaskProcessOrthoPointCloud(this).getTaskDescription(task);
		case "Process_Panorama_Ortho": return new TaskProcessPanoramaOrtho(this).getTaskDescription(task);
		case "Process_Panorama_Planargroups": return new TaskProcessPanoramaPlanargroups(this).getTaskDescription(task);
		case "Process_Planars_From_Panorama": return new TaskProcessPlanarsFromPanorama(this).getTaskDescription(task);
		case "Image_Pixel_Detection": return new TaskImagePixelDetection(this).getTaskDescription(task);
		case "Image_Coverage": return new TaskImageCoverage(this).getTaskDescription(task);
		case "Point_Cloud_Detection": return new TaskPointCloudDetection(this).getTaskDescription(task);
		case "Export_Part_As_New_Run": return new TaskExportPartAsNewRun(this).getTaskDescription(task);
		case "Colorize_PointCloud": return new TaskColorizePointCloud(this).getTaskDescription(task);
		case "Consolidate_Run": return new TaskConsolidateRun(this).getTaskDescription(task);
		case "CloudJob": return new TaskCloudJob(this).getTaskDescription(task);
		case "ContextShareJob": return new TaskContextShareJob(this).getTaskDescription(task);
		case "ContextInsights": return new TaskContextInsights(this).getTaskDescription(task);
		case "Delivery": return new TaskDelivery(this).getTaskDescription(task);
		case "AutomatedExtraction": return new TaskAutomatedExtraction(this).getTaskDescription(task);
		case "ClashDetection": return new TaskClashDetection(this).getTaskDescription(task);
		case "ClearanceChecker": return new TaskClearanceChecker(this).getTaskDescription(task);
		case "Contour_Lines": return new TaskContourLines(this).getTaskDescription(task);
		case "GhostCleaning": return new TaskGhostCleaning(this).getTaskDescription(task);
		case "Point_Cloud_Change": return new TaskPointCloudChange(this).getTaskDescription(task);
		case "Poles": return new TaskPoles(this).getTaskDescription(task);
		case "Rails": return new TaskRails(this).getTaskDescription(task);
		case "Reflectors": return new TaskReflectors(this).getTaskDescription(task);
		case "Rutting": return new TaskRutting(this).getTaskDescription(task);
		case "Slopes": return new TaskSlopes(this).getTaskDescription(task);
		case "Template_2D": return new TaskTemplate2D(this).getTaskDescription(task);
		case "Traffic_Signs": return new TaskTrafficSigns(this).getTaskDescription(task);
		case "Trees": return new TaskTrees(this).getTaskDescription(task);
		// An unknown type is described with the type string itself as the title, followed by the
		// location's name.
		default: return getTaskDescription(task, type);
		}
	}

}
