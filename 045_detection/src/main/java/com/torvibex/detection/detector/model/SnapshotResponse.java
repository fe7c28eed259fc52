/*
 * Records one created snapshot: its image file, the camera position, orientation and field of
 * view, and a creation timestamp text taken when the object is built.
 */
package com.torvibex.detection.detector.model;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.Date;

public final class SnapshotResponse {
	
	private File imageFile;
	
	private CRSCoordinate photoPosition;
	
	private double orientation;
	private double fov;
	private String createdDate;
	
	public SnapshotResponse(File imageFile, CRSCoordinate photoPosition, double orientation, double fov) {
		this.imageFile = imageFile;
		this.photoPosition = photoPosition;
		this.orientation = orientation;
		this.fov = fov;
		
		// The time is formatted once here with the AttributeContentTypes date format, so
		// getCreatedDate returns the moment of construction as a string, not the time of the call.
		this.createdDate = AttributeContentTypes.getDateFormat().format(new Date());
	}
	
	public final File getImageFile() {
		return this.imageFile;
	}
	
	public final CRSCoordinate getPhotoPosition() {
		return this.photoPosition;
	}
	
	public final double getOrientation() {
		return this.orientation;
	}
	
	public final double getFOV() {
		return this.fov;
	}
	
	public final String getCreatedDate() {
		return this.createdDate;
	}
	
	public final void print() {
		Message.print("SnapshotResponse", "Image file = "+this.imageFile);
		// Needs a non-null photo position, since toString is called on it directly.
		Message.print("SnapshotResponse", "Photo position = "+this.photoPosition.toString());
		Message.print("SnapshotResponse", "Orientation = "+this.orientation);
		Message.print("SnapshotResponse", "FOV = "+this.fov);
		Message.print("SnapshotResponse", "Created date = "+this.createdDate);
	}
}
