package com.torvibex.app.ext.consolidation.execute;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.app.ext.panorama.util.consolidation.ConsolidatedDataSet;
import com.torvibex.app.ext.trajectory.adjustment.execute.AdjustedTrajectory;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;

/**
 * ExecuteAllTrajectories allows to execute all the adjustments of trajectories by reference on a dataset file.
 * There are 2 cases :
 * 1) If a georeference should be used on this dataset file :
 * 	- Create governing transform from the given georeference object
 * 	- transform the positions of the dataset
 * 2) Otherwise :
 * 	- Use the Consolidation tool to consolidate the new dataset
 * 	- Adjust the new dataset if adjustments exist
 */
public final class ExecuteAllTrajectories {
	
	private TAdjustments adjustments;
	private GeoreferenceObject georeference;
	
	private String source, target;

	private ProgressMonitor monitor;
	
	/**
	 * Create a new ExecuteAllTrajectories to transform all datasets of trajectories.
	 * @param adj
	 * @param georeference
	 * @param source
	 * @param target
	 * @param monitor
	 */
	public ExecuteAllTrajectories(TAdjustments adj, 
			GeoreferenceObject georeference, 
			String source, String target, ProgressMonitor monitor) {
		this.adjustments = adj;
		this.georeference = georeference;
		this.source = source;
		this.target = target;
		this.monitor = monitor;
	}
	
	/**
	 * Execute the adjustments by reference.
	 * If a problem occurred, it is return as false.
	 * @return
	 */
	public final boolean execute() {
		try {
			if (georeference!=null) {
				String sourceCRS = CreateGeoreferenceFile.getSourceCRS(source);
				// A missing CRS or transform returns false before the target is written.
				if (sourceCRS==null) {
					return false;
				}
				CoordinateTransform tr = CreateGeoreferenceFile.getCoordinateTransform(georeference, sourceCRS);
				if (tr==null) {
					return false;
				}
				// The adjustments are ignored when a georeference is set.
				CreateGeoreferenceFile.transformDataSet(tr, source, target);	
			}else {
				// The adjustments may be null here and are passed on as they are.
				ConsolidatedDataSet.consolidate(adjustments, source, target, false, monitor);
				// Adjustment is only attempted when consolidation produced the target file. It
				// then works on the target, not the source.
				if (new File(target).exists() && adjustments!=null) {
					AdjustedTrajectory.adjust(adjustments, target, monitor);
				}
			}
			return true;
		} catch (Exception e) {
			Message.printError("ExecuteAllTrajectories", e, "Error while executing all trajectories");
			return false;
		}
	}
	
}
