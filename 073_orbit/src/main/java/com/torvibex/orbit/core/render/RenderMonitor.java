/*
 * Collects render counts, summed render times and the set of view CRS codes, once for the whole
 * view and once per dataset, and prints them through Message. Renderers call logRender for each
 * view render and logRenderLayer for each layer render. Every counter update, clear and snapshot
 * synchronizes on one shared lock object. getSnapshot copies all statistics under that lock, and
 * the two static accessors read its slots, so printing works on copies outside the lock.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.util.Arrays;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A render monitor used to monitor rendering.
 */
public final class RenderMonitor {

	/**
	 * Key used for layers whose getDataSetName returns null, so their renders are still counted
	 * under a single entry.
	 */
	public static final String UNKNOWN_DATASET = "<unknown>";

	private String name;
	/**
	 * Private monitor guarding both statistics fields; clear, both log methods and getSnapshot
	 * synchronize on it.
	 */
	private Object lock;
	/**
	 * Per-dataset statistics keyed by dataset name; an entry is created on the first logged layer
	 * render for that name and kept until clear.
	 */
	private TreeMap<String, DataSetStatistics> dataSetStatistics;
	private RenderStatistics renderStatistics;

	/**
	 * Totals for whole-view renders: how many, the summed time, and each distinct non-null view
	 * CRS in sorted order. It is changed only while the owning monitor holds its lock.
	 */
	public static class RenderStatistics {
		private long renderCount;
		private double renderTime;
		private TreeSet<String> viewCRS;

		protected RenderStatistics() {
			clear();
		}

		/**
		 * Gives the copy its own CRS set, so renders logged after a snapshot do not change that
		 * snapshot.
		 */
		protected RenderStatistics copy() {
			RenderStatistics renderStatistics = new RenderStatistics();
			renderStatistics.renderCount = renderCount;
			renderStatistics.renderTime = renderTime;
			renderStatistics.viewCRS = new TreeSet<String>(viewCRS);
			return renderStatistics;
		}

		public void clear() {
			renderCount = 0;
			renderTime = 0.0;
			viewCRS = new TreeSet<String>();
		}

		/**
		 * renderTime is summed as given; for example renders of 12.5 and 7.5 leave count 2 and
		 * time 20.0. A view with a null CRS is counted but adds no CRS entry.
		 */
		protected void logRender(ViewDefinition viewDefinition, double renderTime) {
			this.renderCount++;
			this.renderTime += renderTime;
			if (viewDefinition.getCRS() != null)
				viewCRS.add(viewDefinition.getCRS());
		}

		public long getRenderCount() {
			return renderCount;
		}

		public double getRenderTime() {
			return renderTime;
		}

		public String[] getViewCRS() {
			return viewCRS.toArray(new String[0]);
		}

	}

	/**
	 * Same totals as RenderStatistics, but for the renders of one dataset name.
	 */
	public static class DataSetStatistics {
		private String dataSetName;
		private long renderCount;
		private double renderTime;
		private TreeSet<String> viewCRS;

		protected DataSetStatistics(String dataSetName) {
			this.dataSetName = dataSetName;
			renderCount = 0;
			renderTime = 0.0;
			viewCRS = new TreeSet<String>();
		}

		protected DataSetStatistics copy() {
			DataSetStatistics dataSetStatistics = new DataSetStatistics(dataSetName);
			dataSetStatistics.renderCount = renderCount;
			dataSetStatistics.renderTime = renderTime;
			dataSetStatistics.viewCRS = new TreeSet<String>(viewCRS);
			return dataSetStatistics;
		}

		protected void logRender(ViewDefinition viewDefinition, double renderTime) {
			this.renderCount++;
			this.renderTime += renderTime;
			if (viewDefinition.getCRS() != null)
				viewCRS.add(viewDefinition.getCRS());
		}

		public String getDataSetName() {
			return dataSetName;
		}

		public long getRenderCount() {
			return renderCount;
		}

		public double getRenderTime() {
			return renderTime;
		}

		public String[] getViewCRS() {
			return viewCRS.toArray(new String[0]);
		}

	}

	public RenderMonitor(String name) {
		this.lock = new Object();
		this.name = name;
		dataSetStatistics = new TreeMap<String, DataSetStatistics>();
		renderStatistics = new RenderStatistics();
	}

	public final String getName() {
		return name;
	}

	public final void clear() {
		synchronized (lock) {
			dataSetStatistics.clear();
			renderStatistics.clear();
		}
	}

	/**
	 * The name is resolved before taking the lock; the lookup and put must stay together inside
	 * the lock so two threads never create two entries for the same name.
	 */
	public final void logRenderLayer(ViewDefinition viewDefinition, Layer layer, double renderTime) {
		String dataSetName = layer.getDataSetName();
		if (dataSetName == null)
			dataSetName = UNKNOWN_DATASET;
		synchronized (lock) {
			DataSetStatistics dataSetStatistics = this.dataSetStatistics.get(dataSetName);
			if (dataSetStatistics == null) {
				dataSetStatistics = new DataSetStatistics(dataSetName);
				this.dataSetStatistics.put(dataSetName, dataSetStatistics);
			}
			dataSetStatistics.logRender(viewDefinition, renderTime);
		}
	}

	/**
	 * The count is read inside the lock so the test below sees the value this call produced;
	 * printing runs after the lock is released because printLog takes a snapshot, which locks
	 * again.
	 */
	public final void logRender(ViewDefinition viewDefinition, double renderTime) {
		boolean printLog = false;
		long renderCount = 0;
		synchronized (lock) {
			renderStatistics.logRender(viewDefinition, renderTime);
			renderCount = renderStatistics.getRenderCount();
		}
		// True on the 100th, 200th and each further hundredth render, so a summary is printed once
		// per hundred renders.
		printLog = ((renderCount % 100) == 0);
		if (printLog)
			printLog();
	}

	/**
	 * Works only on a snapshot, so the dataset lines come out in ascending order of summed render
	 * time.
	 */
	public final void printLog() {
		Object[] snapshot = getSnapshot();
		RenderStatistics renderStatistics = getRenderStatistics(snapshot);
		Message.print("RenderMonitor", "View rendering monitor '" + name + "' :");
		Message.print("RenderMonitor", "View render count: " + renderStatistics.getRenderCount());
		Message.print("RenderMonitor", "View render time: " + renderStatistics.getRenderTime() + " (" + Times.getNiceDurationMS(renderStatistics.getRenderTime()) + ")");
		String[] crs = renderStatistics.getViewCRS();
		Message.print("RenderMonitor", "View render crs (" + crs.length + "): " + Strings.join(crs, ","));
		DataSetStatistics[] dataSetStatistics = getRenderDataSetStatistics(snapshot);
		Message.print("RenderMonitor", "Rendered " + dataSetStatistics.length + " datasets:");
		for (int i = 0; i < dataSetStatistics.length; i++) {
			DataSetStatistics currentStatistics = dataSetStatistics[i];
			Message.print("RenderMonitor", "Dataset '" + currentStatistics.getDataSetName() + "'");
			Message.print("RenderMonitor", "Render count: " + currentStatistics.getRenderCount());
			Message.print("RenderMonitor", "Render time: " + currentStatistics.getRenderTime() + " (" + Times.getNiceDurationMS(currentStatistics.getRenderTime()) + ")");
			String[] crs1 = currentStatistics.getViewCRS();
			Message.print("RenderMonitor", "View render crs (" + crs1.length + "): " + Strings.join(crs1, ","));
		}
	}

	/**
	 * Copies every statistic while holding the lock so callers can read the result without
	 * synchronization. Slot 0 holds the DataSetStatistics array and slot 1 the RenderStatistics;
	 * the static getters below depend on that layout.
	 */
	public final Object[] getSnapshot() {
		Object[] snapshot = null;
		synchronized (lock) {
			DataSetStatistics[] dataSetStatistics = this.dataSetStatistics.values().toArray(new DataSetStatistics[0]);
			for (int i = 0; i < dataSetStatistics.length; i++)
				dataSetStatistics[i] = dataSetStatistics[i].copy();
			RenderStatistics renderStatistics = this.renderStatistics.copy();
			// Ascending by summed render time: a dataset with 3.0 comes before one with 9.0, and
			// equal times compare as 0.
			Arrays.sort(dataSetStatistics, new Comparator<DataSetStatistics>() {
				@Override
				public int compare(DataSetStatistics ds1, DataSetStatistics ds2) {
					double diff = ds1.getRenderTime() - ds2.getRenderTime();
					if (diff > 0.0)
						return 1;
					else if (diff < 0.0)
						return -1;
					else
						return 0;
				}
			});
			snapshot = new Object[] { dataSetStatistics, renderStatistics, };
		}
		return snapshot;
	}

	/**
	 * Expects an array produced by getSnapshot; any other layout fails the cast or the index.
	 */
	public static DataSetStatistics[] getRenderDataSetStatistics(Object[] snapshot) {
		return (DataSetStatistics[]) snapshot[0];
	}

	public static RenderStatistics getRenderStatistics(Object[] snapshot) {
		return (RenderStatistics) snapshot[1];
	}

}
