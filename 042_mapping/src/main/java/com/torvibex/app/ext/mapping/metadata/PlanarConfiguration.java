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
 * This class is one planar (dataobject).
 */
public class PlanarConfiguration implements I_DataObject 
{
    // Property definitions.
    private static final DataPropertyDefinition nameDefinition = new DataPropertyDefinition("Name", "na", "9", false);
    /**
     * All eight properties, counts and volumes included, are declared with the same type argument
     * and moved with setString/getString. Nothing here parses or checks them as numbers.
     */
    private static final DataPropertyDefinition photoPositionsDefinition = new DataPropertyDefinition("PhotoPositions", "pp", "9", false);
    private static final DataPropertyDefinition originalCountDefinition = new DataPropertyDefinition("OriginalCount", "oc", "9", false);
    private static final DataPropertyDefinition originalVolumeDefinition = new DataPropertyDefinition("OriginalVolume", "ov", "9", false);
    private static final DataPropertyDefinition originalFileTypeDefinition = new DataPropertyDefinition("OriginalFileType", "of", "9", false);
    private static final DataPropertyDefinition processedCountDefinition = new DataPropertyDefinition("ProcessedCount", "pc", "9", false);
    private static final DataPropertyDefinition processedVolumeDefinition = new DataPropertyDefinition("ProcessedVolume", "pv", "9", false);
    private static final DataPropertyDefinition processedFileTypeDefinition = new DataPropertyDefinition("ProcessedFileType", "pf", "9", false);
    /**
     * Order of this array is the order getPropertyDefinitions exposes. A new entry also needs a
     * branch in both getPropertyValue and setPropertyValue.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[] 
                    { 
                    nameDefinition, photoPositionsDefinition, originalCountDefinition, originalVolumeDefinition, originalFileTypeDefinition, processedCountDefinition, processedVolumeDefinition, processedFileTypeDefinition 
                    };

    // Property fields.
    /*! The name of the planar(s). */
    private String planarName;
    /*! The photo positions. */
    private String photoPositions;
    /*! The original number of orignal files. */
    private String originalCount;
    /*! The original volume. */
    private String originalVolume;
    /*! The original file type. */
    private String originalFiletype;
    /*! The number of processed files. */
    private String processedCount;
    /*! The processed volume. */
    private String processedVolume;
    /*! The processed file type. */
    private String processedFiletype;


    /** Copy constructor.\n
     *  @param planar : planar object to  copy
     */
    public PlanarConfiguration(PlanarConfiguration planar)
    {
        // Every field is an immutable String, so copying the references gives a fully independent
        // planar.
        planarName = planar.planarName;
        photoPositions = planar.photoPositions;

        originalCount = planar.originalCount;
        originalVolume = planar.originalVolume;
        originalFiletype = planar.originalFiletype;

        processedCount = planar.processedCount;
        processedVolume = planar.processedVolume;
        processedFiletype = planar.processedFiletype;
    }

    /** Creates a (empty) planar object. */
    public PlanarConfiguration()
    {
        // Does nothing.
    }

    /** Creates a planar object. (Using all fields.)\n
     *  @param planarNameToSet : planar name to set for the planar
     *  @param photoPositionToSet : photo positions to set 
     *  @param originalCountSet : count of original 
     *  @param originalVolumeToSet : volume of original (disk) 
     *  @param originalFiletypeToSet : file type of original 
     *  @param processedCountToSet : (count of) number of processed files
     *  @param processedVolumeToSet : volume  of processed (disk) 
     *  @param processedFiletypeToSet : file type for processed 
     */
    public PlanarConfiguration(String planarNameToSet, String photoPositionToSet, String originalCountSet, String originalVolumeToSet, String originalFiletypeToSet, String processedCountToSet, String processedVolumeToSet, String processedFiletypeToSet)
    {
        planarName = planarNameToSet;
        photoPositions = photoPositionToSet;

        originalCount = originalCountSet;
        originalVolume = originalVolumeToSet;
        originalFiletype = originalFiletypeToSet;

        processedCount = processedCountToSet;
        processedVolume = processedVolumeToSet;
        processedFiletype = processedFiletypeToSet;
    }

    /** Creates a planar object from an initializer.\n
     * @param initializer : initializer to use to create this planar object
     * @throws : if initialization fails
     */
    public PlanarConfiguration(I_DataObjectInitializer initializer) throws Exception
    {
        // this() leaves all fields null, and any property the initializer does not supply stays
        // null.
        this();
        initializer.setPropertyValues(this);
    }

    /**
     * A new DataPropertyDefinitionList is built on every call from the same static array.
     */
    @Override
    public DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    @Override
    public void getPropertyValue(DataPropertyDefinition key, I_PropertyValueSetter value) throws PropertyNotFoundException
    {
        // Keys are compared by reference, so only the definition instances from
        // getPropertyDefinitions match, and anything else throws PropertyNotFoundException. Null
        // fields are passed on as null.
        if (key == nameDefinition)
            value.setString(planarName);
        else if (key == photoPositionsDefinition)
            value.setString(photoPositions);
        else if (key == originalCountDefinition)
            value.setString(originalCount);
        else if (key == originalVolumeDefinition)
            value.setString(originalVolume);
        else if (key == originalFileTypeDefinition)
            value.setString(originalFiletype);
        else if (key == processedCountDefinition)
            value.setString(processedCount);
        else if (key == processedVolumeDefinition)
            value.setString(processedVolume);
        else if (key == processedFileTypeDefinition)
            value.setString(processedFiletype);
        else
            throw new PropertyNotFoundException(key);
    }

    @Override
    public void setPropertyValue(DataPropertyDefinition key, I_PropertyValueGetter value) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        // Same reference matching as getPropertyValue. Each value is stored as getString returns
        // it, null included, without validation.
        if (key == nameDefinition)
            planarName = value.getString();
        else if (key == photoPositionsDefinition)
            photoPositions = value.getString();
        else if (key == originalCountDefinition)
            originalCount = value.getString();
        else if (key == originalVolumeDefinition)
            originalVolume = value.getString();
        else if (key == originalFileTypeDefinition)
            originalFiletype = value.getString();
        else if (key == processedCountDefinition)
            processedCount = value.getString();
        else if (key == processedVolumeDefinition)
            processedVolume = value.getString();
        else if (key == processedFileTypeDefinition)
            processedFiletype = value.getString();
        else
            throw new PropertyNotFoundException(key);
    }

    /** Sets the planar name.\n
     *  @param planarName : planar name to set for the planar
     */
    public void setPlanarName(String planarName)
    {
        // No check is made here: null is accepted and is then returned by getPlanarName.
        this.planarName = planarName;
    }
    /** Gets the planar name.\n
     *  @return : planar name (of the planar)
     */
    public String getPlanarName()
    {
        return this.planarName;
    }

    /**
     * Sets the photo positions.\n
     * @param positions
     *  : photo positions (planar)
     */
    public void setPhotoPositions(String positions)
    {
        this.photoPositions = positions;
    }
    /**
     * Gets the photo positions.\n
     * @return : photo positions (of the planar)
     */
    public String getPhotoPositions()
    {
        // Only this getter maps null to an empty string. The other getters return null for unset
        // fields.
        if (photoPositions == null)
            return "";
        return this.photoPositions;
    }

    /** Gets the original count.\n
     *  @return : original count
     */
    public String getOriginalCount()
    {
        return originalCount;
    }
    /** Sets the original count.\n
     *  @param originalCountToSet : original count to set
     */
    public void setOriginalCount(String originalCountToSet)
    {
        originalCount = originalCountToSet;
    }

    /** Gets the original volume.\n
     *  @return : original volume
     */
    public String getOriginalVolume()
    {
        return originalVolume;
    }
    /** Sets the original volume.\n
     *  @param originalVolumeToSet : original volume to set
     */
    public void setOriginalVolume(String originalVolumeToSet)
    {
        originalVolume = originalVolumeToSet;
    }

    /** Gets the original file type.\n
     *  @return : original file type
     */
    public String getOriginalFiletype()
    {
        return originalFiletype;
    }
    /** Sets the original file type.\n
     * @param originalFiletypeToSet : original file type to set
     */
    public void setOriginalFiletype(String originalFiletypeToSet)
    {
        originalFiletype = originalFiletypeToSet;
    }


    /** Gets the processed count.\n
     *  @return : processed count
     */
    public String getProcessedCount()
    {
        return processedCount;
    }
    /** Sets the processed count.\n
     *  @param processedCountToSet : processed count to set
     */
    public void setProcessedCount(String processedCountToSet)
    {
        processedCount = processedCountToSet;
    }
    /** Gets the processed volume.\n
     *  @return : processed volume
     */
    public String getProcessedVolume()
    {
        return processedVolume;
    }
    /** Sets the processed volume.\n
     *  @param processedVolumeToSet : processed volume to set
     */
    public void setProcessedVolume(String processedVolumeToSet)
    {
        processedVolume = processedVolumeToSet;
    }
    /** Gets the processed file type.\n
     *  @return : processed file type
     */
    public String getProcessedFiletype()
    {
        return processedFiletype;
    }
    /** Sets the processed file type.\n
     *  @param processedFiletypeToSet : processed file type to set
     */
    public void setProcessedFiletype(String processedFiletypeToSet)
    {
        processedFiletype = processedFiletypeToSet;
    } 
}
