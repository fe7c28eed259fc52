/*
 * Keeps only the objects that at least one layer of a layer list would draw under a view
 * definition, optionally limited to an area. initialize must run first. It builds a render manager
 * for the dataset group, prepares every layer for visibility checks and fixes the spatial bounds.
 * Every later call shares these, along with a per-model cache of overlap tests. A dataset or model
 * is rejected when no layer shows it. Each object is tested first against the cached overlap for
 * its model, then against each layer in turn. close drops the render manager and empties the
 * cache.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.RenderOverlap;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Iterator;

public final class LayerListFilter implements ObjectFilter{

	private static final DataPropertyDefinition layerListProperty = new DataPropertyDefinition("LayerList", "l", LayerList.class.getName(), false);
	private static final DataPropertyDefinition viewDefinitionProperty = new DataPropertyDefinition("ViewDefinition", "v",ViewDefinition.class.getName(), false);
	private static final DataPropertyDefinition areaProperty = new DataPropertyDefinition("Area", "a", SPath.class.getName(),false);
	private static final DataPropertyDefinition minAreaProperty = new DataPropertyDefinition("MinArea", "n",Coord2dDouble.class.getName(), false);
	private static final DataPropertyDefinition maxAreaProperty = new DataPropertyDefinition("MaxArea", "x",Coord2dDouble.class.getName(), false);

	private final static DataPropertyDefinition[] properties = {layerListProperty, viewDefinitionProperty, areaProperty, minAreaProperty, maxAreaProperty};
	
	private LayerList layerList;
	private ViewDefinition viewDefinition;
	private SPath area;
	private Coord2dDouble minArea, maxArea;
	/**
	 * Built in initialize from the layer list and view definition; null before that and again
	 * after close.
	 */
	private transient RenderManager renderManager;
	/**
	 * Either the explicit min/max box, or the view's clip, or its work-set bounds, as chosen in
	 * initialize.
	 */
	private transient SpatialBounds bounds;
	/**
	 * Holds one RenderOverlap per dataset and model pair. findOverlap fills it lazily, and
	 * initialize replaces it.
	 */
	private ArrayList<RenderOverlap> overlaps;
	
	public final DataPropertyDefinitionList getPropertyDefinitions() {return new DataPropertyDefinitionList(0, properties, null, null);}
	
	public final void getPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueSetter valueSetter)
										throws PropertyNotFoundException {
		// Each branch matches by reference against one of the five static definitions, the same
		// five the setter handles.
		if (propertyDefinition == layerListProperty ) valueSetter.setObject(layerList);
		else if (propertyDefinition == viewDefinitionProperty ) valueSetter.setObject(viewDefinition);
		else if (propertyDefinition == areaProperty ) valueSetter.setObject(area);
		else if (propertyDefinition == minAreaProperty ) valueSetter.setObject(minArea);
		else if (propertyDefinition == maxAreaProperty ) valueSetter.setObject(maxArea);
		else throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public final void setPropertyValue(final DataPropertyDefinition propertyDefinition, final I_PropertyValueGetter valueGetter)
										throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == layerListProperty ) layerList = (LayerList) valueGetter.getObject();
		else if (propertyDefinition == viewDefinitionProperty ) viewDefinition = (ViewDefinition) valueGetter.getObject();
		else if (propertyDefinition == areaProperty ) area = (SPath) valueGetter.getObject();
		else if (propertyDefinition == minAreaProperty ) minArea = (Coord2dDouble) valueGetter.getObject();
		else if (propertyDefinition == maxAreaProperty ) maxArea = (Coord2dDouble) valueGetter.getObject();
		else throw new PropertyNotFoundException(propertyDefinition);
	}
	
	public LayerListFilter(final LayerList layerList, final ViewDefinition viewDefinition, final SPath area, final Coord2dDouble minArea, final Coord2dDouble maxArea) {
		// Only the layer list is required; viewDefinition, area, minArea and maxArea may be null
		// here.
		if (layerList == null) throw new IllegalArgumentException("LayerListFilter : Layer cannot be null");
		this.layerList = layerList;
		this.viewDefinition = viewDefinition;
		this.area = area;
		this.minArea = minArea;
		this.maxArea = maxArea;
	}
	
	public LayerListFilter(final I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);		
	}
	
	public final void initialize( final DataSetGroup dataSetGroup ) {
		renderManager = RenderManager.createForLayerList(dataSetGroup, layerList, viewDefinition, null);
		// Every layer is prepared against the new render manager before any visibility test uses
		// it.
		for (int i=0; i < layerList.size(); i++) layerList.get(i).prepareForCheckingVisibility(renderManager);
		// An explicit box needs both corners. If either is null, the view's clip is used, and if
		// the view has no clip, the bounds of its work set.
		if (minArea != null && maxArea != null) bounds = SpatialBounds.fromCoordinates(minArea, maxArea);
		else {
			bounds = viewDefinition.getClip();
			if (bounds == null) bounds = viewDefinition.getWorkSet().getSpatialBounds();
		}
		// A fresh list on each call, so overlaps cached for an earlier dataset group are not
		// reused.
		this.overlaps = new ArrayList<RenderOverlap>();
	}
	
	public final void close() {
		renderManager = null;
		overlaps.clear();
	}

	/**
	 * Returns FALSE only when no layer finds the dataset visible, which includes an empty layer
	 * list. The first visible layer ends the loop with null.
	 */
	public final Boolean filterDataSet(final DataSet dataSet) throws Exception {
		for (int i=0; i < layerList.size(); i++) {
			Layer l = layerList.get(i);
			if (l.isVisibleDataSet(renderManager, dataSet)) return null;
		}
		return Boolean.FALSE;
	}

	/**
	 * Applies the same rule as filterDataSet to each model: FALSE when no layer shows the model,
	 * null otherwise.
	 */
	public final Boolean filterModel( final DataSet dataSet, final ModelDefinition modelDefinition ) throws Exception {
		for (int i=0; i < layerList.size(); i++) {
			Layer l = layerList.get(i);
			if (l.isVisibleModel(renderManager, dataSet, modelDefinition)) return null;
		}
		return Boolean.FALSE;
	}

	/**
	 * A linear search of the cache. The lock keeps the search and the add together, so two threads
	 * asking for the same pair do not both add an entry.
	 */
	private RenderOverlap findOverlap(final DataSet dataSet, final ModelDefinition modelDefinition) throws Exception {
		synchronized (overlaps) {
			Iterator<RenderOverlap> iterator = overlaps.iterator();
			while (iterator.hasNext()) {
				RenderOverlap overlap = iterator.next();
				if (overlap.isModel(dataSet, modelDefinition)) return overlap;
			}
			// Built from the view definition and the bounds fixed in initialize.
			RenderOverlap overlap = new RenderOverlap(null, viewDefinition, bounds, dataSet, modelDefinition, null);
			overlaps.add(overlap);
			return overlap;
		}
	}
	
	public final Boolean filterObject( final DataSet dataSet, final ModelDefinition modelDefinition, final SpatialInformationObject object )
																throws Exception {
		RenderOverlap overlap = findOverlap(dataSet, modelDefinition);
		// Objects outside their model's overlap are rejected before any layer is consulted.
		if (overlap.hasOverlap(object) == false) return Boolean.FALSE;
		for (int i=0; i < layerList.size(); i++) {
			Layer l = layerList.get(i);
			// The coordinate transform is set on the shared render manager and then read by
			// isVisible. Holding the lock across both calls stops another thread from setting its
			// own transform between them.
			synchronized (renderManager) {
				renderManager.setCurrentCoordinateTransform(ViewTransform.createForDataSet2(l.getCoordinateTransform(), dataSet.getDataSetDescription(), viewDefinition.getCRS()));
				// The first layer that shows the object accepts it; the result is FALSE only when
				// every layer declines.
				if (l.isVisible(renderManager, dataSet, modelDefinition, object, area, bounds)) return Boolean.TRUE;
			}
		}
		return Boolean.FALSE;
	}

	/**
	 * Always true, because filterObject tests each object's geometry.
	 */
	public final boolean isSpatialObjectUsed(final DataSet dataSet, final ModelDefinition modelDefinition) {return true;}
	
	public final void addUsedAttributes( final DataSet dataSet, final ModelDefinition modelDefinition, final AttributeNameList attributeNameList ) throws Exception{
		for (int i=0; i < layerList.size(); i++) {
			Layer l = layerList.get(i);
			// Attributes are gathered only from layers that show this model.
			if (l.isVisibleModel(renderManager, dataSet, modelDefinition)) {
				// A failure for one layer is printed, and the loop goes on to the next layer, so
				// one failing layer does not stop the collection.
				try {
					// The dataset is looked up again by name through the render manager's dataset
					// manager and is skipped when not found.
					DataSet d = renderManager.getDataSetManager().findDataSet(dataSet.getDataSetName());
					if (d != null) l.addUsedAttributes(attributeNameList, d, modelDefinition);
				} catch (Exception e) {Message.printError("LayerListFilter", e, "Error while adding the used attributes");}
			}
		}
	}

	public final String toString() {return "[LayerListFilter:layerList="+layerList+",viewdefinition="+viewDefinition+",min="+minArea+",max="+maxArea+"]";}
	
}
