package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * This class represents a single upload log object.
 *
 */
public final class UploadLogObject implements I_DataObject {

    /**
     * The property for the upload info.
     */
    private static final DataPropertyDefinition infoDefinition = new DataPropertyDefinition("info", "inf",
            InfoLogObject.class.getCanonicalName(), false);

    /**
     * The property for the upload id.
     */
    private static final DataPropertyDefinition uploadIdDefinition = new DataPropertyDefinition("upload_id", "uid",
            "9", false);

    /**
     * The property for the resource name.
     */
    private static final DataPropertyDefinition resourceNameDefinition = new DataPropertyDefinition("resource_name", "rsn",
            "9", false);

    /**
     * The properties of an upload object.
     */
    private static final DataPropertyDefinition[] definitions = new DataPropertyDefinition[]{infoDefinition,
        uploadIdDefinition, resourceNameDefinition};

    /**
     * The upload info.
     */
    private InfoLogObject info;

    /**
     * The upload id.
     */
    private String uploadId;

    /**
     * The resource name.
     */
    private String resourceName;

    /**
     * Creates a clone of the specified upload object.
     *
     * @param uploadObject The upload object to clone.
     */
    public UploadLogObject(UploadLogObject uploadObject) {
        // Only the reference is copied, so the clone and the source share one InfoLogObject. The
        // two strings are immutable, so sharing them is harmless.
        info = uploadObject.info;
        uploadId = uploadObject.uploadId;
        resourceName = uploadObject.resourceName;
    }

    /**
     * Creates an upload object with the specified upload info.
     *
     * @param info The upload info.
     * @param uploadId The upload id.
     * @param resourceName The resource name.
     */
    public UploadLogObject(String info, String uploadId, String resourceName) {
        // This constructor always creates an info object. The initializer constructor creates one
        // only when the "info" property is supplied.
        this.info = new InfoLogObject(info);
        this.uploadId = uploadId;
        this.resourceName = resourceName;
    }

    /**
     * Creates an upload object with the values specified in the initializer.
     * Valid property names, for an upload object initializer, are: "info"
     * (information for uploading), "upload_id" and "resource_name".
     *
     * @param initializer The data object initializer containing the values of
     * each property of the upload object.
     * @throws Exception In case of error while initializing the object,
     * including any error during extraction of property values from the
     * initializer.
     */
    public UploadLogObject(I_DataObjectInitializer initializer) throws Exception {
        // Properties the initializer does not supply stay null. A null info makes getHeaders and
        // getObjects throw NullPointerException.
        initializer.setPropertyValues(this);
    }

    /**
     * Gets the properties of this upload object.
     */
    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // The definitions array order (info, upload_id, resource_name) is the order reported to
        // the data-object framework.
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /**
     * Gets the specified property value of this upload object and sends it to
     * the specified property value setter.
     *
     * @param propDef The definition of the property the value of which is to be
     * sent to the specified property value setter.
     * @param vSetter The property value setter to which to send the upload
     * object property value.
     */
    @Override
    public final void getPropertyValue(DataPropertyDefinition propDef, I_PropertyValueSetter vSetter)
            throws PropertyNotFoundException {
        // Definitions are compared by identity, so only the static instances above are recognised.
        if (propDef == infoDefinition) {
            vSetter.setObject(info);
        } else if (propDef == uploadIdDefinition) {
            vSetter.setString(uploadId);
        } else if (propDef == resourceNameDefinition) {
            vSetter.setString(resourceName);
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Sets the value of the specified property of this upload object retrieving
     * it from the specified property value getter.
     *
     * @param propDef The definition of the property the value of which is to be
     * set.
     * @param vGetter The property value getter from which to retrieve the
     * property value.
     * @throws PropertyNotFoundException If the property has not been found in
     * the upload object.
     * @throws InvalidPropertyValueException If the value retrieved for the
     * specified property is not valid.
     */
    @Override
    public final void setPropertyValue(DataPropertyDefinition propDef,
            I_PropertyValueGetter vGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        if (propDef == infoDefinition) {
            // The cast throws ClassCastException if the getter returns an object that is not an
            // InfoLogObject.
            info = (InfoLogObject) vGetter.getObject();
        } else if (propDef == uploadIdDefinition) {
            uploadId = vGetter.getString();
        } else if (propDef == resourceNameDefinition) {
            resourceName = vGetter.getString();
        } else {
            throw new PropertyNotFoundException(propDef);
        }
    }

    /**
     * Gets the upload info.
     *
     * @return The upload info.
     */
    public final InfoLogObject getInfo() {
        return info;
    }

    /**
     * Gets the upload id.
     *
     * @return The upload id.
     */
    public final String getUploadId() {
        return uploadId;
    }

    /**
     * Gets the resource name.
     *
     * @return The resource name.
     */
    public final String getResourceName() {
        return resourceName;
    }

    /**
     * Gets the header tokens to use for logging this object.
     *
     * @return The list of header tokens.
     */
    public final String[] getHeaders() {
        // The column order here must match getObjects. Upload ID comes first, then Resource name,
        // then the info headers in the order info returns them.
        ArrayList<String> headers = new ArrayList<>();
        headers.add("Upload ID");
        headers.add("Resource name");
        // info must be non-null here.
        String[] infoHeaders = info.getHeaders();
        for (int i = 0; i < infoHeaders.length; i++) {
            headers.add(infoHeaders[i]);
        }
        return headers.toArray(new String[0]);
    }

    /**
     * Gets the array of tokens to use for logging this object.
     *
     * @return The list of tokens.
     */
    public final String[] getObjects() {
        ArrayList<String> headers = new ArrayList<>();
        // The values are added in the same order as the headers in getHeaders. A null uploadId or
        // resourceName is added as a null token.
        headers.add(uploadId);
        headers.add(resourceName);
        // Each row has 2 tokens plus as many tokens as info supplies. For example, 3 info tokens
        // give a row of 5.
        String[] infoObjects = info.getObjects();
        for (int i = 0; i < infoObjects.length; i++) {
            headers.add(infoObjects[i]);
        }
        return headers.toArray(new String[0]);
    }
}
