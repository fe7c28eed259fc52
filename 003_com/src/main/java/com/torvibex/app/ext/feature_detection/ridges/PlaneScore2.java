package com.torvibex.app.ext.feature_detection.ridges;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;

/**
 * Class to represent a plane score.
 * 
 * The plane is described by a line: it passes through the point at a given
 * line parameter and has the line direction as its normal.
 */
 final class PlaneScore2 {
  

  private String scoreType;

  // line whose direction is the plane normal
  private OLine3D line;

  // line parameter of the point through which the plane passes
  private double value;


  /**
   * Holds the score argument passed to the constructor.
   */
  private double extent;
  private int pointCount;
  /**
   * Built lazily by getPlane. updateValue clears it, so the next call rebuilds it from the new
   * value.
   */
  private OPlane3D plane;
  /**
   * Null until setPoints is called; addPoint and updateValue need it set first.
   */
  private ArrayList<OPoint3D> points;

  /**
   * Creates a new plane score object.
   * 
   * @param type
   * @param line
   * @param value
   * @param score
   * @param pointCount
   */
  PlaneScore2(String type, OLine3D line, double value, double score, int pointCount) {
    this.scoreType = type;
    this.line = line;
    this.value = value;
    this.extent = score;
    this.pointCount = pointCount;
  }

  /**
   * Returns the score type.
   * 
   * @return the score type
   */
  final String getType() {
    return scoreType;
  }

  /**
   * Returns the line representing the plane.
   * 
   * @return the line representing the plane
   */
  final OLine3D getLine() {
    return this.line;
  }

  /**
   * Returns the extent.
   * 
   * @return the extent
   */
  final double getExtent() {
    return extent;
  }

  /**
   * Returns the number of points that generated this plane.
   * 
   * @return the number of points
   */
  final int getPointCount() {
    return pointCount;
  }

  /**
   * Returns the plane descriptor.
   * 
   * @return The plane descriptor
   */
  final OPlane3D getPlane() {
    if(this.plane == null){
      // The plane passes through the line point at value and takes the line direction as its
      // normal.
      this.plane = OPlane3D.create(line.getPoint(this.value), line.getDirection());
    }
    return this.plane;
  }

  /**
   * Returns the points that lie in this plane. It might return a null pointer.
   * 
   * @return the list of all points that lie within this plane.
   */
  final ArrayList<OPoint3D> getPoints() {
    return points;
  }

  final void setPoints(ArrayList<OPoint3D> points) {
    this.points = points;
    // The list is kept by reference, so items added to it elsewhere do not update pointCount; only
    // addPoint keeps the two in step.
    this.pointCount = points.size();
  }

  final void addPoint(OPoint3D point){
    this.points.add(point);
    this.pointCount++;
  }

  final void updateValue(){
    OPoint3D listAverage = OPoint3D.getListAverage(this.points);
    // value becomes the line parameter of the points' average, so the plane moves along the line
    // to their centre.
    this.value = this.line.getProjection(listAverage);
    this.plane = null;
  }

  @Override
  public final String toString() {
    return "[PlaneScore:type=" + scoreType + ",value=" + value + ",extent=" + extent
        + ",pointCount=" + pointCount + "]";
  }

}
