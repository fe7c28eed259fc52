package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.orbit.core.coordinate.system.util.MetaDataTypes;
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

/** 
 * This class is the list of metadata configurations and quantity informations (DataObject).
 */
public final class MetaDataConfigurationList implements I_DataObject
{
    // Property definitions.
    private final static DataPropertyDefinition METADATA_DEFINITION = new DataPropertyDefinition("Metadata", "m", MetaDataConfiguration.class.getCanonicalName(), true);
    /**
     * Unlike the metadata property, the four quantity properties are single objects, passed with
     * setObject/getObject and declared with false.
     */
    private final static DataPropertyDefinition INFO_DEFINITION = new DataPropertyDefinition("Info", "i", InfoObject.class.getCanonicalName(), false);
    private final static DataPropertyDefinition CLOUD_DEFINITION = new DataPropertyDefinition("Cloud", "c", CloudObject.class.getCanonicalName(), false);
    private final static DataPropertyDefinition IMAGE_DEFINITION = new DataPropertyDefinition("Image", "a", ImageObject.class.getCanonicalName(), false);
    private final static DataPropertyDefinition RELEVANT_DEFINITION = new DataPropertyDefinition("Relevant", "r", RelevantObject.class.getCanonicalName(), false);
    /**
     * getPropertyDefinitions exposes this array in this order. The get and set methods match
     * entries by reference, so a definition added here also needs a branch in both.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]
            {
                METADATA_DEFINITION, INFO_DEFINITION, CLOUD_DEFINITION, IMAGE_DEFINITION, RELEVANT_DEFINITION,
            };

    // Property fields.
    /*! The metadata (type of, project of, ...). */
    public List<MetaDataConfiguration> metaDataConfigurations;
    /*! The information object (informative fields of the metadata). */
    public InfoObject infoObject;
    /*! The cloud object (cloud fields of the metadata). */
    public CloudObject cloudObject;
    /*! The image object (image fields of the metadata). */
    public ImageObject imageObject;
    /*! The relevant object (relevant fields of the metadata). */
    public RelevantObject relevantObject;


    /** Copy constructor.\n
     * @param toCopy : metadata configuration list object to copy
     */
    public MetaDataConfigurationList(MetaDataConfigurationList toCopy)
    {
        // The configuration list is copied entry by entry with the MetaDataConfiguration copy
        // constructor, so edits to a configuration in one list do not show in the other.
        // toCopy.metaDataConfigurations must not be null.
        metaDataConfigurations = new ArrayList<MetaDataConfiguration>(toCopy.metaDataConfigurations.size());
        for(MetaDataConfiguration metaDataConfiguration: toCopy.metaDataConfigurations)
            metaDataConfigurations.add(new MetaDataConfiguration(metaDataConfiguration));

        // The four quantity objects are shared by reference, not duplicated, so a change made
        // through one list's info, cloud, image or relevant object is seen by the other.
        infoObject = toCopy.infoObject;
        cloudObject = toCopy.cloudObject;
        imageObject = toCopy.imageObject;
        relevantObject = toCopy.relevantObject;
    }

    /** Creates an (empty) metadata configuration list. (Automatically adds one metadata configurations for each metadata type.) */
    public MetaDataConfigurationList()
    {
        // Metadata configurations.
        metaDataConfigurations = new ArrayList<MetaDataConfiguration>();
        // One configuration per entry of METADATA_TYPE_LIST, in that order, so
        // findMetaDataConfiguration finds every listed type on a fresh list.
        for(int i = 0; i < MetaDataTypes.METADATA_TYPE_LIST.length; i++)
        {
            MetaDataConfiguration metaDataConfiguration = new MetaDataConfiguration(MetaDataTypes.METADATA_TYPE_LIST[i], "");
            metaDataConfigurations.add(metaDataConfiguration);
        }

        // Quantity informations.
        infoObject = new InfoObject();
        cloudObject = new CloudObject();
        imageObject = new ImageObject();
        relevantObject = new RelevantObject();
    }

    /** Checks a metadata configuration list (automatically adds missing metadata configurations, from the metadata type list). */
    public static void checkMetaDataConfigurationList(MetaDataConfigurationList metaDataConfigurationList)
    {
        // A type gets a new configuration only when none of that name exists, and it is appended
        // at the end. Existing entries, duplicates and names outside the type list are kept as
        // they are, and a second run adds nothing.
        for(int i = 0; i < MetaDataTypes.METADATA_TYPE_LIST.length; i++)
        {
            String stringValue = MetaDataTypes.METADATA_TYPE_LIST[i];
            MetaDataConfiguration metaDataConfiguration = metaDataConfigurationList.findMetaDataConfiguration(stringValue);
            if (metaDataConfiguration == null)
            {
                MetaDataConfiguration metaDataConfigurationToAdd = new MetaDataConfiguration(stringValue, "");
                metaDataConfigurationList.addMetaDataConfiguration(metaDataConfigurationToAdd);
            }
        }
    }

    /** Creates a metadata configuration list object from an initializer.\n
     * @param initializer : initializer to use to create the metadata configuration list
     * @throws : if initialization fails
     */
    public MetaDataConfigurationList(I_DataObjectInitializer initializer) throws Exception
    {
        // No field is preset here. Any property the initializer does not set stays null, including
        // the configuration list, whereas the no-argument constructor fills every field.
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
        // Definitions are compared by reference, so a separately built definition with the same
        // name falls through to PropertyNotFoundException. The configurations go out as a fresh
        // array from toArray.
        if (dataPropertyDefinition == METADATA_DEFINITION)
            dataSetter.setObjects(metaDataConfigurations.toArray());
        else if (dataPropertyDefinition == INFO_DEFINITION)
            dataSetter.setObject(infoObject);
        else if (dataPropertyDefinition == CLOUD_DEFINITION)
            dataSetter.setObject(cloudObject);
        else if (dataPropertyDefinition == IMAGE_DEFINITION)
            dataSetter.setObject(imageObject);
        else
        if (dataPropertyDefinition == RELEVANT_DEFINITION)
            dataSetter.setObject(relevantObject);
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
        // Matched by reference, as in getPropertyValue. The list field is replaced by the list
        // Types.getTypedList returns rather than filled in place. The single objects are cast, so
        // a getter value of another class throws ClassCastException.
        if (dataPropertyDefinition == METADATA_DEFINITION)
            metaDataConfigurations = Types.getTypedList(dataGetter.getObjects(), new MetaDataConfiguration[0]);
        else if (dataPropertyDefinition == INFO_DEFINITION)
            infoObject = (InfoObject)dataGetter.getObject();
        else if (dataPropertyDefinition == CLOUD_DEFINITION)
            cloudObject = (CloudObject)dataGetter.getObject();
        else if (dataPropertyDefinition == IMAGE_DEFINITION)
            imageObject = (ImageObject)dataGetter.getObject();
        else
        if (dataPropertyDefinition == RELEVANT_DEFINITION)
            relevantObject = (RelevantObject)dataGetter.getObject();
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }


    /** Gets the metadata configurations.\n
     *  @return : metadata configurations
     */
    public final MetaDataConfiguration[] getMetaDataConfigurations()
    {
        // Returns a new array, so reordering or replacing its slots does not touch the list. The
        // configurations themselves are shared.
        return metaDataConfigurations.toArray(new MetaDataConfiguration[0]);
    }

    /** Adds a metadata configuration.\n
     *  @param metaDataConfigurationToAdd : metadata configuration to add
     */
    public final void addMetaDataConfiguration(MetaDataConfiguration metaDataConfigurationToAdd)
    {
        metaDataConfigurations.add(metaDataConfigurationToAdd);
    }

    /** Gets the info object.\n
     *  @return : info object
     */
    public final InfoObject getInfoObject()
    {
        return infoObject;
    }

    /** Gets the cloud object.\n
     *  @return : cloud object
     */
    public final CloudObject getCloudObject()
    {
        return cloudObject;
    }

    /** Gets the image object.\n
     *  @return : image object
     */
    public final ImageObject getImageObject()
    {
        return imageObject;
    }

    /** Gets the relevant object.\n
     *  @return : relevant object
     */
    public final RelevantObject getRelevantObject()
    {
        return relevantObject;
    }

    /** Sets the metadata configuration list.\n
     * @param metaDataConfigurationsToSet : metadata configurations to replace the current list
     */
    public final void setMetaDataConfigurations(MetaDataConfiguration[] metaDataConfigurationsToSet)
    {
        // A null array is rejected before the list is touched, so the current configurations stay
        // in place.
        if (metaDataConfigurationsToSet == null)
            throw new RuntimeException("The list of metadata configurations cannot be null.");

        // An existing list object is cleared and reused, so a reference held through the public
        // field sees the new contents. The array elements are copied in, and later changes to the
        // array do not reach the list.
        if (this.metaDataConfigurations == null)
            metaDataConfigurations = new ArrayList<MetaDataConfiguration>();
        else
            metaDataConfigurations.clear();

        metaDataConfigurations.addAll(Arrays.asList(metaDataConfigurationsToSet));
    }

    /** Sets the info object.\n
     *  @param infoObjectToSet : info object to replace current info object
     */
    public final void setInfoObject(InfoObject infoObjectToSet)
    {
        this.infoObject = infoObjectToSet;
    }

    /** Sets the cloud object.\n
     *  @param cloudObjectToSet : cloud object to replace current cloud object
     */
    public final void setCloudObject(CloudObject cloudObjectToSet)
    {
        this.cloudObject = cloudObjectToSet;
    }

    /** Sets the image object.\n
     *  @param imageObjectToSet : image object to replace current image object
     */
    public final void setImageObject(ImageObject imageObjectToSet)
    {
        this.imageObject = imageObjectToSet;
    }

    /** Sets the relevant object.\n
     *  @param relevantObjectToSet : relevant object to replace current relevant object
     */
    public final void setRelevantObject(RelevantObject relevantObjectToSet)
    {
        this.relevantObject = relevantObjectToSet;
    }


    /** finds the (first) metadata configuration with a given name.\n
     * @param name : name 
     * @return : the (first) metadata configuration with this name. Returns <tt>null</tt> if the metadata configuration associated with this name is unknown.
     */
    public final MetaDataConfiguration findMetaDataConfiguration(String name)
    {
        // Linear scan in list order. With duplicate names only the first is ever returned, and
        // null is returned when none matches.
        for(MetaDataConfiguration metaDataConfiguration: metaDataConfigurations)
        {
            if (metaDataConfiguration.getName().equals(name))
                return metaDataConfiguration;
        }

        return null;
    }
}
