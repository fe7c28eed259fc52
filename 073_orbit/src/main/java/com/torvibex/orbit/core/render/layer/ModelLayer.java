/*
 * Renders one model of one named dataset as a map layer, and answers the engine's visibility
 * questions for that model's objects. Rendering resolves the dataset and model definition and
 * applies an optional object filter. It picks a legend setup, either the layer's own or the
 * dataset's, and checks scale limits before drawing. It then hands off to a bulk renderer, or
 * builds a model iterator and passes it to the shared renderModelWithSetup. Property get and set
 * calls map the five layer-specific fields to their definitions and pass any other definition on
 * to the superclass.
 */
package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.dataset.BufferedDataSet;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.transform.FilteredDataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.SingleModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.render.ObjectRenderer;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.BulkRenderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

public final class ModelLayer extends AbstractLayer {
	
	//	DATA OBJECT INITIALIZATION
	//	==========================
	
	private static final DataPropertyDefinition dataSetNameDefinition=
		new DataPropertyDefinition("DataSetName", "d", "9", false);
	/**
	 * Each definition is matched by reference in getPropertyValue and setPropertyValue, so these
	 * constants must stay the same instances listed in propertyDefinitions.
	 */
	private static final DataPropertyDefinition modelIdDefinition=
		new DataPropertyDefinition("ModelId", "i", "5", false);
	private static final DataPropertyDefinition modifierSetDefinition=
		new DataPropertyDefinition("ModifierSet", "m", ModifierSet.class.getName(), false);
	private static final DataPropertyDefinition layoutModifierSetDefinition=
		new DataPropertyDefinition("LayoutModifierSet", "lm", ModifierSet.class.getName(), false);
	private static final DataPropertyDefinition legendSetupDefinition=
		new DataPropertyDefinition("Legend", "l", LegendSetup.class.getName(), false);
	private static final DataPropertyDefinition[] propertyDefinitions={
		dataSetNameDefinition,
		modelIdDefinition,
		modifierSetDefinition,
		layoutModifierSetDefinition,
		legendSetupDefinition,
	};
	
	
	//	DATA MEMBERS
	//	============
	
	private String dataSetName;
	private long modelId;
	/**
	 * When non-null, the legend setup is prepared with this set, and its attributes are added to
	 * those loaded for rendering.
	 */
	private ModifierSet modifierSet;		// null if no modifier set
	private ModifierSet layoutModifierSet;		// null if no modifier set
	/**
	 * When non-null, rendering uses this setup instead of asking the dataset's legend for one.
	 */
	private LegendSetup legendSetup;	// null if not pre-defined
	
	
	//	CONSTRUCTORS
	//	============
	
	public ModelLayer(String dataSetName, long modelId, ZModel zModel, ModifierSet modifierSet, LegendSetup legendSetup)
	{
		// The layout modifier set is never taken from the constructor; it starts as null and is
		// only set afterwards by a setter, a property or copying.
		this.dataSetName=dataSetName;
		this.modelId=modelId;
		this.modifierSet=modifierSet;
		layoutModifierSet=null;
		this.legendSetup=legendSetup;
		// A null zModel leaves the superclass value untouched rather than setting it to null.
		if (zModel!=null)
		{
			setZModel(zModel);
		}
	}
	
	/**
	 * Takes the dataset name from the given dataset, then also attaches the dataset object itself
	 * to the new layer.
	 */
	public static ModelLayer create(I_DataSet dataSet, long modelId, ZModel zModel, ModifierSet modifierSet, LegendSetup legendSetup)
	{
		ModelLayer layer;
		layer=new ModelLayer(dataSet.getDataSetName(), modelId, zModel, modifierSet, legendSetup);
		layer.setDataSet(dataSet);
		return layer;	
	}
	
	
	//	DATA OBJECT INITIALIZATION
	//	==========================
	
	public static I_DataObject newDataObject(I_DataObjectInitializer objectInitializer)
	{
		// Starts from an empty layer (null name, model 0, no modifiers or legend) and lets the
		// initializer fill the registered properties.
		return objectInitializer.setPropertyValues(new ModelLayer(null, 0, null, null, null));
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// Chains this class's definitions in front of the superclass list, so the superclass
		// properties stay addressable through the same list.
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, super.getPropertyDefinitions());
	}
	
	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter valueSetter)
		throws PropertyNotFoundException
	{
		// Definitions are compared by identity; a definition that matches none of the five is
		// passed to the superclass, which handles the inherited properties.
		if (propertyDefinition==dataSetNameDefinition)
		{
			valueSetter.setString(dataSetName); return;
		}
		if (propertyDefinition==modelIdDefinition)
		{
			valueSetter.setLong(modelId); return;
		}
		if (propertyDefinition==modifierSetDefinition)
		{
			valueSetter.setObject(modifierSet); return;
		}
		if (propertyDefinition==layoutModifierSetDefinition)
		{
			valueSetter.setObject(layoutModifierSet); return;
		}
		if (propertyDefinition==legendSetupDefinition)
		{
			valueSetter.setObject(legendSetup); return;
		}
		super.getPropertyValue(propertyDefinition, valueSetter);
	}
	
	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter valueGetter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition==dataSetNameDefinition)
		{
			dataSetName=valueGetter.getString(); return;
		}
		if (propertyDefinition==modelIdDefinition)
		{
			modelId=valueGetter.getLong(); return;
		}
		if (propertyDefinition==modifierSetDefinition)
		{
			// The stored objects are cast, so a value of another type fails here with a
			// ClassCastException instead of being stored.
			modifierSet=(ModifierSet) valueGetter.getObject(); return;
		}
		if (propertyDefinition==layoutModifierSetDefinition)
		{
			layoutModifierSet=(ModifierSet) valueGetter.getObject(); return;
		}
		if (propertyDefinition==legendSetupDefinition)
		{
			legendSetup=(LegendSetup) valueGetter.getObject(); return;
		}
		// Definitions that are not this layer's go to the superclass, which can throw
		// PropertyNotFoundException.
		super.setPropertyValue(propertyDefinition, valueGetter);
	}
	
	
	//	ACCESSORS
	//	=========
	
	public final long getModelId()
	{
		return modelId;
	}
	
	public final ModifierSet getModifierSet()
	{
		return modifierSet;
	}
	
	public final void setModifierSet(ModifierSet modifierSet)
	{
		this.modifierSet=modifierSet;
	}
	
	public final ModifierSet getLayoutModifierSet()
	{
		return layoutModifierSet;
	}
	
	public final void setLayoutModifierSet(ModifierSet layoutModifierSet)
	{
		this.layoutModifierSet=layoutModifierSet;
	}
	
	public final LegendSetup getLegendSetup()
	{
		return legendSetup;
	}
	

	//	QUERIES
	//	=======
	
	@Override
	public final boolean isCosmetic()
	{
		return false;
	}
	
	@Override
	public final String getDataSetName()
	{
		return dataSetName;
	}
	
	@Override
	public final boolean isSelectable()
	{
		return true;
	}


	//	VISIBILITY TESTS (ENGINE)
	//	=========================
	
	@Override
	public final void prepareForCheckingVisibility(RenderManager renderManager)
	{
		// Any failure in this preparation is logged and swallowed, so visibility checks still run
		// afterwards, just without the dynamic range map or filter setup.
		try
		{
			DataSet dataSet;
			Legend legend;
			LegendSetup legendSetup;
			dataSet=renderManager.getDataSetManager().getDataSet(dataSetName);
			legend=dataSet.getLegend();
			// Unlike rendering, this always uses the dataset legend's setup for modelId and
			// ignores the layer's own legendSetup field.
			legendSetup=legend.getForModel(modelId);
			legendSetup.prepareForRendering(renderManager);
			if (modifierSet!=null)
			{
				legendSetup.prepareForModifierSets(modifierSet, layoutModifierSet, renderManager);
			}
			DynamicRangeMap dynamicRangeMap;
			dynamicRangeMap=new DynamicRangeMap(legendSetup, dataSet);
			// The range map is only registered with the render manager when the legend setup
			// actually defines dynamic ranges.
			if (dynamicRangeMap.isEmpty()==false)
			{
				renderManager.addDynamicRangeMap(dynamicRangeMap);
			}
			ObjectFilter objectFilter;
			objectFilter=getObjectFilter();
			if (objectFilter!=null)
			{
				objectFilter.initialize(renderManager.getDataSetManager());
			}
		}
		catch (Exception e)
		{
			Message.printError("ModelLayer", e,
				"Error while preparing for visibility check of model "+modelId+" of dataset '"+dataSetName+"'");
		}
	}
	
	@Override
	public final boolean isVisibleDataSet(RenderManager renderManager, DataSet dataSet)
	{
		// Visibility is decided by dataset name alone, so two datasets with the same name both
		// count as visible for this layer.
		return dataSetName.equals(dataSet.getDataSetName());
	}

	@Override
	public final boolean isVisibleModel(RenderManager renderManager, DataSet dataSet, ModelDefinition modelDefinition)
	{
		if (isVisibleDataSet(renderManager, dataSet) && Numbers.equalsLong(modelDefinition.getId(), modelId))
		{
			return true;
		}
		return false;
	}
	
	@Override
	public final boolean isVisible(RenderManager renderManager,
		DataSet dataSet,
		ModelDefinition modelDefinition, SpatialInformationObject spatialObject,
		SPath spath, SpatialBounds objectBounds)
	{
		try
		{
			// The cheaper checks run first: inherited restrictions, then the object filter, then
			// the dataset and model match, and only then the legend's overlap test.
			if (checkRestrictions(dataSet, modelDefinition, spatialObject)==false)
			{
				return false;
			}
			ObjectFilter objectFilter;
			objectFilter=getObjectFilter();
			if (objectFilter!=null)
			{
				// Only an explicit FALSE hides the object
				if (objectFilter.filterObject(dataSet, modelDefinition, spatialObject)==Boolean.FALSE)
				{
					return false;
				}
			}
			if (isVisibleModel(renderManager, dataSet, modelDefinition)==false)
			{
				return false;
			}
			Legend legend;
			LegendSetup legendSetup;
			legend=dataSet.getLegend();
			// The legend lookup uses the model definition's id, which at this point equals modelId
			// because isVisibleModel has passed.
			legendSetup=legend.getForModel(modelDefinition.getId());
			return legendSetup.hasRenderOverlap(renderManager, dataSet, modelDefinition, spatialObject, spath, objectBounds);
		}
		catch (Exception e)
		{
			Message.printError("ModelLayer", e, "Error while checking visibility");
			// Any error hides the object rather than propagating, so one bad object cannot stop
			// the visibility pass.
			return false;
		}
	}
	
	
	//	RENDERING (ENGINE)
	//	==================
	
	// True only if neither the model nor its layout is visible at the current scale
	static boolean isOutOfScaleRange(LegendSetup legendSetup, ViewDefinition viewDefinition)
	{
		ScaleRange scaleRange, layoutScaleRange;
		boolean modelVisible=true, layoutVisible=true;
		scaleRange=legendSetup.getScaleLimits();
		if (scaleRange!=null)
		{
			if (scaleRange.isVisible(viewDefinition)==false)
			{
				modelVisible=false;
			}
		}
		// Without its own layout limits, the layout follows the model's scale limits; for example,
		// if the model range rejects the current scale and no layout range exists, both end up
		// hidden.
		layoutScaleRange=legendSetup.getLayoutScaleLimits();
		if (layoutScaleRange==null)
		{
			layoutScaleRange=scaleRange;
		}
		if (layoutScaleRange!=null)
		{
			if (layoutScaleRange.isVisible(viewDefinition)==false)
			{
				layoutVisible=false;
			}
		}
		// With no layout setups there is nothing to lay out, so only the model's range can keep
		// the layer in range.
		if (legendSetup.getLayoutSetupCount()==0)
		{
			layoutVisible=false;
		}
		return (modelVisible==false && layoutVisible==false);
	}

	/**
	 * The useSpath argument is not read here; the visibility flags are computed the same way as in
	 * isOutOfScaleRange, but the layout setup count is not consulted.
	 */
	static RenderManager renderModelWithSetup(RenderManager renderManager,
		DataSet dataSet, ModelIterator modelIterator, ZModel zModel,
		ViewGraphics viewGraphics,
		LegendSetup legendSetup, ModifierSet modifierSet, ModifierSet layoutModifierSet,
		boolean useSpath)
		throws Exception
	{
		ModelDefinition modelDefinition;
		modelDefinition=modelIterator.getModelDefinition();
		// The setup must be prepared before its scale limits and renderer are used below; modifier
		// preparation only happens when a modifier set is present.
		legendSetup.prepareForRendering(renderManager);
		if (modifierSet!=null)
		{
			legendSetup.prepareForModifierSets(modifierSet, layoutModifierSet, renderManager);
		}
		
		ViewDefinition viewDefinition=renderManager.getViewDefinition();
		ScaleRange scaleRange, layoutScaleRange;
		boolean modelVisible=true, layoutVisible=true;
		scaleRange=legendSetup.getScaleLimits();
		if (scaleRange!=null)
		{
			if (scaleRange.isVisible(viewDefinition)==false)
			{
				modelVisible=false;
			}
		}
		layoutScaleRange=legendSetup.getLayoutScaleLimits();
		if (layoutScaleRange==null)
		{
			layoutScaleRange=scaleRange;
		}
		if (layoutScaleRange!=null)
		{
			if (layoutScaleRange.isVisible(viewDefinition)==false)
			{
				layoutVisible=false;
			}
		}
		
		double startTime, endTime;
		int renderCount;
		startTime=Times.currentTime();
		
		// Render model iterator with optimization for single models
		if (modelIterator instanceof SingleModelIterator)
		{
			SingleModelIterator singleModelIterator;
			Model model;
			singleModelIterator=(SingleModelIterator)modelIterator;
			model=singleModelIterator.getModel();
			renderCount=ObjectRenderer.renderModel(renderManager, dataSet, model,
				legendSetup, modelVisible, layoutVisible, renderManager.getCurrentCoordinateTransform(),
				zModel, viewGraphics);
		}
		else
		{
			renderCount=ObjectRenderer.renderModelIterator(renderManager, dataSet, modelIterator,
				legendSetup, modelVisible, layoutVisible, renderManager.getCurrentCoordinateTransform(),
				zModel, viewGraphics);
		}
		
		endTime=Times.currentTime();
		// Only slow renders are logged; for example, 1.234 elapsed gives "1.23 seconds", while 0.9
		// prints nothing.
		if (endTime-startTime>=1.0)
		{
			Message.print("ModelLayer", "Rendered '"+dataSet.getDataSetName()+"', model "+modelDefinition.getId()+
				", "+renderCount+" objects in "+Numbers.doubleToString(endTime-startTime, 2)+" seconds");
		}
		return renderManager;
	}
	
	/**
	 * Each early exit returns the same render manager without drawing, so callers cannot tell a
	 * skipped render from a successful one.
	 */
	private RenderManager renderDataSetModel(RenderManager renderManager, ViewGraphics viewGraphics) throws Exception
	{
		DataSet dataSet;
		DataSetDescription dataSetDescription;
		dataSet=renderManager.getDataSetManager().findDataSet(dataSetName);
		if (dataSet==null)
		{
			Message.printWarning("ModelLayer", "Dataset '"+dataSetName+"' for found for rendering");
			return renderManager;
		}
		dataSetDescription=dataSet.getDataSetDescription();
		ModelDefinition modelDefinition;
		modelDefinition=dataSet.getModelDefinition(modelId);
		if (modelDefinition==null)
		{
			Message.printWarning("ModelLayer",
				"Model "+modelId+" of dataset '"+dataSetName+"' for found for rendering");
			return renderManager;
		}
		ViewDefinition viewDefinition;
		viewDefinition=renderManager.getViewDefinition();
		ScaleRange scaleRange;
		scaleRange=dataSetDescription.getScaleLimits();
		// This is the dataset-level scale check; the legend setup's own model and layout limits
		// are checked separately further down.
		if (scaleRange.isVisible(viewDefinition)==false)
		{
			Message.print("ModelLayer",
				"Model "+modelId+" of dataset '"+dataSetName+"' is not visible because of scale limits");
			return renderManager;
		}
		ObjectFilter objectFilter;
		objectFilter=getObjectFilter();
		if (objectFilter!=null)
		{
			objectFilter.initialize(renderManager.getDataSetManager());
			// From here on the dataset is wrapped, so the legend lookup, attribute collection and
			// model queries below all go through the filter.
			dataSet=new FilteredDataSet(dataSet, objectFilter);
		}
		
		// Update coordinate transform for current dataset
		renderManager.setCurrentCoordinateTransform(ViewTransform.createForDataSet2(getCoordinateTransform(),
			dataSetDescription, renderManager.getViewDefinition().getCRS()));

		LegendSetup legendSetup=null;
		// Fallback order is the layer's own setup, then the dataset legend's setup for this model,
		// then a default legend built from the description and model definition.
		if (this.legendSetup==null)
		{
			Legend legend;
			legend=dataSet.getLegend();
			if (legend!=null)
			{
				legendSetup=legend.getForModel(modelId);
			}
			if (legendSetup==null)							// Use simple legend
			{
				legendSetup=LegendFactory.createDefaultModelLegend(dataSetDescription, modelDefinition);
			}
			if (legendSetup==null)
			{
				Message.print("ModelLayer",
					"Model "+modelId+" of dataset '"+dataSetName+"' has no legend setup");
				return renderManager;
			}
		}
		else
		{
			legendSetup=this.legendSetup;
		}
		if (isOutOfScaleRange(legendSetup, viewDefinition))
		{
			Message.print("ModelLayer",
				"Model "+modelId+" of dataset '"+dataSetName+"' is not visible because of scale limits");
			return renderManager;
		}
		// Set dynamic range map on render manager
		renderManager.setDynamicRangeMap(new DynamicRangeMap(legendSetup, dataSet));
		// Attributes used for legend
		AttributeNameList attributeNames=new AttributeNameList();
		legendSetup.addUsedModelAttributes(modelDefinition, attributeNames);
		// Add attributes used for object filter
		if (getObjectFilter()!=null)
		{
			getObjectFilter().addUsedAttributes(dataSet, modelDefinition, attributeNames);
		}
		// Attributes used for modifiers
		if (modifierSet!=null)
		{
			modifierSet.addUsedModelAttributes(modelDefinition, attributeNames);
		}
		// An empty attribute list becomes null with the restricted flag off, so the model queries
		// get no attribute restriction instead of an empty one.
		boolean attributesRestricted=(attributeNames.size()>0);
		if (attributesRestricted==false)
		{
			attributeNames=null;
		}

		// Use object preselection if applicable
		ObjectIdRestriction objectIdRestriction;
		SpatialRestriction spatialRestriction;
		AttributeRestriction attributeRestriction;
		objectIdRestriction=getObjectIdRestriction();
		spatialRestriction=getSpatialRestriction();
		attributeRestriction=getAttributeRestriction();
		
		// Initialize layer
		prepareForRendering(renderManager);

		// Use bulk rendering
		if (legendSetup.getRenderer() instanceof BulkRenderer)
		{
			BulkRenderer bulkRenderer;
			bulkRenderer=(BulkRenderer)legendSetup.getRenderer();
			bulkRenderer.renderModel(renderManager, dataSet, modelDefinition, getZModel(),
				viewGraphics, legendSetup, modifierSet, this);
			return renderManager;
		}
		
		// Filter objects against model restrictions
		ModelIterator modelIterator;
		modelIterator=null;
		// The restricted query is only tried when at least one preselection exists; if it returns
		// null, the buffered and view-based lookups below still run.
		if (objectIdRestriction!=null || spatialRestriction!=null || attributeRestriction!=null)
		{
			modelIterator=dataSet.getModel(modelId, objectIdRestriction, spatialRestriction, attributeRestriction,
				true, attributesRestricted, attributeNames);
		}
		if (modelIterator==null)
		{
			BufferedDataSet bufferedDataSet;
			if (dataSet instanceof BufferedDataSet)
			{
				bufferedDataSet=(BufferedDataSet)dataSet;
				if (bufferedDataSet.isModelBufferLoaded())
				{
					Model[] models;
					int modelIndex;
					models=bufferedDataSet.getModelBuffer();
					// A negative index means the buffer holds no model with this id; that case is
					// only logged, and the view-based query below is tried instead.
					modelIndex=MemoryDataSet.indexOf(models, modelId);
					if (modelIndex>=0)
					{
						modelIterator=new SingleModelIterator(models[modelIndex]);
					}
					else
					{
						Message.printWarning("ModelLayer", "Buffered model "+modelId+" not found ("+models.length+" models) "+
							"for rendering dataset '"+dataSetName+"'");
					}
				}
			}
		}
		if (modelIterator==null)
		{
			// The last resort queries the model for the current view definition.
			modelIterator=dataSet.getModel(modelId, renderManager.getViewDefinition(), true, attributesRestricted, attributeNames);
		}
		if (modelIterator==null)
		{
			Message.printWarning("ModelLayer",
				"Unable to find model "+modelId+" from dataset '"+dataSetName+"' for rendering");
			return renderManager;
		}
		// Rendering errors are logged here so the iterator below is still closed.
		try
		{
			renderModelWithSetup(renderManager, dataSet, modelIterator, getZModel(), viewGraphics,
				legendSetup, modifierSet, layoutModifierSet, true);
		}
		catch (Exception e)
		{
			Message.printError("ModelLayer", e, "Error while rendering model "+modelId+" of dataset '"+dataSetName+"'");
		}
		modelIterator.close();
		return renderManager;
	}

	@Override
	public final Layer render(RenderManager renderManager, ViewGraphics viewGraphics) throws Exception
	{
		try
		{
			// Errors are logged, not rethrown, so one failing layer does not abort the caller's
			// render pass.
			renderDataSetModel(renderManager, viewGraphics);
		}
		catch (Exception e)
		{
			Message.printError("ModelLayer", e, "Error while rendering model");
		}
		return this;
	}

	@Override
	public final Layer renderDisplayBuffer(RenderManager renderManager, DisplayBuffer displayBuffer) throws Exception
	{
		RenderManager tileRenderManager;
		ViewGraphics graphics;
		// Each view buffer gets its own render manager via replace, so the coordinate transform
		// and range map set during rendering stay with that buffer.
		if (displayBuffer instanceof DisplayBufferMono)
		{
			DisplayBufferMono tileBuffer=(DisplayBufferMono)displayBuffer;
			tileRenderManager=renderManager.replace(tileBuffer.getViewDefinition(), tileBuffer.getViewBuffer());
			
			graphics=new ViewGraphics(tileRenderManager.getViewBuffer());
			// Unlike render, exceptions from renderDataSetModel are not caught here and propagate
			// to the caller.
			renderDataSetModel(tileRenderManager, graphics);
			graphics.close();
		}
		else if (displayBuffer instanceof DisplayBufferStereo)
		{
			DisplayBufferStereo tileBuffer=(DisplayBufferStereo)displayBuffer;
			tileRenderManager=renderManager.replace(tileBuffer.getLeftViewDefinition(), tileBuffer.getLeftViewBuffer());
			graphics=new ViewGraphics(tileRenderManager.getViewBuffer());
			renderDataSetModel(tileRenderManager, graphics);
			graphics.close();
			
			// The stereo case renders the full model twice, first for the left view and then for
			// the right, each with fresh graphics.
			tileRenderManager=renderManager.replace(tileBuffer.getRightViewDefinition(), tileBuffer.getRightViewBuffer());
			graphics=new ViewGraphics(tileRenderManager.getViewBuffer());
			renderDataSetModel(tileRenderManager, graphics);
			graphics.close();
		}
		else
		{
			// Only mono and stereo buffers are supported; any other type is rejected at runtime.
			throw new RuntimeException("ModelLayer : Unknown display buffer type "+displayBuffer);
		}
		return this;
	}
	
	
	//	UTILITIES
	//	=========
	
	@Override
	public final void addUsedAttributes(AttributeNameList attributeNames, DataSet dataSet, ModelDefinition modelDefinition)
		throws Exception
	{
		LegendSetup legendSetup;
		// The dataset's legend is used here even when the layer has its own legendSetup; if that
		// legend has no setup for the model, the modifier attributes are not added either.
		legendSetup=dataSet.getLegend().getForModel(modelDefinition.getId());
		if (legendSetup==null)
		{
			return;
		}
		legendSetup.addUsedModelAttributes(modelDefinition, attributeNames);
		// Attributes used for modifiers
		if (modifierSet!=null)
		{
			modifierSet.addUsedModelAttributes(modelDefinition, attributeNames);
		}
	}
	
	@Override
	public final Layer copy()
	{
		ModifierSet newModifierSet;
		LegendSetup newSetup;
		ModelLayer newLayer;
		// The modifier sets and legend setup are duplicated with copy(), so later edits to the
		// copy do not reach this layer.
		newModifierSet=(modifierSet!=null) ? modifierSet.copy() : null;
		newSetup=(legendSetup!=null) ? legendSetup.copy() : null;
		// zModel is passed as null, so the constructor leaves it unset, and the superclass copyTo
		// call below transfers the inherited state.
		newLayer=new ModelLayer(dataSetName, modelId, null,
			newModifierSet, newSetup);
		newLayer.layoutModifierSet=(layoutModifierSet!=null) ? layoutModifierSet.copy() : null;
		super.copyTo(newLayer);
		return newLayer;
	}
	
	@Override
	public final Layer changeDataSetName(String dataSetName)
	{
		ModelLayer newLayer;
		// Unlike copy(), the new layer shares the same modifier sets and legend setup instances with
		// this one.
		newLayer=new ModelLayer(dataSetName, modelId, null, modifierSet, legendSetup);
		// Set directly because the constructor always starts the layout modifier set as null.
		newLayer.layoutModifierSet=layoutModifierSet;
		super.copyTo(newLayer);
		return newLayer;
	}
	
	@Override
	public final String toString()
	{
		// Only the dataset name, model id and modifier set appear; the layout modifier set and
		// legend setup are left out.
		return "[ModelLayer:dataset='"+dataSetName+"',"+
			"model="+modelId+","+
			"modifierset="+modifierSet+
			"]";
	}
}
