package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

/**
 * A side bar with tools for the GL map.
 */
public class ToolsSideBarGL implements ActionListener {

    /**
     * The TorviBex application class
     */
    private TorviBexApplication application;

    /**
     * Tools other
     */
    private ToolsOther toolsOther;
    /**
     * The panel that has to be shown.
     */
    private JPanel panel;
    /**
     * The mode: 0 = no tools, 1 = tools.
     */
    private int mode;

    /**
     * The panel when nothing has to be shown.
     */
    private JPanel noToolsPanel;
    /**
     * The popup menu.
     */
    private JPopupMenu popupMenu;

    /**
     * In explorer mode?
     */
    private boolean explorerMode;

    /**
     * In import upload mode?
     */
    private boolean importUploadMode;

    /**
     * Create a new sidebar for the GL map.
     *
     * @param application The TorviBex application
     * @param toolsOther  Tools other
     */
    public ToolsSideBarGL(TorviBexApplication application, ToolsOther toolsOther) {
        // Both flags are read once, before createComponents, because the default mode and the
        // popup menu depend on them.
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
        panel = OrbitComponents.createPanel(new BorderLayout());
        noToolsPanel = OrbitComponents.createPanel(new BorderLayout());
        JLabel label = OrbitComponents.createLabel(Settings.getLanguage("torvibex.sidebar.no_tools_mapgl", "No Tools on Map 3D (GL)"));
        label.setForeground(Color.LIGHT_GRAY);
        label.setHorizontalAlignment(SwingConstants.CENTER);
        noToolsPanel.add(label, BorderLayout.CENTER);
        // Determine default mode
        if (!importUploadMode) {
            // Explorer mode has no tools on this map, so it starts on the empty panel (0). Every
            // other case starts on tools (1).
            if (explorerMode) {
                mode = 0;
            } else {
                mode = 1;
            }
        } else {
            mode = 1;
        }
        updateView();
    }

    /**
     * Rebuilds the panel for the current mode. A mode outside 0..1 leaves it empty. revalidate and
     * repaint are needed because the children change after display.
     */
    private void updateView() {
        panel.removeAll();
        // Show the panel
        if (mode == 0) { // No tools on this map
            panel.add(noToolsPanel, BorderLayout.CENTER);
        } else if (mode == 1) { // Tools
            // Passes true to toolsOther, where the 3D sidebar passes false.
            panel.add(toolsOther.getComponent(true), BorderLayout.CENTER);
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
        // Only the menu built by getPopupMenu is handled. Other menus, and calls made before that
        // menu exists, are ignored.
        if (popupMenu != null) {
            if (popupMenu2 == popupMenu) {
                ToolsOther.setFontPopupMenu(popupMenu, mode, toolsOther.getTitle(), 1);
            }
        }
    }


    /**
     * Get the popup menu.
     *
     * @return The popup menu.
     */
    public JPopupMenu getPopupMenu() {
        // Built lazily, once. Explorer mode gets only the "no tools" entry with command "0". All
        // other modes get the toolsOther entries.
        if (popupMenu == null) {
            popupMenu = OrbitComponents.createPopupMenu();
            if (!importUploadMode) {
                if (explorerMode) {
                    JMenuItem noToolsItem = OrbitComponents.createMenuItem(Settings.getLanguage("torvibex.sidebar.no_tools_mapgl", "No Tools on Map 3D (GL)"));
                    noToolsItem.setActionCommand("0");
                    noToolsItem.addActionListener(this);
                    popupMenu.add(noToolsItem);
                } else {
                    toolsOther.setPopupMenu(popupMenu, true);
                }
            } else {
                toolsOther.setPopupMenu(popupMenu, true);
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
        updateView();
        return panel;
    }

    /**
     * Navigate to the nothing panel
     */
    public void navigateToNothingPanel() {
        // Unlike navigateToTools, this switches even in explorer mode.
        mode = 0;
        updateView();
    }

    /**
     * Navigate to the tools panel
     */
    public void navigateToTools() {
        // In explorer mode the mode stays 0, so the tools view is never shown there.
        if (!explorerMode) {
            mode = 1;
        }
        updateView();
    }

    /**
     * Nothing to be done
     */
    public void switchedMapCanvas() {
    }

    /**
     * A menu item has been clicked.
     *
     * @param e The action event.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) source;
            // Which menu item?
            String msg = menuItem.getActionCommand();
            if (msg == null) {
                return;
            }
            // The tools element is made visible before the command is checked, so unknown commands
            // also show it.
            application.getWorkspace().setElementVisible("torvibex_tools");
            // Which one?
            if (msg.equals("0")) {
                navigateToNothingPanel();
            } else if (msg.equals("1")) {
                navigateToTools();
            }
        }
    }
}
