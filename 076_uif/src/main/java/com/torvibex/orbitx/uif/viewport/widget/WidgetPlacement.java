package com.torvibex.orbitx.uif.viewport.widget;

/**
 * Utility class to define the placement of a widget on a viewport, taking into account the following info :
 * <ul><li> Anchor can be one of : topleft, topright, bottomright, bottomleft, top, bottom, left, right, center.
 * <li> Component may be 'stretched' to fill the whole side on which it is added, if this is specified, it should not be on a corner, and should be the unique
 * component being on this side.
 * 	<li> Spacing defines how far this component should be placed from other components.
 * </ul>
 */
public class WidgetPlacement {

	public static final String ANCHOR_TOP = "top";
	public static final String ANCHOR_TOPLEFT = "topleft";
	public static final String ANCHOR_TOPRIGHT = "topright";
	public static final String ANCHOR_BOTTOM = "bottom";
	public static final String ANCHOR_BOTTOMLEFT = "bottomleft";
	public static final String ANCHOR_BOTTOMRIGHT = "bottomright";
	public static final String ANCHOR_RIGHT = "right";
	public static final String ANCHOR_LEFT = "left";
	public static final String ANCHOR_CENTER = "center";

	private String anchor;
	private int spacing;
	private boolean stretched;

	public WidgetPlacement(String anchor, int spacing, boolean stretched) {
		// Stretching is checked with equals, so any side string passes, while a corner, centre or
		// null anchor throws. Anchors of non-stretched placements aren't checked.
		if (stretched && !ANCHOR_TOP.equals(anchor) && !ANCHOR_LEFT.equals(anchor) && !ANCHOR_BOTTOM.equals(anchor) && !ANCHOR_RIGHT.equals(anchor))
			throw new RuntimeException("A stretched widget can only be attached to a side, not a corner.");
		this.anchor = anchor;
		this.spacing = spacing;
		this.stretched = stretched;
	}

	public WidgetPlacement(String anchor, int spacing) {
		this(anchor, spacing, false);
	}

	public WidgetPlacement(String anchor) {
		this(anchor,5);
	}

	public WidgetPlacement() {
		this(ANCHOR_TOPLEFT,5);
	}

	public String getAnchor() {
		return anchor;
	}

	/**
	 * Gap left after this widget before the next one in the same anchor group.
	 */
	public int getSpacing() {
		return spacing;
	}

	public boolean isStretched() {
		return stretched;
	}


	/**
	 * These checks compare references, so they match the ANCHOR_ constants and equal literals,
	 * which Java interns. An equal string built at runtime gives false.
	 */
	public static boolean isXMiddle(String anchor) {
		if (anchor==ANCHOR_TOP || anchor==ANCHOR_BOTTOM || anchor==ANCHOR_CENTER)
			return true;
		return false;
	}

	public static boolean isYMiddle(String anchor) {
		if (anchor==ANCHOR_LEFT || anchor==ANCHOR_RIGHT || anchor==ANCHOR_CENTER)
			return true;
		return false;
	}

	public static boolean isLeft(String anchor) {
		if (anchor==ANCHOR_TOPLEFT || anchor==ANCHOR_LEFT || anchor==ANCHOR_BOTTOMLEFT)
			return true;
		return false;
	}

	public static boolean isRight(String anchor) {
		if (anchor==ANCHOR_TOPRIGHT || anchor==ANCHOR_RIGHT || anchor==ANCHOR_BOTTOMRIGHT)
			return true;
		return false;
	}

	public static boolean isBottom(String anchor) {
		if (anchor==ANCHOR_BOTTOMLEFT || anchor==ANCHOR_BOTTOM || anchor==ANCHOR_BOTTOMRIGHT)
			return true;
		return false;
	}

	public static boolean isTop(String anchor) {
		if (anchor==ANCHOR_TOPLEFT || anchor==ANCHOR_TOP || anchor==ANCHOR_TOPRIGHT)
			return true;
		return false;
	}

}
