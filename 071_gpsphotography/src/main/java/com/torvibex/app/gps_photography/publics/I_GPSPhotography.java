/*
 * Interface that exposes a Photo list, a Swing control panel, a selected-tag string, and
 * operations to select this view and remove a photo.
 */
package com.torvibex.app.gps_photography.publics;

import com.torvibex.app.gps_photography.model.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;

import javax.swing.JPanel;

public interface I_GPSPhotography {

	String getSelectedTag();

	void setAsSelected();

	PhotoList<Photo> getPhotoList();
	
	JPanel getControlPanel();

	/** Takes the photo from the photo list. */
	void removePhoto(Photo photo);

}
