/*
 * Orders objects by ascending X of the same representative coordinate that SortBandIndexed uses
 * for bands, for use with Collections.sort on the objects of one band.
 */
package com.torvibex.orbit.core.dataset.transform;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.SpatialInformationObject;

import java.util.Comparator;

//----------------------------------------------------------------------------------------------------------------------------

/** To sort the objects left-to-right.
 *
 */
final class SortLeftToRight implements Comparator< SpatialInformationObject > {

    private Coordinate referencePoint;

    //------------------------------------------------------------------------------------------------------------------------

    SortLeftToRight( Coordinate referencePoint ) {

        this.referencePoint = referencePoint;
    }

    //------------------------------------------------------------------------------------------------------------------------

    @Override
    public final int compare( SpatialInformationObject infObj1, SpatialInformationObject infObj2 ) {

        //---- Get the coordinates to compare.

        Coordinate coord1 = SortBandIndexed.getFirstCoordinate( infObj1.getSpatialObject() );
        // An object with no representative coordinate is compared at the reference point's X. The
        // reference point must therefore be non-null whenever such an object may occur.
        if ( coord1 == null )
            coord1 = referencePoint;

        Coordinate coord2 = SortBandIndexed.getFirstCoordinate( infObj2.getSpatialObject() );
        if ( coord2 == null )
            coord2 = referencePoint;

        //---- Look at the difference in X.

        double xDiff = coord1.getX() - coord2.getX();

        // Only the sign of the difference is returned: X 2.5 against 4.0 gives -1.5 and thus -1.
        // Objects with equal X compare as 0, and Collections.sort, being stable, keeps them in
        // their input order.
        if ( xDiff == 0 )
            return 0;        // Equal
        else if ( xDiff < 0 )
            return -1;       // Before
        else
            return +1;       // After
    }

    //------------------------------------------------------------------------------------------------------------------------

}

//----------------------------------------------------------------------------------------------------------------------------
