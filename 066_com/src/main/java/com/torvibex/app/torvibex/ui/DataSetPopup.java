/*
 * Supplies the context menu for data set list entries: the constructor registers this object with
 * the application's data set list, which then calls showContextMenu. The popup and its arrange,
 * scale-limit and CRS submenus are built lazily on the first call and cached in fields. Which
 * entries exist is fixed at build time by the explorer and import-upload flags captured in the
 * constructor, the desktop's view kind and whether a catalog listener is present. On every call,
 * check box states and the visibility of the export and close entries are reset for the clicked
 * entry before the menu is shown. clearPopup drops only the top popup, so the next call rebuilds
 * it around the same submenus.
 */
package com.torvibex.app.torvibex.ui;

import com.torvibex.app.torvibex.application.ActionCenter;
import com.torvibex.app.torvibex.application.TorviBexApplication;
import com.torvibex.orbitx.uif.datasetlist.AbstractDataSetListListener;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The data set popup menu.
 */
public class DataSetPopup extends AbstractDataSetListListener {
    /** The popup menu. */
    private JPopupMenu popupMenu;

    /** The arrange menu. */
    private JMenu arrangeMenu;

    /** The scale limits menu. */
    private JMenu scaleLimitsMenu;

    /** The crs menu. */
    private JMenu crsMenu;

    /** The legend display item. */
    private JCheckBoxMenuItem legendDisplayItem;

    /**
     * These solo toggles are created only outside import-upload mode and only when the desktop is
     * not in 3D view; otherwise they stay null.
     */
    private JCheckBoxMenuItem soloSafeItem;
    private JCheckBoxMenuItem soloViewItem;

    /** The close dataset item. */
    private JMenuItem closeDataSetItem;

    /** The close run item. */
    private JMenuItem closeRunItem;

    /** The close theme item. */
    private JMenuItem closeThemeItem;

    /** The export theme item. */
    private JMenuItem exportThemeItem;

    /** The application. */
    private TorviBexApplication application;

    /** The explorer flag. */
    private boolean explorer;

    /** The import upload flag. */
    private boolean importUpload;

    /**
     * Constructor.
     *
     * @param app The application.
     */
    public DataSetPopup(TorviBexApplication app) {
        application = app;
        // Both flags are read once here, so a popup rebuilt after clearPopup still follows the
        // modes seen at construction.
        explorer = application.getMainModule().isExplorer();
        importUpload = application.getMainModule().isImportUpload();
        // This registration is what lets the list call showContextMenu.
        application.getDataSetList().addListener(this);
    }

    /**
     * Clear the popup menu.
     */
    public void clearPopup() {
        // Only the top popup is dropped; the submenus and the stored item fields are kept and are
        // reused or reassigned on the next build.
        popupMenu = null;
    }

    /**
     * Add ellipsis after the item text.
     *
     * @param item The item.
     */
    private static void addEllipsis(JMenuItem item) {
        // Appends to whatever text the action gave the item, so "Properties" becomes "Properties
        // ...".
        String text = item.getText();
        text = text + " ...";
        item.setText(text);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void showContextMenu(DataSetList dataSetList,
            DataSetListItem dataSetListItem, Component component, int x, int y) {
        //Local variables.
        DataSetPopup popup;
        DataSetListItem item;
        DataSetList list;
        DataSetItem dataSetItem;

        //Update a few items.
        if (legendDisplayItem != null && dataSetListItem != null) {
            // These syncs run before the build step, so they reach only check boxes created by an
            // earlier call; a null entry leaves the per-entry states unchanged.
            legendDisplayItem.setState(dataSetListItem.isLegendDisplayVisible());
        }

        if (soloViewItem != null) {
            // Solo view belongs to the whole list, so it is synced even when no entry was clicked.
            soloViewItem.setState(dataSetList.isSoloView());
        }

        if (soloSafeItem != null && dataSetListItem != null) {
            soloSafeItem.setState(dataSetListItem.isSoloSafe());
        }

        //Build
        popup = this;
        ActionCenter center = application.getMainModule().getActionCenter();

        // Each submenu is built once and survives clearPopup, so its actions are not added a
        // second time.
        if (popup.arrangeMenu == null) {
            popup.arrangeMenu = new JMenu(Settings.getLanguage("torvibex.menu.arrange.name", "Arrange"));

            center.getMoveDatasetFirst().addTo(popup.arrangeMenu, true, false, true);
            center.getMoveDatasetUp().addTo(popup.arrangeMenu, true, false, true);
            center.getMoveDatasetDown().addTo(popup.arrangeMenu, true, false, true);
            center.getMoveDatasetLast().addTo(popup.arrangeMenu, true, false, true);
        }

        if (popup.scaleLimitsMenu == null) {
            popup.scaleLimitsMenu = new JMenu(Settings.getLanguage("torvibex.menu.scalelimits.name", "Set Scale Limits"));

            center.getSetAsLargest().addTo(popup.scaleLimitsMenu, true, false, true);
            center.getSetAsSmallest().addTo(popup.scaleLimitsMenu, true, false, true);
            center.getRemoveScaleLimits().addTo(popup.scaleLimitsMenu, true, false, true);
        }

        if (popup.crsMenu == null) {
            // This label lookup has no fallback text, unlike the other two submenus, and its
            // entries pass true as the second addTo flag.
            popup.crsMenu = new JMenu(Settings.getLanguage("torvibex.menu.crs.name"));

            center.getDefineDataSetCRS().addTo(popup.crsMenu, true, true, true);
            center.getConvertToDataSetCRS().addTo(popup.crsMenu, true, true, true);
            center.getConvertToViewCRS().addTo(popup.crsMenu, true, true, true);
        }

        // Entries are added in a fixed order, with separators between groups; those that need
        // per-entry visibility later are stored in fields.
        if (popup.popupMenu == null) {
            popup.popupMenu = new JPopupMenu();

            addEllipsis(center.getShowDataSetProperties().addTo(popup.popupMenu, true, false, true));

            addEllipsis(center.getShowDataSetInspect().addTo(popup.popupMenu, true, false, true));

            addEllipsis(center.getShowDataSetMetadata().addTo(popup.popupMenu, true, false, true));

            if (!popup.explorer && !popup.importUpload) {
                addEllipsis(center.getShowDataSetStructure().addTo(popup.popupMenu, true, false, true));
            }

            // The legend editor entry is left out when the desktop reports a GL view.
            if (!application.getDesktop().isViewGL()) {
                addEllipsis(center.getShowDataSetLegendEditor().addTo(popup.popupMenu, true, false, true));
            }

            addEllipsis(center.getShowDataSetAttributeTable().addTo(popup.popupMenu, true, false, true));

            popup.popupMenu.addSeparator();

            addEllipsis(center.getZoomToDataSetExtent().addTo(popup.popupMenu, true, false, true));

            if (!popup.importUpload) {
                popup.popupMenu.add(popup.arrangeMenu);

                // A 3D view gets only the legend toggle; other views also get both solo toggles, a
                // separator and the scale-limits submenu.
                if (application.getDesktop().isView3D()) {
                    popup.legendDisplayItem = center.getToggleLegendDisplayVisible().addAsCheckBox(popup.popupMenu, null, false, true, false, true);
                } else {
                    popup.soloViewItem = center.getToggleSoloView().addAsCheckBox(popup.popupMenu, null, false, true, false, true);
                    popup.soloSafeItem = center.getToggleSoloSafe().addAsCheckBox(popup.popupMenu, null, false, true, false, true);
                    popup.legendDisplayItem = center.getToggleLegendDisplayVisible().addAsCheckBox(popup.popupMenu, null, false, true, false, true);

                    popup.popupMenu.addSeparator();

                    popup.popupMenu.add(popup.scaleLimitsMenu);
                }
            }

            popup.popupMenu.addSeparator();

            // Explorer mode without import-upload matches neither this branch nor the next one, so
            // it gets no save, export, close or catalog entries.
            if (!popup.explorer && !popup.importUpload) {
                center.getSaveAsDataSet().addTo(popup.popupMenu, true, false, true);

                center.getExportDataSet().addTo(popup.popupMenu, true, false, true);

                popup.exportThemeItem = center.getExportTheme().addTo(popup.popupMenu, true, false, true);

                popup.closeDataSetItem = center.getCloseDataSet().addTo(popup.popupMenu, true, false, true);

                popup.closeRunItem = center.getCloseRun().addTo(popup.popupMenu, true, false, true);

                popup.closeThemeItem = center.getCloseTheme().addTo(popup.popupMenu, true, false, true);

                if (application.getDesktop().getCatalogManager().hasCatalogListener()) {
                    center.getAddToCatalog().addTo(popup.popupMenu, true, false, true);
                }

                popup.popupMenu.addSeparator();
            } else if (popup.importUpload) {
                // sep records whether any entry was added, so the trailing separator appears only
                // after at least one entry.
                boolean sep = false;

                if (Start.isSimplifiedApplication()) {
                    sep = true;

                    popup.closeDataSetItem = center.getCloseDataSet().addTo(popup.popupMenu, true, false, true);

                    popup.closeRunItem = center.getCloseRun().addTo(popup.popupMenu, true, false, true);
                }

                if (application.getDesktop().getCatalogManager().hasCatalogListener()) {
                    sep = true;

                    center.getAddToCatalog().addTo(popup.popupMenu, true, false, true);
                }

                if (sep) {
                    popup.popupMenu.addSeparator();
                }
            }
        }

        // popup, item and list are plain aliases for this and the two parameters.
        popup = this;
        item = dataSetListItem;
        list = dataSetList;

        // All four per-entry items are hidden first and then shown again only when the clicked
        // entry qualifies, so a null entry or an unmatched name leaves them all hidden.
        if (popup.exportThemeItem != null) {
            popup.exportThemeItem.setVisible(false);
        }

        if (popup.closeDataSetItem != null) {
            popup.closeDataSetItem.setVisible(false);
        }

        if (popup.closeRunItem != null) {
            popup.closeRunItem.setVisible(false);
        }

        if (popup.closeThemeItem != null) {
            popup.closeThemeItem.setVisible(false);

        }

        if (list != null && item != null) {
            // The entry is matched to its data set item by data set name; a null result keeps
            // every item hidden.
            dataSetItem = list.find(item.getDataSetName());
            if (dataSetItem != null) {
                if (popup.exportThemeItem != null) {
                    if (dataSetItem.isThemeItem()) {
                        popup.exportThemeItem.setVisible(true);
                    }
                }

                if (popup.closeDataSetItem != null) {
                    // Close data set is offered only for items with no group name, while the theme
                    // and mapping checks below can each show their own item for the same entry.
                    if (!dataSetItem.hasGroupName()) {
                        popup.closeDataSetItem.setVisible(true);
                    }
                }

                if (popup.closeRunItem != null) {
                    if (dataSetItem.isMappingItem()) {
                        popup.closeRunItem.setVisible(true);
                    }
                }

                if (popup.closeThemeItem != null) {
                    if (dataSetItem.isThemeItem()) {
                        popup.closeThemeItem.setVisible(true);
                    }
                }
            }
        }

        // The list is told which popup and entry are about to appear, and the action center is
        // updated, before the menu is shown at x, y relative to the component.
        dataSetList.showingDataSetPopup(popup.popupMenu, dataSetListItem);

        application.getMainModule().getActionCenter().update();

        popup.popupMenu.show(component, x, y);
        Message.print("DataSetPopup", "Showing popup.");
    }
}
