package com.torvibex.orbitx.interactive.path3D.range;

/**
 * View settings listener
 * 
 */
public interface IRangeOfInterest {
    
    /**
     * Method called when the reference option is changed
     */
    public void referenceOptionChanged();
    
    /**
     * Method called when the method option is changed
     */
    public void methodOptionChanged();
    
    /**
     * Method called when one of the view settings of the specified
     * SpatialRangeComponent is changed
     */
    public void viewSettingChanged(); 
    
    /**
     * Whether the reference combo box has to be disabled
     */
    public boolean disableReferenceComboBox();
    
    
    /**
     * Whether the reference panels can be displayed
     * @return boolean
     */
    public boolean canDisplayReferencePanels();
    
}
