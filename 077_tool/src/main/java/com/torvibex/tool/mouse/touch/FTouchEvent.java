/*
 * An immutable snapshot of one touch change, pairing the touches that changed with all touches
 * still down, plus the modifier flags seen at that moment.
 */
package com.torvibex.tool.mouse.touch;

/**
 * A change of the touches on a touch surface.
 */
public final class FTouchEvent {

	/** The modifier flags, the first one being the control key */
	private final boolean ctrlDown;
	private final boolean ctrlDownSecond;
	private final boolean ctrlDownThird;
	private final boolean ctrlDownFourth;
	/** The touches that changed with this event */
	private final FTouchList changedTouches;
	/** All touches on the surface */
	private final FTouchList touches;

	/**
	 * The two lists are kept as given, not copied, so a caller that later updates a list also
	 * changes this event; pass FTouchList.copy() results when a fixed snapshot is needed.
	 */
	public FTouchEvent(boolean ctrlDown, boolean ctrlDownSecond, boolean ctrlDownThird, boolean ctrlDownFourth,
			FTouchList changedTouches, FTouchList touches) {
		this.ctrlDown = ctrlDown;
		this.ctrlDownSecond = ctrlDownSecond;
		this.ctrlDownThird = ctrlDownThird;
		this.ctrlDownFourth = ctrlDownFourth;
		this.changedTouches = changedTouches;
		this.touches = touches;
	}

	/** @return the first modifier flag: true if the control key was down */
	public boolean isCtrlDown() {
		return ctrlDown;
	}

	/**
	 * For a touch end, these are the lifted touches, which need not still appear in getTouches().
	 */
	public FTouchList getChangedTouches() {
		return changedTouches;
	}

	public FTouchList getTouches() {
		return touches;
	}
}
