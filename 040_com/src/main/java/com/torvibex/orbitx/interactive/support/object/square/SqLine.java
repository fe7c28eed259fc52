/*
 * Holds the measured data of one line segment and also serves as a Comparator that orders segments
 * by descending length. The data is a number, an angle, a midpoint, a length, an angle tolerance
 * band and a group. Number, midpoint, length and tolerances are fixed by the constructor, while
 * angle, derived angle and group can be changed later through setters.
 */
package com.torvibex.orbitx.interactive.support.object.square;

import java.util.Comparator;

/**
 * Any instance can act as the comparator, since compare reads only its two arguments and none of
 * its own fields.
 */
public class SqLine implements Comparator<SqLine> {

     private int    nr;

     private double angle;

     /**
      * Neither constructor sets this, so it stays 0.0 until setDerivedAngle is called.
      */
     private double derivedAngle;

     // Koordinaten der Segmentmitte
     private double midX;

     private double midY;

     // Segmentlaenge
     private double length;

     // mindest und maximale Toleranzwerte des Winkels
     private double angleMinTol;

     private double anglePlusTol;

     // Winkelgruppe des Segments
     private int    group;

     /**
      * Leaves every field at its default of 0 or 0.0.
      */
     public SqLine() {
     }

     public SqLine(
             int nr,
             double angle,
             double midX,
             double midY,
             double length,
             double angleMinTol,
             double anglePlusTol,
             int group) {
          this.nr = nr;
          this.angle = angle;
          this.midX = midX;
          this.midY = midY;
          this.length = length;
          this.angleMinTol = angleMinTol;
          this.anglePlusTol = anglePlusTol;
          this.group = group;
     }

     public int getNr() {
          return nr;
     }

     public double getAngle() {
          return angle;
     }

     public void setAngle(double angle) {
          this.angle = angle;
     }

     public double getDerivedAngle() {
          return derivedAngle;
     }

     public void setDerivedAngle(double derivedAngle) {
          this.derivedAngle = derivedAngle;
     }

     public double getMidX() {
          return midX;
     }

     public double getMidY() {
          return midY;
     }

     public double getLength() {
          return length;
     }

     public double getAngleMinTol() {
          return angleMinTol;
     }

     public double getAnglePlusTol() {
          return anglePlusTol;
     }

     public void setGroup(int group) {
          this.group = group;
     }

     public int getGroup() {
          return group;
     }

     /**
      * Delegates to Object.equals, so two segments are equal only when they are the same instance,
      * even if all their fields match.
      */
     public boolean equals(Object o) {
          return super.equals(o);
     }

     /**
      * Comparator fuer die Vergleichsmethode; sortiert absteigend nach Laenge
      */
     public int compare(SqLine s1, SqLine s2) {
          // Lengths 5.0 and 3.0 give a difference of 2.0 and a result of -1, so the longer segment
          // sorts first; equal lengths, or a NaN length that makes the difference NaN, give 0.
          double differenz = s1.getLength() - s2.getLength();
          int result = 0;
          if (differenz > 0) {
               result = -1;
          } else if (differenz < 0) {
               result = 1;
          }
          return result;
     }

     public String toString() {
          return "[nr:" +
                 nr +
                 ",angle:" +
                 angle +
                 ",derivedAngle:" +
                 derivedAngle +
                 ",midx:" +
                 midX +
                 ",midy:" +
                 midY +
                 ",length:" +
                 length +
                 ",angleMinTol:" +
                 angleMinTol +
                 ",anglePlusTol:" +
                 anglePlusTol +
                 ",group:" +
                 group +
                 "]";
     }
}
