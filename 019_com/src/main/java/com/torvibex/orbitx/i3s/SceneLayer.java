package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.datamodel.DataContentType;
import com.torvibex.orbit.core.datamodel.DataContentTypes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Scene layer for a set of I3S files.
 * This is the description at the top of a set of I3S nodes.
 * This loads node pages and other nodes, and provides the attribute
 * definitions.
 */
public final class SceneLayer {

    /**
     * The layer type for a point cloud.
     */
    public static final String LAYER_TYPE_POINTCLOUD = "PointCloud";

    /**
     * The layer type for a 3D object.
     */
    public static final String LAYER_TYPE_INTEGRATED_MESH = "IntegratedMesh";

    /**
     * The standard filename of a SceneLayer description file.
     */
    public static final String STANDARD_MAIN_FILE = "3dSceneLayer.json.gz";

    /**
     * The data loader loading this scene layer.
     */
    private DataLoader loader;

    /**
     * The configuration for this resource.
     */
    private DataKey configuration;

    /**
     * The number of nodes in a node page.
     */
    private int nodesPerPage;

    /**
     * The node pages that have already been loaded by their index.
     * This is used to load the nodes pages only once.
     */
    private IntegerMap<PointCloudNodeList> nodePages;

    /**
     * The nodes that have already been loaded by their ID.
     * This is used to load the nodes only once.
     */
    private TreeMap<String, IntegratedMeshNode> integratedMeshNodes;

    /**
     * The collection of available attributes.
     */
    private ArrayList<AttributeDeclaration> attributeDeclarations;

    /**
     * Open the given scene file.
     *
     * @param dataLoader    The loader for this scene layer (i.e. file system, remote...).
     * @param configuration The configuration for this resource (from the SceneLayer.json file).
     */


    public SceneLayer(DataLoader dataLoader, DataKey configuration) {
        // When the configuration has a "layers" array, only the first entry is kept and replaces
        // the configuration. getName and getLayerType below already read from that layer.
        this.loader = dataLoader;
        this.configuration = configuration;

        // Some scene layer descriptions use "layers" for several layers.
        // Just use the first one.
        DataKey[] children = configuration.getChildren("layers");
        if (children.length > 0) {
            Message.print("SceneLayer", "Taking the first layer of the scene server");
            this.configuration = children[0];
        }

        Message.print("SceneLayer", "Opening scene layer '" + getName() + "' type '" + getLayerType() + "'");

        // Get the node page information.
        DataKey store = this.configuration.getChild("store");
        // "store" must be present. When the index exists but has no nodesPerPage entry, one node
        // per page is assumed.
        DataKey index = store.getChild("index");
        nodesPerPage = 0;
        nodePages = new IntegerMap<PointCloudNodeList>();
        if (index != null) {
            nodesPerPage = Integer.parseInt(index.getChildValue("nodesPerPage", "1"));
        }
        Message.print("SceneLayer", "The number of nodes per page is " + nodesPerPage);

        // Integrated mesh.
        integratedMeshNodes = new TreeMap<String, IntegratedMeshNode>();

        // Prepare the attribute information.
        Message.print("SceneLayer", "Checking the attributes");
        attributeDeclarations = new ArrayList<AttributeDeclaration>();
        // Load the attributes.
        DataKey[] attrConfs = this.configuration.getChildren("attributeStorageInfo");
        // Embedded attributes are dropped, so declaration indices count only the stored ones.
        // PointCloudProviderSLPK indexes attributes and buffers by these positions.
        for (DataKey attributeConfig : attrConfs) {
            // Get this attribute.
            AttributeDeclaration declaration = new AttributeDeclaration(attributeConfig);

            // Skip embedded attributes.
            if (declaration.isEmbedded()) {
                Message.print("SceneLayer", "Skipping embedded attribute '" + declaration.getName() + "'");
                continue;
            }

            // Add the attribute.
            attributeDeclarations.add(declaration);
            Message.print("SceneLayer", "Added attribute '" + declaration.getName() + "' type "
                    + declaration.getValueType() + "[" + declaration.getValuesPerElement() + "]");
        }
    }

    /**
     * Close the scene layer.
     */

    public final void close() {
    }

    /**
     * Return the data loader loading this scene layer.
     */

    public final DataLoader getDataLoader() {
        return loader;
    }

    /**
     * The configuration for this resource.
     */

    public final DataKey getConfiguration() {
        return configuration;
    }

    /**
     * Return the layer type.
     * The layer type defines what kind of information is stored in the layer, as
     * this will define what objects are created from a node.
     */

    public final String getLayerType() {
        // A missing layerType gives an empty string, which getDataContentType treats as TIN and
        // getRootNode answers with null.
        return configuration.getChildValue("layerType", "");
    }

    /**
     * Return the data content type: point cloud for a point cloud resource, TIN otherwise.
     */

    public final DataContentType getDataContentType() {
        String layerType = getLayerType();
        if (Strings.equalsIgnoreCase(layerType, LAYER_TYPE_POINTCLOUD)) {
            return DataContentTypes.POINTCLOUD;
        } else {
            return DataContentTypes.TIN;
        }
    }

    /**
     * Return the name of this resource.
     */

    public final String getName() {
        return configuration.getChildValue("name", "");
    }

    /**
     * Return the alias of this resource. This can be an empty string.
     */

    public final String getAlias() {
        return configuration.getChildValue("alias", "");
    }

    /**
     * Return the description of this resource. This can be an empty string.
     */

    public final String getDescription() {
        // "desc" takes precedence over "description"; the result is never null.
        String description = configuration.getChildValue("desc", null);
        if (description == null) {
            description = configuration.getChildValue("description", null);
        }
        if (description == null) {
            description = "";
        }
        return description;
    }

    /**
     * Return the spatial reference of this resource.
     */

    public final String getCRS() {
        DataKey spatialReference = configuration.getChild("spatialReference");
        if (spatialReference == null) {
            return null;
        }
        // wkid is preferred over latestWkid. The result is null when neither exists or when there
        // is no spatialReference.
        String wkid = spatialReference.getChildValue("wkid", null);
        if (wkid == null) {
            wkid = spatialReference.getChildValue("latestWkid", null);
        }

        return wkid;
    }

    /**
     * Return the vertical spatial reference of this resource.
     */

    public final String getVerticalCRS() {
        DataKey spatialReference = configuration.getChild("spatialReference");
        if (spatialReference == null) {
            return null;
        }
        // vcsWkid is preferred over latestVcsWkid, with the same null cases as getCRS.
        String wkid = spatialReference.getChildValue("vcsWkid", null);
        if (wkid == null) {
            wkid = spatialReference.getChildValue("latestVcsWkid", null);
        }

        return wkid;
    }

    /**
     * Return the point cloud node with the given index, loading its node page if needed.
     */


    public final PointCloudNode getPointCloudNode(int index) throws Exception {
        // Compute the page index and page item index.
        int pageIndex = Numbers.divInt(index, nodesPerPage);
        // Get the page.
        PointCloudNodeList nodeList = nodePages.get(pageIndex);
        // Load the node pages if needed.
        if (nodeList == null) {
            // Pages are cached in nodePages, so each page file is read at most once however many
            // nodes are requested from it.
            Message.print("SceneLayer", "Loading node page " + pageIndex);
            // Page paths are relative to the loader root; page 2 is "nodepages/2.json.gz".
            String fileName = "nodepages/" + pageIndex + ".json.gz";
            nodeList = PointCloudNodeList.fromFileData(this, fileName, loader.loadFile(fileName));
            nodePages.set(pageIndex, nodeList);
        }

        // Get the node item from this node list.
        PointCloudNode n = nodeList.getNode(index - pageIndex * nodesPerPage);
        // Position within the page. With 64 nodes per page, index 130 is page 2, entry 130 - 128 =
        // 2.
        return n;
    }

    /**
     * Load a scene node children if needed and return it.
     *
     * @param node The node to load the children for.
     */

    public final PointCloudNode loadPointCloudNodeChildren(PointCloudNode node) throws Exception {
        // Load child nodes only if not already loaded, and if needed.
        if (node.hasChildren()) {
            // A non-null children array, even an empty one, counts as loaded, so each node's
            // children are fetched only once.
            return node;
        }
        // Load all children for this node.
        int firstChild = node.getFirstChild();
        // Children are consecutive node indices. firstChild 10 with a count of 3 loads nodes 10,
        // 11 and 12, which may fall on different pages.
        int childCount = node.getChildCountConfig();
        PointCloudNode[] children = new PointCloudNode[childCount];
        for (int i = 0; i < childCount; i++) {
            children[i] = getPointCloudNode(firstChild + i);
        }
        node.setChildren(children);

        return node;
    }

    /**
     * Load a whole node branch hierarchy using recursion, starting at the node.
     * Usually called on the root node, but can be called from any node to load the children.
     *
     * @param node The node to load the children for.
     */

    public final PointCloudNode loadAllPointCloudNodeChildren(PointCloudNode node) throws Exception {
        // Load the children if needed.
        loadPointCloudNodeChildren(node);

        // Load all children of each children.
        for (int i = 0; i < node.getChildCount(); i++) {
            PointCloudNode child = (PointCloudNode) node.getChild(i);

            // Recursion depth equals the tree depth, and every page reached by the tree gets
            // loaded.
            loadAllPointCloudNodeChildren(child);
        }

        return node;
    }

    /**
     * Return the integrated mesh node with the given id, loading it if needed.
     */


    public final IntegratedMeshNode getIntegratedMeshNode(String nodeId) throws Exception {
        // Nodes are cached by id, so each node document is read and decoded only once.
        IntegratedMeshNode node = integratedMeshNodes.get(nodeId);
        if (node == null) {
            Message.print("SceneLayer", "Loading node '" + nodeId + "'");
            // Load the node.
            String fileName = "nodes/" + nodeId + "/3dNodeIndexDocument.json.gz";
            // The document path is nodes/<id>/3dNodeIndexDocument.json.gz, decoded as UTF-8 JSON.
            byte[] data = loader.loadFile(fileName);
            String str = Strings.bytesToString(data, 0, data.length, "UTF-8");
            DataKey nodeKey = JSON.decode(str);
            // Create the node.
            node = new IntegratedMeshNode(this, nodeKey);

            // Add it into the cache.
            integratedMeshNodes.put(nodeId, node);
        }

        return node;
    }

    /**
     * Return the root node of this resource.
     */

    public final SceneNode getRootNode() throws Exception {
        String layerType = getLayerType();
        if (Strings.equalsIgnoreCase(layerType, LAYER_TYPE_POINTCLOUD)) {
            // The point cloud root is node index 0 and the mesh root has id "root". Other layer
            // types have no root and give null.
            return getPointCloudNode(0);
        } else if (Strings.equalsIgnoreCase(layerType, LAYER_TYPE_INTEGRATED_MESH)) {
            return getIntegratedMeshNode("root");
        } else {
            return null;
        }
    }

    /**
     * Return the number of point cloud attribute definitions for this point cloud resource.
     */

    public final int getAttributeDeclarationCount() {
        return attributeDeclarations.size();
    }

    /**
     * Return the specified point cloud attribute definition for this point cloud resource.
     */

    public final AttributeDeclaration getAttributeDeclaration(int index) {
        // The index counts only non-embedded declarations, in configuration order.
        return attributeDeclarations.get(index);
    }

    /**
     * Return the point cloud attribute definition with the given name, or null if not found.
     */

    public final AttributeDeclaration findAttributeDeclaration(String name) {
        for (AttributeDeclaration declaration : attributeDeclarations) {
            // Names are matched ignoring case, and the first match wins.
            if (Strings.equalsIgnoreCase(declaration.getName(), name)) {
                return declaration;
            }
        }
        // Not found.
        return null;
    }

    // ---------------------------------------------------------------------------------------
    // -- Static Methods
    // ---------------------------------------------------------------------------------------

    /**
     * Open the given I3S file using the given loader.
     * The resource is then ready to be used.
     *
     * @param loader   The data loader used to load data from this scene layer.
     * @param fileName The main filename of this scene layer
     */

    public static SceneLayer loadFile(DataLoader loader, String fileName) throws Exception {
        // A null name selects the standard main file at the loader root.
        if (fileName == null) {
            fileName = STANDARD_MAIN_FILE;
        }
        byte[] data = loader.loadFile(fileName);
        // The main file is decoded as UTF-8 JSON before the layer is built from it.
        String str = Strings.bytesToString(data, 0, data.length, "UTF-8");
        DataKey configuration = JSON.decode(str);

        return new SceneLayer(loader, configuration);
    }
}
