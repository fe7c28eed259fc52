package com.torvibex.orbitx.uif.coordinateinput;

/**
 * Degrees Coordinate Editor used in the coordinate input
 */
public class DegCoordinateEditor {
}
