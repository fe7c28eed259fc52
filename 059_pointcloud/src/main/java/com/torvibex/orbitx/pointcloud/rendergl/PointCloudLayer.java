package com.torvibex.orbitx.pointcloud.rendergl;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.ObjectBlockPointCloudProvider;
import com.torvibex.orbitx.pointcloud.viewclip.Level;
import com.torvibex.orbitx.pointcloud.viewclip.ViewRequest;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Rendering layer for a pointcloud dataset.
 */
public class PointCloudLayer extends ViewLayer {
    /**
     * True when the layer has been closed.
     */
    private boolean closed;

    /**
     * Name of the opened resource. This identifies the file, server, etc used as the data source.
     */
    private String resourceName;

    /**
     * Model interface for point cloud data.
     */
    private PointCloudDataModel dataModel;

    /**
     * True when the pointcloud is ready for rendering. This flag is set to true once the data model is ready.
     */
    private boolean ready;

    /**
     * Promise that will be fulfilled when this layer is ready to render.
     */
    private APromise<ViewLayer> readyPromise;

    /**
     * Parameters for point cloud rendering, shared with the user interface.
     */
    private ModifierSet legendParameters;

    /**
     * Volumes used for highlighting points when rendering the point cloud.
     */
    private ArrayList<HighlightVolume> highlightVolumes;

    /**
     * OpenGL rendering code. This instance is kept for the duration of the layer.
     */
    private PointCloudRenderer renderer;

    /**
     * Instance of the rendering manager which has the layer rendered. This is set in prepareToRender() and
     * cleared when the layer is closed.
     */
    private ViewRenderManager renderManager;

    /**
     * Pointcloud view render statistics, updated for every prepared frame.
     */
    private ViewStatistics statistics;

    /**
     * Request object for the rendering parameters and model which determine the choice of tiles to display.
     */
    private ViewRequest lastViewRequest;

    /**
     * List of tiles for the current view.
     */
    private ArrayList<TileIndex> visibleTiles;

    /**
     * List of levels to be rendered for the current view.
     */
    private ArrayList<Level> levels;

    /**
     * List of blocks rendered for the current view.
     */
    private ArrayList<BlockIndex> blockIndices;

    /**
     * List of resource tiles to load, sorted by distance to the view.
     */
    private ArrayList<TileIndex> pendingTiles;

    /**
     * Flag indicating that all resources to be displayed have been loaded from the data source.
     */
    private boolean loadedAllData;

    /**
     * Component which handles asynchronous requests to refresh the view when the data load progresses.
     */
    private ViewRefresh viewRefresh;

    /**
     * Delay passed to the view refresh check before more data is loaded.
     */
    private static double dataLoadDelay = 1.0;

    /**
     * Returns true if the resource specified by resourceName may be opened by this layer, just by looking at the
     * resource name/filename.
     *
     * @param resourceName Name of the file or resource to check
     * @return True if this resource maybe opened
     */
    public static boolean isPointCloudResource(String resourceName) {
        // The suffix test is case sensitive, so ".OPC" is not accepted.
        return resourceName.endsWith(".opc");
    }

    /**
     * Opens the specified point cloud for rendering.
     *
     * @param dataModel Point cloud model to be rendered by this layer
     */
    public PointCloudLayer(PointCloudDataModel dataModel) throws Exception {
        resourceName = dataModel.getFileName();
        this.dataModel = dataModel;
        legendParameters = new ModifierSet();
        highlightVolumes = null;
        statistics = new ViewStatistics();
        renderer = null;
        lastViewRequest = null;
        visibleTiles = new ArrayList<TileIndex>();
        levels = new ArrayList<Level>();
        blockIndices = new ArrayList<BlockIndex>();
        pendingTiles = new ArrayList<TileIndex>();
        loadedAllData = false;
        viewRefresh = new ViewRefresh(this);
        ready = false;
        readyPromise = new APromise<ViewLayer>();
        Message.print("PointCloudLayer", "Opening pointcloud '" + resourceName + "', data load delay " + PointCloudLayer.dataLoadDelay);

        // Wait for the data model to be ready.
        PointCloudLayer self = this;
        // This blocks the constructor until the model is ready. The field is then replaced by the
        // model the promise resolves to.
        self.dataModel = self.dataModel.isReady().waitFor();

        // Create the renderer.
        self.renderer = new PointCloudRenderer(self.dataModel.getObjectPool().getPackingFormat(), self.statistics);

        // All initialized.
        self.ready = true;
        // The promise is resolved only after the renderer exists, so code waiting on isReady()
        // never sees a null renderer.
        self.readyPromise.resolve(self);
    }

    /**
     * Close all resources associated with this layer.
     *
     * @param graphics GL context if initialized, null if the GLGraphics has not been initialized yet
     */
    @Override
    public void close(GLGraphics graphics) {
        // Closing twice does nothing. Only the first call releases resources.
        if (closed) {
            return;
        }
        closed = true;
        // Fall back to the last frame's GL context of the render manager.
        if (graphics == null && renderManager != null) {
            // When no context is given, the render manager's last frame context is used. graphics
            // can still be null if the layer was never rendered.
            graphics = renderManager.getLastFrameGL();
        }
        levels.clear();
        blockIndices.clear();
        pendingTiles.clear();
        if (renderer != null) {
            renderer.dispose(graphics);
        }
        renderer = null;
        renderManager = null;
        // Stop the view refresh helper.
        if (viewRefresh != null) {
            // Stopping the refresh helper prevents it from requesting repaints for a closed layer.
            viewRefresh.stop();
            viewRefresh = null;
        }
    }

    /**
     * Returns true once the layer is closed.
     *
     * @return True if this layer is closed
     */
    @Override
    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns the promise fulfilled when this object is ready to be used.
     *
     * @return This object once ready
     */
    @Override
    public APromise<ViewLayer> isReady() {
        return readyPromise;
    }

    /**
     * Returns the name of the resource used by this layer.
     *
     * @return Name of the opened resource
     */
    @Override
    public String getResourceName() {
        return resourceName;
    }

    /**
     * Returns the content type identifier for the data displayed by this layer.
     *
     * @return Content type of displayed data
     */
    @Override
    public DataContentType getDataContentType() {
        return DataContentTypes.POINTCLOUD;
    }

    /**
     * Returns the overall bounding box of the data of this layer, in the file CRS. Returns null if the layer is
     * not ready yet.
     *
     * @return Maximum bounds of the data in this layer
     */
    @Override
    public CRSSpatialBounds getDataBounds() {
        if (!ready) {
            return null;
        }
        return new CRSSpatialBounds(dataModel.getFileCRS(), dataModel.getFileBounds());
    }

    /**
     * Returns the estimated storage requirements of the data model used in this layer.
     *
     * @return Total Data load size
     */
    @Override
    public long getDataLoadSize() {
        return dataModel.getDataLoadSize();
    }

    /**
     * Returns the data blocks used in this layer, for reporting. Returns an empty list if the layer is not
     * ready yet.
     *
     * @return List of data blocks for this layer
     */
    @Override
    public ArrayList<DataBlock> getDataBlocks() {
        if (!ready) {
            return new ArrayList<DataBlock>();
        }
        return dataModel.getObjectPool().listDataBlocks();
    }

    /**
     * Gives the pointcloud layer a chance to unload unused objects.
     *
     * @param manager Active rendering context
     */
    @Override
    public void doGarbageCollect(ViewRenderManager manager) {
        if (dataModel == null) {
            return;
        }
        dataModel.collectGarbage(manager);
    }

    /**
     * Returns the legend modifier parameters which control how the point cloud is rendered. Returns a copy of the
     * contained ModifierSet.
     *
     * @return Copy of contained parameters
     */
    @Override
    public ModifierSet getLegendParameters() {
        // A copy is returned so callers cannot change rendering parameters without going through
        // setLegendParameters().
        return legendParameters.copy();
    }

    /**
     * Sets the legend parameters which control the rendering of the point cloud. Copies the provided contents into
     * the instance.
     *
     * @param parameters Modifier parameters to contain
     */
    @Override
    public void setLegendParameters(ModifierSet parameters) {
        // The set is stored as a copy, so later changes made by the caller do not affect
        // rendering.
        legendParameters = parameters.copy();
        // Validate time range based on known model min/max range.
        Modifier timeMinModifier = legendParameters.find(PointCloudLegend.PARAM_TIME_MIN.getName(), null);
        Modifier timeMaxModifier = legendParameters.find(PointCloudLegend.PARAM_TIME_MAX.getName(), null);
        // Time filtering is only checked when both bounds are present and the pool has a time
        // range. If the legend interval does not overlap the data, both bounds are removed
        // together.
        if (timeMinModifier != null && timeMaxModifier != null) {
            if (dataModel.getObjectPool().hasTimeRange()) {
                // If the legend time interval falls outside the pointcloud min/max time,
                // remove the time modifiers.
                if (!dataModel.getObjectPool().hasTimeRangeOverlap(timeMinModifier.unwrapDouble(),
                        timeMaxModifier.unwrapDouble())) {
                    legendParameters.remove(timeMinModifier);
                    legendParameters.remove(timeMaxModifier);
                }
            }
        }
        // Request repaint on next cycle.
        if (renderManager != null) {
            renderManager.requestRepaint();
        }
    }

    /**
     * Returns the identifier for the coordinate system displayed by this point cloud layer.
     *
     * @return Coordinate reference system identifier
     */
    @Override
    public String getDisplayCRS() {
        return dataModel.getDisplayCRS();
    }

    /**
     * Reset compiled OpenGL objects after a context reset.
     *
     * @param graphics GL rendering context
     */
    @Override
    public void resetGL(GLGraphics graphics) {
        renderer.resetGL(graphics);
    }

    /**
     * Process the view and prepares the point cloud for rendering: selects the tiles for the view, starts loading
     * missing data and builds the rendering request object.
     *
     * @param frame         Current rendering frame metrics
     * @param graphics      Pre-initialized OpenGL rendering helper
     * @param renderManager Current rendering context
     * @param view          Rendering view definition
     * @param modelMatrix   Active model transformation matrix
     * @return Produced rendering request
     */
    @Override
    public RenderRequest prepareToRender(FrameDefinition frame, GLGraphics graphics, ViewRenderManager renderManager, ViewDefinition view, Transform3D modelMatrix) {
        PointCloudRenderRequest result;
        this.renderManager = renderManager;

        // This runs before the visibility and ready checks, so view changes are tracked on every
        // frame, even while the layer is hidden.
        viewRefresh.hasViewChanged(view.getProjection());

        // Create the base rendering request object.
        result = new PointCloudRenderRequest();
        result.view = view;
        result.modifiers = legendParameters;
        result.objectBlocks = new ArrayList<>();
        result.tileIndex = dataModel.getTileIndex();

        // Not visible, don't touch anything.
        if (!isVisible()) {
            // Early returns leave objectPool and tiles unset in the request.
            return result;
        }

        // Not ready, don't touch anything.
        if (!ready) {
            return result;
        }

        // objectPool is only set once the layer is visible and ready. render3D uses a null
        // objectPool to skip requests from frames that returned early.
        result.objectPool = dataModel.getObjectPool();
        renderer.prepare(graphics, result);

        // Model matrix translated by the object pool origin, used for tile selection.
        Transform3D modelMatrix3D = result.modelMatrix.toTransform();
        OPoint3D modelOrigin = dataModel.getObjectPool().getOrigin();
        // Tile selection works relative to the object pool origin. For example, with origin (1000,
        // 2000, 50), a point at (1010, 2005, 52) is tested as (10, 5, 2).
        modelMatrix3D.translate(-modelOrigin.getX(), -modelOrigin.getY(), -modelOrigin.getZ());

        // Check tile streaming parameters.
        PointCloudLegend legend = new PointCloudLegend(result.modifiers);
        if (legend.hasTimeMinMax()) {
            // Time filtering needs the per-point time attribute, so its load is requested whenever
            // the legend has a time range.
            dataModel.requestPointTimeAttribute();
        }
        // If clip distance is zero, use the active view fetch radius instead.
        double maxDistanceFromViewCenter = legend.getClipDistance();
        // A clip distance of 0 means the legend sets no limit. The fetch radius replaces it only
        // when positive, so if both are zero the depth stays zero.
        if (maxDistanceFromViewCenter == 0.0 && view.getFetchRadius() > 0.0) {
            maxDistanceFromViewCenter = view.getFetchRadius();
        }
        String renderMode = renderManager.getRenderMode();
        // A missing render mode is treated as "3d" when the view depth is looked up.
        if (renderMode == null) {
            renderMode = "3d";
        }
        double combinedViewDepth = RenderModes.combineViewDepths(maxDistanceFromViewCenter,
                RenderModes.getRenderModeViewDepth(renderMode));

        // Determine if points need to be loaded. With hidden points, data is only loaded for the measure
        // and place point functions or when the view cursor is visible.
        String activeFunction = renderManager.getActiveFunctionName();
        // A missing function name becomes an empty string, so the prefix tests below are simply
        // false.
        if (activeFunction == null) {
            activeFunction = "";
        }
        boolean isMeasure = activeFunction.startsWith("Measure") || activeFunction.startsWith("PlacePoint");
        boolean isPlaceCursor = renderManager.isViewCursorVisible();
        boolean hidePoints = legend.getHidePoints();
        boolean loadData = false;
        if (isVisible()) {
            if (hidePoints) {
                // With hidden points, data is loaded only for the Measure/PlacePoint functions or
                // when the view cursor is shown.
                loadData = isMeasure || isPlaceCursor;
            } else {
                loadData = true;
            }
        }
        // No tile loading during fast rendering.
        if (renderManager.isFastRender()) {
            loadData = false;
        }
        boolean loadingData = dataModel.isLoadingData();
        Message.print("PointCloudLayer", "Pointcloud render flags: " + "visible=" + isVisible() + ",hide=" + hidePoints
                + ",fastRender=" + renderManager.isFastRender() + ",measure=" + isMeasure + ",canLoadData="
                + loadData + ",loadingData=" + loadingData + ",loadedAllData=" + loadedAllData + ",clipDistance="
                + combinedViewDepth);

        // Build the new tile view.
        ViewProjection fetchProjection = frame.fetchProjection;
        ViewRequest tileView = new ViewRequest(modelMatrix3D, fetchProjection, null, combinedViewDepth,
                2.0, renderManager.getFrameTime(), loadData);
        result.request = tileView;

        // Detect view changes.
        boolean viewChanged = false;
        if (!tileView.isCompatible(lastViewRequest)) {
            viewChanged = true;
        }
        if (visibleTiles.size() == 0) {
            viewChanged = true;
        }
        // Fast rendering with hidden points keeps the previous selection, since nothing would be
        // drawn or loaded for it anyway. This only holds once all data is loaded, because the
        // check below wins.
        if (renderManager.isFastRender() && hidePoints) {
            viewChanged = false;
        }
        // Keep selecting/loading points until all data has been loaded.
        if (!loadedAllData) {
            viewChanged = true;
        }
        // Regenerate the tile selection if the view has changed.
        if (viewChanged) {
            // These lists are cleared under their own locks because other code may read them while
            // a frame is being prepared.
            synchronized (levels) {
                levels.clear();
            }
            synchronized (blockIndices) {
                blockIndices.clear();
            }
            synchronized (pendingTiles) {
                pendingTiles.clear();
            }
            // Fill the tile array for this view, levels/blocks and load-on-demand arrays.
            Message.print("PointCloudLayer", "Finding tiles for view");
            ArrayList<TileIndex> resourcesToLoad = new ArrayList<TileIndex>();
            // The new request is stored before the selection, so the next frame compares itself
            // against this view.
            lastViewRequest = tileView;
            visibleTiles.clear();
            dataModel.getTileIndex().renderView3D(tileView, dataModel.getObjectPool(), levels, blockIndices,
                    resourcesToLoad, visibleTiles);
            // If data loading is disabled, remove the tile lists.
            if (!loadData) {
                levels.clear();
            }
            if (!loadData) {
                blockIndices.clear();
            }
            if (!loadData) {
                resourcesToLoad.clear();
            }
            // Sort the tiles by distance to the view, before loading the resources.
            Collections.sort(resourcesToLoad, new TileLoadSorter(dataModel.getTileIndex(), modelMatrix3D, view
                    .getProjection()));
            // Copy the tiles to load.
            synchronized (pendingTiles) {
                pendingTiles.clear();
                for (TileIndex tile : resourcesToLoad) {
                    pendingTiles.add(tile);
                }
            }
            // The flag is only cleared here, never set. It becomes true only in the unloaded check
            // below, once collectUnloaded finds nothing missing.
            if (pendingTiles.size() > 0 || blockIndices.size() > 0) {
                loadedAllData = false;
            }
            try {
                // Loading is throttled: new requests start only when the model has finished its
                // previous load and the refresh helper reports that dataLoadDelay (1.0 by default)
                // has passed.
                if (!dataModel.isLoadingData() && viewRefresh.isRefreshDue(dataLoadDelay)) {
                    // Check for any required resources that have not been loaded in yet.
                    ArrayList<Level> unloadedLevels = new ArrayList<Level>();
                    ArrayList<BlockIndex> unloadedBlocks = new ArrayList<BlockIndex>();
                    ArrayList<TileIndex> unloadedTiles = new ArrayList<TileIndex>();
                    dataModel.collectUnloaded(levels, blockIndices, pendingTiles, unloadedLevels,
                            unloadedBlocks, unloadedTiles);
                    // No more data to load: queue one last repaint.
                    if (unloadedLevels.size() == 0 && unloadedBlocks.size() == 0 && unloadedTiles.size() == 0) {
                        // The repaint is queued only on the change from "loading" to "all loaded",
                        // so a fully loaded view does not repaint itself in a loop.
                        if (!loadedAllData) {
                            loadedAllData = true;
                            if (this.renderManager != null) {
                                this.renderManager.requestRepaint();
                            }
                        }
                    } else {
                        // Load the missing resources.
                        dataModel.loadData(this, unloadedLevels, unloadedBlocks, unloadedTiles);
                    }
                }
            } catch (Exception e) {
                // Load errors are logged and not rethrown, so the frame is still returned with the
                // current tile selection.
                Message.printError("PointCloudLayer", e, "Error while loading resources");
            }
        }
        // Visible tiles for rendering.
        result.tiles = new ArrayList<>();
        // The request gets its own copy, so clearing visibleTiles in a later frame does not change
        // a request already handed out.
        for (TileIndex tile : visibleTiles) {
            result.tiles.add(tile);
        }

        // Fetch the visible blocks.
        for (TileIndex tile : visibleTiles) {
            ObjectBlock block = (ObjectBlock) tile.getCargo();
            // A cached block can be closed after garbage collection. In that case it is looked up
            // again in the object pool. A tile whose block is not in the pool is skipped for this
            // frame.
            if (block == null || block.isClosed()) {
                // Attach the block from the object pool.
                block = dataModel.getObjectPool().findBlock(tile.getGlobalIndex());
                tile.setCargo(block);
            }
            if (block != null) {
                result.objectBlocks.add(block);
            }
        }

        // This stays true until the unloaded check finds nothing missing, which tells the caller
        // that more data may still arrive.
        result.loadingData = !loadedAllData;

        // Update view statistics.
        statistics.update(result.modelMatrix, result.objectPool.getOrigin(),
                dataModel.getObjectPool().getPackingFormat(), result.objectBlocks, legend, result.view.getProjection());
        return result;
    }

    /**
     * Renders the buffered elements. This method is called after the rendering buffers have been commited by a call to
     * prepareToRender().
     *
     * @param graphics      Active OpenGL rendering context
     * @param renderManager Rendering context manager
     * @param request       Render operation to execute
     */
    @Override
    public void render3D(GLGraphics graphics, ViewRenderManager renderManager, RenderRequest request) {
        if (dataModel.getObjectPool() == null) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (request.objectPool == null) {
            return;
        }
        renderer.render(graphics, renderManager, request, dataModel, highlightVolumes);
    }

    /**
     * Fill a depth buffer using the objects in a render request.
     *
     * @param request  Render request previously generated by prepareToRender()
     * @param dbuffer  Depth buffer to fill
     */
    @Override
    public void fillDepthBuffer(RenderRequest request, DepthBuffer dbuffer) {
        if (dataModel.getObjectPool() == null) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        PointCloudRenderer.fillDepthBuffer(dataModel.getObjectPool().getPackingFormat(), request, dbuffer);
    }

    /**
     * Add Z range data by scanning the pointcloud Z data around the given X/Y position.
     *
     * @param request     Rendering request created by the previous call to prepareToRender()
     * @param viewCellX   X coordinate to test
     * @param viewCellY   Y coordinate to test
     * @param modelZ      Z value in model coordinates
     * @param modelZRange Range of Z values to be updated
     */
    public void addZRangeXY(RenderRequest request, double viewCellX, double viewCellY, double modelZ, Range modelZRange) {
        if (dataModel.getObjectPool() == null) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        PointCloudRenderer.addZRangeXY(dataModel.getObjectPool().getPackingFormat(), request, viewCellX, viewCellY, modelZ, modelZRange);
    }

    /**
     * Invalidate the current view, forcing the tile selection to be rebuilt when the view is next rendered.
     */
    final void invalidateView() {
        lastViewRequest = null;
        if (renderManager != null) {
            renderManager.requestRepaint();
        }
    }

    /**
     * Resets the current tile request when the layer is ready, visible, open, not all data has been loaded and the
     * data model is not loading data.
     */
    final void resetRequestWhenIdle() {
        // The request is only reset while loading is unfinished and the model is idle. A null last
        // request makes the next frame rebuild the tile selection.
        if (!ready) {
            return;
        }
        if (!isVisible()) {
            return;
        }
        if (closed) {
            return;
        }
        if (loadedAllData) {
            return;
        }
        if (dataModel.isLoadingData()) {
            return;
        }
        // Rebuild the data view on the next repaint.
        lastViewRequest = null;
        if (renderManager != null) {
            renderManager.requestRepaint();
        }
    }

    /**
     * Returns the data model used in this layer.
     *
     * @return Data model for this layer
     */
    public PointCloudDataModel getDataModel() {
        return dataModel;
    }

    /**
     * Returns true if this layer contains the specified data model. The two instances are compared by reference.
     *
     * @param dataModel Data model to compare to
     * @return True if the layer contains the data model
     */
    public boolean hasDataModel(PointCloudDataModel dataModel) {
        // Compared by reference: an equal but separate model instance returns false.
        if (this.dataModel == dataModel) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list of highlight volumes. This method may return null if no highlight volume is defined.
     *
     * @return List of highlight volumes for this layer
     */
    public ArrayList<HighlightVolume> getHighlightVolumes() {
        return highlightVolumes;
    }

    /**
     * Sets the highlight volumes to be used when drawing the point cloud. The list is stored directly on the
     * layer.
     *
     * @param volumes Volume parameters to highlight during rendering
     */
    public void setHighlightVolumes(ArrayList<HighlightVolume> volumes) {
        // The caller's list is kept as is, so later changes to it affect the next render. Null
        // means no highlighting.
        highlightVolumes = volumes;
    }

    /**
     * Returns a provider for the loaded blocks of the currently visible tiles, or null if no tile is visible.
     *
     * @return Point cloud provider for the current view
     */
    public PointCloudProvider getVisiblePointCloudDataProvider() {
        // Returns null rather than an empty provider when no tile is visible.
        if (visibleTiles.size() == 0) {
            return null;
        }
        ArrayList<ObjectBlock> blocks = new ArrayList<ObjectBlock>();
        for (TileIndex tile : visibleTiles) {
            // Tiles whose block has not been attached yet are left out.
            if (tile.getCargo() != null) {
                blocks.add((ObjectBlock) tile.getCargo());
            }
        }
        return new ObjectBlockPointCloudProvider(dataModel, blocks);
    }
}
