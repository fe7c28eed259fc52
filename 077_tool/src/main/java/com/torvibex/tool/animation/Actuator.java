package com.torvibex.tool.animation;

/**
 * Applies the values of a running tween to its target object.
 */
public interface Actuator {

	/**
	 * Set the current values of the animated properties on the target.
	 * @param target The animated object
	 * @param properties The names of the animated properties
	 * @param values The current values, in the order of the properties
	 * @param last True for the final update of the tween
	 */
	void update(Object target, String[] properties, double[] values, boolean last);
}
