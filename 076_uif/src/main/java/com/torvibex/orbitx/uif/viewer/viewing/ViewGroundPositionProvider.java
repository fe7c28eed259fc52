/*
 * Supplies ground positions and ground heights for named points, taken either from a CRS
 * coordinate or from a pixel of a MapViewer view, plus a boolean isFirstClassProvider query. Every
 * creation and height method takes the same two height-option flags and a list of resource names.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.util.ArrayList;

public interface ViewGroundPositionProvider {
    
    public boolean isFirstClassProvider();
    
    public ViewGroundPosition createGroundPositionWithMap2DCoordinate(String name, CRSCoordinate crsCoordinate,
                                                                      boolean referenceHeightOptionChoose, boolean groundHeightOptionChoose, ArrayList<String> resourcesList);
    
    /**
     * Builds the position from pixel x, y in the given MapViewer rather than from a map
     * coordinate.
     */
    public ViewGroundPosition createGroundPositionWithView3DPixelCoordinate(String name, MapViewer mapViewer,
                                                                            int x, int y, boolean referenceHeightOptionChoose, boolean groundHeightOptionChoose,
                                                                            ArrayList<String> resourcesList);
    
    /**
     * Returns a boxed Double, so an implementation may return null; this overload takes a viewer
     * pixel, the next a viewport component with a CRS coordinate.
     */
    public Double calculateGroundHeight(String name, MapViewer mapViewer,
                                        int x, int y, boolean referenceHeightOptionChoose, boolean groundHeightOptionChoose,
                                        ArrayList<String> resourcesList);
    
    public Double calculateGroundHeight(String name, I_ViewportComponent viewportComponent,
                                        CRSCoordinate crsCoordinate, boolean referenceHeightOptionChoose, boolean groundHeightOptionChoose,
                                        ArrayList<String> resourcesList);
    
}
