/*
 * Receives each cursor coordinate a ViewPointFunction resolves, together with the function that
 * placed it.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;

public interface ViewPointFunctionListener
{
    void viewPointPlaced(ViewPointFunction function, CRSCoordinate viewPoint);
}
