package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.app.ext.feature_detection.trees.SeedPointPointer;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * A seed point is a point used as the starting location of a detected feature.
 * This class contains the seed point coordinate and optional attributes or a pointer providing attributes.
 */
public class SeedPoint {

	//The seed point coordinate
	private Coord3dDouble coordinate;

	//Optional attributes
	private Object[] attributes;

	//pointer providing attributes and selection path, if available
	private SeedPointPointer pointer;
	
	public SeedPoint() {
	}

	public SeedPoint(Coord3dDouble coordinate) {
		super();
		this.coordinate = coordinate;
	}

	public SeedPoint(Coord3dDouble coordinate, Object[] attributes) {
		super();
		this.coordinate = coordinate;
		this.attributes = attributes;
	}

	/**
	 * SeedPoint constructor from a seedpoint pointer
	 * @param coord
	 * @param seedPointPointer
	 */
	public SeedPoint(Coord3dDouble coord, SeedPointPointer seedPointPointer) {
		super();
		this.coordinate = coord;
		this.pointer = seedPointPointer;
	}

	public Coord3dDouble getCoordinate() {
		return coordinate;
	}

	public Object[] getAttributes() {
		return attributes;
	}

	/**
	 * Parse a model file containing seedpoint data and
	 * convert to the detection model crs
	 *
	 * @param filePath
	 * @param detectionModelCrs
	 * @param seedPoints the list of seed coordinates
	 * @return the input model
     */
	public static Model getSeedPoints(String filePath, String detectionModelCrs, List<SeedPoint> seedPoints) {

		// A null path returns null without touching seedPoints.
		if(filePath==null) {
			return null;
		}

		String filePathCrs;
		try {
			// The file CRS is read before loading. If it cannot be resolved, the method returns
			// null and the file is never loaded.
			filePathCrs = DataSetCRS.getResourceCRS(filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		//Get the model
		MemoryDataSet dataSet=null;
		try {
			dataSet = MemoryDataSet.loadFile(filePath);
		} catch (Exception e) {}
		if(dataSet==null) {
			return null;
		}

		Model model = null;
		Model[] models = dataSet.getModels();
		if(models==null||models.length==0) {
			return null;
		}else{
			if(models.length>0){
				// Only the first model is used. Any further models in the file are ignored.
				model = models[0];
				List<SpatialInformationObject> objects = model.listObjects();

				SpatialInformationObject object;
				Coord3dDouble coordinate;
				for (int i = 0; i < objects.size(); i++) {
					object = objects.get(i);
					// Only the first coordinate of each object becomes its seed, so a line or
					// polygon contributes only its first vertex. The cast fails if that coordinate
					// is not a Coord3dDouble.
					coordinate = (Coord3dDouble) object.getSpatialObject().listCoordinates()[0];
					// Seeds are appended to the caller's list, converted from the file CRS to the
					// detection CRS, with attributes from the first attribute set. If an exception
					// is thrown mid-loop, the list is left partly filled.
					seedPoints.add(new SeedPoint(CRSTransform.transformCoordinate(coordinate, filePathCrs, detectionModelCrs), object.getAttributeSetAt(0).getRawObjects()));
				}

			}else{
				return null;
			}
		}

		return model;
	}

	/**
	 * Get the attributes obtained from the seedpoint pointer (can be null)
	 * @return the attributes or null
	 */
	public LinkedHashMap<AttributeDefinition, Object> getAttributesFromPointer() {
		// These attributes come only from the pointer and are separate from the attributes array
		// set by the constructors.
		if(pointer==null){
			return null;
		}
		else{
			return pointer.getAttributes();
		}
	}

	/**
	 * Get the selection path obtained from the seedpoint pointer (can be null)
	 * @return the selection path or null
	 */
	public String getSelection() {
		if(pointer==null){
			return null;
		}
		else{
			return pointer.getSelectionPath();
		}
	}

}
