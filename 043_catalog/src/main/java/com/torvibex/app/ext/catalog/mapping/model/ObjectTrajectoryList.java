/*
 * Data object that holds a list of CRS spatial objects and exposes it to the data object framework
 * through one property. An instance is either built empty and filled with addObjectTrajectory, or
 * restored by an initializer that writes the property through setPropertyValue. getPropertyValue
 * and getCrsSpatialObjects both hand the list out as an array.
 */
package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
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
import java.util.List;

public final class ObjectTrajectoryList implements I_DataObject {


    /**
     * The property is matched by identity in the getter and the setter, so only this exact
     * definition instance is accepted.
     */
    private static final DataPropertyDefinition crsSpatialObjectProperty = new DataPropertyDefinition(
            "CrsSpatialObject", "cso",
            CRSSpatialObject.class.getCanonicalName(),
            true);


    private static final DataPropertyDefinition[] propertyDefinitions = {
            crsSpatialObjectProperty
    };

    /**
     * setPropertyValue replaces this list as a whole, so other holders of the old list do not see
     * restored values.
     */
    public List<CRSSpatialObject> crsSpatialObjects;

    public ObjectTrajectoryList(){
        crsSpatialObjects = new ArrayList<CRSSpatialObject>();
    }

    public void addObjectTrajectory(CRSSpatialObject crsSpatialObject){
        crsSpatialObjects.add(crsSpatialObject);
    }


    /**
     * This constructor assigns the list only if the initializer calls setPropertyValue.
     */
    public ObjectTrajectoryList(I_DataObjectInitializer initializer) throws Exception {
        initializer.setPropertyValues(this);
    }

    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        // Builds a new definition list on each call around the single shared property.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter valueSetter) throws PropertyNotFoundException {
        if (dataPropertyDefinition == crsSpatialObjectProperty) {
            // Writes the objects out as a new array, in list order.
            valueSetter.setObjects(crsSpatialObjects.toArray());
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
        if (dataPropertyDefinition == crsSpatialObjectProperty) {
            // Builds a typed list from the getter's objects, with the empty array supplying the
            // element type.
            crsSpatialObjects = Types.getTypedList(valueGetter.getObjects(), new CRSSpatialObject[0]);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }


    public CRSSpatialObject[]  getCrsSpatialObjects(){
        // Returns a new array, so callers can't change the held list through it.
        return crsSpatialObjects.toArray(new CRSSpatialObject[0]);
    }
}
