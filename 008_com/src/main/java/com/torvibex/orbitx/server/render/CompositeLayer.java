/*
 * Splits a LayerList into runs of consecutive layers whose datasets share a location. Each layer's
 * dataset name is resolved through a UserDataManager. Layers with no dataset name, and names that
 * do not resolve, are skipped, and unresolved names are logged. Each composite keeps the dataset
 * of its first layer, and later layers are compared only against that dataset.
 */
package com.torvibex.orbitx.server.render;

import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.ServerDataSet;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbitx.server.data.EOSDataSet;
import com.torvibex.orbitx.server.data.UserDataManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

// Convenience class to automatically join consecutive layers referencing
// datasets at the same location into one layer.
final class CompositeLayer {

	// Variables.
	private EOSDataSet dataSet;
	/**
	 * Layers in input order. The first layer is added by the constructor, and groupLayers appends
	 * any joined ones.
	 */
	private LayerList layers;
	
	// Constructor.
	private CompositeLayer(EOSDataSet dataSet, Layer layer) {
		this.dataSet = dataSet;
		this.layers = new LayerList();
		this.layers.add(layer);
	}
	
	// Properties.
	final EOSDataSet getDataSet() { return this.dataSet; }
	
	final LayerList getLayers() { return this.layers; }

	static CompositeLayer[] groupLayers(
			UserDataManager userDataManager, LayerList args_layers) throws Exception {
		
		if (args_layers == null) {
			return new CompositeLayer[0];
		}
		
		ArrayList<CompositeLayer> composites = new ArrayList<CompositeLayer>();
		
		// A skipped layer does not reset current, so in A, null, B the layers A and B can still
		// join.
		CompositeLayer current = null;
		
		for (int i = 0; i < args_layers.size(); i++) {
			Layer layer = args_layers.get(i);

			if (layer == null) {
				continue;
			}

			String dataSetName = layer.getDataSetName();
			
			if (dataSetName == null) {
				continue;
			}
			
			EOSDataSet dataSet = userDataManager.find(dataSetName, true);
			
			if (dataSet == null) {
				Message.printError("CompositeLayer",
						"Dataset '"+dataSetName+"' not found");
				continue;
			}

			// Only neighbours are merged. Layers A, C, B, where A and B share a location and C
			// does not, give three composites.
			if (current != null && current.dataSet.getLocation().same(dataSet.getLocation())) {
				DataSetGroup found = null;
				
				if (current.dataSet instanceof ServerDataSet) {
					found = ((ServerDataSet)current.dataSet).getServerDataSetGroup();
				}
				
				DataSetGroup find = null;
				
				if (dataSet instanceof ServerDataSet) {
					find = ((ServerDataSet)dataSet).getServerDataSetGroup();
				}
				
				// Join only if both datasets belong to the same group (or to none).
				boolean join;
				
				// If neither dataset is a ServerDataSet, they join. If only one of them is, they
				// don't. If both are, their groups must share a location and the current group
				// must contain the new dataset's name.
				if ((found != null) || (find != null)) {
					if ((found != null) && (find == null)) {
						join = false;
					} else if ((found == null) && (find != null)) {
						join = false;
					} else if (!find.getLocation().same(found.getLocation())) {
						join = false;
					} else if (found.findDataSet(dataSet.getDataSetName()) == null) {
						join = false;
					} else {
						join = true;
					}
				} else {
					join = true;
				}

				if (join == true) {
					current.layers.add(layer);
					continue;
				}
			}
			
			// Starts a new composite when there is no current one, the locations differ, or the
			// group check failed. The composites come back in input order.
			current = new CompositeLayer(dataSet, layer);
			composites.add(current);
		}
		
		return composites.toArray(new CompositeLayer[0]);
	}

}
