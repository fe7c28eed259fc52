/*
 * Fits a planar transformation that maps each source coordinate onto the target coordinate at the
 * same list index, and measures how well a given transformation fits. Each find method first
 * checks that the lists have equal size and enough pairs. It then fills a design matrix A with two
 * rows per pair (one for x, one for y) and a right-hand column L, and passes them with the work
 * matrices T1 and T2 to DoubleLeastSquares.calc. Finally it reads the unknowns back from U into an
 * AffineTransform. find picks one of the four models by a case-insensitive name, and getError and
 * getMeanSquareError apply a fitted transform to the source points and compare the results with
 * the targets. No state is kept between calls, since each fit builds its own
 * DoubleLeastSquaresParameters.
 */
package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.math.DoubleDenseMatrix;
import com.torvibex.toolx.math.DoubleLeastSquares;
import com.torvibex.toolx.math.DoubleLeastSquaresParameters;

import java.awt.geom.AffineTransform;
import java.util.List;

/**
 * Static utilities to compute planar transformations using cross-matching
 * coordinates.
 */
public final class Transforms {
    /**
     * Generate a transformation without rotation.
     */
    public static final String METHOD_TRANSLATE = "translate";
    /**
     * Generate a "scale-and-translate" transformation.
     */
    public static final String METHOD_SCALE = "scale";
    /**
     * Generate a similarity (rotation + uniform scale + translation) transformation.
     */
    public static final String METHOD_ORTHOGONAL = "orthogonal";
    /**
     * Generate an affine (rotation + scale + shear + translation) transformation.
     */
    public static final String METHOD_AFFINE = "affine";

    /**
     * No instances are made; the class offers only static methods.
     */
    private Transforms() {
    }

    /**
     * Fits only tx and ty. Each pair contributes the equations tx = xt - xs and ty = yt - ys, so A
     * is an identity block per pair and L holds the coordinate differences. For example, sources
     * (0,0) and (2,2) with targets (1,3) and (3,5) both differ by (1,3), so tx = 1 and ty = 3, and
     * the result has unit scale and no rotation.
     */
    public static AffineTransform findTranslation(List<Coordinate> source,
                                                  List<Coordinate> target) {
        if (source.size() != target.size())
            throw new RuntimeException("Transforms : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // An empty list is rejected because the system would have no rows; one pair already gives
        // two equations for the two unknowns.
        if (source.size() <= 0)
            throw new RuntimeException(
                    "Transforms : At least one match is needed to " +
                    "calculate a translation");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        // Two unknowns (tx, ty) and two rows per pair. The column indices written below stay under
        // the first argument and the row indices under the second.
        params.reset(2, source.size() * 2);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate coordinateSource = source.get(i);
            Coordinate coordinateTarget = target.get(i);

            // Rows 2i and 2i+1 belong to pair i: the first is its x equation and the second its y
            // equation.
            int offset = i * 2;

            // A
            A.setElement(offset, 0, 1.0);
            A.setElement(offset, 1, 0.0);

            A.setElement(offset + 1, 0, 0.0);
            A.setElement(offset + 1, 1, 1.0);

            // L
            L.setElement(offset, 0,
                         coordinateTarget.getX() - coordinateSource.getX());
            L.setElement(offset + 1, 0,
                         coordinateTarget.getY() - coordinateSource.getY());
        }

        // After calc, U holds the unknowns in the column order used in A, so row 0 is tx and row 1
        // is ty.
        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double tx = U.getElement(0, 0);
        double ty = U.getElement(1, 0);

        // The AffineTransform constructor takes m00, m10, m01, m11, m02, m12, so this is the
        // identity matrix with (tx, ty) in the translation column.
        return new AffineTransform(1.0, 0.0, 0.0, 1.0, tx, ty);
    }

    /**
     * Fits one scale factor ss shared by both axes plus a translation, modelling xt = ss*xs + tx
     * and yt = ss*ys + ty, with no rotation or shear. For example, sources (0,0) and (1,1) with
     * targets (2,3) and (4,5) give ss = 2, tx = 2 and ty = 3.
     */
    public static AffineTransform findScale(List<Coordinate> source,
                                            List<Coordinate> target) {
        if (source.size() != target.size())
            throw new RuntimeException("Transforms : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // Three unknowns need at least three rows. Two pairs give four, so fewer than two pairs is
        // rejected.
        if (source.size() < 2)
            throw new RuntimeException(
                    "Transforms : At least two matches are needed " +
                    "to calculate an scale");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        params.reset(3, source.size() * 2);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate coordinateSource = source.get(i);
            Coordinate coordinateTarget = target.get(i);

            // Column order is ss, tx, ty. The x row is [xs, 1, 0] and the y row is [ys, 0, 1], and
            // because both rows share column 0 the same scale is used for both axes.
            int offset = i * 2;

            // A

            A.setElement(offset, 0, coordinateSource.getX());
            A.setElement(offset, 1, 1.0);
            A.setElement(offset, 2, 0.0);

            A.setElement(offset + 1, 0, coordinateSource.getY());
            A.setElement(offset + 1, 1, 0.0);
            A.setElement(offset + 1, 2, 1.0);

            // L

            L.setElement(offset, 0, coordinateTarget.getX());
            L.setElement(offset + 1, 0, coordinateTarget.getY());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double ss = U.getElement(0, 0);
        double tx = U.getElement(1, 0);
        double ty = U.getElement(2, 0);

        // ss fills both diagonal entries and the shear entries stay 0.
        return new AffineTransform(ss, 0.0, 0.0, ss, tx, ty);
    }

    /**
     * Fits a similarity through the linear unknowns a and b, where a = s*cos(theta) and b =
     * s*sin(theta). The model is xt = a*xs - b*ys + tx and yt = b*xs + a*ys + ty, which keeps the
     * equations linear in a, b, tx and ty.
     */
    public static AffineTransform findOrthogonal(List<Coordinate> source,
                                                 List<Coordinate> target) {
        if (source.size() != target.size())
            throw new RuntimeException("Transforms : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // Four unknowns need four rows, which two pairs provide.
        if (source.size() < 2)
            throw new RuntimeException(
                    "Transforms : At least two matches are needed " +
                    "to calculate an orthogonal");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        params.reset(4, source.size() * 2);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate coordinateSource = source.get(i);
            Coordinate coordinateTarget = target.get(i);

            // Column order is a, b, tx, ty, with the x row [xs, -ys, 1, 0] and the y row [ys, xs,
            // 0, 1]. For example, sources (0,0) and (1,0) mapped to (0,0) and (0,1) give tx = ty =
            // 0, a = 0 and b = 1: a 90-degree rotation with unit scale.
            int offset = i * 2;

            // A

            A.setElement(offset, 0, coordinateSource.getX());
            A.setElement(offset, 1, -coordinateSource.getY());
            A.setElement(offset, 2, 1.0);
            A.setElement(offset, 3, 0.0);

            A.setElement(offset + 1, 0, coordinateSource.getY());
            A.setElement(offset + 1, 1, coordinateSource.getX());
            A.setElement(offset + 1, 2, 0.0);
            A.setElement(offset + 1, 3, 1.0);

            // L

            L.setElement(offset, 0, coordinateTarget.getX());
            L.setElement(offset + 1, 0, coordinateTarget.getY());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double a = U.getElement(0, 0);
        double b = U.getElement(1, 0);
        double tx = U.getElement(2, 0);
        double ty = U.getElement(3, 0);

        // With m00 = a, m10 = b, m01 = -b and m11 = a, the linear part is [[a, -b], [b, a]],
        // matching the rows built above. The scale is sqrt(a*a + b*b).
        return new AffineTransform(a, b, -b, a, tx, ty);
    }

    /**
     * Fits the full six-parameter map xt = a*xs + b*ys + tx and yt = c*xs + d*ys + ty. Because the
     * x and y equations have separate coefficients, the result can express shear and unequal axis
     * scales.
     */
    public static AffineTransform findAffine(List<Coordinate> source,
                                             List<Coordinate> target) {
        if (source.size() != target.size())
            throw new RuntimeException("Transforms : Source list (" +
                                       source.size() + ") size does not " +
                                       "match target list (" + target.size() +
                                       ") size");

        // Six unknowns need six rows, which three pairs provide.
        if (source.size() < 3)
            throw new RuntimeException(
                    "Transforms : At least three matches are needed " +
                    "to calculate an affine transform");

        DoubleLeastSquaresParameters params;
        params = new DoubleLeastSquaresParameters();
        params.reset(6, source.size() * 2);
        DoubleDenseMatrix U = params.getU();
        DoubleDenseMatrix A = params.getA();
        DoubleDenseMatrix L = params.getL();
        DoubleDenseMatrix T1 = params.getT1();
        DoubleDenseMatrix T2 = params.getT2();

        for (int i = 0; i < source.size(); i++) {
            Coordinate coordinateSource = source.get(i);
            Coordinate coordinateTarget = target.get(i);

            // Columns 0 to 2 (a, b, tx) carry the x row's coefficients and columns 3 to 5 (c, d,
            // ty) carry the y row's coefficients.
            int offset = i * 2;

            // A

            A.setElement(offset, 0, coordinateSource.getX());
            A.setElement(offset, 1, coordinateSource.getY());
            A.setElement(offset, 2, 1.0);

            A.setElement(offset + 1, 3, coordinateSource.getX());
            A.setElement(offset + 1, 4, coordinateSource.getY());
            A.setElement(offset + 1, 5, 1.0);

            // L

            L.setElement(offset, 0, coordinateTarget.getX());
            L.setElement(offset + 1, 0, coordinateTarget.getY());
        }

        DoubleLeastSquares.calc(U, A, L, T1, T2);

        double a = U.getElement(0, 0);
        double b = U.getElement(1, 0);
        double tx = U.getElement(2, 0);
        double c = U.getElement(3, 0);
        double d = U.getElement(4, 0);
        double ty = U.getElement(5, 0);

        // The argument order m00, m10, m01, m11 puts a and b in the first row and c and d in the
        // second, matching the equations above.
        return new AffineTransform(a, c, b, d, tx, ty);
    }

    /**
     * Dispatches by name regardless of case, so "AFFINE" and "affine" both select findAffine. A
     * null method throws NullPointerException at the first equalsIgnoreCase call.
     */
    public static AffineTransform find(String method, List<Coordinate> source,
                                       List<Coordinate> target) {
        Message.print("Transforms", "Finding transformation for " +
                                    source.size() + " points with method '" +
                                    method + "'");

        if (method.equalsIgnoreCase(METHOD_TRANSLATE))
            return findTranslation(source, target);
        else {
            if (method.equalsIgnoreCase(METHOD_SCALE)) {
                return findScale(source, target);
            } else {
                if (method.equalsIgnoreCase(METHOD_ORTHOGONAL)) {
                    return findOrthogonal(source, target);
                } else {
                    if (method.equalsIgnoreCase(METHOD_AFFINE)) {
                        return findAffine(source, target);
                    } else {
                        // An unrecognised name is reported through Message.printError and then
                        // fitted as affine. The caller still gets a result, and the three-pair
                        // minimum applies.
                        Message.printError("Transforms","Invalid transformation method '" + method +"'");
                        return findAffine(source, target);
                    }
                }
            }
        }
    }

    /**
     * Returns the Euclidean distance between pair i's target and its source mapped by trans. For
     * example, a translation by (1,3) maps source (0,0) to (1,3), which is 1 away from a target at
     * (1,4). Only index i is read, and an index outside either list throws from List.get.
     */
    public static double getError(List<Coordinate> source,
                                  List<Coordinate> target, int i,
                                  AffineTransform trans) {

        Coordinate coordinateSource = source.get(i);
        Coordinate coordinateTarget = target.get(i);

        // Applies the matrix by hand: getScaleX, getShearX and getTranslateX are m00, m01 and m02,
        // and getShearY, getScaleY and getTranslateY are m10, m11 and m12.
        double x = coordinateSource.getX() * trans.getScaleX() +
                   coordinateSource.getY() * trans.getShearX() +
                   trans.getTranslateX();
        double y = coordinateSource.getX() * trans.getShearY() +
                   coordinateSource.getY() * trans.getScaleY() +
                   trans.getTranslateY();

        double ex = x - coordinateTarget.getX();
        double ey = y - coordinateTarget.getY();

        return Math.sqrt(ex * ex + ey * ey);

    }

    /**
     * Sums the squared residuals over all pairs, then divides the square root of that sum by the
     * pair count. For residual lengths 3 and 4 the sum is 25, its root is 5, and the result is
     * 2.5. The loop follows the source size, so a shorter target list throws from List.get, and an
     * empty source gives 0.0 / 0, which is NaN.
     */
    public static double getMeanSquareError(List<Coordinate> source,
                                            List<Coordinate> target,
                                            AffineTransform trans) {

        double sum = 0.0;
        for (int i = 0; i < source.size(); i++) {

            Coordinate coordinateSource = source.get(i);
            Coordinate coordinateTarget = target.get(i);

            double x = coordinateSource.getX() * trans.getScaleX() +
                       coordinateSource.getY() * trans.getShearX() +
                       trans.getTranslateX();
            double y = coordinateSource.getX() * trans.getShearY() +
                       coordinateSource.getY() * trans.getScaleY() +
                       trans.getTranslateY();

            double ex = x - coordinateTarget.getX();
            double ey = y - coordinateTarget.getY();

            sum += ex * ex + ey * ey;
        }

        return Math.sqrt(sum) / source.size();
    }
}
