/*
 * Walks segments either across every part of an SPath or within one SPart, depending on which
 * factory created it. next() returns each segment in order, and getPart and getSegmentIndex report
 * where the last one came from. hasNext() does the part switching, so it changes state even though
 * it consumes no segment.
 */
package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.CoordinateModel;

public final class SegmentIterator {

  private SPath path;
  private int partIndex;

  private SPart part;
  private int segmentIndex;

  private SegmentIterator(SPath path,int partIndex,SPart part,int segmentIndex) {
    if (path == null && part == null) throw new IllegalArgumentException("SegmentIterator : Cannot iterate over a null path");
    this.path = path;
    this.partIndex = partIndex;
    this.part = part;
    this.segmentIndex = segmentIndex;
  }

  static SegmentIterator forPath(SPath path) { return new SegmentIterator(path,-1,null,0); }
  /**
   * Starting at -1 makes the first next() return segment 0; in path mode, hasNext sets this value
   * each time it loads a part.
   */
  static SegmentIterator forPart(SPart part) { return new SegmentIterator(null,0,part,-1); }

  public final CoordinateModel getCoordinateModel() {
    if (path != null) return path.getCoordinateModel();
    else return part.getCoordinateModel();
  }

  public final SPart getPart() { return part; }

  public final int getSegmentIndex() { return segmentIndex; }

  public final boolean hasNext() {

    if (path == null) {
      if (segmentIndex+1 < part.getSegmentCount()) return true;
      else return false;
    }
    else {

      // Loops so that parts with no segments are skipped, and part becomes null once a part is
      // used up. For example, parts holding 0, 2 and 0 segments yield two segments, then false.
      while (true) {
        if (part == null) {
          if (partIndex+1 < path.getPartCount()) {
            partIndex++;
            part = path.getPart(partIndex);
            segmentIndex = -1;
          }
          else return false;
        }

        if (segmentIndex+1 < part.getSegmentCount()) break;
        else part = null;
      }

      return true;
    }
  }

  public final Segment next() {
    if (!hasNext()) throw new RuntimeException("SegmentIterator : Iterated too far");
    segmentIndex++;
    return part.getSegment(segmentIndex);
  }
}
