package com.torvibex.orbit.tool.triangle;

import com.torvibex.orbit.core.coordinate.Coordinate;

/**
 * Pairs a named source coordinate with the coordinate it should map to. When targetCoordinate is
 * null, Triangle builds no transform.
 */
public final class TrianglePoint {
  //
  // Constructors etc.
  //

  /**
   * Constructs a point.
   */
  public TrianglePoint(
          final String name,
          final Coordinate coordinate,
          final Coordinate targetCoordinate) {
    this.name = name;
    this.coordinate = coordinate;
    this.targetCoordinate = targetCoordinate;
  }

  //
  // Attributes
  //
  private String name;
  private Coordinate coordinate;
  private Coordinate targetCoordinate;

  //
  // Attribute access
  //

  /**
   * Gets the name.
   */
  public final String getName() {
    return (name);
  }

  /**
   * Gets the coordinate.
   */
  public final Coordinate getCoordinate() {
    return (coordinate);
  }

  /**
   * Gets the target coordinate.
   */
  public final Coordinate getTargetCoordinate() {
    return (targetCoordinate);
  }
}
