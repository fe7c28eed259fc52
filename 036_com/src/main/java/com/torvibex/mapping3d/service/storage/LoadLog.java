/*
 * Keeps a rolling history of per-tick load figures for a StorageService. The constructor takes a
 * first counter snapshot and registers with the system timer. Each timer event then takes a new
 * snapshot, stores its difference from the previous one, and drops the oldest entries beyond the
 * limit. getLoadData adds up the most recent entries to give totals over the last few ticks.
 */
package com.torvibex.mapping3d.service.storage;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;

final class LoadLog implements Timer.Listener
{
	private StorageService                      service;
	private int                                 capacity;
	/**
	 * Counter values at the previous tick; each new sample is measured against them.
	 */
	private LoadLogData                         lastSnapshot;
	private ArrayList<LoadLogData>              history;


	LoadLog(StorageService service, int capacity)
	{
		this.service = service;
// Keep at most 15 samples; the capacity argument is not used.
		this.capacity = 15;
		this.lastSnapshot = LoadLogData.snapshot(this.service);
		this.history = new ArrayList<>();
		SystemTimer.getTimer1().addListener(this);
	}

    /**
     * Swaps in the new snapshot before storing the delta, so consecutive deltas neither overlap
     * nor leave gaps. Locking on history keeps this trimming apart from getLoadData's summing.
     */
    private void sample()
        throws Exception
    {
    	LoadLogData prevSnapshot = this.lastSnapshot;
		this.lastSnapshot = LoadLogData.snapshot(this.service);
		LoadLogData delta = LoadLogData.delta(this.lastSnapshot, prevSnapshot);
    	synchronized (this.history) {
    		this.history.add(delta);
    		while (this.history.size() > this.capacity) {
    			this.history.remove(0);
    		}
		}
	}

	/**
	 * Errors are logged rather than thrown, so one failed sample does not stop later ticks.
	 */
	public final void timerEvent(Timer timer)
	{
		try {
			this.sample();
		}
		catch (Exception ex) {
			Message.printError("LoadLog", ex, "Error while logging service load");
		}
	}

	/**
	 * Adds up the last samples entries; e.g. with 15 stored and samples 4, start is 11 and entries
	 * 11 to 14 are summed. A request larger than the history sums every entry, and samples of 0 or
	 * less gives all zeros.
	 */
	public final LoadLogData getLoadData(int samples)
	{
		int start;
		LoadLogData data;

		data = new LoadLogData();
		synchronized (this.history) {
			start = Numbers.maxInt(this.history.size() - samples, 0);
			for (int i = start; i < this.history.size(); i++) {
				LoadLogData d = this.history.get(i);
				data.requestCount += d.requestCount;
				data.byteCount += d.byteCount;
				data.errorCount += d.errorCount;
			}
		}
		return data;
	}

}
