package com.torvibex.orbit.core.coordinate;

/**
 * Iterator functionalities common to iterators of coordinates.
 */
public interface CoordinateIterator 
{

 /**
  * Returns true if the reader has next element after the current one.
  */
 public boolean hasNext();
 
 /**
  * Returns next element in the stream.
  */
 public Coordinate next();
 
}
