/*
 * Holds one inventory record as a positional Object array whose positions follow the attributes of
 * an InventarisatieModel. The two-argument constructor rejects a non-null array whose length
 * differs from the model's attribute count, while the one-argument constructor leaves the data
 * null. Lookups by name go through the model's case-insensitive indexOf, and the getters and
 * setters log an error and return null or do nothing on missing data or a bad index instead of
 * throwing.
 */
package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.tool.message.Message;

/**
 * This class represents an inventory item
 */
public class Inventarisatie {

    private InventarisatieModel model;
    private Object[] data;

    /**
     * The data can be set later
     * @param model
     */
    public Inventarisatie(InventarisatieModel model) {
        this.model = model;
    }

    public Inventarisatie(InventarisatieModel model, Object[] data) {
        this(model);
        this.data = data;
        // A model with 5 attributes and an array of 4 throws here; a null array passes and leaves
        // the record empty.
        if (this.data != null && this.data.length != model.getAttribuutCount()) {
            throw new RuntimeException("Inventarisatie : Inventarisatie data size " + this.data.length + " does not match model size " + model.getAttribuutCount());
        }
    }

    /**
     * Get the inventory object as a dataObject
     * @return
     */
    public DataObject getDataObject() {
        // Wraps the row twice: an outer DataObject of size 1 whose only element is a DataObject
        // over this record's array.
        DataObject dataObject = new DataObject(1);
        dataObject.setDataObject(0, new DataObject(data));
        return dataObject;
    }

    /**
     * Get the inventory model
     * @return
     */
    public InventarisatieModel getInventarisatieModel() {
        return model;
    }

    /**
     * Test whether this object is empty
     * @return
     */
    public boolean isEmpty() {
        return data == null || data.length == 0;
    }

    /**
     * Get a field.
     *
     * @param index
     * @return
     */
    public Object getField(int index) {
        // Valid indexes run from 0 to data.length - 1; for a 3-value row, index 3 or -1 is logged
        // and gives null.
        if (data == null || index < 0 || index > data.length - 1) {
            Message.printError("Inventarisatie", new IllegalArgumentException("Inventarisatie : Er is geen field voor index : " + index), "Inventarisatie : Er is geen veld voor attribuut : " + index);
            return null;
        }
        if (index >= 0) {
            return data[index];
        } else {
            Message.printError("Inventarisatie", "Inventarisatie : Er is geen veld voor attribuut : " + index);
        }
        return null;
    }

    /**
     * Get a field by name.
     *
     * @param attribuutName
     * @return
     */
    public Object getField(String attribuutName) {
        if (data == null) {
            Message.printError("Inventarisatie", new IllegalArgumentException("Inventarisatie : Er is geen inventarisatie data"), "Inventarisatie : Er is geen inventarisatie data");
            return null;
        }
        // An unknown name gives -1, which is logged and returns null.
        int index = model.indexOf(attribuutName);
        if (index >= 0) {
            return data[index];
        } else {
            Message.printError("Inventarisatie", "Inventarisatie : Er is geen veld voor attribuut : " + attribuutName);
        }
        return null;
    }

    /**
     * Set a field.
     *
     * @param field
     * @param value
     */
    public void setField(Object field, Object value) {
        // The field must be a String name, or the cast throws; an unknown name becomes -1, which
        // the three-argument setter logs and ignores.
        setField(model.indexOf((String) field), value, true);
    }

    /**
     * Set a field.
     *
     * @param field
     * @param value
     */
    public void setField(int field, Object value) {
        setField(field, value, true);
    }

    /**
     * Set a field.
     *
     * @param field
     * @param value
     * @param modifyModel
     */
    public void setField(int field, Object value, boolean modifyModel) {
        // Missing data or an index outside 0 to data.length - 1 is logged and the value is
        // dropped.
        if (data == null || field < 0 || field > data.length - 1) {
            Message.printError("Inventarisatie",
                    new IllegalArgumentException("Inventarisatie : Er is geen veld voor attribuut : " + field),
                    "Inventarisatie : Er is geen veld voor attribuut : " + field);
            return;
        }
        data[field] = value;
    }

    /**
     * Get the String representation
     * @return
     */
    @Override
    public String toString() {
        // Joins each value with its model title, e.g. "[Naam=Eik][Hoogte=12]"; the constructor's
        // length check keeps the titles in range when the data was given.
        if (this.isEmpty()) {
            return "De inventarisatie data is NULL or EMPTY";
        }
        String inventarisatieDataToString = "";
        InventarisatieModel model = this.getInventarisatieModel();
        for (int index = 0; index < data.length; index++) {
            inventarisatieDataToString += "[" + model.getAttribuutTitel(index)
                    + "=" + data[index] + "]";
        }
        return inventarisatieDataToString;
    }
}
