package com.torvibex.app.ext.feature_detection.ghosts;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the interface between one of the input street areas and the algorithm.
 */
public class StreetAreasReader
{
    /**
     * areas and boundsAreas are read in parallel by index. The constructor stores exactly one
     * perimeter and at most one box, which keeps the indexes aligned.
     */
    private List<SpatialArea> areas;
    private List<SpatialArea> boundsAreas;
    /**
     * Null when no exclusions were given, and also when an empty list was given.
     */
    private List<SpatialArea> excludedAreas;
    private String crs;

    /**
     * Return codes of getOverlapIndex2D.
     */
    public static final int NO_OVERLAP = 0;
    public static final int PARTIAL_OVERLAP = 1;
    public static final int TOTAL_OVERLAP = 2;

    /**
     * Constructor for this class, storing the given spatial area.
     * It assumes that the correspondence between areas and areaBounds is correct: same number of items and sames indexes.
     * @param areas         Perimeter of the area, used to consider if a position overlaps the area or not.
     * @param excludedAreas Areas of internal features which should be ignored.
     * @param areaBounds    Bounds of the perimeter, used to test whether an element overlaps the area. If null, will use the area perimeters instead.
     * @param crs           Coordinate reference system used in the dataset (or at least its bounds).
     * @throws Exception
     */
    public StreetAreasReader(SpatialArea areas, List<SpatialArea> excludedAreas, SpatialBounds areaBounds, String crs) throws Exception
    {
        // Only the single given perimeter is stored; nothing in this class adds more areas.
        this.areas = new ArrayList<SpatialArea>();
        this.areas.add(areas);
        if(excludedAreas!=null && !excludedAreas.isEmpty())
        {
            // The list is copied so later changes to the caller's list do not affect this reader.
            // The SpatialArea objects themselves are shared.
            this.excludedAreas = new ArrayList<SpatialArea>();
            for(SpatialArea excludedArea : excludedAreas)
                this.excludedAreas.add(excludedArea);
        }
        if(areaBounds!=null)
        {
            this.boundsAreas = new ArrayList<SpatialArea>();
            // The bounds become an area so they can go through the same hasOverlap tests as the
            // perimeter.
            this.boundsAreas.add(new SpatialArea(areaBounds.getPath2D()));
        }
        this.crs = crs;
    }


    /**
     * Receives the CRS used by this data source, which can correspond with other CRS in use.
     * @return      Identification code corresponding to the CRS.
     */
    public String getCRS()
    {
        return crs;
    }

    /** Tells whether the SpatialBounds object provided overlaps the area of street loaded by this reader.
     * The bounds are converted to the target CRS, and then tested over the shapes.
     * Checks the whole bounds, using the SpatialArea objects provided by this object.
     * @param toTest        Element to test.
     * @param sourceCRS     CRS of the element to test.
     * @return              Whether this spatial element has an intersection with a street section.
     */
    public boolean isOverlappedSAVE(SpatialBounds toTest, String sourceCRS)
    {
        //convert the limits into the CRS of the input files (not necessarily the geographic):
        Coord2dDouble[] coords =
                {
                        new Coord2dDouble( toTest.getMinX() , toTest.getMinY() ) ,
                        new Coord2dDouble( toTest.getMinX() , toTest.getMaxY() ) ,
                        new Coord2dDouble( toTest.getMaxX() , toTest.getMinY() ) ,
                        new Coord2dDouble( toTest.getMaxX() , toTest.getMaxY() )
                };
        // Each corner is transformed on its own and the bounds are rebuilt from the results,
        // because a CRS change can skew the rectangle.
        for(int pos=0; pos<4; pos++)
        {
            Coord3dDouble coord3d = CRSTransform.transformCoordinate(coords[pos], sourceCRS, crs);
            coords[pos] = new Coord2dDouble(coord3d.getX(), coord3d.getY());
        }
        SpatialBounds elementBounds = SpatialBounds.fromCoordinateList(coords);

        // With a box present, an element counts only if it overlaps both the perimeter and the box
        // at the same index.
        if( boundsAreas==null )
            for(SpatialArea area : areas)
            {
                if( area.hasOverlap(elementBounds) )
                    return true;
            }
        else
            for( int i=0; i<areas.size(); i++ )
            {
                //test against the real perimeters:
                if( areas.get(i).hasOverlap(elementBounds) )
                //test against the bounding boxes:
                    if( boundsAreas.get(i).hasOverlap(elementBounds) )
                        return true;
            }
        return false;
    }

    /** Placeholder for testing a single coordinate against the street area; it currently always returns false.
     * @param toTest        Element to test.
     * @param sourceCRS     CRS of the element to test.
     * @return              Always false.
     */
    public boolean isOverlappedSAVE(Coordinate toTest, String sourceCRS)
    {
        SpatialBounds elementBounds = new SpatialBounds();
        elementBounds.addCoordinate(toTest);
        return false;
    }

    /**
     * Tells whether the given coordinate lies in the street area and outside every excluded area.
     * @param toTest        Coordinate to test.
     * @param sourceCRS     CRS of the coordinate.
     * @return      Whether the coordinate overlaps the street area.
     */
    protected boolean isOverlapped(Coordinate toTest, String sourceCRS)
    {
        // The single point is wrapped in bounds so the area overlap tests can be reused for it.
        SpatialBounds bounds = new SpatialBounds();
        {
            Coordinate coord = CRSTransform.transformCoordinate(toTest, sourceCRS, crs);
            bounds.addCoordinate(coord);
        }
        //priority to the exclusion areas:
        if( excludedAreas!=null )
            for( SpatialArea area : excludedAreas )
            {
                // An excluded area wins even when the point also lies inside the perimeter.
                if( area.hasOverlap(bounds) )
                    return false;
            }
        //perimeter areas (condition even looser):
        if( boundsAreas==null )
        {
            for( SpatialArea area : areas )
                if( area.hasOverlap(bounds) )
                    return true;
        }
        //two-stage discard (more careful heuristic):
        else
        {
            // Here the point must hit a perimeter and then any of the boxes, not only the box at
            // the same index.
            for( SpatialArea areaOuter : areas )
                if( areaOuter.hasOverlap(bounds) )
                {
                    for( SpatialArea areaInner : boundsAreas )
                        if( areaInner.hasOverlap(bounds) )
                            return true;
                }
        }
        return false;
    }

    /**
     * Tells the type of overlap between the given set of coordinates and this street.
     * @param bounds        Bounds of the area to test.
     * @param sourceCRS     The original CRS.
     * @return      The index, to be used with the constants of this class.
     */
    protected int getOverlapIndex2D(SpatialBounds bounds, String sourceCRS)
    {
        // The bounds are transformed as a whole here. Excluded areas play no part in this result.
        SpatialBounds convertedBounds = bounds.transformToCRS(sourceCRS, crs);

        Coord2dDouble testCoords2d[] =
                {
                        new Coord2dDouble(convertedBounds.getMinX(), convertedBounds.getMinY()),
                        new Coord2dDouble(convertedBounds.getMaxX(), convertedBounds.getMinY()),
                        new Coord2dDouble(convertedBounds.getMinX(), convertedBounds.getMaxY()),
                        new Coord2dDouble(convertedBounds.getMaxX(), convertedBounds.getMaxY())
                };

        //bounds areas replace perimeters, if they exist:
        if( boundsAreas==null )
        {
            // The first area overlapping the bounds decides the result, and later areas are not
            // examined.
            for( SpatialArea areaOuter : areas )
                if( areaOuter.hasOverlap(convertedBounds) )
                {
                    //check whether any corner lies outside the area:
                    for( Coord2dDouble testCoord2d : testCoords2d )
                    {
                        SpatialBounds coordinateBounds = new SpatialBounds();
                        coordinateBounds.addCoordinate(testCoord2d);
                        // Example: bounds from 0 to 10 on both axes, against a perimeter ending at
                        // x=8. The corner (10,0) falls outside, so the result is PARTIAL_OVERLAP.
                        if( !areaOuter.hasOverlap(coordinateBounds) )//one point "sees" an external non-street
                            return PARTIAL_OVERLAP;
                    }
                    return TOTAL_OVERLAP;
                }
        }
        else
        {
            for( int posOuter=0; posOuter<areas.size(); posOuter++ )
            {
                if( areas.get(posOuter).hasOverlap(convertedBounds) && boundsAreas.get(posOuter).hasOverlap(convertedBounds) )
                {
                    //check whether any corner lies outside the area:
                    for( Coord2dDouble testCoord2d : testCoords2d )
                    {
                        SpatialBounds coordinateBounds = new SpatialBounds();
                        coordinateBounds.addCoordinate(testCoord2d);
                        // With a box present, entering this branch needs both perimeter and box,
                        // but the corners are tested against the box only.
                        if( !boundsAreas.get(posOuter).hasOverlap(coordinateBounds) )//one point "sees" an external non-street
                            return PARTIAL_OVERLAP;
                    }
                    return TOTAL_OVERLAP;
                }

            }
        }
        return NO_OVERLAP;
    }

}
