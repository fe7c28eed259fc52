package com.torvibex.orbit.core.geom;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.awt.geom.AffineTransform;

/**
 * This class performs Transform3D of points and vectors.
 * 
 */
public final class Transform3D {

  /**
   * Use this Identity Transform3D.
   */
  public static final Transform3D IDENTITY = new Transform3D();

  /**
   * The matrix is stored as an 4x4 row-major matrix.
   */
  private double[] matrix;

  /**
   * Create a new Transform3D matrix.
   */
  public Transform3D() {
    super();
    // Identity in row-major order: cell index is row*4+column, so the diagonal sits at 0, 5, 10
    // and 15.
    matrix = new double[16];
    matrix[0] = 1;
    matrix[1] = 0;
    matrix[2] = 0;
    matrix[3] = 0;
    matrix[4] = 0;
    matrix[5] = 1;
    matrix[6] = 0;
    matrix[7] = 0;
    matrix[8] = 0;
    matrix[9] = 0;
    matrix[10] = 1;
    matrix[11] = 0;
    matrix[12] = 0;
    matrix[13] = 0;
    matrix[14] = 0;
    matrix[15] = 1;
  }

  /**
   * Create a new Transform matrix.
   * 
   * @return a new Transform matrix.
   */
  public static Transform3D create() {
    Transform3D t = new Transform3D();
    return t;
  }

  /**
   * Create a Transform3D from a matrix represented in row-major order.
   * 
   * @param matrix
   *          The matrix to create.
   * @return the Transform3D created from the matrix
   */
  public static Transform3D fromRowMajor(final double[] matrix) {
    // Null or empty input yields null rather than a transform. Any other array must hold at least
    // 16 values or the loop throws ArrayIndexOutOfBoundsException; entries past the sixteenth are
    // ignored.
    if (matrix == null) {
      return null;
    }
    if (matrix.length == 0) {
      return null;
    }
    Transform3D outputMatrix = new Transform3D();
    int n = 0;
    for (int i = 0; i < 4; i++) {
      // n advances along a row, so matrix[4] becomes element (1,0).
      for (int j = 0; j < 4; j++, n++) {
        outputMatrix.setElement(i, j, matrix[n]);
      }
    }
    return outputMatrix;
  }

  /**
   * Create a Transform3D from a matrix represented in column-major order.
   *
   * @param matrix
   *          The matrix to create.
   * @return the Transform3D created from the matrix
   */
  public static Transform3D fromColumnMajor(final double[] matrix) {
    if (matrix == null) {
      return null;
    }
    if (matrix.length == 0) {
      return null;
    }
    Transform3D outputMatrix = new Transform3D();
    int n = 0;
    for (int j = 0; j < 4; j++) {
      // n advances down a column, so matrix[4] becomes element (0,1) and matrix[12..14] fill the
      // translation column.
      for (int i = 0; i < 4; i++, n++) {
        outputMatrix.setElement(i, j, matrix[n]);
      }
    }
    return outputMatrix;
  }

  /**
   * Replies the element of the Transform3D from a row-major
   * matrix representation.
   * See {@link #getElement(int, int)} for getting an element with row/column coordinates.
   *
   * @param index is the index of the element to read (0..15).
   * @return the element.
   */
  public final double get(int index) {
    // Index is row*4+column; for example 7 is row 1, column 3, the Y translation.
    return this.matrix[index];
  }

  /**
   * Set the element of the Transform3D in a row-major
   * matrix representation.
   * See {@link #setElement(int, int, double)} for setting an element with row/column coordinates.
   *
   * @param index is the index of the element to write (0..15).
   * @param value is the value of the element to set.
   */
  public final void set(int index, double value) {
    this.matrix[index] = value;
  }

  /**
   * Replies the element of the Transform3D at the specified position.
   * 
   * @param row
   *          row value (0..3).
   * @param column
   *          column value (0..3).
   * @return the element of the Transform3D.
   */
  public final double getElement(final int row, final int column) {
    // Row and column are not range-checked separately: (0,4) reads the same cell as (1,0).
    return this.matrix[row * 4 + column];
  }

  /**
   * Set the element of the Transform3D at the specified position.
   * 
   * @param row
   *          row value (0..3).
   * @param column
   *          column value (0..3).
   * @param value
   *          is the value of the element to set.
   */
  public final void setElement(final int row, final int column, final double value) {
    this.matrix[row * 4 + column] = value;
  }

  /**
   * Replies all the elements of this transform.
   *
   * @return a vector of 16 elements.
   */
  public final double[] getElements() {
    // Returns the backing array itself, not a copy. Writes into it change this transform, and
    // later changes to this transform show through to the caller.
    return this.matrix;
  }

  /**
   * Sets all the elements of this transform.
   *
   * @param values is a vector of 16 elements.
   */
  public final void setElements(double[] values) {
    // Copies exactly 16 values into the existing array. A shorter array throws
    // ArrayIndexOutOfBoundsException and extra values are ignored. The array reference is kept, so
    // arrays returned earlier by getElements see the new values.
    for (int i = 0; i < this.matrix.length; i++) {
      this.matrix[i] = values[i];
    }
  }

  /**
   * Replies the first column of the transformation matrix.
   * This column corresponds to the vector that defined
   * the X component of the coordinates when multiplied with
   * the coordinate of a point.
   * 
   * @return the X column.
   */
  public final OPoint3D getColumnX() {
    // Only the upper 3x3 is read; the translation column and bottom row play no part.
    return new OPoint3D(
        getElement(0, 0),
        getElement(1, 0),
        getElement(2, 0),
        false);
  }

  /**
   * Replies the second column of the transformation matrix.
   * This column corresponds to the vector that defined
   * the Y component of the coordinates when multiplied with
   * the coordinate of a point.
   * 
   * @return the Y column.
   */
  public final OPoint3D getColumnY() {
    return new OPoint3D(
        getElement(0, 1),
        getElement(1, 1),
        getElement(2, 1),
        false);
  }

  /**
   * Replies the third column of the transformation matrix.
   * This column corresponds to the vector that defined
   * the Z component of the coordinates when multiplied with
   * the coordinate of a point.
   * 
   * @return the Z column.
   */
  public final OPoint3D getColumnZ() {
    return new OPoint3D(
        getElement(0, 2),
        getElement(1, 2),
        getElement(2, 2),
        false);
  }

  /**
   * Replies the geometric rotation part of the transformation matrix.
   *
   * @return the rotation part of the transformation matrix.
   */
  public final Rotation3D getRotation() {
    return Rotation3D.createWithUnits(getColumnX(), getColumnY(), getColumnZ());
  }

  /**
   * Replies the translation part of the transformation matrix.
   *
   * @return the translation part of the transformation matrix.
   */
  public final OPoint3D getTranslation() {
    return new OPoint3D(
        getElement(0, 3),
        getElement(1, 3),
        getElement(2, 3),
        false);
  }

  /**
   * Sets the translation part of the transformation matrix.
   *
   * @param x is the translation of the X part of a point.
   * @param y is the translation of the Y part of a point.
   * @param z is the translation of the Z part of a point.
   * @return itself for pipe instructions.
   */
  public final Transform3D setTranslation(double x, double y, double z) {
    // Overwrites the translation column directly, unlike translate, which composes through the
    // existing 3x3. With a scale of 2 and no translation, setTranslation(1,0,0) stores 1 while
    // translate(1,0,0) stores 2.
    setElement(0, 3, x);
    setElement(1, 3, y);
    setElement(2, 3, z);
    return this;
  }

  /**
   * Clears the translation part of the transformation matrix.
   * 
   * @return itself for pipe instructions.
   */
  public final Transform3D clearTranslation() {
    setElement(0, 3, 0.);
    setElement(1, 3, 0.);
    setElement(2, 3, 0.);
    return this;
  }

  /**
   * Exchanges two rows of the transform matrix.
   * 
   * @param row1
   *          The row to exchange.
   * @param row2
   *          The row to exchange.
   * @return itself for pipe instructions.
   */
  public final Transform3D swapRows(final int row1, final int row2) {
    for (int i = 0; i < 4; i++) {
      final double e1 = getElement(row1, i);
      setElement(row1, i, getElement(row2, i));
      setElement(row2, i, e1);
    }
    return this;
  }

  /**
   * Exchanges two columns of the transform matrix.
   * 
   * @param column1
   *          The column to exchange.
   * @param column2
   *          The column to exchange.
   * @return itself for pipe instructions.
   */
  public final Transform3D swapColumns(final int column1, final int column2) {
    for (int i = 0; i < 4; i++) {
      final double e1 = getElement(i, column1);
      setElement(i, column1, getElement(i, column2));
      setElement(i, column2, e1);
    }
    return this;
  }

  /**
   * Multiplies two Transform3D.
   * 
   * @param m1
   *          The first matrix to multiply.
   * @param m2
   *          The second matrix to multiply.
   * @return the multiplication of the two Transform3D.
   */
  public static Transform3D multiply2(final Transform3D m1, final Transform3D m2) {
    // A null operand is treated as the identity, so multiply2(a, null) returns a new matrix with
    // the same values as a.
    Transform3D m1x = m1;
    if (m1x == null) {
      m1x = Transform3D.IDENTITY;
    }
    Transform3D m2x = m2;
    if (m2x == null) {
      m2x = Transform3D.IDENTITY;
    }
    // The product goes into a new instance, so either operand may be the caller's own matrix
    // without cells being overwritten mid-product.
    final Transform3D result = new Transform3D();

    // Row i of m1 against column j of m2. Since transform applies the matrix to column vectors,
    // the result maps p to m1·(m2·p): m2 acts first.
    for (int i = 0; i < 4; i++) {
      final double v0 = m1x.getElement(i, 0);
      final double v1 = m1x.getElement(i, 1);
      final double v2 = m1x.getElement(i, 2);
      final double v3 = m1x.getElement(i, 3);
      result.setElement(i, 0,
                        v0 * m2x.getElement(0, 0) + v1 * m2x.getElement(1, 0) + v2 * m2x.getElement(2, 0) + v3
                            * m2x.getElement(3, 0));
      result.setElement(i, 1,
                        v0 * m2x.getElement(0, 1) + v1 * m2x.getElement(1, 1) + v2 * m2x.getElement(2, 1) + v3
                            * m2x.getElement(3, 1));
      result.setElement(i, 2,
                        v0 * m2x.getElement(0, 2) + v1 * m2x.getElement(1, 2) + v2 * m2x.getElement(2, 2) + v3
                            * m2x.getElement(3, 2));
      result.setElement(i, 3,
                        v0 * m2x.getElement(0, 3) + v1 * m2x.getElement(1, 3) + v2 * m2x.getElement(2, 3) + v3
                            * m2x.getElement(3, 3));
    }

    return result;
  }

  /**
   * Concat this matrix with another one.
   * 
   * @param transform
   *          is the matrix to multiply this one with.
   * @return a new instance of Transform3D.
   */
  public final Transform3D concat(final Transform3D transform) {
    return multiply2(this, transform);
  }

  /**
   * Rotates this affine transformation by the specified angle about the x axis.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @return the new transformation matrix.
   */
  public final Transform3D rotateX(double angleInDegrees) {
    // Only an exact 0 skips the product. 360 and other multiples still multiply and can leave
    // rounding residue of about 1e-16 in cells that should be zero.
    if (angleInDegrees == 0.0) {
      return this;
    }
    // Post-multiplied: the rotation acts on points before the existing transform, so it turns
    // about the local X axis rather than the world one.
    double mult[] = multiply2(this, createRotationX(angleInDegrees)).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Rotates this affine transformation by the specified angle about the y axis.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @return the new transformation matrix.
   */
  public final Transform3D rotateY(double angleInDegrees) {
    if (angleInDegrees == 0.0) {
      return this;
    }
    double mult[] = multiply2(this, createRotationY(angleInDegrees)).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Rotates this affine transformation by the specified angle about the z axis.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @return the new transformation matrix.
   */
  public final Transform3D rotateZ(double angleInDegrees) {
    if (angleInDegrees == 0.0) {
      return this;
    }
    double mult[] = multiply2(this, createRotationZ(angleInDegrees)).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Multiply the transformation by the specified affine transformation.
   * 
   * @param lt
   *          is the transformation to apply.
   * @return the new transformation matrix.
   */
  public final Transform3D multiply(Transform3D lt) {
    // This matrix stays on the left: afterwards p maps to this·(lt·p). A null lt leaves the values
    // unchanged.
    double mult[] = multiply2(this, lt).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Translates this affine transformation.
   *
   * @param x
   *          The x translation coordinate.
   * @param y
   *          The y translation coordinate.
   * @param z
   *          The z translation coordinate.
   * @return the new transformation matrix.
   */
  public final Transform3D translate(double x, double y, double z) {
    // The translation is applied in local coordinates. After a uniform scale of 2,
    // translate(1,0,0) adds (2,0,0) to the translation column.
    double mult[] = multiply2(this, createTranslation(x, y, z)).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Translates this affine transformation by the coordinates
   * of the specified point.
   * 
   * @param point
   *          is the translation to apply.
   */
  public final void translatePoint(OPoint3D point) {
    translate(point.getX(), point.getY(), point.getZ());
  }

  /**
   * Scale the affine transformation.
   * 
   * @param sx
   *          The x scale coordinate.
   * @param sy
   *          The y scale coordinate.
   * @param sz
   *          The z scale coordinate.
   * @return the new transformation matrix.
   */
  public final Transform3D scale(double sx, double sy, double sz) {
    double mult[] = multiply2(this, createScale(sx, sy, sz)).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Scale the affine transformation.
   * 
   * @param scale
   *          The scale coordinate.
   * @return the new transformation matrix.
   */
  public final Transform3D scale3(double scale) {
    return scale(scale, scale, scale);
  }

  /**
   * Swaps Y and Z axes.
   * 
   * @return the new transformation matrix.
   */
  public final Transform3D swapYZ() {
    // Post-multiplying by the swap matrix exchanges the Y and Z columns of this matrix.
    double mult[] = multiply2(this, createSwapYZ()).getElements();
    setElements(mult);
    return this;
  }

  /**
   * Create the inverse of the affine transformation.
   * 
   * @return the inverse of the transformation matrix.
   */
  public final Transform3D createInverse() {
    // Treats the matrix as affine: only the upper 3x3 and the translation column are read, and the
    // bottom row of the result stays 0 0 0 1.
    final double m00 = getElement(0, 0);
    final double m01 = getElement(0, 1);
    final double m02 = getElement(0, 2);

    final double m10 = getElement(1, 0);
    final double m11 = getElement(1, 1);
    final double m12 = getElement(1, 2);

    final double m20 = getElement(2, 0);
    final double m21 = getElement(2, 1);
    final double m22 = getElement(2, 2);

    // Despite its name, this holds 1/determinant. A singular 3x3 makes it Infinity, and the result
    // fills with Infinity or NaN instead of throwing.
    final double det = 1. / (m00 * (m11 * m22 - m21 * m12) - m01 * (m10 * m22 - m20 * m12) + m02
                                 * (m10 * m21 - m20 * m11));

    Transform3D m = new Transform3D();

    // The transposed cofactors times 1/determinant give the inverse of the 3x3 part.
    m.setElement(0, 0, (m11 * m22 - m12 * m21) * det);
    m.setElement(0, 1, -(m01 * m22 - m02 * m21) * det);
    m.setElement(0, 2, (m01 * m12 - m02 * m11) * det);
    m.setElement(1, 0, -(m10 * m22 - m12 * m20) * det);
    m.setElement(1, 1, (m00 * m22 - m02 * m20) * det);
    m.setElement(1, 2, -(m00 * m12 - m02 * m10) * det);
    m.setElement(2, 0, (m10 * m21 - m11 * m20) * det);
    m.setElement(2, 1, -(m00 * m21 - m01 * m20) * det);
    m.setElement(2, 2, (m00 * m11 - m01 * m10) * det);

    // The inverse of p -> R·p + t is p -> R⁻¹·p - R⁻¹·t. m's translation is still zero at this
    // point, so transform applies only R⁻¹, and this must run before the translation cells are
    // set. For example, a scale of 2 with t = (4,0,0) gives R⁻¹ = 0.5 and a translation of -2.
    OPoint3D t = new OPoint3D(getElement(0, 3), getElement(1, 3), getElement(2, 3), true);
    m.transform(t, t);
    m.setElement(0, 3, -t.getX());
    m.setElement(1, 3, -t.getY());
    m.setElement(2, 3, -t.getZ());
    return m;
  }

  /**
   * Inverse the affine transformation.
   * 
   * @return the transformation matrix.
   */
  public final Transform3D invert() {
    // createInverse returns a new instance, so overwriting this matrix here cannot disturb the
    // computation.
    double mult[] = createInverse().getElements();
    setElements(mult);
    return this;
  }

  /**
   * Create a new identical instance of the affine transformation.
   * 
   * @return the new transformation.
   */
  public final Transform3D copy() {
    Transform3D t = new Transform3D();
    // setElements copies values, so the copy shares no array with this transform.
    t.setElements(getElements());
    return t;
  }

  /**
   * Create the identity matrix.
   * 
   * @return the identity matrix.
   */
  public static Transform3D createIdentity() {
    final Transform3D m = new Transform3D();
    return m;
  }

  /**
   * Create a translation matrix.
   * 
   * @param tx
   *          The x translation coordinate.
   * @param ty
   *          The y translation coordinate.
   * @param tz
   *          The z translation coordinate.
   * @return the translation matrix.
   */
  public static Transform3D createTranslation(double tx, double ty, double tz) {
    final Transform3D m = createIdentity();
    m.setElement(0, 3, tx);
    m.setElement(1, 3, ty);
    m.setElement(2, 3, tz);
    return m;
  }

  /**
   * Create a translation matrix.
   * 
   * @param tx
   *          The translation vector.
   * @return the translation matrix.
   */
  public static Transform3D createTranslation2(OPoint3D tx) {
    return createTranslation(tx.getX(), tx.getY(), tx.getZ());
  }

  /**
   * Create a scale matrix.
   * 
   * @param sx
   *          The x scale coordinate.
   * @param sy
   *          The y scale coordinate.
   * @param sz
   *          The z scale coordinate.
   * @return the scale matrix.
   */
  public static Transform3D createScale(double sx, double sy, double sz) {
    final Transform3D m = createIdentity();
    m.setElement(0, 0, sx);
    m.setElement(1, 1, sy);
    m.setElement(2, 2, sz);
    return m;
  }

  /**
   * Create a X axis rotation matrix.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @return the rotation matrix.
   */
  public static Transform3D createRotationX(double angleInDegrees) {
    // Positive angles turn counter-clockwise seen from +X toward the origin: 90 maps (0,1,0) to
    // (0,0,1).
    final double rad = angleInDegrees / 180. * Math.PI;
    // Exactly 90 gets exact sine and cosine, because Math.cos(PI/2) is about 6.1e-17 rather than
    // 0. Other angles, including -90 and 270, go through Math.sin and Math.cos. The Y and Z
    // rotations have no such case.
    final double sin = (angleInDegrees == 90) ? 1. : Math.sin(rad);
    final double cos = (angleInDegrees == 90) ? 0. : Math.cos(rad);
    final Transform3D m = createIdentity();
    m.setElement(1, 1, cos);
    m.setElement(2, 1, sin);
    m.setElement(1, 2, -sin);
    m.setElement(2, 2, cos);
    return m;
  }

  /**
   * Create a Y axis rotation matrix.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @return the rotation matrix.
   */
  public static Transform3D createRotationY(double angleInDegrees) {
    // 90 maps (0,0,1) to (1,0,0) and (1,0,0) to (0,0,-1).
    final double rad = angleInDegrees / 180. * Math.PI;
    final double sin = Math.sin(rad);
    final double cos = Math.cos(rad);
    final Transform3D m = createIdentity();
    m.setElement(0, 0, cos);
    m.setElement(2, 0, -sin);
    m.setElement(0, 2, sin);
    m.setElement(2, 2, cos);
    return m;
  }

  /**
   * Create a Z axis rotation matrix.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @return the rotation matrix.
   */
  public static Transform3D createRotationZ(double angleInDegrees) {
    // 90 maps (1,0,0) to (0,1,0).
    final double rad = angleInDegrees / 180. * Math.PI;
    final double sin = Math.sin(rad);
    final double cos = Math.cos(rad);
    final Transform3D m = createIdentity();
    m.setElement(0, 0, cos);
    m.setElement(1, 0, sin);
    m.setElement(0, 1, -sin);
    m.setElement(1, 1, cos);
    return m;
  }

  /**
   * Create a user rotation matrix.
   * 
   * @param angleInDegrees
   *          is the rotation value in degrees.
   * @param axis
   *          is the axis of rotation.
   * @return the rotation matrix.
   */
  public static Transform3D createAxisRotation(OPoint3D axis, double angleInDegrees) {
    return Rotation3D.createAxisRotation(axis, angleInDegrees).getTransform3D();
  }

  /**
   * Create a swap Y/Z matrix.
   * 
   * @return the swap matrix.
   */
  public static Transform3D createSwapYZ() {
    // Maps (x,y,z) to (x,z,y). The determinant is -1, so this mirrors and changes handedness; it
    // is its own inverse.
    final Transform3D m = createIdentity();
    m.setElement(1, 1, 0.);
    m.setElement(1, 2, 1.);
    m.setElement(2, 1, 1.);
    m.setElement(2, 2, 0.);
    return m;
  }

  /**
   * Create a new Transform matrix.
   * 
   * @param m
   *          The matrix to create.
   * @return a new Transform matrix.
   */
  public static Transform3D createWithElements(double[] m) {
    // The identity start is fully overwritten, since setElements writes all 16 cells; m needs at
    // least 16 entries.
    Transform3D transform = createIdentity();
    transform.setElements(m);
    return transform;
  }

  /**
   * Create a new Transform3D with the specified column values.
   * 
   * The fourth column vector is the translation vector added
   * at the end of the position of any point.
   * 
   * @param xAxis
   *          The x axis vector.
   * @param yAxis
   *          The y axis vector.
   * @param zAxis
   *          The z axis vector.
   * @param translation
   *          The translation vector.
   * @return a new Transform3D.
   */
  public static Transform3D createWithColumns(OPoint3D xAxis, OPoint3D yAxis, OPoint3D zAxis,
                                              OPoint3D translation) {
    // The axes fill the columns of the 3x3 and must be non-null. A null translation leaves the
    // translation column zero. The bottom row stays 0 0 0 1.
    Transform3D transform = createIdentity();

    transform.setElement(0, 0, xAxis.getX());
    transform.setElement(1, 0, xAxis.getY());
    transform.setElement(2, 0, xAxis.getZ());

    transform.setElement(0, 1, yAxis.getX());
    transform.setElement(1, 1, yAxis.getY());
    transform.setElement(2, 1, yAxis.getZ());

    transform.setElement(0, 2, zAxis.getX());
    transform.setElement(1, 2, zAxis.getY());
    transform.setElement(2, 2, zAxis.getZ());

    if (translation != null) {
      transform.setElement(0, 3, translation.getX());
      transform.setElement(1, 3, translation.getY());
      transform.setElement(2, 3, translation.getZ());
    }

    return transform;
  }

  /**
   * Transform an Affine Transform into a new instance of Transform3D matrix.
   *
   * @param transform
   *          The Affine Transform to transform.
   * @return a new Transform3D matrix.
   */
  public static Transform3D fromAffineTransform(AffineTransform transform) {
    // AWT's 2x3 matrix [sx shx tx; shy sy ty] goes into the X and Y rows. The Z row and column
    // stay identity, so z passes through unchanged.
    Transform3D m = createIdentity();
    m.setElement(0, 0, transform.getScaleX());
    m.setElement(0, 1, transform.getShearX());
    m.setElement(0, 3, transform.getTranslateX());
    m.setElement(1, 0, transform.getShearY());
    m.setElement(1, 1, transform.getScaleY());
    m.setElement(1, 3, transform.getTranslateY());
    return m;
  }

  //--------------------------
  // Vector Transformations
  //--------------------------

  /**
   * Transform the point.
   * The vectors associated to the X, Y and Z axes are not taken in account
   * by this function.
   * 
   * @param sourcePoint
   *          is the point to transform.
   * @param targetPoint
   *          is the result point.
   */
  public final void transform(OPoint3D sourcePoint, OPoint3D targetPoint) {
    // All three source values are read before anything is written, so sourcePoint and targetPoint
    // may be the same object. Only the first three rows are used; there is no perspective divide.
    final double x = sourcePoint.getX();
    final double y = sourcePoint.getY();
    final double z = sourcePoint.getZ();
    targetPoint.setXYZ(
        this.matrix[0] * x + this.matrix[1] * y + this.matrix[2] * z + this.matrix[3],
        this.matrix[4] * x + this.matrix[5] * y + this.matrix[6] * z + this.matrix[7],
        this.matrix[8] * x + this.matrix[9] * y + this.matrix[10] * z + this.matrix[11]);
  }

  /**
   * Each of these returns one row of the product, the same value transform writes for that axis.
   */
  public final double transformX(double x, double y, double z) {
    return this.matrix[0] * x + this.matrix[1] * y + this.matrix[2] * z + this.matrix[3];
  }

  public final double transformY(double x, double y, double z) {
    return this.matrix[4] * x + this.matrix[5] * y + this.matrix[6] * z + this.matrix[7];
  }

  public final double transformZ(double x, double y, double z) {
    return this.matrix[8] * x + this.matrix[9] * y + this.matrix[10] * z + this.matrix[11];
  }

  /**
   * Transform the point and create a result point object.
   * The vectors associated to the X, Y and Z axes are not taken in account
   * by this function.
   * A mutable point is created and filled with x/y/z.
   *
   * @param point
   *          is the point to transform.
   * @return the transformed point.
   */
  public final OPoint3D transform2M(OPoint3D point) {
    final double x = point.getX();
    final double y = point.getY();
    final double z = point.getZ();
    final double nx = this.matrix[0] * x + this.matrix[1] * y + this.matrix[2] * z + this.matrix[3];
    final double ny = this.matrix[4] * x + this.matrix[5] * y + this.matrix[6] * z + this.matrix[7];
    final double nz = this.matrix[8] * x + this.matrix[9] * y + this.matrix[10] * z + this.matrix[11];
    return new OPoint3D(
        nx,
        ny,
        nz,
        true);
  }

  /**
   * Transform the point and create a result point object.
   * The vectors associated to the X, Y and Z axes are not taken in account
   * by this function.
   * An immutable point is created and filled with x/y/z.
   *
   * @param point
   *          is the point to transform.
   * @return the transformed point.
   */
  public final OPoint3D transform2I(OPoint3D point) {
    final double x = point.getX();
    final double y = point.getY();
    final double z = point.getZ();
    final double nx = this.matrix[0] * x + this.matrix[1] * y + this.matrix[2] * z + this.matrix[3];
    final double ny = this.matrix[4] * x + this.matrix[5] * y + this.matrix[6] * z + this.matrix[7];
    final double nz = this.matrix[8] * x + this.matrix[9] * y + this.matrix[10] * z + this.matrix[11];
    return new OPoint3D(
        nx,
        ny,
        nz,
        false);
  }

  /**
   * Transform the coordinate.
   * The vectors associated to the X, Y and Z axes are not taken in account
   * by this function.
   *
   * @param sourceCoord is the coordinate to transform.
   * @param targetCoord is the result of the transformation.
   */
  public final void transformCoordinate(Coordinate sourceCoord, Coordinate targetCoord) {
    // Reads complete before the writes, so source and target may be the same coordinate, as
    // transformSpatialBounds relies on.
    final double x = sourceCoord.getX();
    final double y = sourceCoord.getY();
    final double z = sourceCoord.getZ();
    final double nx = this.matrix[0] * x + this.matrix[1] * y + this.matrix[2] * z + this.matrix[3];
    final double ny = this.matrix[4] * x + this.matrix[5] * y + this.matrix[6] * z + this.matrix[7];
    final double nz = this.matrix[8] * x + this.matrix[9] * y + this.matrix[10] * z + this.matrix[11];
    targetCoord.setX(nx);
    targetCoord.setY(ny);
    targetCoord.setZ(nz);
  }

  /**
   * Transform the coordinate and create a coordinate object.
   * The vectors associated to the X, Y and Z axes are not taken in account
   * by this function.
   *
   * @param sourceCoord is the coordinate to transform.
   * @return the transformed coordinate.
   */
  public final Coord3dDouble transformCoordinate2(Coordinate sourceCoord) {
    Coord3dDouble c = new Coord3dDouble(0, 0, 0);
    transformCoordinate(sourceCoord, c);
    return c;
  }

  /**
   * Transform the bounds of spatial element with this transformation matrix.
   * 
   * @param bounds is the geographic bounds to transform.
   * @return the element that corresponds to the transformation of the specified bounds.
   */
  public final OBounds3D transformBounds(OBounds3D bounds) {
    // Invalid bounds are returned as the same object, not a new one.
    if (!bounds.isValid()) {
      return bounds;
    }
    final OBounds3D newBounds = new OBounds3D();
    final OPoint3D corner = OPoint3D.create();
    // Enclosing all 8 transformed corners gives an axis-aligned box around the transformed box,
    // which can be larger than the shape. A unit square rotated 45° about Z spans about 1.414 in X
    // and Y.
    for (int i = 0; i < 8; ++i) {
      bounds.getCorner(i, corner);
      // Reusing corner as both input and output works because transform reads before writing.
      transform(corner, corner);
      newBounds.add(corner);
    }
    return newBounds;
  }

  /**
   * Transform the bounds of spatial element with this transformation matrix.
   *
   * @param bounds is the geographic bounds to transform.
   * @return the element that corresponds to the transformation of the specified bounds.
   */
  public final SpatialBounds transformSpatialBounds(SpatialBounds bounds) {
    if (!bounds.isValid()) {
      return bounds;
    }
    final SpatialBounds newBounds = new SpatialBounds();
    final Coord3dDouble corner = new Coord3dDouble(0, 0, 0);
    for (int i = 0; i < 8; ++i) {
      bounds.getCorner(i, corner);
      transformCoordinate(corner, corner);
      newBounds.addCoordinate(corner);
    }
    return newBounds;
  }

  /**
   * Replies if this transformation matrix has the same values inside
   * as the specified.
   * 
   * @param m
   *          is the matrix to compare with.
   * @return <code>true</code> if the two matrix are equal, otherwise <code>false</code>.
   */
  public final boolean same(Transform3D m) {
    // Exact comparison with no tolerance: 0.0 and -0.0 match, and a NaN cell never matches, even
    // against itself. m must be non-null.
    for (int i = 0; i < this.matrix.length; ++i) {
      if (this.matrix[i] != m.matrix[i]) {
        return false;
      }
    }
    return true;
  }

  /**
   * Replies a list of transformations that correspond to this table.
   *
   * @return a transform matrix inside a list.
   */
  public final LTransform3D asList() {
    LTransform3D list = new LTransform3D();
    list.concatenate(this);
    return list;
  }

  /**
   * @return a String description of matrix.
   */
  @Override
  public final String toString() {
    // Printed column by column (m00, m10, m20 first); the bottom row is left out.
    String res = "[Transform3D:m00=" + this.matrix[0] + ",m10=" + this.matrix[4] + ",m20=" + this.matrix[8];
    res += ",m01=" + this.matrix[1] + ",m11=" + this.matrix[5] + ",m21=" + this.matrix[9];
    res += ",m02=" + this.matrix[2] + ",m12=" + this.matrix[6] + ",m22=" + this.matrix[10];
    res += ",m03=" + this.matrix[3] + ",m13=" + this.matrix[7] + ",m23=" + this.matrix[11];
    res += "]";
    return res;
  }

}
