/*
 * Mutable triple of doubles whose fields are set and read directly within the package.
 */
package com.torvibex.orbit.tool.triangle;

/**
 * Point with x, y and z. For a circumcircle z holds the radius.
 */
class XYZ {

  double x;
  double y;
  double z;

  XYZ() {
  }

  XYZ(double x, double y, double z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
