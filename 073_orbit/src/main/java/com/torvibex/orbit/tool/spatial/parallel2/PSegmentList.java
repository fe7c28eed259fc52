package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A list of parallel segments.
 * 
 */
final class PSegmentList {

	/**
	 * Constructor.
	 * 
	 * @param	closed	True if the source part is closed.
	 */
	PSegmentList(boolean closed) {
		// Segments are kept in path order. toPath chains consecutive ones that share an endpoint.
		this.closed = closed;
		this.segments = new ArrayList<PSegment>(20);
	}

	/**
	 * Return true if the source part is closed.
	 * 
	 * @return	True if closed.
	 */
	final boolean isClosed()
	{
		return this.closed;
	}

	/**
	 * Return the segments.
	 * 
	 * @return	The segments.
	 */
	final ArrayList<PSegment> getSegments()
	{
		return this.segments;
	}

	/**
	 * Add a segment to the list.
	 * 
	 * @param	segment		The segment to add.
	 */
	final void addSegment(PSegment segment)
	{
		this.segments.add(segment);
	}

	/**
	 * Convert the list to a path.
	 * 
	 * @return	The path.
	 */
	final SPath toPath() {
		// No segments gives null, not an empty path. Callers skip null.
		if (this.segments.size() == 0)
			return null;
			
		SPath path = 
			new SPath(this.segments.get(0).getSegment().getCoordinateModel());
			
		// Add the first segment
		SPart part = 
			new SPart(this.segments.get(0).getSegment().getCoordinateModel());
		// The first segment always opens a part, so the result has at least one part.
		part.moveTo(this.segments.get(0).getSegment().getPoint0());
		part.lineTo(this.segments.get(0).getSegment().getPoint1());

		for (int j = 1; j < this.segments.size(); j ++) {
			LineSegment segment = this.segments.get(j).getSegment();

			// Exact 2D equality with the previous end continues the current part. Any gap, such as
			// one left by cutting or by removed runs, starts a new part.
			if (segment.getPoint0().isEqual2D(part.getEndCoordinate()))
				part.lineTo(segment.getPoint1());
			else {
				path.addPart(part);
				part = new SPart(segment.getCoordinateModel());
				part.moveTo(segment.getPoint0());
				part.lineTo(segment.getPoint1());
			}
		}
		path.addPart(part);
		
		Message.print("PSegmentList", "ADDED " + path.getPartCount() + " PARTS");
		return path;
	}

	/**
	 * True if the source part is closed.
	 * 
	 */
	private boolean closed;

	/**
	 * The segments.
	 * 
	 */
	private ArrayList<PSegment> segments;
}
