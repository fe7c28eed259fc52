package com.torvibex.app.ext.shapecreator.model;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.io.File;

/**
 * A ShapItem is an item from a shapelist.
 *
 */

public class ShapeItem {
	
	private String shortName;			// short shape name (without path and extension)
	private File shapeFile;				// shape file
	private ModelDefinition modelDef;	// model definition shape
	private SpatialInformationObject sio;	// first SpaticalInformationObject within model
	/**
	 * Null when the dataset has no description or its description has no CRS.
	 */
	private String crs;						// shape crs (if set)
	private File olgFile;					// olg file
	private File directionFile;				// direction file
	/**
	 * Null when the location has no anchorpoint option or no anchorpoint file existed while
	 * loading.
	 */
	private File anchorpointFile;			// anchorpoint file

	
	/** Constructor.
	* @param shortName short shape name
	* @param shapeFile shape file
	* @param modelDef shape model definition
	* @param sio first SpaticalInformationObject within shape model
	* @param crs shape crs
	* @param olgFile olg file
	* @param directionFile direction file
	* @param anchorpointFile anchorpoint file	
	*/
	public ShapeItem(String shortName, File shapeFile, ModelDefinition modelDef, SpatialInformationObject sio, String crs,
			File olgFile, File directionFile, File anchorpointFile) {
		
		this.shortName = shortName;
		this.shapeFile = shapeFile;
		this.modelDef = modelDef;
		this.sio = sio;
		this.crs = crs;
		this.olgFile = olgFile;
		this.directionFile = directionFile;
		this.anchorpointFile = anchorpointFile;
	}
	
	/** Gets short shape name (withour path and extension).
	* @return short shape name
	*/
	public String getShortName() {
		return shortName;
	}
	
	/** Gets overall shape label in shapelist, depending on whether it has a direction or anchorpoint.
	* @return shape label string
	*/
	public String getLabel() {
		// Suffix shows which option files exist; e.g. "road" with both a direction and an
		// anchorpoint file gives "road (D+A)".
		if(directionFile == null && anchorpointFile == null) {
			return shortName;
		}
		else if(directionFile != null && anchorpointFile == null) {
			return shortName + " (D)";
		}
		else if(directionFile == null && anchorpointFile != null) {
			return shortName + " (A)";
		}
		else {
			return shortName + " (D+A)";
		}		
	}
	
	/** Gets shape file.
	* @return shape file
	*/
	public File getShapeFile() {
		return shapeFile;
	}

	/** Gets shape model definition.
	* @return shape model definition
	*/
	public ModelDefinition getModelDef() {
		return modelDef;
	}
	
	/** Gets the first SpaticalInformationObject within the shape model.
	* @return SpaticalInformationObject
	*/
	public SpatialInformationObject getSIO() {
		return sio;
	}
	
	/** Gets the shape crs. A shape doesn't have to have a crs.
	* @return shape crs
	*/
	public String getCRS() {
		return crs;
	}

	/** Gets olg file.
	* @return olg file
	*/
	public File getOlgFile() {
		return olgFile;
	}

	/** Checks if shape has a direction.
	* @return true if shape has a direction
	*/	
	public boolean hasDirection() {
		// Based only on the file found when the item was built; the disk is not checked again.
		if(directionFile != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/** Checks if a shape has anchorpoint(s).
	* @return true if shape has anchorpoint(s)
	*/		
	public boolean hasAnchorpoint() {
		if(anchorpointFile != null) {
			return true;
		}
		else {
			return false;
		}		
	}	
}
