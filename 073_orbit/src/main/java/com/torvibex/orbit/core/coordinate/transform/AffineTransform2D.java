/*
 * Maps 2D coordinates with a six-coefficient affine matrix, which explicit point pairs can
 * override: a source point equal in X and Y to a pair's from point is sent to that pair's to
 * point, and the inverse looks up the to point instead. The constructor and the parameter property
 * setter both store coefficients and then call computeInverse, which keeps the inverse
 * coefficients and the invertible flag in step with them. The public transform methods all route
 * to applyTransform or applyInverseTransform. The coefficients can also be read and written as
 * data-object properties or exchanged with java.awt.geom.AffineTransform.
 */
package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateVector;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.geom.AffineTransform;

/** 
 * Affine transform on coordinates 
 */
public final class AffineTransform2D
	implements CoordinateTransform
	{ 
	/* Data object properties */
	private static final DataPropertyDefinition parameterDefinition=new DataPropertyDefinition("Parameter","p","7",true);
	private static final DataPropertyDefinition vectorDefinition=new DataPropertyDefinition("Vector","v",CoordinateVector.class.getName(),true);
	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[] 
		{ 
		parameterDefinition,
		vectorDefinition
		};
	/**
	 * Forward mapping used by applyTransform: x' = scaleX*x + shearX*y + translateX and y' =
	 * shearY*x + scaleY*y + translateY.
	 */
	private	double	scaleX;
	private	double	shearX;
	private	double	translateX;
	private	double	shearY;
	private	double	scaleY;
	private	double	translateY;
	/**
	 * False when the determinant scaleX*scaleY - shearY*shearX is zero; inverse calls then throw.
	 */
	private boolean invertible;
	/* Inverse transformation data */
	private	double	inverseA;
	private	double	inverseB;
	/**
	 * The offsets hold the negated translation, which is added to a point before the inverse 2x2
	 * part is applied.
	 */
	private	double	inverseOffsetX;
	private	double	inverseC;
	private	double	inverseD;
	private	double	inverseOffsetY;
	/* Optional explicit point mappings, checked before the matrix is applied */
	private	CoordinateVector vectors[];
	/**
	 * Constructor
	 */
	public AffineTransform2D(double scaleX,double shearX,double translateX,double shearY,double scaleY,double translateY,CoordinateVector vectors[])
		{
		this.scaleX=scaleX;
		this.shearX=shearX;
		this.translateX=translateX;
		this.shearY=shearY;
		this.scaleY=scaleY;
		this.translateY=translateY;
		this.vectors=vectors;
		// Must run after the coefficients are stored so that the inverse matches them.
		computeInverse();
		}
	/**
	 * Create from a standard affine transform
	 */
	public static AffineTransform2D fromAffineTransform(AffineTransform affineTransform,CoordinateVector vectors[])
		{
		return new AffineTransform2D(affineTransform.getScaleX(),
									 affineTransform.getShearX(),
									 affineTransform.getTranslateX(),
									 affineTransform.getShearY(),
									 affineTransform.getScaleY(),
									 affineTransform.getTranslateY(),
									 vectors
									);
		}
	/**
	 * DataObject support
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer infos)
		{
		// All-zero coefficients give a zero determinant, so the object stays non-invertible until
		// the parameter property is set.
		AffineTransform2D transform=new AffineTransform2D(0.0,0.0,0.0,0.0,0.0,0.0,null);
		return infos.setPropertyValues(transform);
		}
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
		}
 	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter value) throws PropertyNotFoundException
		{
		if (definition==parameterDefinition)
			value.setDoubles(new double[] { scaleX,shearX,translateX,shearY,scaleY,translateY });
		else
		if (definition==vectorDefinition)
			value.setObjects(vectors);
		else
			throw new PropertyNotFoundException(definition);
		}
 	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter value) throws PropertyNotFoundException,InvalidPropertyValueException
		{
		if (definition==parameterDefinition)
			{
			// Expects at least six values, in the same order that getPropertyValue writes them.
			double[] p=value.getDoubles();
			scaleX=p[0];
			shearX=p[1];
			translateX=p[2];
			shearY=p[3];
			scaleY=p[4];
			translateY=p[5];
			// Recompute so that the inverse data follows the new coefficients.
			computeInverse();
			}
		else
		if (definition==vectorDefinition)
			vectors=Types.getTypedArray(value.getObjects(),new CoordinateVector[value.getCount()]);
		else
			throw new PropertyNotFoundException(definition);
		}
	/**
	 * Compute inverse
	 */
	private void computeInverse()
		{
		/* Check inverse */
		this.invertible=false;
		double d;
		// d is the determinant of the 2x2 linear part. Example: scaleX=2, scaleY=2 and both shears
		// 0 give d=4, so inverseA=inverseD=0.5 and inverseB=inverseC=0.
		if ((d=scaleX*scaleY-shearY*shearX)!=0.0)
			{
			/* Inverse transform */
			this.invertible=true;			
			inverseA =	scaleY/d;
			inverseB =-shearX/d;
			inverseOffsetX =-translateX;
			inverseC =-shearY/d;
			inverseD = scaleX/d;
			inverseOffsetY =-translateY;
			}
		}
	/**
	 * Is this transformation linear
	 */
	@Override
	public final boolean isLinear()
		{
		return true;
		}
	/**
	 * Transform a point
	 */
	private Coordinate applyTransform(Coordinate from,Coordinate st) throws TransformException
		{
		/* Apply vector transformation if existing */
		if (vectors!=null)
			for (CoordinateVector vector : vectors)
				{
				// Matching uses only X and Y, the first matching pair wins, and that pair's Z and
				// M are copied as well.
				if (vector.getFrom().isEqual2D(from))
					{
					Coordinate to=vector.getTo();
					st.setX(to.getX());
					st.setY(to.getY());
					st.setZ(to.getZ());
					st.setM(to.getM());
					return st;
					}
				}
		/* Apply matrix transformation */
		double x=from.getX();
		double y=from.getY();
		// Only X and Y are written on this path, so the Z and M of st keep their previous values.
		double x2=scaleX*x+shearX*y;
		double y2=shearY*x+scaleY*y;
		// Example: scaleX=2, scaleY=2, both shears 0, translateX=10 and translateY=0 map (2,3) to
		// (14,6).
		x=x2+translateX;
		y=y2+translateY;
		st.setX(x);
		st.setY(y);
		return st;
		}
	/**
	 * Transforms one point into the specified destination point
	 */
	@Override
	public final Coordinate transformTo(Coordinate from,Coordinate to) throws TransformException
		{
		return applyTransform(from,to);
		}
	/**
	 * Transforms one point into another
	 */
	@Override
	public final Coord3dDouble transform(Coordinate from) throws TransformException
		{
		// The cast holds because applyTransform returns the st argument, which here is a new
		// Coord3dDouble.
		return (Coord3dDouble)applyTransform(from,new Coord3dDouble(0.0,0.0,0.0));
		}
	/**
	 * Inverse transform a point
	 */
	private Coordinate applyInverseTransform(Coordinate to,Coordinate st) throws TransformException
		{
		/* Check that the transform is invertible */
		if (invertible==false)
			throw new RuntimeException("AffineTransform2D : No inverse transformation for "+this);
		/* Apply explicit vector transformation if any */
		if (vectors!=null)
			for (CoordinateVector vector : vectors)
				{
				// The invertibility check above runs first, so a singular matrix throws even when
				// an override pair would match; this lookup compares to points in X and Y and
				// returns the pair's from point.
				if (vector.getTo().isEqual2D(to))
					{
					Coordinate from=vector.getFrom();
					st.setX(from.getX());
					st.setY(from.getY());
					st.setZ(from.getZ());
					st.setM(from.getM());
					return st;
					}
				}
		/* Apply inverse matrix transformation */
		double x=to.getX();
		double y=to.getY();
		// Subtracting the translation before the inverse linear part undoes the forward order.
		// Continuing the example, (14,6) becomes (4,6), and the factor 0.5 then gives (2,3).
		x+=inverseOffsetX;
		y+=inverseOffsetY;
		double x1=inverseA*x+inverseB*y;
		double y1=inverseC*x+inverseD*y;
		st.setX(x1);
		st.setY(y1);
		return st;
		}
	/**
	 * Inverse transform a point into te specified destination point
	 */
	@Override
	public final Coordinate inverseTransformTo(Coordinate to,Coordinate st) throws TransformException
		{
		return applyInverseTransform(to,st);
		}
	/**
	 * Inverse transform a point into a new one
	 */
	@Override
	public final Coord3dDouble inverseTransform(Coordinate to) throws TransformException
		{
		return (Coord3dDouble)applyInverseTransform(to,new Coord3dDouble(0.0,0.0,0.0));
		}
	/**
	 * Get the contained standard transform
	 */
	public final AffineTransform getTransform()
		{
		// java.awt.geom.AffineTransform takes m00, m10, m01, m11, m02, m12, which is why shearY
		// comes before shearX.
		return new AffineTransform(scaleX,shearY,shearX,scaleY,translateX,translateY);
		}
	/**
	 * To string
	 */
	@Override
	public final String toString()
		{
		return "[AffineTransform2D:"+scaleX+","+shearX+","+translateX+","+shearY+","+scaleY+","+translateY+"]";
		}
	}
