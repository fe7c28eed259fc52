package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.display.DisplayComponent;
import com.torvibex.orbit.core.legend.display.LegendDisplay;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.Layer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.layout.VerticalPrintBlock;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Font;

/**
 * Static print block to create a legend block.
 * The new print block is not dynamic, it is a composition of text 
 * and legend blocks.
 *
 */
public final class LegendPrintBlock {
	
	/**
	 * Precedence: an explicit useLayerArray flag decides for every dataset. Without it and without
	 * a list, every legend shows. A dataset missing from the list is hidden.
	 */
	private static boolean isLegendVisible (
		String dataSetName, 
		Boolean useLayerArray, 
		DataSetList dataSetList) {
		
		// Use the useLayerArray orderList
		if (useLayerArray!=null) return useLayerArray.booleanValue() ;
		
		// If no arraylist is there, don't use this one
		if (dataSetList == null) return true ;
		
		// Get visibility in array
		DataSetItem item = dataSetList.find(dataSetName) ;
		if (item==null) return false ;
		
		return item.isLegendDisplayVisible() ;
	}
	
	private static void addDataSetName (
		VerticalPrintBlock list,
		I_DataSet dataSet,
		Font font) 
		throws Exception {
		
		// The user name is preferred; the dataset name is the fallback when none is set.
		String dataSetName = dataSet.getDataSetDescription().getUserName() ;
		if (dataSetName==null) dataSetName = dataSet.getDataSetName() ;
		TextPrintBlock text = new TextPrintBlock (font, dataSetName, Color.black) ;
		list.add (text) ;
	}

	private static void addModelLegend (
		VerticalPrintBlock list,
		I_DataSet dataSet,
		ModelDefinition modelDef) throws Exception {
		
		Legend legend = dataSet.getLegend();
		// A model without a legend setup or a legend display only logs a warning and adds no
		// block.
		LegendSetup setup = legend.getForModel(modelDef.getId());
		
		if (setup==null) {
			Message.printWarning("LegendPrintBlock","Model "+modelDef.getId()+
				" of dataset '"+dataSet.getDataSetName()+"' has no legend setup");
			return ;
		}
		
		LegendDisplay legendDisplay = setup.getLegendDisplay();
		if (legendDisplay == null) {
			Message.printWarning("LegendPrintBlock","Model "+modelDef.getId()+
				" of dataset '"+dataSet.getDataSetName()+"' has no legend display");
			return ;
		}
		
		DisplayComponent legendDisplayComponent =
			new DisplayComponent(modelDef, legend, setup) ;
		
		LegendDisplayPrintBlock legendDisplayBlock =
			new LegendDisplayPrintBlock(legendDisplayComponent) ;
		
		list.add (legendDisplayBlock);
	}		

	/**
	 * Creates a new legend block from a list of layers.
	 * Use the dataset array list to know if the model must be displayed in the legend.
	 * @param layers List to render
	 * @param orbitClient Orbit client linked to layers
	 * @param useLayerArray Indicates to use the orderList. If <code>null</code>, use the orderList <code>dataSetList</code>
	 * @param dataSetList Data set array list
	 * @return The legend block to layout
	 * @throws Exception if anything happened
	 */
	public static PrintBlock create (
		LayerList layers,
		I_OrbitClient orbitClient,
		Boolean useLayerArray,
		DataSetList dataSetList) throws Exception {
		
		Font font = new Font("SansSerif", Font.PLAIN, 10);
		
		// Headings are written when the dataset changes between consecutive layers, compared by
		// identity, so layers A, A, B, A give headings A, B, A.
		I_DataSet lastDataSet = null ;
		VerticalPrintBlock list = new VerticalPrintBlock() ;
		
		// Browse layers until we fill the list
		for (int i=0;i<layers.size();i++) {
			Layer layer = layers.get(i) ;
			
			// Based on the type of the layer, get the layer information
			if (layer instanceof DataSetLayer) {
				I_DataSet dataSet = orbitClient.findDataSet(layer.getDataSetName()) ;
				if (dataSet==null) {
					Message.printWarning("LegendPrintBlock", "Unable to find dataset '"+layer.getDataSetName()+"'") ;
					// A missing dataset is skipped without resetting lastDataSet, so it does not
					// trigger a heading.
					continue ;
				}
				
				// If this is a new dataset, write its name
				if ((lastDataSet==null) || (dataSet!=lastDataSet)) {
					// The heading is added before the visibility check, so a dataset whose legend
					// is hidden still shows its name with no legend below it.
					addDataSetName(list, dataSet, font) ;
					
					lastDataSet = dataSet ;
				}
					
				// Check if this dataset is in the array list
				if (!isLegendVisible(layer.getDataSetName(), useLayerArray, dataSetList)) continue ;
					
				// A dataset layer adds the legend of every model of its dataset, in the order they
				// are returned.
				for (ModelDefinition modelDef : dataSet.getModelDefinitions()) {
					addModelLegend(
						list, 
						dataSet, 
						modelDef) ;
				}			
			} else 
			
			if (layer instanceof ModelLayer) {
				I_DataSet dataSet = orbitClient.findDataSet(layer.getDataSetName()) ;
				if (dataSet==null) {
					Message.printWarning("LegendPrintBlock", "Unable to find dataset '"+layer.getDataSetName()+"'") ;
					continue ;
				}
				
				// If this is a new dataset, write its name
				if ((lastDataSet==null) || (dataSet!=lastDataSet)) {
					addDataSetName(list, dataSet, font) ;
					
					lastDataSet = dataSet ;
				}
					
				// Check if this dataset is in the array list
				if (!isLegendVisible(layer.getDataSetName(), useLayerArray, dataSetList)) continue ;
					
				ModelLayer modelLayer = (ModelLayer)layer ;
				// A model layer adds only the legend of its own model.
				ModelDefinition modelDef = dataSet.getModelDefinition(modelLayer.getModelId()) ;
				if (modelDef==null) {
					Message.printWarning("LegendPrintBlock","Unable to find model "+modelLayer.getModelId()+
						" of dataset '"+modelLayer.getDataSetName()+"'");
					continue ;
				}
				
				addModelLegend(
					list, 
					dataSet, 
					modelDef) ;
			} else {
				// Layers of any other type add nothing to the legend.
				Message.printWarning("LegendPrintBlock","Ignoring layer of type '"+layer.getClass().getName()+"'") ;
			}
		}
		
		// With no layers, or none that qualify, the vertical block is returned empty.
		return list ;
	}
	
	/**
	 * Default constructor.
	 */
	private LegendPrintBlock () {
		// Nothing
	}
}
