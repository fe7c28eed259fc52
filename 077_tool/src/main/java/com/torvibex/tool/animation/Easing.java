package com.torvibex.tool.animation;

/**
 * An easing function for tweening.
 */
public interface Easing {

	/**
	 * @param t The elapsed time
	 * @param b The begin value
	 * @param c The change of the value over the whole duration
	 * @param d The duration
	 * @return The eased value at time t
	 */
	double ease(double t, double b, double c, double d);
}
