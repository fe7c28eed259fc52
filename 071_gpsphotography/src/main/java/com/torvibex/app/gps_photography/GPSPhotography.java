/*
 * Builds a panel with a control bar holding an open-folder button above the photo list, and acts
 * as the listener of that button's action. Opening a folder replaces the list's photos with the
 * folder's JPEG files and logs how many were found. The selected photo's description serves as its
 * tag, and setAsSelected brings the panel's tab forward when the panel sits in tabs.
 */
package com.torvibex.app.gps_photography;

import com.torvibex.app.framework.Application;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.gps_photography.publics.I_GPSPhotography;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Files;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The GPS photography panel of the library: a control panel with the photo actions, and the
 * thumbnail list of the GPS photos of a folder that the user opens.
 */
public class GPSPhotography implements I_GPSPhotography, ToolAction.Listener {

	/**
	 * Used only as the parent frame of the folder dialog.
	 */
	private Application application;

	private PhotoList<Photo> photoList;

	private JPanel controlPanel;

	private JPanel panel;

	private ToolAction openFolderAction;

	public GPSPhotography(Application application) {
		this.application = application;

		photoList = new PhotoList<Photo>();

		// The action calls back actionPerformed on this object, which is why the class implements
		// ToolAction.Listener.
		openFolderAction = ToolActionFactory.create("", "gps_photography.action.open_folder", "Open Photo Folder...", "", this);

		controlPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		controlPanel.add(openFolderAction.createButton());

		panel = OrbitComponents.createPanel(new BorderLayout());
		panel.add(controlPanel, BorderLayout.NORTH);
		panel.add(photoList.getComponent(), BorderLayout.CENTER);
	}

	public JComponent getComponent() {
		return panel;
	}

	@Override
	public PhotoList<Photo> getPhotoList() {
		return photoList;
	}

	@Override
	public JPanel getControlPanel() {
		return controlPanel;
	}

	/**
	 * The description (tag) of the selected photo, or null.
	 */
	@Override
	public String getSelectedTag() {
		Photo photo = photoList.getSelectedPhoto();
		return (photo == null) ? null : photo.getDescription();
	}

	/**
	 * Brings the panel to the front of the tabs it is shown in.
	 */
	@Override
	public void setAsSelected() {
		// The nearest enclosing tab pane is used; the panel may be nested deeper than a tab's own
		// component, hence the descendant test for each tab.
		JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, panel);
		if (tabs == null) {
			return;
		}
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (SwingUtilities.isDescendingFrom(panel, tabs.getComponentAt(i))) {
				tabs.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	public void removePhoto(Photo photo) {
		photoList.removePhoto(photo);
	}

	/**
	 * Replaces the photos of the list with the JPEG photos of the chosen folder.
	 */
	@Override
	public void actionPerformed(ToolAction action) {
		// Other actions reporting to this listener are ignored.
		if (action != openFolderAction) {
			return;
		}
		String folder = FileSelection.selectReadDirectory(null, application.getFrame(), null);
		if (folder == null) {
			return;
		}
		// The list is cleared only after a folder is chosen, so cancelling the dialog keeps the
		// current photos.
		photoList.clear();
		for (String file : Files.listFiles(new File(folder), null, false)) {
			String name = file.toLowerCase();
			// The test runs on the lowercased name, so both IMG_1.JPG and a.jpeg are taken.
			if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
				photoList.addPhoto(new Photo(new File(file)));
			}
		}
		Message.print("GPSPhotography", "Opened " + photoList.getPhotoCount() + " photo(s) of '" + folder + "'");
	}
}
