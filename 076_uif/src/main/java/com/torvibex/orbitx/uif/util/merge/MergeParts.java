package com.torvibex.orbitx.uif.util.merge;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;
import com.torvibex.orbit.core.spath.SegmentUtil;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that merges parts of a {@link com.torvibex.orbit.core.spath.SPath spath} in 
 * different situations:
 * <ul>
 * <li>For a closed path with multiple parts, the class will merge the parts that share
 * a run of common points (a common "face").
 * <li>For an open path (linestring), this class will <b>reverse</b> parts where needed and
 * join the parts whose end points touch.
 * </ul>
 * <p/>End points are compared with a distance of <b>1 mm</b>; to join the parts of a
 * linestring only, call {@link #mergePartsLine(com.torvibex.orbit.core.spath.SPath) mergePartsLine()}.
 * <p/>Afterwards, identical parts are removed in pairs.
 * <p/>In any case, the method returns a boolean as "true" if something has been merged.
 */
public class MergeParts {

	/**
	 * Max distance to be an endpoint
	 */
	private static double endpointTolerance = 0.001; // 1mm

	/**
	 * This sorts the indices and returns [first, last] pairs for runs of at least 2 consecutive
	 * values; fewer than 2 indices give no runs. When the list starts at 0, a trailing value of
	 * ptCount-2 is stretched to ptCount-1. For example, {0,1,2,5,6,9} with ptCount 11 gives [0,2],
	 * [5,6] and [9,10].
	 */
	private static List<Object[]> findRuns(List<Integer> droTot, int ptCount) {
		if (null == droTot || droTot.size() <= 1) {
			return new ArrayList<Object[]>();
		}

		Integer[] dro2 = droTot.toArray(new Integer[0]);
		// 2 sort
		int[] dro3 = new int[dro2.length];
		for (int i = 0; i < dro3.length; i++) {
			dro3[i] = dro2[i].intValue();
		}
		Arrays.sort(dro3);

		// Only allow ranges which has 2 consecutives values
		List<Object[]> arrayRange = new ArrayList<Object[]>();
		int array_range1 = -1, array_range2 = -1;

		int i0 = dro3[0];
		for (int idx = 0; idx < dro3.length - 1; idx++) {
			int next = idx + 1;
			int a1 = dro3[idx];
			int a2 = dro3[next];
			if (a1 == (a2 - 1)) { // 1 à la suite
				if (array_range1 == -1) { // initialisation
					array_range1 = a1;
					array_range2 = a2;
				} else {
					array_range2 = a2;
				}
			} else if (array_range1 != -1 && array_range2 != -1) {
				// New range
				Object[] newRange = new Object[2];
				newRange[0] = new Integer(array_range1);
				newRange[1] = new Integer(array_range2);
				arrayRange.add(newRange);

				// If the values start at the first point and the last value
				// is the point before the last one
				if (i0 == 0 && a2 == ptCount - 2 && next == dro3.length - 1) {
					arrayRange.add(new Object[] { new Integer(a2),
							new Integer(ptCount - 1) });
				}
				// reset sequence for a new range
				array_range1 = -1;
			} else {
				if (i0 == 0 && a2 == ptCount - 2 && next == dro3.length - 1) {
					arrayRange.add(new Object[] { new Integer(a2),
							new Integer(ptCount - 1) });
				}
				// reset
				array_range1 = -1;
			}
		}
		// This handles a run still open at the end. For example, {0..8} with ptCount 10 gives
		// [0,9].
		if (array_range1 != -1 && array_range2 != -1) {
			// New range!!
			if (i0 == 0 && array_range2 == ptCount - 2) {
				// If the values start at the first point and the range
				// ends at the point before the last one
				array_range2 += 1;
			}
			arrayRange.add(new Object[] { new Integer(array_range1),
					new Integer(array_range2) });
		}
		return arrayRange;
	}

	/**
	 * The iterator is shared between calls, so each call resumes where the last one stopped; p is
	 * the index of the last segment already read. Only segments with index in [rangeMin, rangeMax]
	 * are copied, and reading stops after rangeMax. An empty range, or one starting at the last
	 * segment, copies nothing.
	 */
	private static SPart copySegmentRange(final SPart spSource,
			final SegmentIterator it, int rangeMin, int rangeMax, int p, // actual
																			// counter
			CoordinateModel cm) {

		SPart spDest = new SPart(cm);
		while (it.hasNext()) {
			p++;
			Segment seg = it.next();
			Coordinate startPt = (seg.getType() != 7) ? seg
					.getCoordinate(0) : spSource.getStartCoordinate();
			// copy only inside a non-empty range which does not start at the last segment
			if (p >= rangeMin && p <= rangeMax && rangeMin != rangeMax
					&& rangeMin != spSource.getSegmentCount() - 1) {
				// The first copied coordinate starts the new part. Later segments of type 1 or 7
				// are re-added from their start coordinate, and all others are copied as they are.
				if (spDest.getSegmentCount() == 0) {
					addSegmentsToPart(spDest, 1, 0,
							new Coordinate[] { startPt });
				} else if (seg.getType() == 1) {
					addSegmentsToPart(spDest, 2, spDest
							.getSegmentCount(), new Coordinate[] { startPt });
				} else if (seg.getType() == 7) {
					addSegmentsToPart(spDest, 2, spDest
							.getSegmentCount(), new Coordinate[] { startPt });
				} else {
					spDest.add(seg);
				}
			}
			if (rangeMax == p) {
				break;
			}
		}
		return spDest;
	}

	/**
	 * This cuts totalPart into the pieces lying between its shared ranges. Only pieces with more
	 * than one segment are added to destSpath.
	 */
	private void addRangeParts(SPath destSpath, SPart totalPart,
			List<Object[]> range) {

		if (range.size() == 0) {
			return;
		}

		Coordinate cb[] = totalPart.listCoordinates();
		Coordinate startCoord = cb[0];
		Coordinate stopCoord = cb[cb.length - 1];
		// The repeated closing point is removed in place before cutting, so the indices match the
		// trimmed copies the ranges were found on.
		if (startCoord.isNear3D(stopCoord, endpointTolerance)) {
			removePoints(totalPart, totalPart.getSegmentCount() - 2,
					totalPart.getSegmentCount() - 2);
		}

		int rangeMin = 0;
		int rangeMax = -1;
		int p = -1;
		SPart partTmp;
		final SegmentIterator it = totalPart.getSegmentIterator();
		for (int counter = 0; counter < range.size(); counter++) {
			// for each shared range
			Object[] rangeTmp = range.get(counter);
			int rangeStart = ((Integer) rangeTmp[0]).intValue();
			rangeMax = ((Integer) rangeTmp[1]).intValue();

			int p2 = p;
			p = rangeStart;
			// copy from the end of the previous shared range to the start of this one
			partTmp = copySegmentRange(totalPart, it, rangeMin, p, p2, totalPart
					.getCoordinateModel());
			if (partTmp.getSegmentCount() > 1) {
				destSpath.addPart(partTmp);
			}
			// The next piece starts where this shared range ends.
			rangeMin = rangeMax;
		}
		// from the last part to the end
		partTmp = copySegmentRange(totalPart, it, rangeMin, totalPart.getSegmentCount()-1, p, totalPart
						.getCoordinateModel());
		if (partTmp.getSegmentCount() > 1) {
			destSpath.addPart(partTmp);
		}

	}

	private SPath mergeTwoParts(List<List<Object[]>> totalRanges,
			SPart totalPart1Inv, SPart totalPart2Inv) {
		// Copies are turned and cut, so the parts passed in stay as they are when nothing is merged.
		SPart totalPart1 = totalPart1Inv.copy(true);
		SPart totalPart2 = totalPart2Inv.copy(true);

		// Both parts are turned clockwise, as the copies were when the ranges were found, so the
		// range indices point at the same segments.
		if (!Areas.isPartClockwise(totalPart1)) {
			totalPart1.inverse();
		}

		if (!Areas.isPartClockwise(totalPart2)) {
			totalPart2.inverse();
		}

		final SPath destSpath = new SPath(totalPart1.getCoordinateModel());

		// range between totPart1
		List<Object[]> range0 = totalRanges.get(0);
		addRangeParts(destSpath, totalPart1, range0);

		// range between totPart2
		addRangeParts(destSpath, totalPart2, totalRanges.get(1));

		// reverse the peice of line of each part together if there is a common
		// point
		mergePartsLine(destSpath);

		// Try to "close" the polygon if it's possible
		for (int i = 0; i < destSpath.getPartCount(); i++) {
			SPart part = destSpath.getPart(i);
			Coordinate cb[] = part.listCoordinates();
			Coordinate startCoord = cb[0];
			Coordinate stopCoord = cb[cb.length - 1];

			// This compares in 2D only, so ends that differ only in height still count as closed.
			// Every part gets an end segment added, closed or not.
			if (startCoord.isNear2D(stopCoord, endpointTolerance)) {
				// remove the duplicated point
				removePoints(part, part.getSegmentCount() - 1, part
						.getSegmentCount() - 1);
			}
			// close the part with an end segment
			addSegmentsToPart(part, 7, part.getSegmentCount(),
					new Coordinate[] {});
		}
		return destSpath;
	}

	/**
	 * Merge all parts that can be merged of a polyline by
	 * reversing the segments called. This method can modify the
	 * object.
	 *
	 * @param linestring the polyline (SPATH)
	 * @return true if something has been merged and false otherwise
	 */
	public boolean mergePartsLine(SPath linestring) {
		boolean gotTouched = false;

		// With fewer than 2 parts there is nothing to join, and the path is unchanged.
		if (linestring.getPartCount() <= 1) {
			return false;
		}
		boolean flagModif;
		do {
			flagModif = false;
			// Each pass joins at most one pair and then rescans from the last part, because
			// removePart shifts the indices. Each join removes a part, so there are at most
			// partCount-1 joins.
			for (int counterPart1 = linestring.getPartCount() - 1; counterPart1 > 0; counterPart1--) {

				SPart part1 = linestring.getPart(counterPart1);
				Coordinate startCoord = part1.getStartCoordinate();
				Coordinate stopCoord = part1.getEndCoordinate();
				boolean commonPoint = false;

				for (int counterPart2 = 0; counterPart2 < counterPart1; counterPart2++) {

					SPart part2 = linestring.getPart(counterPart2);
					Coordinate startCoord2 = part2.getStartCoordinate();
					Coordinate stopCoord2 = part2.getEndCoordinate();

					// Start -> Start
					if (startCoord.isNear3D(startCoord2, endpointTolerance)) {
						// Each flip leaves part2's end on part1's start before part1 is appended.
						// The lower-index part survives and the higher one is removed.
						part2.inverse();
						commonPoint = true;
					} else
					// start -> stop
					if (startCoord.isNear3D(stopCoord2, endpointTolerance)) {
						commonPoint = true;
					} else {
						// stop -> Start
						if (stopCoord.isNear3D(startCoord2, endpointTolerance)) {
							part1.inverse();
							part2.inverse();
							commonPoint = true;
						} else
						// stop -> Stop
						if (stopCoord.isNear3D(stopCoord2, endpointTolerance)) {
							part1.inverse();
							commonPoint = true;
						}
					}
					// impossible to merge
					if (!commonPoint) {
						continue;
					}
					// remove the part for the linestring..
					linestring.removePart(counterPart1);
					// add the list of point of the first part TO the other.
					part2.addPart(part1, false);
					gotTouched = true;
					flagModif = true;
					break;
				}
				if (flagModif) {
					break;
				}
			}
		} while (flagModif);

		return gotTouched;
	}

	/**
	 *
	 * Apply the merge of parts to a spatial object.
	 *
	 * @param spatialObject the object ot modify
	 * @return true if something has been merged and false otherwise
	 */
	public boolean mergeParts(SpatialObject spatialObject) {		
		
		boolean gotTouched = false;
		try {    		

			if (spatialObject instanceof SpatialPath) {
				SPath totalPart;
				SPath obAreaFinal = ((SpatialPath) spatialObject).getPath();
				// An open path only gets its touching ends joined. A closed path with several
				// parts has its shared runs merged. Both cases end with removal of identical
				// pairs.
				final boolean isArea = obAreaFinal.isClosed();
				if (!isArea) {
					// here the part is a polyline: join the parts touching at their ends
					gotTouched = mergePartsLine(obAreaFinal);				
				} else if (obAreaFinal.getPartCount() > 1) {
					// surface: merge the parts sharing common points
					for (int counter = obAreaFinal.getPartCount() - 1; counter > 0; counter--) {

						SPart partInv = obAreaFinal.getPart(counter);
						// totalPart is the same path as obAreaFinal, so merged parts are added to
						// the path being scanned and removed from.
						totalPart = obAreaFinal;
						for (int counterInt = totalPart.getPartCount() - 1; counterInt >= 0; counterInt--) {

							if (counterInt == counter) {
								continue;
							}
							SPart partInv2 = totalPart.getPart(counterInt);
							// clockwise copies, cleaned off the duplicated
							// end point of the both lines
							SPart partTmp1 = partInv.copy(true);
							SPart partTmp2 = partInv2.copy(true);

                            if (!Areas.isPartClockwise(partTmp1)) {
                                partTmp1.inverse();
                            }

                            if (!Areas.isPartClockwise(partTmp2)) {
                                partTmp2.inverse();
                            }
 
							Coordinate cb[] = partTmp1.listCoordinates();

							Coordinate startCoord = cb[0];
							Coordinate stopCoord = cb[cb.length - 1];
							// The repeated closing point is dropped so it is not matched twice. A
							// part ending in type 7 loses the segment at count-2; any other part
							// loses the one at count-1.
							if (startCoord.isNear3D(stopCoord,
									endpointTolerance)) {
								// remove the duplicated end point of a polygon

								if (partTmp1.getEndType() == 7) {
									// single line String case
									removePoints(partTmp1, partTmp1
											.getSegmentCount() - 2, partTmp1
											.getSegmentCount() - 2);
								} else {
									// polygon case
									removePoints(partTmp1, partTmp1
											.getSegmentCount() - 1, partTmp1
											.getSegmentCount() - 1);
								}
							}

							Coordinate cb2[] = partTmp2.listCoordinates();
							Coordinate startCoord2 = cb2[0];
							Coordinate stopCoord2 = cb2[cb2.length - 1];
							if (startCoord2.isNear3D(stopCoord2,
									endpointTolerance)) {

								if (partTmp2.getEndType() == 7) {
									// single line case
									removePoints(partTmp2, partTmp2
											.getSegmentCount() - 2, partTmp2
											.getSegmentCount() - 2);
								} else {
									// polygon
									removePoints(partTmp2, partTmp2
											.getSegmentCount() - 1, partTmp2
											.getSegmentCount() - 1);
								}

							}

							// For each segment start of partTmp1, this records its index and the
							// index of the first near-equal start in partTmp2. Starts with no
							// match are not recorded.
							int typePt = 0;
							int indexPt1 = 0;
							List<Integer> arrayMinus1Total = new ArrayList<Integer>();
							List<Integer> arrayMinus2Total = new ArrayList<Integer>();
							SegmentIterator it = partTmp1.getSegmentIterator();
							while (it.hasNext()) {
								Segment curseg = it.next();

								Coordinate startCoord3D = (curseg.getType() != 7) ? curseg.getCoordinate(0)
										: partTmp1.getStartCoordinate();

								SegmentIterator it2 = partTmp2.getSegmentIterator();
								typePt = 0;
								while (it2.hasNext()) {
									Segment curseg2 = it2.next();
									Coordinate startCoord3D2 = (curseg2.getType() != 7) ? curseg2.getCoordinate(0)
											: partTmp2.getStartCoordinate();
									if (startCoord3D.isNear3D(startCoord3D2, endpointTolerance)) {
										// match between two coordinate between
										// the parts !
										arrayMinus1Total.add(Integer.valueOf(indexPt1));
										arrayMinus2Total.add(Integer.valueOf(typePt));
										break;
									}

									typePt++;
								}
								indexPt1++;
							}

                            // Find runs that have more than 2 consecutive numbers and which indicate the first and last number of a sequence
							List<Object[]> arrayRange1 = findRuns(
									arrayMinus1Total, partTmp1.getSegmentCount());

                            // Find runs that have more than 2 consecutive numbers and which indicate the first and last number of a sequence
							List<Object[]> arrayRange2 = findRuns(
									arrayMinus2Total, partTmp2.getSegmentCount());

							final List<List<Object[]>> arrayRangeFinal = new ArrayList<List<Object[]>>();
							arrayRangeFinal.add(arrayRange1);
							arrayRangeFinal.add(arrayRange2);
							// we don't have common coords
							if (!(arrayRangeFinal.size() > 0
									&& arrayRangeFinal.get(0) != null
									&& arrayRangeFinal.get(0).size() > 0
									&& arrayRangeFinal.get(1) != null
									&& arrayRangeFinal.get(1).size() > 0)) {
								continue;
							}

							// The parts themselves are passed here, not the copies.
							SPath merge = mergeTwoParts(arrayRangeFinal,
									partInv, partInv2);
							if (merge.getPartCount() <= 0) {
								continue;
							}
							
						
							boolean flagAdd = false;
							for (int counterPrintUser = 0; counterPrintUser < merge.getPartCount(); counterPrintUser++) {
								SPart partPrintUser = merge.getPart(counterPrintUser);
								if (partPrintUser.getSegmentCount() > 0) {
									totalPart.addPart(partPrintUser);
									flagAdd = true;
								}
								
							}

							if (flagAdd) {
								gotTouched = true;

								// The merged parts were appended after both sources, and removing
								// the higher index first keeps the lower index valid.
								if (counter > counterInt) { // delete the higher
															// index first
									obAreaFinal.removePart(counter);
									obAreaFinal.removePart(counterInt);

								} else {
									obAreaFinal.removePart(counterInt);
									obAreaFinal.removePart(counter);
								}
								// restart from the last part
								counter = totalPart.getPartCount();

								break; // break the "counterInt" iteration
							}
						} // end counterInt
					} // end counter

				}// if polygon closed

				// Both parts of a matching pair are dropped, not just one. The j part is removed
				// first since j > i, and i-- rechecks the part that moved into slot i.
				for (int i = 0; i < obAreaFinal.getPartCount(); i++) {
					SPart iPart = obAreaFinal.getPart(i);
					for (int j = i + 1; j < obAreaFinal.getPartCount(); j++) {
						if (isCyclicMatch(iPart, obAreaFinal.getPart(j))) {
							obAreaFinal.removePart(j);
							obAreaFinal.removePart(i);
							gotTouched = true;
							i--;
							break;
						}
					}
				}

			}
		} catch (Exception ex) {
			// The path may already be partly changed, and the return value reflects only merges
			// made before the failure.
			Message.printError("MergeParts", ex,
					"Failed low-level merge of parts!");
		}
		return gotTouched;
	} // end MergeParts

	/**
	 * This is true when both parts have the same point count and list the same points in cyclic
	 * order, compared in 3D within 1 mm. Each position of p1's start in p2 is tried as an offset;
	 * for example, A,B,C,D matches C,D,A,B at offset 2.
	 */
	private static boolean isCyclicMatch(SPart p1, SPart p2) {
		
		// Compare sizes
		Coordinate[] pt1 = p1.listCoordinates();
		Coordinate[] pt2 = p2.listCoordinates();

		if(pt1.length != pt2.length){
			return false;
		}

		final int dim = pt1.length;
		// Find matching first point
		Coordinate keyPt = p1.getStartCoordinate();
		List index = new ArrayList();
		// Find common elements
		for (int j = 0; j < pt2.length; j++) {
			if (keyPt.isNear3D(pt2[j], endpointTolerance)) {
				index.add(Integer.valueOf(j));
			}
		}

		// iterate over common elements and test each one of them
		for (int i = 0; i < index.size(); i++) {
			int startPt = ((Integer) index.get(i)).intValue();

			// Choose clockwise or counterclockwise
			boolean clockwise = true;
			boolean similar = true;
			// Find the direction in which the neighbour points match
			if (pt1[1].isNear3D(pt2[startPt == dim - 1 ? 0 : startPt + 1], endpointTolerance)) {
				clockwise = true;
			} else if (pt1[1].isNear3D(pt2[startPt == 0 ? dim - 1 : startPt - 1], endpointTolerance)) {
				clockwise = false;
			} else {
				similar = false;
			}
			// Each point of the polygon has a similar match in the same order
			for (int j = 0; j < dim && similar; j++) {
				// The index wraps by adding or subtracting dim. For example, with dim 4, startPt 2
				// and j 3, the index is 5 - 4 = 1.
				int second = clockwise ? (startPt + j > dim - 1) ? startPt + j
						- dim : startPt + j : (startPt - j >= 0) ? startPt - j
						: startPt - j + dim; // without modulo
				if (!pt1[j].isNear3D(pt2[second], endpointTolerance)) {
					similar = false;
				}
			}
			if (similar) {
				return true;
			}

		} // end common point
		return false;
	}

	/**
	 * Add a new sequence of points to a path. It's possible to start or end the
	 * adding by an ELEMENT_START and ELEMENT_END action.
	 *
	 * @param path the part to modify
	 * @param startSegmentType type o fthe element, like element_start,
	 *            element_line, element_arc do define each segment
	 * @param nStartSegment the start index to start to copy
	 * @param points the array of points to add
	 */
	public static void addSegmentsToPart(SPart path, int startSegmentType, int nStartSegment, Coordinate[] points) {		
		// Inserting at index 0 rebuilds the part: the first point becomes a type 1 segment, the
		// remaining points use startSegmentType, and then the old content follows.
		if (nStartSegment == 0) {
			SPart pathTot = path.copy(true);
			path.clear();
			path.add(SegmentUtil.createSegment(1, points, 0));
			for (int i = 1; i < points.length; i++) {
				path.addAt(nStartSegment + i, SegmentUtil.createSegment(startSegmentType, points, i));
			}
			// la suite du path total
			path.addPart(pathTot, false);
		} else if (points.length > 0) {
			for (int i = 0; i < points.length; i++) {
				path.addAt(nStartSegment + i, SegmentUtil.createSegment(startSegmentType, points, i));
			}
		} else {
			// add the end segment to close a polygon
			if (startSegmentType == 7) {
				// With no points, only type 7 adds anything; any other type leaves the part
				// unchanged.
				path.addAt(nStartSegment, SegmentUtil.createSegment(startSegmentType, points, 0));
			}
		}
	}

	/**
	 * Removes a part of the segments from the start index
	 * to the stop index. It's possible to remove the first
	 * segment by keeping the rest of the geometry part.
	 *
	 * @param path to process
	 * @param stopSegmentBlock index of the first point to remove
	 * @param startSegmentBlock index of the last point to remove
	 */
	public static void removePoints(SPart path, int stopSegmentBlock, int startSegmentBlock) {	

		// Out-of-range indices are only logged, and removal still runs with them.
		if (stopSegmentBlock < 0 || stopSegmentBlock > path.getSegmentCount() - 1) {
			Message.print("MergeParts", "Start is out of range !!!!");
		}
		if (startSegmentBlock < 0 || startSegmentBlock > path.getSegmentCount() - 1) {
			Message.print("MergeParts", "Stop is out of range !!!!");
		}

		// This removes from startSegmentBlock down to stopSegmentBlock, so removing one segment
		// never shifts an index still to be removed.
		for (int counter = startSegmentBlock; counter >= stopSegmentBlock; counter--) {

			Segment seg;
			SegmentIterator iter2;
			// Removing segment 0 rebuilds the part: the second segment's first coordinate becomes
			// the new start, and the rest follow. A part with a single segment is cleared.
			if (counter == 0) { // the segment to remove is the first (addPart
								// error)
				SPart out = path.copy(true);
				Coordinate coord;
				iter2 = out.getSegmentIterator();
				seg = iter2.next();
				if (!iter2.hasNext()) {
					path.clear();
					continue;
				}
				seg = iter2.next();

				coord = seg.getCoordinate(0);
				path.clear();
				path.moveTo(coord);

				while (iter2.hasNext()) {
					seg = iter2.next();
					path.add(seg);
				}

			} else {
				path.remove(counter);
			}
		}
	}

}
