/*
 * Holds a run of consecutive layers that share one DataSetGroup and the same remote-resource flag,
 * so the group can render them in one call. The list builder creates an instance with the first
 * layer of a run, calls accepts for each following layer, and calls addLayer while accepts returns
 * true. Rendering goes either straight to the group or, for a remote run with a controller,
 * through a BackgroundRender bracketed by start and stop events. Every rendering error is logged
 * and swallowed, so a failing run does not stop later runs.
 */
package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.tool.message.Message;

import java.util.TreeMap;

final class ViewCompositeLayer {
	private DataSetGroup group;
	private LayerList layers;
	/**
	 * Fixed by the first layer's dataset; a null dataset, as for data-type layers, counts as
	 * false.
	 */
	private boolean usesRemoteResources;

	ViewCompositeLayer(DataSetGroup dataSetGroup,DataSet dataSet,Layer layer) throws Exception {
		group=dataSetGroup;
		layers=new LayerList();
		layers.add(layer);
		usesRemoteResources=usesRemoteResources(dataSet);
	}

	private static boolean usesRemoteResources(DataSet dataSet) throws Exception {
		if (dataSet==null) {
			return false;
		}
		return dataSet.getDataSetDescription().getUsesRemoteResources();
	}
	
	/**
	 * Groups are compared by identity, so two distinct but equal group objects start separate
	 * runs. A matching group with a different remote flag also starts a new run.
	 */
	final boolean accepts(DataSetGroup dataSetGroup,DataSet dataSet) throws Exception {
		if (dataSetGroup!=group) {
			return false;
		}
		if (usesRemoteResources(dataSet)!=usesRemoteResources) {
			return false;
		}
		return true;
	}

	final void addLayer(Layer layer) {
		layers.add(layer);
	}

	final void render(String viewName,
			ViewDefinition viewDefinition,
			ViewGraphics viewGraphics,
			RenderController renderController) throws Exception {
		// With a controller, remote runs draw only in 2D views and draw nothing otherwise. Without
		// a controller, even a remote run renders directly through the group.
		if (usesRemoteResources&&(renderController!=null)) {
			if (viewDefinition.is2D()) {
				BackgroundRender backgroundRender=new BackgroundRender(viewName,group,layers);
				renderController.fireStartRendering(layers.list(),backgroundRender);
				// The exception is caught here so that fireStopRendering below still follows the
				// start event.
				try {
					backgroundRender.renderInBackground(viewDefinition,viewGraphics);
				} catch (Exception exception) {
					Message.printError("ViewCompositeLayer",exception,"Error while rendering layer");
				}
				renderController.fireStopRendering(layers.list());
			}
		} else {
			try {
				group.render(viewName,viewDefinition,layers,viewGraphics);
			} catch (Exception exception) {
				Message.printError("ViewCompositeLayer",exception,"Error while rendering layer");
			}
		}
	}

	private void renderToBuffer(String viewName,
			RenderManager renderManager,
			ViewDefinition viewDefinition,
			DisplayBuffer displayBuffer,
			TreeMap<String,Object> parameters) throws Exception {
		try {
			group.renderDisplayBuffer(viewName,renderManager,viewDefinition,layers,displayBuffer,parameters);
		} catch (Exception exception) {
			Message.printError("ViewCompositeLayer",exception,"Error while rendering layer");
		}
	}
	
	/**
	 * Same gating as render, but a remote 2D run renders synchronously into the buffer, with no
	 * BackgroundRender and no start or stop events.
	 */
	final void renderDisplay(String viewName,
			RenderManager renderManager,
			ViewDefinition viewDefinition,
			DisplayBuffer displayBuffer,
			TreeMap<String,Object> parameters,
			RenderController renderController) throws Exception {
		if (usesRemoteResources&&(renderController!=null)) {
			if (viewDefinition.is2D()) {
				renderToBuffer(viewName,renderManager,viewDefinition,displayBuffer,parameters);
			}
		} else {
			renderToBuffer(viewName,renderManager,viewDefinition,displayBuffer,parameters);
		}
	}
}
