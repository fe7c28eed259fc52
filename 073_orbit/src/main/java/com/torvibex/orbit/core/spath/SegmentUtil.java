package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A SegmentUtil class contains a collection of utility methods for working with a collection of {@link Segment} objects.
 */
public final class SegmentUtil {

  private SegmentUtil() { }

  /** Returns an array of byte containing segment types */
  public static byte[] getTypes(ArrayList<Segment> segments) {
    // One byte per segment, in list order; every type code fits in a byte.
    byte[] bytes = Numbers.allocateByteArray(segments.size());
    for (int i=0;i<segments.size();i++) Numbers.setArrayByte(bytes,i,(byte)segments.get(i).getType());
    return bytes;
  }

  /** Returns an array of coordinates in the segments */
  public static Coordinate[] getCoordinates(ArrayList<Segment> segments) {
    // Coordinates are flattened in segment order and are shared, not copied. A close segment
    // contributes none.
    Coordinate[] coordinates = new Coordinate[getCoordinateCount(segments)]; int index = 0;
    for (int i=0;i<segments.size();i++) {
      Segment segment = segments.get(i);
      for (int j=0;j<segment.getCoordinateCount();j++) coordinates[index++] = segment.getCoordinate(j);
    }
    return coordinates;
  }

  /** Returns the total number of coordinates in the given segments */
  public static int getCoordinateCount(ArrayList<Segment> segments) {
    int count = 0;
    Iterator<Segment> iter = segments.iterator();
    while (iter.hasNext()) count += iter.next().getCoordinateCount();
    return count;
  }

  /** Returns the coordinate at the given index searching all the segments */
  public static Coordinate getCoordinate(ArrayList<Segment> segments,int index) {
    // The index counts across segments in order. For Move, Arc, Line, index 2 is the arc's end: 2
    // minus the move's 1 leaves 1 inside the arc. Past the last coordinate the result is null.
    Iterator<Segment> iter = segments.iterator();
    while (iter.hasNext()) {
      Segment segment = iter.next();
      int count = segment.getCoordinateCount();
      if (index < count) return segment.getCoordinate(index);
      index -= count;
    }
    return null;
  }

  /** Sets the coordinate at the given index by searching all the segments */
  public static void setCoordinate(ArrayList<Segment> segments,int index,Coordinate coordinate) {
    // An index past the last coordinate changes nothing and reports no error.
    Iterator<Segment> iter = segments.iterator();
    while (iter.hasNext()) {
      Segment segment = iter.next();
      int count = segment.getCoordinateCount();
      if (index < count) {
        segment.setCoordinate(index,coordinate);
        return;
      }
      index -= count;
    }
  }

  /** Returns an array of segments. Coordinates are read from the beginning of the coordinate array; startIndex is not used. */
  public static ArrayList<Segment> createSegments(byte[] types,int segmentCount,Coordinate[] coordinates,int startIndex) {
    // Coordinates are consumed in order from index 0, each segment taking as many as its type
    // needs. The array must hold at least the total, or indexing fails.
    ArrayList<Segment> list = new ArrayList<Segment>(segmentCount); int index = 0;
    for (int i=0;i<segmentCount;i++) {
      Segment segment = createSegment((int)Numbers.getArrayByte(types,i),coordinates,index);
      index += segment.getCoordinateCount();
      list.add(segment);
    }
    return list;
  }

  /**
   * Returns a new segment
   * @param type Type of segment
   * @param coordinates Coordinates used by the segment
   * @param startIndex Index of first coordinate
   * @return A new segment
   */
  public static Segment createSegment(int type,Coordinate[] coordinates,int startIndex) {
    if (type == SegmentMove.TYPE) return new SegmentMove(coordinates[startIndex]);
    if (type == SegmentLine.TYPE) return new SegmentLine(coordinates[startIndex]);
    if (type == SegmentClose.TYPE) return new SegmentClose();
    // Java evaluates arguments left to right, so the first argument gets startIndex and the next
    // gets startIndex+1.
    if (type == SegmentArc.TYPE) return new SegmentArc(coordinates[startIndex++],coordinates[startIndex]);
    if (type == SegmentQuadratic.TYPE) return new SegmentQuadratic(coordinates[startIndex++],coordinates[startIndex]);
    if (type == SegmentCubic.TYPE) return new SegmentCubic(coordinates[startIndex++],coordinates[startIndex++],coordinates[startIndex]);
    // An unknown type throws a RuntimeException here; isValidType can check a type beforehand.
    throw new RuntimeException("SegmentUtil : Invalid segment type "+type);
  }

  /** Returns true if the given type is a valid segment type. */
  public static boolean isValidType(int type) {
    if (type == SegmentMove.TYPE) return true;
    if (type == SegmentLine.TYPE) return true;
    if (type == SegmentClose.TYPE) return true;
    if (type == SegmentArc.TYPE) return true;
    if (type == SegmentQuadratic.TYPE) return true;
    if (type == SegmentCubic.TYPE) return true;
    return false;
  }

  /**
   * Returns the name of a segment type
   * @param type The type of the segment
   * @return A string describing the type of the segment
   */
  public static String getTypeName(int type) {
    if (type == SegmentMove.TYPE) return "Move";
    if (type == SegmentLine.TYPE) return "Line";
    if (type == SegmentClose.TYPE) return "Close";
    if (type == SegmentArc.TYPE) return "Arc";
    if (type == SegmentQuadratic.TYPE) return "Quad";
    if (type == SegmentCubic.TYPE) return "Cubic";
    throw new IllegalArgumentException("SegmentUtil : Illegal segment type : "+type);
  }

  /**
   * Returns the number of coordinates in a segment
   * @param type The type of the segment
   * @return The number of coordinates in a segment
   */
  public static int getTypeCoordinateCount(int type) {
    // These counts must match getCoordinateCount() of each segment class, since createSegments
    // advances through the coordinate array by them.
    if (type == SegmentMove.TYPE) return 1;
    if (type == SegmentLine.TYPE) return 1;
    if (type == SegmentClose.TYPE) return 0;
    if (type == SegmentArc.TYPE) return 2;
    if (type == SegmentQuadratic.TYPE) return 2;
    if (type == SegmentCubic.TYPE) return 3;
    throw new IllegalArgumentException("SegmentUtil : Illegal segment type : "+type);
  }
}
