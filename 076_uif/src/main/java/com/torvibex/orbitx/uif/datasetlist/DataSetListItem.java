package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.system.client.I_DataSet;

/**
 * Every setter returns true and refreshes or fires only when the value really changes. Repeating
 * the same value does nothing.
 */
public abstract class DataSetListItem {

    /**
     * Subclasses must set list before any setter or isSelected call, because those methods
     * dereference it.
     */
    protected DataSetList list;
    protected I_DataSet dataSet;

    protected boolean dragged;
    protected boolean dimmed;
    protected boolean visible;
    protected boolean selectable;
    protected boolean soloSafe;
    protected boolean waiting;
    protected boolean legendDisplayVisible;
    protected boolean insideScalerange;
    protected boolean isolated;
    protected boolean locked;
    protected boolean overview;
    protected boolean dataSetExtensions;

    protected double transparency;

    public abstract I_DataSet getDataSet();

    public abstract String getDataSetName();

    /**
     * Only these three fields get non-default values: selectable and insideScalerange become true
     * and transparency becomes 0.6. Every other flag stays false. Subclasses call this before
     * copying their own state.
     */
    protected void setDefaults() {
        selectable = true;
        insideScalerange = true;
        transparency = 0.6;
    }

    /**
     * Sets the visibility of the current item, refreshes the display
     * and notifies the list listeners
     *
     * @param v The visibility of the current item
     * @return true if the visibility has been actually changed.
     */
    public boolean setVisible(boolean v) {

        if (this.visible != v) {
            this.visible = v;

            // We fire an event to notify the state
            list.refreshDisplay();
            // Each property fires its own event code: 0 for visible, 6 for selectable, 9 for
            // legend, 18 for dimmed, 15 for overview, 20 for isolated, 19 for locked and 23 for
            // extensions. Listeners tell the changes apart by this code.
            list.fireEvent(0, this);
            return true;
        }

        return false;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets the waiting style look for the current dataset
     *
     * @param w Turns on or off the display of the waiting display
     * style for a dataset
     * @return true if the style has been changed
     */
    public boolean setWaiting(boolean w) {

        if (this.waiting != w) {
            this.waiting = w;
            // The waiting state only refreshes the display and fires no event.
            list.refreshDisplay();
            return true;
        }

        return false;
    }

    public boolean isWaiting() {
        return waiting;
    }

    /**
     * Sets the solo/safe mode for a dataset.
     *
     * @param s Turns on or off the solo/safe mode for a dataset
     * @return true if the mode has been changed
     */
    public boolean setSoloSafe(boolean s) {

        if (this.soloSafe != s) {
            this.soloSafe = s;
            // Solo/safe only refreshes the display and fires no event.
            list.refreshDisplay();

            return true;
        }

        return false;
    }

    public boolean isSoloSafe() {
        return soloSafe;
    }

    /**
     * Toggles the selectable property
     *
     * @param v Selectable property as a boolean
     * @return True if the selectable property has been changed
     */
    public boolean setSelectable(boolean v) {

        if (this.selectable != v) {
            this.selectable = v;

            // We refresh the display here since this properties has a
            // major impact on the display of the item
            list.refreshDisplay();
            list.fireEvent(6, this);
            return true;
        }

        return false;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Sets a flag in the current item in order to know if the legend
     * of the dataset has to be displayed in the legend display panel
     *
     * @param l True if the legend for this dataset has to be displayed
     * @return True if the display flag has been turned into a new state
     */
    public boolean setLegendDisplayVisible(boolean l) {

        if (this.legendDisplayVisible != l) {
            this.legendDisplayVisible = l;
            // A legend change refreshes the structure rather than just the display.
            this.list.refreshStructure();

            list.fireEvent(9, this);
            return true;
        }

        return false;
    }

    /**
     * Tests whether the property LegendDisplayVisible is set up
     *
     * @return the legendDisplayVisible property
     */
    public boolean isLegendDisplayVisible() {
        return legendDisplayVisible;
    }

    /**
     * Sets a flag in the current item in order to know if the dataset
     * item is inside its scale range
     *
     * @param i True if the dataset item is inside the scale range
     * @return True if the flag has been changed and it has been updated
     */
    public boolean setInsideScaleRange(boolean i) {

        if (this.insideScalerange != i) {
            this.insideScalerange = i;
            // The scale range flag only refreshes the display and fires no event.
            this.list.refreshDisplay();
            return true;
        }

        return false;
    }

    public boolean isInsideScaleRange() {
        return insideScalerange;
    }

    /**
     * Sets the dimmed display option of the dataset item
     *
     * @param x Dimmed property
     * @return True is the property "dimmed" has been changed
     */
    public boolean setDimmed(boolean x) {

        if (this.dimmed != x) {
            this.dimmed = x;
            this.list.refreshDisplay();

            list.fireEvent(18, this);
            return true;
        }

        return false;
    }

    public boolean isDimmed() {
        return dimmed;
    }

    /**
     * Sets the transparency of the current dataset.
     *
     * @param alpha Alpha value
     */
    public void setTransparency(double alpha) {
        // No range check, no refresh and no event. Callers repaint themselves.
        this.transparency = alpha;
    }

    public void clearTransparency() {
        // Clearing gives full opacity at 1.0, which is not the 0.6 set by setDefaults.
        this.transparency = 1.0;
    }

    public double getTransparency() {
        return transparency;
    }

    /**
     * Defines the visibility of the current dataset in the Overview panel
     *
     * @param x Visible property
     * @return Boolean which indicates that the property has been changed in
     * this dataset
     */
    public boolean setVisibleInOverview(boolean x) {

        if (this.overview != x) {
            // The overview flag fires an event but does not refresh the list display.
            this.overview = x;
            list.fireEvent(15, this);
            return true;
        }

        return false;
    }

    public boolean isVisibleInOverview() {
        return overview;
    }

    /**
     * Sets the isolated property of the dataset
     *
     * @param x Isolated property
     * @return Boolean which indicates that the property has been changed in
     * this dataset
     */
    public boolean setIsolated(boolean x) {

        if (this.isolated != x) {
            this.isolated = x;
            this.list.refreshDisplay();
            list.fireEvent(20, this);
            return true;
        }

        return false;
    }

    public boolean isIsolated() {
        return isolated;
    }

    /**
     * Sets the locked property of the dataset
     *
     * @param x Locked property
     * @return Boolean which indicates that the property has been changed in
     * this dataset
     */
    public boolean setLocked(boolean x) {

        if (this.locked != x) {
            this.locked = x;
            this.list.refreshDisplay();
            list.fireEvent(19, this);
            return true;
        }

        return false;
    }

    public boolean isLocked() {
        return locked;
    }

    /**
     * Sets the dataset extensions property of the dataset
     *
     * @param x Dataset extensions property
     * @param fire True to notify the list listeners of the change
     * @return Boolean which indicates that the property has been changed in
     * this dataset
     */

    public boolean setDataSetExtensions(boolean x, boolean fire) {

        if (this.dataSetExtensions != x) {
            this.dataSetExtensions = x;
            this.list.refreshDisplay();

            // With fire set to false, the display still refreshes but listeners are not told.
            if (fire)
                list.fireEvent(23, this);
            return true;
        }

        return false;
    }

    public boolean
    isDataSetExtensions() {
        return dataSetExtensions;
    }

    public abstract boolean isRecordable();

    /**
     * Test is the current item is currently selected or not
     * @return True if the item is selected
     */
    public boolean isSelected() {
        // Compares by identity with the list's current selection.
        if (list.getSelected() == this)
            return true;
        return false;
    }

    public abstract ObjectFilter getObjectFilter();
}
