package com.torvibex.app.ext.parallel_extraction.datatype;

import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.app.ext.parallel_extraction.control.ControlPanel;
import com.torvibex.app.ext.parallel_extraction.model.FeatureCoordinate;
import com.torvibex.app.ext.parallel_extraction.model.FeatureLine;
import com.torvibex.app.ext.parallel_extraction.model.FeaturePoint;
import com.torvibex.app.ext.parallel_extraction.model.FeatureStructure;
import com.torvibex.app.ext.parallel_extraction.model.SliceObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewClip;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.tool.spatial.line.Lines;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.transaction.CommitResult;
import com.torvibex.orbitx.uif.dataseteditor.transaction.NewObject;
import com.torvibex.orbitx.uif.dataseteditor.transaction.Transaction;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Angles;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contains the feature structure and some functions to manipulate the data.
 *
 */
public final class ParallelExtractionDataType {
	
	/** Small slice step (m). */
	public static final double DISTANCE_SMALL_DEFAULT = 1.0d;
	
	/** Normal slice step (m). */
	public static final double DISTANCE_NORMAL_DEFAULT = 2.0d;
	
	/** Large slice step (m). */
	public static final double DISTANCE_LARGE_DEFAULT = 4.0d;
	
	/** Maximum feature-point distance (m). */
	public static final double DISTANCE_MAXIMUM_FP = 10.0d;

	/** Default slice-thickness. */
	public static final double SLICE_THICKNESS_DEFAULT = 0.10d;

	/** Minimum slice-thickness. */
	public static final int SLICE_THICKNESS_MIN = 0;

	/** Maximum slice-thickness. */
	public static final int SLICE_THICKNESS_MAX = 100;
	
	/** Basic information of the control-panel. */
	private ControlPanel controlPanel;
	
	/** Contains the basic coordinates. */
	private CRSCoordinate[] coordinates;
	
	/** All feature-lines with the list of feature-points. */
	private FeatureStructure featureStructure;
	
	/** Counter of all feature-lines for the current slice-step. */
	private int featureLineCount;
	
	/** Last feature-line id. */
	private int currentLineId;
	
	/** Last feature-point id. */
	private int lastFeaturePointId;
	
	/** Current slice step - 0 is the start or first slice step. */
	private int sliceCounter;
	
	/** Previous slice step - 0 is the start or first slice step. */
	private int previousSliceCounter;
	
	/** The maximum slice id. */
	private int maximumSliceId;
	
	/** The plane of the feature structure.<br> */
	private LocalGeoGraphicPlane plane;
	
	/** The line of the CRS 4326 and with metric-coordinates. */
	private OLine3D originalLine;
	
	/** The calculated line in metric-coordinates, edited by the end-user. */
	private OLine3D calculatedLine;
	
	/** Contains the new point id's. */
	private ArrayList<String> newPointIds;
	
	/** Show all previous slices in the slice-viewer. */
	private boolean showAllSlices;
	
	/** The rectangle of the image intersection in the slice-viewer. */
	private Rectangle intersectionRect;
	
	/** The small step metric-coordinates. */
	private Coordinate[] smallStepCoordinates;
	
	/** The normal step metric-coordinates. */
	private Coordinate[] normalStepCoordinates;
	
	/** The large step metric-coordinates. */
	private Coordinate[] largeStepCoordinates;
	
	/** The direction point in the plane. */
	private OPoint3D directionPoint;
	
	/**
	 * Constructor.
	 * 
	 * @param controlPanel Basic information of the control-panel.
	 * @param coordinates Contains two coordinates in a CRS.
	 */
	public ParallelExtractionDataType(ControlPanel controlPanel, CRSCoordinate[] coordinates) {
		
		// Exactly two coordinates are required: the start and the end of the initial slice line.
		if(coordinates == null || coordinates.length != 2) {
			throw new RuntimeException("ParallelExtractionDataType : No coordinates");
		}
		
		this.controlPanel = controlPanel;
		this.coordinates = coordinates;
		
		featureStructure = new FeatureStructure();
		featureLineCount = 0;
		lastFeaturePointId = 0;
		sliceCounter = 0;
		previousSliceCounter = 0;
		maximumSliceId = 0;
		showAllSlices = false;
		intersectionRect = null;
		smallStepCoordinates = null;
		normalStepCoordinates = null;
		largeStepCoordinates = null;
		
		CRSCoordinate start = coordinates[0];
		CRSCoordinate end = coordinates[1];
		
		/* Convert the CRS coordinates to the CRS 4326, to calculate the plane in metric-coordinates. */
		CRSCoordinate start4326 = start.transformTo("4326");
		CRSCoordinate end4326 = end.transformTo("4326");
		// The local metric plane is built from the start coordinate in CRS 4326, with X and Y
		// converted from degrees to radians (0.0174532… is π/180). Every metric coordinate here is
		// relative to this plane, so every conversion back must use the same plane.
		plane = new LocalGeoGraphicPlane("4326", null, 0.017453292519943295 * start4326.getCoordinate().getX(), 0.017453292519943295 * start4326.getCoordinate().getY());
		
		/* Converts coordinate to metric coordinate, by the current CRS plane. */
		Coord3dDouble mStart = plane.toMetric(start4326.getCoordinate());
		Coord3dDouble mEnd = plane.toMetric(end4326.getCoordinate());
		
		originalLine = OLine3D.fromCoordinates(mStart, mEnd);
		Message.print("ParallelExtractionDataType", "Original metric-line is '" + originalLine + "'");
		
		/* Same values like the original line. */
		calculatedLine = OLine3D.fromCoordinates(mStart, mEnd);
		
		/* Calculate the step coordinates, in metric-coordinates. */
		calculateStepCoordinates();
		
		newPointIds = new ArrayList<String>();
	}
	
	/**
	 * Set (or calculate) the new metric-line, by the given coordinates in a CRS.<br>
	 * 
	 * @param crs The CRS where the coordinates have been set.
	 * @param pt0 The first 3D point of the line.
	 * @param pt1 The last 3D point of the line.
	 */
	public final void calculatedNewMetricLine(String crs, Coordinate pt0, Coordinate pt1) {
		
		/* The coordinates in a CRS. */
		CRSCoordinate crsPt0 = new CRSCoordinate(crs, pt0);
		CRSCoordinate crsPt1 = new CRSCoordinate(crs, pt1);
		
		/* Convert to CRS 4326 and metric-coordinates. */
		CRSCoordinate c0 = crsPt0.transformTo("4326");
		CRSCoordinate c1 = crsPt1.transformTo("4326");
		
		calculatedLine = OLine3D.fromCoordinates(plane.toMetric(c0.getCoordinate()), plane.toMetric(c1.getCoordinate()));
		Message.print("ParallelExtractionDataType", "Update the slice-object : " + calculatedLine);
		// The current slice object gets the edited line before the step lines are derived again
		// from calculatedLine.
		featureStructure.updateSliceObject(sliceCounter, calculatedLine);
		
		/* Calculate new step coordinates. */
		calculateStepCoordinates();
	}
	
	/**
	 * Store the current view clipping values.
	 * 
	 * @param viewClip The latest view clip values of the view window.
	 */
	public final void updateViewClip(ViewClip viewClip) {
		
		featureStructure.updateViewClip(sliceCounter, viewClip);
	}
	
	/**
	 * Get the selected opc-dataset in the dataset-list.
	 * <p>The first opc-dataset in the dataset-list is returned.</p>
	 * 
	 * @return I_DataSet When an opc-dataset is selected, otherwise null.
	 */
	public final I_DataSet getSelectedOpcDataSetInDatasetList() {
	
		/* Get dataset-list. */
		DataSetList dsl = controlPanel.getDesktop().getDataSetList();
		
		// Returns the first dataset whose name ends with ".opc" (case-sensitive), whether or not
		// it is selected. Returns null when there is none.
		int size = dsl.size();
		for(int i = 0; i < size; i++) {
       	
			DataSetItem dataSetItem = dsl.get(i);
			I_DataSet dataSet = dataSetItem.getDataSet();
			
			String dataSetName = dataSet.getDataSetName();
			
			/* Check if you get an opc-dataset from the list. */
			if(dataSetName.endsWith(".opc")) {
							
				return dataSet;
			}
        }
		
		return null;
	}

	/**
	 * Update the position of a feature-point or features-points after detection by editing the position.
	 * <p>A specific line-id starts with 'line_id_', followed by a number.</p>
	 * @param stepCounter Slice-step id.
	 * @param id A feature-point id or multiple when a group-number is given.
	 * @param vector The moving vector.
	 * @param crs      The current CRS of the viewport.
	 * @param plane3D  The current 3D plane of the main view.
	 */
	public final void updatePositionAfterDetection(int stepCounter, String id, Point2D vector, String crs, OPlane3D plane3D) {
		
		// An id with the prefix names one feature-line. Any other id must be a plain group number,
		// otherwise Integer.parseInt throws NumberFormatException.
		if(id.startsWith("line_id_")) {
			
			/* Remove 'line_id_' to get the feature-line id. */
			int lineId = Integer.parseInt(id.substring(8, id.length()));
			
			/* Always only one feature-point with a specific id. */
			FeaturePoint fp = featureStructure.getFeaturePointsWithLineIdAndSliceId(lineId, stepCounter);
			
			if(fp != null) {
				
				Coordinate metricCoordinate = fp.getMetricCoordinate();
				Coordinate mc = metricCoordinate.copy();
				Message.print("ParallelExtractionDataType", "Old metric point : " + mc);
				
				OPoint3D point3D = OPoint3D.fromCoordinate(mc, true);
				Coordinate coordinate = getCoordinate(plane, point3D, crs);
			
				OPoint3D crsPoint3D = OPoint3D.fromCoordinate(coordinate, true);
				
				// Round trip: the metric point goes to the view CRS, is projected onto the view
				// plane, and is shifted there by the screen vector. It then returns to 3D and,
				// through CRS 4326, back to metric. Only the in-plane X and Y move.
				OPoint3D projectionPoint = OPoint3D.create();
				plane3D.getProjectionTo(crsPoint3D, projectionPoint);
				projectionPoint._move(vector.getX(), vector.getY(), 0);
				OPoint3D newCrsPoint = plane3D.getPlanePoint(projectionPoint.getX(), projectionPoint.getY(), projectionPoint.getZ());
				
				CRSCoordinate newCrsCoordinate = new CRSCoordinate(crs, newCrsPoint.getCoordinate());
				CRSCoordinate crs4326Coordinate = newCrsCoordinate.transformTo("4326");
				Coord3dDouble newMetricCoordinate = plane.toMetric(crs4326Coordinate.getCoordinate());
				
				Message.print("ParallelExtractionDataType", "New metric point : " + newMetricCoordinate);
				
				/* Update the metric-coordinate of the feature-point. */
				fp.setMetricCoordinate(newMetricCoordinate);
			}
		}
		else {
			
			/* A group of feature-points, contains a group number. */
			int groupId = Integer.parseInt(id);
			
			/* Get feature-points, dependent the group-id and current slice-id. */
			ArrayList<FeaturePoint> fps = featureStructure.getFeaturePointsWithGroupIdAndSliceId(groupId, stepCounter);
			
			Message.print("ParallelExtractionDataType", "Update '" + fps.size() + "' feature-points with a movement");
			
			/* All feature-points belong to the same slice step and are grouped. */
			for(int i = 0; i < fps.size(); i++) {
				
				FeaturePoint fp = fps.get(i);
			
				Coordinate metricCoordinate = fp.getMetricCoordinate();
				Coordinate mc = metricCoordinate.copy();
				Message.print("ParallelExtractionDataType", "Old metric point : " + mc);
				
				OPoint3D point3D = OPoint3D.fromCoordinate(mc, true);
				Coordinate coordinate = getCoordinate(plane, point3D, crs);
				
				OPoint3D crsPoint3D = OPoint3D.fromCoordinate(coordinate, true);
				
				OPoint3D projectionPoint = OPoint3D.create();
				plane3D.getProjectionTo(crsPoint3D, projectionPoint);
				projectionPoint._move(vector.getX(), vector.getY(), 0);
				OPoint3D newCrsPoint = plane3D.getPlanePoint(projectionPoint.getX(), projectionPoint.getY(), projectionPoint.getZ());
				
				CRSCoordinate newCrsCoordinate = new CRSCoordinate(crs, newCrsPoint.getCoordinate());
				CRSCoordinate crs4326Coordinate = newCrsCoordinate.transformTo("4326");
				Coord3dDouble newMetricCoordinate = plane.toMetric(crs4326Coordinate.getCoordinate());
				
				Message.print("ParallelExtractionDataType", "New metric point : " + newMetricCoordinate);
				
				/* Update the metric-coordinate of the feature-point. */
				fp.setMetricCoordinate(newMetricCoordinate);
			}
		}
		
		/* Force to update the slice viewer. */
		controlPanel.getSliceViewerComponent().render();
	}
	
	/**
	 * Close the data-type.
	 */
	public final void closeDataType() {
		
		clearStructure();
	}
	
	/**
	 * Clear all data from the feature-structure.
	 */
	public final void clearStructure() {
		
		featureStructure.clearFeatureLines();
		featureStructure.clearSliceObjects();
		
		featureLineCount = 0;
		currentLineId = 0;
		lastFeaturePointId = 0;
		
		sliceCounter = 0;
		previousSliceCounter = 0;
		maximumSliceId = 0;
		
		newPointIds.clear();
		
		controlPanel.enabledButtons();
		
		showAllSlices = false;
		intersectionRect = null;
		
		smallStepCoordinates = null;
		normalStepCoordinates = null;
		largeStepCoordinates = null;
	}
	
	/**
	 * Enable or disable the show all slices option, to show all previous slices in the slice-viewer.
	 */
	public final void showAllOtherSlices() {
		
		// Each call flips the option; getPreviousSlices returns an empty list while it is off.
		this.showAllSlices = !showAllSlices;
	}
	
	/**
	 * Get the selected slice-thickness of the user from the control-panel.
	 * 
	 * @return double The selected slice-thickness (cm).
	 */
	public final double getSliceThickness() {
		
		double sliceThickness = controlPanel.getSliceThickness();
		// Example: 0.10 from the control-panel gives 10.0.
		return (sliceThickness * 100.0d);
	}
	
	/**
	 * Get the width of the current slice step.
	 * 
	 * @return double The width (cm).
	 */
	public final double getSliceWidth() {
		
		OLine3D line = featureStructure.getMetricLineWithSliceId(sliceCounter);
		if(line == null) {
			
			return 0;
		}
		
		double length = line.getLength();
		// Example: a line 12.5 long gives 1250.0. The method returns 0 while the current slice has
		// no line.
		return (length * 100.0d);
	}
	
	/**
	 * Is the current slice step the same as the maximum slice step ?
	 * 
	 * @return boolean True when the current step is equal to the maximum step.
	 */
	public final boolean isMaximumSliceActive() {
		
		if(maximumSliceId == sliceCounter) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Get the current slice step.
	 * 
	 * @return int The slice-step.
	 */
	public final int getSliceCounter() {
		
		return sliceCounter;
	}
	
	/**
	 * Get the current slice object.
	 * 
	 * @return SliceObject.
	 */
	public final SliceObject getSliceObject() {
		
		SliceObject sliceObject = featureStructure.getSliceObject(sliceCounter);
		return sliceObject;
	}
	
	/**
	 * Set a group number to the feature-lines.
	 * 
	 * @param fc1 The first feature-coordinate of the group.
	 */
	public final void setGroup(FeatureCoordinate fc1) {
		
		featureStructure.setGroup(fc1);
	}
	
	/**
	 * Set a group number to the feature-lines.
	 * 
	 * @param fp1 The first feature-point of the group.
	 */
	public final void setGroup(FeaturePoint fp1) {
		
		featureStructure.setGroup(fp1);
	}

	/**
	 * Remove the group number from all feature-lines, dependent of the given feature-coordinate.
	 * 
	 * @param  fc The feature-coordinate to remove from the group.
	 */
	public final void setUngroup(FeatureCoordinate fc) {
		
		featureStructure.setUngroup(fc);
	}
	
	/**
	 * Remove the group numbers from all feature-lines.
	 */
	public final void clearGroup() {
		
		featureStructure.clearGroup();
	}
	
	/**
	 * Remove a feature point, dependent on the given feature-coordinate.
	 * 
	 * @param fc The feature-coordinate to delete from the list.
	 */
	public final void removeFeaturePoint(FeatureCoordinate fc) {
		
		int pointId = fc.getPointId();
		boolean direction = fc.isDirection();
		
		// Matches the string form stored by addCoordinate.
		newPointIds.remove(pointId + "");
		
		int lineId = fc.getLineId();
		
		/* Remove the feature-line from the structure. */
		featureStructure.deleteFeatureLine(lineId);
		
		/* Refresh the other feature-lines. */
		featureStructure.refreshFeatureLines();
		
		// setDirectionOfOtherLine is called only when the removed line carried the direction.
		if(direction) {
			
			featureStructure.setDirectionOfOtherLine();
		}
		
		// Both counters drop by one to follow the removed line.
		featureLineCount--;
		currentLineId--;
	}
	
	/**
	 * Change the direction of the lines.
	 * 
	 * @param fc Get the line ID and change the others.
	 */
	public final void changeDirection(FeatureCoordinate fc) {
		
		int lineId = fc.getLineId();
		ArrayList<FeatureLine> featureLines = getFeatureLines();
		// At most one line ends with direction = true: the one with the given id. An unknown id
		// clears the direction of all lines.
		for(int i = 0; i < featureLines.size(); i++) {
			
			FeatureLine fl = featureLines.get(i);
			if(lineId == fl.getId()) {
				
				fl.setDirection(true);
			}
			else {
				
				fl.setDirection(false);
			}
		}
		
		// Step lines depend on the direction line, so they are recalculated at once.
		calculateStepCoordinates();
	}
	
	/**
	 * Get the maximum slice id.
	 * <p>Example : If a slice is removed, the current slice can be lower than the number of slices in the structure.</p>
	 * 
	 * @return int The maximum slice id.
	 */
	public final int getMaximumSliceId() {
		
		return maximumSliceId;
	}
	
	/**
	 * Get the number of metric-coordinates for the given slice-id.
	 * 
	 * @param sliceId The id of the slice to get.
	 * @return int The number of metric-coordinates for the given slice-id.
	 */
	public final int getNumberOfMetricCoordinatesWithSliceId(int sliceId) {
		
		ArrayList<Coordinate> metricCoordinates = featureStructure.getMetricCoordinatesWithSliceId(sliceId);
		return metricCoordinates.size();
	}

	/**
	 * Get the OLine3D object the given slice-id.
	 * 
	 * @param crs CRS to convert the line to.
	 * @param sliceId The id of the slice to get.
	 * @return OLine3D The metric-line for the given slice-id.
	 */
	public final OLine3D getLineWithSliceId(String crs, int sliceId) {
		
		OLine3D line = featureStructure.getMetricLineWithSliceId(sliceId);
		if(line == null) {
			
			return null;
		}
		
		return toCrsLine(plane, crs, line);
	}
	
	/**
	 * Get the stored view-clip values for the current slice-id.
	 * 
	 * @param  sliceId The id of the slice to get.
	 * @return ViewClip  The view-dimensions for the current slice.
	 */
	public final ViewClip getViewClipWithSliceId(int sliceId) {
		
		return featureStructure.getViewClipWithSliceId(sliceId);
	}
		
	/**
	 * Get the number of metric-coordinates for the current slice-step.
	 * 
	 * @return int The number of metric-coordinates for the current slice-step.
	 */
	public final int getNumberOfMetricCoordinates() {
		
		return getNumberOfMetricCoordinatesWithSliceId(sliceCounter);
	}
	
	/**
	 * Get the ancestor coordinate for a feature line from the previous slice.
	 * 
	 * @param crs    The coordinate reference system.
	 * @param currentFeatureLine Get the ancestor for the current feature-line.
	 * @return Coordinate Can be null when the feature-line is created at the current slice.
	 */
	private Coordinate getAncestorCoordinate(String crs, FeatureCoordinate currentFeatureLine) {

		// Goes two slices back: saveNewPoints takes the point from the previous slice and the
		// ancestor from this one. Returns null when that slice has no points, or when this line
		// has no point there, e.g. a line first created on the previous slice.
		ArrayList<FeatureCoordinate> fcs = getFeatureCoordinatesSlice(sliceCounter - 2, crs);
		if(fcs.size() == 0) {
			
			return null;
		}
		
		int lineId = currentFeatureLine.getLineId();
		for(int i = 0; i < fcs.size(); i++) {
			
			FeatureCoordinate fc1 = fcs.get(i);
			if(fc1.getLineId() == lineId) {
				
				/* Get the group coordinate for the given feature line. */
				return getGroupAverageCoordinate(fc1, fcs);
			}
		}
		
		return null;
	}
	
	/**
	 * Get the average group-coordinate for the feature-line.
	 * 
	 * @param  checkFc The feature-coordinate to check.
	 * @param  fcs     All other feature-coordinates for the current group.
	 * @return Coordinate When no group is available, the input coordinate is returned.
	 */
	private static Coordinate getGroupAverageCoordinate(FeatureCoordinate checkFc, ArrayList<FeatureCoordinate> fcs) {
	
		// Direction lines and ungrouped lines (group 0) use their own coordinate, not an average.
		if(checkFc.isDirection() == true) {
			
			return checkFc.getCoordinate();
		}
		
		if(checkFc.getGroupId() == 0) {
			
			return checkFc.getCoordinate();
		}
		
		int groupId = checkFc.getGroupId();

		// Averages every coordinate in fcs with the same group id, including checkFc itself. For
		// example, (0,0,0) and (2,2,2) give (1,1,1). fcs must hold a single slice, or points from
		// other slices are averaged in.
		List<OPoint3D> list = new ArrayList<OPoint3D>();
		for(int j = 0; j < fcs.size(); j++) {

			FeatureCoordinate fc1 = fcs.get(j);
			
			if(groupId == fc1.getGroupId()) {

				/* All group coordinates. */
				OPoint3D point1 = OPoint3D.fromCoordinate(fc1.getCoordinate(), false);  
				list.add(point1);
			}
		}
		
		/* Calculate average group-coordinate. */
		Coord3dDouble avgCoordinate = OPoint3D.getListAverage(list).getCoordinate();
		return avgCoordinate;
	}
	
	/**
	 * End drawing, save the new points in the feature structure.
	 * <p>Also, calculate new ancestors if available. Project to the 3D plane if needed.</p>
	 * 
	 * @param crs The coordinate reference system to calculate the new points in.
	 * @param objectCreationPlane 3D plane where the ancestor has to be saved.<br>
	 */
	public final void saveNewPoints(String crs, OLine3D objectCreationPlane) {
		
		/* The start slice doesn't need ancestors. */
		if(sliceCounter == 0) {
			
			return;
		}
		
		/* Only when the current slice has no points yet. Convert the metric coordinates for the specific crs. */
		int currentId = getNumberOfMetricCoordinates();
		// Runs only while the current slice has no points yet, so a second call does not add the
		// carried-over points twice. A null crs skips everything, including the clearing of
		// newPointIds.
		if(crs != null && currentId == 0) {
			
			/* To project a point onto the plane. */
			OPlane3D plane3D = new OPlane3D(objectCreationPlane.getPoint0(), objectCreationPlane.getPoint1(), objectCreationPlane.getPoint1().move(0, 0, 1));
			
			// Slice 1 has no slice two steps back to give a trend, so every point of slice 0 is
			// simply projected onto the new slice plane.
			if(sliceCounter == 1) {
				
				ArrayList<FeatureCoordinate> fcs = getFeatureCoordinatesSlice(sliceCounter - 1, crs);
				
				for(int i = 0; i < fcs.size(); i++) {
					
					FeatureCoordinate fc = fcs.get(i);

					/* No ancestors. Save the coordinate projected onto the 3D plane. */
					Coordinate oldMetricCoordinate = fc.getCoordinate();
					
					OPoint3D planePoint = OPoint3D.fromCoordinate(oldMetricCoordinate, false);
					OPoint3D projectionPoint = plane3D.getProjection(planePoint);
					CRSCoordinate crsCoordinate = new CRSCoordinate(crs, projectionPoint.getCoordinate());
					
					/* Create, add the line-id and coordinate. */
					createLine();
					addCoordinate(crsCoordinate, false, fc.isDirection());
				}
			}
			else {
			
				/* Get the existing feature-coordinates for the previous slice-id. */
				ArrayList<FeatureCoordinate> fcs = getFeatureCoordinatesSlice(sliceCounter - 1, crs);
				
				Message.print("ParallelExtractionDataType", "Number of feature-coordinates : " + fcs .size());
				
				for(int i = 0; i < fcs.size(); i++) {
					
					FeatureCoordinate fc = fcs.get(i);
					Coordinate fcvec = fc.getCoordinate();

					OPoint3D fpvec = OPoint3D.fromCoordinate(fcvec, false);
					
					/* When there are groups, get the average coordinate from the group. */
					Coordinate groupVec = getGroupAverageCoordinate(fc, fcs);
					
					/* Get ancestor previous slice id. */
					Coordinate ancestor = getAncestorCoordinate(crs, fc);
					if(ancestor == null) {
						
						/* No ancestor : save the coordinate projected onto the 3D plane. */
						Message.print("ParallelExtractionDataType", "Create new line with projection to plane");
						
						OPoint3D planePoint = OPoint3D.fromCoordinate(fcvec, false);
						OPoint3D projectionPoint = plane3D.getProjection(planePoint);
						CRSCoordinate crsCoordinate = new CRSCoordinate(crs, projectionPoint.getCoordinate());
						
						/* Create, add the line-id and coordinate. */
						createLine();
						addCoordinate(crsCoordinate, false, fc.isDirection());
					}
					else {
						
						/* Get the ancestor line direction at this moment. */
						OLine3D ancestorToGroupLine = OLine3D.fromCoordinates(ancestor, groupVec);
						
						/* Intersect with current slice (plane3D). */
						OPoint3D intersectionPoint = plane3D.getLineIntersection(ancestorToGroupLine);
						
						/* Add delta for each coordinate. */
						OPoint3D deltaToFp = fpvec.subtract(OPoint3D.fromCoordinate(groupVec, false));
						intersectionPoint = intersectionPoint.add(deltaToFp);
						
						OPoint3D projectionPoint = plane3D.getProjection(fpvec);
						
						/* 
						 * Compare the direction to the projection point and to the intersection point.
						 * Above 45 degrees, the projection point is used with a relative z-offset.
						 */
						
						OLine2D vecToFp = OLine2D.fromPoints(fpvec.to2D(), projectionPoint.to2D());
						OLine2D vecToIp = OLine2D.fromPoints(fpvec.to2D(), intersectionPoint.to2D());
						
						// The slice only continues a line well when the extrapolated point lies
						// close to the perpendicular projection, so the two directions seen from
						// the previous point are compared here before one of the two candidates is
						// chosen.
						double a = Math.abs(vecToFp.getAngle() - vecToIp.getAngle());
						a = Angles.rad(a);
						
						// Folds the difference into the acute angle between the two undirected 2D
						// lines, 0 to 90 degrees. A difference of 30° gives |30 − 180| = 150, then
						// 180 − 150 = 30. A difference of 170° gives 10. Lines pointing opposite
						// ways therefore count as parallel.
						a = Math.abs(a - Math.PI);
						if(a > 0.5d * Math.PI) {
							
							a = Math.PI - a;
						}
						
						a = Angles.radToDeg(a);
						
						Message.print("ParallelExtractionDataType", "Feature-coordinate " + fc.getPointId() + " --> angle = " + a);
						
						CRSCoordinate crsCoordinate = null;
						// Above 45 degrees the perpendicular projection is kept for X and Y, and
						// only the height follows the trend from the ancestor. Up to 45 degrees
						// the extrapolated intersection point is used as it is.
						if(a > 45.0d) {
							
							double d1 = CoordinateUtils.distance2D(projectionPoint.getCoordinate(), groupVec);
							double d2 = CoordinateUtils.distance2D(groupVec, ancestor);
							double dif = groupVec.getZ() - ancestor.getZ();
							// Scales the height change from the ancestor to the group point by the
							// ratio of horizontal distances. An ancestor 4 from the group point
							// with a rise of 1, and a projection 2 from the group point, give a
							// z-offset of 1 × 2 / 4 = 0.5. The offset is added to the projection's
							// own Z.
							double relDif = dif * (d1 / d2);
							
							/* Get plane intersection coordinate, move plane relative in the 'z'-axis. */
							Coord3dDouble mc = new Coord3dDouble(projectionPoint.getX(), projectionPoint.getY(), projectionPoint.getZ() + relDif);
							crsCoordinate = new CRSCoordinate(crs, mc);
						}
						else {
							
							Coord3dDouble mc = intersectionPoint.getCoordinate();
							crsCoordinate = new CRSCoordinate(crs, mc);
						}
						
						/* Create, add the line-id and coordinate. */
						createLine();
						addCoordinate(crsCoordinate, false, fc.isDirection());
					}
				}
			}
			
			/* Remove all new point-id's. */
			newPointIds.clear();
		}
	}
	
	/**
	 * Change the interrupted status of the feature-line and all feature-points.
	 * 
	 * @param fc     Contains all required information, like the feature-coordinate, feature-line-id etc.
	 * @param status Interrupted status of the feature-line.
	 */
	public final void changeInterruptStatus(FeatureCoordinate fc, boolean status) {

		if(fc == null) {
			
			return;
		}
		
		int lineId = fc.getLineId();
		FeatureLine featureLine = featureStructure.getFeatureLineWithFeatureLineId(lineId);
		if(featureLine != null) {
			
			featureLine.setInterrupt(status);
		}
		
		/* Update the feature-point. */
		FeaturePoint fp = getFeaturePointById(fc.getPointId());
		if(fp != null) {
			
			fp.setInterrupt(status);
		}
			
		/* Save the feature-points. */
		saveFeaturePoints();
	}

	/**
	 * Create a new feature line.
	 * 
	 * @param crsCoordinate Optional.
	 */
	public final void createNewFeatureLine(CRSCoordinate crsCoordinate) {
		
		Message.print("ParallelExtractionDataType", "Create new feature-line with coordinate");
		
		/*
		 * No coordinate available.
		 */
		if(crsCoordinate == null) {
			
			return;
		}
		
		CRSCoordinate c0 = crsCoordinate.transformTo("4326");
		Coord3dDouble mc = plane.toMetric(c0.getCoordinate());
		
		OLine3D line = featureStructure.getMetricLineWithSliceId(sliceCounter);
		if(line == null) {
			
			return;
		}
		
		/* Find the first feature-point further from the line start than the new coordinate, to get the position of the new feature-line. */
		double clickDistance0 = CoordinateUtils.distance3D(line.getPoint0().getCoordinate(), mc);
		
		int tmpIndex = -1;
		ArrayList<FeaturePoint> featurePoints = featureStructure.getFeaturePointsWithSliceId(sliceCounter);
		for(int i = 0; i < featurePoints.size(); i++) {
			
			FeaturePoint featurePoint = featurePoints.get(i);
			Coordinate mc2 = featurePoint.getMetricCoordinate();
			double distance03 = CoordinateUtils.distance3D(line.getPoint0().getCoordinate(), mc2);
			
			if(clickDistance0 < distance03) {
				
				tmpIndex = i;
				break;
			}
		}
		
		// The click lies further out than every point, so the line is appended with id
		// featureLineCount + 1.
		if(tmpIndex < 0) {
			
			tmpIndex = featureLineCount;
		}
		
		/* Create new feature-line-id, increase the current id and add the click-coordinate to the new line. */
		int newLineId = tmpIndex + 1;
		Message.print("ParallelExtractionDataType", "New feature-line ID is : " + newLineId);
		
		/* Move all other lines with a different id. */
		featureStructure.refreshFeatureLines(newLineId);
		
		// The count is read back from the structure after renumbering instead of being
		// incremented.
		featureLineCount = featureStructure.getFeatureLines().size();
		currentLineId = newLineId;
		
		// createPoint = true marks the point as new. direction = false leaves the direction point
		// unchanged.
		addCoordinate(crsCoordinate, true, false);
		
		/* Save the feature-points. */
		saveFeaturePoints();
	}
	
	/**
	 * Get a list with all feature-lines, except the included feature-points.
	 * 
	 * @return ArrayList<FeatureLine>
	 */
	public final ArrayList<FeatureLine> getFeatureLines() {
		
		return featureStructure.getFeatureLines();
	}
	
	/**
	 * A feature line is finished. Store this feature line in the structure.
	 * 
	 * @param  dataset   Dataset to store the objects.
	 * @param  fc1       Contains information like line-id etc.
	 */
	public final void stopExistingFeatureLine(I_DataSet dataset, FeatureCoordinate fc1) {
	
		Message.print("ParallelExtractionDataType", "Stop existing feature-line");
		
		if(dataset == null) {
			
			return;
		}
		
		if(fc1 == null) {
			
			return;
		}
		
		boolean direction = fc1.isDirection();
		
		/* Save the stopped feature-line, update the structure. */
		boolean saved = saveStoppedFeatureLine(dataset, fc1.getLineId());
		// Renumbering and counters change only after a successful save. On failure nothing here is
		// touched.
		if(saved == true) {
			
			/* Move all other lines with a different id. */
			featureStructure.refreshFeatureLines();
			
			if(direction) {
				
				featureStructure.setDirectionOfOtherLine();
			}
			
			featureLineCount--;
			currentLineId--;
			
			/* Save the feature-points. */
			saveFeaturePoints();
		}
	}
	
	/**
	 * Check the current feature points, before moving to the next slice step.
	 * <p>The number of feature-lines and the number of feature-points in the current slice must be equal.</p>
	 * 
	 * @return boolean True on successful validation.
	 */
	public final boolean checkNextSliceStep() {
		
		int numberOfCoordinates = getNumberOfMetricCoordinates();
		
		if(numberOfCoordinates == 0) {
			
			Message.printError("ParallelExtractionDataType", "No feature-points available");
			return false;
		}

		// Every feature-line needs exactly one point on the current slice. Three lines with two
		// points fail, and so do three lines with four points.
		if(featureLineCount != numberOfCoordinates) {
			
			Message.printError("ParallelExtractionDataType", "No feature-lines : " + featureLineCount + " <--> " + numberOfCoordinates);
			return false;
		}
		
		return true;
	}
	
	/**
	 * The user wants to go to the next slice step.
	 */
	public final void goNextSliceStep() {
		
		previousSliceCounter = sliceCounter;
		// Unlike goNextSlice, this may move past the last slice and raises maximumSliceId.
		// currentLineId is reset so that createLine numbers the new slice's points from 1.
		sliceCounter++;
		
		if(sliceCounter > maximumSliceId) {
			
			maximumSliceId = sliceCounter;
		}
		
		currentLineId = 0;
	}
	
	/**
	 * Check the current slice step, before moving to the previous slice step.
	 * 
	 * @return boolean False when the start position is reached.
	 */
	public final boolean checkPreviousSliceStep() {
		
		if(sliceCounter == 0) {
			
			Message.printError("ParallelExtractionDataType", "Start position reached");
			return false;
		}

		return true;
	}
	
	/**
	 * The user wants to go to a previous slice step.
	 */
	public final void goPreviousSliceStep() {
		
		previousSliceCounter = sliceCounter;
		// There is no lower-bound check here; checkPreviousSliceStep is the one that reports slice
		// 0.
		sliceCounter--;
		
		if(sliceCounter > maximumSliceId) {
			
			maximumSliceId = sliceCounter;
		}
		
		currentLineId = 0;
	}
	
	/**
	 * The user wants to go to the first slice step.
	 */
	public final void goFirstSlice() {
		
		previousSliceCounter = sliceCounter;
		sliceCounter = 0;
		
		controlPanel.enabledButtons();
	}
	
	/**
	 * The user wants to go to the previous slice step.
	 */
	public final void goPreviousSlice() {
		
		previousSliceCounter = sliceCounter;
		sliceCounter--;
		
		controlPanel.enabledButtons();
	}
	
	/**
	 * The user wants to go to the next slice step.
	 */
	public final void goNextSlice() {
		
		previousSliceCounter = sliceCounter;
		// Moves among existing slices only. There is no upper-bound check, and maximumSliceId is
		// not changed.
		sliceCounter++;
		
		controlPanel.enabledButtons();
	}
	
	/**
	 * The user wants to go to the last slice step.
	 */
	public final void goLastSlice() {
		
		previousSliceCounter = sliceCounter;
		// Jumps to the furthest slice created so far.
		sliceCounter = maximumSliceId;
		
		controlPanel.enabledButtons();
	}
	
	/**
	 * Add a new feature-line.
	 * <p>Must be in the same order as the metric-coordinates in the feature-structure. Add always at the end of the current line-list.</p>
	 */
	public final void createLine() {
		
		// Feature-lines are created in the structure only on slice 0. On later slices the call
		// just advances currentLineId, and the next addCoordinate attaches its point to that id.
		if(sliceCounter == 0) {
			
			featureLineCount++;
			
			boolean direction = false;
			
			/* When first slice, create with direction. */
			ArrayList<FeaturePoint> fps = featureStructure.getFeaturePointsWithSliceId(sliceCounter);
			// The first line created while slice 0 is still empty becomes the direction line.
			// Every later line is created without direction.
			if(fps.size() == 0) {
				
				direction = true;
			}
			
			featureStructure.createFeatureLine(featureLineCount, direction);
		}
		
		currentLineId++;
	}
	
	/**
	 * Is it check the line, when adding the first slice.
	 * <p> When a line is not valid, the steps can be corrected by deleting the feature point.</p>
	 * 
	 * @return boolean True when valid.
	 */
	public final boolean checkLineWhenStartSlice() {
		
		// True only while no slice beyond 0 has ever been created.
		if(sliceCounter == 0 && maximumSliceId == 0) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Is it check the line, when adding the last slice.
	 * <p> When a line is not valid, the steps can be corrected by deleting the feature point.</p>
	 * 
	 * @return boolean True when valid.
	 */
	public final boolean checkLineWhenLastSlice() {
		
		if(sliceCounter == maximumSliceId) {
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Add the 2D or 3D CRS coordinate to the feature-structure.
	 * <p> All coordinates for one feature-line must be in the same order.</p>
	 * 
	 * @param  crs Can be 2D or 3D, will be converted to the CRS 4326 metric-coordinate.
	 * @param  createPoint Store the new feature-point id in the new-id list.
	 * @param  direction Starting feature-point.
	 */
	public final void addCoordinate(CRSCoordinate crs, boolean createPoint, boolean direction) {
		
		CRSCoordinate tmp = crs.transformTo("4326");
		Coord3dDouble c = plane.toMetric(tmp.getCoordinate());
		
		// The direction point is replaced by every coordinate added with direction = true. The
		// step lines measure their offsets from it.
		if(direction == true) {
			
			directionPoint = OPoint3D.fromCoordinate(c, false);
		}
		
		// Point ids are global and only increase. Removing a line or a slice does not reuse them;
		// only clearStructure resets the counter to 0.
		lastFeaturePointId++;
		Message.print("ParallelExtractionDataType", "* Add new feature-point with id : " + lastFeaturePointId);
		featureStructure.addFeaturePoint(currentLineId, lastFeaturePointId, sliceCounter, c);
		
		/* Always save the first slice when adding a feature-point. */
		if(sliceCounter == 0) {
			
			/* Save the first slice. */
			featureStructure.saveSliceObject(sliceCounter, true);
		}
		
		/* Store the new feature-point ID. */
		if(createPoint == true) {
			
			newPointIds.add(lastFeaturePointId + "");
		}
	}
	
	/**
	 * Is the given point-id saved in the new-id list ?
	 * 
	 * @param  pointId The feature-point id to check.
	 * @return boolean
	 */
	public final boolean featurePointInNewList(int pointId) {
		
		return newPointIds.contains(pointId + "");
	}
	
	/**
	 * Change the current feature-point.
	 * 
	 * @param  pointId The feature-point id to check.
	 * @param  crs The coordinate to refresh (after editing).
	 * @param  calculateSteps Calculate the new slice-steps (small, normal, large).
	 */
	public final void refreshCoordinate(int pointId, CRSCoordinate crs, boolean calculateSteps) {
		
		/* For the feature point, convert to metric coordinates with the original CRS. */
		CRSCoordinate tmp = crs.transformTo("4326");
		Coord3dDouble c = plane.toMetric(tmp.getCoordinate());
		
		FeaturePoint featurePoint = getFeaturePointById(pointId);
		if(featurePoint != null) {
			
			// An unknown point id is ignored, but the step lines are still recalculated when
			// requested.
			featurePoint.setMetricCoordinate(c);
		}
		
		if(calculateSteps == true) {
			
			calculateStepCoordinates();
		}
	}

	/**
	 * Get the last added feature-point from the feature structure.
	 * 
	 * @return FeaturePoint.
	 */
	public final FeaturePoint getLastFeaturePoint() {
		
		FeaturePoint featurePoint = featureStructure.getFeaturePointWithFeaturePointId(lastFeaturePointId); 
		return featurePoint;
	}
	
	/**
	 * Get the feature-point with the given point-id.
	 * 
	 * @param  pointId The feature-point id to check.
	 * @return FeaturePoint.
	 */
	private FeaturePoint getFeaturePointById(int pointId) {
		
		FeaturePoint featurePoint = featureStructure.getFeaturePointWithFeaturePointId(pointId); 
		return featurePoint;
	}

	/**
	 * Get the current coordinate from the feature-structure.
	 * 
	 * @param  crs The 2D or 3D CRS to convert the CRS-4326, metric-coordinate.
	 * @param  pointId The id from the feature-point.
	 * @return Coordinate.
	 */
	public final Coordinate getCurrentCoordinate(String crs, int pointId) {

		FeaturePoint fp = getFeaturePointById(pointId);
		if(fp == null) {
			
			return null;
		}
		
		Coordinate coordinate = fp.getMetricCoordinate();
		OPoint3D point3D = OPoint3D.fromCoordinate(coordinate, false);
		Coordinate mc = getCoordinate(plane, point3D, crs);
		return mc;
	}
	
	/**
	 * Save the feature-lines of the data-structure as line-objects in the given dataset.
	 * 
	 * @param  dataset The dataset to store the objects.
	 */
	public final void saveStructure(I_DataSet dataset) {
		
		// Any exception is logged and ends the save. Lines committed before it are not rolled back
		// here.
		try {
			
			Message.print("ParallelExtractionDataType", "Save feature-structure");
			
			if(dataset == null) {
				
				return;
			}
			
			String datasetname = dataset.getDataSetName();
			Message.print("ParallelExtractionDataType", "Datasetname to save : " + datasetname);
			
			/* The CRS of the two line-coordinates. */
			String crs = dataset.getDataSetDescription().getCRS();
			if(crs == null) {
				
				return;
			}
			
			Message.print("ParallelExtractionDataType", "CRS of the dataset : " + crs);
					
			/* Get line dataset. */
			Model model = dataset.getModel(1L);
			if(model == null) {
				
				return;
			}
			
			Message.print("ParallelExtractionDataType", "Number of objects in line-dataset : " + model.getObjectCount());
					
			ArrayList<FeatureLine> fl = getFeatureLines();
			
			Message.print("ParallelExtractionDataType", "Number of feature-lines : " + fl.size());
			
			for(int k = 0; k < fl.size(); k++) {
				
				FeatureLine line1 = fl.get(k);
				
				/* Create a line-objects from the feature-lines with a create object-id. */
				SpatialInformationObject[] sios = line1.createObjects(plane, crs, model.getDefinition(), model.getMaxObjectId() + 1L);
				if(sios == null) {
					
					Message.printError("ParallelExtractionDataType", "Cannot create line-objects");
					
					// When no objects can be created, the selection is cleared and the loop
					// continues with the next line.
					ObjectWrapper[] ows = new ObjectWrapper[0];
					controlPanel.getDesktop().getSelectedObjectList().replace(ows);
				}
				else {
					
					DataSetEditor editor = controlPanel.getDesktop().getDataSetEditor();
					/* Create a transaction. */
					Transaction transaction = new Transaction(editor, "Save Features Lines", new ObjectWrapper[0]);
					for(int i = 0; i < sios.length; i++) {
						
						/* Store all objects in the database. */
						SpatialInformationObject sio = sios[i];
						
						Message.print("ParallelExtractionDataType", "Add line-object with object-id : " + sio.getObjectId());
						
						ObjectWrapper ow = new ObjectWrapper(dataset, model.getDefinition(), sio);
						transaction.getNewList().add(new NewObject(ow));
					}
			
					/* Send the transaction. */
					CommitResult result = transaction.commit();
			
					/* Select all saved objects. */
					ObjectWrapper[] ows = result.getNewObjects();
					Message.print("ParallelExtractionDataType", "Number of objects : " + ows.length);
					// Each committed line replaces the selection, so after the loop only the last
					// committed line's objects stay selected.
					controlPanel.getDesktop().getSelectedObjectList().replace(ows);
				}
			}
		}
		catch(Exception e) {
			
			Message.printError("ParallelExtractionDataType", e, "Error while save feature-structure");
		}
	}
	
	/**
	 * Save a stopped feature-line.
	 * 
	 * @param  dataset The dataset to store the objects.
	 * @param  lineId The line id of the feature-line to store in the feature structure.
	 * @return boolean True on successful saved.
	 */
	private boolean saveStoppedFeatureLine(I_DataSet dataset, int lineId) {
		
		try {
			
			FeatureLine line = featureStructure.getStoppedFeatureLine(lineId);
			if(line == null) {
				
				Message.printError("ParallelExtractionDataType", "Cannot get feature-line (stopped)");
				return false;
			}
			
			String datasetname = dataset.getDataSetName();
			
			Message.print("ParallelExtractionDataType", "Datasetname to save : " + datasetname);
			
			/* The CRS of the two line-coordinates. */
			String crs = dataset.getDataSetDescription().getCRS();
			if(crs == null) {
				
				return false;
			}
			
			Message.print("ParallelExtractionDataType", "CRS of the dataset : " + crs);
					
			/* Get line dataset. */
			Model model = dataset.getModel(1L);
			if(model == null) {
				
				return false;
			}
				
			/* Create a line-object from the feature-line with a create object-id. */
			SpatialInformationObject[] sios = line.createObjects(plane, crs, model.getDefinition(), model.getMaxObjectId() + 1L);
			if(sios == null) {
				
				Message.printError("ParallelExtractionDataType", "Cannot create line-objects (stopped)");
				return false;
			}
			else {
				
				DataSetEditor editor = controlPanel.getDesktop().getDataSetEditor();
				/* Create a transaction. */
				Transaction transaction = new Transaction(editor, "Save Feature Line", new ObjectWrapper[0]);
				for(int i = 0; i < sios.length; i++) {
					
					/* Store all objects in the database. */
					SpatialInformationObject sio = sios[i];
					
					Message.print("ParallelExtractionDataType", "Add line-object with object-id : " + sio.getObjectId());
					
					ObjectWrapper ow = new ObjectWrapper(dataset, model.getDefinition(), sio);
					transaction.getNewList().add(new NewObject(ow));
				}
		
				/* Send the transaction. */
				CommitResult result = transaction.commit();
		
				/* Select all saved objects. */
				ObjectWrapper[] ows = result.getNewObjects();
				Message.print("ParallelExtractionDataType", "Number of objects : " + ows.length);
				controlPanel.getDesktop().getSelectedObjectList().replace(ows);
				
				return true;
			}
		}
		catch(Exception e) {
			
			Message.printError("ParallelExtractionDataType", e, "Error while save feature-line");
			// Any exception is reported as false, so stopExistingFeatureLine leaves its counters
			// unchanged.
			return false;
		}
	}
	
	/**
	 * Delete the current slice from the feature-structure.
	 * <p>Delete all feature points on the specific slice.</p>
	 * 
	 * @return OLine3D The deleted slice line in metric-coordinates.
	 */
	public final OLine3D deleteSlice() {
		
		try {
			
			// Slice 0 holds the start line and is never deleted.
			if(sliceCounter == 0) {
			
				Message.printError("ParallelExtractionDataType", "Can't delete first slice");
				return null;
			}
			
			Message.print("ParallelExtractionDataType", "Delete slice with slice-id : " + sliceCounter);
			
			print();

			/* Get the slice line to return. */
			OLine3D deletedSliceLine = featureStructure.getMetricLineWithSliceId(sliceCounter);
		
			/* Delete the slice object with the given id. */
			featureStructure.deleteSliceObject(sliceCounter);
			
			/* Refresh the slice-ids of the objects. */
			featureStructure.refreshSliceIds();
			
			/* Delete all feature-points. */
			featureStructure.deleteFeaturePointsWithSliceId(sliceCounter);
		
			/* Refresh all feature-points. */
			featureStructure.refreshSliceIdsOfFeaturePoints(sliceCounter);
			
			/* Refresh all feature-lines. */
			featureStructure.refreshFeatureLines();
			
			// After renumbering, the counters are read back from the structure rather than
			// adjusted step by step.
			featureLineCount = getFeatureLines().size();
			currentLineId = featureLineCount;
			
			previousSliceCounter = sliceCounter;
			sliceCounter--;
			
			ArrayList<SliceObject> sliceObjects = featureStructure.getSliceObjects();
			
			// maximumSliceId follows the remaining slice objects: 5 objects left give 4.
			maximumSliceId = sliceObjects.size() - 1;
			
			// Step lines are computed only on the last slice, so the direction point is rebuilt
			// only then. It is null when that slice has no direction point.
			if(sliceCounter == maximumSliceId) { 
								
				FeaturePoint fp = featureStructure.getFeaturePointsWithSliceIdAndDirection(sliceCounter);
				if(fp != null) {
					
					directionPoint = OPoint3D.fromCoordinate(fp.getMetricCoordinate(), false);
				}
				else {
					
					directionPoint = null; 
				}
			}
			
			/* Enable or disable the buttons. */
			controlPanel.enabledButtons();
			
			print();
			
			return deletedSliceLine;
		}
		catch(Exception e) {
			
			Message.printError("ParallelExtractionDataType", e, "Error while delete slice");
			return null; 
		}
	}
	
	/**
	 * Convert the metric coordinate to a given CRS.
	 * 
	 * @param crsPlane LocalGeoGraphicPlane.
	 * @param point OPoint3D.
	 * @param crs CRS to convert the line to.
	 * @return Coordinate.
	 */
	public static Coordinate getCoordinate(LocalGeoGraphicPlane crsPlane, OPoint3D point, String crs) {
		
		Coordinate coordinate = point.getCoordinate();
		return toCrsCoordinate(crsPlane, coordinate, crs);
	}
	
	/**
	 * Convert the metric coordinate to a given CRS.
	 * 
	 * @param crsPlane LocalGeoGraphicPlane.
	 * @param coordinate Coordinate.
	 * @param crs CRS to convert the line to.
	 * @return Coordinate.
	 */
	private static Coordinate toCrsCoordinate(LocalGeoGraphicPlane crsPlane, Coordinate coordinate, String crs) {
		
		// Metric goes to CRS 4326 through the plane and then to the target CRS. This is the
		// reverse of the path in addCoordinate.
		Coord3dDouble c4326 = crsPlane.fromMetric(coordinate);
		CRSCoordinate tmp = new CRSCoordinate("4326", c4326);
		CRSCoordinate crsCoordinate = tmp.transformTo(crs);
		return crsCoordinate.getCoordinate();
	}
	
	/**
	 * Calculate the slice-steps, the step coordinates are real-world metric-coordinates.
	 * <p>Only for the maximum slice step!
	 */
	public final void calculateStepCoordinates() {
		
		/* Only when the current slice-step is equal to the maximum slice-step in the structure. */
		if(this.sliceCounter != this.maximumSliceId) {
			
			return;
		}
		
		/* Reset the coordinates. */
		smallStepCoordinates = null;
		normalStepCoordinates = null;
		largeStepCoordinates = null;

		/* The steps (small, normal, large) as set by the user. */
		double smallDistance = controlPanel.getExtension().getSmallStep();
		double normalDistance = controlPanel.getExtension().getNormalStep();
		double largeDistance = controlPanel.getExtension().getLargeStep();
		
		OPoint3D point0 = calculatedLine.getPoint0();
		OPoint3D point1 = calculatedLine.getPoint1();
		
		OPoint2D startLinePoint = point0.to2D();
		OPoint2D endLinePoint = point1.to2D();
		
		// The 2D length of the calculated line. Step lines built around a direction point keep
		// this length.
		double startEndDistance = CoordinateUtils.distance2D(startLinePoint.getCoordinate(), endLinePoint.getCoordinate());
		
		/* First slice. */
		if(this.sliceCounter == 0) {
			
			// On the first slice both ends move along perpendiculars through the line's ends, so
			// each step line is parallel to the calculated line at the step distance. For example,
			// a line 20 long and a normal step of 2 give a parallel line, 20 long, at distance 2
			// on the side picked by the negative distance. Each end keeps its own Z.
			OLine2D line02D = new OLine2D(startLinePoint, endLinePoint, false);
			
			/* Calculate new points. */
			OLine2D parallel0 = line02D.getPerpendicular(startLinePoint);
			OLine2D parallel180 = line02D.getPerpendicular(endLinePoint);
			
			/* Calculate the smaller step values. */
			OPoint2D startPoint = parallel0.getPointAtDistance(-smallDistance);
			OPoint2D endPoint = parallel180.getPointAtDistance(-smallDistance);
			
			Coord3dDouble startPoint3D = new Coord3dDouble(startPoint.getX(), startPoint.getY(), point0.getZ());
			Coord3dDouble endPoint3D = new Coord3dDouble(endPoint.getX(), endPoint.getY(), point1.getZ());

			smallStepCoordinates = new Coordinate[] {startPoint3D, endPoint3D};
			
			/* Calculate the normal step values. */
			startPoint = parallel0.getPointAtDistance(-normalDistance);
			endPoint = parallel180.getPointAtDistance(-normalDistance);
			
			startPoint3D = new Coord3dDouble(startPoint.getX(), startPoint.getY(), point0.getZ());
			endPoint3D = new Coord3dDouble(endPoint.getX(), endPoint.getY(), point1.getZ());

			normalStepCoordinates = new Coordinate[] {startPoint3D, endPoint3D};
			
			/* Calculate the large step values. */
			startPoint = parallel0.getPointAtDistance(-largeDistance);
			endPoint = parallel180.getPointAtDistance(-largeDistance);
			
			startPoint3D = new Coord3dDouble(startPoint.getX(), startPoint.getY(), point0.getZ());
			endPoint3D = new Coord3dDouble(endPoint.getX(), endPoint.getY(), point1.getZ());

			largeStepCoordinates = new Coordinate[] {startPoint3D, endPoint3D};
		}
		else {
		
			FeaturePoint currentFP = featureStructure.getFeaturePointsWithSliceIdAndDirection(this.sliceCounter);
			// Without a direction point on the current slice, all step coordinates stay null.
			// getNewSlice then throws for every step distance and returns null.
			if(currentFP == null) {
				
				return;
			}

			FeaturePoint previousFP = featureStructure.getFeaturePointsWithSliceIdAndDirection(this.sliceCounter - 1);
			// Without a direction point on the previous slice, the same parallel offset as on the
			// first slice is used.
			if(previousFP == null) {
				
				OLine2D line02D = new OLine2D(startLinePoint, endLinePoint, false);
				OLine2D parallel0 = line02D.getPerpendicular(startLinePoint);
				OLine2D parallel180 = line02D.getPerpendicular(endLinePoint);
				
				/* Calculate the smaller step values. */
				OPoint2D startPoint = parallel0.getPointAtDistance(-smallDistance);
				OPoint2D endPoint = parallel180.getPointAtDistance(-smallDistance);
				
				Coord3dDouble startPoint3D = new Coord3dDouble(startPoint.getX(), startPoint.getY(), point0.getZ());
				Coord3dDouble endPoint3D = new Coord3dDouble(endPoint.getX(), endPoint.getY(), point1.getZ());

				smallStepCoordinates = new Coordinate[] {startPoint3D, endPoint3D};
				
				/* Calculate the normal step values. */
				startPoint = parallel0.getPointAtDistance(-normalDistance);
				endPoint = parallel180.getPointAtDistance(-normalDistance);
				
				startPoint3D = new Coord3dDouble(startPoint.getX(), startPoint.getY(), point0.getZ());
				endPoint3D = new Coord3dDouble(endPoint.getX(), endPoint.getY(), point1.getZ());

				normalStepCoordinates = new Coordinate[] {startPoint3D, endPoint3D};
				
				/* Calculate the large step values. */
				startPoint = parallel0.getPointAtDistance(-largeDistance);
				endPoint = parallel180.getPointAtDistance(-largeDistance);
				
				startPoint3D = new Coord3dDouble(startPoint.getX(), startPoint.getY(), point0.getZ());
				endPoint3D = new Coord3dDouble(endPoint.getX(), endPoint.getY(), point1.getZ());

				largeStepCoordinates = new Coordinate[] {startPoint3D, endPoint3D};
			}
			else {
				
				if(directionPoint == null) {
					
					Coordinate currentMCP = currentFP.getMetricCoordinate();
					Coordinate previousMCP = previousFP.getMetricCoordinate();
							
					// The step follows the direction line by extending the segment from the
					// previous to the current direction point. Points 3 apart with a normal step
					// of 2 give a point 5 from the previous point, 2 beyond the current one. The
					// step line is the perpendicular there, its ends are the projections of the
					// calculated line's ends, and its Z is that point's Z.
					double distanceCP = CoordinateUtils.distance3D(previousMCP, currentMCP);
					OLine3D previousToCurrentMCP = OLine3D.fromCoordinates(previousMCP, currentMCP);
				
					/* Calculate the smaller step values. */
					double smallDistanceCP = distanceCP + smallDistance;
					OPoint3D sdPoint = previousToCurrentMCP.getPointAtDistance(smallDistanceCP);
					OLine2D line02a = OLine2D.fromCoordinates(previousMCP, sdPoint.getCoordinate());
					OLine2D parallel0a = line02a.getPerpendicular(sdPoint.to2D());
					OPoint2D smallStartLinePoint = parallel0a.getProjectionPoint(startLinePoint);
					OPoint2D smallEndLinePoint = parallel0a.getProjectionPoint(endLinePoint);
					
					Coord3dDouble coord1 = new Coord3dDouble(smallStartLinePoint.getX(), smallStartLinePoint.getY(), sdPoint.getZ());
					Coord3dDouble coord2 = new Coord3dDouble(smallEndLinePoint.getX(), smallEndLinePoint.getY(), sdPoint.getZ());
					smallStepCoordinates = new Coordinate[] {coord1, coord2};
						
					/* Calculate the normal step values. */
					double normalDistanceCP = distanceCP + normalDistance;
					OPoint3D nPoint = previousToCurrentMCP.getPointAtDistance(normalDistanceCP);
					OLine2D line02b = OLine2D.fromCoordinates(previousMCP, nPoint.getCoordinate());
					OLine2D parallel0b = line02b.getPerpendicular(nPoint.to2D());
					OPoint2D normalStartLinePoint = parallel0b.getProjectionPoint(startLinePoint);
					OPoint2D normalEndLinePoint = parallel0b.getProjectionPoint(endLinePoint);
					
					Coord3dDouble normalCoord1 = new Coord3dDouble(normalStartLinePoint.getX(), normalStartLinePoint.getY(), nPoint.getZ());
					Coord3dDouble normalCoord2 = new Coord3dDouble(normalEndLinePoint.getX(), normalEndLinePoint.getY(), nPoint.getZ());
					normalStepCoordinates = new Coordinate[] {normalCoord1, normalCoord2};
					
					/* Calculate the large step values. */
					double largeDistanceCP = distanceCP + largeDistance;
					OPoint3D lPoint = previousToCurrentMCP.getPointAtDistance(largeDistanceCP);
					OLine2D line02c = OLine2D.fromCoordinates(previousMCP, lPoint.getCoordinate());
					OLine2D parallel0c = line02c.getPerpendicular(lPoint.to2D());
					OPoint2D largeStartLinePoint = parallel0c.getProjectionPoint(startLinePoint);
					OPoint2D largeEndLinePoint = parallel0c.getProjectionPoint(endLinePoint);
					
					Coord3dDouble largeCoord1 = new Coord3dDouble(largeStartLinePoint.getX(), largeStartLinePoint.getY(), lPoint.getZ());
					Coord3dDouble largeCoord2 = new Coord3dDouble(largeEndLinePoint.getX(), largeEndLinePoint.getY(), lPoint.getZ());
					largeStepCoordinates = new Coordinate[] {largeCoord1, largeCoord2};
				}
				else {

					/* Distance from the direction-point. */
					double directionDistance = point0.getDistance(directionPoint);
					
					Coordinate currentMCP = currentFP.getMetricCoordinate();
					Coordinate previousMCP = previousFP.getMetricCoordinate();
							
					double distanceCP = CoordinateUtils.distance3D(previousMCP, currentMCP);
					OLine3D previousToCurrentMCP = OLine3D.fromCoordinates(previousMCP, currentMCP);
			
					/* Calculate the smaller step values. */
					double smallDistanceCP = distanceCP + smallDistance;
					OPoint3D sdPoint = previousToCurrentMCP.getPointAtDistance(smallDistanceCP);
					OLine2D line02a = OLine2D.fromCoordinates(previousMCP, sdPoint.getCoordinate());
					OLine2D parallel0a = line02a.getPerpendicular(sdPoint.to2D());
					
					/* Get the projection point at the start of the line. */
					OLine2D line2D1 = OLine2D.fromPoints(sdPoint.to2D(), parallel0a.getPoint1());
					// Walks the perpendicular from the step point: the start lies
					// directionDistance back and the end lies startEndDistance − directionDistance
					// forward. The step line therefore has the calculated line's length, and the
					// direction point keeps its offset from the start. With a line 20 long and a
					// direction point 5 from the start, the ends lie at −5 and +15.
					startLinePoint = line2D1.getPointAtDistance( - directionDistance);
					endLinePoint= line2D1.getPointAtDistance(startEndDistance - directionDistance);
					
					Coord3dDouble coord1 = new Coord3dDouble(startLinePoint.getX(), startLinePoint.getY(), sdPoint.getZ());
					Coord3dDouble coord2 = new Coord3dDouble(endLinePoint.getX(), endLinePoint.getY(), sdPoint.getZ());
					smallStepCoordinates = new Coordinate[] {coord1, coord2};
						
					/* Calculate the normal step values. */
					double normalDistanceCP = distanceCP + normalDistance;
					OPoint3D nPoint = previousToCurrentMCP.getPointAtDistance(normalDistanceCP);
					OLine2D line02b = OLine2D.fromCoordinates(previousMCP, nPoint.getCoordinate());
					OLine2D parallel0b = line02b.getPerpendicular(nPoint.to2D());
	
					/* Get the projection point at the start of the line. */
					line2D1 = OLine2D.fromPoints(nPoint.to2D(), parallel0b.getPoint1());
					OPoint2D normalStartLinePoint = line2D1.getPointAtDistance(- directionDistance);
					OPoint2D normalEndLinePoint = line2D1.getPointAtDistance(startEndDistance - directionDistance);
				
					Coord3dDouble normalCoord1 = new Coord3dDouble(normalStartLinePoint.getX(), normalStartLinePoint.getY(), nPoint.getZ());
					Coord3dDouble normalCoord2 = new Coord3dDouble(normalEndLinePoint.getX(), normalEndLinePoint.getY(), nPoint.getZ());
					normalStepCoordinates = new Coordinate[] {normalCoord1, normalCoord2};											
				
					/* Calculate the large step values. */
					double largeDistanceCP = distanceCP + largeDistance;
					OPoint3D lPoint = previousToCurrentMCP.getPointAtDistance(largeDistanceCP);
					OLine2D line02c = OLine2D.fromCoordinates(previousMCP, lPoint.getCoordinate());
					OLine2D parallel0c = line02c.getPerpendicular(lPoint.to2D());

					/* Get the projection point at the start of the line. */
					line2D1 = OLine2D.fromPoints(lPoint.to2D(), parallel0c.getPoint1());
					OPoint2D largeStartLinePoint = line2D1.getPointAtDistance(- directionDistance);
					OPoint2D largeEndLinePoint = line2D1.getPointAtDistance(startEndDistance - directionDistance);
					
					Coord3dDouble largeCoord1 = new Coord3dDouble(largeStartLinePoint.getX(), largeStartLinePoint.getY(), lPoint.getZ());
					Coord3dDouble largeCoord2 = new Coord3dDouble(largeEndLinePoint.getX(), largeEndLinePoint.getY(), lPoint.getZ());
					largeStepCoordinates = new Coordinate[] {largeCoord1, largeCoord2};
				}
			}
		}
		
		// Reached only when the calculation ran through, so the early returns leave the right-hand
		// buttons as they were.
		controlPanel.enabledRightButtons();
	}
	
	/**
	 * Check all slice step coordinates; can the three steps be used ?
	 * 
	 * @return boolean[] 0 = small step, 1 = normal step, 2 = large step; false when a feature-point lies on the left side of the step line. 
	 */
	public final boolean[] canGoNextSteps() {
		
		boolean small = true;
		boolean normal = true;
		boolean large = true;
	
		ArrayList<Coordinate> coordinates = featureStructure.getMetricCoordinatesWithSliceId(this.sliceCounter);
		
		// With no points on the current slice, all three steps are allowed. A step whose
		// coordinates are null also stays allowed.
		if(coordinates.size() > 0) {
		
			/* Small step. */
			if(smallStepCoordinates != null) {
			
				OPoint2D small2D1 = OPoint2D.fromCoordinate(smallStepCoordinates[0], false);
				OPoint2D small2D2 = OPoint2D.fromCoordinate(smallStepCoordinates[1], false);
						
				OLine2D smallLine = new OLine2D(small2D1, small2D2, false);
				
				for(int i = 0; i < coordinates.size(); i++) {
					
					/* Get left-side. */
					OPoint2D point01 = OPoint2D.fromCoordinate(coordinates.get(i), false);
					// A single point to the left of the step line is enough to block that step.
					boolean isLeft = smallLine.isLeft(point01);
					if(isLeft == true) {
						
						small = false;
						break;
					}
				}
			}
			
			/* Normal step. */
			if(normalStepCoordinates != null) {
				
				OPoint2D normal2D1 = OPoint2D.fromCoordinate(normalStepCoordinates[0], false);
				OPoint2D normal2D2 = OPoint2D.fromCoordinate(normalStepCoordinates[1], false);
					
				OLine2D normalLine = new OLine2D(normal2D1, normal2D2, false);
				
				for(int i = 0; i < coordinates.size(); i++) {
					
					/* Get left-side. */
					OPoint2D point01 = OPoint2D.fromCoordinate(coordinates.get(i), false);
					boolean isLeft = normalLine.isLeft(point01);
					if(isLeft == true) {
						
						normal = false;
						break;
					}
				}
			}
			
			/* Large step. */
			if(largeStepCoordinates != null) {
				
				OPoint2D large2D1 = OPoint2D.fromCoordinate(largeStepCoordinates[0], false);
				OPoint2D large2D2 = OPoint2D.fromCoordinate(largeStepCoordinates[1], false);
					
				OLine2D largeLine = new OLine2D(large2D1, large2D2, false);
				
				for(int i = 0; i < coordinates.size(); i++) {
					
					/* Get left-side. */
					OPoint2D point01 = OPoint2D.fromCoordinate(coordinates.get(i), false);
					boolean isLeft = largeLine.isLeft(point01);
					if(isLeft == true) {
						
						large = false;
						break;
					}
				}
			}
		}
		
		return (new boolean[] {small, normal, large});
	}
	
	/**
	 * Get all feature-coordinates (point-id, coordinate and line-id) for the given slice-id in the given CRS.
	 * 
	 * @param sliceId The slice-id to get.
	 * @param crs CRS to convert the coordinates to.
	 * @return ArrayList<FeatureCoordinate>.
	 */
	public final ArrayList<FeatureCoordinate> getFeatureCoordinatesSlice(int sliceId, String crs) {
		
		ArrayList<FeatureCoordinate> coordinatesList = new ArrayList<FeatureCoordinate>();
		
		ArrayList<FeaturePoint> featurePoints = featureStructure.getFeaturePointsWithSliceId(sliceId);
		for(int i = 0; i < featurePoints.size(); i++) {
			
			FeaturePoint featurePoint = featurePoints.get(i);
		
			/* Convert to CRS coordinates. */
			Coordinate coordinate = featurePoint.getMetricCoordinate();
			
			Coordinate mc = getCoordinate(plane, OPoint3D.fromCoordinate(coordinate, false), crs);
			CRSCoordinate crsCoordinate = new CRSCoordinate(crs, mc);
					
			int lineId = featurePoint.getLineId();
			
			// Each point's line must exist in the structure, since fl is used directly.
			FeatureLine fl = featureStructure.getFeatureLineWithFeatureLineId(lineId);
					
			FeatureCoordinate fc = new FeatureCoordinate(lineId, featurePoint.getPointId(), featurePoint.getSliceId(), crsCoordinate, featurePoint.isInterrupt(), fl.getGroupId(), fl.isDirection());
			coordinatesList.add(fc);
		}
		
		return coordinatesList;
	}
	
	/**
	 * Calculate the intersection (if available) between the current and the previous slice.
	 * <p>When the two slices do not intersect in one point, no intersection is available.</p>
	 * 
	 * @param  sliceViewerComponent Required for the component size.
	 */
	public final void calculateIntersection(Component sliceViewerComponent) {
		
		intersectionRect = null;
		
		// Needs the current slice to be at least 2. Otherwise intersectionRect stays null.
		if(sliceCounter <= 1) {
			
			return;
		}
		
		OLine3D currentLine3D = featureStructure.getMetricLineWithSliceId(sliceCounter);
		if(currentLine3D == null) {
			
			return;
		}
		
		OLine3D previousLine3D = featureStructure.getMetricLineWithSliceId(sliceCounter - 1);
		if(previousLine3D == null) {
			
			return;
		}

		/* Calculate intersection for current line by previous lines. */
		SPart sPart0 = new SPart(CoordinateModel.CM_2D);
		
		sPart0.moveTo(currentLine3D.getPoint0().getCoordinate());
		sPart0.lineTo(currentLine3D.getPoint1().getCoordinate());

		SPart sPart1 = new SPart(CoordinateModel.CM_2D);
		sPart1.moveTo(previousLine3D.getPoint0().getCoordinate());
		sPart1.lineTo(previousLine3D.getPoint1().getCoordinate());

		ArrayList<OPoint2D> intersectionPoints = Lines.getPartIntersectionsWithPart(sPart0, sPart1);
		// Slice lines that do not cross, or that meet in more than one point, give no rectangle.
		if(intersectionPoints.size() != 1) {
			
			return;
		}
		
		Coord2dDouble point = intersectionPoints.get(0).getCoordinate();
		
		Coord2dDouble start = currentLine3D.getPoint0().getCoordinate2D();
		double distanceFP = CoordinateUtils.distance2D(start, point);
		
		/* Total length of line. */
		double d0 = currentLine3D.getLength();
		
		// The fraction along the current line where the previous line crosses it. A line 20 long
		// crossed 5 from the start, in a component 800 wide, gives factor 0.25 and pos 200.
		double factor = Math.abs(distanceFP) / d0;
		
		/* The slice component, it's not the mapcanvas. */
		int width = sliceViewerComponent.getWidth();
		int height = sliceViewerComponent.getHeight();
		
		int pos = (int)((double)width * factor);
		
		OLine2D previousLine2D = new OLine2D(previousLine3D.getPoint0().to2D(), previousLine3D.getPoint1().to2D(), false);
		// The rectangle lies on the side of the crossing toward which the current line's end lies
		// relative to the previous line. Left gives (0, 0, 200, h), right gives (200, 0, 600, h).
		boolean isLeft = previousLine2D.isLeft(currentLine3D.getPoint1().to2D());
		
		if(isLeft) {
			
			/* Place the rectangle on the left-side. */
			intersectionRect = new Rectangle(0, 0, pos, height);
		}
		else {
			
			/* Place the rectangle on the right-side. */
			intersectionRect = new Rectangle(pos, 0, (width - pos), height);
		}
	}
	
	/**
	 * Get the intersection rectangle in the slice-viewer if available.
	 * 
	 * @return Rectangle The intersection rectangle or null.
	 */
	public final Rectangle getRectangleOfIntersection() {
		
		return intersectionRect;
	}
	
	/**
	 * Get a list of lines from the other slices, depending on the current show slice option.
	 * 
	 * @param crs The converting crs.
	 * @return ArrayList<OLine3D>
	 */
	public final ArrayList<OLine3D> getPreviousSlices(String crs) {
		
		ArrayList<OLine3D> lines = new ArrayList<OLine3D>();
		
		if(!showAllSlices) {
			
			return lines;
		}
		
		/* Adds every line, except the current line. */
	 	ArrayList<SliceObject> sliceObjects = featureStructure.getSliceObjects();
	 	for(int i = 0; i < sliceObjects.size(); i++) {
	 		
	 		SliceObject sliceObject = sliceObjects.get(i);
	 		if(sliceObject.getId() != sliceCounter) {
	 			
		 		/* Do not show the currently selected slice-step. */
		 		OLine3D line3D = sliceObject.getMetricLine();
		 		lines.add(toCrsLine(plane, crs, line3D));
	 		}
	 	}
		
		return lines;
	}

	/**
	 * Get all feature-point id's with the same group-number for the current slice-id.
	 * 
	 * @param groupId The group-id to check in the structure.
	 * @return ArrayList<String> Contains all feature-point id's, followed by an underscore and the direction ("point-id_true" or "point-id_false").
	 */
	public final ArrayList<String> getFeaturePointIds(int groupId) {
		
		ArrayList<String> ids = new ArrayList<String>();
		
		/* Loop through all feature-points on the same slice and get all feature-points with the same group-id.
		 * In the feature point, there is the feature-line id, get the group number from the feature line.
		 */
		ArrayList<FeaturePoint> featurePoints = featureStructure.getFeaturePointsWithSliceId(sliceCounter);
		for(int i = 0; i < featurePoints.size(); i++) {
			
			FeaturePoint featurePoint = featurePoints.get(i);
			
			int pointId = featurePoint.getPointId();
			
			int lineId = featurePoint.getLineId();
			FeatureLine featureLine = featureStructure.getFeatureLineWithFeatureLineId(lineId);
			
			/* Only add feature-points with the same group-number. */
			if(groupId == featureLine.getGroupId()) {
				
				// Format is the point id, an underscore and the direction flag, e.g. "17_true" for
				// point 17 on the direction line.
				ids.add(pointId + "_" + featureLine.isDirection());
			}
		}
		
		return ids;
	}
	
	/**
	 * Can all feature-lines be stopped ?
	 * 
	 * @return boolean True when at least two slices are saved and feature-lines exist, false otherwise.
	 */
	public final boolean canStopAll() {
		
		if(this.maximumSliceId == 0) {
			
			return false;
		}
		
		if(featureLineCount == 0) {
			
			return false;
		}
		
		int count = 0;
		
		// Needs two saved slice objects; the loop stops as soon as the second is found.
		ArrayList<SliceObject> sliceObjects = featureStructure.getSliceObjects();
		for(int i = 0; i < sliceObjects.size(); i++) {
			
			SliceObject sliceObject = sliceObjects.get(i);
			if(sliceObject.isSaved()) {
				
				if(count == 0) {
					
					count = 1;
				}
				else if(count == 1) {
					
					count = 2;
					break;
				}
			}
		}
		
		/* At the least, two slices have been stored in the feature-structure. */
		if(count == 2) {
			
			return true;
		}
		else {
			
			return false;
		}
	}
	
	/**
	 * Save all feature-points for the current slice.
	 */
	public final void saveFeaturePoints() {
		
		ArrayList<FeaturePoint> featurePoints = featureStructure.getFeaturePointsWithSliceId(sliceCounter);
		for(int i = 0; i < featurePoints.size(); i++) {
			
			FeaturePoint featurePoint = featurePoints.get(i);
			featurePoint.setSave(true);
		}
		
		/* Save the slice object. */
		featureStructure.saveSliceObject(sliceCounter, true);
		
		/* Enable or disable the buttons. */
		controlPanel.enabledButtons();
	}

	/**
	 * Get all feature-coordinates (point-id, coordinate and line-id) for the current slice-step in the given CRS, for every feature-line.
	 * 
	 * @param crs CRS to convert the line to.
	 * @return ArrayList<FeatureCoordinate>.
	 */
	public final ArrayList<FeatureCoordinate> getFeatureCoordinatesSlice(String crs) {
		
		return getFeatureCoordinatesSlice(sliceCounter, crs);
	}

	/**
	 * Get all feature-coordinates (point-id, coordinate and line-id) in the given CRS, for every feature-line.
	 * 
	 * @param  crs CRS to convert the line to.
	 * @param  savedPoint Only the stored points and the points of the current slice.
	 * @return HashMap<Integer, ArrayList<FeatureCoordinate>>. The key is the number of line-ids - starts from 1.
	 */
	public final HashMap<Integer, ArrayList<FeatureCoordinate>> getAllCoordinates(String crs, boolean savedPoint) {
		
		HashMap<Integer, ArrayList<FeatureCoordinate>> list = new HashMap<Integer, ArrayList<FeatureCoordinate>>();
		
		if(crs == null) {
			
			return list;
		}
		
		/* Get all the line-id's. */
		ArrayList<FeatureLine> featureLines = getFeatureLines();
		
		// Map keys are positions in the line list starting at 1, not line ids.
		int cnt = 1;
		for(int i = 0; i < featureLines.size(); i++) {
			
			FeatureLine fl = featureLines.get(i);
			
			/* Use the feature-line id, retrieved from the structure. */
			int lineId = fl.getId();
			
			/* All valid coordinates, which contains the line-id. Belongs to the same feature-line. */
			ArrayList<FeatureCoordinate> coordinates = new ArrayList<FeatureCoordinate>();
			
			ArrayList<FeaturePoint> lineIdFPs = featureStructure.getFeaturePointsWithFeatureLineId(lineId);
			for(int j = 0; j < lineIdFPs.size(); j++) {
				
				FeaturePoint fp = lineIdFPs.get(j);
				
				int fpSliceId = fp.getSliceId();
				
				if(savedPoint == true) {
					
					// With savedPoint, unsaved points are dropped, except those on the current
					// slice.
					if(fp.isSaved() == false && fpSliceId != sliceCounter) {
					
						continue;
					}
				}
				
				/* Convert to CRS coordinate, dependent the given CRS. */
				Coordinate coordinate = getCoordinate(plane, OPoint3D.fromCoordinate(fp.getMetricCoordinate(), false), crs);
				CRSCoordinate crsCoordinate = new CRSCoordinate(crs, coordinate);
					
				FeatureCoordinate fc = new FeatureCoordinate(lineId, fp.getPointId(), fpSliceId, crsCoordinate, fp.isInterrupt(), fl.getGroupId(), fl.isDirection());
				coordinates.add(fc);
			}
			
			list.put(cnt, coordinates);
			cnt++;
		}
		
		return list;
	}
	
	/**
	 * Convert the metric-line to the given CRS.
	 * 
	 * @param crsPlane LocalGeoGraphicPlane.
	 * @param crs CRS to convert the line to.
	 * @param line3D OLine3D.
	 * @return OLine3D
	 */
	private static OLine3D toCrsLine(LocalGeoGraphicPlane crsPlane, String crs, OLine3D line3D) {
		
		OPoint3D mp0 = line3D.getPoint0();
		OPoint3D mp1 = line3D.getPoint1();
		return OLine3D.fromCoordinates(getCoordinate(crsPlane, mp0, crs), getCoordinate(crsPlane, mp1, crs));
	}

	/**
	 * Get the saved slice as a line in the given CRS.
	 * 
	 * @param crs CRS to convert the line to.
	 * @return OLine3D or null when not saved.
	 */
	public final OLine3D getSavedSlice(String crs) {
		
		try {
			
			OLine3D line3D = featureStructure.getMetricLineWithSliceId(sliceCounter);
			if(line3D == null) {
				
				/* No saved slice. */
				return null;
			}
			else {
				
				return toCrsLine(plane, crs, line3D);
			}
		}
		catch(Exception e) {
			
			Message.printError("ParallelExtractionDataType", e, "Error while get saved slice");
			return null;
		}
	}
	
	/**
	 * Get the current metric-line.
	 * 
	 * @return OLine3D or null when not available.
	 */
	public final OLine3D getCurrentMetricLine() {
		
		return featureStructure.getMetricLineWithSliceId(sliceCounter);
	}
	
	/**
	 * Set the calculated line.
	 * 
	 * @param line OLine3D Calculated line.
	 */
	public final void setCalculatedMetricLine(OLine3D line) {
		
		calculatedLine = line;
	}
	
	/**
	 * Create a slice object.
	 * 
	 * @param line OLine3D Created (or calculated) line.
	 */
	public final void createSliceObject(OLine3D line) {
		
		featureStructure.createSliceObject(sliceCounter, line);
	}
	
	/**
	 * Get the coordinates for the small-step.
	 * 
	 * @param crs CRS to convert the line to.
	 * @return Coordinate[] or null when not available.
	 */
	public final Coordinate[] getCoordinatesSmallStep(String crs) {
	
		if(smallStepCoordinates == null) {
			
			return null;
		}
		
		Coordinate mc0 = toCrsCoordinate(plane, smallStepCoordinates[0], crs);
		Coordinate mc1 = toCrsCoordinate(plane, smallStepCoordinates[1], crs);
		return new Coordinate[] {mc0, mc1};
	}
	
	/**
	 * Get the coordinates for the normal-step.
	 * 
	 * @param crs CRS to convert the line to.
	 * @return Coordinate[] or null when not available.
	 */
	public final Coordinate[] getCoordinatesNormalStep(String crs) {
	
		if(normalStepCoordinates == null) {
			
			return null;
		}
		
		Coordinate mc0 = toCrsCoordinate(plane, normalStepCoordinates[0], crs);
		Coordinate mc1 = toCrsCoordinate(plane, normalStepCoordinates[1], crs);
		return new Coordinate[] {mc0, mc1}; 
	}
	
	/**
	 * Get the coordinates for the large-step.
	 * 
	 * @param crs CRS to convert the line to.
	 * @return Coordinate[] or null when not available.
	 */
	public final Coordinate[] getCoordinatesLargeStep(String crs) {
	
		if(largeStepCoordinates == null) {
			
			return null;
		}
		
		Coordinate mc0 = toCrsCoordinate(plane, largeStepCoordinates[0], crs);
		Coordinate mc1 = toCrsCoordinate(plane, largeStepCoordinates[1], crs);
		return new Coordinate[] {mc0, mc1}; 
	}

	/**
	 * Get a new slice.<br>
	 * Returns the already created slice object, or creates a new one.<br>
	 * 
	 * @param crs CRS to convert the line to.
	 * @param sliceDistance (m), same as small, normal or large step.
	 * @return OLine3D or null.
	 */
	public final OLine3D getNewSlice(String crs, double sliceDistance) {
		
		try	{
			
			/* Start counting with 0. */
			Message.print("ParallelExtractionDataType", "** COUNTER SLICE : " + sliceCounter);
			
			OLine3D line3D = featureStructure.getMetricLineWithSliceId(sliceCounter);
			// An existing slice object is returned as it is, so moving back and forth does not
			// recreate slices or use sliceDistance.
			if(line3D != null) {
				
				Message.print("ParallelExtractionDataType", "Get line in CRS : " + crs);
				return toCrsLine(plane, crs, line3D);
			}
			
			// Slice 0 is always created from the calculated line, whatever sliceDistance is.
			if(sliceCounter == 0) {
				
				/* Create the first slice from the calculated line. */
				createSliceObject(calculatedLine);		
				return toCrsLine(plane, crs, calculatedLine);
			}
			
			/* Check step coordinates. */
			if(sliceDistance == controlPanel.getExtension().getSmallStep()) {
				
				if(smallStepCoordinates == null) {
					
					throw new RuntimeException("ParallelExtractionDataType : Unable to get coordinates small step");
				}
				
				OPoint3D mp0 = OPoint3D.fromCoordinate(smallStepCoordinates[0], false);
				OPoint3D mp1 = OPoint3D.fromCoordinate(smallStepCoordinates[1], false);
				line3D = new OLine3D(mp0, mp1, false);
			
				createSliceObject(line3D);
				return toCrsLine(plane, crs, line3D);
			}
			
			if(sliceDistance == controlPanel.getExtension().getNormalStep()) {
				
				if(normalStepCoordinates == null) {
					
					throw new RuntimeException("ParallelExtractionDataType : Unable to get coordinates normal step");
				}
				
				OPoint3D mp0 = OPoint3D.fromCoordinate(normalStepCoordinates[0], false);
				OPoint3D mp1 = OPoint3D.fromCoordinate(normalStepCoordinates[1], false);
				line3D = new OLine3D(mp0, mp1, false);
				
				createSliceObject(line3D);
				return toCrsLine(plane, crs, line3D);
			}
			
			if(sliceDistance == controlPanel.getExtension().getLargeStep()) {
				
				if(largeStepCoordinates == null) {
					
					throw new RuntimeException("ParallelExtractionDataType : Unable to get coordinates large step");
				}
				
				OPoint3D mp0 = OPoint3D.fromCoordinate(largeStepCoordinates[0], false);
				OPoint3D mp1 = OPoint3D.fromCoordinate(largeStepCoordinates[1], false);
				line3D = new OLine3D(mp0, mp1, false);
							
				createSliceObject(line3D);
				return toCrsLine(plane, crs, line3D);
			}
			
			throw new RuntimeException("ParallelExtractionDataType : Unable to get slice");
		}
		catch(Exception e) {
			
			// Every failure, including missing step coordinates, is logged and returns null.
			Message.printError("ParallelExtractionDataType", e, "Error while get new slice");
			return null;
		}
	}
	
	/**
	 * Focus the 2D map or the 3D-viewer on the given feature-coordinate.
	 * 
	 * @param fc FeatureCoordinate to focus on.
	 */
	public final void focusFeaturePoint(FeatureCoordinate fc) {
		
		if(fc == null) {
			
			return;
		}
		
		try {
			
			/* 
			 * 3D-viewer.
			 */
			if(controlPanel.getExtension().isView3D()) {
				
				Viewer viewer = controlPanel.getMap3DViewer();
				if(viewer.isFreeMoving() == false) {
					
					Message.print("ParallelExtractionDataType", "The viewer cannot move");
					return;
				}
				
				int sliceId = fc.getSliceId();
				OLine3D line3D = featureStructure.getMetricLineWithSliceId(sliceId);
				if(line3D == null) {
					
					Message.print("ParallelExtractionDataType", "Cannot get the focus position");
					return;
				}
				
				/* The coordinate of the point in the crs 4326. */
				Coordinate c = fc.getCoordinate("4326");
				Coord3dDouble m = plane.toMetric(c);
				OPoint3D point3D = OPoint3D.fromCoordinate(m, false);
					
				/* Get the projection on the line. */
				OPlane3D slicePlane = new OPlane3D(line3D.getPoint0(), line3D.getPoint1(), line3D.getPoint1().move(0, 0, 1));
				OPoint3D projectionPoint = slicePlane.getProjection(point3D);
					
				/* Calculate the first 3D position. */
				OLine2D line2D = new OLine2D(line3D.getPoint0().to2D(), line3D.getPoint1().to2D(), false);
				OLine3D line3D1 = new OLine3D(projectionPoint, point3D, false);
					
				boolean isLeft = line2D.isLeft(point3D.to2D());
					
				/* Height for a tilt angle of 45.0. */
				double hp = DISTANCE_MAXIMUM_FP / Math.tan(Math.toRadians(45.0d));
				
				OPoint3D viewPoint = null;
				// getPointAtDistance measures from the projection toward the feature-point. Points
				// left of the slice line use −10, all others +10.
				if(isLeft) {
					
					viewPoint = line3D1.getPointAtDistance(-DISTANCE_MAXIMUM_FP);
				}
				else {
					
					viewPoint = line3D1.getPointAtDistance(DISTANCE_MAXIMUM_FP);
				}
				
				Coord3dDouble mc = new Coord3dDouble(viewPoint.getX(), viewPoint.getY(), viewPoint.getZ() + hp);
					
				Coord3dDouble cc = plane.fromMetric(mc);
					
				/* Relative to the main mapcanvas. */
				CRSCoordinate crsCoordinate1 = new CRSCoordinate("4326", cc);
					
				/* Convert the centerViewPosition coordinate to the CRS of the feature-coordinate. */
				CRSCoordinate crsCoordinate2 = crsCoordinate1.transformTo(fc.getCRS());
				
				// The camera position is converted to the feature-coordinate's CRS so that it can
				// be subtracted from fc.getCoordinate().
				OPoint3D centerViewPosition = OPoint3D.fromCoordinate(crsCoordinate2.getCoordinate(), false);
	
				/* Set the view position from the main map canvas. */
				OPoint3D targetCoordinate = OPoint3D.fromCoordinate(fc.getCoordinate(), false);
				
				OPoint3D panTiltPoint = targetCoordinate.subtract(centerViewPosition);
				
				double panAngle = ViewProjection.getPanAngle(panTiltPoint);
				double tiltAngle = ViewProjection.getTiltAngle(panTiltPoint);
				
				double fovAngle = viewer.getViewFOV();
				
				viewer.setViewPosition(null, centerViewPosition, panAngle, tiltAngle, fovAngle);
			}
			else {
			
				I_ViewportComponent mapCanvas = controlPanel.getMap2DViewerComponent();
				
				/* 
				 * 2D-viewport of the map.
				 */
				ViewDefinition definition = mapCanvas.getViewDefinition();
				
				/* Move and zoom. */
				String viewCRS = definition.getCRS();
				
				Coordinate centerViewPosition = fc.getCoordinate(viewCRS);
				
				definition.setPointSystemArea(centerViewPosition.getX(), centerViewPosition.getY(), 0.005d, definition.getOrientation());
				
				mapCanvas.getViewport().setViewDefinition(definition);

				mapCanvas.render(true);
				mapCanvas.getComponent().repaint();
			}
		}
		catch(Exception e) {
			
			Message.printError("ParallelExtractionDataType", e, "Error while focus the mapcanvas.");
		}
	}
	
	/**
	 * Focus all visible viewers, which are visible:
	 * <ul>
	 * <li>The 3D-viewport of the map;</li>
	 * <li>The 2D-viewport of the main map for two dimensional models;</li>
	 * <li>When panorama, then the 3D-viewport of the photo;</li>
	 * <li>Focus the specific photo viewer in the panorama-viewer.</li>
	 * </ul>
	 * 
	 * @param panoramaViewer The panorama-viewer of the map.
	 * @param sliceLine Override the last slice-line.
	 */
	public final void focusVisibleViewers(IPanoramaViewer panoramaViewer, OLine3D sliceLine) {
		
		try {
			
			// Nothing to follow when the slice did not change.
			if(sliceCounter == previousSliceCounter) {
				
				/* No editing. */
				return;
			}
			
			OLine3D currentLine3D = featureStructure.getMetricLineWithSliceId(sliceCounter);
			if(currentLine3D == null) {
				
				return;
			}
			
			OLine3D previousLine3D = null;
			// A given sliceLine replaces the stored line of the previous slice as the reference.
			if(sliceLine != null) {
				
				previousLine3D = sliceLine;
			}
			else {
				
				previousLine3D = featureStructure.getMetricLineWithSliceId(previousSliceCounter);
			}
			
			if(previousLine3D == null) {
				
				return;
			}
			
			/* 
			 * 3D-viewer.
			 */
			if(controlPanel.getExtension().isView3D()) {
				
				Viewer viewer = controlPanel.getMap3DViewer();
				if(viewer.isFreeMoving() == false) {
					
					Message.print("ParallelExtractionDataType", "The viewer cannot move");
					return;
				}
				
				/* Move the main 3D-viewer by the offset between the middle of the two slices. */
				String viewCRS = viewer.getViewCRS();
				
				// The view moves by the offset between the midpoints of the two slice lines in the
				// view CRS, so it keeps its position relative to the slices.
				OPoint3D p3d0 = currentLine3D.getPoint(0.5d);
				OPoint3D p3d1 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d0, viewCRS), false);
				OPoint3D p3d2 = previousLine3D.getPoint(0.5d);
				OPoint3D p3d3 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d2, viewCRS), false);
				
				OPoint3D dif = p3d1.subtract(p3d3);
				
				double x = dif.getX();
				double y = dif.getY();
				double z = dif.getZ(); 
				
				OPoint3D viewPos = viewer.getViewPosition();
				
				OPoint3D p3d4 = new OPoint3D(viewPos.getX() + x, viewPos.getY() + y, viewPos.getZ() + z, false);
				
				viewer.setViewPosition(viewCRS, p3d4);
				
				viewer.getViewComponent().render(true);
			}
			else {
				
				/* 
				 * 2D-viewport of the map.
				 */
				I_ViewportComponent mapCanvas = controlPanel.getMap2DViewerComponent();
				ViewDefinition definition = mapCanvas.getViewDefinition();
				
				/* Move the origin. */
				String viewCRS = definition.getCRS();
				
				OPoint3D p3d0 = currentLine3D.getPoint(0.5d);
				OPoint3D p3d1 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d0, viewCRS), false);
				OPoint3D p3d2 = previousLine3D.getPoint(0.5d);
				OPoint3D p3d3 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d2, viewCRS), false);
										
				OPoint3D dif = p3d1.subtract(p3d3);

				double x = dif.getX();
				double y = dif.getY();
				
				// In 2D only the origin is shifted, by X and Y; the zoom is kept.
				definition.setOrigin(definition.getOriginX() + x, definition.getOriginY() + y);
				
				mapCanvas.getViewport().setViewDefinition(definition);

				mapCanvas.render(true);
				mapCanvas.getComponent().repaint();
			}
			
			/* Get the first photo viewer. */
			if(panoramaViewer != null) {
				
				int photoViewerCount = panoramaViewer.getPhotoViewerCount();
				if(photoViewerCount > 0) {
					
					/* Zoom to the photo and show the slice-information. */
					IPhotoViewer photoViewer = panoramaViewer.getPhotoViewer(0);
										
					Viewer photoSpatialViewer = photoViewer.getSpatialViewer();
					
					String viewCRS = photoSpatialViewer.getViewCRS();
					
					// Free-moving photo viewers are shifted like the main viewer. Mono viewers are
					// refocused through the panorama-viewer on the shifted position and the
					// current slice line.
					if(photoSpatialViewer.isFreeMoving() == true) {
					
						/* Move the photo 3D-viewer by the offset between the middle of the two slices. */
						OPoint3D p3d0 = currentLine3D.getPoint(0.5d);
						OPoint3D p3d1 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d0, viewCRS), false);
						OPoint3D p3d2 = previousLine3D.getPoint(0.5d);
						OPoint3D p3d3 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d2, viewCRS), false);
						
						OPoint3D dif = p3d1.subtract(p3d3);
						
						double x = dif.getX();
						double y = dif.getY();
						double z = dif.getZ(); 
						
						OPoint3D viewPos = photoSpatialViewer.getViewPosition();
						
						OPoint3D p3d4 = new OPoint3D(viewPos.getX() + x, viewPos.getY() + y, viewPos.getZ() + z, false);
						
						photoSpatialViewer.setViewPosition(viewCRS, p3d4);
						
						photoSpatialViewer.getViewComponent().render(true);
					}
					else if(photoSpatialViewer.isMono() == true) {
						
						OPoint3D p3d0 = currentLine3D.getPoint(0.5d);
						OPoint3D p3d1 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d0, viewCRS), false);
						OPoint3D p3d2 = previousLine3D.getPoint(0.5d);
						OPoint3D p3d3 = OPoint3D.fromCoordinate(getCoordinate(plane, p3d2, viewCRS), false);
						
						OPoint3D dif = p3d1.subtract(p3d3);
						
						double x = dif.getX();
						double y = dif.getY();
						double z = dif.getZ(); 
						
						OPoint3D viewPos = photoSpatialViewer.getViewPosition();
						
						Coord3dDouble viewPos2 = new Coord3dDouble(viewPos.getX() + x, viewPos.getY() + y, viewPos.getZ() + z);
						CRSCoordinate crsViewPos = new CRSCoordinate(viewCRS, viewPos2);
						
						OPoint3D c0 = currentLine3D.getPoint0();
						OPoint3D p3dc0 = OPoint3D.fromCoordinate(getCoordinate(plane, c0, viewCRS), false);
						OPoint3D c1 = currentLine3D.getPoint1();
						OPoint3D p3dc1 = OPoint3D.fromCoordinate(getCoordinate(plane, c1, viewCRS), false);
						
						panoramaViewer.focusPanoViewerToPosition(crsViewPos, null, new OLine2D(p3dc0.to2D(), p3dc1.to2D(), false), 10D, false, true, null);
						
						photoSpatialViewer.getViewComponent().render(true);
					}
				}
			}
		}
		catch(Exception e) {
			
			Message.printError("ParallelExtractionDataType", e, "Error while focus the visible viewers.");
		}
	}

	public final void print() {
	}
}
