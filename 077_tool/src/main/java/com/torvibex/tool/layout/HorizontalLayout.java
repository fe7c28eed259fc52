/*
 * Arranges the visible components of an AWT or Swing container in one row. Placements passed as
 * add constraints are kept per component in places, and getPlace supplies a default for the rest,
 * with no gap before the first visible one. layoutSize adds gaps and widths and takes the tallest
 * height. layoutContainer starts from the preferred widths, spreads the width difference over the
 * width-filling components, then sets each bound from the gap, the fill flags and the alignment.
 */
package com.torvibex.tool.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Lays out the components of a container from left to right. Each component is added with a
 * placement (see the place methods) giving the gap before it, its vertical alignment, and whether
 * it fills the height and shares the remaining width.
 */
public class HorizontalLayout implements LayoutManager2 {

	/**
	 * The placement of one component.
	 */
	private static final class Place {
		/**
		 * Pixels before the component, applied to the first visible component too when it was
		 * placed explicitly.
		 */
		int gap;
		/** Vertical alignment, NaN for the alignment of the layout */
		float alignment;
		boolean fillHeight;
		boolean fillWidth;

		Place(int gap, float alignment, boolean fillHeight, boolean fillWidth) {
			this.gap = gap;
			this.alignment = alignment;
			this.fillHeight = fillHeight;
			this.fillWidth = fillWidth;
		}
	}

	/** The gap between components added without a placement */
	private int gap;
	/** The default vertical alignment, 0 is top, 1 is bottom */
	private float alignment;
	/** The placement of the components */
	private Map<Component, Place> places = new WeakHashMap<Component, Place>();

	/** Create a layout with a gap of 5 and centered alignment */
	public HorizontalLayout() {
		this(5, 0.5f);
	}

	/**
	 * @param gap the gap between components added without a placement
	 * @param alignment the default vertical alignment (0 top, 0.5 center, 1 bottom)
	 */
	public HorizontalLayout(int gap, float alignment) {
		this.gap = gap;
		this.alignment = alignment;
	}

	/** Place a component at a gap after the previous one */
	public static Object place(int gap) {
		return new Place(gap, Float.NaN, false, false);
	}

	/** Place a component at a gap after the previous one, over the full height if fillHeight */
	public static Object place(int gap, boolean fillHeight) {
		return new Place(gap, Float.NaN, fillHeight, false);
	}

	/** As place(gap, fillHeight), and taking a share of the remaining width if fillWidth */
	public static Object place(int gap, boolean fillHeight, boolean fillWidth) {
		return new Place(gap, Float.NaN, fillHeight, fillWidth);
	}

	/** Place a component at a gap after the previous one with a vertical alignment */
	public static Object place(int gap, float alignment) {
		return new Place(gap, alignment, false, false);
	}

	/** Place a component with gap and vertical alignment, over the full height if fillHeight */
	public static Object place(int gap, float alignment, boolean fillHeight) {
		return new Place(gap, alignment, fillHeight, false);
	}

	/** Place a component with gap, vertical alignment, height and width filling */
	public static Object place(int gap, float alignment, boolean fillHeight, boolean fillWidth) {
		return new Place(gap, alignment, fillHeight, fillWidth);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		// Constraints that are not a Place, including null, leave any earlier placement of the
		// component unchanged.
		if (constraints instanceof Place) places.put(comp, (Place) constraints);
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		places.remove(comp);
	}

	/* The placement of a component, the first unplaced component gets no gap */
	private Place getPlace(Component c, boolean first) {
		Place p = places.get(c);
		// Creates a fresh default on each call, so unplaced components never enter the map.
		return p != null ? p : new Place(first ? 0 : gap, Float.NaN, false, false);
	}

	/* Size of the container for the preferred (or minimum) sizes of the components */
	private Dimension layoutSize(Container parent, boolean preferred) {
		// Holding the tree lock keeps the component list steady while sizes are summed.
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0;
			boolean first = true;
			for (Component c : parent.getComponents()) {
				// Invisible components are skipped before first is cleared, so the first visible
				// component is the one without a default gap.
				if (!c.isVisible()) continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				w += getPlace(c, first).gap + d.width;
				h = Math.max(h, d.height);
				first = false;
			}
			Insets in = parent.getInsets();
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		// No upper bound, so the row can be stretched to any size.
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int height = parent.getHeight() - in.top - in.bottom;
			// Share the width left over (or missing) among the width filling components
			int extra = parent.getWidth() - preferredLayoutSize(parent).width;
			int fillers = 0;
			boolean first = true;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) continue;
				// Counted first, so the loop below knows how many shares to cut.
				if (getPlace(c, first).fillWidth) fillers++;
				first = false;
			}
			int x = in.left;
			first = true;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) continue;
				Place p = getPlace(c, first);
				first = false;
				Dimension d = c.getPreferredSize();
				int w = d.width;
				if (p.fillWidth && fillers > 0) {
					// Each filler takes the remaining extra divided by the fillers left, so the
					// remainder goes to the last: extra 10 over 3 gives 3, 3, 4. Division
					// truncates toward zero, so extra -7 over 2 gives -3 and -4, and the width is
					// clamped at 0.
					int share = extra / fillers;
					extra -= share;
					fillers--;
					w = Math.max(0, w + share);
				}
				// Without fillHeight the preferred height is kept, but never beyond the row
				// height.
				int h = p.fillHeight ? height : Math.min(d.height, height);
				float a = Float.isNaN(p.alignment) ? alignment : p.alignment;
				x += p.gap;
				// Offsets the component by the free height times the alignment: height 100, h 40
				// and alignment 0.5 give top + 30.
				c.setBounds(x, in.top + Math.round((height - h) * a), w, h);
				x += w;
			}
		}
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * Nothing is cached, and every size is computed anew.
	 */
	@Override
	public void invalidateLayout(Container target) {
	}
}
