/*
 * Logs the run time in whole seconds when the exit manager signals shutdown; creating an instance
 * is enough, because the constructor registers it.
 */
package com.torvibex.tool.start;

import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.message.Message;

/**
 * Reports the shutdown of the program in the log, however it ends.
 */
final class ExitListener implements ExitManager.Listener {

	/* Register with the exit manager. */
	ExitListener() {
		ExitManager.getExitManager().addListener(this);
	}

	public void shutdownEvent() {
		// Integer division drops the fraction, so 1999 ms is reported as 1 second.
		Message.print("Start", "Application shutdown after " + (Start.getUpTime() / 1000) + " seconds");
	}
}
