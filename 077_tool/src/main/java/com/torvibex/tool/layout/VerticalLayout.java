/*
 * Stacks the visible components of a container from top to bottom. When a component is added, its
 * Place (built by one of the static place methods) is kept in a weak map. getPlace supplies a
 * default for components without one: the layout gap, no gap for the first visible component, and
 * the layout alignment. layoutSize adds up the gaps and the heights and takes the widest
 * component. layoutContainer sets bounds at the preferred heights and spreads the difference from
 * the container height over the height filling components. All measuring and placing runs under
 * the container's tree lock.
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
 * Lays out the components of a container from top to bottom. Each component is added with a
 * placement (see the place methods) giving the gap above it, its horizontal alignment, and whether
 * it fills the width and shares the remaining height.
 */
public class VerticalLayout implements LayoutManager2 {

	/**
	 * The placement of one component.
	 */
	private static final class Place {
		/**
		 * Pixels left free above the component, measured from the bottom of the previous visible
		 * component or from the top inset.
		 */
		int gap;
		/** Horizontal alignment, NaN for the alignment of the layout */
		float alignment;
		boolean fillWidth;
		/**
		 * A height filling component takes a share of the container height beyond the preferred
		 * total, or gives up a share when the container is too small.
		 */
		boolean fillHeight;

		Place(int gap, float alignment, boolean fillWidth, boolean fillHeight) {
			this.gap = gap;
			this.alignment = alignment;
			this.fillWidth = fillWidth;
			this.fillHeight = fillHeight;
		}
	}

	/** The gap between components added without a placement */
	private int gap;
	/** The default horizontal alignment, 0 is left, 1 is right */
	private float alignment;
	/** The width the components are laid out at, 0 for the width of the container */
	private int forcedWidth;
	/** The placement of the components */
	private Map<Component, Place> places = new WeakHashMap<Component, Place>();

	/** Create a layout with a gap of 5 and left alignment */
	public VerticalLayout() {
		this(5, 0.0f);
	}

	/**
	 * @param gap the gap between components added without a placement
	 * @param alignment the default horizontal alignment (0 left, 0.5 center, 1 right)
	 */
	public VerticalLayout(int gap, float alignment) {
		this.gap = gap;
		this.alignment = alignment;
	}

	/** Lay out at a fixed width, whatever the width of the container; 0 to stop */
	public void setForcedWidth(int width) {
		this.forcedWidth = width;
	}

	/** Place a component at a gap below the previous one */
	public static Object place(int gap) {
		return new Place(gap, Float.NaN, false, false);
	}

	/** Place a component at a gap below the previous one, over the full width if fillWidth */
	public static Object place(int gap, boolean fillWidth) {
		return new Place(gap, Float.NaN, fillWidth, false);
	}

	/** As place(gap, fillWidth), and taking a share of the remaining height if fillHeight */
	public static Object place(int gap, boolean fillWidth, boolean fillHeight) {
		return new Place(gap, Float.NaN, fillWidth, fillHeight);
	}

	/** Place a component at a gap below the previous one with a horizontal alignment */
	public static Object place(int gap, float alignment) {
		return new Place(gap, alignment, false, false);
	}

	/** Place a component with gap, horizontal alignment, width and height filling */
	public static Object place(int gap, float alignment, boolean fillWidth, boolean fillHeight) {
		return new Place(gap, alignment, fillWidth, fillHeight);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		// Constraints that are not a Place, including null, leave the component on the defaults
		// from getPlace.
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
		// The default is built on every call and never stored. Here first means the first visible
		// component, because both loops skip invisible ones before clearing the flag. A placed
		// first component keeps its own gap.
		return p != null ? p : new Place(first ? 0 : gap, Float.NaN, false, false);
	}

	/* Size of the container for the preferred (or minimum) sizes of the components */
	private Dimension layoutSize(Container parent, boolean preferred) {
		// The tree lock keeps the component list and the visibility flags steady while they are
		// measured.
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0;
			boolean first = true;
			for (Component c : parent.getComponents()) {
				// Invisible components add neither their height nor their gap, so the following
				// component takes the gap of its own Place.
				if (!c.isVisible()) continue;
				Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
				h += getPlace(c, first).gap + d.height;
				w = Math.max(w, d.width);
				first = false;
			}
			Insets in = parent.getInsets();
			// The forced width replaces the widest component's width, even when a component is
			// wider.
			if (forcedWidth > 0) w = forcedWidth;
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
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets in = parent.getInsets();
			int width = forcedWidth > 0 ? forcedWidth : parent.getWidth() - in.left - in.right;
			// Share the height left over (or missing) among the height filling components
			int extra = parent.getHeight() - preferredLayoutSize(parent).height;
			int fillers = 0;
			boolean first = true;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) continue;
				// Only visible height filling components are counted, matching the placing loop
				// below, so extra is always used up in full.
				if (getPlace(c, first).fillHeight) fillers++;
				first = false;
			}
			int y = in.top;
			first = true;
			for (Component c : parent.getComponents()) {
				if (!c.isVisible()) continue;
				Place p = getPlace(c, first);
				first = false;
				Dimension d = c.getPreferredSize();
				int h = d.height;
				if (p.fillHeight && fillers > 0) {
					// Each filler takes the remaining extra divided by the remaining fillers.
					// Example: extra 10 over 3 fillers gives 3, then 7/2 = 3, then 4/1 = 4, so all
					// 10 pixels are used. A negative extra is shared the same way, and a component
					// never shrinks below 0.
					int share = extra / fillers;
					extra -= share;
					fillers--;
					h = Math.max(0, h + share);
				}
				// A component that does not fill is capped at the available width, so it never
				// overhangs the insets.
				int w = p.fillWidth ? width : Math.min(d.width, width);
				float a = Float.isNaN(p.alignment) ? alignment : p.alignment;
				y += p.gap;
				// The free width is split by the alignment. Example: width 200, component 50,
				// alignment 0.5 gives x = left inset + 75.
				c.setBounds(in.left + Math.round((width - w) * a), y, w, h);
				y += h;
			}
		}
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		// The alignment is fixed at the centre on both axes, whatever the component alignments.
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
