package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.display.LegendDisplayFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * 
 * This class manages a model legend : a legend is a collection of legend setups
 * associated to model ids.
 * 
 */

public final class Legend implements I_DataObject
{

    /**
     * Name of the default legend.
     * 
     */
    public static final String DEFAULT_LEGEND_NAME = "Default Legend";

    /**
     * Name of the driver legend.
     * 
     */
    public static final String RESOURCE_DRIVER_LEGEND_NAME = "Driver Legend";

    /**
     * Name of the merged legend.
     * 
     */
    public static final String MERGED_MODELS_LEGEND_NAME = "Merged Legend";

    /**
     * Legend name property.
     * 
     */
    private static final DataPropertyDefinition nameProperty = new DataPropertyDefinition (
            "Name", "n", "9", false);

    /**
     * Show model names property.
     * 
     */
    private static final DataPropertyDefinition showModelNamesProperty = new DataPropertyDefinition (
            "ShowModelNames", "s", "1", false);

    /**
     * Legend setup property.
     * 
     */
    private static final DataPropertyDefinition legendSetupProperty = new DataPropertyDefinition (
            "LegendSetup", "l", LegendSetup.class.getName (), true);

    /**
     * Legend property array.
     * 
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            nameProperty, showModelNamesProperty, legendSetupProperty};

    /**
     * Legend name.
     * 
     */
    private String name;

    /**
     * This parameter indicates if model names are displayed for a legend. 
     * 
     */
    private boolean showModelNames;

    /**
     * List of legend setup.
     * 
     */
    private ArrayList<LegendSetup> setups;

    /**
     * Create a new instance of this class.
     * 
     * @param name              Name of this legend.
     * @param showModelNames	If true, model names are displayed in rendering
     *                  		output.
     * @param setups            List of valid setups.
     * 
     */
    public Legend (String name, boolean showModelNames, LegendSetup[] setups)
    {
        this.name = name;
        this.showModelNames = showModelNames;
        // The array must not be null. Its elements go into a new list, so later changes to the
        // array do not affect the legend.
        this.setups = new ArrayList<LegendSetup> (setups.length);

        // Set each setup.

        for (int pos = 0; pos < setups.length; pos++)
        {
            // Going through add makes a null element throw IllegalArgumentException.
            add (setups[pos]);
        }
    }

    /**
     * 
     * Create a new instance of the legend.
     * 
     * @return      Returns a default instance of this class.
     * 
     */
    public final static Legend create ()
    {
        // An empty legend with a null name and model names hidden.
        return new Legend (null, false, new LegendSetup[0]);
    }

    /**
     * 
     * Create a new data object instance from a creator object.
     * 
     * @param creator       Data object creator.
     * 
     */
    public final static I_DataObject newDataObject (
            I_DataObjectInitializer creator)
    {
        // Property values are applied by the creator on top of the empty legend.
        return creator.setPropertyValues (Legend.create ());
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions ()
    {
        return new DataPropertyDefinitionList (0, propertyDefinitions, null, null);
    }

    @Override
    public final void getPropertyValue (
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Search for the property definition.

        if (propertyDefinition == nameProperty)
        {
            setter.setString (name);
        }
        else if (propertyDefinition == showModelNamesProperty)
        {
            setter.setBoolean (showModelNames);
        }
        else if (propertyDefinition == legendSetupProperty)
        {
            // toArray returns a snapshot of the setups in list order.
            setter.setObjects (setups.toArray ());
        }
        else
        {
            throw new PropertyNotFoundException (propertyDefinition);
        }
    }

    @Override
    public final void setPropertyValue (
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueGetter getter) throws PropertyNotFoundException,
            InvalidPropertyValueException
    {
        // Search for the property definition.

        if (propertyDefinition == nameProperty)
        {
            name = getter.getString ();
        }
        else if (propertyDefinition == showModelNamesProperty)
        {
            showModelNames = getter.getBoolean ();
        }
        else if (propertyDefinition == legendSetupProperty)
        {
            // The whole setup list is replaced by a new list built from the decoded objects.
            setups = Types.getTypedList (getter.getObjects (),
                    new LegendSetup[0]);
        }
        else
        {
            throw new PropertyNotFoundException (propertyDefinition);
        }
    }

    /**
     * Return the name of this legend.
     * 
     * @return Returns the name of this legend.
     * 
     */
    public final String getName ()
    {
        return name;
    }

    /**
     * Set the name of this legend.
     * 
     * @param name		Name to associate to this legend.
     * 
     */
    public final void setName (String name)
    {
        this.name = name;
    }

    /**
     * 
     * This parameter indicates if model names are displayed for a legend. 
     * 
     * @return Returns true if model names must be displayed for this legend.
     */
    public final boolean getShowModelNames ()
    {
        return showModelNames;
    }

    /**
     * 
     * This parameter indicates if model names are displayed for a legend. 
     * 
     * @param showModelNames    Set if model names must be displayed in the legend.
     * 
     */
    public final void setShowModelNames (boolean showModelNames)
    {
        this.showModelNames = showModelNames;
    }

    /**
     * 
     * Add a legend setup to the list of legend setups.
     * 
     * @param layoutSetup       Legend setup to add.
     * 
     */
    public final void add (LegendSetup layoutSetup)
    {
        if (layoutSetup == null)
        {
            throw new IllegalArgumentException (
                    "Legend : Cannot add a NULL legend setup");
        }

        // All access to the setup list synchronizes on the list itself.
        synchronized (setups)
        {
            setups.add (layoutSetup);
        }

    }

    /**
     * Add a legend setup to the list of legend setups
     * at the given index.
     * 
     * @param layoutSetup       Legend setup to add.
     * @param index             Insertion index.
     * 
     */
    public final void addAt (int index, LegendSetup layoutSetup)
    {
        if (layoutSetup == null)
        {
            throw new IllegalArgumentException (
                    "Legend : Cannot add a NULL legend setup");
        }

        synchronized (setups)
        {
            // The index must lie between 0 and size(), or ArrayList throws
            // IndexOutOfBoundsException.
            setups.add (index, layoutSetup);
        }
    }

    /**
     * Remove a legend setup from the list of legend setups.
     * 
     * @param layoutSetup       Legend setup to remove.
     * 
     */
    public final void remove (LegendSetup layoutSetup)
    {
        if (layoutSetup == null)
        {
            throw new IllegalArgumentException (
                    "Legend : Cannot remove a NULL legend setup");
        }

        synchronized (setups)
        {
            // Removes the first equal setup. Removing a setup that is not in the list is silently
            // ignored.
            setups.remove (layoutSetup);
        }
    }

    /**
     * Remove all legend setups of this legend.
     * 
     */
    public final void clear ()
    {
        synchronized (setups)
        {
            setups.clear ();
        }
    }

    /**
     * Return the number of legend setups of this legend.
     * 
     * @return Returns the number of legend setups of this legend.
     * 
     */
    public final int size ()
    {
        synchronized (setups)
        {
            return setups.size ();
        }
    }

    /**
     * Return the legend setup at the given index.
     * 
     * @param index             Legend setup index.
     * 
     * @return Returns the legend setup at the given index.
     * 
     */
    public final LegendSetup get (int index)
    {
        synchronized (setups)
        {
            // An index outside 0..size()-1 throws IndexOutOfBoundsException.
            return setups.get (index);
        }
    }

    /**
     * 
     * This method returns the list of legend setups in a table.
     * 
     * @return Returns the table of setups.
     * 
     */
    public final LegendSetup[] list ()
    {
        synchronized (setups)
        {
            // Returns a snapshot, so callers can iterate it without holding the lock, and changes
            // to the array do not affect the legend.
            return setups.toArray (new LegendSetup[0]);
        }
    }

    /**
     * Return the general setup for a given model.
     * 
     * @param modelId           Model id for which to return the setup.
     * 
     * @return Returns the setup of the given model, or null if the
     * model is not found.
     * 
     */
    public final LegendSetup getForModel (long modelId)
    {
        synchronized (setups)
        {
            int count = setups.size ();

            for (int pos = 0; pos < count; pos++)
            {
                LegendSetup setup = setups.get (pos);

                // The first matching setup wins. Later setups with the same model id are never
                // returned here.
                if (Numbers.equalsLong (setup.getModelId (), modelId))
                {
                    return setup;
                }
            }

            return null;
        }
    }

    /**
     * 
     * This method checks if one of the legend setups contains an attribute query.
     * 
     * @return Returns true if the legend contains an attribute query, false
     * otherwise.
     * 
     * @see LegendSetup
     * 
     */
    public final boolean hasAttributeQuery ()
    {
        synchronized (setups)
        {
            for (int i = 0; i < setups.size (); i++)
            {
                if (setups.get (i).hasAttributeQuery ())
                    return true;
            }

            return false;
        }
    }

    /**
     * 
     * For each modifier in the set, the method tries to fix the name of the
     * attribute set used by the attribute query (if any).
     * If the current attribute-set name is not found, it searches for an
     * attribute set definition containing all the attribute query selections.
     * 
     * @param modelDefinition       Model definition.
     * @param modifierSet           Modifier set.
     * 
     * @see ModelDefinition
     * @see ModifierSet
     * @see AttributeSetDefinition
     * 
     */
    private final static void fixAttributeSetNames (
            ModelDefinition modelDefinition, ModifierSet modifierSet)
    {
        // For each modifier...

        for (int pos = 0; pos < modifierSet.size (); pos++)
        {
            Modifier modifier = modifierSet.get (pos);

            AttributeQuery aq;

            if ((aq = modifier.getAttributeQuery ()) != null)
            {
                // Search if the attribute set name can be found.

                String attributeSetName = aq.getAttributeSetName ();

                // A new name is searched for only when the current one is unknown and the query
                // has selections. A query without selections keeps its unknown name.
                if (modelDefinition.findAttributeSet (attributeSetName) == null
                        && aq.getSelectionCount () != 0)
                {
                    // Search for attribute set definition that contains
                    // the same attributes.

                    for (int i = 0; i < modelDefinition.getAttributeSetCount (); i++)
                    {
                        AttributeSetDefinition as = modelDefinition
                                .getAttributeSet (i);

                        // Search for all attributes.

                        boolean ok = true;

                        // A candidate attribute set must contain every selected attribute name.
                        for (int j = 0; j < aq.getSelectionCount (); j++)
                        {
                            if (as.find (aq.getSelection (j).getName ()) == null)
                            {
                                ok = false;
                                break;
                            }
                        }

                        if (ok)
                        {
                            // The first qualifying attribute set, in definition order, is taken.
                            aq.setAttributeSetName (as.getName ());

                            Message.printWarning ("Legend",
                                    "Changing legend attribute-set name '"
                                            + attributeSetName + "' to '"
                                            + as.getName () + "'");
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 
     * This method adjusts the legend to follow the definition of a set of models.
     * 
     * A default legend setup is created for each model definition that has
     * no setup in the legend.
     * Existing setups are checked for their definition change.
     * 
     * @param datasetDescription    Dataset description where the models are stored.
     * @param modelDefinitions      List of model definitions to follow.
     * 
     */
    public final void adjustToModelDefinitions (
            DataSetDescription datasetDescription,
            ModelDefinition[] modelDefinitions)
    {
        // The lock is held for the whole pass. getForModel and add lock the same list again, which
        // works because Java monitors are reentrant.
        synchronized (setups)
        {
            // For each model of the dataset...
            // Add a default setup if it does not exists, else
            // check the modifiers.

            for (int pos = 0; pos < modelDefinitions.length; pos++)
            {
                ModelDefinition def = modelDefinitions[pos];
                LegendSetup setup;

                try
                {
                    // Search if a setup exists for this definition.

                    if ((setup = getForModel (def.getId ())) == null)
                    {
                        // Only models without a setup get a default one, so repeated calls never
                        // duplicate setups.
                        setup = LegendSetup.createDefault (datasetDescription,
                                def);

                        // Adapt the setup display to the model definition.

                        LegendDisplayFactory.checkDisplay (def, setup);

                        // Add the setup to the legend

                        add (setup);
                    }
                    else
                    {
                        // For each layout of the setup...
                        // Fix attribute set names of modifiers.

                        fixAttributeSetNames (def, setup.getModifierSet ());

                        // Each layout setup carries its own modifier set, which needs the same fix
                        // as the legend setup's set.
                        for (int i = 0; i < setup.getLayoutSetupCount (); i++)
                        {
                            LayoutSetup layoutSetup = setup.getLayoutSetup (i);

                            fixAttributeSetNames (def, layoutSetup.getModifierSet ());
                        }

                        // Check the setup display against the model definition.

                        LegendDisplayFactory.checkDisplay (def, setup);
                    }
                }
                catch (Exception ex)
                {
                    // A failure for one model is logged and the remaining models are still
                    // processed.
                    Message.printError ("Legend", ex,
                            "Error while adjusting legend to model "
                                    + def.getId ());
                }
            }
        }
    }

    /**
     * 
     * This method adjusts the legend to the definitions of the given models.
     * 
     * @param datasetDescription    Dataset description where the models are stored.
     * @param models                List of model to adjust to the legend.
     * 
     */
    public final void adjustToModels (DataSetDescription datasetDescription,
            Model[] models)
    {
        // The definitions are taken from the models before adjusting.
        adjustToModelDefinitions (datasetDescription,
                Model.getDefinitions (models));
    }

    /**
     * 
     * This method sorts an array of models given the order defined in the legend.
     * 
     * @param models      Array of models.
     * 
     * @return Returns the sorted array.
     * 
     */
    public final Model[] sortModels (Model[] models)
    {
        // A null array gives null. An empty array gives an empty array.
        if (models == null)
            return null;

        // First create a model list.

        ArrayList<Model> modelTable = new ArrayList<Model> ();

        for (int i = 0; i < models.length; i++)
            modelTable.add (models[i]);

        // For each legend entry...

        ArrayList<Model> sortedModels = new ArrayList<Model> ();
        // Works on a snapshot, so the setup lock is not held during sorting.
        LegendSetup[] setups = list ();

        for (int i = 0; i < setups.length; i++)
        {
            LegendSetup legendSetup = setups[i];
            long modelId = legendSetup.getModelId ();

            // Search for the model.

            for (int j = 0; j < modelTable.size (); j++)
            {
                Model model = modelTable.get (j);

                // For example, setups for ids 3 and 1 with models 1, 2, 3 give 3, 1, 2. Setups
                // without a matching model are skipped.
                if (Numbers.compareLong (model.getId (), modelId) == 0)
                {
                    // Add the model to the sorted list.

                    sortedModels.add (model);

                    // Remove from the list of models.

                    modelTable.remove (j);
                    // Each setup takes at most one model. A second model with the same id stays in
                    // the remainder and keeps its input order at the end.
                    break;
                }
            }
        }

        // Put the remaining models at the end of the list.

        sortedModels.addAll (modelTable);

        return sortedModels.toArray (new Model[0]);
    }

    /**
     * 
     * This method sorts an array of model definitions given the order defined
     * in the legend.
     * 
     * @param definitions      Array of model definitions.
     * 
     * @return Returns the sorted array.
     * 
     */
    public final ModelDefinition[] sortModelDefinitions (
            ModelDefinition[] definitions)
    {
        if (definitions == null)
            return null;

        // First create a model list.

        ArrayList<ModelDefinition> modelTable = new ArrayList<ModelDefinition> ();

        for (int i = 0; i < definitions.length; i++)
            modelTable.add (definitions[i]);

        // For each legend entry...

        ArrayList<ModelDefinition> sortedModels = new ArrayList<ModelDefinition> ();
        LegendSetup[] setups = list ();

        for (int i = 0; i < setups.length; i++)
        {
            LegendSetup legendSetup = setups[i];
            long modelId = legendSetup.getModelId ();

            // Search for the model.

            for (int j = 0; j < modelTable.size (); j++)
            {
                ModelDefinition mdef = modelTable.get (j);

                // Same ordering as sortModels. For example, setups for ids 3 and 1 with
                // definitions 1, 2, 3 give 3, 1, 2.
                if (Numbers.compareLong (mdef.getId (), modelId) == 0)
                {
                    // Add the model to the sorted list.

                    sortedModels.add (mdef);

                    // Remove from the list of models.

                    modelTable.remove (j);
                    break;
                }
            }
        }

        // Put the remaining models at the end of the list.

        sortedModels.addAll (modelTable);

        return sortedModels.toArray (new ModelDefinition[0]);
    }

    /**	
     * Create a new copy of this legend sharing the same setups.
     * 
     * @return Returns a new copy of this legend.
     * 
     */
    public final Legend copy ()
    {
        // The new legend gets its own list, but it holds the same LegendSetup objects, so changes
        // to a setup show in both legends.
        return new Legend (getName (), getShowModelNames (), list ());
    }
}
