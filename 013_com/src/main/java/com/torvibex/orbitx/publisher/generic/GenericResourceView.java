/*
 * Turns each file of a generic project into rendering layers and then drives those layers as a
 * group. The constructor runs loadLayers, which sorts each file by its location name into mesh,
 * point cloud, dataset or image handling and stores the resulting layers per file in layersByFile.
 * Every layer starts hidden, and the loading promise resolves only after each layer's own
 * readiness promise has been waited on. Later calls walk the flattened layer list, pick layers by
 * class or resource name, and pass settings or queries on to them. Visibility setters also apply
 * the tag and time filters of the resource that owns each layer.
 */
package com.torvibex.orbitx.publisher.generic;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.geomodel.GeometryModelLayer;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialAreaLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialLineLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialPointLayer;
import com.torvibex.orbit.core.rendergl.vector.VectorLayer;
import com.torvibex.orbitx.c3dtiles.C3DTilesLayer;
import com.torvibex.orbitx.gltf.GLTFLayer;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudDataModel;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.rendergl.PointCloudLegend;
import com.torvibex.orbitx.publisher.dataset.DataSetFactory;
import com.torvibex.orbitx.publisher.dataset.DataSetLayer;
import com.torvibex.orbitx.publisher.dataset.ImageLayer;
import com.torvibex.orbitx.publisher.dataset.MeshLayer;
import com.torvibex.orbitx.publisher.mapobject.MapObjectLayer;
import com.torvibex.orbitx.publisher.publics.M3DResourceUtil;
import com.torvibex.orbitx.publisher.publics.M3DResourceView;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * This class represents a viewer of a GenericResource.
 * <p/>
 * It contains a list of viewLayers and methods to get layers based on layer
 * type or interface.
 *
 * @see GenericResource
 */
public class GenericResourceView implements M3DResourceView {
    private GenericResource resource;
    private GenericProject project;
    private M3DView view;
    private MapViewer mapViewer;
    private ModifierSet modifierSet;
    /**
     * Maps each project file to the layers built for it; it stays null until loadLayers finishes
     * its loop, and files whose location matched no layer kind are absent. TreeMap ordering of
     * GenericProjectFile decides the order of getViewLayers, and so which layer counts as "first"
     * in the getters.
     */
    private TreeMap<GenericProjectFile, ArrayList<ViewLayer>> layersByFile;
    /**
     * Resolved with this view once every layer reports ready, or rejected with the exception that
     * stopped loading; isReady hands this same promise to callers.
     */
    private APromise<M3DResourceView> loading;
    /**
     * Combined with timeFilter in the visibility setters through M3DResourceUtil; it starts as
     * null and is read only when a setter runs.
     */
    private String tagFilter;
    private TimePeriod timeFilter;

    /**
     * Creates the view for the given resource and loads its layers.
     */
    public GenericResourceView(GenericResource resource, M3DView view, ModifierSet modifierSet, boolean displayWaitingMessage) throws Exception {
        // Only view is checked here, because mapViewer is read from it on the next lines.
        if (view == null) {
            throw new IllegalArgumentException("GenericResourceView : The view is null");
        }
        this.view = view;
        this.mapViewer = view.getMapViewer();
        this.resource = resource;
        this.project = resource.getProject();
        this.modifierSet = modifierSet;
        this.tagFilter = null;
        // The promise must exist before loadLayers runs, since loadLayers reads its state first.
        loading = new APromise<M3DResourceView>();
        // loadLayers catches its own exceptions, so a loading failure reaches callers through a
        // rejected isReady promise, not as an exception from this constructor.
        loadLayers();
    }


    public M3DView getView() {
        return view;
    }

    @Override
    public TimePeriod getTimeFilter() {
        return timeFilter;
    }

    @Override
    public void setTimeFilter(TimePeriod value) {
        // Storing the filter does not change any layer; it takes effect on the next call to a
        // visibility setter.
        timeFilter = value;
    }

    /**
     * Gets the list of ViewLayers for this ResourceView.
     *
     * @return Returns the list o the ViewLayers
     */
    @Override
    public List<ViewLayer> getViewLayers() {
        // A new list is built on each call, so changing it leaves layersByFile untouched. Before
        // the map is assigned, or after loading failed before assignment, the result is empty and
        // every loop over it does nothing.
        ArrayList<ViewLayer> result = new ArrayList<ViewLayer>();
        if (layersByFile == null) {
            return result;
        }
        for (GenericProjectFile gpf : layersByFile.keySet()) {
            result.addAll(layersByFile.get(gpf));
        }
        return result;
    }

    /**
     *
     * Loads all layers, unless they are already loaded.
     */
    private GenericResourceView loadLayers() {
        // The constructor calls this while the promise is still fresh, so this guard only matters
        // on a repeat call. A rejected promise is not resolved and would not stop a rebuild.
        if (loading.isResolved()) {
            return this;
        }
        try {
            // create new set of layers
            GenericResourceView gpv = this;
            // Layers are collected in a local map and published only after every file has been
            // handled, so an exception partway through leaves layersByFile null and not half
            // filled.
            TreeMap<GenericProjectFile, ArrayList<ViewLayer>> layers = new TreeMap<GenericProjectFile, ArrayList<ViewLayer>>();
            for (GenericProjectFile gpf : gpv.project.getFileProjects()) {
                ArrayList<ViewLayer> layer = null;
                String name = gpf.getLocation();
                ModifierSet ms = gpv.modifierSet;
                Message.print("GenericResourceView", "Creating layers for resource '"+name+"'");
                // Only the first matching test applies, so a name accepted by several tests is
                // handled as a mesh first, then a point cloud, then a dataset, then an image. A
                // name that matches none leaves layer null, and the file is skipped.
                if (MeshLayer.isMeshLayer(name)) {
                    ViewLayer vl = MeshLayer.createResourceLayer(gpv.mapViewer, name, ms);
                    Message.print("GenericResourceView", "Opened mesh '"+name+"'");
                    layer = new ArrayList<ViewLayer>();
                    layer.add(vl);
                } else if (PointCloudLayer.isPointCloudResource(name)) {
                    layer = new ArrayList<ViewLayer>();
                    // Unlike the other kinds, a point cloud layer is built from the file's own
                    // data model and not from its location name.
                    PointCloudDataModel pcdm = gpf.getPointCloudDataModel();
                    PointCloudLayer lyr = new PointCloudLayer(pcdm);
                    Message.print("GenericResourceView", "Opened pointcloud '"+name+"'");
                    layer.add(lyr);
                } else if (DataSetFactory.isDataSetResource(name)) {
                    // The map stays empty when the file has no vector dataset. Otherwise it
                    // carries the dataset and one modifier set each for point, line and area
                    // legends under fixed keys.
                    TreeMap<String, Object> configuration = new TreeMap<String, Object>();
                    if (gpf.getVectorDataSet() != null) {
                        configuration.put("configDataSet", gpf.getVectorDataSet().getDataSet());
                        configuration.put("configVectorDataSet", gpf.getVectorDataSet());
                        configuration.put("configUseVectorDataSet", Boolean.TRUE);
                        configuration.put("configModifierSetPoint", gpf.getVectorLegendModifierSetForPoints() );
                        configuration.put("configModifierSetLine", gpf.getVectorLegendModifierSetForLines() );
                        configuration.put("configModifierSetArea", gpf.getVectorLegendModifierSetForAreas() );
                    }
                    // Unlike the mesh and image branches, this branch can give several layers for
                    // one file.
                    layer = DataSetLayer.createResourceLayers(name, null, null, ms, configuration);
                    Message.print("GenericResourceView", "Opened dataset '"+name+"'");
                } else if (ImageLayer.isImageResource(name)) {
                    ViewLayer vl = ImageLayer.createResourceLayer(gpv.mapViewer, name, ms);
                    Message.print("GenericResourceView", "Opened image '"+name+"'");
                    layer = new ArrayList<ViewLayer>();
                    layer.add(vl);
                }
                if (layer != null) {
                    layers.put(gpf, layer);
                }
            }
            layersByFile = layers;
            // The number printed is the map size, so it counts files that produced layers, not
            // individual layers.
            Message.print("GenericResourceView", "Created "+layersByFile.size()+" layers.");
            // Every layer starts hidden; the visibility setters are the only methods here that
            // show them later.
            for (ViewLayer lyr : getViewLayers()) {
                lyr.setVisible(false);
            }
            // Each layer's readiness is awaited in turn, after all layers have been created and
            // hidden, so resolving the promise below means every layer was ready.
            for (ViewLayer lyr : getViewLayers()) {
                lyr.isReady().waitFor();
            }
            loading.resolve(this);
        } catch (Exception ex) {
            // Any exception while creating layers or waiting for them ends up here and rejects the
            // promise. If it happens before the map is assigned, the view stays with no layers.
            Message.printError("GenericResourceView", ex, "Error opening generic project.");
            loading.reject(ex);
        }
        return this;
    }

    public void setTagFilter(String tag) {
        tagFilter = tag;
    }

    /**
     * Gets a promise that is resolved when the project has fully loaded.
     *
     * @return The promise
     */
    @Override
    public APromise<M3DResourceView> isReady() {
        return loading;
    }

    /**
     * Close all the ViewLayers of this view.
     */

    public void close(GLGraphics g) {
        // Each layer is closed with the given graphics context, but layersByFile keeps its
        // entries, so the getters still return the closed layers afterwards.
        for (ViewLayer lyr : getViewLayers()) {
            lyr.close(g);
        }
    }

    // vectorial specific operations

    public ArrayList<String> findAttributeDefinitions() {
        try {
            // Definitions from every VectorLayer are appended in layer order, and duplicates
            // across layers are kept. An exception from any layer throws away the partial result
            // and returns an empty list.
            ArrayList<String> arg = new ArrayList<String>();
            for (ViewLayer lyr : getViewLayers()) {
                if (lyr instanceof VectorLayer) {
                    VectorLayer vl = (VectorLayer) lyr;
                    ArrayList<String> a = vl.getAttributeDefinitions();
                    for (int i = 0; i < a.size(); i++) {
                        arg.add(a.get(i));
                    }
                }
            }
            return arg;
        } catch (Exception ex) {
            Message.printError("GenericResourceView", ex, "Error finding attribute definitions.");
            return new ArrayList<String>();
        }
    }

    public ArrayList<DataSetObject> findByAttribute(String attribute, String[] value, String operator) {
        try {
            // The same attribute, values and operator go to every VectorLayer, and their matches
            // are joined in layer order. Any exception gives an empty list, even if earlier layers
            // had matches.
            ArrayList<DataSetObject> arg = new ArrayList<DataSetObject>();
            for (ViewLayer lyr : getViewLayers()) {
                if (lyr instanceof VectorLayer) {
                    VectorLayer vl = (VectorLayer) lyr;
                    ArrayList<DataSetObject> obj = vl.findByAttribute(attribute, value, operator);
                    for (int i = 0; i < obj.size(); i++) {
                        arg.add(obj.get(i));
                    }
                }
            }
            return arg;
        } catch (Exception ex) {
            Message.printError("GenericResourceView", ex, "Error finding dataset objects.");
            return new ArrayList<DataSetObject>();
        }
    }

    public void setClipDistanceVectorLayers(double value) {
        try {
            // The two class checks are independent, so a layer that is both a VectorLayer and a
            // MapObjectLayer gets the clip distance twice. One failing layer stops the loop, and
            // the layers after it keep their old value.
            for (ViewLayer lyr : getViewLayers()) {
                if (lyr instanceof VectorLayer) {
                    VectorLayer vl = (VectorLayer) lyr;
                    vl.setClipDistance(value);
                }
                if (lyr instanceof MapObjectLayer) {
                    MapObjectLayer mol = (MapObjectLayer) lyr;
                    mol.setClipDistance(value);
                }
            }
        }
        catch (Exception ex) {
            Message.printError("GenericResourceView", ex, "Error setting clip distance of the vector layers.");
        }
    }

    public void setDepthRenderingVectorLayers(boolean value ) {
        try {
            // Only VectorLayer instances are changed here; MapObjectLayer is not included, unlike
            // in setClipDistanceVectorLayers.
            for (ViewLayer lyr : getViewLayers()) {
                if (lyr instanceof VectorLayer) {
                    VectorLayer vl = (VectorLayer) lyr;
                    vl.setUseDepthRendering(value);
                }
            }
        }
        catch (Exception ex) {
            Message.printError("GenericResourceView", ex, "Error setting depth rendering of the vector layers.");
        }
    }

    public int getLoadState() {
        try {
            // While loading is still pending the result is 0. After that, only VectorLayer states
            // are combined: any 2 is returned at once, a 3 is remembered, and otherwise the result
            // is 1. For example, states 1, 3, 2 return 2 at the third layer; 3, 1 return 3; and no
            // vector layers return 1.
            if (loading.isPending()) {
                return 0;
            }
            int result = 0;
            for (ViewLayer lyr : getViewLayers()) {
                if (lyr instanceof VectorLayer) {
                    VectorLayer vl = (VectorLayer) lyr;
                    int lr = vl.getLoadState();
                    if (lr == 2) {
                        return 2;
                    }
                    if (lr == 3) {
                        result = 3;
                    }
                }
            }
            if (result == 3) {
                return 3;
            } else {
                return 1;
            }
        } catch (Exception ex) {
            Message.printError("GenericResourceView", ex, "Error getting 'load state'.");
            return 0;
        }
    }

    public boolean getUseWebGL() {
        try {
            // True as soon as any VectorLayer reports true. Non-vector layers are ignored, and an
            // exception gives false.
            boolean useWebGL = false;
            for (ViewLayer lyr : getViewLayers()) {
                if (lyr instanceof VectorLayer) {
                    VectorLayer vl = (VectorLayer) lyr;
                    if (vl.getUseWebGL()) {
                        useWebGL = true;
                    }
                }
            }
            return useWebGL;
        } catch (Exception ex) {
            Message.printError("GenericResourceView", ex, "Error getting 'use web gl'.");
            return false;
        }
    }
    // layer specific operations

    /**
     * Gets the suggested 'ground' height obtained from the layers.
     *
     * @return Returns the suggested 'ground' height.
     */
    public Double getSuggestedGroundHeight() {
        // The first layer in getViewLayers order with valid 3D bounds supplies its minimum Z;
        // layers after it are not looked at. The result is null when no layer has valid 3D bounds.
        for (ViewLayer lyr : getViewLayers()) {
            SpatialBounds sb = lyr.getDataBounds().getBounds();
            if (sb.isValid() && sb.is3D()) {
                return new Double(sb.getMinZ());
            }
        }
        return null;
    }

    /**
     * Gets the coordinate reference system (CRS) of this project.
     *
     * @return Returns the crs of the first layer, or null if there is none
     */
    public String getCRS() {
        // The loop returns on its first pass, so this is the CRS of the first layer's data bounds,
        // or null when there are no layers.
        for (ViewLayer lyr : getViewLayers()) {
            return lyr.getDataBounds().getCRS();
        }
        return null;
    }

    @Override
    public void showTopView(String targetCrs) {
        // Every layer's bounds go to the top-view animation, moved into targetCrs when one is
        // given.
        ArrayList<CRSSpatialBounds> bounds = getLayerBounds(targetCrs);
        NavigationActions.doTopAnimated(mapViewer, bounds, 0.0, true);
    }

    @Override
    public ArrayList<CRSSpatialBounds> getLayerBounds(String targetCrs) {
        ArrayList<CRSSpatialBounds> arg = new ArrayList<CRSSpatialBounds>();
        for (ViewLayer lyr : getViewLayers()) {
            CRSSpatialBounds bds = lyr.getDataBounds();
            // With a null targetCrs each layer keeps its own CRS, so the list can mix coordinate
            // systems.
            if (targetCrs != null) {
                bds = bds.transformTo(targetCrs);
            }
            arg.add(bds);
        }
        return arg;
    }

    public ArrayList<PointCloudLayer> getPointCloudLayers() {
        ArrayList<PointCloudLayer> arg = new ArrayList<PointCloudLayer>();
        for (ViewLayer lyr : getViewLayers()) {
            if (lyr instanceof PointCloudLayer) {
                PointCloudLayer pcl = (PointCloudLayer) lyr;
                arg.add(pcl);
            }
        }
        return arg;
    }

    /**
     * A layer counts here when its vector model definition reports spatial geometry 0, or when it
     * is a SpatialPointLayer. collectLineLayers and collectAreaLayers use 1 and 2 and their own
     * spatial layer classes in the same way.
     */
    private ArrayList<ViewLayer> collectPointLayers() {
        ArrayList<ViewLayer> arg = new ArrayList<ViewLayer>();
        for (ViewLayer lyr : getViewLayers()) {
            boolean acc = false;
            if (lyr instanceof VectorLayer) {
                VectorLayer lyr2 = (VectorLayer) lyr;
                acc = (lyr2.getVectorDataModel().getModelDefinition().getSpatialGeometry() == 0);
            }
            if (lyr instanceof SpatialPointLayer) {
                acc = true;
            }
            if (acc) {
                arg.add(lyr);
            }
        }
        return arg;
    }

    private ArrayList<ViewLayer> collectLineLayers() {
        ArrayList<ViewLayer> arg = new ArrayList<ViewLayer>();
        for (ViewLayer lyr : getViewLayers()) {
            boolean acc = false;
            if (lyr instanceof VectorLayer) {
                VectorLayer lyr2 = (VectorLayer) lyr;
                acc = (lyr2.getVectorDataModel().getModelDefinition().getSpatialGeometry() == 1);
            }
            if (lyr instanceof SpatialLineLayer) {
                acc = true;
            }
            if (acc) {
                arg.add(lyr);
            }
        }
        return arg;
    }

    private ArrayList<ViewLayer> collectAreaLayers() {
        ArrayList<ViewLayer> arg = new ArrayList<ViewLayer>();
        for (ViewLayer lyr : getViewLayers()) {
            boolean acc = false;
            if (lyr instanceof VectorLayer) {
                VectorLayer lyr2 = (VectorLayer) lyr;
                acc = (lyr2.getVectorDataModel().getModelDefinition().getSpatialGeometry() == 2);
            }
            if (lyr instanceof SpatialAreaLayer) {
                acc = true;
            }
            if (acc) {
                arg.add(lyr);
            }
        }
        return arg;
    }

    public PointCloudLegend getPointCloudLegend() {
        ArrayList<PointCloudLayer> arg = getPointCloudLayers();
        if (arg.size() > 0) {
            // The legend is built only from the first point cloud layer's parameters, and a new
            // legend object is made on each call; null means there is no point cloud layer.
            return new PointCloudLegend(arg.get(0).getLegendParameters());
        }
        return null;
    }

    public void setPointCloudLegend(PointCloudLegend value) {
        ArrayList<PointCloudLayer> arg = getPointCloudLayers();
        for (int i = 0; i < arg.size(); i++) {
            // The same parameters object from value goes to every point cloud layer. value is
            // dereferenced only when at least one such layer exists.
            arg.get(i).setLegendParameters(value.getParameters());
        }
    }

    public boolean getImageVisible() {
        // Always false, whatever the image layers' actual visibility.
        return false;
    }

    public Resource findResourceForViewLayer(ViewLayer candidate) {
        // Reads layersByFile directly, not through getViewLayers, and finds the owner by comparing
        // identity. The visibility setters call it once per layer, so their cost grows with the
        // square of the layer count.
        for (GenericProjectFile gpf : layersByFile.keySet()) {
            ArrayList<ViewLayer> layers = layersByFile.get(gpf);
            for (ViewLayer lyr:layers) {
                if (lyr == candidate) {
                    return gpf.getResource();
                }
            }
        }
        return null;
    }

    public void setImageVisible(boolean value) {
        for (ViewLayer lyr : getViewLayers()) {
            // The layer is shown only if value is true and the owning resource passes both the tag
            // and the time check. For example, value true with a failing time check hides the
            // layer, and value false hides it whatever the filters say. Layers with no owning
            // resource just take value.
            boolean visible = value;
            Resource res = findResourceForViewLayer(lyr);
            if (res!=null) {
                visible = visible && M3DResourceUtil.getResourceTagVisibility(res, tagFilter);
                visible = visible && M3DResourceUtil.getResourceTimeVisibility(res, timeFilter);
            }
            // Image layers are picked by resource name using the same test loadLayers uses, so the
            // resource lookup above also runs for layers that are not images.
            if (ImageLayer.isImageResource(lyr.getResourceName())) {
                lyr.setVisible(visible);
            }
        }
    }

    public void setImageTransparency(double value) {
        for (ViewLayer lyr : getViewLayers()) {
            // Image transparency reaches layers by class, GeometryModelLayer, unlike
            // setImageVisible, which picks layers by resource name.
            if (lyr instanceof GeometryModelLayer) {
                GeometryModelLayer gml = (GeometryModelLayer) lyr;
                gml.setTransparency(value);
            }
        }
    }

    public void setMeshTransparency(double value) {
        for (ViewLayer lyr : getViewLayers()) {
            // Mesh transparency reaches only C3DTilesLayer and GLTFLayer instances, while
            // setMeshVisible picks mesh layers by resource name.
            if (lyr instanceof C3DTilesLayer) {
                C3DTilesLayer c3l = (C3DTilesLayer)lyr;
                c3l.setTransparency(value);
            }
            if (lyr instanceof GLTFLayer) {
                GLTFLayer gll = (GLTFLayer)lyr;
                gll.setTransparency(value);
            }
        }
    }


    public void setMeshVisible(boolean value) {
        for (ViewLayer lyr : getViewLayers()) {
            boolean visible = value;
            Resource res = findResourceForViewLayer(lyr);
            if (res!=null) {
                visible = visible && M3DResourceUtil.getResourceTagVisibility(res, tagFilter);
                visible = visible && M3DResourceUtil.getResourceTimeVisibility(res, timeFilter);
            }
            // Mesh layers are picked by name with the same test loadLayers used to create them;
            // the filtered visibility is worked out the same way as in setImageVisible.
            if (MeshLayer.isMeshLayer(lyr.getResourceName())) {
                lyr.setVisible(visible);
            }
        }
    }

    public boolean getPointCloudVisible() {
        ArrayList<PointCloudLayer> arg = getPointCloudLayers();
        if (arg.size() > 0) {
            // The first point cloud layer stands for all of them, even though the filters in
            // setPointCloudVisible can leave different layers in different states.
            return arg.get(0).isVisible();
        }
        return false;
    }

    public void setPointCloudVisible(boolean value) {
        ArrayList<PointCloudLayer> arg = getPointCloudLayers();
        for (int i = 0; i < arg.size(); i++) {
            PointCloudLayer pcl = arg.get(i);
            boolean visible = value;
            // The same rule as setImageVisible: the requested value, further limited by the owning
            // resource's tag and time checks.
            Resource res = findResourceForViewLayer(pcl);
            if (res!=null) {
                visible = visible && M3DResourceUtil.getResourceTagVisibility(res, tagFilter);
                visible = visible && M3DResourceUtil.getResourceTimeVisibility(res, timeFilter);
            }
            pcl.setVisible(visible);
        }
    }

    @Override
    public MapViewer getViewer() {
        return mapViewer;
    }

    public boolean getVectorPointVisible() {
        ArrayList<ViewLayer> arg = collectPointLayers();
        if (arg.size() > 0) {
            // Reports only the first point layer's visibility; the line and area getters below do
            // the same for their own collections.
            return arg.get(0).isVisible();
        }
        return false;
    }

    public void setVectorPointVisible(boolean value) {
        ArrayList<ViewLayer> arg = collectPointLayers();
        for (int i = 0; i < arg.size(); i++) {
            ViewLayer vl = arg.get(i);
            boolean visible = value;
            // Each point layer gets value combined with its resource's tag and time checks; the
            // line and area setters below follow the same rule.
            Resource res = findResourceForViewLayer(vl);
            if (res!=null) {
                visible = visible && M3DResourceUtil.getResourceTagVisibility(res, tagFilter);
                visible = visible && M3DResourceUtil.getResourceTimeVisibility(res, timeFilter);
            }
            vl.setVisible(visible);
        }
    }

    public boolean getVectorLineVisible() {
        ArrayList<ViewLayer> arg = collectLineLayers();
        if (arg.size() > 0) {
            return arg.get(0).isVisible();
        }
        return false;
    }

    public void setVectorLineVisible(boolean value) {
        ArrayList<ViewLayer> arg = collectLineLayers();
        for (int i = 0; i < arg.size(); i++) {
            ViewLayer vl = arg.get(i);
            boolean visible = value;
            Resource res = findResourceForViewLayer(vl);
            if (res!=null) {
                visible = visible && M3DResourceUtil.getResourceTagVisibility(res, tagFilter);
                visible = visible && M3DResourceUtil.getResourceTimeVisibility(res, timeFilter);
            }
            vl.setVisible(visible);
        }
    }

    public boolean getVectorAreaVisible() {
        ArrayList<ViewLayer> arg = collectAreaLayers();
        if (arg.size() > 0) {
            return arg.get(0).isVisible();
        }
        return false;
    }

    public void setVectorAreaVisible(boolean value) {
        ArrayList<ViewLayer> arg = collectAreaLayers();
        for (int i = 0; i < arg.size(); i++) {
            ViewLayer vl = arg.get(i);
            boolean visible = value;
            Resource res = findResourceForViewLayer(vl);
            if (res!=null) {
                visible = visible && M3DResourceUtil.getResourceTagVisibility(res, tagFilter);
                visible = visible && M3DResourceUtil.getResourceTimeVisibility(res, timeFilter);
            }
            vl.setVisible(visible);
        }
    }
}
