/*
 * Keeps an ordered, mutable list of ImportLogObject entries and exposes it as a single list-valued
 * property of the I_DataObject protocol. Entries can be appended singly, replaced in bulk, removed
 * by index strings, or turned into a table. The headers come from the first entry, and there is
 * one row per entry in reverse insertion order. delete and setPropertyValue install a new list
 * object, so a reference to the public field taken before those calls stops tracking this
 * instance.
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

public final class ImportLogList implements I_DataObject {
    public List<ImportLogObject> importObjects;

    /**
     * Only this property passes true as the last argument; its value is exchanged as an array
     * through setObjects and getObjects.
     */
    private static final DataPropertyDefinition importObjectProperty = new DataPropertyDefinition("import_object", "imp_o", ImportLogObject.class.getCanonicalName(), true);
    private static final DataPropertyDefinition[] properties = {
        importObjectProperty
    };

    public ImportLogList(I_DataObjectInitializer init) throws Exception {
        init.setPropertyValues(this);
    }

    /**
     * The elements are copied out of the array into a new list, so later changes to the array do
     * not reach this object.
     */
    public ImportLogList(ImportLogObject[] importObjects) {
        this.importObjects = new ArrayList<ImportLogObject>();
        setImportObjects(importObjects);
    }

    public ImportLogList() {
        this.importObjects = new ArrayList<ImportLogObject>();
    }

    /**
     * Each entry is rebuilt with the ImportLogObject copy constructor, so the new list holds new
     * entry objects rather than the source's.
     */
    public ImportLogList(ImportLogList source) {
        this.importObjects = new ArrayList<ImportLogObject>(source.importObjects.size());

        for (ImportLogObject logObject : source.importObjects) {
            this.importObjects.add(new ImportLogObject(logObject));
        }
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (property == importObjectProperty) {
            valueSetter.setObjects(importObjects.toArray());
        }else {
           throw new PropertyNotFoundException(property);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (property == importObjectProperty) {
            // The list Types.getTypedList returns becomes the new field value; the previous list
            // is left untouched.
            importObjects = com.torvibex.tool.Types.getTypedList(valueGetter.getObjects(), new ImportLogObject[0]);
        } else {
            throw new PropertyNotFoundException(property);
        }
    }

    public final ImportLogObject[] getImportObjects() {
        return importObjects.toArray(new ImportLogObject[0]);
    }

    public final int size() {
        return getImportObjects().length;
    }

    public final void clear(){
        importObjects.clear();
    }

    /**
     * Every string in deleteFeatures is a zero-based decimal index compared by string equality
     * with the original positions. For example, three entries with ["2"] keep entries 0 and 1. A
     * string that names no position, such as "5" or "02", removes nothing, and repeats change
     * nothing.
     */
    public final void delete(ArrayList<String> deleteFeatures){
        ArrayList<ImportLogObject> remaining = new ArrayList<ImportLogObject>();
        for (int i=0; i<size(); i++) {
            if (!deleteFeatures.contains("" + i)) {
                remaining.add(importObjects.get(i));
            }
        }
        importObjects = remaining;
    }

    /**
     * Empties the current list in place before adding the array's elements. The null branch
     * handles an instance built by the initializer constructor whose property was never supplied.
     */
    public final void setImportObjects(ImportLogObject[] importObjects) {
        if (importObjects == null) {
            throw new RuntimeException("The list of import objects cannot be null.");
        } else {
            if (this.importObjects == null) {
                this.importObjects = new ArrayList<ImportLogObject>();
            } else {
                this.importObjects.clear();
            }
            this.importObjects.addAll(Arrays.asList(importObjects));
        }
    }

    /**
     * New entries go at the end of the list, which getObjects reports as its first row.
     */
    public final void setImportObject( ImportLogObject importObject) {
        if (importObject == null) {
            throw new RuntimeException("The import object cannot be null.");
        } else {
            if (this.importObjects == null) {
                this.importObjects = new ArrayList<ImportLogObject>();
            }
            this.importObjects.add(importObject);
        }
    }

    /**
     * The first entry alone supplies the headers; an empty list returns an empty array.
     */
    public final String[] getHeaders() {
        if (size() == 0) {
            return new String[0];
        } else {
            return importObjects.get(0).getHeaders();
        }
    }

    /**
     * Rows are produced from the last entry to the first; for example, entries added as A, B, C
     * come out as C, B, A.
     */
    public final ArrayList<String[]> getObjects() {
        if (size() == 0) {
            return new ArrayList<String[]>();
        } else {
            ArrayList<String[]> objects = new ArrayList<String[]>();

            for (int i=importObjects.size()-1; i>=0; i--) {
                objects.add(importObjects.get(i).getObjects());
            }

            return objects;
        }
    }
}
