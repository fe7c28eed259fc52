/*
 * Applies a list of dataset changes to one named dataset in a group and returns the changes needed
 * to undo them. The three fields come either from the first constructor or from a dataobject
 * initializer, which fills them through setPropertyValue; getPropertyValue reads them back the
 * same way. runOperation handles only a BufferedDataSet. When the change list reads models and the
 * model buffer is off, the dataset applies the changes itself. Otherwise each change runs against
 * a DataSetUnit, replaced buffers are written back to the dataset, and they are saved when commit
 * is set.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.status.StatusList;

import java.util.ArrayList;

/** Describes changes performed on a dataset. */
public final class ChangeDataSetOperation
implements DataSetOperation
{
  /** Property definition used to store the dataset name */
  static private final DataPropertyDefinition dataSetNameDefinition=
    new DataPropertyDefinition("DataSetName","d","9",false);

  /** Property definition used to store the dataset change list */
  static private final DataPropertyDefinition changeListDefinition=
    new DataPropertyDefinition("ChangeList","l",DataSetChangeList.class.getName(),false);

  /** Property definition used to store commit/autocommit changes */
  static private final DataPropertyDefinition commitDefinition=
    new DataPropertyDefinition("Commit","c","1",false);

  /** List of property definitions */
  static private final DataPropertyDefinition[] propertyDefinitions=
    {
      dataSetNameDefinition,
      changeListDefinition,
      commitDefinition
    };

  /** Name of the dataset to modify. */
  private String dataSetName;

  /** List of changes to make to the dataset. */
  private DataSetChangeList changeList;

  /** If set the changes must be committed to the true dataset. */
  private boolean commit;
  
  /** Creates a new ChangeDataSetOperation. */
  public ChangeDataSetOperation(String dataSetName,
                                DataSetChangeList changeList,
                                boolean commit)
  {
    this.dataSetName=dataSetName;
    this.changeList=changeList;
    this.commit=commit;
  }
  
  /** Creates a new ChangeDataSetOperation with values set up from dataobject initializer. */
  public ChangeDataSetOperation(I_DataObjectInitializer initializer)
  throws Exception
  {
    // Any field the initializer does not set keeps its Java default of null or false.
    initializer.setPropertyValues(this);
  }

  //Inherited from DataObject
  
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    // A new list is built on each call, wrapping the shared static definition array.
    return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
  }

  public final void getPropertyValue(DataPropertyDefinition definition,
                                     I_PropertyValueSetter result)
  throws PropertyNotFoundException
  {
    // Definitions are matched by reference, so only the three static instances of this class are
    // found; any other definition, even one with the same name, raises PropertyNotFoundException.
    if (definition==dataSetNameDefinition)
      {
        result.setString(this.dataSetName);
      }
    else if (definition==changeListDefinition)
      {
        result.setObject(this.changeList);
      }
    else if (definition==commitDefinition)
      {
        result.setBoolean(this.commit);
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
    if (definition==dataSetNameDefinition)
      {
        this.dataSetName=source.getString();
      }
    else if (definition==changeListDefinition)
      {
        // A stored object that is not a DataSetChangeList fails here with a ClassCastException.
        this.changeList=(DataSetChangeList)source.getObject();
      }
    else if (definition==commitDefinition)
      {
        this.commit=source.getBoolean();
      }
    else
      {
        throw new PropertyNotFoundException(definition);
      }
  }

  //Dataset modifier

  /** Gets the dataset name. */
  public final String getDataSetName()
  {
    return dataSetName;
  }

  /** Changes to make to the dataset. */
  public final DataSetChangeList getChangeList()
  {
    return changeList;
  }

  /** If set the changes must be committed to the true dataset. */
  public final boolean isCommit()
  {
    return commit;
  }

  //Inherited from DataSetOperation

  public final String[] getDataSetNames()
  {
    // Always a one-element array; a null name gives an array holding null.
    return new String[]{dataSetName};
  }
  
  public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
  throws Exception
  {
    final DataSet dataSet=dataSetGroup.getDataSet(this.dataSetName);
    if (dataSet instanceof BufferedDataSet)
      {
        final BufferedDataSet bufferedDataSet=(BufferedDataSet)dataSet;
        
        // True when the dataset keeps no model buffer; it selects the direct-apply path below and
        // is reported as the autoRead flag of the result.
        final boolean autoReadModel=!bufferedDataSet.isModelBufferEnabled();
        
        final DataSetUnit unit;
        
        // Only a change list that reads models, applied to a dataset without a model buffer, is
        // handed to the dataset's own applyChanges. If the dataset cannot apply changes, the
        // operation fails instead of falling back to the buffered path.
        if ((changeList.readModels())&&(autoReadModel))
          {
            if (dataSet.canApplyChanges())
              {
                final StatusList statusList=new StatusList();
                final DataSetChangeList undoChanges=dataSet.applyChanges(changeList,false,statusList);
                
                return new ChangeDataSetResult(undoChanges,true);
              }
            else
              {
                throw new RuntimeException("ChangeDataSetOperation : "+
                                           "Cannot make changes to auto-read dataset '"+dataSetName+
                                           "' ("+dataSet.getClass().getName()+")");
              }
          }
        else
          {
            // Reached when the model buffer is enabled or the changes do not read models. Changes
            // that read models see the current description, models and legend. Other changes start
            // from an empty unit named after the dataset, with zero models and a new legend.
            if (changeList.readModels())
              {
                final DataSetDescription dataSetDescription=bufferedDataSet.getDataSetDescription();
                final Model[] models=bufferedDataSet.getModelBuffer();
                final Legend legend=bufferedDataSet.getLegend();
                
                unit=new DataSetUnit(dataSetDescription,models,legend);
              }
            else
              {
                final DataSetDescription dataSetDescription=new DataSetDescription(dataSetName);
                final Model[] models=new Model[0];
                final Legend legend=Legend.create();
                
                unit=new DataSetUnit(dataSetDescription,models,legend);
              }
          }

        {
          // The original array and legend references are kept so that identity checks after the
          // loop can show whether any change replaced them in the unit.
          final Model[] models;
          final Legend legend;
          
          models=unit.getModels();
          legend=unit.getLegend();
          
          final ArrayList<DataSetChange> undoChanges=new ArrayList<DataSetChange>();

          Message.print("ChangeDataSetOperation","Applying "+
                        changeList.size()+" changes to dataset '"+dataSetName+"'");
          
          for (int i=0;i<changeList.size();i++)
            {
              final DataSetChange change=changeList.get(i);
              // A change may return null when it has nothing to undo, so the undo list can be
              // shorter than the change list; three changes with one null undo give two undo
              // entries.
              final DataSetChange undo=change.change(unit,dataSet,dataSetGroup);
              if (undo!=null) undoChanges.add(undo);
            }
          // Only a replaced array is written back; an unchanged reference skips setModelBuffer. On
          // the empty-unit path, a replacement array replaces the whole buffer even though it
          // started from zero models.
          if (unit.getModels()!=models)
            {
              //Saving back modified buffers into the buffered dataset
              bufferedDataSet.setModelBuffer(unit.getModels(),false);
            }
          if (unit.getLegend()!=legend)
            {
              //Saving back modified buffers into the buffered dataset
              bufferedDataSet.setLegend(unit.getLegend());
            }
          // Without commit, the changes stay in the dataset's buffers and saveBuffers is not
          // called.
          if (commit)
            {
              bufferedDataSet.saveBuffers();
            }
        
          final DataSetChange[] changeArray=undoChanges.toArray(new DataSetChange[0]);
          final DataSetChangeList undoChangeList=new DataSetChangeList(changeArray);

          final ChangeDataSetResult result;
          // On this path the flag can still be true, when the model buffer is off but the changes
          // do not read models.
          result=new ChangeDataSetResult(undoChangeList,autoReadModel);
          
          return result;
        }
      }
    else //The dataSet is not a buffered dataset, its unsupported
      {
        // A dataset that is not buffered is rejected before any change is applied.
        throw new RuntimeException("ChangeDataSetOperation : "+
                                   "Only buffered datasets can be changed, not '"+dataSetName+"'");
      }
  }
}
