package com.torvibex.orbitx.uif.resourcebrowser.node.custom;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;

import javax.swing.JPopupMenu;

/**
 * Implements a generic node.  The getTableMenu() method returns null and
 * getTreeMenu() returns null.  The table has default columns listed.
 * Use this class when there is no need to specifically handle custom code.
 */
public class CustomNode implements I_ResourceLocationNode {
    // Data members.
    private ResourceLocation location;        // Combined name, location of storage area (file, etc.)
    private ResourceList resourceList;        // List of items at this node.
    private I_ResourceLocationNode parentNode;// Parent node in tree.
    private I_ResourceLocationNode[] children;// Array of child nodes.

    // Default columns.
    private int[] tableColumns = {
        10,
        20,
        30,
        50,
        60,
    };

    /**
     * Construct a custom node.
     * @param location Location for node.
     * @param resourceList List of resources to display/manage in table.
     * @param parentNode Parent node in tree.
     * @param children Array of I_ResourceLocationNode objects.
     */
    public CustomNode(
			   ResourceLocation location,
			   ResourceList resourceList,
			   I_ResourceLocationNode parentNode,
			   I_ResourceLocationNode[] children) {
        // The children array is stored, not copied, so later changes the caller makes to it show
        // through getChildren.
        this.location = location;
        this.resourceList = resourceList;
        this.parentNode = parentNode;
        this.children = children;
    }

    /**
     * Return The location of the catalog.
     * @return The location of the catalog, used in tree rendering.
     */
    public ResourceLocation getResourceLocation() {
        return location;
    }

    /**
     * Return the list of resources managed by this node.
     * @return the list of resources managed by this node.
     */
    public ResourceList getResourceList() {
        return resourceList;
    }

    /**
     * Return The parent node of this node.
     * @return The parent node of this node.
     */
    public I_ResourceLocationNode getParent() {
        return parentNode;
    }
    
    /**
     * Return the node's children.
     * @return the node's children.
     */
    public I_ResourceLocationNode[] getChildren() {
        // The result may be null or empty. It is exactly what was last passed to the constructor
        // or setChildren.
        return children;
    }

    /**
     * Set the node's children.
     * @param children the node's children.
     */
    public void setChildren( I_ResourceLocationNode[] children )
	{
        this.children = children;
    }

    /**
     * Return the column numbers that are to be shown in the table.  By
     * default just return the default list defined in this class.
     * @return the column numbers that are to be shown in the table. 
     */
    public int[] getTableColumns() {
        // The same array instance is returned every time, so a caller that changes it changes the
        // columns for this node on every later call.
        return tableColumns;
    }

    /**
     * Return null, because by default there is no menu for the node.
     * @return null, because by default there is no menu
     */
    public JPopupMenu getTableMenu() {
        // This is always null, so callers must handle a node without a table menu.
        return null;
    }

    /**
     * Return null, because by default there is no menu for the node.
     * @param isRoot Indicates whether the node is the top-level node of the tree.
     * @return null, because by default there is no menu
     */
    public JPopupMenu getTreeMenu(boolean isRoot) {
        // This is always null whatever isRoot is, so callers must handle a node
        // without a tree menu.
        return null;
    }

    /**
     * Return false, because by default all nodes are not leaf nodes.
     * @return false.
     */
    public boolean isLeaf() {
        // This is always false, even when children is null or empty.
        return false;
    }

}
