/*
 * Captures details of the running environment at construction. It records an identifier from
 * Identifier.createIdentifier(32), a start time with a fixed constant subtracted, and the user,
 * host and domain names. A background thread adds 60 to an elapsed counter once a minute.
 */
package com.torvibex.toolx.license.engine;

import com.torvibex.tool.Times;
import com.torvibex.tool.identifier.Identifier;

import java.net.InetAddress;

/**
 * Holding information for users of this library about their environment.
 *
 */
final class RuntimeLicense {

	private static Object lock = new Object();

	private String identifier;
	private String userName;
	private String hostName;
	private String userDomain;
	private double startTime;
	private double elapsedSeconds;

	private RuntimeLicense() {
		identifier = Identifier.createIdentifier(32);
		startTime = Times.currentTime() - 1.5462972E09;
		elapsedSeconds = 0;
		// The thread loops forever and adds 60 after each sleep, even when the sleep was
		// interrupted.
		Thread counter = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Thread.sleep(60*1000L);
					} catch (InterruptedException e) {
					}
					elapsedSeconds += 60;
				}
			}
		});
		counter.start();
		// The defaults stay "?" when a lookup below throws, while a null result becomes an empty
		// string through sanitize.
		userName = "?";
		hostName = "?";
		userDomain = "?";
		try {
			userName = sanitize( System.getProperty("user.name") );
		} catch (Exception e) {}
		try {
			hostName = sanitize( InetAddress.getLocalHost().getHostName() );
		} catch (Exception e) {}
		try {
			userDomain = sanitize( System.getenv("USERDOMAIN") );
		} catch (Exception e) {}
	}

	/**
	 * Replaces control and non-ASCII characters with dots.
	 */
	private static String sanitize( String text ) {
		if (text==null) return "";
		StringBuffer buffer = new StringBuffer();
		for( int i=0; i<text.length(); i++ ) {
			char c = text.charAt(i);
			// Characters below space or above 127 become dots, so Zoë becomes Zo.
			if (c<' ') c = '.';
			if (c>127) c = '.';
			buffer.append(c);
		}
		return buffer.toString();
	}

}
