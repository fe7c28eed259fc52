/*
 * Holds a pair of coordinates as a start point and an end point, and exposes them as two
 * data-object properties, From and To, so a generic data-object layer can read and fill them.
 * newDataObject builds an instance with both ends null and hands it to the initializer, which sets
 * the ends through setPropertyValue. getPropertyValue serves the same two values back. Property
 * lookups match by instance identity against the two static definitions.
 */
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
Vector described by two coordinates
 */
public final class CoordinateVector implements I_DataObject {

	/**
	 * Both definitions are singletons. The get and set methods compare with ==, so only these
	 * exact objects, as handed out by getPropertyDefinitions, select a property; any other
	 * definition throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition fromDefinition=new DataPropertyDefinition("From","f",Coordinate.class.getName(),false);
	private static final DataPropertyDefinition toDefinition=new DataPropertyDefinition("To","t",Coordinate.class.getName(),false);

	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[]
		{fromDefinition,toDefinition};

	private Coordinate from;
	private Coordinate to;

	public CoordinateVector(Coordinate from,Coordinate to) {
		this.from=from;
		this.to=to;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new CoordinateVector(null,null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list is built on each call, wrapping the shared static array.
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
	}

	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition==fromDefinition)
			setter.setObject(from);
		else if (definition==toDefinition)
			setter.setObject(to);
		else
			throw new PropertyNotFoundException(definition);
	}

	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter getter) throws PropertyNotFoundException,InvalidPropertyValueException {
		// The stored object is cast to Coordinate, so a value of another type fails with
		// ClassCastException. A null value leaves that end null.
		if (definition==fromDefinition)
			from=(Coordinate)getter.getObject();
		else if (definition==toDefinition)
			to=(Coordinate)getter.getObject();
		else
			throw new PropertyNotFoundException(definition);
	}

	public final Coordinate getFrom() {
		return from;
	}

	public final Coordinate getTo() {
		return to;
	}

	public final String toString() {
		// Null ends print as "null", as in a vector made by newDataObject before its initializer
		// sets the ends.
		return "[CoordinateVector:"+from+"->"+to+"]";
	}
}
