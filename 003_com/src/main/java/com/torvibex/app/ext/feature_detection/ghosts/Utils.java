package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.app.ext.feature_detection.detection.CRSUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Different static methods used by this package, as help tools for the execution of the process.
 */
public class Utils
{

    /**
     * Splits the bounds of the perimeter into square cells (with a small margin) and keeps those overlapping the perimeter.
     * @param perimeter     Area to divide.
     * @param sizeDivision  Side length of each cell.
     * @return  Cells overlapping the perimeter.
     */
    protected static SpatialBounds[] divideArea(SpatialArea perimeter, double sizeDivision)
    {
        SpatialBounds bounds = perimeter.getBounds();
        List<SpatialBounds> areas = new ArrayList<SpatialBounds>();
        // sizeDivision must be positive, otherwise the loops never advance. Example: x bounds from
        // 0 to 25 with size 10 give cells starting at 0, 10 and 20, and the last one reaches 30,
        // past the bounds.
        for( double x=bounds.getMinX(); x<bounds.getMaxX(); x+=sizeDivision )
            for( double y=bounds.getMinY(); y<bounds.getMaxY(); y+=sizeDivision )
            {
                SpatialBounds testArea = SpatialBounds.fromXY( x, y, x+sizeDivision, y+sizeDivision );
                // The small margin lets each cell also catch perimeter parts just across its
                // border, so neighbouring cells overlap slightly.
                testArea.extendMargin(0.05, false);
                if( perimeter.hasOverlap(testArea) )
                    areas.add(testArea);
            }
        SpatialBounds[] result = new SpatialBounds[areas.size()];
        result = areas.toArray(result);
        return result;
    }

    /**
     * Converts a geographic coordinate reference system into the UTM system at the given coordinate.
     * This conversion is NOT necessary for projected systems, but it is for a geographical one.
     * @param coord         The coordinate used for the conversion.
     * @return  The CRS, with no guarantee that it is not a null value.
     */
    protected static String getGeocentricCRS(String originalCRS, Coord3dDouble coord)
    {
        String geocentricCRS;
        // Only a geographic CRS is replaced, by the UTM code found at the coordinate. A projected
        // CRS is returned unchanged. A null result must be handled by the caller.
        if( CRS.findCRS(originalCRS).isGeoGraphic() )
        {
            geocentricCRS = CRSUtils.getUTMCRSCodeAt(coord.getX(), coord.getY());
            if( geocentricCRS==null )
            {
                Message.print(GhostsDetector.MODULE, "Error: could not find UTM CRS code from the geographic CRS.");
                return null;
            }
        }
        //case of a projected CRS (no need for changes):
        else geocentricCRS = originalCRS;
        return geocentricCRS;
    }

    /**
     * Obtains the areas which are included in the larger perimeter.
     * @param areas     Areas to select from.
     * @param perimeter     Bounds of the perimeter.
     * @return      Set of areas inside the outer limit.
     */
    protected static List<SpatialArea> getInnerAreas(SpatialArea[] areas, SpatialArea perimeter)
    {
        // Returns null for null input, but an empty list when nothing overlaps. getInner below
        // also returns null for an empty input.
        if( areas==null )
            return null;
        List<SpatialArea> innerAreas = new ArrayList<SpatialArea>();
        for( SpatialArea area : areas )
        {
            // This tests area against area with hasObjectOverlap, whereas getInner tests areas
            // against bounds with hasOverlap.
            if( perimeter.hasObjectOverlap(area) )
                innerAreas.add(area);
        }
        return innerAreas;
    }

    /**
     * Obtains the areas which are included in the larger perimeter
     * @param areas     Areas to select from.
     * @param perimeter     Bounds of the perimeter.
     * @return      Areas overlapping the perimeter, or null if no areas were given.
     */
    protected static List<SpatialArea> getInner(List<SpatialArea> areas, SpatialBounds perimeter)
    {
        if( areas==null || areas.isEmpty() )
            return null;
        List<SpatialArea> innerAreas = new ArrayList<SpatialArea>();
        for( SpatialArea area : areas )
        {
            if( area.hasOverlap(perimeter) )
                innerAreas.add(area);
        }
        return innerAreas;
    }

}
