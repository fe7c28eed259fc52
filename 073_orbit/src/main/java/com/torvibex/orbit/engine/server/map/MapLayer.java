/*
 * One configured map layer: a dataset, a legend, the scale ranges where it shows, and an optional
 * object filter. read resolves these by name through MapRenderer and parses the filter text into
 * an ObjectFilter tree. addLayers later checks the view's scale against the ranges and, on a
 * match, adds one ModelLayer per model definition, all sharing the same filter.
 */
package com.torvibex.orbit.engine.server.map;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.InvertFilter;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.ScaleRange;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.ModelLayer;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.expression.Expression;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

final class MapLayer {
	private DataSet dataSet;
	/**
	 * An empty array means the layer is never added.
	 */
	private ScaleRange[] scaleRanges;
	private ObjectFilter[] filters;
	private Legend legend;

	final void addLayers(LayerList layerList,ViewDefinition viewDefinition) throws Exception {
		// True when any range accepts the view; an empty scale range list leaves it false.
		boolean visible=false;
		for (ScaleRange scaleRange:scaleRanges) {
			if (scaleRange.isVisible(viewDefinition)) {
				visible=true;
			}
		}
		if (!visible) {
			return;
		}
		// A null or empty set of model definitions adds nothing.
		ModelDefinition[] modelDefinitions=dataSet.getModelDefinitions();
		if (modelDefinitions==null) {
			return;
		}
		if (modelDefinitions.length==0) {
			return;
		}
		ObjectFilter objectFilter=null;
		// read stores at most one filter, so after read only the single-filter branch applies.
		if (filters.length==1) {
			objectFilter=filters[0];
		} else if (filters.length>1){
			// mode 2 combines like "or", mode 1 like "and"
			objectFilter=new CombinedObjectFilter(2,filters);
		}
		for (ModelDefinition modelDefinition:modelDefinitions) {
			LegendSetup legendSetup=legend.getForModel(modelDefinition.getId());
			// A missing legend setup is only warned about; the ModelLayer is still built with a
			// null setup.
			if (legendSetup==null) {
				Message.printWarning("MapLayer","Legend for model "+modelDefinition.getId()+" of dataset '"+dataSet.getDataSetName()+"' not found");
			}
			ModelLayer modelLayer=new ModelLayer(dataSet.getDataSetName(),modelDefinition.getId(),null,null,legendSetup);
			// The same filter instance is set on every model layer of this dataset.
			if (objectFilter!=null) {
				modelLayer.setObjectFilter(objectFilter);
			}
			layerList.add(modelLayer);
		}
	}
	
	/**
	 * Parses children first, and any null child aborts the whole parse with null. A node with no
	 * arguments is a filter id looked up in the renderer. OR combines its children with mode 2 and
	 * AND with mode 1, and a single child is returned unwrapped. Function names are matched
	 * case-insensitively.
	 */
	private static ObjectFilter parseExpressionFilter(MapRenderer mapRenderer,DataKey dataKey,Expression expression) throws Exception {
		ObjectFilter[] filters=new ObjectFilter[expression.getArguments().length];
		for (int f=0;f<filters.length;f++) {
			filters[f]=parseExpressionFilter(mapRenderer,dataKey,expression.getArguments()[f]);
			if (filters[f]==null) {
				return null;
			}
		}
		if (filters.length==0) {
			String id=expression.getFunction();
			ObjectFilter objectFilter=mapRenderer.getFilter(id);
			if (objectFilter==null) {
				Message.printWarning("MapLayer","Unknown 'Filter' '"+id+"' in layer configuration:");
				dataKey.print();
				return null;
			}
			return objectFilter;
		} else {
			if (expression.getFunction().equalsIgnoreCase("or")) {
				if (filters.length==1) {
					return filters[0];
				}
				return new CombinedObjectFilter(2,filters);
			} else if (expression.getFunction().equalsIgnoreCase("and")) {
				if (filters.length==1) {
					return filters[0];
				}
				return new CombinedObjectFilter(1,filters);
			} else if (expression.getFunction().equalsIgnoreCase("not")) {
				// NOT inverts each argument and then ANDs them, so NOT(a,b) means "not a and not
				// b".
				for (int f=0;f<filters.length;f++) {
					filters[f]=new InvertFilter(filters[f]);
				}
				if (filters.length==1) {
					return filters[0];
				}
				return new CombinedObjectFilter(1,filters);
			} else {
				Message.printWarning("MapLayer","Invalid filter function '"+expression.getFunction()+"' in layer configuration:");
				dataKey.print();
				return null;
			}
		}
	}
	
	/**
	 * Empty text means no filter. Text with a parenthesis is wrapped in OR(...), so "a,AND(b,c)"
	 * becomes OR(a,AND(b,c)), and there one unknown id discards the whole filter. Plain text is a
	 * comma list in which unknown ids are warned about and dropped, and the rest are ORed: with x
	 * unknown, "a,x,b" gives OR(a,b).
	 */
	private static ObjectFilter parseFilter(MapRenderer mapRenderer,DataKey dataKey,String string) throws Exception {
		if (string.length()==0) {
			return null;
		}
		if (string.indexOf("(")>=0) {
			Expression expression=Expression.create("OR("+string+")");
			if (expression==null) {
				Message.printWarning("MapLayer","Failed to parse filter expression '"+string+"' in layer configuration:");
				dataKey.print();
				return null;
			}
			Message.print("MapLayer","Parsed filter expression '"+string+"' to "+expression);
			return parseExpressionFilter(mapRenderer,dataKey,expression);
		} else {
			ArrayList<ObjectFilter> objectFilters=new ArrayList<ObjectFilter>();
			for (String id:Strings.split(string,",")) {
				ObjectFilter objectFilter=mapRenderer.getFilter(id);
				if (objectFilter==null) {
					Message.printWarning("MapLayer","Unknown 'Filter' '"+id+"' in layer configuration:");
					dataKey.print();
				} else {
					objectFilters.add(objectFilter);
				}
			}
			if (objectFilters.size()==0) {
				return null;
			}
			if (objectFilters.size()==1) {
				return objectFilters.get(0);
			}
			return new CombinedObjectFilter(2,objectFilters.toArray(new ObjectFilter[0]));
		}
	}
	
	/**
	 * DataSet and Legend are required; if either is missing or unknown, read logs the key and
	 * returns null. Unknown scale range ids are warned about and skipped.
	 */
	static MapLayer read(MapRenderer mapRenderer,DataKey dataKey) throws Exception {
		String dataSetName=dataKey.getChildValue("DataSet","").trim();
		if (dataSetName.length()==0) {
			Message.printError("MapLayer","Missing element 'DataSet' in layer configuration:");
			dataKey.print();
			return null;
		}
		DataSet dataSet=mapRenderer.getDataSet(dataSetName);
		if (dataSet==null) {
			Message.printError("MapLayer","Unknown 'DataSet' '"+dataSetName+"' in layer configuration:");
			dataKey.print();
			return null;
		}
		String legendName=dataKey.getChildValue("Legend","").trim();
		if (legendName.length()==0) {
			Message.printError("MapLayer","Missing element 'Legend' in layer configuration:");
			dataKey.print();
			return null;
		}
		Legend legend=mapRenderer.getLegend(legendName);
		if (legend==null) {
			Message.printError("MapLayer","Unknown 'Legend' '"+legendName+"' in layer configuration:");
			dataKey.print();
			return null;
		}
		ArrayList<ScaleRange> scaleRangesList=new ArrayList<ScaleRange>();
		for (String id:Strings.split(dataKey.getChildValue("ScaleRanges","").trim(),",")) {
			ScaleRange scaleRange=mapRenderer.getScaleRange(id);
			if (scaleRange==null) {
				Message.printWarning("MapLayer","Unknown 'ScaleRange' '"+id+"' in layer configuration:");
				dataKey.print();
			} else {
				scaleRangesList.add(scaleRange);
			}
		}
		ArrayList<ObjectFilter> objectFiltersList=new ArrayList<ObjectFilter>();
		// A null result leaves the filter array empty, so addLayers sets no filter.
		ObjectFilter filter=parseFilter(mapRenderer,dataKey,dataKey.getChildValue("Filters","").trim());
		if (filter!=null) {
			objectFiltersList.add(filter);
		}
		MapLayer mapLayer=new MapLayer();
		mapLayer.dataSet=dataSet;
		mapLayer.legend=legend;
		mapLayer.scaleRanges=scaleRangesList.toArray(new ScaleRange[0]);
		mapLayer.filters=objectFiltersList.toArray(new ObjectFilter[0]);
		return mapLayer;
	}
}
