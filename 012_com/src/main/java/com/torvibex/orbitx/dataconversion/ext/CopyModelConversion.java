/*
 * Builds target models by copying them out of a named data set in a DataSetGroup, in one of two
 * modes chosen by allModels. In all-models mode every model of the source data set is returned
 * unchanged. In single-model mode one model is taken and given targetModelId, and the objects of
 * each listed added model are appended to it under new object ids. Configuration comes from a
 * constructor or from open(DataKey), and addProperties writes the same keys back so open can read
 * them again. createModels stores the group it receives, and getDataSetManager returns that group.
 */
package com.torvibex.orbitx.dataconversion.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.dataconversion.ConversionException;
import com.torvibex.orbitx.dataconversion.I_ModelCreator;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public class CopyModelConversion implements I_ModelCreator
{
    private String sourceDataSet;
    private long sourceModelId;
    private long targetModelId;
    /**
     * True selects all-models mode; open sets it whenever the key has no SourceModelId child.
     */
    private boolean allModels = false;
    /**
     * Each entry is a two-element array holding the data set name (String) and the model id
     * (Long). Only open fills it, and only createModels in single-model mode reads it.
     */
    private ArrayList<Object[]> addedModels = new ArrayList<Object[]>();
    /**
     * Stays null until createModels runs.
     */
    private DataSetGroup dataSetGroup;

    public CopyModelConversion()
    {
    }

    public CopyModelConversion(String sourceDataSet)
        throws ConversionException
    {
        this.sourceDataSet = sourceDataSet;
        this.allModels = true;
    }

    public CopyModelConversion(String sourceDataSet, long sourceModelId, long targetModelId)
        throws ConversionException
    {
        this.sourceDataSet = sourceDataSet;
        this.allModels = false;
        this.sourceModelId = sourceModelId;
        this.targetModelId = targetModelId;
    }

    @Override
    public void open(DataKey key)
        throws ConversionException
    {
        sourceDataSet = key.getChildValue("SourceDataSet", null);
        if (sourceDataSet == null) {
            throw new ConversionException("CopyModelConversion : Missing property 'SourceDataSet'");
        }
        // The presence of SourceModelId alone selects single-model mode, and a missing
        // TargetModelId falls back to 0.
        if (key.hasChild("SourceModelId")) {
            sourceModelId = key.getChildLongValue("SourceModelId", 0);
            targetModelId = key.getChildLongValue("TargetModelId", 0);
            // Each AddModel child must have SourceDataSet and SourceModelId children, and a
            // non-numeric id makes the Long constructor throw NumberFormatException.
            DataKey[] keys = key.getChildren("AddModel");
            String dataSetName;
            Long modelId;
            for (int i = 0; i < keys.length; i++) {
                dataSetName = keys[i].getChild("SourceDataSet").getValue();
                modelId = new Long(keys[i].getChild("SourceModelId").getValue());
                addedModels.add(new Object[] { dataSetName, modelId });
            }
        }
        else {
            allModels = true;
        }
    }

    @Override
    public void close()
    {
        // NOP
    }

    @Override
    public void addProperties(DataKey key)
    {
        key.addChild(new DataKey("Class", CopyModelConversion.class.getName()));
        key.addChild(new DataKey("SourceDataSet", sourceDataSet));
        // In all-models mode only Class and SourceDataSet are written, so a later open finds no
        // SourceModelId and restores allModels as true.
        if (!allModels) {
            key.addChild(new DataKey("SourceModelId", "" + sourceModelId));
            key.addChild(new DataKey("TargetModelId", "" + targetModelId));
            DataKey dataKey;
            Long modelId;
            Object[] entry;
            String dataSetName;
            int size;
            size = addedModels.size();
            for (int i = 0; i < size; i++) {
                dataKey = key.addChild(new DataKey("AddModel", ""));
                dataSetName = (String)(entry = addedModels.get(i))[0];
                modelId = (Long)entry[1];
                dataKey.addChild(new DataKey("SourceDataSet", dataSetName));
                dataKey.addChild(new DataKey("SourceModelId", "" + modelId));
            }
        }
    }

    /**
     * @see I_ModelCreator#getModelDefinition()
     */
    @Override
    public ModelDefinition getModelDefinition()
    {
        // Always throws an unchecked exception, so no target definition can be obtained from this
        // creator.
        throw new RuntimeException("CopyModelConversion : Getting target model definition not possible");
    }

    /**
     * @see I_ModelCreator#createModels(DataSetGroup)
     */
    @Override
    public Model[] createModels(DataSetGroup dataSetGroup)
        throws Exception
    {
        // Stored before any lookup, so getDataSetManager returns the group even when this call
        // then throws.
        this.dataSetGroup = dataSetGroup;
        if (allModels) {
            DataSet dataSet;
            Model[] models;
            dataSet = dataSetGroup.getDataSet(sourceDataSet);
            models = ModelMerger.createModels(dataSet);
            if (models == null) {
                throw new ConversionException("CopyModelConversion : Could not find models of dataset '"
                                              + sourceDataSet + "'");
            }
            return models;
        }
        DataSet dataSet;
        Model model;
        dataSet = dataSetGroup.getDataSet(sourceDataSet);
        model = ModelMerger.createModel(dataSet, sourceModelId);
        if (model == null) {
            throw new ConversionException("CopyModelConversion : Could not find model "
                                          + sourceModelId + " of dataset '" + sourceDataSet + "'");
        }
        // The id is overwritten on the model's definition, so for source 5 and target 12 the
        // returned model reports id 12.
        model.getDefinition().setId(targetModelId);
        //
        // Add objects of added models
        //
        long objectId;
        long newObjectId;
        int size;
        int objectCount;
        String dataSetName;
        long modelId;
        Object[] entry;
        Model addedModel;
        SpatialInformationObject object;
        size = addedModels.size();
        for (int i = 0; i < size; i++) {
            dataSetName = (String)(entry = addedModels.get(i))[0];
            modelId = ((Long)entry[1]).longValue();
            dataSet = dataSetGroup.getDataSet(dataSetName);
            addedModel = ModelMerger.createModel(dataSet, modelId);
            // A missing added model is only reported, and the loop goes on with the remaining
            // entries.
            if (addedModel == null) {
                Message.printError("CopyModelConversion", "Unable to find model " + modelId
                                   + " of dataset '" + dataSetName + "'");
            }
            else {
                //
                // Change id of objects
                //
                objectId = model.getMaxObjectId();
                newObjectId = objectId + 1;
                objectCount = addedModel.getObjectCount();
                for (int j = 0; j < objectCount; j++) {
                    object = addedModel.getObject(j);
                    objectId = newObjectId;
                    newObjectId++;
                    // The object is renumbered in place before it is added to the target model.
                    object.setObjectId(objectId);
                    model.addObject(object, true);
                }
            }
        }
        // Single-model mode always returns exactly one model.
        return new Model[] { model };
    }

    /**
     * @see I_ModelCreator#getDataSetManager()
     */
    @Override
    public DataSetGroup getDataSetManager()
    {
        return dataSetGroup;
    }
}
