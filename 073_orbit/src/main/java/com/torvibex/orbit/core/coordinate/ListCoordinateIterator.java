package com.torvibex.orbit.core.coordinate;

import com.torvibex.tool.Numbers;

/**
Iterator for a coordinate array
 */
public final class ListCoordinateIterator implements CoordinateIterator {

	private Coordinate[] coordinates;
	private int start;
	private int end;
	private int position;

	/**
	Creates a coordinate iterator
	@param coordinates Sequence of coordinates
	@param start Starting index (0 or more)
	@param end Ending index (start index or more and end index or less)
	 */
	public ListCoordinateIterator(Coordinate[] coordinates,int start,int end) {
		if (coordinates==null)
			throw new IllegalArgumentException("ListCoordinateIterator : Coordinate list is null");
		// A start equal to the length is accepted only for an empty array, where start 0 and end 0
		// give an empty iterator. With 5 elements, start 5 is rejected.
		if (start<0 || (start>=Numbers.arrayLength(coordinates) && Numbers.arrayLength(coordinates)>0))
			throw new IllegalArgumentException("ListCoordinateIterator : Invalid start index "+start+" for list of size "+Numbers.arrayLength(coordinates));
		// The end is exclusive, so an end equal to the array length iterates through the last
		// element.
		if (end<start || end>Numbers.arrayLength(coordinates))
			throw new IllegalArgumentException("ListCoordinateIterator : Invalid end index "+end+" for list of size "+Numbers.arrayLength(coordinates)+" and start index "+start);
		this.coordinates=coordinates;
		this.start=start;
		this.end=end;
		position=this.start;
	}

	/**
	Returns a value indicating if there is at least one more coordinate

	@return a value indicating if there is at least one more coordinate
	 */
	public final boolean hasNext() {
		if (position<end)
			return true;
		else
			return false;
	}

	/**
	Returns and skips the next coordinate from the list
	@return The next coordinate
	 */
	public final Coordinate next() {
		// position grows by one per call until it reaches end, after which this throws.
		if (hasNext())
			return coordinates[position++];
		else
			throw new RuntimeException("ListCoordinateIterator : Cannot iterate beyond the end of the list");
	}

}
