/*
 * Stand-in for com.apple.eawt.Application of Apple's Java extensions (macOS only, served by no
 * registry). Only the members that util.OSHandler (066_com) calls are here. It does nothing on
 * this system: OSHandler calls it only on macOS, and here the listener is kept but never called
 * and the menu items do not exist.
 */
package com.apple.eawt;

public class Application {

	private static Application application;

	private ApplicationListener listener;

	public static synchronized Application getApplication() {
		if (application == null) {
			application = new Application();
		}
		return application;
	}

	/**
	 * A second call replaces the first listener here, whereas Apple's class keeps every added
	 * listener.
	 */
	public void addApplicationListener(ApplicationListener listener) {
		this.listener = listener;
	}

	public void addAboutMenuItem() {
	}

	public void addPreferencesMenuItem() {
	}

	public void setEnabledAboutMenu(boolean enabled) {
	}

	public void setEnabledPreferencesMenu(boolean enabled) {
	}
}
