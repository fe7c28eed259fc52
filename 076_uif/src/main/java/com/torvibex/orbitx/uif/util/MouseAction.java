/*
 * Holds a fixed pairing of an action name with the mouse trigger that fires it, both set once by
 * the constructor.
 */
package com.torvibex.orbitx.uif.util;

/**
 * A mouse action bound to a mouse trigger, e.g. the "contextmenu" action on "button3".
 */
public class MouseAction {

	/** The action name */
	private final String action;
	/** The trigger: "button1", "button2" or "button3" */
	private final String trigger;

	public MouseAction(String action, String trigger) {
		this.action = action;
		this.trigger = trigger;
	}

}
