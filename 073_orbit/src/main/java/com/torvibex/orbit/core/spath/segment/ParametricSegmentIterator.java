package com.torvibex.orbit.core.spath.segment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.spath.Segment;
import com.torvibex.orbit.core.spath.SegmentIterator;

/**
 * The ParametricSegmentIterator iterates over expanded parametric segment.
 *
 * All segments containing arcs and curvilinear segments, are expanded as a
 * set of parametric segments. The handled segment types are
 * - 1: start segment
 * - 2: line segment
 * - 3: arc segment
 * - 5: quad segment
 * - 6: cubic segment
 * - 7: close segment
 *
 * The SegmentIterator class iterates over these segments, but lakes an
 * important information: the current point. As a result the conversion of a
 * segment to expanded segment requires to create a
 * parametricSegmentIterator. It takes as constructor parameter a
 * segment iterator.
 *
 */
public final class ParametricSegmentIterator
{
	/**
	 * The iterator over the original segments.
	 */
	private SegmentIterator segments;

	/**
	 * The start point of the current loop.
	 */
	private Coordinate startPoint;

	/**
	 * The end point of the last read segment.
	 */
	private Coordinate currentPoint;

	/**
	 * True when the next parametric segment must be read.
	 */
	private boolean needsSegment;

	/**
	 * The next parametric segment, null when there is none.
	 */
	private ParametricSegment nextSegment;

	/**
	 * Creates a new parametric segment iterator. By default the iterator points
	 * to the first parametric segment.
	 *
	 * @param segments the segment iterator.
	 */
	public ParametricSegmentIterator(SegmentIterator segments)
	{
		this.segments = segments;
		// The constructor reads nothing; this flag makes the first hasNext call pull from the
		// segment iterator.
		this.needsSegment = true;
	}

	/**
	 * Gets a reference to the segment iterator. This method is useful for
	 * example to iterate from a start position segment to an end position
	 * segment.
	 *
	 * @return a reference to the segment iterator.
	 */
	public final SegmentIterator getSegmentIterator()
	{
		return(segments);
	}

	/**
	 * Gets the coordinate model associated to all points of the parametric
	 * segment iterator.
	 *
	 * @return the segment iterator coordinate model.
	 */
	public final CoordinateModel getCoordinateModel()
	{
		return(segments.getCoordinateModel());
	}

	/**
	 * Determines if the parametric segment iterator contains a next
	 * parametric segment.
	 *
	 * This method initializes the iterator to the first parametric segment.
	 *
	 * @return true if the iterator points to a valid parametric segment, false
	 * else.
	 */
	public final boolean hasNext()
	{
		ParametricSegment currentSegment;
		if(needsSegment) {
			currentSegment = null;

			// the iterator needs a new segment. Get if from the original
			// segment list. Skip start segments; a close segment on the
			// start point is skipped too.
			while(segments.hasNext()) {
				Segment segment = segments.next();
				int type = segment.getType();
				Coordinate previousPoint;
				if(type == 1) {
					// only a new starting point
					// (but do not create a segment)
					startPoint = segment.getCoordinate(0);
					currentPoint = startPoint;
					continue;

				} else if(type == 2) {
					previousPoint = currentPoint;
					currentPoint = segment.getCoordinate(0);
					currentSegment = LineSegment.create(
				        getCoordinateModel(), previousPoint, segment);

				} else if(type == 3) {
					// create an arc segment. If not possible, replace by
					// a simple line segment
					previousPoint = currentPoint;
					// The arc end is the second coordinate. currentPoint is advanced before the
					// arc is built, so the line fallback ends at the same point and the next
					// segment starts there.
					currentPoint = segment.getCoordinate(1);
					ArcSegment arc = ArcSegment.create(
				        getCoordinateModel(), previousPoint, segment);
					if(arc != null) {
						currentSegment = arc;
					} else {
						currentSegment = new LineSegment(
					        getCoordinateModel(), previousPoint,
					        currentPoint);
					}

				} else if(type == 5) {
					// create a quad segment.
					previousPoint = currentPoint;
					// Coordinate 0 is the control point and coordinate 1 the end point, matching
					// QuadSegment.create.
					currentPoint = segment.getCoordinate(1);
					currentSegment = QuadSegment.create(
				        getCoordinateModel(), previousPoint, segment);

				} else if(type == 6) {
					// create a cubic segment.
					previousPoint = currentPoint;
					currentPoint = segment.getCoordinate(2);
					currentSegment = CubicSegment.create(
				        getCoordinateModel(), previousPoint, segment);

				} else if(type == 7) {
					// add a line to close the loop
					//  -> create a line segment
					if(!currentPoint.isEqual(startPoint)) {
						// Both points are cleared after closing, so the next loop is expected to
						// begin with a start segment.
						previousPoint = currentPoint;
						currentPoint = null;
						Coordinate closePoint = startPoint;
						startPoint = null;
						currentSegment = new LineSegment(getCoordinateModel(),
					        previousPoint, closePoint);
					} else {
						// the loop is already closed, read the next segment
						continue;
					}

				} else {
					// any other segment
					throw new RuntimeException(
				        "ParametricSegmentIterator : Illegal segment type "
				        + type);
				}
				break;
			}
			// register the current segment
			nextSegment = currentSegment;

			// do not get a new segment unless the next() method is called
			needsSegment = false;
		}

		// there is a next segment, if and only if the current segment is not
		// null
		if(nextSegment != null) {
			// Until next() sets needsSegment again, repeated hasNext calls return this cached
			// answer and consume nothing from the source.
			return(true);
		} else {
			return(false);
		}
	}

	/**
	 * Retrieves the next parametric segment.
	 *
	 * @return the next parametric segment.
	 */
	public final ParametricSegment next()
	{
		if(!hasNext()) {
			throw new RuntimeException(
			    "ParametricSegmentIterator : There is no next segment");
		}
		// This is set only after hasNext succeeded. The returned segment stays in nextSegment
		// until the following hasNext call replaces it.
		needsSegment = true;
		return(nextSegment);
	}

}
