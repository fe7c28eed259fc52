package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.tool.memory.MemoryUse;

/**
 * A Segment class describes a segment of an {@link SPath}. The base class works as a wrapper for the more
 * specific segment types like {@link SegmentArc}, {@link SegmentLine} etc. Segments contain a number of
 * {@link Coordinate} instances dependent upon the type of the segment, ie. a line segment contains
 * a single coordinate and an arc contains two.
 */
public abstract class Segment {

  /**
   * @return the type of this segment (see subclasses for type constants)
   */
  public abstract int getType();

  /**
   * @return the number of coordinates associated with this segment
   */
  public abstract int getCoordinateCount();

  /**
   * Returns a coordinate associated with a segment given its index
   * @param index Index of coordinate
   * @return The coordinate having the given index
   */
  public abstract Coordinate getCoordinate(int index);

  /**
   * Sets the coordinate at a specific index
   * @param index The index of the coordinate to set
   * @param coordinate The coordinate to set
   */
  public abstract void setCoordinate(int index,Coordinate coordinate);

  /**
   * Returns a list of all coordinates in this segment
   * @return A list of all coordinates
   */
  public Coordinate[] getCoordinates() {
    // A new array is built on each call, but its elements are the segment's own coordinate
    // instances.
    Coordinate[] coordinates = new Coordinate[getCoordinateCount()];
    for (int i=0;i<coordinates.length;i++) coordinates[i] = getCoordinate(i);
    return coordinates;
  }

  /**
   * @return The first coordinate in the segment
   */
  public Coordinate getFirstCoordinate() { return getCoordinate(0); }

  /**
   * @return The last coordinate in the segment
   */
  public Coordinate getLastCoordinate() { return getCoordinate(getCoordinateCount()-1); }

  /**Returns a copy of the segment. A new segment of the same type is created which either shares the
   * coordinate instances of this segment or holds copies of them.
   * @param copyCoordinates If set coordinates are copied
   * @see #copy()
   * @return A copy of the segment
   */
  public abstract Segment copySegment(boolean copyCoordinates);

  /**
   * Returns a copy of the segment which shares the coordinate instances of this segment.
   * @see #copySegment(boolean)
   * @return A copy of the segment
   */
  public Segment copy() { return copySegment(false); }

  /**
   * Changes the coordinate model of the segment by converting all of its coordinates.
   * @param coordinateModel Coordinate model
   */
  public abstract void changeCoordinateModel(CoordinateModel coordinateModel);

  /**
   * Returns an estimate of the size of the object in bytes
   * @return Size of the object in bytes
   */
  public long getByteSize() {
    // The estimate is an object header plus one pointer per coordinate, plus every coordinate
    // sized like the first. With 3 coordinates that is 3 pointers plus 3 times the first
    // coordinate's size; with none, only the header.
    long size = MemoryUse.getObjectSize();
    int coordinateCount = getCoordinateCount();
    size = MemoryUse.addCountedSize64(size,coordinateCount,MemoryUse.getPointerSize());
    if (coordinateCount > 0) size = MemoryUse.addCountedSize64(size,coordinateCount,getCoordinate(0).getByteSize());
    return size;
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    // Prints the numeric type code, not the type name.
    StringBuffer sb = new StringBuffer();
    sb.append("[Segment:type="); sb.append(getType()+"");
    if (getCoordinateCount() > 0) {
      sb.append(",coordinates=");
      for (int i=0;i<getCoordinateCount();i++) {
        if (i > 0) sb.append(",");
        sb.append(getCoordinate(i));
      }
    }
    sb.append("]");
    return sb.toString();
  }

  /** Returns true if s1 and s2 have the same type and coordinates */
  public static boolean sameSegment(Segment s1,Segment s2) {
    // Equal types imply equal coordinate counts, so indexing s2 by s1's count stays in range. Two
    // close segments always compare equal. Neither argument may be null.
    if (s1.getType() != s2.getType()) return false;
    for (int i=0;i<s1.getCoordinateCount();i++) {
      if (!s1.getCoordinate(i).isEqual(s2.getCoordinate(i))) return false;
    }
    return true;
  }
}
