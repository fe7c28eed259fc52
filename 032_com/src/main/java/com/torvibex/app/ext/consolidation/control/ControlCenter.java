/*
 * Builds the consolidation side panel and drives it. The constructor lays out a source-run sidebar
 * with an options menu, an info text area, a georeference button row and a ProcessPanel, and
 * registers this object as action, recent-item and task listener. setPanel checks the loaded run
 * through the extension and a ConsolidationCheck, and isAdjustedRun later reads that stored check.
 * Menu and button clicks arrive in actionPerformed. Background work arrives as ProcessTask
 * callbacks; processTask acts only on Consolidate_Run tasks, passing the run, its adjustments or
 * georeference and the import options to ConsolidateRun.process and then setting the task
 * progress.
 */
package com.torvibex.app.ext.consolidation.control;

import com.torvibex.app.ext.consolidation.ConsolidationExtension;
import com.torvibex.app.ext.consolidation.consolidation.ConsolidationCheck;
import com.torvibex.app.ext.consolidation.process.ConsolidateRun;
import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.orbitx.pointcloud.util.TransformationTool;
import com.torvibex.orbitx.uif.task.manager.ITaskListener;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.FileOptionsMenuSideBar;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.util.JScrollMenu;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.RecentItemsManager;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Control Center
 * 
 * @see ConsolidationExtension
 */
public final class ControlCenter implements ITaskListener, RecentItemsManager.Listener, ActionListener {

	/**
	 * Consolidation dialog title.
	 */
	public final static String CONSOLIDATION_DIALOG_TITLE = Settings.getLanguage("consolidation.dialog.title",
		"Consolidation");
	/**
	 * Consolidation label.
	 */
	public final static String CONSOLIDATION_LABEL = Settings.getLanguage("consolidation.label", "Consol.");
	/**
	 * Consolidation name.
	 */
	public final static String CONSOLIDATION_NAME = Settings.getLanguage("consolidation.name", "Consolidation");
	/** Consolidation extension */
	private ConsolidationExtension extension;
	/** main panel */
	private JPanel panel;
	/** side bar panel */
	private FileOptionsMenuSideBar sideBar;
	/** run name field */
	private JTextField runNameField;
	/**
	 * Open Run menu item.
	 */
	private JMenuItem openRunItem;
	/**
	 * Open Recent menu.
	 */
	private JScrollMenu openRecentMenu;
	/**
	 * Clear menu item.
	 */
	private JMenuItem clearRunItem;
	/** recent Runs items manager */
	private RecentItemsManager recentRunsManager;
	/** info area */
	private JTextArea infoArea;
	/** show georeference handler button */
	private JButton showGeoreferenceButton;
	/** clear georeference handler button */
	private JButton clearGeoreferenceButton;
	/** process button */
	private JButton processButton;
	/** georeference button panel */
	private JPanel georeferenceButtonPanel;
	/** task manager */
	private TaskManager taskManager;
	/** process panel */
	private ProcessPanel processPanel;
	/** georefence 3D overlay */
	private Georeference3DOverlay georeferenceOverlay;
	/** consolidation check */
	private ConsolidationCheck consolidationCheck;
	
	/**
	 * Create a new Control Center.
	 * 
	 * @param extension
	 *            consolidation extension
	 */
	public ControlCenter(ConsolidationExtension extension) {
		// The extension must be stored first, because the task manager and, later, the desktop
		// viewers and the loaded run are all reached through it.
		this.extension = extension;

		panel = OrbitComponents.createPanel(new VerticalLayout(5, 0));

		infoArea = OrbitComponents.createTextArea(false);
		infoArea.setFont(infoArea.getFont().deriveFont(10.0f));

		// The three buttons are created once and all report to actionPerformed. Only setPanel
		// places them in georeferenceButtonPanel, so they stay hidden until a run passes its
		// checks.
		showGeoreferenceButton = OrbitComponents.createButton(Settings.getLanguage(
			"consolidation.button.geo.show", "Show"));
		showGeoreferenceButton.addActionListener(this);
		clearGeoreferenceButton = OrbitComponents.createButton(Settings.getLanguage(
			"consolidation.button.geo.clear", "Clear"));
		clearGeoreferenceButton.addActionListener(this);
		processButton = OrbitComponents.createButton(Settings.getLanguage(
			"consolidation.button.geo.process", "Process"));
		processButton.addActionListener(this);

		// The button row starts empty and is refilled from scratch by every setPanel call.
		georeferenceButtonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

		JPanel p1 = OrbitComponents.createPanel(new HorizontalLayout());
		p1.add(infoArea, HorizontalLayout.place(0, true, true));

		VerticalLayout layout = new VerticalLayout();
		JPanel p2 = OrbitComponents.createPanel(layout);
		p2.add(p1, VerticalLayout.place(0, true, true));
		p2.add(georeferenceButtonPanel, VerticalLayout.place(0, true, true));

		OMenuButton optionsBtn = OrbitLookAndFeel.createOptionsMenuButton();
		// The sidebar wraps p2, which holds the info area above the button row, under a Source Run
		// title with the options button. runNameField is its non-editable field, filled only
		// through setRunName.
		sideBar = new FileOptionsMenuSideBar(Settings.getLanguage("consolidation.label.source.run", "Source Run"),
			optionsBtn, p2);
		runNameField = sideBar.getTextFieldNotEditable();

		/* open source run menu item */
		openRunItem = new JMenuItem(Settings.getLanguage("consolidation.menu.item.run.open", "Open Run"));
		openRunItem.addActionListener(this);
		optionsBtn.add(openRunItem);
		// The recent-directories manager is keyed by ext_consolidation_source and given a limit
		// argument of 10. It keeps the Open Recent popup in sync, and a selection comes back
		// through recentItemSelected.
		recentRunsManager = RecentItemsManager.createDirectoryManager("ext_consolidation_source", 10);
		openRecentMenu = new JScrollMenu(Settings.getLanguage("consolidation.menu.item.run.open.recent",
			"Open Recent"));
		optionsBtn.add(openRecentMenu);
		recentRunsManager.addManagedPopup(openRecentMenu.getPopupMenu());
		recentRunsManager.addListener(this);
		/* clear menu item */
		clearRunItem = new JMenuItem(Settings.getLanguage("consolidation.menu.item.clear", "Clear"));
		clearRunItem.addActionListener(this);

		// The task manager comes from the extension and is shared, so getLabel, processTask and
		// removeTask see tasks of every type and each one filters on Consolidate_Run itself.
		taskManager = extension.getTaskManager();
		taskManager.addTaskListener(this);

		processPanel = new ProcessPanel(this);

		/* add sidebar and process panel */
		panel.add(sideBar.getComponent(), VerticalLayout.place(0, true));
		panel.add(processPanel.getComponent(), VerticalLayout.place(5, true));
	}
	
	/**
	 * Return component.
	 * 
	 * @return component
	 */
	public final JComponent getComponent() {
		return panel;
	}
	
	/**
	 * Return task manager.
	 * 
	 * @return task manager
	 */
	public final TaskManager getTaskManager() {
		return taskManager;
	}

	/**
	 * Return consolidation extension.
	 * 
	 * @return consolidation extension
	 */
	public final ConsolidationExtension getConsolidationExtension() {
		return extension;
	}
	
	/**
	 * Return 3D viewer component.
	 *
	 * @return 3D viewer component
	 */
	public final ViewerComponent getViewerComponent3D() {
		// Both views are fetched from the extension's desktop on every call rather than cached.
		// Georeference3DOverlay registers with both of them.
		return extension.getDesktop().getViewerComponent3D();
	}

	/**
	 * Return 2D viewport component.
	 *
	 * @return 2D viewport component
	 */
	public final I_ViewportComponent getViewportComponent2D() {
		return extension.getDesktop().getViewportComponent2D();
	}

	/**
	 * Set project file.
	 * 
	 * @param file
	 *            project file
	 */
	public final void setProjectFile(File file) {
		// Only forwards to the process panel; this class keeps no copy of the file.
		processPanel.setProjectFile(file);
	}

	/**
	 * Set panel.
	 */
	public final void setPanel() {
		// Each refresh first empties the button row and removes any shown overlay, so buttons and
		// points from a previous run do not survive.
		georeferenceButtonPanel.removeAll();

		clearGeoreferenceOverlay();
		// When the process panel reports a consolidation state, the info area and
		// consolidationCheck keep their previous values and only the button row is cleared.
		if (!processPanel.isConsolidate()) {

			/* adjusted run? */
			String message = extension.checkMoMaRun();
			// A non-null message from checkMoMaRun means there is no usable adjusted run. The
			// check is reset so that isAdjustedRun returns false, and the message is shown as the
			// reason.
			if (message != null) {
				/* not an adjusted run */
				consolidationCheck = null;
				infoArea.setText(message);
			} else {
				/* is an adjusted run */
				Project project = extension.getMoMaRun();
				/* check run with declaration */
				consolidationCheck = new ConsolidationCheck(extension.getTrajectoryExtension(),
					project.getDeclaration());
				// The check is built from the trajectory extension and the run's declaration. Its
				// result decides between the nothing-to-do text and the check's own message.
				if (consolidationCheck.nothingToBeConsolidated()) {
					/* nothing to be consolidated */
					infoArea.setText(Settings.getLanguage("consolidation.label.nok",
						"Nothing to be consolidated"));
				} else {
					/* buttons show geo, clear geo, process */
					if (consolidationCheck.hasGeoreferenceFile()) {
						// The buttons are added only when the run has a georeference file and the
						// debug setting reads true. With its default of false, the row stays
						// empty.
						if (Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN, "false"), false)) {
							georeferenceButtonPanel.add(showGeoreferenceButton);
							georeferenceButtonPanel.add(clearGeoreferenceButton);
							georeferenceButtonPanel.add(processButton);
						}
					}
					infoArea.setText(consolidationCheck.getMessage());
				}
			}
		}
		// The row's children changed after it was displayed, so it must be laid out and painted
		// again to show the change.
		georeferenceButtonPanel.revalidate();
		georeferenceButtonPanel.repaint();

		/* panel */
		processPanel.setPanel();
	}

	/**
	 * Return true if run can be consolidated.
	 * 
	 * @return true if run can be consolidated
	 */
	public final boolean isAdjustedRun() {
		// Returns true only when setPanel stored a check and that check reports canBeConsolidated.
		// It returns false after clearAdjustedRun or after a failed run check.
		if (consolidationCheck != null) {
			if (consolidationCheck.canBeConsolidated()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clear run.
	 */
	public final void clearAdjustedRun() {
		// Unlike setPanel, this leaves the button row and any georeference overlay as they are.
		consolidationCheck = null;
		infoArea.setText("");
	}
	
	/**
	 * Set run name.
	 * 
	 * @param name
	 *            run name
	 */
	public final void setRunName(String name) {
		runNameField.setText(name);
	}
	
	/**
	 * Add run to recent manager.
	 */
	public final void addRunToRecentManager(String filePath) {
		// touchItem adds the path or refreshes it, while removeItem drops an entry, for example
		// one that failed to open in recentItemSelected.
		recentRunsManager.touchItem(filePath);
	}
	
	/**
	 * Remove run from recent manager.
	 */
	public final void removeRunFromRecentManager(String filePath) {
		recentRunsManager.removeItem(filePath);
	}
	
	/**
	 * Enabled menu items.
	 * 
	 * @param enabled
	 *            when true, all menu items are disabled
	 */
	public final void enabledMenuItems(boolean enabled) {
		// True disables all three items. False enables them depending on the viewer: for example,
		// false with a panorama viewer and zero recent items enables Open Run and Clear but keeps
		// Open Recent disabled.
		if (enabled) {
			openRunItem.setEnabled(false);
			openRecentMenu.setEnabled(false);
			clearRunItem.setEnabled(false);
		} else {
			// With no panorama viewer nothing can be opened, so all items stay disabled even when
			// the argument is false.
			if (extension.getPanoramaViewer() == null) {
				openRunItem.setEnabled(false);
				openRecentMenu.setEnabled(false);
				clearRunItem.setEnabled(false);
			} else {
				openRunItem.setEnabled(true);
				if (recentRunsManager.getRecentItems().length == 0) {
					openRecentMenu.setEnabled(false);
				} else {
					openRecentMenu.setEnabled(true);
				}
				clearRunItem.setEnabled(true);
			}
		}
	}
	
	/**
	 * Clear georeference overlay.
	 */
	private void clearGeoreferenceOverlay() {
		// Setting the field to null after removal makes a repeated call do nothing.
		if (georeferenceOverlay != null) {
			georeferenceOverlay.removeThisOverlay();
			georeferenceOverlay = null;
		}
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Sources are matched by object identity against the fields created in the constructor.
		if (e.getSource() == openRunItem) {

			// Both branches open the run wizard. setPanel is called straight afterwards only when
			// a run was already loaded before the wizard opened.
			Project project = extension.getMoMaRun();
			if (project != null) {
				extension.getPanoramaViewer().openRunWizard();
				setPanel();
			} else {
				extension.getPanoramaViewer().openRunWizard();
			}

		} else if (e.getSource() == clearRunItem) {
			processPanel.clearPanel();
		} else if (e.getSource() == showGeoreferenceButton) {
			// Any existing overlay is removed first, so at most one instance is registered with
			// the views.
			clearGeoreferenceOverlay();

			Project project = extension.getMoMaRun();
			if (project != null) {
				/* read georeference file */
				GeoreferenceObject georeference = null;
				File projectFile = project.getProjectFile();
				// The georeference stays null when the run has no georeference file, and then no
				// overlay is created.
				if (CreateGeoreferenceFile.hasGeoreferenceFileFromResourceFile(projectFile)) {
					georeference = CreateGeoreferenceFile.readGeoreferenceFile(projectFile);
				}
				/* create georeference overlay */
				if (georeference != null) {
					// The overlay's constructor registers it with both views, so creating it is
					// enough to make the points appear.
					georeferenceOverlay = new Georeference3DOverlay(getViewportComponent2D(),
						getViewerComponent3D(), georeference);
				}
			}
		} else if (e.getSource() == clearGeoreferenceButton) {
			clearGeoreferenceOverlay();
		} else if (e.getSource() == processButton) {
			// Asks for an output .opc path, then transforms the run's point cloud using a
			// coordinate transform built from the georeference and the source CRS read from the
			// point cloud file, then writes the ord and olg files. If the save dialog returns
			// null, nothing happens. Any exception is only logged.
			Project project = extension.getMoMaRun();
			try {
				if (project != null) {
					File projectFile = project.getProjectFile();
					/* read georeference file */
					if (CreateGeoreferenceFile.hasGeoreferenceFileFromResourceFile(projectFile)) {
						GeoreferenceObject georeference = CreateGeoreferenceFile.readGeoreferenceFile(projectFile);
						String opcFile = FileSelection.selectWriteFile("Transform OPC", null, null,
							new String[] { "opc" }, new String[] { "Orbit Point Cloud" });
						if (opcFile != null) {
							Message.print("ControlCenter", "START PROCESSING");
							String pcFile = project.getPointCloudFile();
							String crsSource = CreateGeoreferenceFile.getSourceCRS(pcFile);
							/* transform */
							TransformationTool.transform(
								pcFile,
								opcFile,
								CreateGeoreferenceFile.getCoordinateTransform(georeference, crsSource),
								new Properties(), null);
							/* create olg and ord files */
							PointCloudStyle.writeOrdAndOlg(pcFile, opcFile, crsSource,
								"Point Cloud", null, true, true);
							Message.print("ControlCenter", "END PROCESSING");
						}
					}
				}
			} catch (Exception ex) {
				Message.printError("ControlCenter", ex, "Error while processing point cloud.");
			}
		}
	}
	
	@Override
	public final void recentItemSelected(RecentItemsManager manager, String id) {
		// Opens the selected id as a project. A null result removes the entry from the recent list
		// and shows an info dialog. Without a panorama viewer the selection is ignored.
		if (manager == recentRunsManager) {
			/* open recent run */
			try {
				if (extension.getPanoramaViewer() != null) {
					Project project = extension.getPanoramaViewer().openProject(id);
					if (project == null) {
						Message.print("ControlCenter", "Can't open this recent source run");
						removeRunFromRecentManager(id);
						String message = Settings.getLanguage("consolidation.recent.dialog.message",
							"Can't open this recent Mapping Run!");
						MessageDialog.showInfoDialog(getComponent(), message, CONSOLIDATION_DIALOG_TITLE);
					}
				}
			} catch (Exception ex) {
				Message.printError("ControlCenter", ex, "Error while open recent Mapping Run");
			}
		}
	}
	
	@Override
	public final void recentItemsChanged(RecentItemsManager manager) {
	}
	
	@Override
	public final String getLabel(ProcessTask task) {
		// For a Consolidate_Run task with an import task, the label depends on the new location:
		// no location gives MESSAGE_7, an existing path gives MESSAGE_8, and a path not yet
		// present gives MESSAGE_3. Other task types, a missing import task and any exception all
		// give null.
		try {
			String taskType = task.getTaskType();
			if (taskType.equals("Consolidate_Run")) {
				ImportTask importTask = task.getImportTask();
				if (importTask == null) {
					return null;
				}
				String newLocation = importTask.getNewLocation();
				if (newLocation == null) {
					return TaskSeriesManager.MESSAGE_7;
				} else {
					File newFile = new File(newLocation);
					Message.print("ControlCenter",
						"New location : " + newFile.getPath());
					if (newFile.exists()) {
						return TaskSeriesManager.MESSAGE_8;
					} else {
						return TaskSeriesManager.MESSAGE_3;
					}
				}
			}
		} catch (Exception e) {
			Message.printError("ControlCenter", e,
				"Error while get label 'Consolidate_Run'");
		}
		return null;
	}
	
	@Override
	public final void processTask(ProcessTask task) {
		// Other task types return at once without touching their progress, because the shared
		// manager also calls this for tasks this class does not own.
		String taskType = task.getTaskType();
		if (!taskType.equals("Consolidate_Run")) {
			return;
		}
		Message.print("ControlCenter",
			"Process Task : " + taskType);
		ImportTask importTask = task.getImportTask();
		if (importTask == null) {
			return;
		}
		try {
			String runFile = task.getRunFile().getPath();
			Message.print("ControlCenter", "Run location : " + runFile);

			/* archive original run */
			boolean archiveOriginalRun = Numbers.getBoolean(importTask.getArchiveOriginalRun(), false);
			Message.print("ControlCenter", "Archive original run : " + archiveOriginalRun);

			/* remove original run */
			boolean removeOriginalRun = Numbers.getBoolean(importTask.getRemoveOriginalRun(), false);
			Message.print("ControlCenter", "Remove original run : " + removeOriginalRun);

			/* move images into folder */
			boolean moveImages = Numbers.getBoolean(importTask.getMoveImages(), false);
			Message.print("ControlCenter", "Move images : " + moveImages);

			ProgressMonitor monitor = task.getProgressMonitor();
			// The run is loaded again from the task's run file path, not taken from the run shown
			// in the panel.
			Project project = extension.getMoMaRun(runFile);
			if (project == null) {
				Message.print("ControlCenter", "Consolidate run failed, no run found");
				task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				return;
			}
			// ConsolidateRun.process collects problems in this list. A non-empty list after the
			// call marks the task failed further down.
			StatusList statusList = new StatusList();
			try {
				// The new location is split into parent directory and name for the process call.
				// If the location is null, the File constructor throws and the inner catch marks
				// the task failed.
				File newFile = new File(importTask.getNewLocation());
				Message.print("ControlCenter", "New run location : " + newFile.getPath());

				TAdjustments adjustments = null;
				GeoreferenceObject georeference = null;
				File projectFile = project.getProjectFile();
				// A georeference file takes precedence. When it exists, adjustments stay null;
				// otherwise the georeference stays null and adjustments come from the declaration.
				if (CreateGeoreferenceFile.hasGeoreferenceFileFromResourceFile(projectFile)) {
					/* get goreference object */
					georeference = CreateGeoreferenceFile.readGeoreferenceFile(projectFile);
				} else {
					/* get adjustments */
					adjustments = extension.getAdjustments(project.getDeclaration());
				}

				String creator = extension.getApplication().getUserLoginName();
				// Whether the target run is replaced is decided by ProcessPanel from the target
				// directory and name.
				boolean replaceRun = ProcessPanel.isReplaceTargetRun(newFile.getParent(), newFile.getName());
				ConsolidateRun.process(
					extension.getPanoramaViewer(),
					project,
					adjustments,
					georeference,
					newFile.getName(),
					newFile.getParent(),
					statusList,
					monitor,
					creator,
					replaceRun,
					archiveOriginalRun,
					removeOriginalRun,
					moveImages);
			} catch (Exception e) {
				Message.printError("ControlCenter", e, "Error while consolidate run");
				task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
				/* keep the failed state instead of reporting success below */
				project.close();
				return;
			}

			/* close project */
			project.close();

			// Cancellation is checked first, so a cancelled run reports CANCELLED even if statuses
			// were collected. Otherwise any status gives FAILED, with each detail logged, and an
			// empty list gives READY.
			if (monitor.shouldCancel()) {
				Message.print("ControlCenter", "Cancelled the run consolidating");
				task.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
			} else {
				if (statusList.size() != 0) {
					Message.print("ControlCenter", "Consolidate run failed");
					task.setProgress(TaskSeriesManager.PROGRESS_FAILED);
					Status status;
					for (int i = 0; i < statusList.size(); i++) {
						status = statusList.get(i);
						Message.print("ControlCenter",
							"Detail : " + status.getDetail());
					}
				} else {
					Message.print("ControlCenter", "Successfully consolidated the run");
					task.setProgress(TaskSeriesManager.PROGRESS_READY);
				}
			}
		} catch (Exception e) {
			// Exceptions reaching this outer catch are only logged, and the task's progress is not
			// set.
			Message.printError("ControlCenter", e,
				"Error while process task 'Consolidate_Run'");
		}
	}
	
	@Override
	public final void removeTask(ProcessTask task) {
		// For consolidation tasks the method also returns without any further action.
		String taskType = task.getTaskType();
		if (!taskType.equals("Consolidate_Run")) {
			return;
		}
	}
}
