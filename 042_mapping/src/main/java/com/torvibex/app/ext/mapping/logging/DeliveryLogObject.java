/*
 * Represents one delivery log entry: an InfoLogObject built from the mapping string, a delivery
 * string, and a run structure string. All three are read and written through the I_DataObject
 * property protocol. getHeaders and getObjects return matching arrays whose first position is the
 * run structure column, followed by whatever the InfoLogObject supplies. The delivery value is
 * stored and exposed as a property but never appears in either array.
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

public final class DeliveryLogObject implements I_DataObject {
    private InfoLogObject info;
    private String delivery;
    private String runStructure;

    /**
     * getPropertyValue and setPropertyValue compare these definitions by reference, so only these
     * exact static instances are accepted; anything else throws PropertyNotFoundException.
     */
    private static final DataPropertyDefinition infoProperty = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
    private static final DataPropertyDefinition deliveryProperty = new DataPropertyDefinition("delivery", "del", "9", false);
    private static final DataPropertyDefinition runStructureProperty = new DataPropertyDefinition("run_structure", "run", "9", false);
    private static final DataPropertyDefinition[] properties = {
        infoProperty,
        deliveryProperty,
        runStructureProperty
    };

    /**
     * The fields keep their default values until the initializer calls setPropertyValue for each
     * property it has a value for.
     */
    public DeliveryLogObject(I_DataObjectInitializer init) throws Exception {
        init.setPropertyValues(this);
    }

    public DeliveryLogObject(String mapping, String delivery, String runStructure) {
        this.info = new InfoLogObject(mapping);
        this.delivery = delivery;
        this.runStructure = runStructure;

        // A null run structure is replaced with an empty string so that the first cell from
        // getObjects is never null on this path. Values set later through setPropertyValue are
        // stored as given.
        if (this.runStructure == null) {
            this.runStructure = "";
        }
    }

    /**
     * Copies field references only, so the copy and source share one InfoLogObject.
     */
    public DeliveryLogObject(DeliveryLogObject source) {
        this.info = source.info;
        this.delivery = source.delivery;
        this.runStructure = source.runStructure;
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (property == infoProperty) {
            valueSetter.setObject(info);
        } else if (property == deliveryProperty) {
            valueSetter.setString(delivery);
        } else if (property == runStructureProperty) {
            valueSetter.setString(runStructure);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == infoProperty) {
            // The cast assumes the initializer supplies an InfoLogObject for this property; any
            // other type fails here with a ClassCastException.
            this.info = (InfoLogObject) valueGetter.getObject();
        } else if (property == deliveryProperty) {
            this.delivery = valueGetter.getString();
        } else if (property == runStructureProperty) {
            this.runStructure = valueGetter.getString();
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final InfoLogObject getInfo() {
        return info;
    }

    public final String getDelivery() {
        return delivery;
    }

    public final String getRunStructure() {
        return runStructure;
    }

    /**
     * "Run Structure" is put at index 0 and the info headers are shifted one position right, the
     * same layout getObjects builds.
     */
    public final String[] getHeaders() {
        ArrayList<String> headers = new ArrayList<String>();
        headers.add("Run Structure");

        String[] superTypeHeader = info.getHeaders();
        for (int h=0; h<superTypeHeader.length; h++) {
            headers.add(superTypeHeader[h]);
        }

        return headers.toArray(new String[0]);
    }

    /**
     * Index 0 holds runStructure as stored, which may be an empty string; the info values follow
     * in their own order.
     */
    public final String[] getObjects() {
        ArrayList<String> objects = new ArrayList<String>();
        objects.add(runStructure);

        String[] superTypeObjects = info.getObjects();
        for (int o=0; o<superTypeObjects.length; o++) {
            objects.add(superTypeObjects[o]);
        }

        return objects.toArray(new String[0]);
    }
}
