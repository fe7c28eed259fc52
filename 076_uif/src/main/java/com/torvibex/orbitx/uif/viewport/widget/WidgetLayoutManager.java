/*
 * Positions widget components inside their container, in two passes per anchor. Each component is
 * registered with a WidgetPlacement constraint and kept in a Holder list. layoutContainer calls
 * layoutAnchored once for each of the nine anchor names. Each call first reserves the strips of
 * stretched widgets along the sides, then places the remaining widgets of that anchor by their
 * preferred sizes, starting from the anchor point of the area that is left.
 */
package com.torvibex.orbitx.uif.viewport.widget;

import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Layout manager placing widget components around the anchors of the container,
 * according to the {@link WidgetPlacement} each one holds.
 */
public class WidgetLayoutManager implements LayoutManager2 {
	/**
	 * Per-anchor overrides of the fill direction (1 grows right or down, -1 grows left or up, 0
	 * centres), checked before the direction implied by the anchor name.
	 */
	private Map<String,Integer> xAlignments;
	private Map<String,Integer> yAlignments;
	/**
	 * Extra border around non-stretched widgets only; it is taken from the area left after
	 * stretched strips.
	 */
	private int borderTop;
	private int borderLeft;
	private int borderBottom;
	private int borderRight;
	private ArrayList<Holder> holders;

	public WidgetLayoutManager() {
		this("topleft",5);
	}

	/**
	 * Both alignment maps start empty, so fill directions come from the anchor names alone.
	 */
	public WidgetLayoutManager(String defaultAnchor, int defaultSpacing) {
		this.holders = new ArrayList<Holder>();
		this.xAlignments = new HashMap<String,Integer>();
		this.yAlignments = new HashMap<String,Integer>();
	}

	/**
	 * Values come in the same order setExtraBorder takes them: top, left, bottom, right.
	 */
	public int[] getExtraBorder() {
		return new int[]{borderTop,borderLeft,borderBottom,borderRight};
	}

	public WidgetLayoutManager setExtraBorder(int top, int left, int bottom, int right) {
		this.borderTop = top;
		this.borderLeft = left;
		this.borderBottom = bottom;
		this.borderRight = right;
		return this;	
	}

	public WidgetLayoutManager setExtraBorder(int border) {
		setExtraBorder(border,border,border,border);
		return this;
	}

	/**
	 * Matches by identity with a linear scan; returns null when the component was never added.
	 */
	private Holder findHolder(Component comp) {
		int n = holders.size();
		for(int i=0;i<n;i++) {
			Holder holder = holders.get(i);
			if (holder.component == comp)
				return holder;
		}
		return null;
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		throw new RuntimeException("WidgetLayoutManager : Cannot add component using a string constraint '"+name+"'");
	}

	/**
	 * A null component only logs a warning, but a duplicate, a null constraint or a
	 * non-WidgetPlacement constraint throws, so the component must always be added with a
	 * placement.
	 */
	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		if (comp ==null) {
			Message.printWarning("WidgetLayoutManager","Cannot add null component");
			return;
		}
		Holder holder = findHolder(comp);
		if (holder != null) {
			throw new RuntimeException("WidgetLayoutManager : Cannot add the same component twice");
		}
		if (constraints==null) {
			throw new RuntimeException("WidgetLayoutManager : Cannot add component with null constrains.");
		} else if (constraints instanceof WidgetPlacement) {
			holders.add(new Holder(comp,(WidgetPlacement)constraints));
		} else {
			throw new RuntimeException("WidgetLayoutManager : Cannot add component using a constraint of class '"
					+constraints.getClass().getName()+"'");	
		}
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		Holder holder = findHolder(comp);
		if (holder == null) {
			Message.printWarning("WidgetLayoutManager","Removing component that is not in list of components");
			return;
		}
		holders.remove(holder);
	}
	
	/**
	 * The same unbounded size is reported as minimum, preferred and maximum, so the enclosing
	 * layout decides the real size; in WidgetContainer that is FullSizeLayout, which stretches the
	 * panel over the whole area.
	 */
	private static Dimension unboundedSize() {
		return new Dimension(Short.MAX_VALUE,Short.MAX_VALUE);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return unboundedSize();
	}

	@Override
	public Dimension maximumLayoutSize(Container parent) {
		return unboundedSize();
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return unboundedSize();
	}

	/**
	 * Works on the parent area inside its insets and shrinks it as stretched strips are taken.
	 * Only widgets whose anchor equals the given name are placed, so a placement with any other
	 * anchor string is never positioned.
	 */
	private void layoutAnchored(Container parent, String anchor) {
		Insets insets = parent.getInsets();

		// Offsets defining the zone left for remaining components
		int offx = insets.left;
		int offy = insets.top;
		int width = parent.getWidth() - (insets.left+insets.right);
		int height = parent.getHeight() - (insets.top+insets.bottom);
		// The layout is skipped only when both dimensions are non-positive; one empty dimension
		// still lets it run.
		if (width <=0 && height<=0)
			return;
		
		// Get the direction we will be filling
		int dx = 0;
		if (xAlignments.containsKey(anchor))
			dx = xAlignments.get(anchor);
		else if (WidgetPlacement.isLeft(anchor))
			dx = 1;
		else if (WidgetPlacement.isRight(anchor))
			dx = -1;
		int dy = 0;
		if (yAlignments.containsKey(anchor))
			dy = yAlignments.get(anchor);
		else if (WidgetPlacement.isTop(anchor))
			dy = 1;
		else if (WidgetPlacement.isBottom(anchor))
			dy = -1;

		// First we set the stretched/filled components
		int defSpace = 0;
		// This pass is not filtered by anchor and starts from the full area on every call, so each
		// anchor sees the same reduced zone. Example: in an 800x600 parent, a stretched top widget
		// 30 high gets (0,0,800,30), leaving offy 30 and height 570.
		for(int i=0;i<holders.size();i++) {
			Holder holder = holders.get(i);
			Component comp = holder.component;
			if (!comp.isVisible())
				continue;
			WidgetPlacement placement = holder.placement;
			if (!placement.isStretched())
				continue;
			if (placement.getAnchor().equals("top")) {
				Dimension pd = comp.getPreferredSize();
				comp.setBounds(offx,offy,width,pd.height);
				offy += pd.height;
				height-=pd.height;
			} else if (placement.getAnchor().equals("bottom")) {
				Dimension pd = comp.getPreferredSize();
				comp.setBounds(offx,offy+(height-pd.height),width,pd.height);
				height-=pd.height;
			} else if (placement.getAnchor().equals("left")) {
				Dimension pd = comp.getPreferredSize();
				comp.setBounds(offx,offy,pd.width,height);
				offx += pd.width;
				width-=pd.width;
			} else if (placement.getAnchor().equals("right")) {
				Dimension pd = comp.getPreferredSize();
				comp.setBounds(offx+(width-pd.width),offy,pd.width,height);
				width-=pd.width;
			} else {
				// Ambiguous anchor : this is an assert error. 
				throw new RuntimeException("Stretched item must have an unambiguous anchor : '"+placement.getAnchor());
			}
		}

		// Then, append all the filled components
		int startx = offx+borderLeft;
		int starty = offy+borderTop;
		int startw = width-(borderLeft+borderRight);
		int starth = height-(borderTop+borderBottom);
		// The start point moves to the anchor inside the bordered zone. Example for topright with
		// width 800 and border 5: startx = 5 + 790 = 795, and widgets then grow leftwards from
		// there.
		if (WidgetPlacement.isXMiddle(anchor))
			startx += startw/2;
		if (WidgetPlacement.isYMiddle(anchor))
			starty += starth/2;
		if (WidgetPlacement.isRight(anchor))
			startx += startw;
		if (WidgetPlacement.isBottom(anchor))
			starty += starth;
		// On a centred axis, the preferred sizes of the anchor's widgets are summed without
		// spacing, and the start is moved back by half that sum.
		int sumh = 0;
		int sumw = 0;
		// Center horizontally around the anchor
		if (dx == 0) {
			for(int i=0;i<holders.size();i++) {
				Holder holder = holders.get(i);
				Component comp = holder.component;
				if (!comp.isVisible())
					continue;
				WidgetPlacement placement = holder.placement;
				if (!placement.isStretched() && placement.getAnchor().equals(anchor)) {
					Dimension pd = comp.getPreferredSize();
					sumw+=pd.width;
				}
			}
			// Example: widths 100 and 60 give sumw 160, so startx moves 80 left of the midpoint.
			startx -= sumw/2;
		}
		// Center vertically around the anchor
		if (dy == 0) {
			for(int i=0;i<holders.size();i++) {
				Holder holder = holders.get(i);
				Component comp = holder.component;
				if (!comp.isVisible())
					continue;
				WidgetPlacement placement = holder.placement;
				if (!placement.isStretched() && placement.getAnchor().equals(anchor)) {
					Dimension pd = comp.getPreferredSize();
					sumh+=pd.height;
				}
			}
			starty -= sumh/2;
		}
		// On a negative direction the cursor is moved back before setBounds so the widget ends at
		// the cursor. On other directions it advances afterwards. Each step adds the spacing of
		// the previously placed widget; for the first widget that spacing is 0.
		for(int i=0;i<holders.size();i++) {
			Holder holder = holders.get(i);
			Component comp = holder.component;
			if (!comp.isVisible())
				continue;
			WidgetPlacement placement = holder.placement;
			if (!placement.isStretched() && placement.getAnchor().equals(anchor)) {
				Dimension pd = comp.getPreferredSize();
				if (dx<0) {
					startx-=pd.width+defSpace;
				}
				if (dy<0) {
					starty-=pd.height+defSpace;
				}
				comp.setBounds(startx,starty,pd.width,pd.height);
				if (dx>=0) {
					startx+=pd.width+defSpace;
				}
				if (dy>=0) {
					starty+=pd.height+defSpace;
				}
				// The spacing of this widget separates it from the next one, not from the one
				// before.
				defSpace = placement.getSpacing();
			}
		}
	}


	/**
	 * Each call recomputes the stretched strips from scratch, so this order only decides which
	 * anchor is placed first, not the size of each zone.
	 */
	@Override
	public void layoutContainer(Container parent) {
		layoutAnchored(parent,"topleft");
		layoutAnchored(parent,"top");
		layoutAnchored(parent,"topright");
		layoutAnchored(parent,"right");
		layoutAnchored(parent,"bottomright");
		layoutAnchored(parent,"bottom");
		layoutAnchored(parent,"bottomleft");
		layoutAnchored(parent,"left");
		layoutAnchored(parent,"center");
	}

	@Override
	public void invalidateLayout(Container target) {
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
	 * Pairs a component with the placement it was added with. That placement is read again at
	 * every layout.
	 */
	private static class Holder {
		private Component component;
		private WidgetPlacement placement;

		public Holder(Component component, WidgetPlacement placement) {
			this.component = component;
			this.placement = placement;
		}
	}
}
