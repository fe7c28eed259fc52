/*
 * Describes a snapshot request at a position for one object: it hands out the image file each new
 * snapshot should be written to, records every snapshot created through addNewCreatedSnapshots as
 * a SnapshotResponse, and carries an optional output size in pixels or meters. getNewImageFile
 * chooses names by mode, either from a per-instance counter or by asking DetectionUtils for the
 * next path. Resolution starts unset with defaults of 800 by 800 pixels and 2 by 2 meters, and the
 * last resolution setter called decides the unit.
 */
package com.torvibex.detection.detector.model;

import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.util.snapshots.SnapshotsParameters;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

public final class SnapshotPointer {
	
	//Attributes
	private CRSCoordinate position;
	private String objectId;
	private File targetDirectory;
	private boolean addOrReplace;	//TRUE = ADD ; FALSE = REPLACE
	
	/**
	 * Counts names handed out in replace mode; add mode never reads or advances it.
	 */
	private int fileCounter;
	
	//Created snapshots
	private ArrayList<SnapshotResponse> createdSnapshots;
	
	//-1 = no resolution option, 0 = pixels, 1 = meters
	private int resolutionUnit;
	private int pixelWidth;
	private int pixelHeight;
	private double meterWidth;
	private double meterHeight;
	
	public SnapshotPointer(CRSCoordinate position, String objectId, File targetDirectory, boolean addOrReplace) {
		this.position = position;
		this.objectId = objectId;
		this.targetDirectory = targetDirectory;
		this.addOrReplace = addOrReplace;
		
		fileCounter = 0;
		
		this.createdSnapshots = new ArrayList<SnapshotResponse>();
		
		// Unset until a setter runs; the default sizes below still back both getters, so
		// getResolutionInPixels gives 800 by 800 even with no option.
		this.resolutionUnit = -1;
		
		//In pixels ...
		this.pixelWidth = 800;
		this.pixelHeight = 800;
		
		//In meters ...
		this.meterWidth = 2;
		this.meterHeight = 2;
	}
	
	public final CRSCoordinate getPosition() {
		return this.position;
	}
	
	public final String getObjectId() {
		return this.objectId;
	}
	
	public final File getNewImageFile() {
		// Replace mode: names come from the counter, so with prefix P successive calls give P.jpg,
		// P_1.jpg, P_2.jpg, and a new pointer starts again at P.jpg.
		if(!this.addOrReplace) {
			String name;
			if(this.fileCounter == 0) {
				name = SnapshotsParameters.getObjectPrefixName(this.objectId)+".jpg";
			} else {
				name = SnapshotsParameters.getObjectPrefixName(this.objectId)+"_"+this.fileCounter+".jpg";
			}
			
			File newFile = new File(this.targetDirectory,name);
			
			// Advanced only after the name is built, so the first file carries no number.
			this.fileCounter ++;
			
			return newFile;
		} else {
			// Add mode leaves the choice of path to DetectionUtils.getNextImagePath, given the
			// absolute target directory and the same prefix.
			String objectName = SnapshotsParameters.getObjectPrefixName(this.objectId);
			
			String suggestedPathName = DetectionUtils.getNextImagePath(this.targetDirectory.getAbsolutePath(), objectName);
			return new File(suggestedPathName);
		}
	}
	
	public final void addNewCreatedSnapshots(File snapshotFile, CRSCoordinate position, double orientation, double fov) {
		Message.print("SnapshotPointer", "Add new created snapshot : "+snapshotFile.getAbsolutePath());
		
		SnapshotResponse snapshotResponse = new SnapshotResponse(snapshotFile, position, orientation, fov);
		this.createdSnapshots.add(snapshotResponse);
	}
	
	public final ArrayList<SnapshotResponse> getCreatedSnapshots() {
		return this.createdSnapshots;
	}
	
	public final void setResolutionInPixels(int width, int height) {
		// Switching unit keeps the other unit's values; for example, pixels then meters leaves
		// unit 1 with the old pixel sizes still stored.
		this.resolutionUnit = 0;
		this.pixelWidth = width;
		this.pixelHeight = height;
	}
	
	public final void setResolutionInMeters(double width, double height) {
		this.resolutionUnit = 1;
		this.meterWidth = width;
		this.meterHeight = height;
	}
	
	public final boolean hasResolutionOption() {
		if(this.resolutionUnit != -1) {
			return true;
		}
		return false;
	}
	
	public final int getResolutionUnit() {
		return this.resolutionUnit;
	}
	
	public final int[] getResolutionInPixels() {
		return new int[]{this.pixelWidth,this.pixelHeight};
	}
	
	public final double[] getResolutionInMeters() {
		return new double[]{this.meterWidth,this.meterHeight};
	}
	
	public final void print() {
		Message.print("SnapshotPointer", "Position = "+this.position.toString());
		Message.print("SnapshotPointer", "Object id = "+this.objectId);
		Message.print("SnapshotPointer", "Target directory = "+this.targetDirectory);
		Message.print("SnapshotPointer", "Add or replace? "+this.addOrReplace);
		Message.print("SnapshotPointer", "Created snapshots = "+this.createdSnapshots.size());
		for(int i=0;i<this.createdSnapshots.size();i++) {
			SnapshotResponse response = this.createdSnapshots.get(i);
			response.print();
		}
		
		boolean hasResolutionOption = this.hasResolutionOption();
		Message.print("SnapshotPointer", "Resolution option? "+hasResolutionOption);
		if(hasResolutionOption) {
			if(this.resolutionUnit == 0) {
				Message.print("SnapshotPointer", "Snapshot width (in pixels) = "+this.pixelWidth);
				Message.print("SnapshotPointer", "Snapshot height (in pixels) = "+this.pixelHeight);
			} else if(this.resolutionUnit == 1) {
				Message.print("SnapshotPointer", "Snapshot width (in meters) = "+this.meterWidth);
				Message.print("SnapshotPointer", "Snapshot height (in meters) = "+this.meterHeight);
			} else {
				Message.printWarning("SnapshotPointer", "Incorrect 'resolution unit'! --> "+this.resolutionUnit);
			}
		}
	}
}
