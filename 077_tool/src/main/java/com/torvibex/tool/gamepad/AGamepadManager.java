/*
 * Abstract gamepad registry with a static INSTANCE slot; getPreferredGamepad scans getGamepads in
 * array order.
 */
package com.torvibex.tool.gamepad;

/**
 * Lists the gamepads. INSTANCE is set by the implementation that is initialized (jinput), and
 * stays null when there is none.
 */
public abstract class AGamepadManager {

	/* The gamepad manager, or null. */
	public static AGamepadManager INSTANCE = null;

	/* All the gamepads found. */
	public abstract AGamepad[] getGamepads();

	/* The first connected gamepad, or null. */
	public AGamepad getPreferredGamepad() {
		// The first connected gamepad in the array wins; an empty array gives null.
		for (AGamepad gamepad : getGamepads()) {
			if (gamepad.connected()) {
				return gamepad;
			}
		}
		return null;
	}
}
