/*
 * Computes one block of raster rows of a kernel density estimate, so several tasks can run in
 * parallel over one shared results array. Each task writes only its own rows, then adds their
 * count to a shared atomic counter and reports the running total to the monitor.
 */
package com.torvibex.app.ext.kerneldensity;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.task.Task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task class used to multi-thread the kernel density estimation.
 */
final class KernelDensityTask implements Task {

	private KernelDensity kernelDensity;
	private ViewDefinition viewDefinition;
	private int rowStart;
	private int rowEnd;
	private double[] results;
	private ProgressMonitor monitor;
	private AtomicInteger rowCount;


	KernelDensityTask(KernelDensity kernelDensity, ViewDefinition viewDefinition, int rowStart, int rowEnd, double[] results, ProgressMonitor monitor, AtomicInteger rowCount) {
		this.kernelDensity = kernelDensity;
		this.viewDefinition = viewDefinition;
		this.rowStart = rowStart;
		this.rowEnd = rowEnd;
		this.results = results;
		this.monitor = monitor;
		this.rowCount = rowCount;
	}

	@Override
	public void runTask()  {
		try {
			kernelDensity.calculateRows(viewDefinition, rowStart, rowEnd, results);
			// addAndGet returns the rows finished by all tasks so far, e.g. 4 + 4 = 8 rows.
			int count = rowCount.addAndGet(rowEnd - rowStart);
			if(monitor != null) {
				monitor.position(count);
			}
		} catch(Exception e) {
			Message.printError("KernelDensityTask", e, "Error while calculating kernel density");
		}
	}

}
