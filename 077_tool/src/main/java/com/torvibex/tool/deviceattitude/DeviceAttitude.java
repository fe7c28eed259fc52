/*
 * Holds one immutable attitude reading, whose only content is an optional Orientation with angles,
 * an absolute flag and compass values fixed at construction. A null orientation marks a reading
 * without orientation data, so callers test isOrientationAvailable before using getOrientation.
 */
package com.torvibex.tool.deviceattitude;

/**
 * One reading of the device attitude.
 */
public final class DeviceAttitude {

	/* The orientation angles of the device, in degrees (as the w3c device orientation event). */
	public static final class Orientation {
		/**
		 * Stored as given; the ranges in the getter comments are not checked here.
		 */
		private final double alpha, beta, gamma;
		private final boolean absolute;
		/**
		 * Heading and accuracy are kept as passed, with no unit or range enforced by this class.
		 */
		private final double compassHeading, compassAccuracy;

		public Orientation(double alpha, double beta, double gamma, boolean absolute,
			double compassHeading, double compassAccuracy) {
			this.alpha = alpha;
			this.beta = beta;
			this.gamma = gamma;
			this.absolute = absolute;
			this.compassHeading = compassHeading;
			this.compassAccuracy = compassAccuracy;
		}

		/* Rotation around the z axis [0..360]. */
		public double getAlpha() {
			return alpha;
		}

		/* Rotation around the x axis [-180..180]. */
		public double getBeta() {
			return beta;
		}

		/* Rotation around the y axis [-90..90]. */
		public double getGamma() {
			return gamma;
		}

		/* True if alpha is relative to north. */
		public boolean isAbsolute() {
			return absolute;
		}

		public double getCompassHeading() {
			return compassHeading;
		}

		/* The compass accuracy in degrees (negative if unknown). */
		public double getCompassAccuracy() {
			return compassAccuracy;
		}
	}

	private final Orientation orientation;

	/* An attitude with an orientation (or null if none is available). */
	public DeviceAttitude(Orientation orientation) {
		this.orientation = orientation;
	}

	/**
	 * False exactly when the constructor received null, in which case getOrientation returns null.
	 */
	public boolean isOrientationAvailable() {
		return orientation != null;
	}

	public Orientation getOrientation() {
		return orientation;
	}
}
