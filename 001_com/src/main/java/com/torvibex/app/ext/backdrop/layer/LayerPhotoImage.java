/*
 * Wraps one photo image as a layer that draws only into mono display buffers. Every data query
 * answers false or null, so the layer never claims a dataset, model or object. Copying, renaming
 * its dataset and drawing to plain view graphics throw instead. The photo is given once to the
 * constructor, and on each display-buffer pass it receives that buffer's view projection and color
 * buffer.
 */
package com.torvibex.app.ext.backdrop.layer;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.AbstractLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.PhotoImage;

public class LayerPhotoImage extends AbstractLayer {
	
	/**
	 * renderDisplayBuffer uses this without a check, so the constructor needs a non-null photo.
	 */
	private PhotoImage photo;

	public LayerPhotoImage(PhotoImage photo) {
		this.photo=photo;
	}

	@Override
	public boolean isCosmetic() {
		return false;
	}

	@Override
	public boolean isDataTypeLayer() {
		return false;
	}

	@Override
	public String getDataSetName() {
		return null;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void prepareForCheckingVisibility(RenderManager renderContext) {
	}

	public boolean isViewFilling() {
		return true;
	}

	/**
	 * The three visibility checks answer false whatever their arguments, so no dataset, model or
	 * object is ever matched to this layer.
	 */
	@Override
	public boolean isVisibleDataSet(RenderManager renderContext, DataSet d) {
		return false;
	}
	
	@Override
	public boolean isVisibleModel(RenderManager renderContext, DataSet d, ModelDefinition model) {
		return false;
	}
	
	@Override
	public boolean isVisible(RenderManager renderContext, DataSet d, ModelDefinition model, SpatialInformationObject object, SPath path, SpatialBounds bounds) {
		return false;
	}

	@Override
	public void addUsedAttributes(AttributeNameList set, DataSet d, ModelDefinition model) throws Exception {
	}

	@Override
	public Layer copy() {
		// No copy is offered: any caller that duplicates layers gets a RuntimeException here.
		throw new RuntimeException("LayerPhotoImage : Cannot copy a custom layer"); //$NON-NLS-1$
	}

	@Override
	public Layer changeDataSetName(String newName) {
		throw new RuntimeException("LayerPhotoImage : A custom layer does not use datasets"); //$NON-NLS-1$
	}
	
	@Override
	public Layer render(RenderManager renderContext, ViewGraphics viewGraphics) throws Exception  {
		// Drawing to view graphics is refused because all drawing happens in renderDisplayBuffer.
		throw new RuntimeException("LayerPhotoImage : Cannot render to graphics, only to a display buffer"); //$NON-NLS-1$
	}
	
	@Override
	public Layer renderDisplayBuffer(RenderManager renderContext, DisplayBuffer displayBuffer) throws Exception  {
		// Buffers that are not mono are left untouched and the layer returns itself, so the render
		// is skipped without an error.
		if (displayBuffer instanceof DisplayBufferMono == false) {
			return this;
		}
		DisplayBufferMono mono=(DisplayBufferMono) displayBuffer;
		// The photo paints straight into the buffer's color buffer with the buffer's own view
		// projection, so the image follows the current view.
		photo.render(mono.getViewProjection(),mono.getViewBuffer().getColorBuffer());
		return this;
	}

}
