/*
 * Keeps one open debugger dialog per viewer in a static map. Creation is deferred to the event
 * thread, and closing or replacing a dialog keeps the map in step.
 */
package com.torvibex.orbitx.tool_photo.debugger;

import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.setting.Settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Dialog showing the photo debugger of a photo loaded in a viewer. It is shown as soon as it is
 * created (on the event thread, as photos load in a thread of their own); a new photo in the same
 * viewer replaces the dialog of the previous one.
 */
public class PhotoDebuggerDialog {

	/** The open dialog of each viewer. */
	private static final HashMap<Viewer, JDialog> dialogs = new HashMap<>();

	/**
	 * Create and show the debugger dialog of a photo.
	 *
	 * @param photoImage the photo, with its projection
	 * @param viewer the viewer showing the photo
	 */
	public PhotoDebuggerDialog(PhotoImage photoImage, Viewer viewer) {
		// The object built here holds no state; all the work is done by the deferred show.
		SwingUtilities.invokeLater(() -> show(photoImage, viewer));
	}

	private static void show(PhotoImage photoImage, Viewer viewer) {
		PhotoDebugger photoDebugger = new PhotoDebugger(photoImage, viewer);
		JDialog dialog = MessageDialog.createDialog(viewer.getViewComponent().getComponent(),
				Settings.getLanguage("tool_photo.debugger.title", "Photo Debugger"), false, photoDebugger.getPanel());
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// The two-argument remove deletes the entry only if it still maps to this dialog,
				// so the windowClosed of a replaced dialog leaves its successor in the map.
				dialogs.remove(viewer, dialog);
			}
		});
		// The new dialog is put first and the previous one disposed after, so its close event
		// finds the new entry already in place.
		JDialog previous = dialogs.put(viewer, dialog);
		if (previous != null) {
			previous.dispose();
		}
		dialog.setVisible(true);
	}

}
