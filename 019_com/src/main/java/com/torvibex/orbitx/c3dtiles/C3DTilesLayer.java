package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.rendergl.DataBlock;
import com.torvibex.orbit.core.rendergl.FrameDefinition;
import com.torvibex.orbit.core.rendergl.ViewRenderManager;
import com.torvibex.orbit.core.rendergl.data.DataModelBlock;
import com.torvibex.orbit.core.rendergl.data.DataSpatialIndex;
import com.torvibex.orbit.core.rendergl.data.ViewRequest;
import com.torvibex.orbit.core.rendergl.graphics.GLGraphics;
import com.torvibex.orbit.core.rendergl.graphics.GLMatrix;
import com.torvibex.orbit.core.rendergl.layer.RenderRequest;
import com.torvibex.orbit.core.rendergl.layer.ViewLayer;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.gltf.GLTFRenderer;
import com.torvibex.orbitx.gltf.MeshRenderProgram;
import com.torvibex.orbitx.i3s.DataLoader;
import com.torvibex.orbitx.i3s.DataLoaderFileSystem;
import com.torvibex.orbitx.i3s.DataLoaderSLPK;
import com.torvibex.orbitx.i3s.DataLoaderSceneServer;
import com.torvibex.orbitx.i3s.SceneLayer;
import com.torvibex.orbitx.i3s.SceneNode;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.counter.Counter;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.resource.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * 3D Tileset layer.
 *
 */
public final class C3DTilesLayer extends ViewLayer {

    // The default ECEF CRS is WGS84 (in case other CRS's are missing)
    public static final String DEFAULT_ECEF_CRS = "4978";

    // The tileset types
    public static final int TYPE_3DTILES = 0;
    /**
     * The type is chosen only from the file extension in the constructor: .slpk,
     * 3dSceneLayer.json.gz and .i3s give TYPE_I3S, and every other accepted file gives
     * TYPE_3DTILES.
     */
    public static final int TYPE_I3S = 1;

    // The tileset source file path
    private String path;

    // The original CRS found in the source file
    private String originalFileCRS;

    // The CRS of spatial objects in this layer
    // (a local metric CRS is created during loading if the original CRS is geocentric or not metric)
    private String fileCRS;

    // The tileset type (type 3D tiles or I3S)
    private int type;

    // The tileset configuration (in the .ini file)
    private Properties configuration;

    // The sceneLayer (I3S)
    private SceneLayer sceneLayerI3S;

    // The tile set
    private TileSet tileSet;

    // The data spatial index
    private DataSpatialIndex spatialIndex;

    // The ignore root transform flag
    private boolean ignoreRootTransform;

    // The transparency of the layer
    private double transparency;

    /* The ready promise */
    private APromise<ViewLayer> ready;

    // The list of render programs for models
    private IntegerMap<MeshRenderProgram> renderPrograms;

    // The render manager
    private ViewRenderManager renderManager;

    /**
     * Checks if this layer can open the file specified.
     *
     * @param file
     * @return
     */
    public static boolean canOpen(String file) {

        // A null name is rejected. Any ".json" file is accepted, so this check cannot tell a
        // tileset JSON from other JSON.
        if (file == null) {

            return false;
        }

        // Check the file extension

        if (Strings.endsWith(file, ".3dtiles")) {

            return true;
        }

        if (Strings.endsWith(file, ".w3sm")) {

            return true;
        }

        if (Strings.endsWith(file, ".json")) {

            return true;
        }

        if (Strings.endsWith(file, ".slpk")) {

            return true;
        }

        if (Strings.endsWith(file, "3dSceneLayer.json.gz")) {

            return true;
        }

        if (Strings.endsWith(file, ".i3s")) {

            return true;
        }

        return false;
    }

    /**
     * Creates the layer (reads data).
     *
     * @param file
     * @param renderManager
     * @throws Exception
     */
    public C3DTilesLayer(String file, ViewRenderManager renderManager) throws Exception {

        // Set the file

        this.path = file;

        // Set the render manager

        this.renderManager = renderManager;

        // Detect the type

        this.type = TYPE_3DTILES;

        // These extensions must stay in step with canOpen and with the loader choice in load(). An
        // accepted extension missing here is read as a 3D Tiles JSON file.
        if (Strings.endsWith(path, ".slpk")) {

            this.type = TYPE_I3S;
        }

        if (Strings.endsWith(path, "3dSceneLayer.json.gz")) {

            this.type = TYPE_I3S;
        }

        if (Strings.endsWith(path, ".i3s")) {

            this.type = TYPE_I3S;
        }

        // Clear the entities

        this.originalFileCRS = null;
        this.fileCRS = null;
        this.configuration = null;
        this.sceneLayerI3S = null;
        this.tileSet = null;
        this.spatialIndex = null;

        // Clear the file parameters

        this.ignoreRootTransform = false;
        this.transparency = 0.0;

        // Set the ready state

        this.ready = null;

        // Create the promise

        this.ready = new APromise<>();

        // Create the list of render programs (for models)

        this.renderPrograms = new IntegerMap<>();

        // Read data

        load();
    }

    /**
     * The ready flag (supports async).
     *
     * @return
     */
    @Override
    public final APromise<ViewLayer> isReady() {

        return this.ready;
    }

    /**
     * Returns the location of the tileset, from the bounds centered of the top-level tile.
     *
     * @param tilesetKey
     * @param tilesetCRS
     * @param tilesetTransform
     * @return
     */
    private static OPoint3D peekLocation(DataKey tilesetKey, String tilesetCRS, Transform3D tilesetTransform) {

        // Uses the first "root" child that has a supported bounding volume with valid bounds. The
        // centre of those bounds is then mapped by that tile's own transform.
        for (DataKey childKey : tilesetKey.getChildren("root")) {

            // Read the tile transform (usually defined at the tile level)

            Transform3D tileTransform = Transform3D.fromColumnMajor(childKey.getChildDoubleValues("transform"));

            // A tile without a "transform" entry is treated as having the identity transform.
            if (tileTransform == null) {

                tileTransform = new Transform3D();
            }

            // Tiles may have multiple boundingVolumes of different types
            // In order, only boundingVolumes we support to get the location of the data.

            for (DataKey boundingVolumeKey : childKey.getChildren("boundingVolume")) {

                // Unsupported volume types come back as null and invalid bounds are skipped, so
                // the next bounding volume is tried.
                Volume volume = VolumeFactory.create(boundingVolumeKey);

                if (volume != null) {

                    SpatialBounds bounds = volume.getSpatialBounds(tilesetTransform, tilesetCRS);

                    if (bounds.isValid()) {

                        return tileTransform.transform2I(bounds.getCenterPoint3D());
                    }
                }
            }

        }

        // Error

        Message.print("C3DTilesLayer", "Peek location not found in JSON:");

        tilesetKey.print();

        // Null means no usable root bounds were found. load() then passes this null on as the
        // location.
        return null;
    }

    /**
     * Loads (reads data).
     *
     * @throws Exception
     */
    private C3DTilesLayer load() throws Exception {

        try {
            Message.print("C3DTilesLayer", "Reading 3D tileset file '" + path + "'");

            // Read the CRS from .ord metadata file (if any)

            this.fileCRS = ResourceCRS.getResourceCRSAsync(FileSystem.replaceExtension(path, "ord")).waitFor();

            Message.print("C3DTilesLayer", "The tileset CRS is " + fileCRS);

            // Read the file configuration file .ini (if any)

            this.configuration = Resources.getProperties(FileSystem.replaceExtension(path, "ini"));

            // A missing .ini becomes an empty Properties, so every getProperty below falls back to
            // its default.
            if (this.configuration == null) {

                this.configuration = new Properties();
            }

            Message.print("C3DTilesLayer", "The tileset configuration is " + this.configuration);

            // Read the file transform from the configuration

            double tx = Double.parseDouble(this.configuration.getProperty("translation.x", "0.0"));
            double ty = Double.parseDouble(this.configuration.getProperty("translation.y", "0.0"));
            double tz = Double.parseDouble(this.configuration.getProperty("translation.z", "0.0"));

            Transform3D fileTransform = Transform3D.createTranslation(tx, ty, tz);

            Message.print("C3DTilesLayer", "The tileset transform is " + tx + "," + ty + "," + tz);

            // Read the tile set (JSON or I3S)

            OPoint3D location;

            DataKey tilesetKey;

            if (this.type == TYPE_I3S) {

                Message.print("C3DTilesLayer", "Reading I3S scene layer data");

                // Create a data loader over the data source

                DataLoader loader = null;

                // The order matters. .slpk uses the package loader and .i3s uses the scene server
                // at the configured "url" (empty when missing). Any other I3S path, such as
                // 3dSceneLayer.json.gz, falls through to the file system loader.
                if (Strings.endsWith(this.path, ".slpk")) {

                    loader = new DataLoaderSLPK(this.path);
                }

                if (Strings.endsWith(this.path, ".i3s")) {

                    // Get the access key (not set up yet)

                    HTTPDownloader accessKey = null;

                    // Setup the API to read from the scene server

                    String urlAPI = this.configuration.getProperty("url", "");

                    loader = new DataLoaderSceneServer(accessKey, urlAPI);
                }

                if (loader == null) {

                    loader = new DataLoaderFileSystem(this.path);
                }

                // Load the file

                this.sceneLayerI3S = SceneLayer.loadFile(loader, null);

                SceneNode rootNode = this.sceneLayerI3S.getRootNode();

                // Get the location

                location = rootNode.getBoundsCenter();

                // Convert the I3S scene layer to a 3D tileset

                tilesetKey = new DataKey("", "");

                // Create the root tile

                DataKey rootKey = tilesetKey.addChild(new DataKey("root", ""));

                // Set the content

                DataKey contentKey = rootKey.addChild(new DataKey("content", ""));

                // Set the root URL

                contentKey.addChild(new DataKey("url", rootNode.getId()));

                // Set the CRS (if missing)

                if (this.fileCRS == null) {

                    this.fileCRS = this.sceneLayerI3S.getCRS();
                }
            }
            else {

                Message.print("C3DTilesLayer", "Reading 3D-tile tileset data");

                // Read JSON from file

                byte[] binary = FileSystem.readFile(FileSystem.replaceExtension(this.path, "json"));

                byte[] bytes = Tile.decodeRawFileData(binary);

                String json = Strings.bytesToString(bytes, 0, bytes.length, "UTF-8");

                // Parse the JSON

                tilesetKey = JSON.decode(json);

                // Peek at the content of the tile set (assume they are below fileCRS)

                location = peekLocation(tilesetKey, this.fileCRS, fileTransform);
            }

            // No CRS ?

            if (this.fileCRS == null) {

                this.fileCRS = DEFAULT_ECEF_CRS;
            }

            // Create a local CRS in case the file CRS is geocentric or not metric

            boolean createMetricCRS = false;

            if (!CRS.isMetricCRS(this.fileCRS)) {

                createMetricCRS = true;
            }

            CRS currentCRS = CRS.getCRS(this.fileCRS);

            if (currentCRS.isGeoCentric()) {

                createMetricCRS = true;
            }

            Message.print("C3DTilesLayer", "Create local CRS? " + createMetricCRS);

            // Save the original file CRS before replacement

            this.originalFileCRS = this.fileCRS;

            // Replace the file CRS if local CRS requested

            if (createMetricCRS) {

                // Get the location of the dataset, in WGS84

                OPoint3D wgs84Location = CRSTransform.transformPoint(location, this.fileCRS, "4326");

                // Create the local meter-based CRS at location

                String metricCRS = LocalGeoGraphicPlane.createMetricCRS("4326", wgs84Location.getCoordinate());

                Message.print("C3DTilesLayer", "Created local CRS '" + metricCRS + "' transform at location " + location + " in CRS " + this.fileCRS);

                Message.print("C3DTilesLayer", "WGS84 lon " + wgs84Location.getX() + ", lat " + wgs84Location.getY() + ", z " + wgs84Location.getZ());

                // Create a transform to the local metric CRS

                Transform3D metricTransform = CRSTransform.createTransform3D(this.fileCRS, location, metricCRS);

                Message.print("C3DTilesLayer", "Local transform is " + metricTransform);

                // Connect source to target transforms

                fileTransform = fileTransform.concat(metricTransform);

                // Use the new metric CRS for the fileCRS

                this.fileCRS = metricCRS;
            }

            // Read the _ignoreRootTransform from the configuration

            this.ignoreRootTransform = false;

            String found = this.configuration.getProperty("ignore.root.transform", null);

            if (found != null) {

                this.ignoreRootTransform = Strings.equalsIgnoreCase(found, "true");
            }
            else {

                // Special case: by default the root transform is ignored for 3D Web Scene Model .w3sm files

                this.ignoreRootTransform = Strings.endsWith(this.path, ".w3sm");
            }

            Message.print("C3DTilesLayer", "Ignore the root transform? " + this.ignoreRootTransform);

            // Create the tile set

            Message.print("C3DTilesLayer", "Creating tileset");

            // Created only after fileCRS and fileTransform are final, since both are passed in
            // here.
            this.tileSet = new TileSet(this, null, this.path, tilesetKey, this.fileCRS, fileTransform);

            // Read the geometric error scale factor

            double geometricErrorScaleFactor = Double.parseDouble(this.configuration.getProperty("geometric.error.scale.factor", "1.0"));

            // The scale factor defaults to 1.0 when the key is missing. A non-numeric value throws
            // and rejects the ready promise.
            this.tileSet.setErrorScaleFactor(geometricErrorScaleFactor);

            Message.print("C3DTilesLayer", "The geometric error scale factor is " + geometricErrorScaleFactor);

            // Read the disable-multi-resolution option

            boolean disableMultiResolution = false;

            found = this.configuration.getProperty("disable.multi.resolution", "false");

            // Only "true", in any letter case, disables multi-resolution. Any other value leaves
            // it enabled.
            if (Strings.equalsIgnoreCase(found, "true")) {

                disableMultiResolution = true;
            }

            this.tileSet.setDisableMultiResolution(disableMultiResolution);

            Message.print("C3DTilesLayer", "The disable-multi-resolution configuration is " + disableMultiResolution);

            // Prepare the spatial index

            this.spatialIndex = new DataSpatialIndex(this.tileSet, null);

            // Prepare the CRS factory for the area of the tileset

            CRSFactory2.prepareForArea(this.tileSet.getCRS(), this.tileSet.getRootTile().getSpatialBounds().getRectangle(), this.path);

            // Request a repaint (if any renderer)

            if (this.renderManager != null) {

                this.renderManager.requestRepaint();
            }

            // Set ready state

            this.ready.resolve(this);

        }
        catch (Exception e) {

            // Any failure is logged and rejects the promise instead of propagating. Fields set
            // after the failing step stay null.
            Message.printError("C3DTilesLayer", e, "Error reading data!");

            // Set ready state (rejected)

            this.ready.reject(this);
        }

        return this;
    }

    /**
     * Returns the type (TYPE_3DTILES or TYPE_I3S).
     *
     * @return
     */
    public final int getType() {

        return this.type;
    }

    /**
     * Returns the I3S scene layer (or NULL if the type is not TYPE_I3S).
     *
     * @return
     */
    public final SceneLayer getSceneLayerI3S() {

        return this.sceneLayerI3S;
    }

    /**
     * Returns the tile set of this layer.
     *
     * @return
     */
    public final TileSet getTileSet() {

        return this.tileSet;
    }

    /**
     * Returns the file configuration. This contains the contents of the .ini file.
     *
     * @return
     */
    public final Properties getConfiguration() {

        return this.configuration;
    }

    /**
     * Returns the IgnoreRootTransform flag (if true, the root transform should not be applied, to correctly display the data).
     *
     * @return
     */
    public final boolean isIgnoreRootTransform() {

        return this.ignoreRootTransform;
    }

    /**
     * Returns the original file CRS (found in the source file).
     *
     * @return
     */
    public final String getOriginalFileCRS() {

        return this.originalFileCRS;
    }

    /**
     * Returns the CRS code of spatial objects in this layer.
     *
     * @return
     */
    public final String getFileCRS() {

        return this.fileCRS;
    }

    /**
     * Returns the render manager.
     *
     * @return
     */
    final ViewRenderManager getRenderManager() {

        return this.renderManager;
    }

    /**
     * Returns the list of render programs.
     *
     * @return
     */
    final IntegerMap<MeshRenderProgram> getRenderPrograms() {

        return this.renderPrograms;
    }

    /**
     * Returns the transparency (0.0 = opaque, 1.0 = full transparent).
     *
     * @return
     */
    public final double getTransparency() {

        return this.transparency;
    }

    /**
     * Sets the transparency (0.0 = opaque, 1.0 = full transparent).
     *
     * @param transparency
     */
    public final void setTransparency(double transparency) {

        this.transparency = transparency;
    }

    /**
     * Closes the layer.
     *
     */
    public final void close(GLGraphics g) {

        Message.print("C3DTilesLayer", "Closing 3D tileset file '" + this.path + "'");

        // Close the tileset

        if (this.tileSet != null) {

            // tileSet is set to null so that resetGL and prepareToRender skip it afterwards. A
            // second close only logs.
            this.tileSet.close(g);

            this.tileSet = null;
        }

        // Close all render programs

        int[] keys = this.renderPrograms.getKeys();

        for (int key : keys) {

            MeshRenderProgram renderProgram = this.renderPrograms.get(key);

            renderProgram.close();
        }

        // Clear the list of render programs

        this.renderPrograms.clear();
    }

    /**
     * The name of this resource (typically a file name)
     *
     * @return
     */
    public final String getResourceName() {

        return this.path;
    }

    /**
     * The type of content managed by this layer.
     *
     * @return
     */
    @Override
    public final DataContentType getDataContentType() {

        // Return the content type of the data supported by this layer

        if (this.type == TYPE_I3S) {

            // I3S content reports the scene layer's type. Everything else is reported as TIN.
            return this.sceneLayerI3S.getDataContentType();
        }

        return DataContentTypes.TIN;
    }

    /**
     * Returns the total bounds of spatial data in this layer, in CRS of the layer.
     *
     * @return
     */
    @Override
    public final CRSSpatialBounds getDataBounds() {

        return this.tileSet.getSpatialBounds();
    }

    /**
     * Returns the list of managed data blocks (always empty).
     *
     * @return
     */
    public final ArrayList<DataBlock> getDataBlocks() {

        // Returns a new empty list on every call.
        ArrayList<DataBlock> blocks = new ArrayList<>();

        return blocks;
    }

    /**
     * Does garbage collection (i.e. remove unused data from resources).
     *
     * @param manager
     */
    public final void doGarbageCollect(ViewRenderManager manager) {

        // TODO
    }

    /**
     * Reset all GL objects (lost when GL context is lost).
     *
     * @param g
     */
    public final void resetGL(GLGraphics g) {

        if (this.tileSet != null) {

            // Only the root tile is reset. Nothing happens after close or after a failed load.
            this.tileSet.getRootTile().resetGL(g);
        }
    }

    /**
     * Prepare rendering and return the (non blocking) render request.
     *
     * @param renderDefinition
     * @param graphics
     * @param manager
     * @param view
     * @param viewFrustum
     * @return
     */
    public final RenderRequest prepareToRender(FrameDefinition renderDefinition, GLGraphics graphics, ViewRenderManager manager, ViewDefinition view, Transform3D viewFrustum) {

        // Setup the request

        C3DTilesRenderRequest request = new C3DTilesRenderRequest();

        request.view = view;
        request.objectBlocks = new ArrayList<>();

        // Set the render matrix (Identity if no root)

        request.modelMatrix = (this.tileSet == null ? GLMatrix.create() : GLMatrix.fromTransform(this.tileSet.getRootTile().getTransform()));

        // Set the view matrix

        request.viewMatrix = ViewRenderManager.createViewMatrix(view.getProjection());

        // Set the render manager

        this.renderManager = manager;

        // Setup the counters (loading data, and loaded count)

        Counter stillLoading = new Counter(0, 1);

        // stillLoading counts tiles in the tree that are still loading, including any started
        // below. loadingCount feeds loadedCount, which is only used for logging.
        Counter loadingCount = new Counter(0, 1);

        // Creates a render request for this layer.

        if (isVisible() && (this.spatialIndex != null) && (this.tileSet != null)) {

            // Get the target CRS for rendering

            String targetCRS = this.fileCRS;
            String sourceCRS = view.getCRS();

            Transform3D transform = null;

            // With the same CRS on both sides (ignoring case), the transform stays null. Otherwise
            // it is built at the projection origin expressed in the layer CRS.
            if (!Strings.equalsIgnoreCase(sourceCRS, targetCRS)) {

                // Build a transform from source to target CRS

                OPoint3D referencePoint = view.getProjection().getOrigin();  // This is the projection origin, not the camera location

                OPoint3D locationInTargetCRS = CRSTransform.transformPoint(referencePoint, sourceCRS, targetCRS);

                transform = CRSTransform.createTransform3D(targetCRS, locationInTargetCRS, sourceCRS);
            }

            // Fetch the tiles for rendering

            ViewProjection projection = renderDefinition.fetchProjection;

            if (TileSet.DEBUG) {

                Message.print("C3DTilesLayer", "Fetching 3D tiles '" + this.path + "' for view " + projection);
            }

            // Create the viewRequest (zero resolution)

            ViewRequest viewRequest = new ViewRequest(transform, projection, 0.0, manager.getFrameTime());

            this.spatialIndex.renderView3D(viewRequest, request.loadingTiles, request.visibleTiles);

            if (TileSet.DEBUG) {

                Message.print("C3DTilesLayer", "Rendering " + request.visibleTiles.size() + " tiles");
            }

            if (TileSet.DEBUG) {

                Message.print("C3DTilesLayer", "Loading " + request.loadingTiles.size() + " tiles");
            }

            // Request to start loading one item

            // Get the number of loading tiles in the tree (includes all siblings)

            this.tileSet.getRootTile().countLoadingTiles(stillLoading, loadingCount);

            // Get the number of tiles to load (at most 1)

            if (stillLoading.get() < 2) {

                int maxLoadingCount = Numbers.minInt(request.loadingTiles.size(), 1);

                // In case of fast render, don't start loading

                if (manager.isFastRender()) {

                    maxLoadingCount = 0;
                }

                // Start to load the first tiles

                if (maxLoadingCount > 0) {

                    // Sort the list of tiles to load

                    Collections.sort(request.loadingTiles, new LoadSorter(view));

                    // Load the first tiles

                    for (int index = 0; index < maxLoadingCount; index++) {

                        Tile tile = (Tile) request.loadingTiles.get(index);

                        Message.print("C3DTilesLayer", "Loading tile '" + tile.getPath() + "'");

                        // The counter is bumped before the load starts, so loadingData reports
                        // true for this frame.
                        stillLoading.next();

                        try {

                            // A tile that fails to start loading is logged and does not stop the
                            // frame.
                            tile.readContentNonBlocking();
                        }
                        catch (Exception e) {

                            Message.printError("C3DTilesLayer", e, "Error while loading tile content");
                        }
                    }
                }
            }

            // Report the min-max range on all visible models

            request.customNearFar = new Range();

            for (DataModelBlock block : request.visibleTiles) {

                Tile tile = (Tile) block;

                TileContentFormat content = tile.getContent();

                if (content != null) {

                    if (content.canRender()) {

                        SpatialBounds originalBounds = tile.getSpatialBounds();

                        SpatialBounds bounds = originalBounds.transformToCRS(this.fileCRS, view.getCRS());

                        request.customNearFar.addRange(Range.getNearFarRangeZ(OBounds3D.fromBounds(bounds), 0, 0.0, view));
                    }
                }
            }

            // Adapt the range

            request.customNearFar.scaleMax(1.1);
        }

        // True whenever any tile is still loading, including one started in this call.
        request.loadingData = stillLoading.get() > 0;
        request.loadedCount = loadingCount.get();

        return request;
    }

    /**
     * Returns true if the view render mode is supported by this layer.
     *
     * @param manager
     * @return
     */
    private static boolean isRenderModeSupported(ViewRenderManager manager) {

        String renderMode = manager.getRenderMode();

        // A null render mode counts as "3d". Only "3d" and "2d" are accepted, in any letter case.
        if (renderMode == null) {

            renderMode = "3d";
        }

        if (Strings.equalsIgnoreCase(renderMode, "3d")) {

            return true;
        }

        if (Strings.equalsIgnoreCase(renderMode, "2d")) {

            return true;
        }

        // Rendering not supported

        return false;
    }

    /**
     * Renders the 3D object.
     *
     * @param g
     * @param manager
     * @param request
     */
    public final void render3D(GLGraphics g, ViewRenderManager manager, RenderRequest request) {

        // Check visible

        if (!isVisible()) {

            if (TileSet.DEBUG) {

                Message.print("C3DTilesLayer", "C3DTileSet layer not visible");
            }

            return;
        }

        // Check render mode

        if (!isRenderModeSupported(manager)) {

            if (TileSet.DEBUG) {

                Message.print("C3DTilesLayer", "C3DTileSet layer rendering not allowed");
            }

            return;
        }

        // Cast the request

        C3DTilesRenderRequest c3dRequest = (C3DTilesRenderRequest) request;

        // Compute the sum of visible tiles content in bytes

        double visibleSize = 0.0;

        for (DataModelBlock block : c3dRequest.visibleTiles) {

            Tile tile = (Tile) block;

            visibleSize += tile.getContentSize();
        }

        // Sizes are used only for the log line, in megabytes with one decimal. For example,
        // 3,145,728 bytes shows as "3.0".
        String visibleSizeString = Numbers.doubleToString(visibleSize / 1024.0 / 1024.0, 1);

        // Compute the sum of tile-set (root tile) content in bytes

        double totalContentSize = (this.tileSet == null ? 0.0 : this.tileSet.getRootTile().getTotalContentSize());

        String totalContentSizeString = Numbers.doubleToString(totalContentSize / 1024.0 / 1024.0, 1);

        Message.print("C3DTilesLayer",

                "Rendering 3D tiles layer '" + FileSystem.getName(this.path, true) + "', "
                        + c3dRequest.visibleTiles.size() + " tiles visible (" + visibleSizeString + " mb), "
                        + "loading " + c3dRequest.loadingTiles.size() + ", "
                        + "loaded " + c3dRequest.loadedCount + " (" + totalContentSizeString + " mb)"
        );

        // Render visible tiles

        for (DataModelBlock block : c3dRequest.visibleTiles) {

            Tile tile = (Tile) block;

            if (TileSet.DEBUG) {

                Message.print("C3DTilesLayer", "Rendering tile '" + tile.getPath() + "' (" + tile.getContentFileName() + ")");
            }

            // Check rendering

            TileContentFormat content = tile.getContent();

            if (content != null) {

                if (content.canRender()) {

                    GLTFRenderer renderer = content.getGLTFRenderer();

                    // Content can be renderable yet have no GLTF renderer; such tiles are skipped.
                    if (renderer != null) {

                        renderer.render(g, manager, c3dRequest, this.transparency);
                    }
                    else {

                        if (TileSet.DEBUG) { Message.print("C3DTilesLayer", "No GLTF renderer for tile content"); }
                    }
                }
            }
            else {

                // Tiles with no content URL carry no content, so only tiles that have a URL but no
                // loaded content are warned about.
                if (tile.getContentURL() != null) {

                    Message.printWarning("C3DTilesLayer", "No content for rendering tile '" + tile.getPath() + "', contentURL '" + tile.getContentURL() + "'");
                }
            }
        }
    }

    /**
     * Collects all mesh normals in given (world) space, within the given range.
     *
     * @param request
     * @param startX
     * @param startY
     * @param normals
     */
    public final void getObjectNormals(RenderRequest request, int startX, int startY, ArrayList<OLine3D> normals) {

        // Check visible

        if (!isVisible()) {

            // Layer not visible

            return;
        }

        // Check render mode

        if (!isRenderModeSupported(this.renderManager)) {

            return;
        }

        Message.print("C3DTilesLayer", "Finding mesh intersections for layer '" + this.path + "'");

        C3DTilesRenderRequest c3dRequest = (C3DTilesRenderRequest) request;

        // Collect the normals

        for (DataModelBlock block : c3dRequest.visibleTiles) {

            Tile tile = (Tile) block;

            TileContentFormat content = tile.getContent();

            if (content != null) {

                if (content.canRender()) {

                    GLTFRenderer renderer = content.getGLTFRenderer();

                    if (renderer != null) {

                        // The list is only appended to, so the size difference gives the number of
                        // normals found for this tile alone.
                        int originalCount = normals.size();

                        renderer.getMeshNormals(request, startX, startY, normals);

                        int newCount = normals.size() - originalCount;

                        if (newCount > 0) {

                            Message.print("C3DTilesLayer", "Found " + newCount + " mesh intersections for tile '" + tile.getContentFileName() + "'");
                        }
                    }
                }
            }
        }
    }

}
