package com.torvibex.orbit.core.legend;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.surface.ObjectSurfaceUtil;
import com.torvibex.orbit.core.render.ParameterDescription;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.RenderExtent;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderObject;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.spath.SPath;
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

import java.awt.Color;
import java.util.ArrayList;

/**
 * A setup to describe how to render and display one model in a view.
 */
public final class LegendSetup implements RenderSetup,I_DataObject {

    /**
     * getPropertyValue and setPropertyValue compare definitions by reference, so callers must pass
     * these exact static instances. A definition built elsewhere with the same names ends in
     * PropertyNotFoundException.
     */
    private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId","i","5",false);
    private static final DataPropertyDefinition scaleLimitsDefinition = new DataPropertyDefinition("ScaleLimits","s",ScaleRange.class.getName(),false);
    private static final DataPropertyDefinition layoutScaleLimitsDefinition = new DataPropertyDefinition("LayoutScaleLimits","ls",ScaleRange.class.getName(),false);
    private static final DataPropertyDefinition layoutViewDepthDefinition = new DataPropertyDefinition("LayoutViewDepth","lvd","7",false);
    private static final DataPropertyDefinition rendererDefinition = new DataPropertyDefinition("Renderer","r",RendererClassName.class.getName(),false);
    private static final DataPropertyDefinition modifierSetDefinition = new DataPropertyDefinition("ModifierSet","m",ModifierSet.class.getName(),false);
    /**
     * This is the only definition flagged true. It is also the only one exchanged as an array,
     * through setObjects and getObjects, not as a single object.
     */
    private static final DataPropertyDefinition layoutSetupDefinition = new DataPropertyDefinition("LayoutSetup","l",LayoutSetup.class.getName(),true);
    private static final DataPropertyDefinition displayDefinition = new DataPropertyDefinition("Display","d",LegendDisplay.class.getName(),false);
    /**
     * This shared array is handed to every DataPropertyDefinitionList built by
     * getPropertyDefinitions. Each property written or read must appear here and in both branch
     * chains below.
     */
    private static final DataPropertyDefinition propertyDefinitions[] = {
            modelIdDefinition,
            scaleLimitsDefinition,
            layoutScaleLimitsDefinition,
            layoutViewDepthDefinition,
            rendererDefinition,
            modifierSetDefinition,
            layoutSetupDefinition,
            displayDefinition
    };

    /**
     * Create a setup using the initializer.
     * @param di Initializer to use for creating setup.
     * @return A newly allocated setup.
     */
    public static I_DataObject newDataObject(I_DataObjectInitializer di) { return di.setPropertyValues(new LegendSetup(0,null,null)); }

    /**
     * A description on how to access the object properties.
     */
    public final DataPropertyDefinitionList getPropertyDefinitions() {
        // A new list wrapper is built on each call, but it always wraps the same static definition
        // array.
        return new DataPropertyDefinitionList(0,propertyDefinitions,null,null);
    }
    /**
     * Get a property value.
     * @param pd Definition of the property to read.
     * @param vs Object used to set property value.
     * @throws PropertyNotFoundException If the property could not be found.
     */
    public final void getPropertyValue(DataPropertyDefinition pd,I_PropertyValueSetter vs)
            throws PropertyNotFoundException {
        // The renderer is written wrapped in a RendererClassName, and the layout setups as a plain
        // object array. The clip distance goes out under the LayoutViewDepth definition.
        if (pd == modelIdDefinition) vs.setLong(modelId);
        else if (pd == scaleLimitsDefinition) vs.setObject(scaleLimits);
        else if (pd == layoutScaleLimitsDefinition) vs.setObject(layoutScaleLimits);
        else if (pd == layoutViewDepthDefinition) vs.setDouble(layoutClipDistance);
        else if (pd == rendererDefinition) vs.setObject(new RendererClassName(renderer));
        else if (pd == modifierSetDefinition) vs.setObject(modifierSet);
        else if (pd == layoutSetupDefinition) vs.setObjects(layoutSetups.toArray());
        else if (pd == displayDefinition) vs.setObject(legendDisplay);
        else throw new PropertyNotFoundException(pd);
    }
    /**
     * Set a property value.
     * @param pd Definition of the property to write.
     * @param vg Object used to get property value.
     * @throws PropertyNotFoundException If no property can be found.
     * @throws InvalidPropertyValueException If some of the property values is not valid.
     */
    public final void setPropertyValue(DataPropertyDefinition pd,I_PropertyValueGetter vg)
            throws PropertyNotFoundException, InvalidPropertyValueException {
        // Each set of the renderer property builds a new renderer through createRenderer,
        // replacing the current instance. The layout setup list is replaced as a whole, not
        // merged. A value of the wrong type fails on the cast with ClassCastException.
        if (pd == modelIdDefinition) modelId = vg.getLong();
        else if (pd == scaleLimitsDefinition) scaleLimits = (ScaleRange)vg.getObject();
        else if (pd == layoutScaleLimitsDefinition) layoutScaleLimits = (ScaleRange)vg.getObject();
        else if (pd == layoutViewDepthDefinition) layoutClipDistance = vg.getDouble();
        else if (pd == rendererDefinition) renderer = ((RendererClassName)vg.getObject()).createRenderer();
        else if (pd == modifierSetDefinition) modifierSet = (ModifierSet)vg.getObject();
        else if (pd == layoutSetupDefinition) layoutSetups = Types.getTypedList(vg.getObjects(),new LayoutSetup[0]);
        else if (pd == displayDefinition) legendDisplay = (LegendDisplay)vg.getObject();
        else throw new PropertyNotFoundException(pd);
    }

    //Constructor.
    /**
     * Construct a new legend setup. Modifiers can be added after the setup is built.
     * @param modelId Id of the model displayed with this setup.
     * @param r The renderer used for rendering the model.
     * @param m The modifier set associated with renderer.
     */
    public LegendSetup(long modelId,Renderer r,ModifierSet m) {
        // The renderer and modifier set may be null here; newDataObject passes nulls and relies on
        // the initializer to set properties afterwards.
        this.modelId = modelId;	renderer = r; modifierSet = m;
        // Optional values start unset: no scale limits, no layout scale limits, no display, and a
        // clip distance of 0.0.
        scaleLimits = null;
        layoutScaleLimits = null;
        layoutClipDistance = 0.0;
        legendDisplay = null;
        // The constructor always allocates the list, so an empty setup iterates zero layout setups
        // instead of failing.
        layoutSetups = new ArrayList<LayoutSetup>();
    }

    //Model parameters.
    /**
     * Model id in the view.
     */
    private long modelId;
    /**
     * The scale limits to render the model with this setup.
     */
    private ScaleRange scaleLimits;
    /**
     * The scale limits to render the layout setups with this setup.
     */
    private ScaleRange layoutScaleLimits;
    /**
     * Clip distance used to render the layout setups with this setup.
     */
    private double layoutClipDistance;
    /**
     * The renderer used to render the model.
     */
    private Renderer renderer;
    /**
     * The modifier set associated with renderer.
     */
    private ModifierSet modifierSet;
    /**
     * Extra layout setups.
     */
    private ArrayList<LayoutSetup> layoutSetups;
    /**
     * Get the model Id.
     * @return The id of the model associated with this setup.
     */
    public final long getModelId() { return modelId; }
    /**
     * Set the model id of this setup.
     * @param modelId New model id for the setup.
     */
    public final void setModelId(long modelId) { this.modelId = modelId; }
    /**
     * Get scale limits of this setup.
     * @return The scaleLimits range.
     */
    public final ScaleRange getScaleLimits() { return scaleLimits; }
    /**
     * Set the scaleLimits range for this setup.
     * @param s New scaleLimits range.
     */
    public final void setScaleLimits(ScaleRange s) { scaleLimits = s; }
    /**
     * Get the scale limits used to render the layout setups.
     * @return Scale clip range for rendering layout setups.
     */
    public final ScaleRange getLayoutScaleLimits() { return layoutScaleLimits; }
    /**
     * Set the scale limits used to render the layout setups.
     * @param layoutScaleLimits New scale clipping range.
     */
    public final void setLayoutScaleLimits(ScaleRange layoutScaleLimits) { this.layoutScaleLimits = layoutScaleLimits; }
    /**
     * Get the clip distance used to render the layout setups.
     * @return Clip distance.
     */
    public final double getLayoutClipDistance() { return layoutClipDistance; }
    /**
     * Set the clip distance used to render the layout setups.
     * @param layoutClipDistance New clip distance.
     */
    public final void setLayoutClipDistance(double layoutClipDistance) { this.layoutClipDistance = layoutClipDistance; }
    /**
     * Get the renderer associated with this setup.
     * @return The model renderer.
     */
    @Override
    public final Renderer getRenderer() { return renderer; }
    /**
     * Set the renderer used to render the model.
     * You should ensure coherency between the new renderer and the modifier set.
     * @param r Model renderer.
     */
    @Override
    public final void setRenderer(Renderer r) { renderer = r; }
    /**
     * Get the modifier set associated with this renderer.
     * @return The renderer's modifier set.
     */
    @Override
    public final ModifierSet getModifierSet() { return modifierSet; }
    /**
     * Set the modifier set to render this model.
     * You should ensure coherency between the renderer and the modifier set.
     * @param m Model renderer modifier set.
     */
    @Override
    public final void setModifierSet(ModifierSet m) { modifierSet = m; }
    /**
     * True if this legend needs the attribute query definition to be set.
     * The layout setups and the modifier set are checked.
     * @return True if attribute query definition must be set to this renderer.
     */
    public final boolean hasAttributeQuery() {
        // Layout setups are checked first and the first one needing a query returns true. The
        // modifier set is only consulted when none do, and it must be non-null at that point.
        for (int j=0; j<layoutSetups.size(); j++) if (layoutSetups.get(j).hasAttributeQuery()) return true;
        return modifierSet.hasAttributeQuery();
    }
    /**
     * Add attributes used by this legend setup to the specified list.
     * @param anl Attribute name list to update.
     */
    public final void addUsedAttributes(AttributeNameList anl) {
        //Used by modifier set.
        modifierSet.addUsedAttributes(anl);
        //Used in layout setups.
        for (int j=0; j<layoutSetups.size(); j++) layoutSetups.get(j).addUsedAttributes(anl);
    }
    /**
     * Add attributes of the specified model used by this legend setup to the specified list.
     * @param md Model definition of the model used with this legend setup.
     * @param anl Attribute name list to update.
     */
    public final void addUsedModelAttributes(ModelDefinition md,AttributeNameList anl) {
        //Used by modifier set.
        modifierSet.addUsedModelAttributes(md,anl);
        //Used in layout setups.
        for (int j=0; j<layoutSetups.size(); j++) layoutSetups.get(j).addUsedModelAttributes(md,anl);
    }
    /**
     * Add an extra layout setup to this legend setup.
     * @param ls Extra layout setup to associate with this setup.
     */
    public final void addLayoutSetup(LayoutSetup ls) { if (ls != null) layoutSetups.add(ls); }
    /**
     * Remove an extra layout setup from this legend setup.
     * If ls is not in the layout setup list, this instruction
     * does nothing.
     * @param ls Extra layout setup to remove.
     */
    public final void removeLayoutSetup(LayoutSetup ls) { if (ls != null) layoutSetups.remove(ls); }
    /**
     * Clear the extra layout setup list.
     */
    public final void clearLayoutSetups() { layoutSetups.clear(); }
    /**
     * Get the array of associated layout setup.
     * @return List of all extra layout setups.
     */
    public final LayoutSetup[] listLayoutSetups() { return layoutSetups.toArray(new LayoutSetup[0]); }
    /**
     * Get the layout setup count.
     * @return Number of layout setups associated with this setup.
     */
    public final int getLayoutSetupCount() { return layoutSetups.size(); }
    /**
     * Get the layout setup at index i in the layout setup array.
     * @param i Index of the layout setup to get.
     * @return Requested layout setup.
     */
    public final LayoutSetup getLayoutSetup(int i) { return layoutSetups.get(i); }
    /**
     * Find the layout setup with the requested id.
     * @param id Id of the layout setup to find.
     * @return Associated layout setup, or null if none.
     */
    public final LayoutSetup findLayoutSetup(long id) {
        // The first setup whose id matches wins. A later setup with a duplicate id is never
        // returned.
        int c = layoutSetups.size();
        LayoutSetup ls;
        // Ids are compared with Numbers.equalsLong.
        for (int j=0; j<c; j++) if (Numbers.equalsLong((ls = layoutSetups.get(j)).getId(),id)) return ls;
        return null;
    }
    /**
     * Find the layout setup using the specified renderer class.
     * @param className Class name of the renderer used by the layout setup to find.
     * @return Associated layout setup, or null if none.
     */
    public final LayoutSetup findLayoutSetupByClassName(String className) {
        // className must not be null, since equals is called on it.
        int c = layoutSetups.size();
        for (int j=0; j<c; j++) {
            LayoutSetup layoutSetup = layoutSetups.get(j);
            // This needs an exact runtime class name, so a subclass renderer does not match,
            // unlike findLayoutSetup(Class) which uses isInstance. The renderer of every setup
            // checked must be non-null.
            if (className.equals(layoutSetup.getRenderer().getClass().getName())) return layoutSetup;
        }
        return null;
    }
    /**
     * Find the first layout setup, starting at the given index, whose renderer is an instance of the specified class.
     * @param c Class of the renderer of the layout setup to find.
     * @param minZ Index of the first layout setup to check.
     * @return Associated layout setup, or null if none.
     */
    public final LayoutSetup findLayoutSetup(Class c,int minZ) {
        // minZ is a list index. A value at or past the size returns null, and a negative value
        // makes ArrayList.get throw IndexOutOfBoundsException.
        for (int j=minZ; j<layoutSetups.size(); j++) {
            LayoutSetup layoutSetup = layoutSetups.get(j);
            // isInstance also matches subclasses of c. A null renderer never matches.
            if (c.isInstance(layoutSetup.getRenderer())) return layoutSetup;
        }
        return null;
    }
    /**
     * Find the first layout setup whose renderer is an instance of the specified class.
     * @param c Class of the renderer of the layout setup to find.
     * @return Associated layout setup, or null if none.
     */
    public final LayoutSetup findLayoutSetup(Class c) { return findLayoutSetup(c,0); }
    /**
     * Get legend display associated with this legend setup.
     * @return Legend display associated with this setup.
     */
    public final LegendDisplay getLegendDisplay() { return legendDisplay; }
    /**
     * Set the legend display associated with this legend setup.
     * @param display The legend display to associate with this setup.
     */
    public final void setLegendDisplay(LegendDisplay display) { legendDisplay = display; }
    /**
     * To be called by renderer before rendering a model.
     * This method resets the modifiers of the renderer, prepares it for the modifier set
     * and prepares the layout setups.
     * @param renderManager Current render manager.
     */
    public final void prepareForRendering(RenderManager renderManager) {
        // The reset comes first so the modifier set is applied to the renderer's reset state.
        // Layout setups are prepared afterwards, each with its own renderManager pass.
        renderer.resetModifiers(renderManager);
        renderer.prepareForModifierSet(renderManager,modifierSet);
        for (int j=0; j<layoutSetups.size(); j++) layoutSetups.get(j).prepareForRendering(renderManager);
    }
    /**
     * Prepare this setup and its layout setups for the modifier set given into argument.
     * @param ms The new modifier set to prepare this setup for.
     * @param renderManager Current active render manager.
     */
    public final void prepareForModifierSet(ModifierSet ms,RenderManager renderManager) {
        // A null layout set makes the layout setups use ms as well.
        prepareForModifierSets(ms,null,renderManager);
    }
    /**
     * Prepare the renderer for the modifier set given into argument and the layout setups
     * for the given layout modifier set.
     * @param ms The new modifier set to prepare this setup for.
     * @param layoutms The new modifier set to prepare layout setups for, or null to use ms.
     * @param renderManager Current active render manager.
     */
    public final void prepareForModifierSets(ModifierSet ms,ModifierSet layoutms,RenderManager renderManager) {
        // Unlike prepareForRendering, no resetModifiers call is made here. Only the modifier set
        // is applied again.
        if (layoutms == null) layoutms = ms;
        renderer.prepareForModifierSet(renderManager,ms);
        for (int j=0; j<layoutSetups.size(); j++) layoutSetups.get(j).prepareForModifierSet(layoutms,renderManager);
    }
    /**
     * Add the render extent of the renderer and of the layout setups.
     * @param renderManager Current active render manager.
     * @param re Extent to update.
     */
    public final void addRenderExtent(RenderManager renderManager,RenderExtent re) {
        // The extent accumulates: the main renderer adds first, then each layout setup widens the
        // same extent.
        renderer.addRenderExtent(renderManager,re);
        int c = layoutSetups.size();
        for (int j=0; j<c; j++) {
            LayoutSetup layoutSetup = layoutSetups.get(j);
            layoutSetup.addRenderExtent(renderManager,re);
        }
    }
    /**
     * Add the render bounds of the object for the renderer and the layout setups.
     * @param renderManager Current active render manager.
     * @param dataSet The view rendered dataset.
     * @param md Model definition of the model with object passed in argument.
     * @param o Spatial object to get bounds of.
     * @param rb Bounds to update.
     * @throws Exception Exception thrown during process.
     */
    public final void addRenderBounds(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject o,RenderBounds rb) throws Exception {
        // The object is used as given, with no view transform, unlike createRenderObject. The
        // setup is not prepared here, so the caller must have called prepareForRendering on this
        // render manager. The single render object is shared by the main renderer and all layout
        // setups.
        RenderObject ro = RenderObject.create(renderManager,dataSet,md,o,null);
        renderer.addRenderBounds(ro,rb);
        int c = layoutSetups.size();
        for (int j=0; j<c; j++) {
            LayoutSetup layoutSetup = layoutSetups.get(j);
            layoutSetup.addRenderBounds(ro,rb);
        }
    }
    /**
     * Add the view render bounds of the object for the renderer and the layout setups.
     * A render manager is created for the view and this setup is prepared for rendering.
     * @param viewDefinition View definition of the view rendering the model.
     * @param dataSet The model parent dataset.
     * @param md Model definition of the model with object passed in argument.
     * @param o Spatial object to get bounds of.
     * @param rb Bounds to update.
     * @throws Exception Exception thrown during process.
     */
    public final void addViewRenderBounds(ViewDefinition viewDefinition,DataSet dataSet,ModelDefinition md,SpatialInformationObject o,RenderBounds rb) throws Exception {
        // Each call builds and prepares its own render manager for the view, so the caller does no
        // preparation. That work is repeated on every call, including once per object.
        RenderManager renderManager = RenderManager.createForView(viewDefinition);
        // The dynamic range map is bound to this setup and data set before preparation, so
        // modifiers can resolve ranges while preparing.
        renderManager.setDynamicRangeMap(new DynamicRangeMap(this,dataSet));
        prepareForRendering(renderManager);
        RenderObject ro = RenderObject.create(renderManager,dataSet,md,o,null);
        renderer.addRenderBounds(ro,rb);
        int c = layoutSetups.size();
        for (int j=0; j<c; j++) {
            LayoutSetup layoutSetup = layoutSetups.get(j);
            layoutSetup.addRenderBounds(ro,rb);
        }
    }
    /**
        Get the render bounds of the object.
        @param renderManager Current active render manager.
        @param dataSet The view rendered dataset.
        @param md Model definition of the model with object passed in argument.
        @param o The object to get the new bounds.
        @return Bounds of the object.
        @throws Exception Exception thrown during process.
     */
    public final RenderBounds getRenderBounds(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject o) throws Exception {
        // The result starts from the object's own spatial bounds and is widened by what the
        // renderers draw around it.
        RenderBounds rb = RenderBounds.fromObject(o.getSpatialObject());
        addRenderBounds(renderManager,dataSet,md,o,rb);
        return rb;
    }
    /**
     * Get the view render bounds of the object.
     * @param viewDefinition View definition of the view rendering the model.
     * @param dataSet The model parent dataset.
     * @param md Model definition of the model with object passed in argument.
     * @param o Spatial object to get bounds of.
     * @return Bounds of the object for the view definition.
     * @throws Exception Exception thrown during process.
     */
    public final RenderBounds getViewRenderBounds(ViewDefinition viewDefinition,DataSet dataSet,ModelDefinition md,SpatialInformationObject o) throws Exception {
        // Same start as getRenderBounds, but bounds are computed with a render manager created for
        // the view.
        RenderBounds rb = RenderBounds.fromObject(o.getSpatialObject());
        addViewRenderBounds(viewDefinition,dataSet,md,o,rb);
        return rb;
    }
    /**
     * Get the render bounds of all objects of the model.
     * Model bounds include bounds of layout setups.
     * @param renderManager Current active render manager.
     * @param dataSet The model parent dataset.
     * @param model Model to get bounds of.
     * @return Render model bounds.
     * @throws Exception Exception thrown during process.
     */
    public final RenderBounds getRenderModelBounds(RenderManager renderManager,DataSet dataSet,Model model) throws Exception {
        // Bounds start empty, so a model with zero objects returns empty bounds. Preparation is
        // done once before the loop, because addRenderBounds does not prepare.
        RenderBounds mb = RenderBounds.fromBounds(new SpatialBounds());
        prepareForRendering(renderManager);
        int c = model.getObjectCount();
        for (int j=0; j<c; j++) addRenderBounds(renderManager,dataSet,model.getDefinition(),model.getObject(j),mb);
        return mb;
    }
    /**
     * Get the view render bounds of all objects of the model.
     * Model bounds include bounds of layout setups.
     * @param viewDefinition View definition of the view rendering the model.
     * @param dataSet The model parent dataset.
     * @param model Model to get bounds of.
     * @return View model bounds.
     * @throws Exception Exception thrown during process.
     */
    public final RenderBounds getViewRenderModelBounds(ViewDefinition viewDefinition,DataSet dataSet,Model model) throws Exception {
        // The render manager is created once for the whole model, not per object as in
        // addViewRenderBounds.
        RenderBounds mb = RenderBounds.fromBounds(new SpatialBounds());
        RenderManager renderManager = RenderManager.createForView(viewDefinition);
        // The dynamic range map must be set before prepareForRendering, as in addViewRenderBounds.
        renderManager.setDynamicRangeMap(new DynamicRangeMap(this,dataSet));
        prepareForRendering(renderManager);
        int c = model.getObjectCount();
        for (int j=0; j<c; j++) addRenderBounds(renderManager,dataSet,model.getDefinition(),model.getObject(j),mb);
        return mb;
    }
    /**
     * Create a render object for the specified spatial object.
     * The object is transformed from the data set coordinate system to the view coordinate system.
     * @param renderManager Current render manager.
     * @param dataSet Data set to render.
     * @param md Model definition of the model associated with the specified spatial object.
     * @param soRef Spatial object to render.
     * @param spatialZ Optional Z model, or null.
     * @return Initialized render object, or null if the object cannot be rendered.
     * @throws Exception Exception thrown if an error occurs during object creation.
     */
    private static RenderObject createRenderObject(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject soRef,ZModel spatialZ) throws Exception {
        //Transform the object to the view coordinate system.
        SpatialInformationObject viewso = ViewTransform.dataSetToViewObject(soRef,renderManager.getCurrentCoordinateTransform(),renderManager.getViewDefinition());
        // A null from the view transform means the object has nothing to render in this view. All
        // callers treat a null render object as "skip": nothing is drawn, and overlap is false.
        if (viewso == null) return null;
        // The adjusted object for the view and Z model may also be null, with the same skip rule.
        SpatialInformationObject objectToRender = RenderObject.getRenderObject(renderManager.getViewDefinition(),md,viewso,spatialZ);
        if (objectToRender == null) return null;
        //Create the render object, keeping the original object.
        RenderObject ro = RenderObject.create(renderManager,dataSet,md,objectToRender,null);
        ro.setOriginalObject(soRef);
        // An object surface is only built for 3D views. It is built from the view-transformed
        // object before getRenderObject adjusts it, and uses the same optional Z model.
        if (renderManager.getViewDefinition().is3D()) ro.setObjectSurface(ObjectSurfaceUtil.create(renderManager.getViewDefinition().getProjection(),renderManager,dataSet,md,viewso,spatialZ));
        return ro;
    }
    /**
     * Render the object with the main renderer.
     */
    private void renderWithRenderer(RenderObject ro,ViewGraphics viewGraphics) throws Exception {
        renderer.render(ro,viewGraphics);
    }
    /**
     * Render the object with the layout setups.
     */
    private void renderLayoutSetups(RenderObject ro,ViewGraphics viewGraphics) throws Exception {
        // Layout setups render in list order, so reordering the list changes the draw order.
        for (int j=0; j<layoutSetups.size(); j++) layoutSetups.get(j).render(ro,viewGraphics);
    }
    /**
     * Render the object with the main renderer.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param spatialZ Optional Z model, or null.
     * @param viewGraphics Object used to render.
     * @throws Exception Exception thrown during process.
     */
     public final void renderSpatialObject(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ZModel spatialZ,ViewGraphics viewGraphics) throws Exception {
        RenderObject ro;
        // An object that cannot be rendered in this view is skipped silently.
        if ((ro = createRenderObject(renderManager,dataSet,md,objectRef,spatialZ)) == null) return;
        renderWithRenderer(ro,viewGraphics);
    }
     /**
     * Render the object with the layout setups.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param spatialZ Optional Z model, or null.
     * @param viewGraphics Object used to render.
     * @throws Exception Exception thrown during process.
     */
     public final void renderLayoutObjects(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ZModel spatialZ,ViewGraphics viewGraphics) throws Exception {
        RenderObject ro;
        // Same skip rule as renderSpatialObject. Only the layout setups draw.
        if ((ro = createRenderObject(renderManager,dataSet,md,objectRef,spatialZ)) == null) return;
        renderLayoutSetups(ro,viewGraphics);
     }
     /**
     * Render the object with the renderer and the layout setups in one call.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param spatialZ Optional Z model, or null.
     * @param viewGraphics Object used to render.
     * @throws Exception Exception thrown during process.
     */
    public final void renderZ(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ZModel spatialZ,ViewGraphics viewGraphics) throws Exception {
        RenderObject ro;
        // One render object is built and shared by both passes, so the transform runs only once
        // per object.
        if ((ro = createRenderObject(renderManager,dataSet,md,objectRef,spatialZ)) == null) return;
        // The main renderer draws before the layout setups.
        renderWithRenderer(ro,viewGraphics);
        renderLayoutSetups(ro,viewGraphics);
    }
    /**
     * Render the object with the renderer and the layout setups in one call, without Z model.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param viewGraphics Object used to render.
     * @throws Exception Exception thrown during process.
     */
    public final void render(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ViewGraphics viewGraphics) throws Exception {
        // A null Z model is passed.
        renderZ(renderManager,dataSet,md,objectRef,null,viewGraphics);
    }
    /**
     * Check if the object rendered by the main renderer overlaps the specified path or bounds.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param spatialZ Optional Z model, or null.
     * @param Z Path checked for render overlap.
     * @param spatialBounds Bounds checked for render overlap.
     * @return True if the rendered object overlaps.
     * @throws Exception Exception thrown during process.
     */
    public final boolean hasSpatialObjectRenderOverlap(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ZModel spatialZ,SPath Z,SpatialBounds spatialBounds) throws Exception {
        RenderObject ro;
        if ((ro = createRenderObject(renderManager,dataSet,md,objectRef,spatialZ)) == null) return false;
        // Only the main renderer is checked. Layout setups are ignored here.
        boolean overlap = renderer.hasRenderOverlap(ro,Z,spatialBounds);
        return overlap;
    }
    /**
     * Check if the object rendered by any layout setup overlaps the specified path or bounds.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param spatialZ Optional Z model, or null.
     * @param Z Path checked for render overlap.
     * @param spatialBounds Bounds checked for render overlap.
     * @return True if the rendered object overlaps.
     * @throws Exception Exception thrown during process.
     */
    public final boolean hasLayoutObjectsRenderOverlap(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ZModel spatialZ,SPath Z,SpatialBounds spatialBounds) throws Exception {
        RenderObject ro;
        // This early return avoids the view transform when there are no layout setups to check.
        if (layoutSetups.size() == 0) return false;
        if ((ro = createRenderObject(renderManager,dataSet,md,objectRef,spatialZ)) == null) return false;
        // The first overlapping layout setup ends the search.
        for (int j=0; j<layoutSetups.size(); j++) {
            LayoutSetup ls = layoutSetups.get(j);
            if (ls.hasRenderOverlap(ro,Z,spatialBounds)) return true;
        }
        return false;
    }
    /**
     * Check if the object rendered by the main renderer or any layout setup overlaps the specified path or bounds.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param spatialZ Optional Z model, or null.
     * @param Z Path checked for render overlap.
     * @param spatialBounds Bounds checked for render overlap.
     * @return True if the rendered object overlaps.
     * @throws Exception Exception thrown during process.
     */
    public final boolean hasRenderOverlapZ(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,ZModel spatialZ,SPath Z,SpatialBounds spatialBounds) throws Exception {
        // Each helper builds its own render object, so an object can be transformed twice. The
        // main renderer is checked first, and a hit skips the layout check.
        if (hasSpatialObjectRenderOverlap(renderManager,dataSet,md,objectRef,spatialZ,Z,spatialBounds)) return true;
        if (hasLayoutObjectsRenderOverlap(renderManager,dataSet,md,objectRef,spatialZ,Z,spatialBounds)) return true;
        return false;
    }
    /**
     * Check if the object rendered by the main renderer or any layout setup overlaps the specified path or bounds,
     * without Z model.
     * @param renderManager Current active render manager.
     * @param dataSet Data set to render.
     * @param md Definition of the model to render.
     * @param objectRef Spatial object to render into its original coordinate system.
     * @param Z Path checked for render overlap.
     * @param spatialBounds Bounds checked for render overlap.
     * @return True if the rendered object overlaps.
     * @throws Exception Exception thrown during process.
     */
    public final boolean hasRenderOverlap(RenderManager renderManager,DataSet dataSet,ModelDefinition md,SpatialInformationObject objectRef,SPath Z,SpatialBounds spatialBounds) throws Exception {
        // A null Z model is passed.
        return hasRenderOverlapZ(renderManager,dataSet,md,objectRef,null,Z,spatialBounds);
    }
    /**
     * Create a highlight modifier set for this legend setup.
     * The highlight modifiers of the main renderer and of the
     * renderers of all layout setups are set in the new modifier set.
     * @param color Highlight color.
     * @param lineWidth Value passed to the renderers when setting highlight modifiers.
     * @return Newly created modifier set.
     */
    public final ModifierSet createHighlightModifierSet(Color color,double lineWidth) {
        // The main renderer and every layout renderer write into this one new set. The set held by
        // this setup is never modified.
        ModifierSet newMs = new ModifierSet();
        getRenderer().setHighlightModifiers(newMs,color,lineWidth);
        //Merge other renderer highlight.
        int c = layoutSetups.size();
        for (int j=0; j<c; j++) {
            LayoutSetup ls = layoutSetups.get(j);
            // Layout renderers are applied after the main renderer, in list order. Each layout
            // setup must have a renderer.
            ls.getRenderer().setHighlightModifiers(newMs,color,lineWidth);
        }
        return newMs;
    }

    //Get default parameter value.
    /**
     * Get the default parameter value for the specified parameter in the renderer.
     * @param parameterName Variable parameter name.
     * @return Default parameter value, or null if parameter name is not defined in the renderer.
     */
    public final Object getDefaultParameterValue(String parameterName) {
        // This looks up the renderer's own parameter description. Modifiers are not consulted
        // here.
        ParameterDescription pd = renderer.getParameterManager().find(parameterName);
    	if (pd == null) return null;
        return pd.getDefaultValue();
    }
    /**
     * Get the default value of the modifier for the specified parameter.
     * @param parameterName Variable parameter name.
     * @param defaultValue The value to return if there is no modifier set or no modifier for the parameter.
     * @return Default modifier value, or defaultValue if no modifier is found.
     */
    public final Object getDefaultModifierValue(String parameterName,Object defaultValue) {
    	// With no modifier set, or no modifier for the name, the caller's fallback is returned
    	// unchanged.
    	if (modifierSet == null) return defaultValue;
        Modifier modifier = modifierSet.find(parameterName,null);
    	if (modifier == null) return defaultValue;
        return modifier.getDefaultValue(null,renderer);
    }
    /**
     * Get the parameter value for the specified parameter.
     * @param parameterName Variable parameter name.
     * @param md Model definition to get renderer information from.
     * @param soRef Spatial object to retrieve parameter values for.
     * @param defaultValue The value to return if there is no modifier set or no modifier for the parameter.
     * @return Parameter value (object class dependent on variable parameter type).
     * @throws Exception Exception thrown during process.
     */
    public final Object getParameterValue2(String parameterName,ModelDefinition md,SpatialInformationObject soRef,Object defaultValue) throws Exception {
        //Get the parameter.
    	if (modifierSet == null) return defaultValue;
        // The lookup passes null as the second argument, as getDefaultModifierValue does.
        Modifier modifier = modifierSet.find(parameterName,null);
    	if (modifier == null) return defaultValue;
        //Generate value from modifier.
        return modifier.getValue(null,renderer,null,md,soRef);
    }
    /**
     * Get the parameter value for the specified parameter.
     * The renderer default value is used if no modifier is found.
     * @param parameterName Variable parameter name.
     * @param md Model definition to get renderer information from.
     * @param soRef Spatial object to retrieve parameter values for.
     * @return Parameter value (object class dependent on variable parameter type).
     * @throws Exception Exception thrown during process.
     */
    public final Object getParameterValue(String parameterName,ModelDefinition md,SpatialInformationObject soRef) throws Exception {
        // The renderer default is only used when no modifier set or matching modifier exists.
        // Otherwise the modifier's value for soRef is returned.
        Object defaultValue = getDefaultParameterValue(parameterName);
        return getParameterValue2(parameterName,md,soRef,defaultValue);
    }
    /**
     * Get the parameter value for the specified parameter. If no value
     * for the parameter is defined, then the function returns 0.
     * @param parameterName Variable parameter name.
     * @param md Model definition to get renderer information from.
     * @param soRef Spatial object to retrieve parameter values for.
     * @return Parameter value.
     * @throws Exception Exception thrown during process.
     */
    public final int getParameterIntValue(String parameterName,ModelDefinition md,SpatialInformationObject soRef) throws Exception {
        Object oValue = getParameterValue(parameterName,md,soRef);
        // A null value gives 0. A non-Integer value throws ClassCastException instead of
        // converting.
        if (oValue == null) return 0; return ((Integer)oValue).intValue();
    }
    /**
     * Get the parameter value for the specified parameter. If no value
     * for the parameter is defined, then the function returns 0.0.
     * @param parameterName Variable parameter name.
     * @param md Model definition to get renderer information from.
     * @param soRef Spatial object to retrieve parameter values for.
     * @return Parameter value.
     * @throws Exception Exception thrown during process.
     */
    public final double getParameterDoubleValue(String parameterName,ModelDefinition md,SpatialInformationObject soRef) throws Exception {
        Object oValue = getParameterValue(parameterName,md,soRef);
        // A null value gives 0.0. The cast needs a Double exactly, so an Integer value throws
        // ClassCastException rather than widening.
        if (oValue == null) return 0; return ((Double)oValue).doubleValue();
    }
    /**
     * Get the parameter value for the specified parameter. If no value
     * for the parameter is defined, then the function returns null.
     * @param parameterName Variable parameter name.
     * @param md Model definition to get renderer information from.
     * @param soRef Spatial object to retrieve parameter values for.
     * @return Parameter value.
     * @throws Exception Exception thrown during process.
     */
    public final String getParameterStringValue(String parameterName,ModelDefinition md,SpatialInformationObject soRef) throws Exception {
        Object oValue = getParameterValue(parameterName,md,soRef);
        // Null passes through the cast. A value of any other type throws ClassCastException.
        return (String)oValue;
    }
    /**
     * Get the parameter value for the specified parameter. If no value
     * for the parameter is defined, then the function returns null.
     * @param parameterName Variable parameter name.
     * @param md Model definition to get renderer information from.
     * @param soRef Spatial object to retrieve parameter values for.
     * @return Parameter value.
     * @throws Exception Exception thrown during process.
     */
    public final Color getParameterColorValue(String parameterName,ModelDefinition md,SpatialInformationObject soRef) throws Exception {     
        Object oValue = getParameterValue(parameterName,md,soRef);
        // Null passes through the cast. A value of any other type throws ClassCastException.
        return (Color)oValue;
    }
    /**
     * Copy this legend setup.
     * @return Copied setup.
     */
    public final LegendSetup copy() {
        // The renderer instance is shared with the copy. The modifier set, scale limits, layout
        // setups and display are copied, so changing those on the copy leaves this setup
        // unchanged.
        LegendSetup ls = new LegendSetup(modelId,renderer,modifierSet != null?modifierSet.copy():null);
        if (scaleLimits != null) ls.scaleLimits = scaleLimits.copy();
        if (layoutScaleLimits != null) ls.layoutScaleLimits = layoutScaleLimits.copy();
        ls.layoutClipDistance = layoutClipDistance;
        for (int j=0; j<layoutSetups.size(); j++) ls.layoutSetups.add(layoutSetups.get(j).copy());
        if (legendDisplay != null) ls.legendDisplay = legendDisplay.copy();
        return ls;
    }
    /**
     * Get a string describing this setup.
     * @return String describing setup.
     */
    @Override
    public final String toString() {
        // The renderer must be set, since its class name is read.
        return "[LegendSetup:model=" + modelId + ",scaleLimits=" + scaleLimits + ",renderer='" + renderer.getClass().getName() + "',modifierSet=" + modifierSet + ",layoutSetupCount=" + layoutSetups.size() + "]";
    }
    /**
     * Create a default legend setup with an empty modifier set for the specified
     * model information.
     * @param ds Dataset description of the model to create the setup for.
     * @param md Model definition of the model to create the setup for.
     * @return Newly created legend setup.
     */
    public static LegendSetup createDefault(DataSetDescription ds,ModelDefinition md) {
        // A null dataset description gives a null data type to the default renderer factory. md
        // must not be null.
        String streamName = ds == null?null:ds.getDataType();
    	Renderer renderer = RenderManager.createDefaultRenderer(streamName,md.getSpatialObjectType());
        ModifierSet modifierSet = new ModifierSet();
        // The setup takes its model id from the model definition and starts with an empty modifier
        // set.
        return new LegendSetup(md.getId(),renderer,modifierSet);
    }
    /**
     * Legend display associated with this setup.
     */
    private LegendDisplay legendDisplay;
}
