/*
 * Draws a vector data model as a view layer. prepareToRender collects the blocks of the model in
 * view, starts background reads for the missing ones, builds object pools once per loaded block
 * and prepares the triangle and point renderers. render3D then draws the pools of each block and
 * adds hotspots. The load state moves to loading when reads start, to loaded once nothing is
 * missing or pending, and to failed when a read or a preparation throws. loadingBlocks, locked on
 * itself, keeps any block from being read twice. doGarbageCollect releases blocks not accessed
 * within BLOCK_LIFETIME, and resetGL and close drop the GL resources.
 */
package com.torvibex.orbit.core.rendergl.vector;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ParameterUnits;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.symbol.SymbolLibrary;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.object.SpatialPointRenderer;
import com.torvibex.orbit.core.rendergl.object.SpatialTriangleRenderer;
import com.torvibex.tool.Times;
import com.torvibex.tool.image.util.ImageLoaderBufferedImage;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A view layer drawing the objects of a vector data model with the colors and symbols of its
 * legend: areas as fill triangles with outlines, lines as line triangles, points as symbols.
 * The blocks of the model in view are read in the background and turned into object pools.
 */
public final class VectorLayer extends ViewLayer {

    /** Load states: all data in view loaded, loading, failed. */
    public static final int LOAD_STATE_LOADED = 1;
    public static final int LOAD_STATE_LOADING = 2;
    public static final int LOAD_STATE_FAILED = 3;

    /** Seconds after which blocks not drawn are released. */
    private static final double BLOCK_LIFETIME = 60.0;

    private final VectorDataModel dataModel;
    private final SymbolLibrary symbolLibrary;
    /**
     * May be null; every lookup checks for that.
     */
    private final TreeMap<String, Object> configuration;
    /**
     * Defaults to true unless the configuration holds a value other than Boolean.TRUE.
     */
    private boolean useDepthRendering;
    private double clipDistance;
    private DisplayHotspotHandler hotspotHandler;
    /**
     * Written both on the render thread and by the block-reading threads.
     */
    private int loadState;

    /**
     * Holds the ids of blocks being read, or an empty string while a model without blocks is read
     * as a whole.
     */
    private final TreeSet<String> loadingBlocks = new TreeSet<String>();
    private SpatialTriangleRenderer triangleRenderer;
    private SpatialPointRenderer pointRenderer;
    /**
     * Built lazily in renderPoints from the whole symbol library; resetGL and close clear it.
     */
    private GLTexture symbolTexture;

    /**
     * Creates a vector layer.
     * @param dataModel the vector data model
     * @param symbolLibrary symbol library of the points, or null for the one of the data set
     * @param configuration configuration of the data set (ViewLayer.CONFIG_...)
     */
    public VectorLayer(VectorDataModel dataModel, SymbolLibrary symbolLibrary, TreeMap<String, Object> configuration) {
        this.dataModel = dataModel;
        // The fallback may also be null; then no point pools are built and no points are drawn.
        this.symbolLibrary = symbolLibrary != null ? symbolLibrary : dataModel.getDataSet().getSymbolLibrary();
        this.configuration = configuration;
        Object depth = configuration == null ? null : configuration.get(CONFIG_USE_DEPTH_RENDERING);
        // A missing key means true, and any value other than Boolean.TRUE means false.
        this.useDepthRendering = depth == null || Boolean.TRUE.equals(depth);
        this.clipDistance = 0.0;
        // Stays loading until a prepare finds nothing missing and nothing pending.
        this.loadState = LOAD_STATE_LOADING;
        LegendSetup legend = dataModel.getLegend();
        if (legend != null) {
            // The legend's modifiers receive their parameter descriptions before createPools looks
            // them up.
            legend.getModifierSet().setParameterDescriptions(legend.getRenderer().getParameterManager());
        }
    }

    public VectorDataModel getVectorDataModel() {
        return dataModel;
    }

    public boolean hasDataModel(VectorDataModel model) {
        return dataModel == model;
    }

    public void setUseDepthRendering(boolean useDepthRendering) {
        this.useDepthRendering = useDepthRendering;
    }

    /**
     * Tells if the layer is drawn for the web viewer (WebGL), from the configuration.
     */
    public boolean getUseWebGL() {
        // Only an exact Boolean.TRUE under this literal key counts.
        return configuration != null && Boolean.TRUE.equals(configuration.get("configUseWebGL"));
    }

    /**
     * Sets the distance beyond which objects are not drawn (0 for none).
     */
    public void setClipDistance(double clipDistance) {
        this.clipDistance = clipDistance;
    }

    public void setHotspotHandler(DisplayHotspotHandler hotspotHandler) {
        this.hotspotHandler = hotspotHandler;
    }

    /**
     * Returns LOAD_STATE_LOADED, LOAD_STATE_LOADING or LOAD_STATE_FAILED.
     */
    public int getLoadState() {
        return loadState;
    }

    /**
     * Returns the attribute names of the model, as "set.attribute".
     */
    public ArrayList<String> getAttributeDefinitions() {
        ArrayList<String> names = new ArrayList<String>();
        ModelDefinition definition = dataModel.getModelDefinition();
        for (AttributeSetDefinition set : definition.listAttributeSets()) {
            for (AttributeDefinition attribute : set.list()) {
                names.add(set.getName() + "." + attribute.getName());
            }
        }
        return names;
    }

    /**
     * Returns the loaded objects whose attribute ("set.attribute") passes an operator with
     * values (AttributeValue operators).
     */
    public ArrayList<DataSetObject> findByAttribute(String attributeName, String[] values, String operator) throws Exception {
        ArrayList<DataSetObject> found = new ArrayList<DataSetObject>();
        // Splits at the first dot: "roads.type" gives set "roads" and attribute "type", "a.b.c"
        // gives "a" and "b.c", and a name without a dot is looked up with a null set.
        int dot = attributeName.indexOf('.');
        String setName = dot < 0 ? null : attributeName.substring(0, dot);
        String name = dot < 0 ? attributeName : attributeName.substring(dot + 1);
        // Only blocks in memory are searched, so the result depends on what has been loaded and
        // not yet purged.
        for (VectorBlock block : listLoadedBlocks()) {
            MemoryDataSet dataSet = dataModel.asDataSet(block.data);
            for (int i = 0; i < block.data.getObjectCount(); i++) {
                SpatialInformationObject object = block.data.getObject(i);
                Object value = object.getNamedAttributeValue(dataSet, block.data.getDefinition(), setName, name);
                if (AttributeValue.checkOperator(value, operator, values)) {
                    found.add(new DataSetObject(dataSet, block.data.getDefinition(), object));
                }
            }
        }
        return found;
    }

    // Blocks with data
    private ArrayList<VectorBlock> listLoadedBlocks() {
        ArrayList<VectorBlock> blocks = new ArrayList<VectorBlock>();
        // The all-data block comes first if it has data, then every block in the map that has
        // data.
        if (dataModel.getAllData() != null && dataModel.getAllData().data != null) blocks.add(dataModel.getAllData());
        for (VectorBlock block : dataModel.getBlockDataMap().values()) {
            if (block.data != null) blocks.add(block);
        }
        return blocks;
    }

    /*
     * ViewLayer
     */

    @Override
    public String getResourceName() {
        return dataModel.getLabel();
    }

    @Override
    public DataContentType getDataContentType() {
        int type = dataModel.getModelDefinition().getSpatialObjectType();
        // Spatial type 1 maps to points, 5 to lines, and every other type to areas.
        if (type == 1) return DataContentTypes.VECTOR_POINT;
        if (type == 5) return DataContentTypes.VECTOR_LINE;
        return DataContentTypes.VECTOR_AREA;
    }

    @Override
    public CRSSpatialBounds getDataBounds() {
        return dataModel.getDataSet().getDataBounds();
    }

    @Override
    public void doGarbageCollect(ViewRenderManager renderManager) {
        // Blocks last accessed more than 60 seconds ago are released; prepareToRender refreshes
        // the access time of every block it draws.
        int count = dataModel.purgeBlockData(Times.currentTime() - BLOCK_LIFETIME);
        if (count > 0) Message.print("VectorLayer", "Released " + count + " blocks of '" + getResourceName() + "'");
    }

    @Override
    public void resetGL(GLGraphics gl) {
        if (triangleRenderer != null) triangleRenderer.resetGL(gl);
        if (pointRenderer != null) pointRenderer.resetGL(gl);
        // The texture reference is only cleared here, so the next renderPoints builds a new one.
        symbolTexture = null;
    }

    @Override
    public void close(GLGraphics gl) {
        if (triangleRenderer != null) triangleRenderer.close(gl);
        if (pointRenderer != null) pointRenderer.close(gl);
        if (symbolTexture != null) symbolTexture.close();
        triangleRenderer = null;
        pointRenderer = null;
        symbolTexture = null;
    }

    @Override
    public RenderRequest prepareToRender(FrameDefinition frameDef, GLGraphics gl, ViewRenderManager renderManager,
            ViewDefinition viewDef, Transform3D worldTransform) {
        VectorRenderRequest request = new VectorRenderRequest();
        request.view = viewDef;
        request.frameView = frameDef == null ? null : frameDef.view;
        request.dataSets = new ArrayList<MemoryDataSet>();
        CRS crs = viewDef.getCRS() == null ? null : CRS.findCRS(viewDef.getCRS());
        // The 3D z mode is used when depth rendering is on, the CRS is geocentric or the layer is
        // not 2D; otherwise the ground mode is used.
        request.zMode = (useDepthRendering || (crs != null && crs.isGeoCentric()) || !is2D())
                ? RenderRequest.Z_MODE_3D : RenderRequest.Z_MODE_GROUND;
        try {
            ArrayList<VectorBlock> blocks = new ArrayList<VectorBlock>();
            // Fills blocks with the blocks in view and returns whether any of them is missing.
            boolean missing = dataModel.getBlocksForView(viewDef, blocks, getDataBounds());
            if (missing) loadMissingBlocks(viewDef, renderManager);
            else if (loadingBlocks.isEmpty() && loadState != LOAD_STATE_FAILED) loadState = LOAD_STATE_LOADED;
            double now = Times.currentTime();
            for (VectorBlock block : blocks) {
                if (block.loading || block.data == null) continue;
                // Refreshing the access time keeps drawn blocks from being purged by
                // doGarbageCollect.
                block.accessTime = now;
                createPools(block);
                request.dataSets.add(dataModel.asDataSet(block.data));
            }
            request.loadingData = missing;
            request.blocks = blocks;
        } catch (Exception e) {
            // On failure the renderers are still prepared, and the request is returned with
            // whatever fields were already set.
            loadState = LOAD_STATE_FAILED;
            Message.printError("VectorLayer", e, "Error while preparing vector layer '" + getResourceName() + "'");
        }
        // Created on first use with empty arguments; close clears it so the next prepare recreates
        // it.
        if (triangleRenderer == null) triangleRenderer = new SpatialTriangleRenderer(false, new ArrayList<>(), new ModifierSet());
        triangleRenderer.prepareToRender(frameDef, gl, renderManager, request);
        // The point renderer is prepared only for point models that have a symbol library.
        if (symbolLibrary != null && getDataContentType() == DataContentTypes.VECTOR_POINT) {
            if (pointRenderer == null) pointRenderer = new SpatialPointRenderer(null, false);
            pointRenderer.prepareToRender(frameDef, gl, renderManager, request);
        }
        return request;
    }

    // Read the blocks in view that are not loaded, in the background
    private void loadMissingBlocks(final ViewDefinition view, final ViewRenderManager renderManager) throws Exception {
        // Set before the pending check, so the state reads loading even when every block is
        // already being read.
        loadState = LOAD_STATE_LOADING;
        // A null list means the model has no blocks and its data is read as a whole.
        final ArrayList<String> blockIds = dataModel.getDataSet().getDataSet().hasModelBlocks(dataModel.getModelId())
                ? dataModel.getDataSet().getDataSet().listModelBlocks(dataModel.getModelId(), view, getDataBounds())
                : null;
        synchronized (loadingBlocks) {
            if (blockIds == null) {
                // The empty-string marker lets only one whole-model read run at a time.
                if (!loadingBlocks.add("")) return;
            } else {
                // Drops ids already loaded or already pending; for the others, add() in the
                // predicate marks them pending in the same pass under the lock.
                blockIds.removeIf(id -> dataModel.getBlockData(id) != null || !loadingBlocks.add(id));
                if (blockIds.isEmpty()) return;
            }
        }
        // Each call starts its own daemon thread, so pending reads do not keep the JVM alive.
        Thread loader = new Thread("VectorLayer:" + getResourceName()) {
            @Override
            public void run() {
                try {
                    if (blockIds == null) {
                        dataModel.readAllData();
                    } else {
                        for (String blockId : blockIds) {
                            // The block gets its CRS and data and is marked not loading before it
                            // is stored, so the render pass never meets it half filled.
                            VectorBlock block = new VectorBlock(blockId, null, Times.currentTime());
                            block.dataCRS = dataModel.getDataSet().getObjectCRS();
                            block.data = dataModel.readBlockData(blockId);
                            block.loading = false;
                            dataModel.setBlockData(blockId, block);
                        }
                    }
                } catch (Exception e) {
                    // An exception ends the loop. The ids left unread are still removed from the
                    // pending set below, so a later prepare can request them again.
                    loadState = LOAD_STATE_FAILED;
                    Message.printError("VectorLayer", e, "Error while reading data of '" + getResourceName() + "'");
                }
                synchronized (loadingBlocks) {
                    if (blockIds == null) loadingBlocks.remove("");
                    else loadingBlocks.removeAll(blockIds);
                }
                // A repaint is requested whether or not the read succeeded, so the next frame
                // shows the new blocks or the failed state.
                renderManager.requestRepaint();
            }
        };
        loader.setDaemon(true);
        loader.start();
    }

    // Create the object pools of a block, with the colors and symbols of the legend
    private void createPools(VectorBlock block) {
        // Pools are built once per block; any pool already present means the block is done.
        if (block.glFillTriangles != null || block.glLineTriangles != null || block.glPoints != null) return;
        // The key is the label plus the block id, or the label plus ":all" for the whole-model
        // block.
        String key = getResourceName() + ":" + (block.blockId == null ? "all" : block.blockId);
        OPoint3D origin = dataModel.getDataSet().getDataOrigin();
        ModifierSet modifiers = dataModel.getLegend() == null ? new ModifierSet() : dataModel.getLegend().getModifierSet();
        int type = dataModel.getModelDefinition().getSpatialObjectType();
        if (type == 1) {
            // Point models get only a symbol pool, and no pool at all when there is no symbol
            // library.
            if (symbolLibrary != null) block.glPoints = VectorRendering.createPointPool(block.data, key, origin, modifiers.find("Symbol.Name", null), symbolLibrary);
            return;
        }
        // Only type 6 gets a fill pool; every other type that is not a point gets a line pool
        // colored by the legend's Outline.Color.
        if (type == 6) block.glFillTriangles = VectorRendering.createFillPool(block.data, key, origin, false, modifiers.find("Fill.Color", null));
        block.glLineTriangles = VectorRendering.createLinePool(block.data, key, origin, getLineWidth(), modifiers.find("Outline.Color", null));
    }

    // Line width in pixels, from the outline width of the legend (1 pixel by default)
    private double getLineWidth() {
        LegendSetup legend = dataModel.getLegend();
        Modifier width = legend == null ? null : legend.getModifierSet().find("Outline.Width", null);
        if (width == null) return 1.0;
        // The width is converted to the standard unit and multiplied by the resolution at 96 DPI,
        // with a floor of one pixel; without an Outline.Width modifier the width is 1.
        double meters = ParameterUnits.toStandardUnit(width.unwrapDouble(), width.getValueUnit());
        return Math.max(1.0, meters * ViewDefinition.getResolutionFromDPI(96.0, 0));
    }

    @Override
    public void render3D(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request) {
        // Other request types and hidden layers draw nothing.
        if (!isVisible() || !(request instanceof VectorRenderRequest)) return;
        VectorRenderRequest vectorRequest = (VectorRenderRequest) request;
        if (vectorRequest.blocks == null) return;
        gl.enable(1401);
        for (VectorBlock block : vectorRequest.blocks) {
            if (block.loading || block.data == null) continue;
            if (block.glFillTriangles != null) {
                // The offset steps down by one for lines and by two for points, so at equal depth
                // points are offset nearest the viewer, then lines, then fills.
                gl.polygonOffset(getDepthOffset2D(), getDepthOffset2D());
                renderTriangles(gl, renderManager, request, block.glFillTriangles, 0.0);
            }
            if (block.glLineTriangles != null) {
                gl.polygonOffset(getDepthOffset2D() - 1, getDepthOffset2D() - 1);
                renderTriangles(gl, renderManager, request, block.glLineTriangles, getLineWidth());
            }
            if (block.glPoints != null && pointRenderer != null) {
                gl.polygonOffset(getDepthOffset2D() - 2, getDepthOffset2D() - 2);
                renderPoints(gl, renderManager, request, block.glPoints);
            }
        }
        // The offset is reset so that later drawing is unaffected.
        gl.polygonOffset(0.0f, 0.0f);
        gl.disable(1401);
        if (hotspotHandler != null) {
            try {
                // Hotspots use the data sets collected in prepareToRender; errors are logged and
                // the frame goes on.
                VectorHotspots.addHotspots(hotspotHandler, vectorRequest.dataSets, renderManager, request.view,
                        request.zMode == RenderRequest.Z_MODE_GROUND ? 2 : 0, 0.0, clipDistance, 16);
            } catch (Exception e) {
                Message.printError("VectorLayer", e, "Error while adding hotspots of '" + getResourceName() + "'");
            }
        }
    }

    private void renderTriangles(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request, ObjectPool pool, double lineWidth) {
        triangleRenderer.renderObjectPool(gl, renderManager, pool, request.zMode, request.zValue, request.view,
                request.objectNearFar, pool.listBlocks(), Color.RED, lineWidth, false, clipDistance);
    }

    private void renderPoints(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request, ObjectPool pool) {
        // The same 32-pixel size is used to build the symbol texture and to draw each symbol.
        int symbolSize = 32;
        // The texture is built from all symbols of the library on first use and kept until resetGL
        // or close.
        if (symbolTexture == null) {
            BufferedImage image = VectorRendering.createSymbolTexture(symbolLibrary, symbolSize, 0, Color.BLACK, Color.WHITE);
            symbolTexture = gl.createTexture("SymbolLibrary:" + symbolLibrary.getName(), image.getWidth(), image.getHeight(), 4);
            gl.bindTexture(1001, symbolTexture);
            gl.texImage2D(1001, 0, 301, image.getWidth(), image.getHeight(), 0, 301, 401,
                    new ImageLoaderBufferedImage(image, new Rectangle(0, 0, image.getWidth(), image.getHeight())));
        }
        Textures.bindTexture(gl, 0, symbolTexture, false, true);
        // Draws with the symbol index range from 0 to the library's symbol count, using the size
        // of the symbol texture.
        pointRenderer.renderObjectPool(gl, renderManager, pool, request.zMode, request.zValue, request.view,
                request.objectNearFar, null, symbolSize, symbolSize, 0, symbolLibrary.getSymbolCount(), 0, 1.0, -1, clipDistance);
    }
}
