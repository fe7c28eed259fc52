/*
 * Represents one export log entry: an InfoLogObject built from the mapping string plus a source
 * and a target run path. All three are read and written through the I_DataObject property
 * protocol. getHeaders and getObjects build matching arrays. Each array begins with up to two run
 * columns, one for each non-empty path, followed by the columns the InfoLogObject supplies.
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

public final class ExportLogObject implements I_DataObject {
    private InfoLogObject info;
    private String runFrom;
    private String runTo;

    /**
     * Property dispatch below compares by reference, so only these static instances are
     * recognised; others throw PropertyNotFoundException.
     */
    private static final DataPropertyDefinition infoProperty = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
    private static final DataPropertyDefinition runFromProperty = new DataPropertyDefinition("run_from", "rfr", "9", false);
    private static final DataPropertyDefinition runToProperty = new DataPropertyDefinition("run_to", "rto", "9", false);
    private static final DataPropertyDefinition[] properties = {
        infoProperty,
        runFromProperty,
        runToProperty
    };

    /**
     * The fields stay unset until the initializer calls setPropertyValue for each property it
     * provides.
     */
    public ExportLogObject(I_DataObjectInitializer init) throws Exception {
        init.setPropertyValues(this);
    }

    /**
     * getHeaders and getObjects call length() on both run paths, so a side that does not apply is
     * passed as an empty string rather than null.
     */
    public ExportLogObject(String mapping, String runFrom, String runTo) {
        this.info = new InfoLogObject(mapping);
        this.runFrom = runFrom;
        this.runTo = runTo;
    }

    /**
     * Copies references only; the copy and source share one InfoLogObject.
     */
    public ExportLogObject(ExportLogObject source) {
        this.info = source.info;
        this.runFrom = source.runFrom;
        this.runTo = source.runTo;
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (property == infoProperty) {
            valueSetter.setObject(info);
        } else if (property == runFromProperty) {
            valueSetter.setString(runFrom);
        } else if (property == runToProperty) {
            valueSetter.setString(runTo);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == infoProperty) {
            this.info = (InfoLogObject) valueGetter.getObject();
        } else if (property == runFromProperty) {
            this.runFrom = valueGetter.getString();
        } else if (property == runToProperty) {
            this.runTo = valueGetter.getString();
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final InfoLogObject getInfo() {
        return info;
    }

    public final String getRunFrom() {
        return runFrom;
    }

    public final String getRunTo() {
        return runTo;
    }

    /**
     * Each run column appears only when its path is non-empty, and getObjects applies the same
     * tests, so the two arrays stay aligned. For example, runFrom "" with runTo "/out/run3/a.xml"
     * gives headers ["Exported To", ...] and values ["run3", ...].
     */
    public final String[] getHeaders() {
        ArrayList<String> headers = new ArrayList<String>();
        if (runFrom.length() > 0) {
            headers.add("Exported From");
        }
        if (runTo.length() > 0) {
            headers.add("Exported To");
        }

        String[] superTypeHeader = info.getHeaders();
        for (int h=0; h<superTypeHeader.length; h++) {
            headers.add(superTypeHeader[h]);
        }

        return headers.toArray(new String[0]);
    }

    /**
     * Each non-empty path contributes the name of its parent directory, so such a path needs a
     * parent component.
     */
    public final String[] getObjects() {
        ArrayList<String> objects = new ArrayList<String>();
        if (runFrom.length() > 0) {
            objects.add(new File(runFrom).getParentFile().getName());
        }
        if (runTo.length() > 0) {
            objects.add(new File(runTo).getParentFile().getName());
        }

        String[] superTypeObjects = info.getObjects();
        for (int o=0; o<superTypeObjects.length; o++) {
            objects.add(superTypeObjects[o]);
        }

        return objects.toArray(new String[0]);
    }
}
