/*
 * Represents one model row nested under a data set row in the data set list. At construction every
 * display flag is copied from the parent DataSetItem through setDefaults. Data set identity, group
 * and mapping/theme status and the object filter are always read live from the parent. The list
 * assigns the row rectangle through setRowLayout, then drives computeSize, paintRow and
 * handleIconClick, all of which go through one IconRowPainter built in MODEL mode. The list holds
 * the single recordable item, and a model row counts as recordable when that item has the same
 * data set and the same model id.
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.tool.cursor.CursorManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Represents a model of a {@link DataSetItem data set}
 */

public final class ModelItem extends DataSetListItem {
    /**
     * Never null after construction; every delegating getter below reads from it.
     */
    private DataSetItem parentItem;
    /**
     * May be null; isRecordableCandidate and isRecordable both return false in that case.
     */
    private ModelDefinition model;
    /**
     * Row rectangle set by the list; paintRow reads entries 0 to 2 as x, y and width, so it must
     * be set with at least three entries before painting.
     */
    private int[] rowLayout;
    private IconRowPainter iconPainter;
    /**
     * Stored together with renderLayer by setRenderingContext and only handed back through the
     * getters.
     */
    private RenderController.Interruptible renderInterruptible;
    private Layer renderLayer;

    /**
     * Rejects a null list or parent before using them, while the model may be null. setDefaults
     * runs last because it reads parentItem.
     */
    public ModelItem(DataSetList dataSetList, DataSetItem dataSetItem, ModelDefinition modelDefinition) {
        if (dataSetList == null) {
            throw new IllegalArgumentException("ModelItem : List is null");
        }

        if (dataSetItem == null) {
            throw new IllegalArgumentException("ModelItem : Parent item is null");
        }

        this.list = dataSetList;
        this.parentItem = dataSetItem;
        this.dataSet = dataSetItem.getDataSet();
        this.model = modelDefinition;
        this.iconPainter = new IconRowPainter(list, IconRowPainter.Mode.MODEL, null, this, null);

        setDefaults();
    }

    @Override
    protected final void setDefaults() {
        super.setDefaults();

        this.visible = parentItem.isVisible();
        this.isolated = parentItem.isIsolated();
        this.insideScalerange = parentItem.isInsideScaleRange();
        this.legendDisplayVisible = parentItem.isLegendDisplayVisible();
        this.soloSafe = parentItem.isSoloSafe();
        this.locked = parentItem.isLocked();
        this.selectable = parentItem.isSelectable();
        this.dimmed = parentItem.isDimmed();
        this.waiting = parentItem.isWaiting();
    }

    public final DataSetItem getParentItem() {
        return parentItem;
    }

    public final boolean hasGroupName() {
        return parentItem.hasGroupName();
    }

    public final boolean isMappingItem() {
        return parentItem.isMappingItem();
    }

    public final boolean isThemeItem() {
        return parentItem.isThemeItem();
    }

    public final boolean isInGroup(String groupName) {
        return parentItem.isInGroup(groupName);
    }

    @Override
    public final I_DataSet getDataSet() {
        return parentItem.getDataSet();
    }

    @Override
    public final String getDataSetName() {
        return parentItem.getDataSetName();
    }

    public final ModelDefinition getModel() {
        return model;
    }

    @Override
    public final boolean setVisible(boolean visible) {
        // Only when the superclass reports true does the parent re-derive its own visibility from
        // its model rows.
        if (super.setVisible(visible)) {
            parentItem.validateVisibilityFromModelItem();
            return true;
        }
        return false;
    }

    /**
     * Makes this item the recordable one of the list.
     */
    public final void setRecordable() {
        list.setRecordable(this);
    }

    /**
     * Width is the icon row width and height is the icon height plus 8. For example, icons of 120
     * x 16 give a 120 x 24 row.
     */
    final Dimension computeSize() {
        int[] iconSize = iconPainter.getSize();
        int iconHeight = iconSize[1] + 4;
        return new Dimension(iconSize[0], iconHeight + 4);
    }

    final int[] getRowLayout() {
        return rowLayout;
    }

    final void setRowLayout(final int[] layout) {
        rowLayout = layout;
    }

    /**
     * Hit-tests the icon rectangles in a fixed order (visibility, selectable, dimmed, isolate,
     * locked, cancel, recordable), skipping null ones. The first hit wins and returns true even
     * when its toggle is suppressed, so the click is still consumed.
     */
    final boolean handleIconClick(int x, int y) {
        Rectangle cancelBounds = iconPainter.getCancelIconBounds();
        Rectangle selectableBounds = iconPainter.getSelectableIconBounds();
        Rectangle isolateBounds = iconPainter.getIsolateIconBounds();
        Rectangle lockedBounds = iconPainter.getLockedIconBounds();
        Rectangle recordableBounds = iconPainter.getRecordableIconBounds();
        Rectangle dimBounds = iconPainter.getDimmedIconBounds();
        Rectangle visibilityBounds = iconPainter.getVisibleIconBounds();

        if (visibilityBounds != null && visibilityBounds.contains(x, y)) {
            // The busy cursor is set here but not cleared by this method.
            CursorManager.setBusyCursor();
            setVisible(!isVisible());
            return true;
        }
        if (selectableBounds != null && selectableBounds.contains(x, y)) {
            // Selectability can only be toggled while the row is visible.
            if (isVisible()) {
                setSelectable(!isSelectable());
            }
            return true;
        }
        if (dimBounds != null && dimBounds.contains(x, y)) {
            // Dimming and isolation clicks are ignored while the row is waiting.
            if (!isWaiting()) {
                setDimmed(!isDimmed());
            }
            return true;
        }
        if (isolateBounds != null && isolateBounds.contains(x, y)) {
            if (!isWaiting()) {
                setIsolated(!isIsolated());
            }
            return true;
        }
        if (lockedBounds != null && lockedBounds.contains(x, y)) {
            setLocked(!isLocked());
            return true;
        }
        if (cancelBounds != null && cancelBounds.contains(x, y)) {
            list.cancelRendering(this);
            return true;
        }
        if (recordableBounds != null && recordableBounds.contains(x, y)) {
            setRecordable();
            return true;
        }
        return false;
    }

    /**
     * Gets the data type for the model
     * @return the data type for the model
     */
    public final int getDataType() {
        return ResourceDataType.determineTypeFromModel(model);
    }

    /**
     * Paints the icon row inset 2 px from the left, 4 px from the top and 4 px narrower than the
     * row.
     */
    final void paintRow(Graphics2D graphics) {
        int x = rowLayout[0];
        int y = rowLayout[1];
        int width = rowLayout[2];

        iconPainter.paint(graphics, x + 2, y + 4, width - 4);
    }

    public final void setRenderingContext(RenderController.Interruptible interruptible, Layer l) {
        renderInterruptible = interruptible;
        renderLayer = l;
    }

    public final RenderController.Interruptible getRenderInterruptible() {
        return renderInterruptible;
    }

    public final Layer getRenderLayer() {
        return renderLayer;
    }

    /**
     * A model is a candidate unless its spatial object type equals SpatialImage.TYPE, so image
     * models can never become recordable.
     */
    public final boolean isRecordableCandidate() {
        if (model == null) {
            return false;
        }

        int spatialObjectType = model.getSpatialObjectType();
        return spatialObjectType != SpatialImage.TYPE;
    }

    @Override
    public final boolean isRecordable() {
        // With no recordable item set in the list, nothing is recordable.
        if (list.getRecordable() == null) {
            return false;
        }

        // True only when both items share a data set per DataSetUtil.same, both models are
        // non-null and the model ids are equal.
        return DataSetUtil.same(list.getRecordable().getDataSet(), getDataSet()) &&
               getModel() != null && list.getRecordable().getModel() != null &&
               list.getRecordable().getModel().getId() == getModel().getId();
    }

    @Override
    public final ObjectFilter getObjectFilter() {
        return parentItem.getObjectFilter();
    }
}
