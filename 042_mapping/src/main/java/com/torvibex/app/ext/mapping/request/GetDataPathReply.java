package com.torvibex.app.ext.mapping.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This class provide path of mapping server data source directory as an
 * answer to a GetDataPathRequest
 *
 */
public final class GetDataPathReply implements I_DataObject {

    /**
     * This definition is matched by reference below, so only this static instance is recognised.
     * An equal but separate definition throws PropertyNotFoundException.
     */
    private static final DataPropertyDefinition pathDefinition =
            new DataPropertyDefinition("Path", "p",
            "9", false);
    /**
     * Adding a property needs an entry here plus a branch in both getPropertyValue and
     * setPropertyValue.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]{pathDefinition};

    /**
     * The path stays null until the constructor or setPropertyValue assigns it, and getPath then
     * returns null.
     */
    private String path;

    /**
     * This method creates an GetDataPathReply instance with specified data source path
     * parameter.
     *
     * @param path the mapping server data path
     */
    public GetDataPathReply(String path) {
        // The path is not checked, so null or empty values are stored as given.
        this.path = path;
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataObjectInitializer the data object initializer
     *
     * @throws Exception if something occurs while calling this constructor
     */
    public GetDataPathReply(I_DataObjectInitializer dataObjectInitializer)
            throws Exception {
        // On this path the path is assigned only through setPropertyValue. If the initializer does
        // not set it, it stays null.
        dataObjectInitializer.setPropertyValues(this);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @return the property definition
     */
    @Override
    public DataPropertyDefinitionList getPropertyDefinitions() {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataPropertyDefinition dataPropertyDefinition
     * @param i_PropertyValueSetter i_PropertyValueSetter
     *
     * @throws PropertyNotFoundException if the definition is not one of the
     * properties in this class
     */
    @Override
    public void getPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueSetter i_PropertyValueSetter)
            throws PropertyNotFoundException {
        if (dataPropertyDefinition == pathDefinition) {
            // A null path is handed over unchanged.
            i_PropertyValueSetter.setString(path);
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * {@link I_DataObjectInitializer See the DataObjectInitializer
     * for implementation details}
     *
     * @param dataPropertyDefinition dataPropertyDefinition
     * @param i_PropertyValueGetter i_PropertyValueGetter
     *
     * @throws PropertyNotFoundException if the definition is not one of the
     * properties in this class
     * @throws InvalidPropertyValueException if the property value is not valid
     */
    @Override
    public void setPropertyValue(DataPropertyDefinition dataPropertyDefinition,
            I_PropertyValueGetter i_PropertyValueGetter)
            throws PropertyNotFoundException,
            InvalidPropertyValueException {
        if (dataPropertyDefinition == pathDefinition) {
            // The path is replaced by whatever string the getter yields, including null.
            this.path = i_PropertyValueGetter.getString();
        } else {
            throw new PropertyNotFoundException(dataPropertyDefinition);
        }
    }

    /**
     * Get the data path
     *
     * @return the mapping server source path
     */
    public String getPath() {
        return path;
    }
}
