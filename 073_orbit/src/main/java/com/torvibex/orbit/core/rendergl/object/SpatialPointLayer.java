/*
 * Builds a drawable point layer from one model of a data set and draws each point as a symbol
 * image. The constructor runs initialize once. It loads every object, grows the data bounds, turns
 * each object into a point with a symbol index and groups the points spatially. It then encodes
 * each group as an object block around the bounds' centre and collects the blocks in an object
 * pool. The ready promise is resolved at the end of that work. At draw time, prepareToRender
 * builds the request, render3D lazily builds a texture holding every symbol side by side, and
 * findObjects maps picked indices back to the loaded objects.
 */
package com.torvibex.orbit.core.rendergl.object;

import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.index.PointObject;
import com.torvibex.orbit.core.object.spatial.index.PointSpatialIndex;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.buffer.DepthBuffer;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLTexture;
import com.torvibex.orbit.core.rendergl.graphics.Textures;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.layer.ObjectPool;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.core.rendergl.symbol.Symbol;
import com.torvibex.orbit.core.rendergl.symbol.SymbolLibrary;
import com.torvibex.orbit.core.rendergl.symbol.SymbolMapper;
import com.torvibex.tool.image.util.ImageLoader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * View layer that renders points as image sprites
 */
public final class SpatialPointLayer extends ViewLayer {
    private String resourceName;
    private DataSet dataSet;
    private long modelId;
    private SymbolLibrary symbolLibrary;
    private SymbolMapper symbolMapper;
    private APromise<ViewLayer> readyPromise;
    private CRSSpatialBounds dataBounds;
    /**
     * Every loaded model object in model order; findObjects looks up selected indices in this
     * list, so its order must match the indices given to the points.
     */
    private ArrayList<SpatialInformationObject> objects;
    /**
     * Stays null when the data bounds turn out invalid, because initialize returns before building
     * blocks.
     */
    private ArrayList<ObjectBlock> objectBlocks;
    /**
     * Stays null for invalid bounds as well; getDataBlocks and close allow for that.
     */
    private ObjectPool objectPool;
    private ModifierSet legendParameters;
    private SpatialPointRenderer renderer;
    /**
     * Built on the first render3D after the symbol library is ready, and dropped by resetGL so the
     * next render3D rebuilds it.
     */
    private GLTexture symbolTexture;

    /**
     * All loading happens inside this constructor, so an exception from initialize leaves the
     * ready promise unresolved and propagates to the caller.
     */
    public SpatialPointLayer(String resourceName, DataSet dataSet, long modelId,
                             SymbolLibrary symbolLibrary,
                             SymbolMapper symbolMapper,
                             ModifierSet legendParameters) throws Exception {
        this.resourceName = resourceName;
        this.dataSet = dataSet;
        this.modelId = modelId;
        this.symbolLibrary = symbolLibrary;
        this.symbolMapper = symbolMapper;
        // A null style argument becomes an empty modifier set, so later code can use
        // legendParameters without a null check.
        if (null == legendParameters) legendParameters = new ModifierSet();
        this.legendParameters = legendParameters;
        this.renderer = new SpatialPointRenderer(symbolLibrary, true);
        this.readyPromise = new APromise<ViewLayer>();
        this.initialize();
    }

    private static ArrayList<ObjectPoint> createObjectPoints(
            ArrayList<SpatialInformationObject> objects,
            SymbolLibrary symbolLibrary, SymbolMapper symbolMapper) {

        ArrayList<ObjectPoint> points = new ArrayList<ObjectPoint>(objects.size());

        // The index i is the position in the objects list, not in points, so skipped entries leave
        // gaps and each point still refers back to its source object.
        for(int i = 0; i < objects.size(); i++) {
            SpatialInformationObject info = objects.get(i);
            // The cast throws ClassCastException if a model object holds a spatial object that is
            // not a SpatialPoint; objects without a spatial object are skipped.
            SpatialPoint spatialObject = (SpatialPoint)info.getSpatialObject();
            if(spatialObject == null) {
                continue;
            }
            // Without a mapper every point uses the first symbol.
            int symbolIndex = 0;
            if(symbolMapper != null) {
                symbolIndex = symbolMapper.mapObjectToSymbolIndex(info, symbolLibrary);
                // The mapper result must lie in [0, symbol count); for example, a library of 4
                // symbols accepts 0 to 3, and a result of 4 aborts loading with this exception.
                if(symbolIndex < 0 || symbolIndex >= symbolLibrary.getSymbols().length) {
                    throw new RuntimeException("SpatialPointLayer : Symbol mapper " +
                            symbolMapper + " returned invalid index " + symbolIndex +
                            " for " + symbolLibrary.getSymbols().length + " symbols");
                }
            }

            // Only the first coordinate of the spatial point is used as its position.
            OPoint3D p = OPoint3D.fromCoordinate(spatialObject.getCoordinate(0), false);
            points.add(new ObjectPoint(i, p, symbolIndex));
        }

        return points;
    }

    private static ArrayList<ArrayList<ObjectPoint>> groupPoints(
            ArrayList<ObjectPoint> points, int maxPerGroup) {

        ArrayList<PointObject> pointObjects = new ArrayList<PointObject>(points.size());

        //first use a point based spatial index to split up the objects into
        //to groups that are not too large and are (spatially) accurate
        for( int i = 0; i < points.size(); i++ ) {
            // The index stored here is the position in the points list, which the loop below uses
            // to map each indexed object back to its ObjectPoint.
            pointObjects.add(new PointObject(i, points.get(i).getPoint()));
        }
        // The index is built with a fixed capacity argument of 1024.
        PointSpatialIndex index = PointSpatialIndex.create(pointObjects, 1024);
        ArrayList<ArrayList<PointObject>> groups = index.getGroups();

        ArrayList<ArrayList<ObjectPoint>> pointGroups =
                new ArrayList<ArrayList<ObjectPoint>>();

        // Each index group becomes one list of ObjectPoints, keeping the index's order within the
        // group.
        for( ArrayList<PointObject> pointObjGroup : groups ) {
            ArrayList<ObjectPoint> pointGroup =
                    new ArrayList<ObjectPoint>(pointObjGroup.size());
            for( PointObject obj : pointObjGroup ) {
                pointGroup.add( points.get(obj.getIndex()) );
            }
            pointGroups.add(pointGroup);
        }

        return pointGroups;
    }

    private SpatialPointLayer initialize() throws Exception {
        // The data set's CRS labels both the bounds and the object pool, and the pool shares its
        // origin with the encoded blocks.
        String crs = this.dataSet.getDataSetDescription().getCRS();
        // The bounds start empty and grow with the bounds of each object added in the loop below.
        this.dataBounds = new CRSSpatialBounds(crs, new SpatialBounds());

        //get objects
        Model model = ModelMerger.createModel(dataSet, modelId);
        this.objects = new ArrayList<SpatialInformationObject>(model.getObjectCount());
        for(int i = 0; i < model.getObjectCount(); i++) {
            SpatialInformationObject object = model.getObject(i);
            objects.add(object);
            dataBounds.getBounds().add(object.getSpatialObjectBounds());
        }

        Message.print("SpatialPointLayer", "CRS is " + crs);
        Message.print("SpatialPointLayer", "Spatial bounds are " + dataBounds.getBounds());
        Message.print("SpatialPointLayer", "Found " + objects.size() + " objects");

        //handle invalid bounds
        if(!dataBounds.getBounds().isValid()) {
            this.readyPromise.resolve(this);
            return this;
        }

        //generate point blocks
        OPoint3D dataOrigin = dataBounds.getBounds().getCenterPoint3D();
        Message.print("SpatialPointLayer", "Data origin is " + dataOrigin);

        ArrayList<ObjectPoint> points = createObjectPoints(objects, symbolLibrary, symbolMapper);
        Message.print("SpatialPointLayer", "Created " + points.size() + " points");

        int MAX_POINTS_PER_GROUP = 1024;
        ArrayList<ArrayList<ObjectPoint>> groups = groupPoints(points, MAX_POINTS_PER_GROUP);
        Message.print("SpatialPointLayer", "Split into " + groups.size() + " groups (max " + MAX_POINTS_PER_GROUP + ")");

        Message.print("SpatialPointLayer", "Average of " + (objects.size() / groups.size()) + " points per group");

        this.objectBlocks = new ArrayList<ObjectBlock>();
        // The group's position in the list is passed as the block's number.
        for(int i = 0; i < groups.size(); i++) {
            ArrayList<ObjectPoint> group = groups.get(i);
            // Each group becomes one object block, built around the shared data origin.
            ObjectBlock objectBlock = SpatialPointRenderer.createObjectBlock(i, group, dataOrigin);
            objectBlocks.add(objectBlock);
        }
        Message.print("SpatialPointLayer", "Encoded points into object blocks");

        //generate object pool
        int contentFlags = 99073;
        int recordSize = ObjectFormat.getObjectSize(contentFlags);
        // The record size comes from the same content flags given to the pool, so the record
        // layout matches the flags.
        this.objectPool = new ObjectPool(crs, dataOrigin, contentFlags, recordSize);
        for(ObjectBlock block : this.objectBlocks) {
            this.objectPool.addBlock(block);
        }
        Message.print("SpatialPointLayer", "Created object pool");

        //prepare crs
        CRSFactory2.prepareForArea(this.dataBounds.getCRS(),
                this.dataBounds.getBounds().getRectangle(),
                this.resourceName
        );

        // Resolved synchronously, so the promise is already resolved when the constructor returns.
        this.readyPromise.resolve(this);
        return this;
    }


    @Override
    public final APromise<ViewLayer> isReady() {
        return this.readyPromise;
    }

    @Override
    public final void close(GLGraphics graphics) {
        // The renderer is closed once and then nulled, so a second close skips it.
        if(this.renderer != null) {
            this.renderer.close(graphics);
            this.renderer = null;
        }
        // The objects list is always set by initialize before any early return, so it needs no
        // null check here.
        this.objects.clear();
        if(this.objectBlocks != null) {
            this.objectBlocks.clear();
        }
        // With the pool gone, getDataBlocks returns an empty list after close.
        this.objectPool = null;
    }

    @Override
    public final String getResourceName() {
        return this.resourceName;
    }

    @Override
    public final DataContentType getDataContentType() {
        return DataContentTypes.VECTOR_POINT;
    }

    @Override
    public final CRSSpatialBounds getDataBounds() {
        return this.dataBounds;
    }

    @Override
    public final ArrayList<DataBlock> getDataBlocks() {
        // Covers both invalid bounds at load time and a closed layer.
        if(this.objectPool == null) {
            return new ArrayList<DataBlock>();
        }
        return this.objectPool.listDataBlocks();
    }

    @Override
    public final void doGarbageCollect(ViewRenderManager viewRenderManager) {
    }

    /**
     * Get the parameters for styling
     * @return Styling parameters
     */
    public final ModifierSet getLegendParameters() {
        // Returns a copy made by ModifierSet.copy rather than the stored set itself.
        return this.legendParameters.copy();
    }

    /**
     * Set the styling parameter for the view
     * layer
     * @param parameters New style parameters
     */
    public final void setLegendParameters(ModifierSet parameters) {
        // Stores a copy of the argument, so a null argument throws NullPointerException.
        this.legendParameters = parameters.copy();
    }

    @Override
    public final void resetGL(GLGraphics graphics) {
        this.renderer.resetGL(graphics);
        // The texture is only forgotten here, and render3D recreates it from the symbol library.
        this.symbolTexture = null;
    }

    @Override
    public final RenderRequest prepareToRender(FrameDefinition frameDefinition,
                                               GLGraphics graphics,
                                               ViewRenderManager viewRenderManager,
                                               ViewDefinition view,
                                               Transform3D objectTransform) {

        RenderRequest request = new RenderRequest();
        request.view = view;
        request.objectPool = this.objectPool;
        request.modifiers = this.legendParameters;
        // The block list starts empty; with invalid bounds the renderer is not called and the
        // request goes out in this state.
        request.objectBlocks = new ArrayList<ObjectBlock>();
        // 2D layers set zMode to 2 on the request; otherwise it keeps its default.
        if(this.is2D()) {
            request.zMode = 2;
        }

        if(this.dataBounds.getBounds().isValid()) {
            this.renderer.prepareToRender(frameDefinition, graphics, viewRenderManager, request);
        }

        return request;
    }

    @Override
    public final void render3D(GLGraphics graphics,
                               ViewRenderManager viewRenderManager,
                               RenderRequest request) {

        //check if visible
        if(!this.isVisible()) return;

        //check if there is data
        if(!this.dataBounds.getBounds().isValid()) {
            // Also guards the symbol texture setup, which has nothing to draw for a layer without
            // valid data.
            return;
        }

        //make sure there is a symbol texture
        if(this.symbolTexture == null) {
            // If the symbols are not ready yet, the frame draws nothing, and the next render3D
            // tries again because symbolTexture is still null.
            if(!this.symbolLibrary.isReady()) {
                return;
            }
            Symbol[] symbols = this.symbolLibrary.getSymbols();
            int symbolSize = this.symbolLibrary.getSymbolSize();
            // Symbols sit in one row, each symbolSize square; for example, 8 symbols of 32 pixels
            // give a 256x32 texture.
            int textureWidth = symbols.length * symbolSize;
            Message.print("SpatialPointLayer", "Creating texture of size " + textureWidth + "x" + symbolSize);
            GLTexture texture = graphics.createTexture("SymbolLibrary:" + this.symbolLibrary.getName(),
                    textureWidth, symbolSize, 4);
            graphics.bindTexture(1001, texture);
            // Storage for the whole row is allocated first with no pixel data, and each symbol is
            // then copied into its own slot.
            graphics.texImage2D(1001, 0, 301, textureWidth, symbolSize, 0, 301, 401, null);

            //copy each symbol image into its own slot of the texture
            for(int i = 0; i < symbols.length; i++) {
                Symbol symbol = symbols[i];
                ImageLoader image = symbol.getImage();
                if(!image.isLoaded()) {
                    // Every symbol image must already be loaded once the library is ready;
                    // otherwise texture creation fails with this exception.
                    throw new RuntimeException("SpatialPointLayer : The symbol image has not been loaded");
                }
                // Symbol i starts at x = i * symbolSize; with 32-pixel symbols, symbol 3 covers x
                // 96 to 127.
                Rectangle rect = new Rectangle(i * symbolSize, 0, symbolSize, symbolSize);
                graphics.texSubImage2D(1001, 0, rect.x, rect.y, rect.width, rect.height, 301, 401, image);
            }
            Message.print("SpatialPointLayer", "Created texture");
            this.symbolTexture = texture;
        }

        //bind symbol texture
        Textures.bindTexture(graphics,
                0, this.symbolTexture,
                false, true);

        //Enable the offset
        graphics.enable(1401);
        // The layer's 2D depth offset is passed as both polygon offset arguments for this draw.
        graphics.polygonOffset(this.getDepthOffset2D(), this.getDepthOffset2D());

        //render object
        this.renderer.render(graphics, viewRenderManager, request);

        //reset Z offset
        graphics.polygonOffset(0, 0);
        // The offset and the enabled state are reset after drawing, so later draws start with a
        // zero offset.
        graphics.disable(1401);
    }

    @Override
    public final void fillDepthBuffer(RenderRequest request, DepthBuffer depthBuffer) {
        SpatialPointRenderer.writeDepth(request, depthBuffer);
    }

    @Override
    public final void getObjectNormals(RenderRequest request, int startX, int startY, ArrayList<OLine3D> normals) {
        //NOP
    }

    @Override
    public final ArrayList<DataSetObject> findObjects(RenderRequest request, Rectangle selectRect) {
        try {

            // A TreeSet drops duplicate indices and sorts them, so the result lists each object
            // once and in model order.
            TreeSet<Integer> indices = new TreeSet<Integer>();
            SpatialPointRenderer.collectVisibleSymbols(request, selectRect, indices);

            ModelDefinition modelDefinition = this.dataSet.getModelDefinition(modelId);
            ArrayList<DataSetObject> selectedobjects = new ArrayList<DataSetObject>();
            for(Integer index : indices) {
                selectedobjects.add(new DataSetObject(
                        this.dataSet,
                        modelDefinition,
                        objects.get(index)));
            }

            return selectedobjects;
        }
        catch(Exception e) {
            Message.printError("SpatialPointLayer", e, "Error while finding objects");
            // Any failure, including an index outside the objects list, is logged and reported as
            // null rather than as an empty list.
            return null;
        }
    }

}
