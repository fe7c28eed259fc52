/*
 * Draws the objects of chosen vector datasets as an overlay on a map viewport, and finds which of
 * them fall inside a screen rectangle. renderViewportOverlay takes one of two paths. In buffered
 * mode it fetches objects near the view origin through a per-viewer ObjectOverlayCache and draws
 * them straight onto the viewport graphics. In direct mode it renders the datasets through a
 * second viewport into a reused ViewBuffer, blends that into the viewport's own color buffer, and
 * then draws only the selected objects on top. RenderParameters holds the settings and dataset
 * list that both paths and selectObjects read, and objects get a horizontal Z model at ground
 * height plus the 2D vertical offset unless their model stores Z.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ZModelHorizontal;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.buffer.ViewBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.style.BasicStyle;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Keeps the viewer, desktop, parameters and context given at construction. The parameters object
 * is read on every call, so changes made to it later affect the next render and selection.
 */
public final class ObjectOverlay implements I_ViewportOverlay {
    private Viewer viewer;

    private UIFDesktop desktop;
    private RenderParameters parameters;
    /**
     * May be null; each use checks it before filtering by attribute value.
     */
    private ObjectOverlayContext context;

    public ObjectOverlay(Viewer viewer, UIFDesktop desktop, RenderParameters parameters, ObjectOverlayContext context) {
        this.viewer = viewer;
        this.desktop = desktop;
        this.parameters = parameters;
        this.context = context;
    }



    /**
     * Rejects point cloud, TIN DEM and mesh datasets before looking at their models.
     */
    public static boolean canOverlay(I_DataSet dataset) {
        try {
            if (ResourceUtils.isPointCloudDataSet(dataset)) return false;
            if (ResourceUtils.isTinDemDataSet(dataset)) return false;
            if (ResourceUtils.isMeshDataSet(dataset)) return false;

            boolean doOverlay = false;
            // Any single model of point, line or area type is enough; a dataset with no model
            // definitions yields false.
            for (ModelDefinition model : dataset.getModelDefinitions()) {
                boolean isPointType = (model.getSpatialObjectType() == SpatialPoint.TYPE);
                boolean isLineType = (model.getSpatialObjectType() == SpatialLine.TYPE);
                boolean isPolygonType = (model.getSpatialObjectType() == SpatialArea.TYPE);

                if (isPointType || isLineType || isPolygonType) doOverlay = true;
            }

            return doOverlay;
        }
        catch (Exception e) {
            Message.printError(
                    "ObjectOverlay",
                    e,
                    "Error while checking for possible overlay"
            );
            return false;
        }
    }

    /**
     * Creates the cache lazily and stores it as a viewer property, one per viewer, so this never
     * returns null.
     */
    static ObjectOverlayCache getCache(MapViewer viewer) {
        ObjectOverlayCache cache;

        if ((cache = (ObjectOverlayCache) viewer.getProperty("ObjectOverlayCache")) == null) {
            viewer.setProperty("ObjectOverlayCache", cache = new ObjectOverlayCache());
        }

        return cache;
    }

    /**
     * Returns null when the model's coordinates carry their own z, so projection uses the stored
     * height instead of the fixed reference height.
     */
    private static ZModel zModelFor(ModelDefinition model, ZModel zModel) {
        if (model.getCoordinateModel().hasComponent("z")) return null; //No need for Z model, coordinate has Z saved
        return zModel;
    }

    /**
     * Builds a definition with the projection's pixel size, used as the RenderManager's origin
     * definition. The point-system value equals 0.0254/96, the reciprocal of the resolution passed
     * to the constructor.
     */
    private static ViewDefinition createViewDefinition(ViewProjection projection) {
        int width = projection.getWidth(), height = projection.getHeight();
        ViewDefinition definition = new ViewDefinition(width, height, 0, 96 / 0.0254);
        definition.setPointSystemArea(0, 0, 0.00026458333333333336, 0);
        definition.setAlignmentX(0);
        definition.setAlignmentY(0);
        // Negates y in the device transform.
        definition.setDeviceTransform(AffineTransform.getScaleInstance(1, -1));

        definition.setCRS(projection.getCRS());
        return definition;
    }

    /**
     * Draws each open, overlayable dataset onto viewGraphics in two passes per model. The first
     * pass draws unselected objects with the legend style plus a transparency modifier; the second
     * draws selected objects with a highlight modifier set, so highlights end up above the rest.
     * With a null cache only the dataset's objects listed in the selection are drawn, transformed
     * to the view CRS; with a cache, the objects fetched around the view origin within the buffer
     * distance are drawn.
     */
    private static void renderDataSets(
                    ArrayList<I_DataSet> dataSets,
                    ZModel zModel,
                    ObjectOverlayCache cache,
                    ViewDefinition viewDefinition,
                    RenderParameters parameters,
                    ViewGraphics viewGraphics,
                    ObjectList selection,
                    ObjectOverlayContext context
    ) throws Exception {
        ViewProjection projection = viewDefinition.getProjection();
        String crs;
        // Without a view CRS nothing can be transformed, so nothing is drawn.
        if ((crs = projection.getCRS()) == null) return;

        // The view origin is the cache key, so moving the view makes the cache refetch.
        CRSCoordinate referenceCoordinate = new CRSCoordinate(crs, projection.getOrigin().getCoordinate());
        ViewDefinition originDefinition = createViewDefinition(projection);

        for (I_DataSet dataSet : dataSets) {
            Message.printDebug("ObjectOverlay", "Rendering dataset '" + dataSet.getDataSetName() + "'");
            // A closed dataset is skipped and its cache entry dropped.
            if (dataSet.isClosed()) {
                if (cache != null) {
                    cache.removeEntry(dataSet);
                }

                continue;
            }

            if (!canOverlay(dataSet)) continue;

            ObjectWrapper[] wrappers;
            if (cache == null) {
                CoordinateTransform transform = ViewTransform.create(dataSet.getDataSetDescription().getCRS(), crs);
                wrappers = ObjectWrapper.transform(selection.listDataSet(dataSet.getDataSetName()), transform);
            }
            else {
                wrappers = cache.getWrappers(referenceCoordinate, parameters.bufferDistance, dataSet);
            }

            if (wrappers.length == 0) continue;
            Message.printDebug("ObjectOverlay", "Rendering " + wrappers.length + " objects");

            Legend legend = dataSet.getLegend();
            // The unit carries only the name and legend; objects are handed to renderZ one at a
            // time below.
            DataSetUnit unit = new DataSetUnit(dataSet.getDataSetName(), new Model[0], legend);
            RenderManager manager = RenderManager.createForLayerList(unit, new LayerList(), originDefinition, null);

            for (ModelDefinition model : ObjectWrapper.getModels(wrappers, dataSet)) {
                ZModel modelZ = zModelFor(model, zModel);
                LegendSetup legendSetup;

                // Models without a legend setup are not drawn.
                if ((legendSetup = legend.getForModel(model.getId())) == null) continue;

                legendSetup.prepareForRendering(manager);
                ModifierSet modifierSet = new ModifierSet();

                // With the default transparency 0.1 the modifier value is 0.9.
                modifierSet.add(Modifier.create(BasicStyle._TRANSPARENCY, new Double(1 - parameters.transparency)));
                legendSetup.prepareForModifierSet(modifierSet, manager);

                manager.setDynamicRangeMap(new DynamicRangeMap(legendSetup, dataSet));
                // SS_RB_V stays false for the normal pass and is set to true before the selected
                // pass; SS_RB_C carries the selection color in both.
                manager.setCustomProperty("SS_RB_V", Boolean.FALSE);
                manager.setCustomProperty("SS_RB_C", selection.getObjectColor());

                ArrayList<SpatialInformationObject> objects_selected = new ArrayList<SpatialInformationObject>();
                SpatialInformationObject[] objects = ObjectWrapper.getObjects(wrappers, dataSet, model);

                Message.printDebug("ObjectOverlay", "Rendering " + objects.length + " of model " + model.getId());
                for (SpatialInformationObject thisObject_origin : objects) {
                    // Objects are filtered out only when a context exists, the parameter flag is
                    // on, and the context returns true for them.
                    if (context != null && parameters.restrictByAttributeValue &&
                                    context.restrictByAttributeValue(model, "Attributes", thisObject_origin)
                    ) {
                        continue;
                    }

                    // Selected objects are held back for the highlight pass, so each is drawn
                    // once.
                    if (selection.containsReference(new ObjectReference(dataSet.getDataSetName(), model.getId(),
                                    thisObject_origin.getObjectId()))) {
                        objects_selected.add(thisObject_origin);
                        continue;
                    }

                    SpatialInformationObject projection_result;

                    // Objects whose projection comes back null are not drawn.
                    projection_result = ObjectProjection.projectObject(thisObject_origin, modelZ, projection);
                    Message.printDebug("ObjectOverlay", "Object " + thisObject_origin.getObjectId() +
                                    " projection: " + projection_result);

                    if (projection_result != null) {
                        Message.printDebug(
                                        "ObjectOverlay",
                                        "Spatial projection: " + projection_result.getSpatialObject()
                        );
                        Message.printDebug(
                                        "ObjectOverlay",
                                        "Spatial bounds: " + projection_result.getSpatialObjectBounds()
                        );

                        legendSetup.renderZ(manager, dataSet, model, projection_result, null, viewGraphics);
                    }
                }

                if (objects_selected.size() != 0) {
                    manager.setCustomProperty("SS_RB_V", Boolean.TRUE);

                    ModifierSet modifiers_selected;
                    // The highlight set is built fresh from the selection's color and line width,
                    // without the transparency modifier of the normal pass.
                    modifiers_selected = legendSetup.createHighlightModifierSet(
                                    selection.getObjectColor(),
                                    selection.getObjectLineWidth()
                    );

                    legendSetup.prepareForModifierSet(modifiers_selected, manager);

                    Message.printDebug(
                                    "ObjectOverlay",
                                    "Rendering " + objects_selected.size() + " selections of model " + model.getId()
                    );
                    for (SpatialInformationObject thisObject_origin : objects_selected) {
                        SpatialInformationObject projection_result;

                        projection_result = ObjectProjection.projectObject(thisObject_origin, modelZ, projection);
                        if (projection_result != null) {
                            legendSetup.renderZ(manager, dataSet, model, projection_result, null, viewGraphics);
                        }
                    }
                }
            }
        }
    }



    /**
     * Renders all overlay datasets through a separate viewport into a ViewBuffer and merges that
     * image into the subject's color buffer with the overlay transparency. It then draws the
     * selected objects as vectors on the viewport graphics. The subject definition is copied so
     * that its background and fetch radius stay unchanged.
     */
    private static void renderDirect(
                    ObjectOverlay instance,
                    ZModelHorizontal zModel,
                    ViewBuffer subjectColorBuffer,
                    Graphics2D viewportGraphics,
                    ViewDefinition subjectDefinition,
                    ObjectList selection,
                    ObjectOverlayContext context
    ) throws Exception {
        ViewDefinition modifiedDefinition = subjectDefinition.copy();
        modifiedDefinition.setFillBackground(true);

        // The fetch radius is limited to the buffer distance only when the absolute tilt is below
        // 20; steeper views keep the copied radius.
        if (Math.abs(modifiedDefinition.getProjection().getTilt()) < 20) {
            modifiedDefinition.setFetchRadius(instance.parameters.getBufferDistance());
        }

        // Reuses the buffer from the previous direct render while it matches the definition's
        // size; otherwise a new one is made.
        ViewBuffer buffer = (ViewBuffer) instance.viewer.getProperty("ObjectOverlayViewBuffer");
        if (buffer != null) {
            if (!buffer.hasSize(modifiedDefinition)) buffer = null;
        }

        if (buffer == null) {
            buffer = new ViewBuffer(modifiedDefinition);
        } else {
            buffer.startRendering(modifiedDefinition, true);
        }

        LayerList layerList = new LayerList();
        for (I_DataSet dataSet : instance.parameters.dataSets) {
            DataSetLayer layer;
            // Datasets whose models all store Z get no Z model; the others are placed at the
            // reference height.
            if (is3D(dataSet)) {
                layer = new DataSetLayer(dataSet, null, null);
            }
            else {
                layer = new DataSetLayer(dataSet, zModel, null);
            }
            layerList.add(layer);
        }

        // A separate viewport renders the layers into the buffer and is closed right after.
        I_Viewport viewport = instance.viewer.getOrbitClient().openViewport(null, modifiedDefinition);
        viewport.render(
                        new DisplayBufferMono(buffer),
                        modifiedDefinition,
                        layerList,
                        true,
                        true,
                        new TreeMap<String, Object>()
        );
        viewport.close();

        // The definition's background, or white if it has none, is passed to the merge with the
        // overlay transparency.
        Color fillColor = modifiedDefinition.getBackground();
        if (fillColor == null) fillColor = Color.WHITE;

        subjectColorBuffer.getColorBuffer().merge(
                        buffer.getColorBuffer(),
                        fillColor.getRGB(),
                        instance.parameters.transparency
        );

        // Stored only after a render that did not throw, so the next direct render can reuse it.
        instance.viewer.setProperty("ObjectOverlayViewBuffer", buffer);
        // A null cache makes this pass draw only the selected objects, on top of the merged image.
        renderDataSets(
                        instance.parameters.dataSets,
                        zModel,
                        null,
                        modifiedDefinition,
                        instance.parameters,
                        new ViewGraphics(viewportGraphics),
                        selection,
                        context
        );
    }



    /**
     * Called by the viewport with its graphics and tags. Exceptions thrown while rendering are
     * logged and not rethrown.
     */
    @Override
    public final void renderViewportOverlay(
                    Graphics2D graphics,
                    ViewDefinition definition,
                    TreeMap<String, Object> viewportTags
    ) {
        Boolean forPrint;
        // A missing ForPrint tag counts as not printing. When printing, nothing is drawn unless
        // the viewing manager reports this viewer visible on the snapshot.
        if ((forPrint = (Boolean) viewportTags.get("ForPrint")) != null && forPrint) {
            if (!desktop.getViewingManager().isVisibleOnSnapshotWithViewerName(
                            viewportTags,
                            viewer.getName()
            )) {
                return;
            }
        }

        if (parameters.dataSets.size() == 0) return;

        try {
            double groundHeight = viewer.getGroundHeight();
            // For example, ground height 100 and offset 2 put unreferenced objects at Z 102.
            ZModelHorizontal referenceModel = new ZModelHorizontal(groundHeight + parameters.getVerticalOffset2D());
            ObjectList selection = desktop.getSelectedObjectList();

            if (parameters.bufferedRendering) {
                Message.print(
                        "ObjectOverlay",
                        "Rendering buffered object overlay, ground height is " + groundHeight +
                                        ", referenceZ is " + referenceModel.getFixedZ() + ", buffer distance is " +
                                        parameters.bufferDistance
                );

                renderDataSets(
                                parameters.dataSets,
                                referenceModel,
                                getCache(viewer),
                                definition,
                                parameters,
                                new ViewGraphics(graphics),
                                selection,
                                context
                );

                return;
            }

            Message.print(
                            "ObjectOverlay",
                            "Rendering direct object overlay, ground height is " + groundHeight + ", referenceZ is " +
                                            referenceModel.getFixedZ()
            );

            // Direct mode needs the viewport's ViewBuffer in the tags to blend into; without it
            // the overlay is skipped and an error is logged.
            ViewBuffer buffer = (ViewBuffer) viewportTags.get("ViewBuffer");
            if (buffer == null) {
                Message.printError("ObjectOverlay", "No view buffer to render direct object overlay");
                return;
            }

            renderDirect(this, referenceModel, buffer, graphics, definition, selection, context);
        }
        catch (Exception e) {
            Message.printError(
                    "ObjectOverlay",
                    e,
                    "Error while rendering object overlay"
            );
        }
    }

    /**
     * True only if every model stores z. A dataset with no models counts as 3D, and an exception
     * counts as not 3D.
     */
    private static boolean is3D(I_DataSet referenceDataSet) {
        ModelDefinition[] models;

        try {
            for (ModelDefinition model : (models = referenceDataSet.getModelDefinitions())) {
                if (!model.getCoordinateModel().hasComponent("z")) return false;
            }

            return true;
        }
        catch (Exception e) {
            Message.printError(
                            "ObjectOverlay",
                            e,
                            "Error while checking for 3D"
            );
        }

        return false;
    }

    /**
     * Returns wrappers for the overlay objects whose projected shapes overlap the screen
     * rectangle, each holding the object converted back into its dataset's CRS. It filters with
     * the same cache, Z model, legend check and attribute restriction as buffered rendering, and
     * selected objects are included. Returns null, not an empty list, when the view has no CRS.
     */
    public final ArrayList<ObjectWrapper> selectObjects(
                    ViewDefinition viewDefinition,
                    int x1,
                    int y1,
                    int x2,
                    int y2,
                    boolean onlyIntersecting,
                    boolean onlyVisible
    ) throws Exception {
        ArrayList<ObjectWrapper> selection = new ArrayList<>();
        SpatialBounds bounds;

        (bounds = new SpatialBounds()).addXY(x1, y1);
        // The second corner is offset from the first, so x2 and y2 act as extents: x1=10, y1=20,
        // x2=5, y2=5 spans (10,20) to (15,25).
        bounds.addXY(x1 + x2, y1 + y2);

        ArrayList<I_DataSet> dataSets = parameters.dataSets;
        ObjectList selected = desktop.getSelectedObjectList();
        ObjectOverlayCache cache = getCache(viewer);
        double groundHeight = viewer.getGroundHeight();
        ZModelHorizontal zModel = new ZModelHorizontal(groundHeight + parameters.getVerticalOffset2D());
        ViewProjection projection = viewDefinition.getProjection();
        String crs;

        if ((crs = projection.getCRS()) == null) return null;

        CRSCoordinate referenceCoordinate = new CRSCoordinate(crs, projection.getOrigin().getCoordinate());
        ViewDefinition originDefinition = createViewDefinition(projection);

        for (I_DataSet dataSet : dataSets) {
            if (!dataSet.isClosed() && canOverlay(dataSet)) {
                // The same transform is used below to carry a matched object back into the
                // dataset's CRS.
                CoordinateTransform transform = ViewTransform.create(dataSet.getDataSetDescription().getCRS(), crs);
                ObjectWrapper[] wrappers;

                if (cache == null) {
                    wrappers = ObjectWrapper.transform(selected.listDataSet(dataSet.getDataSetName()), transform);
                }
                else {
                    wrappers = cache.getWrappers(referenceCoordinate, parameters.bufferDistance, dataSet);
                }

                if (wrappers.length == 0) continue;

                Legend legend = dataSet.getLegend();

                for (ModelDefinition model : ObjectWrapper.getModels(wrappers, dataSet)) {
                    ZModel modelZ = zModelFor(model, zModel);
                    LegendSetup legendSetup;

                    if ((legendSetup = legend.getForModel(model.getId())) == null) continue;

                    SpatialInformationObject[] objects = ObjectWrapper.getObjects(wrappers, dataSet, model);

                    for (SpatialInformationObject thisObject_origin : objects) {
                        if (context != null && parameters.restrictByAttributeValue &&
                                        context.restrictByAttributeValue(model, "Attributes", thisObject_origin)
                        ) {
                            continue;
                        }

                        SpatialInformationObject projection_result = ObjectProjection.projectObject(
                                        thisObject_origin,
                                        modelZ,
                                        projection
                        );

                        if (projection_result == null) continue;

                        SpatialObject spatialObject = projection_result.getSpatialObject();
                        // Projected results without a spatial object cannot be tested for overlap
                        // and are skipped.
                        if (spatialObject == null) continue;

                        if (spatialObject.hasOverlap(bounds)) {
                            // The original object, not its screen projection, is transformed back
                            // for the result.
                            SpatialInformationObject backProject = ViewTransform.viewToDataSetObject(thisObject_origin, transform);
                            selection.add(new ObjectWrapper(dataSet, model, backProject));
                        }
                    }
                }
            }
        }

        Message.print("ObjectOverlay", "Found " + selection.size() + " selected objects on object overlay");
        return selection;
    }

    /**
     * Drops the dataset's cached objects in every viewer of the group so that the next render
     * refetches them; viewers without a cache get an empty one. A null dataset does nothing.
     */
    public static void changedDataSet(ViewerGroup viewerGroup, I_DataSet dataSet) {
        if (dataSet == null) return;

        for (MapViewer viewer : viewerGroup.getViewers()) {
            ObjectOverlayCache cache = getCache(viewer);
            cache.removeEntry(dataSet);
        }
    }

    /**
     * Mutable settings shared by the overlay and the code that configures it; the overlay reads
     * the fields directly on each call.
     */
    public static class RenderParameters {
        /**
         * Used as 1 - transparency in the style modifier, and passed unchanged to the buffer merge
         * in direct mode.
         */
        private double transparency = 0.1;

        private boolean bufferedRendering = true;
        /**
         * Extent passed in each axis when building the cache's fetch box around the view origin,
         * and the fetch radius in direct rendering of low-tilt views. A change empties the cache.
         */
        private double bufferDistance = 50;

        private int stepDistance = 5;
        private double verticalOffset2D = 0;
        private double verticalOffsetMin = -5;
        private double verticalOffsetMax = 5;
        private boolean restrictByAttributeValue = false;

        private ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();

        public double getTransparency() {
            return transparency;
        }

        public void setTransparency(double transparency) {
            this.transparency = transparency;
        }

        public boolean isBufferedRendering() {
            return bufferedRendering;
        }

        public void setBufferedRendering(boolean bufferedRendering) {
            this.bufferedRendering = bufferedRendering;
        }

        public double getBufferDistance() {
            return bufferDistance;
        }

        public void setBufferDistance(double bufferDistance) {
            this.bufferDistance = bufferDistance;
        }

        public int getStepDistance() {
            return stepDistance;
        }

        public void setStepDistance(int stepDistance) {
            this.stepDistance = stepDistance;
        }

        public double getVerticalOffset2D() {
            return verticalOffset2D;
        }

        public void setVerticalOffset2D(double verticalOffset2D) {
            this.verticalOffset2D = verticalOffset2D;
        }

        public double getVerticalOffsetMin() {
            return verticalOffsetMin;
        }

        public double getVerticalOffsetMax() {
            return verticalOffsetMax;
        }

        public void setVerticalOffsetRange(double min, double max) {
            this.verticalOffsetMin = min;
            this.verticalOffsetMax = max;
        }

        public boolean isRestrictByAttributeValue() {
            return restrictByAttributeValue;
        }

        public void setRestrictByAttributeValue(boolean restrictByAttributeValue) {
            this.restrictByAttributeValue = restrictByAttributeValue;
        }

        /**
         * Returns the list itself, so changes made through it bypass the duplicate check in
         * addDataSet.
         */
        public ArrayList<I_DataSet> getDataSets() {
            return dataSets;
        }

        public void addDataSet(I_DataSet dataSet) {
            Message.print("ObjectOverlay", "Adding dataset '" + dataSet.getDataSetName() + "'");
            // Duplicates, as judged by contains, are ignored.
            if (!dataSets.contains(dataSet)) {
                dataSets.add(dataSet);
            }
        }

        public void removeDataSet(I_DataSet dataSet) {
            Message.print("ObjectOverlay", "Removing dataset '" + dataSet.getDataSetName() + "'");
            dataSets.remove(dataSet);
        }

        public void addDataSetLayers(Viewer viewer) {

        }
    }
}
