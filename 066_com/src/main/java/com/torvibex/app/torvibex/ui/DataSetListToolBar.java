/*
 * Builds the data set list tool bar: a plus menu button, a minus button that closes the data set,
 * and a gear menu of actions that apply to the whole list. Which entries the plus menu gets
 * depends on the main module's explorer and import-upload modes and on two startup beta flags. The
 * class listens to its own plus button, so each time that menu opens, the mapping and theme
 * entries are shown only while their managers report down listeners. The auto folding check box
 * lives in the gear popup, and useAutoFolding reads it back.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.mapping.AssetInventoryManager;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.ui.component.OMenuButton;
import com.torvibex.tool.ui.component.OToolBar;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The data set list tool bar.
 */
public final class DataSetListToolBar implements OMenuButton.MenuButtonListener {
    /** The application. */
    private TorviBexApplication application;

    /** The action center. */
    private ActionCenter actionCenter;

    /** The tool bar. */
    private OToolBar toolBar;

    /** The menu button. */
    private OMenuButton menuButton;

    /** The gear button. */
    private OMenuButton gearButton;

    /** The mapping menu item. */
    private JMenuItem mappingMenuItem;

    /** The theme menu item. */
    private JMenuItem themeMenuItem;

    /** The auto folding item. */
    private JCheckBoxMenuItem autoFoldingItem;

    /**
     * Constructor.
     *
     * @param app The application.
     */
    public DataSetListToolBar(TorviBexApplication app) {
        application = app;
        // The action center is fetched once and serves every menu entry built below and openMenu
        // later.
        actionCenter = application.getMainModule().getActionCenter();

        menuButton = new OMenuButton(Resources.getImageIcon("action_plus.png"));
        // Only the plus button gets this listener; openMenu compares the button by identity, so
        // the gear button's openings are ignored.
        menuButton.addListener(this);
        menuButton.setMenuItemDefaults(true, true, false);

        if (!application.getMainModule().isExplorer()) {
            menuButton.add(actionCenter.getOpenAndBrowseDataSet());
            // mappingMenuItem and themeMenuItem are kept so openMenu can toggle them; in explorer
            // mode they stay null, which is why openMenu checks them first.
            mappingMenuItem = menuButton.add(actionCenter.getOpenRunWizards());
            themeMenuItem = menuButton.add(actionCenter.getOpenThemeWizards());

            if (!application.getMainModule().isImportUpload()) {
                menuButton.add(actionCenter.getShowNewDataSet());
                menuButton.add(actionCenter.getShowNewDatabaseResource());
                
                // Beta entries are added only when Start reports the named beta as enabled, and
                // setBetaLabel marks the action before it goes into the menu.
                if (Start.isStartupBeta("New database resource connection")) {
                    ToolAction action = actionCenter.getShowNewDatabaseConnection();
                    menuButton.add(Start.setBetaLabel(action));
                }

                // We add the connection to web
                if (Start.isStartupBeta("New web resource connection")) {
                    ToolAction action = actionCenter.getShowNewWebConnection();
                    menuButton.add(Start.setBetaLabel(action));
                }

                menuButton.add(actionCenter.getShowImportGeocode());
            }
        } else {
            menuButton.add(actionCenter.getOpenDataSet());
        }

        gearButton = new OMenuButton(Resources.getImageIcon("action_gear.png"));
        gearButton.setMenuItemDefaults(true, true, false);

        gearButton.add(actionCenter.getShowDataSetConfigHUD());

        gearButton.addSeparator();

        gearButton.add(actionCenter.getSetAllDataSetsVisible());
        gearButton.add(actionCenter.getSetAllDataSetsInvisible());

        gearButton.addSeparator();

        gearButton.add(actionCenter.getAddDataSetListView());
        gearButton.add(actionCenter.getRenameDataSetListView());
        gearButton.add(actionCenter.getRemoveDataSetListview());

        gearButton.addSeparator();

        gearButton.add(actionCenter.getSetAllLegendDisplaysVisible());
        gearButton.add(actionCenter.getSetAllLegendDisplaysInvisible());

        //auto folding
        boolean auto = application.getMainModule()
                .getViewModule().getDataSetList().getUseAutoFolding();
        // The check box starts from the data set list's current auto folding setting and is added
        // straight into the gear popup.
        autoFoldingItem = actionCenter.getDSLUseAutoFolding().addAsCheckBox(
                gearButton.getPopupMenu(), auto);



        // The minus button reuses the close-data-set action and only swaps its icon.
        JButton buttonRemove = actionCenter.getCloseDataSet().createButton();
        buttonRemove.setIcon(Resources.getImageIcon("action_minus.png"));

        toolBar = OrbitComponents.createToolBar();

        // In import-upload mode the gear button is built but never placed, so its actions cannot
        // be reached from this tool bar.
        if (!application.getMainModule().isImportUpload()) {
            toolBar.addLeft(menuButton.getComponent());
            toolBar.addLeft(buttonRemove);

            toolBar.addRight(gearButton.getComponent());
        } else {
            toolBar.addLeft(menuButton.getComponent());
            toolBar.addLeft(buttonRemove);
        }

        // For an orbit client the plus button stays on the tool bar but is disabled.
        if (application.isOrbitClient()) {
            menuButton.getComponent().setEnabled(false);
        }
    }

    /**
     * Get the component.
     *
     * @return {JComponent}
     */
    public JComponent getComponent() {
        return toolBar;
    }

    /**
     * Check if we use the auto folding.
     *
     * @return {boolean} True if we use the auto folding.
     */
    public boolean useAutoFolding() {
        // Reads the live check box, so the result reflects any toggling by the user since
        // construction.
        return autoFoldingItem.isSelected();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void openMenu(OMenuButton button) {
        // Visibility is checked again at every opening, so managers that gained or lost down
        // listeners since the last opening are reflected.
        if (menuButton == button) {
            if (mappingMenuItem != null) {
                MappingManager manager = actionCenter.getDesktop().getMappingManager();

                mappingMenuItem.setVisible(manager.hasDownListeners());
            }

            if (themeMenuItem != null) {
                AssetInventoryManager manager = actionCenter.getDesktop().getAssetInventoryManager();

                themeMenuItem.setVisible(manager.hasDownListeners());
            }

            // Repacking after items are hidden or shown resizes the popup to the entries that are
            // now visible.
            menuButton.getPopupMenu().pack();
        }
    }
}
