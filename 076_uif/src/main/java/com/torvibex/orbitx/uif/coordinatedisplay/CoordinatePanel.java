/*
 * Row that displays a coordinate given in some input CRS, as a component.
 */
package com.torvibex.orbitx.uif.coordinatedisplay;

import com.torvibex.orbit.core.coordinate.Coordinate;

import javax.swing.JComponent;

public interface CoordinatePanel {

    void setCoordinate(String crs, Coordinate coordinate);

    JComponent getComponent();

}
