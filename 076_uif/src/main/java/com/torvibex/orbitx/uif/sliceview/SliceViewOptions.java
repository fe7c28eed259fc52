package com.torvibex.orbitx.uif.sliceview;

/**
 * Enumeration of options specified to manage slice views.
 */
public final class SliceViewOptions {

    /** Default slice creation */
    public static final int CREATE_DEFAULT = 10;

    /** Create horizontal slice with one click on the main view */
    public static final int CREATE_HOR_SLICE_1CLICK = 11;

    /** Create vertical slice with 2 clicks on the main view */
    public static final int CREATE_VER_SLICE_2CLICKS = 12;
    
    /** Create slice with 3 clicks in the main view */
    public static final int CREATE_SLICE_3CLICKS = 13;

    /** Create slice using view-cursor directly */
    public static final int CREATE_SLICE_VIEWCURSOR = 14;

    /** Create slice perpendicular to a clicked object */
    public static final int CREATE_SLICE_PERPENDICULAR = 15;

    /** Create horizontal slice with 3 clicks */
    public static final int CREATE_HOR_SLICE_3CLICKS = 16;
}
