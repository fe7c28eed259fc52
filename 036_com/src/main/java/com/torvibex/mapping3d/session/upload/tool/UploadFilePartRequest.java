/*
 * Holds the values of one upload-part request (user token, resource id, file name, file size, part
 * offset and a byte array) and exposes them through the generic I_DataObject property interface. A
 * shared static table of property definitions drives reads and writes: getPropertyDefinitions
 * hands out the table, getPropertyValue pushes the selected field into a setter, and
 * setPropertyValue pulls it back from a getter. newDataObject builds an instance with empty values
 * and lets an initializer populate it. The plain getters serve code that already has a typed
 * instance.
 */
package com.torvibex.mapping3d.session.upload.tool;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class UploadFilePartRequest implements I_DataObject
{
    /**
     * These six definitions are the keys that the accessor methods compare by reference, so only
     * these exact instances select a field. Content differs from the others in passing true as the
     * last constructor argument.
     */
    private static final DataPropertyDefinition userTokenProperty = new DataPropertyDefinition("UserToken", "u", "9", false);
    private static final DataPropertyDefinition resourceIdProperty = new DataPropertyDefinition("ResourceId", "r", "5", false);
    private static final DataPropertyDefinition fileNameProperty = new DataPropertyDefinition("FileName", "n", "9", false);
    private static final DataPropertyDefinition fileSizeProperty = new DataPropertyDefinition("FileSize", "s", "5", false);
    private static final DataPropertyDefinition partOffsetProperty = new DataPropertyDefinition("PartOffset", "o", "5", false);
    private static final DataPropertyDefinition contentProperty = new DataPropertyDefinition("Content", "c", "2", true);

    /**
     * Every instance shares this array through getPropertyDefinitions. Any definition added here
     * also needs a branch in getPropertyValue and setPropertyValue, or reading or writing it
     * throws PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]
    {
        userTokenProperty
    ,   resourceIdProperty
    ,   fileNameProperty
    ,   fileSizeProperty
    ,   partOffsetProperty
    ,   contentProperty
    };

    private String userToken;
    private long resourceId;
    private String fileName;
    private long fileSize;
    private long partOffset;
    /**
     * Stores the array reference it was given, not a copy, so later writes by the caller show
     * through getContent and getPropertyValue.
     */
    private byte[] content;

    public UploadFilePartRequest(String userToken, long resourceId, String fileName, long fileSize, long partOffset, byte[] content)
    {
        this.userToken  = userToken;
        this.resourceId = resourceId;
        this.fileName   = fileName;
        this.fileSize   = fileSize;
        this.partOffset = partOffset;
        this.content    = content;
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // The null and zero placeholders stay in any field the initializer does not set. Callers
        // get whatever object setPropertyValues returns.
        UploadFilePartRequest requestInitialized = new UploadFilePartRequest(null, 0l, null, 0l, 0l, null);
        return initializer.setPropertyValues(requestInitialized);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // Builds a new list object on each call, wrapping the same static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Uses == rather than equals, so a definition built separately with identical arguments
        // does not match and falls through to the exception.
        if (definition == userTokenProperty)
        {
            setter.setString(this.userToken);
            return;
        }
        if (definition == resourceIdProperty)
        {
            setter.setLong(this.resourceId);
            return;
        }
        if (definition == fileNameProperty)
        {
            setter.setString(this.fileName);
            return;
        }
        if (definition == fileSizeProperty)
        {
            setter.setLong(this.fileSize);
            return;
        }
        if (definition == partOffsetProperty)
        {
            setter.setLong(this.partOffset);
            return;
        }
        if (definition == contentProperty)
        {
            setter.setBytes(this.content);
            return;
        }
        // Reached only for a definition that is not one of the six static instances.
        throw new PropertyNotFoundException(definition);
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (definition == userTokenProperty)
        {
            this.userToken = getter.getString();
            return;
        }
        if (definition == resourceIdProperty)
        {
            this.resourceId = getter.getLong();
            return;
        }
        if (definition == fileNameProperty)
        {
            this.fileName = getter.getString();
            return;
        }
        if (definition == fileSizeProperty)
        {
            this.fileSize = getter.getLong();
            return;
        }
        if (definition == partOffsetProperty)
        {
            this.partOffset = getter.getLong();
            return;
        }
        if (definition == contentProperty)
        {
            // Replaces the stored reference with whatever the getter returns, including null.
            this.content = getter.getBytes();
            return;
        }
        throw new PropertyNotFoundException(definition);
    }

    public final String getUserToken()
    {
        return this.userToken;
    }

    public final long getResourceId()
    {
        return this.resourceId;
    }

    public final String getFileName()
    {
        return this.fileName;
    }

    public final long getFileSize()
    {
        return this.fileSize;
    }

    public final long getPartOffset()
    {
        return this.partOffset;
    }

    public final byte[] getContent()
    {
        // Returns the stored array itself, so writing into it changes this request.
        return this.content;
    }
}
