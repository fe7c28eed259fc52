/*
 * A row-major matrix backed by one double array. Element (r, c) sits at index r * columns + c; for
 * example, (2, 1) in a 3x4 matrix is index 9. Callers must keep row and column within range,
 * because only the array length is checked.
 */
package com.torvibex.toolx.math;

/**
 * A dense matrix of doubles, stored row by row.
 */
public final class DoubleDenseMatrix
{
	private int      rows;
	private int      columns;
	private double[] elements;

	private DoubleDenseMatrix(int rows, int columns)
	{
		this.rows     = rows;
		this.columns  = columns;
		// Zero rows or columns give an empty array.
		this.elements = new double[rows * columns];
	}

	/**
	 * Creates a matrix of the specified size, filled with zeros.
	 */
	public static DoubleDenseMatrix create(int rows, int columns)
	{
		return new DoubleDenseMatrix(rows, columns);
	}

	/** Returns the number of rows. */
	public final int getRows()
	{
		return rows;
	}

	/** Returns the number of columns. */
	public final int getColumns()
	{
		return columns;
	}

	/** Returns the element at the specified row and column. */
	public final double getElement(int row, int column)
	{
		return elements[row * columns + column];
	}

	/** Sets the element at the specified row and column. */
	public final void setElement(int row, int column, double value)
	{
		elements[row * columns + column] = value;
	}
}
