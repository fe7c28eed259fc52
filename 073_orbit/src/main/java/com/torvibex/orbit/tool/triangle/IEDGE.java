/*
 * A directed edge between two point indices; -1 marks a cancelled edge.
 */
package com.torvibex.orbit.tool.triangle;

class IEDGE {

  int startIndex = -1;
  int endIndex = -1;

  IEDGE() {
  }
}
