package com.torvibex.orbit.core.coordinate;

import com.torvibex.tool.Numbers;

/**
Iterator that combines a list of iterators into a single iterator
 */
public final class LinkedCoordinateIterator implements CoordinateIterator {

	private CoordinateIterator[] iterators;
	private int index;

	/**
	Create an iterator for a list of iterators
	@param iterators Iterator list, must not be null
	 */
	public LinkedCoordinateIterator(CoordinateIterator[] iterators) {
		// The array is kept as given, not copied. A null element throws NullPointerException when
		// it is reached.
		if (iterators==null)
			throw new IllegalArgumentException("LinkedCoordinateIterator : Coordinate iterator list is null");
		this.iterators=iterators;
		index=0;
	}

	/**
	Find the next non-empty iterator and position for next coordinate
	@return The non-empty iterator or null if there are none
	 */
	private CoordinateIterator findNonEmptyIterator() {
		// The index only moves past iterators that report no more coordinates. An exhausted
		// iterator is never queried again, and the next call resumes where this one stopped.
		while (index<Numbers.arrayLength(iterators)) {
			CoordinateIterator it;
			if ((it=iterators[index]).hasNext())
				return it;
			else
				index++;
		}
		return null;
	}

	/**
	Returns a value indicating if there is at least one more coordinate

	@return a value indicating if there is at least one more coordinate
	 */
	public final boolean hasNext() {
		CoordinateIterator it;
		if ((it=findNonEmptyIterator())!=null)
			return true;
		else
			return false;
	}

	/**
	Returns and skips the next coordinate from the list
	@return The next coordinate
	 */
	public final Coordinate next() {
		CoordinateIterator it;
		if ((it=findNonEmptyIterator())!=null)
			return it.next();
		else
			throw new RuntimeException("LinkedCoordinateIterator : Cannot iterate beyond the end of the list");
	}

}
