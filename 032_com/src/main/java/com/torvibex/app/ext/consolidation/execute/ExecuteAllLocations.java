package com.torvibex.app.ext.consolidation.execute;

import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.app.ext.panorama.util.TransformPhotoPositions;
import com.torvibex.app.ext.panorama.util.consolidation.ConsolidatedDataSet;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustments;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * ExecuteAllLocations allows to execute all the adjustments of locations by reference on a dataset file.
 * There are 3 cases :
 * 1) If a georeference should be used on this dataset file :
 * 	- Create governing transform from the given georeference object
 * 	- transform the positions of the dataset
 * 	- Remove deleted objects if needed
 * 2) If some adjustments has been done with the consolidation tool :
 * 	- Recreate the new dataset
 * 	- Remove deleted objects if needed
 * 3) If there is no adjustments, no georeference
 * 	- only copy the existing dataset file to the destination
 * 	- Remove deleted objects if needed
 */
public final class ExecuteAllLocations {
	
	private GeoreferenceObject georeference;
	private TAdjustments adjustments;
	private ArrayList<String> deletedPhotoIds;
	
	private String source, target;
	
	private ProgressMonitor monitor;
	
	/**
	 * Create a new ExecuteAllLocations to transform all datasets of locations.
	 * @param adj
	 * @param georeference
	 * @param deletedPhotoIds
	 * @param source
	 * @param target
	 * @param monitor
	 */
	public ExecuteAllLocations(TAdjustments adj, 
			GeoreferenceObject georeference, 
			ArrayList<String> deletedPhotoIds, 
			String source, String target, ProgressMonitor monitor) {
		this.adjustments = adj;
		this.georeference = georeference;
		this.deletedPhotoIds = deletedPhotoIds;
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
			// The georeference wins over adjustments. When it is set, the adjustments are never
			// applied.
			if (georeference!=null) {
				String sourceCRS = CreateGeoreferenceFile.getSourceCRS(source);
				if (sourceCRS==null) {
					// A missing CRS or transform returns false before the target is written, and
					// the deleted photos are not removed.
					return false;
				}
				CoordinateTransform tr = CreateGeoreferenceFile.getCoordinateTransform(georeference, sourceCRS);
				if (tr==null) {
					return false;
				}
				TransformPhotoPositions.transformPhotoPositions(source, target, tr);
			}else {
				if (adjustments!=null) {
					ConsolidatedDataSet.consolidate(adjustments, source, target, true, monitor);
				}else {
					// These locals shadow the path fields. Line 170 still uses the target field.
					File source = new File(this.source);
					File target = new File(this.target);
					// With neither a georeference nor adjustments, the source is copied unchanged
					// so the removal below still has a target to work on.
					Files.copyFile(source, target, null);
				}
			}
			// Delete deleted photos => deleted objects
			if (deletedPhotoIds!=null && deletedPhotoIds.size()>0) {
				// A cancel inside remove returns normally, so execute still returns true.
				DeletedImages.remove(target, deletedPhotoIds, monitor);
			}
			return true;
		} catch (Exception e) {
			// An exception from any step, including the removal, gives false, even though the
			// target may already exist.
			Message.printError("ExecuteAllLocations", e, "Error while executing all locations");
			return false;
		}
	}
	
}
