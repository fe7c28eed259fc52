package com.torvibex.app.ext.backdrop.components;

import com.torvibex.app.ext.backdrop.BackdropExtension;
import com.torvibex.app.ext.backdrop.photolocator.NoMapInterface;
import com.torvibex.app.ext.photolocator.PhotoLocator;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.ext.photolocator.photo.PhotoBrowser;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** Control center : management of backdrop. */
public final class ControlCenter implements PhotoList.Listener<Photo>, ActionListener {
	/** Backdrop extension. */
	private BackdropExtension backdropExtension;
	/** Desktop. */
	private UIFDesktop desktop;

	/** Main panel. */
	private JPanel mainPanel;

	/** Photo locator module. */
	private PhotoLocator photoLocator;
	/** Photo-browser. */
	private PhotoBrowser photoBrowser;
	/** Photo-list. */
	private PhotoList<Photo> photoList;

	/** Button used to clear backdrop. */
	private JButton clearButton;

	/** Create control center. */
	public ControlCenter(BackdropExtension extension, UIFDesktop desktop) throws Exception {
		this.backdropExtension = extension;
		this.desktop = desktop;

		mainPanel = OrbitComponents.createPanel(new BorderLayout());

		// Photo locator :
		photoLocator = new PhotoLocator(this.desktop, new NoMapInterface(), 10, 234, 117, 2);
		// The locator is not linked to any map; it only serves to browse and pick backdrop photos.
		photoLocator.setLinkWithMap(false);

		// Get browser
		photoBrowser = photoLocator.getBrowser();

		// Get photo-list:
		photoList = photoBrowser.getPhotoList();
		// add listener
		photoList.addListener(this);

		// Create buttons:
		clearButton = OrbitComponents.createButton(Settings.getLanguage("backdrop.button.clear.backdrop", "Clear Backdrop"));
		clearButton.addActionListener(this);

		// Panel with buttons :
		JPanel bottomPanel = OrbitComponents.createPanel(new FlowLayout());
		bottomPanel.add(clearButton);

		// Adds components:
		mainPanel.add(bottomPanel, BorderLayout.NORTH);
		mainPanel.add(photoLocator.getComponent(), BorderLayout.CENTER);
	}

	/** Return backdrop extension owner. */
	public BackdropExtension getBackdropExtension() {
		return backdropExtension;
	}

	/** Return desktop owner. */
	public UIFDesktop getDesktop() {
		return desktop;
	}

	/** Return photo-list. */
	public PhotoList<Photo> getPhotoList() {
		return photoList;
	}

	/** Return main component for control center. */
	public JComponent getComponent() {
		return mainPanel;
	}

	/** Set directory with photos. */
	public void setDirectory(File directory) {
		Message.print(getClass().getSimpleName(), "Directory with photos : " + directory);
		// The photo list is filled from this directory, and saved backdrops are matched against it
		// by file name.
		photoBrowser.setDirectory(directory);
	}

	/** Return current directory used in photo-browser. */
	public File getDirectory() {
		return photoBrowser.getDirectory();
	}

	/** Return photo locator. */
	public PhotoLocator getPhotoLocator() {
		return photoLocator;
	}

	// // Action listener for buttons :

	@Override
	public void actionPerformed(ActionEvent e) {
		// Only the clear button is registered, but the source is still checked.
		if (e.getSource() == clearButton) {
			// Clear backdrop:
			backdropExtension.clearBackdrop();
		}
	}

	// // Listeners for photo-list:

	@Override
	public void photoAdded(PhotoList<Photo> list, Photo photo) {
		// Do nothing.
	}

	@Override
	public void photoHovered(PhotoList<Photo> list) {
		// Do nothing.
	}

	@Override
	public void photoChanged(PhotoList<Photo> list, Photo photo) {
		// Do nothing.
	}

	@Override
	public void photoRemoved(PhotoList<Photo> list, Photo photo) {
		// Do nothing.
	}

	@Override
	public void photoSelectionDoubleclicked(PhotoList<Photo> list) {
		// Do nothing.
	}

	@Override
	public void photoSelectionRightclicked(PhotoList<Photo> list) {
		// Do nothing.
	}

	@Override
	public void photosCleared(PhotoList<Photo> list) {
		// Do nothing.
	}

	@Override
	public void photoSelectionChanged(PhotoList<Photo> list) {
		// Only a new selection sets a backdrop.
		if (list == null) {
			// Nothing.
			return;
		}

		@SuppressWarnings("unchecked")
		Photo selectedPhoto = list.getSelectedPhoto();
		// An empty selection leaves the backdrop as it is; only the clear button removes it.
		if (selectedPhoto == null) {
			// Nothing...
			return;
		}

		// Photos without a file cannot be used as a backdrop.
		File file = selectedPhoto.getFile();
		if (file == null) {
			// Nothing...
			return;
		}

		// Set backdrop with file:
		getBackdropExtension().setBackdrop(file.getPath());
	}

}
