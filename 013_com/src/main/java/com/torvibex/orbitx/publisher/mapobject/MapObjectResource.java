/*
 * Keeps the client's map objects in one list that every view of the workspace shares, and fits
 * them to the M3DResource contract. Each change to the list (add, update or delete) ends by
 * repainting every viewer of the workspace's viewer group, so the MapObjectLayer of each
 * MapObjectResourceView draws the new list. Views are opened, found and closed by viewer id. Most
 * resource features (files, tags, time, data sets, per-type legends) answer with empty lists,
 * null, false or nothing at all. Only the visibility of the global legend reaches the layers.
 */
package com.torvibex.orbitx.publisher.mapobject;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbitx.publisher.publics.M3DResource;
import com.torvibex.orbitx.publisher.publics.M3DResourceView;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.publisher.publics.model.StateWorkspace;
import com.torvibex.orbitx.publisher.publics.model.ViewMetadata;
import com.torvibex.orbitx.publisher.publics.model.workspace.LegendState;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.TreeMap;

import dalratra.mapping3d.sdk.viewer.MapObject;

/**
 * The resource of the workspace that holds the map objects a client adds (markers, lines,
 * areas); each view shows them through a MapObjectResourceView. It has no file, no tags, no time
 * periods and no data sets.
 */
public class MapObjectResource implements M3DResource {

    /**
     * Used only to reach the viewer group when repainting.
     */
    private M3DWorkspace workspace;
    /**
     * One list shared by all views, and the layers draw from it, so after a repaint a change shows
     * in every view. The list keeps insertion order, and add does not check ids for duplicates.
     */
    private ArrayList<MapObject> mapObjects = new ArrayList<MapObject>();
    /**
     * Views keyed by viewer id; a second openView for the same viewer id replaces the earlier
     * entry. The TreeMap keeps views in id order, which decides the view getBoundingBox reads.
     */
    private TreeMap<String, MapObjectResourceView> views = new TreeMap<String, MapObjectResourceView>();
    /**
     * The last legend given to setClientGlobalLegend, shared by all views; null until one is set.
     */
    private LegendState globalLegend = null;

    public MapObjectResource(M3DWorkspace workspace) {
        this.workspace = workspace;
    }

    // -------------------------------------------------------------------------
    // Map objects

    public ArrayList<MapObject> getMapObjects() {
        // Returns the live list, not a copy, so a caller that changes it directly gets no repaint.
        return mapObjects;
    }

    public void addMapObject(MapObject mapObject) {
        mapObjects.add(mapObject);
        // Repaints so every view draws the new object at once.
        renderViewers();
    }

    public MapObject findMapObjectById(String objectId) {
        // Linear scan in list order; with duplicate ids the first match wins.
        for (MapObject mapObject : mapObjects) {
            if (Strings.equals(mapObject.objectId, objectId))
                return mapObject;
        }
        // No object has the id.
        return null;
    }

    /**
     * Replaces the map object with the same id.
     */
    public void updateMapObject(MapObject mapObject) {
        // The loop replaces every entry with the same id, not only the first. When nothing
        // matches, the object is not added, but the viewers are still repainted.
        for (int i = 0; i < mapObjects.size(); i++) {
            if (Strings.equals(mapObjects.get(i).objectId, mapObject.objectId))
                mapObjects.set(i, mapObject);
        }
        renderViewers();
    }

    public void deleteMapObject(MapObject mapObject) {
        // Looks up by id rather than by instance, so a caller may pass another object that carries
        // the same id. Only the first object with that id is removed.
        MapObject found = findMapObjectById(mapObject.objectId);
        if (found != null)
            mapObjects.remove(found);
        // Repaints even when nothing was removed.
        renderViewers();
    }

    // -------------------------------------------------------------------------
    // Resource and views

    @Override
    public M3DResource open() throws Exception {
        // Nothing to load: the resource is usable as soon as it is built.
        return this;
    }

    @Override
    public M3DResourceView openView(M3DView view) throws Exception {
        // The view builds its own MapObjectLayer, which reaches this resource's list through the
        // view.
        MapObjectResourceView resourceView = new MapObjectResourceView(this, view);
        // Replaces any view already registered for this viewer id.
        views.put(view.getViewerId(), resourceView);
        return resourceView;
    }

    @Override
    public M3DResourceView findView(M3DView view) {
        // null when no view was opened for this viewer id.
        return views.get(view.getViewerId());
    }

    @Override
    public void closeView(M3DView view) {
        views.remove(view.getViewerId());
        // Repaints that viewer so the removed layer disappears from it.
        view.getMapViewer().repaint(true);
    }

    @Override
    public void close() {
        // Drops views and objects without repainting any viewer.
        views.clear();
        mapObjects.clear();
    }

    /**
     * The map object resource is not a stored resource, so it has no id.
     */
    @Override
    public Long getResourceId() {
        return null;
    }

    @Override
    public String getResourceFileName() {
        return null;
    }

    @Override
    public ArrayList<String> getResourceLocations() {
        return new ArrayList<String>();
    }

    @Override
    public ArrayList<String> getPhotoResourceTags(String photoIdentifier, String prefix) {
        return null;
    }

    @Override
    public ArrayList<String> getTags(String tagPrefixFilter, boolean recursive) {
        return null;
    }

    @Override
    public void setTagFilter(String tag, boolean isChecked) {
    }

    @Override
    public ArrayList<TimePeriod> getTimePeriods(boolean recursive) {
        return new ArrayList<TimePeriod>();
    }

    @Override
    public void setTimeFilter(String viewId, TimePeriod time, boolean isSelected) {
    }

    @Override
    public M3DResource waitForReady() {
        // Nothing loads in the background, so there is nothing to wait for.
        return this;
    }

    @Override
    public M3DResource waitForViewerReady(M3DView view) {
        return this;
    }

    @Override
    public void setQueryPosition(CRSCoordinate mapCentre) {
    }

    @Override
    public double getSuggestedGroundHeight(M3DView m3dView) {
        return 0;
    }

    @Override
    public String getTimestampPhoto(M3DView view) {
        return null;
    }

    @Override
    public void showTopViewFor(M3DView view) {
    }

    @Override
    public String getCRS(M3DView view) {
        return null;
    }

    @Override
    public CRSSpatialBounds getBoundingBox(String crs) {
        CRSSpatialBounds bounds = null;
        // All views draw the same list, so only the layer of the first view in viewer-id order is
        // read. For example, with views "v1" and "v2" open, the loop reads the layer of "v1" and
        // breaks. With no views, or a layer without data bounds, the result is null.
        for (MapObjectResourceView view : views.values()) {
            bounds = view.getLayer().getDataBounds();
            break;
        }
        return (bounds == null) ? null : bounds.transformTo(crs);
    }

    @Override
    public boolean hasVectorData(boolean bool) {
        // The argument is not used; any map object counts as vector data.
        return mapObjects.size() > 0;
    }

    @Override
    public boolean getCanEditSpatialObjectType(int id) {
        return true;
    }

    @Override
    public ArrayList<String> findAttributeDefinitions() {
        return new ArrayList<String>();
    }

    @Override
    public ArrayList<DataSetObject> searchAttributes(String attributeName, String[] values, String operator) {
        return new ArrayList<DataSetObject>();
    }

    // -------------------------------------------------------------------------
    // Legends: only the visibility of the global legend applies to map objects.

    @Override
    public LegendState getClientGlobalLegend() {
        return globalLegend;
    }

    @Override
    public void setClientGlobalLegend(M3DView view, LegendState legend) {
        // Stored even when this viewer has no map object view, so getClientGlobalLegend still
        // returns it.
        this.globalLegend = legend;
        MapObjectResourceView resourceView = views.get(view.getViewerId());
        if (resourceView != null) {
            // Visibility is read from the legend per viewer id, so one legend can show the objects
            // in one view and hide them in another. The legend must be non-null whenever a view is
            // registered for this viewer.
            resourceView.getLayer().setVisible(legend.isVisible(view.getViewerId()));
            // Only this viewer is repainted.
            view.getMapViewer().repaint(true);
        }
    }

    @Override
    public void setClientImageLegend(M3DView view, LegendState legendImage) {
    }

    @Override
    public void setClientPhotoLegend(M3DView view, LegendState legendPhoto) {
    }

    @Override
    public void setClientMeshLegend(M3DView view, LegendState legendMesh) {
    }

    @Override
    public void setClientVectorPointLegend(M3DView view, LegendState legendPoint) {
    }

    @Override
    public void setClientVectorLineLegend(M3DView view, LegendState legendLine) {
    }

    @Override
    public void setClientVectorAreaLegend(M3DView view, LegendState legendArea) {
    }

    @Override
    public void setClientPointCloudLegend(M3DView view, LegendState legendPointCloud) {
    }

    @Override
    public void setClientCoverageLegend(M3DView view, LegendState legendCoverage) {
    }

    @Override
    public void setReferenceVisibilities(boolean vis3dcursor, boolean vis3dorigin, boolean vis3dgrid, boolean vis2dscale) {
    }

    @Override
    public void renderViewers() {
        // Repaints every viewer of the workspace, including viewers that have no view of this
        // resource.
        for (MapViewer viewer : workspace.getViewerGroup().getViewers())
            viewer.repaint(true);
    }

    @Override
    public void checkStateWorkspace(StateWorkspace state) {
    }

    @Override
    public boolean checkViewMetadata(M3DView view, ViewMetadata viewMetadata, String crs) {
        return false;
    }

    @Override
    public void checkPlayFunction(M3DView view) {
    }

    @Override
    public ArrayList<DataSet> getLinearReferencingDataSets() {
        return new ArrayList<DataSet>();
    }

    @Override
    public DataSet findDataSetByName(String dataSetName) {
        return null;
    }

    @Override
    public boolean hasResourceId(Long resourceId) {
        return false;
    }
}
