package com.torvibex.orbit.core.geom;

import java.util.ArrayList;

/**
 * Utility that calculates the regression line.
 * This is use to get some interesting factors on a pile of OPoint3D.
 * 
 */
public final class LineFinder
{

    /**
     * Private constructor.
     */
    private LineFinder()
    {
    }

    /**
     * Get the line that describes some given data.
     * 
     * @param vertex The data to set.
     * @param npoints The number of data in vertex
     * @param l [out] Where to set the line.
     */
    public static void getLine(ArrayList<OPoint3D> vertex, int npoints, OLine3D l)
    {
        // At least two points are needed. vertex must also hold npoints entries or ArrayList.get
        // throws; only the first npoints entries are used.
        if (npoints < 2)
        {
            throw new IllegalArgumentException("LineFinder : Too few points (" + npoints
                    + ") for regression line");
        }

        double sx = 0.0, sy = 0.0, sz = 0.0, sx2 = 0.0, sy2 = 0.0, sz2 = 0.0, sxy = 0.0, sxz = 0.0, syz = 0.0;

        for (int i = 0; i < npoints; i++)
        {
            OPoint3D v = vertex.get(i);
            sx += v.getX();
            sy += v.getY();
            sz += v.getZ();
            sx2 += v.getX() * v.getX();
            sy2 += v.getY() * v.getY();
            sz2 += v.getZ() * v.getZ();
            sxy += v.getX() * v.getY();
            sxz += v.getX() * v.getZ();
            syz += v.getY() * v.getZ();
        }

        double mx = sx / npoints;
        double my = sy / npoints;
        double mz = sz / npoints;

        double a, b, c;
        {
            // Second moments, then population variances and covariances (divided by npoints, not
            // npoints - 1).
            double mx2 = sx2 / npoints;
            double my2 = sy2 / npoints;
            double mz2 = sz2 / npoints;
            double mxy = sxy / npoints;
            double mxz = sxz / npoints;
            double myz = syz / npoints;
            double ax = mx2 - mx * mx;
            double ay = my2 - my * my;
            double az = mz2 - mz * mz;
            double axy = mxy - mx * my;
            double axz = mxz - mx * mz;
            double ayz = myz - my * mz;

            // Angle that rotates the XY plane so the X-Y covariance term vanishes; the terms below
            // are expressed in that rotated frame.
            double theta = 0.5 * Math.atan2(2.0 * axy, ax - ay);
            double ct = Math.cos(theta);
            double st = Math.sin(theta);
            double ax2 = (ay + az) * ct * ct + (ax + az) * st * st - 2.0 * axy * st
                    * ct;
            double ay2 = (ay + az) * st * st + (ax + az) * ct * ct + 2.0 * axy * st
                    * ct;
            double axz2 = axz * ct + ayz * st;
            double ayz2 = -axz * st + ayz * ct;

            // a, b and c are the coefficients of the cubic r^3 + a r^2 + b r + c = 0. They are
            // reused below for the first point's coordinates.
            a = -(ax + ay) - ax2 - ay2;
            b = (ax + ay) * ax2 + (ax + ay) * ay2 + ax2 * ay2 - ayz2 * ayz2 - axz2
                    * axz2;
            c = ayz2 * ayz2 * ax2 + axz2 * axz2 * ay2 - (ax + ay) * ax2 * ay2;

            // Depressed cubic form. A non-negative discriminant means one real root, found with
            // Cardano's formula.
            double p = b - (a * a) / 3.0;
            double q = (2.0 * (a * a * a)) / 27.0 - (a * b) / 3.0 + c;

            double r;
            if ((q * q) / 4.0 + (p * p * p) / 27.0 >= 0.0)
            {
                r = -a / 3.0 + Math.cbrt(-q / 2.0 + Math.sqrt((q * q) / 4.0 + (p * p * p)
                        / 27.0)) + Math.cbrt(-q / 2.0 - Math.sqrt((q * q) / 4.0 + (p * p
                        * p) / 27.0));
            }
            else
            {
                // negative discriminant
                double amp = Math.sqrt(-(p * p * p) / 27.0);
                // Three real roots from the trigonometric form; the smallest of them is kept.
                double phi = Math.acos(-q / (2.0 * amp));
                double r0 = -a / 3.0 + 2.0 * Math.cbrt(amp) * Math.cos(phi / 3.0);
                double r1 = -a / 3.0 + 2.0 * Math.cbrt(amp) * Math.cos((phi + 2.0
                        * Math.PI) / 3.0);
                double r2 = -a / 3.0 + 2.0 * Math.cbrt(amp) * Math.cos((phi + 4.0
                        * Math.PI) / 3.0);
                r = Math.min(r0, Math.min(r1, r2));
            }

            // If r equals ax2 or ay2, these divisions give an infinite or NaN value, which then
            // reaches the line point.
            double u = -axz2 / (ax2 - r) * ct + ayz2 / (ay2 - r) * st;
            double v = -axz2 / (ax2 - r) * st - ayz2 / (ay2 - r) * ct;

            // Coordinates of the first point of the line, built from the mean point and the
            // direction terms u and v.
            a = 1.0 / (1.0 + u * u + v * v) * ((1.0 + v * v) * mx - u * v * my + u * mz);
            b = 1.0 / (1.0 + u * u + v * v) * (-u * v * mx + (1.0 + u * u) * my + v * mz);
            c = 1.0 / (1.0 + u * u + v * v) * (u * mx + v * my + (u * u + v * v) * mz);
        }

        // set the first point
        l.getPoint0().setXYZ(a, b, c);

        // the second point is the mean point
        l.getPoint1().setXYZ(mx, my, mz);
    }

    /**
     * Get the line that describes some given data.
     * 
     * @param vertex The data to set.
     * @return the line.
     */
    static public OLine3D getLine(ArrayList<OPoint3D> vertex)
    {
        OLine3D l = OLine3D.create();
        // Uses every point in the list. Fewer than two points throw IllegalArgumentException.
        getLine(vertex, vertex.size(), l);
        return l;
    }

    /**
     * Get the square error of a line using a basic least squares model.
     * 
     * @param vertex The data to check.
     * @param l The line to calculate against.
     * @return The error.
     */
    static public double getError(ArrayList<OPoint3D> vertex, OLine3D l)
    {
        OPoint3D proj = OPoint3D.create();
        // Sum of squared distances from each point to its projection on l. An empty list gives 0.
        double d2sum = 0.0;

        for (OPoint3D v : vertex)
        {
            l.getPointTo(l.getProjection(v), proj);
            d2sum += proj.getSquaredDistance(v);
        }

        return d2sum;
    }

    /**
     * Test the LineFinder.
     * 
     * @param args No argument needed.
     */
    public static void main(String[] args)
    {
        ArrayList<OPoint3D> vertex = new ArrayList<OPoint3D>();
            vertex.add(new OPoint3D(33.44, 12.63, 0.314, false));
            vertex.add(new OPoint3D(28.58, 10.23, 2.729, false));
            vertex.add(new OPoint3D(30.74, 11.37, 1.618, false));
            vertex.add(new OPoint3D(32.35, 12.09, 0.820, false));
            vertex.add(new OPoint3D(17.09, 4.55, 8.409, false));
            vertex.add(new OPoint3D(15.63, 3.88, 9.173, false));
            vertex.add(new OPoint3D(27.48, 9.79, 3.279, false));
            vertex.add(new OPoint3D(19.60, 5.75, 7.180, false));
            vertex.add(new OPoint3D(27.40, 9.65, 3.295, false));
            vertex.add(new OPoint3D(17.44, 4.74, 8.257, false));
        OLine3D line = LineFinder.getLine(vertex);

        double d2sum = getError(vertex, line);
        System.out.println("d2sum = " + d2sum);
        System.exit(0);
    }

}
