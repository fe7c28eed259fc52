package com.torvibex.orbitx.publisher.publics;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbitx.publisher.mapobject.MapObjectLayer;
import com.torvibex.orbitx.publisher.mapobject.MapObjectResourceView;
import com.torvibex.orbitx.publisher.mobile.MobileProject;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.orbitx.publisher.mobile.SimplifiedTrajectoryObject;
import com.torvibex.orbitx.publisher.publics.model.PhotoPosition;
import com.torvibex.orbitx.publisher.publics.model.SelectionAttributeSet;
import com.torvibex.orbitx.publisher.publics.model.SelectionAttributeSetDefinition;
import com.torvibex.orbitx.publisher.publics.model.SelectionObject;
import com.torvibex.orbitx.publisher.publics.model.SelectionResult;
import com.torvibex.orbitx.publisher.publics.model.SimplifiedTrajectory;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;

import dalratra.mapping3d.sdk.viewer.Bounds;
import dalratra.mapping3d.sdk.viewer.CoordinatePart;
import dalratra.mapping3d.sdk.viewer.CoordinatePath;
import dalratra.mapping3d.sdk.viewer.MapObject;

/**
 * Utility functions and methods for the SDK.
 */
public class SDKUtil 
{

    /**
     * Transform the coordinate 'fromCoordinate' (in its own CRS) to 'toCRS'.
     * If this fails, null is returned.
     * @param fromCoordinate the source coordinate
     * @param toCRS the target CRS.
     * @return the target SDKCoordinate
     */
    public static SDKCoordinate transformSDKCoordinate(SDKCoordinate fromCoordinate, String toCRS)
    {
        // Both CRSs must be known to CRSFactory before transforming. Either one unknown, or a null
        // argument, gives null.
        if (fromCoordinate==null || CRSFactory.findCRS(fromCoordinate.coordinate2.crs)==null) return null;
        if (toCRS==null || CRSFactory.findCRS(toCRS)==null) return null;
        Coordinate fromOrbitCoordinate = createOrbitCoordinateFromCoordinate(fromCoordinate);
        Coordinate toOrbitCoordinate = CRSTransform.transformCoordinate(fromOrbitCoordinate, fromCoordinate.coordinate2.crs, toCRS);
        SDKCoordinate targetCoordinate = createSDKCoordinateFromStringAndCoordinate(toCRS, toOrbitCoordinate, false);
        return targetCoordinate;
    }

    /**
     * Linear interpolate between a begin/end color. If the begin color is null, the outgoing color is null too;
     * if only the end color is null, the begin color is returned.
     * @param beginSDKColor the begin color.
     * @param endSDKColor the end color.
     * @param progress the progress (between 0.0 and 1.0).
     * @return the interpolated color.
     */
    public static SDKColor interpolateColors(SDKColor beginSDKColor, SDKColor endSDKColor, double progress)
    {
        // The null checks come before the progress check, so a null begin color gives null for any
        // progress.
        if (beginSDKColor==null) return null;
        if (endSDKColor==null) return beginSDKColor;
        
        // Progress is clamped here, so values at or outside 0.0..1.0 return one of the input
        // instances unchanged rather than a new color.
        if (progress <= 0.0) return beginSDKColor;
        if (progress >= 1.0) return endSDKColor;
        
        int beginRed = beginSDKColor.color2.red;
        int beginGreen = beginSDKColor.color2.green;
        int beginBlue = beginSDKColor.color2.blue;
        int beginAlpha = beginSDKColor.color2.alpha;
        
        int endRed = endSDKColor.color2.red;
        int endGreen = endSDKColor.color2.green;
        int endBlue = endSDKColor.color2.blue;
        int endAlpha = endSDKColor.color2.alpha;
        
        // The step is truncated toward zero by the int cast, so each channel stays between its
        // begin and end value. For example, red 100 to 200 at progress 0.25 gives 125, and 200 to
        // 100 at 0.25 gives 175.
        int newRed = beginRed + (int)(progress * (endRed-beginRed));
        int newGreen = beginGreen + (int)(progress * (endGreen-beginGreen));
        int newBlue = beginBlue + (int)(progress * (endBlue-beginBlue));
        int newAlpha = beginAlpha + (int)(progress * (endAlpha-beginAlpha));

        return SDKColor.fromRGBA(newRed, newGreen, newBlue, newAlpha);
    }

    /**
     * Create an SDKCoordinate from a CRSCoordinate.
     * @param crsCoordinate the CRSCoordinate.
     * @return the SDKCoordinate (or null).
     */
    public static SDKCoordinate createSDKCoordinateFromCRSCoordinate(CRSCoordinate crsCoordinate)
    {
        // The CRS and coordinate of the CRSCoordinate are passed through with 'force2D' false, so
        // a 3D coordinate stays 3D.
        return SDKUtil.createSDKCoordinateFromStringAndCoordinate(crsCoordinate.getCRS(), crsCoordinate.getCoordinate(), false);
    }

    /**
     * Create a SDKCoordinate from a CRS-string and a coordinate. A 2D coordinate, or any coordinate when 'force2D'
     * is set, gives a 2D SDKCoordinate; otherwise a 3D coordinate gives a 3D SDKCoordinate. For an unknown
     * derived-class, the returned coordinate is null.
     * @param crs the crs
     * @param coordinate the coordinate
     * @param force2D always create a 2D coordinate.
     * @return the SDKCoordinate.
     */
    public static SDKCoordinate createSDKCoordinateFromStringAndCoordinate(String crs, Coordinate coordinate, boolean force2D)
    {
        boolean isCoord3d = coordinate!=null && coordinate instanceof Coord3dDouble;
        boolean isCoord2d = coordinate!=null && coordinate instanceof Coord2dDouble;
        
        if (coordinate==null) return null;

        // 'force2D' is checked first, so it drops z even from a 3D coordinate. It also lets a
        // coordinate of any other class through as a 2D one.
        if (isCoord2d || force2D)
        {
            return SDKCoordinate.fromXY(crs, coordinate.getX(), coordinate.getY());
        }
        else if (isCoord3d)
        {
            return SDKCoordinate.fromXYZ(crs, coordinate.getX(), coordinate.getY(), coordinate.getZ());
        }
    	
        // This is reached only for a coordinate class other than Coord2dDouble or Coord3dDouble
        // when 'force2D' is false.
        return null;
    }

    /**
     * Create a Bounds from a CRSSpatialBounds.
     * @param crsSpatialBounds the input CRSSpatialBounds.
     * @return the Bounds.
     */
    public static Bounds createSDKBoundsFromCRSSpatialBounds(CRSSpatialBounds crsSpatialBounds)
    {
    	SpatialBounds bounds = crsSpatialBounds.getBounds();
    	// Invalid bounds give a Bounds object that holds only the CRS, without any extent.
    	if (!bounds.isValid()) return new Bounds(crsSpatialBounds.getCRS());
        // The z extent is copied only when the internal bounds are 3D.
        if (bounds.is3D())
        {
            return Bounds.fromXYZ(crsSpatialBounds.getCRS(), bounds.getMinX(), bounds.getMinY(), bounds.getMinZ(), bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ());
        }
        else
        {
            return Bounds.fromXY(crsSpatialBounds.getCRS(), bounds.getMinX(), bounds.getMinY(), bounds.getMaxX(), bounds.getMaxY());        
        }
    }

    /**
     * Create an internal Coordinate implementation (xyz or xy) from an SDK Coordinate.
     * @param sdkCoordinate the input SDK Coordinate.
     * @return the Coordinate (with or without z).
     */
    public static Coordinate createOrbitCoordinateFromCoordinate(SDKCoordinate sdkCoordinate)
    {
        if (sdkCoordinate==null) return null;
        
        // The is3D flag of the SDK coordinate picks the internal class. A 2D coordinate never
        // carries z.
        Coordinate orbitCoordinate = sdkCoordinate.coordinate2.is3D ?
                new Coord3dDouble(sdkCoordinate.coordinate2.x, sdkCoordinate.coordinate2.y, sdkCoordinate.coordinate2.z)
                :
                new Coord2dDouble(sdkCoordinate.coordinate2.x, sdkCoordinate.coordinate2.y);
                
        return orbitCoordinate; 
    }

    /**
     * Create an internal CRSCoordinate from an SDK Coordinate.
     * @param sdkCoordinate the input SDK Coordinate.
     * @param crs The CRS to set (only if the sdkcoordinate doesn't have a crs set itself).
     * @return the CRSCoordinate
     */
    public static CRSCoordinate createOrbitCRSCoordinateFromCoordinate(SDKCoordinate sdkCoordinate, String crs)
    {
        if (sdkCoordinate==null) return null;
        
        Coordinate orbitCoordinate = createOrbitCoordinateFromCoordinate(sdkCoordinate); 
        
        // The coordinate's own CRS wins. 'crs' is used only when the coordinate carries none.
        String targetCrs = sdkCoordinate.coordinate2.crs!=null ? sdkCoordinate.coordinate2.crs : crs;
        CRSCoordinate crsCoordinate = new CRSCoordinate(targetCrs, orbitCoordinate);
        return crsCoordinate; 
    }

    /**
     * Create an internal OPoint3D from an SDK Coordinate.
     * @param sdkCoordinate the SDK Coordinate.
     * @param is3D make it 3D.
     * @return the OPoint3D.
     */
    public static OPoint3D createOrbitOPoint3D(SDKCoordinate sdkCoordinate, boolean is3D)
    {
        if (sdkCoordinate==null) return null;
        
        // z is always copied, and 'is3D' is passed separately. The point therefore keeps the z
        // value even when 'is3D' is false.
        OPoint3D orbitOPoint3D = new OPoint3D(sdkCoordinate.coordinate2.x, sdkCoordinate.coordinate2.y, sdkCoordinate.coordinate2.z, is3D);
        return orbitOPoint3D;
    }

    /**
     * Create an internal OPoint2D from an SDK Coordinate. The coordinate z-value is omitted.
     * @param sdkCoordinate the sdk-coordinate.
     * @param is3D make it 3D.
     * @return the OPoint2D.
     */
    public static OPoint2D createOrbitOPoint2D(SDKCoordinate sdkCoordinate, boolean is3D)
    {
        if (sdkCoordinate==null) return null;
        
        // The z value is dropped here, whatever 'is3D' says.
        OPoint2D orbitOPoint2D = new OPoint2D(sdkCoordinate.coordinate2.x, sdkCoordinate.coordinate2.y, is3D);
        return orbitOPoint2D;
    }

    /**
     * Create an internal CRSSpatialBounds from an SDK Bounds.
     * @param sdkBounds the sdk bounds.
     * @return the internal CRSSpatialBounds.
     */
    public static CRSSpatialBounds createOrbitCRSSpatialBounds(Bounds sdkBounds)
    {
        if (sdkBounds==null) return null;

        CRSSpatialBounds crsSpatialBounds;
        // The is3D flag of the SDK bounds decides whether the min and max z values are used.
        if (sdkBounds.is3D)
        {
            crsSpatialBounds = new CRSSpatialBounds(sdkBounds.crs, SpatialBounds.fromXYZ(sdkBounds.minX, sdkBounds.minY, sdkBounds.minZ, sdkBounds.maxX, sdkBounds.maxY, sdkBounds.maxZ));
        }
        else
        {
            crsSpatialBounds = new CRSSpatialBounds(sdkBounds.crs, SpatialBounds.fromXY(sdkBounds.minX, sdkBounds.minY, sdkBounds.maxX, sdkBounds.maxY));
        }
        return crsSpatialBounds;
    }

    /**
     * Create an SDKPhotoPosition from a PhotoObject. This will transform the photo-position into the preferred CRS.
     * @param photoObject the photo-object.
     * @param crs the preferred crs.
     * @return the SDKPhotoPosition.
     */
    public static PhotoPosition createSDKPhotoPositionMobile(PhotoObject photoObject, String crs)
    {
    	PhotoPosition photoPosition;
        // The resource id is passed on as a string, or as null when the resource has no id.
        Long resourceId = photoObject.run.getResource().id;
        // Without a preferred CRS, the stored position is used in its own CRS. With one, the WGS84
        // position is transformed into 'crs'.
        if (crs==null)
        {
        	photoPosition = new PhotoPosition(PhotoIdentifier.createFromObject(photoObject).toString(), SDKCoordinate.unwrap(SDKUtil.createSDKCoordinateFromCRSCoordinate(photoObject.position)), resourceId!=null ? resourceId.toString() : null);
        }
        else
        {
        	photoPosition = new PhotoPosition(PhotoIdentifier.createFromObject(photoObject).toString(), SDKCoordinate.unwrap(SDKUtil.createSDKCoordinateFromStringAndCoordinate(crs, photoObject.positionWGS84.transformTo(crs).getCoordinate(), false)), resourceId!=null ? resourceId.toString() : null);
        }

        // The type is set only for planar or spherical cameras. For any other camera directory it
        // stays as the constructor left it.
        if (MobileProject.isPlanarCamera(photoObject.cameraDirectory))
        {
        	photoPosition.type = "planar";
        }
        else if (MobileProject.isSphericalCamera(photoObject.cameraDirectory))
        {
        	photoPosition.type = "spherical";
        }

        return photoPosition;
    }

	public static CoordinatePath createSDKCoordinatePath(String crs, SpatialObject spatialObject, boolean is3D) 
	{
        CoordinatePath coordinatePath = new CoordinatePath();
        // Only the path carries the CRS. The parts and points below are created with a null CRS.
        coordinatePath.crs = crs;
        for (SPart part : spatialObject.getPath().listParts()) 
        {
            CoordinatePart coordinatePart = SDKUtil.createSDKCoordinatePart(null, part, is3D);
            coordinatePath.parts.add(coordinatePart);
        }
		return coordinatePath;
	}

	public static CoordinatePart createSDKCoordinatePart(String crs, SPart part, boolean is3D) 
	{
        CoordinatePart coordinatePart = new CoordinatePart();
        coordinatePart.crs = crs;
        for (Coordinate coordinate : part.listCoordinates()) 
        {
            SDKCoordinate sdkCoordinate = SDKUtil.createSDKCoordinateFromStringAndCoordinate(null, coordinate, !is3D);
            coordinatePart.points.add(SDKCoordinate.unwrap(sdkCoordinate));
        }
		return coordinatePart;
	}

	public static SimplifiedTrajectory createSDKSimplifiedTrajectory(SimplifiedTrajectoryObject simplifiedTrajectoryObject, String crs, boolean is3D) 
	{
		Long id = null;
		// The group's resource id takes precedence over the run's. With neither, the trajectory
		// gets a null id.
		if (simplifiedTrajectoryObject.group != null)
		{
			id = simplifiedTrajectoryObject.group.getResource().id;
		}
		else if (simplifiedTrajectoryObject.run != null)
		{
			id = simplifiedTrajectoryObject.run.getResource().id;
		}

        CoordinatePath coordinatePath = SDKUtil.createSDKCoordinatePath(simplifiedTrajectoryObject.spatialObject.getCRS(), simplifiedTrajectoryObject.spatialObject.getObject(), is3D);

        SimplifiedTrajectory simplifiedTrajectory = new SimplifiedTrajectory(coordinatePath, id!=null ? id.toString() : null);
		return simplifiedTrajectory;
	}

	public static SelectionResult createSDKSelectionResult(ObjectList activeObjectList) 
	{
		SelectionResult selectionResult = new SelectionResult();
		// A null list gives an empty result rather than null.
		if (activeObjectList==null) 
		{
			return selectionResult;
		}
		for (int i = 0; i < activeObjectList.size(); i++) 
		{
			ObjectWrapper objectWrapper = activeObjectList.get(i);
			String dataSetName = objectWrapper.getDataSetName();
			ModelDefinition model = objectWrapper.getModelDefinition();
			SpatialInformationObject object = objectWrapper.getObject();
			
			SelectionObject selectionObject = new SelectionObject(dataSetName, model.getId()+"", object.getObjectId()+"");
			
			AttributeSet[] attributeSets = object.listAttributeSets();
			for (AttributeSet attributeSet : attributeSets) 
			{
				AttributeSetDefinition attributeSetDefinition = model.findAttributeSetId(attributeSet.getSetDefinitionId());
				String attributeSetDefinitionName = attributeSetDefinition.getName();
				// The identifier combines data set name, model id and set name, for example
				// "roads_12_Main". The same set definition used by several objects of one model
				// maps to one identifier.
				String attributeSetDefinitionIdentifier = dataSetName + "_" + model.getId() + "_" + attributeSetDefinitionName;
				
				// Each definition is added only once, on the first object that uses it, and later
				// objects refer to it by identifier.
				if (selectionResult.findDefinitionForIdentifier(attributeSetDefinitionIdentifier)==null)
				{
					selectionResult.addDefinition(new SelectionAttributeSetDefinition(attributeSetDefinitionIdentifier, attributeSetDefinitionName, attributeSetDefinition));
				}

				AttributeDefinition[] definitions = attributeSetDefinition.list();
				// Attribute values are stored in the same order as the set definition lists its
				// attributes, so index j matches definitions[j].
				Object[] attributes = new Object[definitions.length];
				for (int j = 0; j < attributes.length; j++) 
				{
					AttributeDefinition definition = definitions[j];
					String attributeName = definition.getName();
					Object value = attributeSet.getObject(object, attributeSetDefinition, definition.getName(), null);
					attributes[j] = value;
				}
				
				SelectionAttributeSet selectionAttributeSet = new SelectionAttributeSet(attributeSetDefinitionIdentifier, attributes);
				selectionObject.addAttributeSet(selectionAttributeSet);

				// Set the original object.
				selectionObject.originalObject = objectWrapper;
			}

			selectionResult.addObject(selectionObject);
		}
		
		return selectionResult;
	}

	public static void setActiveObjectInObjectList(ObjectList activeObjectList, String objectId) 
	{
		if (activeObjectList==null) return;

		// A null id clears the active object instead of searching.
		if (objectId==null)
		{
			activeObjectList.clearActiveObject();
			return;
		}
		
		// See if the currently active object (if any) is the same.
		ObjectWrapper currentlyActiveObject = activeObjectList.getActiveObject();
		long newObjectId = Numbers.parseLong(objectId);
		// If the requested object is already active, nothing is changed.
		if (currentlyActiveObject!=null && Numbers.equalsLong(currentlyActiveObject.getObjectId(), newObjectId)) return;
		
		// If no object in the list has this id, the current active object is left as it was.
		for (int i=0; i<activeObjectList.size(); i++)
		{
			ObjectWrapper object = activeObjectList.get(i);
			if (Numbers.equalsLong(object.getObjectId(), newObjectId))
			{
				// Found it: make it the active object.
				activeObjectList.setActiveObject(object);
				return;
			}
		}
	}

	public static void removeObjectsWithDataSetName(ObjectList activeObjectList, String dataSetName) 
	{
        if (activeObjectList!=null && dataSetName!=null)
        {
            ArrayList<ObjectWrapper> otherObjects = new ArrayList<ObjectWrapper>();
            for (int i = 0; i < activeObjectList.size(); i++) 
            {
                ObjectWrapper object = activeObjectList.get(i);
                String objectDataSetName = object.getDataSetName();
                // Objects whose data set name differs are kept, including those with a null name.
                // The list is then refilled with only these objects.
                if (!dataSetName.equals(objectDataSetName)) otherObjects.add(object); 
            }
            // The shown code does not say what the first argument 1 passed to addObjects means.
            activeObjectList.addObjects(1, otherObjects.toArray(new ObjectWrapper[0]));
        }
	}

	public static void setObjectListWithDataSetObjects(ObjectList activeObjectList, ArrayList<DataSetObject> dataSetObjects) 
	{
        if (activeObjectList!=null && dataSetObjects!=null)
        {
            ArrayList<ObjectWrapper> objectsToAdd = new ArrayList<ObjectWrapper>();
            for (DataSetObject dataSetObject : dataSetObjects) 
            {
                // Each data set object is wrapped in list order and handed to the list in that
                // same order.
                ObjectWrapper wrapper = ObjectWrapper.fromObject(dataSetObject);
                objectsToAdd.add(wrapper);
            }
            activeObjectList.addObjects(1, objectsToAdd.toArray(new ObjectWrapper[0]));
        }
	}

	/**
	 * Get the coordinate of the currently active object.
	 * 
	 * In case the coordinate can't be determined, null is returned.
	 * 
	 * @param activeObjectList The list of active objects.
	 * @return CRSCoordinate of the active object.
	 * @throws Exception
	 */
	public static CRSCoordinate getCoordinateActiveObject(ObjectList activeObjectList) throws Exception
	{
		// We can't work with an null-activeObjectList.
		if (activeObjectList == null) return null;

		// Get the active-object (if any).
		ObjectWrapper activeObject = activeObjectList.getActiveObject();
		// Every missing link in the chain returns null: no active object, no data set, no
		// description, no CRS, or no model definition.
		if (activeObject == null) return null;

		// We need to have a data-set description with a CRS: return null if there isn't.
		if (activeObject.getRawDataSet() == null) return null;
		if (activeObject.getRawDataSet().getDataSetDescription() == null) return null;

		String crs = activeObject.getRawDataSet().getDataSetDescription().getCRS();
		if (crs == null) return null;

		// We need to have a valid model-definition: return null if there isn't.
		ModelDefinition modelDefinition = activeObject.getModelDefinition();
		if (modelDefinition == null) return null;

		Coordinate coordinate;

		// Use the bounds; if there is z, use that too. This results in the mean coordinate.
		if (modelDefinition.getCoordinateModel().hasComponentZ())
		{
			coordinate = activeObject.getObject().getSpatialObjectBounds().getCenter3D();
		}
		else
		{
			coordinate = activeObject.getObject().getSpatialObjectBounds().getCenter2D();
		}

		// No coordinate? Return null.
		if (coordinate == null) return null;

		// Print it.
		Message.print("SDKUtil", "We have an active-object-coordinate '"+coordinate+"' (crs:"+crs+")"); 

		// That's it!
		return new CRSCoordinate(crs, coordinate);
	}

    /**
     * Create an SDK CoordinatePath from an internal SPath. The path and its parts get the CRS 'fromCRS';
     * no transformation takes place.
     * @param fromCRS the CRS of the path.
     * @param path the input SPath.
     * @param is3D passed on when creating each point.
     * @return the SDK CoordinatePath.
     */
    public static CoordinatePath createSDKPathFromSPath(String fromCRS, SPath path, boolean is3D)
    {
        // The path and each part get 'fromCRS' unchanged, and no transformation is done.
        CoordinatePath coordinatePath = new CoordinatePath();
        coordinatePath.crs = fromCRS;
        
        // Transfer all parts.
        int numberOfParts = path.getPartCount();
        for (int i=0; i<numberOfParts; i++)
        {
        	SPart part = path.getPart(i);
            CoordinatePart coordinatePart = createSDKCoordinatePartFromSegments(fromCRS, part, is3D);
            coordinatePath.parts.add(coordinatePart);            
        }

        // That's it!
        return coordinatePath;
    }

    /**
     * Create a CoordinatePart from an SPart. The CRS of the part and of each point is 'crs'.
     * @param crs the crs.
     * @param part the source part.
     * @param is3D passed on when creating each point.
     * @return the CoordinatePart.
     */
    private static CoordinatePart createSDKCoordinatePartFromSegments(String crs, SPart part, boolean is3D)
    {
        CoordinatePart coordinatePart = new CoordinatePart();
        coordinatePart.crs = crs;

        boolean firstPoint = true;

        // The first segment adds both endpoints and every later segment adds only its end point,
        // because consecutive segments share an endpoint. For example, three segments give four
        // points. A part with no segments gives an empty point list.
        LineSegmentIterator segmentIterator = new LineSegmentIterator(part.getParametricSegmentIterator(), 0.0);
        while (segmentIterator.hasNext())
        {
        	LineSegment segment = segmentIterator.next();
            if (firstPoint)
            {
                SDKCoordinate sdkCoordinate0 = createSDKCoordinateFromStringAndCoordinate(crs, segment.getPoint0(), !is3D);
                coordinatePart.points.add(SDKCoordinate.unwrap(sdkCoordinate0));
            }
            SDKCoordinate sdkCoordinate1 = createSDKCoordinateFromStringAndCoordinate(crs, segment.getPoint1(), !is3D);
            coordinatePart.points.add(SDKCoordinate.unwrap(sdkCoordinate1));
            firstPoint = false;
            
        }

        // That's it!
        return coordinatePart;
    }


    /**
     * Create a CoordinatePath from a list of internal, 3D, OPoint3D objects. The resulting 
     * CoordinatePath has 1 CoordinatePart. The CRS of the path and of the part are set to 'crs';
     * the points themselves get no CRS.
     * @param points the list of OPoint3D objects.
     * @return the internal CoordinatePath. The part inside has the same order of points as the
     * input list of points.
     */
    public static CoordinatePath createSDKPathFromPoints(ArrayList<OPoint3D> points, String crs)
    {
        CoordinatePath coordinatePath = new CoordinatePath();
        coordinatePath.crs = crs;

        CoordinatePart coordinatePart = createSDKPartFromPoints(points, crs);
        coordinatePath.parts.add(coordinatePart);
        
        return coordinatePath;
    }

    /**
     * Create a CoordinatePart from a list of internal, 3D, OPoint3D objects. The resulting 
     * CoordinatePart has CRS set to the CRS value in 'crs'.
     * @param points the list of OPoint3D objects.
     * @return the internal CoordinatePart. The part inside has the same order of points as the
     * input list of points.
     */
    public static CoordinatePart createSDKPartFromPoints(ArrayList<OPoint3D> points, String crs)
    {
        CoordinatePart coordinatePart = new CoordinatePart();
        coordinatePart.crs = crs;

        for (OPoint3D point : points)
        {
            // Every point gets x, y and z with no CRS of its own. The part and path carry 'crs'.
            SDKCoordinate sdkCoordinate = SDKCoordinate.fromXYZ(null, point.getX(), point.getY(), point.getZ());
            coordinatePart.points.add(SDKCoordinate.unwrap(sdkCoordinate));
        }

        return coordinatePart;
    }

    /**
     * Create an internal Color from an SDK color.
     * @param sdkColor the SDK color.
     * @return the Color (or null).
     */
    public static Color createColorFromSDKColor(SDKColor sdkColor)
    {
    	if (sdkColor==null) return null;
    	// Returns null for a null SDK color; otherwise all four channels, including alpha, are
    	// passed on.
    	return Colors.fromRGBA(sdkColor.color2.red, sdkColor.color2.green, sdkColor.color2.blue, sdkColor.color2.alpha);
    }

    /**
     * Color from an internal Color and alpha.
     * @param color the internal color.
     * @param alpha the alpha (0=transparent to 255=opaque).
     * @return the SDKColor.
     */
    public static SDKColor createSDKColorFromColorAndAlpha(Color color, int alpha)
    {
    	// The given alpha replaces whatever alpha the color itself has.
    	return SDKColor.fromRGBA(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }

    /**
     * Create an SDK color from a color.
     * @param color the color.
     * @return the SDKColor.
     */
    public static SDKColor createSDKColorFromColor(Color color)
    {
    	// Unlike the alpha variant, this keeps the color's own alpha.
    	return SDKColor.fromRGBA(color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /**
     * Color from an internal Color and transparency.
     * @param color the internal color.
     * @param transparency the transparency (0 = opaque, 100 = transparent).
     * @return the SDKColor.
     */
    public static SDKColor createSDKColorFromColorAndTransparency(Color color, double transparency)
    {
    	// Transparency 0..100 maps linearly to alpha 255..0 and is truncated by the cast. For
    	// example, 0 gives 255, 50 gives 127 and 100 gives 0. Values outside 0..100 give alpha
    	// outside 0..255.
    	return SDKUtil.createSDKColorFromColorAndAlpha(color, (int)(255 - 255 * (transparency / 100.0))); 
    }

    /**
     * Create a new SPath from the given coordinatePath. Coordinates are transformed to the target crs 'targetCrs',
     * unless 'targetCrs' is null or "pixel", in which case no transform takes place.
     * @param coordinatePath The CoordinatePath.
     * @param sourceCrs The CRS for coordinates that don't have a CRS themselves.
     * @param targetCrs The CRS to which all coordinates should be transformed. If null or "pixel", coordinates are stored as-is. 
     * @param addFrame Add a square frame part around the path, centered on the origin.
     * @param forcePixelMode Close each part in itself. 
     * @return The created SPath.
     */
	public static SPath getPath(CoordinatePath coordinatePath, String sourceCrs, String targetCrs, boolean addFrame, boolean forcePixelMode) 
	{
		// Check if we have 3D of 2D coordinates. If we find at least one 2D, we assume the whole path is in 2D.
		boolean foundCoordinate2DOrLess = false;
		// A single coordinate without z makes the whole path 2D. Once one is found, the search
		// stops in both the inner and outer loops.
		for (int i=0; i<coordinatePath.parts.size(); i++)
		{
			CoordinatePart coordinatePart = coordinatePath.parts.get(i);
			for (int j=0; j<coordinatePart.points.size(); j++)
			{
				dalratra.mapping3d.sdk.viewer.Coordinate coordinate = coordinatePart.points.get(j);
				SDKCoordinate sdkCoordinate = SDKCoordinate.wrap(coordinate);
				if (!sdkCoordinate.coordinate2.is3D)
				{
					// Found one.
					foundCoordinate2DOrLess = true;
					break;
				}
			}
			if (foundCoordinate2DOrLess) break;
		}

		// Determine the 2D or 3D mode.
		CoordinateModel coordinateModel = foundCoordinate2DOrLess ? CoordinateModel.CM_2D : CoordinateModel.CM_3D;
		
		// Create a new SPath.
		SPath path = new SPath(coordinateModel);
		for (int i=0; i<coordinatePath.parts.size(); i++)
		{
			SPart sourcePart = new SPart(coordinateModel);
			CoordinatePart coordinatePart = coordinatePath.parts.get(i);
			for (int j=0; j<coordinatePart.points.size(); j++)
			{
				Coordinate coordinate = null;
				// If we're in pixel-mode, keep the coordinates as-is.
				if ((!"pixel".equals(targetCrs) && targetCrs!=null))
				{
					dalratra.mapping3d.sdk.viewer.Coordinate sdkCoordinate2 = coordinatePart.points.get(j);
					SDKCoordinate sdkCoordinate = SDKCoordinate.wrap(sdkCoordinate2);
					// If the coordinate doesn't have a crs itself, set it to the source crs.
					if (sdkCoordinate.coordinate2.crs==null) sdkCoordinate.coordinate2.crs = sourceCrs;
					CRSCoordinate crsCoordinate = createOrbitCRSCoordinateFromCoordinate(sdkCoordinate, targetCrs);
					CRSCoordinate transformedCRSCoordinate = crsCoordinate.transformTo(targetCrs);
					coordinate = transformedCRSCoordinate.getCoordinate();
				}
				else
				{
					coordinate = createOrbitCoordinateFromCoordinate(SDKCoordinate.wrap(coordinatePart.points.get(j)));
				}
				// The first point of each part starts it with moveTo, and each later point extends
				// it with lineTo. A part with no points is still added, empty.
				if (j==0)
				{
					sourcePart.moveTo(coordinate);
				}
				else
				{
					sourcePart.lineTo(coordinate);
				}
			}
			// The part is closed only in pixel mode. Otherwise it stays open, exactly as given.
			if (forcePixelMode)
			{
				// Pixel mode: each part close in itself.
				sourcePart.close();
			}
			path.addPart(sourcePart);
		}
		
		if (addFrame)
		{
			// Determine the absolute maximum.
			Rectangle bounds = path.getBounds();
			// This is the largest absolute x or y of the path bounds, so the frame is a square
			// centred on the origin that covers the path. For example, x in -3..5 and y in -2..1
			// gives max 5 and corners (-5,-5) to (5,5).
			double max = Math.max(Math.max(Math.abs(bounds.getMinX()), Math.abs(bounds.getMaxX())), Math.max(Math.abs(bounds.getMinY()), Math.abs(bounds.getMaxY())));
			SPart framePart = new SPart(coordinateModel);
			framePart.moveTo(coordinateModel.createXY(-max, -max));
			framePart.lineTo(coordinateModel.createXY(max, -max));
			framePart.lineTo(coordinateModel.createXY(max, max));
			framePart.lineTo(coordinateModel.createXY(-max, max));
			path.addPart(framePart);
		}
		return path;
	}

	public static MapObject getMapObject(MapObjectReference mapObjectReference) 
	{
		// The parent layer is cast to MapObjectLayer and its factory to MapObjectResourceView. A
		// layer without a factory gives null.
		MapObjectResourceView factory = ((MapObjectLayer)mapObjectReference.getParentLayer()).getFactory();
		if (factory==null) return null;
		// The lookup uses only the object id of the reference. The layer only selects which
		// resource to search.
		MapObject foundMapObject = factory.getResource().findMapObjectById(mapObjectReference.getObjectId());
		return foundMapObject;
	}

	public static MapObjectReference getMapObjectReference(MapObjectLayer mapObjectLayer, MapObject mapObject) 
	{
		// The reference holds the layer and the map object's id, not the map object itself.
		return new MapObjectReference(mapObjectLayer, mapObject.objectId);
	}
}
