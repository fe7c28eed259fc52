package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.tool_pointcloud.selection.PointCloudSelectionPanel;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.orbitx.uif.viewer.clip.MapClipPanel;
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
 * A side bar with tools for the 3D map.
 */
public class ToolsSideBar3D implements ActionListener {

    /**
     * The TorviBex application class
     */
    private TorviBexApplication application;

    /**
     * Other tools
     */
    private ToolsOther toolsOther;
    /**
     * The panel that has to be shown.
     */
    private JPanel panel;
    /**
     * The mode: 0 = selection, 1 = clipping, 2 = tools.
     */
    private int mode;
    /**
     * The clip panel
     */
    private MapClipPanel clipPanel;

    /**
     * The point cloud selection
     */
    private PointCloudSelectionPanel selectionPanel;
    /**
     * The popup menu.
     */
    private JPopupMenu popupMenu;

    /**
     * In explorer mode?
     */
    private boolean explorerMode;

    /**
     * In import - upload mode?
     */
    private boolean importUploadMode;

    /**
     * Create a new sidebar for the 3D map.
     *
     * @param application The TorviBex application
     * @param toolsOther  Other tools
     */
    public ToolsSideBar3D(TorviBexApplication application, ToolsOther toolsOther) {
        // Both flags are read once, before createComponents, because the default mode and the
        // popup menu entries depend on them. Later changes in the main module are not picked up.
        this.application = application;
        this.toolsOther = toolsOther;
        this.explorerMode = this.application.getMainModule().isExplorer();
        this.importUploadMode = this.application.getMainModule().isImportUpload();
        createComponents();
    }

    /**
     * Creates the initial {@link JComponent}.
     */
    public void createComponents() {
        // The panel is created once and kept. updateView only swaps its children, so callers who
        // hold the returned component see each change.
        panel = OrbitComponents.createPanel(new BorderLayout());

        // Point cloud selection panel
        selectionPanel = new PointCloudSelectionPanel(this.application.getDesktop());

        // MapClip Panel
        clipPanel = new MapClipPanel(this.application.getDesktop());


        //Determine default mode
        if (!importUploadMode) {
            if (explorerMode) {
                mode = 0;
            } else {
                mode = 0;
            }
        } else {
            // In import-upload mode the popup menu offers only the tools entries, so the view
            // starts on tools (2).
            mode = 2;
        }
        updateView();
    }

    /**
     * Rebuilds the panel for the current mode. A mode outside 0..2 leaves it empty. revalidate and
     * repaint are needed because the children change after the panel may already be on screen.
     */
    private void updateView() {
        panel.removeAll();
        // Show the panel
        if (mode == 0) { // Selection
            panel.add(selectionPanel.getComponent(), BorderLayout.CENTER);
            panel.add(OrbitLookAndFeel.getTitlePanel(Settings.getLanguage("torvibex.tools.pointcloud.selection" +
                    ".label", "Point Cloud Selection")), BorderLayout
                    .NORTH);
        } else if (mode == 1) { // Map clip panel
            panel.add(clipPanel.getComponent(), BorderLayout.CENTER);
            panel.add(OrbitLookAndFeel.getTitlePanel(Settings.getLanguage("torvibex.tools.pointcloud.clip" +
                    ".label", "Point Cloud Clipping")), BorderLayout.NORTH);
        } else if (mode == 2) { // Tools
            panel.add(toolsOther.getComponent(false), BorderLayout.CENTER);
            panel.add(OrbitLookAndFeel.getTitlePanel(toolsOther.getTitle()), BorderLayout.NORTH);
        }
        panel.revalidate();
        panel.repaint();
    }


    /**
     * Update the fonts of the popup menu items.
     *
     * @param popupMenu2 The popup menu.
     */
    public void setFontPopupMenu(JPopupMenu popupMenu2) {
        // Only the menu built by getPopupMenu is handled. Any other popup menu passed in is
        // ignored, as is every call made before that menu exists.
        if (popupMenu != null) {
            if (popupMenu2 == popupMenu) {
                ToolsOther.setFontPopupMenu(popupMenu, mode, toolsOther.getTitle(), 2);
            }
        }
    }


    /**
     * Get the popup menu.
     *
     * @return The popup menu.
     */
    public JPopupMenu getPopupMenu() {
        // Built lazily, once. The mode flags never change, so the entries are never rebuilt.
        // Action commands "0" and "1" must match the cases in actionPerformed.
        if (popupMenu == null) {
            popupMenu = OrbitComponents.createPopupMenu();

            // Explorer mode offers only selection and clipping. Other modes append the toolsOther
            // entries after a separator. Import-upload mode offers only the toolsOther entries.
            if (!importUploadMode) {
                if (explorerMode) {
                    JMenuItem selectionItem = OrbitComponents.createMenuItem(Settings.getLanguage("torvibex.tools" +
                            ".pointcloud.selection.label", "Point Cloud Selection"));
                    selectionItem.setActionCommand("0");
                    selectionItem.addActionListener(this);
                    popupMenu.add(selectionItem);

                    JMenuItem clipItem = OrbitComponents.createMenuItem(Settings.getLanguage("torvibex.tools" +
                            ".pointcloud.clip.label", "Point Cloud Clipping"));
                    clipItem.setActionCommand("1");
                    clipItem.addActionListener(this);
                    popupMenu.add(clipItem);


                } else {
                    JMenuItem selectionItem = OrbitComponents.createMenuItem(Settings.getLanguage("torvibex.tools" +
                            ".pointcloud.selection.label", "Point Cloud Selection"));
                    selectionItem.setActionCommand("0");
                    selectionItem.addActionListener(this);
                    popupMenu.add(selectionItem);

                    JMenuItem clipItem = OrbitComponents.createMenuItem(Settings.getLanguage("torvibex.tools" +
                            ".pointcloud.clip.label", "Point Cloud Clipping"));
                    clipItem.setActionCommand("1");
                    clipItem.addActionListener(this);
                    popupMenu.add(clipItem);

                    popupMenu.addSeparator();
                    toolsOther.setPopupMenu(popupMenu, false);
                }
            } else {
                toolsOther.setPopupMenu(popupMenu, false);
            }
        }
        return popupMenu;
    }

    /**
     * Get the panel that has to be shown.
     *
     * @return The panel that has to be shown.
     */
    public JComponent getComponent() {
        // Refreshes on every call, so the returned panel matches the current mode and the current
        // toolsOther component.
        updateView();
        return panel;
    }

    /**
     * Navigate to the point Cloud Selection Panel
     */
    public void navigateToPointCloudSelection() {
        // Unlike navigateToTools, this switches even in explorer mode, whose popup menu offers it.
        mode = 0;
        updateView();
    }

    /**
     * Navigate to the map clip panel
     */
    public void navigateToMapClip() {
        // Unlike navigateToTools, this switches even in explorer mode, whose popup menu offers it.
        mode = 1;
        updateView();
    }

    /**
     * Navigate to the tools panel
     */
    public void navigateToTools() {
        if (!explorerMode) {
            mode = 2;
        }
        updateView();
    }

    /**
     * Nothing to be done
     */
    public void switchedMapCanvas() {
    }

    /**
     * Change the selection of the point cloud selection panel
     *
     * @param selection New selection
     * @param fileName  File name
     * @return True of success, false otherwise
     */
    public boolean setNewSelectionOfThePointCloudSelectionPanel(String[] selection, String fileName) {
        return selectionPanel.changeSelection(selection, fileName);
    }

    /**
     * Set a selection in the point cloud selection panel, navigating to it when a data set is given
     *
     * @param dataSet  Point cloud data set
     * @param fileName File name
     * @param navigate Flag passed on to the selection panel
     * @return True of success
     */
    public boolean changeSelectionOfThePointCloudSelectionPanel(I_DataSet dataSet, String fileName,
                                                                boolean navigate) {
        // Switches to the selection view only for a non-null data set, and does so before the
        // selection changes. The navigate flag goes to the panel and plays no part here.
        if (dataSet != null) {
            navigateToPointCloudSelection();
        }
        return selectionPanel.changeSelection(dataSet, fileName, navigate);
    }

    /**
     * Change the selection of the point cloud selection panel, do not navigate to the panel
     *
     * @param dataSet  Dataset
     * @param fileName Point cloud file name
     * @return True of success
     */
    public boolean setSelectionOfThePointCloudSelectionPanel(I_DataSet dataSet, String fileName) {
        // Unlike changeSelectionOfThePointCloudSelectionPanel, this never changes the sidebar
        // mode.
        return selectionPanel.changeSelection(dataSet, fileName, true);
    }

    /**
     * Export the point cloud selection to a location
     *
     * @param dirLocation Directory to export the file
     * @return True if success, False otherwise
     */
    public boolean exportSelectionOfThePointCloudToLocation(String dirLocation) {
        return selectionPanel.exportToLocation(dirLocation);
    }

    /**
     * A menu item has been clicked.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Only menu items are handled. A null action command returns before the tools element is
        // made visible.
        Object source = e.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) source;
            // Which menu item?
            String msg = menuItem.getActionCommand();
            if (msg == null) {
                return;
            }
            // The tools element is made visible before the command is checked, so this also
            // happens for commands other than "0" and "1".
            application.getWorkspace().setElementVisible("torvibex_tools");
            // Which one?
            if (msg.equals("0")) {
                navigateToPointCloudSelection();
            } else if (msg.equals("1")) {
                navigateToMapClip();
            }
        }
    }
}
