/*
 * Stand-in for com.apple.eawt.ApplicationEvent of Apple's Java extensions (macOS only, served by
 * no registry): the event of an application-menu callback, with the handled flag that
 * util.OSHandler (066_com) sets.
 */
package com.apple.eawt;

import java.util.EventObject;

public class ApplicationEvent extends EventObject {

	private boolean handled;

	public ApplicationEvent(Object source) {
		super(source);
	}

	/**
	 * Nothing here reads this flag, whereas Apple's runtime does.
	 */
	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
