package com.torvibex.app.ext.feature_detection.voxels_from_pointcloud;

import com.torvibex.app.ext.feature_detection.boxes.BoxDetector;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns each input pointer into one VoxelObject of occupied voxels and writes all of them into one
 * result set. voxelObjects stays null until the first object is complete.
 */
public class Detector {
	
	private VoxelDetector voxelDetector;

	// voxel objects
	private List<VoxelObject> voxelObjects;
	
	public Detector(VoxelDetector voxelDetector) {
		this.voxelDetector = voxelDetector;
	}
	
	/**
	 * Detect voxels from point cloud pointers (opens each point cloud
	 * and calculates voxels within its bounds).
	 */
	protected boolean detectVoxelsFromPointCloudPointers() {
		
		PointCloudPointer[] pcPointers = voxelDetector.params._pointCloudPointers;
		
		// A missing or empty list is not treated as an error. The method logs and returns true, so
		// a caller cannot tell it apart from a full run.
		if (pcPointers == null || pcPointers.length == 0) {
			Message.print(BoxDetector.MODULE, "List of point cloud pointers is null or empty. ");
			return true;
		}
		
		Message.print(BoxDetector.MODULE, "Number of point cloud pointers received: "+pcPointers.length+".");
		
		voxelDetector.startNewTaskMonitor("Creating voxels");
		// This is the progress share per pointer. For example, 4 pointers give 0.25, so the bar
		// moves to 0, 0.25, 0.5 and 0.75 before each one.
		double step = 1D / (1d * pcPointers.length);
		for (int i = 0; i < pcPointers.length; i++) {
			if (voxelDetector.monitorStopOrCancel())
				break;
			
			// update progressbar
			voxelDetector.updateMonitorTo(i * step);
			
			// use OPC file CRS as detection CRS
			if (voxelDetector.DETECTOR_CRS == null) {
				// Only the first pointer whose file opens fixes DETECTOR_CRS. The shared cloud is
				// closed right away because detectVoxelObject opens its own reader. On failure the
				// error is printed and the next pointer tries again.
				try {
					voxelDetector.setPointCloudAndLocalCRS(pcPointers[i].getPointCloudFile());			
					voxelDetector.closePointCloud();
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
				
			// detect voxels
			try {
				// Failures are handled per pointer: the exception is printed and the loop goes on
				// with the next pointer.
				detectVoxelObject(pcPointers[i]);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		Message.print(BoxDetector.MODULE, "Number of voxel objects created: "+(voxelObjects == null ? 0 : voxelObjects.size())+".");
		
		return true;
	}
	
	/**
	 * Detect voxels from point cloud selection pointers (clips point clouds to
	 * selected objects, calculates voxels from clipped point cloud).
	 */
	protected boolean detectVoxelsFromSelectionPointers() {
		
		// Every selection pointer is clipped against the point cloud VoxelDetector currently
		// holds, so setPointCloudAndLocalCRS must have run first.
		PointCloudSelectionPointer[] pcPointers = voxelDetector.params._pointCloudSelectionPointers;
		
		if (pcPointers == null || pcPointers.length == 0) {
			Message.print(BoxDetector.MODULE, "List of point cloud selection pointers is null or empty. ");
			return true;
		}
		
		Message.print(BoxDetector.MODULE, "Number of point cloud pointers received: "+pcPointers.length+".");
		
		voxelDetector.startNewTaskMonitor("Creating voxels");
		double step = 1D / (1d * pcPointers.length);
		for (int i = 0; i < pcPointers.length; i++) {
			if (voxelDetector.monitorStopOrCancel())
				break;
			
			// update progressbar
			voxelDetector.updateMonitorTo(i * step);
				
			// detect voxels
			try {
				detectVoxelObject(pcPointers[i]);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		
		Message.print(BoxDetector.MODULE, "Number of voxel objects created: "+(voxelObjects == null ? 0 : voxelObjects.size())+".");
		
		return true;
	}
	
	/**
	 * Detect voxels from point cloud from point cloud pointer.
	 */
	protected void detectVoxelObject(PointCloudPointer pcPointer) throws Exception {
		double voxelSize = voxelDetector.params._voxelSize;
		int voxelPtsMin = voxelDetector.params._voxelPtsMin;
		double sectionSize = voxelDetector.params._sectionSize;
		
		String sPointCloudFile = pcPointer.getPointCloudFile();
		
		// open cloud reader
		Message.print(VoxelDetector.MODULE, "Opening pointcloud file '"+sPointCloudFile+"'...");
		// This reader is opened and closed here, separate from the point cloud held by
		// VoxelDetector.
		PointCloudReaderMR pointCloudReader = OPCReader.openFile(sPointCloudFile, false);
		
		if (pointCloudReader == null) {
			Message.print(VoxelDetector.MODULE, "Failed to open pointcloud file '"+sPointCloudFile+"'");
			return;
		}
		
		try {
		
		// retrieve LPS
		SpatialBounds cloudBounds = pointCloudReader.getPointBounds();
		String cloudSrsName = DataSetCRS.getResourceCRS(sPointCloudFile);
		// The local plane is centred on this cloud's bounds, so each file gets its own detector
		// CRS, which is stored on the voxel object. Section size and voxel size are measured in
		// that CRS.
		String lpsName = LocalGeoGraphicPlane.getLocalCRS(
				cloudSrsName, cloudBounds.getCenter3D());

		// Transform foot print to LPS
		cloudBounds = cloudBounds.transformToCRS(cloudSrsName, lpsName);
	
		// exit if monitor stopped or canceled
		if (voxelDetector.monitorStopOrCancel())
			return;
		
		// section point cloud in square tiles of the section size
		List<SpatialBounds> floorPlans = new ArrayList<SpatialBounds>();
		// A cloud smaller than one section on both axes is kept as a single plan. Otherwise square
		// tiles start at the min corner and the last row and column may reach past the bounds. For
		// example, a width of 12 with sections of 5 gives tiles at 0, 5 and 10.
		if (cloudBounds.getSizeX() < sectionSize && 
				cloudBounds.getSizeY() < sectionSize) {
			floorPlans.add(cloudBounds);
		}
		else {
			for(double fpx1 = cloudBounds.getMinX(); fpx1 < cloudBounds.getMaxX(); fpx1 += sectionSize)
				for(double fpy1 = cloudBounds.getMinY(); fpy1 < cloudBounds.getMaxY(); fpy1 += sectionSize)
					floorPlans.add(SpatialBounds.fromXY(fpx1, fpy1, fpx1+sectionSize, fpy1+sectionSize));
		}
		
		// Create voxel object
		VoxelObject voxelObject = new VoxelObject(pcPointer);
		voxelObject.setDetectorCRS(lpsName);
		
		// iterate floor plans
		for (int i = 0; i < floorPlans.size(); i++) {
			
			// exit if monitor stopped or canceled
			if (voxelDetector.monitorStopOrCancel())
				return;
			
			SpatialBounds floorPlan = floorPlans.get(i);
			
			// Retrieve pointcloud points within the floor plan
			List<CloudPoint> localPoints = PointCloudUtils.getCloudPointsBounds2D(pointCloudReader, cloudSrsName, lpsName, floorPlan, 0, null, null);
			
			// iterate voxel columns
			for(double x = floorPlan.getMinX(); x < floorPlan.getMaxX(); x += voxelSize) {
				// Columns are voxelSize squares stepped from each plan's own min corner, so the
				// grid is anchored per plan, not to a global origin.
				for(double y = floorPlan.getMinY(); y < floorPlan.getMaxY(); y += voxelSize) {
				
					// exit if monitor stopped or canceled
					if (voxelDetector.monitorStopOrCancel())
						return;
					
					SpatialBounds voxelBounds2D = SpatialBounds.fromXY(x, y, x+voxelSize, y+voxelSize);
					
					List<CloudPoint> voxelPoints = new ArrayList<CloudPoint>();
					SpatialBounds voxelBounds = new SpatialBounds();
					// Every column scans all points still left in the plan.
					for (CloudPoint cp : localPoints) {
						if (voxelBounds2D.contains2D(cp.getCoordinate())) {
							voxelPoints.add(cp);
							voxelBounds.addCoordinate(cp.getCoordinate());
						}
					}
					
					// skip if no points
					if (voxelBounds.isInvalid())
						continue;
					
					// remove points from total list
					localPoints.removeAll(voxelPoints);
					
					// Points taken by this column were removed from localPoints just above. So a
					// point inside two columns counts only for the first one visited, and later
					// columns scan fewer points. Layers start at the column's lowest point, not at
					// a fixed height.
					for(double z = voxelBounds.getMinZ(); z == voxelBounds.getMinZ() || z < voxelBounds.getMaxZ(); z += voxelSize) {
						List<CloudPoint> voxelPointsZ = new ArrayList<CloudPoint>();
						for (CloudPoint cp : voxelPoints) {
							// The z test includes both ends, so a point on a layer boundary
							// matches two layers. The removeAll after the first layer leaves it
							// only in the lower one.
							if (cp.getZ() < z || cp.getZ() > z+voxelSize)
								continue;
							voxelPointsZ.add(cp);
						}
						// Layers with fewer than voxelPtsMin points are dropped. The centre is the
						// cell middle; for example, x=1.2 with size 0.3 gives 1.35.
						if (voxelPointsZ.size() >= voxelPtsMin)
							voxelObject.addVoxel(new Voxel(
									new Coord3dDouble(x+(voxelSize*.5d), y+(voxelSize*.5d), z+(voxelSize*.5d)), 
									voxelPointsZ));
						
						// remove voxelpoints from total list
						voxelPoints.removeAll(voxelPointsZ);
					}
				}
			}
		}
		
		// exit if monitor stopped or canceled
		if (voxelDetector.monitorStopOrCancel())
			return;
		
		Message.print(VoxelDetector.MODULE, "Number of voxels created: "+voxelObject.getVoxelCount());
		
		// A cancel anywhere above returns before this point, so a partly built object is never
		// added.
		if (voxelObjects == null)
			voxelObjects = new ArrayList<VoxelObject>();
		// IDs are 1-based in the order objects finish, matching the i+1 numbering in
		// createMultiSetResults.
		voxelObject.setAttributesAndID(voxelObjects.size()+1, voxelSize);
		voxelObjects.add(voxelObject);
		}
		finally {
			// Close the point cloud file
			pointCloudReader.close();
		}
	}
	
	/**
	 * Detect voxels from point cloud from point cloud selection pointer.
	 */
	protected void detectVoxelObject(PointCloudSelectionPointer pcSelectionPointer) throws Exception {
		double voxelSize = voxelDetector.params._voxelSize;
		int voxelPtsMin = voxelDetector.params._voxelPtsMin;
		double sectionSize = voxelDetector.params._sectionSize;
		
		String selectionFilePathName = pcSelectionPointer.getPointCloudSelectionFile();
		
		// clip point cloud to OPS
		Message.print(VoxelDetector.MODULE, "Clipping point cloud to selection '"+selectionFilePathName+"'...");
		// clipToSelection changes the cloud held by VoxelDetector. Bounds and points below are
		// read from it in POINTCLOUD_CRS and transformed to DETECTOR_CRS.
		voxelDetector.clipToSelection(selectionFilePathName);
		
		// get clipped point cloud bounds
		SpatialBounds cloudBounds = voxelDetector.pointCloud.getPointBounds();
		
		// Transform foot print to LPS
		cloudBounds = cloudBounds.transformToCRS(voxelDetector.POINTCLOUD_CRS, voxelDetector.DETECTOR_CRS);
	
		// exit if monitor stopped or canceled
		if (voxelDetector.monitorStopOrCancel())
			return;
		
		// section point cloud in square tiles of the section size
		List<SpatialBounds> floorPlans = new ArrayList<SpatialBounds>();
		if (cloudBounds.getSizeX() < sectionSize && 
				cloudBounds.getSizeY() < sectionSize) {
			floorPlans.add(cloudBounds);
		}
		else {
			for(double fpx1 = cloudBounds.getMinX(); fpx1 < cloudBounds.getMaxX(); fpx1 += sectionSize)
				for(double fpy1 = cloudBounds.getMinY(); fpy1 < cloudBounds.getMaxY(); fpy1 += sectionSize)
					floorPlans.add(SpatialBounds.fromXY(fpx1, fpy1, fpx1+sectionSize, fpy1+sectionSize));
		}
		
		// Create voxel object
		VoxelObject voxelObject = new VoxelObject(pcSelectionPointer);
		
		// iterate floor plans
		for (int i = 0; i < floorPlans.size(); i++) {
			
			// exit if monitor stopped or canceled
			if (voxelDetector.monitorStopOrCancel())
				return;
			
			SpatialBounds floorPlan = floorPlans.get(i);
			
			// Retrieve pointcloud points within the floor plan
			List<CloudPoint> localPoints = PointCloudUtils.getCloudPointsBounds2D(
					voxelDetector.pointCloud, 
					voxelDetector.POINTCLOUD_CRS, 
					voxelDetector.DETECTOR_CRS, 
					floorPlan, 0, null, null);
			
			// iterate voxel columns
			for(double x = floorPlan.getMinX(); x < floorPlan.getMaxX(); x += voxelSize) {
				for(double y = floorPlan.getMinY(); y < floorPlan.getMaxY(); y += voxelSize) {
				
					// exit if monitor stopped or canceled
					if (voxelDetector.monitorStopOrCancel())
						return;
					
					SpatialBounds voxelBounds2D = SpatialBounds.fromXY(x, y, x+voxelSize, y+voxelSize);
					
					List<CloudPoint> voxelPoints = new ArrayList<CloudPoint>();
					SpatialBounds voxelBounds = new SpatialBounds();
					for (CloudPoint cp : localPoints) {
						if (voxelBounds2D.contains2D(cp.getCoordinate())) {
							voxelPoints.add(cp);
							voxelBounds.addCoordinate(cp.getCoordinate());
						}
					}
					
					// skip if no points
					if (voxelBounds.isInvalid())
						continue;
					
					// remove points from total list
					localPoints.removeAll(voxelPoints);
					
					for(double z = voxelBounds.getMinZ(); z == voxelBounds.getMinZ() || z < voxelBounds.getMaxZ(); z += voxelSize) {
						List<CloudPoint> voxelPointsZ = new ArrayList<CloudPoint>();
						for (CloudPoint cp : voxelPoints) {
							if (cp.getZ() < z || cp.getZ() > z+voxelSize)
								continue;
							voxelPointsZ.add(cp);
						}
						if (voxelPointsZ.size() >= voxelPtsMin)
							voxelObject.addVoxel(new Voxel(
									new Coord3dDouble(x+(voxelSize*.5d), y+(voxelSize*.5d), z+(voxelSize*.5d)), 
									voxelPointsZ));
						
						// remove voxelpoints from total list
						voxelPoints.removeAll(voxelPointsZ);
					}
				}
			}
		}
		
		// exit if monitor stopped or canceled
		if (voxelDetector.monitorStopOrCancel())
			return;
		
		// The shared point cloud is not closed here; detectObjects closes it after all data sets
		// are done.
		Message.print(VoxelDetector.MODULE, "Number of voxels created: "+voxelObject.getVoxelCount());
		
		if (voxelObjects == null)
			voxelObjects = new ArrayList<VoxelObject>();
		voxelObject.setAttributesAndID(voxelObjects.size()+1, voxelSize);
		voxelObjects.add(voxelObject);
	}
	
	/**
	 * Create results from detected voxel objects
	 */
	protected void createMultiSetResults() {
		// Nothing is written when no object was created.
		if (voxelObjects == null || voxelObjects.isEmpty())
			return;
		// The model definition is taken from the first object and used for all of them.
		String sResultsFile = voxelDetector.params._targetFileName;
		String sResultsCRS = voxelDetector.params._targetCRS;
		String sExtensionDirectory = voxelDetector.params._extensionDirectory;
		
		// define model
		ModelDefinition modelDefinition = voxelObjects.get(0).getModelDefinition();
		
		// retrieve CRS informations
		if (sResultsCRS == null || sResultsCRS.isEmpty())
			sResultsCRS = voxelDetector.POINTCLOUD_CRS; 
	
		// Create detection project
		DetectedProject detectedProject = new DetectedProject(modelDefinition, sResultsCRS);
		detectedProject.setExtensionDirectory(sExtensionDirectory); 
		detectedProject.setCreateCsvOutput(false);
		
		// add objects to project
		for (int i = 0; i < voxelObjects.size(); i++) {
			// Each object is converted from its own detector CRS, set for a point cloud pointer, or
			// else from DETECTOR_CRS to the result CRS, which falls back to POINTCLOUD_CRS.
			detectedProject.addObject(
					voxelObjects.get(i).getSpatialInformationObject(
							i+1, modelDefinition, 
							voxelDetector.DETECTOR_CRS, 
							sResultsCRS));			
		}
		
		// Add results to multi_set
		MultisetWriteSimplified.addResultsToProjectDataSet(VoxelDetector.FEATURE_TYPE, sResultsFile, detectedProject);
	}
}
