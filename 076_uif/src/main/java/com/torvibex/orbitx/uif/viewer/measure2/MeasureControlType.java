/*
 * Nine distinct integer codes, 0 through 8, name the kinds of measure control, with NOTHING as 0.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

/**
 * Measure Control Type
 */

public class MeasureControlType {
    public static int NOTHING = 0;
    public static int POINT = 1;
    public static int DISTANCE = 2;
    public static int LINE = 3;
    public static int CATENARY = 4;
    public static int AREA = 5;
    public static int CIRCLE = 6;
    public static int BOX = 7;
    public static int PIXEL = 8;
}
