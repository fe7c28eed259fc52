/*
 * A group of MapLayers read from the "Layer" children of a DataKey. addLayers appends their model
 * layers to a LayerList in reverse configured order. A layer that is rejected or throws while
 * being read is left out, and the rest of the list still loads.
 */
package com.torvibex.orbit.engine.server.map;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

final class MapLayerList {
	private ArrayList<MapLayer> layers;
	
	MapLayerList() {
		layers=new ArrayList<MapLayer>();
	}
	
	final void addLayers(LayerList layerList,ViewDefinition viewDefinition) throws Exception {
		// Walks backwards, so the last configured layer adds its model layers first.
		for (int i=layers.size()-1;i>=0;i--) {
			layers.get(i).addLayers(layerList,viewDefinition);
		}
	}

	static MapLayerList read(MapRenderer mapRenderer,DataKey dataKey) throws Exception {
		MapLayerList mapLayerList=new MapLayerList();
		for (DataKey dataKey2:dataKey.getChildren("Layer")) {
			try {
				MapLayer mapLayer=MapLayer.read(mapRenderer,dataKey2);
				if (mapLayer!=null) {
					mapLayerList.layers.add(mapLayer);
				}
			} catch (Exception exception) {
				Message.printError("MapLayer",exception,"Error while reading layer");
			}
		}
		return mapLayerList;
	}
}
