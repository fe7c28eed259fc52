/*
 * Holds a mesh triangle as three vertex indices in public fields that Triangulate writes directly.
 * Equality and hashing ignore the order of the indices, so the contains and remove calls in
 * Triangulate match a triangle in either winding.
 */
package com.torvibex.app.ext.contour_lines.model;

/**
 * Triangle
 * 
 */
public class Triangle implements I_Triangle {

	/**
	 * All three start at 0, and Triangulate also writes 0 into slots it vacates.
	 */
	public int p1, p2, p3;

	public int getP1() {
		return p1;
	}

	public int getP2() {
		return p2;
	}

	public int getP3() {
		return p3;
	}

	/**
	 * Equal for any of the six orderings of the same three ints; for example (1, 2, 3) equals (3,
	 * 1, 2). Objects that are not Triangle instances are never equal.
	 */
	@Override
	public boolean equals(Object o) {

		if (o instanceof Triangle) {

			Triangle t2 = (Triangle) o;

			if (t2.p1 == p1) {
				if (t2.p2 == p2) {
					if (t2.p3 == p3) {
						return true;
					} else {
						return false;
					}
				} else {
					if (t2.p2 == p3) {
						if (t2.p3 == p2) {
							return true;
						} else {
							return false;
						}
					} else {
						return false;
					}
				}
			} else {
				if (t2.p1 == p2) {
					if (t2.p2 == p1) {
						if (t2.p3 == p3) {
							return true;
						} else {
							return false;
						}
					} else {
						if (t2.p2 == p3) {
							if (t2.p3 == p1) {
								return true;
							} else {
								return false;
							}
						} else {
							return false;
						}
					}
				} else {
					if (t2.p1 == p3) {
						if (t2.p2 == p2) {
							if (t2.p3 == p1) {
								return true;
							} else {
								return false;
							}
						} else {
							if (t2.p2 == p1) {
								if (t2.p3 == p2) {
									return true;
								} else {
									return false;
								}
							} else {
								return false;
							}
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Independent of the order of the three ints, consistent with equals.
	 */
	@Override
	public int hashCode() {
		int a = Math.min(p1, Math.min(p2, p3));
		int c = Math.max(p1, Math.max(p2, p3));
		// b is the middle value: (3, 1, 2) gives a=1, b=2, c=3 and 31*(31*1+2)+3 = 1026. Wrapping
		// int addition cancels exactly, so the middle value comes out right even when the sum
		// overflows.
		int b = p1 + p2 + p3 - a - c;
		return 31 * (31 * a + b) + c;
	}
}
