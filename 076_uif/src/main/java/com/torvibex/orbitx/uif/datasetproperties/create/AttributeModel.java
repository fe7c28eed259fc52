package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.tool.setting.Settings;

/**
 * table model for table attribute.
 */
public final class AttributeModel {

    /**
     * number of columns in the table attribute.
     */
    public static final int FIELD_COUNT = 4;

    /**
     * headers elements of table attribute.
     */
    public static final String[] NAME = {"NAME", Settings.getLanguage("uif.createwizard.makeattributelist.attribute.model.name", "Name")};
    public static final String[] USERNAME = {"USERNAME", Settings.getLanguage("uif.createwizard.makeattributelist.attribute.model.username", "Username")};
    public static final String[] DATA_TYPE = {"DATA_TYPE", Settings.getLanguage("uif.createwizard.makeattributelist.attribute.model.datatype", "Data type")};
    public static final String[] RULE = {"RULE", Settings.getLanguage("uif.createwizard.makeattributelist.attribute.model.rule", "Rule")};

    /**
     * array of headers elements of table attribute.
     */
    private Attribute2[] attributes;

    /**
     * <p>
     * Creates and initializes a newly allocated <code>AttributeModel</code> object.
     * </p>
     */
    public AttributeModel() {
        super();
        // The order of this array fixes the table columns: 0 name, 1 username, 2 data type, 3
        // rule. getAttributeTitle and indexOf depend on these positions.
        attributes = new Attribute2[FIELD_COUNT];
        // Element 0 of each header pair is the constant key and element 1 is the localized title
        // shown as the column header.
        attributes[0] = new Attribute2(NAME[0] + "", NAME[1] + "", 8);
        attributes[1] = new Attribute2(USERNAME[0] + "", USERNAME[1] + "", 8);
        attributes[2] = new Attribute2(DATA_TYPE[0] + "", DATA_TYPE[1] + "", 8);
        attributes[3] = new Attribute2(RULE[0] + "", RULE[1] + "", 8);
    }

    /**
     * <p>
     * Returns the number of attributes of the model.
     * </p>
     *
     * @return The number of attributes in the model.
     */
    public final int getAttributeCount() {
        return attributes.length;
    }

    /**
     * <p>
     * Returns the attributes of the model.
     * </p>
     *
     * @return all attributes in the model.
     */
    public final Attribute2[] getAttributes() {
        // This returns the model's own array rather than a copy, so changing an element changes
        // the table's columns.
        return attributes;
    }

    /**
     * <p>
     * Returns the header name of a specified attribute in the model.
     * </p>
     *
     * @param nAttribute Index of attribute.
     * @return The attribute title in the model.
     */
    public final String getAttributeTitle(int nAttribute) {
        // There is no bounds check. An index outside 0 to FIELD_COUNT - 1 throws
        // ArrayIndexOutOfBoundsException.
        return attributes[nAttribute].getTitle();
    }

    /**
     * <p>
     * Gets index of the attribute constant.
     * </p>
     *
     * @param sName The attribute constant.
     * @return Index of the attribute constant.
     */
    public final int indexOf(String sName) {
        int cnt = attributes.length;
        for (int i = 0; i < cnt; i++) {
            // Names are compared case-insensitively. A null sName matches nothing, so -1 is
            // returned.
            if (attributes[i].getName().equalsIgnoreCase(sName)) {
                return i;
            }
        }
        return -1;
    }
}
