/*
 * An ordered list of touches kept unique by identifier: update replaces a touch with the same
 * identifier in place, otherwise it appends, and remove drops by identifier, so insertion order
 * survives moves.
 */
package com.torvibex.tool.mouse.touch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ordered list of touches, holding at most one touch per identifier.
 */
public final class FTouchList {

	private final ArrayList<FTouch> touches = new ArrayList<FTouch>();

	/**
	 * @param touches the initial touches, or null for an empty list
	 */
	public FTouchList(FTouch[] touches) {
		// Each initial touch goes through update, so duplicate identifiers collapse: for
		// identifiers 1, 2, 1 the list holds two touches, the second 1 sitting at the first one's
		// position.
		if (touches != null) for (FTouch touch : Arrays.asList(touches)) update(touch);
	}

	public int size() {
		return touches.size();
	}

	public FTouch get(int index) {
		return touches.get(index);
	}

	/** @return the touches of this list */
	public List<FTouch> list() {
		// This is the backing list itself, so changes made through it skip the
		// one-touch-per-identifier check done by update.
		return touches;
	}

	/** Replace the touch with the same identifier, or add the touch at the end */
	public void update(FTouch touch) {
		int i = indexOf(touch);
		if (i >= 0) touches.set(i, touch);
		else touches.add(touch);
	}

	/** Remove the touch with the same identifier */
	public void remove(FTouch touch) {
		int i = indexOf(touch);
		if (i >= 0) touches.remove(i);
	}

	public void clear() {
		touches.clear();
	}

	public FTouchList copy() {
		// The new list and array are separate, but the FTouch objects are shared, which holds up
		// because they cannot change.
		return new FTouchList(touches.toArray(new FTouch[0]));
	}

	private int indexOf(FTouch touch) {
		// Linear scan that matches on identifier only, ignoring position, so a moved touch still
		// finds its old slot.
		for (int i = 0; i < touches.size(); i++)
			if (touches.get(i).identifier == touch.identifier) return i;
		return -1;
	}
}
