/*
 * Builds screen hotspots for the objects of rendered vector data and appends them to the render
 * manager's display hotspot list. It walks each memory data set, model and object in turn. Each
 * spatial object is moved into the view CRS when needed, and the 3D center of its bounds may get
 * its Z from a horizontal Z model. Objects may then be filtered by distance to the view origin
 * before being projected to the screen. Areas give one part hotspot per projected part, points one
 * circle hotspot per projected coordinate.
 */
package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ZModelHorizontal;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotCircle;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotPart;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Vector hotspot management.
 */
public class VectorHotspots {

    /**
     * Tag for every log message printed by this class.
     */
    private static String logTag = "VectorHotspots";



    /**
     * Adds hotspots to a display hotspot list.
     *
     * @param handler          the handler of the hotspots
     * @param renderedDataSets            the data sets to add hotspots for
     * @param renderManager    the render data
     * @param viewDefinition   the view definition
     * @param zCalcMode        Z calculation mode (2=default, 3=default+height, otherwise none)
     * @param height           height of own object above terrain level
     * @param hotspotDistance  maximum distance to hotspots, unlimited if not positive
     * @param pointHotspotSize hotspot size
     */
    public static void addHotspots(
            DisplayHotspotHandler handler,
            ArrayList<MemoryDataSet> renderedDataSets,
            ViewRenderManager renderManager,
            ViewDefinition viewDefinition,
            int zCalcMode,
            double height,
            double hotspotDistance,
            int pointHotspotSize) throws Exception {

        Message.print(logTag, "Adding hotspots (crs " + viewDefinition.getCRS() + ")");

        // Counts all hotspots added across all data sets; it is only used in the closing log line.
        int hotspotCount = 0;
        // Hotspots are appended to the list the render manager already holds; the list is not
        // cleared here.
        DisplayHotspotList displayHotspotList = renderManager.getDisplayHotspotList();

        // For any zCalcMode other than 2 or 3 the model stays null: centers keep their own Z and
        // projection gets no Z model. Example: default Z 0 and height 1.8 with mode 3 gives a
        // horizontal plane at 1.8.
        ZModel zModel = null;
        if (zCalcMode == 2)
            zModel = new ZModelHorizontal(viewDefinition.getDefaultZ());
        else if (zCalcMode == 3)
            zModel = new ZModelHorizontal(viewDefinition.getDefaultZ() + height);

        for (MemoryDataSet dataSet : renderedDataSets) {

            // Calculate hotspots of the data set

            String sourceCRS = dataSet.getDataSetDescription().getCRS();
            Message.print(logTag, "Checking dataset '" + dataSet.getDataSetName()
                    + "' (crs " + sourceCRS + ")");

            for (Model dataModel : dataSet.getModels()) {
                Message.print(logTag, "Checking model " + dataModel.getDefinition().getId());

                // Models without a legend setup for their id add no hotspots at all.
                LegendSetup modelLegend = dataSet.getLegend().getForModel(dataModel.getId());
                if (modelLegend == null) {
                    Message.print(logTag, "Model legend not found");
                    continue;
                }

                Message.print(logTag, "Checking " + dataModel.getObjectCount() + " objects");

                List<SpatialInformationObject> objectList = dataModel.listObjects();
                for (int oi = 0; oi < objectList.size(); oi++) {
                    SpatialInformationObject object = objectList.get(oi);

                    SpatialObject sourceSpatial = object.getSpatialObject();
                    // Objects without a spatial part cannot be placed on screen and are skipped.
                    if (sourceSpatial == null)
                        continue;

                    SpatialObject spatial = sourceSpatial;
                    // CRS names are compared as strings; only when they differ is the object
                    // transformed into the view CRS.
                    if (!sourceCRS.equals(viewDefinition.getCRS()))
                        spatial = spatial.transformCRS(sourceCRS, viewDefinition.getCRS());

                    SpatialBounds spatialBounds = spatial.getBounds();
                    Coord3dDouble org0 = spatialBounds.getCenter3D();
                    Coord3dDouble org = org0;
                    if (zModel != null)
                        org.setZ(zModel.getCoordinateZ(org));

                    // Distance filtering applies only to a positive limit. Example: with a limit
                    // of 500 and a center 620 units from the view origin, the object is skipped.
                    if (hotspotDistance > 0) {
                        double d = CoordinateUtils.distance3D(org, viewDefinition.getOrigin3D());
                        if (d > hotspotDistance)
                            continue;
                    }

                    // This distance, in view CRS units, is given to every hotspot created for this
                    // object.
                    double distance = CoordinateUtils.distance3D(org, viewDefinition.getOrigin3D());

                    // Areas

                    if (spatial instanceof SpatialArea) {

                        SpatialObject projectedSpatial = ObjectProjection.projectSpatialObject(
                                spatial,
                                zModel,
                                viewDefinition.getProjection()
                        );
                        // A null projection skips the object with no hotspot.
                        if (projectedSpatial == null)
                            continue;

                        // Add a hotspot for each part of the area

                        for (int pi = 0; pi < projectedSpatial.getPartCount(); pi++) {
                            // Each part gets its own DataSetObject and hotspot. An area of three
                            // parts therefore adds three hotspots that share the same object and
                            // distance but have different paths.
                            DataSetObject dataObject = new DataSetObject(dataSet, dataModel.getDefinition(), object);
                            DisplayHotspotPart displayHotspot =
                                    new DisplayHotspotPart(handler, dataObject, distance, "Area", projectedSpatial.getPath().getPart(pi));
                            displayHotspotList.add(displayHotspot);
                            hotspotCount++;
                        }
                    }

                    // Points

                    if (spatial instanceof SpatialPoint) {
                        SpatialObject projectedSpatial = ObjectProjection.projectSpatialObject(
                                spatial,
                                zModel,
                                viewDefinition.getProjection()
                        );
                        if (projectedSpatial == null)
                            continue;
                        // Projected coordinates are cut to int pixels for the circle center, so x
                        // 120.7 becomes 120; pointHotspotSize is passed on as the circle size.
                        for (Coordinate coord : projectedSpatial.listCoordinates()) {
                            DataSetObject dataObject = new DataSetObject(dataSet, dataModel.getDefinition(), object);
                            DisplayHotspotCircle displayHotspot =
                                    new DisplayHotspotCircle(handler, dataObject, distance, "Point",
                                            (int) coord.getX(), (int) coord.getY(), pointHotspotSize);
                            displayHotspotList.add(displayHotspot);
                            hotspotCount++;
                        }
                    }
                }
            }
        }

        // Logs the total over every data set and model handled in this call.
        Message.print(logTag, "Added " + hotspotCount + " hotspots");
    }
}
