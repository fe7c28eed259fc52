/*
 * Holds an ordered set of attribute descriptors and converts them to and from a nested DataObject.
 * The outer DataObject has one slot, and slot 0 holds a list with one Attribuut DataObject per
 * entry. The no-argument constructor builds the four default columns with localized titles, which
 * AttributenTableModel uses as headers. The DataObject constructor takes whatever count the data
 * holds.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.tool.setting.Settings;




public final class AttributenModel
{

    
    /**
     * Each array pairs the stored key at index 0 with a display title at index 1. The title is
     * looked up once by Settings.getLanguage at class initialization, with the English text as
     * fallback.
     */
    public static final String[] NAME = {"NAME", Settings.getLanguage("inventarisatie_suite.attribute.model.name", "Name")};
	private static final String[] DISPLAY = {"DISPLAY", Settings.getLanguage("inventarisatie_suite.attribute.model.display", "Display")};
    private static final String[] DATA_TYPE = {"DATA_TYPE", Settings.getLanguage("inventarisatie_suite.attribute.model.datatype", "Data type")};
    private static final String[] RULE = {"RULE", Settings.getLanguage("inventarisatie_suite.attribute.model.rule", "Rule")};

    /**
     * Matches the default constructor only; the DataObject constructor can produce a different
     * count.
     */
    public static final int FIELD_COUNT = 4;


    private Attribuut[] attributen;


    public AttributenModel()
    {
        attributen = new Attribuut[FIELD_COUNT];
        attributen[0] = new Attribuut(NAME[0], NAME[1], 8);
		attributen[1] = new Attribuut(DISPLAY[0], DISPLAY[1], 8);
        attributen[2] = new Attribuut(DATA_TYPE[0], DATA_TYPE[1], 8);
        attributen[3] = new Attribuut(RULE[0], RULE[1], 8);
    }

    public AttributenModel(DataObject data)
    {
        DataObject listData = data.getDataObject(0);
        int size = listData.size();
        attributen = new Attribuut[size];
        for (int n = 0; n < size; n++)
        {
            attributen[n] = new Attribuut(listData.getDataObject(n));
        }
    }



    public final DataObject getDataObject()
    {
        DataObject data = new DataObject(1);
        int size = attributen.length;
        DataObject list= new DataObject(size);
        for (int n = 0; n < size; n++)
        {
            list.setDataObject(n, attributen[n].getDataObject());
        }
        data.setDataObject(0, list);
        return data;
    }


    public final int getAttribuutCount()
    {
        return attributen.length;
    }


    /**
     * Returns the internal array itself, so changes made through it change this model.
     */
    public final Attribuut[] getAttributen()
    {
        return attributen;
    }

    public final String getAttribuutTitel(int index)
    {
        return attributen[index].getTitel();
    }


    /**
     * Case-insensitive match on the key name that returns the first hit or -1; with the defaults,
     * indexOf("rule") returns 3.
     */
    public final int indexOf(String attribuutNaam)
    {
        for (int n = 0; n < attributen.length; n++)
        {
            if (attributen[n].getNaam().equalsIgnoreCase(attribuutNaam))
            {
                return n;
            }
        }
        return -1;
    }

   
    

}
