/*
 * Pairs a photo projection with the list of segmentation file paths produced for it, and can
 * filter that list down to the files belonging to one label id.
 */
package com.torvibex.detection.detector.model;

import com.torvibex.detection.detector.segmentation.SegmentationUtils;
import com.torvibex.orbitx.photo.photo.PhotoProjection;

import java.util.ArrayList;

public final class ImageSegmentation {
	
	private PhotoProjection projection;
	private String[] segmentationFiles;
	
	public ImageSegmentation(PhotoProjection projection, String[] segmentationFiles) {
		this.projection = projection;
		this.segmentationFiles = segmentationFiles;
	}
	
	public final PhotoProjection getProjection() {
		return this.projection;
	}
	
	public final String[] getSegmentationFiles() {
		return this.segmentationFiles;
	}
	
	public final String[] getSegmentationFiles(int labelId) {
		ArrayList<String> list = new ArrayList<String>();
		for(int i=0;i<this.segmentationFiles.length;i++) {
			String fl = this.segmentationFiles[i];
			
			// Keeps the files for which SegmentationUtils.hasSuffix accepts the id; input order is
			// preserved, and no match gives an empty array, never null.
			if(SegmentationUtils.hasSuffix(fl, labelId)) {
				list.add(fl);
			}
		}
		
		return list.toArray(new String[0]);
	}
	
	public final int getNumberOfFiles() {
		return this.segmentationFiles.length;
	}
}
