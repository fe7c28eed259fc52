package com.torvibex.app.ext.consolidation.execute;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.tool.trajectory.OPCTrajectory;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustment;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.orbitx.pointcloud.util.TransformationTool;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Properties;

/**
 * ExecuteAllPointClouds provides the method to apply adjustments or reference transformation
 * for point clouds.
 * If it exists, it uses the georeference to transform each points to the
 * target CRS.
 * Otherwise, it reuses the OPCTrajectory tool
 * to applied the adjustments by the defined TAdjustment list.
 * 
 * @see TAdjustments
 * @see OPCTrajectory
 */
public final class ExecuteAllPointClouds {
	
	private PointCloudReaderMR reader;
	private String output;
	private TAdjustments adjustments;
	private GeoreferenceObject georeference;
	
	private ProgressMonitor monitor;
	
	/**
	 * Create a new ExecuteAllPointClouds.
	 * @param reader
	 * @param output
	 * @param adjustments
	 * @param georeference
	 * @param monitor
	 */
	public ExecuteAllPointClouds(PointCloudReaderMR reader, 
			String output, TAdjustments adjustments, 
			GeoreferenceObject georeference, ProgressMonitor monitor) {
		this.reader = reader;
		this.output = output;
		this.adjustments = adjustments;
		this.georeference = georeference;
		this.monitor = monitor;
	}
	
	/**
	 * Execute the PointCloud adjustments by reference.
	 * First, it takes care of the georeference, if exists.
	 * Otherwise, it applies the adjustments (an empty list if none is given).
	 * If a problem occurred, it returns false.
	 * @return
	 */
	public final boolean execute() {
		try {
			if (georeference!=null) {
				// In this branch the reader only supplies the source file name.
				String source = reader.getFileName();
				
				String sourceCRS = CreateGeoreferenceFile.getSourceCRS(source);
				if (sourceCRS==null) {
					// A missing CRS or transform returns false before any output is written.
					return false;
				}
				
				CoordinateTransform tr = CreateGeoreferenceFile.getCoordinateTransform(georeference, sourceCRS);
				if (tr==null) {
					return false;
				}
				
				// The transform runs with an empty Properties.
				TransformationTool.transform(source, output, tr, new Properties(), monitor);
			}else {
				if (adjustments==null) {
					// A null list is replaced by an empty one so adjustAll still runs. This
					// changes the field, so later calls see the empty list instead of null.
					adjustments = new TAdjustments(new TAdjustment[0]);
				}
				// The adjustments are applied only when no georeference is set.
				OPCTrajectory.adjustAll(reader, adjustments, output, monitor);
			}
			return true;
		} catch (Exception e) {
			Message.printError("ExecuteAllPointClouds", e, "Error while executing all point clouds");
			return false;
		}
	}
	
}
