package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.HasXYZ;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.surface.ObjectColorSpace;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudLayer;
import com.torvibex.orbitx.pointcloud.datatype.PointCloudViewRenderer;
import com.torvibex.orbitx.pointcloud.datatype.render.PointCloudStyle;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.orbit.PointCloudDataSet;
import com.torvibex.orbitx.pointcloud.tool.classification.ListClassifications;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Color attribute formula push point color to the point cloud !
 *
 */
public final class ColorCalculator extends AttributeFormula {
    /**
     * Coordinate system in which points are defined
     */
    private String sourceCrs;

    /**
     * The CRS here must be metric.<br>
     * Shading algorithm needs this, its distances are expressed in meters.
     */
    private String metricCrs;

    /**
     * Light direction used for shading, null when not shading.
     */
    private OPoint3D lightDirection;

    /**
     * Classification colors table.
     */
    private TreeMap<Integer, Integer> classificationColors;

    /**
     * Default color value
     */
    private AttributeValue defaultColor;

    /**
     * Attribute used by this formula
     */
    private PointAttribute colorAttribute;

    /**
     * Coordinate system transform.
     */
    private CRSTransform crsTransform;

    /**
     * Rendering parameters.
     */
    private PointCloudLayer.RenderParameters renderParameters;

    /**
     * Reads the current level
     */
    private PointCloudReaderMR levelReader;

    /**
     * Level managed by this instance.
     */
    private int level;

    /**
     * Total point count of the level.
     */
    private long levelPointCount;

    /**
     * The tile grid of the current level.
     */
    private Grid3D tileGrid;

    /**
     * Store last tile used. This is used to clear the below arrays when a new tile is used.
     */
    private TileIndex lastTile;

    /**
     * Array of cloud points in current tile.<br>
     * Reset when user move to another tile.<br>
     * These points are not in the same coordinate system as the point cloud: they have been transformed to the metric
     * system !
     */
    private ArrayList<OPoint3D> tilePoints;

    /**
     * Array of cloud points.
     */
    private ArrayList<CloudPoint> cloudPoints;

    /**
     * Reused buffer for faster coordinate transform.
     */
    private Coord3dDouble scratchPoint;

    /**
     * Array used to find orthogonal plane.
     */
    private ArrayList<OPoint3D> neighbours;

    /**
     * Array used to find orthogonal plane.
     */
    private ArrayList<HasXYZ> neighbourhood;

    /**
     * Do intensities exist on this point cloud ?
     */
    private boolean hasIntensity;

    /**
     * True if the level does have a classification on each point and {@link #classificationColors} is not null<br>
     * It means that classification is assigned to points
     */
    private boolean hasClassification;

    /**
     * This attribute read request.
     */
    private ReadRequest readRequest;

    /**
     * Object model definition, reusable, it is better to create such object once.
     */
    private ModelDefinition modelDefinition;

    /**
     * Used to evaluate the render color, all modifiers will use this object.
     */
    private SpatialInformationObject spatialObject;

    /**
     * Private: instances are only built by createColorAttributeFile. The classification table is
     * read once here; when it is null, classification coloring stays off for every level.
     */
    private ColorCalculator(String sourceCRS, String metricCRS, OPoint3D lightDirection,
                            PointCloudLayer.RenderParameters renderParameters, String classificationFileName, int renderColor) throws Exception {
        this.sourceCrs = sourceCRS;
        this.metricCrs = null; // set in prepareFor(), once the file bounds are known
        this.lightDirection = lightDirection;
        this.renderParameters = renderParameters;
        if (this.renderParameters != null) {
            this.renderParameters.print();
        }
        this.classificationColors = ListClassifications.readClassificationColorsFile(classificationFileName);
        if (classificationColors != null) {
            Message.print("ColorCalculator", "Classification colors : " + classificationColors.size());
        }

        this.defaultColor = AttributeValue.createColor(renderColor);
        // The attribute's own default is defaultColor, so a point left at the default and the
        // attribute default always agree.
        this.colorAttribute = new PointAttribute(StandardAttributes.COLOR.getName(), StandardAttributes.COLOR.getDescription(), defaultColor.getType(), defaultColor);

        this.crsTransform = null;
        this.levelReader = null;
        this.level = 0;
        this.levelPointCount = 0L;
        this.tileGrid = null;
        this.lastTile = null;
        // These buffers are allocated once and only cleared per level or tile, so the per-point
        // path does not create new lists for them.
        this.tilePoints = new ArrayList<>();
        this.cloudPoints = new ArrayList<>();
        this.scratchPoint = new Coord3dDouble(0.0, 0.0, 0.0);
        this.neighbours = new ArrayList<>();
        this.neighbourhood = new ArrayList<>();

        this.hasIntensity = false;
        this.hasClassification = false;
        this.readRequest = null;
        this.modelDefinition = null;
        this.spatialObject = null;
    }

    /**
     * Get parameters of this formula. (Parameter here is a point attribute)
     *
     * @return Parameter
     */
    @Override
    public PointAttribute getFormulaAttribute() {
        return colorAttribute;
    }

    /**
     * Get default value when there is an error.
     *
     * @return Default value
     */
    @Override
    public AttributeValue getDefaultAttributeValue() {
        return defaultColor;
    }

    /**
     * Warns formula that all points will be processed in a specific level ranges.
     *
     * @param pointCloudReader Point cloud reader.
     * @param level     Level.
     * @throws Exception Error while preparing the level.
     */
    @Override
    public void prepareFor(PointCloudReaderMR pointCloudReader, int level) throws Exception {
        // Level 0 must be prepared before any other level: crsTransform, metricCrs, readRequest,
        // modelDefinition and spatialObject are only created in the level 0 branch below, and
        // getFormulaValue uses all of them. Reads go through this level-clipped reader; grid and
        // point count come from the full reader.
        this.levelReader = pointCloudReader.clipToLevelRange(level, 1);
        this.level = level;
        this.levelPointCount = pointCloudReader.getLevelPointCount(level);

        // clear tile points
        this.lastTile = null;
        // The tile cache is reset per level, because tile indexes of another level must never hit
        // the cached points and the tile grid is replaced just below.
        this.tilePoints.clear();
        this.cloudPoints.clear();
        this.tileGrid = pointCloudReader.getLevelTileGrid(level);

        // level 0 initializes the shared rendering state
        if (this.level == 0) {

            // only warn if the file already has color
            boolean hasColor = levelReader.hasPointData(StandardAttributes.COLOR.getName());
            if (hasColor) {
                Message.printWarning("ColorCalculator", "This pointcloud already has a color channel");
            }

            SpatialBounds fileBounds = levelReader.getLevelPointBounds(0);

            // set the 'renderParameters' range.
            fileBounds.transform(crsTransform, false);
            if (renderParameters != null) {
                // A fixed static range takes precedence over the file range, so files colored with
                // the same parameters share one height-to-color mapping.
                if (renderParameters.hasFixedStaticHeightRange()) {
                    renderParameters.getHeightRange().setMin(renderParameters.getStaticHeightRange().getMin());
                    renderParameters.getHeightRange().setMax(renderParameters.getStaticHeightRange().getMax());
                    Message.print("ColorCalculator", "Using custom global height range " + renderParameters.getHeightRange());
                }
                else {
                    renderParameters.getHeightRange().setMin(fileBounds.getMinZ());
                    renderParameters.getHeightRange().setMax(fileBounds.getMaxZ());
                    Message.print("ColorCalculator", "Using file global height range " + renderParameters.getHeightRange());
                }
                // The color table is prepared only after the height range has been set.
                PointCloudViewRenderer.prepareColorTable(renderParameters);
            }

            // Local metric plane centered on the file bounds, so the shading margin and neighbour
            // radii used per point are in meters.
            if (metricCrs == null) {
                // create the metric CRS around the center of the file bounds
                metricCrs = LocalGeoGraphicPlane.createMetricCRS(sourceCrs, fileBounds.getCenter3D());
            }
            crsTransform = new CRSTransform(sourceCrs, metricCrs);
            if (renderParameters != null) {
                // hasIntensity also decides whether the read request built below asks for
                // intensity, whichever range is used.
                hasIntensity = levelReader.hasPointData(StandardAttributes.INTENSITY.getName());
                if (renderParameters.hasFixedStaticIntensityRange()) {
                    renderParameters.getIntensityRange().setMin(renderParameters.getStaticIntensityRange().getMin());
                    renderParameters.getIntensityRange().setMax(renderParameters.getStaticIntensityRange().getMax());
                    Message.print("ColorCalculator", "Using custom global intensity range " + renderParameters.getIntensityRange());
                }
                else {
                    if (hasIntensity) {
                        renderParameters.getIntensityRange().setMin(levelReader.getMinAttributeValue(StandardAttributes.INTENSITY).asDouble());
                    }
                    if (hasIntensity) {
                        renderParameters.getIntensityRange().setMax(levelReader.getMaxAttributeValue(StandardAttributes.INTENSITY).asDouble());
                    }
                    Message.print("ColorCalculator", "Using file global intensity range " + renderParameters.getIntensityRange());
                }
            }

            // prepare rendering, reuse helpers
            this.readRequest = ReadRequest.create(false, hasIntensity, false, 0);
            this.modelDefinition = PointCloudDataSet.createModelDefinition(levelReader);
            this.spatialObject = PointCloudDataSet.createObject(new CloudPoint(), readRequest, modelDefinition);
            if (classificationColors != null) {
                // Classification coloring needs both a loaded color table and a classification
                // channel in the file; otherwise hasClassification stays false and the table is
                // never consulted.
                this.hasClassification = levelReader.hasPointData(StandardAttributes.CLASSIFICATION.getName());
                if (hasClassification) {
                    readRequest.addExtraAttribute(StandardAttributes.CLASSIFICATION.getName());
                }
                Message.print("ColorCalculator", "Classification? " + hasClassification);
            }
        }
    }

    /**
     * If this method returns true, the next 'getFormulaValue()' methods will actually read point geometry.
     *
     * @return True if formula needs geometry.
     */
    @Override
    public boolean needsGeometry() {
        return true;
    }

    /**
     * Returns true if the formula needs to read this attribute.
     *
     * @param attribute The attribute name we need or not to read.
     * @return True if this attribute is needed, false in other cases.
     */
    @Override
    public boolean needsAttribute(int level, PointAttribute attribute) {
        if (attribute.hasName(StandardAttributes.INTENSITY.getName())) {
            return true; // yes we require intensities to render real grey values !
        }
        else if (attribute.hasName(StandardAttributes.CLASSIFICATION.getName())) {
            if (classificationColors != null) {
                return true; // ok, user has decided to render point classification
            }
            else {
                return false;
            }
        }
        return false;
    }

    /**
     * Warns formula that this block is guaranteed to be default value.
     *
     * @param blockIndex The current block index.
     * @return True is this block will be guaranteed to always provide default attribute value.
     */
    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        return false; // terrain maybe everywhere
    }

    /**
     * Warns formula that this tile is guaranteed to be default value.
     *
     * @param blockIndex The current block index.
     * @param tileIndex The current tile index.
     * @return True is this tile will be guaranteed to always provide default attribute value.
     */
    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        return false; // terrain maybe everywhere
    }

    /**
     * Get tile cloud points.
     *
     * @param tile   Tile index
     * @param margin Margin to extend
     * @return List of points.
     * @throws Exception Error while getting tile points.
     */
    private ArrayList<OPoint3D> getTilePoints(TileIndex tile, double margin) throws Exception {
        // The cache only hits when the same TileIndex instance is passed again; an equal but
        // distinct instance causes a new read.
        if (tile == lastTile) {
            return tilePoints;
        }
        lastTile = tile;
        this.tilePoints.clear();

        // do not read more than necessary if we can !
        SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
        // Bounds move to the metric system before the margin is added, so the margin is in meters.
        tileBounds.transform(crsTransform, false);
        tileBounds.extendMargin(margin, true);

        // get tile neighbours
        TileIndex[] tiles = levelReader.getTileIndexesBox3D(sourceCrs, metricCrs, tileBounds, 0.0);
        if (tiles.length == 0) {
            return tilePoints;
        }

        // Geometry only: the neighbour search needs no attributes.
        ReadRequest geomRequest = ReadRequest.getGeometry();
        cloudPoints.clear();
        CloudPointList outputPoints = new CloudPointList(cloudPoints);
        for (int index = 0; index < tiles.length; index++) {
            levelReader.readTilePoints(tiles[index], geomRequest, outputPoints);
        }

        for (int index = 0; index < cloudPoints.size(); index++) {
            CloudPoint point = cloudPoints.get(index);

            scratchPoint.setX(point.getX());
            scratchPoint.setY(point.getY());
            scratchPoint.setZ(point.getZ());
            // Points are filtered in metric coordinates, the same system as tileBounds, and
            // tilePoints holds metric coordinates only.
            crsTransform.transformTo(scratchPoint, scratchPoint);
            // keep only points inside the extended tile bounds
            if (!tileBounds.contains3D(scratchPoint)) {
                continue;
            }
            tilePoints.add(OPoint3D.fromCoordinate(scratchPoint, false));
        }
        // Raw cloud points are dropped after use; only the metric tilePoints stay until the tile
        // changes.
        cloudPoints.clear();
        return tilePoints;
    }

    /**
     * Get formula value for current point. When this method is called, all needed attributes have already been read in
     * user 'AttributeValue'.
     *
     * @param block Block index.
     * @param tile  Tile index.
     * @param cloud Point which is analyzed.
     * @param value Receives the computed color.
     * @throws Exception Error while evaluation formula.
     */
    @Override
    public void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint cloud, AttributeValue value) throws Exception {
        // The default is written first, so if anything below throws, value still holds the default
        // color.
        value.setColor(defaultColor.getColor());

        // on big point cloud, display progress
        if (cloud.getIndex() % 10000 == 0) {
            // Printed for indexes that are multiples of 10000, including index 0.
            Message.print("ColorCalculator", "Point " + level + "/" + cloud.getIndex() + " of " + levelPointCount);
        }

        // transform the point to the metric system
        Coord3dDouble pointOnProjectedGrid = new Coord3dDouble(0.0, 0.0, 0.0);
        pointOnProjectedGrid.setX(cloud.getX());
        pointOnProjectedGrid.setY(cloud.getY());
        pointOnProjectedGrid.setZ(cloud.getZ());
        crsTransform.transformTo(pointOnProjectedGrid, pointOnProjectedGrid);
        OPoint3D point = OPoint3D.fromCoordinate(pointOnProjectedGrid, false);
        // The incoming cloud point is overwritten with metric coordinates, so after this call its
        // X, Y, Z are no longer in the source CRS; updateObject then works from these metric
        // values.
        cloud.setX(point.getX());
        cloud.setY(point.getY());
        cloud.setZ(point.getZ());

        // update the reusable render object
        PointCloudDataSet.updateObject(cloud,
                readRequest,
                spatialObject,
                modelDefinition);

        // render color
        int renderColor = renderParameters != null ? PointCloudViewRenderer.getRenderColor(renderParameters, modelDefinition, spatialObject, point.getZ(), 0.0) : 0;

        // eventually render by classification
        if (hasClassification) {
            // A mapped classification color replaces the render color; a missing value or an
            // unmapped class keeps it. Without render parameters the base color is 0.
            AttributeValue classificationValue = cloud.getNamedAttributeValue(StandardAttributes.CLASSIFICATION.getName());
            if (classificationValue != null) {
                Integer attributeColor = this.classificationColors.get(classificationValue.asInt());
                if (attributeColor != null) {
                    renderColor = attributeColor;
                }
            }
        }

        // shade color ?
        if (lightDirection != null) {
            // collect nearby tile points
            ArrayList<OPoint3D> tilePoints = getTilePoints(tile, 0.64);

            // get points close to current point
            neighbours.clear();
            // First filter keeps points within 0.64 m, since 0.4096 is 0.64 squared, matching the
            // 0.64 margin used when reading the tile points.
            final double neighboursDistance = 2.0;
            for (int index = 0; index < tilePoints.size(); index++) {
                OPoint3D candidate = tilePoints.get(index);
                if (candidate.getSquaredDistance(point) <= 0.4096) {
                    neighbours.add(candidate);
                }
            }
            // widen the search radius until a few points are found
            double neighbourhoodRegistration = neighboursDistance;
            // The radius doubles from 2/100 m: 0.02, 0.04, 0.08, 0.16, 0.32, 0.64 m over six
            // passes, so the last pass equals the prefilter radius. The loop stops at the first
            // radius giving at least 5 points; if none does, neighbourhood keeps the points of the
            // 0.64 m pass, possibly none.
            for (int pass = 1; pass <= 6; pass++) {
                double neighbourhoodSquaredDistance = (neighbourhoodRegistration / 100.0) * (neighbourhoodRegistration / 100.0);
                neighbourhood.clear();
                for (int index = 0; index < neighbours.size(); index++) {
                    OPoint3D candidate = neighbours.get(index);
                    if (candidate.getSquaredDistance(point) <= neighbourhoodSquaredDistance) {
                        neighbourhood.add(candidate);
                    }
                }
                // quit loop once enough points are found
                if (neighbourhood.size() >= 5) {
                    break;
                }
                else {
                    neighbourhoodRegistration *= 2.0;
                }
            }
            // computes plane
            OPlane3D plane = PlaneFinder.getOrthogonalPlane(neighbourhood);
            // When no plane is found, a horizontal plane through the point is used, so shading
            // never fails on sparse neighbourhoods.
            if (plane == null) {
                plane = OPlane3D.createHorizontal(point);
            }
            // now we have the plane, get incidence with the light
            OPoint3D normal = plane.getNormal();
            double factor = normal.dotProduct(lightDirection);
            // Normals are oriented upwards so the sign of the factor does not depend on the
            // orientation returned by the plane finder.
            if (normal.getZ() < 0.0) {
                factor = -factor; // normal points downwards
            }
            // check range
            if (factor < -0.3) {
                factor = -0.3;
            }
            if (factor > 0.3) {
                factor = +0.3;
            }

            // create shaded color
            renderColor = ObjectColorSpace.shadeColor(renderColor, factor);
        }
        // set render color...
        value.setColor(renderColor);
    }

    /**
     * Compute color of the point cloud and put it in cloud attributes.
     *
     * @param opcFileName     OPC file name
     * @param renderParameters Render parameters used to colorize, may be null.
     * @param classificationFileName Classification file name to use if we specified parameters as 'null'.
     * @param lightDirection  True to shade the point cloud.
     * @return The file which contains the attribute color.
     */
    private static String createColorAttributeFile(String opcFileName, PointCloudLayer.RenderParameters renderParameters, String classificationFileName, boolean lightDirection, ProgressMonitor progressMonitor) {
        // Every failure is printed and turned into a null return; callers get null, never an
        // exception.
        try {
            String sourceCRS = DataSetCRS.getResourceCRS(opcFileName);
            if (sourceCRS == null) {
                // Fixed fallback CRS code used when the file declares no CRS.
                sourceCRS = "3395";
            }
            // get file light direction, if shading !
            OPoint3D lightOPoint3D = null;
            if (lightDirection) {
                lightOPoint3D = ViewProjection.createLightDirection(90.0, 45.0);
            }

            // create calculator
            ColorCalculator colorCalculator = new ColorCalculator(sourceCRS, null, lightOPoint3D, renderParameters, classificationFileName, 0xFF00A000);

            // emit file...
            String outputFileName;
            outputFileName = FileSystem.replaceExtension(opcFileName, "attribute.Color.opa");
            // An existing output is deleted first; if deletion fails, nothing is written and null
            // is returned.
            if (FileSystem.exists(outputFileName) && !FileSystem.deleteFile(outputFileName)) {
                throw new RuntimeException("ColorCalculator : Failed to delete existing file '" + outputFileName + "'");
            }

            OPCFile.createAttributeFile(opcFileName, outputFileName, colorCalculator.getFormulaAttribute(), colorCalculator, progressMonitor);
            return outputFileName;
        }
        catch (Exception e) {
            Message.printError("ColorCalculator", e, "Error while creating color attribute file.");
        }
        return null;
    }

    /**
     * Compute the color of point cloud using corresponding legend to render the point cloud.
     *
     * @param opcFileName    The OPC file name
     * @param lightDirection True if we want to shade the model
     * @return The computed color table file.
     */
    public static String createColorAttributeFileByCurrentLegend(String opcFileName, boolean lightDirection, ProgressMonitor progressMonitor) {
        try {
            // The legend is the .olg file sharing the OPC file's base name.
            String legendFileName = FileSystem.replaceExtension(opcFileName, ".olg"); // search for coloring information
            Message.print("ColorCalculator", "Legend file to use : " + legendFileName);
            Legend legend = LegendStore.readLegend(legendFileName);
            if (legend == null) {
                Message.printError("ColorCalculator", "No legend read!");
                return null;
            }
            // Only the first legend setup is used.
            LegendSetup setup = legend.get(0);
            if (setup == null) {
                Message.printError("ColorCalculator", "No legend setup found!");
                return null;
            }
            ModifierSet renderModifiers = setup.getModifierSet();
            if (renderModifiers == null) {
                Message.printError("ColorCalculator", "No modifier set found!");
                return null;
            }
            PointCloudLayer.RenderParameters renderParameters = PointCloudStyle.createParameters(renderModifiers, null, "PointCloud.");
            // Color type 1 is refused, as the message states the legend is then set to color.
            if (renderParameters.getColorType() == 1) {
                Message.printError("ColorCalculator", "This pointcloud legend type is set to color, impossible!");
                return null;
            }
            // call tool with legend parameters
            return createColorAttributeFile(opcFileName, renderParameters, null, lightDirection, progressMonitor);
        }
        catch (Exception e) {
            Message.printError("ColorCalculator", e, "Error while creating color attribute file by current legend.");
        }
        return null;
    }

    /**
     * Compute the color of point cloud using classification file.
     *
     * @param opcFileName Name of the OPC file.
     * @param lightDirection True if we want to shade the model.
     * @return Color attribute file.
     */
    public static String createColorAttributeFileByClassification(String opcFileName, boolean lightDirection, ProgressMonitor progressMonitor) {
        try {
            String classificationFileName = PointCloudUtils.getClassificationFileName(opcFileName);
            // The classification path requires the file to exist. Render parameters are null here,
            // so points whose class has no color get color 0 before shading.
            if (!FileSystem.exists(classificationFileName)) {
                Message.printError("ColorCalculator", "No classification file found!");
                return null;
            }
            // call tool with classification file
            return createColorAttributeFile(opcFileName, null, classificationFileName, lightDirection, progressMonitor);
        }
        catch (Exception e) {
            Message.printError("ColorCalculator", e, "Error while creating color attribute file by classification.");
        }
        return null;
    }

    /**
     * Command-line used to shade an existing point cloud
     */
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);

            Start.init(arguments);

            LicenseManager.assertInhouse();

            // get file name
            String opcFileName = arguments.getValue("file");
            Message.print("ColorCalculator", "File '" + opcFileName + "'");

            // Shading defaults to off and legend mode to on; any value other than "true", compared
            // case-insensitively, means false.
            boolean lightDirection = arguments.getValue("shading", "false").equalsIgnoreCase("true");
            Message.print("ColorCalculator", "Shading? '" + lightDirection + "'");

            boolean createColorByCurrentLegend = arguments.getValue("by_current_legend", "true").equalsIgnoreCase("true");
            Message.print("ColorCalculator", "By current legend? '" + createColorByCurrentLegend + "'");

            if (createColorByCurrentLegend) {
                createColorAttributeFileByCurrentLegend(opcFileName, lightDirection, null);
            }
            else {
                createColorAttributeFileByClassification(opcFileName, lightDirection, null);
            }

            Message.print("ColorCalculator", "Done");
            Start.exit(0);
        }
        catch (Exception e) {
            Message.printError("ColorCalculator", e, "Error");
            Start.exit(1);
        }
    }
}
