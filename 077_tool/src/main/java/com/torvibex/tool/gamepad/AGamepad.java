/*
 * Abstract view of one gamepad as a snapshot in the style of the W3C Gamepad API: identity, port,
 * button mapping, connection state, indexed buttons and axes, and the time of the reading.
 */
package com.torvibex.tool.gamepad;

/**
 * A gamepad, following the w3c gamepad API.
 */
public abstract class AGamepad {

	/* An identifying string. Must be unique. */
	public abstract String id();

	/* The index (port) of the gamepad. */
	public abstract int index();

	/* The button mapping of the gamepad ("standard" or empty). */
	public abstract String mapping();

	/* True while the gamepad is connected. */
	public abstract boolean connected();

	public abstract int buttonCount();

	public abstract boolean buttonPressed(int buttonIndex);

	/**
	 * In the W3C model this is the analog amount a button is pressed, 0 when released and 1 when
	 * fully pressed.
	 */
	public abstract double buttonValue(int buttonIndex);

	public abstract int axesCount();

	/* The value of an axis, from -1 to 1. */
	public abstract double axesValue(int axisIndex);

	/* The time of the latest reading. */
	public abstract double timestamp();
}
