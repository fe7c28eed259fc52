/*
 * Holds one consolidated log entry, made of an InfoLogObject built from a mapping string plus a
 * run path. Both values are read and written through the I_DataObject property protocol, so an
 * initializer can fill the object and a setter can read it back. getHeaders and getObjects build a
 * header row and a value row for display. Each row starts with one column of its own, then appends
 * whatever the InfoLogObject returns, so the two arrays line up position by position.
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

import java.io.File;
import java.util.ArrayList;

public final class ConsolidatedLogObject implements I_DataObject {
    private InfoLogObject info;
    private String run;

    /**
     * getPropertyValue and setPropertyValue compare property definitions by reference, so only
     * these static instances are recognised. Any other DataPropertyDefinition, even one with the
     * same name, raises PropertyNotFoundException.
     */
    private static final DataPropertyDefinition infoProperty = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
    private static final DataPropertyDefinition runProperty = new DataPropertyDefinition("run", "run", "9", false);
    private static final DataPropertyDefinition[] properties = {
        infoProperty,
        runProperty
    };

    /**
     * Both fields stay unassigned until init.setPropertyValues calls back into setPropertyValue
     * for each property it supplies.
     */
    public ConsolidatedLogObject(I_DataObjectInitializer init) throws Exception {
        init.setPropertyValues(this);
    }

    /**
     * The mapping string goes only into the new InfoLogObject; this class keeps no copy of it.
     */
    public ConsolidatedLogObject(String mapping, String run) {
        this.info = new InfoLogObject(mapping);
        this.run = run;
    }

    /**
     * Shallow copy: the new object shares the same InfoLogObject instance as source instead of
     * building its own.
     */
    public ConsolidatedLogObject(ConsolidatedLogObject source) {
        this.info = source.info;
        this.run = source.run;
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (property == infoProperty) {
            valueSetter.setObject(info);
        } else if (property == runProperty) {
            valueSetter.setString(run);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == infoProperty) {
            this.info = (InfoLogObject) valueGetter.getObject();
        } else if (property == runProperty) {
            this.run = valueGetter.getString();
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final InfoLogObject getInfo() {
        return info;
    }

    public final String getRun() {
        return run;
    }

    /**
     * "Consolidated From" sits at index 0 and the info headers are shifted one position right, the
     * same layout getObjects builds.
     */
    public final String[] getHeaders() {
        ArrayList<String> headers = new ArrayList<String>();
        headers.add("Consolidated From");

        String[] superTypeHeader = info.getHeaders();
        for (int h=0; h<superTypeHeader.length; h++) {
            headers.add(superTypeHeader[h]);
        }

        return headers.toArray(new String[0]);
    }

    /**
     * The first value is the name of the directory that contains run; for example, run
     * "/logs/run7/result.xml" gives "run7". The path therefore needs a parent directory component
     * for this cell to be built.
     */
    public final String[] getObjects() {
        ArrayList<String> objects = new ArrayList<String>();
        objects.add(new File(run).getParentFile().getName());

        String[] superTypeObjects = info.getObjects();
        for (int o=0; o<superTypeObjects.length; o++) {
            objects.add(superTypeObjects[o]);
        }

        return objects.toArray(new String[0]);
    }
}
