/*
 * Contract for obtaining a Range for an id and srid. The range is taken either from a box of given
 * size around x, y or over an SPath area, and may throw.
 */
package com.torvibex.orbit.tool.spatial;

import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.spath.SPath;

public interface ZRangeProvider {
    public Range getBoxZRangeXY(String id, String srid, double x, double y, double size) throws Exception;

    public Range getBoxZRangeXYDesktop(String id, String srid, double x, double y, double size) throws Exception;

    public Range getBoxZRangeAreaDesktop(String id, String srid, SPath spath) throws Exception;
}
