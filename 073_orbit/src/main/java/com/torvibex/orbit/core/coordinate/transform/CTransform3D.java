/*
 * Moves 3D coordinates rigidly: the forward transform subtracts sourceOrigin, applies the rotation
 * and adds targetOrigin, and the inverse subtracts targetOrigin, applies the rotation's inverse
 * and adds sourceOrigin. The three parts come either from the constructor or from the single
 * parameter property, whose 15 doubles are three source-origin values, nine rotation elements and
 * three target-origin values.
 */
package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * 3D transform: move from the source origin, rotate, then move to the target origin
 */
public final class CTransform3D
	implements CoordinateTransform
	{
	/* Data object properties */
	private static final DataPropertyDefinition parameterDefinition=new DataPropertyDefinition("Parameter","p","7",true);
	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[] 
		{ 
		parameterDefinition
		};
	/**
	 * These are null after newDataObject until the parameter property is set, so transform calls
	 * and getPropertyValue need that property first.
	 */
	private OPoint3D sourceOrigin;
	private Rotation3D rotation;
	private OPoint3D targetOrigin;
	/**
	 * Constructor
	 */
	public CTransform3D(OPoint3D sourceOrigin,Rotation3D rotation,OPoint3D targetOrigin)
		{
		this.sourceOrigin=sourceOrigin;
		this.rotation=rotation;
		this.targetOrigin=targetOrigin;
		}
 	/**
	 * DataObject support
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer infos)
		{
		CTransform3D transform=new CTransform3D(null,null,null);
		return infos.setPropertyValues(transform);
		}
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
		}
 	public final void getPropertyValue(DataPropertyDefinition definition,final I_PropertyValueSetter value) throws PropertyNotFoundException
		{
		// The element order here must match setPropertyValue so that a round trip restores the
		// same origins and rotation.
		if (definition==parameterDefinition)
			value.setDoubles(new double[] { 
								sourceOrigin.getX(),sourceOrigin.getY(),sourceOrigin.getZ(),
								rotation.getElementAt(0),rotation.getElementAt(1),rotation.getElementAt(2),rotation.getElementAt(3),rotation.getElementAt(4),rotation.getElementAt(5),rotation.getElementAt(6),rotation.getElementAt(7),rotation.getElementAt(8),
								targetOrigin.getX(),targetOrigin.getY(),targetOrigin.getZ(),
								});
		else
			throw new PropertyNotFoundException(definition);
		}
 	public final void setPropertyValue(DataPropertyDefinition definition,final I_PropertyValueGetter value) throws PropertyNotFoundException,InvalidPropertyValueException
		{
		if (definition==parameterDefinition)
			{
			final double[] p=value.getDoubles();
			// Expects at least 15 values; indexes 3 to 11 feed the rotation in getElementAt order.
			sourceOrigin=new OPoint3D(p[0],p[1],p[2],false);
			rotation=new Rotation3D(p[3],p[4],p[5],p[6],p[7],p[8],p[9],p[10],p[11]);
			targetOrigin=new OPoint3D(p[12],p[13],p[14],false);
			}
		else
		throw new PropertyNotFoundException(definition);
		}
	/**
	 * Linear check
	 */
	@Override
	public final boolean isLinear()
		{
		// Always true because the mapping is a rotation plus translations.
		return true;
		}
	/**
	 * Transform into the specified coordinate
	 */
	@Override
	public final Coordinate transformTo(Coordinate from,Coordinate to) throws TransformException
		{
		// Example with an identity rotation, sourceOrigin (10,20,0) and targetOrigin (100,200,5):
		// (11,22,3) becomes (1,2,3) and then (101,202,8).
		OPoint3D v=OPoint3D.fromCoordinate(from,true);
		v._subtract(sourceOrigin);
		rotation.rotate(v);
		v._add(targetOrigin);
		// Only X, Y and Z are written, so any M value of the destination is kept.
		to.setX(v.getX());
		to.setY(v.getY());
		to.setZ(v.getZ());
		return to;
		}
 	/**
	 * Transform into a new coordinate
	 */
	@Override
	public final Coord3dDouble transform(Coordinate from) throws TransformException
		{
		// The cast holds because transformTo returns its destination argument.
		return (Coord3dDouble)transformTo(from,new Coord3dDouble(0.0,0.0,0.0));
		}
 	/**
	 * Inverse transform into the specified coordinate
	 */
	@Override
	public final Coordinate inverseTransformTo(Coordinate to,Coordinate from) throws TransformException
		{
		OPoint3D v=OPoint3D.fromCoordinate(to,true);
		v._subtract(targetOrigin);
		// The inverse rotation is built again on each call. With the example above, (101,202,8)
		// returns to (11,22,3).
		rotation.createInverse().rotate(v);
		v._add(sourceOrigin);
		from.setX(v.getX());
		from.setY(v.getY());
		from.setZ(v.getZ());
		return from;
		}
 	/**
	 * Inverse transform into a new coordinate
	 */
	@Override
	public final Coord3dDouble inverseTransform(Coordinate to) throws TransformException
		{
		return (Coord3dDouble)inverseTransformTo(to,new Coord3dDouble(0.0,0.0,0.0));
		}
 	/**
	 * To string
	 */
	@Override
 	public final String toString()
 		{
 		return "[CTransform3D:sourceOrigin="+sourceOrigin+",rotation="+rotation+",targetOrigin="+targetOrigin+"]";
 		}
	}
