/*
 * Holds the setup for one detection project: a model definition and CRS fixed at construction, a
 * growing list of spatial information objects, an optional extension directory and a flag for CSV
 * output. getObjects returns the internal list itself.
 */
package com.torvibex.detection;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.util.ArrayList;

public final class DetectedProject {
	private ModelDefinition modelDefinition;
	private String crs;
	private ArrayList<SpatialInformationObject> objects;
	/**
	 * Null until setExtensionDirectory is called.
	 */
	private String extensionDirectory;
	private boolean createCsvOutput;
	
	public DetectedProject(ModelDefinition modelDefinition,String crs) {
		this.modelDefinition=modelDefinition;
		this.crs=crs;
		this.objects=new ArrayList<SpatialInformationObject>();
		// CSV output is on by default; only setCreateCsvOutput(false) turns it off.
		this.createCsvOutput=true;
	}
	
	public final ModelDefinition getModelDefinition() { return this.modelDefinition; }
	public final String getCRS() { return this.crs; }
	
	public final void addObject(SpatialInformationObject object) {
		this.objects.add(object);
	}
	
	public final ArrayList<SpatialInformationObject> getObjects() { return this.objects; }
	public final void setExtensionDirectory(String extensionDirectory) { 
		this.extensionDirectory=extensionDirectory; }
	public final String getExtensionDirectory() { return this.extensionDirectory; }
	
	public final void setCreateCsvOutput(boolean createCsvOutput) { this.createCsvOutput=createCsvOutput; }
	public final boolean getCreateCsvOutput() { return this.createCsvOutput; }
}
