package com.torvibex.orbitx.uif.crschooser.filter;

import com.torvibex.orbit.core.coordinate.system.CRSElement;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of I_CRSElementFilter which filters a list of CRSElement which 
 * corresponds to a certain Datum.
 */
public class DatumElementFilter implements I_CRSElementFilter {

	/**
	 * Returns the list of all datums.
	 * @see I_CRSElementFilter#getCategories()
	 * @return the list of all datums
	 */
	@Override
	public ItemHolder[] getCategories() {
		List<ItemHolder> categories = new ArrayList<ItemHolder>();
		// Errors are logged rather than thrown, so this may return an empty array, or only the
		// datums added before the failure.
		try {
			CRSElement [] ce = CRSFactory.readAllDatums();
			for(CRSElement c: ce) 
				categories.add(new ItemHolder(c, c.getName()));
		} catch (Exception e) {
			Message.printError("DatumElementFilter", e, "Error while returning all datums");
		}
		return categories.toArray(new ItemHolder[0]);
	}

	/**
	 * Returns the list of CRSElements that are contained in a datum.
	 * @see I_CRSElementFilter#getCRSElements(ItemHolder)
	 * @param category the ItemHolder object that contains the datum
	 * @return the list of CRSElements that are contained in a datum
	 */
	@Override
	public CRSElement[] getCRSElements(ItemHolder category) {
		// A null category, as when nothing is selected, gives an empty array rather than null.
		if (category == null)
			return new CRSElement[0];
		CRSElement cs = (CRSElement) category.getObject();
		try {
			// The category object must be a CRSElement, as built in getCategories; the datum is
			// looked up by its code.
			return (CRSElement[]) CRSFactory.listCRSByDatum(cs.getCode());
		} catch (Exception e) {
			Message.printError("DatumElementFilter", e, "Error while returning all CRSElements for datum "+cs.getName());
			return new CRSElement[0];
		}
	}	
}
