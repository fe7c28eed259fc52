package com.torvibex.app.ext.shapecreator.model;

import com.torvibex.app.ext.shapecreator.manager.ShapeManager;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * ShapeLocation is a directory with a list with shapes.
 *
 */
public class ShapeLocation {
	
	private String name;
	private File shapesDirectory;		// directory with shapes
	private boolean setDirection;		// has directory option: set direction
	private boolean setAnchorpoint;		// has directory option: set anchorpoint
	/**
	 * Filled when the object is created and on each refresh, by reading the directory.
	 */
	private ArrayList<ShapeItem> shapeItems;	// list with shape items
	

	/** Constructor.
	* @param name location name
	* @param shapesDirectory location directory
	* @param setDirection location has option to set direction
	* @param setAnchorpoint location has option to set anchorpoint	
	*/	
	public ShapeLocation(String name, File shapesDirectory, boolean setDirection, boolean setAnchorpoint) {
		this.name = name;
		this.shapesDirectory = shapesDirectory;
		this.setDirection = setDirection;
		this.setAnchorpoint = setAnchorpoint;	
		this.shapeItems = new ArrayList<ShapeItem>();
		loadShapeItems();
	}

	/** Gets location name.
	* @return location name
	*/
	public String getName() {
		return name;
	}

	/** Gets location directory.
	* @return location directory
	*/
	public File getShapesDirectory() {
		return shapesDirectory;
	}

	/** Gets whether location has an option to set direction.
	* @return true if location has an option to set direction
	*/
	public boolean getSetDirection() {
		return setDirection;
	}

	/** Gets whether location has an option to set anchorpoint.
	* @return true if location has an option to set anchorpoint
	*/
	public boolean getSetAnchorpoint() {
		return setAnchorpoint;
	}

	/** Refreshes shape items by reading shape items again from the location shape directory. **/
	public void refreshShapeItems() {
		// Cleared first; a failure during reloading leaves only the items read before it.
		shapeItems.clear();
		loadShapeItems();
	}

	/** Loads all shape items by reading shape items from the location shape directory. **/
	private void loadShapeItems() {

		// Any exception stops the scan and is logged; items added so far are kept.
		try
		{
			I_OrbitClient client = OrbitClientFactory.create();
			try {
			client.open();

			// listFiles returns null when the path is not a directory or cannot be read; the
			// resulting exception is caught and the list stays empty.
			File[] files = shapesDirectory.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (!file.isFile()) {
					continue;
				}
				String shortName = ShapeParameters.getShortName(file);
				// Files with no short name are not shapes and are skipped.
				if (shortName == null) {
					continue;
				}
				I_DataSet dataSet = client.openDataSet(file.getAbsolutePath());	
				try {
				Model model = dataSet.getModel(1L);     
				if(model == null || model.getObjectCount() ==0) {
					Message.printWarning("ShapeLocation", "No model or no objects!");
					continue;
				}
			
				ModelDefinition modelDef = model.getDefinition();
				int type = modelDef.getSpatialObjectType();
				// Only models whose spatial object type is 6 are listed.
				if(type != SpatialArea.TYPE) {
					Message.printWarning("ShapeLocation", "No spatial area type!");
					continue;
				}
				
				CoordinateModel coordinateModel = modelDef.getCoordinateModel();
				if(!coordinateModel.same(CoordinateModel.CM_2D)) {
					Message.printWarning("ShapeLocation", "No 2D coordinate model!");
					continue;
				}
					
				SpatialInformationObject sio = 	model.getObject(0);		
				
				String dataSetCRS = null;
				DataSetDescription descr = dataSet.getDataSetDescription();
				if(descr != null) {
					dataSetCRS = descr.getCRS();
				}
				
				File olgFile = ShapeManager.getOlgFile(file);
				File directionFile = null;
				// Option files are looked up only when the location enables that option, so labels
				// get no suffix otherwise.
				if(getSetDirection()) {
					directionFile = ShapeParameters.getExistingDirectionFile(shapesDirectory, shortName);
				}
				File anchorpointFile = null;
				if(getSetAnchorpoint()) {
					anchorpointFile = ShapeParameters.getExistingAnchorpointFile(shapesDirectory, shortName);
				}
				
				ShapeItem shapeItem = new ShapeItem(shortName, file, modelDef,
							sio, dataSetCRS, olgFile, directionFile, anchorpointFile);
				this.shapeItems.add(shapeItem);

				// The item keeps its model definition and first object after the dataset is
				// closed.
				} finally {
					client.closeDataSet(file.getAbsolutePath());
				}
			}
			} finally {
				client.close();
			}
		}
		catch(Exception e) {
			Message.printError("ShapeLocation", e,
					"Error while create shape items.");
		}
	}
	
	/** Gets list with location shape items.
	* @return list with shape items
	*/
	public ArrayList<ShapeItem> getShapeItems() {
		return shapeItems;
	}
}
