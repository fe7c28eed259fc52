/*
 * Holds a photo list and the directory it shows. setDirectory rebuilds the list from that
 * directory's JPEG files. The function group, created with the browser, gives photo functions a
 * way back to it.
 */
package com.torvibex.app.gps_photography.client;

import com.torvibex.app.gps_photography.function.PhotoFunctionGroup;
import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Shows the JPEG photos of a directory, sorted by name, in a photo list of the desktop; its photo
 * functions reach it through its function group.
 */
public class PhotoBrowser {

	private final PhotoList<Photo> photoList;

	private final PhotoFunctionGroup photoFunctionGroup;

	private File directory;

	public PhotoBrowser(UIFDesktop desktop) {
		this.photoList = new PhotoList<Photo>();
		this.photoFunctionGroup = new PhotoFunctionGroup(this);
	}

	/**
	 * Shows the JPEG photos of the directory; none when it does not exist.
	 */
	public void setDirectory(File directory) {
		this.directory = directory;
		List<File> files = new ArrayList<File>();
		// A null directory, or one that listFiles cannot read, yields an empty list, so the photos
		// shown before are still replaced.
		File[] list = (directory == null) ? null : directory.listFiles();
		for (File file : (list == null) ? new File[0] : list) {
			String extension = Files.getExtension(file.getName());
			// Only plain files count, so a folder named x.jpg is skipped; the extension test
			// ignores case.
			if (file.isFile() && (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg"))) {
				files.add(file);
			}
		}
		// Files sort by their path strings, so img10.jpg comes before img2.jpg.
		Collections.sort(files);
		List<Photo> photos = new ArrayList<Photo>();
		for (File file : files) {
			photos.add(new Photo(file));
		}
		photoList.setPhotos(photos);
		Message.print("PhotoBrowser", photos.size() + " photo(s) of '" + directory + "' shown");
	}

	public File getDirectory() {
		return directory;
	}

	public Photo getSelectedPhoto() {
		return photoList.getSelectedPhoto();
	}

	public PhotoList<Photo> getPhotoList() {
		return photoList;
	}

	public PhotoFunctionGroup getPhotoFunctionGroup() {
		return photoFunctionGroup;
	}

	public I_ThumbnailProvider getThumbnailCache() {
		return photoList.getThumbnailCache();
	}

	public JComponent getComponent() {
		return photoList.getComponent();
	}

	public void repaint() {
		photoList.getComponent().repaint();
	}
}
