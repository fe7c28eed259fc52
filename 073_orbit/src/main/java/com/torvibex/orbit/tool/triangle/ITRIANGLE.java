/*
 * A triangle stored as three indices into the triangulated point array.
 */
package com.torvibex.orbit.tool.triangle;

class ITRIANGLE {

  int vertex0;
  int vertex1;
  int vertex2;

  ITRIANGLE() {
  }
}
