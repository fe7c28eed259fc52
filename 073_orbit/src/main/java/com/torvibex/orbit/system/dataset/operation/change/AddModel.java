/*
 * Applies one structural change to a dataset: it appends a model built from a ModelDefinition and
 * registers the model's LegendSetup in the dataset unit's legend. The two fields are filled in one
 * of two ways: directly by the first constructor, or through the data-object property protocol,
 * where getPropertyDefinitions lists both properties and getPropertyValue and setPropertyValue
 * move their values in and out. change() refuses a model id that is already present, rebuilds the
 * unit's model array with the new model at the end, and then updates the legend against that new
 * array. It returns null, so this step produces no cancelling change.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Add a new model to the dataset.
 */
public final class AddModel implements DataSetChange
{
  /** Get/set property definitions. */
  private static final DataPropertyDefinition
    MODEL_DEFINITION_PROPERTY = new DataPropertyDefinition("ModelDefinition", "md", ModelDefinition.class.getName(), false),
    LEGEND_SETUP_PROPERTY = new DataPropertyDefinition("LegendSetup", "ls", LegendSetup.class.getName(), false),
    PROPERTIES[] = new DataPropertyDefinition[]
    {
      MODEL_DEFINITION_PROPERTY,
      LEGEND_SETUP_PROPERTY
    };
  
  /** Model definition to add. */
  private ModelDefinition modelDefinition;
  
  /** Legend setup of the new model. */
  private LegendSetup legendSetup;

  /**
   * Construct. 
   */
  public AddModel(ModelDefinition modelDefinition, LegendSetup legendSetup)
  {
    this.modelDefinition = modelDefinition;
    this.legendSetup = legendSetup;
  }
  
  /**
   * Construct.
   */
  public AddModel(I_DataObjectInitializer initializer) throws Exception
  {
    // The initializer fills the fields through setPropertyValue; any property it does not set
    // leaves its field null.
    initializer.setPropertyValues(this);
  }
    
  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyDefinitions()
   */
  public final DataPropertyDefinitionList getPropertyDefinitions()
  {
    return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#getPropertyValue(DataPropertyDefinition, I_PropertyValueSetter)
   */
  public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) 
    throws PropertyNotFoundException
  {
    // Dispatch compares by reference, so only this class's static definition instances match; any
    // other definition, even one with the same name, falls through to PropertyNotFoundException.
    if(propertyDefinition == MODEL_DEFINITION_PROPERTY)
    {
      propertyValueSetter.setObject(modelDefinition);
    }
    else if(propertyDefinition == LEGEND_SETUP_PROPERTY)
    {
      propertyValueSetter.setObject(legendSetup);
    }
    else
    {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }

  /**
   * @see com.torvibex.tool.dataobject.I_DataObject#setPropertyValue(DataPropertyDefinition, I_PropertyValueGetter)
   */
  public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) 
    throws PropertyNotFoundException, InvalidPropertyValueException
  {
    if(propertyDefinition == MODEL_DEFINITION_PROPERTY)
    {
      // The cast throws ClassCastException if the getter supplies an object of another type.
      modelDefinition = (ModelDefinition)propertyValueGetter.getObject();
    }
    else if(propertyDefinition == LEGEND_SETUP_PROPERTY)
    {
      legendSetup = (LegendSetup)propertyValueGetter.getObject();
    }
    else
    {
      throw new PropertyNotFoundException(propertyDefinition);
    }
  }
  
  /**
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#getDescription()
   */
  public final String getDescription()
  {
    // Requires modelDefinition to be set, since the id is read from it directly.
    return "Adding model " + modelDefinition.getId();
  }

  /**
   * This changes dataset structure.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isStructureChange()
   */
  public final boolean isStructureChange()
  {
    // Together with the flags below (content false, display true, reads models true), this tells
    // the caller what the change touches; DataSetChangeList reports a flag as true when any of its
    // changes returns true for it.
    return true;
  }

  /**
   * This does not change the content of models.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isContentChange()
   */
  public final boolean isContentChange()
  {
    return false;
  }

  /**
   * This changes the display.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isDisplayChange()
   */
  public final boolean isDisplayChange()
  {
    return true;
  }

  /**
   * This needs to read models.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#readModels()
   */
  public final boolean readModels()
  {
    return true;
  }

  /**
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#change(DataSetUnit, DataSet, DataSetGroup)
   */
  public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataSet, DataSetGroup dataSetGroup) throws Exception
  {
    String dataSetName = dataSet.getDataSetName();
    // The message is printed before the duplicate check, so a rejected add is still logged.
    Message.print("AddModel", "Adding model " + modelDefinition + " to dataset '" + dataSetName + "'");
    
    // Check that the model is not already there
    Model model = dataSetUnit.findModel(modelDefinition.getId());
    // A duplicate id is rejected before anything is modified, so a failed add leaves the unit's
    // models and legend as they were.
    if(model != null)
    {
      throw new DataSetChangeException("AddModel : Model " + modelDefinition.getId() + " already exists in dataset '" + dataSetName + "'");
    }
    
    // Link the new model to the dataset
    Model[] newModels = null;
    {
      // Existing models are copied into a growable list so the new model can go after them in
      // their current order; for example, models [A, B] become [A, B, new].
      Model models[] = dataSetUnit.getModels();
      ArrayList modelList = new ArrayList();
      for(int i = 0; i < models.length; i++)
      {
        modelList.add(models[i]);
      }
      
      modelList.add(Model.create(modelDefinition));
      // Passing a Model[0] makes toArray return a Model[], so the cast succeeds; the raw list
      // would otherwise yield an Object[].
      newModels = (Model[])modelList.toArray(new Model[0]);
      // The unit takes the new array before the legend step, and the legend is adjusted with this
      // same array.
      dataSetUnit.setModels(newModels);
    }
    
    // Add the setup for this model to the legend
    Legend legend = dataSetUnit.getLegend();
    // The setup is added before adjustToModels runs, so the adjustment sees both the new setup and
    // the new model list.
    legend.add(legendSetup);
    
    // Adjust the legend to the models
    legend.adjustToModels(dataSet.getDataSetDescription(), newModels);
    
    // Null tells the caller that adding a model has no cancelling change.
    return null;
  }
}
