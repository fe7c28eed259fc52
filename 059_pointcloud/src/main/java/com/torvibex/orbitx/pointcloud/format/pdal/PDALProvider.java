package com.torvibex.orbitx.pointcloud.format.pdal;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.message.Message;

import io.pdal.DimType;
import io.pdal.Pipeline;
import io.pdal.PointView;
import io.pdal.PointViewIterator;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The PDALProvider class defines a point cloud provider that reads its input
 * using the PDAL tool.
 */
public final class PDALProvider implements PointCloudProvider {
    //Members

    /**
     * The PDAL object.
     */
    private Pipeline pipeline;

    /**
     * The iterator over the point views.
     */
    private PointViewIterator pointViews;
    /**
     * The current point view.
     */
    private PointView pointView;

    /**
     * The dimension types.
     */
    private DimType[] dimTypes;
    /**
     * The point attributes that were found in the input stream.
     */
    private PointAttribute[] attributes;
    /**
     * The zero-based index of the current point. A value of -1 indicates that
     * the current point is undefined.
     */
    private long pointIndex;

    // The static methods

    /**
     * Returns true if the specified file can be opened.
     *
     * @param filePath the file path
     * @return true if the specified file can be opened
     */
    public static boolean canOpen(String filePath) {
        // Always returns false whatever the path, so instances are created only through open.
        return false;
    }

    /**
     * Creates and returns a new PDALProvider instance which reads from the
     * specified file.
     *
     * @param filePath The file path.
     * @return the new PDALProvider instance.
     * @throws Exception if the file cannot be opened.
     */
    public static PDALProvider open(String filePath) throws Exception {
        // The constructor runs the whole PDAL pipeline before returning, so this can take long and
        // throws if the pipeline is invalid or yields more than one point view.
        return new PDALProvider(filePath);
    }

    // The constructor

    /**
     * Creates a new PDALProvider instance which reads from the specified file.
     *
     * @param filePath The file path.
     * @throws Exception if the file cannot be opened.
     */
    private PDALProvider(String filePath) throws Exception {
        // Open the file
        Message.print("PDALProvider", "Opening PDAL file '" + filePath + "'");
        // Create the PDAL json string
        filePath = filePath.replace('\\', '/');
        // Backslashes become forward slashes because a backslash inside a JSON string starts an
        // escape sequence; for example C:\data\a.las ends up as
        // {"pipeline":[{"filename":"C:/data/a.las"}]}.
        String json = "{\"pipeline\":[{\"filename\":\"" + filePath + "\"}]}";
        // The JSON is written directly with the double quotes JSON requires.
        pipeline = new Pipeline(json);
        // Initialize the pipeline
        pipeline.initialize();
        // Validate the pipeline
        if (!pipeline.validate()) {
            // Cleanup
            pipeline.close();
            // Fail
            throw new RuntimeException("PDALProvider : Invalid PDAL "
                    + "pipeline '" + json + "'");
        }
        // Execute the pipeline
        Message.print("PDALProvider", "Executing pipeline, please wait...");
        // The whole pipeline runs here; nextPoint only indexes into the resulting point view.
        pipeline.execute();
        // Get the iterator over the point views
        Message.print("PDALProvider", "Gettings views");
        pointViews = pipeline.getPointViews();
        // Get the first point view
        pointView = pointViews.next();
        Message.print("PDALProvider", "Got " + pointView.size() + " points");
        // Must only have one point view
        int count = 1;
        // The remaining views are consumed only to count them, because nextPoint reads from the
        // first view alone.
        while( pointViews.hasNext() ) {
            pointViews.next();
            count++;
        }
        if( count > 1 ) {
            throw new RuntimeException("PDALProvider : Found " + count
                    + " PDAL point views");
        }
        // Determine the dimensions
        dimTypes = pointView.layout().dimTypes();
        Message.print("PDALProvider", "Found " + dimTypes.length + " dimensions");
        // For each dimension
        ArrayList<PointAttribute> attributeArray = new ArrayList<>();
        for( int i = 0; i < dimTypes.length; i++ ) {
            // Get the attributes of the dimension
            Field field = dimTypes[i].getClass().getDeclaredField("id");
            field.setAccessible(true);
            String id = (String)field.get(dimTypes[i]);
            field = dimTypes[i].getClass().getDeclaredField("type");
            field.setAccessible(true);
            String type = (String)field.get(dimTypes[i]);
            Message.print("PDALProvider", "Dimension " + i + " is '" + id
                    + "' (" + type + ")");
            // Ignore the coordinate dimensions
            if( id.equalsIgnoreCase("x") || id.equalsIgnoreCase("y")
                    || id.equalsIgnoreCase("z") ) {
                // X, Y and Z are read by name in nextPoint, so they are not exposed as attributes.
                continue;
            }
            // Map the PDAL type to an attribute type code
            int size = 0;
            // The value is a type code, not a byte count: 2 for 8-bit, 3 for 16-bit, 4 for 32-bit
            // and 5 for 64-bit integers, 6 for float and 7 for double, with signedness dropped; 0
            // means the dimension is skipped.
            if( type == null ) {
                size = 0;
            } else if( type.equalsIgnoreCase("int8_t") ) {
                size = 2;
            } else if( type.equalsIgnoreCase("uint8_t") ) {
                size = 2;
            } else if( type.equalsIgnoreCase("int16_t") ) {
                size = 3;
            } else if( type.equalsIgnoreCase("uint16_t") ) {
                size = 3;
            } else if( type.equalsIgnoreCase("int32_t") ) {
                size = 4;
            } else if( type.equalsIgnoreCase("uint32_t") ) {
                size = 4;
            } else if( type.equalsIgnoreCase("int64_t") ) {
                size = 5;
            } else if( type.equalsIgnoreCase("uint64_t") ) {
                size = 5;
            } else if( type.equalsIgnoreCase("float") ) {
                size = 6;
            } else if( type.equalsIgnoreCase("double") ) {
                size = 7;
            } else if( type.equalsIgnoreCase("uint16_t") ) {
                size = 3;
            } else {
                // Dimensions of unrecognised type are logged and left out of the attributes.
                Message.print("PDALProvider", "Unknown PDAL type '" + type + "'");
                size = 0;
            }
            // Add the attribute
            if( size > 0 ) {
                Message.print("PDALProvider", "Adding attribute '" + i + "'");
                // The PDAL dimension id becomes the attribute name, which is what "Red" and
                // "Intensity" are matched against in nextPoint.
                attributeArray.add(new PointAttribute(id, null, size, null));
            }
        }
        // Add the color attribute
        if( PointAttribute.listHasAttributeName(attributeArray, "Red") ) {
            // COLOR is added once, next to the Red, Green and Blue attributes, when a Red
            // dimension exists; nextPoint then also reads Green and Blue.
            attributeArray.add(StandardAttributes.COLOR);
        }
        // Create the point attribute array
        attributes = new PointAttribute[attributeArray.size()];
        attributeArray.toArray(attributes);
        Message.print("PDALProvider", "Found " + attributes.length + " attributes");

        // Rewind to the first point
        rewind();
    }

    // The PointCloudProvider interface

    /**
     * Close the input stream and free any associated resources.
     */
    @Override
    public final void close() {
        // Release the resources
        if (pointView != null) {
            // The view and the iterator come from the pipeline, so they are released before it;
            // nulling each field makes a second close a no-op.
            pointView.close();
            pointView = null;
        }
        if (pointViews != null) {
            pointViews.close();
            pointViews = null;
        }
        if (pipeline != null) {
            pipeline.close();
            pipeline = null;
        }
        dimTypes = null;
        attributes = null;
        // -1 is the same undefined-point state that rewind sets.
        pointIndex = -1;
    }

    /**
     * Returns a pointer to the point cloud reader.
     *
     * @return a pointer to the point cloud reader or null when the point could
     * provider does not have an intermediate point cloud reader.
     */
    @Override
    public final PointCloudReader hasReader() {
        // This provider has no intermediate reader.
        return null;
    }

    /**
     * Returns the point attributes defined in the point cloud.
     *
     * @return The point attributes.
     * @throws Exception if the input stream has been closed or if an error
     * occurs while reading it.
     */
    @Override
    public final PointAttribute[] getPointAttributes() throws Exception {
        // The internal array is returned directly, so changes made by the caller also affect
        // hasPointData.
        return attributes;
    }

    /**
     * Asserts that the point cloud has the specified data.
     *
     * @param name The name of the point data to test.
     * @return true if the point cloud has the specified data
     * @throws Exception if the input stream has been closed or if an error
     * occurs while reading it.
     */
    @Override
    public final boolean hasPointData(String name) throws Exception {
        // See if the point array has the name attribute
        return PointAttribute.hasAttributeName(attributes, name);
    }

    /**
     * Returns an estimate of the number of points in the point cloud. If the
     * number is known, then the returned value is equal to that number.
     *
     * @return The number of points in the point cloud or an estimate of it.
     * @throws Exception if the input stream has been closed or if an error
     * occurs while reading it.
     */
    @Override
    public final long getPointCountEstimate() throws Exception {
        // After execute the view size is exact, not an estimate.
        return pointView.size();
    }

    /**
     * Returns the next point in the point cloud or null when the end of the
     * point cloud has been reached.
     *
     * @return the next point in the point cloud or null when all the points
     * have been consumed.
     * @throws Exception if the input stream has been closed or if an error
     * occurs while reading it.
     */
    @Override
    public final CloudPoint nextPoint() throws Exception {
        // Read the next point
        if( pointIndex + 1 >= pointView.size() ) {
            // From -1 the first call reads index 0; an empty view returns null at once, and once
            // the index passes the end, every call returns null.
            return null;
        }
        pointIndex++;
        // Convert the point
        byte[] packedPoint = pointView.getPackedPoint(pointIndex, dimTypes);
        // Coordinates are always read as doubles by dimension name, whatever type they are stored
        // with.
        double x = pointView.getDouble(packedPoint, "X");
        double y = pointView.getDouble(packedPoint, "Y");
        double z = pointView.getDouble(packedPoint, "Z");
        int color = 0;
        if( PointAttribute.hasAttributeName(attributes, "Red") ) {
            // Only the low byte of each 16-bit channel is kept and the alpha is fixed at 0xFF; Red
            // 0x1234, Green 0x00FF and Blue 0 give 0xFF34FF00, which is a negative int.
            color = ((pointView.getShort(packedPoint, "Red") & 0x0FFFF & 0x0FF) << 16)
                    + ((pointView.getShort(packedPoint, "Green") & 0x0FFFF & 0x0FF) << 8)
                    + ((pointView.getShort(packedPoint, "Blue") & 0x0FFFF & 0x0FF) << 0)
                    + 0xFF000000;
        }
        int intensity = 0;
        if( PointAttribute.hasAttributeName(attributes, "Intensity") ) {
            // The short is masked back to 0..65535, so a stored 40000 that reads as -25536 yields
            // 40000.
            intensity = pointView.getShort(packedPoint, "Intensity") & 0x0FFFF;
        }
        // Create the point
        CloudPoint point = CloudPoint.create(pointIndex, x, y, z, color, intensity);
        return point;
    }

    /**
     * Skips the specified number of points in the point cloud.
     *
     * @param nPointCount the number of points to skip.
     * @return the actual number of points skipped, the result is equal to
     * nPointCount when nPointCount points could be skipped or when an unknown
     * number of points could be skipped and the returned value is smaller that
     * nPointCount when all the remaining points have been skipped.
     * @throws Exception if the input stream has been closed or if an error
     * occurs while reading it.
     */
    @Override
    public final long skipPoints(long nPointCount) throws Exception {
        // Skip the points
        pointIndex += nPointCount;
        // The index moves without reading any points; if it passes the end, the next nextPoint
        // returns null.
        return nPointCount;
    }

    /**
     * Rewinds the input stream to before the first point.
     *
     * @throws Exception if the input stream has been closed or if an error
     * occurs while reading it.
     */
    @Override
    public final void rewind() throws Exception {
        // Rewind the stream
        pointIndex = -1;
    }

}
