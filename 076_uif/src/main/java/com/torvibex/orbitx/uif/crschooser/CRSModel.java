package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.tool.setting.Settings;

/**
 * Describes the fields of a CRS (Coordinate Reference System) by an
 * <code>Attribute</code> array.
 *
 */
public final class CRSModel {
	/**
	 * A pair of Strings: {"name", "title" ...}
	 */
	public final static String[] CODE = { "CODE",
			Settings.getLanguage("uif.crschooser.chooser.label.code", "Code") };
	public final static String[] NAME = { "NAME",
			Settings.getLanguage("uif.crschooser.chooser.label.name", "Name") };
	public final static String[] TYPE = { "TYPE",
			Settings.getLanguage("uif.crschooser.chooser.label.type", "Type") };
	public final static String[] AREA = { "AREA",
			Settings.getLanguage("uif.crschooser.chooser.label.area", "Area") };

	/**
	 * This implies the attribute count is FIXED (it can't change)
	 */
	public final static int FIELD_COUNT = 4;

	/**
	 * Element 0 of each pair (such as CODE) is the key matched by indexOf, and element 1 is the
	 * localized title.
	 */
	private Attribute[] attributes;

	/**
	 * Description of the CRS : CODE, NAME, TYPE and AREA. Each attribute
	 * (CODE, NAME...) is described by : Attribute(name, title, minFieldWidth).
	 */
	public CRSModel() {
		// The array length must stay equal to FIELD_COUNT. CRSRow rejects data arrays of any other
		// length, and the table reports FIELD_COUNT columns.
		attributes = new Attribute[FIELD_COUNT];

		// Create all attributes (name, title, size)
		attributes[0] = new Attribute("" + CODE[0], "" + CODE[1], 8);
		attributes[1] = new Attribute("" + NAME[0], "" + NAME[1], 8);
		attributes[2] = new Attribute("" + TYPE[0], "" + TYPE[1], 8);
		attributes[3] = new Attribute("" + AREA[0], "" + AREA[1], 8);
	}

	public final int getAttributeCount() {
		return attributes.length;
	}

	public final Attribute[] getAttributes() {
		// Returns the internal array, so changes made to it change this model.
		return attributes;
	}

	public final String getAttributeName(int index) {
		return attributes[index].getName();
	}

	public final String getAttributeTitle(int index) {
		return attributes[index].getTitle();
	}

	/**
	 * Looks for an attribute named <code>name</code>. Return its index. -1 is
	 * returned if no such attribute.
	 * 
	 * @param name
	 *            The name of the attribute
	 * @return int the index of the attribute
	 * @see <code>Attribute.getName()</code>
	 */
	public final int indexOf(String name) {
		for (int i = 0; i < this.attributes.length; i++) {
			// Matching ignores case, so "code" finds CODE. A null name matches nothing, and the
			// method returns -1.
			if (this.attributes[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}
}
