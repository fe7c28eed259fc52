package com.torvibex.orbit.tool.kerneldensity;

import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.task.Task;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Kernel density task
 */
final class KernelDensityTask implements Task {

    // Kernel density calculator to which this task refers
    private KernelDensity kernelDensity;
    // The image that each task fills in
    // We assume that each task fills it in a different region
    private RasterImage raster;
    // Indexes of cells
    private int startIndex, endIndex;
    // Keep the monitor
    private ProgressMonitor progressMonitor;
    // Number of pixels processed
    private AtomicInteger completedCount;

    /**
     * Constructor
     */
    KernelDensityTask(KernelDensity kernelDensity, RasterImage raster, int startIndex, int endIndex, ProgressMonitor progressMonitor, AtomicInteger completedCount) {
        this.kernelDensity = kernelDensity;
        this.raster = raster;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.progressMonitor = progressMonitor;
        this.completedCount = completedCount;
    }

    /**
     * Run the task
     */
    public final void runTask() {
        try {
            // Calculate and fill the matrix
            this.kernelDensity.fillRaster(this.raster, this.startIndex, this.endIndex);
            // Report progress
            int n = this.completedCount.addAndGet(this.endIndex - this.startIndex);
            if (this.progressMonitor != null) {
                this.progressMonitor.position(n);
            }
        } catch (Exception e) {
            // On failure the region is left as it is and the shared count is not increased.
            Message.printError("KernelDensityTask", e, "Error while calculating kernel density");
        }
    }
}
