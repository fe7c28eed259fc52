package com.torvibex.tool.animation;

import com.torvibex.tool.promise.APromise;

/** 
 * Class containing details information about an ongoing
 * tween animation.  At the end of the animation, the ready
 * promise will be resolved.
 */
public class TweenDetails {

	/** The start time of the animation */
	public double startTime;

	/** The name list of object properties to change */
	public String[] properties;
	/** The start values for changing the properties */
	public double[] startValues;
	/** The target values for the properties change */
	public double[] stopValues;
	/** Actual values for the properties change set to apply */
	public double[] actualValues;

	/** The duration of the tweening operation */
	public double duration;
	/** The easing function of the tweening operation */
	public Easing easing;
	/** The actuator in charge of setting the change to the target object */
	public Actuator actuator;

	/** The promise that will resolve when the animation is done */
	public APromise<TweenDetails> ready;

	/** Set to true if the animation was externally canceled. */
	public boolean stop = false;
}
