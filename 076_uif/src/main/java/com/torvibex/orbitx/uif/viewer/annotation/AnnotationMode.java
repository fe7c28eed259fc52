/*
 * Integer codes for annotation kinds, from 0 to 10. They are stored as AnnotationItem's mode and
 * used by both overlays to fetch the items of each kind.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

public class AnnotationMode {

    public static final int MODE_FREE = 0;
    public static final int MODE_ICON = 1;
    public static final int MODE_LINE = 2;
    public static final int MODE_FREE_AREA = 3;
    public static final int MODE_CIRCLE_AREA = 4;
    public static final int MODE_POLYLINE = 5;
    public static final int MODE_FREE_LINE = 6;
    public static final int MODE_TAG = 7;
    public static final int MODE_OBJECT = 8;
    public static final int MODE_TEXT = 9;
    public static final int MODE_IMAGE = 10;
}
