/*
 * Callback that receives a CRS coordinate and spatial bounds to focus all views on, with a boolean
 * query isFocusMapListener.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;

public interface ViewFocusListener {
    
    public boolean isFocusMapListener();
    public void focusAllViews(CRSCoordinate crsCoordinate, CRSSpatialBounds crsGeocodeBounds);
    
}
