package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Side bar panel.
 * 
 */
public class ToolsSideBar2D implements ActionListener {
	
	// Application
	private TorviBexApplication application;
	// Other tool
	private ToolsOther toolsOther;
	// Container
	private JPanel container;
	// Panels
	private int selectedTab;
	private ToolsAnnotation annotationsPanel;
	private ToolsEditing editingPanel;
	private ToolsConstructions constructionsPanel;
	private JPopupMenu popupMenu;
	private boolean explorer; 
    // Importer uploader.
    private boolean importUpload;	

	/**
	 * Editing, constructions and annotations panels are always created, even in upload mode where
	 * their tabs are never offered.
	 */
	public ToolsSideBar2D(TorviBexApplication application, ToolsOther toolsOther) {
	    this.application = application;
	    this.toolsOther = toolsOther;
        explorer = application.getMainModule().isExplorer(); 
        importUpload = this.application.getMainModule().isImportUpload();
		// Container
		container = OrbitComponents.createPanel(new BorderLayout());
		// Create editing panel
		editingPanel = new ToolsEditing(application);
		// Create constructions panel.
		constructionsPanel = new ToolsConstructions(application);
		// Create annotations panel		
		annotationsPanel = new ToolsAnnotation(application.getDesktop());
        // Tab values: 0 editing, 1 constructions, 2 annotations, 3 other tools. Explorer starts on
        // annotations, upload mode on other tools.
        if (!importUpload) {
            if (explorer) {
                selectedTab = 2; // Annotation
            }
            else {
                selectedTab = 0; // Editing
            }           
        }
        else {
            selectedTab = 3; // Tools other.
        }
        // Main view.
		updateContent();
	}    
    
    /**
     * Update content.
     */
    private void updateContent() {
        // The content is rebuilt on every call. A selectedTab outside 0..3 leaves the container
        // empty.
        container.removeAll();
        if (selectedTab == 0) {
            // Add editing
            container.add(editingPanel.getComponent(), BorderLayout.CENTER);
            // Add title
            String title = Settings.getLanguage("torvibex.tools.edit.label","Edit");
            container.add(OrbitLookAndFeel.getTitlePanel(title), BorderLayout.NORTH);            
        }
        else if (selectedTab == 1) {
            // Add constructions
            container.add(constructionsPanel.getComponent(), BorderLayout.CENTER);
            // Add title
            String title = Settings.getLanguage("torvibex.tools.constructions.label","Constructions");
            container.add(OrbitLookAndFeel.getTitlePanel(title), BorderLayout.NORTH);                                
        }
        else if (selectedTab == 2){
            // Add annotations
            container.add(annotationsPanel.getComponent(), BorderLayout.CENTER);
            // Add title
            String title = Settings.getLanguage("torvibex.tools.annotations.label","Annotations");
            container.add(OrbitLookAndFeel.getTitlePanel(title), BorderLayout.NORTH);  
        }
        else if (selectedTab==3) {
            // No refresh is forced here, so the open tool is kept. The title panel shows whatever
            // toolsOther last opened, which may be none.
            container.add(toolsOther.getComponent(false), BorderLayout.CENTER);
            String title = toolsOther.getTitle();
            container.add(OrbitLookAndFeel.getTitlePanel(title), BorderLayout.NORTH);           
        }
        container.revalidate();
        container.repaint();
    }    
    
    /**
     * Sets font popup menu item.
     * @param popupMenu Popup menu to display.
     */
    public void setFontPopupMenu(JPopupMenu popupMenu) {
        // Only the menu built by getPopupMenu is restyled. Any other menu passed in is ignored.
        if (this.popupMenu!=null) {
            if (popupMenu==this.popupMenu) { 
                // Manage font
                ToolsOther.setFontPopupMenu(this.popupMenu, selectedTab, toolsOther.getTitle(), 3);
            }
        }
    }
    
    /**
     * Gets pop up menu (lazy).
     * @return Pop up menu.
     */
    public JPopupMenu getPopupMenu() {
        // The menu is built once, so later mode changes don't alter its items.
        if (popupMenu==null) {
            popupMenu = OrbitComponents.createPopupMenu();
            if (!importUpload) {
                // Explorer
                if (explorer) {
                    // Add annotations
                    String title = Settings.getLanguage("torvibex.tools.annotations.label","Annotations");
                    JMenuItem annotationItem = OrbitComponents.createMenuItem(title);
                    // Tab commands are decimal strings of selectedTab. They must match
                    // actionPerformed and ToolsOther.setFontPopupMenu, which compares them with
                    // selectedTab+"".
                    annotationItem.setActionCommand("2");
                    annotationItem.addActionListener(this);
                    popupMenu.add(annotationItem);            
                }
                else {
                    // Add editing item first
                    String title = Settings.getLanguage("torvibex.tools.edit.label","Edit");
                    JMenuItem editingItem = OrbitComponents.createMenuItem(title);
                    editingItem.setActionCommand("0");
                    editingItem.addActionListener(this);
                    popupMenu.add(editingItem);
                    // Add constructions item second
                    title = Settings.getLanguage("torvibex.tools.constructions.label","Constructions");
                    JMenuItem spatialProcessingItem = OrbitComponents.createMenuItem(title);
                    spatialProcessingItem.setActionCommand("1");
                    spatialProcessingItem.addActionListener(this);
                    popupMenu.add(spatialProcessingItem);            
                    // Add annotation item third
                    title = Settings.getLanguage("torvibex.tools.annotations.label","Annotations");
                    JMenuItem annotationItem = OrbitComponents.createMenuItem(title);
                    annotationItem.setActionCommand("2");
                    annotationItem.addActionListener(this);
                    popupMenu.add(annotationItem);
        
                    // Separator after main menus
                    popupMenu.addSeparator();
                    // Add all other panels here
                    toolsOther.setPopupMenu(popupMenu, false);
                }
            }
            else {
                // Add all other panels here
                toolsOther.setPopupMenu(popupMenu, false);                
            }
        }
        return popupMenu;
    }


	public JComponent getComponent() {
        // Each call re-reads the selected tab and toolsOther's current view.
        updateContent();
		return container;
	}
	
    public JComponent getComponentToolsConstructions() {
        return constructionsPanel.getComponent();
    }

	/**
	 * Sets annotations panel to be the active one.
	 */
	public void navigateToAnnotations() {
	    selectedTab = 2;
	    updateContent();
	}
	
	/**
	 * Sets construction panel to be the active one (not in explorer mode).
	 */
	public void navigateToConstructions() {
        // if not explorer
        if (!explorer) {
            // In explorer mode the selection is kept, but the content is still rebuilt.
            selectedTab = 1;
        }
        updateContent();
	}
	
	/**
     * Sets construction panel to be the active one (not in explorer mode).
     */
    public void navigateToFence() {
        // if not explorer
        if (!explorer) {
            selectedTab = 1;
        }
        updateContent();
    }	
	
	/**
	 * Sets editing panel to be the active one (not in explorer mode).
	 */
	public void navigateToEditing() {
	    // if not explorer
	    if (!explorer) {
	        selectedTab = 0;
	    }
	    updateContent();
	}
	
    /**
     * Navigate to tools.
     */
    public void navigateToTools() {
        // if not explorer
        if (!explorer) {
            // Switching to tab 3 is blocked in explorer mode, where the menu offers no other-tools
            // item.
            selectedTab = 3;
        }
        updateContent();
    }


	/**
	 * Update panels state. 
	 */
	public void switchedMapCanvas() {
		// All three panels are updated, whichever tab is visible, so a later switch shows the
		// current canvas state.
		annotationsPanel.switchedMapCanvas();
		editingPanel.updateEnabledState();
		constructionsPanel.switchedMapCanvas();
	}
	
	// ------------------
	// INTERFACE
	// ------------------

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem)source;
            String command = menuItem.getActionCommand();
            if (command==null) {
                return;
            }
            // Navigate panel
            application.getWorkspace().setElementVisible("torvibex_tools");
            if (command.equals("0")) {
                navigateToEditing();
            }
            else if (command.equals("1")) {
                navigateToConstructions();
            }
            else if (command.equals("2")) {
                navigateToAnnotations();
            }
        }
    }	
}
