/*
 * Builds the attribute sets of one named target type for an object by running a list of attribute
 * creators, one creator per attribute position. open reads TargetSetName and builds each
 * AttributeCreator child through DataConversion, close is forwarded to every creator, and
 * addProperties writes nested keys that open can read again. createAttributeSets looks up the
 * target set in the model creator's definition, numbers new sets after the object's existing sets
 * of that type, and takes the number of output sets as the largest count any creator reports. It
 * then has every creator fill each new set in turn.
 */
package com.torvibex.orbitx.dataconversion.ext;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbitx.dataconversion.ConversionException;
import com.torvibex.orbitx.dataconversion.DataConversion;
import com.torvibex.orbitx.dataconversion.I_AttributeCreator;
import com.torvibex.orbitx.dataconversion.I_AttributeSetCreator;
import com.torvibex.orbitx.dataconversion.I_ModelCreator;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class SimpleAttributeSetConversion implements I_AttributeSetCreator
{
    private String targetSetName;
    /**
     * Creator j fills attribute j of the target set, so the order of this array must match the
     * attribute order of the target definition.
     */
    private I_AttributeCreator[] attributeCreators;

    public SimpleAttributeSetConversion()
    {
    }

    /**
     * The array is stored as passed, and only the target set name is validated.
     */
    public SimpleAttributeSetConversion(String targetSetName, I_AttributeCreator[] creators)
        throws ConversionException
    {
        this.targetSetName = targetSetName;
        this.attributeCreators = creators;
        validate();
    }

    @Override
    public void open(DataKey key)
        throws ConversionException
    {
        targetSetName = key.getChildValue("TargetSetName", null);
        if (targetSetName == null) {
            throw new ConversionException("SimpleAttributeSetConversion : Missing property 'TargetSetName'");
        }
        DataKey[] keys = key.getChildren("AttributeCreator");
        int size = keys.length;
        // At least one AttributeCreator child is required.
        if (size == 0) {
            throw new ConversionException("SimpleAttributeSetConversion : Missing property(ies) 'AttributeCreator'");
        }
        attributeCreators = new I_AttributeCreator[size];
        for (int i = 0; i < size; i++) {
            // DataConversion.makeAttributeCreator decides which creator class each child key
            // produces.
            attributeCreators[i] = DataConversion.makeAttributeCreator(keys[i]);
        }
        validate();
    }

    @Override
    public void close()
    {
        // Requires the creators to have been set by open or by the constructor.
        for (int i = 0; i < attributeCreators.length; i++) {
            attributeCreators[i].close();
        }
    }

    @Override
    public void addProperties(DataKey key)
    {
        key.addChild(new DataKey("Class", SimpleAttributeSetConversion.class.getName()));
        key.addChild(new DataKey("TargetSetName", targetSetName));
        DataKey dataKey;
        for (int i = 0; i < attributeCreators.length; i++) {
            // Each creator writes into its own AttributeCreator child, which is the shape open
            // reads back.
            dataKey = key.addChild(new DataKey("AttributeCreator", ""));
            attributeCreators[i].addProperties(dataKey);
        }
    }

    private void validate()
        throws ConversionException
    {
        if (targetSetName == null) {
            throw new ConversionException("SimpleAttributeSetConversion : Target set name is <NULL>");
        }
    }

    /**
     * @see I_AttributeSetCreator#createAttributeSets(I_ModelCreator,String,Model,SpatialInformationObject)
     */
    @Override
    public AttributeSet[] createAttributeSets(I_ModelCreator modelCreator, String dataSetName, Model model,
                                              SpatialInformationObject object)
        throws Exception
    {
        //
        // Find target attribute set
        //
        ModelDefinition definition = modelCreator.getModelDefinition();
        // The target set comes from the model creator's definition rather than from the model
        // passed in.
        int index = definition.indexOfAttributeSet(targetSetName);
        if (index < 0) {
            throw new ConversionException("SimpleAttributeSetConversion : Target attribute set '" + targetSetName
                                          + "' not found");
        }
        AttributeSetDefinition targetAttrSetDefinition;
        long maxSourceId;
        int size;
        targetAttrSetDefinition = definition.getAttributeSet(index);
        //
        // Get the object's existing attribute sets of the target type
        //
        AttributeSet[] attributeSets = object.getAttributeSets(null, definition, targetAttrSetDefinition);
        //
        // Compute the max attribute set id of the source attribute sets
        //
        maxSourceId = 0;
        // Starts at 0, so an object without sets of the target type gets new ids from 1 upward.
        for (int i = 0; i < attributeSets.length; i++) {
            maxSourceId = Math.max(maxSourceId, attributeSets[i].getSetId());
        }
        //
        // Initialization
        //
        if ((size = targetAttrSetDefinition.size()) != attributeCreators.length) {
            // A mismatch is only logged. The loops below run over the attributes that have a creator,
            // pairing creator j with attribute j; an attribute without a creator stays null.
            Message.printError("SimpleAttributeSetConversion", "Error: " + attributeCreators.length + " creators for "
                               + size + " attributes");
        }
        // For example, four attributes and three creators give three, and attribute 3 stays null
        // in every new set.
        int creatorCount = Math.min(size, attributeCreators.length);
        //
        // Determine the number of output of this attribute set
        //
        int count = 0;
        // Taking the maximum makes creators that report fewer values reuse their sources across
        // the extra sets. With no creators the count stays 0 and an empty array is returned.
        for (int i = 0; i < creatorCount; i++) {
            count = Math.max(count, attributeCreators[i].countAttributeValues(modelCreator, this, dataSetName, model,
                                                                              object, targetAttrSetDefinition));
        }
        //
        // Create the results attribute sets
        //
        AttributeSet[] result = new AttributeSet[count];
        // New set ids continue after the existing maximum. With existing ids 1 and 4 and a count
        // of 3, the new sets get ids 5, 6 and 7.
        for (int i = 0; i < count; i++) {
            //
            // Create the final attribute set object
            //
            AttributeSet newSet = new AttributeSet(targetAttrSetDefinition.getId(), maxSourceId + 1 + i,
                                                   new Object[size]);
            result[i] = newSet;
            //
            // Create each of the new set attributes
            //
            for (int j = 0; j < creatorCount; j++) {
                // Each creator gets the output index i to choose its source value, and the set it
                // returns is handed to the next creator.
                newSet = attributeCreators[j].createAttribute(modelCreator, this, dataSetName, model, object,
                                                              targetAttrSetDefinition, i, newSet);
            }
        }
        return result;
    }
}
