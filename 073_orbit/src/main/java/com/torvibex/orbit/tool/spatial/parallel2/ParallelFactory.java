package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.Optimize;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.message.Message;

/**
 * A path parallel factory.
 * 
 */
public final class ParallelFactory {

	/**
	 * Offset a path part.
	 * 
	 * @param	closed		True if closed.
	 * @param	part0		The part to process.
	 * @param	partIndex	The part index (for messages).
	 * @param	offset		The offset value.
	 * @param	style		The join style.
	 * @return	The resulting path.
	 */
	private static SPath offsetPart(boolean closed, final SPart part0,
		final int partIndex, double offset, int style)
	{
		// Optimize
		int count;
		CoordinateList points;
		{
			// Points are counted after optimization, so a part that collapses to one point yields
			// no output.
			SPart part1 = Optimize.optimizePartStrict(part0, true);
			points = CoordinateList.fromPart(part1, closed);
			count = points.getPoints().size();
			Message.print("ParallelFactory", "Parallel (offset: " + offset + 
					") of part " + partIndex + " (" + count +
						" coordinates)" );
		}
		// With fewer than two points there is no segment. Null tells callers to skip this part.
		if (count <= 1)
			return null;

		PSegmentList segments = new PSegmentList(closed);
		for (int j = 0; j < points.segmentCount(); j ++)
			segments.addSegment(new PSegment(points, j, offset, style));

		// ReverseLines bounds its runs by points where more than two segment ends meet, so it runs
		// after cutting and before chaining.
		Joins.addJoins(style, segments);

		// Cut at intersections
		{
			Cut.cutAtIntersections(segments, 1e-9);
		}

		// Reverse lines for consistent path
		{
			ReverseLines.reverse(segments);
		}

		SPath path;
		{
			path = segments.toPath();
		}
		
		return path;
	}

	/**
	 * Create a parallel of a line path.
	 * 
	 * @param	path		The source path.
	 * @param	offset		The offset to apply.
	 * @param	style		The join style.
	 * @return	The new path.
	 */
	public static SPath lineParallel(SPath path, double offset, int style) {
		// A null path gives null. No parts or a zero offset return the same path instance, not a
		// copy.
		if (path == null)
			return null;

		if (path.getPartCount() == 0)
			return path;

		if (offset == 0d)
			return path;

		SPath newPath = new SPath(path.getCoordinateModel());

		for (int k = 0; k < path.getPartCount(); k ++) {
			SPart sourcePart = path.getPart(k);
			// Line parts are always treated as open.
			SPath path2 = offsetPart(
				false, sourcePart, k, offset, style);
				
			if (path2 != null) {
				for (int l = 0; l < path2.getPartCount(); l ++)
					newPath.addPart(path2.getPart(l));
			}
		}

		// If every part is degenerate, the result is null rather than an empty path.
		if (newPath.getPartCount() == 0)
			return null;

		return newPath;
	}

	/**
	 * Create a parallel of an area path.
	 * 
	 * @param	path		The source path.
	 * @param	offset		The offset to apply (negative => inside).
	 * @param	style		The join style.
	 * @return	The new path.
	 */
	public static SPath areaParallel(SPath path, double offset, int style) {
		if (path == null)
			return null;

		if (path.getPartCount() == 0)
			return path;

		if (offset == 0d)
			return path;

		SPath newPath = new SPath(path.getCoordinateModel());

		for (int k = 0; k < path.getPartCount(); k ++) {
			SPart sourcePart = path.getPart(k);
		
			// Get the offset
			double offset2;
			{
				// The offset is negated for clockwise rings, so one sign moves every ring to the
				// same side of its own interior, whatever its winding.
				if (Areas.isPartClockwise(sourcePart))
					offset2 = -offset;
				else
					offset2 = offset;
			}

			SPath path2 = offsetPart(
				true, sourcePart, k, offset2, style);
				
			if (path2 != null) {
				for (int l = 0; l < path2.getPartCount(); l ++)
					newPath.addPart(path2.getPart(l));
			}
		}

		if (newPath.getPartCount() == 0)
			return null;

		return newPath;
	}

	/**
	 * Constructor.
	 * 
	 */
	private ParallelFactory() {
	}

	/**
	 * Mitered join style.
	 * 
	 */
	public static final int MITER = 1;

	/**
	 * Round join style.
	 * 
	 */
	public static final int ROUND = 2;

	/**
	 * Bevel join style.
	 * 
	 */
	public static final int BEVEL = 3;
}
