/*
 * Immutable pair of a numeric label id and its name, as listed by a segmentation config.
 */
package com.torvibex.detection.detector.model;

public final class SegmentationLabel {
	
	private int id;
	private String name;
	
	public SegmentationLabel(int id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public final int getId() {
		return this.id;
	}
	
	public final String getName() {
		return this.name;
	}
}
