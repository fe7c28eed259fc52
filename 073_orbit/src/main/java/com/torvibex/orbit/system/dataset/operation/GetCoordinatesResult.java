package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Carries the coordinates collected by GetCoordinatesOperation, exposed as the single property
 * Coordinate.
 */
public final class GetCoordinatesResult
	implements DataSetOperationResult
	{
	/**	The coordinate property definition.
	*/
	private static final DataPropertyDefinition coordinateProperty =
		new DataPropertyDefinition("Coordinate","c",
			Coordinate.class.getName(),true);

	/**	The property definitions.
	*/
	private static final DataPropertyDefinition[] propertyDefinitions =
		{ GetCoordinatesResult.coordinateProperty };
	
	/**	The array of coordinates.
	*/
	private Coordinate[] coordinates;
	
	/**	Initializes an instance of <code>GetCoordinatesResult</code>.
	*	@param	coordinates			The array of coordinates.
	*/
	public GetCoordinatesResult(Coordinate[] coordinates)
		{
		// The array is kept as given, not copied, and getCoordinates returns this same array.
		this.coordinates = coordinates;
		}
	
	/**	Initializes an instance of <code>GetCoordinatesResult</code>.
	*	@param	initializer			Contains the property values that specify
	*								the parameters.
	*	@throws	Exception			Thrown if parameter initialization failed.
	*/
	public GetCoordinatesResult(I_DataObjectInitializer initializer)
		throws Exception
		{
		// coordinates stays null unless the initializer sets the Coordinate property.
		initializer.setPropertyValues(this);
		}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,
			GetCoordinatesResult.propertyDefinitions,null,null);
		}
	
	public final void getPropertyValue(DataPropertyDefinition property,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
		{
		if(property == GetCoordinatesResult.coordinateProperty)
			{
			setter.setObjects(this.coordinates);
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
	
	public final void setPropertyValue(DataPropertyDefinition property,
		I_PropertyValueGetter getter) throws PropertyNotFoundException,
			InvalidPropertyValueException
		{
		if(property == GetCoordinatesResult.coordinateProperty)
			{
			// The cast throws ClassCastException if the returned array is not a Coordinate[]. The
			// target array is sized from getter.getCount().
			this.coordinates = Types.getTypedArray(getter.getObjects(),
				new Coordinate[getter.getCount()]);
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
		
	/**	Gets the array of coordinates.
	*	@return				The array of coordinates.
	*/
	public final Coordinate[] getCoordinates()
		{
		return this.coordinates;
		}
	
	}
/* end of class GetCoordinatesResult */
