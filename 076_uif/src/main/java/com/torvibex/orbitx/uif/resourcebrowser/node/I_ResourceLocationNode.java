/*
 * Contract each resource location tree node meets, letting the browser walk the tree through
 * parent and child links, read the node's location and resources, and fetch the popup menus and
 * table columns it shows.
 */
package com.torvibex.orbitx.uif.resourcebrowser.node;

import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;

import javax.swing.JPopupMenu;

public interface I_ResourceLocationNode {

    public ResourceLocation getResourceLocation();
    public ResourceList getResourceList();
    public I_ResourceLocationNode getParent();
    public I_ResourceLocationNode[] getChildren();
    public JPopupMenu getTreeMenu(boolean isRoot);
    public JPopupMenu getTableMenu();
    public int[] getTableColumns();
    public boolean isLeaf();
}
