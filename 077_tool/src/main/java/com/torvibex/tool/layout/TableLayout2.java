/*
 * Lets each component carry its own cell fill flags. The place method packs the two flags into a
 * boolean array, and addLayoutComponent keeps that array per component in a weak map. The
 * overridden getFill hands those flags to the base TableLayout, and uses the base class answer for
 * components added without them.
 */
package com.torvibex.tool.layout;

import java.awt.Component;
import java.awt.Insets;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A TableLayout whose components may be placed to fill their cell (see place). The column of a
 * width filling component takes the width left over in the container.
 */
public class TableLayout2 extends TableLayout {

	/** The fill flags of the placed components */
	private Map<Component, boolean[]> fills = new WeakHashMap<Component, boolean[]>();

	public TableLayout2(int columns, Insets insets, int hgap, int vgap) {
		super(columns, insets, hgap, vgap);
	}

	/**
	 * @param fillWidth true to fill the width of the cell
	 * @param fillHeight true to fill the height of the cell
	 * @return the constraints to add a component with
	 */
	public static Object place(boolean fillWidth, boolean fillHeight) {
		return new boolean[] { fillWidth, fillHeight };
	}

	@Override
	boolean[] getFill(Component c) {
		boolean[] fill = fills.get(c);
		// Index 0 is the width flag and index 1 the height flag, in the order place builds them.
		return fill != null ? fill : super.getFill(c);
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		// Constraints of any other type are ignored, so such a component keeps the base fill. The
		// array is stored as given, so later changes to it change the fill.
		if (constraints instanceof boolean[]) fills.put(comp, (boolean[]) constraints);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		// The weak map also drops an entry once its component is no longer referenced elsewhere.
		fills.remove(comp);
	}
}
