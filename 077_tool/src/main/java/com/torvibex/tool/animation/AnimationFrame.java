/*
 * Runs a shared frame loop on the AWT event thread: each pass snapshots the registered updaters,
 * calls each with the time elapsed since construction, and, while running, waits 16 ms and queues
 * itself again. Adding a listener starts the loop. Removing the last one stops it after the
 * current pass.
 */
package com.torvibex.tool.animation;

import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.List;

public class AnimationFrame {
	protected static final String MODULE = "AnimationFrame";
	private static AnimationFrame sharedInstance;
	private static Object instanceLock = new Object();
	public static AnimationFrame getInstance() {
		synchronized(instanceLock) {
			if(sharedInstance == null) {
				sharedInstance = new AnimationFrame();
			}
		}
		return sharedInstance;
	}
	private boolean running;
	private double startTime;
	private List<AnimationFrameUpdater> listeners = new ArrayList<AnimationFrameUpdater>();
	public AnimationFrame() {
		startTime = Times.currentTime();
		frameRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					AnimationFrameUpdater[] list;
					// The copy lets updaters add or remove listeners during their own update
					// without disturbing this iteration.
					synchronized(listeners) { list = listeners.toArray(new AnimationFrameUpdater[0]); }
					for(AnimationFrameUpdater ml : list) {
						try {
							ml.update(Times.currentTime() - startTime);
						} catch(Exception e) {
							Message.printError(MODULE, e, "Error while updating animation frame listener.");
						}
					}
					if(running) {
						Thread.sleep(16);
						EventQueue.invokeLater(frameRunnable);
					}
				} catch(Exception e) {
					Message.printError(MODULE, e, "Error updating frame.");
				}
			}
		};
	}

	private void setRunning(boolean running) {
		// Only a false-to-true change queues the runnable, so repeated adds never start a second
		// loop.
		if(!this.running && running) {
			this.running = running;
			EventQueue.invokeLater(frameRunnable);
		}
		this.running = running;
	}
	public void addListener(AnimationFrameUpdater listener) {
		boolean start = false;
		synchronized(listeners) {
			// A duplicate is ignored and leaves the running state unchanged.
			if(listeners.contains(listener)) {
				return;
			}
			listeners.add(listener);
			if(listeners.size() > 0) start = true;
		}
		setRunning(start);
	}
	private Runnable frameRunnable;
	public void removeListener(AnimationFrameUpdater listener) {
		boolean start = false;
		synchronized(listeners) {
			listeners.remove(listener);
			// An empty list yields false, which ends the loop.
			if(listeners.size() > 0) start = true;
		}
		setRunning(start);
	}
}
