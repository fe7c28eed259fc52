package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.app.torvibex.tool.buffer.CreateBufferSidePanel;
import com.torvibex.app.torvibex.tool.centerline.CreateCenterlineSidePanel;
import com.torvibex.app.torvibex.tool.clustering.ClusteringSidePanel;
import com.torvibex.app.torvibex.tool.convert_2d_to_3d.Convert2dTo3dSidePanel;
import com.torvibex.app.torvibex.tool.dataset.MergeDataSetsSidePanel;
import com.torvibex.app.torvibex.tool.dataset.SplitDataSetsSidePanel;
import com.torvibex.app.torvibex.tool.dem.DEMSidePanel;
import com.torvibex.app.torvibex.tool.density.KernelDensitySidePanel;
import com.torvibex.app.torvibex.tool.grid.GridDataSetSidePanel;
import com.torvibex.app.torvibex.tool.insights.ContextInsightsSidePanel;
import com.torvibex.app.torvibex.tool.join.SpatialJoinSidePanel;
import com.torvibex.app.torvibex.tool.segments.CreateSegmentsSidePanel;
import com.torvibex.app.torvibex.tool.strip_attributes.StripAttributesSidePanel;
import com.torvibex.app.torvibex.tool.tile_map.CreateTileMapSidePanel;
import com.torvibex.app.torvibex.tool.tin.TINSidePanel;
import com.torvibex.app.torvibex.tool.util.BrowseManagePanel;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Main panel to present the other tools.
 *
 */
public class ToolsOther implements ActionListener{
    /**
     * Orbit GIS application.
     */
    private TorviBexApplication application;
    /**
     * Context for tools other.
     */
    private ToolsOtherContext context;
    /**
     * List of tools/manage side panels.
     */
    private ArrayList<ItemHolder> itemHolders;
    /**
     * Container only for this view.
     */
    private JPanel panel;
    /**
     * Scroll pane in to display the main part of this view.
     */
    private JScrollPane scrollPane;  
    /**
     * Current opened panel title.
     */
    private String title;
    /**
     * Map of actions holding their separate side panel.
     */
    private Map<ToolAction, JPanel> actionPanels;    
    /**
     * Convert panel for batch generation of processes.
     */
    private BrowseManagePanel convertPanel;
    /**
     * Optimize panel for batch generation of processes.
     */
    private BrowseManagePanel optimizePanel;
    /**
     * Georeference panel for batch generation of processes.
     */
    private BrowseManagePanel georeferencePanel;
    /**
     * Strip attributes panel for batch (and utility for others) processes.
     */
    private StripAttributesSidePanel stripAttributesPanel;
    /**
     * Convert holder.
     */
    private ItemHolder convertHolder;
    /**
     * Optimize holder.
     */
    private ItemHolder optimizeHolder;
    /**
     * True if we are in import upload mode.
     */
    private boolean importUpload;
    
    /**
     * Creates this object.
     * @param application Orbit GIS application.
     * @param context Context for tools other.
     */
    public ToolsOther(TorviBexApplication application, ToolsOtherContext context) {
        this.application = application;
        this.context = context;
        // Upload mode decides the whole layout. In that mode only the optimize panel is built, and
        // itemHolders, convertHolder, optimizeHolder and convertPanel stay null. Every later
        // method checks importUpload or null-checks these fields.
        importUpload = this.application.getMainModule().isImportUpload();
        // init
        panel = OrbitComponents.createPanel(new BorderLayout());       
        scrollPane = OrbitComponents.createScrollPane();
        // Panels must fit the sidebar width, so wide content wraps or clips instead of scrolling
        // sideways.
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        panel.add(scrollPane, BorderLayout.CENTER);
        if (!importUpload) {
            ActionCenter ac = this.application.getMainModule().getActionCenter();
            itemHolders = new ArrayList<ItemHolder>();
            List<ItemHolder> others = new ArrayList<ItemHolder>();
            // The client build gets a shorter tool list. Convert, optimize and georeference come
            // first in both branches, so getComponent and setPopupMenu can rely on convertHolder
            // and optimizeHolder being set.
            if (this.application.isOrbitClient()) {
                // --------------------------------
                // Main panel items
                // --------------------------------
            	// CONVERT
                convertPanel = new BrowseManagePanel(this.application, "CONVERT");
                // convertHolder is the default view when refreshing and one of the two items the
                // short popup menu keeps.
                convertHolder = createItemHolder(ac.getShowConvert(), convertPanel.getPanel());
                itemHolders.add(convertHolder);
                // OPTIMIZE
                optimizePanel = new BrowseManagePanel(this.application, "OPTIMIZE");
                optimizeHolder = createItemHolder(ac.getShowOptimize(), optimizePanel.getPanel());
                itemHolders.add(optimizeHolder);
                // REFERENCE
                georeferencePanel = new BrowseManagePanel(this.application, "GEOREFERENCE");
                // The georeference holder is not kept in a field, so it is never treated as a
                // convert/optimize item. Its panel is still refreshed on every showActionPanel.
                itemHolders.add(createItemHolder(ac.getShowGeoreference(), georeferencePanel.getPanel()));
                // --------------------------------------------
                // > Alphabetical ordered
                // --------------------------------------------
                // Merge DataSets.
                MergeDataSetsSidePanel mergeDataSetSidePanel = new MergeDataSetsSidePanel();
                others.add(createItemHolder(ac.getShowMergeDataSets(), mergeDataSetSidePanel.getPanel()));
                // Split DataSets.
                SplitDataSetsSidePanel splitDataSetsSidePanel = new SplitDataSetsSidePanel(this.application.getDesktop());
                others.add(createItemHolder(ac.getShowSplitDataSets(), splitDataSetsSidePanel.getPanel()));
                // Spatial join DataSets.
                SpatialJoinSidePanel spatialJoinSidePanel = new SpatialJoinSidePanel();
                others.add(createItemHolder(ac.getShowSpatialJoin(), spatialJoinSidePanel.getPanel()));
                // Create buffer.
                CreateBufferSidePanel createBufferSidePanel = new CreateBufferSidePanel(application);
                others.add(createItemHolder(ac.getShowCreateBuffer(), createBufferSidePanel.getPanel()));
                // Legend
                others.add(createItemHolder(ac.getShowMakeLegendDisplayImage(), null));
            }
            else {
                // --------------------------------
                // Main panel items
                // --------------------------------
                // Debug flag enabling the segments tool
                boolean debugSegments = Numbers.getBoolean(Settings.get(Settings.DEBUG_MAARTEN2, "false"), false);
                Numbers.getBoolean(Settings.get(Settings.DEBUG_KAREN, "false"), false);
                // CONVERT
                convertPanel = new BrowseManagePanel(this.application, "CONVERT");
                convertHolder = createItemHolder(ac.getShowConvert(), convertPanel.getPanel());
                itemHolders.add(convertHolder);
                // OPTIMIZE
                optimizePanel = new BrowseManagePanel(this.application, "OPTIMIZE");
                optimizeHolder = createItemHolder(ac.getShowOptimize(), optimizePanel.getPanel());
                itemHolders.add(optimizeHolder);
                // REFERENCE
                georeferencePanel = new BrowseManagePanel(this.application, "GEOREFERENCE");
                itemHolders.add(createItemHolder(ac.getShowGeoreference(), georeferencePanel.getPanel()));
                // --------------------------------------------
                // > Alphabetical ordered
                // --------------------------------------------
                // Merge DataSets.
                MergeDataSetsSidePanel mergeDataSetSidePanel = new MergeDataSetsSidePanel();
                others.add(createItemHolder(ac.getShowMergeDataSets(), mergeDataSetSidePanel.getPanel()));
                // Split DataSets.
                SplitDataSetsSidePanel splitDataSetsSidePanel = new SplitDataSetsSidePanel(this.application.getDesktop());
                others.add(createItemHolder(ac.getShowSplitDataSets(), splitDataSetsSidePanel.getPanel()));
                // Spatial join DataSets.
                SpatialJoinSidePanel spatialJoinSidePanel = new SpatialJoinSidePanel();
                others.add(createItemHolder(ac.getShowSpatialJoin(), spatialJoinSidePanel.getPanel()));
                // Kernel density.
                KernelDensitySidePanel kernelDensitySidePanel = new KernelDensitySidePanel(this.application.getDesktop());
                others.add(createItemHolder(ac.getShowKernelDensity(), kernelDensitySidePanel.getPanel()));
                // Create DEM.
                DEMSidePanel demSidePanel = new DEMSidePanel(application);
                others.add(createItemHolder(ac.getShowCreateDEM(), demSidePanel.getPanel()));
                // Create TIN.
                TINSidePanel tinSidePanel = new TINSidePanel(application);
                others.add(createItemHolder(ac.getShowCreateTIN(), tinSidePanel.getPanel()));
                // Create Segments.
                CreateSegmentsSidePanel createSegmentsSidePanel = new CreateSegmentsSidePanel(this.application.getDesktop());
                // The panel is always constructed, but the item is only listed and registered when
                // the debug flag is set. Otherwise setItem and the popup menu never reach it.
                if (debugSegments) {
                	others.add(createItemHolder(ac.getShowCreateSegments(), createSegmentsSidePanel.getPanel()));
                }
                // Create Tile Map Panel.
                CreateTileMapSidePanel createTileMapSidePanel = new CreateTileMapSidePanel(this.application.getDesktop());
                others.add(createItemHolder(ac.getShowCreateTileMap(), createTileMapSidePanel.getPanel()));
                // Context insights.
                ContextInsightsSidePanel contextInsightsSidePanel = new ContextInsightsSidePanel(this.application.getDesktop());
                others.add(createItemHolder(ac.getShowContextScene(), contextInsightsSidePanel.getPanel()));
                // 2d to 3d.
                Convert2dTo3dSidePanel convert2dTo3dSidePanel = new Convert2dTo3dSidePanel(application);
                others.add(createItemHolder(ac.getShowConvert2dTo3d(), convert2dTo3dSidePanel.getPanel()));
                // Clustering
                ClusteringSidePanel clusteringSidePanel = new ClusteringSidePanel(application);
                others.add(createItemHolder(ac.getShowClusterObjects(), clusteringSidePanel.getPanel()));
                // Strip attributes
                stripAttributesPanel = new StripAttributesSidePanel(application);
                others.add(createItemHolder(ac.getShowStripAttributes(), stripAttributesPanel.getPanel()));
                // Grid data
                GridDataSetSidePanel gridDataSetSidePanel = new GridDataSetSidePanel(application);
                others.add(createItemHolder(ac.getShowGridDataSets(), gridDataSetSidePanel.getPanel()));
                // Create Centerline
                CreateCenterlineSidePanel createCenterlineSidePanel = new CreateCenterlineSidePanel(application);
                others.add(createItemHolder(ac.getShowCreateCenterline(), createCenterlineSidePanel.getPanel()));
                // Create buffer.
                CreateBufferSidePanel createBufferSidePanel = new CreateBufferSidePanel(application);
                others.add(createItemHolder(ac.getShowCreateBuffer(), createBufferSidePanel.getPanel()));
                // Legend
                others.add(createItemHolder(ac.getShowMakeLegendDisplayImage(), null));
            }
            // Sort the others
            Collections.sort(others,  new Comparator<ItemHolder>() {
                 @Override
                 public int compare(ItemHolder a, ItemHolder b) {
                     return a.getTitle().compareTo(b.getTitle());
                 }
            });
            // Now add others to item list;
            for (int i=0;i<others.size();i++) {
                itemHolders.add(others.get(i));
            }
        }
        else {
            // OPTIMIZE
            optimizePanel = new BrowseManagePanel(application, "OPTIMIZE");
            // Upload mode has no item list. The optimize panel is shown directly, and its label is
            // the fixed title.
            scrollPane.setViewportView(optimizePanel.getPanel());
            title = application.getMainModule().getActionCenter().getShowOptimize().getLabel();
            if (Start.isSimplifiedApplication()) {
                // The suffix changes only the displayed title. The upload popup item uses the bare
                // label as its command.
                title+=" "+Settings.getLanguage("torvibex.tool.optimize.reference", "Reference");
            }            
        }
    }
    /**
     * Create item and register it.
     * @param action Action.
     * @param panel Side panel of the action or null.
     * @return Item created.
     */
    private ItemHolder createItemHolder(ToolAction action, JPanel panel) {
        // The action's label is both the item title and the key used by getComponent and
        // actionPerformed to find it. The panel may be null, and a repeated action replaces its
        // earlier map entry.
        String title = action.getLabel();
        ItemHolder ih = new ItemHolder(action, title);
        registerPanel(action, panel);
        return ih;
    }    
    /**
     * Gets main panel. If refresh set, then the main view will shown.
     * @param refresh If true, then main panel is the main return.
     * @return Main panel or the selected panel.
     */
    public JComponent getComponent(boolean refresh) {
        // Return selected or main view
        if (!importUpload) {
            // =========================================
            // ================ ORBIT GIS ==============
            // =========================================
            // Return selected view
            // First of all, search for the selected view.
            boolean findActionPanel = false;
            // Items are matched by title against the currently shown panel's title. Items without
            // an action object are skipped.
            String t = title;
            ItemHolder ih = null;
            if (itemHolders!=null && t!=null) {
                for (int i=0;i<itemHolders.size();i++) {
                    ih = itemHolders.get(i);
                    Object obj = ih.getObject();
                    if (obj!=null) {
                        if (ih.getTitle().equals(t)) {
                            // When no title matches, ih is left as the last item, so this flag,
                            // not ih, tells whether a match was found.
                            findActionPanel = true;
                            break;
                        }
                    }
                }
            }
            // A refresh keeps convert or optimize if one is open. Otherwise, including when
            // nothing is open yet (title null), it switches to convert. This relies on
            // convertHolder being set, which holds whenever importUpload is false.
            if (refresh) {
                // Refresh (Convert item click)
                if (!findActionPanel) {
                    setItem((ToolAction)convertHolder.getObject());
                }
                else {
                    // Check if selected item is convert or optimize
                    boolean convertOrOptimize = false; 
                    if (ih==convertHolder || ih==optimizeHolder) {
                        convertOrOptimize = true;
                    }
                    if (!convertOrOptimize) {
                        setItem((ToolAction)convertHolder.getObject());
                    }                        
                }
            }        
        }
        else {
            // =========================================
            // ============== ORBIT GIS Upload ==========
            // =========================================
            // Do nothing.
        }
        // Without refresh the current view is returned unchanged. In upload mode it always stays
        // the optimize panel.
        return panel;
    }
    
    /**
     * Gets selected title.
     * @return Selected title.
     */
    public String getTitle() {
        return title;
    }    
    
    /**
     * Adds all element in the parameter popup menu.
     * @param popupMenu Popup menu.
     * @param isConvertOrOptimize True if only convert and optimize items are added.
     */
    public void setPopupMenu(JPopupMenu popupMenu, boolean isConvertOrOptimize) {
        if (!importUpload) {
            // =========================================
            // ================ ORBIT GIS ==============
            // =========================================
            if (itemHolders!=null) {
                for (int i=0;i<itemHolders.size();i++) {
                    ItemHolder ih = itemHolders.get(i);
                    boolean add = true; 
                    if (isConvertOrOptimize) {
                        // The short menu keeps only convert and optimize, matched by holder
                        // identity.
                        add = (ih==convertHolder || ih==optimizeHolder);
                    }
                    if (!add) {
                        continue;
                    }
                    Object obj = ih.getObject();
                    if (obj!=null) {
                        String title = ih.getTitle();
                        JMenuItem menuItem = OrbitComponents.createMenuItem(title);
                        // The title is the command so actionPerformed can find the item.
                        // ToolsOther.setFontPopupMenu also compares it with the open title to bold
                        // it.
                        menuItem.setActionCommand(ih.getTitle());
                        menuItem.addActionListener(this);
                        popupMenu.add(menuItem);
                    }
                }
            }
        }
        else {
            // =========================================
            // ============== ORBIT GIS Upload ==========
            // =========================================
            ActionCenter ac = application.getMainModule().getActionCenter();
            // In upload mode the menu has one optimize item. No item list exists, so
            // actionPerformed only navigates.
            String title = ac.getShowOptimize().getLabel();
            JMenuItem menuItem = OrbitComponents.createMenuItem(title);
            menuItem.setActionCommand(title);
            menuItem.addActionListener(this);
            popupMenu.add(menuItem);            
        }
    }    
    
    /**
     * Sets item to be set.
     * @param action Action.
     */
    public void setItem(ToolAction action) {
        // Actions are compared by identity, so the caller must pass the same instance the item was
        // created with. An unknown or null action changes nothing.
        if (itemHolders!=null && action!=null) {
            ItemHolder ih;
            for (int i=0;i<itemHolders.size();i++) {
                ih = itemHolders.get(i);
                Object obj = ih.getObject();
                if (obj!=null) {
                    ToolAction ah = (ToolAction)obj;
                    if (ah==action) {
                        Message.print("ToolsOther", "Show item '"+ih.getTitle()+"' in Tools");
                        showActionPanel(ah);
                        break;
                    }
                }
            }
        }
    } 
    
    /**
     * Registers action with side panel.
     * @param action Action.
     * @param panel Side panel tool.  
     */
    private void registerPanel(ToolAction action, JPanel panel) {
        if (actionPanels == null) {
            actionPanels = new HashMap<ToolAction, JPanel>();
        }
        actionPanels.put(action, panel);
    }
    
    /**
     * Show panel for a specified action.
     * @param action Action.
     */
    private void showActionPanel(ToolAction action) {
        // The viewport and title are cleared first, so a null action or an empty map leaves an
        // empty view and no title rather than a stale one.
        scrollPane.setViewportView(null);
        title = null;
        if (actionPanels==null || action==null) {
            scrollPane.revalidate();
            scrollPane.repaint();
            return;
        }
        JPanel panel = actionPanels.get(action);
        // Show the registered panel, or run the action if it has none
        if (panel != null) {
            scrollPane.setViewportView(panel);
        }
        else {
            // An action without a panel just runs. Its label still becomes the title, so getTitle
            // reports it even though the viewport stays empty.
            action.doAction();
        }
        // The title is set after the view changes. getComponent and the popup bolding depend on
        // it.
        title = action.getLabel();
        scrollPane.revalidate();
        scrollPane.repaint();
        // Refresh more.
        if (georeferencePanel!=null) {
            // The georeference panel is refreshed whenever any item is shown, not only its own.
            georeferencePanel.refreshTabPanel();
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        Object src = e.getSource();
        // Only popup menu items are handled. Their command is an item title, set in setPopupMenu.
        if (src instanceof JMenuItem) {
            JMenuItem item = (JMenuItem)src;
            String command = item.getActionCommand();
            if (command==null) {
                return;
            }
            if (itemHolders!=null) {
                ItemHolder itemHolder;
                for (int i=0;i<itemHolders.size();i++) {
                    itemHolder = itemHolders.get(i);
                    Object obj = itemHolder.getObject();
                    if (obj!=null) {
                        // The first item with a matching title wins, in list order.
                        if (itemHolder.getTitle().equals(command)) {
                            Message.print("ToolsOther", "Show item '"+itemHolder.getTitle()+"' in Tools");
                            showActionPanel((ToolAction)obj);
                            break;
                        }
                    }
                }
            }
            // The tools element is shown and navigated to even when no item matched the command.
            application.getWorkspace().setElementVisible("torvibex_tools");
            context.navigateToTools();
        }
    }
    
    // ==========================
    // STATIC FUNCTIONS
    // ==========================    
    /**
     * Sets font.
     * @param popupMenu Popup menu.
     * @param selectedTab Selected tab.
     * @param title Selected title.
     * @param selectedTab0 Tab index of the tools list.
     */
    public static void setFontPopupMenu(JPopupMenu popupMenu, int selectedTab, String title, int selectedTab0) {
        // Commands are either tab indices ("0".."2", set by ToolsSideBar2D) or tool titles. Bold
        // marks the open tab, or the open tool when the tools tab (selectedTab0) is active. For
        // example, selectedTab 3 with selectedTab0 3 bolds only the item whose command equals
        // title. Separators are not menu items and are skipped.
        for (int index=0;index<popupMenu.getComponentCount();index++) {
            Component comp = popupMenu.getComponent(index);
            if (comp instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem)comp;
                // Get index of the selected button
                String command = menuItem.getActionCommand();
                boolean found = command.equals(selectedTab+"");
                if (found) {
                    Font f = menuItem.getFont();
                    // deriveFont keeps the family and size and only changes the style.
                    f = f.deriveFont(Font.BOLD);
                    menuItem.setFont(f);
                }
                else {
                    // Check for item from long list
                    if (selectedTab==selectedTab0 && command.equals(title)) {
                        Font f = menuItem.getFont();
                        f = f.deriveFont(Font.BOLD);
                        menuItem.setFont(f);
                    }
                    else {
                        // Restore font
                        Font f = menuItem.getFont();
                        // Every unmatched item is reset to plain, so a menu reused across openings
                        // has no stale bold items.
                        f = f.deriveFont(Font.PLAIN);
                        menuItem.setFont(f);
                    }
                }
            }
        }
    }
    
    /**
     * Sets settings to convert point cloud data set.
     * @param dataSet DataSet.
     * @param spatialBox Spatial box.
     * @param sourceFile Source file.
     */
    public void setConvertPointCloudDataSet(I_DataSet dataSet, SpatialBox spatialBox, String sourceFile) {
        // This and the following forwarders are ignored when their panel was not created.
        // convertPanel is absent in upload mode, and stripAttributesPanel exists only in the
        // non-client, non-upload branch.
        if (convertPanel!=null) {
            convertPanel.setConvertPointCloudDataSet(dataSet, spatialBox, sourceFile);
        }
    }    

   /**
     * Sets settings to optimize point cloud data set.
     * @param sourceFile Source file.
     */
    public void setOptimizePointCloudSourceFile(String sourceFile) {
        if (optimizePanel!=null) {
            optimizePanel.setOptimizePointCloudSourceFile(sourceFile);
        }
    } 
    
    /**
     * Navigate to point cloud.
     */
    public void navigateToGeoreferencePointCloudTab() {
        if (georeferencePanel!=null) {
            georeferencePanel.navigateToPointCloudTab();
        }
    } 
   
    /**
     * Sets settings to convert image data set.
     * @param dataSet DataSet.
     */
    public void setConvertImageDataSet(I_DataSet dataSet) {
        if (convertPanel!=null) {
            convertPanel.setConvertImageDataSet(dataSet);
        }
    }
    /**
     * Sets settings to optimize image.
     * @param sourceFile Source file.
     */
    public void setOptimizeImageSourceFile(String sourceFile) {
        if (optimizePanel!=null) {
            optimizePanel.setOptimizeImageSourceFile(sourceFile);
        }
    }        
    
    /**
     * Sets settings to convert vector data data set.
     * @param dataSet DataSet.
     */
    public void setConvertVectorDataDataSet(I_DataSet dataSet) {
        if (convertPanel!=null) {
            convertPanel.setConvertVectorDataDataSet(dataSet);
        }
    }     
    /**
     * Sets settings to optimize vector file.
     * @param sourceFile  Source file.
     */
    public void setOptimizeVectorSourceFile(String sourceFile) {
        if (optimizePanel!=null) {
            optimizePanel.setOptimizeVectorSourceFile(sourceFile);
        }
    } 
    /**
     * Sets settings to convert vector file.
     * @param sourceFile  Source file.
     */
    public void setConvertVectorSourceFile(String sourceFile) {
        if (convertPanel!=null) {
            convertPanel.setConvertVectorSourceFile(sourceFile);
        }
    }     
    /**
     * Sets settings to optimize mesh.
     * @param sourceFile  Source file.
     */
    public void setOptimizeMeshSourceFile(String sourceFile) {
        if (optimizePanel!=null) {
            optimizePanel.setOptimizeMeshSourceFile(sourceFile);
        }
    } 
    /**
     * Sets strip attributes source mapping file.
     * @param sourceMappingFile Source mapping file or null.
     */
    public void setStripAttributes(String sourceMappingFile) {
        if (stripAttributesPanel!=null) {
            // A null mapping file is passed through unchanged.
            stripAttributesPanel.setNewSourceMappingRun(sourceMappingFile);
        }
    }    
}
