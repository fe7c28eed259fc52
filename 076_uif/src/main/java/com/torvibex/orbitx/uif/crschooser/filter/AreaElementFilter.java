package com.torvibex.orbitx.uif.crschooser.filter;

import com.torvibex.orbit.core.coordinate.system.CRSElement;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of I_CRSElementFilter which filters a list of CRSElement which 
 * corresponds to a certain area.
 */
public class AreaElementFilter implements I_CRSElementFilter {
	
	

	/**
	 * Returns the list of all areas.
	 * @see I_CRSElementFilter#getCategories()
	 * @return the list of all areas
	 */
	@Override
	public ItemHolder[] getCategories() {
		List<ItemHolder> categories = new ArrayList<ItemHolder>();
		// Errors are logged rather than thrown, so this may return an empty array, or only the
		// areas added before the failure.
		try {
			CRSElement [] ce = CRSFactory.readAllAreas();
			for(CRSElement c: ce) 
				categories.add(new ItemHolder(c, c.getName()));
		} catch (Exception e) {
			Message.printError("AreaElementFilter", e, "Error while returning all areas");
		}
		return categories.toArray(new ItemHolder[0]);
	}
	/**
	 * Returns the list of CRSElements that are contained in an area.
	 * @param category the ItemHolder object that contains the area
	 * @see I_CRSElementFilter#getCRSElements(ItemHolder)
	 * @return the list of CRSElements that are contained in an area
	 */
	@Override
	public CRSElement[] getCRSElements(ItemHolder category) {
		// A null category, as when nothing is selected, gives an empty array rather than null.
		if (category == null)
			return new CRSElement[0];
		CRSElement cs = (CRSElement) category.getObject();
		try {
			// The category object must be a CRSElement, as built in getCategories; the area is
			// looked up by its code.
			return (CRSElement[]) CRSFactory.listCRSByArea(cs.getCode());
		} catch (Exception e) {
			Message.printError("AreaElementFilter", e, "Error while returning all CRSElements for area "+cs.getName());
			return new CRSElement[0];
		}
	}	
}
