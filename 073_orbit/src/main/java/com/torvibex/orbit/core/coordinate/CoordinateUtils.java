package com.torvibex.orbit.core.coordinate;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.tool.Numbers;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;

/**
 * Class to provide a set of static functions for use on {@link Coordinate}s.
 *
 */
public final class CoordinateUtils {

    /**
     * Class constructor.
     */
    private CoordinateUtils(){
        //Nothing to do
    }

    /**
     * Test if two 2D bounds overlap
     *
     * @param minX1 Minimum X of the first 2D bounds.
     * @param minY1 Minimum Y of the first 2D bounds.
     * @param maxX1 Maximum X of the first 2D bounds.
     * @param maxY1 Maximum Y of the first 2D bounds.
     * @param minX2 Minimum X of the second 2D bounds.
     * @param minY2 Minimum Y of the second 2D bounds.
     * @param maxX2 Maximum X of the second 2D bounds.
     * @param maxY2 Maximum Y of the second 2D bounds.
     * @return Whether these two bounds overlap.
     */
    public static boolean overlap2D( double minX1, double minY1, double maxX1,
        double maxY1, double minX2, double minY2, double maxX2, double maxY2 ) {

        // If the first bounds are entirely left of the second set of bounds
        // then they can't overlap.
        if( !( maxX1 >= minX2 ) ) return false;

        // If the first bounds are entirely right of the second set of bounds
        // then they can't overlap.
        if( !( minX1 <= maxX2 ) ) return false;

        // If the first bounds are entirely below the second set of bounds
        // then they can't overlap.
        if( !( maxY1 >= minY2 ) ) return false;

        // If the first bounds are entirely above the second set of bounds
        // then they can't overlap.
        if( !( minY1 <= maxY2 ) ) return false;

        // Otherwise, the 2D bounds overlap.
        return true;
    }

    /**
     * Test if two 3D bounds overlap
     *
     * @param minX1 Minimum X of the first 3D bounds.
     * @param minY1 Minimum Y of the first 3D bounds.
     * @param minZ1 Minimum Z of the first 3D bounds.
     * @param maxX1 Maximum X of the first 3D bounds.
     * @param maxY1 Maximum Y of the first 3D bounds.
     * @param maxZ1 Maximum Z of the first 3D bounds.
     * @param minX2 Minimum X of the second 3D bounds.
     * @param minY2 Minimum Y of the second 3D bounds.
     * @param minZ2 Minimum Z of the second 3D bounds.
     * @param maxX2 Maximum X of the second 3D bounds.
     * @param maxY2 Maximum Y of the second 3D bounds.
     * @param maxZ2 Maximum Z of the second 3D bounds.
     * @return Whether the two 3D bounds overlap.
     */
    public static boolean overlap3D( double minX1, double minY1,
        double minZ1, double maxX1, double maxY1, double maxZ1, double minX2,
        double minY2, double minZ2, double maxX2, double maxY2, double maxZ2 ) {

        // If the first bounds are entirely left of the second set of bounds
        // then they can't overlap.
        if( !( maxX1 >= minX2 ) ) return false;

        // If the first bounds are entirely right of the second set of bounds
        // then they can't overlap.
        if( !( minX1 <= maxX2 ) ) return false;

        // If the first bounds are entirely below the second set of bounds
        // then they can't overlap.
        if( !( maxY1 >= minY2 ) ) return false;

        // If the first bounds are entirely above the second set of bounds
        // then they can't overlap.
        if( !( minY1 <= maxY2 ) ) return false;

        // If the first bounds are entirely before the second set of bounds
        // they can't overlap.
        if( !( maxZ1 >= minZ2 ) ) return false;

        // If the first bounds are entirely after the second set of bounds
        // they can't overlap.
        if( !( minZ1 <= maxZ2 ) ) return false;

        // Otherwise, the 3D bounds must overlap.
        return true;
    }

    /**
     * Add transformed samples of a 3D line segment to bounds.
     *
     * @param p0
     *        The start of the segment.
     * @param p1
     *        The end of the segment.
     * @param nSamples
     *        The number of samples
     * @param sample
     *        The coordinate to store samples in.
     * @param sampleTransform
     *        The transform to apply to sample.
     * @param useInverseTransform
     *        Whether to use the forward transform or the inverse.
     * @param dest
     *        Where to store the resulting bounds.
     */
    private static void addSegmentSamples(final Coord3dDouble p0,
        final Coord3dDouble p1, final int nSamples, final Coordinate sample,
        final CoordinateTransform sampleTransform,
        final boolean useInverseTransform, final SpatialBounds dest ) {

        // Samples are taken at nSamples + 1 evenly spaced points, both ends included. For example,
        // nSamples = 20 on a segment from x = 0 to x = 10 gives dx = 0.5 and samples at 0, 0.5,
        // ..., 10.
        final double x0 = p0.getX(), y0 = p0.getY(), z0 = p0.getZ();
        final double x1 = p1.getX(), y1 = p1.getY(), z1 = p1.getZ();

        final double dx = ( x1 - x0 ) / nSamples;
        final double dy = ( y1 - y0 ) / nSamples;
        final double dz = ( z1 - z0 ) / nSamples;
        for( int i = 0; i < nSamples + 1; i++ ) {
            // The i == 0 test comes before i == nSamples, so with nSamples = 0 the single sample
            // is p0. The infinite or NaN steps from dividing by zero are then never used.
            if( i == 0 ) {
                sample.setX( x0 );
                sample.setY( y0 );
                sample.setZ( z0 );

            }else if( i == nSamples ) {
                sample.setX( x1 );
                sample.setY( y1 );
                sample.setZ( z1 );

            }else {
                sample.setX( x0 + i * dx );
                sample.setY( y0 + i * dy );
                sample.setZ( z0 + i * dz );
            }

            // The one sample coordinate is both source and destination. It is rewritten at the top
            // of every pass before the transform runs, so no earlier result leaks into the next
            // point.
            if( useInverseTransform ) sampleTransform.inverseTransformTo( sample,
                    sample );
            else sampleTransform.transformTo( sample, sample );
            dest.addCoordinate( sample );
        }
    }

    /**
     * Transforms 2D bounds using the given transform.
     *
     * @param minX
     *        The minimum X coordinate to transform.
     * @param minY
     *        The minimum Y coordinate to transform.
     * @param maxX
     *        The maximum X coordinate to transform.
     * @param maxY
     *        The maximum Y coordinate to transform.
     * @param transform
     *        The transform to apply.
     * @param useInverseTransform
     *        Whether to use the forward transform or the inverse.
     * @param transformedMin
     *        The coordinate to store the transformed minimum in.
     * @param transformedMax
     *        The coordinate to store the transformed maximum in.
     */
    public static void transformBounds2D( final double minX,
        final double minY, final double maxX, final double maxY,
        final CoordinateTransform transform,
        final boolean useInverseTransform, final Coordinate transformedMin,
        final Coordinate transformedMax ) {

        // A point is detected only by exact equality of both ordinate pairs. A line-shaped box,
        // where only X or only Y is equal, takes the sampling path.
        if( minX == maxX && minY == maxY ) {
            // Special case: point, not bounds
            transformedMin.setX( minX );
            transformedMin.setY( minY );
            // The Z of transformedMin is not set here. Whatever Z the caller left in it goes
            // through the transform, and only X and Y are then copied into transformedMax.
            if( useInverseTransform ) transform.inverseTransformTo(
                    transformedMin, transformedMin );
            else transform.transformTo( transformedMin, transformedMin );
            // transformedMax gets the same transformed point, so a point maps to a zero-size box.
            // Its Z is left as the caller set it.
            transformedMax.setX( transformedMin.getX() );
            transformedMax.setY( transformedMin.getY() );

        }else {
            // General case, sample bounds, then transform
            final Coord3dDouble corner00 = new Coord3dDouble( minX, minY,
                    transformedMin.getZ() );
            // The corner names do not follow the X/Y bit pattern. corner11 is (maxX, minY) and
            // corner10 is (maxX, maxY). The four calls below still trace the rectangle in order:
            // 00 to 01 is the left edge, 01 to 10 the top, 10 to 11 the right and 11 to 00 the
            // bottom.
            final Coord3dDouble corner01 = new Coord3dDouble( minX, maxY,
                    transformedMin.getZ() );
            final Coord3dDouble corner11 = new Coord3dDouble( maxX, minY,
                    transformedMin.getZ() );
            final Coord3dDouble corner10 = new Coord3dDouble( maxX, maxY,
                    transformedMin.getZ() );

            // sampleStore is reused for every sample on all four sides. Each corner is sampled
            // twice, once at the end of one side and once at the start of the next, which does not
            // change the resulting bounds.
            final Coord3dDouble sampleStore = new Coord3dDouble( 0, 0, 0 );
            final SpatialBounds transformedBounds = new SpatialBounds();

            // For a linear transform the image of a rectangle is a parallelogram, whose extent is
            // fixed by its corners. So one step per side, which gives two samples, is enough.
            // Otherwise each side gets 21 samples, 84 transform calls in all, because the image of
            // an edge may bend.
            final boolean isLinear = transform.isLinear();

            final int nSamples;
            if( !isLinear ) {
                // Arbitrary number of samples, should do this more intelligently
                nSamples = 20;

            }else {
                // If we know that the transform is linear, we only need to sample
                // corner points
                nSamples = 1;
            }

            // Transform each side of bounds, sampling if necessary
            CoordinateUtils.addSegmentSamples( corner00, corner01, nSamples,
                    sampleStore, transform, useInverseTransform,
                    transformedBounds );
            CoordinateUtils.addSegmentSamples( corner01, corner10, nSamples,
                    sampleStore, transform, useInverseTransform,
                    transformedBounds );
            CoordinateUtils.addSegmentSamples( corner10, corner11, nSamples,
                    sampleStore, transform, useInverseTransform,
                    transformedBounds );
            CoordinateUtils.addSegmentSamples( corner11, corner00, nSamples,
                    sampleStore, transform, useInverseTransform,
                    transformedBounds );

            // The extension is applied only to sampled curved results, never to the linear case,
            // whose corner-based bounds are already exact.
            if( !isLinear )
                // Extend bounds a little to account for curvature of transform
                transformedBounds.extendFraction( 0.1, true );

            // In the general case Z is also written from the sampled bounds. Every corner carried
            // the Z of transformedMin in, so that is the Z range the caller gets back.
            transformedMin.setX( transformedBounds.getMinX() );
            transformedMin.setY( transformedBounds.getMinY() );
            transformedMin.setZ( transformedBounds.getMinZ() );

            transformedMax.setX( transformedBounds.getMaxX() );
            transformedMax.setY( transformedBounds.getMaxY() );
            transformedMax.setZ( transformedBounds.getMaxZ() );
        }
    }

    /**
     * Transforms 2D bounds using the given affine transform.
     *
     * @param minX
     *        The minimum X ordinate to transform.
     * @param minY
     *        The minimum Y ordinate to transform.
     * @param maxX
     *        The maximum X ordinate to transform.
     * @param maxY
     *        The maximum Y ordinate to transform.
     * @param transform
     *        The affine transform to apply.
     * @param transformedMin
     *        Store the transformed minimum in here.
     * @param transformedMax
     *        Store the transformed maximum in here.
     */
    public static void affineTransformBounds2D(
        final double minX, final double minY, final double maxX,
        final double maxY, final AffineTransform transform,
        final Point2D.Double transformedMin, final Point2D.Double transformedMax ) {

        // A point is transformed directly by Java2D, in place, without building a
        // CoordinateTransform.
        if( minX == maxX && minY == maxY ) {
            transformedMin.x = minX;
            transformedMin.y = minY;
            transform.transform( transformedMin, transformedMin );
            transformedMax.x = transformedMin.x;
            transformedMax.y = transformedMin.y;

        }else {
            // Transform points
            final Coord3dDouble transformedMin2 = new Coord3dDouble( 0, 0, 0 );
            // These start at zero, so the corners built by transformBounds2D get Z = 0. Only X and
            // Y are read back.
            final Coord3dDouble transformedMax2 = new Coord3dDouble( 0, 0, 0 );
            // The forward direction is always used here. For an inverse, the caller must pass the
            // inverted Java2D transform.
            CoordinateUtils.transformBounds2D( minX, minY, maxX, maxY,
                    AffineTransform2D.fromAffineTransform( transform,
                            null ), false, transformedMin2, transformedMax2 );

            transformedMin.x = transformedMin2.getX();
            transformedMin.y = transformedMin2.getY();

            transformedMax.x = transformedMax2.getX();
            transformedMax.y = transformedMax2.getY();
        }
    }

    /**
     * Transforms 3D bounds using the given transform.
     *
     * @param minX
     *        The minimum X coordinate to transform.
     * @param minY
     *        The minimum Y coordinate to transform.
     * @param minZ
     *        The minimum Z coordinate to transform.
     * @param maxX
     *        The maximum X coordinate to transform.
     * @param maxY
     *        The maximum Y coordinate to transform.
     * @param maxZ
     *        The maximum Z coordinate to transform.
     * @param transform
     *        The transform to apply.
     * @param useInverseTransform
     *        Whether to use the forward transform or the inverse.
     * @param transformedMin
     *        The coordinate to store the transformed minimum in.
     * @param transformedMax
     *        The coordinate to store the transformed maximum in.
     */
    public static void transformBounds3D( final double minX,
        final double minY, final double minZ, final double maxX,
        final double maxY, final double maxZ,
        final CoordinateTransform transform,
        final boolean useInverseTransform, final Coordinate transformedMin,
        final Coordinate transformedMax ) {

        // All three ordinate pairs must be exactly equal for the point shortcut. A flat box with
        // only minZ == maxZ still goes through the edge sampling below.
        if( minX == maxX && minY == maxY && minZ == maxZ ) {
            // Special case: point, not bounds
            transformedMin.setX( minX );
            transformedMin.setY( minY );
            transformedMin.setZ( minZ );
            if( useInverseTransform ) transform.inverseTransformTo(
                    transformedMin, transformedMin );
            else transform.transformTo( transformedMin, transformedMin );
            transformedMax.setX( transformedMin.getX() );
            transformedMax.setY( transformedMin.getY() );
            transformedMax.setZ( transformedMin.getZ() );

        }else {

            // General case, sample bounds, then transform
            final Coord3dDouble corner000 = new Coord3dDouble( minX, minY,
                    minZ );
            // Corner names give the X, Y and Z choices in that order, with 0 for min and 1 for
            // max. For example, corner011 is (minX, maxY, maxZ).
            final Coord3dDouble corner001 = new Coord3dDouble( minX, minY,
                    maxZ );
            final Coord3dDouble corner010 = new Coord3dDouble( minX, maxY,
                    minZ );
            final Coord3dDouble corner011 = new Coord3dDouble( minX, maxY,
                    maxZ );

            final Coord3dDouble corner100 = new Coord3dDouble( maxX, minY,
                    minZ );
            final Coord3dDouble corner101 = new Coord3dDouble( maxX, minY,
                    maxZ );
            final Coord3dDouble corner110 = new Coord3dDouble( maxX, maxY,
                    minZ );
            final Coord3dDouble corner111 = new Coord3dDouble( maxX, maxY,
                    maxZ );

            // sampleStore is rewritten by each addSegmentSamples call, so one instance serves all
            // twelve edges.
            final Coord3dDouble sampleStore = new Coord3dDouble( 0, 0, 0 );
            final SpatialBounds bounds = new SpatialBounds();

            // A box has twelve edges. With a nonlinear transform each one gets 21 samples, 252
            // transform calls for a full box.
            final boolean isLinear = transform.isLinear();

            final int nSamples;
            if( !isLinear ) {
                // Arbitrary number of samples, should do this more intelligently
                nSamples = 20;

            }else {
                // If we know that the transform is linear, we only need to sample
                // corner points
                nSamples = 1;
            }

            // Transform each side of bounds, sampling if necessary
            // Only add a side if bounds are non-zero in that direction
            // Bottom
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner000,
                    corner001, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner001,
                    corner011, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner011,
                    corner010, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            // The unguarded edges (010-000, 000-100, 010-110 and 110-100) form the rectangle at
            // minZ. When minZ == maxZ the eight guarded edges would either have zero length or
            // repeat these four at the same Z, so they are skipped. A flat box then costs 84
            // transform calls instead of 252.
            CoordinateUtils.addSegmentSamples( corner010, corner000, nSamples,
                    sampleStore, transform, useInverseTransform, bounds );

            // Side 1
            CoordinateUtils.addSegmentSamples( corner000, corner100, nSamples,
                    sampleStore, transform, useInverseTransform, bounds );
            // These two guarded edges run along X at maxZ and would duplicate the minZ edges when
            // the box is flat.
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner001,
                    corner101, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner011,
                    corner111, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            // Only Z degeneracy is skipped. A box flat in X or Y still samples all edges, some of
            // them zero-length.
            CoordinateUtils.addSegmentSamples( corner010, corner110, nSamples,
                    sampleStore, transform, useInverseTransform, bounds );

            // Side 2
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner100,
                    corner101, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            // The face at maxX mirrors the one at minX, with the same Z guards.
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner101,
                    corner111, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            if( maxZ != minZ ) CoordinateUtils.addSegmentSamples( corner111,
                    corner110, nSamples, sampleStore, transform,
                    useInverseTransform, bounds );
            CoordinateUtils.addSegmentSamples( corner110, corner100, nSamples,
                    sampleStore, transform, useInverseTransform, bounds );

            // As in the 2D case, only nonlinear results are widened.
            if( !isLinear )
                // Extend bounds a little to account for curvature of transform
                bounds.extendFraction( 0.1, true );

            // Every ordinate of both outputs is written here, so no input value of transformedMin
            // or transformedMax survives in this branch.
            transformedMin.setX( bounds.getMinX() );
            transformedMin.setY( bounds.getMinY() );
            transformedMin.setZ( bounds.getMinZ() );

            transformedMax.setX( bounds.getMaxX() );
            transformedMax.setY( bounds.getMaxY() );
            transformedMax.setZ( bounds.getMaxZ() );
        }
    }

    /**
     * Get squared distance between two coordinates in the XY plane, ignoring the
     * Z ordinate (which might be height or z-coord or something else)
     *
     * @param a
     *        Start coordinate.
     * @param b
     *        End coordinate.
     * @return Squared 2D distance between a and b.
     */
    public static double squaredDistance2D( final Coordinate a,
        final Coordinate b ) {
        final double dx = a.getX() - b.getX();
        final double dy = a.getY() - b.getY();
        return dx * dx + dy * dy;
    }

    /**
     * Get squared distance between two coordinates in 3D.
     *
     * @param a
     *        Start coordinate.
     * @param b
     *        End coordinate.
     * @return Squared 3D distance between a and b.
     */
    public static double squaredDistance3D( final Coordinate a,
        final Coordinate b ) {
        final double dx = a.getX() - b.getX();
        final double dy = a.getY() - b.getY();
        final double dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Get squared distance between two coordinates, only in the z direction.
     *
     * @param a
     *        Start coordinate.
     * @param b
     *        End coordinate.
     * @return The squared distance between a and b, in the Z direction.
     */
    public static double squaredDistanceZ( final Coordinate a,
        final Coordinate b ) {
        // dy holds the Z difference here. Java evaluates the left operand first, so the assignment
        // in the parentheses happens before the right-hand dy is read and the result is the
        // squared Z difference.
        final double dy;
        return ( dy = a.getZ() - b.getZ() ) * dy;
    }

    /**
     * Get distance between two coordinates, using two dimensions
     *
     * @param a
     *        Start coordinate.
     * @param b
     *        End coordinate.
     * @return Distance between a and b.
     */
    public static double distance2D( final Coordinate a, final Coordinate b ) {
        return Math.sqrt( CoordinateUtils.squaredDistance2D( a, b ) );
    }

    /**
     * Get distance between two coordinates.
     *
     * @param a
     *        Start coordinate.
     * @param b
     *        End coordinate.
     * @return Distance between a and b.
     */
    public static double distance3D( final Coordinate a, final Coordinate b ) {
        return Math.sqrt( CoordinateUtils.squaredDistance3D( a, b ) );
    }

    /**
     * Get distance between two coordinates, only in the z direction.
     *
     * @param a
     *        Start coordinate.
     * @param b
     *        End coordinate.
     * @return The distance between a and b, in the Z direction.
     */
    public static double distanceZ( final Coordinate a, final Coordinate b ) {
        return Math.abs( a.getZ() - b.getZ() );
    }

    /**
     * Interpolate between coordinates using the given weights.
     *
     * The x,y,z,m values of the result Coordinate will be the sum of the
     * corresponding x,y,z,m values multiplied by weights
     *
     * @param sources
     *        Coordinates to interpolate. Must be non-null, non-empty and the
     *        same size as the weights.
     * @param weights
     *        The interpolation weights. Must be non-null.
     * @param result
     *        The result of the interpolation. If null, a copy of the first
     *        coordinate is used.
     * @return the interpolated coordinate
     */
    public static Coordinate interpolate( final Coordinate[] sources,
                                      final double[] weights, Coordinate result ) {
        if( sources == null ) throw new IllegalArgumentException(
                    "CoordinateUtils : Sources are null" );
        if( weights == null ) throw new IllegalArgumentException(
                    "CoordinateUtils : Weights are null" );
        // Lengths are compared before the empty check, so a length mismatch is reported even when
        // one of the arrays is empty.
        if( Numbers.arrayLength( weights ) != Numbers.arrayLength( sources ) )
            throw new IllegalArgumentException(
                    "CoordinateUtils : Number of source coordinates "
                            + Numbers.arrayLength( sources ) + " differs from number of weights "
                            + Numbers.arrayLength( weights ) );
        // At least one source is needed, because sources[0] supplies the result when none is
        // given.
        if( Numbers.arrayLength( sources ) == 0 ) throw new IllegalArgumentException(
                    "CoordinateUtils : Cannot interpolate 0 coordinates" );
        // The weights are neither normalised nor checked for sign. For example, weights 0.25 and
        // 0.75 on X values 0 and 8 give 6, and weights that do not sum to 1 scale the result.
        double x = 0;
        double y = 0;
        double z = 0;
        double m = 0;

        for( int i = 0; i < Numbers.arrayLength( sources ); i++ ) {
            final Coordinate source = sources[i];
            final double w = weights[i];
            // A null element in sources fails here with a NullPointerException.
            x += w * source.getX();
            y += w * source.getY();
            z += w * source.getZ();
            m += w * source.getM();
        }
        // All sums are finished before result is written, so result may be one of the sources
        // without corrupting the computation.
        if( result == null ) {
            // Only X, Y, Z and M are overwritten below. Any other state of a new result comes from
            // sources[0].copy().
            result = sources[0].copy();
        }
        result.setX(x);
        result.setY(y);
        result.setZ(z);
        result.setM( m );
        return result;
    }

    /**
     * Gets the length of a vector along the X axis after applying the given
     * Java2D transform.
     *
     * @param len
     *        The length to transform.
     * @param transform
     *        The transform to get the size from.
     * @return The transformed size.
     */
    public static double transformSize( final double len,
        final AffineTransform transform ) {
        // This applies only the linear part of the transform to the vector (len, 0). Translation
        // does not affect a length, and the 0 terms keep the full matrix form. For example, a
        // 90-degree rotation with scale 2 has scaleX 0 and shearY 2, so a length of 5 becomes 10.
        final double dx = len * transform.getScaleX() + 0 * transform.getShearX();
        final double dy = len * transform.getShearY() + 0 * transform.getScaleY();
        // The result is never negative, even for a negative len.
        return Math.sqrt( dx * dx + dy * dy );
    }

    /**
     * Transform an X ordinate using a Java2D transform.
     *
     * @param at
     *        The transform.
     * @param x
     *        The X ordinate to transform.
     * @param y
     *        The Y ordinate to transform.
     * @return The transformed X position.
     */
    public static double transformX( final AffineTransform at,
        final double x, final double y ) {
        // This is the first row of the Java2D affine matrix, translation included. The result
        // matches the X from AffineTransform.transform on (x, y).
        return at.getScaleX() * x + at.getShearX() * y + at.getTranslateX();
    }

    /**
     * Transform a Y ordinate using a Java2D transform.
     *
     * @param at
     *        The transform.
     * @param x
     *        The X ordinate to transform.
     * @param y
     *        The Y ordinate to transform.
     * @return The transformed Y position.
     */
    public static double transformY( final AffineTransform at,
        final double x, final double y ) {
        // This is the second row of the same matrix. Pair it with transformX to transform a point
        // without allocating a Point2D.
        return at.getShearY() * x + at.getScaleY() * y + at.getTranslateY();
    }

    /**
     * Apply a {@link CoordinateTransform} to the given {@link Coordinate}
     *
     * @param c
     *        The coordinate to transform.
     * @param transform
     *        The transform to apply.
     * @param useInverseTransform
     *        Whether to use the forward transform or the inverse.
     */
    public static void transformCoordinate( final Coordinate c,
        final CoordinateTransform transform, final boolean useInverseTransform ) {
        // The coordinate is overwritten in place, because it is passed as both source and
        // destination.
        if( useInverseTransform ) transform.inverseTransformTo( c, c );
        else transform.transformTo( c, c );
    }

    /**
     * Apply a {@link CoordinateTransform} to all the given {@link Coordinate}s.
     *
     * @param coords
     *        The coordinates to transform.
     * @param transform
     *        The transform to apply.
     * @param useInverseTransform
     *        Whether to use the forward transform or the inverse.
     */
    public static void transformCoordinates( final Coordinate[] coords,
        final CoordinateTransform transform, final boolean useInverseTransform ) {
        // Each element is transformed in place, and the array itself is not replaced.
        for( int i = 0; i < Numbers.arrayLength( coords ); i++ )
            CoordinateUtils.transformCoordinate( coords[i], transform,
                    useInverseTransform );
    }

    /**
     * Apply a {@link CoordinateTransform} to all the {@link Coordinate}s in the
     * given {@link CoordinateIterator}.
     *
     * @param i
     *        A {@link CoordinateIterator} providing an iteration of
     *        {@link Coordinate}s to transform.
     * @param transform
     *        The transform to apply.
     * @param useInverseTransform
     *        Whether to use the forward transform or the inverse.
     */
    public static void transformCoordinateIterator( final CoordinateIterator i,
        final CoordinateTransform transform, final boolean useInverseTransform ) {
        // Every coordinate returned by the iterator is changed in place. The iterator is used up
        // afterwards.
        while( i.hasNext() )
            CoordinateUtils.transformCoordinate( i.next(), transform,
                    useInverseTransform );
    }

    /**
     * Creates {@link SpatialBounds} of the given size around a coordinate, with
     * the size given in metres.
     * <p>
     * If the coordinate reference system is geographic, the bounds are computed
     * on a local metric plane and converted back.
     * </p>
     *
     * @param urn
     *        The coordinate reference system identifier that the given coordinate
     *        is in.
     * @param centre
     *        The centre of the new bounds.
     * @param size
     *        Size in metres that the bounds should be.
     * @return The bounds.
     */
    public static SpatialBounds addMetricBounds( final String urn,
        final Coordinate centre, final double size ) {
        // The CRS is looked up from the identifier, so the identifier must name a known reference
        // system.
        final CRS crs = CRS.getCRS( urn );
        // For geographic systems, a size in metres cannot be added to degrees. The box is
        // therefore built on a plane centred on the coordinate and mapped back.
        if( crs.isGeoGraphic() ) {
            // Local plane for bounds
            final LocalGeoGraphicPlane local = new LocalGeoGraphicPlane(urn, crs.getEllipsoid(), centre.getX(), centre.getY() );

            // Bounds in metric coordinate reference system
            final SpatialBounds bounds = SpatialBounds.fromCoordinate(
                    local.toMetric( centre ), size, size, size );

            // Only the two opposite metric corners are mapped back. The result is the geographic
            // box spanned by those two points.
            return SpatialBounds.fromCoordinates( local.fromMetric( bounds
                    .getMin3D() ), local.fromMetric( bounds.getMax3D() ) );

        }
        // Do cartesian plane
        return SpatialBounds.fromCoordinate( centre, size, size, size );
    }

    /**
     * Get the 2D bounds of a range of an array of coordinates.
     *
     * @param coords
     *        The coordinates to calculate bounds for.
     * @param offset
     *        The index of the first coordinate to include.
     * @param len
     *        The number of coordinates to include.
     * @param minCoord
     *        Where to store the minimum X and Y values.
     * @param maxCoord
     *        Where to store the maximum X and Y values.
     */
    public static void getBounds2D( final Coordinate[] coords, final int offset, final int len,
                                    final Coordinate minCoord, final Coordinate maxCoord ) {

        // An empty or negative range is rejected. An offset or offset + len beyond the array still
        // fails with an ArrayIndexOutOfBoundsException on access.
        if( len <= 0 ) throw new IllegalArgumentException(
                "CoordinateUtils : Illegal number of coordinates (" + len
                        + ") to get bounds" );

        // Starting from the first coordinate rather than from infinities means a one-element range
        // gives a zero-size box at that point.
        final Coordinate firstCoord = coords[offset];
        double minX = firstCoord.getX();
        double minY = firstCoord.getY();
        double maxX = minX;
        double maxY = minY;

        final int end = offset + len;
        for( int i = offset + 1; i < end; i++ ) {
            final Coordinate c = coords[i];
            final double x = c.getX();
            final double y = c.getY();

            // The else is correct because minX <= maxX always holds, so a value cannot be both
            // below the minimum and above the maximum. A NaN never replaces a bound, since both
            // comparisons are false. If the first coordinate is NaN, that bound stays NaN.
            if( x < minX ) minX = x;
            else if( x > maxX ) maxX = x;

            if( y < minY ) minY = y;
            else if( y > maxY ) maxY = y;
        }
        // Only X and Y are written. Any Z in minCoord and maxCoord is left unchanged.
        minCoord.setX(minX);
        minCoord.setY(minY);

        maxCoord.setX(maxX);
        maxCoord.setY(maxY);
    }

    /**
     * Get the 3D bounds of a range of an array of coordinates.
     *
     * @param coords
     *        The coordinates to calculate bounds for.
     * @param offset
     *        The index of the first coordinate to include.
     * @param len
     *        The number of coordinates to include.
     * @param minCoords
     *        Where to store the minimum X, Y and Z values.
     * @param maxCoord
     *        Where to store the maximum X, Y and Z values.
     */
    public static void getBounds3D( final Coordinate[] coords, final int offset, final int len,
                                    final Coordinate minCoords, final Coordinate maxCoord ) {

        if( len <= 0 ) throw new IllegalArgumentException(
                "CoordinateUtils : Illegal number of coordinates (" + len
                        + ") to get bounds" );

        // As in getBounds2D, the first coordinate seeds every bound, and a NaN there is never
        // replaced.
        final Coordinate c0 = coords[offset];
        double minX = c0.getX();
        double minY = c0.getY();
        double minZ = c0.getZ();
        double maxX = minX;
        double maxY = minY;
        double maxZ = minZ;

        final int end = offset + len;
        for( int i = offset + 1; i < end; i++ ) {
            final Coordinate c = coords[i];
            final double x = c.getX();
            final double y = c.getY();
            final double z = c.getZ();

            if( x < minX ) minX = x;
            else if( x > maxX ) maxX = x;

            if( y < minY ) minY = y;
            else if( y > maxY ) maxY = y;

            if( z < minZ ) minZ = z;
            else if( z > maxZ ) maxZ = z;
        }
        minCoords.setX( minX );
        minCoords.setY( minY );
        minCoords.setZ( minZ );

        maxCoord.setX( maxX );
        maxCoord.setY( maxY );
        maxCoord.setZ( maxZ );
    }

    /**
     * Creates two Coord2dDouble minCoord and maxCoord that represent the union of the
     * two set of coordinates dest and src.
     * If dest is <b>null</b> dest will correspond to (src[0],src[1])
     * If src, src[0] or src[1] is null the function does nothing
     * @param dest : Where to store the resulting bounds, can be <b>null</b>
     * @param src : a set of Coordinate
     * @return Coord2dDouble[], the result of this operation : {minCoord, maxCoord}
     */
    public static Coord2dDouble[] uniteBounds2D(Coord2dDouble[] dest, Coord2dDouble[] src){
        // With no src, or a src missing either corner, dest is returned unchanged, and it may
        // still be null.
        if(src==null){
            return dest;
        }else{
            if(src[0]==null){
                return dest;
            }
            if(src[1]==null){
                return dest;
            }
        }
        // When dest is null, a new two-element array is built from src, so the caller must keep
        // the returned array.
        if(dest == null){
            dest=new Coord2dDouble[2];
            dest[0]=Coord2dDouble.fromCoordinate(src[0]);
            dest[1]=Coord2dDouble.fromCoordinate(src[1]);
        }else{
            // Otherwise dest's own corner objects are changed in place and the same array is
            // returned. Math.min and Math.max return NaN if either side is NaN.
            dest[0].setX(Math.min(dest[0].getX(), src[0].getX()));
            dest[0].setY(Math.min(dest[0].getY(), src[0].getY()));
            dest[1].setX(Math.max(dest[1].getX(), src[1].getX()));
            dest[1].setY(Math.max(dest[1].getY(), src[1].getY()));
        }
        return dest;
    }

    /**
     * Creates two Coord3dDouble minCoord and maxCoord that represent the union of the
     * two set of coordinates dest and src.
     * If dest is <b>null</b>, dest will correspond to (src[0],src[1])
     * If src, src[0] or src[1] is <b>null</b> the function does nothing
     * @param dest : Where to store the resulting bounds, can be <b>null</b>
     * @param src : a set of Coordinate, can be <b>null</b>
     * @return Coord3dDouble[], the result of this operation : {minCoord, maxCoord}
     */
    public static Coord3dDouble[] uniteBounds3D(Coord3dDouble[] dest, Coord3dDouble[] src){
        // The same null rules as uniteBounds2D apply.
        if(src==null){
            return dest;
        }else{
            if(src[0]==null){
                return dest;
            }
            if(src[1]==null){
                return dest;
            }
        }
        // With a null dest, a new array is built from src.
        if(dest == null){
            dest=new Coord3dDouble[2];
            dest[0]=Coord3dDouble.fromCoordinate(src[0]);
            dest[1]=Coord3dDouble.fromCoordinate(src[1]);
        }else{
            // Otherwise dest's corners are widened in place.
            dest[0].setX(Math.min(dest[0].getX(), src[0].getX()));
            dest[0].setY(Math.min(dest[0].getY(), src[0].getY()));
            dest[0].setZ(Math.min(dest[0].getZ(), src[0].getZ()));
            dest[1].setX(Math.max(dest[1].getX(), src[1].getX()));
            dest[1].setY(Math.max(dest[1].getY(), src[1].getY()));
            dest[1].setZ(Math.max(dest[1].getZ(), src[1].getZ()));
        }
        return dest;
    }

    /**
     * Test if a 2D bounds and the bounds given by two 2D coordinates overlap
     * @param minX : minimum X of the bounds
     * @param minY : minimum Y of the bounds
     * @param maxX : maximum X of the bounds
     * @param maxY : maximum Y of the bounds
     * @param minCoord : minimum boundary point, can't be <b>null</b>
     * @param maxCoord : maximum boundary point, can't be <b>null</b>
     * @return whether these coordinates overlap with the given bounds
     */
    public static boolean overlap2D(double minX, double minY, double maxX, double maxY, Coord2dDouble minCoord, Coord2dDouble maxCoord){
        // Edges that only touch count as overlapping, because the comparisons are inclusive. For
        // example, X ranges [0, 1] and [1, 2] overlap. Any NaN makes a comparison false, so the
        // result is no overlap.
        return maxX >= minCoord.getX() && minX <= maxCoord.getX() && maxY >= minCoord.getY()
                && minY <= maxCoord.getY();
    }

    /**
     * Test if a 3D bounds and the bounds given by two 3D coordinates overlap
     * @param minX : minimum X of the bounds
     * @param minY : minimum Y of the bounds
     * @param minZ : minimum Z of the bounds
     * @param maxX : maximum X of the bounds
     * @param maxY : maximum Y of the bounds
     * @param maxZ : maximum Z of the bounds
     * @param minCoord : minimum boundary point, can't be <b>null</b>
     * @param maxCoord : maximum boundary point, can't be <b>null</b>
     * @return whether these coordinates overlap with the given bounds
     */
    public static boolean overlap3D(double minX, double minY, double minZ, double maxX, double maxY, double maxZ, Coord3dDouble minCoord, Coord3dDouble maxCoord){
        // The rules match the 2D version, with Z added. Touching faces overlap, and a NaN gives
        // false.
        return maxX >= minCoord.getX() && minX <= maxCoord.getX() && maxY >= minCoord.getY()
                && minY <= maxCoord.getY() && maxZ >= minCoord.getZ() && minZ <= maxCoord.getZ();
    }

    /**
     * Test if this Bounds2d overlaps another bounds
     *
     * @param minA : a 2D coordinate, corresponding to the minimum of the first bounds,
     * can't be <b>null</b>
     * @param maxA : a 2D coordinate, corresponding to the maximum of the first bounds,
     * can't be <b>null</b>
     * @param minB : a 2D coordinate, corresponding to the minimum of the second bounds,
     * can't be <b>null</b>
     * @param maxB : a 2D coordinate, corresponding to the maximum of the second bounds,
     * can't be <b>null</b>
     * @return whether these objects overlap with the given bounds
     */
    public static boolean overlap2D(final Coord2dDouble minA, final Coord2dDouble maxA, final Coord2dDouble minB, final Coord2dDouble maxB ){

        // If the first bounds are entirely left of the second set of bounds
        // then they can't overlap.
        if( !( maxA.getX() >= minB.getX() ) ) return false;

        // If the first bounds are entirely right of the second set of
        // bounds then they can't overlap.
        if( !( minA.getX() <= maxB.getX() ) ) return false;

        // If the first bounds are entirely below the second set of bounds
        // then they can't overlap.
        if( !( maxA.getY() >= minB.getY() ) ) return false;

        // If the first bounds are entirely above the second set of
        // bounds then they can't overlap.
        if( !( minA.getY() <= maxB.getY() ) ) return false;

        // Otherwise, the 2D bounds overlap.
        return true;
    }

    /**
     * Test if this Bounds3d overlaps another bounds
     *
     * @param minA : a 3D coordinate, corresponding to the minimum of the first bounds,
     * can't be <b>null</b>
     * @param maxA : a 3D coordinate, corresponding to the maximum of the first bounds,
     * can't be <b>null</b>
     * @param minB : a 3D coordinate corresponding to the minimum of the second bounds, 
     * can't be <b>null</b>
     * @param maxB : a 3D coordinate, corresponding to the maximum of the second bounds,
     * can't be <b>null</b>
     * @return whether the objects overlap with the given bounds
     */
    public static boolean overlap3D(final Coord3dDouble minA, final Coord3dDouble maxA, final Coord3dDouble minB, final Coord3dDouble maxB ){
        // If the first bounds are entirely left of the second set of bounds
        // then they can't overlap.
        if( !( maxA.getX() >= minB.getX() ) ) return false;

        // If the first bounds are entirely right of the second set of
        // bounds then they can't overlap.
        if( !( minA.getX() <= maxB.getX() ) ) return false;

        // If the first bounds are entirely below the second set of bounds
        // then they can't overlap.
        if( !( maxA.getY() >= minB.getY() ) ) return false;

        // If the first bounds are entirely above the second set of
        // bounds then they can't overlap.
        if( !( minA.getY() <= maxB.getY() ) ) return false;

        // If the first bounds are entirely before the second set of bounds
        // then they can't overlap.
        if( !( maxA.getZ() >= minB.getZ() ) ) return false;

        // If the first bounds are entirely after the second set of
        // bounds then they can't overlap.
        if( !( minA.getZ() <= maxB.getZ() ) ) return false;

        // Otherwise, the 3D bounds overlap.
        return true;
    }

    /**
     * Test if the bounds given by two 2D points overlap with a bounds
     *
     * @param pointMin a 2D point corresponding to the minimum of the bounds, can't be <b>null</b>
     * @param pointMax a 2D point corresponding to the maximum of the bounds, can't be <b>null</b>
     * @param boundMin the minimum of the other bounds, can't be <b>null</b>
     * @param boundMax the maximum of the other bounds, can't be <b>null</b>
     *
     * @return whether the objects overlap with the given bounds
     */
    public static boolean overlap2D(final Point2D.Double pointMin, final Point2D.Double pointMax, final Coord2dDouble boundMin, final Coord2dDouble boundMax ){

        // If the first bounds are entirely left of the second set of bounds
        // then they can't overlap.
        if( !( pointMax.x >= boundMin.getX() ) ) return false;

        // If the first bounds are entirely right of the second set of
        // bounds then they can't overlap.
        if( !( pointMin.x <= boundMax.getX() ) ) return false;

        // If the first bounds are entirely below the second set of bounds
        // then they can't overlap.
        if( !( pointMax.y >= boundMin.getY() ) ) return false;

        // If the first bounds are entirely above the second set of
        // bounds then they can't overlap.
        if( !( pointMin.y <= boundMax.getY() ) ) return false;

        // Otherwise, the 2D bounds overlap
        return true;
    }
    
    /**
     * Test if a bounds is contained in another bounds
     *
     * @param minA : a 2D coordinate, corresponding to the minimum of the inner bounds,
     * can't be <b>null</b>
     * @param maxA : a 2D coordinate, corresponding to the maximum of the inner bounds,
     * can't be <b>null</b>
     * @param minB : a 2D coordinate, corresponding to the minimum of the outer bounds,
     * can't be <b>null</b>
     * @param maxB : a 2D coordinate, corresponding to the maximum of the outer bounds,
     * can't be <b>null</b>
     * @return whether the first bounds are contained in the second bounds
     */
    public static boolean contains2D(final Coord2dDouble minA, final Coord2dDouble maxA, final Coord2dDouble minB, final Coord2dDouble maxB ){

        // If the first bounds extend left of the second set of bounds
        // then they are not contained.
        if( !( minA.getX() >= minB.getX() ) ) return false;
        // If the first bounds extend below the second set of bounds
        // then they are not contained.
        if( !( minA.getY() >= minB.getY() ) ) return false;

        // If the first bounds extend right of the second set of
        // bounds then they are not contained.
        if( !( maxA.getX() <= maxB.getX() ) ) return false;

        // If the first bounds extend above the second set of
        // bounds then they are not contained.
        if( !( maxA.getY() <= maxB.getY() ) ) return false;
        // Otherwise, the 2D bounds is contained.
        return true;
    }

    /**
     * Test if a bounds is contained in another bounds
     *
     * @param minA : a 3D coordinate, corresponding to the minimum of the inner bounds,
     * can't be <b>null</b>
     * @param maxA : a 3D coordinate, corresponding to the maximum of the inner bounds,
     * can't be <b>null</b>
     * @param minB : a 3D coordinate corresponding to the minimum of the outer bounds, 
     * can't be <b>null</b>
     * @param maxB : a 3D coordinate, corresponding to the maximum of the outer bounds,
     * can't be <b>null</b>
     * @return whether the first bounds are contained in the second bounds
     */
    public static boolean contains3D(final Coord3dDouble minA, final Coord3dDouble maxA, final Coord3dDouble minB, final Coord3dDouble maxB ){

        // If the first bounds extend left of the second set of bounds
        // then they are not contained.
        if( !( minA.getX() >= minB.getX() ) ) return false;
        // If the first bounds extend below the second set of bounds
        // then they are not contained.
        if( !( minA.getY() >= minB.getY() ) ) return false;
        // If the first bounds extend before the second set of bounds
        // then they are not contained.
        if( !( minA.getZ() >= minB.getZ() ) ) return false;

        // If the first bounds extend right of the second set of
        // bounds then they are not contained.
        if( !( maxA.getX() <= maxB.getX() ) ) return false;
        // If the first bounds extend above the second set of bounds
        // then they are not contained.
        if( !( maxA.getY() <= maxB.getY() ) ) return false;
        // If the first bounds extend after the second set of bounds
        // then they are not contained.
        if( !( maxA.getZ() <= maxB.getZ() ) ) return false;

        // Otherwise, the 3D bounds is contained.
        return true;
    }

    /**
     * Test if a 2D bounds is contained in the bounds given by two coordinates.
     */
    public static boolean contains2D(double minX1, double minY1,
            double maxX1, double maxY1, Coord2dDouble minCoord, Coord2dDouble maxCoord){
        // If the first bounds extend left of the second set of bounds
        // then they are not contained.
        if( !( minX1 >= minCoord.getX() ) )
            return false;
        // If the first bounds extend below the second set of bounds
        // then they are not contained.
        if( !( minY1 >= minCoord.getY() ) ) return false;

        // If the first bounds extend right of the second set of
        // bounds then they are not contained.
        if( !( maxX1 <= maxCoord.getX() ) ) return false;
        // If the first bounds extend above the second set of bounds
        // then they are not contained.
        if( !( maxY1 <= maxCoord.getY() ) ) return false;
        // Otherwise, the 2D bounds is contained.
        return true;
    }

    /**
     * Test if a 3D bounds is contained in the bounds given by two coordinates.
     */
    public static boolean contains3D(double minX1, double minY1, double minZ1,
            double maxX1, double maxY1, double maxZ1, Coord3dDouble minCoord, Coord3dDouble maxCoord){
        // If the first bounds extend left of the second set of bounds
        // then they are not contained.
        if( !( minX1 >= minCoord.getX() ) ) return false;
        // If the first bounds extend below the second set of bounds
        // then they are not contained.
        if( !( minY1 >= minCoord.getY() ) ) return false;
        // If the first bounds extend before the second set of bounds
        // then they are not contained.
        if( !( minZ1 >= minCoord.getZ() ) ) return false;

        // If the first bounds extend right of the second set of
        // bounds then they are not contained.
        if( !( maxX1 <= maxCoord.getX() ) ) return false;
        // If the first bounds extend above the second set of bounds
        // then they are not contained.
        if( !( maxY1 <= maxCoord.getY() ) ) return false;
        // If the first bounds extend after the second set of bounds
        // then they are not contained.
        if( !( maxZ1 <= maxCoord.getZ() ) ) return false;
        // Otherwise, the 3D bounds is contained.
        return true;
    }
    
    /**
     * Test if the bounds given by two 2D points are inside the given bounds.
     * @param pointMin : the minimum of the bounds to test, can't be <b>null</b>
     * @param pointMax : the maximum of the bounds to test, can't be <b>null</b>
     * @param boundMin : a coordinate corresponding to the minimum boundary, can't be <b>null</b>
     * @param boundMax : a coordinate corresponding to the maximum boundary, can't be <b>null</b>
     * @return whether the tested bounds are contained in the given bounds
     */
    public static boolean contains2D( final Point2D.Double pointMin, final Point2D.Double pointMax, final Coord2dDouble boundMin, final Coord2dDouble boundMax ){

        // If the first bounds extend left of the second set of bounds
        // then they are not contained.
        if( !( pointMin.x >= boundMin.getX() ) ) return false;

        // If the first bounds extend below the second set of
        // bounds then they are not contained.
        if( !( pointMin.y >= boundMin.getY() ) ) return false;

        // If the first bounds extend right of the second set of bounds
        // then they are not contained.
        if( !( pointMax.x <= boundMax.getX() ) ) return false;

        // If the first bounds extend above the second set of
        // bounds then they are not contained.
        if( !( pointMax.y <= boundMax.getY() ) ) return false;


        // Otherwise, the 2D bounds is contained
        return true;
    }

    /**
     * Transforms the given bounds and returns the transformed bounds.
     */
    public static SpatialBounds transformBounds3D(SpatialBounds bounds1,  
    		CoordinateTransform transform, boolean useInverseTransform ){
    	// Both start at zero, but transformBounds3D writes all three ordinates of each in every
    	// branch.
    	Coord3dDouble transformedMin = new Coord3dDouble(0,0,0);
    	Coord3dDouble transformedMax = new Coord3dDouble(0,0,0);

    	transformBounds3D(bounds1.getMinX(), bounds1.getMinY(), bounds1.getMinZ(),
    			bounds1.getMaxX(), bounds1.getMaxY(), bounds1.getMaxZ(), transform, 
    			useInverseTransform, transformedMin, transformedMax);
    	// A point input comes back as zero-size bounds at the transformed point.
    	return SpatialBounds.fromCoordinates(transformedMin, transformedMax);
    }

    /**
     * Apply a transformation to a coordinate between a source and a target SRS,
     * identified with a <b>String</b>
     * @param coordinate : the coordinate to transform, WARNING, the result will be
     * in this object
     * @param sourceSRS : the srs of the model
     * @param targetSRS : the destination srs 
     */
    public static void transform(Coordinate coordinate, String sourceSRS, String targetSRS) throws Exception{
    	// A missing reference system on either side leaves the coordinate unchanged without an
    	// error.
    	if(sourceSRS == null  || targetSRS == null){
    		return;
    	}
    	// The coordinate is passed as both source and destination, so the result replaces its
    	// values.
    	Transform.transform(sourceSRS, coordinate, targetSRS, coordinate);
    }

    /**
     * Apply a transformation to a set of coordinate between a source and a target SRS,
     * identified with a <b>String</b>
     * @param coordinateTab : the coordinates to transform, WARNING, the result will be
     * in this object
     * @param sourceSRS : the srs of the model
     * @param targetSRS : the destination srs 
     */
    public static void transform(Coordinate[] coordinateTab, String sourceSRS, String targetSRS) throws Exception{
    	// Each coordinate is transformed independently. If one throws, the earlier ones are
    	// already changed and the later ones are not.
    	for (int i=0; i<Numbers.arrayLength(coordinateTab);i++){
    		transform(coordinateTab[i], sourceSRS, targetSRS);
    	}
    }

    /**
     * Apply a transformation to a set of coordinate between a source and a target SRS,
     * identified with a <b>String</b>
     * @param coordinateIterator : the coordinateIterator to transform, WARNING, the result will be
     * in the corresponding object(s)
     * @param sourceSRS : the srs of the model
     * @param targetSRS : the destination srs 
     */
    public static void transform(CoordinateIterator coordinateIterator, String sourceSRS, String targetSRS) throws Exception{
    	// The iterator is used up. If a transform throws, the coordinates already visited stay
    	// transformed.
    	while (coordinateIterator.hasNext()){
    		transform(coordinateIterator.next(), sourceSRS, targetSRS);
    	}    	
    }

    /**
     * Apply a transformation to an object between a source and a target SRS,
     * identified with a <b>String</b>
     * @param object : the object to transform, WARNING, the result will be
     * in this object
     * @param sourceSRS : the srs of the model
     * @param targetSRS : the destination srs 
     */
    public static void transform(SpatialInformationObject object, String sourceSRS, String targetSRS) throws Exception{
    	// An object with no spatial part is skipped.
    	SpatialObject spatialObject = object.getSpatialObject();
    	if(spatialObject == null){
    		return;
    	}
    	transform(spatialObject.getCoordinateIterator(), sourceSRS, targetSRS);
    	// The coordinates were rewritten in place, so the object's bounds are cleared only after
    	// all of them have moved.
    	spatialObject.clearBounds();
    }

    /**
     * Apply a transformation to a model between a source and a target SRS,
     * identified with a <b>String</b>
     * @param model : the model to transform, WARNING, the result will be
     * in this model
     * @param sourceSRS : the srs of the model
     * @param targetSRS : the destination srs 
     */
    public static void transform(Model model, String sourceSRS, String targetSRS)
            throws Exception {
        // Pairs that cannot be transformed are skipped silently, and the model is left unchanged.
        if(!Transform.canTransform(sourceSRS,targetSRS))
            return;
    	// Names that match ignoring case are treated as the same system, and the model bounds are
    	// not cleared.
    	if(sourceSRS.equalsIgnoreCase(targetSRS))
    		return;
    	// If an object throws, earlier objects stay transformed and the model bounds are not
    	// cleared.
    	for(int i = 0 ; i < model.getObjectCount() ; i++){
    		transform(model.getObject(i), sourceSRS, targetSRS);
    	}
    	// The model bounds are cleared once, after every object has been moved.
    	model.clearBounds();
    }

    /**
     * Returns the change in direction from a to b to c, in radians. Returns a
     * value from -PI to +PI
     *
     * @param a First coordinate that defines the direction from a to b.
     * @param b Second coordinate that defines the direction from a to b and
     * from b to c.
     * @param c Third coordinate that defines the direction from b to c.
     * @return The change in direction in radians.
     */
    public static double getDirectionChange( final Coordinate a, final Coordinate b, final Coordinate c ) {
        // atan2 gives each heading in [-PI, PI]. Coincident points give atan2(0, 0) = 0, so a
        // repeated point reads as heading along +X.
        final double angle1 = Math.atan2( b.getY() - a.getY(), b.getX() - a.getX() );
        final double angle2 = Math.atan2( c.getY() - b.getY(), c.getX() - b.getX() );
        // The raw difference can lie anywhere in (-2PI, 2PI), so the two steps below fold it into
        // (-PI, PI].
        double dir = angle2 - angle1;
        // For example, headings of 170 and -170 degrees give -340 degrees, which becomes +20 after
        // this step.
        if( dir < 0.0 ) {
            // Make this a positive angle.
            dir = dir + 2.0 * Math.PI;
        }
        // The result is positive for a turn from +X toward +Y. A full reversal gives +PI, never
        // -PI, because PI itself is not reduced.
        if( dir > Math.PI ) {
            dir = dir - 2.0 * Math.PI;
        }
        return dir;
    }

    /**
     * Creates the inverse of the transform and wraps any exceptions to
     * RuntimeExceptions
     *
     * @param transform
     *            The transform to be inversed.
     * @return The inverted transform.
     */
    public static AffineTransform createInverse( final AffineTransform transform ) {
        try {
            // Java2D reports a non-invertible transform with a checked exception. Wrapping it lets
            // callers skip a throws clause.
            return transform.createInverse();
        }catch( final NoninvertibleTransformException e ) {
            // The message includes the transform's text form, so the failing matrix shows up in
            // the error.
            throw new RuntimeException( "Non-invertible transform: " + transform, e );
        }
    }
}
