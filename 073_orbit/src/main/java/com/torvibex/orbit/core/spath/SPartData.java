/*
 * Serves as a temporary holder for the three raw property values of a spatial part while it is
 * being read back: the coordinate model, one type byte per segment and the flattened coordinate
 * array. An initializer fills it through setPropertyValue. SPart.newDataObject then reads it
 * through the package-private getters and turns the bytes and coordinates into segments. Its
 * property definitions repeat SPart's names and keys, so data written from an SPart can be read
 * back here.
 */
package com.torvibex.orbit.core.spath;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/** Temporary container for {@link SPart} construction */
final class SPartData implements I_DataObject {

    // *************************************************************************************************************************************
    // Formal
    // *************************************************************************************************************************************

    private static final DataPropertyDefinition modelProperty = new DataPropertyDefinition("Model", "m", CoordinateModel.class.getName(), false);
    private static final DataPropertyDefinition typeProperty = new DataPropertyDefinition("Type", "t", "2", true);
    private static final DataPropertyDefinition coordinateProperty = new DataPropertyDefinition("Coordinate", "c", Coordinate.class.getName(), true);
    private static final DataPropertyDefinition properties[] = {modelProperty, typeProperty, coordinateProperty};

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
        // The initializer's return value is passed back unchanged.
        return initializer.setPropertyValues(new SPartData());
    }

    public final DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, properties, null, null);
    }

    public final void getPropertyValue(DataPropertyDefinition prop, I_PropertyValueSetter setter) throws PropertyNotFoundException {
        if (prop == modelProperty) setter.setObject(coordinateModel);
        else if (prop == typeProperty) setter.setBytes(bytes);
        else if (prop == coordinateProperty) setter.setObjects(coordinates);
        else throw new PropertyNotFoundException(prop);
    }

    public final void setPropertyValue(DataPropertyDefinition prop, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
        // An unknown property throws PropertyNotFoundException, and the model value is cast, so a
        // value of another type throws ClassCastException.
        if (prop == modelProperty) coordinateModel = (CoordinateModel) getter.getObject();
        else if (prop == typeProperty) bytes = getter.getBytes();
        else if (prop == coordinateProperty) coordinates = Types.getTypedArray(getter.getObjects(), new Coordinate[getter.getCount()]);
        else throw new PropertyNotFoundException(prop);
    }

    // *************************************************************************************************************************************
    // Fields
    // *************************************************************************************************************************************

    private CoordinateModel coordinateModel;
    /**
     * Each field stays null until its property is set; SPart.newDataObject reads the lengths of
     * both arrays, so both must have been set.
     */
    private byte[] bytes;
    private Coordinate[] coordinates;

    // *************************************************************************************************************************************
    // Getter
    // *************************************************************************************************************************************

    final CoordinateModel getCoordinateModel() {
        return coordinateModel;
    }

    final byte[] getBytes() {
        return bytes;
    }

    final Coordinate[] getCoordinates() {
        return coordinates;
    }
}
