/*
 * Persists and reloads the selection captured by GetSelectedObjects as small datasets under a
 * selected_objects folder. Each save method either writes the geometry through an Orbit client and
 * then records its CRS, or, when crs is null, deletes the stored dataset and its .ord sibling.
 * getSpatialObjects reads a stored file back and pairs every spatial object with the dataset's
 * CRS. The mode constants choose both the file name and which save method applies.
 */
package com.torvibex.orbitx.interactive.path3D.selected;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GetSelectedObjectsUtils 
{	
	/**
	 * These mode values are shared with GetSelectedObjects, and getFilePath uses them to pick
	 * lines.ovf or areas.ovf.
	 */
	public static final int MODE_2_LINES = 0;
	public static final int MODE_1_AREA = 1;
	
	//****************************************************************
	// Utils
	//****************************************************************
	
	public static File getFilePath(File path, int mode) {
		// For path /p and MODE_2_LINES this yields /p/selected_objects/lines.ovf; an unknown mode
		// gives null, which getSpatialObjects treats as no stored data.
		File selectedObjectsPath = new File(path, "selected_objects");		
		if (mode == MODE_2_LINES)
			return new File(selectedObjectsPath, "lines.ovf");
		else if (mode == MODE_1_AREA)
			return new File(selectedObjectsPath, "areas.ovf");
		return null;
	}
	
	/**
	 * A non-null crs writes both lines as objects 1 and 2 of a single model; a null crs acts as a
	 * clear request. Errors are printed, not thrown.
	 */
	public static void save2LineObjectsToFile(File path, String crs, SpatialLine line0, SpatialLine line1) {
		try {
			File f = GetSelectedObjectsUtils.getFilePath(path, MODE_2_LINES);
			
			if (crs != null) {
				I_OrbitClient orbitClient = OrbitClientFactory.create();
				orbitClient.open();
					
				// Create dataset file
				
				I_DataSet dataSet = orbitClient.openDataSet(f.getAbsolutePath());					
				// 5 = line objects
				ModelDefinition modelDefinition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, null);
				Model model = Model.create(modelDefinition);
				// The model receives copy() results, not the caller's instances.
				model.addObject(SpatialInformationObject.create(1L, line0.copy(), null), false);
				model.addObject(SpatialInformationObject.create(2L, line1.copy(), null), false);
				dataSet.setModels(new Model[]{model});
				dataSet.save();				
				// The client is closed after saving, and the CRS is then attached by file path
				// rather than through the open dataset.
				orbitClient.close();
				
				// Set ord file
				
				DataSetCRS.setResourceCRS(f.getAbsolutePath(), crs);
				
			} else {			
				// Clearing when no dataset was saved does nothing.
				if (!f.exists())
					return;
				
				f.delete();
				
				// For example, .../selected_objects/lines.ovf maps to
				// .../selected_objects/lines.ord, which is removed if present.
				f = new File(Files.replaceExtension(f.getAbsolutePath(), "ord"));			
				if (f.exists())
					f.delete();
			}
						
		} catch (Exception e) {
			Message.printError("GetSelectedObjectsUtils", e, 
					"Error while saving 2 line-objects.");
		}
	}
	
	/**
	 * Follows the same flow as save2LineObjectsToFile, storing one area as object 1 in areas.ovf.
	 */
	public static void save1AreaObjectToFile(File path, String crs, SpatialArea area1) {
		try {
			File f = GetSelectedObjectsUtils.getFilePath(path, MODE_1_AREA);
			
			if (crs != null) {
				I_OrbitClient orbitClient = OrbitClientFactory.create();
				orbitClient.open();			
		
				// Create dataset file
			
				I_DataSet dataSet = orbitClient.openDataSet(f.getAbsolutePath());					
				// 6 = area objects
				ModelDefinition modelDefinition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 6, 2, null);
				Model model = Model.create(modelDefinition);
				model.addObject(SpatialInformationObject.create(1L, area1.copy(), null), false);
				dataSet.setModels(new Model[]{model});
				dataSet.save();				
				orbitClient.close();
				
				// Set ord file
				
				DataSetCRS.setResourceCRS(f.getAbsolutePath(), crs);
				
			} else {
				if (!f.exists())
					return;
				
				f.delete();
				
				f = new File(Files.replaceExtension(f.getAbsolutePath(), "ord"));			
				if (f.exists())
					f.delete();
			}
						
		} catch (Exception e) {
			Message.printError("GetSelectedObjectsUtils", e, 
					"Error while saving 1 area-object.");
		}
	}
	
	/**
	 * Returns null when the mode is unknown, the file is missing or unreadable, the dataset has no
	 * CRS or no models, or any exception occurs. Otherwise it returns a list, possibly empty, of
	 * every non-null spatial object across all models, each tagged with the dataset CRS.
	 */
	public static ArrayList<CRSSpatialObject> getSpatialObjects(File path, int mode) {		
		try {
			File f = GetSelectedObjectsUtils.getFilePath(path, mode);
			if (f == null || !f.exists())
				return null;
			
			MemoryDataSet mds = MemoryDataSet.loadFile(f.getPath());
			if (mds == null)
				return null;
			
			String dsCrs = mds.getDataSetDescription().getCRS();
			if (dsCrs == null)
				return null;
			
			Model[] models = mds.getModels();
			if (models == null || models.length == 0)
				return null;
			
			ArrayList<CRSSpatialObject> spatialObjects = new ArrayList<CRSSpatialObject>();		
			
			for (Model model : models) {
				// The raw-list cast lets each element be read as a SpatialInformationObject.
				for (SpatialInformationObject si : (List<SpatialInformationObject>) (List) model.listObjects()) {
					SpatialObject spatialObject = si.getSpatialObject();
					if (spatialObject != null)
						spatialObjects.add(new CRSSpatialObject(dsCrs, spatialObject));
				}
			}
			
			return spatialObjects;
			
		} catch (Exception e) {
			Message.printError("GetSelectedObjectsUtils", e, 
					"Error while get spatial objects.");
			return null;
		}
	}
}
