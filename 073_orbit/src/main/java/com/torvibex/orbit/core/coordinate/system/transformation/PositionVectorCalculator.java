package com.torvibex.orbit.core.coordinate.system.transformation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.WellKnownTextFile;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;

/**
 * Here you can calculate the seven parameters of a position vector transformation
 * (three translations, three rotations and a change of scale).
 *
 * <p>
 * Solving for the seven parameters of the position vector transformation requires at least three 
 * (well placed) points. A Least Squares Method is used to solve for the unknowns.
 *</p>
 *
 * <p>
 * We have a matrixequation: <code>AX=B</code>
 *</p>
 *
 * <p>
 * Comments: To get the rotation angles in arc seconds you must multiply the parametes Rx,Ry and Rz
 * with <code>3600*180/PI==206264.80624709636</code>. dS is the change of scale, printed in ppm.
 *</p>
 *
 */
public final class PositionVectorCalculator {

    /** Factor from radians to arc seconds (3600*180/PI). */
    private static final double RAD_TO_SEC = 206264.80624709636;

    /**
     * Private constructor.
     */
    private PositionVectorCalculator()
    {
    }

    /**
     * Here you find for each source point the distance between the transformed source point and
     * the corresponding target point. The result is the average distance between
     * transformed source and target points.
     *
     * @param transform
     *            the transform to use, i.e. a position vector
     * @param sourceCoordinates
     *            the source points
     * @param targetCoordinates
     *            the target points
     *
     * @return the average distance
     */
    public static double getError(PositionVector transform,
                                  Coordinate[]   sourceCoordinates,
                                  Coordinate[]   targetCoordinates)
    {
        // Both arrays are read up to the length of sourceCoordinates, so targetCoordinates must be
        // at least that long. An empty source array gives 0.0/0, which is NaN.
        double         distance = 0.0;
        // A single output point is reused for every pair, and transformForward overwrites it
        // before each distance is taken.
        Coordinate         tp = new Coord3dDouble(0, 0, 0);
        Coordinate sourceCoordinate;
        Coordinate targetCoordinate;

        for (int i = 0; i < sourceCoordinates.length; i++)
        {
            sourceCoordinate = sourceCoordinates[i];
            targetCoordinate = targetCoordinates[i];
            transform.transformForward(sourceCoordinate,tp);
            distance += CoordinateUtils.distance3D( tp, targetCoordinate);
        }

        return distance/sourceCoordinates.length;
    }

    /**
     * Here you calculate the centroid (i.e. the center of mass) for an array of points.
     *
     * @param cs the points
     *
     * @return the centroid
     */
    private static Coord3dDouble centroid( Coordinate[] cs )
    {
        // This is the plain mean of each axis. An empty array gives NaN in all three components.
        double x = 0.0;
        double y = 0.0;
        double z = 0.0;

        Coordinate c;

        for (int i = 0; i < cs.length; i++ )
        {
            c = cs[i];
            x += c.getX();
            y += c.getY();
            z += c.getZ();
        }

        return new Coord3dDouble(x / cs.length, y / cs.length, z / cs.length);
    }

    /**
     * Here you calculate the average distance to a point.
     *
     * @param cs the points
     * @param c0 the point
     *
     * @return the average distance
     */
    private static double averageDistance(Coordinate[] cs,Coordinate c0)
    {
        // The mean 3D distance to c0 serves as the spread of a point set around its centroid.
        double d = 0.0;

        for (int i = 0; i < cs.length; i++)
        {
            d += CoordinateUtils.distance3D(cs[i],c0);
        }

        return d / cs.length;
    }

    /**
     * <p>
     * Here you calculate the seven parameters of the position vector transformation.
     * </p>
     * <p>
     * The scale factor is taken as the ratio of the average distances of the target and source
     * points to their centroids. The remaining six unknowns (rotations and translations) are solved
     * by least squares. The translation columns are scaled by 1.0e8 to keep number ranges small.
     * </p>
     *
     * @param sourceCoordinates an array with three-dimensional source points
     * @param targetCoordinates an array with three-dimensional target points
     *
     * @return an array with the seven parameters dX,dY,dZ,rX,rY,rZ,dS
     *
     * @throws IllegalArgumentException if the size of <code>sourceCoordinates</code> != <code>targetCoordinates</code>
     *                                  or if there are fewer than three points
     */
    public static double[] calculateParameters( Coordinate[] sourceCoordinates,
                                                        Coordinate[] targetCoordinates)
    {
        // The length check runs first, so the count message below always refers to matched pairs.
        if (targetCoordinates.length != sourceCoordinates.length) throw new IllegalArgumentException(
            "PositionVectorCalculator : Source count " + sourceCoordinates.length +
            " does not match target count " + targetCoordinates.length);

        if (sourceCoordinates.length < 3) throw new IllegalArgumentException(
            "PositionVectorCalculator : Too few source points (" + sourceCoordinates.length +
            ") to calculate a position vector"
        );

        // The centroids are used only to measure spread for the scale. They are not subtracted
        // from the points, so the translation is solved in the original coordinate frame.
        Coordinate s0       = centroid(sourceCoordinates);
        Coordinate t0       = centroid(targetCoordinates);
        Coordinate sourceCoordinate;
        Coordinate targetCoordinate;
        double s1       = averageDistance( sourceCoordinates, s0);
        double t1       = averageDistance( targetCoordinates, t0);
        // The scale is the ratio of the spreads around the centroids. If the source spread is
        // 1000.000 m and the target spread is 1000.002 m, then m = 1.000002 and dS = m - 1 = 2
        // ppm. If all source points coincide, s1 is 0 and m is not finite.
        double m        = t1/s1; // Transformation scale factor from source to target

        // Scale is fixed before the solve, so the system stays linear in the other six unknowns.
        // Columns 0 to 2 hold rX, rY and rZ in radians, and columns 3 to 5 hold the scaled
        // translations dX, dY and dZ.
        final int n = 6; // Six unknowns

        DoubleDenseMatrix u  = DoubleDenseMatrix.create(n,1);
        DoubleDenseMatrix a  = DoubleDenseMatrix.create(3*sourceCoordinates.length,n);
        DoubleDenseMatrix b  = DoubleDenseMatrix.create(3*sourceCoordinates.length,1);
        DoubleDenseMatrix t1t2 = DoubleDenseMatrix.create(n,n);
        DoubleDenseMatrix t3   = DoubleDenseMatrix.create(n,n);

        for (int i = 0; i < sourceCoordinates.length; i++)
        {
            sourceCoordinate = sourceCoordinates[i];
            targetCoordinate = targetCoordinates[i];

            // Each point contributes three rows: x at 3i, y at 3i+1 and z at 3i+2. With the
            // minimum of three points that gives 9 equations for 6 unknowns.
            int i3 = i*3;
            int i3plus1 = i3+1;
            int i3plus2 = i3+2;

            // The x row models xT - m*xS = m*(rY*zS - rZ*yS) + dX. This is the small-angle
            // rotation applied after scaling, and rX has no term in this row.
            a.setElement(0 + i3, 1, m*sourceCoordinate.getZ());
            a.setElement(0 + i3, 2, -m*sourceCoordinate.getY());
            // The translation column holds 1.0e8 instead of 1, so the solved unknown is the
            // translation divided by 1.0e8. A 120 m shift becomes 1.2e-6, close in size to a
            // rotation in radians (1 arcsec is about 4.8e-6), which keeps the columns of A on a
            // similar scale.
            a.setElement(0 + i3, 3, 1.0e8);

            // The y row models yT - m*yS = m*(rZ*xS - rX*zS) + dY.
            a.setElement(i3plus1, 0, -m*sourceCoordinate.getZ());
            a.setElement(i3plus1, 2, +m*sourceCoordinate.getX());
            a.setElement(i3plus1,  4, 1.0e8);

            // The z row models zT - m*zS = m*(rX*yS - rY*xS) + dZ.
            a.setElement(i3plus2, 0, +m*sourceCoordinate.getY());
            a.setElement(i3plus2, 1, -m*sourceCoordinate.getX());
            a.setElement(i3plus2, 5, 1.0e8);

            // The right-hand side is what remains of the target after applying the scale alone.
            b.setElement(0 + i3,0, targetCoordinate.getX() - m*sourceCoordinate.getX());
            b.setElement(i3plus1,0, targetCoordinate.getY() - m*sourceCoordinate.getY());
            b.setElement(i3plus2,0, targetCoordinate.getZ() - m*sourceCoordinate.getZ());
        }

        // t1t2 and t3 are n by n work matrices passed to the solver. u receives the unknowns in
        // column order.
        DoubleLeastSquares.calc(u, a, b, t1t2, t3);

        // Rotations (radians) and scaled translations
        double rX = u.getElement(0,0);
        double rY = u.getElement(1,0);
        double rZ = u.getElement(2,0);
        double dX = u.getElement(3,0);
        double dY = u.getElement(4,0);
        double dZ = u.getElement(5,0);

        Message.print("PositionVectorCalculator","u(0)rX = " +u.getElement(0,0));
        Message.print("PositionVectorCalculator","u(1)rY = " +u.getElement(1,0));
        Message.print("PositionVectorCalculator","u(2)rZ = " +u.getElement(2,0));
        Message.print("PositionVectorCalculator","u(3)dX = " +u.getElement(3,0));
        Message.print("PositionVectorCalculator","u(4)dY = " +u.getElement(4,0));
        Message.print("PositionVectorCalculator","u(5)dZ = " +u.getElement(5,0));

        // The scaled translations are multiplied back by 1.0e8 to give meters.
        Message.print("PositionVectorCalculator","dX = " + dX*1.0e+8 + " (meter)");
        Message.print("PositionVectorCalculator","dY = " + dY*1.0e+8);
        Message.print("PositionVectorCalculator","dZ = " + dZ*1.0e+8);

        Message.print("PositionVectorCalculator","rX = " + rX*RAD_TO_SEC + " (arcsec)");
        Message.print("PositionVectorCalculator","rY = " + rY*RAD_TO_SEC);
        Message.print("PositionVectorCalculator","rZ = " + rZ*RAD_TO_SEC);

        // dS is printed as (m - 1) * 1e6, so m = 1.000002 prints 2.
        Message.print("PositionVectorCalculator","m  = " + ( m - 1 )*1.0e6 + " (ppm)");

        // The argument order is dX, dY, dZ, rX, rY, rZ, dS, the same as the returned array. The
        // last value is m - 1, not m.
        PositionVector pv = PositionVector.create(
            dX * 1.0e8,
            dY * 1.0e8,
            dZ * 1.0e8,
            rX,
            rY,
            rZ,
            m - 1
        );

        Coordinate tp = new Coord3dDouble(0,0,0);

        // Residuals per axis are the transformed source minus the target. With a good fit they
        // stay near zero for every point.
        for (int i = 0; i < sourceCoordinates.length; i++ )
        {
            sourceCoordinate = sourceCoordinates[i];
            targetCoordinate = targetCoordinates[i];

            pv.transformForward(sourceCoordinate,tp);

            Message.print("PositionVectorCalculator","E" + i + " x="+ ( tp.getX()-targetCoordinate.getX() ) );
            Message.print("PositionVectorCalculator","E" + i + " y="+ ( tp.getY()-targetCoordinate.getY() ) );
            Message.print("PositionVectorCalculator","E" + i + " z="+ ( tp.getZ()-targetCoordinate.getZ() ) );
        }

        return new double[] { dX*1.0e+8,dY*1.0e+8,dZ*1.0e+8,rX,rY,rZ,m-1 };
    } // calculateParameters

    /**
     * <p>
     * Here you calculate the three parameters dX,dY,dZ (i.e. the translation) in the
     * seven-parameter system between source and target points.
     * </p>
     *
     * @param sourceCoordinates an array of three-dimensional source points
     * @param targetCoordinates an array of three-dimensional target points
     *
     * @return the seven parameters, with dX,dY,dZ set and zero rotation and scale change
     *
     * @throws IllegalArgumentException if the lengths differ
     * @throws IllegalArgumentException if the length is less than 3
     */
    public static double[] calculateTranslation( Coordinate[] sourceCoordinates,
                                                 Coordinate[] targetCoordinates)
    {
        if (targetCoordinates.length != sourceCoordinates.length) throw new IllegalArgumentException(
            "PositionVectorCalculator : Source count " + sourceCoordinates.length +
            " does not match target count " + targetCoordinates.length);

        if (sourceCoordinates.length < 3) throw new IllegalArgumentException(
            "PositionVectorCalculator : Too few source points (" + sourceCoordinates.length +
            ") to calculate a position vector"
        );

        // Only the three translations are unknown. Rotation and scale are held at zero.
        final int n = 3; // Number of unknowns

        DoubleDenseMatrix u  = DoubleDenseMatrix.create(n,1);
        DoubleDenseMatrix a  = DoubleDenseMatrix.create(3*sourceCoordinates.length,n);
        DoubleDenseMatrix b  = DoubleDenseMatrix.create(3*sourceCoordinates.length,1);
        DoubleDenseMatrix t1t2 = DoubleDenseMatrix.create(n,n);
        DoubleDenseMatrix t3   = DoubleDenseMatrix.create(n,n);

        for (int i = 0; i < sourceCoordinates.length; i++)
        {
            Coordinate sourceCoordinate = sourceCoordinates[i];
            Coordinate targetCoordinate = targetCoordinates[i];

            int i3 = i*3;
            int i3plus1 = i3 + 1;
            int i3plus2 = i3 + 2;

            // Each unknown appears only in the rows of its own axis, so the least squares result
            // is the mean difference for that axis divided by 1.0e8. For example, x differences of
            // 10, 12 and 14 m give dX = 12 m. The same minimum of three points is enforced as for
            // the full solution.
            a.setElement(0+i3,0, 1.0e8);
            a.setElement(i3plus1,1, 1.0e8);
            a.setElement(i3plus2,2, 1.0e8);

            b.setElement(0+i3,0, targetCoordinate.getX() - sourceCoordinate.getX());
            b.setElement(i3plus1,0, targetCoordinate.getY() - sourceCoordinate.getY());
            b.setElement(i3plus2,0, targetCoordinate.getZ() - sourceCoordinate.getZ());
        }

        DoubleLeastSquares.calc(u, a, b, t1t2, t3);

        // Scaled translation (x,y,z)

        double dX = u.getElement(0,0);
        double dY = u.getElement(1,0);
        double dZ = u.getElement(2,0);

        Message.print("PositionVectorCalculator","u(0)dX = " + u.getElement(0,0));
        Message.print("PositionVectorCalculator","u(1)dY = " + u.getElement(1,0));
        Message.print("PositionVectorCalculator","u(2)dZ = " + u.getElement(2,0));

        Message.print("PositionVectorCalculator","dX = " + dX*1.0e+8 + " (meter)");
        Message.print("PositionVectorCalculator","dY = " + dY*1.0e+8);
        Message.print("PositionVectorCalculator","dZ = " + dZ*1.0e+8);

        // Create a translation-only transformation object
        PositionVector pv = PositionVector.create(
            dX * 1.0e8,
            dY * 1.0e8,
            dZ * 1.0e8,
            0,
            0,
            0,
            0
        );
        Coordinate                 tp = new Coord3dDouble(0,0,0);
        Coordinate sourceCoordinate;
        Coordinate targetCoordinate;

        for (int i = 0; i < sourceCoordinates.length; i++)
        {
            sourceCoordinate = sourceCoordinates[i];
            targetCoordinate = targetCoordinates[i];

            pv.transformForward(sourceCoordinate, tp);

            Message.print("PositionVectorCalculator","E" + i + " x="+ ( tp.getX()-targetCoordinate.getX() ) );
            Message.print("PositionVectorCalculator","E" + i + " y="+ ( tp.getY()-targetCoordinate.getY() ) );
            Message.print("PositionVectorCalculator","E" + i + " z="+ ( tp.getZ()-targetCoordinate.getZ() ) );
        }
       //return parameters, the units of dX,dY and dZ is meters
 		return new double[] { dX*1.0e+8,dY*1.0e+8,dZ*1.0e+8,0.0,0.0,0.0,0.0 };
    }

    /**
     * <p>
     * Here you calculate the position-vector between two datasets.
     * </p>
     * <p>
     * To do this we assume that there is a one-to-one relationsship and that the objects appear in the
     * same order in the two models of the two data-sets.
     * </p>
     *
     * @param sourceDataSet the source data-set
     * @param targetDataSet the target data-set
     * @param method the calculation method
     * @param terminal if the results should be written to the default terminal
     *
     * @return the calculated position-vector
     *
     * @throws Exception if an exception occurs during the calculations
     */
    public static PositionVector calculate(DataSet sourceDataSet, DataSet targetDataSet, String method, boolean terminal) throws Exception
    {
        // Only the first model definition of each data set is merged. Objects are paired by index,
        // so the two models must list them in the same order.
        Model               sourceModel = ModelMerger.createModel(sourceDataSet,sourceDataSet.getModelDefinitions()[0].getId());
        CRS  sourceCRS   = CRSFactory.getCRS(sourceDataSet.getDataSetDescription().getCRS());
        Model               targetModel = ModelMerger.createModel(targetDataSet,targetDataSet.getModelDefinitions()[0].getId());
        CRS  targetCRS   = CRSFactory.getCRS(targetDataSet.getDataSetDescription().getCRS());
        // Only the target side is moved to WGS84. The source points stay in the source CRS's
        // geocentric frame, so the result maps those points to the target's WGS84 geocentric
        // frame, or to the target's own frame when this operation is null.
        Operation transformToWGS84 = targetCRS.getTransformationToWGS();

        Message.print("PositionVectorCalculator","The source CRS is '" + sourceDataSet.getDataSetDescription().getCRS() + "'");
        Message.print("PositionVectorCalculator","The target CRS is '" + targetDataSet.getDataSetDescription().getCRS() + "'");
        Message.print("PositionVectorCalculator","The target-to-WGS transform " + transformToWGS84);

        int n = sourceModel.getObjectCount();

        Message.print("PositionVectorCalculator","The object count is " + n);

        // The count mismatch is reported before the minimum count, so both models are compared
        // first.
        if (targetModel.getObjectCount() != n) throw new RuntimeException(
            "PositionVectorCalculator : Object count mismatch, source " + sourceModel.getObjectCount() + ", target " + targetModel.getObjectCount()
        );

        if (n < 3) throw new RuntimeException("PositionVectorCalculator : Too few objects ("+n+") to calculate the seven parameterts of the position vector");

        int i = 0;

        Coord3dDouble[]                sourcePoints = new Coord3dDouble[n];
        Coord3dDouble[]                targetPoints = new Coord3dDouble[n];

        Coord3dDouble a;
        Coord3dDouble b;
        Coord3dDouble _c;
        Coord3dDouble b_c;

        for (i = 0; i < n; i++)
        {
            // Every object must carry a SpatialPoint, because other spatial types fail the cast.
            // Only its first coordinate is used.
            a      = Coord3dDouble.fromCoordinate(((SpatialPoint)sourceModel.getObject(i).getSpatialObject()).getCoordinate(0));
            b      = Coord3dDouble.fromCoordinate(((SpatialPoint)targetModel.getObject(i).getSpatialObject()).getCoordinate(0));
            _c     = sourceCRS.toGeoCentric(a);
            b_c    = targetCRS.toGeoCentric(b);
            // The operation writes its result back into b_c itself.
            if (transformToWGS84 != null) transformToWGS84.forward(b_c,b_c);
            sourcePoints[i] = _c;
            targetPoints[i] = b_c;

            if (terminal) Message.print("PositionVectorCalculator","P" + i + " : " + CoordinateUtils.distance3D(sourcePoints[i],targetPoints[i]));
        }

        Message.print("PositionVectorCalculator",n+" points");

        // The zero-transform error equals the mean raw distance between paired points, which is
        // the baseline for the remaining error below.
        Message.print("PositionVectorCalculator","The initial error (zero transform) is " + getError(PositionVector.create(0,0,0,0,0,0,0),sourcePoints,targetPoints));

        double[] u = null;

        // Any method other than "translation", compared ignoring case, solves all seven
        // parameters. This includes the default "full".
        if (method.equalsIgnoreCase("translation") == true)
        {
            u = PositionVectorCalculator.calculateTranslation(sourcePoints,targetPoints);
        }
        else
        {
            u = PositionVectorCalculator.calculateParameters(sourcePoints,targetPoints);
        }

        PositionVector transform = PositionVector.create(u[0],u[1],u[2],u[3],u[4],u[5],u[6]);

        Message.print("PositionVectorCalculator","The remaining error (best transform) is " + getError(transform,sourcePoints,targetPoints));

        Message.print("PositionVectorCalculator","The method is '" + method + "'");

        Coord3dDouble tp;
        Coord3dDouble sourcePoint;
        Coord3dDouble targetPoint;

        double tmp      = 0.0;
        double distance = 0.0;

        for (i = 0; i < n; i++ )
        {
            sourcePoint = sourcePoints[i];
            targetPoint = targetPoints[i];
            tp = new Coord3dDouble(0,0,0);
            // A fresh output point is made for each pair. The sum divided by n repeats the
            // remaining error printed above.
            transform.forward(null,sourcePoint,null,tp);
            distance = CoordinateUtils.distance3D(tp,targetPoint);
            tmp = tmp + distance;
            if (terminal) Message.print("PositionVectorCalculator","P" + i + " : " + distance);
        }

        Message.print("PositionVectorCalculator",n + " points");

        Message.print("PositionVectorCalculator","The average point error is " + (tmp/n));
        Message.print("PositionVectorCalculator","The seven parameters are:");

        Message.print("PositionVectorCalculator","dX " + u[0] + " meter");
        Message.print("PositionVectorCalculator","dY " + u[1] + " meter");
        Message.print("PositionVectorCalculator","dZ " + u[2] + " meter");
        // Rotations are held in radians and dS as a plain ratio. They are converted to arc seconds
        // and ppm only for output, the units TOWGS84 uses alongside meters.
        Message.print("PositionVectorCalculator","rX " + u[3]*RAD_TO_SEC + " arcsec");
        Message.print("PositionVectorCalculator","rY " + u[4]*RAD_TO_SEC + " arcsec");
        Message.print("PositionVectorCalculator","rZ " + u[5]*RAD_TO_SEC + " arcsec");
        Message.print("PositionVectorCalculator","dS " + u[6]*1.0E6 + " ppm");
        Message.print("PositionVectorCalculator","TOWGS84[" +
                              u[0] + "," +
                              u[1] + "," +
                              u[2] + "," +
                              u[3]*RAD_TO_SEC + "," +
                              u[4]*RAD_TO_SEC + "," +
                              u[5]*RAD_TO_SEC + "," +
                              u[6]*1.0E6 + "]");

        return transform;
    }

    /**
     * <p>
     * Here you calculate the seven parameters of the position vector around a sample point.
     * </p>
     * <p>
     * The idea: We take one sample point, represented in the source and the target CRS by
     * geographic coordinates. Further we take three points 100 meters from this sample point 
     * (one point east, one north and one up). After the geographic coordinates are transformed 
     * to the CRS-independent geocentric coordinates, we calculate the parameters that
     * move the source points to the target points.
     * </p>
     * <p>
     * For points not in the neighbourhood of the sample point, this approximation may not be 
     * accurate enough.
     * </p>
     *
     * @param source the source CRS
     * @param sourceCoordinate the source coordinate
     * @param target the target CRS
     * @param targetCoordinate the target coordinate
     *
     * @return the calculated position vector
     *
     * @throws Exception if an error occurs during the calculation of the position vector
     */
    public static PositionVector calculateAtSamplePoint( String     source,
                                                         Coordinate sourceCoordinate,
                                                         String             target,
                                                         Coordinate targetCoordinate)
        throws Exception
    {
        final double unitLength = 100.0;  // Meter

        CRS sourceCRS = CRSFactory.getCRS(source);
        double    x0  = sourceCoordinate.getX();
        double    y0  = sourceCoordinate.getY();
        double    z0  = sourceCoordinate.getZ();
        // The east and north offsets convert 100 m to degrees at the sample latitude. With 111,000
        // meters per degree, 100 m adds about 0.0009 degrees. Height is in meters and is offset
        // directly.
        double x0LessOne = x0+(unitLength/sourceCRS.getEllipsoid().getMeterPerDegreeOfLon2(y0));
        double y0LessOne = y0+(unitLength/sourceCRS.getEllipsoid().getMeterPerDegreeOfLat2(y0));
        double z0LessOne = z0+unitLength;
        Coordinate[] sourceSamples = new Coordinate[4];

        // Four points (the sample plus its east, north and up neighbours) give 12 equations for 6
        // unknowns, above the three-point minimum.
        sourceSamples[0] = sourceCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0,     y0,     z0    ));
        sourceSamples[1] = sourceCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0LessOne,y0,     z0    ));
        sourceSamples[2] = sourceCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0,      y0LessOne,z0    ));
        sourceSamples[3] = sourceCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0,      y0,     z0LessOne));

        CRS targetCRS = CRSFactory.getCRS(target);
        x0 = targetCoordinate.getX();
        y0 = targetCoordinate.getY();
        z0 = targetCoordinate.getZ();
        // The target offsets use the target ellipsoid and the target latitude, so each side spans
        // 100 m on its own ellipsoid.
        x0LessOne = x0+unitLength/targetCRS.getEllipsoid().getMeterPerDegreeOfLon2(y0);
        y0LessOne = y0+unitLength/targetCRS.getEllipsoid().getMeterPerDegreeOfLat2(y0);
        z0LessOne = z0+unitLength;
        Coordinate[] targetSamples = new Coordinate[4];

        targetSamples[0] = targetCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0,     y0,     z0    ));
        targetSamples[1] = targetCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0LessOne,y0,     z0    ));
        targetSamples[2] = targetCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0,      y0LessOne,z0    ));
        targetSamples[3] = targetCRS.getEllipsoid().toGeoCentricDeg2(new Coord3dDouble(x0,      y0,     z0LessOne));

        Message.print("PositionVectorCalculator","The initial error (zero transform) is "     + getError(PositionVector.create(0,0,0,0,0,0,0),sourceSamples,targetSamples));
        // The returned array is rebuilt into a PositionVector in the same parameter order.
        double[] u = PositionVectorCalculator.calculateParameters(sourceSamples,targetSamples);
        PositionVector transform = PositionVector.create(u[0],u[1],u[2],u[3],u[4],u[5],u[6]);
        Message.print("PositionVectorCalculator","The remaining error (best transform) is " + getError(transform,sourceSamples,targetSamples));

       return transform;
    }

    /**
     * <p>
     * Here you write a WKT file with position vector parameters.
     * </p>
     *
     * @param source the path to the source dataset
     * @param target the path to the target dataset
     * @param wkt the path to the WKT file
     * @param method the calculation method
     * @param terminal if debugging information should be written to the default terminal
     *
     * @throws Exception if an error occurs during the load
     */
    public static void createWellKnownTextFile( String source,
                                                String target,
                                                String wkt,
                                                String method,
                                                boolean terminal)
        throws Exception
    {
        I_OrbitClient client = OrbitClientFactory.create();
                                      client.open();

        DataSet sourceDataSet = client.openDataSet(source);
        DataSet targetDataSet = client.openDataSet(target);

        PositionVector u = PositionVectorCalculator.calculate(sourceDataSet,targetDataSet,method,terminal);

		Operation transform = new Operation(
			0,
			"",
			3,
			0,
			0,
			0,
			u
		);
        // The file is written with the source data set's CRS.
        WellKnownTextFile.writeFile(wkt,CRSFactory.getCRS(sourceDataSet.getDataSetDescription().getCRS()),transform);

        client.close();
    }

    /**
     * Calculate a position-vector between two datasets and write it to a WKT file.
     *
     * The keywordparameters are:
     *
     * <ul>
     * <li>source - the path to the source dataset</li>
     * <li>target - the path to the target dataset</li>
     * <li>wkt - the path to the WKT file</li>
     * <li>method - the calculation method</li>
     * </ul>
     *
     * @param args the commandline parameters
     */
    public static void main(String[] args)
    {
        try
        {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // The license check runs before any argument is used.
            LicenseManager.assertInhouse();

            String source = arguments.getValue("source","");
            String target = arguments.getValue("target","");
            String wkt = arguments.getValue("wkt","");

            // Without a wkt argument, the output path is the source path with its extension
            // replaced by prj.
            if (wkt.length()==0)
            {
                wkt = Files.replaceExtension(source,"prj");
            }

            String method = arguments.getValue("method","full");

            Message.print("PositionVectorCalculator","Calculating position vector");
            Message.print("PositionVectorCalculator","The source dataset is '"+source+"'");
            Message.print("PositionVectorCalculator","The target dataset is '"+target+"'");
            Message.print("PositionVectorCalculator","The method '"+method+"'");

            createWellKnownTextFile(source,target,wkt,method,true);

            Message.print("PositionVectorCalculator","Done");
            // The exit code is 0 on success. Any exception is printed and gives exit code 1.
            Start.exit(0);
        }
        catch(Exception exception)
        {
            Message.printError("PositionVectorCalculator",exception,"Error while calculating position-vector");
            Start.exit(1);
        }
    } // main
} // class PositionVectorCalculator
