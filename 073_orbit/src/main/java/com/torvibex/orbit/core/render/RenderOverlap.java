/*
 * Decides whether objects of one dataset and model could draw into a given area of a view,
 * counting how far their legend symbols reach beyond the geometry. The constructor resolves a
 * legend setup and render manager when none are given, picks the tested area and widens it by the
 * legend's render extent. hasOverlap then transforms each object's bounds into the view CRS and
 * tests 2D overlap; when the legend reports an unknown extent it also computes that object's own
 * render bounds.
 */
package com.torvibex.orbit.core.render;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.modifier.DynamicRangeMap;
import com.torvibex.tool.Numbers;

import lombok.val;

/**
 * A object used to check if a given dataset has overlap with a given bounds when using a given view definition.
 */
public final class RenderOverlap {

	private RenderManager renderManager;
	private DataSet dataSet;
	private ModelDefinition modelDefinition;
	private ViewDefinition viewDefinition;
	private CoordinateTransform coordinateTransform;
	private LegendSetup legendSetup;
	private SpatialBounds extendedBounds;
	private boolean hasUnknownExtent;
	private SpatialBounds unknownExtentBounds;

	/**
	 * scale is a denominator: 25000 sets the view scale to 1/25000 = 0.00004.
	 */
	public static ViewDefinition createView(String crs, double scale, SpatialBounds clip) {
		ViewDefinition viewDefinition = ViewDefinition.createForBounds(clip, crs);
		viewDefinition.setScale(1.0 / scale);
		viewDefinition.setCRS(crs);
		return viewDefinition;
	}

	/**
	 * A null legendSetup is taken from the dataset's legend for this model; a null renderManager
	 * is built for the view, given a dynamic range map and passed to the legend before extents are
	 * read, since addRenderExtent below uses it. The tested area falls back from clip to the view
	 * clip to the work set bounds.
	 */
	public RenderOverlap(RenderManager renderManager, ViewDefinition viewDefinition, SpatialBounds clip, DataSet dataSet, ModelDefinition modelDefinition, LegendSetup legendSetup) throws Exception {
		this.renderManager = renderManager;
		this.dataSet = dataSet;
		this.modelDefinition = modelDefinition;
		this.viewDefinition = viewDefinition;
		this.legendSetup = legendSetup;
		if (this.legendSetup == null)
			this.legendSetup = this.dataSet.getLegend().getForModel(this.modelDefinition.getId());
		if (this.renderManager == null) {
			this.renderManager = RenderManager.createForView(viewDefinition);
			this.renderManager.setDynamicRangeMap(new DynamicRangeMap(this.legendSetup, dataSet));
			this.legendSetup.prepareForRendering(this.renderManager);
		}
		this.coordinateTransform = ViewTransform.createForDataSet(dataSet.getDataSetDescription(), viewDefinition.getCRS());
		SpatialBounds renderedBounds = clip;
		if (renderedBounds == null)
			renderedBounds = viewDefinition.getClip();
		if (renderedBounds == null)
			renderedBounds = viewDefinition.getWorkSet().getSpatialBounds();
		this.extendedBounds = renderedBounds.copy();
		// compute render extent
		RenderExtent legendRenderExtent = new RenderExtent();
		this.legendSetup.addRenderExtent(this.renderManager, legendRenderExtent);
		// extend render bounds using extent
		double rExt = 0.0;
		if (legendRenderExtent.getScaledExtent() > 0.0) {
			double scaledExtent = legendRenderExtent.getScaledExtent();
			if (scaledExtent > 0.0)
				rExt = scaledExtent;
		}
		if (legendRenderExtent.getUnscaledExtent() > 0.0) {
			double unscaledExtent = legendRenderExtent.getUnscaledExtent() * viewDefinition.getInverseScale();
			if (unscaledExtent > rExt)
				rExt = unscaledExtent;
		}
		// An unknown extent cannot widen the area in advance, so a coarse pre-filter area grown by
		// half the inverse scale is kept and hasOverlap computes render bounds per object.
		if (legendRenderExtent.isUnknownScaledExtent() || legendRenderExtent.isUnknownUnscaledExtent()) {
			this.hasUnknownExtent = true;
			this.unknownExtentBounds = renderedBounds.copy();
			this.unknownExtentBounds.extendMargin(0.5 * viewDefinition.getInverseScale(), false);
		}
		this.extendedBounds.extendMargin(rExt, false);
	}

	public final DataSet getDataSet() {
		return dataSet;
	}

	public final String getDataSetName() {
		return dataSet.getDataSetName();
	}

	public final ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

	public final long getModelId() {
		return modelDefinition.getId();
	}

	/**
	 * Dataset names match ignoring case; model ids must be equal.
	 */
	public final boolean isModel(DataSet dataSet, ModelDefinition m) {
		val dataSetName = dataSet.getDataSetName();
		val modelId = m.getId();
		if (!dataSetName.equalsIgnoreCase(this.getDataSetName()))
			return false;
		if (!Numbers.equalsLong(modelId, this.getModelId()))
			return false;
		return true;
	}

	/**
	 * With an unknown extent a cheap bounds test against the pre-filter area runs first; only
	 * objects passing it get legend render bounds, converted to view space and tested against the
	 * widened area, and null render bounds count as no overlap. Z values are ignored in both
	 * branches.
	 */
	public final boolean hasOverlap(SpatialInformationObject object) throws Exception {
		if (hasUnknownExtent) {
			// first we simply check if the object 2d bounds, transformed in view CRS, would overlap the unknown extent bounds
			val objectBounds = object.getSpatialObjectBounds();
			val objectViewBounds = ViewTransform.dataSetToViewSpatialBounds(objectBounds, coordinateTransform);
			// we don't care about z values present in the object
			if (!objectViewBounds.hasOverlap2D(unknownExtentBounds))
				return false;
			// let's compute the render bounds
			val renderBounds = legendSetup.getRenderBounds(renderManager, dataSet, modelDefinition, object);
			val objectViewRenderBounds = ViewTransform.dataSetToViewRenderBounds(renderBounds, coordinateTransform);
			val objectViewRenderSpatialBounds = objectViewRenderBounds.getSpatialBounds(viewDefinition.getInverseScale());
			if (objectViewRenderSpatialBounds == null)
				return false;
			return objectViewRenderSpatialBounds.hasOverlap2D(extendedBounds);
		} else {
			// when we know the extent, the extended bounds are enough
			val objectBounds = object.getSpatialObjectBounds();
			val objectViewBounds = ViewTransform.dataSetToViewSpatialBounds(objectBounds, coordinateTransform);
			// we don't care about z values present in the object
			return objectViewBounds.hasOverlap2D(extendedBounds);
		}
	}

}
