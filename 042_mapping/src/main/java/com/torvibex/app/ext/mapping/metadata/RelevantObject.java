package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Holds volume, volume size and files as plain strings, and no unit or number format is enforced
 * here.
 */
public final class RelevantObject implements I_DataObject
{
    // Property definitions
    private final static DataPropertyDefinition VOLUME_DEFINITION = new DataPropertyDefinition("Volume", "vol", "9", false);
    private final static DataPropertyDefinition VOLUME_SIZE_DEFINITION = new DataPropertyDefinition("VolumeSize", "vos", "9", false);
    private final static DataPropertyDefinition FILES_DEFINITION = new DataPropertyDefinition("Files", "fil", "9", false);
    /**
     * Array order is the order getPropertyDefinitions exposes. A new entry also needs a branch in
     * both the get and set methods.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[] 
                    { 
                    VOLUME_DEFINITION, VOLUME_SIZE_DEFINITION, FILES_DEFINITION 
                    };

    // Property fields.
    /*! The volume (disk). */
    private String volume;
    /*! The volume size (disk)*/
    private String volumeSize;
    /*! The files (of the disk)*/
    private String files;


    /** Creates a relevant object with empty fields. */
    public RelevantObject()
    {
        // All fields start as empty strings, so the getters return non-null until null is stored
        // through a setter or setPropertyValue.
        this.volume = "";
        this.volumeSize = "";
        this.files = "";
    }

    /** Creates a relevant object from an initializer.\n
     * @param initializer : initializer to use to create this relevant object
     * @throws : if initialization fails
     */
    public RelevantObject(I_DataObjectInitializer initializer) throws Exception
    {
        // Does not run the no-argument constructor, so fields the initializer leaves unset stay
        // null instead of empty.
        initializer.setPropertyValues(this);
    }

    /** Gets the property definitions.\n
     * @return : property definition
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /** Gets a property value.\n
     * @param dataPropertyDefinition : property definition to get
     * @param dataSetter : in which to set the property (the setter)
     * @exception PropertyNotFoundException if the property is unknown.
     */
    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter dataSetter) throws PropertyNotFoundException
    {
        // Definitions are compared by reference, and any other instance throws
        // PropertyNotFoundException.
        if (dataPropertyDefinition == VOLUME_DEFINITION)
            dataSetter.setString(this.volume);
        else if (dataPropertyDefinition == VOLUME_SIZE_DEFINITION)
            dataSetter.setString(this.volumeSize);
        else if (dataPropertyDefinition == FILES_DEFINITION)
            dataSetter.setString(this.files);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    /** Sets a property value.\n
     * @param dataPropertyDefinition : property definition to set
     * @param dataGetter : to get the property value (the getter)
     * @throws PropertyNotFoundException if the property is unknown.
     * @throws InvalidPropertyValueException if the property value is not valid or if the value cannot be parsed.
     */
    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter dataGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // Stores getString results as they come, null included.
        if (dataPropertyDefinition == VOLUME_DEFINITION)
            this.volume = dataGetter.getString();
        else if (dataPropertyDefinition == VOLUME_SIZE_DEFINITION)
            this.volumeSize = dataGetter.getString();
        else if (dataPropertyDefinition == FILES_DEFINITION)
            this.files = dataGetter.getString();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    /** Gets the volume.\n
     * @return : volume
     */
    public final String getVolume()
    {
        return volume;
    }
    /** Sets the volume.\n
     * @param volume : volume
     */
    public final void setVolume(String volume)
    {
        this.volume = volume;
    }

    /** Gets the volume size.\n
     * @return : volume size
     */
    public final String getVolumeSize()
    {
        return volumeSize;
    }
    /** Sets the volume size.\n
     * @param volumeSize : volume size
     */
    public final void setVolumeSize(String volumeSize)
    {
        this.volumeSize = volumeSize;
    }

    /** Gets the files.\n
     * @return : files
     */
    public final String getFiles()
    {
        return files;
    }
    /** Sets the files.\n
     * @param files : files
     */
    public final void setFiles(String files)
    {
        this.files = files;
    }
}
