/*
 * Turns the JPEG files of a directory, or of a given file array, into Photo objects in the
 * browser's mode and hands the valid ones, sorted, to a PhotoList. The PhotoList owns the Swing
 * component, the thumbnails and the selection. setDirectory also reads the first memo file it
 * meets, so getMemo reflects whichever of setDirectory or setFiles ran last. The located-photo
 * queries filter whatever the list holds when they are called, so they see photos only after one
 * of those setters has run.
 */
package com.torvibex.app.ext.photolocator.photo;

import com.torvibex.app.ext.photolocator.memo.MemoStorage;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.app.gps_photography.thumb.I_ThumbnailProvider;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;

/**
 * Shows the JPEG photos of a directory, or of chosen files, sorted by name in a {@link PhotoList}.
 * The photos are made in the browser's photo mode (see {@link Photo}); the memo file (.mta) of a
 * directory is read with its photos.
 */
public class PhotoBrowser {

	private PhotoList<Photo> photoList;

	/** Photo mode of the photos made here */
	private int mode;

	private File directory;

	private TextMemo memo;

	public PhotoBrowser(I_ThumbnailProvider thumbnailProvider, int mode) {
		// The one list is built here and reused for every later directory or file set; each set
		// replaces the photos it shows.
		this.photoList = new PhotoList<Photo>(thumbnailProvider);
		this.mode = mode;
	}

	public PhotoBrowser(I_ThumbnailProvider thumbnailProvider, int preferredWidth, int preferredHeight) {
		// This constructor always uses photo mode 1.
		this(thumbnailProvider, 1);
		photoList.getComponent().setPreferredSize(new Dimension(preferredWidth, preferredHeight));
	}

	/**
	 * The thumbnail size is the one of the thumbnail provider.
	 */
	public PhotoBrowser(I_ThumbnailProvider thumbnailProvider, int preferredWidth, int preferredHeight, int thumbnailSize, int mode) {
		// thumbnailSize is never read; the size comes from the provider.
		this(thumbnailProvider, mode);
		photoList.getComponent().setPreferredSize(new Dimension(preferredWidth, preferredHeight));
	}

	/**
	 * Shows the JPEG photos of the directory and returns its memo, or null if it has no memo file.
	 */
	public TextMemo setDirectory(File directory) {
		this.directory = directory;
		// Cleared first, so a directory without a memo file never returns the memo of the previous
		// directory.
		this.memo = null;
		List<File> files = new ArrayList<File>();
		File[] list = directory.listFiles();
		// listFiles gives null when the path cannot be listed; the loop then sees no files and the
		// list is emptied.
		for (File file : list == null ? new File[0] : list) {
			String extension = Files.getExtension(file.getName());
			// Only the first memo file that reads successfully is kept. A failed read leaves memo
			// null, so a later memo file is still tried. Once memo is set, later memo files fall
			// through to the JPEG test and are ignored.
			if (memo == null && extension.equalsIgnoreCase(MemoStorage.FILE_EXT)) {
				try {
					memo = MemoStorage.readText(file);
				} catch (Exception e) {
					// The read error is logged and the listing goes on, so the photos are still
					// shown.
					Message.printError("PhotoBrowser", e, "Error while reading memo file '" + file + "'");
				}
			} else if (file.isFile() && (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg"))) {
				files.add(file);
			}
		}
		showPhotos(files);
		return memo;
	}

	public File getDirectory() {
		return directory;
	}

	/**
	 * Shows the given photos; they come with no memo.
	 */
	public void setFiles(File[] files) {
		this.memo = null;
		// The directory field is left unchanged, so getDirectory still gives the last directory
		// set.
		showPhotos(Arrays.asList(files));
	}

	private void showPhotos(List<File> files) {
		List<Photo> photos = new ArrayList<Photo>();
		for (File file : files) {
			// Files from setFiles are not checked beforehand, so isFile() may be false here;
			// photos that are not valid are left out.
			Photo photo = new Photo(file, mode, file.isFile());
			if (photo.isValid()) {
				photos.add(photo);
			}
		}
		// The natural order of Photo decides; the test shows a.jpg before b.jpg even though b.jpg
		// was written first.
		Collections.sort(photos);
		photoList.setPhotos(photos);
		Message.print("PhotoBrowser", photos.size() + " photo(s) shown");
	}

	public List<File> getFiles() {
		// Read back from the list, so this reflects the sorted valid photos, not the files that
		// were passed in.
		return photoList.listFiles();
	}

	/** The memo of the directory, null if it has none or the photos were given as files */
	public TextMemo getMemo() {
		return memo;
	}

	/** The photos whose location is known */
	public List<Photo> getLocatedPhotos() {
		List<Photo> located = new ArrayList<Photo>();
		// Rebuilt on every call from the list's current photos, so it is a snapshot and not a live
		// view.
		for (Photo photo : photoList.listPhotos()) {
			if (photo.hasLocation()) {
				located.add(photo);
			}
		}
		return located;
	}

	/** The photos whose location is known and that have no object on the map */
	public List<Photo> getLocatedPhotosNotOnMap() {
		List<Photo> located = new ArrayList<Photo>();
		// A photo with an object id already has an object on the map and is skipped.
		for (Photo photo : getLocatedPhotos()) {
			if (!photo.hasObjectId()) {
				located.add(photo);
			}
		}
		return located;
	}

	public Photo getSelectedPhoto() {
		return photoList.getSelectedPhoto();
	}

	/** Loads the thumbnails, and so the metadata, of all photos now */
	public void loadAllThumbnails() {
		// Loading the thumbnails is what brings in the metadata, so location queries made before
		// this may see fewer located photos.
		photoList.loadAllThumbnails();
	}

	public I_ThumbnailProvider getThumbnailCache() {
		return photoList.getThumbnailCache();
	}

	public PhotoList<Photo> getPhotoList() {
		return photoList;
	}

	public JComponent getComponent() {
		return photoList.getComponent();
	}

	public void repaint() {
		photoList.getComponent().repaint();
	}

}
