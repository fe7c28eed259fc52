/*
 * Mutable 3D point whose public fields are read back through the I_Vertex getters; the no-argument
 * constructor leaves all three coordinates at zero.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

/**
 * A vertex of the triangulation. For a circumcircle, z holds the radius.
 */
public class Xyz implements I_Vertex {

	public double x;
	public double y;
	public double z;

	public Xyz() {
	}

	public Xyz(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}
}
