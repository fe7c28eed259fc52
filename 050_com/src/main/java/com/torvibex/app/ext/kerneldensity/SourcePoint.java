/*
 * Immutable sample holding a source position and its weight; code in the package reads the fields
 * directly.
 */
package com.torvibex.app.ext.kerneldensity;

/**
 * A sample of the source grid: its location and weight.
 */
final class SourcePoint {

  final double x;
  final double y;
  final double value;

  SourcePoint(double x, double y, double value) {
    this.x = x;
    this.y = y;
    this.value = value;
  }
}
