/*
 * Holds a georeference as a generic data object. The property definitions list the CRS, the
 * transform type, the dimensions and the two point lists, and getPropertyValue and
 * setPropertyValue move each value to or from the generic writer and reader.
 * CreateGeoreferenceFile writes it through DataKeyWriter and reads it back through the initializer
 * constructor, whose initializer calls setPropertyValue for each stored property. Point lists
 * travel flat, three doubles per point.
 */
package com.torvibex.app.ext.mapping.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a georeference file: the control points picked on the data (source) and on the
 * reference (target), both in one CRS, and the kind of transform fitted on them.
 */
public final class GeoreferenceObject implements I_DataObject {

	/**
	 * The definitions are compared by identity in getPropertyValue and setPropertyValue, so only
	 * these static instances, handed out through getPropertyDefinitions, are recognised.
	 */
	private static final DataPropertyDefinition crsDefinition = new DataPropertyDefinition("CRS", "c", "9", false);
	private static final DataPropertyDefinition typeDefinition = new DataPropertyDefinition("TransformType", "t", "9", false);
	private static final DataPropertyDefinition dimensionsDefinition = new DataPropertyDefinition("Dimensions", "d", "4", false);
	/** Coordinates as x, y, z, x, y, z... */
	private static final DataPropertyDefinition sourceDefinition = new DataPropertyDefinition("Source", "s", "7", true);
	private static final DataPropertyDefinition targetDefinition = new DataPropertyDefinition("Target", "r", "7", true);

	private static final DataPropertyDefinition[] definitions = {
		crsDefinition, typeDefinition, dimensionsDefinition, sourceDefinition, targetDefinition };

	private String crs;
	private String transformType;
	private int dimensions;
	private ArrayList<Coordinate> sourceList;
	private ArrayList<Coordinate> targetList;

	/**
	 * @param crs CRS of the control points.
	 * @param transformType Method of Transforms (2D) or Transforms3D (3D).
	 * @param dimensions 2 or 3.
	 * @param sourceList Points on the data.
	 * @param targetList Matching points on the reference.
	 */
	public GeoreferenceObject(String crs, String transformType, int dimensions, List<Coordinate> sourceList, List<Coordinate> targetList) {
		this.crs = crs;
		this.transformType = transformType;
		this.dimensions = dimensions;
		// Both lists are copied, so later changes to the caller's lists do not reach this object.
		this.sourceList = new ArrayList<Coordinate>(sourceList);
		this.targetList = new ArrayList<Coordinate>(targetList);
	}

	public GeoreferenceObject(I_DataObjectInitializer initializer) throws Exception {
		// Fields that the initializer does not set keep their Java defaults: a null CRS, type and
		// lists, and 0 dimensions.
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == crsDefinition) {
			setter.setString(crs);
		} else if (definition == typeDefinition) {
			setter.setString(transformType);
		} else if (definition == dimensionsDefinition) {
			setter.setInt(dimensions);
		} else if (definition == sourceDefinition) {
			setter.setDoubles(toDoubles(sourceList));
		} else if (definition == targetDefinition) {
			setter.setDoubles(toDoubles(targetList));
		} else {
			// Any definition other than the five static ones is refused with
			// PropertyNotFoundException.
			throw new PropertyNotFoundException(definition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (definition == crsDefinition) {
			crs = getter.getString();
		} else if (definition == typeDefinition) {
			transformType = getter.getString();
		} else if (definition == dimensionsDefinition) {
			dimensions = getter.getInt();
		} else if (definition == sourceDefinition) {
			sourceList = toCoordinates(getter.getDoubles());
		} else if (definition == targetDefinition) {
			targetList = toCoordinates(getter.getDoubles());
		} else {
			throw new PropertyNotFoundException(definition);
		}
	}

	private static double[] toDoubles(List<Coordinate> coordinates) {
		// Every point takes three slots, also in a 2D georeference: (1, 2, 3) and (4, 5, 6) become
		// [1, 2, 3, 4, 5, 6].
		double[] values = new double[coordinates.size() * 3];
		for (int i = 0; i < coordinates.size(); i++) {
			Coordinate c = coordinates.get(i);
			values[3 * i] = c.getX();
			values[3 * i + 1] = c.getY();
			values[3 * i + 2] = c.getZ();
		}
		return values;
	}

	private static ArrayList<Coordinate> toCoordinates(double[] values) {
		ArrayList<Coordinate> coordinates = new ArrayList<Coordinate>();
		// Reads whole triples only: seven values give two points and the seventh is dropped, while
		// null gives an empty list.
		for (int i = 0; values != null && i + 2 < values.length; i += 3) {
			coordinates.add(new Coord3dDouble(values[i], values[i + 1], values[i + 2]));
		}
		return coordinates;
	}

	/**
	 * @return CRS of the source and target points.
	 */
	public final String getCRS() {
		return crs;
	}

	public final String getTransformType() {
		return transformType;
	}

	/**
	 * @return 3 for a 3D transform, else 2.
	 */
	public final int getDimensions() {
		return dimensions;
	}

	/**
	 * The stored list itself is returned, not a copy, so changes to it alter this object.
	 */
	public final ArrayList<Coordinate> getSourceList() {
		return sourceList;
	}

	public final ArrayList<Coordinate> getTargetList() {
		return targetList;
	}
}
