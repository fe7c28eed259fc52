package com.torvibex.app.ext.panorama.project;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Two photos taken side by side with nearly the same viewing direction, both showing a common
 * focus point, kept as a stereo-like pair with their projections, base vector and distance from
 * focus point to baseline.
 */
public final class PhotoPair
{
    //*************************************************************************************************
    // Members
    //*************************************************************************************************

    /**
     * Left photo
     */
    private ObjectWrapper leftPhoto;

    /**
     * Right photo
     */
    private ObjectWrapper rightPhoto;

    /**
     * Left photo projection
     */
    private PhotoProjection leftProjection;

    /**
     * Right photo projection
     */
    private PhotoProjection rightProjection;

    /**
     * Base vector from left position to right position
     */
    private OPoint3D baseVector;

    /**
     * Distance between shared focus point and baseline
     */
    private double focusDistance;

    //*************************************************************************************************
    // Class
    //*************************************************************************************************

    /**
     * Keep photo pair if it is the best with that baseline, or append it
     *
     * @param pairs Pairs
     * @param pair New pair
     */
    private static void keepBestPair( ArrayList<PhotoPair> pairs,
                                      PhotoPair pair )
    {
        // Evaluate score of pair
        double score = pair.focusDistance * pair.baseVector.getLength();

        // If there exists a pair with same baseline, keep this one if it is better
        for( int i = 0; i < pairs.size(); i++ )
        {
            PhotoPair p = pairs.get( i );

            // Check whether baselines are similar
            double angle = OPoint3D.getAngle(
                    p.baseVector, pair.baseVector ) * ( 180 / Math.PI );
            // Baselines within 20 degrees are treated as the same direction. Only the first such
            // existing pair is compared, and the method returns after that comparison.
            if( Math.abs( angle ) > 20 )
            {
                continue;
            }

            // Evaluate score of the existing pair
            double currentScore = p.focusDistance * p.baseVector.getLength();

            // Keep the best pair
            if( score < currentScore )
            {
                // A lower score wins: focus distance 10 times base 2 gives 20, which beats 15
                // times 2 = 30. On a tie the existing pair stays.
                pairs.set( i, pair );
            }

            // Return
            return;
        }

        // Add photo pair if no matching pair exists
        pairs.add( pair );
    }

    /**
     * Find photo pairs that show a common map position
     *
     * @param project Project
     * @param imageName Image name
     * @param crs Coordinate system
     * @param focusPoint Point to focus
     * @return Array of photo pairs
     * @throws Exception Exception
     */
    public static PhotoPair[] findPhotoPairs( Project project,
                                              String imageName,
                                              String crs,
                                              OPoint3D focusPoint ) throws Exception
    {
        Message.print( PhotoPair.class.getSimpleName(),
                "Finding photo (" + imageName + ") pairs at " + focusPoint + " (crs " + crs + ")" );

        I_DataSet photoDataSet = project.getPhotoDataSet( imageName );
        if( photoDataSet == null )
        {
            return new PhotoPair[0];
        }

        // The search box extends 100 units along each axis around the focus point, in the units of
        // crs.
        double searchRadius = 100.0;
        ObjectWrapper[] photos = Project.getPhotosFromDataSet(
                photoDataSet, crs,
                SpatialBounds.fromCoordinate( focusPoint.getCoordinate(),
                        searchRadius, searchRadius, searchRadius ) );
        Message.print( PhotoPair.class.getSimpleName(),
                "Found " + photos.length + " photos at distance " + searchRadius );
        if( photos.length < 2 )
        {
            return new PhotoPair[0];
        }

        // Load projections and check if focus point is visible in photo
        ArrayList<ObjectWrapper> validPhotos = new ArrayList<ObjectWrapper>();
        ArrayList<PhotoProjection> projections = new ArrayList<PhotoProjection>();
        BufferPixelPosition p = BufferPixelPosition.create();
        for( ObjectWrapper photo : photos )
        {
            PhotoProjection projection = project.getType().getPhotoProjection(
                    null, photo, crs, false, true );
            if( projection == null )
            {
                continue;
            }

            // Photos whose projection does not place the focus point in the image are dropped.
            // validPhotos and projections are appended together so their indices stay aligned.
            if( projection.getPixelPositionWorld( focusPoint.copy( true ), p, true ) )
            {
                validPhotos.add( photo );
                projections.add( projection );
            }
        }
        Message.print( PhotoPair.class.getSimpleName(),
                "Focus point is visible in " + validPhotos.size() + " photos" );
        if( validPhotos.size() < 2 )
        {
            return new PhotoPair[0];
        }

        for( ObjectWrapper photoDebug : validPhotos )
        {
            Message.print( PhotoPair.class.getSimpleName(),
                    "Photo " + photoDebug );
        }

        // Print valid photos with their index
        for( int i = 0; i < validPhotos.size(); i++ )
        {
            Message.print( PhotoPair.class.getSimpleName(),
                    "Photo " + i + ": " + validPhotos.get( i ) );
        }

        // Find pairs with an angle less than 5 degrees, then evaluate which pair has best shot of focus point
        ArrayList<PhotoPair> pairs = new ArrayList<PhotoPair>();
        for( int i = 0; i < validPhotos.size(); i++ )
        {
            ObjectWrapper leftPhoto = validPhotos.get( i );
            PhotoProjection leftProjection = projections.get( i );

            OPoint3D leftForward = leftProjection.getForwardVector();
            OPlane3D leftPlane = OPlane3D.create(
                    leftProjection.getPosition(), leftForward );

            // j starts after i so each unordered pair is checked only once.
            for( int j = i + 1; j < validPhotos.size(); j++ )
            {
                ObjectWrapper rightPhoto = validPhotos.get( j );
                PhotoProjection rightProjection = projections.get( j );

                OPoint3D rightForward = rightProjection.getForwardVector();

                Message.print( PhotoPair.class.getSimpleName(),
                        "Checking pair " + i + ":" + j );

                // Check if forward vectors are similar
                double forwardAngle = OPoint3D.getAngle( leftForward, rightForward ) * ( 180 / Math.PI );
                Message.print( PhotoPair.class.getSimpleName(),
                        "Forward vector angle: " + forwardAngle );
                // Both photos must look the same way, within 5 degrees.
                if( Math.abs( forwardAngle ) > 5 )
                {
                    continue;
                }

                // Check if baseline and forward vector are nearly perpendicular
                OPoint3D baseline = rightProjection.getPosition().subtract( leftProjection.getPosition() );

                // The baseline is compared with its own projection onto the plane through the left
                // position normal to the left forward vector. An angle within 5 degrees means the
                // baseline is nearly perpendicular to the viewing direction.
                double angle = OPoint3D.getAngle( baseline, leftPlane.getProjection(
                        rightProjection.getPosition() ).subtract( leftProjection.getPosition() ) ) * ( 180 / Math.PI );
                Message.print( PhotoPair.class.getSimpleName(),
                        "Base line angle: " + angle );
                if( Math.abs( angle ) > 5 )
                {
                    continue;
                }

                // Check focus point position relative to baseline
                OLine3D baselineLine = new OLine3D(
                        leftProjection.getPosition(), rightProjection.getPosition(), false );
                double focusProjected = baselineLine.getProjection( focusPoint );
                Message.print( PhotoPair.class.getSimpleName(),
                        "Focus baseline projection: " + focusProjected );
                // The focus point's foot on the baseline must have a parameter between 0.1 and
                // 0.9, which keeps it away from either camera position.
                if( focusProjected < 0.1 || focusProjected > 0.9 )
                {
                    continue;
                }

                // Check focus point distance to baseline
                OPoint3D focusProjectedPoint = baselineLine.getPoint( focusProjected );
                double focusDistance = focusProjectedPoint.getDistance( focusPoint );
                Message.print( PhotoPair.class.getSimpleName(),
                        "Focus baseline distance: " + focusDistance );

                // Evaluate left/right photos
                OPoint3D cross = baseline.crossProduct(
                        focusPoint.subtract( leftProjection.getPosition() ) );
                // The z sign of the cross product orders the pair. With z up, looking from the
                // baseline toward the focus point, the right photo ends up on the right.
                boolean swapPhotos = cross.getZ() < 0;

                PhotoPair photoPair = new PhotoPair();
                photoPair.leftPhoto = swapPhotos ? rightPhoto : leftPhoto;
                photoPair.rightPhoto = swapPhotos ? leftPhoto : rightPhoto;
                photoPair.leftProjection = swapPhotos ? rightProjection : leftProjection;
                photoPair.rightProjection = swapPhotos ? leftProjection : rightProjection;
                // The base vector is recomputed after the swap so it always runs from left to
                // right. keepBestPair compares directions on that basis.
                photoPair.baseVector = photoPair.rightProjection.getPosition().subtract( photoPair.leftProjection.getPosition() );
                photoPair.focusDistance = focusDistance;
                Message.print( PhotoPair.class.getSimpleName(),
                        "Left photo " + photoPair.leftPhoto );
                Message.print( PhotoPair.class.getSimpleName(),
                        "Right photo " + photoPair.rightPhoto );
                keepBestPair( pairs, photoPair );
            }
        }
        // Each entry is the lowest-scoring pair for its baseline direction; the result is empty
        // when fewer than two photos survive the checks.
        Message.print( PhotoPair.class.getSimpleName(),
                "Found " + pairs.size() + " photo pairs" );

        for( PhotoPair pair : pairs )
        {
            Message.print( PhotoPair.class.getSimpleName(),
                    "Final pair:" );
            Message.print( PhotoPair.class.getSimpleName(),
                    "Left photo " + pair.leftPhoto );
            Message.print( PhotoPair.class.getSimpleName(),
                    "Right photo " + pair.rightPhoto );
            Message.print( PhotoPair.class.getSimpleName(),
                    "Base length " + pair.baseVector.getLength() );
            Message.print( PhotoPair.class.getSimpleName(),
                    "Focus-base distance " + pair.focusDistance );
        }

        return pairs.toArray( new PhotoPair[0] );
    }
}
