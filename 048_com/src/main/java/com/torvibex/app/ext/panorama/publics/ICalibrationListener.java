package com.torvibex.app.ext.panorama.publics;

import com.torvibex.orbitx.tool_photo.debugger.PhotoDebugger;

/**
 * Interface used to notify when an orientation editor is added.
 */
public interface ICalibrationListener {
    
    /**
     * This method is called when a new PhotoDebugger tool is added.
     * 
     * @param photoDebugger The photoDebugger.
     */
    void addPhotoDebugger(PhotoDebugger photoDebugger);
}
