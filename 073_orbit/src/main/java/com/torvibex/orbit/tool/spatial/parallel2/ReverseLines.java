package com.torvibex.orbit.tool.spatial.parallel2;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A factory for reversing lines in a list of parallel segments.
 * 
 */
final class ReverseLines {

	/**
	 * Return true if the point is a junction between lines.
	 * 
	 * @param	segments2	The segments (no hole).
	 * @param	point		The point.
	 * @return	True if junction.
	 */
	private static boolean isJunction(ArrayList<PSegment> segments2,
		Coordinate point)
	{
		// An inner chain point is shared by two ends: the end of one segment and the start of the
		// next. More than two means three or more ends meet. A degenerate segment counts twice.
		int countCoincident;
		{
			countCoincident = 0;
				
			for (int k = 0; k < segments2.size(); k ++) {
				LineSegment segment = segments2.get(k).getSegment();

				if (segment.getPoint0().isEqual2D(point))
					countCoincident ++;
				if (segment.getPoint1().isEqual2D(point))
					countCoincident ++;
			}
		}

		if (countCoincident > 2)
			return true;
		
		return false;
	}

	/**
	 * Process a list of segments to reverse the segments in the right way.
	 * 
	 * @param	segmentList	The segments to process.
	 */
	static void reverse(PSegmentList segmentList) {
		// Each pass removes the run around the first reversed segment, bounded by junctions or
		// open ends, until none is reversed. Every pass removes at least that segment.
		ArrayList<PSegment> segments2 = segmentList.getSegments();
		int total = segments2.size();

		{
			// This count is used for the message only.
			int countReversed = 0;
			for (int k = 0; k < segments2.size(); k ++) {
				PSegment parallelSegment = 
					segments2.get(k);
				
				if (parallelSegment.isReversed())
					countReversed ++;
			}
			Message.print("ReverseLines", countReversed + 
				" out of " + total + " segments are reversed");
		}
		while (true) {
			// Look for a reversed segment
			int reversedIndex = -1;
			for (int k = 0; k < segments2.size(); k ++) {
				PSegment parallelSegment = 
					segments2.get(k);
				
				if (parallelSegment.isReversed()) {
					reversedIndex = k;
					break;
				}
			}
			if (reversedIndex < 0)
				break;

			// Process the segment
			int low, high;
			{
				// For a closed ring, walk backwards with wrap-around looking for a junction at a
				// start point. A full loop without one means the ring has no junction.
				if (segmentList.isClosed()) {
					// Search for a junction coming down
					low = reversedIndex;
					boolean loopComplete = false;
					boolean isJunction = false;
					int current = low;
					while (true) {
						LineSegment segment = 
							segments2.get(current).getSegment();
						if (isJunction(segments2, 
								segment.getPoint0())) {
							isJunction = true;
							break;
						}
						
						if (current == 0)
							current = segments2.size() - 1;
						else
							current --;
						if (current == low) {
							loopComplete = true;
							break;
						}
					}
					
					if ((loopComplete) && (!isJunction)) {
						// Closed ring not covered at all
						high = low;
					}
					else {
						// The junction found coming down
						int lowJunction = current;
						high = low;
						loopComplete = false;
						isJunction = false;
						current = high;

						while (true) {
							LineSegment segment = 
								segments2.get(current).getSegment();
							if (isJunction(segments2, 
									segment.getPoint1())) {
								isJunction = true;
								break;
							}
							current ++;
							if (current == segments2.size())
								current = 0;
							if (current == high) {
								loopComplete = true;
								break;
							}
						}

						if ((loopComplete) && (!isJunction)) {
							// Closed ring not covered at all
							high = low;
						}
						else {
							// high is exclusive: it points one past the segment that ends at the
							// junction.
							current ++;
							if (current == segments2.size())
								current = 0;
							
							// "current" is past the junction coming up
							high = current;
							low = lowJunction;
						}
					}
				}
				else {
					// Search for a junction coming down
					low = reversedIndex;
					// On an open line, the start of the line bounds the run like a junction.
					while (true)
					{
						LineSegment segment = 
							segments2.get(low).getSegment();
						if (isJunction(segments2, 
							segment.getPoint0()))
							break;
						
						if (low == 0)
							break;
						
						low --;
					}

					// Search for a junction coming up
					high = reversedIndex;
					boolean isJunction = false;
					while (true)
					{
						LineSegment segment = 
							segments2.get(high).getSegment();
						if (isJunction(segments2, 
							segment.getPoint1())) {
							isJunction = true;
							break;
						}
						
						// Reaching the end of the line bounds the run, with high equal to size.
						high ++;
						if (high == segments2.size())
							break;
					}
					if (isJunction)
						high ++;
				}
			}
			Message.print("ReverseLines", "Reverse run from " + low + ".." +
				high + " (" + segments2.size() + ")");
			
			// Equal bounds mean the run is the whole ring, so everything is removed.
			if (high == low) {
				// Empty
				segments2.clear();
				break;
			}
			
			// The tail is removed first so the head range [0, high) keeps its indices.
			if (high < low) {
				// Run wraps around the end of the list
				segments2.subList(low, segments2.size()).clear();
				segments2.subList(0, high).clear();
			}
			else
				segments2.subList(low, high).clear();
		}
	}

	/**
	 * Constructor.
	 * 
	 */
	private ReverseLines() {
	}
}
