package com.torvibex.app.ext.mapping.metadata;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 
 * This class is the list of planar configurations (DataObject).
 */
public final class PlanarList implements I_DataObject
{
    // Property definitions.
    private final static DataPropertyDefinition PLANAR_DEFINITION = new DataPropertyDefinition("Planar", "pl", PlanarConfiguration.class.getCanonicalName(), true);
    /**
     * Single list property, passed with setObjects/getObjects.
     */
    private static final DataPropertyDefinition[] definitions =
            new DataPropertyDefinition[]
            {
            PLANAR_DEFINITION
            };

    // Property fields.
    /*! The possible planar (list). */
    public List<PlanarConfiguration> planars;


    /** Copy constructor.\n
     *  @param toCopy : planar list object to copy
     */
    public PlanarList(PlanarList toCopy)
    {
        // Each planar is copied with its copy constructor, so the copy shares no
        // PlanarConfiguration with toCopy. toCopy.planars must not be null.
        planars = new ArrayList<PlanarConfiguration>(toCopy.planars.size());
        for(PlanarConfiguration planarConfiguration: toCopy.planars)
            planars.add(new PlanarConfiguration(planarConfiguration));
    }

    /** Creates a planar list object.\n
     *  @param planarConfigurations : planar configurations to put in this list
     * */
    public PlanarList(PlanarConfiguration[] planarConfigurations)
    {
        // The list is created before setPlanars runs, and a null array then throws
        // RuntimeException from setPlanars.
        planars = new ArrayList<PlanarConfiguration>();
        setPlanars(planarConfigurations);
    }

    /** Creates a planar list object from an initializer.\n
     * @param initializer : initializer to use to create this planar list object
     * @throws : if initialization fails
     */
    public PlanarList(I_DataObjectInitializer initializer) throws Exception
    {
        // planars stays null until the initializer sets the planar property. setPlanars and
        // setPlanar create the list when needed.
        initializer.setPropertyValues(this);
    }

    /** Gets the property definitions.\n
     * @return : property definition
     */
    public final DataPropertyDefinitionList getPropertyDefinitions()
    {
        return new DataPropertyDefinitionList(0, definitions, null, null);
    }

    /** Gets a property value.\n
     * @param dataPropertyDefinition : property definition to get
     * @param dataSetter : in which to set the property (the setter)
     * @exception PropertyNotFoundException if the property is unknown.
     */
    public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter dataSetter) throws PropertyNotFoundException
    {
        // Matched by reference. The planars go out as a fresh array snapshot.
        if (dataPropertyDefinition == PLANAR_DEFINITION)
            dataSetter.setObjects(planars.toArray());
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }

    /** Sets a property value.\n
     * @param dataPropertyDefinition : property definition to set
     * @param dataGetter : to get the property value (the getter)
     * @throws PropertyNotFoundException if the property is unknown.
     * @throws InvalidPropertyValueException if the property value is not valid or if the value cannot be parsed.
     */
    public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter dataGetter) throws PropertyNotFoundException, InvalidPropertyValueException
    {
        if (dataPropertyDefinition == PLANAR_DEFINITION)
            planars = Types.getTypedList(dataGetter.getObjects(), new PlanarConfiguration[0]);
        else
            throw new PropertyNotFoundException(dataPropertyDefinition);
    }


    /** Gets the planars.\n
     *  @return : planars
     */
    public final PlanarConfiguration[] getPlanars()
    {
        // A new array on each call, holding the same planar objects as the list.
        return planars.toArray(new PlanarConfiguration[0]);
    }

    /** Sets a new list of planars for this planar list.\n
     * @param planarsToSet : planars to used to replace current list
     */
    public final void setPlanars(PlanarConfiguration[] planarsToSet)
    {
        if (planarsToSet == null)
            throw new RuntimeException("The list of planars cannot be null.");

        // An existing list is cleared and reused, so the public field keeps its identity. Array
        // elements are copied in, and later changes to the array do not reach the list.
        if (this.planars == null)
            planars = new ArrayList<PlanarConfiguration>();
        else
            planars.clear();

        planars.addAll(Arrays.asList(planarsToSet));
    }

    /** Sets a new planar for this planar list.\n
     * @param planarToSet : planar to add to list of planars
     */
    public final void setPlanar(PlanarConfiguration planarToSet)
    {
        if (planarToSet == null)
            throw new RuntimeException("The planar cannot be null.");

        if (this.planars == null)
            planars = new ArrayList<PlanarConfiguration>();

        // Appends, so earlier planars are kept and the same planar may be added more than once.
        planars.add(planarToSet);
    }
}
