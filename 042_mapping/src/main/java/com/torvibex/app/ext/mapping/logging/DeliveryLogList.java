/*
 * Keeps an ordered, mutable list of DeliveryLogObject entries and exposes it as a single
 * list-valued property of the I_DataObject protocol. Entries are appended one at a time, replaced
 * as a whole, removed by index strings, and rendered as a table. The headers come from the first
 * entry, and the rows come from every entry in reverse insertion order. delete and
 * setPropertyValue swap in a new list object, so a reference to the public field taken earlier
 * stops tracking this instance.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DeliveryLogList implements I_DataObject {
    public List<DeliveryLogObject> deliveryObjects;

    /**
     * The last argument is true only here, on the property whose value travels as an array through
     * setObjects and getObjects.
     */
    private static final DataPropertyDefinition deliveryObjectProperty = new DataPropertyDefinition("delivery_object", "del_o", DeliveryLogObject.class.getCanonicalName(), true);
    private static final DataPropertyDefinition[] properties = {
        deliveryObjectProperty
    };

    public DeliveryLogList(I_DataObjectInitializer init) throws Exception {
        init.setPropertyValues(this);
    }

    /**
     * The array's elements are copied into a fresh list, so later writes to the array do not reach
     * this object.
     */
    public DeliveryLogList(DeliveryLogObject[] deliveryObjects) {
        this.deliveryObjects = new ArrayList<DeliveryLogObject>();
        setDeliveryObjects(deliveryObjects);
    }

    public DeliveryLogList() {
        this.deliveryObjects = new ArrayList<DeliveryLogObject>();
    }

    /**
     * Copies one level deep: each entry is rebuilt with the DeliveryLogObject copy constructor,
     * though those copies still share their InfoLogObject.
     */
    public DeliveryLogList(DeliveryLogList source) {
        this.deliveryObjects = new ArrayList<DeliveryLogObject>(source.deliveryObjects.size());

        for (DeliveryLogObject logObject : source.deliveryObjects) {
            this.deliveryObjects.add(new DeliveryLogObject(logObject));
        }
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (property == deliveryObjectProperty) {
            // List.toArray hands the setter a new Object array, so the setter cannot change this
            // list through it.
            valueSetter.setObjects(deliveryObjects.toArray());
        }else {
           throw new PropertyNotFoundException(property);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == deliveryObjectProperty) {
            // The whole list is replaced by the one Types.getTypedList builds; the existing list
            // is not refilled.
            deliveryObjects = com.torvibex.tool.Types.getTypedList(valueGetter.getObjects(), new DeliveryLogObject[0]);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final DeliveryLogObject[] getDeliveryObjects() {
        return deliveryObjects.toArray(new DeliveryLogObject[0]);
    }

    public final int size() {
        return getDeliveryObjects().length;
    }

    public final void clear(){
        deliveryObjects.clear();
    }

    /**
     * Each string in deleteFeatures is a zero-based decimal index, matched by string equality
     * against the original positions. For example, four entries with ["1","3"] keep entries 0 and
     * 2. Strings such as "7" or "01" never match, and duplicates do nothing.
     */
    public final void delete(ArrayList<String> deleteFeatures){
        ArrayList<DeliveryLogObject> remaining = new ArrayList<DeliveryLogObject>();
        for (int i=0; i<size(); i++) {
            if (!deleteFeatures.contains("" + i)) {
                remaining.add(deliveryObjects.get(i));
            }
        }
        deliveryObjects = remaining;
    }

    /**
     * Clears the current list in place and refills it, so holders of the same list object see the
     * new contents. The null branch covers an instance built through the initializer constructor
     * whose property was never set.
     */
    public final void setDeliveryObjects(DeliveryLogObject[] deliveryObjects) {
        if (deliveryObjects == null) {
            throw new RuntimeException("The list of delivery objects cannot be null.");
        } else {
            if (this.deliveryObjects == null) {
                this.deliveryObjects = new ArrayList<DeliveryLogObject>();
            } else {
                this.deliveryObjects.clear();
            }
            this.deliveryObjects.addAll(Arrays.asList(deliveryObjects));
        }
    }

    /**
     * Appends at the end, so getObjects shows this entry as its first row.
     */
    public final void setDeliveryObject( DeliveryLogObject deliveryObject) {
        if (deliveryObject == null) {
            throw new RuntimeException("The delivery object cannot be null.");
        } else {
            if (this.deliveryObjects == null) {
                this.deliveryObjects = new ArrayList<DeliveryLogObject>();
            }
            this.deliveryObjects.add(deliveryObject);
        }
    }

    /**
     * Only the first entry supplies the column headers; an empty list gives an empty array.
     */
    public final String[] getHeaders() {
        if (size() == 0) {
            return new String[0];
        } else {
            return deliveryObjects.get(0).getHeaders();
        }
    }

    /**
     * Iterates from the last entry back to the first, so entries added as A, B, C come out as rows
     * C, B, A.
     */
    public final ArrayList<String[]> getObjects() {
        if (size() == 0) {
            return new ArrayList<String[]>();
        } else {
            ArrayList<String[]> objects = new ArrayList<String[]>();

            for (int i=deliveryObjects.size()-1; i>=0; i--) {
                objects.add(deliveryObjects.get(i).getObjects());
            }

            return objects;
        }
    }
}
