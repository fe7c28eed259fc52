package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;

import java.util.ArrayList;

/**
 * Node in an I3S SceneLayer.
 * These nodes create the node tree. They are always found in the SceneLayer.
 */
public class SceneNode {
    /**
     * The scene layer where this node is located.
     */
    protected SceneLayer sceneLayer;

    /**
     * The node configuration.
     */
    protected DataKey configuration;

    /**
     * The collection of children of this node.
     * This is null until they are loaded.
     */
    protected SceneNode[] children;

    /**
     * Prepare the node by its configuration description.
     */


    public SceneNode(SceneLayer sceneLayer, DataKey configuration) {
        // Children start as null, meaning not loaded, which is distinct from an empty array
        // meaning a leaf.
        this.sceneLayer = sceneLayer;
        this.configuration = configuration;
        children = null;
    }

    /**
     * Return the scene layer for this node.
     */

    public SceneLayer getSceneLayer() {
        return sceneLayer;
    }

    /**
     * Return the id for this node.
     */

    public String getId() {
        return configuration.getChildValue("id", null);
    }

    /**
     * Return the resource id for this node.
     */

    public String getResourceId() {
        return configuration.getChildValue("resourceId", null);
    }

    /**
     * Setup the children of this node. The previous children are lost.
     */


    public void setChildren(SceneNode[] children) {
        this.children = children;
    }

    /**
     * Return true if the children for this node were loaded.
     * All unloaded nodes have a null children array.
     */

    public boolean hasChildren() {
        // Only reports whether children were loaded; a leaf also returns true.
        if (children != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return the number of children of this node once loaded.
     * The children must have been loaded.
     */

    public int getChildCount() {
        // Requires loaded children; on a null array this throws NullPointerException.
        return children.length;
    }

    /**
     * Return the specified child (index from 0 to childCount-1).
     */


    public SceneNode getChild(int index) {
        return children[index];
    }

    /**
     * Add the leaf nodes to the given node array.
     *
     * @param nodes The node array to add the children into.
     */


    public void addLeafNodes(ArrayList<SceneNode> nodes) {
        // No children? Probably not loaded yet.
        if (children == null) {
            // An unloaded node contributes nothing, neither itself nor descendants, so the tree
            // must be loaded first.
            return;
        }
        // Leaf node.
        if (children.length == 0) {
            // Only an empty loaded array marks a leaf; the loop below then does nothing.
            nodes.add(this);
        }

        // Add it in the children.
        for (int i = 0; i < children.length; i++) {
            SceneNode n = children[i];
            n.addLeafNodes(nodes);
        }
    }


    /**
     * Return the bounds center for this node, in the layer coordinate system.
     */

    public OPoint3D getBoundsCenter() {
        // An oriented box takes precedence over "mbs". The mbs fallback needs four values, x, y, z
        // and radius.
        DataKey obb = configuration.getChild("obb");
        if (obb != null) {
            DataKey[] centerKeys = obb.getChildren("center");
            if (centerKeys.length < 3) {
                return null;
            }
            double x = Double.parseDouble(centerKeys[0].getValue());
            double y = Double.parseDouble(centerKeys[1].getValue());
            double z = Double.parseDouble(centerKeys[2].getValue());
            // Create the point (easy to manipulate)
            return new OPoint3D(x, y, z, false);
        } else {
            DataKey[] center = configuration.getChildren("mbs");
            if (center.length >= 4) {
                double x = Double.parseDouble(center[0].getValue());
                double y = Double.parseDouble(center[1].getValue());
                double z = Double.parseDouble(center[2].getValue());
                return new OPoint3D(x, y, z, false);
            } else {
                return null;
            }
        }
    }

    /**
     * Return the bound size * 0.5 (the half size) for this node, in the layer coordinate system.
     */

    public OPoint3D getBoundsHalfSize() {
        DataKey obb = configuration.getChild("obb");
        if (obb != null) {
            DataKey[] halfSizeKeys = obb.getChildren("halfSize");
            if (halfSizeKeys.length < 3) {
                return null;
            }
            double x = Double.parseDouble(halfSizeKeys[0].getValue());
            double y = Double.parseDouble(halfSizeKeys[1].getValue());
            double z = Double.parseDouble(halfSizeKeys[2].getValue());
            // Create the point (easy to manipulate)
            return new OPoint3D(x, y, z, false);
        } else {
            DataKey[] center = configuration.getChildren("mbs");
            if (center.length >= 4) {
                // The sphere radius becomes the half size on all three axes; radius 5 gives (5, 5,
                // 5).
                double halfSize = Double.parseDouble(center[3].getValue());
                return new OPoint3D(halfSize, halfSize, halfSize, false);
            } else {
                return null;
            }
        }
    }

    /**
     * Return the bound orientation for this node, relative to the layer coordinate system.
     */


    public Rotation3D getBoundsOrientation() {
        DataKey obb = configuration.getChild("obb");
        if (obb != null) {
            DataKey[] orientationKeys = obb.getChildren("quaternion");
            if (orientationKeys.length < 4) {
                return null;
            }
            return Rotation3D.fromQuaternion(Double.parseDouble(orientationKeys[0].getValue()),
                    Double.parseDouble(orientationKeys[1].getValue()),
                    Double.parseDouble(orientationKeys[2].getValue()),
                    Double.parseDouble(orientationKeys[3].getValue()));
        } else {
            // Without an obb, the rotation from Rotation3D.create() is returned rather than null.
            return Rotation3D.create();
        }
    }

    /**
     * Return the geometric error associated with this node.
     */

    public double getGeometricError() {
        // Returns the full box diagonal divided by 1000. Half size (3, 4, 0) gives a diagonal of
        // 10 and an error of 0.01. Bounds must exist, or hs is null.
        OPoint3D hs = getBoundsHalfSize();
        double size = 2 * Numbers.sqrt(hs.getX() * hs.getX() + hs.getY() * hs.getY() + hs.getZ() * hs.getZ());
        return size / 1000.0;
    }

    /**
     * Return the transformed geometric error associated with this node.
     */

    public double getTransformedGeometricError(CRSTransform crsTransform) {
        // Same measure after transforming both the center and the corner center + halfSize, so the
        // diagonal is in the target CRS. The box orientation is not applied.
        OPoint3D center = crsTransform.pointTransform(getBoundsCenter());
        OPoint3D boundMaximumHeight = crsTransform.pointTransform(getBoundsCenter().add(getBoundsHalfSize())).subtract(center);
        double size = 2 * Numbers.sqrt(boundMaximumHeight.getX() * boundMaximumHeight.getX() + boundMaximumHeight.getY() * boundMaximumHeight.getY() + boundMaximumHeight.getZ() * boundMaximumHeight.getZ());
        return size / 1000.0;
    }
}
