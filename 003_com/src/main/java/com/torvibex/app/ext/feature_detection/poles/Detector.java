/*
 * Drives one pass of pole detection on the current point cloud of a PoleDetector, reading its
 * parameters, CRSs and task monitor and filling its pole lists. detectPoles picks the path. Seed
 * points, either passed in or read from a file, are each scanned with a single grid cell centred
 * on them. The automated path grids the trajectory corridors and the areas of interest, and
 * narrows to a test coordinate when one is set. The optional response map receives either top and
 * bottom coordinates or debug messages. seedPointPoles persists across calls, so several datasets
 * can be scanned against the same seed list.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.TrajectoryAreas;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Main loop of the pole detection on the current point cloud of the detector. The automated method
 * scans the trajectory areas and the areas of interest cell by cell (only the cells holding the
 * test coordinate when one is given); the semi-automated method scans the cell around each seed
 * point. Cells hand their candidates to Candidate.scan, which vets them with the fence, tree and sign
 * filters and fills the detector's pole and candidate lists.
 */
public class Detector {

	/**
	 * The shared detector whose state every method reads and changes. Apart from seedPointPoles,
	 * this class keeps no results of its own.
	 */
	private PoleDetector detector;

	/**
	 * The pole found for each seed point in the datasets scanned so far. A failed pole is replaced
	 * when a later dataset detects the pole, and a detected one is not searched again.
	 */
	private Pole[] seedPointPoles;

	public Detector(PoleDetector detector) {
		this.detector = detector;
	}

	/**
	 * Detects the poles of the current point cloud.
	 * @param method automated or semi_automated
	 * @param seedPointModel seed coordinate(s) of the semi-automated method (Coord3dDouble or
	 *        Coord3dDouble[]); when null the seed points are read from the seed points file
	 * @param seedPointCRS CRS of the seed coordinates
	 * @param response receives the response values (may be null)
	 */
	protected void detectPoles(String method, Object seedPointModel, String seedPointCRS, Map<String, Object> response) {
		if (Strings.areEqual(method, PoleDetector.METHOD_SEMI_AUTOMATED)) {
			// The candidate list is switched to semi-automated mode before any seed point is
			// scanned.
			detector.candidatesToDeliver.setSemiAutomatedMethod();
			detectFromSeedPoints(getSeedPoints(seedPointModel, seedPointCRS), response);
		} else {
			detectAutomated(response);
		}
	}

	private List<SeedPoint> getSeedPoints(Object seedPointModel, String seedPointCRS) {
		List<SeedPoint> seedPoints = new ArrayList<SeedPoint>();
		Coord3dDouble[] coords = null;
		// A single coordinate is wrapped so that both forms share one loop. Any other type,
		// including null, falls through to the seed points file.
		if (seedPointModel instanceof Coord3dDouble) {
			coords = new Coord3dDouble[]{(Coord3dDouble) seedPointModel};
		} else if (seedPointModel instanceof Coord3dDouble[]) {
			coords = (Coord3dDouble[]) seedPointModel;
		}
		if (coords != null) {
			for (Coord3dDouble coord : coords) {
				// Each seed coordinate is moved from seedPointCRS into the detector CRS before
				// scanning.
				seedPoints.add(new SeedPoint(CRSTransform.transformCoordinate(coord, seedPointCRS, detector.DETECTOR_CRS)));
			}
		} else if (detector.params._seedPointsPath != null) {
			Message.print(PoleDetector.MODULE, "Getting seed points from " + detector.params._seedPointsPath);
			// The list is handed to the reader, and whatever it holds afterwards is what gets
			// scanned. With neither coordinates nor a file path, it stays empty.
			detector.setSeedPointModel(SeedPoint.getSeedPoints(detector.params._seedPointsPath, detector.DETECTOR_CRS, seedPoints));
		}
		return seedPoints;
	}

	/**
	 * Scans the cell centred on each seed point. Every seed point ends with one pole: the detected
	 * one, or a failed pole at the seed point carrying the reasons of the failure.
	 */
	private void detectFromSeedPoints(List<SeedPoint> seedPoints, Map<String, Object> response) {
		Message.print(PoleDetector.MODULE, "Number of seed points received: " + seedPoints.size());
		if (seedPoints.isEmpty()) {
			return;
		}
		// The array is kept only while the seed count stays the same. A different count starts
		// over and forgets the earlier per-index results.
		if (seedPointPoles == null || seedPointPoles.length != seedPoints.size()) {
			seedPointPoles = new Pole[seedPoints.size()];
		}
		double cellSize = detector.params._gridCellSize;

		detector.startNewTaskMonitor("Scanning seed points");
		// Example: 4 seed points update progress to 0, 0.25, 0.5 and 0.75, then to 1 after the
		// loop.
		double step = 1.0 / seedPoints.size();
		for (int i = 0; i < seedPoints.size() && !detector.monitorStopOrCancel(); i++) {
			detector.updateMonitorTo(i * step);
			// A seed already matched to a detected pole is skipped, while a seed with a failed
			// pole is retried on this dataset.
			if (seedPointPoles[i] != null && seedPointPoles[i].isSuccessFul()) {
				continue;
			}
			SeedPoint seedPoint = seedPoints.get(i);
			List<String> errors = new ArrayList<String>();
			// This is the pole count before the scan; if the list grows, this seed produced a
			// pole.
			int numPoles = detector.detectedPoles.size();

			// The bounds are one cell wide in x and y, centred on the seed, with a z half-extent
			// of zero.
			SpatialBounds bounds = SpatialBounds.fromCoordinate(seedPoint.getCoordinate(), 0.5 * cellSize, 0.5 * cellSize, 0.0);
			new Grid2D(Utils.getArea2D(bounds), bounds, cellSize).scan(detector, seedPoint, errors, 0.0, response);

			// The newest pole becomes this seed's pole, and an earlier failed placeholder is
			// removed from the list. If the scan added several poles, only the last one is linked
			// to the seed.
			if (detector.detectedPoles.size() > numPoles) {
				if (seedPointPoles[i] != null) {
					detector.detectedPoles.remove(seedPointPoles[i]);
				}
				seedPointPoles[i] = detector.detectedPoles.get(detector.detectedPoles.size() - 1);
			} else if (seedPointPoles[i] == null) {
				String cause = errors.isEmpty() ? "Pole not detected." : String.join("\n", errors);
				Message.print(PoleDetector.MODULE, "Seed point " + (i + 1) + ": " + cause);
				Pole failedPole = Pole.createFailedPole(seedPoint, cause);
				// The ID is one past the current list size, as for a pole appended at the end.
				failedPole.setFeatureID(detector.detectedPoles.size() + 1);
				detector.detectedPoles.add(failedPole);
				seedPointPoles[i] = failedPole;
			}
		}
		detector.updateMonitorTo(1);

		// top and bottom of the first pole, in the point cloud CRS, for the measurement
		if (response != null && !detector.detectedPoles.isEmpty() && detector.detectedPoles.get(0).isSuccessFul()) {
			CRSCoordinate[] topBottom = detector.detectedPoles.get(0).getTopBottomCoordinates(detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);
			if (topBottom[0] != null) {
				response.put("top_coordinate", topBottom[0]);
			}
			if (topBottom[1] != null) {
				response.put("bottom_coordinate", topBottom[1]);
			}
		}
	}

	/**
	 * Scans the trajectory areas and the areas of interest. With a test coordinate only its cells
	 * are scanned (a cell around it when it lies in no area), and the messages explaining the result
	 * are returned in the response.
	 */
	private void detectAutomated(Map<String, Object> response) {
		Coord3dDouble testCoord = getTestCoordinate();
		// Messages are gathered only when a test coordinate is set. Otherwise messages stays null
		// and no debug entries are added to the response.
		List<String> messages = (testCoord != null) ? new ArrayList<String>() : null;
		boolean scanned = false;
		boolean testCoordInArea = false;

		String trajectoryPath = detector.params._trajectoryPath;
		if (trajectoryPath != null) {
			Trajectory trajectory = null;
			// A failed trajectory read is only printed, and the areas of interest are still
			// scanned.
			try {
				trajectory = new Trajectory(FileUtils.getLines(PoleDetector.MODULE, trajectoryPath),
						DataSetCRS.getResourceCRS(trajectoryPath), detector.DETECTOR_CRS);
			} catch (Exception e) {
				Message.print(PoleDetector.MODULE, "Error getting trajectory lines from: " + trajectoryPath);
			}
			if (trajectory != null && trajectory.getLinesCount() > 0) {
				SpatialArea[] areas = TrajectoryAreas.getTrajectoryAreas(detector.params._trajectoryAreasPath, trajectory.getLines(),
						detector.DETECTOR_CRS, detector.params._trajectory_left_min, detector.params._trajectory_left_max,
						detector.params._trajectory_right_min, detector.params._trajectory_right_max);
				if (areas != null) {
					scanned = true;
					// The |= keeps any true result, so the test coordinate counts as covered if
					// either source contains it.
					testCoordInArea |= scanAreas(areas, trajectory, testCoord, messages, response, "Scanning trajectory");
				}
			}
		}

		String areasPath = detector.params._areasPath;
		// The areas of interest are skipped if a stop or cancel came during the trajectory scan.
		if (areasPath != null && !detector.monitorStopOrCancel()) {
			SpatialArea[] areas = null;
			try {
				List<SpatialArea> areasList = FileUtils.getAreas(PoleDetector.MODULE, areasPath);
				String crs = DataSetCRS.getResourceCRS(areasPath);
				areas = new SpatialArea[areasList.size()];
				for (int i = 0; i < areas.length; i++) {
					// Each area is moved from its file's CRS to the detector CRS. Any exception
					// drops every area of that file.
					areas[i] = (SpatialArea) areasList.get(i).transformCRS(crs, detector.DETECTOR_CRS);
				}
			} catch (Exception e) {
				Message.print(PoleDetector.MODULE, "Error getting areas of interest from: " + areasPath);
				areas = null;
			}
			if (areas != null && areas.length > 0) {
				scanned = true;
				testCoordInArea |= scanAreas(areas, null, testCoord, messages, response, "Scanning areas");
			}
		}

		// scanned stays false when neither source produced areas, even if files were given but
		// failed to load.
		if (!scanned) {
			Message.print(PoleDetector.MODULE, "No trajectory or area received.");
			ErrorMessages.noTrajectoryReceived(messages);
		}

		// A test coordinate outside every scanned area still gets one cell centred on it, scanned
		// without a trajectory line.
		if (testCoord != null && !testCoordInArea && !detector.monitorStopOrCancel()) {
			ErrorMessages.testCoordinateOutsideAreaOfInterest(messages);
			double cellSize = detector.params._gridCellSize;
			SpatialBounds bounds = SpatialBounds.fromCoordinate(testCoord, 0.5 * cellSize, 0.5 * cellSize, 0.0);
			new Grid2D(Utils.getArea2D(bounds), bounds, cellSize).scanFromTrajectory(detector, null, testCoord, messages, 0.0);
		}

		if (messages != null) {
			for (int i = 0; i < messages.size(); i++) {
				Message.print(PoleDetector.MODULE, messages.get(i));
				if (response != null) {
					// Keys are numbered from 0 in message order, for example DebugMessage_0 and
					// then DebugMessage_1.
					response.put("DebugMessage_" + i, messages.get(i));
				}
			}
		}
		Message.print(PoleDetector.MODULE, "Number of poles detected: " + detector.detectedPoles.size() + ".");
	}

	/**
	 * Scans each area with a grid, along the nearest trajectory line when a trajectory is given.
	 * @return true if the test coordinate lies in one of the areas
	 */
	private boolean scanAreas(SpatialArea[] areas, Trajectory trajectory, Coord3dDouble testCoord,
			List<String> messages, Map<String, Object> response, String task) {
		boolean containsTestCoord = false;
		detector.startNewTaskMonitor(task);
		// Each area gets an equal share of progress, which is also handed to the grid scans. For
		// example, 4 areas get 0.25 each.
		double progress = 1.0 / areas.length;
		for (int i = 0; i < areas.length && !detector.monitorStopOrCancel(); i++) {
			detector.updateMonitorTo(i * progress);
			SpatialArea area = areas[i];
			if (testCoord != null) {
				// When a test coordinate is set, only areas whose outline contains its x and y are
				// scanned.
				if (!area.getPath().contains(testCoord.getX(), testCoord.getY())) {
					continue;
				}
				containsTestCoord = true;
			}
			Grid2D grid = new Grid2D(area, area.getBounds(), detector.params._gridCellSize, detector.params._gridCellOverlap);
			SpatialLine line = (trajectory == null) ? null : trajectory.getLine(area);
			// The plain grid scan runs only without a line for the area and without a test
			// coordinate. Otherwise the scan follows the line, which may be null when only the
			// test coordinate is set.
			if (line == null && testCoord == null) {
				grid.scan(detector, null, null, progress, response);
			} else {
				grid.scanFromTrajectory(detector, line, testCoord, messages, progress);
			}
		}
		return containsTestCoord;
	}

	/**
	 * The test coordinate in the detector CRS, or null when none is given or it cannot be
	 * transformed.
	 */
	private Coord3dDouble getTestCoordinate() {
		if (detector.params._testCoordinate == null) {
			return null;
		}
		try {
			return CRSTransform.transformCoordinate(detector.params._testCoordinate, detector.params._testCoordinateCRS, detector.DETECTOR_CRS);
		} catch (Exception e) {
			// A failed transform only prints the stack trace, and the automated scan then runs as
			// if no test coordinate had been given.
			e.printStackTrace();
			return null;
		}
	}
}
