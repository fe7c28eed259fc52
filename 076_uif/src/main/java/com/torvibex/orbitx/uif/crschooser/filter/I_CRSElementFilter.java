package com.torvibex.orbitx.uif.crschooser.filter;

import com.torvibex.orbit.core.coordinate.system.CRSElement;
import com.torvibex.tool.layout.ItemHolder;

/**
 * Interface used to define the strategy for an element filter.
 */
public interface I_CRSElementFilter {
	
	/**
	 * Returns the list of categories of this filter.
	 * @return the list of categories
	 */
	public ItemHolder[] getCategories();
	/**
	 * Returns the list of CRSElements that are contained in a category.
	 * @param category the category to list
	 * @return the list of CRSElements contained in a category
	 */
	public CRSElement[] getCRSElements(ItemHolder category);
}
