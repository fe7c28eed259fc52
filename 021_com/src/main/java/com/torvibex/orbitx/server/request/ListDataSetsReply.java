/*
 * Carries a data-set listing as three arrays (descriptions, permissions and spatial type ints)
 * that a data-object framework reads and fills by property. getPropertyValue hands each array
 * whole to the setter callback. setPropertyValue rebuilds each one from the getter callback. The
 * public getters return the very arrays the fields hold. Nothing here checks that the three arrays
 * have the same length.
 */
package com.torvibex.orbitx.server.request;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ListDataSetsReply extends ServerReply {

    private static final DataPropertyDefinition DESCRIPTION =
            new DataPropertyDefinition("Description", "d", DataSetDescription.class.getName(), true);
    private static final DataPropertyDefinition PERMISSIONS =
            new DataPropertyDefinition("Permissions", "p", DataSetPermissions.class.getName(), true);
    private static final DataPropertyDefinition SPATIAL_TYPE =
            new DataPropertyDefinition("SpatialType", "s", "4", true);
    /**
     * Every definition here has true as its last argument, and each of these values is passed as
     * an array (setObjects or setInts) rather than as a single value.
     */
    private static final DataPropertyDefinition[] PROPERTIES = {DESCRIPTION, PERMISSIONS, SPATIAL_TYPE};

    private DataSetDescription[] descriptions;
    private DataSetPermissions[] permissions;
    private int[] spatialTypes;

    public ListDataSetsReply(DataSetDescription[] dataSetDescriptions, DataSetPermissions[] dataSetPermissions, int[] spatialTypes) {
        this.descriptions = dataSetDescriptions;
        this.permissions = dataSetPermissions;
        this.spatialTypes = spatialTypes;
    }

    /**
     * Any array the initializer does not set stays null, and the matching getter then returns
     * null.
     */
    public ListDataSetsReply(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
    }

    /**
     * Dispatch is by reference against the three static definitions. Any other definition object,
     * even an equal copy, falls through to PropertyNotFoundException.
     */
    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter i_propertyValueSetter) throws PropertyNotFoundException {
        if (dataPropertyDefinition == DESCRIPTION) {
            i_propertyValueSetter.setObjects(descriptions);
        } else if (dataPropertyDefinition == PERMISSIONS) {
            i_propertyValueSetter.setObjects(permissions);
        } else if (dataPropertyDefinition == SPATIAL_TYPE){
            i_propertyValueSetter.setInts(spatialTypes);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter i_propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == DESCRIPTION) {
            // getObjects yields untyped objects, so they are placed into a new DataSetDescription
            // array sized by getCount, which gives the field its declared element type.
            descriptions = Types.getTypedArray(i_propertyValueGetter.getObjects(), new DataSetDescription[i_propertyValueGetter.getCount()]);
        } else if (dataPropertyDefinition == PERMISSIONS) {
            permissions = Types.getTypedArray(i_propertyValueGetter.getObjects(), new DataSetPermissions[i_propertyValueGetter.getCount()]);
        } else if (dataPropertyDefinition == SPATIAL_TYPE){
            // Ints arrive already typed, so no conversion step is needed here.
            spatialTypes = i_propertyValueGetter.getInts();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Returns the field itself, so changes the caller makes to the array are seen by later
     * getPropertyValue calls.
     */
    public final DataSetDescription[] getDescriptions() {
        return this.descriptions;
    }

    public final DataSetPermissions[] getPermissions() {
        return this.permissions;
    }

    public final int[] getSpatialTypes() {
        return this.spatialTypes;
    }

}
