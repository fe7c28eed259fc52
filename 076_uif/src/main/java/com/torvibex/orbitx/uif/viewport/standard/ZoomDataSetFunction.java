/*
 * Zooms the viewport to the bounds of the dataset selected in a dataset list, or to bounds a
 * caller supplies along with their CRS. The constructor creates one tool action, registers it with
 * the group's keyboard manager and subscribes to the list, so that list and selection events
 * re-run updateEnabled, which keeps the action enabled only while a selection exists. When the
 * action fires, actionPerformed copies the dataset bounds and transforms them into the view's CRS.
 * It then sets either a centre point or a padded area on the view definition, writes that back to
 * the viewport and renders. The busy cursor is set before this work and is cleared here only on
 * invalid bounds or an exception.
 */
package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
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
 * A function to zoom to the currently selected dataset.
 **/
public final class ZoomDataSetFunction extends AbstractFunction implements DataSetList.Listener, ViewportFunction, ToolAction.Listener {

    public static final String NAME = "ZoomDataSet";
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
    public ZoomDataSetFunction(ViewportFunctionGroup group, I_ViewportComponent viewportComponent, DataSetList dataSetList) {
        this.group = group;
        this.viewportComponent = viewportComponent;
        this.dataSetList = dataSetList;
        // The action must exist before updateEnabled runs, because updateEnabled calls setEnabled
        // on it and would throw on a null field.
        action = ToolActionFactory.create("", "function.zoomdataset", this);
        updateEnabled();
        // A null list is tolerated: no listener is added and updateEnabled leaves the action
        // disabled for the life of this object.
        if (this.dataSetList != null) {
            this.dataSetList.addListener(this);
        }
        // The group and its manager must be non-null here, or construction fails after the list
        // listener has already been added.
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
        // Enabled only when a list exists and it reports a selected item; an empty selection gives
        // false.
        boolean enabled = dataSetList != null && dataSetList.getSelected() != null;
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
        // This override lasts only until the next selection or list event, because those events
        // call updateEnabled and recompute the state from the selection.
        action.setEnabled(anEnabled);
    }

    public final void deactivate() {
    }

    public final void close() {
    }


    /* ZoomDataSetFunction */

    /**
     * Zooms to the given bounds.
     *
     * @param dataSetItem Bounds to zoom to
     */
    public final void zoomToExtentWithBounds(CRSSpatialBounds dataSetItem) {
        // Null bounds return at once, before the busy cursor is set, so nothing needs clearing.
        if (dataSetItem == null) {
            return;
        }

        CursorManager.setBusyCursor();
        try {
            // Get the current view definition.
            ViewDefinition v = viewportComponent.getViewport().getViewDefinition();
            SpatialBounds item;

            // Get the bounds of the object.
            item = dataSetItem.getBounds().copy();
            // Invalid bounds print a message, clear the cursor and return without touching the
            // view definition.
            if (item.isInvalid()) {
                Message.print("ZoomDataSetFunction", "No valid spatial bounds to zoom to");
                CursorManager.clearBusyCursor();
                return;
            }

            // If item XY bounds have a size of zero, the view definition is set with a point
            CoordinateTransform coordinateTransform = ViewTransform.create(dataSetItem.getCRS(), v.getCRS());
            // When no transform is returned, the bounds are used in their own coordinates as they
            // are.
            if (coordinateTransform != null) {
                item.transform(coordinateTransform, false);
            }
            // A zero width or height cannot define an area, so the view is centred on the middle
            // of the bounds at its current scale and orientation. For example, x 10..10 and y 5..9
            // centres the view on (10, 7).
            if ((item.hasZeroSizeX() || item.hasZeroSizeY())) {
                v.setPointSystemArea(item.getCenterX(), item.getCenterY(), v.getScale(), v.getOrientation());
            } else {
                // The padding of 0.025 equals the fraction * 0.5 that actionPerformed computes
                // from 0.05, so both zoom paths pad by the same amount.
                item.extendFraction(0.025, false);
                v.setBoundsSystemArea(item);
            }

            // Set the display area of the viewport and render.
            viewportComponent.getViewport().setViewDefinition(v);
            // The view definition is written back before render so the render uses the new area.
            viewportComponent.render();

        } catch (Exception x) {
            // Exceptions from the transform, the view definition or the render are logged and not
            // rethrown.
            Message.printError("ZoomDataSetFunction", x, "Error while zooming to extent");
            CursorManager.clearBusyCursor();
        }
    }


    /* ToolAction.Listener */

    public final void actionPerformed(ToolAction action) {
        // Events from any other action are ignored.
        if (action == this.action) {
            double fraction = 0.05d;
            // With maxScale left null, neither scale-cap branch below ever runs, so point zooms
            // keep the current scale and bounds zooms are never clamped.
            Double maxScale = null;

            // Zoom to the selected dataset.
            if (dataSetList == null) {
                // Each guard returns before the busy cursor is set: a null list, no selection, or
                // a selected item without a dataset.
                return;
            }

            DataSetListItem dataSetListItem = dataSetList.getSelected();
            if (dataSetListItem == null) {
                return;
            }

            DataSet dataSet = dataSetListItem.getDataSet();
            if (dataSet == null) {
                return;
            }

            CursorManager.setBusyCursor();
            try {
                // Get the current view definition.
                ViewDefinition v = viewportComponent.getViewport().getViewDefinition();
                SpatialBounds item;

                // Get the bounds of the object.
                item = dataSet.getBounds().copy();
                if (item.isInvalid()) {
                    Message.print("ZoomDataSetFunction", "Dataset '" + dataSet.getDataSetName() + "' has no valid bounds to zoom to");
                    CursorManager.clearBusyCursor();
                    return;
                }

                // If item XY bounds have a size of zero, the view definition is set with a point
                CoordinateTransform coordinateTransform = ViewTransform.create(dataSet.getDataSetDescription().getCRS(), v.getCRS());
                // The source CRS comes from the dataset's description, not from its bounds.
                if (coordinateTransform != null) {
                    item.transform(coordinateTransform, false);
                }
                if ((item.hasZeroSizeX() || item.hasZeroSizeY())) {
                    double x = item.getCenterX();
                    double y = item.getCenterY();
                    double maxScale1 = v.getScale();
                    // This branch is skipped while maxScale stays null, so maxScale1 keeps
                    // v.getScale().
                    if (maxScale != null) {
                        maxScale1 = maxScale;
                    }
                    v.setPointSystemArea(x, y, maxScale1, v.getOrientation());
                } else {
                    // With fraction 0.05 this is always true and extends the bounds by 0.025.
                    if (fraction > 0) {
                        item.extendFraction(fraction * 0.5d, false);
                    }
                    v.setBoundsSystemArea(item);
                    double scale = v.getScale();
                    if (maxScale != null && scale > maxScale) {
                        // Set maximum scale.
                        v.setScale(maxScale);
                    }
                }

                // Set the display area of the viewport and render.
                viewportComponent.getViewport().setViewDefinition(v);
                viewportComponent.render();

            } catch (Exception x) {
                Message.printError("ZoomDataSetFunction", x, "Error while zooming to extent");
                CursorManager.clearBusyCursor();
            }
        }
    }


    /* DataSetList.Listener */

    public final void changedRecordableItem(DataSetList list, DataSetListItem item) {
    }

    /**
     * A selection change is what flips the enabled state, so it always recomputes.
     */
    public final void changedSelectedItem(DataSetList list, DataSetListItem item) {
        updateEnabled();
    }

    public final void changedItem(DataSetList list, int changeType, DataSetListItem item) {
        // Only change type 0 triggers a recompute; other codes leave the enabled state as it is.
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
     * A bulk change may add or remove the selected item, so the state is recomputed.
     */
    public final void changedItems(DataSetList list) {
        updateEnabled();
    }
}
