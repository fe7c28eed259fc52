package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * Restriction on spatial information objects.
 */
public abstract class ObjectRestriction implements I_DataObject
{
    private static final DataPropertyDefinition[] noDefinitions = new DataPropertyDefinition[0];

    /**
     * The base restriction publishes no properties, and get and set reject every definition.
     * Subclasses that carry state override all three.
     */
    public DataPropertyDefinitionList getPropertyDefinitions ()
    {
        return new DataPropertyDefinitionList(0,noDefinitions,null,null);
    }

    public void getPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
            throws PropertyNotFoundException
    {
        throw new PropertyNotFoundException(propertyDefinition);
    }

    public void setPropertyValue
    (DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
            throws PropertyNotFoundException, InvalidPropertyValueException
    {
        throw new PropertyNotFoundException(propertyDefinition);
    }

    /**
     * Tells if object satisfies this restriction.
     * @param dataSet  DataSet that is modified
     * @param modelDef Definition of model containing object.
     * @param object   Object to check.
     * @return         true if object satisfies this restriction.
     * @exception Exception
     *                  Object validation error.
     */
    public abstract boolean checkObject
            (DataSet dataSet, ModelDefinition modelDef, SpatialInformationObject object)
            throws Exception;

    /**
     * Lists restricted objects in model.
     * @param dataSet  DataSet that is modified
     * @param model Model to scan.
     * @return      Restricted objects in the model.
     */
    public abstract SpatialInformationObject[] getModelObjects (DataSet dataSet, Model model)
            throws Exception;

    /**
     * Lists restricted objects in models obtained from iterator.
     * @param dataSet    DataSet that is modified
     * @param modelIter  Model iterator containing objects.
     * @param closeIter  True to close the iterator when finished.
     * @return           Restricted objects in the model iterator.
     */
    public SpatialInformationObject[] getModelIteratorObjects
            (DataSet dataSet, ModelIterator modelIter, boolean closeIter)
            throws Exception
    {
        // Results are gathered block by block, in iterator order.
        ArrayList<SpatialInformationObject> result = new ArrayList<SpatialInformationObject>();
        while (true)
        {
            Model model = modelIter.nextBlock();
            if (model == null) break;
            SpatialInformationObject[] objects = getModelObjects(dataSet,model);
            // A null result from a subclass counts as no objects.
            if (objects != null)
            {
                for (int counter = 0; counter < objects.length; counter++)
                    result.add(objects[counter]);
            }
        }

        // Reached only when every block was read without an exception. An exception from nextBlock
        // or getModelObjects leaves the iterator open whatever closeIter says.
        if (closeIter) modelIter.close();
        return result.toArray(new SpatialInformationObject[0]);
    }

    public abstract void printInfo ();
}
