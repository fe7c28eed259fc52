/*
 * Describes one segmentation detector by index and name together with its id-to-name label list,
 * which is built up with addLabel and searched by id.
 */
package com.torvibex.detection.detector.model;

import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public class SegmentationConfigObject {
	
	private int index;
	private String detectorName;
	private ArrayList<SegmentationLabel> labels;
	
	public SegmentationConfigObject(int index, String detectorName) {
		this.index = index;
		this.detectorName = detectorName;
		
		this.labels = new ArrayList<SegmentationLabel>();
	}
	
	public int getIndex() {
		return this.index;
	}
	
	public String getDetectorName() {
		return this.detectorName;
	}
	
	/**
	 * Only detector names are compared; index and labels are ignored, and a null argument throws.
	 */
	public boolean same(SegmentationConfigObject config2) {
		return this.detectorName.equals(config2.getDetectorName());
	}
	
	/**
	 * Duplicate ids are not rejected; getLabel then returns the first one added.
	 */
	public void addLabel(int id, String name) {
		this.labels.add(new SegmentationLabel(id, name));
	}
	
	public ArrayList<SegmentationLabel> getLabels() {
		return this.labels;
	}
	
	/**
	 * Linear scan in insertion order; returns null when no label has the id.
	 */
	public String getLabel(int id) {
		for(int i=0;i<this.labels.size();i++) {
			SegmentationLabel label = this.labels.get(i);
			if(label.getId() == id) {
				return label.getName();
			}
		}
		return null;
	}
	
	public void print() {
		Message.print("SegmentationConfigObject", "Index = "+this.index);
		Message.print("SegmentationConfigObject", "Name detector = "+this.detectorName);
		Message.print("SegmentationConfigObject", "Number of labels = "+this.labels.size());
		for(int i=0;i<this.labels.size();i++) {
			SegmentationLabel label = this.labels.get(i);
			Message.print("SegmentationConfigObject", "Label = "+label.getId()+" --> "+label.getName());
		}
	}
}
