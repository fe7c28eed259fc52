/*
 * Represents the workspace as a childless leaf node in the resource browser, backed by the
 * ResourceList the caller passes in and shown under a localized title. Its table popup offers only
 * the remove-from-workspace action. actionPerformed handles the "REMOVE" command by deleting the
 * browser's selected resource from that list and telling the table model that its row count has
 * changed.
 */
package com.torvibex.orbitx.uif.resourcebrowser.root;

import com.torvibex.orbitx.uif.resourcebrowser.browser.Browser;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * The Class Workspace.
 */
public class Workspace extends CustomNode implements ActionListener {
   private Browser browser;
    
   private JPopupMenu tableMenu;
   
   private int[] pageSizes = new int[] {10, 20, 30, 50, 60};
   
   public Workspace(Browser browser, I_ResourceLocationNode parent,  
		   ResourceList resourceList) {
    	// The location name is fixed as "Workspace" while the display text comes from the language
    	// settings, and the empty child array keeps the node childless.
    	super(
    		new ResourceLocation("OTHER", "Workspace", 
        		Settings.getLanguage("resourcebrowser.workspace.treetitle", "Workspace")),
        	resourceList,
        	parent,
        	new I_ResourceLocationNode[0]);

    	this.browser = browser;
    }
       
	public I_ResourceLocationNode getNode() {
		return this;
	}
        
        /**
         * Gets the popup menu that is displayed on the resource table.
         * 
         * @return JPopupMenu
         */
	public JPopupMenu getTableMenu() {
		// Created on the first request and reused afterwards, so the single action is added only
		// once.
		if (tableMenu == null) {
			tableMenu = OrbitComponents.createPopupMenu();

			//get table menu for this resource location
			browser.getResourceActions().getRemoveFromWorkspace().addTo(tableMenu);
		}
		
		return tableMenu;
	}
        
        public JPopupMenu getTreeMenu(boolean addMenu) {
			// This node supplies no tree popup menu and returns null for either value of addMenu.
			return null;
        }
        
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode#isLeaf()
	 */
	public boolean isLeaf() {
		return true;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// Commands other than "REMOVE" are ignored, and when nothing is selected the list is left
		// unchanged.
		if (command.equals("REMOVE")) {
			Resource resource = browser.getSelectedResource();
			if (resource==null) {
				return;
			}
			getResourceList().remove(resource);
			// The row count update follows the removal so the table shows the shortened list.
			browser.getResourceTable().getResourceTableModel().fireRowCountUpdate();			
		}				
	}	
	
	/* (non-Javadoc)
	 * @see com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode#getTableColumns()
	 */
	public int[] getTableColumns() {
		// The same array instance is returned on every call, so changes made by a caller persist.
		return pageSizes;
	}
	
}
