package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.spath.segment.LineSegment;

/**
 * A parallel segment.
 * 
 */
final class PSegment {

	/**
	 * Constructor with attributes.
	 * 
	 * @param	segment		The segment itself.
	 * @param	reversed	True if reversed.
	 */
	PSegment(LineSegment segment, boolean reversed)
	{
		this.segment = segment;
		this.reversed = reversed;
	}

	/**
	 * Constructor.
	 * 
	 * @param	points	The point data list.
	 * @param	index2	The index of the point in the data list to compute.
	 * @param	offset	The offset value.
	 * @param	style	The join style.
	 */
	PSegment(CoordinateList points, int index2, double offset, int style) 
	{
		LineSegment segment2;
		OLine2D parallel;
		{
			// The neighbours at -1 and +1 may be null. They only decide where this offset segment
			// is trimmed.
			segment2 = points.segmentAt(index2, 0);
			parallel = OLine2D.fromSegment(segment2).
				getParallel(offset);
		}
		
		LineSegment previous2, next2;
		double i1, i2;
		{
			// Parameter 0 is the offset start and 1 the offset end. Each stays put when there is
			// no neighbour or the neighbour is parallel.
			i1 = 0d;
			if ((previous2 = points.segmentAt(index2, -1)) != null)
			{
				OLine2D previous = 
					OLine2D.fromSegment(previous2).getParallel(offset);

				if (!previous.isParallel(parallel))
					i1 = parallel.getIntersection(previous);
			}
			
			i2 = 1d;
			if ((next2 = points.segmentAt(index2, 1)) != null)
			{
				OLine2D next = 
					OLine2D.fromSegment(next2).getParallel(offset);

				if (!next.isParallel(parallel))
					i2 = parallel.getIntersection(next);
			}
		}

		// If the end falls before the start, this offset segment vanishes between its neighbours.
		// ReverseLines later removes the run that holds it.
		reversed = (i2 < i1);
		// Except for MITER, the ends may only move inward. Reversed segments keep their raw
		// values.
		if ((!reversed) && (style != Parallel.MITER)) {
			if (i1 < 0d)
				i1 = 0d;
			if (i2 > 1d)
				i2 = 1d;
		}

		Coordinate clone0;
		Coordinate clone1;
		{
			// Copy the source point first so the new point keeps its form. Only the position comes
			// from the parallel line.
			clone0 = segment2.getPoint0().copy();
			parallel.getPoint(i1).copyToCoordinate(clone0);
			
			clone1 = segment2.getPoint1().copy();
			parallel.getPoint(i2).copyToCoordinate(clone1);
		}
		
		this.segment = new LineSegment(segment2.getCoordinateModel(), clone0, clone1);
	}

	/**
	 * Return the segment.
	 * 
	 * @return	The segment.
	 */
	final LineSegment getSegment()
	{
		return this.segment;
	}

	/**
	 * Return true if reversed.
	 * 
	 * @return	True if reversed.
	 */
	final boolean isReversed()
	{
		return this.reversed;
	}

	/**
	 * The segment.
	 * 
	 */
	private LineSegment segment;

	/**
	 * True if reversed.
	 * 
	 */
	private boolean reversed;
}
