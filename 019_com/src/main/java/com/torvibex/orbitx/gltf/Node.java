/*
 * Represents one node of a glTF-style scene graph, built in two steps. The constructor only
 * records the owning Model, the node's configuration key and its list index, and takes an
 * identifier from the model. initialize() then resolves the local transform, camera, meshes and
 * child nodes by passing the configuration's reference values to the model's lookup methods.
 * addSpatialBounds walks the resolved tree from a node downward. It accumulates transforms along
 * the way and merges the POSITION accessor extents of every mesh primitive into a caller-supplied
 * SpatialBounds.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public class Node {
    private Model model;
    private DataKey configuration;
    private int index;
    private String name;
    /**
     * Taken from the model's running counter at construction, so it is separate from the node's
     * position in the node list.
     */
    private int identifier;
    private Transform3D transform;
    private Camera camera;
    private Mesh[] meshes;
    private Node[] children;

    public Node(Model model,DataKey configuration,int index) {
        this.model = model;
        this.configuration = configuration;
        this.index = index;
        // Version 1 files key nodes by name, so the configuration key's name is used. Later
        // versions refer to nodes by position, so the index as text serves as the name until
        // initialize reads a "name" field.
        this.name = model.getVersion() == 1 ? configuration.getName() : ""+this.index;
        this.identifier = model.getNextIdentifier();
        // Transform, camera, meshes and children stay null until initialize resolves them through
        // the model.
        this.transform = null;
        this.camera = null;
        this.meshes = null;
        this.children = null;
    }

    /**
     * Subclasses override this, and initialize prints its debug line only when the value is
     * "node".
     */
    String getType() {
        return "node";
    }


    public int getIndex() {
        return this.index;
    }

    public String getName() {
        return this.name;
    }


    public int getIdentifier() {
        return this.identifier;
    }

    public static double[] getNumbers(DataKey configuration,String fieldName) {
        return configuration.getChildDoubleValues(fieldName);
    }

    /**
     * Builds the local transform from the glTF node fields, using only fields whose value count
     * matches what is expected.
     */
    static Transform3D createTransform(DataKey configuration) {
        Transform3D transform= null;
        double[] v;
        // A 16-value column-major matrix, when present, is the starting transform; a matrix field
        // of any other length is ignored.
        if ((v= getNumbers(configuration,"matrix")).length == 16)
        {
            transform = Transform3D.fromColumnMajor(v);
        }
        // Translation, then rotation, then scale are applied in that order to the same transform,
        // and an identity transform is created first when no matrix was given.
        if ((v= getNumbers(configuration,"translation")).length == 3)
        {
            if (transform == null)
            {
                transform = new Transform3D();
            }
            transform.translate(v[0],v[1],v[2]);
        }
        if ((v= getNumbers(configuration,"rotation")).length == 4)
        {
            if (transform == null)
            {
                transform = new Transform3D();
            }
            // The four rotation values are passed to fromQuaternion in the order they are stored.
            transform.multiply(Rotation3D.fromQuaternion(v[0],v[1],v[2],v[3]).getTransform3D());
        }
        if ((v= getNumbers(configuration,"scale")).length == 3) {
            if (transform == null) {
                transform = new Transform3D();
            }
            transform.scale(v[0], v[1], v[2]);
        }
        // Null when none of the four fields has the expected length, which callers treat as no
        // local transform.
        return transform;
    }

    /**
     * Each "children" entry holds a reference value resolved with model.getNode. Null rather than
     * an empty array is returned when there are none.
     */
    public Node[] createChildren() {
        Node[] children = null;
        DataKey[] keys;
        if ((keys = this.configuration.getChildren("children")).length == 0) {
            return null;
        }
        children = new Node[keys.length];
        for (int i = 0; i < keys.length; i++) {
            children[i] = model.getNode(keys[i].getValue());
        }
        return children;
    }

    /**
     * Must run before addSpatialBounds, which iterates meshes and would find it null. The cameras,
     * meshes and nodes referenced here must already be obtainable from the model.
     */
    public void initialize() {
        this.transform = Node.createTransform(this.configuration);
        DataKey c;
        if ((c = this.configuration.getChild("camera")) != null) {
            this.camera = this.model.getCamera(c.getValue());
        }
        ArrayList<DataKey> meshesKeys = new ArrayList<DataKey>();
        // Later versions allow a single "mesh" reference, while version 1 lists any number under
        // "meshes"; both end up as a meshes array, possibly empty.
        if (this.model.getVersion() > 1) {
            if ((c = this.configuration.getChild("mesh")) != null) {
                meshesKeys.add(c);
            }
        } else {
            for (DataKey mesh : this.configuration.getChildren("meshes")) {
                meshesKeys.add(mesh);
            }
        }
        this.meshes = new Mesh[meshesKeys.size()];
        for (int i = 0; i < this.meshes.length; i++) {
            this.meshes[i] = this.model.getMesh(meshesKeys.get(i).getValue());
        }
        this.children = this.createChildren();
        int numberOfChildren = this.children == null ? 0 : this.children.length;
        if (this.model.getVersion() > 1) {
            // Only later versions carry an explicit "name" field; when it is absent the index text
            // set in the constructor is kept.
            this.name = this.getConfiguration().getChildValue("name", this.name);
        }
        if (Model.DEBUG) {
            // Subclasses return another type, so they skip this message.
            if (Strings.equals(this.getType(),"node")) {
                Message.print("Node", "Created " + this.getType() + " '" + this.getName() + "' with " + this.meshes.length + " meshes and " + numberOfChildren + " children");
            }
        }
    }

    public Model getModel() {
        return this.model;
    }

    public DataKey getConfiguration() {
        return this.configuration;
    }

    public Transform3D getTransform() {
        return this.transform;
    }

    public Node[] getChildren() {
        return this.children;
    }

    public Camera getCamera() {
        return this.camera;
    }

    public Mesh[] getMeshes() {
        return this.meshes;
    }

    /**
     * Merges into spatialBounds the box of every POSITION accessor in this subtree, each expressed
     * in the frame given by currentTransform combined with this node's own transform.
     */
    public void addSpatialBounds(Transform3D currentTransform, SpatialBounds spatialBounds) {
        if (this.transform != null) {
            // Reassigning the parameter leaves the caller's value untouched for sibling nodes,
            // while children receive the combined transform.
            currentTransform = Transform3D.multiply2(currentTransform, this.transform);
        }
        for (Mesh mesh : this.meshes) {
            for (MeshPrimitive primitive : mesh.getPrimitives()) {
                Accessor position = primitive.findAttributeByName("POSITION");
                if (position != null) {
                    double[] min = position.getMin();
                    double[] max = position.getMax();
                    // Only accessors with both min and max set contribute. Corners with at least
                    // three values add an XYZ point, two values add an XY point, and fewer add
                    // nothing; for example, min [0,0,0] and max [1,2,3] give the box between those
                    // corners.
                    if ((min != null) && (max != null)) {
                        SpatialBounds spatialBoundsNew = new SpatialBounds();
                        if (min.length >= 3) {
                            spatialBoundsNew.addXYZ(min[0], min[1], min[2]);
                        }
                        else if (min.length == 2) {
                            spatialBoundsNew.addXY(min[0], min[1]);
                        }
                        if (max.length >= 3) {
                            spatialBoundsNew.addXYZ(max[0], max[1], max[2]);
                        }
                        else if (max.length == 2) {
                            spatialBoundsNew.addXY(max[0], max[1]);
                        }
                        // The box is moved into the accumulated frame before merging, so a parent
                        // translation of (10,0,0) shifts that example box to x from 10 to 11.
                        spatialBoundsNew.transform(new CoordinateTransform3D(currentTransform), false);
                        spatialBounds.add(spatialBoundsNew);
                    }
                }
            }
        }
        // Recursion passes the already combined transform, so each level of nesting applies its
        // own transform on top of its ancestors' transforms.
        if (this.children != null) {
            for (Node child : this.children) {
                child.addSpatialBounds(currentTransform, spatialBounds);
            }
        }
    }
}
