package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.transform.RestrictedDataSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.status.StatusList;

/** Copy dataset operation. */
public final class CopyDataSetOperation
implements DataSetOperation
{
  /** Property definition used to store the source dataset name */
  static private final DataPropertyDefinition sourceDataSetNameDefinition=
    new DataPropertyDefinition("SourceDataSetName","s","9",false);

  /** Property definition used to store the target dataset name */
  static private final DataPropertyDefinition targetDataSetNameDefinition=
    new DataPropertyDefinition("TargetDataSetName","t","9",false);

  /** Property definition used to store the maximum object count */
  static private final DataPropertyDefinition maxObjectCountDefinition=
    new DataPropertyDefinition("MaxObjectCount","m","5",false);



  /** List of property definitions */
  static private final DataPropertyDefinition[] propertyDefinitions=
    {
      sourceDataSetNameDefinition,
      targetDataSetNameDefinition,
      maxObjectCountDefinition
    };

  /** Name of the source dataset. */
  private String sourceDataSetName;

  /** Name of the target dataset. */
  private String targetDataSetName;

  /** Maximum number of objects copied to the target dataset;
    * zero or negative values indicate that all objects must be copied. */
  private long maxObjectCount;

  /** Creates a new CopyDataSetOperation. */
  public CopyDataSetOperation
    (
      String sourceDataSetName,
      String targetDataSetName,
      long maxObjectCount
    )
  {
    // A maxObjectCount above zero limits the copy. E.g. 100 copies at most 100 objects, while 0 or
    // -1 copies all of them.
    this.sourceDataSetName=sourceDataSetName;
    this.targetDataSetName=targetDataSetName;
    this.maxObjectCount=maxObjectCount;
  }
  
  /** Creates a new CopyDataSetOperation that will copy all objects from source
    to target. */
  public CopyDataSetOperation
    (
      String sourceDataSetName,
      String targetDataSetName
    )
  {
    // Zero means no limit, so every object from the source is copied.
    this(sourceDataSetName,targetDataSetName,0);
  }
  
  /** Creates a new CopyDataSetOperation with values set up from dataobject initializer. */
  public CopyDataSetOperation(I_DataObjectInitializer initializer)
  throws Exception
  {
    // Fields are filled through setPropertyValue. Skipped properties stay null, and a skipped
    // count stays 0, which means no limit.
    initializer.setPropertyValues(this);
  }

  //Inherited from DataObject
  
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
  }

  /**
   * Definitions are matched by identity. Only the three static instances of this class are
   * recognised; any other definition throws PropertyNotFoundException.
   */
  public final void getPropertyValue(DataPropertyDefinition definition,
                                     I_PropertyValueSetter result)
  throws PropertyNotFoundException
  {
    if (definition==sourceDataSetNameDefinition)
      {
        result.setString(this.sourceDataSetName);
      }
    else if (definition==targetDataSetNameDefinition)
      {
        result.setString(this.targetDataSetName);
      }
    else if (definition==maxObjectCountDefinition)
      {
        result.setLong(this.maxObjectCount);
      }
    else
      {
        throw new PropertyNotFoundException(definition);
      }
  }

  public final void setPropertyValue(DataPropertyDefinition definition,
                                     I_PropertyValueGetter source)
  throws PropertyNotFoundException,InvalidPropertyValueException
  {
    if (definition==sourceDataSetNameDefinition)
      {
        this.sourceDataSetName=source.getString();
      }
    else if (definition==targetDataSetNameDefinition)
      {
        this.targetDataSetName=source.getString();
      }
    else if (definition==maxObjectCountDefinition)
      {
        this.maxObjectCount=source.getLong();
      }
    else
      {
        throw new PropertyNotFoundException(definition);
      }
  }

  //Dataset modifier

  /** Gets the source dataset name. */
  public final String getSourceDataSetName()
  {
    return sourceDataSetName;
  }
  
  /** Gets the target dataset name. */
  public final String getTargetDataSetName()
  {
    return targetDataSetName;
  }
  
  /** The maximum number of objects that will be copied;
    * zero or negative values indicate that all objects must be copied. */
  public final long getMaxObjectCount()
  {
    return maxObjectCount;
  }

  //Inherited from DataSetOperation

  public final String[] getDataSetNames()
  {
    // Lists the source first, then the target; the operation involves both datasets.
    return new String[]{sourceDataSetName,targetDataSetName};
  }
  
  public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
  throws Exception
  {
    // Only the source is limited. It is wrapped with RestrictedDataSet when the limit is positive;
    // otherwise the source dataset is used as it is.
    final DataSet targetDataSet=dataSetGroup.getDataSet(targetDataSetName);
    final DataSet sourceDataSet;
    {
      final DataSet unrestrictedSourceDataSet=dataSetGroup.getDataSet(sourceDataSetName);
      if (maxObjectCount>0)
        {
          sourceDataSet=RestrictedDataSet.restrict(unrestrictedSourceDataSet,maxObjectCount);
        }
      else
        {
          sourceDataSet=unrestrictedSourceDataSet;
        }
    }
    final StatusList statusList=new StatusList();

    // The target receives the possibly restricted source through setContent.
    targetDataSet.setContent(sourceDataSet,false,statusList);
    
    // Returns null rather than a result object, so a copy yields no undo information.
    return null;
  }
}
