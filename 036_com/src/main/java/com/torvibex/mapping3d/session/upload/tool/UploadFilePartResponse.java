/*
 * Holds the values of one upload-part response (a status code, file size, part offset and part
 * size) and exposes them through the generic I_DataObject property interface. The static
 * definition table is shared by getPropertyDefinitions and by the two accessor methods, which pick
 * a field by comparing definition references. newDataObject creates a zeroed instance and lets an
 * initializer fill it. Status and part size travel as int, and file size and part offset travel as
 * long.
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

public final class UploadFilePartResponse implements I_DataObject
{
    /**
     * These five codes take the values 0 to 4. The status field is a plain int, and neither the
     * constructor nor setPropertyValue checks that it holds one of them.
     */
    public static final int STATUS_PROCEED = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_NO_PERMISSION = 2;
    public static final int STATUS_NO_FILE = 3;
    public static final int STATUS_DELETE_FAILED = 4;

    /**
     * Each definition is matched by reference in the accessor methods, and its typed call (setInt
     * or setLong) must match the field's Java type.
     */
    private static final DataPropertyDefinition statusProperty = new DataPropertyDefinition("Status", "s", "4", false);
    private static final DataPropertyDefinition fileSizeProperty = new DataPropertyDefinition("FileSize", "f", "5", false);
    private static final DataPropertyDefinition partOffsetProperty = new DataPropertyDefinition("PartOffset", "o", "5", false);
    private static final DataPropertyDefinition partSizeProperty = new DataPropertyDefinition("PartSize", "l", "4", false);

    /**
     * Every instance shares this array. A definition listed here with no branch in the accessors
     * makes reads and writes of it throw PropertyNotFoundException.
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[]
    {
        statusProperty
    ,   fileSizeProperty
    ,   partOffsetProperty
    ,   partSizeProperty
    };

    private int status;
    private long fileSize;
    private long partOffset;
    private int partSize;

    public UploadFilePartResponse(int status, long fileSize, long partOffset, int partSize)
    {
        this.status     = status;
        this.fileSize   = fileSize;
        this.partOffset = partOffset;
        this.partSize   = partSize;
    }

    public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
    {
        // Before the initializer runs, the status is 0, which equals STATUS_PROCEED. A response
        // whose status is never set therefore reads as that code.
        UploadFilePartResponse responseInitialized = new UploadFilePartResponse(0, 0l, 0l, 0);
        return initializer.setPropertyValues(responseInitialized);
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        // A new list object is built on every call around the same static array.
        return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Uses ==, so only the four static instances above select a field.
        if (definition == statusProperty)
        {
            setter.setInt(this.status);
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
        if (definition == partSizeProperty)
        {
            setter.setInt(this.partSize);
            return;
        }
        // Reached only when the definition is none of the four declared here.
        throw new PropertyNotFoundException(definition);
    }

    @Override
    public final void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (definition == statusProperty)
        {
            // Takes the getter's int as-is, with no check against the STATUS_ constants.
            this.status = getter.getInt();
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
        if (definition == partSizeProperty)
        {
            // Part size is an int while file size and offset are long, so this field holds at most
            // Integer.MAX_VALUE.
            this.partSize = getter.getInt();
            return;
        }
        throw new PropertyNotFoundException(definition);
    }

    public final int getStatus()
    {
        return this.status;
    }

    public final long getFileSize()
    {
        return this.fileSize;
    }

    public final long getPartOffset()
    {
        return this.partOffset;
    }

    public final int getPartSize()
    {
        return this.partSize;
    }
}
