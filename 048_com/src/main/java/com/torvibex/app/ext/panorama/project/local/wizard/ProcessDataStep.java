/*
 * Builds the panel of a wizard step and connects it to two ways of running the same process.
 * startNow runs processNow on a new thread with the step's progress bar and reports the result in
 * dialogs. delegateTo saves getTaskData as a task of taskType for the run file; the task manager
 * later calls processTask(ProcessTask), which reopens the run and calls the subclass's
 * processTask. Subclasses supply the texts, options and both process methods, while wizard events
 * and the progress monitor tie cancelling and the enabled options to whether the task manager is
 * processing this step.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbitx.uif.task.manager.IDelegateJobListener;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.OrbitNaming;
import com.torvibex.tool.wizard2.I_WizardStep2;
import com.torvibex.tool.wizard2.StandardWizard;
import com.torvibex.tool.wizard2.WizardStyle;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Common part of the steps of the process-data wizard that run one process on the opened run,
 * either now (in a thread, with the progress bar of the step) or delegated to the task manager
 * under a task type.
 */
abstract class ProcessDataStep implements IDelegateJobListener, ITaskListener, I_WizardStep2 {

	/**
	 * Package fields shared with subclasses; the progress bar's monitor is the one processNow gets
	 * and the one cancelling acts on.
	 */
	StandardWizard wizard;
	PanoramaViewer viewer;
	TaskManager taskManager;
	ToolProgressBar progressBar;
	JPanel panel;
	/** Task type of the task manager, or null when the process can't be delegated. */
	private final String taskType;
	/** Language key prefix, e.g. "ext_panorama.process.pointcloud_image". */
	private final String key;

	/**
	 * getDescription, getText and addOptions are called here, before the subclass constructor body
	 * runs, so they must not rely on subclass fields.
	 */
	ProcessDataStep(StandardWizard wizard, PanoramaViewer viewer, String taskType, String key) {
		this.wizard = wizard;
		this.viewer = viewer;
		this.taskType = taskType;
		this.key = key;
		panel = WizardStyle.getPanel();
		WizardStyle.stepTitle(panel, getDescription());
		WizardStyle.text(panel, getText(), 2);
		addOptions(panel);

		taskManager = viewer.getTaskManager();
		if (taskType != null) {
			// Only steps with a task type register for tasks; processTask also ignores every task
			// when the type is null.
			taskManager.addTaskListener(this);
		}
		progressBar = new ToolProgressBar();
		JPanel panelOther = OrbitComponents.createPanel(new VerticalLayout());
		panelOther.add(taskManager.getDelegateJobPanel(this, progressBar, false, true, false), VerticalLayout.place(0, true));
		panelOther.add(OrbitComponents.createLabel(Settings.getLanguage(key + ".text2", "Processing can take some time.")), VerticalLayout.place(2, true));
		panel.add(panelOther, VerticalLayout.place(10, true));
	}

	/** @return The explaining text under the title. */
	abstract String getText();

	/** Adds the parameter components of the step. */
	abstract void addOptions(JPanel panel);

	/** Enables or disables the parameter components. */
	abstract void enableOptions(boolean enabled);

	/** @return The parameters saved with a delegated task (see the task item of the type). */
	abstract Object[] getTaskData();

	/** Starts the process on the calling thread from the current parameters. */
	abstract boolean processNow(Project project, MoMaDataType dataType, ProgressMonitor monitor) throws Exception;

	/** Runs a delegated task from its saved parameters. */
	abstract boolean processTask(Project project, ImportTask task, ProgressMonitor monitor) throws Exception;

	@Override
	public final JComponent getComponent() {
		return panel;
	}

	@Override
	public final JComponent getHelpComponent() {
		return null;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final boolean isCompleted() {
		return true;
	}

	@Override
	public final void activatedStep() {
	}

	@Override
	public final boolean canProceed() {
		return true;
	}

	/**
	 * Options stay disabled while the task manager reports this step as processing.
	 */
	private void updateComponentsEnabled() {
		enableOptions(!taskManager.isProcessing(this));
	}

	@Override
	public final void processEvent(String nameEvent, Object object) {
		String title = Settings.getLanguage(key + ".dialog.title", "Process");
		if (nameEvent.equals("activatedStep")) {
			// Returning to the step during a run keeps its progress and cancel state; otherwise
			// both are reset and the wizard may finish or cancel.
			if (!taskManager.isProcessing(this)) {
				wizard.getEventManager().fireCanFinish(true);
				wizard.getEventManager().fireCanCancel(true);
				wizard.getEventManager().fireStepStatesChange();
				progressBar.getMonitor().resetCancel();
				progressBar.resetTask();
			}
		} else if (nameEvent.equals("cancelledWizard")) {
			if (taskManager.isProcessing(this)) {
				MessageDialog.showInfoDialog(panel, Settings.getLanguage(key + ".dialog.message1", "Processing not finished yet.\nThe process will be cancelled."), title);
				// Cancelling the wizard only requests the cancel; the worker thread sees it
				// through shouldCancel and ends itself.
				progressBar.getMonitor().requestCancel();
			}
		} else if (nameEvent.equals("stoppedWizard")) {
			if (taskManager.isProcessing(this)) {
				// Stopping the wizard leaves a running process going, with only a notice.
				MessageDialog.showInfoDialog(panel, Settings.getLanguage(key + ".dialog.message2", "Processing not finished yet.\nProcessing will continue in background."), title);
			}
		}
	}

	/**
	 * Runs at every end of startNow, its early returns included; a null message keeps the
	 * monitor's last one.
	 */
	private void endMonitor(String message) {
		progressBar.getMonitor().finishTask();
		progressBar.getMonitor().resetCancel();
		if (message != null) {
			progressBar.getMonitor().setMessage(message);
		}
		// cancelProcess comes before updateComponentsEnabled, which reads isProcessing for this
		// step.
		taskManager.cancelProcess(this);
		updateComponentsEnabled();
	}

	@Override
	public String getLabel(ProcessTask task) {
		return null;
	}

	@Override
	public final void processTask(ProcessTask task) {
		// Tasks of other extensions or types, and every task of a step without a type, return
		// untouched.
		if (taskType == null || !TaskSeriesManager.correctTaskType(task, viewer.getContext().getExtensionHome().getName(), taskType)) return;
		String name = getClass().getSimpleName();
		try {
			String location = task.getRunFile().getPath();
			Message.print(name, "Run location : " + location);
			ProgressMonitor monitor = task.getProgressMonitor();
			// The run is opened by its file path for this task and closed after the subclass has
			// run, also when that threw.
			Project project = viewer.getRun(location);
			if (project == null) {
				Message.print(name, "Processing failed, no run found");
				task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				return;
			}
			boolean done = false;
			try {
				done = processTask(project, task.getImportTask(), monitor);
			} catch (Exception e) {
				Message.printError(name, e, "Process not successful");
			}
			project.close();
			// Cancel is checked before the result, so a cancelled task is marked cancelled even
			// when processTask returned true.
			if (monitor.shouldCancel()) {
				Message.print(name, "Cancelled the processing");
				task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
			} else if (done) {
				Message.print(name, "Process successful");
				task.setProgress(TaskSeriesManager.PROGRESS_READY);
			} else {
				task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
			}
		} catch (Exception e) {
			Message.printError(name, e, "Error while process task '" + taskType + "'");
		}
	}

	@Override
	public final void removeTask(ProcessTask task) {
		// Nothing to remove
	}

	@Override
	public final boolean delegateTo() {
		if (taskType == null) {
			return false;
		}
		MoMaDataType dataType = viewer.getContext().getProjectDataType();
		// Without an opened run nothing is saved and false is returned.
		if (dataType == null || dataType.getProject() == null) {
			return false;
		}
		String location = dataType.getProject().getProjectFile().getPath();
		String extensionName = viewer.getContext().getExtensionHome().getName();
		// The task keeps the run file path and the parameters getTaskData gives at the time of
		// delegation.
		taskManager.saveTask(extensionName, taskType, location, getTaskData(), new Date());
		return true;
	}

	@Override
	public final boolean startNow() {
		final String name = getClass().getSimpleName();
		final String title = Settings.getLanguage(key + ".dialog.title", "Process");
		final MoMaDataType dataType = viewer.getContext().getProjectDataType();
		final Project project = (dataType == null) ? null : dataType.getProject();
		// Without a run, or with a version-1 run, nothing starts, yet true is returned after the
		// monitor is ended.
		if (project == null) {
			endMonitor("");
			return true;
		}
		if (project.isVersion1()) {
			Message.print(name, "No version-2 or version-3 project");
			MessageDialog.showInfoDialog(panel, Settings.getLanguage(key + ".dialog.message3", "We need a version-2 or version-3 project"), title);
			endMonitor("");
			return true;
		}
		updateComponentsEnabled();
		// processNow runs on a new thread, and the dialogs below are opened from that thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					boolean done = processNow(project, dataType, progressBar.getMonitor());
					// Cancel wins over the result here too, as in processTask.
					if (progressBar.getMonitor().shouldCancel()) {
						Message.print(name, "Cancelled the processing");
						endMonitor(OrbitNaming.getCancelledText());
					} else if (done) {
						// After success the wizard can no longer be cancelled.
						wizard.getEventManager().fireCanCancel(false);
						wizard.getEventManager().fireStepStatesChange();
						Message.print(name, "Process successful");
						MessageDialog.showInfoDialog(panel, Settings.getLanguage(key + ".dialog.message4", "Process successful"), title);
						endMonitor(null);
					} else {
						MessageDialog.showErrorDialog(panel, Settings.getLanguage(key + ".dialog.message5", "Process not successful"), title);
						endMonitor(OrbitNaming.getFailedText());
					}
				} catch (Exception e) {
					Message.printError(name, e, "Process not successful");
					MessageDialog.showErrorDialog(panel, Settings.getLanguage(key + ".dialog.message5", "Process not successful") + " " + e.getMessage(), title);
					endMonitor(OrbitNaming.getFailedText());
				}
			}
		}).start();
		return true;
	}

	@Override
	public final boolean cancelNow() {
		// Only a request: processNow has to check the monitor to stop.
		progressBar.getMonitor().requestCancel();
		return true;
	}

	@Override
	public final boolean stopNow() {
		// A running process is never stopped from here.
		return false;
	}

	@Override
	public final boolean canDelegateToOrStartNow() {
		return true;
	}
}
