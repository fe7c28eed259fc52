/*
 * Decides whether a pole candidate is a fence by measuring the points around it slice by slice.
 * filter takes nearby points, keeps those between the pole base plus the ground margin and the
 * base plus the maximum pole Z range, and walks the pole's height in steps of _poleSliceZRange.
 * Each slice grows a crown from the pole centre, drops the pole's own points and records two
 * widths. cleanCrownForNoise removes weak bands. The averaged widths and the crown-to-pole height
 * ratio then decide the result, and a hit adds a message and stores the pole in the detector.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FenceFilter {

	private PoleDetector detector;
	
	public FenceFilter(PoleDetector detector) {
		this.detector = detector;
	}
	
	public boolean filter(Pole pole, List<String> messages,
			boolean getShortMessages) {
		
		Coord3dDouble poleCenter = pole.getBounds().getCenter3D();
		
		//Get neightborhood
		SpatialBounds poleNeighbourhood = SpatialBounds.fromCoordinate(poleCenter, detector.params._poleNeighborhood, detector.params._poleNeighborhood, 0.0);
		// The query box is centred on the pole, sized _poleNeighborhood in X and Y with no Z size;
		// the Z trim and 2D trim that follow narrow the result.
		List<Coord3dDouble> coordsNeigh = detector.getPointsBounds(poleNeighbourhood);
		SpatialBounds poleBounds = Utils.getBounds(pole.getCoordinates());
		// With a base Z of 100, a ground margin of 0.3 and a max Z range of 12, only points
		// between 100.3 and 112 remain.
		coordsNeigh = Utils.trimCoordinatesZ(coordsNeigh, poleBounds.getMinZ() + detector.params._groundMargin, poleBounds.getMinZ() + detector.params._poleMaxZRange);
		coordsNeigh = Utils.trimCoordinates2D(coordsNeigh, poleCenter, detector.params._poleNeighborhood);
		
		//calculate neighboorhood diam and width
		List<Coord3dDouble> crownPoints = new ArrayList<Coord3dDouble>();
		int countSlices = 0;
		double avgDiam1Crown = 0;
		double avgDiam2Crown = 0;
		List<Double> listdiams1slices = new ArrayList<Double>();
		List<Double> listdiams2slices = new ArrayList<Double>();
		List<Double> listpercentages = new ArrayList<Double>();
		// Counts slices that produce nothing after crown points first appeared; each one later
		// subtracts one slice height from fenceHeight.
		int numberNulls = 0;
		// With base 0, top 1.0 and slice 0.25, the loop starts slices at 0, 0.25, 0.5, 0.75 and
		// 1.0, so the last slice reaches past the pole top.
		for(double initialHeight = poleBounds.getMinZ(); initialHeight <= poleBounds.getMaxZ(); initialHeight += detector.params._poleSliceZRange) {
			List<Coord3dDouble> sliceCoords = Utils.getHorizontalSlice(coordsNeigh, initialHeight, initialHeight + detector.params._poleSliceZRange);
			if(sliceCoords.isEmpty()) {
				if(!crownPoints.isEmpty()) { //end of crown
					numberNulls++;
				}
			} else {
				List<Coord3dDouble> crownSlice = new ArrayList<Coord3dDouble>();
				if(poleBounds.getMaxZ() < initialHeight) {
					crownSlice.addAll(Utils.getHorizontalSlice(pole.getCoordinates(), initialHeight, initialHeight + detector.params._poleSliceZRange));
				}
				// The pole centre becomes the seed that TreeFilter.expand grows over this slice's
				// points using 0.75 × _proximityDist. Removing the pole points and the seed then
				// leaves only the surroundings, so an isolated pole yields an empty slice.
				if(crownSlice.isEmpty()) {
					crownSlice.add(poleCenter);
				}
				TreeFilter.expand(crownSlice, sliceCoords, 0.75 * detector.params._proximityDist);
				removePolePoints(crownSlice, pole.getCoordinates());
				removePolePoints(crownSlice, Arrays.asList(poleCenter));
				
				if(crownSlice.isEmpty()) {
					if(!crownPoints.isEmpty()) {
						numberNulls++;
					}
				} else {
					// countSlices also counts slices whose diameter is null, so those slices lower
					// both averages without adding to the sums.
					countSlices ++;
					OLine2D diam = Utils.getDiam(new ArrayList<Coord3dDouble>(crownSlice));
					if(diam == null) {
						if(!crownPoints.isEmpty()) {
							numberNulls++;
						}
					} else {
						double length = diam.getLength();
						double maxRadius = Utils.getMaxRadius(diam, new ArrayList<Coord3dDouble>(crownSlice));
						avgDiam1Crown += length;
						avgDiam2Crown += maxRadius;
						listdiams1slices.add(length);
						listdiams2slices.add(maxRadius);
						// Only slices wider than _signMinDiam on either width feed crownPoints, so
						// narrow slices never start the null count.
						if(length > detector.params._signMinDiam || maxRadius > detector.params._signMinDiam) {
							crownPoints.addAll(crownSlice);
						}
						listpercentages.add(maxRadius / length);
					}
				}
			}
		}
		
		// If countSlices is zero, both averages become NaN, every comparison in proposeFence is
		// false, and the method returns false.
		avgDiam1Crown = avgDiam1Crown / (1.0*countSlices);
		avgDiam2Crown = avgDiam2Crown / (1.0*countSlices);

		Utils.debugprint(false, " [fence detector] avg diam 1 = " + avgDiam1Crown);
		Utils.debugprint(false, " [fence detector] avg diam 2 = " + avgDiam2Crown);
		Utils.debugprint(false, " [fence detector] sign width = " + detector.params._signMaxThick);
		Utils.debugprint(false, " [fence detector] sign min diam = " + detector.params._signMinDiam);
		
		//remove sparse slices from the crown points
		Utils.debugprint(false, " [fence detector] start clean crown, size " + crownPoints.size());
		cleanCrownForNoise(crownPoints, pole, detector.params._poleSliceZRange);
		Utils.debugprint(false, " [fence detector] end clean crown, size " + crownPoints.size());
		
		double fenceHeight = 0;
		// Any exception while measuring leaves fenceHeight at its last value. For example, a crown
		// 3.0 m tall with 2 null slices of 0.25 m gives 2.5 m.
		try {
			fenceHeight = Utils.getBounds(crownPoints).getSizeZ();
			Utils.debugprint(false, " [fence detector] height crown = " + fenceHeight 
					+ " num nulls = " + numberNulls
					+ "  slice width = " + detector.params._poleSliceZRange);
			if(numberNulls != 0) fenceHeight -= numberNulls*detector.params._poleSliceZRange;
		} catch (Exception e) {
			//continue with the current height
		}
		
		double heightPole = pole.getHeihgt() - 0.2;
		
		// A fence profile has one width that is thin (at most twice _signMaxThick) while the other
		// is above _poleMaxDiam, or one width below a tenth of the other. Averages of 2.0 and 0.15
		// give a ratio of 0.075 and qualify.
		boolean proposeFence = 
				   ((avgDiam1Crown <= 2*detector.params._signMaxThick && avgDiam2Crown > detector.params._poleMaxDiam)
				|| (avgDiam2Crown <= 2*detector.params._signMaxThick && avgDiam1Crown > detector.params._poleMaxDiam)
				|| (avgDiam1Crown/avgDiam2Crown < 0.1)
				|| (avgDiam2Crown/avgDiam1Crown < 0.1));
		
		if(proposeFence) {
			Utils.debugprint(false, " [fence detector] tem perfil para ser uma fence");
			
			// For example, a fenceHeight of 2.5 and a heightPole of 3.0 give 0.833, which passes a
			// _fencesMinLargeSlices_p of 0.5.
			double percentHeight = (fenceHeight) / (heightPole);
			Utils.debugprint(false, " [fence detector] height crown = " + fenceHeight
					+ "  pole = " +heightPole);
			Utils.debugprint(false, " [fence detector] percent height = " + percentHeight);
			Utils.debugprint(false, " [fence detector] min large slices = " + detector.params._fencesMinLargeSlices_p);
			if(percentHeight > detector.params._fencesMinLargeSlices_p) {
				Utils.debugprint(false, " [fence detector] return true");
				if (messages != null) {
					ErrorMessages.foundFence(percentHeight, detector.params._fencesMinLargeSlices_p,
							messages, getShortMessages);
				}
				detector.candidatesToDeliver.addCandidate(ErrorMessages.CANDIDATE_FOUNDFENCE, pole);
				return true;
			} 
		}
		
		Utils.debugprint(false, " [fence detector] return false");
		return false;
	}

	/**
	 * Drops whole Z bands of the crown that are narrow or sparse. Each band gets its largest 2D
	 * distance from the pole centre and its point count. A band below 30% of the largest distance
	 * or 30% of the largest count loses all its points, so counts of 10, 2 and 8 give a threshold
	 * of 3 and the band with 2 points goes.
	 */
	protected static void cleanCrownForNoise(List<Coord3dDouble> crownSlice,
			Pole pole, double sliceZRange) {
		
		SpatialBounds bounds = Utils.getBounds(crownSlice);
		if(bounds.isInvalid()) return;
		
		Coord3dDouble center = pole.getCenterPoint();
		
		int numSlices = (int) Math.ceil(bounds.getSizeZ() / sliceZRange) + 1;
		double[] diamAvgs = new double[numSlices];
		int[] diamPtSums = new int[numSlices];
		double[] heiSlices = new double[numSlices];
		int indexSlice = -1;
		// When the crown has no Z extent, this loop does not run, both thresholds are 0, and
		// nothing is removed.
		for(double initialHeight = bounds.getMinZ(); initialHeight < bounds.getMaxZ(); initialHeight += sliceZRange) {
			indexSlice++;
			List<Coord3dDouble> slice = getCoordsInZRange(crownSlice, initialHeight, initialHeight+sliceZRange);
			if(slice.isEmpty()) {
				diamAvgs[indexSlice] = 0;
				diamPtSums[indexSlice] = 0;
			} else {
				//largest 2D distance from the pole center
				Double tempDiam = null;
				for(Coord3dDouble point : slice) {
					double distance = CoordinateUtils.distance2D(point, center);
					if(tempDiam == null || tempDiam < distance) tempDiam = distance;
				}
				diamAvgs[indexSlice] = (tempDiam == null) ? 0.0 : tempDiam.doubleValue();
				
				diamPtSums[indexSlice] = slice.size();
			}
			heiSlices[indexSlice] = initialHeight;
		}
		
		//Remove small slices
		double diamTreshold = Statistics.getMax(diamAvgs)*0.3;
		double numPointTreshold = Statistics.getMax(diamPtSums)*0.3;
		
		List<Coord3dDouble> pointsToRemove = new ArrayList<Coord3dDouble>();
		for(int i = 0; i < numSlices; i++) {
			if(diamAvgs[i] < diamTreshold || diamPtSums[i] < numPointTreshold) {
				pointsToRemove.addAll( getCoordsInZRange(crownSlice, heiSlices[i], heiSlices[i] + sliceZRange) );
			}
		}
		crownSlice.removeAll(pointsToRemove);
	}

	private static List<Coord3dDouble> getCoordsInZRange(
			List<Coord3dDouble> crownSlice, final double minZ,
			final double maxZ) {
		List<Coord3dDouble> slice = new ArrayList<Coord3dDouble>();
		for(Coord3dDouble point : crownSlice) {
			Coord3dDouble pointd = point;
			// Both bounds are inclusive, so a point exactly on a band edge belongs to two bands
			// and is removed if either band is dropped.
			if(pointd.getZ() >= minZ && pointd.getZ() <= maxZ) {
				slice.add(pointd);
			}
		}
		return slice;
	}

	/**
	 * Compares every pair of points to find the largest 2D distance; a single point, or null or
	 * empty input, gives 0.
	 */
	protected static double getDiamSlice(List<Coord3dDouble> slice) {
		if(slice == null || slice.isEmpty()) return 0;
		
		Double maxDist = null;
		for(Coord3dDouble point1 : slice) {
			for(Coord3dDouble point2 : slice) {
				if(point1 == point2) continue;
				
				double dist = CoordinateUtils.distance2D(point1, point2);
				
				if(maxDist == null || maxDist < dist) {
					maxDist = dist;
				}
			}
		}
		
		double d = (maxDist == null) ? 0 : maxDist.doubleValue();
		return d;
	}

	/**
	 * Each coordinate in pole is considered.
	 * The first time a point is match, it is removed from the list.
	 */
	protected static void removePolePoints(List<Coord3dDouble> coords,
			List<Coord3dDouble> poleCoords) {
		List<Coord3dDouble> ptsToRemove = new ArrayList<Coord3dDouble>();
		// Pole points outside the bounds of coords cannot equal any of them, so they skip the
		// inner scan. Removal waits until after the loops so coords is not modified while it is
		// being iterated.
		SpatialBounds bounds = Utils.getBounds(coords);
		for(Coord3dDouble pole : poleCoords) {
			//optim: process only the pole points inside coords bounds
			if(!bounds.contains3D(pole)) continue;
			
			match:
			for(Coord3dDouble pt : coords) {
				if(pole.isEqual3D(pt)) {
					ptsToRemove.add(pt);
					
					break match; //point removed. no need to continue.
				}
			}
		}
		coords.removeAll(ptsToRemove);
	}
	
}
