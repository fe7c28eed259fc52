/*
 * Binds a MapObjectResource to one M3DView through a single MapObjectLayer, which the view creates
 * with itself as owner. The view is ready as soon as it is built: the constructor resolves its
 * promise, so callers waiting on isReady go on at once. Bounds and layer lists are always built
 * from that one layer.
 */
package com.torvibex.orbitx.publisher.mapobject;

import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.publisher.publics.M3DResourceView;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.List;

/**
 * The map objects of a MapObjectResource in one view: a single MapObjectLayer.
 */
public class MapObjectResourceView implements M3DResourceView {

    private MapObjectResource resource;
    private M3DView view;
    private MapObjectLayer layer;
    /**
     * Only stored and returned; nothing here filters map objects by it.
     */
    private TimePeriod timeFilter = null;
    private APromise<M3DResourceView> ready;

    public MapObjectResourceView(MapObjectResource resource, M3DView view) {
        this.resource = resource;
        this.view = view;
        // The layer receives this view, and through it the resource and the viewer.
        this.layer = new MapObjectLayer(this);
        this.ready = new APromise<M3DResourceView>();
        // Resolved at once because there is nothing to load.
        this.ready.resolve(this);
    }

    public MapObjectResource getResource() {
        return resource;
    }

    public MapObjectLayer getLayer() {
        return layer;
    }

    /**
     * Map objects have no top view of their own.
     */
    @Override
    public void showTopView(String crs) {
    }

    @Override
    public TimePeriod getTimeFilter() {
        return timeFilter;
    }

    @Override
    public void setTimeFilter(TimePeriod filter) {
        this.timeFilter = filter;
    }

    @Override
    public ArrayList<CRSSpatialBounds> getLayerBounds(String crs) {
        // Empty when the layer has no data bounds; otherwise one entry, transformed into the
        // requested CRS.
        ArrayList<CRSSpatialBounds> result = new ArrayList<CRSSpatialBounds>();
        CRSSpatialBounds bounds = layer.getDataBounds();
        if (bounds != null)
            result.add(bounds.transformTo(crs));
        return result;
    }

    @Override
    public List<ViewLayer> getViewLayers() {
        // A new list on each call, holding only the one layer.
        List<ViewLayer> layers = new ArrayList<ViewLayer>();
        layers.add(layer);
        return layers;
    }

    @Override
    public APromise<M3DResourceView> isReady() {
        return ready;
    }

    @Override
    public MapViewer getViewer() {
        return view.getMapViewer();
    }
}
