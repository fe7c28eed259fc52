/*
 * Represents one node of a point cloud layer, backed by its entry in the node list's
 * configuration. The accessors parse resourceId, firstChild, childCount and vertexCount from that
 * entry. The load methods fetch the node's position and attribute files through the scene layer,
 * reached via the owning PointCloudNodeList. Positions decode through DataTypeXYZ; attributes pick
 * a decoder from the declared encoding and must report the expected point count.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

/**
 * 
 * A node of point cloud scene layer.
 * 
 */
public class PointCloudNode extends SceneNode {

	/** Parent node list */
	private PointCloudNodeList nodeList;

	/** Configuration */
	private DataKey nodeData;

	/** Child nodes */
	private PointCloudNode[] childNodes;
	
	/**
	 * Constructor.
	 * 
	 * @param sceneLayer Parent layer
	 * @param nodeList Parent node list
	 * @param nodeData Configuration of the node
	 */
	public PointCloudNode(SceneLayer sceneLayer, PointCloudNodeList nodeList, DataKey nodeData) {
		super(sceneLayer, nodeData);
		this.nodeList = nodeList;
		// nodeData is passed to the superclass as its configuration and also kept here for the
		// point cloud keys.
		this.nodeData = nodeData;
		this.childNodes = null;
	}
	
	/**
	 * Get the node id.
	 * 
	 * @return The node id
	 */
	@Override
	public String getId() {
		// The id is the resourceId value, or null when the key is absent.
		return nodeData.getChildValue("resourceId", null);
	}
	
	/**
	 * Get the node id.
	 * 
	 * @return The node id
	 */
	public int getResourceIdNumeric() {
		// Integer.parseInt throws NumberFormatException when the key is missing, since the default
		// null is not a number. The same applies to the other numeric accessors below.
		return Integer.parseInt(nodeData.getChildValue("resourceId", null));
	}
	
	/**
	 * Get the index of the first child node.
	 * 
	 * @return The index
	 */
	public int getFirstChild() {
		return Integer.parseInt(nodeData.getChildValue("firstChild", null));
	}

	/**
	 * Get the count of the child nodes.
	 * 
	 * @return The count
	 */
	public int getChildCountConfig() {
		return Integer.parseInt(nodeData.getChildValue("childCount", null));
	}
	
	/**
	 * Get the vertex count.
	 * 
	 * @return The vertex count
	 */
	public int getVertexCount() {
		return Integer.parseInt(nodeData.getChildValue("vertexCount", null));
	}

	/**
	 * Load geometry.
	 * 
	 * @return Loaded geometry
	 */
	public DataTypeXYZ loadGeometry() throws Exception {
				
		// Load i3s geometry
		String geometryPath = "nodes/" + nodeData.getChildValue("resourceId", null) + "/geometries/0.bin.pccxyz";
		// The geometry file is nodes/<resourceId>/geometries/0.bin.pccxyz, loaded through the
		// parent layer's data loader.
		byte[] geometryBuffer = nodeList.getSceneLayer().getDataLoader().loadFile(geometryPath);
		
		// Create geometry and return
		return new DataTypeXYZ(ByteBufferRange.wrap(geometryBuffer));
		
	}

	/**
	 * Load an attribute.
	 * 
	 * @param attributeDecl Declaration
	 * @param pointCount Expected point count
	 * @return Loaded attribute
	 */
	public ByteBufferRange loadAttribute(AttributeDeclaration attributeDecl, int pointCount) 
			throws Exception {
		
		// Get encoding
		String encoding = attributeDecl.getEncoding();
		// An attribute with no declared encoding is read as "lepcc-gz". Encoding names are
		// compared ignoring case, and each recognised encoding has its own file suffix and
		// decoder.
		if (encoding == null)
			encoding = "lepcc-gz";

		// Intensity data
		if (Strings.equalsIgnoreCase(encoding, "lepcc-intensity")) {
			
			// Load attribute
			String attributePath = "nodes/" + getResourceId() + "/attributes/" + attributeDecl.getKey() + ".bin.pccint";
			byte[] attributeBuffer = nodeList.getSceneLayer().getDataLoader().loadFile(attributePath);
			
			// Read data
			DataTypeIntensity dataTypeLepcc = new DataTypeIntensity(ByteBufferRange.wrap(attributeBuffer));
			
			// Check count
			if (dataTypeLepcc.getPointCount() != pointCount) 
				throw new RuntimeException("PointCloudNode : Expected " + pointCount + " intensity values, not " + dataTypeLepcc.getPointCount());
			
			// Return buffer
			return dataTypeLepcc.getBufferIntensity();
		}
		
		// RGB data
		else if (Strings.equalsIgnoreCase(encoding, DataTypeRGB.ENCODING_TYPE)) {
			
			// Load attribute
			String attributePath = "nodes/" + getResourceId() + "/attributes/" + attributeDecl.getKey() + ".bin.pccrgb";
			byte[] attributeBuffer = nodeList.getSceneLayer().getDataLoader().loadFile(attributePath);
			
			// Read data
			DataTypeRGB dataTypeLepcc = new DataTypeRGB(ByteBufferRange.wrap(attributeBuffer));
			
			// Check count
			if (dataTypeLepcc.getPointCount() != pointCount) 
				throw new RuntimeException("PointCloudNode : Expected " + pointCount + " rgb values, not " + dataTypeLepcc.getPointCount());
			
			// Return buffer
			return dataTypeLepcc.getBufferBGR();
			
		}

		// BIN data
		else if (Strings.equalsIgnoreCase(encoding, "lepcc-gz")) {

			// Load attribute
			String attributePath = "nodes/" + getResourceId() + "/attributes/" + attributeDecl.getKey() + ".bin.gz";
			// DataTypeGZ receives pointCount as well, and its reported count is still checked
			// against it afterwards.
			byte[] attributeBuffer = nodeList.getSceneLayer().getDataLoader().loadFile(attributePath);
			
			// Read data
			DataTypeGZ dataTypeGZ = new DataTypeGZ(ByteBufferRange.wrap(attributeBuffer), pointCount);
			
			// Check count
			if (dataTypeGZ.getPointCount() != pointCount) 
				throw new RuntimeException("PointCloudNode : Expected " + pointCount + " bin values, not " + dataTypeGZ.getPointCount());
			
			// Return buffer
			return dataTypeGZ.getBuffer();
			
		}
		else {
			// An unknown encoding is reported and returns null rather than throwing, so callers
			// must handle a missing attribute.
			Message.print("PointCloudNode", "Unknown attribute encoding type '" + encoding + "'");
			return null;
		}
		
	}
	
}
