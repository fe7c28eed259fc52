/*
 * Represents one classification class of a data set as a child row under its DataSetItem in the
 * data set list. At construction it copies the parent's display flags; data set, name, group and
 * filter queries are delegated to the parent. Painting goes through an IconRowPainter in
 * classification mode. Clicks on its visible or selectable icon toggle those flags. A real
 * visibility change is reported back to the parent through
 * validateVisibilityFromClassificationItem. The list must call setBounds before paint, because
 * paint reads the stored bounds.
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClass;
import com.torvibex.orbitx.pointcloud.util.PointCloudUtils;
import com.torvibex.tool.cursor.CursorManager;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public final class ClassificationItem extends DataSetListItem {

    private DataSetItem parentItem;
    private ClassificationClass classification;

    private int[] bounds;
    private IconRowPainter iconPainter;

    public ClassificationItem(DataSetList list,
                              DataSetItem parentItem,
                              ClassificationClass classification) {

        if (list == null)
            throw new IllegalArgumentException("ClassificationItem : List is " +
                    "null");
        if (parentItem == null)
            throw new IllegalArgumentException("ClassificationItem : Parent " +
                    "item is null");

        this.list = list;
        this.parentItem = parentItem;
        // This field copy is what getDataType reads, while getDataSet always asks the parent.
        this.dataSet = this.parentItem.getDataSet();

        this.classification = classification;

        this.iconPainter = new IconRowPainter(list,
                IconRowPainter.Mode.CLASSIFICATION, null, null, this);

        // Called only after parentItem is assigned, because the override below reads every flag
        // from the parent.
        setDefaults();
    }

    @Override
    protected final void setDefaults() {
        // The superclass sets transparency to 0.6; the other flags it touches are then overwritten
        // with the parent's values. They are copied once here, and nothing in this class re-syncs
        // them later.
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

    public final int getClassCode() {
        return classification.getClassCode();
    }

    public final String getTitle() {
        Integer num = classification.getClassCode();

        // The class code is turned into a string, so code 2 is looked up as "2".
        return PointCloudUtils.getClassTitle("" + num);
    }

    @Override
    public final boolean setVisible(boolean visible) {
        // The parent is asked to revalidate only when the superclass reports an actual change;
        // setting the same value again does nothing.
        boolean refresh = super.setVisible(visible);

        if (refresh) {
            parentItem.validateVisibilityFromClassificationItem();
        }

        return refresh;
    }

    final Dimension getPreferredSize() {

        int[] iconSize = iconPainter.getSize();

        int width = iconSize[0],
                height = iconSize[1];

        // Adds 4 pixels above and 4 below the icon row, so a 16 pixel tall row becomes 24,
        // matching the y + 4 offset used in paint.
        height += 4;
        height += 4;

        return new Dimension(width, height);
    }

    final int[] getBounds() {
        return bounds;
    }

    final void setBounds(int[] bounds) {
        this.bounds = bounds;
    }

    final boolean handleClick(int x, int y) {

        Rectangle selectableIconBounds = iconPainter.getSelectableIconBounds();
        Rectangle visibleIconBounds = iconPainter.getVisibleIconBounds();

        // The visible icon is tested first, so a point inside both icons toggles visibility only.
        if (visibleIconBounds != null)
            if (visibleIconBounds.contains(x, y)) {

                CursorManager.setBusyCursor();
                setVisible(!isVisible());
                return true;
            }

        if (selectableIconBounds != null)
            if (selectableIconBounds.contains(x, y)) {

                // Selectability can only change while the item is visible, but the click is still
                // reported as handled, so it does not fall through.
                if (isVisible()) {
                    setSelectable(!isSelectable());
                }

                return true;
            }

        return false;
    }

    /**
     * Returns the type of data included in the current resource.
     *
     * @return the data type as determined by ResourceDataType
     */
    public final int getDataType() {
        return ResourceDataType.determineType(dataSet);
    }

    final void paint(Graphics2D g) {

        // Bounds hold x, y and width; for {10, 20, 100} the icons are painted at (12, 24) with
        // width 96, leaving 2 pixels on each side.
        int x = this.bounds[0],
                y = this.bounds[1],
                width = this.bounds[2];

        iconPainter.paint(g, x + 2, y + 4, width - 4);
    }



    public final boolean isRecordableCandidate() {
        return false;
    }

    @Override
    public final boolean isRecordable() {
        // Classification nodes cannot be recorded, only the dataset itself
        return false;
    }

    @Override
    public final ObjectFilter getObjectFilter() {
        return parentItem.getObjectFilter();
    }
}
