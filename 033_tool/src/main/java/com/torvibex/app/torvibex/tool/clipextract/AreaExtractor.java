/*
 * Collects the spatial objects a viewport finds inside a fence area, can cut them at the fence
 * boundary, and exports them as an object list. doExtract drives the work. findObjectsInArea moves
 * the area's path into render coordinates, queries the viewport and wraps the hits, swapping in
 * wrapped copies when cutting is on. doExtract then cuts those copies with the untransformed path
 * and hands the list to the export dialog. The cutObjects flag must be set before doExtract, since
 * both methods read it.
 */
package com.torvibex.app.torvibex.tool.clipextract;

import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.interactive.support.point.cut.CutByArea;
import com.torvibex.orbitx.uif.objectinspector.ObjectListManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import javax.swing.JComponent;

/**
 * This object find the objects inside a specified area, cut or not, then
 * save them.
 */



public class AreaExtractor {

    /**
     * When true, the found objects are copied and clipped to the area. It is false by default, so
     * extraction keeps whole objects unless setCutObjects is called.
     */
    private boolean cutObjects;
    private SpatialInformationObject area;
    private I_ViewportComponent viewportComponent;
    private I_OrbitClient orbitClient;

    public AreaExtractor(SpatialInformationObject area,
                         I_ViewportComponent viewportComponent,
                         I_OrbitClient client) {
        this.area = area;
        this.viewportComponent = viewportComponent;
        this.orbitClient = client;
    }

    public SpatialInformationObject getArea() {
        return area;
    }

    public boolean isCutObjects() {
        return cutObjects;
    }

    public void setCutObjects(boolean cutObjects) {
        this.cutObjects = cutObjects;
    }

    /**
     * Find the objects inside the area
     * @return wrapper
     */
    private ObjectWrapper[] findObjectsInArea() {

        // Without an area there is nothing to search, so the result is null rather than an empty
        // array.
        if ( area == null ) {
            return null;
        }

        ObjectWrapper[] wrapper;
        SPath spath = area.getSpatialObject().getPath();
        // transformAffine changes the path it is called on, so it runs on a copy. This leaves the
        // area's own path in system coordinates for the later cut.
        spath = spath.copy(true);
        // findObjects gets the path in render coordinates, taken from the work set of the
        // viewport's view definition.
        spath.transformAffine(viewportComponent
                .getViewport()
                .getViewDefinition()
                .getWorkSet()
                .getSystemToRenderTransform());

        try {
            Message.print("AreaExtractor",
                "Assembling objects within fence");
            ObjectHolder[] oh;
            oh = viewportComponent.getViewport().findObjects(spath);
            Message.print("AreaExtractor",
                "Found " + oh.length + " objects within fence");

            // Wraps the raw holders with the client so later steps can read each object and its
            // model definition.
            wrapper = ObjectWrapper.create(orbitClient, oh);

            if( isCutObjects() ) {
                // Work on copies so the cut does not change the original objects
                ObjectHolder[] copies = new ObjectHolder[wrapper.length];
                for (int i = 0; i < wrapper.length; i++) {
                    ObjectWrapper wra = wrapper[i];
                    ObjectHolder holder = wra.getHolder();
                    SpatialInformationObject sio = holder.getObject();
                    sio = sio.copy(true);
                    // Each copy keeps its source holder's data set name and model id; only the
                    // object inside is replaced by the copy.
                    copies[i] = new ObjectHolder(
                          holder.getDataSetName(),
                          holder.getModelId(),
                          sio);
                }
                wrapper = ObjectWrapper.create(orbitClient, copies);
            }
            return wrapper;
        } catch (Exception e) {
            // Any failure in the search or wrapping is logged and reported as null, the same
            // result as a missing area.
            Message.printError("AreaExtractor", e, "Can't find objects !!!");
            return null;
        }

    }

    /**
     * Orchestrate all the extraction
     */
    public void doExtract() {
        try {
            ObjectWrapper[] wrapper = findObjectsInArea();
            ObjectList objectList;
            objectList = ObjectList.forView("Extraction List",
                    viewportComponent, null, null);
            // When cutting is on, these are the copied wrappers, so the cut below reshapes objects
            // already in the list before it is exported.
            objectList.addObjects(1, wrapper);

            if ( isCutObjects() ) {
                // These are parallel arrays: entry i holds wrapper i's spatial object and the
                // spatial geometry value from its model definition, and the cutter takes both
                // together.
                SpatialObject[] sos = new SpatialObject[wrapper.length];
                int[] gis = new int[wrapper.length];
                for (int i = 0; i < wrapper.length; i++) {
                    sos[i] = wrapper[i].getObject()
                            .getSpatialObject();
                    gis[i] = wrapper[i].getModelDefinition().getSpatialGeometry();
                }

                // The cutter gets the area's original path in system coordinates, not the
                // render-space copy used for the search.
                CutByArea cuter = new CutByArea(area.getSpatialObject().getPath());
                try {
                    cuter.cut(sos, gis);
                } catch (Exception e) {
                    Message.printError("AreaExtractor", e, "Error");
                }
            }
            // Exports from the viewport's Swing component. Any error from finding, listing or
            // exporting falls to the outer catch and is logged.
            ObjectListManager.exportObjectList((JComponent) viewportComponent.getComponent(),
                objectList, "Extracted Area");

        } catch(Exception e) {
            Message.printError("AreaExtractor", e, "Error : "+
                    "Can't find objects or can't " +
                    "save object list");
        }

    }
}
