package com.torvibex.orbit.core.coordinate.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.LTransform3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Used to perform a coordinate transformation between two spatial referential
 * 
 * <p>
 * Coordinates in the source CRS can be transformed to coordinates in the target CRS
 * The inverse transformation is supported too
 */
public final class CRSTransform
	implements CoordinateTransform
	{
	/* Data object properties */
	private static final DataPropertyDefinition sourceCRSDefinition=new DataPropertyDefinition("SourceCRS","s","9",false);
	/**
	 * Only the code strings are properties. The CRS objects and transform paths are resolved only
	 * by the constructor or by create().
	 */
	private static final DataPropertyDefinition targetCRSDefinition=new DataPropertyDefinition("TargetCRS","t","9",false);
	private static final DataPropertyDefinition[] propertyDefinitions=new DataPropertyDefinition[] 
		{ 
		sourceCRSDefinition,
		targetCRSDefinition
		};
	private String sourceCRSCode;
	private String targetCRSCode;
	private CRS sourceCRS;			// Source CRS
	private CRS targetCRS;			// Target CRS
	private int forwardPath;		// Transform path from the source to the target CRS
	private int inversePath;		// Transform path from the target CRS to the source CRS
	/**
	 * Create a transform only if both codes are set and differ
	 */
	public static CRSTransform isNeeded(String sourceCRSCode,String targetCRSCode)
		{
		// A null or empty code, or two codes equal ignoring case, means no transform is needed,
		// and null is returned.
		if ((sourceCRSCode==null) || (Strings.getLength(sourceCRSCode)==0)) return null;
		if ((targetCRSCode==null) || (Strings.getLength(targetCRSCode)==0)) return null;
		if (Strings.equalsIgnoreCase(targetCRSCode,sourceCRSCode)) return null;
		return new CRSTransform(sourceCRSCode,targetCRSCode);
		}
	/**
	 * Constructor
	 */
	public CRSTransform(String sourceCRSCode,String targetCRSCode)
		{
		// When both codes are null, every field is left unset. newDataObject and create() use this
		// to build an empty instance and fill it themselves.
		if ((sourceCRSCode==null) && (targetCRSCode==null)) return;
		if ((sourceCRSCode==null) || (Strings.getLength(sourceCRSCode)==0)) throw new IllegalArgumentException("CRSTransform : Invalid source CRS '"+sourceCRSCode+"'");
		if ((targetCRSCode==null) || (Strings.getLength(targetCRSCode)==0)) throw new IllegalArgumentException("CRSTransform : Invalid target CRS '"+targetCRSCode+"'");
		this.sourceCRSCode=sourceCRSCode;
		this.targetCRSCode=targetCRSCode;
		this.sourceCRS=CRSFactory.getCRS(sourceCRSCode);
		this.targetCRS=CRSFactory.getCRS(targetCRSCode);
		// Each direction's path is looked up once and reused for every point.
		this.forwardPath=Transform.getTransformPath(sourceCRS,targetCRS);
		this.inversePath=Transform.getTransformPath(targetCRS,sourceCRS);
		}
 	/**
	 * DataObject support
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer infos)
		{
		// setPropertyValue only stores the codes, so a second instance is built from them to
		// resolve the CRSs and paths.
		CRSTransform transform=new CRSTransform(null,null);
		infos.setPropertyValues(transform);
		if (transform.sourceCRSCode==null) throw new IllegalArgumentException("CRSTransform : No source CRS");
		if (transform.targetCRSCode==null) throw new IllegalArgumentException("CRSTransform : No target CRS");
		return new CRSTransform(transform.sourceCRSCode,transform.targetCRSCode);
		}
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
		}
 	public final void getPropertyValue(DataPropertyDefinition definition,I_PropertyValueSetter value) throws PropertyNotFoundException
		{
		if (definition==sourceCRSDefinition)
			value.setString(sourceCRSCode);
		else
		if (definition==targetCRSDefinition)
			value.setString(targetCRSCode);
		else
			throw new PropertyNotFoundException(definition);
		}
 	public final void setPropertyValue(DataPropertyDefinition definition,I_PropertyValueGetter value) throws PropertyNotFoundException,InvalidPropertyValueException
		{
		if (definition==sourceCRSDefinition)
			sourceCRSCode=value.getString();
		else
		if (definition==targetCRSDefinition)
			targetCRSCode=value.getString();
		else
			throw new PropertyNotFoundException(definition);
		}		
	/** Get the source CRS code */
	public final String getSourceCRS() { return sourceCRSCode; }
	/** Get the target CRS code */
	public final String getTargetCRS() { return targetCRSCode; }
	/** Get the source CRS */
	public final CRS getSource() { return sourceCRS; }
	/** Get the target CRS */
	public final CRS getTarget() { return targetCRS; }
	/**
	 * Linear check
	 */
	@Override
	public final boolean isLinear()
		{
		/* Check if same CRS */
		if (Strings.equalsIgnoreCase(targetCRSCode,sourceCRSCode)) return true;
		/* Check if target CRS is a plane CRS */
		if (targetCRS.getProjectionMethod() instanceof LocalGeoGraphicPlane) return true;
		/* Check if source CRS is a plane CRS */
		if (sourceCRS.getProjectionMethod() instanceof LocalGeoGraphicPlane) return true;
		/* Is not linear */
		return false;
		}
 	/**
	 * Transform into the specified coordinate
	 */
	@Override
	public final Coordinate transformTo(Coordinate from,Coordinate to) throws TransformException
		{
		/* Perform the transformation */
		try
			{
			// Any exception from the path transform is wrapped in TransformException.
			Transform.transformWithPath(forwardPath,sourceCRS,from,targetCRS,to);
			return to;
			}
		catch (Exception e)
			{
			throw new TransformException("Error during transform",e);
			}
		}
 	/**
	 * Transform point
	 */
	public final OPoint3D pointTransformTo(OPoint3D from,OPoint3D to) throws TransformException
		{
		Coord3dDouble fromc=from.getCoordinate();
		// Source and destination are the same coordinate, so the result is written into the
		// coordinate obtained from from.
		Coord3dDouble toc=(Coord3dDouble)transformTo(fromc,fromc);
		to.setCoordinate(toc);
		return to;
		}
 	/**
	 * Transform point
	 */
	public final OPoint3D pointTransform(OPoint3D from) throws TransformException
		{
		Coord3dDouble fromc=from.getCoordinate();
		Coord3dDouble toc=(Coord3dDouble)transformTo(fromc,fromc);
		return new OPoint3D(toc.getX(),toc.getY(),toc.getZ(),true);
		}
 	/**
	 * Transform into a new coordinate
	 */
	@Override
	public final Coord3dDouble transform(Coordinate from) throws TransformException
		{
		return (Coord3dDouble)transformTo(from,new Coord3dDouble(0.0,0.0,0.0));
		}
 	/**
	 * Inverse transform into the specified coordinate
	 */
	@Override
	public final Coordinate inverseTransformTo(Coordinate to,Coordinate from) throws TransformException
		{
		/* Perform the transformation */
		try
			{
			Transform.transformWithPath(inversePath,targetCRS,to,sourceCRS,from);
			return from;
			}
		catch (Exception e)
			{
			throw new TransformException("Error during transform",e);
			}
		}
 	/**
	 * Inverse transform into the specified point
	 */
	public final OPoint3D pointInverseTransformTo(OPoint3D to,OPoint3D from) throws TransformException
		{
		Coord3dDouble toc=to.getCoordinate();
		Coord3dDouble fromc=(Coord3dDouble)inverseTransformTo(toc,toc);
		from.setCoordinate(fromc);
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
 		return "[CRSTransform:sourceCRS="+sourceCRSCode+",targetCRS="+targetCRSCode+"]";
 		}
	/**
	 * Create a CRS transform only if needed
	 */
	public static CRSTransform createIfNeeded(String sourceCRSCode,String targetCRSCode)
		{
		// Unlike isNeeded, an empty code is not filtered here. It reaches the constructor, which
		// throws IllegalArgumentException.
		if (sourceCRSCode==null) return null;
		if (targetCRSCode==null) return null;
		if (Strings.equalsIgnoreCase(targetCRSCode,sourceCRSCode)) return null;
		return new CRSTransform(sourceCRSCode,targetCRSCode);
		}
	/**
	 * Create from source and target CRSs
	 */
	public static CRSTransform create(CRS sourceCRS,CRS targetCRS)
		{
		if (sourceCRS==null) throw new IllegalArgumentException("CRSTransform : Null source CRS");
		if (targetCRS==null) throw new IllegalArgumentException("CRSTransform : Null target CRS");
		CRSTransform t=new CRSTransform(null,null);
		t.sourceCRS=sourceCRS;
		t.targetCRS=targetCRS;
		// Concatenating "" turns the code into a string whatever its type; a null code becomes
		// "null".
		t.sourceCRSCode=sourceCRS.getCode()+"";
		t.targetCRSCode=targetCRS.getCode()+"";
		t.forwardPath=Transform.getTransformPath(t.sourceCRS,t.targetCRS);
		t.inversePath=Transform.getTransformPath(t.targetCRS,t.sourceCRS);
		return t;
		}
	/**
	 * Transform a single coordinate
	 */
	public static Coord3dDouble transformCoordinate(Coordinate from,String sourceCRSCode,String targetCRSCode)
		{
		// A null input gives null. A missing code, or codes equal ignoring case, returns the input
		// through fromCoordinate untransformed. Otherwise a new CRSTransform is built on every
		// call.
		if (from==null) return null;
		if (sourceCRSCode==null) return Coord3dDouble.fromCoordinate(from);
		if (targetCRSCode==null) return Coord3dDouble.fromCoordinate(from);
		if (Strings.equalsIgnoreCase(sourceCRSCode,targetCRSCode)) return Coord3dDouble.fromCoordinate(from);
		CRSTransform trans=new CRSTransform(sourceCRSCode,targetCRSCode);
		return trans.transform(from);
		}
	/**
	 * Transform a single point
	 */
	public static OPoint3D transformPoint(OPoint3D from,String sourceCRSCode,String targetCRSCode)
		{
		Coord3dDouble coord;
		coord=transformCoordinate(from.getCoordinate(),sourceCRSCode,targetCRSCode);
		if (coord==null) return null;
		return OPoint3D.fromCoordinate(coord,true);
		}
	/** 
	 * Transform to into a single coordinate
	 */
	public static void transformCoordinateTo(Coordinate from,Coordinate to,String sourceCRSCode,String targetCRSCode)
		{
		Coord3dDouble c;
		// from must not be null, because a null result would be dereferenced. M is not copied to
		// the destination.
		c=transformCoordinate(from,sourceCRSCode,targetCRSCode);
		to.setX(c.getX());
		to.setY(c.getY());
		to.setZ(c.getZ());
		}
	/** 
	 * Transform to into a single point
	 */
	public static void transformPointTo(OPoint3D from,OPoint3D to,String sourceCRSCode,String targetCRSCode)
		{
		Coord3dDouble coord;
		coord=transformCoordinate(from.getCoordinate(),sourceCRSCode,targetCRSCode);
		to.setX(coord.getX());
		to.setY(coord.getY());
		to.setZ(coord.getZ());
		}
	/**
	 * Create 3D transform
	 */
	public static Transform3D createTransform3D(String sourceCRSCode,OPoint3D sourceCenter,String targetCRSCode)
		{
		// Any missing argument, or codes equal case-sensitively, yields the join of the empty
		// LTransform3D.
		LTransform3D tr=new LTransform3D();
		/* Check parameters */
		if (sourceCRSCode==null) return tr.join();
		if (targetCRSCode==null) return tr.join();
		if (sourceCenter==null) return tr.join();
		if (targetCRSCode.equals(sourceCRSCode)) return tr.join();
		/* Calculate unit meters in the source units */
		CRS sourceCRS=CRS.getCRS(sourceCRSCode);
		CRS targetCRS=CRS.getCRS(targetCRSCode);
		// sU is the step along X and Y in source units, and geographic sources use a much smaller
		// step. Z is always stepped by 100.
		double sU=100.0;
		if (sourceCRS.isGeoGraphic()) sU=0.0009000000000000001;
		/* Calculate all 3D points directions */
		OPoint3D sourceOrigin=sourceCenter.copy(true);
		OPoint3D sourceX=sourceOrigin.copy(true); sourceX._move( sU,   0.0,  0.0);
		OPoint3D sourceY=sourceOrigin.copy(true); sourceY._move( 0.0,  sU,   0.0);
		OPoint3D sourceZ=sourceOrigin.copy(true); sourceZ._move( 0.0,  0.0,  100.0);
		/* Make clones of unchanged (safeMode) source points for comparison */
		OPoint3D sourceXUC=sourceX.copy(false);
		OPoint3D sourceYUC=sourceY.copy(false);
		OPoint3D sourceZUC=sourceZ.copy(false);
		/* Transform all points into the target CRS */
		transformPointTo(sourceOrigin,sourceOrigin,sourceCRSCode,targetCRSCode);
		transformPointTo(sourceX,sourceX,sourceCRSCode,targetCRSCode);
		transformPointTo(sourceY,sourceY,sourceCRSCode,targetCRSCode);
		transformPointTo(sourceZ,sourceZ,sourceCRSCode,targetCRSCode);
		/* Normalize and rescale according to the source CRS */
		OPoint3D unitX=sourceX.subtract(sourceOrigin).scale(1.0/sU);
		OPoint3D unitY=sourceY.subtract(sourceOrigin).scale(1.0/sU);
		OPoint3D unitZ=sourceZ.subtract(sourceOrigin).scale(1.0/100.0);
		/* Separate plane to plane to avoid completely useless transforms */
		if (unitZ.isEqual(OPoint3D.UNIT_Z)
			&& sourceOrigin.isEqual2D(sourceCenter)
			&& sourceX.isEqual2D(sourceXUC)
			&& sourceY.isEqual2D(sourceYUC)
			&& sourceZ.isEqual2D(sourceZUC))
			{
	   		double zOffset=sourceOrigin.getZ()-sourceCenter.getZ();
	   		Message.print("CRSTransform","Calculated 3D vertical CRS transform "+zOffset+" at "+sourceCenter+" ("+sourceCRSCode+") to ("+targetCRSCode+")");
	   		return Transform3D.createTranslation(0.0,0.0,zOffset);
			}
		/* Concatenate all transforms */
		tr.concatenate(Transform3D.createTranslation(-sourceCenter.getX(),-sourceCenter.getY(),-sourceCenter.getZ()));
		tr.concatenate(Transform3D.createWithColumns(unitX,unitY,unitZ,null));
		tr.concatenate(Transform3D.createTranslation(sourceOrigin.getX(),sourceOrigin.getY(),sourceOrigin.getZ()));
		return tr.join();
		}
	}
