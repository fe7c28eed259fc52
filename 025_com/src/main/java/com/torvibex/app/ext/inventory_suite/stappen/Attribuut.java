/*
 * Holds one attribute's key name, display title and integer type code, and converts to and from a
 * three-slot DataObject.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.edl.util.DataObject;





public class Attribuut
{

    private String naam;
    private String titel;
    private int type;


    public Attribuut(String naam, String titel, int type)
    {
        this.naam = naam;
        this.titel = titel;
        this.type = type;

    }


     /**
      * Reads the slot order that getDataObject writes: name at 0, title at 1, type at 2.
      */
     public Attribuut(DataObject data)
    {
        naam = data.getString(0);
        titel = data.getString(1);
        type = data.getInt(2);

    }


    public DataObject getDataObject()
    {
        DataObject data = new DataObject(new Object[] {naam, titel, type});
        return data;
    }


    public String getNaam()
    {
        return naam;
    }

    public String getTitel()
    {
        return titel;
    }


    public int getType()
    {
        return type;
    }


}
