/*
 * Assembles the library side bar. It creates the resource side bar and the standard elements,
 * hands the five resource browsers to a new LibraryManager that is set on the desktop, and fills
 * its own panel. refreshPanel decides what that panel shows from the current viewport mode, so the
 * panel only follows a mode change when refreshPanel is called again.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.library.LibraryManager;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserSidePanel;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LibrarySideBar {

    public static final String LIBRARY_RESOURCES = "LIBRARY_RESOURCES";

    private TorviBexApplication application;

    private JPanel panel;
    private LibraryResourcesSideBar resourcesSideBar;
    private LibraryStandardElements standardElements;

    public LibrarySideBar(TorviBexApplication application) {
        this.application = application;
        try {
            resourcesSideBar = new LibraryResourcesSideBar(this.application);
            panel = OrbitComponents.createPanel(new BorderLayout());
            standardElements = new LibraryStandardElements(this.application);
        } catch (Exception e) {
            Message.printError("LibrarySideBar", e, "Error while create components");
        }
        // Passing a null name only logs, because showSideBarPanel ignores null.
        setVisibleLibraryItem(LIBRARY_RESOURCES, null);
        // Browsers are fetched by their localized tab labels, and all five are returned even when
        // the server or web tab is hidden.
        ResourceBrowserSidePanel panel1 = resourcesSideBar.getSideBarPanel(LibraryResourcesSideBar.RESOURCES_TYPE_FILES);
        ResourceBrowserSidePanel panel2 = resourcesSideBar.getSideBarPanel(LibraryResourcesSideBar.RESOURCES_TYPE_SERVER);
        ResourceBrowserSidePanel panel3 = resourcesSideBar.getSideBarPanel(LibraryResourcesSideBar.RESOURCES_TYPE_WEB);
        ResourceBrowserSidePanel panel4 = resourcesSideBar.getSideBarPanel(LibraryResourcesSideBar.RESOURCES_TYPE_FAVS);
        ResourceBrowserSidePanel panel5 = resourcesSideBar.getSideBarPanel(LibraryResourcesSideBar.RESOURCES_TYPE_RECENTS);
        LibraryManager libraryManager = new LibraryManager(panel1, panel2, panel3, panel4, panel5);
        Message.print("LibrarySideBar", "Set the library Manager");
        this.application.getDesktop().setLibraryManager(libraryManager);
        refreshPanel();
    }

    public LibraryStandardElements getStandardElements() {
        return standardElements;
    }

    /**
     * Starts the browse action of the files browser; nothing happens when that browser is absent.
     */
    public void openFileBrowser() {
        ResourceBrowserSidePanel sideBarPanel = resourcesSideBar.getSideBarPanel(LibraryResourcesSideBar.RESOURCES_TYPE_FILES);
        if (sideBarPanel != null) {
            sideBarPanel.getBrowser().getBrowseAction().doAction();
        }
    }

    public void refreshPanel() {
        // Cleared first so that repeated calls replace the content instead of adding to it.
        panel.removeAll();
        String mode = application.getMainModule().getActionCenter().getViewportMode();
        // In the viewportMapGL mode, a centered light gray notice replaces the resource tabs.
        if (mode.equals("viewportMapGL")) {
            JPanel p = OrbitComponents.createPanel(new BorderLayout());
            JLabel label = OrbitComponents.createLabel(Settings.getLanguage(
                    "torvibex.sidebar.no_library_mapgl", "No Library on Map 3D (GL)"));
            label.setForeground(Color.LIGHT_GRAY);
            label.setHorizontalAlignment(SwingConstants.CENTER);
            p.add(label, BorderLayout.CENTER);
            panel.add(p, BorderLayout.CENTER);
        } else {
            panel.add(resourcesSideBar.getComponent(), BorderLayout.CENTER);
        }
        // revalidate and repaint are needed for the swapped content to appear in a panel that is
        // already on screen.
        panel.revalidate();
        panel.repaint();
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Only the LIBRARY_RESOURCES menu is handled, and name is then a tab label passed to the
     * resource side bar; a null menu only logs.
     */
    public void setVisibleLibraryItem(String menu, String name) {
        Message.print("LibrarySideBar", "Show library-item '" + menu + "' (" + name + ")");
        if (menu != null) {
            if (menu.equals(LIBRARY_RESOURCES)) {
                resourcesSideBar.showSideBarPanel(name);
            }
        }
    }
}
