/*
 * Stores one table record as an attribute model plus a positional array of values, where the value
 * at index i belongs to attribute i of the model. The DataObject constructor and getDataObject use
 * the same two-slot layout: slot 0 holds the model and slot 1 holds the values, so a record
 * written by one can be read back by the other. Field access by name goes through the model's
 * indexOf and then uses the same index checks as access by position.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.edl.util.DataObject;

public class TabelAttribute {
    private AttributenModel attributes;
    private Object[] values;

    public TabelAttribute(AttributenModel attributes, Object[] values) {
        this.attributes = attributes;
        this.values = values;
    }

    /**
     * Expects slot 0 to be the serialized model and slot 1 to be a DataObject of values, each
     * copied by position into a new array.
     */
    public TabelAttribute(DataObject data) {
        attributes = new AttributenModel(data.getDataObject(0));

        DataObject valueData = data.getDataObject(1);
        values = new Object[valueData.size()];
        for (int i = 0; i < valueData.size(); i++) {
            values[i] = valueData.getObject(i);
        }
    }

    public DataObject getDataObject() {
        DataObject data = new DataObject(2);
        data.setDataObject(0, attributes.getDataObject());

        // The value count comes from the array length, so an empty array produces an empty
        // DataObject in slot 1.
        DataObject valueData = new DataObject(values.length);
        for (int i = 0; i < values.length; i++) {
            valueData.setObject(i, values[i]);
        }
        data.setDataObject(1, valueData);

        return data;
    }

    /**
     * Both a null array and a zero-length array count as empty, and toString uses this to print a
     * message instead of fields.
     */
    public boolean isEmpty() {
        if ((values == null) || (values.length == 0)) {
            return true;
        } else {
            return false;
        }
    }

    public AttributenModel getAttributenModel() {
        return attributes;
    }

    public Object getField(int index) {
        if (values == null) {
            throw new RuntimeException("TabelAttribute : Er is geen 'tabel-attribuut' data");
        }
        // The valid range is 0 to length-1; with 3 values, index 3 fails because 3 > 2.
        if ((index < 0) || (index > (values.length-1))) {
            throw new RuntimeException("TabelAttribute : Verkeerde veld index " + index + " (" + values.length + " velden)");
        }
        return values[index];
    }

    public Object getField(String fieldname) {
        if (values == null) {
            throw new RuntimeException("TabelAttribute : Er is geen 'tabel-attribuut' data");
        }
        // A negative index means the model has no attribute with this name.
        int index = attributes.indexOf(fieldname);
        if (index < 0) {
           throw new RuntimeException("TabelAttribute : Er is geen veld '" + fieldname + "'");
        }
        return values[index];
    }

    public void setField(int index, Object value) {
        this.setField(index, value, true);
    }

    public void setField(String name, Object value) {
        int index = attributes.indexOf(name);
        if (index < 0) {
           throw new RuntimeException("TabelAttribute : Er is geen veld '" + name + "'");
        }
        this.setField(index, value, true);
    }

    public void setField(int index, Object value, boolean validate) {
        if (values == null) {
            throw new RuntimeException("TabelAttribute : Er is geen 'tabel-attribuut' data");
        }
        if ((index < 0) || (index > (values.length-1))) {
            throw new RuntimeException("TabelAttribute : Verkeerde veld index " + index + " (" + values.length + " velden)");
        }
        values[index] = value;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "Het 'tabel-attribuut' data is NULL or EMPTY";
        } else {
            String s = "";
            AttributenModel model = getAttributenModel();
            // Each value is paired with the model's title at the same index, giving output such as
            // [title=value][title=value].
            for (int i = 0; i < values.length; i++) {
                String titel = model.getAttribuutTitel(i);
                s += "["+titel+"="+values[i]+"]";
            }
            return s;
        }
    }
}
