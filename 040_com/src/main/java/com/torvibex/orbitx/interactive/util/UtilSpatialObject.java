package com.torvibex.orbitx.interactive.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ext.DataSetNameFilter;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.SnapManager;
import com.torvibex.orbitx.uif.viewport.TransformManager;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helpers for hit-testing, snapping and default attribute sets on spatial objects.
 * Clicks arrive in screen pixels and are compared in system coordinates.
 */
public class UtilSpatialObject {


    /**
     * Form a list of coordinates from the coordinates of a spatial object.
     * @param s SpatialObject
     * @return List coordinate list
     */
    public List<Coordinate> getCoordinates(SpatialObject s) {
        // The list is new, but it holds the same Coordinate instances, in the order
        // listCoordinates returns them.
        List lCoodinates = new ArrayList();
        Coordinate[] lCoordinates = s.listCoordinates();
        for (int i = 0; i < lCoordinates.length; i++) {
            lCoodinates.add(lCoordinates[i]);
        }
        return lCoodinates;
    }

    /**
     * Check if one selected point is near one of any point in the current
     * instance's coordinate list.  Coordinates are system. And compare the
     * Tolerance in pixel
     * @return Coordinate c, system coordinates
     */
    public Coordinate isPointSnapped(SnapToPointList toTestList, Coordinate point, Coordinate exceptCoordinate, SpatialObject s,
            boolean ignoreDimensions) {


        // This overwrites the point list of toTestList on every call, so the list only reflects
        // the object tested last. exceptCoordinate is passed through so that one point can be left
        // out of the search.
        toTestList.setPointList(this.getCoordinates(s));
        return toTestList.findCloserPoint2D(point, exceptCoordinate);
    }


    /**
     * From mouse click position, finds which part/ring is the closest to this
     * click (assumption: some part might be contained in other parts).  If the
     * path is an open path, all the parts are checked, in order to find one
     * clicked. If it's a closed one, only the closest part to the selection
     * geometry is returned.
     *
     * @return ID of the part which is clicked (0 based index). Returns -1 if none
     * can be found.
     */

    public int isClickedOnObject(ObjectWrapper ow, int xClick, int yClick, int part, 
            TransformManager tm, SnapManager sm) {
        SpatialObject sobj = ow.getObject().getSpatialObject();
        if (sobj instanceof SpatialPath) {
            SPath path = ((SpatialPath) sobj).getPath();
            // A part index at or beyond the part count gives -1 before any hit test. part is used
            // only as this bound, and the hit test below scans every part.
            if (path.getPartCount() <= part) {
                return -1;
            }
            // For a closed path this is the nearest part within snap distance; for an open path it
            // is the first part that snaps.
            return UtilSpatialPath.getClickedPartIndex(path, xClick, yClick,tm,sm);
        }
        else{
            // Objects that are not paths never count as clicked.
            return -1;
        }
    }


    /**
     * Returns the first holder, in array order, that is not objectToIgnore and passes the type
     * filter. A null or empty array gives null.
     */
    private static ObjectHolder findClickedHolder(I_OrbitClient client,
            ObjectHolder[] holders,
            ObjectReference objectToIgnore,
            int type,
            boolean onlyClosedPath)
            throws Exception {
        if (holders != null && holders.length > 0) {
            for (int i = 0; i < holders.length; i++) {
                ObjectHolder holder = holders[i];
                if (objectToIgnore == null || !holder.getReference().same(objectToIgnore)) {
                    I_DataSet dts = client.findDataSet(holder.getDataSetName());

                    SpatialObject spatialObject = holder.getObject().getSpatialObject();

                    // The path may be null for an object without geometry; open covers that case.
                    SPath spath = spatialObject.getPath();
                    // May have no geometry. True if spath is null or not closed
                    boolean open = (spath == null) || !spath.isClosed();
                    // Type 3 is never returned. Type -1 accepts any other type; otherwise the type
                    // must match exactly. For type 5 with onlyClosedPath set, a holder passes only
                    // when its path is null or not closed.
                    if ((spatialObject.getType() != 3) &&
                            (type == -1 ||
                            type == spatialObject.getType() &&
                            (type != 5 ||
                            (!onlyClosedPath ||
                            open)))) {
                        return holder;
                    }
                }
            }
        }
        return null;
    }

    
    public ObjectHolder getClickedObject(DataSetEditor de, I_Viewport vp, I_DataSet dts,
            int objectType, boolean onlyOneClosedPath, int xClick, int yClick,
            ObjectReference objectToIgnore) throws Exception{

        // Without dts the filter stays null and is handed to findObjects as such.
        DataSetNameFilter dataSetNameFilter = null;
        if (dts != null) {
            dataSetNameFilter = new DataSetNameFilter(dts.getDataSetName());
        }

        ObjectHolder[] holders = de.getUIManager().findObjects(xClick, yClick, dataSetNameFilter);
        // The pixel position is used only by findObjects; the filtering below works on the holders
        // it returns.
        return findClickedHolder(vp.getOrbitClient(), holders, objectToIgnore,objectType, onlyOneClosedPath);
    }

    /**
     * Give the cargo of the point on the path.
     * @param xClick x screen coordinate of the click
     * @param yClick y screen coordinate of the click
     * @param tolerance tolerance in pixels
     * @param ol selected objects
     * @return A couple of Object composed with the selected ObjectWrapper, the
     * Point2D.Double modify and the index of the part
     */
    public Object[] getCargoOfPointOnPath(int xClick, int yClick, int tolerance, ObjectList ol,
            TransformManager tm, SnapToPointList toTestList, DataSetEditor de) {
        Object[] result = null;
        ObjectWrapper ow = null;
        SpatialObject sobj = null;
        SPath path;
        Coordinate c = null;
        // The click is converted to system coordinates once and reused for point snapping and the
        // edge test of every selected object.
        Point2D.Double p = tm.toSystem(xClick, yClick);

        Coord2dDouble coord2dDouble = new Coord2dDouble(p.getX(), p.getY());


        //Iterate on the selected objects
        for (int i = 0; i < ol.size(); i++) {
            ow = ol.get(i);


            //Find the sobj and the part
            sobj = ow.getObject().getSpatialObject();
            // Snap on points
            c = this.isPointSnapped(toTestList,coord2dDouble, null, sobj,false);
            // end snap of points
            if (sobj instanceof SpatialPath) {
                path = ((SpatialPath) sobj).getPath();
                //add point on the path
                result = UtilSpatialPath.getCargoOfPointOnPath(ow, path, p, c,
                        tolerance, tm, de);
                // The first selected object with a hit wins, so the order of ol decides between
                // overlapping objects.
                if(result!=null){
                    return result;
                }

            }
        }
        // Null when no selected path was hit.
        return result;
    }

    /**
     * Create all the features of the dataset that are attribute sets and should
     * have one line in the DataSet.  This method is used when creating a new object.
     * @param sobj SpatialInformationObject
     */
    public void checkOneRowAttributeSets(DataSet ds, ModelDefinition md, SpatialInformationObject sobj) throws Exception {
        // For every attribute set flagged as required, adds one row of default values to sobj.
        // This only happens when sobj has no such set yet.
        Object[] oo = null;
        AttributeSetDefinition asd = null;
        AttributeSet as = null;
        for (int i = 0; i < md.getAttributeSetCount(); i++) {
            asd = md.getAttributeSet(i);
            if (asd.getShouldHaveAttributeSets()) {
                // Sets that already exist are left untouched.
                if (sobj.getAttributeSets(ds, md, asd).length <= 0) { //if the object does not have such an attribute set -> add this feature
                    oo = new Object[asd.size()];
                    for (int j = 0; j < oo.length; j++) {
                        AttributeValueList avl = null;
                        AttributeDefinition ad = asd.get(j);

                        avl = ad.getAllowedValues();

                        // The first allowed value takes precedence over the type default.
                        if (avl != null && avl.size() > 0) {
                            oo[j] = avl.get(0);
                        }
                        else{
                            // default value by attribute type
                            switch(ad.getType()){
                                case 1:
                                    oo[j] = Boolean.FALSE;
                                    break;                 
                                case 2:
                                    oo[j] = (byte) 0;
                                    break;
                                case 3:
                                    oo[j] = (short) 0;
                                    break;
                                case 4:
                                    oo[j] = 0;
                                    break;                         
                                case 5:
                                    oo[j] = 0L;
                                    break;
                                case 6:
                                    oo[j] = new Float(0.0);
                                    break;
                                case 7:
                                    oo[j] = 0.0;
                                    break;
                                default:
                                    oo[j] = new String("");
                                    break;
                            }
                        }
                    }
                    as = AttributeSet.create(asd, 0L, oo, true);
                    sobj.addAttributeSet(as);
                }
            }
        }
    }
}
