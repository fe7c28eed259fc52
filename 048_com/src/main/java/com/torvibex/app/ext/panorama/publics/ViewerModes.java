package com.torvibex.app.ext.panorama.publics;

/**
 * Lists all the modes available when clicking the image pane.
 *
 */
public final class ViewerModes {

    /**
     * DEFAULT: Do nothing on mouse click, though tip is shown.
     */
    public final static int MODE_NONE = 0;
    
    /**
     * PAN: Pan the image on mouseclick.
     */
    public final static int MODE_PAN = 1;
    
    /**
     * MEASURE: Measure using the mouse, within the image.
     */
    public final static int MODE_MEASURE = 3;
    
    /**
     * SELECT: Select on mouserover in the image.
     */
    public final static int MODE_SELECT = 4;
    
    /**
     * Private constructor so this constants-only class is never instantiated; being final, it
     * cannot be subclassed either.
     */
    private ViewerModes(){}
    
}
