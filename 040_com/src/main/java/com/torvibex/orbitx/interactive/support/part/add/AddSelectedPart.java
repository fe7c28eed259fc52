package com.torvibex.orbitx.interactive.support.part.add;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.util.Distance;
import com.torvibex.orbitx.interactive.util.UtilSpatialObject;
import com.torvibex.orbitx.interactive.util.UtilSpatialPath;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Class that modifies the part of an active object.
 * The part is modified according to an object clicked in the viewport.
 */
public class AddSelectedPart {
	
	/**
	 * Verify if the point is already in the list of coordinates
	 * @param listCoords List of coordinates
	 * @param coord     Coordinate to test
	 * @return Return true if the coordinate is already in the list, false in another case
	 */
    private static boolean containsCoordinate(List listCoords, Coordinate coord) {
        if(listCoords.size() == 0){
            return false;
        }
        // Linear scan with a 2D proximity test, not equality, so a coordinate near an existing one
        // counts as present and is logged.
        for (int i = 0; i < listCoords.size(); i++) {
            Coordinate coord1 = (Coordinate) listCoords.get(i);
            if (Distance.isNear2D(coord1, coord, null)) {
                Message.print("AddSelectedPart", "This point is already added : " + coord);
                return true;
            }
        }
        return false;
    }

    /**
     * Check if the part is already in the path
     * @param path Path
     * @param part Part to check in the path
     * @return Return true if the part is already in the path, FALSE in the other case
     */
    private static boolean isPartInPath(SPath path, SPart part){
        if(path == null || path.getPartCount() == 0){
            return false;
        }

        // Only parts with exactly this many segments are compared; a null or part-less path never
        // contains the part.
        int nbSegment = part.getSegmentCount();
        SPart inversePart = part.inverseCopy();

        for (int p = 0; p < path.getPartCount(); p++) {
            SPart part1 = path.getPart(p);
            if(part1.getSegmentCount() == nbSegment){
                SegmentIterator segIt1 = part1.getSegmentIterator();
                SegmentIterator segIt2 = part.getSegmentIterator();
                SegmentIterator segIt3 = inversePart.getSegmentIterator();
                boolean isSame = true;
                
                Coordinate start3;

                // Each segment matches if its start is near the same segment of the part, or near
                // the current coordinate of the inverse copy, and each segment may match either
                // way independently of the others.
                while(segIt1.hasNext()){
                    Segment s1 = segIt1.next();

                    // segments of type 7 take the start coordinate of their part
                    Coordinate coord1 = s1.getType() == 7 ? part1.getStartCoordinate() : s1.getCoordinate(0);
                    Segment s2 = segIt2.next();

                    Coordinate coord2 = s2.getType() == 7 ? part.getStartCoordinate() : s2.getCoordinate(0);

                    // start3 is advanced before the comparison, so step k is checked against
                    // the inverse coordinate read on the same step.
                    Segment s3 = segIt3.next();

                    start3 = s3.getType() == 7 ? inversePart.getStartCoordinate() : s3.getCoordinate(0);

                    if(!Distance.isNear2D(coord1, coord2, null)){
                        if(!Distance.isNear2D(coord1, start3, null)){
                            isSame = false;
                            break;
                        }
                    }
                }
                if(isSame){
                    Message.print("AddSelectedPart", "This part is already added : " + part);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Add coordinate point in a spatial object point
     * @param activeObject Active object spatial point
     * @param objectClick Clicked object spatial point
     * @return Return the active geometry object with the coordinates of the clicked object
     */
    private boolean addPointCoordinates(SpatialObject activeObject, SpatialObject objectClick) {

        SpatialPoint activePS = (SpatialPoint) activeObject;
        Coordinate[] listCoord = activePS.getCoordinates();

        SpatialPoint clickPS = (SpatialPoint) objectClick;
        Coordinate[] listCoord2 = clickPS.getCoordinates();

        List listCoord1 = Arrays.asList(listCoord);
        List listCoordinates = new ArrayList();
        listCoordinates.addAll(listCoord1);

        // The list grows as coordinates are added, so a clicked coordinate is tested against
        // earlier added ones too. Example: active {A, B}, clicked {B', C} with B' near B gives {A,
        // B, C}.
        for (int j = 0; j < listCoord2.length; j++) {
            Coordinate coord2 = listCoord2[j];
            boolean contain = containsCoordinate(listCoordinates, coord2);
            if (!contain) {
                //change the coordinate model
                coord2 = activePS.getCoordinateModel().convert(coord2);
                listCoordinates.add(coord2);
            }
        }

        Coordinate[] listCoordTmp = new Coordinate[listCoordinates.size()];
        for (int k = 0; k < listCoordinates.size(); k++) {
            listCoordTmp[k] = (Coordinate) listCoordinates.get(k);
        }
        activePS.setCoordinates(listCoordTmp);

        // Returns true even when every clicked coordinate was already present.
        return true;
    }
    
    
    /**
     * Add the clicked object or part into the active one.
     *
     * @param activeObject   Active object
     * @param activeGeometry Spatial object of the active object
     * @param geometryType   Type of the geometry of the active object
     * @param x              Clicked screeen X
     * @param y              Clicked sceen Y
     * @param isVirtual      true to add all parts of the clicked object
     * @param dataSetEditor  DataSetEditor
     * @return              true if success, false if the part is already in the path,
     *                      false if the clicked part is null, false if the geometry types differ
     * @throws Exception
     */
    public boolean add(ObjectReference activeObject, SpatialObject activeGeometry, int geometryType, int x, int y, boolean isVirtual, DataSetEditor dataSetEditor) throws Exception {

        UtilSpatialObject util = new UtilSpatialObject();
        // Holder is null when nothing usable lies under the click; the method then returns false
        // without touching the active geometry.
        I_Viewport vp = dataSetEditor.getUIManager().getViewport();
        I_DataSet ds2 = dataSetEditor.getUIManager().getSelectedDataSet();
        //get the selected object !!!
        ObjectHolder holder = util.getClickedObject(dataSetEditor, vp, ds2, activeGeometry.getType(), false, x, y, activeObject);

		if(holder == null) {
			Message.print("AddSelectedPart", "There is no object selected !!!!");
			return false;
		}

        //gets the modelDef source
        ModelDefinition modelDef = ds2.getModelDefinition(holder.getModelId());
        int geometryType2 = modelDef.getSpatialGeometry();
        // Nothing is merged across geometry types: a type mismatch returns false before either
        // geometry is read.
        if (geometryType != geometryType2) {
            return false;
        } else {
            SpatialObject clickGeometry = holder.getObject().getSpatialObject();

            if (activeGeometry instanceof SpatialPoint) {
                return addPointCoordinates(activeGeometry, clickGeometry);
            } else if (activeGeometry instanceof SpatialPath) {
				//add all parts of the clicked object
				if(isVirtual){
					return addAllPartsObject(activeGeometry, geometryType, clickGeometry, geometryType2);
				}

                UtilSpatialPath utilPath = new UtilSpatialPath();
                SPath activePath = activeGeometry.getPath();
                SPath clickPath = clickGeometry.getPath();

                if (clickPath != null) {
                    //Test if the active path is empty or both paths are equally closed
                    if (activePath.getPartCount() == 0 || activePath.isClosed() == clickPath.isClosed()) {
                        //get the clicked part index in the select object
                        int clickPartIndex = UtilSpatialPath.getClickedPartIndex(clickPath, x, y, dataSetEditor.getTransformManager(), dataSetEditor.getSnapManager());
                        // -1 means no part of the clicked path was hit at x, y; the method then
                        // falls through to return false.
                        if (clickPartIndex != -1) {
                            //Add the clicked part in the active one
                            SPart clickedPart = clickPath.getPart(clickPartIndex);
                            if(clickedPart != null) {
                                 //test if the part already exists
                                boolean alreadyAded = isPartInPath(activePath, clickedPart);
                                if(!alreadyAded){
                                    // A copy is added rather than the clicked part itself.
                                    SPart copiedPart = clickedPart.copy(true);
                                    copiedPart.changeCoordinateModel(activePath.getCoordinateModel());

                                    activePath.addPart(copiedPart);
                                    return true;
                                }
                            }
                            return false;
                        }
                    }
                }
            } else {
                Message.print("AddSelectedPart", "The source and target object must have the same object component type !!!!");
            }
        }
        return false;
    }
    
    /**
     * Add all other objects to the active object
     *
     * @param clickGeometry2 Active object
     * @param geometryType2  Type of the geometry of the active object
     * @param clickGeometry  Clicked spatial object
     * @param geometryType   Type of the geometry of the clicked object
     * @return Return TRUE if success FALSE in the other case
     */
    public boolean addAllPartsObject(SpatialObject clickGeometry2, int geometryType2,
                                     SpatialObject clickGeometry, int geometryType) {

        if (geometryType2 != geometryType) {
            return false;
        } else {

            boolean isAdded = false;

            // The first parameter is the target geometry. Anything other than a point or a path
            // returns false.
            if (clickGeometry2 instanceof SpatialPoint) {

                return addPointCoordinates(clickGeometry2, clickGeometry);

            } else if (clickGeometry2 instanceof SpatialPath) {

                SPath activePath = clickGeometry2.getPath();
                SPath clickPath = clickGeometry.getPath();

                // Returns true if at least one part was added; a clicked path with no parts, or
                // all parts already present, returns false.
                for (int p = 0; p < clickPath.getPartCount(); p++) {
                    //Add the clicked part in the active one
                    SPart clickedPart = clickPath.getPart(p);

					//test if the part already exists
					boolean alreadyAded = isPartInPath(activePath, clickedPart);
					if(!alreadyAded){
                        SPart copiedPart = clickedPart.copy(true);
                        // As in add(), the copy is moved to the active path's coordinate model.
                        copiedPart.changeCoordinateModel(activePath.getCoordinateModel());

                        activePath.addPart(copiedPart);
						isAdded = true;
					}
                }
            }
            return isAdded;
        }
    }

	/**
     * Add all parts of the selected objects to the active object, stopping at the first failure
     *
     * @param viewportFunctionGroup 
	 * @param activeObject           Active object
     * @param geometryType           Geometry type
     * @return                       Return TRUE if success FALSE in the other case
     */
	public boolean addPartsActiveObject(ViewportFunctionGroup viewportFunctionGroup, SpatialObject activeObject, int geometryType) {
		ObjectList list = viewportFunctionGroup.getDataSetEditor().getSelectedObjects();
        if (list == null || list.size() == 0) {
            return false;
        }
        ObjectWrapper[] objs = list.list();
        if (objs == null || objs.length == 0) {
            return false;
        }

        boolean result = false;
        for (int i = 0; i < objs.length; i++) {
            ObjectWrapper wrapper = objs[i];
			// A null wrapper leaves result at its previous value, so it fails only when it comes
			// first; a null activeObject fails on the first iteration.
			if (activeObject != null && wrapper != null) {
                ModelDefinition modelDef = wrapper.getModelDefinition();
                SpatialObject clickGeometry = wrapper.getObject().getSpatialObject();

                result = addAllPartsObject(activeObject, geometryType, clickGeometry, modelDef.getSpatialGeometry());
            }
            // Stops at the first object that adds nothing; parts added from earlier objects stay
            // in the active path.
            if (!result) {
                return result;
            }
        }
        return result;
    }

    /** Add all parts of each selected object to the active object
     *
     * @param viewportFunctionGroup viewport function group
	 * @param activeObject	Active object
     * @param geometryType        Geometry type
     * @return TRUE if success FALSE in the other case
     */
    public boolean addPartsAllObjects(ViewportFunctionGroup viewportFunctionGroup, SpatialObject activeObject,
                                      int geometryType) {

        ObjectList list = viewportFunctionGroup.getDataSetEditor().getSelectedObjects();
        if (list == null || list.size() == 0) {
            return false;
        }

        boolean result = false;

        // Unlike addPartsActiveObject, every selected object is processed; the result is true if
        // any of them added something.
        for (int i = 0; i < list.size(); i++) {
            ObjectWrapper wrapper = list.get(i);
            ModelDefinition modelDef = wrapper.getModelDefinition();
            SpatialObject clickGeometry = wrapper.getObject().getSpatialObject();

            boolean added = addAllPartsObject(activeObject, geometryType, clickGeometry, modelDef.getSpatialGeometry());
            if (added) {
                result = true;
            }
        }
        return result;
    }

}
