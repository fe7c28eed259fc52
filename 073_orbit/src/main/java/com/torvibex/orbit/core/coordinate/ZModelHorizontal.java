package com.torvibex.orbit.core.coordinate;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
Horizontal terrain model with a constant Z value
 */
public final class ZModelHorizontal implements ZModel {

	/**
	 * Matching is by reference on this static instance, so only this exact definition reaches
	 * fixedZ.
	 */
	private static final DataPropertyDefinition zDefinition=new DataPropertyDefinition("Z","z","7",false);

	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
		{zDefinition};

	/**
	 * The same value is returned for every position, so the model describes a flat surface.
	 */
	private double fixedZ;

	/**
	Create a horizontal terrain model
	@param fixedZ Fixed Z value
	 */
	public ZModelHorizontal(double fixedZ) {
		this.fixedZ=fixedZ;
	}

	/**
	 * The default Z of 0 stays in place unless the initializer sets the Z property.
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new ZModelHorizontal(0));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition==zDefinition)
			setter.setDouble(fixedZ);
		else
			throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		if (definition==zDefinition)
			fixedZ=getter.getDouble();
		else
			throw new PropertyNotFoundException(definition);
	}

	/**
	Get the fixed Z value
	@return The fixed Z value
	 */
	public final double getFixedZ() {
		return fixedZ;
	}

	/**
	Get the Z value corresponding to the given v0, v1 and v2 values in the projection.
	 * v2 could be ignored in case of 2D projection.
	@param v0 Projection X value, in the projection coordinates
	@param v1 Projection Y value, in the projection coordinates
	@param v2 Projection Z value, in the projection coordinates
	@return The Z value
	 */
	public final double getZ(double v0,double v1,double v2) {
		// All three projection values are ignored. The result depends only on fixedZ.
		return fixedZ;
	}

	/**
	Get the Z value corresponding to the given coordinate in the projection coordinate system
	@param coordinate Coordinate
	@return The Z value
	 */
	public final double getCoordinateZ(Coordinate coordinate) {
		// The coordinate is not read, so a null coordinate still returns fixedZ.
		return fixedZ;
	}

}
