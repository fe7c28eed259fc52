/*
 * Stand-in for com.apple.eawt.ApplicationListener of Apple's Java extensions (macOS only, served
 * by no registry): the callbacks of the application menu that util.OSHandler (066_com) handles.
 * Nothing calls them on this system.
 */
package com.apple.eawt;

public interface ApplicationListener {

	void handleAbout(ApplicationEvent event);

	void handlePreferences(ApplicationEvent event);

	void handleQuit(ApplicationEvent event);
}
