/*
 * Holds a list of OpenLogObject entries and exposes it through the data-object property interface
 * under one property, so an initializer can fill it and the property machinery can read it back.
 * It also supplies table data: getHeaders takes the column names from the first entry, and
 * getObjects returns each entry's row array with the last entry first. delete removes entries
 * whose positions appear as decimal strings in the given list.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.Types;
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

public final class OpenLogList implements I_DataObject {
    /**
     * getPropertyValue and setPropertyValue compare against this static instance by identity, so
     * only this exact definition object is recognised.
     */
    private static final DataPropertyDefinition openObjectDefinition = new DataPropertyDefinition("open_object", "open_o", OpenLogObject.class.getCanonicalName(), true);
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]{openObjectDefinition};
    public List<OpenLogObject> openObjects;

    /**
     * Builds each entry of the new list with new OpenLogObject(entry), so the two lists never
     * share the same list object.
     */
    public OpenLogList(OpenLogList openLogList) {
        openObjects = new ArrayList(openLogList.openObjects.size());
        for (OpenLogObject openLogObject : openLogList.openObjects) {
            openObjects.add(new OpenLogObject(openLogObject));
        }
    }

    public OpenLogList() {
        openObjects = new ArrayList();
    }

    public OpenLogList(OpenLogObject[] openLogObject) {
        openObjects = new ArrayList();
        setOpenObjects(openLogObject);
    }

    /**
     * The list stays null until the initializer sets the property through setPropertyValue.
     */
    public OpenLogList(I_DataObjectInitializer initializer)
       throws Exception {
        initializer.setPropertyValues(this);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition def, I_PropertyValueSetter setter)
       throws PropertyNotFoundException {
        if (def == openObjectDefinition) {
            setter.setObjects(openObjects.toArray());
        }
        else {
            throw new PropertyNotFoundException(def);
        }
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition def, I_PropertyValueGetter getter)
       throws PropertyNotFoundException, InvalidPropertyValueException {
        if (def == openObjectDefinition) {
            // Replaces the whole list with the typed list built from the getter's objects.
            openObjects = Types.getTypedList(getter.getObjects(), new OpenLogObject[] {});
        }
        else {
            throw new PropertyNotFoundException(def);
        }
    }

    public final OpenLogObject[] getOpenObjects(){
        return openObjects.toArray(new OpenLogObject[]{});
    }
    
    public final int size(){
        // Builds a new array on each call to count the entries.
        return getOpenObjects().length;
    }
    
    public final void clear(){
        this.openObjects.clear();
    }
    
    /**
     * Keeps each entry whose position, written as a decimal string, is not in indexes. For
     * example, indexes ["1","4"] on 5 entries keeps positions 0, 2 and 3. Indexes out of range or
     * given twice change nothing further.
     */
    public final void delete(ArrayList<String> indexes){
        ArrayList<OpenLogObject> os = new ArrayList();
        for (int i=0;i<size();i++){
            String index = ""+i;
            if (!indexes.contains(index))os.add(openObjects.get(i));
        }
        this.openObjects = os;
    }
    
    /**
     * Rejects null and replaces the current content with the given entries in array order.
     */
    public final void setOpenObjects(OpenLogObject[] openLogObject){
        if (openLogObject==null){
            throw new RuntimeException("The list of open objects cannot be null.");
        }
        else if (this.openObjects == null) this.openObjects = new ArrayList();
        else this.openObjects.clear();
        this.openObjects.addAll(Arrays.asList(openLogObject));
    }

    /**
     * Appends one entry at the end, which getObjects then returns first.
     */
    public final void setOpenObject(OpenLogObject openObject){
        if (openObject==null){
            throw new RuntimeException("The open object cannot be null.");
        }
        else if (this.openObjects == null) this.openObjects = new ArrayList();
        this.openObjects.add(openObject);
    }
    
    public final String[] getHeaders(){
        if (size()==0) return new String[]{};
        else return openObjects.get(0).getHeaders();
    }

    public final ArrayList<String[]> getObjects(){
        if (size()==0) return new ArrayList<String[]>();
        else {
            ArrayList<String[]> os = new ArrayList();
            // Walks from the end, so the last entry added becomes row 0 of the table.
            for (int i=openObjects.size()-1;i>=0;i--){
                os.add(openObjects.get(i).getObjects());
            }
            return os;
        }
    }

}
