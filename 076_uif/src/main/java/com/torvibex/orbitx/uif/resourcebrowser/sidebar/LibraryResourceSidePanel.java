package com.torvibex.orbitx.uif.resourcebrowser.sidebar;

import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.root.ServerRootSidePanel;
import com.torvibex.orbitx.uif.util.OrbitLookAndFeel;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * This is the panel containing the tree and the selected table model.
 */
public class LibraryResourceSidePanel {

    private JPanel contentPanel;
    private String libraryType;
    private ResourceBrowserSidePanel browserPanel;

    /**
     * Creates a new LibraryResourceSidePanel.
     *
     * @param libraryType  type of browser library
     * @param browserPanel the resource browser
     */
    public LibraryResourceSidePanel(String libraryType, ResourceBrowserSidePanel browserPanel) {
        // When browserPanel is null nothing is built and getPanel() returns null. Otherwise
        // libraryType must not be null, because equals is called on it below.
        this.libraryType = libraryType;
        this.browserPanel = browserPanel;

        if (browserPanel != null) {
            BrowserSidePanel side = browserPanel.getBrowser();

            // the content panel storing the tree and the table
            contentPanel = OrbitComponents.createPanel(new BorderLayout());

            // create the 2 panels
            JPanel treePanel = null;
            JPanel tablePanel = null;

            // Only the files library gets the local-resources check box above the Show selector.
            // Favorites and recents get the Show selector alone.
            if (libraryType.equals(LibraryResources.LIBRARY_RESOURCE_FILES)) {
                // the tree buttons : "browse", "type path" - "refresh tree"
                JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(1, 0.5f));
                buttonPanel.add(side.getBrowseAction().createButton(true, false, true));
                buttonPanel.add(side.getTypePathAction().createButton(true, false, true));
                buttonPanel.add(side.getRefreshTreeAction().createButton(true, false, true));

                treePanel = createTreePanel(side, buttonPanel);

                // the table panel  : the search table + the button model
                // the filter buttons model
                JPanel filterModel = OrbitComponents.createPanel(new VerticalLayout(5, 0));
                filterModel.add(side.getTableToolBar().getFilterLocalResourcesCheckBox(),
                        VerticalLayout.place(5, true, false));

                JPanel showModel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
                showModel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resources.sidebar.label.show", "Show")
                        + " : "));
                showModel.add(side.getTableToolBar().getFilterLocalResourcesComboBox());

                filterModel.add(showModel);

                tablePanel = createContentPanel(side, filterModel);
            } else if (libraryType.equals(LibraryResources.LIBRARY_RESOURCE_FAVORITES)) {
                // the tree buttons : "remove from favorites" - "refresh tree"
                JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(1, 0.5f));
                buttonPanel.add(side.getResourceLocationActions().getRemoveFromFavorites().createButton(true, false, true));
                buttonPanel.add(side.getRefreshTreeAction().createButton(true, false, true));

                treePanel = createTreePanel(side, buttonPanel);

                // the table panel  : the search table + the button model
                // the filter buttons model
                JPanel filterModel = OrbitComponents.createPanel(new VerticalLayout(5, 0));

                JPanel showModel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
                showModel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resources.sidebar.label.show", "Show")
                        + " : "));
                showModel.add(side.getTableToolBar().getFilterLocalResourcesComboBox());

                filterModel.add(showModel);

                tablePanel = createContentPanel(side, filterModel);
            } else if (libraryType.equals(LibraryResources.LIBRARY_RESOURCE_RECENTS)) {


                // the table panel  : the search table + the button model
                // the filter buttons model
                JPanel filterModel = OrbitComponents.createPanel(new VerticalLayout(5, 0));

                // Recently used resources have no tree, so treePanel stays null and the table
                // panel fills the whole content panel.
                JPanel showModel = OrbitComponents.createPanel(new HorizontalLayout(5, 0.5f));
                showModel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.resources.sidebar.label.show", "Show")
                        + " : "));
                showModel.add(side.getTableToolBar().getFilterLocalResourcesComboBox());

                filterModel.add(showModel);

                tablePanel = createContentPanel(side, filterModel);
            } else if (browserPanel.getBrowser().getTopic() instanceof ServerRootSidePanel) {
                // the case of the service panels

                ServerRootSidePanel serverPanel = (ServerRootSidePanel) browserPanel.getBrowser().getTopic();

                // the tree buttons : "add", "edit" - "remove" buttons
                JPanel buttonPanel = OrbitComponents.createPanel(new HorizontalLayout(1, 0.5f));
                buttonPanel.add(serverPanel.getAddAction().createButton(true, false, true));
                buttonPanel.add(serverPanel.getEditAction().createButton(true, false, true));
                buttonPanel.add(serverPanel.getRemoveAction().createButton(true, false, true));

                treePanel = createTreePanel(side, buttonPanel);

                // Server panels get no filter row, so the content panel holds only the search
                // field, the table and the buttons.
                tablePanel = createContentPanel(side, null);
            }

            // A tree, when present, goes above the table in a vertical split. Without a tree the
            // table panel is placed directly in the centre.
            if (treePanel != null) {
                JSplitPane splitPane = OrbitComponents.createSplitPane(JSplitPane.VERTICAL_SPLIT, true, new Color(0, 0, 0, 0));
                // The divider starts 300 pixels from the top, which is the tree's initial height
                // until the user drags it.
                splitPane.setDividerLocation(300);

                splitPane.setTopComponent(treePanel);
                splitPane.setBottomComponent(tablePanel);
                splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));
                contentPanel.add(splitPane, BorderLayout.CENTER);
            } else {
                contentPanel.add(tablePanel, BorderLayout.CENTER);
            }
        }
    }


    /**
     * Creates the tree panel. The tree panel contains the resource location tree and,
     * below it, the given tool bar.
     *
     * @param side    the browser side panel providing the tree
     * @param toolBar tool bar containing the tree buttons, if null then no toolbar
     * @return a panel ready to use for a search tree
     */
    private static JPanel createTreePanel(BrowserSidePanel side, JPanel toolBar) {
        // the search tree
        JPanel treePanel;

        // add search tree to the search tree panel
        JScrollPane scrollPane = OrbitComponents.createScrollPane(side.getResourceLocationTree(), 20, 30);

        // the tree model
        treePanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout());

        // The tree goes in first, so the tool bar added below sits under it.
        treePanel.add(scrollPane, VerticalLayout.place(0, true, true));

        // the tool bar containing the tree buttons
        if (toolBar != null) {
            // The FlowLayout keeps the tool bar at its preferred size, centred horizontally, with
            // no gaps around it.
            JPanel buttonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));
            buttonPanel.add(toolBar);

            treePanel.add(buttonPanel, VerticalLayout.place(5, true));
        }

        treePanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.resources.sidebar.label.searchtree",
                "Search Tree"), TitledBorder.DEFAULT_JUSTIFICATION));

        return treePanel;
    }

    /**
     * Creates the content panel: the search field, the resource table, the optional tool bar
     * and the workspace / refresh buttons.
     *
     * @param side    the browser side panel providing the table and actions
     * @param toolBar panel with the filter controls, if null then no toolbar
     * @return the content panel
     */
    private static JPanel createContentPanel(BrowserSidePanel side, JPanel toolBar) {
        // the import/remove buttons
        JPanel importRemoveButtonPanel = OrbitComponents.createPanel(new HorizontalLayout(1, 0.5f));
        importRemoveButtonPanel.add(side.getTableToolBar().getAddToWorkspace().createButton(false, true, true));
        importRemoveButtonPanel.add(side.getTableToolBar().getRemoveFromWorkspace().createButton(false, true, true));
        importRemoveButtonPanel.add(side.getRefreshTableAction().createButton(true, false, true));


        // centers the buttons
        JPanel showModeButtonPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER, 0, 0));

        showModeButtonPanel.add(importRemoveButtonPanel);

        // create the result panel
        JPanel resultsPanel = OrbitLookAndFeel.createSideBarPanel(new VerticalLayout(5, 0));

        // The order is the search field on top, then the table, then the optional filter row, then
        // the workspace and refresh buttons at the bottom.
        resultsPanel.add(side.getTableToolBar().getSearchTextField(), VerticalLayout.place(0, true));
        resultsPanel.add(side.getResourceScrollPane(), VerticalLayout.place(5, true, true));

        // the filter controls
        if (toolBar != null) {
            resultsPanel.add(toolBar, VerticalLayout.place(5, true));
        }

        resultsPanel.add(showModeButtonPanel, VerticalLayout.place(5, true));

        resultsPanel.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.resources.sidebar.label.content",
                "Content"), TitledBorder.DEFAULT_JUSTIFICATION));

        return resultsPanel;
    }

    /**
     * The content panel
     *
     * @return the content panel which is displayed
     */
    public JPanel getPanel() {
        return contentPanel;
    }

}
