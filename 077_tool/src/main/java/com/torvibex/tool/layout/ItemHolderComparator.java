/*
 * Sorts holders alphabetically by title, without regard to case.
 */
package com.torvibex.tool.layout;

import java.util.Comparator;

/**
 * Orders item holders by their title, ignoring case.
 */
public class ItemHolderComparator implements Comparator<ItemHolder> {

	@Override
	public int compare(ItemHolder a, ItemHolder b) {
		// A null title counts as empty, so it sorts first.
		String ta = a.getTitle() == null ? "" : a.getTitle();
		String tb = b.getTitle() == null ? "" : b.getTitle();
		return ta.compareToIgnoreCase(tb);
	}
}
