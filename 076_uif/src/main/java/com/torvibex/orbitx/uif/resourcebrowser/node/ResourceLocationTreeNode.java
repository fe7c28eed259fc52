/*
 * Wraps an I_ResourceLocationNode hierarchy as a Swing TreeNode and creates the child wrappers
 * lazily on first access. loadChildren rebuilds the child array from the wrapped node and reuses
 * existing wrappers that are found by reference, which keeps them and their own loaded children.
 * refresh compares the old and new arrays with ResourceLocation.same and reports the differences
 * as DefaultTreeModel events. Parent links are set at construction and not changed afterward.
 */
package com.torvibex.orbitx.uif.resourcebrowser.node;

import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.message.Message;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class ResourceLocationTreeNode implements TreeNode {

    private I_ResourceLocationNode resourceLocationNode;
    private ResourceLocationTreeNode parent;
    /**
     * Null means not loaded yet; an empty array means loaded with no children, because
     * loadChildren turns a null child list into an empty array.
     */
    private transient ResourceLocationTreeNode[] children;

    public ResourceLocationTreeNode(ResourceLocationTreeNode parent,
                                    I_ResourceLocationNode resourceLocationNode) {
        this.parent = parent;
        this.resourceLocationNode = resourceLocationNode;
    }

    public I_ResourceLocationNode getResourceLocationNode() {
        return resourceLocationNode;
    }

    /**
     * Wrappers are reused by reference equality (==), not same, so a child whose wrapped node was
     * replaced by an equal new object gets a fresh wrapper without loaded children. The reuse
     * search is linear, so n children cost up to n squared comparisons.
     */
    final void loadChildren() {
        I_ResourceLocationNode[] locationChildren
                = resourceLocationNode.getChildren();

        if (locationChildren == null) {
            this.children = new ResourceLocationTreeNode[0];
            return;
        }

        ResourceLocationTreeNode[] newChildren
                = new ResourceLocationTreeNode[locationChildren.length];
        for (int i = 0; i < locationChildren.length; i++) {
            ResourceLocationTreeNode oldChild
                    = null;
            if (children != null) {
                for (ResourceLocationTreeNode element : children) {
                    if (element.getResourceLocationNode()
                            == locationChildren[i]) {
                        oldChild = element;
                        break;
                    }
                }
            }

            if (oldChild != null) {
                newChildren[i] = oldChild;
            } else {
                newChildren[i] = new ResourceLocationTreeNode(this, locationChildren[i]);
            }
        }

        children = newChildren;
    }

    @Override
    public int getChildCount() {
        if (children == null) {
            loadChildren();
        }
        return children.length;
    }

    /**
     * Loads on first call; an index outside 0 to count minus 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public TreeNode getChildAt(int childIndex) {
        if (children == null) {
            loadChildren();
        }
        return children[childIndex];
    }

    /**
     * Gets the children of this node.
     * If this node has no children, this method will return an empty
     * <code>Enumeration</code>.
     * @return an Enumeration containing the children
     */
    @Override
    public Enumeration children() {
        Vector v = new Vector();

        for (int i = 0; i < getChildCount(); i++) {
            v.add(getChildAt(i));
        }

        return v.elements();
    }

    @Override
    public int getIndex(TreeNode node) {
        I_ResourceLocationNode locationNode
                = ((ResourceLocationTreeNode) node).getResourceLocationNode();

        if (children == null) {
            loadChildren();
        }

        for (int i = 0; i < children.length; i++) {
            if (children[i].getResourceLocationNode().getResourceLocation()
                    .same(locationNode.getResourceLocation())) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public boolean getAllowsChildren() {
        return true;
    }

    @Override
    public boolean isLeaf() {
        return resourceLocationNode.isLeaf();
    }

    @Override
    public TreeNode getParent() {
        return parent;
    }

    /**
     * Returns the first child whose location is the same as resource, or -1, and logs each child
     * it checks at debug level.
     */
    public int findLocation(ResourceLocation resource) {
        if (children == null) {
            loadChildren();
        }

        for (int i = 0; i < children.length; i++) {
            Message.printDebug("ResourceLocationTreeNode", children[i].getResourceLocationNode().getResourceLocation().toString());
            if (children[i].getResourceLocationNode().getResourceLocation()
                    .same(resource)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * A node whose children were never loaded returns false without loading, so unvisited branches
     * are skipped. Otherwise it reloads, sends a removal for each old child that getIndex no
     * longer finds, walking old indices from highest to lowest, then sends an insertion at each
     * new index that has no same old child. Old [A, B, C] and new [A, C, D] give a removal at 1
     * and an insertion at 2. A caught exception also returns true, so reload treats a failure as a
     * change.
     */
    public boolean refresh(DefaultTreeModel treeModel) {
        try {
            boolean refreshed
                    = false;
            if (children == null) {
                return refreshed;
            }
            ResourceLocationTreeNode[] oldChildren = children;
            loadChildren();

            for (int i = oldChildren.length - 1; i >= 0; i--) {
                ResourceLocationTreeNode oldChild
                        = oldChildren[i];
                if (getIndex(oldChild) < 0) {
                    treeModel.nodesWereRemoved(this, new int[]{i}, new Object[]{oldChild});
                    refreshed = true;
                }
            }

            for (int i = 0; i < children.length; i++) {
                ResourceLocationTreeNode newChild = children[i];
                ResourceLocation newResourceLocation = newChild.getResourceLocationNode().getResourceLocation();
                boolean inserted = false;
                for (int j = 0; j < oldChildren.length; j++) {
                    if (oldChildren[j].getResourceLocationNode().getResourceLocation()
                            .same(newResourceLocation)) {
                        inserted = true;
                        break;
                    }
                }
                if (!inserted) {
                    treeModel.nodesWereInserted(this, new int[]{i});
                    refreshed = true;
                }
            }
            Message.print("ResourceLocationTreeNode", "Tree children refreshed.");
            return refreshed;
        } catch (RuntimeException e) {
            Message.printError("ResourceLocationTreeNode", e, "Error while refreshing tree node");
            return true;
        }
    }
}
