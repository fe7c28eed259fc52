/*
 * Builds the library's resource side bar from five resource browsers (files, EOS server, web,
 * favorites, recents). Each browser is created by the main module's action center and wrapped in a
 * side panel, and the side panels are shown as tabs in one tab panel. The server and web tabs are
 * added only when their workspace elements are visible, but all five browsers are created either
 * way. The localized tab labels double as the keys that showSideBarPanel and getSideBarPanel
 * match, and each popup menu item carries its label as the action command, so a menu choice leads
 * back to showSideBarPanel.
 */
package com.torvibex.app.torvibex.sidebar;

import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.application.UIFWorkspaceElement;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.sidebar.LibraryResourceSidePanel;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OTabPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class LibraryResourcesSideBar
        implements ActionListener {

    /**
     * Localized tab labels, looked up once when the class loads, with the given English defaults.
     * They are also the type keys accepted by showSideBarPanel and getSideBarPanel, so a caller
     * must pass the label, not a browser id.
     */
    public static final String RESOURCES_TYPE_FILES = Settings.getLanguage(
            "torvibex.library.sidepanel.resources.files", "Files");
    public static final String RESOURCES_TYPE_SERVER = Settings.getLanguage(
            "torvibex.library.sidepanel.resources.server", "EOS");
    public static final String RESOURCES_TYPE_WEB = Settings.getLanguage(
            "torvibex.library.sidepanel.resources.web", "Web");
    public static final String RESOURCES_TYPE_FAVS = Settings.getLanguage(
            "torvibex.library.sidepanel.resources.favorite", "Favs");
    public static final String RESOURCES_TYPE_RECENTS = Settings.getLanguage(
            "torvibex.library.sidepanel.resources.recent", "Recent");

    private TorviBexApplication application;

    /**
     * Tab panel returned by getComponent; it holds the side panels, not the browsers.
     */
    private OTabPanel tabPanel;
    private ResourceBrowserSidePanel filesBrowser;
    private ResourceBrowserSidePanel serverBrowser;
    private ResourceBrowserSidePanel webBrowser;
    private ResourceBrowserSidePanel favoritesBrowser;
    private ResourceBrowserSidePanel recentsBrowser;
    private JPanel filesPanel;
    private JPanel serverPanel;
    private JPanel webPanel;
    private JPanel favoritesPanel;
    private JPanel recentsPanel;
    private JPopupMenu popupMenu;

    public LibraryResourcesSideBar(TorviBexApplication application) {
        this.application = application;
        // Each browser gets the application frame as its parent window before its side panel is
        // built. If any step throws, the error is logged and the fields from that step onward stay
        // null.
        try {
            filesBrowser = this.application.getMainModule().getActionCenter().
                    createLibraryResourceBrowser("LIBRARY_RESOURCE_FILES");
            filesBrowser.setParentWindow(this.application.getFrame());
            filesPanel = new LibraryResourceSidePanel("LIBRARY_RESOURCE_FILES", filesBrowser).getPanel();
            serverBrowser = this.application.getMainModule().getActionCenter().
                    createLibraryResourceBrowser("LIBRARY_RESOURCE_SERVER");
            serverBrowser.setParentWindow(this.application.getFrame());
            serverPanel = new LibraryResourceSidePanel("LIBRARY_RESOURCE_SERVER", serverBrowser).getPanel();
            webBrowser = this.application.getMainModule().getActionCenter().
                    createLibraryResourceBrowser("LIBRARY_RESOURCE_WEB");
            webBrowser.setParentWindow(this.application.getFrame());
            webPanel = new LibraryResourceSidePanel("LIBRARY_RESOURCE_WEB", webBrowser).getPanel();
            favoritesBrowser = this.application.getMainModule().getActionCenter().
                    createLibraryResourceBrowser("LIBRARY_RESOURCE_FAVORITES");
            favoritesBrowser.setParentWindow(this.application.getFrame());
            favoritesPanel = new LibraryResourceSidePanel("LIBRARY_RESOURCE_FAVORITES", favoritesBrowser).getPanel();
            recentsBrowser = this.application.getMainModule().getActionCenter().
                    createLibraryResourceBrowser("LIBRARY_RESOURCE_RECENTS");
            recentsBrowser.setParentWindow(this.application.getFrame());
            recentsPanel = new LibraryResourceSidePanel("LIBRARY_RESOURCE_RECENTS", recentsBrowser).getPanel();
            tabPanel = new OTabPanel(0.5f);
            tabPanel.addTab(RESOURCES_TYPE_FILES, filesPanel, Settings.getLanguage(
                    "torvibex.library.sidepanel.resources.files.description", "File resources"));
            // Tab order is Files, then EOS and Web when visible, then Favs and Recent, so the tab
            // indexes used by getPopupMenu shift when either optional tab is hidden.
            if (UIFWorkspaceElement.isVisible("torvibex_library_eos")) {
                tabPanel.addTab(RESOURCES_TYPE_SERVER, serverPanel, Settings.getLanguage(
                        "torvibex.library.sidepanel.resources.server.description", "EOS server"));
            }
            if (UIFWorkspaceElement.isVisible("torvibex_library_web")) {
                tabPanel.addTab(RESOURCES_TYPE_WEB, webPanel, Settings.getLanguage(
                        "torvibex.library.sidepanel.resources.web.description", "Web server"));
            }
            tabPanel.addTab(RESOURCES_TYPE_FAVS, favoritesPanel, Settings.getLanguage(
                    "torvibex.library.sidepanel.resources.favorite.description", "Favorite resources"));
            tabPanel.addTab(RESOURCES_TYPE_RECENTS, recentsPanel, Settings.getLanguage(
                    "torvibex.library.sidepanel.resources.recent.description", "Recently used"));
        } catch (Exception e) {
            Message.printError("LibraryResourcesSideBar", e, "Error while create components");
        }
        showSideBarPanel("LIBRARY_RESOURCE_RECENTS");
    }

    public JComponent getComponent() {
        return tabPanel;
    }

    /**
     * Built once, on the first call, from the tabs present at that moment, and cached afterwards.
     * Each item shows the tab description, or the label when there is none, and its action command
     * is the label.
     */
    public JPopupMenu getPopupMenu() {
        if (popupMenu == null) {
            popupMenu = OrbitComponents.createPopupMenu();
            for (int i = 0; i < tabPanel.getTabCount(); i++) {
                String tabLabel = tabPanel.getTabLabel(i);
                String tabText = tabPanel.getTabDescription(i);
                if (tabText == null) {
                    tabText = tabLabel;
                }
                JMenuItem menuItem = OrbitComponents.createMenuItem(tabText);
                menuItem.setActionCommand(tabLabel);
                menuItem.addActionListener(this);
                popupMenu.add(menuItem);
            }
        }
        return popupMenu;
    }

    /**
     * Selects the tab whose panel matches the given label; null, or a string equal to no label,
     * leaves the selection unchanged. If two localized labels were equal, the first branch wins.
     */
    public void showSideBarPanel(String type) {
        if (type == null) {
            return;
        }
        if (type.equals(RESOURCES_TYPE_FILES)) {
            tabPanel.setSelectedComponent(filesPanel);
        } else if (type.equals(RESOURCES_TYPE_SERVER)) {
            tabPanel.setSelectedComponent(serverPanel);
        } else if (type.equals(RESOURCES_TYPE_WEB)) {
            tabPanel.setSelectedComponent(webPanel);
        } else if (type.equals(RESOURCES_TYPE_FAVS)) {
            tabPanel.setSelectedComponent(favoritesPanel);
        } else if (type.equals(RESOURCES_TYPE_RECENTS)) {
            tabPanel.setSelectedComponent(recentsPanel);
        }
    }

    /**
     * Returns the browser behind the given label, including the server and web browsers whose tabs
     * may be hidden, or null for a null or unmatched type.
     */
    public ResourceBrowserSidePanel getSideBarPanel(String type) {
        ResourceBrowserSidePanel sideBarPanel = null;
        if (type == null) {
            return null;
        }
        if (type.equals(RESOURCES_TYPE_FILES)) {
            sideBarPanel = filesBrowser;
        } else if (type.equals(RESOURCES_TYPE_SERVER)) {
            sideBarPanel = serverBrowser;
        } else if (type.equals(RESOURCES_TYPE_WEB)) {
            sideBarPanel = webBrowser;
        } else if (type.equals(RESOURCES_TYPE_FAVS)) {
            sideBarPanel = favoritesBrowser;
        } else if (type.equals(RESOURCES_TYPE_RECENTS)) {
            sideBarPanel = recentsBrowser;
        }
        return sideBarPanel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source instanceof JMenuItem) {
            JMenuItem menuItem = (JMenuItem) source;
            String type = menuItem.getActionCommand();
            if (type == null) {
                return;
            }
            application.getWorkspace().setElementVisible("torvibex_library");
            showSideBarPanel(type);
        }
    }
}
