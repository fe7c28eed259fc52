/*
 * Zooms the viewport to the combined bounds of every dataset in a dataset list. The constructor
 * creates one tool action, registers it with the keyboard manager and listens to the list;
 * updateEnabled keeps the action enabled only while the list is non-empty. The action and
 * zoomDataSets both run zoomToAllDataSets. It skips null items, null datasets and invalid bounds,
 * transforms each remaining copy into the view's CRS and merges it into one accumulator before
 * setting the view to that area. Unlike the single-dataset zoom, it adds no padding and has no
 * zero-size point case.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

/**
 * A function to zoom to all of the current DataSetItems
 **/
public final class ZoomDataSetsFunction extends AbstractFunction implements DataSetList.Listener, ViewportFunction, ToolAction.Listener {
    /**
     * Function object name.
     */
    public static final String NAME = "ZoomDataSets";
    private ViewportFunctionGroup group;
    private I_ViewportComponent viewportComponent;
    private DataSetList dataSetList;
    private ToolAction action;


    /**
     * Constructor
     *
     * @param group
     * @param viewportComponent
     * @param dataSetList
     */
    public ZoomDataSetsFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent, DataSetList dataSetList) {
        this.group = group;
        this.viewportComponent = viewportComponent;
        this.dataSetList = dataSetList;
        // The action is created before updateEnabled, which dereferences it.
        action = ToolActionFactory.create("", "function.zoomdatasets", this);
        updateEnabled();
        if (this.dataSetList != null) {
            this.dataSetList.addListener(this);
        }
        this.group.getManager().getKeyboardManager().add(action);
    }


    /* Public */

    /**
     * Gets the tool action.
     *
     * @return The tool action.
     */
    public final ToolAction getAction() {
        return action;
    }

    /* Private */

    private void updateEnabled() {
        // Depends on the item count, not the selection: for example, a list of 0 items disables
        // the action and a list of 3 enables it.
        boolean enabled = dataSetList != null && dataSetList.size() > 0;
        action.setEnabled(enabled);
    }


    /* ViewportFunction */

    public final ViewportFunctionGroup getGroup() {
        return group;
    }

    public final String getName() {
        return NAME;
    }

    public final String getDisplayName() {
        return action.getLabel();
    }

    public final java.awt.Image getDisplayIcon() {
        return getDisplayIcon(action);
    }

    public final void addToToolBar(javax.swing.JToolBar toolBar) {
        toolBar.add(action.createButton());
    }

    public final void addToPopup(javax.swing.JPopupMenu popupMenu) {
    }

    public final void setEnabled(boolean anEnabled) {
        // This override lasts until the next list event recomputes the state from the list size.
        action.setEnabled(anEnabled);
    }

    public final void deactivate() {
    }

    public final void close() {
    }


    /* ZoomDataSetsFunction */

    private void zoomToAllDataSets() {

        // zoom to all the datasets in the list
        if (dataSetList == null) {
            // A null list returns before the busy cursor is set.
            return;
        }

        CursorManager.setBusyCursor();
        try {
            // Get the current view definition.
            ViewDefinition vd = viewportComponent.getViewport().getViewDefinition();
            // Starts as an empty accumulator; every valid, transformed dataset bound is merged
            // into it by add.
            SpatialBounds display = new SpatialBounds();
            SpatialBounds item;

            // for all the DataSets contains in the dataSetList
            for (int i = 0; i < dataSetList.size(); i++) {

                // get the DataSetItem
                DataSetItem dataSetItem = dataSetList.get(i);
                // Null entries are skipped so that one bad item does not abort the whole zoom.
                if (dataSetItem == null) {
                    continue;
                }

                // get the DataSet
                DataSet dataSet = dataSetItem.getDataSet();
                if (dataSet == null) {
                    continue;
                }

                // Get the bounds of the object.
                item = dataSet.getBounds().copy();
                // Datasets without valid bounds are left out of the union instead of failing it.
                if (item.isInvalid()) {
                    continue;
                }

                // Each dataset is transformed from its own CRS, so all merged bounds share the
                // view's CRS.
                CoordinateTransform coordinateTransform = ViewTransform.create(dataSet.getDataSetDescription().getCRS(), vd.getCRS());
                if (coordinateTransform != null) {
                    item.transform(coordinateTransform, false);
                }
                display.add(item);
            }

            // No valid bounds were found
            if (display.isInvalid()) {
                // If the merged bounds are invalid, the cursor is cleared and the view is left
                // unchanged.
                CursorManager.clearBusyCursor();
                return;
            }

            // The merged area is applied without padding, so the outermost data can lie at the
            // viewport edge.
            vd.setBoundsSystemArea(display);

            // Set the display area of the viewport and render.
            viewportComponent.getViewport().setViewDefinition(vd);
            viewportComponent.render();
        } catch (Exception x) {
            // Errors are logged, the cursor is cleared and nothing is rethrown.
            Message.printError("ZoomDataSetsFunction", x, "Error while zooming to extent");
            CursorManager.clearBusyCursor();
        }
    }


    /* ToolAction.Listener */

    public final void actionPerformed(ToolAction action) {
        // Events from other actions are ignored.
        if (action == this.action) {
            zoomToAllDataSets();
        }
    }

    /**
     * Zoom to all of the datasets currently loaded
     */
    public final void zoomDataSets() {
        // Runs the zoom directly, so it works even while the action is disabled.
        zoomToAllDataSets();
    }


    /* DataSetList.Listener */

    public final void changedRecordableItem(DataSetList list, DataSetListItem item) {
    }

    /**
     * The enabled state depends only on the list size, but a selection event also recomputes it.
     */
    public final void changedSelectedItem(DataSetList list, DataSetListItem item) {
        updateEnabled();
    }

    public final void changedItem(DataSetList list, int changeType, DataSetListItem item) {
        // Only change type 0 recomputes; other codes are ignored.
        if (changeType == 0) {
            updateEnabled();
        }
    }

    public final void moved(DataSetList list, DataSetListItem item) {
    }

    public final void save(DataSetList list, DataSetListItem item) {
    }

    public final void showContextMenu(DataSetList dataSetList, DataSetListItem item, java.awt.Component component, int x, int y) {
    }

    /**
     * Bulk changes can alter the size, so the state is recomputed.
     */
    public final void changedItems(DataSetList list) {
        updateEnabled();
    }
}
