/*
 * Supplies two Easing functions: quadIn scales c by the squared time fraction, and exponentialOut
 * approaches b + c and returns it exactly once t reaches d.
 */
package com.torvibex.tool.animation;

/**
 * The standard easing functions.
 */
public final class StandardEasing {

	/** Quadratic acceleration from zero velocity */
	public static final Easing quadIn = (t, b, c, d) -> {
		t /= d;
		return c * t * t + b;
	};

	/** Exponential deceleration to zero velocity */
	public static final Easing exponentialOut = (t, b, c, d) ->
		(t >= d) ? b + c : c * (1 - Math.pow(2, -10 * t / d)) + b;

	private StandardEasing() {
	}
}
