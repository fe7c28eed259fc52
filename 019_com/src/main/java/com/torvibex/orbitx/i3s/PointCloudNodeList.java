/*
 * Holds every node of a point cloud layer, built from a decoded JSON configuration. fromFileData
 * decodes the buffer as UTF-8 JSON. The constructor then creates one PointCloudNode per "nodes"
 * entry, and each node keeps a back reference to this list so it can reach the layer's data
 * loader.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;

/**
 * 
 * List of nodes. The node list is loaded when more details of the scene layer
 * must be used (for example : rendering the point cloud).
 * 
 */

public final class PointCloudNodeList {

	/** Parent */
	private SceneLayer sceneLayer;

	/** Configuration */
	private DataKey config;
	
	/** Nodes */
	private PointCloudNode[] nodes;
	
	/**
	 * Constructor.
	 * 
	 * @param sceneLayer Parent layer
	 * @param configData Configuration with the nodes
	 */
	public PointCloudNodeList(SceneLayer sceneLayer, DataKey configData) {

		// Save
		this.sceneLayer = sceneLayer;
		this.config = configData;
		
		// Create nodes
		DataKey[] nodesDataKeys = configData.getChildren("nodes");
		// Nodes keep the order of the "nodes" entries, so an index into this array matches the
		// entry's position in the configuration.
		nodes = new PointCloudNode[nodesDataKeys.length];
		for (int nodeIndex = 0; nodeIndex < nodesDataKeys.length; nodeIndex++)
			nodes[nodeIndex] = new PointCloudNode(this.sceneLayer, this, nodesDataKeys[nodeIndex]);

	}

	/**
	 * Get the parent layer.
	 * 
	 * @return The parent layer
	 */
	public final SceneLayer getSceneLayer() {
		return sceneLayer;
	}
	
	/**
	 * Get the number of nodes.
	 * 
	 * @return The count 
	 */
	public final int getNodeCount() {
		return nodes.length;
	}

	/**
	 * Get a node.
	 * 
	 * @param nodeIndex Index of the node
	 * @return The node
	 */
	public final PointCloudNode getNode(int nodeIndex) {
		// An index outside 0 to getNodeCount()-1 throws ArrayIndexOutOfBoundsException.
		return nodes[nodeIndex];
	}
	
	/**
	 * Load a node list from a file buffer.
	 * 
	 * @param sceneLayer Parent layer 
	 * @param fileName Name of the file
	 * @param buffer Buffer with data
	 * @return The node list
	 * @throws Exception
	 */
	public static PointCloudNodeList fromFileData(SceneLayer sceneLayer, String fileName, byte[] buffer)
			throws Exception {
		
		// Decode data
		String content = Strings.bytesToString(buffer, 0, buffer.length, "UTF-8");
		DataKey data = JSON.decode(content);
		
		// Return
		return new PointCloudNodeList(sceneLayer, data);
	}
}
