/*
 * Base for layers that are not bound to any dataset. It reports itself as cosmetic and not
 * selectable, returns no dataset name and answers false to every visibility question. It adds no
 * used attributes and refuses copy and dataset renaming by throwing RuntimeException. Subclasses
 * supply the actual rendering and may override any of these defaults.
 */
package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.spath.SPath;

/**
 *  Base class for layers that should not respond to the predefined
 *  layer operations, like copying etc.
 */

public abstract class CustomLayer extends AbstractLayer {

    /**
     * The constructor is protected, so instances exist only through subclasses.
     */
    protected CustomLayer() {
    }

    ///////////////////////////////////////////////////////////
    //
    // general settings
    //
    ///////////////////////////////////////////////////////////

    @Override
    public boolean isCosmetic() {
	// This returns true, unlike dataset-backed layers such as CoordinateLayer, which return false.
	return true;
    }

    @Override
    public String getDataSetName() {
	// The result is null rather than an empty string, so callers reading the dataset name must
	// handle null.
	return null;
    }

    @Override
    public boolean isSelectable() {
	return false;
    }

    ///////////////////////////////////////////////////////////
    //
    // visibility checking
    //
    ///////////////////////////////////////////////////////////

    @Override
    public void prepareForCheckingVisibility(RenderManager rm) {
    }

    @Override
    public boolean isVisibleDataSet(RenderManager rm, DataSet dataSet) {
	// This hook and the ones below answer false whatever the arguments, so the layer never claims
	// a dataset, model or object.
	return false;
    }

    @Override
    public boolean isVisibleModel(RenderManager rm, DataSet dataSet, ModelDefinition modelDef) {
	return false;
    }

    @Override
    public boolean isVisible(RenderManager rm,
			     DataSet dataSet, ModelDefinition modelDef,
			     SpatialInformationObject object, SPath modelPath,
			     SpatialBounds objectBounds) {
	return false;
    }

    ///////////////////////////////////////////////////////////
    //
    // rendering
    //
    ///////////////////////////////////////////////////////////

    @Override
    public void addUsedAttributes(AttributeNameList list, DataSet dataSet, ModelDefinition md) throws Exception {
    }

    ///////////////////////////////////////////////////////////
    //
    // copying
    //
    ///////////////////////////////////////////////////////////

    @Override
    public Layer copy() {
	// This throws instead of returning a layer, so code that copies layers must expect a
	// RuntimeException for any subclass that does not override it.
	throw new RuntimeException("CustomLayer : Cannot copy a custom layer");
    }

    @Override
    public Layer changeDataSetName(String dataSetName) {
	// This fails for any name, including null, since a custom layer keeps no dataset name to
	// change.
	throw new RuntimeException("CustomLayer : A custom layer does not use datasets");
    }
}
