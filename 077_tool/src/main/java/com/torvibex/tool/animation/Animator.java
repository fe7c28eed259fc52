package com.torvibex.tool.animation;

import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * The {@code Animator} class is used to animate the
 * change of an object property over time, giving
 * a smooth transition using various easing functions.
 */
public class Animator implements AnimationFrameUpdater {

	/** The static shared instance */
	private static Animator sharedInstance;

	/** Get the static shared instance of this class */
	public static Animator getInstance() {
		if(sharedInstance == null) {
			sharedInstance = new Animator();
		}
		return sharedInstance;
	}

	/** The list of target object tweening. */
	private TreeMap<Object, ArrayList<TweenDetails>> tweensByTarget;

	/** 
	 * Create a new animator manager that can group multiple
	 * tweening operations for targets and properties.
	 * Only one tween of the same properties can be in motion for a target;
	 * a further tween of those properties is cancelled.
	 * An object can be animated multiple times with different properties.
	 */
	private Animator() {
		// A TreeMap with no comparator orders keys by their natural ordering. Targets must
		// therefore be mutually Comparable, and targets that compare equal share one tween list.
		tweensByTarget = new TreeMap<Object, ArrayList<TweenDetails>>();
	}

	/**
	 * Returns true if the object parameter is animating one of its property.
	 * @param t The target object to query
	 * @return True if at least one property of this object is animating.
	 */
	public boolean isTargetAnimating(Object t) {
		// A target's entry is removed as soon as its list empties, so a non-null list means at
		// least one tween is pending.
		if(tweensByTarget.get(t) != null) return true;
		return false;
	}

	/**
	 * Add a tween operation for the target object on the specified property.
	 * If another tween on the same property and target is already in motion,
	 * this tween is ignored.
	 * @param t The target object to receive the animation
	 * @param property The name of the property to animate
	 * @param startValue The value from which to animate from
	 * @param stopValue The value to animate to
	 * @param duration The time to complete animating, in milliseconds.
	 * @param easing The easing function to use as tweening for the animation
	 * @param actuator The actuator to adjust the target property
	 * @return A promise object that resolves when the tween operation is complete.
	 */
	public APromise<TweenDetails> tweenOne(Object t, String property, double startValue, double stopValue, double duration, Easing easing, Actuator actuator) {
		String[] properties = new String[]{ property };
		double[] startValues = new double[]{ startValue };
		double[] stopValues = new double[]{ stopValue };
		return tween(t, properties, startValues, stopValues, duration, easing, actuator);
	}

	/**
	 * Add a tween operation for the target object on the specified properties.
	 * If another tween on the same property and target is already in motion,
	 * this tween is ignored, otherwise a new independent tween is added.
	 * @param t The target object to receive the animation
	 * @param properties The list of properties to animate
	 * @param startValues The list of values from which to animate from
	 * @param stopValues The list of values to animate to
	 * @param duration The time to complete animating, in milliseconds.
	 * @param easing The easing function to use as tweening for the animation
	 * @param actuator The actuator to adjust the target property
	 * @return A promise object that resolves when the tween operation is complete.
	 */
	public APromise<TweenDetails> tween(Object t, String[] properties, double[] startValues, double[] stopValues, double duration, Easing easing, Actuator actuator) {
		if(t == null) {
			throw new RuntimeException("Target cannot be null.");
		}
		if(properties == null) {
			throw new RuntimeException("Properties cannot be null.");
		}
		// Only negative durations are rejected. A zero duration is accepted and jumps straight to
		// the stop values on the next advance.
		if(duration < 0) {
			throw new RuntimeException("Duration cannot be 0.");
		}
		Message.print(
				"Animator", 
				"tween (" + Arrays.toString(properties) + 
				") from (" + Arrays.toString(startValues) + 
				") to (" + Arrays.toString(stopValues) + ").");
		ArrayList<TweenDetails> tweens = tweensByTarget.get(t);
		if(tweens == null) {
			tweens = new ArrayList<TweenDetails>();
			tweensByTarget.put(t, tweens);
		}
		TweenDetails details = null;
		for(TweenDetails td : tweens) {
			// Arrays are matched by their string form, so the same names must appear in the same
			// order. For example, {"x","y"} does not match {"y","x"}, and both tweens would run.
			if(Arrays.toString(td.properties).equals(Arrays.toString(properties))) {
				details = td;
				break;
			}
		}
		if(details != null) {
			Message.print(
					"Animator", 
					"Cancelled tween: already in motion.");
			// A duplicate returns null rather than a promise, so callers must check before
			// chaining.
			return null;
		}
		details = new TweenDetails();
		// Scaled by 1000 so start time and elapsed time share the millisecond unit of duration.
		details.startTime = Times.currentTime() * 1000;
		details.properties = properties;
		details.startValues = startValues;
		details.stopValues = stopValues;
		details.duration = duration;
		details.easing = easing;
		details.actuator = actuator;
		details.ready = new APromise<TweenDetails>();

		tweens.add(details);

		// Called for every tween; addListener ignores a listener already present, and this
		// restarts the frame loop if it had stopped.
		AnimationFrame.getInstance().addListener(this);

		return details.ready;
	}

	/**
	 * Stop all running tweening operations for the target object.
	 * @param t The target object
	 */
	public void stop(Object t) {
		if(!tweensByTarget.containsKey(t)) return;
		ArrayList<TweenDetails> tweens;
		// set all tweens to stopped state.
		tweens = tweensByTarget.get(t);
		// Stopped tweens are not abandoned mid-way. advanceTweens applies their stop values,
		// removes them and resolves their promises.
		for(TweenDetails td : tweens) {
			td.stop = true;
		}
		double time = Times.currentTime() * 1000;
		// advance tweens
		advanceTweens(t, time);
	}

	/**
	 * Resolve all pending tween operations that have been queued.
	 * @param frameTime The time elapsed since the animation frame was created
	 * @throws Exception Thrown in case of an error
	 */
	@Override
	public void update(double frameTime) throws Exception {
		Animator animator = this;
		double time = Times.currentTime() * 1000;
		int i = 0;
		// iterate over a copy, finished targets are removed from the map
		for(Object o : new ArrayList<Object>(animator.tweensByTarget.keySet())) {

			animator.advanceTweens(o, time);

			i ++;
		}
		// i counts the targets present at the start of this frame. The listener is therefore
		// removed on the frame after the last target finished.
		if(i == 0) {
			// no object is animating any of their properties
			AnimationFrame.getInstance().removeListener(this);
		}
	}
	
	/**
	 * Advance and applied progress to all pending tween operations for
	 * the target object at the specified time
	 */
	private void advanceTweens(Object o, double time) {
		ArrayList<TweenDetails> tweens = tweensByTarget.get(o);
		int n = tweens.size();
		int i, p;
		for(i = 0; i < n; i++) {
			// Walks from the end so that remove(p) never shifts an index still to be visited.
			p = n - i - 1;
			TweenDetails td = tweens.get(p);
			double t = time - td.startTime;
			if(t < td.duration && !td.stop) {
				// Progress runs from 0 to 1 over the duration. For example, start 10, stop 30 and
				// progress 0.25 give 10 + 0.25 * 20 = 15.
				double progress = td.easing.ease(t, 0, 1, td.duration);
				if(td.actualValues == null) {
					// Allocated once per tween and overwritten every frame; the actuator receives
					// the same array each time.
					td.actualValues = new double[td.properties.length];
				}
				for(int j = 0; j < td.properties.length; j++) {
					td.actualValues[j] = 
							td.startValues[j] + 
							progress * (td.stopValues[j] - td.startValues[j]);
				}
				td.actuator.update(o, td.properties, td.actualValues, false);
			}
			else {
				// remove this entry
				td.actuator.update(o, td.properties, td.stopValues, true);
				tweens.remove(p);
				// Resolved only after removal, so a tween on the same properties started from the
				// promise is not rejected as a duplicate.
				td.ready.resolve(td);
			}
		}
		if(tweens.size() == 0) {
			// no more tweens running for this object
			tweensByTarget.remove(o);
		}
	}
}
