/*
 * Exposes a point cloud reader as a read-only data set with one model of 3D points. The
 * constructor picks the reader for the file and the CRS, then builds the model definition. In the
 * attribute set, color is always at index 0 and intensity at index 1, followed by the reader's
 * other supported attributes. getModel turns a view restriction into a list of tiles, either by 2D
 * box or by 3D view, and hands them to a PointFetcher. The fetcher turns points into objects
 * through createObject and updateObject. Every query first checks that the data set is still open.
 */
package com.torvibex.orbitx.pointcloud.orbit;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.AbstractDataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewRasterParallel;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Properties;

/**
 * The data set of a point cloud file (OPC, LAS, LAZ or OCP): a single model of 3D point objects
 * whose "Attributes" set holds the color, the intensity and the other point attributes. Objects
 * are read tile by tile from the point cloud reader.
 */
public final class PointCloudDataSet extends AbstractDataSet
{
    /** The color attribute of the point objects, an RGB int. */
    public static final AttributeDefinition ATTRIBUTE_COLOR =
        new AttributeDefinition(StandardAttributes.COLOR.getName(), StandardAttributes.COLOR.getDescription(), AttributeTypes.INT4, null);

    /** The intensity attribute of the point objects. */
    public static final AttributeDefinition ATTRIBUTE_INTENSITY =
        new AttributeDefinition(StandardAttributes.INTENSITY.getName(), StandardAttributes.INTENSITY.getDescription(), AttributeTypes.INT2, null);

    /** The id of the only model. */
    private static final long MODEL_ID = 1L;

    private String resourceName;
    private Properties properties;
    /**
     * Owned by the data set and closed by close.
     */
    private PointCloudReader reader;
    /**
     * CRS identifier passed to the description and to the tile selection in getModel.
     */
    private String crs;
    private ModelDefinition modelDefinition;
    /**
     * Created on first request and then kept.
     */
    private DataSetDescription description;
    /**
     * Set by close; checkClosed is called at the start of most queries.
     */
    private boolean closed;

    /**
     * Open the point cloud file.
     * @param resourceName File name
     * @param properties Resource properties (not used)
     */
    public PointCloudDataSet(String resourceName, Properties properties) throws Exception
    {
        this.resourceName = resourceName;
        this.properties = properties;
        Message.print("PointCloudDataSet", "Opening point cloud '" + resourceName + "'");
        // The reader is chosen from the resource name by StandardReaders.
        this.reader = StandardReaders.getReader(resourceName);
        // The CRS of an ".ord" file beside the resource takes precedence over the file's own.
        this.crs = ResourceCRS.getResourceCRS(resourceName);
        if (this.crs == null) this.crs = reader.getCRS();
        // Built once here and then shared by every iterator the data set returns.
        this.modelDefinition = createModelDefinition(reader);
        this.closed = false;
    }

    /**
     * Create the model definition of a point cloud: 3D points with an "Attributes" set holding
     * the color, the intensity and the other attributes of the reader.
     * @param reader Point cloud reader
     * @return Model definition
     */
    public static ModelDefinition createModelDefinition(PointCloudReader reader) throws Exception
    {
        // The order is fixed: color at index 0 and intensity at index 1 are what setAttributes
        // writes to those positions; the reader's other attributes follow from index 2 in reader
        // order.
        ArrayList<AttributeDefinition> attributes = new ArrayList<>();
        attributes.add(ATTRIBUTE_COLOR);
        attributes.add(ATTRIBUTE_INTENSITY);
        PointAttribute[] pointAttributes = reader.getPointAttributes();
        if (pointAttributes != null)
        {
            for (PointAttribute attribute : pointAttributes)
            {
                // The color type has no attribute type, and color and intensity are already there
                if (attribute.getType() < AttributeTypes.BOOLEAN || attribute.getType() > AttributeTypes.FLOAT8) continue;
                if (StandardAttributes.COLOR.hasName(attribute.getName())) continue;
                if (StandardAttributes.INTENSITY.hasName(attribute.getName())) continue;
                attributes.add(new AttributeDefinition(attribute.getName(), attribute.getDescription(), attribute.getType(), null));
            }
        }
        AttributeSetDefinition attributeSet = AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
            AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME, null, attributes);
        // Model MODEL_ID with the name "Points", holding 3D SpatialPoint objects and the single
        // attribute set.
        ModelDefinition modelDefinition = ModelDefinition.create(MODEL_ID, "Points", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0, attributeSet);
        modelDefinition.setDataType(DataSetDescription.DATATYPE_POINTCLOUD);
        return modelDefinition;
    }

    /**
     * Create the object of a point.
     * @param point Point
     * @param request The read request of the point
     * @param modelDefinition Model definition from createModelDefinition
     * @return Object
     */
    public static SpatialInformationObject createObject(CloudPoint point, ReadRequest request, ModelDefinition modelDefinition)
    {
        AttributeSetDefinition setDefinition = modelDefinition.getAttributeSet(0);
        Coordinate coordinate = CoordinateModel.CM_3D.createXYZ(point.getX(), point.getY(), point.getZ());
        // The point index is used as both the object id and the attribute row id, so an object and
        // its attributes share one key.
        SpatialInformationObject object = SpatialInformationObject.create(point.getIndex(),
            SpatialPoint.create(CoordinateModel.CM_3D, coordinate),
            new AttributeSet(setDefinition.getId(), point.getIndex(), new Object[setDefinition.size()]));
        setAttributes(point, request, object, setDefinition);
        return object;
    }

    /**
     * Update an object from createObject with another point.
     * @param point Point
     * @param request The read request of the point
     * @param object Object to update
     * @param modelDefinition Model definition from createModelDefinition
     */
    public static void updateObject(CloudPoint point, ReadRequest request, SpatialInformationObject object, ModelDefinition modelDefinition)
    {
        // Reuses the object and its coordinate instead of allocating new ones for each point. The
        // object must come from createObject, because the geometry is cast to SpatialPoint and
        // coordinate 0 is overwritten.
        object.setObjectId(point.getIndex());
        Coordinate coordinate = ((SpatialPoint)object.getSpatialObject()).getCoordinate(0);
        coordinate.setX(point.getX());
        coordinate.setY(point.getY());
        coordinate.setZ(point.getZ());
        AttributeSet set = object.getAttributeSetAt(0);
        // Row id and object id are kept equal, as createObject sets them.
        set.setRowId(point.getIndex());
        setAttributes(point, request, object, modelDefinition.getAttributeSet(0));
    }

    /** Fill the attribute values of an object from a point; attributes not read get no value. */
    private static void setAttributes(CloudPoint point, ReadRequest request, SpatialInformationObject object, AttributeSetDefinition setDefinition)
    {
        AttributeSet set = object.getAttributeSetAt(0);
        // A request that does not ask for color or intensity gets null in that slot, and not a
        // value left over from the previous point when the object is reused.
        set.setRawObject(0, request.readColor() ? Integer.valueOf(point.getColor()) : null);
        set.setRawObject(1, request.readIntensity() ? Short.valueOf((short)point.getIntensity()) : null);
        for (int i = 2; i < setDefinition.size(); i++)
        {
            // From index 2, values are looked up by attribute name. A point with no attributes
            // gets null in every slot, which also clears values when the object is reused.
            AttributeValue value = (point.getAttributeCount() > 0) ? point.getNamedAttributeValue(setDefinition.get(i).getName()) : null;
            set.setRawObject(i, toObject(value));
        }
    }

    /** The object value of a point attribute value. */
    private static Object toObject(AttributeValue value)
    {
        // An absent or empty value becomes null, as does a type code with no case below.
        if (value == null || value.isEmpty()) return null;
        switch (value.getType())
        {
            case PointAttributeType.TYPE_BOOLEAN: return Boolean.valueOf(value.getBoolean());
            // Each type code maps to the matching boxed Java type, so a slot holds a Byte for
            // INT1, a Short for INT2 and so on, as its attribute definition expects.
            case PointAttributeType.TYPE_INT1: return Byte.valueOf((byte)value.getInt1());
            case PointAttributeType.TYPE_INT2: return Short.valueOf((short)value.getInt2());
            case PointAttributeType.TYPE_INT4: return Integer.valueOf(value.getInt4());
            case PointAttributeType.TYPE_INT8: return Long.valueOf(value.getInt8());
            case PointAttributeType.TYPE_FLOAT4: return Float.valueOf(value.getFloat4());
            case PointAttributeType.TYPE_FLOAT8: return Double.valueOf(value.getFloat8());
            default: return null;
        }
    }

    /**
     * The point cloud reader of this data set.
     * @return Reader
     */
    public final PointCloudReader getReader()
    {
        return reader;
    }

    @Override
    public final String getDataSetName()
    {
        return resourceName;
    }

    @Override
    public final DataSetDescription getDataSetDescription() throws Exception
    {
        checkClosed();
        // Made once, so what is set on it (the classification classes read by the legend editor)
        // stays with the data set
        if (description == null)
        {
            description = new DataSetDescription(resourceName);
            // The display name is the resource name without its path and extension.
            description.setUserName(Files.trimPathAndExtension(resourceName));
            description.setDataType(DataSetDescription.DATATYPE_POINTCLOUD);
            description.setCRS(crs);
        }
        return description;
    }

    @Override
    public final DataSetPermissions getDataSetPermissions() throws Exception
    {
        return DataSetPermissions.NO_EDITING;
    }

    @Override
    public final ModelDefinition[] getModelDefinitions() throws Exception
    {
        checkClosed();
        return new ModelDefinition[] {modelDefinition};
    }

    @Override
    public final long getObjectCount() throws Exception
    {
        checkClosed();
        return reader.getPointCount();
    }

    @Override
    public final long getModelObjectCount(long modelId) throws Exception
    {
        checkClosed();
        // Only MODEL_ID has points; any other id gives 0.
        return (modelId == MODEL_ID) ? reader.getPointCount() : 0;
    }

    @Override
    public final SpatialBounds getBounds() throws Exception
    {
        checkClosed();
        return reader.getPointBounds();
    }

    @Override
    public final SpatialBounds getModelBounds(long modelId) throws Exception
    {
        checkClosed();
        // An unknown model id gets an empty bounds object.
        return (modelId == MODEL_ID) ? reader.getPointBounds() : new SpatialBounds();
    }

    /**
     * The points of the tiles that meet the view of a view restriction, or all points. The id and
     * attribute restrictions are not applied.
     */
    @Override
    public final ModelIterator getModel(long modelId, ObjectIdRestriction idRestriction, SpatialRestriction spatialRestriction,
        AttributeRestriction attributeRestriction, boolean needSpatialInformation, boolean needAttributeInformation,
        AttributeNameList customAttributeList) throws Exception
    {
        checkClosed();
        // An unknown model id gets no iterator.
        if (modelId != MODEL_ID) return null;

        // Attributes are read only when the caller needs them; otherwise only coordinates are
        // requested.
        ReadRequest request = needAttributeInformation ? ReadRequest.getGeometryAndAttributes() : ReadRequest.getGeometry();
        return getModel(reader, request, spatialRestriction);
    }

    /**
     * The points in a view as getModel gives them, read through the reader clipped to a selection:
     * only the points that the selection shows (an OPC point cloud).
     * @param view View
     * @param selection Selection parameters
     * @return Points with their attributes
     */
    public final ModelIterator getModel(ViewDefinition view, PointCloudSelectionParameters selection) throws Exception
    {
        checkClosed();
        // The reader must be a PointCloudReaderMR, otherwise the cast throws ClassCastException.
        // The clipped reader is used only for this iterator, and the data set keeps its own
        // reader.
        return getModel(((PointCloudReaderMR)reader).clipToSelection(selection), ReadRequest.getGeometryAndAttributes(), new ViewRestriction(view));
    }

    /** The points of the tiles of a reader that meet the view of a view restriction, or all points. */
    private ModelIterator getModel(PointCloudReader reader, ReadRequest request, SpatialRestriction spatialRestriction) throws Exception
    {
        // Only a ViewRestriction selects tiles; any other restriction, or none, reads every point.
        ViewDefinition view = (spatialRestriction instanceof ViewRestriction) ? ((ViewRestriction)spatialRestriction).getView() : null;
        if (view == null)
        {
            // With no view the fetcher walks the reader's tile iterator; the tile array argument
            // is null, and the reverse holds for the view case below.
            return new PointFetcher(modelDefinition, request, reader, null, reader.getTileIndexIterator(true));
        }

        TileIndex[] tiles;
        // Returns non-null when the restriction can be given as a box in the data set CRS, which
        // leads to 2D tile selection.
        SpatialBounds bounds = spatialRestriction.hasBoundingBox(crs);
        if (bounds != null)
        {
            // A 2D view reads the tiles in its extent, at the level of its pixel size
            double pixelSize = 0.0;
            // A raster other than ViewRasterParallel keeps a pixel size of 0.0.
            if (view.getProjection().getRaster() instanceof ViewRasterParallel)
                pixelSize = ((ViewRasterParallel)view.getProjection().getRaster()).getPixelSize();
            tiles = reader.getTileIndexesBox2D(crs, crs, bounds, pixelSize);
        }
        else
        {
            // Without a box, tiles are chosen from the 3D view itself.
            tiles = reader.getTileIndexesView3D(crs, view, null, null);
        }
        return new PointFetcher(modelDefinition, request, reader, tiles, null);
    }

    @Override
    public final String getResourceName() throws Exception
    {
        return resourceName;
    }

    @Override
    public final Properties getResourceInfo() throws Exception
    {
        return properties;
    }

    @Override
    public final void close() throws Exception
    {
        // close can be called more than once; the reader is closed only the first time.
        if (!closed)
        {
            reader.close();
            Message.print("PointCloudDataSet", "Closed point cloud '" + resourceName + "'");
        }
        closed = true;
    }

    @Override
    public final boolean isClosed()
    {
        return closed;
    }
}
