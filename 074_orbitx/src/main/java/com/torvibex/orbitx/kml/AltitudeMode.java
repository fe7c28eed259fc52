/*
 * Lists the altitude modes that LineString reads and writes by name.
 */
package com.torvibex.orbitx.kml;

/**
 * How the altitude of KML coordinates is taken; the names are the KML values.
 */
public enum AltitudeMode {
	clampToGround,
	relativeToGround,
	absolute
}
