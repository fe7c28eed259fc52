/*
 * Maps content types between a DataKey tree and the definitions it describes: the data set type, a
 * type per model keyed by model id, and a type per attribute nested under its attribute set and
 * attribute name. initialize stores the tree, which isDataSetOperation, isModelOperation, run and
 * offsetModelIds then read, so it must be called before them. run pushes the stored values onto a
 * DataSetDescription and the matching ModelDefinitions. getProperties works the other way,
 * building a new tree from the current definitions and keeping only branches that hold a value.
 * The static helpers open a resource descriptor file and set or read the data set type through
 * this operation.
 */
package com.torvibex.orbit.system.dataset.descriptor.contenttype;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.ResourceOperation;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.MetaMappings;

/**
 * Description of the operation that assigns a type to a data set, a model or
 * an {@link com.torvibex.orbit.core.model.definition.AttributeDefinition}.<br>
 * This operation modifies the following values :
 * <ul>
 *     <li>the data type of the {@link DataSetDescription}</li>
 *     <li>the data type of the {@link ModelDefinition}</li>
 *     <li>the content type of the {@link AttributeDefinition}</li>
 * </ul>
 * Here follows an example of XML structure for this operation :
 * <pre> &lt;ContentType&gt;
 *   &lt;DataSetContentType&gt;...&lt/DataSetContentType&gt;
 *   &lt;ModelId&gt;
 *     &lt;ModelContentType&gt;...&lt/ModelContentType&gt;
 *     &lt;AttributeSetName&gt;
 *       &lt;AttributeName&gt;
 *         &lt;AttributeContentType&gt;...&lt/AttributeContentType&gt;
 *       &lt/AttributeName&gt;
 *     &lt;/AttributeSetName&gt;
 *   &lt;/ModelId&gt;
 * &lt;/ContentType&gt;</pre>
 */
public final
class ContentType implements ResourceOperation
{
  // **************************************************************************
  // ***** Attributes *********************************************************
  // **************************************************************************

  private DataKey properties;
  private MetaMappings metaMappings;

  // **************************************************************************
  // ***** Constructors *******************************************************
  // **************************************************************************

  public ContentType()
  {
  }

  // **************************************************************************
  // ***** Methods ************************************************************
  // **************************************************************************

  /** {@inheritDoc}
   */
  @Override
  public final
  String getName()
  {
    return "ContentType";
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  boolean acceptsName(
    String name)
  {
    // The name is matched ignoring case, and either "ContentType" or "AttributeContentType"
    // selects this operation.
    if(Strings.equalsIgnoreCase(name,getName())) return true;
    if(Strings.equalsIgnoreCase(name,"AttributeContentType")) return true;
    return false;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  void initialize(
    DataKey properties,
    MetaMappings metaMappings)
  {
    this.properties=properties;
    this.metaMappings=metaMappings;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  DataKey getAllProperties()
  {
    return this.properties;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  boolean isDataSetOperation(
    DataSetDescription dataSetDescription)
  {
    DataKey dataKey;
    // A DataSetContentType child with an empty value counts as no data set operation;
    // setDataSetDataType relies on this to clear the type by writing "".
    if((dataKey=this.properties.getChild("DataSetContentType"))!=null)
    {
      if(Strings.getLength(dataKey.getValue())>0) return true;
    }
    return false;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  boolean isModelOperation(
    ModelDefinition modelDefinition)
  {
    DataKey[] dataKeys;
    dataKeys=this.properties.getChildren("ModelId");
    for(int i=0; i<dataKeys.length; i++)
    {
      DataKey dataKey;
      long modelId;

      dataKey=dataKeys[i];

      // Each ModelId value must parse as a long, or the NumberFormatException reaches the caller.
      // The loop returns true at the first id that matches the model.
      modelId=Long.parseLong(dataKey.getValue());
      if(Numbers.equalsLong(modelId,modelDefinition.getId())) return true;
    }
    return false;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  void run(
    DataSetDescription dataSetDescription,
    ModelDefinition[] modelDefinitions)
    throws Exception
  {
    DataKey dataSetContentType;

    // A null data set skips only this step; the model and attribute types below are still applied.
    if(dataSetDescription!=null)
    {
      if((dataSetContentType=this.properties.getChild("DataSetContentType"))!=null)
      {
        // An empty value leaves the data set's current type unchanged, which matches the test in
        // isDataSetOperation.
        if(Strings.getLength(dataSetContentType.getValue())>0)
        {
          dataSetDescription.setDataType(dataSetContentType.getValue());
        }
      }
    }

    DataKey[] modelIds;
    modelIds=this.properties.getChildren("ModelId");
    for(int i=0; i<modelIds.length; i++)
    {
      DataKey modelId;
      long modelIdValue;
      String attrSetName;
      AttributeSetDefinition attributeSetDefinition;

      ModelDefinition modelDefinition;

      modelId=modelIds[i];

      // Ids with no matching definition in the given array are skipped without a warning, whereas
      // missing attribute sets and attributes below are reported.
      modelIdValue=Long.parseLong(modelId.getValue());
      modelDefinition=ModelDefinition.find(modelDefinitions,modelIdValue);
      if(modelDefinition==null) continue;

      DataKey modelContentType;
      if((modelContentType=modelId.getChild("ModelContentType"))!=null)
      {
        if(Strings.getLength(modelContentType.getValue())>0)
        {
          modelDefinition.setDataType(modelContentType.getValue());
        }
      }

      DataKey[] attributeSetNames;
      attributeSetNames=modelId.getChildren("AttributeSetName");
      for(int j=0; j<attributeSetNames.length; j++)
      {
        DataKey attributeSetName;

        attributeSetName=attributeSetNames[j];

        attrSetName=attributeSetName.getValue();
        // Attribute sets are looked up by the name stored as the key's value; an unknown name is
        // logged and its attributes are skipped.
        attributeSetDefinition=modelDefinition.findAttributeSet(attrSetName);
        if(attributeSetDefinition==null)
        {
          Message.printWarning("ContentType",
            "Attributeset '"+attrSetName+"' not found in model "+modelIdValue);
          continue;
        }

        DataKey[] attributeNames;
        attributeNames=attributeSetName.getChildren("AttributeName");
        for(int k=0; k<attributeNames.length; k++)
        {
          DataKey attributeName;
          String attributeNameStr;
          AttributeDefinition attributeDefinition;
          DataKey dataType;

          attributeName=attributeNames[k];

          attributeNameStr=attributeName.getValue();
          attributeDefinition=attributeSetDefinition.find(attributeNameStr);
          if(attributeDefinition==null)
          {
            Message.printWarning("ContentType",
              "Attribute '" + attributeNameStr + "' of set '" + attrSetName +
              "' not found in model " + modelIdValue
            );
            continue;
          }

          // Each AttributeName is expected to carry an AttributeContentType child. Its value is
          // applied without the length test used for the data set and model types, so an empty
          // value is written as is.
          dataType=attributeName.getChild("AttributeContentType");
          attributeDefinition.setContentType(dataType.getValue());
        }
      }
    }
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  DataKey[] getProperties(
    DataSetDescription dataSetDescription,
    ModelDefinition[] modelDefinitions)
  {
    DataKey dataKey;

    // The root takes the same name that getName returns and has an empty value. Children are added
    // only for types that are not null.
    dataKey=new DataKey("ContentType","");
    if((dataSetDescription!=null)&&
       (dataSetDescription.getDataType()!=null))
    {
      dataKey.addChild(new DataKey(
        "DataSetContentType",
        dataSetDescription.getDataType()
      ));
    }

    for(int i=0; i<modelDefinitions.length; i++)
    {
      ModelDefinition modelDefinition;
      DataKey modelId;

      modelDefinition=modelDefinitions[i];
      // The id is written as a decimal string, so id 42 becomes "42", which isModelOperation, run
      // and offsetModelIds read back with Long.parseLong.
      modelId=new DataKey("ModelId",""+modelDefinition.getId());

      if(modelDefinition.getDataType()!=null)
      {
        modelId.addChild(new DataKey(
          "ModelContentType",
          modelDefinition.getDataType()));
      }

      for(int j=0; j<modelDefinition.getAttributeSetCount(); j++)
      {
        AttributeSetDefinition attributeSetDefinition;
        DataKey attributeSetName;

        attributeSetDefinition=modelDefinition.getAttributeSet(j);

        attributeSetName=new DataKey(
          "AttributeSetName",
          attributeSetDefinition.getName());

        for(int k=0; k<attributeSetDefinition.size(); k++)
        {
          AttributeDefinition attributeDefinition;
          DataKey attributeName;

          attributeDefinition=attributeSetDefinition.get(k);
          // An AttributeName entry is created only for attributes that have a content type, so
          // attributes without one leave no trace in the output.
          if(attributeDefinition.getContentType()!=null)
          {
            attributeName=attributeSetName.addChild(new DataKey(
              "AttributeName",
              attributeDefinition.getName()));

            attributeName.addChild(new DataKey(
              "AttributeContentType",
              attributeDefinition.getContentType()));
          }
        }

        // An attribute set is kept only if at least one of its attributes produced an entry.
        if(attributeSetName.getChildCount()>0)
        {
          modelId.addChild(attributeSetName);
        }
      }

      // A model is kept only if it has a data type or at least one kept attribute set.
      if(modelId.getChildCount()>0)
      {
        dataKey.addChild(modelId);
      }
    }
    // When nothing was added, for example a null data set type and no model or attribute types,
    // null is returned rather than an empty array.
    if(dataKey.getChildCount()==0) dataKey=null;
    return(dataKey!=null) ? new DataKey[]{dataKey} : null;
  }

  /** {@inheritDoc}
   */
  @Override
  public final
  void offsetModelIds(
    long offset)
  {
    DataKey[] keys;
    DataKey key;
    long modelId;
    String newModelId;

    keys=this.properties.getChildren("ModelId");
    for(int i=0; i<keys.length; i++)
    {
      key=keys[i];
      modelId=Long.parseLong(key.getValue());
      // The shifted id is written back into the stored tree in place, so later isModelOperation
      // and run calls match models by the new ids.
      modelId=ModelDefinition.offsetModelId(modelId,offset);
      newModelId=""+modelId;
      key.setValue(newModelId);
    }
  }

  /**
   * Modifies or adds the DataSet data type.
   * @param dataSetDataType Data type to set (or <code>null</code>)
   */
  public final
  void setDataSetDataType(
    String dataSetDataType)
  {
    DataKey dataKey;

    // The root is created on demand, which lets an instance made with the constructor be filled
    // without initialize, as setResourceDataType does.
    if(this.properties==null)
    {
      this.properties=new DataKey("ContentType","");
    }

    // Modify the Data set content type
    if((dataKey=this.properties.getChild("DataSetContentType"))!=null)
    {
      // An existing key is never removed: null becomes "", and isDataSetOperation and run treat
      // that as no type. So setting null on a tree that holds "A" clears the type.
      if(dataSetDataType==null) dataSetDataType="";
      dataKey.setValue(dataSetDataType);
      return;
    }

    // Add the DataSet content type
    if(dataSetDataType!=null)
    {
      this.properties.addChild(new DataKey(
        "DataSetContentType",
        dataSetDataType));
    }
  }

  // **************************************************************************
  // ***** Static methods *****************************************************
  // **************************************************************************

  /**
   * Set the DataSet data type in the specified file.<br>
   * This method will create a new resource descriptor file if it doesn't
   * exists, and will add to it a new ContentType operation if such thing was
   * not defined.
   * @param fileName Name of the file to open
   * @param dataSetDataType Data type to set (or <code>null</code>)
   * @return Name of the file
   * @throws Exception If failure
   */
  public static
  String setResourceDataType(
    String fileName,
    String dataSetDataType)
    throws Exception
  {
    ResourceDescriptor descriptor;

    // When the descriptor can be read, every ContentType operation in it is updated, not only the
    // first one.
    if((descriptor=ResourceDescriptor.read(fileName))!=null)
    {
      boolean dataTypeModified;

      dataTypeModified=false;
      for(ResourceOperation operation: descriptor.getOperations())
      {
        if(operation instanceof ContentType)
        {
          ContentType dataType;

          dataType=(ContentType)operation;
          dataType.setDataSetDataType(dataSetDataType);
          dataTypeModified=true;
        }
      }

      // A new operation is appended only if the descriptor had none, so the data set type is
      // always recorded before writing.
      if(!dataTypeModified)
      {
        ContentType dataType;

        dataType=new ContentType();
        dataType.setDataSetDataType(dataSetDataType);
        descriptor.addOperation(dataType);
      }

      // The descriptor is saved back to the file it was read from.
      descriptor.write();
      return fileName;
    }

    DataSetDescription dataSet;
    ModelDefinition[] models;

    // When read returns null, a new file is written from a description that only carries the data
    // set type, with an empty model array.
    dataSet=new DataSetDescription("dummy");
    dataSet.setDataType(dataSetDataType);
    models=new ModelDefinition[0];
    ResourceDescriptor.writeFile(fileName,dataSet,models);
    return fileName;
  }

  /**
   * Returns the DataSet data type.
   * @param fileName Name of the file to open
   * @return DataSet data type (or <code>null</code>)
   * @throws Exception If failure
   */
  public static
  String getDataType(
    String fileName)
    throws Exception
  {
    ResourceDescriptor descriptor;
    String dataType;

    // Null is returned when the descriptor cannot be read, the same as when it holds no
    // ContentType operation.
    if((descriptor=ResourceDescriptor.read(fileName))==null) return null;
    for(ResourceOperation operation: descriptor.getOperations())
    {
      if(operation instanceof ContentType)
      {
        DataSetDescription dummyDataSet;
        ModelDefinition[] models;

        // Only the first ContentType operation is used. It is run on a fresh description with no
        // models, and the data set type it sets is read back, or null if its DataSetContentType is
        // missing or empty.
        dummyDataSet=new DataSetDescription("dummy");
        models=new ModelDefinition[0];
        operation.run(dummyDataSet,models);

        dataType=dummyDataSet.getDataType();
        return dataType;
      }
    }
    return null;
  }
}
