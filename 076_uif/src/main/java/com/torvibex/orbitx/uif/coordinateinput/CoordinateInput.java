/*
 * Empty class in the coordinate input package, holding no state.
 */
package com.torvibex.orbitx.uif.coordinateinput;

public class CoordinateInput {
}
