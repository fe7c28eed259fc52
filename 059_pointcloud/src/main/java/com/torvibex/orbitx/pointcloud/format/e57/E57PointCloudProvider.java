/*
 * Streams the points of one or all E57 point groups as CloudPoint objects. The constructor fixes
 * the attribute list from the lanes of the first group and then rewinds. Each nextPoint call uses
 * findRecord and openGroup to walk through the groups in order, and for each group resolves the
 * lane indexes and the color and intensity scales. It then reads one record through that group's
 * cursor. Only one cursor is open at a time, and close releases it, and also the reader when this
 * provider opened the file.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Provides the points of the point groups of an E57 file. Cartesian or spherical coordinates give
 * the position, colorRed/Green/Blue the color and intensity the intensity; every other numeric
 * lane of the first group becomes a point attribute named after the lane.
 */
public final class E57PointCloudProvider implements PointCloudProvider
{
    /** Names of the lanes that are read into the point itself rather than into attributes */
    private static final String[] POINT_LANES = {"cartesianX", "cartesianY", "cartesianZ",
        "sphericalRange", "sphericalAzimuth", "sphericalElevation",
        "colorRed", "colorGreen", "colorBlue", "intensity"};

    private E57Reader reader;
    /**
     * True only when the path constructor opened the file; only then does close close the reader.
     */
    private boolean ownsReader;
    private CompressedVectorReader[] groups;
    private boolean applyPose;

    private PointAttribute[] attributes;

    /** The group being read, its cursor and its lane indexes */
    private int groupIndex;
    /**
     * Null when the current group has no records or groupIndex is past the last group.
     */
    private CompressedVectorCursor cursor;
    private int[] laneXYZ;
    private boolean spherical;
    private int[] laneRGB;
    /**
     * Maps the color lanes to 0..255; it is taken from the maximum of the red lane and used for
     * all three channels.
     */
    private double colorScale;
    private int laneIntensity;
    private double intensityScale;
    /**
     * For each attribute, the lane index in the current group, or -1 when that group has no lane
     * of that name.
     */
    private int[] laneAttributes;

    private long pointIndex;
    /**
     * The one point object returned by every nextPoint call; only rewind replaces it, so a caller
     * must copy any values it keeps.
     */
    private CloudPoint point;
    private AttributeValue value;

    /**
     * Returns true for files with the e57 extension.
     * @param fileURI File name
     * @return True if the file can be opened
     */
    public static boolean canOpen(String fileURI)
    {
        // The extension is matched ignoring case.
        return fileURI.toLowerCase().endsWith(".e57");
    }

    /**
     * Provides the points of all groups of an E57 file, with the pose of each group applied.
     * @param filePath E57 file
     */
    public E57PointCloudProvider(String filePath) throws Exception
    {
        // ownsReader is set after this() because the other constructor clears it.
        this(new E57Reader(filePath), null, true);
        this.ownsReader = true;
    }

    /**
     * Provides the points of one group of an open E57 file, or of all groups if group is null.
     * The reader stays open when this provider is closed.
     * @param reader E57 file reader
     * @param group Point group, or null for all groups
     * @param applyPose True to apply the pose of the group to its points
     */
    E57PointCloudProvider(E57Reader reader, CompressedVectorReader group, boolean applyPose) throws Exception
    {
        this.reader = reader;
        this.ownsReader = false;
        // The first of the chosen groups is the only one used to build the attribute list.
        this.groups = (group != null) ? new CompressedVectorReader[] {group} : reader.getPointGroupReaders();
        this.applyPose = applyPose;
        this.value = new AttributeValue();

        // The attributes come from the lanes of the first group
        ArrayList<PointAttribute> list = new ArrayList<>();
        if (groups.length > 0)
        {
            for (DataType lane : groups[0].getVector().getStreams())
            {
                int type = getAttributeType(lane);
                // Lanes without a numeric type, such as strings, and lanes read into the point
                // itself get no attribute.
                if (type != 0 && !isPointLane(lane.getName()))
                {
                    list.add(new PointAttribute(lane.getName(), type, "E57 " + lane.getTypeName() + " '" + lane.getName() + "'"));
                }
            }
        }
        this.attributes = list.toArray(new PointAttribute[0]);
        rewind();
    }

    /** The attribute type of a lane, or 0 for a lane that holds no number */
    private static int getAttributeType(DataType lane)
    {
        if (lane instanceof DataTypeInteger) return ((DataTypeInteger)lane).getAttributeType();
        // A scaled integer is read with setFloat8, so it gets code 7; a float lane gets 6 when
        // single and 7 otherwise.
        if (lane instanceof DataTypeScaledInteger) return 7;
        if (lane instanceof DataTypeFloat) return ((DataTypeFloat)lane).isSingle() ? 6 : 7;
        return 0;
    }

    private static boolean isPointLane(String name)
    {
        for (String lane : POINT_LANES)
        {
            if (lane.equals(name)) return true;
        }
        return false;
    }

    /**
     * The E57 file reader.
     * @return Reader
     */
    final E57Reader getReader()
    {
        return reader;
    }

    /** Open the cursor of the given group and find its lanes */
    private void openGroup(int index) throws Exception
    {
        closeCursor();
        groupIndex = index;
        // Past the last group the cursor stays null, which lets findRecord report the end.
        if (index >= groups.length) return;
        CompressedVectorReader group = groups[index];
        DataTypeCompressedVector vector = group.getVector();
        Message.print("E57PointCloudProvider", "Reading point group " + index + " ('" + group.getName() + "', " + vector.getRecordCount() + " points)");

        // Position lanes, cartesian first
        spherical = vector.indexOfStream("cartesianX") < 0 && vector.indexOfStream("sphericalRange") >= 0;
        if (spherical)
            laneXYZ = new int[] {vector.indexOfStream("sphericalRange"), vector.indexOfStream("sphericalAzimuth"), vector.indexOfStream("sphericalElevation")};
        else
            laneXYZ = new int[] {vector.indexOfStream("cartesianX"), vector.indexOfStream("cartesianY"), vector.indexOfStream("cartesianZ")};

        // Color lanes are scaled to 0..255
        laneRGB = new int[] {vector.indexOfStream("colorRed"), vector.indexOfStream("colorGreen"), vector.indexOfStream("colorBlue")};
        colorScale = 1.0;
        // For example a red lane bounded 0..65535 gives 255/65535, so 65535 becomes 255; a red
        // lane that is not an integer lane keeps the factor 1.
        DataType red = vector.getStream("colorRed");
        if (red instanceof DataTypeInteger && ((DataTypeInteger)red).getMaximum() > 0)
            colorScale = 255.0 / ((DataTypeInteger)red).getMaximum();

        // Intensity lanes are scaled to 0..65535 when they hold fractions of 1
        laneIntensity = vector.indexOfStream("intensity");
        DataType intensity = vector.getStream("intensity");
        intensityScale = 1.0;
        if (intensity instanceof DataTypeFloat) intensityScale = 65535.0;
        // For example a float intensity of 0.5 becomes Math.round(32767.5) = 32768. Integer lanes,
        // and scaled lanes whose maximum is above 1, are used as read.
        if (intensity instanceof DataTypeScaledInteger && ((DataTypeScaledInteger)intensity).getScaledMaximum() <= 1.0) intensityScale = 65535.0;

        // Attribute lanes are matched by name; a lane missing in this group gives the default
        laneAttributes = new int[attributes.length];
        for (int i = 0; i < attributes.length; i++)
            laneAttributes[i] = vector.indexOfStream(attributes[i].getName());

        // An empty group gets no cursor, so findRecord moves straight on to the next group.
        cursor = (vector.getRecordCount() > 0) ? group.openCursor() : null;
    }

    private void closeCursor()
    {
        if (cursor != null) cursor.close();
        cursor = null;
    }

    /** Move to the next group with points left, returning false at the end of the last group */
    private boolean findRecord() throws Exception
    {
        // This loops because the next group may itself be empty.
        while (cursor == null || !cursor.hasMore())
        {
            if (groupIndex + 1 >= groups.length) return false;
            openGroup(groupIndex + 1);
        }
        return true;
    }

    private double readLane(int lane) throws Exception
    {
        cursor.readValue(lane, value);
        return value.asDouble();
    }

    @Override
    public final PointCloudReader hasReader()
    {
        return null;
    }

    @Override
    public final PointAttribute[] getPointAttributes() throws Exception
    {
        return attributes;
    }

    @Override
    public final boolean hasPointData(String name) throws Exception
    {
        // Answers from the first group only, as the attribute list does.
        if (groups.length == 0) return false;
        DataTypeCompressedVector vector = groups[0].getVector();
        if (StandardAttributes.COLOR.hasName(name)) return vector.indexOfStream("colorRed") >= 0;
        if (StandardAttributes.INTENSITY.hasName(name)) return vector.indexOfStream("intensity") >= 0;
        return PointAttribute.hasAttributeName(attributes, name);
    }

    @Override
    public final long getPointCountEstimate() throws Exception
    {
        long count = 0;
        for (CompressedVectorReader group : groups) count += group.getVector().getRecordCount();
        return count;
    }

    @Override
    public final CloudPoint nextPoint() throws Exception
    {
        // Lanes are read by index from the current record; the cursor moves on only at the end,
        // after every lane has been read.
        if (!findRecord()) return null;

        // Position
        double a = readLane(laneXYZ[0]);
        double b = readLane(laneXYZ[1]);
        double c = readLane(laneXYZ[2]);
        if (spherical)
        {
            // Range, azimuth and elevation in radians
            point.setX(a * Math.cos(c) * Math.cos(b));
            point.setY(a * Math.cos(c) * Math.sin(b));
            point.setZ(a * Math.sin(c));
        }
        else
        {
            point.setX(a);
            point.setY(b);
            point.setZ(c);
        }
        // The pose is applied after the spherical conversion, so it always acts on cartesian
        // coordinates.
        if (applyPose) groups[groupIndex].applyPose(point);

        // Color and intensity
        int color = 0;
        if (laneRGB[0] >= 0 && laneRGB[1] >= 0 && laneRGB[2] >= 0)
        {
            int r = (int)Math.round(readLane(laneRGB[0]) * colorScale);
            int g = (int)Math.round(readLane(laneRGB[1]) * colorScale);
            int bl = (int)Math.round(readLane(laneRGB[2]) * colorScale);
            // Each channel is masked to 8 bits and packed as 0xRRGGBB; a group without all three
            // color lanes gives color 0.
            color = ((r & 0xff) << 16) | ((g & 0xff) << 8) | (bl & 0xff);
        }
        point.setColor(color);
        point.setIntensity((laneIntensity >= 0) ? (int)Math.round(readLane(laneIntensity) * intensityScale) : 0);

        // Attributes
        AttributeValue[] values = point.getAttributeValues();
        for (int i = 0; i < attributes.length; i++)
        {
            if (laneAttributes[i] >= 0)
            {
                // The value takes the type of this group's lane. For example, an attribute created
                // from an Int1 lane in the first group falls back to its default where a later
                // group stores that name as an Int2 lane.
                cursor.readValue(laneAttributes[i], values[i]);
                // A lane of another type in a later group gives the attribute default
                if (values[i].getType() != attributes[i].getType())
                    attributes[i].getDefaultValue().copyTo(values[i]);
            }
            else
            {
                attributes[i].getDefaultValue().copyTo(values[i]);
            }
        }

        // pointIndex counts across all groups, and skipped points are counted too.
        point.setIndex(pointIndex++);
        cursor.advanceRecord();
        return point;
    }

    @Override
    public final long skipPoints(long count) throws Exception
    {
        long skipped = 0;
        // Returns fewer than count only when the last group runs out; records are passed over
        // without reading their lanes.
        while (skipped < count && findRecord())
        {
            cursor.advanceRecord();
            pointIndex++;
            skipped++;
        }
        return skipped;
    }

    @Override
    public final void close()
    {
        closeCursor();
        // A reader passed in by a caller stays open.
        if (ownsReader && reader != null) reader.closeFile();
        if (ownsReader) reader = null;
    }

    @Override
    public final void rewind() throws Exception
    {
        pointIndex = 0;
        // A fresh point is made because a caller may still hold the previous one; openGroup(0)
        // then also closes any open cursor.
        point = CloudPoint.createWithAttributes(attributes);
        groupIndex = -1;
        if (groups.length > 0) openGroup(0);
    }
}
