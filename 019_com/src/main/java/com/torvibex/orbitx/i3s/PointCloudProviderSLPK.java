package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointAttributeType;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.util.ArrayList;

/**
 * Point cloud provider for extracting point data from an SLPK file.
 */
public final class PointCloudProviderSLPK implements PointCloudProvider {
    /**
     * The original file path.
     */
    private String filePath;
    /**
     * The scene layer.
     */
    private SceneLayer sceneLayer;
    /**
     * The collection of leaf nodes to read.
     */
    private ArrayList<SceneNode> leafNodes;
    /**
     * The total number of points in this collection.
     */
    private long totalPointCount;
    /**
     * The attributes (structure for each point).
     */
    private PointAttribute[] attributes;
    /**
     * True if the points have colour data.
     */
    private boolean hasColor;
    /**
     * True if the points have intensity data.
     */
    private boolean hasIntensity;

    /**
     * The current node index.
     */
    private int leafIndex;
    /**
     * The current node.
     */
    private PointCloudNode currentNode;
    /**
     * The geometrical data for the current node.
     */
    private DataTypeXYZ geometry;
    /**
     * The point geometry data for the current node.
     */
    private ByteBufferRange xyzBuffer;
    /**
     * The transform applied to the geometrical data for the current node.
     */
    private Transform3D transform;
    /**
     * The current node data for the attributes.
     */
    private ByteBufferRange[] attributeBuffers;
    /**
     * The point index.
     */
    private int pointIndex;
    /**
     * The point being loaded.
     */
    private CloudPoint cloudPoint;

    /**
     * Loads the whole node tree and every attribute declaration up front, then rewinds so the
     * first leaf is ready. attributeBuffers and cloudPoint must exist before rewind(), because
     * loadNextNode fills attributeBuffers.
     */
    public PointCloudProviderSLPK(String fileName) throws Exception {
        filePath = fileName;
        Message.print("PointCloudProviderSLPK", "Opening SLPK point cloud provider with file '" + fileName + "'");

        // Load the scene layer.
        sceneLayer = SceneLayer.loadFile(new DataLoaderSLPK(fileName), null);

        // Load all nodes and add them into an array.
        PointCloudNode pointCloudRootNode = sceneLayer.getPointCloudNode(0);
        // Must run before addLeafNodes. A node whose children were never loaded adds nothing, so
        // without this only the root would be visited.
        sceneLayer.loadAllPointCloudNodeChildren(pointCloudRootNode);
        leafNodes = new ArrayList<SceneNode>();
        pointCloudRootNode.addLeafNodes(leafNodes);
        Message.print("PointCloudProviderSLPK", "Found " + leafNodes.size() + " leaf nodes");

        // Get the point count for all leaf nodes.
        totalPointCount = 0;
        for (SceneNode node : leafNodes) {
            // The count comes from the node pages, not from the geometry. It is summed in a long
            // so many large leaves cannot overflow an int.
            totalPointCount += ((PointCloudNode) node).getVertexCount();
        }
        Message.print("PointCloudProviderSLPK", "Found " + totalPointCount + " points");

        // Set the attribute definitions.
        attributes = new PointAttribute[sceneLayer.getAttributeDeclarationCount()];
        // attributes[i] keeps the index of declaration i. loadNextNode and nextPoint rely on this
        // to pair attributeBuffers[i] and cloud point value i with the same declaration.
        for (int i = 0; i < attributes.length; i++) {
            AttributeDeclaration attributeDeclaration = sceneLayer.getAttributeDeclaration(i);
            String name = attributeDeclaration.getStandardName();
            int type = PointAttributeType.parseTypeName(attributeDeclaration.getStandardValueType());
            attributes[i] = new PointAttribute(name, "", type, null);
            Message.print("PointCloudProviderSLPK", "Added attribute[" + i + "] : " + attributes[i]);
        }
        // Remember if we have colour and intensity.
        hasColor = PointAttribute.hasAttributeName(attributes, StandardAttributes.COLOR.getName());
        hasIntensity = PointAttribute.hasAttributeName(attributes, StandardAttributes.INTENSITY.getName());

        // Create space for each attribute.
        attributeBuffers = new ByteBufferRange[attributes.length];

        // Create the cloud point with the attributes.
        cloudPoint = CloudPoint.createWithAttributes(attributes);

        // Move back to the start of the file.
        rewind();
    }

    // ---------------------------------------------------------------------------------------
    // -- Navigating Methods.
    // ---------------------------------------------------------------------------------------

    /**
     * Move back to the start of the point cloud reader input.
     */

    public final void rewind() throws Exception {
        // Starting at -1 makes the increment in loadNextNode land on leaf 0.
        leafIndex = -1;
        pointIndex = 0;
        loadNextNode();
    }

    /**
     * If this point cloud provider  has an enclosed PointCloudReader able to read tiled point cloud information,
     * return it, else return null.
     */

    public final PointCloudReader hasReader() {
        // No tiled reader is offered, so points are only available through nextPoint.
        return null;
    }

    /**
     * Return the array of attributes for a single point.
     */

    public final PointAttribute[] getPointAttributes() throws Exception {
        return attributes;
    }

    /**
     * Return true if this provider contains the given point attribute information.
     */

    public final boolean hasPointData(String attributeName) throws Exception {
        return PointAttribute.hasAttributeName(attributes, attributeName);
    }

    /**
     * Fields are cleared first so that, once the leaves run out, currentNode stays null and
     * nextPoint returns null. attributeBuffers keeps the previous leaf's data.
     */
    private void loadNextNode() throws Exception {
        // Clear all data, this will stop the reading function.
        currentNode = null;
        geometry = null;
        xyzBuffer = null;
        transform = null;
        pointIndex = 0;

        // Stop if no more nodes.
        if (leafIndex >= leafNodes.size()) {
            return;
        }
        leafIndex++;
        if (leafIndex >= leafNodes.size()) {
            return;
        }

        // Get the next node to read.
        currentNode = (PointCloudNode) leafNodes.get(leafIndex);

        // Load the geometry (xyz).
        geometry = currentNode.loadGeometry();
        xyzBuffer = geometry.getBufferXYZ();
        transform = geometry.getTransform();

        // The vertex count.
        int vertexCount = geometry.getPointCount();

        // Load the attributes.
        for (int i = 0; i < attributes.length; i++) {
            // Declaration i is the same one used to build attributes[i] in the constructor.
            AttributeDeclaration attributeDeclaration = sceneLayer.getAttributeDeclaration(i);
            ByteBufferRange buffer = currentNode.loadAttribute(attributeDeclaration, vertexCount);
            attributeBuffers[i] = buffer;
        }
    }


    /**
     * Read the next point.
     *
     * @return The next point, or null if none.
     */

    public final CloudPoint nextPoint() throws Exception {
        // No more nodes, maybe.
        while (currentNode != null) {

            // If no more point on this node, load the next one.
            if (pointIndex >= geometry.getPointCount()) {
                // A leaf with zero points falls straight through to the next leaf, so empty leaves
                // are skipped without returning anything.
                loadNextNode();
                continue;
            }

            // The point index for this node.
            int pIndex = pointIndex++;

            // Get the xyz coordinate.
            double x = EndianReader.LITTLE.readBufferFloat(xyzBuffer.getBuffer(), pIndex * 12 + 0);
            double y = EndianReader.LITTLE.readBufferFloat(xyzBuffer.getBuffer(), pIndex * 12 + 4);
            double z = EndianReader.LITTLE.readBufferFloat(xyzBuffer.getBuffer(), pIndex * 12 + 8);

            // Apply the transform.
            cloudPoint.setX(transform.transformX(x, y, z));
            cloudPoint.setY(transform.transformY(x, y, z));
            cloudPoint.setZ(transform.transformZ(x, y, z));

            // Get the attribute.
            for (int i = 0; i < attributes.length; i++) {
                PointAttribute attribute = attributes[i];
                AttributeValue av = cloudPoint.getAttributeValue(i);
                // Values sit at a fixed stride of the type's byte size. For a 2-byte type, point 5
                // starts at offset 10.
                int offset = pIndex * PointAttributeType.getTypeByteSize(attribute.getType());
                AttributeValue.readFromBufferTo(attributeBuffers[i].getBuffer(), offset, attribute.getType(), av);
            }
            // Set the extra values.
            if (hasColor) {
                AttributeValue av = cloudPoint.getNamedAttributeValue(StandardAttributes.COLOR.getName());
                cloudPoint.setColor(av.getColor());
            }
            if (hasIntensity) {
                AttributeValue av = cloudPoint.getNamedAttributeValue(StandardAttributes.INTENSITY.getName());
                cloudPoint.setIntensity(av.getInt2());
            }

            // Return the point.
            return cloudPoint;
        }
        // No more points.
        return null;
    }

    /**
     * Skip the given number of points.
     *
     * @return The number of points skipped (could be 0 if no points are left). If you need to know
     * exactly if you reached the end of the file (without re-scanning previous points if
     * pointsSkipped equals 0) use the nextPoint() method instead.
     */

    public final long skipPoints(long pointsToSkip) throws Exception {
        // Each skipped point is fully read and transformed. A zero or negative request skips
        // nothing, and reaching the end returns the count skipped so far.
        long pointsSkipped = 0;
        while (pointsToSkip > 0) {
            CloudPoint p = nextPoint();
            if (p == null) {
                return pointsSkipped;
            }
            pointsSkipped++;
            pointsToSkip--;
        }
        return pointsSkipped;
    }

    /**
     * Return the estimated number of points in this provider (the sum of the leaf node vertex counts).
     * This method is only for reporting purposes.
     */

    public final long getPointCountEstimate() throws Exception {
        // Taken from the node vertex counts at construction, so it can differ from the number of
        // points nextPoint actually returns.
        return totalPointCount;
    }

    /**
     * Close the reader.
     */

    public final void close() {
        // Errors are logged, not thrown. sceneLayer is null afterwards, so a second call does
        // nothing.
        if (sceneLayer != null) {
            try {
                sceneLayer.close();
            } catch (Exception e) {
                Message.printError("PointCloudProviderSLPK", e, "Error while closing scene layer");
            }
        }
        sceneLayer = null;
    }

    // ---------------------------------------------------------------------------------------
    // -- Static Methods.
    // ---------------------------------------------------------------------------------------

    /**
     * Return true if the given file extension indicates a file type supported by this provider.
     */


    public static boolean canOpen(String fileName) {
        // Only the extension is checked, ignoring case; the file is not opened.
        if (fileName.toLowerCase().endsWith(".slpk")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Create a point cloud provider corresponding to the given file name.
     */


    public static PointCloudProviderSLPK open(String fileName) throws Exception {
        // Construction loads the full node tree and the first leaf, so this can throw on a missing
        // or malformed file.
        return new PointCloudProviderSLPK(fileName);
    }
}
