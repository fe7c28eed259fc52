/*
 * Sorts objects into horizontal bands by the Y of a single representative coordinate: a point's
 * first coordinate, the first coordinate of a path's first non-empty part, or an image's minimum
 * bounds corner. The bands start at an origin Y, have equal height and are clamped so that every
 * object falls into some band. computeSpatialBounds gathers the bounds of those coordinates and
 * counts objects, countObjectsPerBand tallies how many objects fall in each band, and
 * distributeToBands fills per-band lists for a window of bands. Each of these reads the iterator
 * through nextBlock until it returns null, so the caller must rewind or reopen the iterator
 * between passes, as SortedModel does.
 */
package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.mutable.MInteger;

import java.util.ArrayList;

//----------------------------------------------------------------------------------------------------------------------------

/** To split the informations in horizontal bands.
 *
 */
final class SortBandIndexed {

    /**
     * Origin is the Y at the bottom of band 0. A band height of zero sends every object to band 0,
     * whatever its coordinate.
     */
    private double origin;
    private double bandHeight;
    private int    bandCount;

    //------------------------------------------------------------------------------------------------------------------------

    SortBandIndexed( double origin, double bandHeight, int bandCount ) {

        this.origin    = origin;
        this.bandHeight = bandHeight;
        this.bandCount  = bandCount;
    }

    //------------------------------------------------------------------------------------------------------------------------

    final double getOrigin() {

        return origin;
    }

    //------------------------------------------------------------------------------------------------------------------------

    final double getBandHeight() {

        return bandHeight;
    }

    //------------------------------------------------------------------------------------------------------------------------

    static Coordinate getFirstCoordinate( SpatialObject object ) {

        // Returns null for any other object type, an empty point, a null path or a path whose
        // parts are all empty, and getBandIndex places such objects in band 0.
        if ( object instanceof SpatialPoint ) {
            SpatialPoint point = (SpatialPoint) object;
            if ( point.getCoordinateCount() == 0 )
                return null;
            else
                return point.getCoordinate( 0 );
        }

        //---- For a path, get the first coordinate of the first non-empty part.

        else if ( object instanceof SpatialPath ) {

            SPath path =  object.getPath();
            if ( path == null )
                return null;

            for ( int partIndex = 0; partIndex < path.getPartCount(); ++partIndex ) {
                SPart part = path.getPart( partIndex );
                if ( part.getCoordinateCount() > 0 )
                    return part.getCoordinate( 0 );
            }

            return null;
        }

        //---- For an image, get the minimum corner of the bounds.

        else if ( object instanceof SpatialImage ) {
            return object.getBounds().getMin2D();
        }

        return null;
    }

    //------------------------------------------------------------------------------------------------------------------------

    private int getBandIndex( Coordinate coordinate ) {

        // With origin 10, height 5 and 4 bands, Y 23 gives (23-10)/5 = 2.6, which truncates to
        // band 2. Y 40 gives 6, which is clamped to band 3. Any Y below the origin is clamped to
        // band 0. Because of this clamping, objects outside the bounds used to build the bands
        // still land in an edge band and are never lost.
        if ( coordinate == null )
            return 0;
        else if ( bandHeight == 0.0 )
            return 0;
        else {
            int bandIndex = (int) ( ( coordinate.getY() - origin ) / bandHeight );
            if ( bandIndex < 0 )
                bandIndex = 0;
            else if ( bandIndex >= bandCount )
                bandIndex = bandCount - 1;
            return bandIndex;
        }
    }

    //------------------------------------------------------------------------------------------------------------------------

    final void countObjectsPerBand( ModelIterator modelIterator, int[] objectCounts )
                                                                    throws Exception {

        //---- Get the model blocks one by one.

        Model model;
        int bandIndex;

        while ( ( model = modelIterator.nextBlock() ) != null ) {

            //---- For each object, find out in which band he should go.

            for ( int objectIndex = 0; objectIndex < model.getObjectCount(); ++objectIndex ) {
                bandIndex = getBandIndex( getFirstCoordinate( model.getObject( objectIndex ).getSpatialObject() ) );
                // Counts are added to the existing values and never reset, so the array must start
                // at zero and hold at least bandCount entries.
                ++objectCounts[ bandIndex ];
            }

        } // while();
    }

    //------------------------------------------------------------------------------------------------------------------------

    final void distributeToBands( ModelIterator               modelIterator,
                                  int                         firstBandIndex,
                                  int                         bandsToDo,
                                  ArrayList<ArrayList<SpatialInformationObject>>  targetBlocks )
                                                                    throws Exception {

        //---- Get the model blocks one by one.

        Model model;
        SpatialInformationObject object;
        int bandIndex;
        int targetBlockIndex;

        while ( ( model = modelIterator.nextBlock() ) != null ) {

            //---- For each object, find out in which band he should go.

            for ( int objectIndex = 0; objectIndex < model.getObjectCount(); ++objectIndex ) {

                object = model.getObject( objectIndex );
                bandIndex = getBandIndex( getFirstCoordinate( object.getSpatialObject() ) );

                //---- Is this the right band ?

                targetBlockIndex = bandIndex - firstBandIndex;
                // Only bands firstBandIndex to firstBandIndex+bandsToDo-1 are kept. For example,
                // with firstBandIndex 3 and bandsToDo 2, band 4 goes to list 1 and band 5 is
                // skipped. targetBlocks must already hold bandsToDo lists.
                if ( targetBlockIndex >= 0 && targetBlockIndex < bandsToDo )
                     targetBlocks.get( targetBlockIndex ).add( object );

            } // for();

        } // while();
    }

    //------------------------------------------------------------------------------------------------------------------------

    static SpatialBounds computeSpatialBounds( ModelIterator modelIterator, MInteger objectCountInformation )
                                                                                                    throws Exception {
        //---- Process the blocks.

        Model model;
        SpatialInformationObject object;
        int objectCount = 0;
        SpatialBounds modelBounds = new SpatialBounds();
        Coordinate firstCoordinate;

        while ( ( model = modelIterator.nextBlock() ) != null ) {

            //---- Get each object.

            for ( int objectIndex = 0; objectIndex < model.getObjectCount(); ++objectIndex ) {

                object = model.getObject( objectIndex );

                //---- Add the first coordinate.

                if ( ( firstCoordinate = getFirstCoordinate( object.getSpatialObject() ) ) != null )
                    modelBounds.addCoordinate( firstCoordinate );

                // Every object is counted, including those with no first coordinate, even though
                // those objects add nothing to the bounds.
                ++objectCount;
            }
        }

        // The count is passed back through the mutable integer because the return value is taken
        // by the bounds.
        objectCountInformation.set( objectCount );
        return modelBounds;
    }

    //------------------------------------------------------------------------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------
