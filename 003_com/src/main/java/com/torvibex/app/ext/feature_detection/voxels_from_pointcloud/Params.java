/*
 * Holds the voxel detection settings. reset fills in defaults, and setDetectionParameters then
 * overwrites fields from a key-value map. Only voxel size and the minimum point count are offered
 * as editable property definitions.
 */
package com.torvibex.app.ext.feature_detection.voxels_from_pointcloud;

import com.torvibex.app.ext.feature_detection.detection.Parameters;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Params implements Parameters {
	protected String _targetFileName;
	protected String _targetCRS;
	protected String _extensionDirectory;
	protected PointCloudPointer[] _pointCloudPointers;
	protected PointCloudSelectionPointer[] _pointCloudSelectionPointers;
	protected double _voxelSize;
	protected int _voxelPtsMin;
	protected double _sectionSize;
	
	public Params() {
		super();
		reset();
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyListMeasureFunction() {
		return null;
	}

	@Override
	public DetectionPropertyDefinition[] getDetectionPropertyList() {
		List<DetectionPropertyDefinition> dpdList = new ArrayList<DetectionPropertyDefinition>();
		// Both entries carry the field's current value, so after setDetectionParameters they show
		// the values in use; the units are metres and a point count.
		dpdList.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detection_parameters.voxel_size", "7", _voxelSize, "m", true));
		dpdList.add(new DetectionPropertyDefinition("semi_automated", "algorithm", "detection_parameters.voxel_pts_min", "4", _voxelPtsMin, "#", true));
		return dpdList.toArray(new DetectionPropertyDefinition[dpdList.size()]);
	}

	@Override
	public void setDetectionParameters(Map<String, Object> detectionParameters) {
		// Each key is read in its own try so a bad entry affects only its field: a missing key
		// makes get return null and toString throw, which is swallowed and leaves the earlier
		// value.
		try {
			_targetFileName = detectionParameters.get("detector.results_target_filename").toString();
		}
		catch (Exception ex) {}
		try {
			_targetCRS = detectionParameters.get("detector.results_target_crs").toString();
		}
		catch (Exception ex) {}
		try {
			_extensionDirectory = detectionParameters.get("detector.extension_directory").toString();
		}
		catch (Exception ex) {}
		try {
			_voxelSize = Numbers.getDouble(detectionParameters.get("detection_parameters.voxel_size").toString());
		}
		catch (Exception ex) {}
		try {
			// The current value is the fallback, so an unparsable string keeps the previous
			// minimum, for example 1 after reset.
			_voxelPtsMin = Numbers.getInteger(detectionParameters.get("detection_parameters.voxel_pts_min").toString(), _voxelPtsMin);
		}
		catch (Exception ex) {}
		try {
			// A missing key casts null without error and sets the field to null; a value of
			// another array type throws ClassCastException and keeps the old value.
			_pointCloudPointers = (PointCloudPointer[])detectionParameters.get("detector.point_cloud_pointers");
		}
		catch (Exception ex) {}
		try {
			_pointCloudSelectionPointers = (PointCloudSelectionPointer[])detectionParameters.get("detector.point_cloud_selection_pointers");
		}
		catch (Exception ex) {}
	}

	@Override
	public void reset() {
		_targetFileName = null;
		_extensionDirectory = null;
		// No map key sets the section size, so it keeps 5.0 from here; voxels default to 0.3 m
		// cubes needing one point.
		_voxelSize = 0.3D;
		_voxelPtsMin = 1;
		_sectionSize = 5.0D;
		_pointCloudPointers = null;
		_pointCloudSelectionPointers = null;
	}
	
	
}
