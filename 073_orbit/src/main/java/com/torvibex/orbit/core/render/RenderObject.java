/*
 * Holds the state of one object during a render pass: its dataset, model, render manager and
 * render bounds, the object as currently drawn and the object as read, a cached clipped geometry
 * and a selection flag. create sets both object fields to the same value; setObject can later swap
 * in a projected version such as the one getRenderObject returns, while holders and selection
 * entries keep using the object as read. getSpatialObject and getCentroid resolve geometry with
 * clip and coordinate modifiers, and checkViewSelectionAtPixel reports a hit to the manager's view
 * selection once per object.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ZModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.surface.ObjectSurface;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.selection.ViewSelection;

import lombok.val;

/**
 * This class is used to represent a object being / to render.
 */
public final class RenderObject {

	private RenderManager renderManager;
	private DataSet dataSet;
	private ModelDefinition model;
	/**
	 * Object actually drawn; it may differ from originalObject once a projected version is set.
	 */
	private SpatialInformationObject object;
	/**
	 * Object as read, used for holders, dataset objects and selection entries.
	 */
	private SpatialInformationObject originalObject;
	private RenderBounds renderBounds;
	/**
	 * Clipped geometry from the first clipping call of getSpatialObject, returned again on later
	 * clipping calls.
	 */
	private SpatialObject clippedObject;
	private ObjectSurface objectSurface;
	/**
	 * Set once this object has been added to the view selection, so later pixel hits do not add it
	 * again.
	 */
	private boolean addedToSelection;

	public RenderObject() {
		renderManager = null;
		dataSet = null;
		model = null;
		object = null;
		originalObject = null;
		renderBounds = null;
		clippedObject = null;
		objectSurface = null;
		addedToSelection = false;
	}

	public static RenderObject create(RenderManager renderManager, DataSet dataSet, ModelDefinition model, SpatialInformationObject object, RenderBounds renderBounds) {
		RenderObject renderObject = new RenderObject();
		renderObject.renderManager = renderManager;
		renderObject.dataSet = dataSet;
		renderObject.model = model;
		renderObject.object = object;
		renderObject.originalObject = object;
		renderObject.renderBounds = renderBounds;
		return renderObject;
	}

	public final RenderManager getRenderManager() {
		return renderManager;
	}

	public final void setRenderManager(RenderManager renderManager) {
		this.renderManager = renderManager;
	}

	public final DataSet getDataSet() {
		return dataSet;
	}

	public final void setDataSet(DataSet dataSet) {
		this.dataSet = dataSet;
	}

	public final ModelDefinition getModel() {
		return model;
	}

	public final void setModel(ModelDefinition model) {
		this.model = model;
	}

	public final SpatialInformationObject getObject() {
		return object;
	}

	public final void setObject(SpatialInformationObject object) {
		this.object = object;
	}

	public final SpatialInformationObject getOriginalObject() {
		return originalObject;
	}

	public final void setOriginalObject(SpatialInformationObject originalObject) {
		this.originalObject = originalObject;
	}

	/**
	 * Built from originalObject rather than the possibly projected object, so consumers get the
	 * object as read.
	 */
	public final DataSetObject getDataSetObject() {
		return new DataSetObject(dataSet, model, originalObject);
	}

	public final ObjectHolder getObjectHolder() {
		// Requires dataSet and model to be set; with either null this throws NullPointerException.
		return new ObjectHolder(dataSet.getDataSetName(), model.getId(), originalObject);
	}

	public final RenderBounds getRenderBounds() {
		return renderBounds;
	}

	public final void setRenderBounds(RenderBounds renderBounds) {
		this.renderBounds = renderBounds;
	}

	public final ObjectSurface getObjectSurface() {
		return objectSurface;
	}

	public final void setObjectSurface(ObjectSurface objectSurface) {
		this.objectSurface = objectSurface;
	}

	/**
	 * True only for an area-type model whose object as read has a geometry with a non-zero z size;
	 * a missing model, object or geometry yields false.
	 */
	public final boolean isSpatialBox() {
		if (model == null)
			return false;
		if (originalObject == null)
			return false;
		if (originalObject.getSpatialObject() == null)
			return false;
		if (model.getSpatialObjectType() != SpatialArea.TYPE)
			return false;
		val spatialObjectBounds = originalObject.getSpatialObjectBounds();
		if (spatialObjectBounds.getSizeZ() != 0.0)
			return true;
		return false;
	}

	public final boolean getAddedToSelection() {
		return addedToSelection;
	}

	public final void setAddedToSelection(boolean addedToSelection) {
		this.addedToSelection = addedToSelection;
	}

	/**
	 * Shallow: the copy shares every referenced object, including the cached clipped geometry,
	 * with this one.
	 */
	public final RenderObject copy() {
		RenderObject renderObject = new RenderObject();
		renderObject.renderManager = renderManager;
		renderObject.dataSet = dataSet;
		renderObject.model = model;
		renderObject.object = object;
		renderObject.originalObject = originalObject;
		renderObject.renderBounds = renderBounds;
		renderObject.clippedObject = clippedObject;
		renderObject.objectSurface = objectSurface;
		renderObject.addedToSelection = addedToSelection;
		return renderObject;

	}

	/**
	 * Points are never clipped. The clip flag comes from clipModifier if given, otherwise from the
	 * parameter's default, otherwise 0; a value of 0 returns the unclipped geometry even when a
	 * clipped one is cached.
	 */
	public final SpatialObject getSpatialObject(Renderer renderer, Modifier clipModifier, ParameterDescription parameterDescription) throws Exception {
		val spatialObject = getObject().getSpatialObject();
		if (spatialObject == null)
			return null;
		if (spatialObject instanceof SpatialPoint) {
			return spatialObject;
		}
		int clip = 0;
		if (clipModifier == null) {
			if (parameterDescription == null)
				clip = 0;
			else
				clip = parameterDescription.getDefaultInt();
		} else {
			clip = clipModifier.getRenderIntValue(this, renderer);
		}
		if (clip == 0) {
			return spatialObject;
		}
		// Once computed, the clipped geometry is returned on every later clipping call, whatever
		// the view's current area.
		if (clippedObject != null) {
			return clippedObject;
		}
		ViewDefinition viewDefinition = getRenderManager().getViewDefinition();
		// Without a system area there is nothing to clip against and null is returned, so callers
		// must handle a null geometry.
		if (!viewDefinition.hasSystemArea())
			return null;
		SpatialBounds clip2dClip = viewDefinition.getMasterViewArea();
		// With no master area, a 2D view falls back to its work set bounds; a 3D view passes the
		// null area on to clip.
		if (clip2dClip == null) {
			if (viewDefinition.is2D()) {
				val workSet = viewDefinition.getWorkSet();
				clip2dClip = workSet.getSpatialBounds();
			}
		}
		clippedObject = spatialObject.clip(clip2dClip);
		return clippedObject;
	}

	/**
	 * When both x and y modifiers are given they define the centroid directly and no geometry is
	 * read; one of them alone is ignored. Otherwise the centroid of the possibly clipped geometry
	 * is returned, or null if there is none.
	 */
	public final Coordinate getCentroid(Renderer renderer, Modifier xModifier, Modifier yModifier, Modifier clipModifier, ParameterDescription parameterDescription) throws Exception {
		double x, y;
		if (xModifier != null && yModifier != null) {
			x = xModifier.getRenderDoubleValue(this, renderer);
			y = yModifier.getRenderDoubleValue(this, renderer);
			return new Coord2dDouble(x, y);
		}
		SpatialObject spatialObject = getSpatialObject(renderer, clipModifier, parameterDescription);
		if (spatialObject == null)
			return null;
		return spatialObject.getCentroid();
	}

	/**
	 * Checks in order that a view selection exists, this object is not already added, and the
	 * selection accepts the dataset; only then is the pixel tested. On a hit the flag is set
	 * first, then a holder for the object as read is added.
	 */
	public final void checkViewSelectionAtPixel(int pixelX, int pixelY) {
		ViewSelection viewSelection = renderManager.getViewSelection();
		if (viewSelection == null)
			return;
		if (addedToSelection)
			return;
		if (!viewSelection.acceptsDataSet(dataSet.getDataSetName()))
			return;
		if (viewSelection.hit(pixelX, pixelY)) {
			addedToSelection = true;
			ObjectHolder objectHolder = new ObjectHolder(dataSet.getDataSetName(), model.getId(), originalObject.copy(true));
			viewSelection.addObject(objectHolder);
		}
	}

	/**
	 * Tells if the specified view definition projects objects on the pixels. For 3d views, this is always the case. For 2d views, this is only the case if the view definition has a projection.
	 */
	public static boolean hasObjectPixelProjection(ViewDefinition viewDefinition) {
		if (viewDefinition.is3D())
			return true;
		if (viewDefinition.peekProjection() == null)
			return false;
		return true;
	}

	/**
	 * Objects without geometry and image objects are returned unchanged even when projecting. If
	 * projection yields null the whole object is dropped by returning null; otherwise the result
	 * of replaceSpatial with the projected geometry is returned.
	 */
	public static SpatialInformationObject getRenderObject(ViewDefinition viewDefinition, ModelDefinition modelDefinition, SpatialInformationObject object, ZModel zModel) throws Exception {
		if (hasObjectPixelProjection(viewDefinition)) {
			// 3d or 2d with custom projection, we need to project the spatial information
			SpatialObject spatialObject = object.getSpatialObject();
			if (spatialObject == null)
				return object;
			if (spatialObject instanceof SpatialImage)
				return object;
			spatialObject = ObjectProjection.projectSpatialObject(spatialObject, zModel, viewDefinition.getProjection());
			if (spatialObject == null)
				return null;
			return object.replaceSpatial(spatialObject);
		} else {
			// 2d view without a projection, simply use the original spatial object
			return object;
		}
	}

}
