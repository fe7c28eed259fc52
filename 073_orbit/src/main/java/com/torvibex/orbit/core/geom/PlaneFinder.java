package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;

import java.util.ArrayList;
import java.util.List;

// Class to group plane finding functions
public final class PlaneFinder {

    // ------------------------------------------------------------------------
    // CONSTRUCTOR

    // No instances
    private PlaneFinder() {}

    // ------------------------------------------------------------------------
    // STATIC METHODS

    // Check if the given point set fits into a X plane
    private static OPlane3D fitXPlane(List<OPoint3D> pointList) {
        // We need 3 points or more
        if (pointList.size() < 3) return null;
        // Calculate the offset to work on local coords (from sample point 0)
        double offX = pointList.get(0).getX();
        double offY = pointList.get(0).getY();
        double offZ = pointList.get(0).getZ();
        // Prepare the matrixes
        DoubleDenseMatrix mA = DoubleDenseMatrix.create(pointList.size(), 3);
        // Rows are point count by 3 unknowns; mX receives the slope on local Y, the slope on local
        // Z and the offset. mTa and mTai are 3x3 work matrices handed to the solver.
        DoubleDenseMatrix mX = DoubleDenseMatrix.create(3, 1);
        DoubleDenseMatrix mB = DoubleDenseMatrix.create(pointList.size(), 1);
        DoubleDenseMatrix mTa = DoubleDenseMatrix.create(3, 3);
        DoubleDenseMatrix mTai = DoubleDenseMatrix.create(3, 3);
        // Build the equations
        for (int i=0;i<pointList.size();i++) {
            OPoint3D pnt = pointList.get(i);
            // Each row states x - offX = aY*(y - offY) + aZ*(z - offZ) + pO. Measuring from point
            // 0 keeps the values small when world coordinates are large.
            mA.setElement(i, 0, pnt.getY() - offY);
            mA.setElement(i, 1, pnt.getZ() - offZ);
            mA.setElement(i, 2, 1);
            mB.setElement(i, 0, pnt.getX() - offX);
        }
        // Solve the least squares
        try {
            // If the solver throws ArithmeticException, no X plane is reported and getPlane skips
            // this candidate.
            DoubleLeastSquares.calc(mX, mA, mB, mTa, mTai);
        }
        catch (ArithmeticException ex) {
            return null;
        }
        // We have the result, build the plane
        double aY = mX.getElement(0, 0);
        double aZ = mX.getElement(1, 0);
        double pO = mX.getElement(2, 0);
        // Three points of the fitted equation at local (Y,Z) = (0,0), (100,0), (0,100). Example:
        // off = (10,20,30), aY = 0.5, pO = 2 gives pnt0 = (12,20,30) and pnt1 = (62,120,30).
        OPoint3D pnt0 = new OPoint3D(offX + pO,offY,offZ,false);
        OPoint3D pnt1 = new OPoint3D(offX + aY * 100 + pO,offY+100,offZ,false);
        OPoint3D pnt2 = new OPoint3D(offX + aZ * 100 + pO,offY,offZ+100,false);
        // Return the plane
        return new OPlane3D(pnt0,pnt1,pnt2);
    }


    // Check if the given point set fits into a Y plane
    private static OPlane3D fitYPlane(List<OPoint3D> pointList) {
        // We need 3 points or more
        if (pointList.size() < 3) return null;
        // Calculate the offset to work on local coords (from sample point 0)
        double offX = pointList.get(0).getX();
        double offY = pointList.get(0).getY();
        double offZ = pointList.get(0).getZ();
        // Prepare the matrixes
        DoubleDenseMatrix mA = DoubleDenseMatrix.create(pointList.size(), 3);
        DoubleDenseMatrix mX = DoubleDenseMatrix.create(3, 1);
        DoubleDenseMatrix mB = DoubleDenseMatrix.create(pointList.size(), 1);
        DoubleDenseMatrix mTa = DoubleDenseMatrix.create(3, 3);
        DoubleDenseMatrix mTai = DoubleDenseMatrix.create(3, 3);
        // Build the equations
        for (int i=0;i<pointList.size();i++) {
            OPoint3D pnt = pointList.get(i);
            // Same scheme as fitXPlane with Y as the dependent value: y - offY = aX*(x - offX) +
            // aZ*(z - offZ) + pO.
            mA.setElement(i, 0, pnt.getX() - offX);
            mA.setElement(i, 1, pnt.getZ() - offZ);
            mA.setElement(i, 2, 1);
            mB.setElement(i, 0, pnt.getY() - offY);
        }
        // Solve the least squares
        try {
            DoubleLeastSquares.calc(mX, mA, mB, mTa, mTai);
        }
        catch (ArithmeticException ex) {
            return null;
        }
        // We have the result, build the plane
        double aX = mX.getElement(0, 0);
        double aZ = mX.getElement(1, 0);
        double pO = mX.getElement(2, 0);
        // Sample points at local (X,Z) = (0,0), (100,0), (0,100).
        OPoint3D pnt0 = new OPoint3D(offX,offY + pO,offZ,false);
        OPoint3D pnt1 = new OPoint3D(offX + 100,offY + aX * 100 + pO,offZ,false);
        OPoint3D pnt2 = new OPoint3D(offX,offY + aZ * 100 + pO,offZ+100,false);
        // Return the plane
        return new OPlane3D(pnt0,pnt1,pnt2);
    }


    // Check if the given point set fits into a Z plane
    private static OPlane3D fitZPlane(List<OPoint3D> pointList) {
        // We need 3 points or more
        if (pointList.size() < 3) return null;
        // Calculate the offset to work on local coords (from sample point 0)
        double offX = pointList.get(0).getX();
        double offY = pointList.get(0).getY();
        double offZ = pointList.get(0).getZ();
        // Prepare the matrixes
        DoubleDenseMatrix mA = DoubleDenseMatrix.create(pointList.size(), 3);
        DoubleDenseMatrix mX = DoubleDenseMatrix.create(3, 1);
        DoubleDenseMatrix mB = DoubleDenseMatrix.create(pointList.size(), 1);
        DoubleDenseMatrix mTa = DoubleDenseMatrix.create(3, 3);
        DoubleDenseMatrix mTai = DoubleDenseMatrix.create(3, 3);
        // Build the equations
        for (int i=0;i<pointList.size();i++) {
            OPoint3D pnt = pointList.get(i);
            // Same scheme with Z as the dependent value: z - offZ = aX*(x - offX) + aY*(y - offY)
            // + pO.
            mA.setElement(i, 0, pnt.getX() - offX);
            mA.setElement(i, 1, pnt.getY() - offY);
            mA.setElement(i, 2, 1);
            mB.setElement(i, 0, pnt.getZ() - offZ);
        }
        // Solve the least squares
        try {
            DoubleLeastSquares.calc(mX, mA, mB, mTa, mTai);
        }
        catch (ArithmeticException ex) {
            return null;
        }
        // We have the result, build the plane
        double aX = mX.getElement(0, 0);
        double aY = mX.getElement(1, 0);
        double pO = mX.getElement(2, 0);
        // Sample points at local (X,Y) = (0,0), (100,0), (0,100).
        OPoint3D pnt0 = new OPoint3D(offX,offY,offZ + pO,false);
        OPoint3D pnt1 = new OPoint3D(offX + 100,offY,offZ + aX * 100 + pO,false);
        OPoint3D pnt2 = new OPoint3D(offX,offY + 100,offZ + aY * 100 + pO,false);
        // Return the plane
        return new OPlane3D(pnt0,pnt1,pnt2);
    }


    // Calculate the average distance to the give point set
    private static double averageDistance(OPlane3D plane,List<OPoint3D> pointList) {
        // An empty list gives 0 instead of dividing by zero.
        if (pointList.size() == 0) return 0;
        double sum = 0;
        for (int i=0;i<pointList.size();i++)
            sum = sum + plane.getDistance(pointList.get(i));
        return sum / pointList.size();
    }


    // Try to find a plane to fit the given points
    public static OPlane3D getPlane(List<OPoint3D> pointList) {
        // If less than 3 points we can't
        if (pointList.size() < 3) return null;
        // If only 3 points just build the plane with them
        if (pointList.size() == 3) return new OPlane3D(pointList.get(0),pointList.get(1),pointList.get(2));
        // Try a vertical plane (Y fitted as a line of X)
        OPlane3D planeV;
        double distV;
        if (pointList.size() < 2) {
            planeV = null;
            distV = 0;
        }
        else {
            double offX = pointList.get(0).getX();
            double offY = pointList.get(0).getY();
            double offZ = pointList.get(0).getZ();
            // Fits y = aX*x + pO in local coords and ignores Z, so the plane built from it is
            // vertical.
            DoubleDenseMatrix mA = DoubleDenseMatrix.create(pointList.size(), 2);
            DoubleDenseMatrix mX = DoubleDenseMatrix.create(2, 1);
            DoubleDenseMatrix mB = DoubleDenseMatrix.create(pointList.size(), 1);
            DoubleDenseMatrix mTa = DoubleDenseMatrix.create(2, 2);
            DoubleDenseMatrix mTai = DoubleDenseMatrix.create(2, 2);
            for (int i=0;i<pointList.size();i++) {
                OPoint3D pnt = pointList.get(i);
                mA.setElement(i, 0, pnt.getX() - offX);
                mA.setElement(i, 1, 1);
                mB.setElement(i, 0, pnt.getY() - offY);
            }
            try {
                DoubleLeastSquares.calc(mX, mA, mB, mTa, mTai);
                double aX = mX.getElement(0, 0);
                double pO = mX.getElement(1, 0);
                OPoint3D pnt0 = new OPoint3D(offX,offY + pO,offZ,false);
                // pnt1 lies straight above pnt0 and pnt2 follows the fitted XY line, so the plane
                // holds the Z axis direction.
                OPoint3D pnt1 = new OPoint3D(pnt0.getX(),pnt0.getY(),pnt0.getZ() + 100,false);
                OPoint3D pnt2 = new OPoint3D(pnt0.getX() + 100,pnt0.getY() + aX * 100,pnt0.getZ(),false);
                planeV = new OPlane3D(pnt0,pnt1,pnt2);
                distV = averageDistance(planeV, pointList);
            }
            catch (ArithmeticException ex) {
                planeV = null;
                distV = 0;
            }
        }
        // Try all the planes
        OPlane3D planeX;
        double distX;
        if ((planeX = fitXPlane(pointList)) != null) {
            distX = averageDistance(planeX, pointList);
        }
        else {
            planeX = null;
            distX = 0;
        }
        OPlane3D planeY;
        double distY;
        if ((planeY = fitYPlane(pointList)) != null) {
            distY = averageDistance(planeY,pointList);
        }
        else {
            planeY = null;
            distY = 0;
        }
        OPlane3D planeZ;
        double distZ;
        if ((planeZ = fitZPlane(pointList)) != null) {
            distZ = averageDistance(planeZ,pointList);
        }
        else {
            planeZ = null;
            distZ = 0;
        }

        // Return the best plane (if any)
        double minDist = 0;
        OPlane3D bPlane = null;
        // The bPlane == null test accepts the first available candidate whatever its distance.
        // Because the comparisons are strict, ties keep the earlier plane in the order V, X, Y, Z.
        if ((planeV != null) && ((bPlane==null)||(distV < minDist))) {
            minDist = distV;
            bPlane = planeV;
        }
        if ((planeX != null) && ((bPlane==null)||(distX < minDist))) {
            minDist = distX;
            bPlane = planeX;
        }
        if ((planeY != null) && ((bPlane==null)||(distY < minDist))) {
            minDist = distY;
            bPlane = planeY;
        }
        if ((planeZ != null) && ((bPlane==null)||(distZ < minDist))) {
            minDist = distZ;
            bPlane = planeZ;
        }
        return bPlane;
    }


    // Try to find a plane to fit the given points
    public static OPlane3D getPlane2(Coordinate coords[],ZModel zModel) {
        // If less than 3 points we can't
        if (coords.length < 3) return null;
        // Build the OPoint3D list
        List<OPoint3D> pList = new ArrayList<>(coords.length);
        // Each coordinate's Z comes from zModel; the points are created with the same false flag
        // as elsewhere in this class.
        for (int i=0;i<coords.length;i++) pList.add(OPoint3D.fromCoordinateWithZ(coords[i],zModel,false));
        // Return the plane
        return getPlane(pList);
    }


    // Try to find a plane to fit the given points
    public static OPlane3D getPlane(Coordinate coords[],ZModel zModel) {
        // Same result as getPlane2.
        return getPlane2(coords,zModel);
    }


    // Given a list of points it returns its centroid and the
    // eigenvector of the smallest eigenvalue of the covariance
    // matrix (not normalized), i.e. the normal of the plane that
    // best fits the points
    public static boolean getOrthogonalPlane(List<HasXYZ> pntList,OPoint3D origin,OPoint3D direction) {
        // The 3 points or more
        if (pntList.size() < 3) return false;
        // Calculate the centroid
        double cX = 0;
        double cY = 0;
        double cZ = 0;
        for (int i=0;i<pntList.size();i++) {
            HasXYZ pnt = pntList.get(i);
            cX = cX + pnt.getX();
            cY = cY + pnt.getY();
            cZ = cZ + pnt.getZ();
        }
        cX = cX / pntList.size();
        cY = cY / pntList.size();
        cZ = cZ / pntList.size();
        // Calculate the covariance matrix elements
        double m00 = 0;
        // These are sums, not averages; dividing by the count would scale the eigenvalues but
        // leave the eigenvectors unchanged.
        double m01 = 0;
        double m02 = 0;
        double m11 = 0;
        double m12 = 0;
        double m22 = 0;
        for (int i=0;i<pntList.size();i++) {
            HasXYZ pnt = pntList.get(i);
            double x = pnt.getX() - cX;
            double y = pnt.getY() - cY;
            double z = pnt.getZ() - cZ;
            m00 = m00 + x * x;
            m01 = m01 + x * y;
            m02 = m02 + x * z;
            m11 = m11 + y * y;
            m12 = m12 + y * z;
            m22 = m22 + z * z;
        }
        // Calculate the smallest eigenvalue and its eigenvector (taken from
        // the cross product of two rows, using the longest of the three)
        double eigenValue = computeSmallestEigenValue(m00, m01, m02, m11, m12, m22);
        // For an eigenvalue L, the rows of (M - L*I) are linearly dependent, so the cross product
        // of two rows lies along the eigenvector. This is row 0 x row 1.
        double x1 = m01 * m12 - m02 * (m11 - eigenValue);
        double x2 = m01 * m02 - m12 * (m00 - eigenValue);
        double x3 = (m00 - eigenValue) * (m11 - eigenValue) - m01 * m01;
        double lengthSq1 = x1 * x1 + x2 * x2 + x3 * x3;
        // Row 0 x row 2.
        double x = m01 * (m22 - eigenValue) - m02 * m12;
        double y = m02 * m02 - (m00 - eigenValue) * (m22 - eigenValue);
        double z = (m00 - eigenValue) * m12 - m02 * m01;
        double lengthSq2 = x * x + y * y + z * z;
        // Row 1 x row 2.
        double x4 = (m11 - eigenValue) * (m22 - eigenValue) - m12 * m12;
        double y4 = m12 * m02 - m01 * (m22 - eigenValue);
        double z4 = m01 * m12 - (m11 - eigenValue) * m02;
        double lengthSq3 = x4 * x4 + y4 * y4 + z4 * z4;

        // The longest product is kept because the shorter ones come from rows that are closer to
        // parallel. If all are zero, the direction is zero but true is still returned.
        if (lengthSq2 > lengthSq1) {
            x1 = x;
            x2 = y;
            x3 = z;
            lengthSq1 = lengthSq2;
        }
        if (lengthSq3 > lengthSq1) {
            x1 = x4;
            x2 = y4;
            x3 = z4;
        }

        // Set the found center and direction
        origin.setX(cX);
        origin.setY(cY);
        origin.setZ(cZ);
        direction.setX(x1);
        direction.setY(x2);
        direction.setZ(x3);
        // All ok
        return true;
    }


    // Given a list of points it returns the plane through its centroid
    // that best fits the points (null if less than 3 points)
    public static OPlane3D getOrthogonalPlane(List<HasXYZ> pntList) {
        // p1 receives the centroid and p2 the normal, and the plane is built from those two.
        OPoint3D p1 = OPoint3D.create();
        OPoint3D p2 = OPoint3D.create();
        if (getOrthogonalPlane(pntList,p1,p2)) {
            return OPlane3D.create(p1,p2);
        }
        else return null;
    }


    // Given the 6 different terms of a symetrical matrix located
    // in dimension 3 = 6 terms a-b-c-e-f-i generates its
    // smallest eigenvalue
    private static double computeSmallestEigenValue(double a,double b,double c,double e,double f,double i) {
        // Closed trigonometric form for a symmetric matrix [[a,b,c],[b,e,f],[c,f,i]]. q is the
        // trace / 3 and m scales (A - q*I) into B.
        double k = a + e + i;
        double d = b*b+c*c+f*f;
        double q = k/3.0;
        double l = (a-q)*(a-q)+(e-q)*(e-q)+(i-q)*(i-q)+2.0*(d);
        double m = Math.sqrt(l/6.0);
        double invM = 1.0 / m;
        // d0 = det(A - q*I), so p = det(B) and p/2 must lie in [-1,1].
        double d0 = ( a-q)*( (e-q)*(i-q)-f*f )-b*( b*(i-q)-f*c )+c*( b*f-(e-q)*c );
        double p = (invM*invM*invM)*d0;
        double phi;
        // Clamps p/2 against rounding so acos stays defined and phi stays in [0, pi/3].
        if (p/2 <= -1)
            phi = Math.PI/3.0;
        else if (p/2 >= 1)
            phi = 0;
        else
            phi = Math.acos(p/2.0)/3.0;
        // With phi in [0, pi/3], cos(phi + 2pi/3) is in [-1, -0.5], so this is the smallest root.
        // Example: diag(1,2,3) gives q = 2, m = 0.577, phi = pi/6, h1 = 2 - 1 = 1. When the matrix
        // is a multiple of the identity (all points equal), m is 0 and the result is NaN.
        double h1 = q+2.0*m*Math.cos(phi+(Math.PI*2.0/3.0));
        return h1;
    }


    // Main test method
    public static void main(String args[]) {
        // Create a sample plane
        OPoint3D p1 = new OPoint3D(10.23,0.55,-0.17,false);
        OPoint3D p2 = new OPoint3D(0.86,-20.45,0.9,false);
        OPoint3D p3 = new OPoint3D(-0.22,-.5,20.41,false);
        OPlane3D plane = new OPlane3D(p1,p2,p3);
        // Build some random points on this plane
        List<HasXYZ> pLList = new ArrayList<>();
        for (int i=0;i<100;i++) {
            // The 0 third offset keeps each generated point on the sample plane.
            double r1 = 10.0 * Math.random();
            double r2 = 10.0 * Math.random();
            double r3 = 0;
            OPoint3D pnt = OPoint3D.create();
            plane.getPlanePointTo(r1,r2,r3,pnt);
            pLList.add(pnt);
        }
        // Get the plane back
        plane = getOrthogonalPlane(pLList);
        // Check results
        System.out.println("D0 = " + plane.getDistance(p1));
        System.out.println("D1 = " + plane.getDistance(p2));
        System.out.println("D2 = " + plane.getDistance(p3));
        System.exit(0);
    }


}
