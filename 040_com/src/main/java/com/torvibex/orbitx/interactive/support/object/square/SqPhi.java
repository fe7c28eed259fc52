/*
 * Pairs a derived angle, fixed at construction, with a corrected angle and a flag that are filled
 * in later through setters; until then they read 0.0 and false.
 */
package com.torvibex.orbitx.interactive.support.object.square;

public class SqPhi {

     private double  derivedAngle;

     private double  corrAngle;

     private boolean flag;

     /**
      * This is the only constructor, so every instance must be given its derived angle up front.
      */
     public SqPhi(double derivedAngle) {
          this.derivedAngle = derivedAngle;
     }

     // derivedAngle fuer phi der Line
     public double getDerivedAngle() {
          return derivedAngle;
     }

     // korrigierter Winkel fuer phi der Line
     public void setCorrAngle(double corrAngle) {
          this.corrAngle = corrAngle;
     }

     public double getCorrAngle() {
          return corrAngle;
     }

     public void setFlag(boolean flag) {
          this.flag = flag;
     }

     public boolean getFlag() {
          return flag;
     }

     public String toString() {
          return "[derivedAngle:" +
                 derivedAngle +
                 ",corrAngle:" +
                 corrAngle +
                 ",flag:" +
                 flag +
                 "]";
     }
}
