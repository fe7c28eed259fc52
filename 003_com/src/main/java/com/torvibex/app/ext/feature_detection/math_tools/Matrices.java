/*
 * Dense matrix helpers on double[rows][columns] arrays: transposition, multiplication, Vandermonde
 * construction and Gauss-Jordan inversion. They share no state and always return new arrays,
 * leaving their inputs unchanged.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

/**
 * Dense matrices as double[rows][columns].
 */
public class Matrices {

    /**
     * The column matrix (n x 1) of the vector.
     */
    public static double[][] transpose(double[] vector) {
        // Builds an n by 1 array from the n values, e.g. {1, 2} becomes {{1}, {2}}.
        double[][] result = new double[vector.length][1];
        for (int i = 0; i < vector.length; i++) {
            result[i][0] = vector[i];
        }
        return result;
    }

    public static double[][] transpose(double[][] matrix) {
        int rows = matrix.length;
        // An empty matrix has no first row to read a column count from, so it maps to 0 by 0.
        int cols = rows == 0 ? 0 : matrix[0].length;
        double[][] result = new double[cols][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                result[j][i] = matrix[i][j];
            }
        }
        return result;
    }

    public static double[][] multiply(double[][] a, double[][] b) {
        int n = a.length;
        int m = b.length;
        int p = m == 0 ? 0 : b[0].length;
        // The column count of a must equal the row count of b, e.g. 2x3 by 3x4 gives 2x4; an empty
        // a skips the check and gives a 0-row result.
        if (n > 0 && a[0].length != m) {
            throw new IllegalArgumentException("Matrices : cannot multiply " + n + "x" + a[0].length + " by " + m + "x" + p);
        }
        double[][] result = new double[n][p];
        for (int i = 0; i < n; i++) {
            // The i-k-j order reuses a[i][k] across a whole row of b; the zero-filled result lets
            // += build each sum.
            for (int k = 0; k < m; k++) {
                double aik = a[i][k];
                for (int j = 0; j < p; j++) {
                    result[i][j] += aik * b[k][j];
                }
            }
        }
        return result;
    }

    /**
     * Vandermonde matrix: row i holds x[i]^0 ... x[i]^degree.
     */
    public static double[][] generateVandermonde(double[] x, int degree) {
        double[][] result = new double[x.length][degree + 1];
        for (int i = 0; i < x.length; i++) {
            double v = 1.0;
            for (int j = 0; j <= degree; j++) {
                result[i][j] = v;
                // Each column multiplies the previous power by x, e.g. x = 2 with degree 2 gives
                // the row 1, 2, 4.
                v *= x[i];
            }
        }
        return result;
    }

    /**
     * Inverse of a square matrix by Gauss-Jordan elimination with partial pivoting.
     * A singular matrix gives NaN values.
     */
    public static double[][] invert(double[][] matrix) {
        int n = matrix.length;
        double[][] a = new double[n][2 * n];
        // The matrix is copied into the left half of [A | I], so the input is not changed by the
        // elimination.
        for (int i = 0; i < n; i++) {
            System.arraycopy(matrix[i], 0, a[i], 0, n);
            a[i][n + i] = 1.0;
        }
        for (int col = 0; col < n; col++) {
            int pivot = col;
            for (int r = col + 1; r < n; r++) {
                // The row with the largest absolute value in the column is chosen, e.g.
                // {{0,1},{1,0}} swaps its rows instead of dividing by 0.
                if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
                    pivot = r;
                }
            }
            // Swapping row references is enough because every row belongs to the working copy.
            double[] tmp = a[col];
            a[col] = a[pivot];
            a[pivot] = tmp;
            double pv = a[col][col];
            for (int j = 0; j < 2 * n; j++) {
                a[col][j] /= pv;
            }
            for (int r = 0; r < n; r++) {
                // Rows already holding 0 in the pivot column are skipped, since subtracting a zero
                // multiple would change nothing.
                if (r != col && a[r][col] != 0.0) {
                    double f = a[r][col];
                    for (int j = 0; j < 2 * n; j++) {
                        a[r][j] -= f * a[col][j];
                    }
                }
            }
        }
        double[][] result = new double[n][n];
        for (int i = 0; i < n; i++) {
            // Once the left half is the identity, the right half holds the inverse.
            System.arraycopy(a[i], n, result[i], 0, n);
        }
        return result;
    }
}
