package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.awt.Color;

/**
 * 
 * This class manages the modifier set used to modify the way a layout is
 * rendered.
 * 
 * A layout setup contains a renderer and a modifier set (see ModifierSet)
 * that defines the rendering parameters for the layout.
 * 
 */

public final class LayoutSetup implements RenderSetup, I_DataObject
{

    /**
     * Default layout setup id.
     * 
     */
    public static final long DEFAULT_LAYOUT_SETUP_ID = 0x00000001;

    /**
     * Layout setup id property.
     * 
     */
    private static final DataPropertyDefinition idProperty = new DataPropertyDefinition (
            "Id", "i", "5", false);

    /**
     * Layout setup renderer property.
     * 
     */
    private static final DataPropertyDefinition rendererProperty = new DataPropertyDefinition (
            "Renderer", "r", RendererClassName.class.getName (), false);

    /**
     * Layout setup modifier set property.
     * 
     */
    private static final DataPropertyDefinition modifierSetProperty = new DataPropertyDefinition (
            "ModifierSet", "m", ModifierSet.class.getName (), false);

    /**
     * Layout setup property array.
     * 
     */
    private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
            idProperty, rendererProperty, modifierSetProperty};

    /**
     * Layout id.
     * 
     */
    private long id;

    /**
     * Renderer instance.
     * 
     */
    private Renderer renderer;

    /**
     * Modifier set.
     * 
     */
    private ModifierSet modifierSet;

    /**
     * Create a new instance of this class.
     * 
     * @param id               Layout id for this setup.
     * @param renderer         Renderer used for the setup.
     * @param modifierSet      Modifier set used by the setup.
     * 
     */
    public LayoutSetup (long id, Renderer renderer, ModifierSet modifierSet)
    {
        // The renderer and the modifier set may be null. Every method that delegates to the
        // renderer checks for null first and does nothing, or returns false or null.
        this.id = id;
        this.renderer = renderer;
        this.modifierSet = modifierSet;
    }

    /**
     * 
     * Create a new data object instance from a creator object.
     * 
     * @param creator       Data object creator.
     * 
     */
    public final static I_DataObject newDataObject (I_DataObjectInitializer creator)
    {
        // Starts from id 0 with no renderer and no modifier set. Any property the creator does not
        // set keeps these values.
        return creator.setPropertyValues (new LayoutSetup (0, null, null));
    }

    @Override
    public final DataPropertyDefinitionList getPropertyDefinitions ()
    {
        // A new list is built on each call, but it wraps the same static definition array.
        return new DataPropertyDefinitionList (0, propertyDefinitions, null, null);
    }

    /**
     * Properties are matched by reference (==). Only the static definitions handed out by
     * getPropertyDefinitions match; any other instance throws PropertyNotFoundException.
     */
    @Override
    public final void getPropertyValue (
            DataPropertyDefinition propertyDefinition,
            I_PropertyValueSetter setter) throws PropertyNotFoundException
    {
        // Search for the property definition.

        if (propertyDefinition == idProperty)
        {
            setter.setLong (id);
        }
        else if (propertyDefinition == rendererProperty)
        {
            // The renderer is exposed wrapped in a RendererClassName, the type declared for
            // rendererProperty.
            setter.setObject (new RendererClassName (renderer));
        }
        else if (propertyDefinition == modifierSetProperty)
        {
            setter.setObject (modifierSet);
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

        if (propertyDefinition == idProperty)
        {
            id = getter.getLong ();
        }
        else if (propertyDefinition == rendererProperty)
        {
            // The getter must yield a RendererClassName; any other type throws ClassCastException,
            // and null throws NullPointerException.
            renderer = ((RendererClassName) getter.getObject ()).createRenderer ();
        }
        else if (propertyDefinition == modifierSetProperty)
        {
            // The decoded modifier set is stored as is, without a copy.
            modifierSet = (ModifierSet) getter.getObject ();
        }
        else
        {
            throw new PropertyNotFoundException (propertyDefinition);
        }
    }

    /**
     * Get the id of this setup.
     * 
     * @return Returns the id of this setup.
     * 
     */
    public final long getId ()
    {
        return id;
    }

    /**
     * Set the id of this setup.
     * 
     */
    public final void setId (long modelId)
    {
        this.id = modelId;
    }

    /**
     * 
     * Return the renderer instance associated to this setup.
     * 
     * @return Returns the associated renderer instance.
     * 
     * @see Renderer
     * 
     */
    @Override
    public final Renderer getRenderer ()
    {
        return renderer;
    }

    /**
     * 
     * Set the renderer instance associated to this setup
     * 
     * @param renderer      Renderer instance to associate to this setup.
     * 
     */
    @Override
    public final void setRenderer (Renderer renderer)
    {
        this.renderer = renderer;
    }

    /**
     * 
     * Get the modifier set associated to this setup.
     * 
     * @return      Returns the associated modifier set.
     * 
     * @see ModifierSet
     * 
     */
    @Override
    public final ModifierSet getModifierSet ()
    {
        return modifierSet;
    }

    /**
     * 
     * Set the modifier set associated to this setup. 
     * Old modifier set is replaced.
     * 
     * @param modifierSet       Modifier set to associate to this setup.
     * 
     */
    @Override
    public final void setModifierSet (ModifierSet modifierSet)
    {
        // The reference is stored directly, so later changes made by the caller to this set affect
        // this setup.
        this.modifierSet = modifierSet;
    }

    /**
     * 
     * This method indicates if the modifier set associated to this setup
     * contains one or more attribute query.
     * 
     * @return Returns true if the modifier set associated to this setup 
     * contains one or more attribute query.
     * 
     * @see AttributeQuery
     * 
     */
    public final boolean hasAttributeQuery ()
    {
        // Requires a non-null modifier set.
        return modifierSet.hasAttributeQuery ();
    }

    /**
     * 
     * Add in the list the used attributes in the modifier set of this setup.
     * 
     * @param usedAttributes    List where to store the used attributes name.
     * 
     * @see AttributeNameList
     * 
     */
    public final void addUsedAttributes (AttributeNameList usedAttributes)
    {
        // Requires a non-null modifier set. Names are added to the caller's list.
        modifierSet.addUsedAttributes (usedAttributes);
    }

    /**
     * 
     * Add in the list the used model attributes in the modifier set of this setup.
     * 
     * @param modelDefinition   Model definition to consider.
     * @param usedAttributes    List where to store the used attributes name.
     * 
     * @see AttributeNameList
     * 
     */
    public final void addUsedModelAttributes (ModelDefinition modelDefinition,
            AttributeNameList usedAttributes)
    {
        modifierSet.addUsedModelAttributes (modelDefinition, usedAttributes);
    }

    /**
     * 
     * This method prepares this setup for a rendering process.
     * 
     * @param renderManager         Rendering manager.
     * 
     */
    public final void prepareForRendering (RenderManager renderManager)
    {
        // Without a renderer, the setup does nothing during rendering.
        if (renderer == null)
            return;

        // The reset comes first so that preparing for this setup's modifier set is the last thing
        // applied to the renderer.
        renderer.resetModifiers (renderManager);
        renderer.prepareForModifierSet (renderManager, modifierSet);

    }

    /**
     * 
     * This method prepares a render modifier set to a rendering process using this
     * setup.
     * 
     * @param renderModifiers      Render modifier set.
     * @param renderManager        Rendering manager.
     * 
     */
    public final void prepareForModifierSet (ModifierSet renderModifiers,
            RenderManager renderManager)
    {
        if (renderer == null)
            return;

        // Unlike prepareForRendering, there is no reset here, and the renderer is prepared for the
        // given set rather than this setup's own.
        renderer.prepareForModifierSet (renderManager, renderModifiers);
    }

    /**
     * 
     * This method adds in the render extent the rendering extent used by the
     * renderer of this setup.
     * 
     * @param renderManager         Rendering manager.
     * @param renderExtent          Render extent to which is added the extent.
     * 
     * @see RenderExtent
     * 
     */
    public final void addRenderExtent (RenderManager renderManager,
            RenderExtent renderExtent)
    {
        if (renderer == null)
            return;

        renderer.addRenderExtent (renderManager, renderExtent);
    }

    /**
     * 
     * This method adds in the render bounds the rendering bounds of a rendering
     * object using the renderer of this setup. 
     * 
     * @param renderObject          Rendering object bounds to consider.
     * @param renderBounds          Output modified render bounds.
     * 
     * @see RenderBounds
     * 
     * @throws Exception            Error while updating render bounds.
     * 
     */
    public final void addRenderBounds (RenderObject renderObject,
            RenderBounds renderBounds) throws Exception
    {
        if (renderer == null)
            return;

        renderer.addRenderBounds (renderObject, renderBounds);
    }

    /**
     * 
     * This method renders a rendering object using this layout setup.
     * The graphical output is stored in the view graphics.
     * 
     * @param renderObject      Rendering object to render.
     * @param viewGraphics      Output view graphics where to render the object.
     * 
     * @throws Exception        Error while rendering the object for this setup.
     * 
     * @see RenderObject
     * @see ViewGraphics
     * 
     */
    public final void render (RenderObject renderObject,
            ViewGraphics viewGraphics) throws Exception
    {
        if (renderer == null)
            return;

        renderer.render (renderObject, viewGraphics);
    }

    /**
     * 
     * This method checks if a rendering object has an overlap with a spatial paths
     * using the renderer of this setup. 
     * 
     * @param renderObject              Rendering object in which to check overlap.
     * @param spatialPath               Spatial path to check overlap.
     * @param spatialPathBounds         Precomputed spatial path bounds.
     * 
     * @return Returns true if the rendering object has an overlap with
     * the spatial path.
     * 
     * @throws Exception                Error while checking the overlap.
     * 
     * @see RenderObject
     * @see SPath
     * @see SpatialBounds
     * 
     */
    public final boolean hasRenderOverlap (RenderObject renderObject,
            SPath spatialPath, SpatialBounds spatialPathBounds)
            throws Exception
    {
        // A setup without a renderer never overlaps anything.
        if (renderer == null)
            return false;

        return renderer.hasRenderOverlap (renderObject, spatialPath,
                spatialPathBounds);

    }

    /**
     * 	
     * Return the default parameter value for a given parameter name 
     * by looking into the renderer.
     * 
     * @param parameterName     Name of the parameter to check.
     * @return                  Returns the associated default value. 
     * Returns null if the parameter is not found.
     * 
     */
    public final Object getDefaultParameterValue (String parameterName)
    {
        if (renderer == null)
        {
            return null;
        }

        // The renderer must return a parameter manager. Only a missing parameter name yields null.
        ParameterDescription pd = renderer.getParameterManager ().find (
                parameterName);

        if (pd == null)
            return null;

        return pd.getDefaultValue ();
    }

    /**
     * 
     * This method returns the current value of a parameter for a given 
     * model definition and a given spatial information object.
     * If no modifier is found, the default value is returned. 
     * 
     * @param parameterName         Name of the parameter to check.
     * @param modelDefinition       Model definition of the information object 
     *                              or null.
     * @param object                Spatial information object or null.
     * @param defaultValue          Default value to return in case the parameters
     *                              have no value.
     * 
     * @return Returns the value of the parameter for the given model definition
     * and object.
     * 
     * @throws Exception            Error while computing the parameter value.
     * 
     * 
     * @see ModelDefinition
     * @see SpatialInformationObject
     * @see Modifier
     * 
     */
    public final Object getParameterValue2 (String parameterName,
            ModelDefinition modelDefinition, SpatialInformationObject object,
            Object defaultValue) throws Exception
    {
        // Without a modifier set, the caller's default is returned even if the renderer defines
        // one.
        if (modifierSet == null)
        {
            return defaultValue;
        }

        // Search for the parameter modifier.

        Modifier modifier = modifierSet.find (parameterName, null);

        // No modifier for this name also falls back to the given default.
        if (modifier == null)
            return defaultValue;

        // Ask to the modifier for a value. 

        return modifier.getValue (null, renderer, null, modelDefinition, object);
    }

    /**
     * 
     * This method returns the current value of a parameter for a given model
     * definition and a given spatial information object.
     * Similar to getParameterValue2(...), except that the default value is
     * taken from the renderer.
     * 
     * @param parameterName         Name of the parameter to check.
     * @param modelDefinition       Model definition of the information object or null.
     * @param object                Spatial information object or null.
     * 
     * @return Returns the value of the parameter for the given model definition
     * and object.
     * 
     * @throws Exception            Error while computing the parameter value.
     * 
     * 
     * @see ModelDefinition
     * @see SpatialInformationObject
     * @see Modifier
     * 
     */
    public final Object getParameterValue (String parameterName,
            ModelDefinition modelDefinition, SpatialInformationObject object)
            throws Exception
    {
        // Get the default value from the renderer.

        Object defaultValue = getDefaultParameterValue (parameterName);

        // The default is null when there is no renderer or the renderer does not know the
        // parameter, so the result can be null.
        return getParameterValue2 (parameterName, modelDefinition, object, defaultValue);
    }

    /**
     * 
     * This method returns the current value of an integer parameter for a given 
     * model definition and a given spatial information object. 
     * If no value is found, zero is returned.
     * 
     * @param parameterName         Name of the parameter to check.
     * @param modelDefinition       Model definition of the information object or null.
     * @param object                Spatial information object or null.
     * 
     * @return Returns the value of the parameter for the given model definition
     * and object.
     * 
     * @throws Exception            Error while computing the parameter value.
     * 
     * 
     * @see ModelDefinition
     * @see SpatialInformationObject
     * @see Modifier
     * 
     */
    public final int getParameterIntValue (String parameterName,
            ModelDefinition modelDefinition, SpatialInformationObject object)
            throws Exception
    {
        // Read the value.

        Object value = getParameterValue (parameterName, modelDefinition,
                object);

        // A missing value gives 0, which cannot be told apart from a stored 0.
        if (value == null)
            return 0;

        // The value must be an Integer. Other number types such as Long throw ClassCastException
        // instead of being converted.
        return ((Integer) value).intValue ();
    }

    /**
     * 
     * This method returns the current value of a double parameter for a given 
     * model definition and a given spatial information object. 
     * If no value is found, zero is returned. 
     * 
     * @param parameterName         Name of the parameter to check.
     * @param modelDefinition       Model definition of the information object or null.
     * @param object                Spatial information object or null.
     * 
     * @return Returns the value of the parameter for the given model definition
     * and object.
     * 
     * @throws Exception            Error while computing the parameter value.
     * 
     * 
     * @see ModelDefinition
     * @see SpatialInformationObject
     * @see Modifier
     * 
     */
    public final double getParameterDoubleValue (String parameterName,
            ModelDefinition modelDefinition, SpatialInformationObject object)
            throws Exception
    {
        // Read the value.

        Object value = getParameterValue (parameterName, modelDefinition,
                object);

        if (value == null)
            return 0;

        // The value must be a Double. An Integer value throws ClassCastException rather than being
        // widened.
        return ((Double) value).doubleValue ();
    }

    /**
     * 
     * This method returns the current value of a string parameter for a given 
     * model definition and a given spatial information object. 
     * 
     * @param parameterName         Name of the parameter to check.
     * @param modelDefinition       Model definition of the information object or null.
     * @param object                Spatial information object or null.
     * 
     * @return Returns the value of the parameter for the given model definition
     * and object.
     * 
     * @throws Exception            Error while computing the parameter value.
     * 
     * 
     * @see ModelDefinition
     * @see SpatialInformationObject
     * @see Modifier
     * 
     */
    public final String getParameterStringValue (String parameterName,
            ModelDefinition modelDefinition, SpatialInformationObject object)
            throws Exception
    {
        // Read the value.

        Object value = getParameterValue (parameterName, modelDefinition,
                object);

        if (value == null)
            return null;

        // A non-null value of any other type throws ClassCastException.
        return (String) value;
    }

    /**
     * 
     * This method returns the current value of a color parameter for a given 
     * model definition and a given spatial information object. 
     * 
     * @param parameterName         Name of the parameter to check.
     * @param modelDefinition       Model definition of the information object or null.
     * @param object                Spatial information object or null.
     * 
     * @return Returns the value of the parameter for the given model definition
     * and object.
     * 
     * @throws Exception            Error while computing the parameter value.
     * 
     * @see ModelDefinition
     * @see SpatialInformationObject
     * @see Modifier
     * 
     */
    public final Color getParameterColorValue (String parameterName,
            ModelDefinition modelDefinition, SpatialInformationObject object)
            throws Exception
    {
        // Read the value.

        Object value = getParameterValue (parameterName, modelDefinition,
                object);

        if (value == null)
            return null;

        // The value must be a java.awt.Color, or a ClassCastException follows.
        return (Color) value;
    }

    /**
     * 
     * Create a new copy of this setup with a copied modifier set.
     * 
     * @return Returns a new copy of this setup.
     * 
     */
    public final LayoutSetup copy ()
    {
        // Only the modifier set is copied. The id is kept and the renderer instance is shared
        // between the original and the copy.
        return new LayoutSetup (id, renderer, (modifierSet != null) ? modifierSet
                .copy ()
                : null);
    }

    @Override
    public final String toString ()
    {
        // Only the renderer's class name is printed, not its state.
        return "[LayoutSetup:id=" + id + ",renderer='"
                + (renderer != null ? renderer.getClass ().getName () : null)
                + "',modifierSet=" + modifierSet + "]";
    }
}
