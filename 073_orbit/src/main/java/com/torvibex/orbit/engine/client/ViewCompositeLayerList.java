/*
 * Splits a LayerList into ViewCompositeLayer runs, working out for each layer the DataSetGroup
 * that renders it and its dataset, if any. A layer is merged into the previous run only when that
 * run accepts its group and remote flag, so layers that interleave groups produce several runs of
 * the same group. Layers that cannot be resolved are logged, where a message exists, and dropped.
 * Both render methods walk the runs from last to first, with background filling turned off.
 */
package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

final class ViewCompositeLayerList {
	private ArrayList<ViewCompositeLayer> layers;

	ViewCompositeLayerList(DataSetManager dataSetManager,LayerList layerList) throws Exception {
		layers=new ArrayList<ViewCompositeLayer>();
		// Only the most recent run is checked for merging, so only adjacent layers can share a
		// run.
		ViewCompositeLayer currentLayer=null;
		Message.print("ViewCompositeLayerList","Rendering layer "+layerList.size()+" layers");
		for (int i=0;i<layerList.size();i++) {
			Layer layer=layerList.get(i);
			// A skipped null entry leaves currentLayer unchanged, so the layers on either side of
			// it can still merge.
			if (layer==null) {
				continue;
			}
			Message.print("ViewCompositeLayerList","Rendering layer '"+layer.getLabel()+"' ("+layer.getDataSetName()+")");
			DataSetGroup dataSetGroup=null;
			DataSet dataSet=null;
			// Data-type layers keep dataSet null and so are never treated as remote.
			if (layer.isDataTypeLayer()) {
				dataSetGroup=layer.getDataType();
				if (dataSetGroup==null) {
					Message.printError("ViewCompositeLayerList","Unable to find data-type instance '"+layer.getDataTypeLocation()+"' to render");
					continue;
				}
			} else { // dataset layer
				if (layer.getDataSet()!=null) {
					I_DataSet i_dataSet=layer.getDataSet();
					// Closed datasets are dropped silently, without a log message.
					if (i_dataSet.isClosed()) {
						// skip closed datasets
						continue;
					}
					dataSetGroup=i_dataSet.getDataSetServer();
					dataSet=i_dataSet;
				} else {
					// A named dataset needs both its group and the dataset itself to be found; if
					// either lookup fails, the layer is logged and skipped.
					String dataSetName=layer.getDataSetName();
					if (dataSetName!=null) {
						dataSetGroup=dataSetManager.lookupGroupForDataSet(dataSetName);
						if (dataSetGroup==null) {
							Message.printError("ViewCompositeLayerList","Unable to find group of dataset '"+dataSetName+"' to render");
							continue;
						}
						dataSet=dataSetGroup.findDataSet(dataSetName);
						if (dataSet==null) {
							Message.printError("ViewCompositeLayerList","Unable to find dataset '"+dataSetName+"' to render");
							continue;
						}
					} else {
						// A layer with neither a dataset nor a name renders through the local
						// group, with a null dataset.
						dataSetGroup=dataSetManager.getLocalGroup();
					}
				}
				// A ServerDataSet that reports a server group is rendered by that group, which
				// then also decides which run the layer joins.
				if (dataSet instanceof ServerDataSet) {
					ServerDataSet serverDataSet=(ServerDataSet)dataSet;
					DataSetGroup serverGroup=serverDataSet.getServerDataSetGroup();
					if (serverGroup!=null) {
						dataSetGroup=serverGroup;
						Message.print("ViewCompositeLayerList","Using server group ["+dataSetGroup+"] to render dataset '"+layer.getDataSetName()+"'");
					}
				}
			}
			// Example: layers A(G1), B(G1), C(G2), D(G1) give three runs, [A,B], [C] and [D].
			if ((currentLayer!=null)&&(currentLayer.accepts(dataSetGroup,dataSet))) {
				currentLayer.addLayer(layer);
			} else {
				currentLayer=new ViewCompositeLayer(dataSetGroup,dataSet,layer);
				layers.add(currentLayer);
			}
		}
	}
	
	final void render(String viewName,
			ViewDefinition viewDefinition,
			ViewGraphics viewGraphics,
			RenderController renderController) throws Exception {
		// Filling is turned off on the result of copy(), not on the caller's definition, so a run
		// does not paint a background over the runs drawn before it.
		ViewDefinition viewDefinition2=viewDefinition.copy();
		viewDefinition2.setFillBackground(false);
		for (int i=0;i<layers.size();i++) {
			// Reverse index: with 3 runs, i=0,1,2 selects runs 2,1,0, so the first run is drawn
			// last and ends on top.
			ViewCompositeLayer compositeLayer=layers.get(layers.size()-1-i);
			compositeLayer.render(viewName,viewDefinition2,viewGraphics,renderController);
		}
	}

	final void renderDisplay(String viewName,
			RenderManager renderManager,
			ViewDefinition viewDefinition,
			DisplayBuffer displayBuffer,
			TreeMap<String,Object> parameters,
			RenderController renderController) throws Exception {
		ViewDefinition viewDefinition2=viewDefinition.copy();
		viewDefinition2.setFillBackground(false);
		for (int i=0;i<layers.size();i++) {
			ViewCompositeLayer compositeLayer=layers.get(layers.size()-1-i);
			compositeLayer.renderDisplay(viewName,renderManager,viewDefinition2,displayBuffer,parameters,renderController);
		}
	}
}
