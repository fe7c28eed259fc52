/*
 * Solves a linear least-squares problem through the normal equations. It builds At*A in t1,
 * inverts it by Gauss-Jordan elimination into t2 (leaving t1 as the identity), and multiplies that
 * inverse by At*L into u. The caller supplies every matrix in matching shapes, as
 * DoubleLeastSquaresParameters and ProblemSolver allocate them. The only allocation here is one
 * vector of length n.
 */
package com.torvibex.toolx.math;

/**
 * Least-squares solution of an overdetermined linear system A * U = L.
 */
public final class DoubleLeastSquares
{
	private DoubleLeastSquares()
	{
	}

	/**
	 * Solves A * U = L in the least-squares sense: U = (At * A)^-1 * At * L.
	 *
	 * @param u The solution (n x 1), written.
	 * @param a The design matrix (m x n).
	 * @param l The observations (m x 1).
	 * @param t1 Work matrix (n x n), overwritten.
	 * @param t2 Work matrix (n x n), receives the inverse of At * A.
	 * @throws ArithmeticException If At * A is singular.
	 */
	public static void calc(DoubleDenseMatrix u, DoubleDenseMatrix a, DoubleDenseMatrix l, DoubleDenseMatrix t1, DoubleDenseMatrix t2)
	{
		int m = a.getRows();
		int n = a.getColumns();

		// Normal matrix At * A, and the identity to become its inverse
		for (int i = 0; i < n; i++)
			for (int j = 0; j < n; j++)
			{
				double sum = 0.0;
				for (int k = 0; k < m; k++)
					sum += a.getElement(k, i) * a.getElement(k, j);
				t1.setElement(i, j, sum);
				// t2 starts as the identity so that the same row operations that reduce t1 turn t2
				// into the inverse.
				t2.setElement(i, j, (i == j) ? 1.0 : 0.0);
			}

		// Invert by Gauss-Jordan elimination with partial pivoting, reducing t1 to the identity. A
		// pivot that is negligible next to the largest diagonal element means a singular matrix.
		double scale = 0.0;
		// The singularity threshold is relative: with diagonal entries 4 and 1e6, a pivot must
		// exceed 1e-8.
		for (int i = 0; i < n; i++)
			scale = Math.max(scale, Math.abs(t1.getElement(i, i)));
		for (int col = 0; col < n; col++)
		{
			int pivot = col;
			for (int r = col + 1; r < n; r++)
				if (Math.abs(t1.getElement(r, col)) > Math.abs(t1.getElement(pivot, col)))
					pivot = r;
			double p = t1.getElement(pivot, col);
			// The negated test also rejects a NaN pivot. An all-zero normal matrix gives scale 0,
			// so no pivot passes.
			if (!(Math.abs(p) > scale * 1.0e-14))
				throw new ArithmeticException("DoubleLeastSquares : Singular normal matrix");
			// Both matrices must swap the same rows, or t2 would no longer track t1.
			swapRows(t1, col, pivot);
			swapRows(t2, col, pivot);
			for (int j = 0; j < n; j++)
			{
				t1.setElement(col, j, t1.getElement(col, j) / p);
				t2.setElement(col, j, t2.getElement(col, j) / p);
			}
			for (int r = 0; r < n; r++)
			{
				double f = t1.getElement(r, col);
				// The pivot row and rows already zero in this column are skipped, since they need
				// no elimination.
				if (r == col || f == 0.0)
					continue;
				for (int j = 0; j < n; j++)
				{
					t1.setElement(r, j, t1.getElement(r, j) - f * t1.getElement(col, j));
					t2.setElement(r, j, t2.getElement(r, j) - f * t2.getElement(col, j));
				}
			}
		}

		// U = (At * A)^-1 * (At * L)
		double[] atl = new double[n];
		// atl is a new array, so the sums start from zero.
		for (int i = 0; i < n; i++)
			for (int k = 0; k < m; k++)
				atl[i] += a.getElement(k, i) * l.getElement(k, 0);
		for (int i = 0; i < n; i++)
		{
			double sum = 0.0;
			for (int j = 0; j < n; j++)
				sum += t2.getElement(i, j) * atl[j];
			u.setElement(i, 0, sum);
		}
	}

	/**
	 * Swaps two rows of a matrix.
	 */
	private static void swapRows(DoubleDenseMatrix matrix, int row1, int row2)
	{
		// When both rows are the same, every swap leaves the values unchanged.
		for (int j = 0; j < matrix.getColumns(); j++)
		{
			double tmp = matrix.getElement(row1, j);
			matrix.setElement(row1, j, matrix.getElement(row2, j));
			matrix.setElement(row2, j, tmp);
		}
	}
}
