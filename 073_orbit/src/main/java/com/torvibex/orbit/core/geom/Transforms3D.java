/*
 * Fits a 3D transformation that maps each source coordinate onto the target coordinate at the same
 * list index. The choices are pure translations, a general 3x4 affine map, or a similarity or
 * rotation-only map in the xy plane with a z offset. Each fit method checks equal list sizes and a
 * minimum pair count, writes rows of a design matrix A and right-hand column L, solves them with
 * DoubleLeastSquares.calc, and copies the unknowns from U into a Transform3D. find selects a
 * method by case-insensitive name, and getError and getMeanSquareError measure the residuals of a
 * given Transform3D. findOrthonormalXY builds on findOrthogonalXY and rescales its result; no
 * method keeps state between calls.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;
import com.torvibex.toolx.math.DoubleLeastSquaresParameters;

import java.util.List;

/**
 * Static utilities to compute transformations using cross-matching
 * coordinates.
 *
 * @see Transform3D
 */
public final class Transforms3D {
    /**
     * Names accepted by find, compared regardless of case. Each one selects the fit method whose
     * name ends in the same suffix.
     */
    public static final String METHOD_TRANSLATE_XYZ = "translateXYZ";
    public static final String METHOD_TRANSLATE_XY = "translateXY";
    public static final String METHOD_TRANSLATE_Z = "translateZ";
    public static final String METHOD_GENERIC = "generic";
    public static final String METHOD_ORTHOGONAL_XY = "orthogonalXY";
    public static final String METHOD_ORTHONORMAL_XY = "orthonormalXY";

    /**
     * No instances are made; the class offers only static methods.
     */
    private Transforms3D() {
    }

    /**
     * Fits tx, ty and tz from per-axis differences. Each pair gives three rows, each with a single
     * 1 in its own axis column and the coordinate difference in L. Sources (0,0,0) and (1,1,1)
     * with targets (2,0,5) and (3,1,6) both differ by (2,0,5), so the result is that translation.
     */
    public static Transform3D findTranslationXYZ(List<Coordinate> source,
                                                 List<Coordinate> target) {

        if (source.size() != target.size())
            throw new RuntimeException("Transforms3D : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // One pair gives three rows for the three unknowns; an empty list is rejected.
        if (source.size() <= 0)
            throw new RuntimeException("Transforms3D : At least one match is " +
                                       "needed to calculate a translation");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        // Three unknowns and three rows per pair. Rows 3i, 3i+1 and 3i+2 are the x, y and z
        // equations of pair i.
        params.reset(3, source.size() * 3);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate cs = source.get(i);
            Coordinate ct = target.get(i);

            int offset = i * 3;

            // A
            A.setElement(offset, 0, 1.0);
            A.setElement(offset, 1, 0.0);
            A.setElement(offset, 2, 0.0);

            A.setElement(offset + 1, 0, 0.0);
            A.setElement(offset + 1, 1, 1.0);
            A.setElement(offset + 1, 2, 0.0);

            A.setElement(offset + 2, 0, 0.0);
            A.setElement(offset + 2, 1, 0.0);
            A.setElement(offset + 2, 2, 1.0);

            //L
            L.setElement(offset, 0, ct.getX() - cs.getX());
            L.setElement(offset + 1, 0, ct.getY() - cs.getY());
            L.setElement(offset + 2, 0, ct.getZ() - cs.getZ());
        }

        // After calc, U holds tx, ty and tz in rows 0, 1 and 2, matching the columns of A.
        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double tx = U.getElement(0, 0);
        double ty = U.getElement(1, 0);
        double tz = U.getElement(2, 0);

        return Transform3D.createTranslation(tx, ty, tz);
    }

    /**
     * Same scheme limited to x and y. z values are never read, the system has two rows per pair,
     * and the returned translation has tz = 0.
     */
    public static Transform3D findTranslationXY(List<Coordinate> source,
                                                List<Coordinate> target) {

        if (source.size() != target.size())
            throw new RuntimeException("Transforms3D : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        if (source.size() <= 0)
            throw new RuntimeException("Transforms3D : At least one match is " +
                                       "needed to calculate a translation");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        params.reset(2, source.size() * 2);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate cs = source.get(i);
            Coordinate ct = target.get(i);

            // Rows 2i and 2i+1 are pair i's x and y equations.
            int offset = i * 2;

            // A
            A.setElement(offset, 0, 1.0);
            A.setElement(offset, 1, 0.0);

            A.setElement(offset + 1, 0, 0.0);
            A.setElement(offset + 1, 1, 1.0);

            //L
            L.setElement(offset, 0, ct.getX() - cs.getX());
            L.setElement(offset + 1, 0, ct.getY() - cs.getY());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double tx = U.getElement(0, 0);
        double ty = U.getElement(1, 0);

        return Transform3D.createTranslation(tx, ty, 0.0);
    }

    /**
     * Fits only a z offset, using one row per pair with coefficient 1 and L = zt - zs. The result
     * leaves x and y unchanged (tx = ty = 0). Sources at z 1 and 2 with targets at z 4 and 5 give
     * tz = 3.
     */
    public static Transform3D findTranslationZ(List<Coordinate> source,
                                               List<Coordinate> target) {

        if (source.size() != target.size())
            throw new RuntimeException("Transforms3D : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        if (source.size() <= 0)
            throw new RuntimeException("Transforms3D : At least one match is " +
                                       "needed to calculate a translation");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        // One unknown and exactly one row per pair, so below the row index is the pair index
        // itself.
        params.reset(1, source.size());
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate cs = source.get(i);
            Coordinate ct = target.get(i);

            int offset = i;
            // A
            A.setElement(offset, 0, 1.0);

            //L
            L.setElement(offset, 0, ct.getZ() - cs.getZ());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double tz = U.getElement(0, 0);

        return Transform3D.createTranslation(0.0, 0.0, tz);
    }

    /**
     * Fits all twelve entries of the upper 3x4 part of the transform: xt = m00*xs + m01*ys +
     * m02*zs + m03, with y using columns 4 to 7 and z columns 8 to 11 in the same way. Each
     * coordinate equation has its own four coefficients, so 3D rotation, scaling and shear can all
     * be expressed.
     */
    public static Transform3D findGeneric(List<Coordinate> source,
                                          List<Coordinate> target) {

        if (source.size() != target.size())
            throw new RuntimeException("Transforms3D : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // Twelve unknowns need twelve rows, and four pairs give exactly that.
        if (source.size() < 4)
            throw new RuntimeException(
                    "Transforms3D : At least four matches are needed " +
                    "to calculate an affine transform");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        params.reset(12, source.size() * 3);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate cs = source.get(i);
            Coordinate ct = target.get(i);

            // Rows 3i, 3i+1 and 3i+2 hold pair i's x, y and z equations, and each row writes only
            // its own block of four columns.
            int offset = i * 3;

            // A
            A.setElement(offset, 0, cs.getX());
            A.setElement(offset, 1, cs.getY());
            A.setElement(offset, 2, cs.getZ());
            A.setElement(offset, 3, 1.0);

            A.setElement(offset + 1, 4, cs.getX());
            A.setElement(offset + 1, 5, cs.getY());
            A.setElement(offset + 1, 6, cs.getZ());
            A.setElement(offset + 1, 7, 1.0);

            A.setElement(offset + 2, 8, cs.getX());
            A.setElement(offset + 2, 9, cs.getY());
            A.setElement(offset + 2, 10, cs.getZ());
            A.setElement(offset + 2, 11, 1.0);

            // L
            L.setElement(offset, 0, ct.getX());
            L.setElement(offset + 1, 0, ct.getY());
            L.setElement(offset + 2, 0, ct.getZ());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        // U is copied in row-major order: unknowns 0 to 3 become matrix row 0, unknowns 4 to 7 row
        // 1, and unknowns 8 to 11 row 2.
        Transform3D matrix = new Transform3D();
        matrix.setElement(0, 0, U.getElement(0, 0));
        matrix.setElement(0, 1, U.getElement(1, 0));
        matrix.setElement(0, 2, U.getElement(2, 0));
        matrix.setElement(0, 3, U.getElement(3, 0));
        matrix.setElement(1, 0, U.getElement(4, 0));
        matrix.setElement(1, 1, U.getElement(5, 0));
        matrix.setElement(1, 2, U.getElement(6, 0));
        matrix.setElement(1, 3, U.getElement(7, 0));
        matrix.setElement(2, 0, U.getElement(8, 0));
        matrix.setElement(2, 1, U.getElement(9, 0));
        matrix.setElement(2, 2, U.getElement(10, 0));
        matrix.setElement(2, 3, U.getElement(11, 0));

        return matrix;
    }

    /**
     * Fits a similarity in the xy plane plus a separate z offset: xt = a*xs - b*ys + tx, yt = b*xs
     * + a*ys + ty and zt = zs + tz. The unknowns are ordered a, b, tx, ty, tz. Because zs always
     * carries a coefficient of 1, z is only shifted, never scaled or mixed with x and y.
     */
    public static Transform3D findOrthogonalXY(List<Coordinate> source,
                                               List<Coordinate> target) {

        if (source.size() != target.size())
            throw new RuntimeException("Transforms3D : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // Five unknowns; three pairs give nine rows, and this count is required before solving.
        if (source.size() < 3)
            throw new RuntimeException(
                    "Transforms3D : At least three matches are needed " +
                    "to calculate an orthogonal-xy transform");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        params.reset(5, source.size() * 3);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate cs = source.get(i);
            Coordinate ct = target.get(i);

            // Three rows per pair. The x and y rows use only columns 0 to 3 and the z row only
            // column 4, so the z offset is fitted independently of the planar part.
            int offset = i * 3;

            // A

            A.setElement(offset, 0, cs.getX());
            A.setElement(offset, 1, -cs.getY());
            A.setElement(offset, 2, 1.0);
            A.setElement(offset, 3, 0.0);
            A.setElement(offset, 4, 0.0);


            A.setElement(offset + 1, 0, cs.getY());
            A.setElement(offset + 1, 1, cs.getX());
            A.setElement(offset + 1, 2, 0.0);
            A.setElement(offset + 1, 3, 1.0);
            A.setElement(offset + 1, 4, 0.0);

            A.setElement(offset + 2, 0, 0.0);
            A.setElement(offset + 2, 1, 0.0);
            A.setElement(offset + 2, 2, 0.0);
            A.setElement(offset + 2, 3, 0.0);
            A.setElement(offset + 2, 4, 1.0);

            // L

            L.setElement(offset, 0, ct.getX());
            L.setElement(offset + 1, 0, ct.getY());
            // The z row's right side is the difference zt - zs, because the model leaves zs
            // unscaled and fits only its offset.
            L.setElement(offset + 2, 0, ct.getZ() - cs.getZ());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double a = U.getElement(0, 0);
        double b = U.getElement(1, 0);
        double tx = U.getElement(2, 0);
        double ty = U.getElement(3, 0);
        double tz = U.getElement(4, 0);

        // Rows 0 and 1 form [[a, -b], [b, a]] with tx and ty in column 3, and row 2 is (0, 0, 1,
        // tz), so z passes through shifted by tz. For a = 0 and b = 1, the point (1, 0, z) maps to
        // (tx, 1 + ty, z + tz).
        Transform3D matrix = new Transform3D();
        matrix.setElement(0, 0, a);
        matrix.setElement(0, 1, -b);
        matrix.setElement(0, 2, 0.0);
        matrix.setElement(0, 3, tx);
        matrix.setElement(1, 0, b);
        matrix.setElement(1, 1, a);
        matrix.setElement(1, 2, 0.0);
        matrix.setElement(1, 3, ty);
        matrix.setElement(2, 0, 0.0);
        matrix.setElement(2, 1, 0.0);
        matrix.setElement(2, 2, 1.0);
        matrix.setElement(2, 3, tz);

        return matrix;
    }

    /**
     * Takes the orthogonal-xy fit and divides a and b by sqrt(a*a + b*b), leaving a pure rotation
     * in xy. tx, ty and tz keep the values fitted together with the unscaled a and b. For a = 0
     * and b = 2 the norm is 2, giving a = 0 and b = 1. The three-pair minimum comes from
     * findOrthogonalXY.
     */
    public static Transform3D findOrthonormalXY(List<Coordinate> source,
                                                List<Coordinate> target) {
        Transform3D matrix = findOrthogonalXY(source, target);

        double a = matrix.getElement(0, 0);
        double b = matrix.getElement(1, 0);

        // If the fit yields a = b = 0, the norm is 0 and both divisions give NaN.
        double norm = Math.sqrt(a * a + b * b);

        a /= norm;
        b /= norm;

        // Both entries of each row are rewritten so the block keeps the [[a, -b], [b, a]] form.
        matrix.setElement(0, 0, a);
        matrix.setElement(0, 1, -b);

        matrix.setElement(1, 0, b);
        matrix.setElement(1, 1, a);

        return matrix;

    }

    /**
     * Dispatches over the six names regardless of case. A null method throws NullPointerException
     * at the first equalsIgnoreCase call.
     */
    public static Transform3D find(String method, List<Coordinate> source,
                                   List<Coordinate> target) {
        Message.print("Transforms3D", "Finding transformation for " +
                                      source.size() + " points with method '" +
                                      method + "'");

        if (method.equalsIgnoreCase(METHOD_TRANSLATE_XYZ))
            return findTranslationXYZ(source, target);
        else {
            if (method.equalsIgnoreCase(METHOD_TRANSLATE_XY)) {
                return findTranslationXY(source, target);
            } else {
                if (method.equalsIgnoreCase(METHOD_TRANSLATE_Z)) {
                    return findTranslationZ(source, target);
                } else {
                    if (method.equalsIgnoreCase(METHOD_GENERIC)) {
                        return findGeneric(source, target);
                    } else {
                        if (method.equalsIgnoreCase(METHOD_ORTHOGONAL_XY)) {
                            return findOrthogonalXY(source, target);
                        } else {
                            if (method.equalsIgnoreCase(METHOD_ORTHONORMAL_XY)) {
                                return findOrthonormalXY(source, target);
                            } else {
                                // An unknown name is logged through Message.printError and fitted
                                // as generic, which needs at least four pairs.
                                Message.printError("Transforms3D",
                                                   "Invalid transformation method '" +
                                                   method + "'");
                                return findGeneric(source, target);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the 3D distance between pair i's target and trans applied to its source. Only index
     * i is read.
     */
    public static double getError(List<Coordinate> source,
                                  List<Coordinate> target, int i,
                                  Transform3D trans) {

        Coordinate cs = source.get(i);
        Coordinate ct = target.get(i);
        Coordinate cr = ct.copy();
        // The transformed source is read back from cr, obtained from ct.copy(), and then compared
        // with ct.
        trans.transformCoordinate(cs, cr);

        double x = cr.getX() - ct.getX();
        double y = cr.getY() - ct.getY();
        double z = cr.getZ() - ct.getZ();

        return Math.sqrt(x * x + y * y + z * z);

    }

    /**
     * Divides the square root of the summed squared 3D residuals by the number of pairs. For
     * residual lengths 1, 2 and 2 this gives sqrt(9) / 3 = 1. The loop follows the source size, so
     * an empty source yields 0.0 / 0, which is NaN.
     */
    public static double getMeanSquareError(List<Coordinate> source,
                                            List<Coordinate> target,
                                            Transform3D trans) {

        double sum = 0.0;
        for (int i = 0; i < source.size(); i++) {
            Coordinate cs = source.get(i);
            Coordinate ct = target.get(i);
            Coordinate cr = ct.copy();
            trans.transformCoordinate(cs, cr);

            double x = cr.getX() - ct.getX();
            double y = cr.getY() - ct.getY();
            double z = cr.getZ() - ct.getZ();

            sum += x * x + y * y + z * z;
        }

        return Math.sqrt(sum) / source.size();
    }
}
