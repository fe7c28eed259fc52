/*
 * Keeps an ordered, mutable list of ExportLogObject entries and exposes it as a single list-valued
 * property of the I_DataObject protocol. Entries can be appended, replaced as a whole, removed by
 * index strings, or rendered as a table. The headers come from the first entry, and the rows come
 * from all entries, newest first. delete and setPropertyValue assign a new list object, so anyone
 * still holding the previous public field value no longer sees this instance's entries.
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

public final class ExportLogList implements I_DataObject {
    public List<ExportLogObject> exportObjects;

    /**
     * true is passed only on this property, whose value moves as an array through setObjects and
     * getObjects.
     */
    private static final DataPropertyDefinition exportObjectProperty = new DataPropertyDefinition("export_object", "exp_o", ExportLogObject.class.getCanonicalName(), true);
    private static final DataPropertyDefinition[] properties = {
        exportObjectProperty
    };

    public ExportLogList(I_DataObjectInitializer init) throws Exception {
        init.setPropertyValues(this);
    }

    /**
     * The array's elements are copied into a new list, so later writes to the array leave this
     * object unchanged.
     */
    public ExportLogList(ExportLogObject[] exportObjects) {
        this.exportObjects = new ArrayList<ExportLogObject>();
        setExportObjects(exportObjects);
    }

    public ExportLogList() {
        this.exportObjects = new ArrayList<ExportLogObject>();
    }

    /**
     * Each entry is rebuilt through the ExportLogObject copy constructor, but those copies still
     * share their InfoLogObject with the originals.
     */
    public ExportLogList(ExportLogList source) {
        this.exportObjects = new ArrayList<ExportLogObject>(source.exportObjects.size());

        for (ExportLogObject logObject : source.exportObjects) {
            this.exportObjects.add(new ExportLogObject(logObject));
        }
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (property == exportObjectProperty) {
            valueSetter.setObjects(exportObjects.toArray());
        }else {
           throw new PropertyNotFoundException(property);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == exportObjectProperty) {
            // The field is replaced by the list Types.getTypedList returns instead of being
            // refilled.
            exportObjects = com.torvibex.tool.Types.getTypedList(valueGetter.getObjects(), new ExportLogObject[0]);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final ExportLogObject[] getExportObjects() {
        return exportObjects.toArray(new ExportLogObject[0]);
    }

    public final int size() {
        return getExportObjects().length;
    }

    public final void clear(){
        exportObjects.clear();
    }

    /**
     * The strings in deleteFeatures are zero-based decimal indexes compared by string equality
     * with the original positions. For example, five entries with ["0","4"] keep entries 1, 2 and
     * 3. Values like "9" or " 2" match nothing, and duplicates have no extra effect.
     */
    public final void delete(ArrayList<String> deleteFeatures){
        ArrayList<ExportLogObject> remaining = new ArrayList<ExportLogObject>();
        for (int i=0; i<size(); i++) {
            if (!deleteFeatures.contains("" + i)) {
                remaining.add(exportObjects.get(i));
            }
        }
        exportObjects = remaining;
    }

    /**
     * Clears the existing list in place and copies the array's elements in. The null branch serves
     * an instance made by the initializer constructor that never received this property.
     */
    public final void setExportObjects(ExportLogObject[] exportObjects) {
        if (exportObjects == null) {
            throw new RuntimeException("The list of export objects cannot be null.");
        } else {
            if (this.exportObjects == null) {
                this.exportObjects = new ArrayList<ExportLogObject>();
            } else {
                this.exportObjects.clear();
            }
            this.exportObjects.addAll(Arrays.asList(exportObjects));
        }
    }

    /**
     * Adds at the end of the list, which getObjects then returns as its first row.
     */
    public final void setExportObject( ExportLogObject exportObject) {
        if (exportObject == null) {
            throw new RuntimeException("The export object cannot be null.");
        } else {
            if (this.exportObjects == null) {
                this.exportObjects = new ArrayList<ExportLogObject>();
            }
            this.exportObjects.add(exportObject);
        }
    }

    /**
     * An ExportLogObject's header count depends on which of its run paths are non-empty, so the
     * headers returned here reflect the first entry's paths.
     */
    public final String[] getHeaders() {
        if (size() == 0) {
            return new String[0];
        } else {
            return exportObjects.get(0).getHeaders();
        }
    }

    /**
     * Walks from the last index down to 0; for example, entries added as A, B, C give rows C, B,
     * A.
     */
    public final ArrayList<String[]> getObjects() {
        if (size() == 0) {
            return new ArrayList<String[]>();
        } else {
            ArrayList<String[]> objects = new ArrayList<String[]>();

            for (int i=exportObjects.size()-1; i>=0; i--) {
                objects.add(exportObjects.get(i).getObjects());
            }

            return objects;
        }
    }
}
