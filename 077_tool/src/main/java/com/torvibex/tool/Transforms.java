/*
 * Null-tolerant helpers around java.awt.geom.AffineTransform: copying, inverting without a checked
 * exception, and mapping one coordinate of a point at a time. The methods keep no state, and
 * transformX and transformY read the matrix directly, so no Point2D is created.
 */
package com.torvibex.tool;

import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Static methods on affine transforms.
 */
public final class Transforms {

  /* A new identity transform. */
  public static AffineTransform create() {
    return new AffineTransform();
  }

  /* A copy of the transform, null for null. */
  public static AffineTransform copy(AffineTransform transform) {
    return (transform == null) ? null : new AffineTransform(transform);
  }

  /* The inverse of the transform, null when it cannot be inverted. */
  public static AffineTransform createInverse(AffineTransform transform) {
    try {
      // A singular matrix (determinant 0) ends up as null here, so callers must test the result; a
      // null transform still throws NullPointerException.
      return transform.createInverse();
    } catch (NoninvertibleTransformException e) {
      return null;
    }
  }

  /* X of the transformed point (x,y). */
  public static double transformX(AffineTransform t, double x, double y) {
    // The first matrix row: for example, with scale 2, shear 0 and translate 5, x=3 maps to 2*3 +
    // 0*y + 5 = 11.
    return t.getScaleX() * x + t.getShearX() * y + t.getTranslateX();
  }

  /* Y of the transformed point (x,y). */
  public static double transformY(AffineTransform t, double x, double y) {
    return t.getShearY() * x + t.getScaleY() * y + t.getTranslateY();
  }

  /** Static methods only. */
  private Transforms() {}
}
