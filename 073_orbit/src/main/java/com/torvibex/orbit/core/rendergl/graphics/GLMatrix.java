/*
 * Holds a 4x4 matrix of doubles in column-major order, where element (row, column) sits at index
 * row + 4 * column, so the translation occupies indices 12 to 14. Static factories build identity,
 * translation, scale, rotation, perspective and orthographic matrices, and multiply2 forms every
 * product. Each in-place operation multiplies this matrix by such a factory result, copies the
 * product back into the same array and returns this for chaining. Points are column vectors, so a
 * step appended later with rotateX, scale or translate acts on a point first. Conversions copy
 * elements to and from Transform3D and the java.awt AffineTransform.
 */
package com.torvibex.orbit.core.rendergl.graphics;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;

import java.awt.geom.AffineTransform;

public final class GLMatrix
{
	/**
	 * Sixteen entries in column-major order. getElements hands out this same array, so writes
	 * through it change the matrix.
	 */
	private double[] elements;

	public GLMatrix()
	{
		// Call super.

		super();

		// Create the matrix.

		elements = new double[16];

		// Put in the identity elements.

		elements[0]  = 1;
		elements[1]  = 0;
		elements[2]  = 0;
		elements[3]  = 0;
		elements[4]  = 0;
		elements[5]  = 1;
		elements[6]  = 0;
		elements[7]  = 0;
		elements[8]  = 0;
		elements[9]  = 0;
		elements[10] = 1;
		elements[11] = 0;
		elements[12] = 0;
		elements[13] = 0;
		elements[14] = 0;
		elements[15] = 1;
	}

	/**
	 * Copies the values into a freshly built matrix, so the result shares no array with this one.
	 */
	public final GLMatrix copy()
	{
		GLMatrix result = new GLMatrix();
		result.setElements(elements);
		return result;
	}

	public static GLMatrix create()
	{
		return new GLMatrix();
	}

	/**
	 * Raw column-major index from 0 to 15. An index outside that range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final double get(int index)
	{
		return elements[index];
	}

	public final void set(int index, double element)
	{
		elements[index] = element;
	}

	/**
	 * Column-major lookup. For example, (1, 3) maps to 1 + (3 << 2) = 13, which is the y
	 * translation.
	 */
	public final double getElement(int row, int column)
	{
		return elements[row + (column << 2)];
	}

	public final void setElement(int row, int column, double element)
	{
		elements[row + (column << 2)] = element;
	}

	/**
	 * Returns the live backing array, not a copy.
	 */
	public final double[] getElements()
	{
		return elements;
	}

	/**
	 * Copies the first sixteen values. An array shorter than sixteen throws part way through,
	 * after the earlier entries have already been overwritten.
	 */
	public final void setElements(double[] values)
	{
		for (int index = 0; (index < elements.length); index++)
		{
			elements[index] = values[index];
		}
	}

	/**
	 * Narrows each entry to float into a new array, keeping the column-major order.
	 */
	public final float[] getFloatElements()
	{
		float[] result = new float[16];
		for (int index = 0; (index < 16); index++) result[index] = (float)elements[index];
		return result;
	}

	/**
	 * The product is written into a new matrix, so callers may copy it back into gm0 or gm1
	 * afterwards without reading half-updated values. Applied to a column vector, gm0 * gm1
	 * transforms by gm1 first.
	 */
	public static GLMatrix multiply2(GLMatrix gm0, GLMatrix gm1)
	{
		// Computes gm0 * gm1: each element (row, column) is the dot product of
		// the row of gm0 and the column of gm1.

		GLMatrix gMatrix = new GLMatrix();

		// 0, x.

		gMatrix.setElement(0, 0,
			gm0.getElement(0, 0) * gm1.getElement(0, 0) +
			gm0.getElement(0, 1) * gm1.getElement(1, 0) +
			gm0.getElement(0, 2) * gm1.getElement(2, 0) +
			gm0.getElement(0, 3) * gm1.getElement(3, 0));

		gMatrix.setElement(0, 1,
			gm0.getElement(0, 0) * gm1.getElement(0, 1) +
			gm0.getElement(0, 1) * gm1.getElement(1, 1) +
			gm0.getElement(0, 2) * gm1.getElement(2, 1) +
			gm0.getElement(0, 3) * gm1.getElement(3, 1));

		gMatrix.setElement(0, 2,
			gm0.getElement(0, 0) * gm1.getElement(0, 2) +
			gm0.getElement(0, 1) * gm1.getElement(1, 2) +
			gm0.getElement(0, 2) * gm1.getElement(2, 2) +
			gm0.getElement(0, 3) * gm1.getElement(3, 2));

		gMatrix.setElement(0, 3,
			gm0.getElement(0, 0) * gm1.getElement(0, 3) +
			gm0.getElement(0, 1) * gm1.getElement(1, 3) +
			gm0.getElement(0, 2) * gm1.getElement(2, 3) +
			gm0.getElement(0, 3) * gm1.getElement(3, 3));

		// 1, y.

		gMatrix.setElement(1, 0,
			gm0.getElement(1, 0) * gm1.getElement(0, 0) +
			gm0.getElement(1, 1) * gm1.getElement(1, 0) +
			gm0.getElement(1, 2) * gm1.getElement(2, 0) +
			gm0.getElement(1, 3) * gm1.getElement(3, 0));

		gMatrix.setElement(1, 1,
			gm0.getElement(1, 0) * gm1.getElement(0, 1) +
			gm0.getElement(1, 1) * gm1.getElement(1, 1) +
			gm0.getElement(1, 2) * gm1.getElement(2, 1) +
			gm0.getElement(1, 3) * gm1.getElement(3, 1));

		gMatrix.setElement(1, 2,
			gm0.getElement(1, 0) * gm1.getElement(0, 2) +
			gm0.getElement(1, 1) * gm1.getElement(1, 2) +
			gm0.getElement(1, 2) * gm1.getElement(2, 2) +
			gm0.getElement(1, 3) * gm1.getElement(3, 2));

		gMatrix.setElement(1, 3,
			gm0.getElement(1, 0) * gm1.getElement(0, 3) +
			gm0.getElement(1, 1) * gm1.getElement(1, 3) +
			gm0.getElement(1, 2) * gm1.getElement(2, 3) +
			gm0.getElement(1, 3) * gm1.getElement(3, 3));

		// 2, z.

		gMatrix.setElement(2, 0,
			gm0.getElement(2, 0) * gm1.getElement(0, 0) +
			gm0.getElement(2, 1) * gm1.getElement(1, 0) +
			gm0.getElement(2, 2) * gm1.getElement(2, 0) +
			gm0.getElement(2, 3) * gm1.getElement(3, 0));

		gMatrix.setElement(2, 1,
			gm0.getElement(2, 0) * gm1.getElement(0, 1) +
			gm0.getElement(2, 1) * gm1.getElement(1, 1) +
			gm0.getElement(2, 2) * gm1.getElement(2, 1) +
			gm0.getElement(2, 3) * gm1.getElement(3, 1));

		gMatrix.setElement(2, 2,
			gm0.getElement(2, 0) * gm1.getElement(0, 2) +
			gm0.getElement(2, 1) * gm1.getElement(1, 2) +
			gm0.getElement(2, 2) * gm1.getElement(2, 2) +
			gm0.getElement(2, 3) * gm1.getElement(3, 2));

		gMatrix.setElement(2, 3,
			gm0.getElement(2, 0) * gm1.getElement(0, 3) +
			gm0.getElement(2, 1) * gm1.getElement(1, 3) +
			gm0.getElement(2, 2) * gm1.getElement(2, 3) +
			gm0.getElement(2, 3) * gm1.getElement(3, 3));

		// 3, -.

		gMatrix.setElement(3, 0,
			gm0.getElement(3, 0) * gm1.getElement(0, 0) +
			gm0.getElement(3, 1) * gm1.getElement(1, 0) +
			gm0.getElement(3, 2) * gm1.getElement(2, 0) +
			gm0.getElement(3, 3) * gm1.getElement(3, 0));

		gMatrix.setElement(3, 1,
			gm0.getElement(3, 0) * gm1.getElement(0, 1) +
			gm0.getElement(3, 1) * gm1.getElement(1, 1) +
			gm0.getElement(3, 2) * gm1.getElement(2, 1) +
			gm0.getElement(3, 3) * gm1.getElement(3, 1));

		gMatrix.setElement(3, 2,
			gm0.getElement(3, 0) * gm1.getElement(0, 2) +
			gm0.getElement(3, 1) * gm1.getElement(1, 2) +
			gm0.getElement(3, 2) * gm1.getElement(2, 2) +
			gm0.getElement(3, 3) * gm1.getElement(3, 2));

		gMatrix.setElement(3, 3,
			gm0.getElement(3, 0) * gm1.getElement(0, 3) +
			gm0.getElement(3, 1) * gm1.getElement(1, 3) +
			gm0.getElement(3, 2) * gm1.getElement(2, 3) +
			gm0.getElement(3, 3) * gm1.getElement(3, 3));

		// Return the result.

		return gMatrix;
	}

	/**
	 * Post-multiplies so that this = this * Rx, with the angle in degrees. A point transformed
	 * afterwards is rotated about x before the earlier transform applies.
	 */
	public final GLMatrix rotateX(double degree)
	{
		setElements(multiply2(this, createRotationX(degree)).getElements());
		return this;
	}

	public final GLMatrix rotateY(double degree)
	{
		setElements(multiply2(this, createRotationY(degree)).getElements());
		return this;
	}

	public final GLMatrix rotateZ(double degree)
	{
		setElements(multiply2(this, createRotationZ(degree)).getElements());
		return this;
	}

	/**
	 * Post-multiplies by the scale matrix, so the scale acts on points before the existing
	 * transform.
	 */
	public final GLMatrix scale(double sx, double sy, double sz)
	{
		setElements(multiply2(this, createScale(sx, sy, sz)).getElements());
		return this;
	}

	/**
	 * Right-multiplies in place, so that this = this * gm0.
	 */
	public final GLMatrix multiply(GLMatrix gm0)
	{
		multiplyTo(gm0, this);
		return this;
	}

	/**
	 * dest receives this * gm0. dest may be this or gm0, because the product is built in a
	 * separate matrix before it is copied.
	 */
	public final void multiplyTo(GLMatrix gm0, GLMatrix dest)
	{
		dest.setElements(multiply2(this, gm0).getElements());
	}

	/**
	 * Left-multiplies in place, so that this = gm0 * this, and gm0 then acts on points after the
	 * existing transform.
	 */
	public final GLMatrix preMultiply(GLMatrix gm0)
	{
		preMultiplyTo(gm0, this);
		return this;
	}

	public final void preMultiplyTo(GLMatrix gm0, GLMatrix dest)
	{
		dest.setElements(multiply2(gm0, this).getElements());
	}

	/**
	 * Example: identity.translate(1, 2, 3).scale(2, 2, 2) maps (1, 1, 1) to (2, 2, 2) + (1, 2, 3)
	 * = (3, 4, 5), because the scale acts first.
	 */
	public final GLMatrix translate(double tx, double ty, double tz)
	{
		setElements(multiply2(this, createTranslation(tx, ty, tz)).getElements());
		return this;
	}

	/**
	 * Uses the upper three rows with w taken as 1 and ignores the fourth row, so no perspective
	 * divide happens. All arguments are evaluated before setXYZ runs, so each new coordinate is
	 * computed from the original x, y and z.
	 */
	public final void transformPoint(OPoint3D point)
	{
		point.setXYZ(
			elements[0] * point.getX() + elements[4] * point.getY() + elements[ 8] * point.getZ() + elements[12],
			elements[1] * point.getX() + elements[5] * point.getY() + elements[ 9] * point.getZ() + elements[13],
			elements[2] * point.getX() + elements[6] * point.getY() + elements[10] * point.getZ() + elements[14]
		);
	}

	/**
	 * Works like transformPoint with z taken as 0, so indices 8 and 9, and row 2 entirely, play no
	 * part.
	 */
	public final void transformPoint2D(OPoint2D point)
	{
		point.setXY(
			elements[0] * point.getX() + elements[4] * point.getY() + elements[12],
			elements[1] * point.getX() + elements[5] * point.getY() + elements[13]);
	}

	/**
	 * Invalid bounds are returned as the very same object, not a new one.
	 */
	public final OBounds3D transformBounds(OBounds3D bounds)
	{
		// If the bounds are not valid, return them unchanged.

		if (!bounds.isValid()) return bounds;

		// Create the result.

		OBounds3D result = new OBounds3D();

		// Transform the bounds corners.

		OPoint3D bnd = OPoint3D.create();

		// All eight corners are needed, because after a rotation the extremes of the result can
		// come from any corner.
		for (int index = 0; (index < 8); index++)
		{
			bounds.getCorner(index, bnd);
			transformPoint(bnd);
			result.add(bnd);
		}

		// Return the result.

		return result;
	}

	public static GLMatrix createIdentity()
	{
		return new GLMatrix();
	}

	/**
	 * Places tx, ty and tz in column 3, which is indices 12, 13 and 14.
	 */
	public static GLMatrix createTranslation(double tx, double ty, double tz)
	{
		GLMatrix gm0 = createIdentity();

		gm0.setElement(0, 3, tx);
		gm0.setElement(1, 3, ty);
		gm0.setElement(2, 3, tz);

		return gm0;
	}

	public static GLMatrix createScale(double sx, double sy, double sz)
	{
		GLMatrix gm0 = createIdentity();

		gm0.setElement(0, 0, sx);
		gm0.setElement(1, 1, sy);
		gm0.setElement(2, 2, sz);

		return gm0;
	}

	/**
	 * Rotation about x, in degrees. At 90 degrees the column for y becomes (0, cos, sin), so (0,
	 * 1, 0) maps to (0, 0, 1), within rounding since cos is not exactly zero.
	 */
	public static GLMatrix createRotationX(double degree)
	{
		double radian = (degree / 180) * Math.PI;
		double sin_theta = Math.sin(radian);
		double cos_theta = Math.cos(radian);

		GLMatrix gm0 = createIdentity();

		gm0.setElement(1, 1,  cos_theta);
		gm0.setElement(2, 1,  sin_theta);
		gm0.setElement(1, 2, -sin_theta);
		gm0.setElement(2, 2,  cos_theta);

		return gm0;
	}

	/**
	 * Rotation about y. At 90 degrees the column for z holds (sin, 0, cos), so (0, 0, 1) maps to
	 * (1, 0, 0).
	 */
	public static GLMatrix createRotationY(double degree)
	{
		double radian = (degree / 180) * Math.PI;
		double sin_theta = Math.sin(radian);
		double cos_theta = Math.cos(radian);

		GLMatrix gm0 = createIdentity();

		gm0.setElement(0, 0,  cos_theta);
		gm0.setElement(2, 0, -sin_theta);
		gm0.setElement(0, 2,  sin_theta);
		gm0.setElement(2, 2,  cos_theta);

		return gm0;
	}

	/**
	 * Rotation about z. At 90 degrees the column for x holds (cos, sin, 0), so (1, 0, 0) maps to
	 * (0, 1, 0).
	 */
	public static GLMatrix createRotationZ(double degree)
	{
		double radian = (degree / 180) * Math.PI;
		double sin_theta = Math.sin(radian);
		double cos_theta = Math.cos(radian);

		GLMatrix gm0 = createIdentity();

		gm0.setElement(0, 0,  cos_theta);
		gm0.setElement(1, 0,  sin_theta);
		gm0.setElement(0, 1, -sin_theta);
		gm0.setElement(1, 1,  cos_theta);

		return gm0;
	}

	/**
	 * fieldOfView is the vertical angle in degrees, since f scales y and x gets f / aspectRatio. A
	 * 90-degree view gives f = 1 / tan(45) = 1, and an aspect ratio of 2 then gives an x scale of
	 * 0.5. Eye-space z = -near maps to -1 and z = -far maps to +1. A near equal to far divides by
	 * zero.
	 */
	public static GLMatrix createPerspective(double fieldOfView, double aspectRatio, double near, double far)
	{
		double f = 1 / Math.tan((0.5 * fieldOfView * Math.PI) / 180);
		GLMatrix gm0 = createIdentity();

		gm0.set( 0, f / aspectRatio);
		gm0.set( 4, 0);
		gm0.set( 8, 0);
		gm0.set(12, 0);

		gm0.set( 1, 0);
		gm0.set( 5, f);
		gm0.set( 9, 0);
		gm0.set(13, 0);

		gm0.set( 2, 0);
		gm0.set( 6, 0);
		gm0.set(10, (far + near) / (near - far));
		gm0.set(14, (2 * far * near) / (near - far));

		gm0.set( 3, 0);
		gm0.set( 7, 0);
		// Sets w to -z, so the later divide by w shrinks distant points.
		gm0.set(11, -1);
		gm0.set(15, 0);

		return gm0;
	}

	/**
	 * Shifts the projected image off centre. With w = -z, clip x gains -cx * xScale * z, which
	 * after the divide adds cx * xScale to normalised x. For example, cx = 0.1 and xScale = 1 move
	 * everything 0.1 to the right.
	 */
	public static GLMatrix createPerspectiveWithTransform(
		double fieldOfView, double aspectRatio, double near, double far, double cx, double cy)
	{
		GLMatrix result = createPerspective(fieldOfView, aspectRatio, near, far);
		double xScale = result.getElement(0, 0);
		double yScale = result.getElement(1, 1);
		// Element (3, 2) is the -1 set by createPerspective, so wScale is -1.
		double wScale = result.getElement(3, 2);
		result.setElement(0, 2, cx * xScale * wScale);
		result.setElement(1, 2, cy * yScale * wScale);
		return result;
	}

	/**
	 * Maps left..right to -1..1. For example, left 0 and right 200 give a scale of 0.01 and an
	 * offset of -1, so x = 200 becomes 1. Eye z = -near maps to -1 and z = -far maps to +1. Equal
	 * bounds on any axis divide by zero.
	 */
	public static GLMatrix createOrtho(double left, double right, double bottom, double top, double near, double far)
	{
		GLMatrix gm0 = createIdentity();

		gm0.set( 0, 2 / (right - left));
		gm0.set( 4, 0);
		gm0.set( 8, 0);
		gm0.set(12, -(right + left) / (right - left));

		gm0.set( 1, 0);
		gm0.set( 5, 2 / (top - bottom));
		gm0.set( 9, 0);
		gm0.set(13, -(top + bottom) / (top - bottom));

		gm0.set( 2, 0);
		gm0.set( 6, 0);
		gm0.set(10, -2 / (far - near));
		gm0.set(14, -(far + near) / (far - near));

		gm0.set( 3, 0);
		gm0.set( 7, 0);
		gm0.set(11, 0);
		gm0.set(15, 1);

		return gm0;
	}

	/**
	 * Copies all sixteen entries by row and column, so the result does not depend on how
	 * Transform3D stores them internally.
	 */
	public static GLMatrix fromTransform(Transform3D transform)
	{
		GLMatrix gm0 = createIdentity();
		for (int row = 0; (row < 4); row++)
		{
			for (int column = 0; (column < 4); column++) gm0.setElement(row, column, transform.getElement(row, column));
		}
		return gm0;
	}

	public final Transform3D toTransform()
	{
		Transform3D result = new Transform3D();
		for (int row = 0; (row < 4); row++)
		{
			for (int column = 0; (column < 4); column++) result.setElement(row, column, getElement(row, column));
		}
		return result;
	}

	/**
	 * The 2D affine fills the x and y rows, with its translation in column 3. The z row and the w
	 * row stay identity, so z passes through unchanged.
	 */
	public static GLMatrix fromAffineTransform(AffineTransform at)
	{
		GLMatrix gm0 = createIdentity();
		gm0.setElement(0, 0, at.getScaleX()); gm0.setElement(0, 1, at.getShearX()); gm0.setElement(0, 3, at.getTranslateX());
		gm0.setElement(1, 0, at.getShearY()); gm0.setElement(1, 1, at.getScaleY()); gm0.setElement(1, 3, at.getTranslateY());
		return gm0;
	}

	@Override
	public final String toString()
	{
		// Lists the upper three rows column by column and leaves out the fourth row.
		return
			"[Transform3D" +
			":m00=" + elements[0] + ",m10=" + elements[1] + ",m20=" + elements[2] +
			",m01=" + elements[4] + ",m11=" + elements[5] + ",m21=" + elements[6] +
			",m02=" + elements[8] + ",m12=" + elements[9] + ",m22=" + elements[10] +
			",m03=" + elements[12] + ",m13=" + elements[13] + ",m23=" + elements[14] + "]";
	}
}
