/*
 * Swaps an attribute with its neighbour in one attribute set definition of a model, and rewrites
 * each object's matching attribute sets so their values follow the new order. The model id, set
 * name, attribute name and direction come either from the first constructor or from the property
 * protocol. change() checks the model, the set, the attribute and the target position, in that
 * order. It then copies the definition before reordering it, so stored values can still be read by
 * their old positions, and rebuilds every matching set from values read through that copy. It
 * returns null, so no cancelling change is produced.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Move an attribute up or down in an attribute set definition.
 */
public final class MoveAttribute implements DataSetChange
{
  /** Property definitions. */
  private static final DataPropertyDefinition
    MODEL_ID_PROPERTY = new DataPropertyDefinition("ModelId", "m", "5", false),
    ATTRIBUTE_SET_NAME_PROPERTY = new DataPropertyDefinition("AttributeSetName", "s", "9", false),
    ATTRIBUTE_NAME_PROPERTY = new DataPropertyDefinition("AttributeName", "a", "9", false),
    MOVE_OPTION_PROPERTY = new DataPropertyDefinition("MoveOption", "o", "1", false),
    PROPERTIES[] = new DataPropertyDefinition[]
    {
      MODEL_ID_PROPERTY,
      ATTRIBUTE_SET_NAME_PROPERTY,
      ATTRIBUTE_NAME_PROPERTY,
      MOVE_OPTION_PROPERTY
    };
  
  /** Model id. */
  private long modelId;
  
  /** Attribute set name. */
  private String attributeSetName;

  /** Attribute name. */
  private String attributeName;
  
  /** Move option (if true, the attribute will move up in the attribute set).*/
  private boolean moveUp;
  
  /**
   * Construct.
   */
  public MoveAttribute(long modelId, String attributeSetName, String attributeName, boolean moveUp)
  {
    this.modelId = modelId;
    this.attributeSetName = attributeSetName;
    this.attributeName = attributeName;
    // True moves the attribute one step toward index 0; false moves it one step toward the end.
    this.moveUp = moveUp; 
  }

  /**
   * Construct.
   */
  public MoveAttribute(I_DataObjectInitializer initializer) throws Exception
  {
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
    if(propertyDefinition == MODEL_ID_PROPERTY)
    {
      propertyValueSetter.setLong(modelId);
    }
    else if(propertyDefinition == ATTRIBUTE_SET_NAME_PROPERTY)
    {
      propertyValueSetter.setString(attributeSetName);
    }
    else if(propertyDefinition == ATTRIBUTE_NAME_PROPERTY)
    {
      propertyValueSetter.setString(attributeName);
    }
    else if(propertyDefinition == MOVE_OPTION_PROPERTY)
    {
      propertyValueSetter.setBoolean(moveUp);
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
    if(propertyDefinition == MODEL_ID_PROPERTY)
    {
      modelId = propertyValueGetter.getLong();
    }
    else if(propertyDefinition == ATTRIBUTE_SET_NAME_PROPERTY)
    {
      attributeSetName = propertyValueGetter.getString();
    }
    else if(propertyDefinition == ATTRIBUTE_NAME_PROPERTY)
    {
      attributeName = propertyValueGetter.getString();
    }
    else if(propertyDefinition == MOVE_OPTION_PROPERTY)
    {
      moveUp = propertyValueGetter.getBoolean();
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
    String position = moveUp ? "up" : "down";
    // For set "S", attribute "a" and model 4 moving up, this gives "Moving attribute definition
    // 'S:a' from model 4 move option = up".
    return "Moving attribute definition '" + attributeSetName + ":" + attributeName + "' from model " + modelId + " move option = " + position;
  }

  /**
   * This changes dataset structure.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isStructureChange()
   */
  public final boolean isStructureChange()
  {
    // Both the definition order and every affected object's stored values change, so structure and
    // content are both flagged, while display is not.
    return true;
  }

  /**
   * This changes the model content.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isContentChange()
   */
  public final boolean isContentChange()
  {
    return true;
  }

  /**
   * This does not change the display.
   * 
   * @see com.torvibex.orbit.system.dataset.operation.change.DataSetChange#isDisplayChange()
   */
  public final boolean isDisplayChange()
  {
    return false;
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
    // The message is printed before any check, so a move that fails is still logged.
    Message.print("MoveAttribute", "Moving '" + (moveUp ? "up" : "down") + "' the attribute '" + attributeName + "' from set '" + attributeSetName + "' of model " + modelId);
    
    String dataSetName = dataSet.getDataSetName();
    
    // Find the model
    Model model = dataSetUnit.findModel(modelId);
    if(model == null)
    {
      // Each missing step (model, set, attribute) throws DataSetChangeException before anything is
      // modified.
      throw new DataSetChangeException("MoveAttribute : Model " + modelId + " not found in dataset '" + dataSetName + "'");
    }
    
    // Find the attribute set
    ModelDefinition modelDefinition = model.getDefinition();
    AttributeSetDefinition attributeSet = modelDefinition.findAttributeSet(attributeSetName);
    if(attributeSet == null)
    {
      throw new DataSetChangeException("MoveAttribute : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + dataSetName + "'");
    }
    
    // Find the attribute to move
    int index = attributeSet.indexOf(attributeName);
    // A negative index is treated as meaning the attribute is absent from the set.
    if(index < 0)
    {
      throw new DataSetChangeException("MoveAttribute : Attribute '" + attributeName + " of set '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + dataSetName + "'");
    }
    
    // Change the position of the attribute
    int newIndex = moveUp ? index - 1 : index + 1;
    // Moving the first attribute up or the last one down falls outside 0 to size()-1 and is
    // rejected; in a three-attribute set, index 0 up gives -1 and index 2 down gives 3.
    if(newIndex < 0 || newIndex >= attributeSet.size())
    {
      throw new DataSetChangeException("MoveAttribute : Attribute '" + attributeName + " of set '" + attributeSetName + "' can't be moved in model " + modelId + " of dataset '" + dataSetName + "'");
    }
    
    // Copy the old version of the set, in order to read values in the old one and write them in the new one.
    AttributeSetDefinition oldAttributeSet = attributeSet.copy();
    // After this call attributeSet holds the new order, while oldAttributeSet still describes how
    // each object's stored values are laid out.
    attributeSet.moveAttribute(index, newIndex);    

    // Get the legend setup associated with this model.
    dataSetUnit.getLegend().getForModel(modelId);
    
    // Change all objects
    int objectCount = model.getObjectCount();
    // The object count is read once, before the loop.
    Message.print("MoveAttribute", "Changing " + objectCount + " objects");
    for(int objIndex = 0; objIndex < objectCount; objIndex++)
    {
      SpatialInformationObject object = model.getObject(objIndex);

      // Loop on all attribute sets of each object
      int setCount = object.getAttributeSetCount();
      for(int setIndex = 0; setIndex < setCount; setIndex++)
      {
        // Every attribute set of the object is checked, but only sets whose definition id equals
        // the moved set's id are rebuilt; the others are left untouched.
        AttributeSet set = object.getAttributeSetAt(setIndex);
        
        // Modify values of attributes if this is the one.
        if(set.getSetDefinitionId() == attributeSet.getId())
        {
          // The attribute count is the same before and after the move, so one array size fits both
          // orders.
          Object values[] = new Object[attributeSet.size()];
          for(int valIndex = 0; valIndex < values.length; valIndex++)
          {
            // Each value is read by its old position through the old definition, which matches the
            // object's current layout.
            Object value = set.getObjectAt(
              object, 
              oldAttributeSet, 
              oldAttributeSet.get(valIndex), 
              valIndex, 
              null);
            // The two moved positions trade places and all others keep theirs: with index 2 moving
            // up, newIndex is 1, so the value read at 1 goes to slot 2, the value read at 2 goes
            // to slot 1, and slots 0 and 3 are copied straight across.
            if(valIndex == newIndex)
            {
              values[index] = value;
            }
            else if(valIndex == index)
            {
              values[newIndex] = value;
            }
            else
            {
              values[valIndex] = value;
            }
          }

          // Currently modified attribute. Replacing with new version
          object.setAttributeSet(setIndex, AttributeSet.create(attributeSet, set.getSetId(), values, true));
        }
      }
    }
    
    // Null tells the caller that this move has no cancelling change.
    return null;
  }
}
