/*
 * Detects a linear roadside feature in a point cloud by starting from a user-selected area and
 * stepping along a vehicle trajectory. startDetection loads the trajectory, builds a first
 * cross-section profile on a plane perpendicular to it, attaches optional anchor points and hands
 * a new guardrail to extendDetection. That loop places the next plane one step ahead and uses
 * repositionProfile to shift the previous outline until it covers enough points. It then uses
 * compareMasks to check the shape against the first profile, retrying up to three
 * trajectory-mounted planes when a step fails. The GuardrailDetector argument carries all shared
 * state: parameters, trajectory, the current guardrail, stop/cancel flags and the result list.
 */
package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Holds only static steps; every piece of state they need is read from, or written to, the
 * GuardrailDetector passed in.
 */
public class Detector {
	
	//----------------------------------------------------------------------------------
	//
	//  METHODS
	//
	//----------------------------------------------------------------------------------
	
	protected static void startDetection(SpatialArea spatialArea, Map<String, Object> params, 
			GuardrailDetector detector){
		
		// extract parameters
		
		double sliceThickness = detector.params._sliceThickness;
		double searchRadius = detector.params._searchRadius;
		String pointCloudSelection = detector.params._pointCloudSelection;

		
		// get trajectory
		
		Trajectory trajectory = Trajectory.getFromFile(detector.params._trajectoryPath, detector.DETECTOR_CRS);
		// A missing trajectory ends the run before any guardrail is created or registered.
		if(trajectory == null) {
			Message.print(GuardrailDetector.MODULE, "No trajectory found.");
			return;
		} else {
			// Must be set before the plane is built, because later code reads detector.trajectory
			// rather than the local variable.
			detector.setTrajectory(trajectory);
		}
		
		// The area's vertices become the profile outline, and the centre of its bounds seeds the
		// first plane; the cast further down requires every vertex to be a Coord3dDouble.
		Coordinate[] startPtCoordinates = spatialArea.listCoordinates();
		Coord3dDouble startPtCoord = spatialArea.getBounds().getCenter3D();
		
		
		// create initial plane
		
		OPlane3D plane = detector.trajectory.getPerpendicularPlane(startPtCoord);
		
		// get coordinates of point cloud around location
		
		List<Coord3dDouble> pts = Utils.getCoordinates(plane, sliceThickness, startPtCoord, 
			searchRadius, detector);
		// With no points nothing is built; if a point cloud selection is configured and a params
		// map was given, the flag limit_point_cloud_selection is put into it for the caller.
		if(pts == null || pts.isEmpty()) {
			Message.print(GuardrailDetector.MODULE, 
				"No pointcloud points found at the given location.");
			if(pointCloudSelection != null) {
				if(params != null) {
					params.put("limit_point_cloud_selection", true);
				}
			}
			return;
		}
		
		// convert points to plane coordinates
		
		List<Coord3dDouble> selectedPtCoordinates = PlaneUtils.convertToPlaneCoordinates(plane, pts);
		
		// convert spatial area to path in plane
		
		Coord3dDouble[] selectedAreaCoordinates = new Coord3dDouble[startPtCoordinates.length];
		// Each vertex is projected into the plane's own frame so the outline can be tested with
		// contains on plain x and y.
		for(int i = 0; i < startPtCoordinates.length; i++) {
			Coord3dDouble pCoord = PlaneUtils.convertToPlaneCoordinate(plane, 
				(Coord3dDouble)startPtCoordinates[i]);
			selectedAreaCoordinates[i] = pCoord;
		}
		
		SPath selectedAreaPath = SPath.fromPart(SPart.fromCoordinates(selectedAreaCoordinates, 
			true));
		
		// load anchor points
		
		Coord3dDouble[] anchorPoints = loadAnchorPoints(detector.params._anchorPtsPath, 
			detector.DETECTOR_CRS);
		
		// find selected pointcloud coordinates
		
		List<Coord3dDouble> selectedCoordinates = new ArrayList<Coord3dDouble>();
		for(Coord3dDouble pt: selectedPtCoordinates) {
			if(selectedAreaPath.contains(pt.getX(), pt.getY())) {
				selectedCoordinates.add(pt);
			}
		}

		// create and save profile into guardrail
		
		Profile profile = new Profile(plane, selectedAreaPath, pts);
		// Anchor points are optional: loadAnchorPoints returns null when the file yields no
		// coordinates, and the profile then gets none. Otherwise they are projected into the same
		// plane frame as the outline.
		if(anchorPoints != null) {
			Coord3dDouble[] pCoordinates = new Coord3dDouble[anchorPoints.length];
			for(int i = 0; i < anchorPoints.length; i++) {
				Coord3dDouble pCoord = PlaneUtils.convertToPlaneCoordinate(plane,
					anchorPoints[i]);
				pCoordinates[i] = pCoord;
			}
			profile.setAnchorPoints(pCoordinates);
		}
		
		// start new detection
		
		Guardrail guardrail = new Guardrail(profile);
		// Registered as current before extending, so the detector can see the guardrail while it
		// grows.
		detector.setCurrentGuardrail(guardrail);

		// extend detection
		
		extendDetection(guardrail, detector);
		// A cancel skips finish and registration, so a cancelled run adds no guardrail.
		if(detector.monitorCancel()) {
			return;
		}
		
		guardrail.finish(detector);
		
		// Only a guardrail that finish left non-null reaches the detector's results.
		if(!guardrail.isNull()) {
			detector.addGuardrail(guardrail);
		}
		
	}
	
	//----------------------------------------------------------------------------------

	private static void extendDetection(Guardrail guardrail, GuardrailDetector detector){

		Message.print(GuardrailDetector.MODULE, "Extend detection using trajectory.");
		
		// extract parameters
		
		double stepTrajectory = detector.params._stepTrajectory;
		double sliceThickness = detector.params._sliceThickness;
		double searchRadius = detector.params._searchRadius;
		double maxFeatureLength = detector.params._maxFeatureLength;

		// refProfile stays fixed for the whole run and every new profile is compared against it,
		// while profile advances to each accepted segment.
		Profile refProfile = guardrail.getRefProfile();
		Profile profile = guardrail.getLastProfile();
		
		// Step vector of length stepTrajectory along the trajectory at the current centre; after
		// each accepted profile it is replaced by guardrail.getNextVector.
		OPoint3D vector = detector.trajectory.getVector(profile.getCenter(), stepTrajectory);
		int w = 0;
		boolean reachedEnd = false;

		// Leaves only by break or return: a closed line, no retry position left, maximum length
		// reached, or a stop/cancel seen by the monitor.
		while(true) {
			
			w++;

			// report progress every 50 segments
			if(w%50 == 0) {
				Message.print(GuardrailDetector.MODULE, "Segments added to the feature: 50.");
			}
			
			// check if should stop due to manual stop or cancel
			
			if(w%10 == 0) {
				// Stop and cancel are polled only on every tenth pass (w = 10, 20, ...), and the
				// method then returns without a closing message.
				if(detector.monitorStopOrCancel()) {
					return;
				}
			}
			Utils.print(false, "[extend] .. w " + w);

			// create plane
			
			OPlane3D prevPlane = profile.getPlane();
			// Runs from the previous plane's origin to that origin plus the step vector; corner is
			// its far end, where the next plane is anchored.
			OLine3D line = new OLine3D(prevPlane.getPoint0(), 
				prevPlane.getPoint0().add(vector), true);
			Coord3dDouble corner = (prevPlane.getPoint0().add(vector)).getCoordinate();	
			
			// The next plane holds the perpendicular line through corner and the vertical. pt3
			// sits sliceWidth straight above pt1, e.g. pt1 (0,0,0) gives pt3 (0,0,1).
			OLine3D perpLine = Utils.getPerpendicular(line, corner);
			double sliceWidth = 1.;
			double lineD = LineUtils.convertToLineDistance(perpLine, sliceWidth);
			OPoint3D pt1 = perpLine.getPoint0();
			OPoint3D pt2 = perpLine.getPoint(lineD);
			OPoint3D pt3 = new OPoint3D(perpLine.getPoint0().getX(), perpLine.getPoint0().getY(), 
				perpLine.getPoint0().getZ() + sliceWidth, true);
		
			OPlane3D plane = new OPlane3D(pt1, pt2, pt3);		
			
			// The point search is centred on the previous profile centre moved by one step.
			OPoint3D ptCoord = profile.getCenter().add(vector);
			
			List<Coord3dDouble> pts = Utils.getCoordinates(plane, sliceThickness, ptCoord.getCoordinate(), 
				searchRadius, detector);
			List<Coord3dDouble> ptCoords = PlaneUtils.convertToPlaneCoordinates(plane, pts);

			// find coordinate of current point in plane coordinates
			
			PlaneUtils.convertToPlanePoint(plane, ptCoord);

			// create approx bounds for current profile
			// those bounds will then be repositioned to contain the same pointcloud points
			// as the previous profile
			
			SpatialBounds bound = new SpatialBounds();
			SPath path = new SPath(CoordinateModel.CM_3D);
			// On success, repositionProfile appends the shifted outline to path, which then
			// becomes the next profile's outline.
			boolean repositioned = repositionProfile(plane, ptCoords, profile, bound, 
				path, detector, false);
			// A failure only sets reachedEnd instead of breaking, so the trajectory-based retry
			// block below still runs.
			if(!repositioned) {
				Utils.print(false, "   break, could not identify next bounds ");
				Message.print(GuardrailDetector.MODULE, 
					"Could not reposition profile in next segement.");
				reachedEnd = true;
			}
	
			if(!reachedEnd) {
				
				// create next profile
				
				Profile nextProfile = new Profile(plane, path, pts);
				
				// compare to reference profile
			
				boolean compMasks = compareMasks(refProfile, nextProfile, detector, false);
				if(!compMasks) {
					Utils.print(false, "   break, compare mask is false");
					Message.print(GuardrailDetector.MODULE, 
						"Segment profile does not match reference profile.");
					reachedEnd = true;
				}
				
				// check if feature line is closed
				
				boolean closed = !reachedEnd && guardrail.checkClosed(nextProfile, sliceThickness);
				// A closed line ends the loop without adding nextProfile; the first reference
				// coordinate is printed for the user.
				if(closed) {
					Message.print(GuardrailDetector.MODULE, "Feature line is closed.");
					Coord3dDouble[] coords = nextProfile.getRefCoordinate();
					detector.print(Arrays.asList(coords[0]));
					break;
				}
	
				// add to guardrail
				
				if(!reachedEnd) {
					// Accepted: the profile becomes the new base for the next step, and the
					// guardrail supplies the next step vector.
					guardrail.addProfile(nextProfile);
					profile = nextProfile;
					vector = guardrail.getNextVector(stepTrajectory);
				}
				// No next vector means the guardrail cannot continue on its own, so the retry
				// block takes over.
				if(vector == null) {
					reachedEnd = true;
				}
			}

			
			// construction not found
			
			if(reachedEnd) {
				// Retry block: tries up to three planes mounted on the trajectory at growing
				// distances from the last accepted profile.
				Message.print(GuardrailDetector.MODULE, 
					"Use trajectory to try to continue detetion.");
				
				boolean noneLeft = false;
				int i = 1;
				
				// Every attempt starts from the same last accepted profile, at i*stepTrajectory
				// along the trajectory; a step of 0.5 tries 0.5, 1.0 and 1.5.
				Profile templateProfile = guardrail.getLastProfile();
				OPoint3D vectorProfile = detector.trajectory.getVectorTo(templateProfile);
				
				while(true) {
					
					// check that have not tried too many positions
					
					if(i > 3) {
						// After the third failed position the whole detection ends.
						noneLeft = true;
						break;
					}
					
					Utils.print(false, "  try i " + i);
					
					// construct plane mounted on trajectory
	
					plane = detector.trajectory.getNewPlane(templateProfile, i*stepTrajectory, 
						vectorProfile);
					
					// find coordinate of current point in plane coordinates
					
					Coord3dDouble pCoordinate = PlaneUtils.convertToPlaneCoordinate(plane, 
						templateProfile.getCenter().getCoordinate());
					
					// find point cloud points for current plane coordinate

					Coord3dDouble coord3d = PlaneUtils.convertFromPlaneCoordinate(plane, 
						new Coord3dDouble(pCoordinate.getX(), pCoordinate.getY(), 0.));
					// The profile centre is projected into the new plane with its normal component
					// set to 0, so the search centre lies on that plane.
					pts = Utils.getCoordinates(plane, sliceThickness, coord3d, 
						searchRadius, detector);
					
					ptCoords = PlaneUtils.convertToPlaneCoordinates(plane, pts);
					
					// create approx bounds for current profile
					// those bounds will then be repositioned to contain the same pointcloud points
					// as the previous profile
					
					bound = new SpatialBounds();
					path = new SPath(CoordinateModel.CM_3D);
					// Repositioning is done against templateProfile, the last accepted profile,
					// not against the main loop's current profile.
					repositioned = repositionProfile(plane, ptCoords, templateProfile, bound, 
						path, detector, false);
					if(!repositioned) {
						Utils.print(false, "   reposition not successful ");
						i++;
						continue;
					}
					
					// compare profile to reference profile
					
					Profile nextProfile = new Profile(plane, path, pts);
					boolean compMasks = compareMasks(refProfile, nextProfile, detector, false);
					if(!compMasks) {
						Utils.print(false, "   continue, compare mask is false");
						i++;
						continue;
					}
					
					// add to guardrail
					
					guardrail.addProfile(nextProfile);
					profile = nextProfile;
					vector = guardrail.getNextVector(stepTrajectory);
					// A successful retry clears the end flag so the main loop continues from the
					// new profile when it yields a next vector.
					reachedEnd = false;
					// Even after a successful retry, a missing next vector sets noneLeft and stops
					// detection.
					noneLeft = vector == null;
	
					Utils.print(false, "   i guess it worked");
					break;
				}
				
				if(noneLeft) {
					Utils.print(false, "   break, should stop detection now");
					Message.print(GuardrailDetector.MODULE, "Detection finished.");
					break;
				}
			}
	
			// stop detection when the maximum feature length is reached
			
			boolean stop = guardrail.checkFeatureLength(maxFeatureLength);
			// Checked on every pass, including one that ends with a successful retry.
			if(stop) {
				Message.print(GuardrailDetector.MODULE, 
					"Detection stopped: feature length maximum reached.");
				break;
			}
		
		
		}

	
	}
	
	//----------------------------------------------------------------------------------

	private static boolean repositionProfile(OPlane3D plane, List<Coord3dDouble> ptCoords, 
		Profile profile, SpatialBounds bound, SPath path, GuardrailDetector detector, 
		boolean printIt){
		
		// Unit for the second search grid below; the first grid uses a fixed step of 0.1.
		double shiftStep = detector.params._repositionStep;
		
		SPath pPath = profile.getPathPlane();
		
		boolean ok = false;
		SPath bestPath = null;
		double bestPercent = -1.;
	
		// get shift vector from previous profile to current one
		// so that all projections of point coordinates in previous profile into current plane 
		// matches without offset
		
		OPoint3D prevPt = profile.getCenterPlane();
		// The previous centre is taken from its old plane into world space and then into the new
		// plane. The difference is the shift that puts the previous outline over the same world
		// location as seen in the new plane.
		OPoint3D projPt = PlaneUtils.convertToPlanePoint(plane, PlaneUtils.convertFromPlanePoint(
			profile.getPlane(), prevPt));
		
		OPoint3D vector = Utils.getVector(prevPt, projPt);
		
		// Every outline vertex is translated by that shift, giving the starting outline path0.
		Coordinate[] coords = new Coordinate[pPath.getCoordinateCount()];
		for(int i = 0; i < pPath.getCoordinateCount(); i++) {
			Coordinate coord = pPath.getCoordinate(i);
			Coordinate coord2 = new Coord3dDouble(coord.getX()+vector.getX(), 
				coord.getY()+vector.getY(), coord.getZ()+vector.getZ());
			coords[i] = coord2;
		}
		SPath path0 = SPath.fromPart(SPart.fromCoordinates(coords, true));
	
		// start from initial position
		
		if(path0 == null) {
			Utils.print(false, "[reposition] return false, bounds0 and path0 == null ");
			return false;
		}
		
		// numObj is the point count of the previous profile and is the denominator of every ratio
		// here; a zero makes the ratio infinite or NaN.
		int numObj = profile.getNumPoints();
		int numIn = countPointsInPath(ptCoords, null, path0);
		
		// check how close to numObj it is

		Utils.print(printIt, "[reposition] prev size = " + numObj);
		Utils.print(printIt, "[reposition] current size = " + numIn);
		
		// Share of the previous profile's point count found inside the shifted outline, e.g. 30 of
		// 100 gives 0.3.
		double percent = 1.*numIn/(1.*numObj);
		Utils.print(printIt, "[reposition] percent = " + percent);
		
		bestPath = path0;
		bestPercent = percent;
	
		Utils.print(printIt, "[reposition]   1");
		
		// Below 0.2, a 7x7 grid of offsets from -0.3 to 0.3 in 0.1 steps is tried around path0.
		// Every candidate is moved from path0, not from the last best, and only a strictly higher
		// share replaces it.
		if(percent < 0.2) {
	
			double step = 0.1;
			
			for (int i = -3; i <= 3; i++) {
			
				for (int j = -3; j <= 3; j++) {
					
					double dx = i*step;
					double dy = j*step;
					
					SPath finalPath = null;
					if(path0 != null) {
						finalPath = Utils.move(path0.copy(true), dx, dy);
					}
					
					int size2 = countPointsInPath(ptCoords, null, finalPath);
	
					double percent2 = 1.*size2/(1.*numObj);
					if(percent2 > percent) {
						
						Utils.print(printIt, "[reposition]   dx " + dx + "  dy " + dy + 
							"  new countin " + size2 + "  new percent = " + percent);
	
						percent = percent2;
						if(finalPath != null) {
							bestPath = finalPath.copy(true);
						}
					}
				}
			}
			
			Utils.print(printIt, "[reposition] new percent = " + percent);
		}
		
		Utils.print(printIt, "[reposition]   2");
		
		// update bounds
		
		bestPercent = percent;
		// A second 7x7 grid in shiftStep units, again moved from path0; e.g. shiftStep 0.05 covers
		// -0.15 to 0.15. It must beat the share already reached by the first grid to change
		// bestPath.
		for (double dx = -3.; dx <= 3.; dx += 1.) {
		
			for (double dy = -3.; dy <= 3.; dy += 1.) {
				
				SPath path2 = null;
				if(path0 != null) {
					path2 = Utils.move(path0.copy(true), dx*shiftStep, dy*shiftStep);
				}
				
				int size2 = countPointsInPath(ptCoords, null, path2);
	
				double percent2 = 1.*size2/(1.*numObj);
				if(percent2 > bestPercent) {
					
					Utils.print(printIt, "[reposition]   dx " + dx*shiftStep + "  dy " + dy*shiftStep +
						"  new countin " + size2 + "  new percent = " + percent2);
					
					bestPercent = percent2;
					if(path2 != null) {
						bestPath = path2.copy(true);
					}
				}
			}
		}
		Utils.print(printIt, "[reposition] final percent = " + bestPercent);
		
		// The accept threshold is 0.18 of the previous count, e.g. 17 of 100 points fails and 18
		// passes.
		if(bestPercent < 0.18) {
			Utils.print(printIt, "[reposition] return null, best percent < 0.2");
			ok = false;
		} else if(bestPath != null) {
			ok = true;
		} else {
			Utils.print(printIt, "[reposition] return false, best bounds and best path == null");
			ok = false;
		}
		
		if(ok) {
			Utils.print(printIt, "[reposition] return true");
			if(bestPath != null) {
				// path is the output: only the first part of the best outline is appended to it,
				// and only when ok is true.
				path.addPart(bestPath.getPart(0));
			}
		}

		return ok;
	}

	//----------------------------------------------------------------------------------
	
	private static int countPointsInPath(List<Coord3dDouble> pCoords, SpatialBounds bounds, 
		SPath path) {

		// Counts points whose plane x and y fall inside path; a null path counts zero.
		int size = 0;
		for(Coord3dDouble pCoord: pCoords) {
			
			boolean b = false;
			if(path != null && path.contains(pCoord.getX(), pCoord.getY())) {
				b = true;
			}
				
			if(b) {
				size++;
			}
		}
		
		return size;
	}
	
	
	//----------------------------------------------------------------------------------

	private static boolean compareMasks(Profile refProfile, Profile newProfile, 
		GuardrailDetector detector, boolean printIt){
		
		double cellSize = detector.params._maskCellSize;
		double minPercent = detector.params._maskMinMatch;
		
		// Occupancy grid of the reference profile with cells of maskCellSize.
		Profile.Mask refMask = refProfile.createMask(cellSize);
		
		// get vector from original centroid to new profile centroid
		
		OPoint3D refPt = refProfile.getCenter();
		OPoint3D pt = newProfile.getCenter();
		// The offset between the two centres, both taken into the new plane, moves the projected
		// reference mask onto the new profile's centre.
		OPoint3D vector = Utils.getVector(
			PlaneUtils.convertToPlanePoint(newProfile.getPlane(), refPt), 
			PlaneUtils.convertToPlanePoint(newProfile.getPlane(), pt));
		OPoint2D vector2D = vector.to2D();

		refMask = refMask.projectAndMove(newProfile.getPlane(), vector2D);
		
		// An empty projected mask has nothing to compare, so the profile is accepted.
		if(refMask.isEmpty()) {
			return true;
		}
		
		double percent = refMask.getMatch(newProfile.getPlaneCoordsIn(), printIt);
		Utils.print(printIt, "[compare masks] percent start = " + percent);
		
		// The centred test accepts at exactly minPercent, but the shifted tests below need a share
		// strictly above it.
		if(percent >= minPercent) {
			return true;
		}
		
		double bestPercent = percent;
		
		// Tries three rings of offsets in multiples of cellSize, each with eight neighbours (the
		// zero offset is skipped), so 24 shifted masks. Each is shifted from the centred mask, and
		// with cellSize 0.05 the outer ring reaches 0.15 on each axis.
		for(int w = 1; w <= 3; w++) {
		
			for(int i = -1; i <= 1; i++) {
				for(int j = -1; j <= 1; j++) {
				
					OPoint2D vector2d = new OPoint2D(i*w*cellSize, j*w*cellSize, true);
					if(vector2d.getLength() != 0.) {
					
						Profile.Mask testMask = refMask.moveBy(vector2d);
		
						percent = testMask.getMatch(newProfile.getPlaneCoordsIn(), true);
						if(percent > minPercent) {
							return true;
						}
						
						// bestPercent only feeds the final log message; the decision rests on
						// minPercent alone.
						if(percent > bestPercent) {
							bestPercent = percent;
						}
					}
				}
			}
			
		}
		
		Utils.print(printIt, "[compare masks] return false, best percent = " + bestPercent + 
			"  min percent = " + minPercent);
		
		return false;
	}
	
	//----------------------------------------------------------------------------------
	
	private static Coord3dDouble[] loadAnchorPoints(String filePath, String detectorProj) {
		
		// A file that yields no coordinates gives null, and the caller then sets no anchor points.
		Coord3dDouble[] anchorMapCoords = FileUtils.getCoordinates3DFromFile(filePath);
		if(anchorMapCoords == null) {
			return null;
		}

		// reproject to detector crs
		String proj = null; 
		// If the file's CRS cannot be read, the stack trace is printed and the coordinates are
		// returned untransformed.
		try {
			proj = DataSetCRS.getResourceCRS(filePath);
		}
		catch(Exception e) {
			e.printStackTrace();
			return anchorMapCoords;
		}
		
		// Each coordinate is replaced in the same array by its transform from the file's CRS to
		// the detector CRS.
		for(int i = 0; i < anchorMapCoords.length; i++) {
			Coord3dDouble coord = anchorMapCoords[i];
			Coord3dDouble coord2 = CRSTransform.transformCoordinate(coord, proj, detectorProj);
			anchorMapCoords[i] = coord2;
		}
		
		return anchorMapCoords;
	}

	//----------------------------------------------------------------------------------

}
