package com.torvibex.orbitx.uif.dataseteditor.util;

import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This dialog is shown when a dataset is going to be saved
 * and contains features that may be incompatible with
 * the chosen resource format.
 */
public final class DataSetCanSaveDialog implements ToolAction.Listener {

	/** Owner Component */
	private Component owner;
	
	/** Dialog to show */
	private JDialog dialog;
	
	/** Save action */
	private ToolAction saveAction;
	
	/** Cancel action */
	private ToolAction cancelAction;
	
	/** Details action */
	private ToolAction detailsAction;
	
	/** Save button */
	private JButton saveButton;
	
	/** Cancel button */
	private JButton cancelButton;
	
	/** Details button */
	private JButton detailsButton;
	
	/** Format */
	private ResourceFormat format;
	
	/** True if all features are compatible */
	private boolean compatible;
	
	/** Status To show */
	private StatusList statusList;
	
	/** True if saved */
	private boolean saved;
	
	
	
	/**
	 * Constructor
	 * @param owner Parent component
	 */
	public DataSetCanSaveDialog(Component owner) {
		// owner may be null; show then places the dialog on the default frame.
		this.owner = owner;
		// The actions report to this instance through actionPerformed. The buttons are built once
		// and reused on every show.
		this.saveAction = ToolActionFactory.create(
				"cansavedialog_save", "uif.cansavedialog.save",
				"Save", "Save the dataset", this);
		this.saveButton = saveAction.createButton();
		this.cancelAction = ToolActionFactory.create(
				"cansavedialog_cancel", "uif.cansavedialog.cancel",
				"Cancel", "Cancel saving the dataset", this);
		this.cancelButton = cancelAction.createButton();
		this.detailsAction = ToolActionFactory.create(
				"cansavedialog_details", "uif.cansavedialog.details",
				"Why?", "Show the warning and error messages", this);
		this.detailsButton = detailsAction.createButton();
	}
	
	
	/**
	 * Close this class
	 */
	public final void close() {
		if (dialog != null) {
			dialog.dispose();
			dialog = null;
		}
		// Every field is cleared, so show must not be called after close.
		owner = null;
		saveAction = null;
		cancelAction = null;
		detailsAction = null;
		saveButton = null;
		cancelButton = null;
		detailsButton = null;
		format = null;
		statusList = null;
	}


	/** 
	 * Create message area 
	 * @param critical True if critical error
	 * @param format Format
	 * @return
	 */
	private static JComponent createMessageArea(
			boolean critical, ResourceFormat format) {
		
		final String message;
		// The critical text does not name the format, and createButtonPanel then leaves out the
		// save button.
		if (critical) {
			message = 
			Settings.getLanguage(
			"uif.dialog.cansave.message1",
			"This dataset cannot be saved because it contains features that are not compatible with") 
			+ " " +
			Settings.getLanguage(
			"uif.dialog.cansave.message2",
			"the chosen resource format. Try to save in the native resource format 'OVF' to preserve all features.\n"
			);			
		}
		else {
			message = 
			Settings.getLanguage(
			"uif.dialog.cansave.message3",
			"This dataset contains features that may be incompatible with the chosen resource format"
			) + " '"
			+ format.getName()
			+ "'."
			+ Settings.getLanguage(
					"uif.dialog.cansave.message4",
					"\nSave anyway?"
			);
		}
		final JTextArea area = OrbitComponents.createTextArea(message);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setMargin(new Insets(0, 4, 0, 0));
		return area;
	}
	
	
	/** 
	 * Create button panel
	 * @param critical True if critical error
	 * @return
	 */
	private JComponent createButtonPanel(final boolean critical) {
		final JPanel panel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT));
		// Without a save button only cancel can close the dialog, so show returns false when the
		// features are incompatible.
		if (! critical) {
			panel.add(saveButton);
		}
		panel.add(cancelButton);
		panel.add(detailsButton);
		return panel;
	}
	
	
	/** 
	 * Create status area
	 * @param statusList StatusList
	 * @return 
	 */
	private static JComponent createStatusArea(final StatusList statusList) {
		final StringBuffer sb = new StringBuffer(100);
		
		sb.append(
		Settings.getLanguage("uif.dialog.cansave.message5", "Status Report") 
			+ " :\n");
		
		for (int i = 0; i < statusList.size(); i++) {
			// Entries are separated by a blank line. Two statuses give "Status Report
			// :\nA.\n>x.\n\nB.\n>y.\n".
			if (i > 0) {sb.append('\n');}
			final Status status = statusList.get(i);
			sb.append(status.getCode().getDescription());
			sb.append(".\n>");
			sb.append(status.getDetail());
			sb.append(".\n");
		}
		
		final JTextArea area = OrbitComponents.createTextArea(sb.toString());
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setOpaque(false);
		area.setMargin(new Insets(0, 4, 0, 0));
		return OrbitComponents.createScrollPane(area);
	}
	
	
	/**
	 * Create the content
	 * @param format Format
	 * @param compatible True if all features are compatible
	 * @param statusList Status list
	 * @param full True if details has been asked
	 * @return null if there is nothing to show
	 */
	private JComponent createContent(final ResourceFormat format, 
			final boolean compatible,
			final StatusList statusList,
			final boolean full) {
		
		// Nothing is shown when everything is compatible and there are no statuses. statusList
		// must not be null.
		if ((compatible) && (statusList.size() == 0)) {
			return null;
		}

		// Incompatibility alone makes it critical, even with an empty status list.
		final boolean critical = ! compatible;
		JPanel panel;
		
		if (full) {
			panel = OrbitComponents.createPanel(new VerticalLayout());
			panel.add(createMessageArea(critical, format), 
					VerticalLayout.place(0, true));
			panel.add(createButtonPanel(critical), 
					VerticalLayout.place(0, true));
			panel.add(createStatusArea(statusList), 
					VerticalLayout.place(0, true, true));
		}
		else {
			panel = OrbitComponents.createPanel(new BorderLayout());
			panel.add(createMessageArea(critical, format), BorderLayout.CENTER);
			panel.add(createButtonPanel(critical), BorderLayout.SOUTH);
		}
		
		return panel;
	}
	
	
	/**
	 * Compute the dialog size
	 * @param full True if full has been asked
	 * @return
	 */
	private static Dimension dialogSize(boolean full) {
		if (full) {
			// The details view is taller to leave room for the status area.
			return new Dimension(300, 250);
		}
		return new Dimension(300, 150);
	}

	
	/**
	 * Show this dialog
	 * @param title Dataset name
	 * @param format Format
	 * @param compatible True if all features are compatible
	 * @param statusList Status list
	 * @return True if saved
	 */
	public final boolean show(final String title, final ResourceFormat format, 
			final boolean compatible,
			final StatusList statusList) {
				
		// The content is built before any field is stored, so an early return leaves the previous
		// call's values and reports saved without showing anything.
		final JComponent content = createContent(format, compatible, statusList, false);
		if (content == null) {
			return true;
		}
		
		this.format = format;
		this.compatible = compatible;
		this.statusList = statusList;
		
		final Window parent;
		if (owner == null) {
			parent = MessageDialog.getDefaultFrame();
		}
		else {
			parent = Components.getParentWindow(owner);
		}
		
		// The dialog is created once and reused. Its parent window is chosen on the first show
		// only.
		if (dialog == null) {
			final String dialogTitle = 
				Settings.getLanguage("uif.dialog.cansave.title",
				"Save");			
			
			if (parent instanceof JDialog) {
				dialog = OrbitComponents.createDialog((JDialog)parent, dialogTitle, true);
			}
			else if (parent instanceof JFrame) {
				dialog = OrbitComponents.createDialog((JFrame)parent, dialogTitle, true);
			}
			else {
				dialog = OrbitComponents.createDialog(MessageDialog.getDefaultFrame(), dialogTitle, true);
			}
		}
		
		{
			// The title is refreshed on every show because the dataset name can change between
			// calls.
			final String dialogTitle = 
				Settings.getLanguage("uif.dialog.cansave.title",
				"Save") + " : " + title;
			dialog.setTitle(dialogTitle);
		}
				
		// This removes the earlier content, which may be the expanded details view from a previous
		// call.
		dialog.getContentPane().removeAll();
		dialog.getContentPane().add(content);
		dialog.setSize(dialogSize(false));
		// The details button is enabled again because a previous details click disabled it.
		detailsButton.setEnabled(true);
		
		CursorManager.clearBusyCursor();
		// saved is reset before showing. Only the save action sets it, so any other way of hiding
		// the dialog returns false.
		saved = false;
		Components.centerOn(parent, dialog);
		// The dialog is modal, so this call blocks until it is hidden.
		dialog.setVisible(true);
		return saved;
	}
	
	
	/**
	 * Called when an action is performed
	 */
	public final void actionPerformed(final ToolAction action) {
		if (action == saveAction) {
			saved = true;
			dialog.setVisible(false);
		}
		else if (action == cancelAction) {
			dialog.setVisible(false);
		}
		else if (action == detailsAction) {
			// The button is disabled so the details view is built only once per show. It is
			// rebuilt from the fields stored by show.
			detailsButton.setEnabled(false);
			dialog.getContentPane().removeAll();
			dialog.getContentPane().add(createContent(format, compatible, statusList, true));
			dialog.setSize(dialogSize(true));
			// The content of a visible dialog was swapped, so it must be laid out and painted
			// again.
			dialog.validate();
			dialog.repaint();
		}
	}
}
