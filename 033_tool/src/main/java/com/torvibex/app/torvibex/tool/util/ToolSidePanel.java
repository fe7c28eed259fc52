/*
 * Shared frame for tools that make a target from a source: path fields, browse buttons, start and
 * cancel, and a progress bar. A subclass builds its options, calls build once and supplies the
 * abstract methods. Browsing, dropping, setSource and typing all end in updateEnabled, which
 * allows start only when neither field is blank and no run is active. start runs process on a new
 * thread, and its outcome is handled on the event thread, where thread is cleared and the run is
 * shown as cancelled, failed or finished. The thread field is the running flag that blocks a
 * second start or a new dropped source.
 */
package com.torvibex.app.torvibex.tool.util;

import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.ui.DropTextField;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Side-bar panel of a tool that makes a target from a source: the source and target paths with
 * their browse buttons, the options of the tool, and start and cancel with a progress bar. The
 * tool runs on a thread of its own; a file dropped on the source field that the tool does not take
 * is offered to the other tabs through rejectedFile.
 */
public abstract class ToolSidePanel implements ToolAction.Listener, DropTextField.TargetListener, KeyListener {

	/**
	 * Also names the worker thread and titles the error dialog.
	 */
	protected final String title;
	protected final JTextField sourceField;
	protected final JTextField targetField;
	protected final ToolProgressBar progressBar;
	private final ToolAction browseSourceAction;
	private final ToolAction browseTargetAction;
	private final ToolAction startAction;
	private final ToolAction cancelAction;
	private JPanel panel;

	/**
	 * Non-null while the tool runs.
	 */
	private Thread thread;

	protected ToolSidePanel(String title) {
		this.title = title;
		sourceField = OrbitComponents.createTextField();
		targetField = OrbitComponents.createTextField();
		sourceField.addKeyListener(this);
		targetField.addKeyListener(this);
		// Drops on the source field come back through dropText; the target field takes no drops.
		new DropTextField(sourceField, this);
		progressBar = new ToolProgressBar();
		// Both browse actions come from one factory, and actionPerformed tells them apart only by
		// reference.
		browseSourceAction = ManageProjectUtils.getBrowseAction(this);
		browseTargetAction = ManageProjectUtils.getBrowseAction(this);
		startAction = ManageProjectUtils.getStartAction(this);
		cancelAction = ManageProjectUtils.getCancelAction(this);
	}

	/**
	 * Builds the panel: source, the options of the tool (may be null), target and the actions.
	 */
	protected final void build(JComponent sourceOptions, JComponent targetOptions) {
		// Until build runs, getPanel returns null, so this has to be called once from the subclass
		// constructor.
		JPanel source = OrbitLookAndFeel.createSideBarPanel();
		source.add(ManageProjectUtils.fileSelectionPanel(sourceField, browseSourceAction), VerticalLayout.place(0, true, false));
		if (sourceOptions != null) {
			source.add(sourceOptions, VerticalLayout.place(5, true, false));
		}
		JPanel target = OrbitLookAndFeel.createSideBarPanel();
		target.add(ManageProjectUtils.fileSelectionPanel(targetField, browseTargetAction), VerticalLayout.place(0, true, false));
		if (targetOptions != null) {
			target.add(targetOptions, VerticalLayout.place(5, true, false));
		}
		panel = OrbitComponents.createPanel(new VerticalLayout(5, 0.5f));
		panel.add(ManageProjectUtils.getHeadingSource(), VerticalLayout.place(5, true));
		panel.add(source, VerticalLayout.place(5, true));
		panel.add(ManageProjectUtils.getHeadingTarget(), VerticalLayout.place(5, true));
		panel.add(target, VerticalLayout.place(5, true));
		panel.add(ManageProjectUtils.actionPanel(title, startAction.createButton(), cancelAction.createButton(),
				progressBar.getComponent()), VerticalLayout.place(5, 0.5f, true, false));
		// This runs an updateEnabled that subclasses may override while their constructor is still
		// running, so any field the override reads must be set before build.
		updateEnabled();
	}

	public JPanel getPanel() {
		return panel;
	}

	/** Lets the user choose a source; null when cancelled. */
	protected abstract String browseSource(String current);

	/** Lets the user choose a target; null when cancelled. */
	protected abstract String browseTarget(String current);

	/** The target proposed for a source. */
	protected abstract String getTargetPath(String source);

	/** True if the tool takes the file as its source. */
	protected abstract boolean accepts(File file);

	/**
	 * Runs the tool on the source and target fields.
	 *
	 * @return null on success, else the reason of the failure
	 */
	protected abstract String process(ProgressMonitor monitor) throws Exception;

	/** Called on the event thread after a successful run. */
	protected void processed() {
	}

	/** Called with a dropped file that the tool does not take. */
	protected void rejectedFile(File file) {
	}

	/**
	 * Sets the source and the proposed target.
	 */
	public void setSource(String source) {
		sourceField.setText(source);
		targetField.setText(getTargetPath(source));
		updateEnabled();
	}

	/**
	 * Takes the file as source when the tool accepts it and does not run.
	 */
	public boolean tryToSetThisTab(File file) {
		// Refuses during a run, so the fields read by process cannot change through a drop or
		// another tab.
		if (thread != null || !accepts(file)) {
			return false;
		}
		setSource(file.getAbsolutePath());
		return true;
	}

	@Override
	public boolean dropText(JTextField textField) {
		File file = new File(textField.getText());
		if (tryToSetThisTab(file)) {
			return true;
		}
		// A file refused only because a run is active is also passed to rejectedFile.
		rejectedFile(file);
		return false;
	}

	protected void updateEnabled() {
		boolean running = thread != null;
		// The trim means fields holding only spaces still leave start disabled.
		startAction.setEnabled(!running && sourceField.getText().trim().length() > 0 && targetField.getText().trim().length() > 0);
		cancelAction.setEnabled(running);
		browseSourceAction.setEnabled(!running);
		browseTargetAction.setEnabled(!running);
	}

	@Override
	public void actionPerformed(ToolAction action) {
		if (action == browseSourceAction) {
			String source = browseSource(sourceField.getText());
			if (source != null) {
				setSource(source);
			}
		} else if (action == browseTargetAction) {
			String target = browseTarget(targetField.getText());
			if (target != null) {
				targetField.setText(target);
				updateEnabled();
			}
		} else if (action == startAction && thread == null) {
			start();
		} else if (action == cancelAction) {
			// Only sets a request; the run stops early only if process checks the monitor, and the
			// outcome is judged when it ends.
			progressBar.getMonitor().requestCancel();
		}
	}

	private void start() {
		final ProgressMonitor monitor = progressBar.getMonitor();
		// Clears a cancel left from an earlier run, which would otherwise mark this run as
		// cancelled.
		monitor.resetCancel();
		thread = new Thread(new Runnable() {
			public void run() {
				String failure;
				try {
					failure = process(monitor);
				} catch (Exception e) {
					Message.printError("ToolSidePanel", e, "Error while running '" + title + "'");
					// An exception without a message falls back to toString, so a bare
					// NullPointerException still gives its class name as the reason.
					failure = e.getMessage() == null ? e.toString() : e.getMessage();
				}
				final String reason = failure;
				// Clearing thread and touching the progress bar happen on the event thread, in the
				// same place where the other methods read thread.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						thread = null;
						// Cancel is checked first, so a cancelled run that also failed shows no
						// dialog, and processed never runs after a cancel.
						if (monitor.shouldCancel()) {
							ManageProjectUtils.cancelledAnalyzing(progressBar);
						} else if (reason != null) {
							ManageProjectUtils.failedAnalyzing(progressBar);
							MessageDialog.showErrorDialog(null, reason, title);
						} else {
							ManageProjectUtils.finishedAnalyzing(progressBar);
							processed();
						}
						updateEnabled();
					}
				});
			}
		}, title);
		thread.start();
		// Runs after thread is set, so start is disabled and cancel enabled while the tool works.
		updateEnabled();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Typing in either field re-evaluates start, since the fields have no document listener.
		updateEnabled();
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}
}
