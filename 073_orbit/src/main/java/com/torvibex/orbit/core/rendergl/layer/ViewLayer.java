package com.torvibex.orbit.core.rendergl.layer;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * Base class for a GIS data view layer. Each implementing class hierarchy understands a specific data format.
 */
public abstract class ViewLayer {

    // Constants for view configuration properties. These might be used to identify information in data set configuration.
    // The CONFIG_DATASET is mandatory to add a valid data set on which to apply configuration. If one of the configuration
    // properties is not provided then the configuration manager will be referenced to return the appropriate global or
    // default value. Each data set type might support more configuration properties than these.
    public static final String CONFIG_DATASET = "configDataSet";
    public static final String CONFIG_VECTOR_DATASET = "configVectorDataSet";
    public static final String CONFIG_USE_VECTOR_DATASET = "configUseVectorDataSet";
    public static final String CONFIG_USE_DEPTH_RENDERING = "configUseDepthRendering";
    public static final String CONFIG_RESOURCE_DESCRIPTOR = "configResourceDescriptor";
    public static final String CONFIG_LEGEND = "configLegend";
    public static final String CONFIG_SYMBOL_LIBRARY = "configSymbolLibrary";
    public static final String CONFIG_MODIFIER_SET_POINT = "configModifierSetPoint";
    public static final String CONFIG_MODIFIER_SET_LINE = "configModifierSetLine";
    public static final String CONFIG_MODIFIER_SET_AREA = "configModifierSetArea";
    public static final String CONFIG_SCALE_LIMIT = "configScaleLimit"; // maximum renderable scale

    /**
     * Layers start visible with no 2D depth offset.
     */
    private boolean visible = true;
    private float depthOffset2D = 0; // set depth offset for layer by default

    /**
     * Private and never reassigned, so isReady always returns this same promise for the life of
     * the layer.
     */
    private APromise<ViewLayer> readyPromise = APromise.promise(this); // resolved when layer completely ready to be rendered
    /**
     * -1 means not yet prepared. The first checkGL call resets the layer unless the GL instance id
     * itself is -1.
     */
    private int glInstanceId = -1; // instance id of GL layer was last prepared on
    /** Data view. */
    private DataSetViewGL dataSetView = null;

    /**
     * By default nothing is released.
     */
    public void close(GLGraphics gl) {
        // nothing by default - define for a layer which has dedicated resources for GL (buffers/textures) in order to release them
    }

    /**
     * Check if this layer has been closed. A layer that keeps no close state is never closed.
     * @return True if closed.
     */
    public boolean isClosed() {
        return false;
    }

    /**
     * Get (a copy of) the legend parameters used to style the layer.
     * @return Legend parameters, or null for a layer styled without them.
     */
    public ModifierSet getLegendParameters() {
        return null;
    }

    /**
     * Set the legend parameters used to style the layer. A layer styled without them keeps its
     * style.
     * @param parameters Legend parameters.
     */
    public void setLegendParameters(ModifierSet parameters) {
    }

    /**
     * Get promise which is resolved when layer is completely ready to be rendered. This might involve the completion
     * of asynchronous downloads for data for instance. The promise is also resolved for a layer which is not visible,
     * to true that it is ready to be rendered at some point later.
     * @return Ready/completion promise.
     */
    public APromise<ViewLayer> isReady() {
        return readyPromise;
    }

    public DataSetViewGL getDataSetView()
    {
        return dataSetView;
    }

    public void setDataSetView(DataSetViewGL dataSetView)
    {
        this.dataSetView = dataSetView;
    }

    /**
     * Get the name for the data resource managed by this layer. For a data set this would be the name of the data set itself.
     * For abstract ranges this would be something like a descriptive name such as 'Earth Terrain'.
     * @return Name for this layer resource.
     */
    public abstract String getResourceName();

    /**
     * Get type of data in layer.
     * @return Data content type.
     */
    public abstract DataContentType getDataContentType();

    /**
     * Get layer data spatial bounds. These bounds have to be consistent with the currently layer spatial data.
     * They represent also the current data bounds rather the configuration range bounds only. If layer has no data at all
     * a null bounds will be returned.
     * @return Layer spatial bounds (or null if none).
     */
    public abstract CRSSpatialBounds getDataBounds();

    /**
     * Check if this layer is a 2D layer with Z=0. Even if the data has 3D geometry, if the Z range is zero then this is a 2D layer
     * for most purposes.
     * @return True if a 2D layer.
     */
    public boolean is2D()
    {
        // Get data bounds.
        CRSSpatialBounds dataBounds = getDataBounds();
        // A layer with no data, or with invalid bounds, counts as not 2D.
        if (dataBounds==null) return false;

        // Check range bounds.
        if (!dataBounds.getBounds().isValid()) return false;
        // Both Z bounds must be exactly zero. A flat layer lying at Z=5 has no Z range but is not
        // treated as 2D.
        return ((dataBounds.getBounds().getMinZ()==0)&&(dataBounds.getBounds().getMaxZ()==0));
    }

    /**
     * Get layer data load size in bytes. This will be zero if the layer data does not require importing.
     * For a layer which requires importing it should throw an exception if the layer is not currently in
     * a usable state.
     * @return Data size in bytes.
     */
    public long getDataLoadSize()
    {
        return 0;
    }

    /**
     * Get data blocks for garbage collection management. At least one data block is always required. It points
     * to the block manager instance that holds the resources for the layer. Extra data blocks can be returned if
     * other GPU tracker instances are involved.
     * @return List of data blocks.
     */
    public ArrayList<DataBlock> getDataBlocks()
    {
        // A new empty list on each call, so callers may change it without affecting the layer.
        return new ArrayList<>(0);
    }

    /**
     * Do garbage collection.
     * @param vrm Render manager of the map.
     */
    public abstract void doGarbageCollect(ViewRenderManager vrm);

    /**
     * Get child layers. Types with child layers include aggregation and meta layers.
     * @return Child layers (or empty if none).
     */
    public ViewLayer[] getChildLayers()
    {
        // A new empty array on each call; no child layers by default.
        return new ViewLayer[0];
    }

    /**
     * Check if this layer is in the visible state.
     * @return True if layer is currently visible.
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Set the visible state of this layer.
     * @param visibility True if layer should be visible.
     */
    public void setVisible(boolean visibility) {
        this.visible = visibility;
    }

    /**
     * Returns whether layer transparency should be enabled (generally meaning 2D rendering with transparent). Default implementation returns false.
     * @return Whether layer should be rendered with transparency.
     */
    public boolean hasTransparency() {
        return false;
    }

    public float getDepthOffset2D() {
        return depthOffset2D;
    }

    public void setDepthOffset2D(float depthOffset2D) {
        this.depthOffset2D = depthOffset2D;
    }

    /**
     * Get CRS to display the layer data in.
     * @return CRS code.
     */
    public String getDisplayCRS() {
        // The bounds are dereferenced without a check, so this needs getDataBounds to be non-null,
        // meaning the layer must have data.
        return getDataBounds().getCRS();
    }

    /**
     * Checks that layer GL state is currently correct. This must be called before any rendering method of this layer
     * if GL instance might have changed.
     * @param gl GL graphics.
     */
    public void checkGL(GLGraphics gl) {
        // Reset runs before the new id is recorded, so if resetGL throws, the id stays stale and
        // the next call retries the reset.
        if( gl.getInstanceId() != glInstanceId ) {
            Message.print("ViewLayer", "GL reset of view layer '" + getResourceName() + "' from " + glInstanceId + " to " + gl.getInstanceId());
            resetGL(gl);
            glInstanceId = gl.getInstanceId();
        }
    }

    /**
     * Reset all GL state for the layer. The layer will be re-initialised upon the next render call.
     * @param gl GL
     */
    public void resetGL(GLGraphics gl) {
        // by default this does nothing - define for layers which have GL resources which should be reset to force a data to GL refresh
    }

    /**
     * Prepare to render the layer - this might include fetching and preparing data for rendering and which will be drawn with
     * the specified settings, and which will be done at the specified time. Specifically this should request checks with the render
     * manager to ensure data of this layer is present in the buffers.
     * If there is nothing to render/layer is not ready (but will be later) this will return 'null' as a signal to the
     * layer manager to refresh the view in the near future. In between time nothing will be rendered for this layer.
     *
     * @param frameDef Frame definition
     * @param gl GL graphics.
     * @param renderManager Render manager.
     * @param viewDef View definition.
     * @param worldTransform World transform between view and world - this must be used for all rendering / geometry fetching.
     * @return Render request to service the required render passes, or 'null' if layer not/no longer renderable.
     */
    public abstract RenderRequest prepareToRender(FrameDefinition frameDef, GLGraphics gl, ViewRenderManager renderManager, ViewDefinition viewDef, Transform3D worldTransform);

    /**
     * Renders this view layer onto the passed GL as per defined render request. For an opaque layer this will be applied
     * first before the depth buffer is cleared, and will be appropriate for rendering things such as background layers.
     * @param gl GL graphics.
     * @param renderManager Render manager.
     * @param request Layer render request.
     */
    public void renderBackground3D(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request) {
    }

    /**
     * Renders this view layer onto the passed GL as per defined render request. This will apply for the main opaque face of the layer.
     * @param gl GL graphics.
     * @param renderManager Render manager.
     * @param request Layer render request.
     */
    public void render3D(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request) {
    }

    /**
     * Renders this view layer onto the passed GL as per defined render request. This will be applied as per the main
     * face of the layer, but always rendered last. This would apply for any layer which might want to render additional
     * floating objects - such as text labels
     * @param gl GL graphics.
     * @param renderManager Render manager.
     * @param request Layer render request.
     */
    public void renderForeground3D(GLGraphics gl, ViewRenderManager renderManager, RenderRequest request) {
    }

    /**
     * Renders this view layer onto the passed GL2D as per defined render request. This will apply for the content overlayed on the 2D view. The input
     * graphics 2D objects is configured with it's clipping to the viewport of the map contents.
     * @param gl 2D graphics.
     * @param renderManager Render manager.
     * @param request Layer render request.
     */
    public void render2D(Graphics2D gl, ViewRenderManager renderManager, RenderRequest request) {
    }

    /**
     * Fill depth information about a layer in the passed GL depth buffer. This attaches a range of depth values to geometry IDs for
     * the geometry contained in the layer. This is used for further unprojective position determination and labelling purposes.
     * @param request Layer render request.
     * @param depthBuffer Depth buffer to fill.
     */
    public void fillDepthBuffer(RenderRequest request, DepthBuffer depthBuffer) {
    }

    /**
     * Collect extrusion/normal render info in the passed list. Layers which do not generate/require normals should not implement this method.
     * @param request Layer render request.
     * @param startX Screen x of the pointer.
     * @param startY Screen y of the pointer.
     * @param normals Info to collect.
     */
    public void getObjectNormals(RenderRequest request, int startX, int startY, ArrayList<OLine3D> normals) {
    }

    /**
     * Finds all objects within the data set view that have placed in the given box.
     * @param request Layer render request.
     * @param box Screen box.
     * @return A list of data set objects
     */
    public ArrayList<DataSetObject> findObjects(RenderRequest request, Rectangle box) {
        // The default is null, not an empty list, so callers must handle null.
        return null;
    }

    /**
     * Finds all map objects within the given box.
     * @param request Layer render request.
     * @param box Screen box.
     * @return A list of map objects
     */
    public ArrayList<MapObjectReference> findMapObjects(RenderRequest request, Rectangle box) {
        // Null by default, as with findObjects.
        return null;
    }

    /**
     * Add Z range of layer data for the given position in XY space. If no Z info present then the passed range will not be affected.
     * @param request Layer render request.
     * @param px X position.
     * @param py Y position.
     * @param size Size of the area around the position.
     * @param zRange Range to extend.
     */
    public void addZRangeXY(RenderRequest request,double px,double py,double size,Range zRange) {
    }

}
