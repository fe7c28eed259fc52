package com.torvibex.orbitx.uif.annotation;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.UpdateObject;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.binary.BinaryReader;
import com.torvibex.tool.dataobject.binary.BinaryWriter;
import com.torvibex.tool.dataobject.util.Base64;
import com.torvibex.tool.itemio.ByteArrayInput;
import com.torvibex.tool.itemio.ByteArrayOutput;

/**
 * An annotation attribute can store additional data about the object. When this attribute
 * contains an encoded list of models, the usual operators can be used to edit them as
 * annotations. An attribute link represents such a link
 */
public final class AttributeLink {

    /**
     * The client
     */
    private I_OrbitClient client;

    /**
     * The dataset name
     */
    private String dataSetName;

    /**
     * The model id
     */
    private long modelId;

    /**
     * The object id
     */
    private long objectId;

    /**
     * THe attribute set name
     */
    private String attributeSetName;

    /**
     * The attribute name
     */
    private String attributeName;

    /**
     * The index inside the attribute set if any
     */
    private int attributeSetIndex;

    /**
     * Create an attribute link
     */
    public AttributeLink(I_OrbitClient client, String dataSetName, long modelId, long objectId, String attributeSetName, String attributeName, int attributeSetIndex)
    {
        // Only identifiers are kept. Everything is resolved again on each use, so the target may
        // have disappeared by the time a read or write happens.
        this.client = client;
        this.dataSetName = dataSetName;
        this.modelId = modelId;
        this.objectId = objectId;
        this.attributeSetName = attributeSetName;
        this.attributeName = attributeName;
        this.attributeSetIndex = attributeSetIndex;
    }

    /**
     * The data set name
     */
    public final String getDataSetName()
    {
        return dataSetName;
    }

    /**
     * The model id
     */
    public final long getModelId()
    {
        return modelId;
    }

    /**
     * The object id
     */
    public final long getObjectId()
    {
        return objectId;
    }

    /**
     * The object reference
     */
    public final ObjectReference getObjectReference()
    {
        return new ObjectReference(dataSetName, modelId, objectId);
    }

    /**
     * Test if this is a link to the same attribute
     */
    public final boolean same(AttributeLink link)
    {
        // Names compare case-insensitively, ids compare exactly, and the client must be the same
        // instance.
        if (client == link.client &&
            dataSetName.equalsIgnoreCase(link.dataSetName) &&
            modelId == link.modelId &&
            objectId == link.objectId &&
            attributeSetName.equalsIgnoreCase(link.attributeSetName) &&
            attributeName.equalsIgnoreCase(link.attributeName) &&
            attributeSetIndex == link.attributeSetIndex)
            return true;

        // No match
        return false;
    }

    /**
     * Find the data set
     */
    public final I_DataSet getDataSet()
    {
        // Check the client
        if (client.isClosed())
            return null;

        // Find the data set
        I_DataSet dataSet = client.findDataSet(dataSetName);
        // A closed dataset is treated as absent.
        if (dataSet == null || dataSet.isClosed())
            return null;

        // Return the data set
        return dataSet;
    }

    /**
     * Get the model definition
     */
    public final ModelDefinition getModelDefinition(I_DataSet dataSet) throws Exception
    {
        ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);
        if (modelDefinition == null)
            return null;

        // Return the model definition
        return modelDefinition;
    }

    /**
     * Get the object
     */
    public final SpatialInformationObject getObject(I_DataSet dataSet) throws Exception
    {
        ObjectHolder holder = dataSet.getObject(new ObjectReference(dataSetName, modelId, objectId));
        if (holder == null)
            return null;

        // Get the data
        return holder.getObject();
    }

    /**
     * Obtain a title
     */
    public final String getToolBarTitle() throws Exception
    {
        // The dataset
        I_DataSet dataSet = getDataSet();
        // Returns an empty title, never null, when the dataset, model or object cannot be
        // resolved.
        if (dataSet == null)
            return "";

        // The model definition
        ModelDefinition modelDefinition = getModelDefinition(dataSet);
        if (modelDefinition == null)
            return "";

        // The object
        SpatialInformationObject object = getObject(dataSet);
        if (object == null)
            return "";

        // Get a title
        String uniqueName = null;
        // The title uses the first value of the model's primary attribute, or falls back to the
        // object id. For example, "Roads - 42".
        String phyName = modelDefinition.getPrimaryAttributeSet();
        String primName = modelDefinition.getPrimaryAttribute();
        if (phyName != null && primName != null)
        {
            Object[] values = object.getNamedAttributeValues(dataSet, modelDefinition, phyName, primName);
            if (values != null && values.length > 0 && values[0] != null)
                uniqueName = "" + values[0];
        }

        // Is there some unique name ?
        if (uniqueName == null)
            uniqueName = "" + object.getObjectId();

        // Build the title
        return dataSet.getUserName() + " - " + uniqueName;
    }

    /**
     * Read the attribute value
     */
    private String readAttributeValue() throws Exception
    {
        // Check the client
        if (client.isClosed())
            return null;

        // Find the data set
        I_DataSet dataSet = client.findDataSet(dataSetName);
        // Every missing piece (closed client, absent or closed dataset, model, set, attribute,
        // object) yields null instead of throwing.
        if (dataSet == null || dataSet.isClosed())
            return null;

        // Get the model definition
        ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);
        if (modelDefinition == null)
            return null;

        // Find the attribute set definition
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet(attributeSetName);
        if (attributeSetDefinition == null)
            return null;

        // Get the attribute index
        int attributeIndex = attributeSetDefinition.indexOf(attributeName);
        if (attributeIndex < 0)
            return null;

        // Find the object we are refering to
        ObjectHolder holder = dataSet.getObject(new ObjectReference(dataSetName, modelId, objectId));
        if (holder == null)
            return null;
        SpatialInformationObject object = holder.getObject();

        // Read the attribute value
        AttributeSet[] attributeSets = object.getAttributeSets(dataSet, modelDefinition, attributeSetDefinition);
        if (attributeSets == null)
            return null;
        // The index is checked against the sets the object actually has, and an out-of-range index
        // yields null.
        if (attributeSetIndex < 0 || attributeSetIndex >= attributeSets.length)
            return null;

        // Return the attribute value (use a defined value)
        return attributeSets[attributeSetIndex].getStringAt(
                object, attributeSetDefinition, attributeSetDefinition.get(attributeIndex), attributeIndex, "");
    }

    /**
     * Write the attribute value
     */
    private void writeAttributeValue(String attributeValue) throws Exception
    {
        // Check the client
        if (client.isClosed())
            return;

        // Find the data set
        I_DataSet dataSet = client.findDataSet(dataSetName);
        if (dataSet == null || dataSet.isClosed())
            return;

        // Get the model definition
        ModelDefinition modelDefinition = dataSet.getModelDefinition(modelId);
        if (modelDefinition == null)
            return;

        // Find the attribute set definition
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet(attributeSetName);
        if (attributeSetDefinition == null)
            return;

        // Get the attribute index
        int attributeIndex = attributeSetDefinition.indexOf(attributeName);
        if (attributeIndex < 0)
            return;

        // Find the object we are referring to
        SpatialInformationObject object = dataSet.readObject(modelId, objectId);

        // Read the attribute value
        AttributeSet[] attributeSets = object.getAttributeSets(dataSet, modelDefinition, attributeSetDefinition);
        AttributeSet attributeSet = attributeSets[attributeSetIndex];

        // Change the attribute value
        attributeSet.setObject(attributeSetDefinition, attributeIndex, attributeValue);

        // Change the object
        UpdateObject update = new UpdateObject(modelId, object);
        // The edited object is submitted back as a single UpdateObject in a one-entry change list.
        dataSet.change(new DataSetChangeList(new DataSetChange[] { update }), true);
    }

    /**
     * Get the text label
     */
    public final String getLabel() throws Exception
    {
        // Get the label
        String attributeText = readAttributeValue();
        if (attributeText == null)
            return "";
        return getLabel(attributeText);
    }

    /**
     * Set the label
     */
    public final void setLabel(String label) throws Exception
    {
        // Set the label
        String attributeText = readAttributeValue();
        if (attributeText == null)
            return;
        writeAttributeValue(setLabel(attributeText, label));
    }

    /**
     * Get the label from the attribute
     */
    public static String getLabel(String attributeText)
    {
        // Find the last ':'
        int pos = attributeText.lastIndexOf(":");
        // The attribute text has the form label:payload, and the label is everything before the
        // last ':'. For example, "Notes:xyz." gives "Notes", while text with no ':' gives an empty
        // label.
        if (pos < 0)
            return "";

        // Get the label
        return attributeText.substring(0, pos);
    }

    /**
     * Set the label in the attribute
     */
    public static String setLabel(String attributeText, String label)
    {
        // Find the last ':'
        int pos = attributeText.lastIndexOf(":");
        // Replaces only the text before the last ':' and keeps the ':' and the payload. For
        // example, "A:xyz." with label "B" gives "B:xyz.". Text with no ':' becomes entirely
        // payload: "xyz" gives "B:xyz".
        if (pos < 0)
            return label + ":" + attributeText;

        // Set the label
        return label + attributeText.substring(pos);
    }

    /**
     * Get the models associated to the attribute
     */
    public final Model[] getModels() throws Exception
    {
        // Find the attribute value
        String attributeText = readAttributeValue();
        if (attributeText == null)
            return null;

        // Find the last ':'
        int pos0 = attributeText.lastIndexOf(":");
        // The split is at the last ':', so a label may itself contain ':' as long as the payload
        // does not.
        if (pos0 < 0)
            return null;

        // Now the text is the base64 content followed by '.'
        String base64Text = attributeText.substring(pos0 + 1);
        // A payload without its trailing '.' yields null rather than an attempt to decode it.
        if (!base64Text.endsWith("."))
            return null;

        // Cut it
        base64Text = base64Text.substring(0, base64Text.length() - 1);

        // Decode and unpack
        byte[] buffer = Base64.fromBase64(base64Text);
        BinaryReader reader = new BinaryReader(new ByteArrayInput(buffer, 0, buffer.length, "annotations"));

        // And read back the data
        I_DataObject[] objects = reader.readObjects();
        if (objects == null)
            return null;

        // Tranfer
        Model[] models = new Model[objects.length];
        // Every decoded object must be a Model; any other kind fails the cast.
        for (int i = 0; i < objects.length; i++)
            models[i] = (Model) objects[i];

        // Return
        return models;
    }

    /**
     * Set the models associated to the attribute
     */
    public final void setModels(Model[] models) throws Exception
    {
        // Write to an output
        ByteArrayOutput output = new ByteArrayOutput(new byte[4096], "annotations");
        // Only the bytes up to the output position are Base64 encoded. The 4096-byte array is just
        // the initial buffer.
        new BinaryWriter(0, output).writeObjects(models);

        // And encode
        StringBuffer buffer = Base64.toBase64(output.getBuffer(), 0, output.getPosition());

        // Get the label and rewrite the line
        String label = getLabel();
        // The label is read back first so it survives. Only the payload is replaced, and the '.'
        // terminator that getModels requires is appended.
        writeAttributeValue(label + ":" + buffer + ".");
    }

    /**
     * Test if the annotation is read only
     */
    public final boolean isReadOnly()
    {
        // Check the client
        if (client.isClosed())
            return true;

        // Find the data set
        I_DataSet dataSet = client.findDataSet(dataSetName);
        // A closed client, or a missing or closed dataset, counts as read-only.
        if (dataSet == null)
            return true;
        if (dataSet.isClosed())
            return true;

        // Is it editable ?
        if (!dataSet.isContentEditable())
            return true;

        // It is editable
        return false;
    }
}
