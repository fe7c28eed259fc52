/*
 * Stand-in for com.apple.eawt.ApplicationAdapter of Apple's Java extensions (macOS only, served
 * by no registry): an ApplicationListener whose callbacks do nothing, for util.OSHandler (066_com)
 * to override.
 */
package com.apple.eawt;

public class ApplicationAdapter implements ApplicationListener {

	public void handleAbout(ApplicationEvent event) {
	}

	public void handlePreferences(ApplicationEvent event) {
	}

	public void handleQuit(ApplicationEvent event) {
	}
}
