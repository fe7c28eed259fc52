package com.torvibex.orbit.system.dataset.descriptor.join;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.table.AttributeTable;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Operation used to perform table joins on attributes for the objects
 * in a model.
 *
 */
public final class AttributeJoin implements ResourceOperation
{
    /**
     * Properties used to perform the join.
     */
    private DataKey properties;
    
    /**
     * Meta mappings to use.
     */
    private MetaMappings mappings;
    
    /**
     * Create an attribute join operation.
     */
    public AttributeJoin()
    {}
    
    /**
     * Get the name of this operation.
     * @return the name.
     */
    public final String getName()
    {
        // Must stay in step with acceptsName, which compares against this value ignoring case.
        return "AttributeJoin";
    }
    
    /**
     * Check if this operation accepts the name.
     * @param name name to check.
     * @return true if the name matches.
     */
    public final boolean acceptsName(final String name)
    {
        return Strings.equalsIgnoreCase(name, getName());
    }
    
    /**
     * Initialize this operation by using the given data key.
     * @param props properties to use.
     * @param meta meta mappings to use.
     */
    public final void initialize(final DataKey props, final MetaMappings meta)
    {
        // Both references are stored as given and read by every other method, so this must be
        // called before isModelOperation, run, getProperties or offsetModelIds.
        this.properties = props;
        this.mappings = meta;
    }
    
    /**
     * Get all properties of the operation.
     * @return all properties of operation.
     */
    public final DataKey getAllProperties()
    {
        return properties;
    }
    
    /**
     * Get if this operation should act on the given dataset.
     * @param datasetDescription description to check.
     * @return true if the operation modifies the given dataset.
     */
    public final boolean isDataSetOperation(
        final DataSetDescription datasetDescription)
    {
        // This operation never changes datasets; it acts only through isModelOperation and run.
        return false;
    }
    
    /**
     * Get if this operation should act on the given model.
     * @param modelDefinition description to check.
     * @return true if the operation modifies the given model.
     */
    public final boolean isModelOperation(
        final ModelDefinition modelDefinition)
    {
        // The ModelId child must hold a plain decimal long, otherwise Long.parseLong throws
        // NumberFormatException.
        final long id = Long.parseLong(
            properties.getChild("ModelId").getValue());
        
        return Numbers.equalsLong(id, modelDefinition.getId());
    }
    
    /**
     * Run this operation.
     * @param datasetDescription dataset to use.
     * @param modelDefinitions definitions for the models in the dataset.
     */
    public final void run(
        final DataSetDescription datasetDescription,
        final ModelDefinition[] modelDefinitions)
        throws Exception
    {
        final long modelId = Long.parseLong(
            properties.getChild("ModelId").getValue());
        
        // If no model carries the configured id, the operation silently does nothing.
        final ModelDefinition modelDefinition = ModelDefinition.find(
            modelDefinitions, modelId);
        
        if (modelDefinition == null)
        {
            return;
        }
        
        // The stored join is rebuilt from the properties on every run, then has its meta mappings
        // replaced before its names are used.
        JoinDefinition joinDefinition =
            (JoinDefinition) DataKeyReader.create(
                properties, JoinDefinition.class.getName());
        
        joinDefinition = joinDefinition.replaceMetaMappings(mappings);
        
        Message.print(
            "AttributeJoin",
            "Performing attribute join");
        
        // The id and name checks both run before anything is added, so a clash leaves the model
        // unchanged and only logs an error.
        if (modelDefinition.indexOfAttributeSetId(
            joinDefinition.getTargetAttributeSetId()) >= 0)
        {
            Message.printError(
                "AttributeJoin",
                "The target attribute set definition id "
                + joinDefinition.getTargetAttributeSetId()
                + " already exists in model " + modelDefinition);
            return;
        }
        
        if (modelDefinition.indexOfAttributeSet(
            joinDefinition.getTargetAttributeSetName()) >= 0)
        {
            Message.printError(
                "AttributeJoin",
                "The target attribute set definition name '"
                + joinDefinition.getTargetAttributeSetName()
                + "' already exists in model " + modelDefinition);
            return;
        }
        
        // The source table name is passed through the meta mappings too, so placeholders saved by
        // getProperties resolve to a real location here.
        final String tableName = mappings.process(
            joinDefinition.getSourceTableName());
        
        Message.print(
            "AttributeJoin",
            "Opening the external table '" + tableName + "'");
        
        // The table is looked up with empty properties; a null result aborts the join without
        // touching the model.
        final AttributeTable table = LocalAttributeTableManager
            .getInstance().findTable(tableName, new Properties());
        
        if (table == null)
        {
            Message.printError(
                "AttributeJoin",
                "Unable to open external table '" + tableName + "'");
            return;
        }
        
        // Every column of the external table becomes an attribute of the new set, in the table's
        // column order.
        final AttributeDefinition[] columns = table.getColumns();
        
        final AttributeSetDefinition attributeSetDefinition =
            new AttributeSetDefinition(
                joinDefinition.getTargetAttributeSetId(),
                joinDefinition.getTargetAttributeSetName());
        
        attributeSetDefinition.setDescription(
            joinDefinition.getTargetAttributeSetDescription());
        
        for (int i = 0; i < columns.length; i++)
        {
            attributeSetDefinition.add(columns[i]);
        }
        
        // The join definition is added before its attribute set; both are added only after all
        // checks and the table lookup have passed.
        modelDefinition.addJoinDefinition(joinDefinition);
        modelDefinition.addAttributeSet(attributeSetDefinition);
    }
    
    /**
     * Get properties for a model for a dataset.
     * @param datasetDescription dataset to use.
     * @param modelDefinitions definitions for all models.
     * @return properties.
     */
    public final DataKey[] getProperties(
        final DataSetDescription datasetDescription,
        final ModelDefinition[] modelDefinitions)
    {
        // Produces one key per join of every model, each tagged with that model's id so
        // isModelOperation and run can find the model again.
        final ArrayList<DataKey> propertiesList = new ArrayList<DataKey>();
        
        for (int i = 0; i < modelDefinitions.length; i++)
        {
            final ModelDefinition modelDefinition = modelDefinitions[i];
            
            final JoinDefinition[] joinDefinitions =
                JoinDefinition.getSequencedJoins(modelDefinition);
            
            for (int j = 0; j < joinDefinitions.length; j++)
            {
                final JoinDefinition joinDefinition = joinDefinitions[j];
            
                // The source path is rewritten relative to the resource location when possible, so
                // saved properties follow that folder; otherwise the path stays as it was.
                String fileName = joinDefinition.getSourceTableName();
            
                final String resourceLocation = mappings.get(
                    "<RESOURCELOCATION>", null);
            
                if (resourceLocation != null)
                {
                    final String relativeName = Files.makeRelative(
                        fileName, resourceLocation);
                    
                    // A null result leaves the original path in place.
                    if (relativeName != null)
                    {
                        fileName = "<RESOURCELOCATION>/"
                            + relativeName;
                    }
                }
                
                // A copy is written so the model's own join definition keeps its original path.
                final JoinDefinition copy = new JoinDefinition(
                    fileName,
                    joinDefinition.getTargetAttributeSetId(),
                    joinDefinition.getTargetAttributeSetName(),
                    joinDefinition.getTargetAttributeSetDescription(),
                    joinDefinition.getJoinedFields());
            
                try
                {
                    final DataKey key = new DataKey("AttributeJoin", "");

                    key.addChild(new DataKey(
                        "ModelId", "" + modelDefinition.getId()));

                    DataKeyWriter.addProperties(copy, key);

                    propertiesList.add(key);
                }
                catch (Exception e)
                {
                    Message.printError(
                        "AttributeJoin", e,
                        "Error while adding properties of join definition");
                }
            }
        }

        return propertiesList.toArray(new DataKey[0]);
    }
    
    /**
     * Offset the model ids of this operation.
     * @param offset offset to use.
     */
    public final void offsetModelIds(final long offset)
    {
        // Rewrites every ModelId child in place on the stored properties, so a later
        // isModelOperation or run sees the shifted id.
        final DataKey[] modelIds = properties.getChildren("ModelId");
        
        for (int k = 0; k < modelIds.length; k++)
        {
            final DataKey modelId = modelIds[k];
            
            final long newId = ModelDefinition.offsetModelId(
                Long.parseLong(modelId.getValue()), offset);
            
            modelId.setValue("" + newId);
        }
    }
}
