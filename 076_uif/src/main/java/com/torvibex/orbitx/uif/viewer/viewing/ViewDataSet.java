/*
 * Pairs a data set with the Component of its view and a flag for whether it appears in a list, and
 * tracks a checked state and a visible state. Both states start false.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.system.client.I_DataSet;

import java.awt.Component;

public class ViewDataSet {
    
    private I_DataSet dataSet;
    private Component viewComponent;
    
    private boolean visibleInList;
    
    private boolean checked;
    private boolean visible;
    
    public ViewDataSet(I_DataSet dataSet, Component viewComponent,
                       boolean visibleInList) {
        
        this.dataSet = dataSet;
        this.viewComponent = viewComponent;
        
        this.visibleInList = visibleInList;
        
        checked = false;
        visible = false;
        
    }
    
    public I_DataSet getDataSet() {
        return dataSet;
    }
    
    public Component getViewComponent() {
        return viewComponent;
    }
    
    public boolean isVisibleInList() {
        return visibleInList;
    }
    
    public boolean isChecked() {
        return checked;
    }
    
    public void setChecked() {
        checked = true;
    }
    
    /**
     * Records the visibility and marks the entry checked in the same step, even when visible is
     * false.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
        checked = true;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
}
