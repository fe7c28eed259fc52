package com.torvibex.orbitx.uif.resourcebrowser.node.custom;

import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;

/**
 * Implements a custom node that is in a list.
 */
public abstract class ACustomListNode implements I_ResourceLocationNode {
    // Data members.
    private ResourceLocation location;        // Combined name, location of storage area (file, etc.)
    private ResourceList resourceList;        // List of items at this node.
    private I_ResourceLocationNode parentNode;// Parent node in tree.
    /**
     * This field is protected so subclasses use it directly. It may be null and can be replaced
     * through setResourceLocationList.
     */
    protected ResourceLocationList resourceLocations;

    /**
     * Construct a custom node.
     * @param location Location for node.
     * @param resourceList List of resources to display/manage in table.
     * @param parentNode Parent node in tree.
     * @param resourceLocations List of resource locations managed by this node.
     */
    public ACustomListNode(
			   ResourceLocation location,
			   ResourceList resourceList,
			   I_ResourceLocationNode parentNode,
               ResourceLocationList resourceLocations)
	{
        // References are stored as given, not copied, so changes others make to these lists show
        // through this node.
        this.location = location;
        this.resourceList = resourceList;
        this.parentNode = parentNode;
        this.resourceLocations = resourceLocations;
    }

    /**
     * Return The location of the catalog.
     * @return The location of the catalog, used in tree rendering.
     */
    public ResourceLocation getResourceLocation() {
        return location;
    }

    /**
     * Return the list of resource locations managed by this node.
     * @return the list of resource locations managed by this node.
     */
    public ResourceLocationList getResourceLocationList() {
        return resourceLocations;
    }

    public void setResourceLocationList ( ResourceLocationList resourceLocations ) {
    	// This replaces the list outright. getResourceLocationList then returns the new one.
    	this.resourceLocations = resourceLocations;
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
	public abstract I_ResourceLocationNode[] getChildren();

}
