/*
 * Holds the matrices for DoubleLeastSquares.calc, allocated together by reset so their sizes
 * always agree: u is n x 1, a is m x n, l is m x 1, and t1 and t2 are n x n. Each getter returns
 * null until reset is called. Each reset replaces all five with new zero matrices, and references
 * taken earlier still point to the old ones.
 */
package com.torvibex.toolx.math;

/**
 * The matrices of a least-squares problem for DoubleLeastSquares.calc: the unknowns U, the
 * design matrix A, the observations L and the work matrices T1 and T2.
 */
public final class DoubleLeastSquaresParameters
{
	private DoubleDenseMatrix u;
	private DoubleDenseMatrix a;
	private DoubleDenseMatrix l;
	private DoubleDenseMatrix t1;
	private DoubleDenseMatrix t2;

	/**
	 * Creates the matrices for the specified number of unknowns and observations, all zero.
	 *
	 * @param unknownCount The number of unknowns (columns of A).
	 * @param observationCount The number of observations (rows of A).
	 */
	public final void reset(int unknownCount, int observationCount)
	{
		u  = DoubleDenseMatrix.create(unknownCount, 1);
		// The observation count comes second but sets the rows of A, so reset(3, 10) gives a 10x3
		// design matrix.
		a  = DoubleDenseMatrix.create(observationCount, unknownCount);
		l  = DoubleDenseMatrix.create(observationCount, 1);
		t1 = DoubleDenseMatrix.create(unknownCount, unknownCount);
		t2 = DoubleDenseMatrix.create(unknownCount, unknownCount);
	}

	/** Returns the unknowns (n x 1). */
	public final DoubleDenseMatrix getU()
	{
		return u;
	}

	/** Returns the design matrix (m x n). */
	public final DoubleDenseMatrix getA()
	{
		return a;
	}

	/** Returns the observations (m x 1). */
	public final DoubleDenseMatrix getL()
	{
		return l;
	}

	/** Returns the first work matrix (n x n). */
	public final DoubleDenseMatrix getT1()
	{
		return t1;
	}

	/** Returns the second work matrix (n x n). */
	public final DoubleDenseMatrix getT2()
	{
		return t2;
	}
}
