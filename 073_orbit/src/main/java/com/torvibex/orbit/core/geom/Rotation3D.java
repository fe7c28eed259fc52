/*
 * Stores a 3x3 matrix as nine row-major double fields and uses it to rotate points and coordinates
 * as column vectors (new = M · v). Static factories build the identity, a matrix from a
 * nine-element array or from three column vectors, rotations about the X, Y and Z axes from
 * degrees, a matrix from a quaternion and one about an arbitrary axis. mul, preMul and the swap
 * methods change the instance in place and return it so calls can be chained, while copy and
 * createInverse give new instances. getElementAt and setElementAt hold the single index mapping
 * (row * 3 + col) that the row/column accessors, getDistance and the swaps go through.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

public final class Rotation3D {

    /**
     * Conversion factors between radians and degrees; the angle arguments of the static helpers
     * below are in degrees.
     */
    public static final double RAD_TO_DEG = 180 / Math.PI;
    public static final double DEG_TO_RAD = Math.PI / 180;

    /**
     * Element mRC sits at row R, column C; its flat index is R * 3 + C, so m12 is index 5.
     */
    private double m00, m01, m02, m10, m11, m12, m20, m21, m22;

    /**
     * Arguments are taken in row-major order: the first three form the top row.
     */
    public Rotation3D(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
        this.m20 = m20;
        this.m21 = m21;
        this.m22 = m22;
    }

    /**
     * Identity matrix; rotating with it leaves a point unchanged.
     */
    public static Rotation3D create() {
        return new Rotation3D(1, 0, 0, 0, 1, 0, 0, 0, 1);
    }

    /**
     * Reads e[0..8] in row-major order, the same layout getElements returns, so the two
     * round-trip; an array shorter than nine throws ArrayIndexOutOfBoundsException.
     */
    public static Rotation3D createWithElements(double[] e) {
        return new Rotation3D(e[0], e[1], e[2], e[3], e[4], e[5], e[6], e[7], e[8]);
    }

    /**
     * u, v and w become the first, second and third columns, so the matrix maps (1,0,0) onto u,
     * (0,1,0) onto v and (0,0,1) onto w.
     */
    public static Rotation3D createWithUnits(OPoint3D u, OPoint3D v, OPoint3D w) {
        return new Rotation3D(u.getX(), v.getX(), w.getX(),
                u.getY(), v.getY(), w.getY(),
                u.getZ(), v.getZ(), w.getZ());
    }

    /**
     * Flat row-major lookup; any index outside 0..8 yields 0 instead of throwing.
     */
    public final double getElementAt(int index) {
        if (index == 0) {
            return m00;
        }
        if (index == 1) {
            return m01;
        }
        if (index == 2) {
            return m02;
        }
        if (index == 3) {
            return m10;
        }
        if (index == 4) {
            return m11;
        }
        if (index == 5) {
            return m12;
        }
        if (index == 6) {
            return m20;
        }
        if (index == 7) {
            return m21;
        }
        if (index == 8) {
            return m22;
        }
        return 0;
    }

    /**
     * Counterpart of getElementAt; an index outside 0..8 matches no branch and the call does
     * nothing.
     */
    public final void setElementAt(int index, double val) {
        if (index == 0) {
            this.m00 = val;
        }
        if (index == 1) {
            this.m01 = val;
        }
        if (index == 2) {
            this.m02 = val;
        }
        if (index == 3) {
            this.m10 = val;
        }
        if (index == 4) {
            this.m11 = val;
        }
        if (index == 5) {
            this.m12 = val;
        }
        if (index == 6) {
            this.m20 = val;
        }
        if (index == 7) {
            this.m21 = val;
        }
        if (index == 8) {
            this.m22 = val;
        }
    }

    /**
     * Row and column are not checked separately, only their combined index: (0, 3) gives index 3
     * and reads m10, while (3, 0) gives 9 and reads 0.
     */
    public final double getElement(int row, int col) {
        return this.getElementAt((row * 3) + col);
    }

    public final void setElement(int row, int col, double val) {
        this.setElementAt((row * 3) + col, val);
    }

    /**
     * Returns a fresh array on each call; writing to it does not change this matrix.
     */
    public final double[] getElements() {
        double[] e = new double[9];
        e[0] = m00;
        e[1] = m01;
        e[2] = m02;
        e[3] = m10;
        e[4] = m11;
        e[5] = m12;
        e[6] = m20;
        e[7] = m21;
        e[8] = m22;
        return e;
    }

    public final void setElements(double[] e) {
        m00 = e[0];
        m01 = e[1];
        m02 = e[2];
        m10 = e[3];
        m11 = e[4];
        m12 = e[5];
        m20 = e[6];
        m21 = e[7];
        m22 = e[8];
    }

    /**
     * Matching ignores case. Names starting with "pc" give a column and "pr" a row, "nc" and "nr"
     * the same vectors negated, with the trailing digit picking index 1..3; e.g. "PR2" gives (m10,
     * m11, m12) and "nc1" gives (-m00, -m10, -m20). Null or any other name gives null.
     */
    public final OPoint3D getNamedVector(String name) {
        if (name == null) {
            return null;
        }
        if (Strings.equalsIgnoreCase(name, "pc1")) {
            return new OPoint3D(getElement(0, 0), getElement(1, 0), getElement(2, 0), true);
        }
        if (Strings.equalsIgnoreCase(name, "pc2")) {
            return new OPoint3D(getElement(0, 1), getElement(1, 1), getElement(2, 1), true);
        }
        if (Strings.equalsIgnoreCase(name, "pc3")) {
            return new OPoint3D(getElement(0, 2), getElement(1, 2), getElement(2, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "pr1")) {
            return new OPoint3D(getElement(0, 0), getElement(0, 1), getElement(0, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "pr2")) {
            return new OPoint3D(getElement(1, 0), getElement(1, 1), getElement(1, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "pr3")) {
            return new OPoint3D(getElement(2, 0), getElement(2, 1), getElement(2, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "nc1")) {
            return new OPoint3D(-getElement(0, 0), -getElement(1, 0), -getElement(2, 0), true);
        }
        if (Strings.equalsIgnoreCase(name, "nc2")) {
            return new OPoint3D(-getElement(0, 1), -getElement(1, 1), -getElement(2, 1), true);
        }
        if (Strings.equalsIgnoreCase(name, "nc3")) {
            return new OPoint3D(-getElement(0, 2), -getElement(1, 2), -getElement(2, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "nr1")) {
            return new OPoint3D(-getElement(0, 0), -getElement(0, 1), -getElement(0, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "nr2")) {
            return new OPoint3D(-getElement(1, 0), -getElement(1, 1), -getElement(1, 2), true);
        }
        if (Strings.equalsIgnoreCase(name, "nr3")) {
            return new OPoint3D(-getElement(2, 0), -getElement(2, 1), -getElement(2, 2), true);
        }
        return null;
    }


    /**
     * Right-multiplies in place, this = this · r, so when the result rotates a point r acts first
     * and the old matrix second.
     */
    public final Rotation3D mul(Rotation3D r) {
        // All nine sums go into locals before any field is overwritten; writing fields as they are
        // computed would feed half-updated values into later sums, and the buffering also keeps
        // m.mul(m) correct when r is this instance.
        double n00, n01, n02, n10, n11, n12, n20, n21, n22;
        n00 = (m00 * r.m00) + (m01 * r.m10) + (m02 * r.m20);
        n01 = (m00 * r.m01) + (m01 * r.m11) + (m02 * r.m21);
        n02 = (m00 * r.m02) + (m01 * r.m12) + (m02 * r.m22);
        n10 = (m10 * r.m00) + (m11 * r.m10) + (m12 * r.m20);
        n11 = (m10 * r.m01) + (m11 * r.m11) + (m12 * r.m21);
        n12 = (m10 * r.m02) + (m11 * r.m12) + (m12 * r.m22);
        n20 = (m20 * r.m00) + (m21 * r.m10) + (m22 * r.m20);
        n21 = (m20 * r.m01) + (m21 * r.m11) + (m22 * r.m21);
        n22 = (m20 * r.m02) + (m21 * r.m12) + (m22 * r.m22);
        m00 = n00;
        m01 = n01;
        m02 = n02;
        m10 = n10;
        m11 = n11;
        m12 = n12;
        m20 = n20;
        m21 = n21;
        m22 = n22;
        return this;
    }

    /**
     * Left-multiplies in place, this = r · this, so r is applied after the old matrix; the same
     * buffering as in mul keeps r == this correct.
     */
    public final Rotation3D preMul(Rotation3D r) {
        double n00, n01, n02, n10, n11, n12, n20, n21, n22;
        n00 = (r.m00 * m00) + (r.m01 * m10) + (r.m02 * m20);
        n01 = (r.m00 * m01) + (r.m01 * m11) + (r.m02 * m21);
        n02 = (r.m00 * m02) + (r.m01 * m12) + (r.m02 * m22);
        n10 = (r.m10 * m00) + (r.m11 * m10) + (r.m12 * m20);
        n11 = (r.m10 * m01) + (r.m11 * m11) + (r.m12 * m21);
        n12 = (r.m10 * m02) + (r.m11 * m12) + (r.m12 * m22);
        n20 = (r.m20 * m00) + (r.m21 * m10) + (r.m22 * m20);
        n21 = (r.m20 * m01) + (r.m21 * m11) + (r.m22 * m21);
        n22 = (r.m20 * m02) + (r.m21 * m12) + (r.m22 * m22);
        m00 = n00;
        m01 = n01;
        m02 = n02;
        m10 = n10;
        m11 = n11;
        m12 = n12;
        m20 = n20;
        m21 = n21;
        m22 = n22;
        return this;
    }

    /**
     * Returns the transpose as a new matrix; it equals the inverse only when the rows are
     * orthonormal, as for a pure rotation.
     */
    public final Rotation3D createInverse() {
        return new Rotation3D(m00, m10, m20, m01, m11, m21, m02, m12, m22);
    }

    /**
     * x, y and z are all computed before setXYZ writes them, which lets src and dst be the same
     * point, as rotate relies on.
     */
    public final void rotateTo(OPoint3D src, OPoint3D dst) {
        double x = (m00 * src.getX()) + (m01 * src.getY()) + (m02 * src.getZ());
        double y = (m10 * src.getX()) + (m11 * src.getY()) + (m12 * src.getZ());
        double z = (m20 * src.getX()) + (m21 * src.getY()) + (m22 * src.getZ());
        dst.setXYZ(x, y, z);
    }

    public final void rotate(OPoint3D p) {
        rotateTo(p, p);
    }

    public final OPoint3D rotate2M(OPoint3D p) {
        double x = (m00 * p.getX()) + (m01 * p.getY()) + (m02 * p.getZ());
        double y = (m10 * p.getX()) + (m11 * p.getY()) + (m12 * p.getZ());
        double z = (m20 * p.getX()) + (m21 * p.getY()) + (m22 * p.getZ());
        return new OPoint3D(x, y, z, true);
    }

    /**
     * Same product as rotate2M; the only difference is the flag false passed to the OPoint3D
     * constructor.
     */
    public final OPoint3D rotate2I(OPoint3D p) {
        double x = (m00 * p.getX()) + (m01 * p.getY()) + (m02 * p.getZ());
        double y = (m10 * p.getX()) + (m11 * p.getY()) + (m12 * p.getZ());
        double z = (m20 * p.getX()) + (m21 * p.getY()) + (m22 * p.getZ());
        return new OPoint3D(x, y, z, false);
    }

    /**
     * All three results are computed before the first setter runs; setting x first would change
     * src.getX() for the y and z rows when src and dst are the same object, as in
     * rotateCoordinate.
     */
    public final void rotateCoordinateTo(Coord3dDouble src, Coord3dDouble dst) {
        double x = (m00 * src.getX()) + (m01 * src.getY()) + (m02 * src.getZ());
        double y = (m10 * src.getX()) + (m11 * src.getY()) + (m12 * src.getZ());
        double z = (m20 * src.getX()) + (m21 * src.getY()) + (m22 * src.getZ());
        dst.setX(x);
        dst.setY(y);
        dst.setZ(z);
    }

    public final void rotateCoordinate(Coord3dDouble p) {
        rotateCoordinateTo(p, p);
    }

    /**
     * Leaves p unchanged and writes the result into a new coordinate.
     */
    public final Coord3dDouble rotateCoordinate2(Coord3dDouble p) {
        Coord3dDouble ret = new Coord3dDouble(0, 0, 0);
        rotateCoordinateTo(p, ret);
        return ret;
    }

    /**
     * Prints one matrix row per message in bracketed nested-list form.
     */
    public final void print() {
        Message.print("Rotation3D", "[[" + m00 + "," + m01 + "," + m02 + "],");
        Message.print("Rotation3D", " [" + m10 + "," + m11 + "," + m12 + "],");
        Message.print("Rotation3D", " [" + m20 + "," + m21 + "," + m22 + "]]");
    }

    /**
     * Angle in degrees. The listed angles return exact values because Math.cos(90 * DEG_TO_RAD) is
     * about 6.1e-17 rather than 0; the checks use exact equality, so 90.0000001 or -270 still go
     * through Math.cos.
     */
    public static double cos(final double angle) {
        if (angle == 0) {
            return 1;
        }
        if (angle == 360) {
            return 1;
        }
        if (angle == 180) {
            return -1;
        }
        if (angle == -180) {
            return -1;
        }
        if (angle == 90) {
            return 0;
        }
        if (angle == -90) {
            return 0;
        }
        if (angle == 270) {
            return 0;
        }
        return Math.cos(angle * DEG_TO_RAD);
    }

    /**
     * Same exact-value shortcut as cos, for 0, ±90, ±180, 270 and 360 degrees; any other value
     * goes through Math.sin.
     */
    public static double sin(final double angle) {
        if (angle == 90) {
            return 1;
        }
        if (angle == -90) {
            return -1;
        }
        if (angle == 270) {
            return -1;
        }
        if (angle == 0) {
            return 0;
        }
        if (angle == 360) {
            return 0;
        }
        if (angle == 180) {
            return 0;
        }
        if (angle == -180) {
            return 0;
        }
        return Math.sin(angle * DEG_TO_RAD);
    }

    /**
     * Builds [[1,0,0],[0,c,-s],[0,s,c]]; with angle 90 the vector (0,1,0) maps to (0,0,1).
     */
    public static Rotation3D getRotationX(double angle) {
        Rotation3D m;
        m = Rotation3D.create();
        m.m11 = cos(angle);
        m.m21 = sin(angle);
        m.m12 = -m.m21;
        m.m22 = m.m11;
        m.m00 = 1;
        return m;
    }

    /**
     * Applies the same rotation as getRotationX directly to p without building a matrix; an angle
     * of exactly 0 returns at once and leaves p untouched.
     */
    public static void rotateX(OPoint3D p, double angle) {
        if (angle == 0) {
            return;
        }
        double c = cos(angle);
        double s = sin(angle);
        double y = (c * p.getY()) - (s * p.getZ());
        double z = (s * p.getY()) + (c * p.getZ());
        p.setXYZ(p.getX(), y, z);
    }

    /**
     * The angle is negated before the sines are placed, which yields [[c,0,s],[0,1,0],[-s,0,c]]
     * for the given angle; e.g. 90 becomes -90, sin gives -1, so m02 = 1 and m20 = -1, and (1,0,0)
     * maps to (0,0,-1).
     */
    public static Rotation3D getRotationY(double angle) {
        Rotation3D m;
        angle = -angle;
        m = Rotation3D.create();
        m.m00 = cos(angle);
        m.m20 = sin(angle);
        m.m02 = -m.m20;
        m.m22 = m.m00;
        m.m11 = 1;
        return m;
    }

    /**
     * Same negation as getRotationY so the in-place result matches that matrix: with 90 degrees, c
     * = 0 and s = -1, giving x' = z and z' = -x.
     */
    public static void rotateY(OPoint3D p, double angle) {
        if (angle == 0) {
            return;
        }
        angle = -angle;
        double c = cos(angle);
        double s = sin(angle);
        double x = (c * p.getX()) - (s * p.getZ());
        double z = (s * p.getX()) + (c * p.getZ());
        p.setXYZ(x, p.getY(), z);
    }

    /**
     * Builds [[c,-s,0],[s,c,0],[0,0,1]]; with 90 degrees (1,0,0) maps to (0,1,0).
     */
    public static Rotation3D getRotationZ(double angle) {
        Rotation3D m;
        m = Rotation3D.create();
        m.m00 = cos(angle);
        m.m10 = sin(angle);
        m.m01 = -m.m10;
        m.m11 = m.m00;
        m.m22 = 1;
        return m;
    }

    /**
     * In-place counterpart of getRotationZ; an angle of exactly 0 returns early.
     */
    public static void rotateZ(OPoint3D p, double angle) {
        if (angle == 0) {
            return;
        }
        double c = cos(angle);
        double s = sin(angle);
        double x = (c * p.getX()) - (s * p.getY());
        double y = (s * p.getX()) + (c * p.getY());
        p.setXYZ(x, y, p.getZ());
    }

    /**
     * A difference exactly equal to tolerance still counts as equal, since only a larger one
     * returns false.
     */
    public final boolean isEqual(Rotation3D ref, double tolerance) {
        double[] e = getElements();
        double[] e2 = ref.getElements();
        for (int i = 0; i < 9; i++) {
            if (Math.abs(e[i] - e2[i]) > tolerance) {
                return false;
            }
        }
        return true;
    }

    /**
     * Root mean square of the nine element differences: identity against an all-zero matrix sums
     * to 3, divided by 9 and square-rooted gives about 0.577.
     */
    public static double getDistance(Rotation3D a, Rotation3D b) {
        double s = 0;
        for (int i = 0; i < 9; i++) {
            s += Numbers.square(a.getElementAt(i) - b.getElementAt(i));
        }
        s /= 9;
        return Math.sqrt(s);
    }

    public final Rotation3D copy() {
        return new Rotation3D(m00, m01, m02, m10, m11, m12, m20, m21, m22);
    }

    /**
     * Copies the nine elements into rows and columns 0..2 of a new Transform3D; its other elements
     * keep whatever its constructor set.
     */
    public final Transform3D getTransform3D() {
        Transform3D t = new Transform3D();
        t.setElement(0, 0, getElement(0, 0));
        t.setElement(0, 1, getElement(0, 1));
        t.setElement(0, 2, getElement(0, 2));
        t.setElement(1, 0, getElement(1, 0));
        t.setElement(1, 1, getElement(1, 1));
        t.setElement(1, 2, getElement(1, 2));
        t.setElement(2, 0, getElement(2, 0));
        t.setElement(2, 1, getElement(2, 1));
        t.setElement(2, 2, getElement(2, 2));
        return t;
    }

    /**
     * The translation goes into row 3, columns 0..2, beside the copied 3x3 block.
     */
    public final Transform3D createTransform3D(OPoint3D t) {
        Transform3D ret = getTransform3D();
        ret.setElement(3, 0, t.getX());
        ret.setElement(3, 1, t.getY());
        ret.setElement(3, 2, t.getZ());
        return ret;
    }

    /**
     * Swaps two columns in place through the temporary a; equal indices leave the matrix
     * unchanged.
     */
    public final Rotation3D swapColumns(int col1, int col2) {
        for (int i = 0; i < 3; i++) {
            double a = getElement(i, col1);
            setElement(i, col1, getElement(i, col2));
            setElement(i, col2, a);
        }
        return this;
    }

    public final Rotation3D swapRows(int row1, int row2) {
        for (int i = 0; i < 3; i++) {
            double a = getElement(row1, i);
            setElement(row1, i, getElement(row2, i));
            setElement(row2, i, a);
        }
        return this;
    }

    /**
     * Swapping column 1 with 2 and then row 1 with 2 exchanges the Y and Z roles on both input and
     * output; getRotationZ's [[c,-s,0],[s,c,0],[0,0,1]] becomes [[c,0,-s],[0,1,0],[s,0,c]].
     */
    public final Rotation3D swapYZ() {
        return swapColumns(1, 2).swapRows(1, 2);
    }

    /**
     * In the formula qx takes the scalar role and qy, qz, qw the x, y, z vector roles, so (1, 0,
     * 0, 0) gives the identity. A squared norm more than 1e-3 away from 1 only logs a warning; the
     * matrix is still built from the unnormalised values.
     */
    public static Rotation3D fromQuaternion(double qx, double qy, double qz, double qw) {
        double l = (qx * qx) + (qy * qy) + (qz * qz) + (qw * qw);
        if (Math.abs(l - 1) > 1E-3) {
            Message.printWarning("Rotation3D", "Non-unit quaternion: " + qx + "," + qy + "," + qz + "," + qw);
        }
        return new Rotation3D((qx * qx) + (qy * qy) - (qz * qz) - (qw * qw), (qy * 2 * qz) - (qx * 2 * qw), (qy * 2 * qw) + (qx * 2 * qz),
                (qy * 2 * qz) + (qx * 2 * qw), (qx * qx) - (qy * qy) + (qz * qz) - (qw * qw), (qz * 2 * qw) - (qx * 2 * qy),
                (qy * 2 * qw) - (qx * 2 * qz), (qz * 2 * qw) + (qx * 2 * qy), (qx * qx) - (qy * qy) - (qz * qz) + (qw * qw));
    }

    /**
     * Return rotation matrix used to rotate a vector around the specified axis
     * @param p Axis used to perform a rotation
     * @param main_angle Rotation angle, in degrees
     * @return 3x3 Rotation matrix
     */
    public static Rotation3D createAxisRotation(OPoint3D p, double main_angle) {
        // The axis is scaled to unit length because the formula below assumes x² + y² + z² = 1.
        p = p.setLength(1);
        double x = p.getX();
        double y = p.getY();
        double z = p.getZ();
        // Uses Math.sin and Math.cos directly, not the exact-angle helpers, so a 90-degree turn
        // leaves entries near 1e-16 instead of exact zeros. The matrix is Rodrigues' rotation
        // formula; axis (0,0,1) at 90 degrees gives getRotationZ(90) up to those tiny terms.
        double s = Math.sin(main_angle / 180 * Math.PI);
        double c = Math.cos(main_angle / 180 * Math.PI);
        return new Rotation3D(c + x * x * (1 - c), x * y * (1 - c) - z * s, x * z * (1 - c) + y * s,
                y * x * (1 - c) + z * s, c + y * y * (1 - c), y * z * (1 - c) - x * s,
                z * x * (1 - c) - y * s, z * y * (1 - c) + x * s, c + z * z * (1 - c));
    }


    @Override
    public final String toString() {
        // One-line form listing all nine elements in row-major order.
        return "[Rotation3D:" + m00 + "," + m01 + "," + m02 + "," + m10 + "," + m11 + "," + m12 + "," + m20 + "," + m21 + "," + m22 + "]";
    }
}
