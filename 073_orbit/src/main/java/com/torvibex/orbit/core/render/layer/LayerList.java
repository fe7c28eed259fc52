/*
 * Keeps an ordered, editable list of Layer objects, exposed as a data object with a single "Layer"
 * property, and offers static queries that find objects under a point, a box or an area across
 * those layers. The multi-layer queries go through each usable layer, find its dataset and server,
 * and hand off to the per-layer methods. Those methods build a combined filter and run a
 * FilterObjectsOperation on the server. Point queries become a small box in system coordinates,
 * and device-based areas are moved into system coordinates before the search.
 */
package com.torvibex.orbit.core.render.layer;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.filter.ext.CombinedObjectFilter;
import com.torvibex.orbit.core.filter.ext.LayerListFilter;
import com.torvibex.orbit.core.filter.ext.RenderBoundsOverlapFilter;
import com.torvibex.orbit.core.filter.ext.SpatialObjectFilter;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.operation.FilterObjectsOperation;
import com.torvibex.orbit.system.dataset.operation.FilterObjectsResult;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.geom.Point2D;
import java.util.ArrayList;

public final class LayerList implements I_DataObject {

	/**
	 * The getter and setter match this property by identity, so callers must pass this exact
	 * definition instance; an equal but distinct instance throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition layerProperty = new DataPropertyDefinition(
			"Layer", "l", Layer.class.getName(), true);
	private static final DataPropertyDefinition[] propertyDefinitions = {
			layerProperty,
	};

	
	/**
	 * May hold duplicates; order decides which layer findDataSetLayer returns first and the order
	 * of query results.
	 */
	private ArrayList<Layer> layers;
	
	/**
	 * A null layer gives an empty list rather than a list holding a null entry.
	 */
	public static LayerList create(Layer layer) {
		LayerList rv;
		
		rv = new LayerList();
		if (layer != null)
			rv.add(layer);
		return rv;
	}
	
	/**
	 * Adopts the caller's list without copying, so changes through either reference show in both;
	 * the argument must not be null, since every instance method dereferences layers.
	 */
	public static LayerList createList(ArrayList<Layer> layers) {
		LayerList rv;
		
		rv = new LayerList();
		rv.layers = layers;
		return rv;
	}
	
	public LayerList() {
		layers = new ArrayList<Layer>();
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null,
				null);
	}

	/**
	 * Hands the setter an Object array snapshot, so later edits to the list do not alter that
	 * array.
	 */
	public void getPropertyValue(
			DataPropertyDefinition propertyDefinition, I_PropertyValueSetter setter)
			throws PropertyNotFoundException {
		if (propertyDefinition == layerProperty)
			setter.setObjects(layers.toArray());
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	/**
	 * Replaces the whole list rather than merging, so any layers present before are dropped.
	 */
	public void setPropertyValue(DataPropertyDefinition propertyDefinition,
			I_PropertyValueGetter getter) throws PropertyNotFoundException,
			InvalidPropertyValueException {
		if (propertyDefinition == layerProperty)
			layers = Types.getTypedList(getter.getObjects(), new Layer[0]);
		else throw new PropertyNotFoundException(propertyDefinition);
	}

	/**
	 * Starts from an empty list and lets the initializer apply the stored property values to it.
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new LayerList());
	}
		
	public void add(Layer layer) {
		layers.add(layer);
	}
	
	/**
	 * index must lie in 0..size(), or ArrayList throws IndexOutOfBoundsException; layers at and
	 * after index shift right.
	 */
	public void addAt(int index, Layer layer) {
		layers.add(index, layer);
	}
		
	/**
	 * Null is ignored; otherwise only the first equal layer is removed, and a layer not in the
	 * list is a no-op.
	 */
	public void remove(Layer layer) {
		if (layer != null)
			layers.remove(layer);
	}
	
	public void clear() {
		layers.clear();
	}
	
	public int size() {
		return layers.size();
	}
	
	public Layer get(int index) {
		return layers.get(index);
	}
	
	/**
	 * Returns a fresh array that callers may modify freely, unlike getList, which exposes the live
	 * backing list.
	 */
	public Layer[] list() {
		return layers.toArray(new Layer[0]);
	}
	
	public ArrayList<Layer> getList() {
		return layers;
	}
	
	public boolean hasLayer(Layer layer) {
		return layers.contains(layer);
	}
	
	/**
	 * Scans in list order and returns the first layer whose dataset name equals dataSetName;
	 * layers without a name are skipped, and a null name yields null.
	 */
	public Layer findDataSetLayer(String dataSetName) {
		Layer l;
		int size;
		
		if (dataSetName == null) return null;
		
		size = layers.size();
		for (int i = 0; i < size; i++) {
			l = layers.get(i);
			if (l.getDataSetName() != null)
				if (dataSetName.equals(l.getDataSetName()))
					return l;
		}
		return null;
	}

	public boolean checkDataSet(String dataSetName) {
		return (findDataSetLayer(dataSetName) != null);
	}
	
	/**
	 * Fills a new list with each layer's own copy(), so the two lists can be edited independently.
	 */
	public LayerList copy() {
		LayerList rv;
		
		rv = new LayerList();
		for (int i = 0; i < layers.size(); i++)
			rv.layers.add(layers.get(i).copy());	
		return rv;
	}

	/**
	 * For two layers this yields "[LayerList:size=2,layer0=<first>,layer1=<second>]", with each
	 * layer rendered by its own toString.
	 */
	public String toString() {
		StringBuffer rv;
		
		rv = new StringBuffer();
		rv.append("[LayerList:size=");
		rv.append(layers.size());
		for (int i = 0; i < layers.size(); i++) {
			rv.append(",layer");
			rv.append(i);
			rv.append('=');
			rv.append(layers.get(i));
		}
		rv.append(']');
		return rv.toString();
	}
	
	/**
	 * The caller's filter is initialized against the server first and may reject the whole
	 * dataset: a Boolean.FALSE result returns an empty array without any query, and any other
	 * result goes on to the box search.
	 */
	public static ObjectHolder[] findLocationObjects(ViewDefinition view,
			Layer layer, DataSetGroup dataSetServer, DataSet dataSet, Coord2dDouble min,
			Coord2dDouble max, ObjectFilter filter) throws Exception {
		if (filter != null) {
			filter.initialize(dataSetServer);
			if (filter.filterDataSet(dataSet) == Boolean.FALSE)
				return new ObjectHolder[0];
		}
		return findLocationObjectsOrArea(view, filter, layer, dataSetServer,
				dataSet, min, max, null);
	}
	
	/**
	 * Concatenates results in layer order, silently skipping layers that are null, cosmetic, not
	 * selectable, unnamed, not found by the client or without a server.
	 */
	public static ObjectHolder[] findLocationObjects(I_OrbitClient client,
			ViewDefinition view, LayerList layers, Coord2dDouble min, Coord2dDouble max, ObjectFilter filter) throws Exception {
		ArrayList<ObjectHolder> rv;
		Layer l;
		String dsName;
		I_DataSet ds;
		DataSetGroup dsgroup;
		ObjectHolder[] holders;
		
		Message.print("LayerList", "Finding viewport objects in (" + min +
				"," + max + ")");
		rv = new ArrayList<ObjectHolder>();
		for (int i = 0; i < layers.size(); i++) {
			// Errors are caught and logged per layer, so one failing dataset does not stop the
			// remaining layers from being searched.
			try {
				l = layers.get(i);
				if (l == null)
					continue;
				if (l.isCosmetic() || !l.isSelectable())
					continue;
				dsName = l.getDataSetName();
				if (dsName == null)
					continue;
				ds = client.findDataSet(dsName);
				if (ds == null)
					continue;
				dsgroup = ds.getDataSetServer();
				if (dsgroup == null)
					continue;
				
				holders = findLocationObjects(view, l, dsgroup, ds, min, max,
						filter);
				for (int j = 0; j < holders.length; j++)
					rv.add(holders[j]);
			} catch (Exception e) {
				Message.printError("LayerList", e, "Error while finding objects");
			}
		}
		Message.print("LayerList", "Found " + rv.size() + " objects");
		return rv.toArray(new ObjectHolder[0]);
	}
		
	public static ObjectHolder[] findLocationObjects(I_OrbitClient client,
			ViewDefinition view, LayerList layers, int x, int y, ObjectFilter filter) throws Exception {
		Point2D.Double p;
		double tolerance;
		
		// The device pixel is mapped in place into system coordinates; with a render-to-system
		// scale of 0.5, a point landing at (10, 20) gives tolerance 1 and the box (9, 19) to (11,
		// 21).
		p = new Point2D.Double(x, y);
		view.getWorkSet().getDeviceToSystemTransform().transform(p, p);
		// search box of two render units around the point, in system coordinates
		tolerance = 2 * view.getWorkSet().getRenderToSystemScale();
		
		return findLocationObjects(client, view, layers, new Coord2dDouble(
				p.x - tolerance, p.y - tolerance), new Coord2dDouble(p.x +
						tolerance, p.y + tolerance), filter);
	}
	
	/**
	 * Combines the caller's optional filter, a render-bounds overlap test for the box and a layer
	 * filter limited to this one layer, then runs them as a single FilterObjectsOperation on the
	 * dataset's server.
	 */
	private static ObjectHolder[] findLocationObjectsOrArea(
			ViewDefinition view, ObjectFilter addFilter, Layer layer,
			DataSetGroup dataSetServer, DataSet dataSet, Coord2dDouble min,
			Coord2dDouble max, SPath area) throws Exception {
		ArrayList<ObjectFilter> filters;
		ObjectFilter filter;
		FilterObjectsResult rv;
		LayerList layers;
		ViewDefinition v;
		
		filters = new ArrayList<ObjectFilter>();
		if (addFilter != null)
			filters.add(addFilter);
		// The overlap filter takes its CRS and inverse scale from the 2D form of the view, while
		// the layer filter and the operation receive the view as given.
		v = view.toView2D();
		filters.add(new RenderBoundsOverlapFilter(v.getCRS(), v
				.getInverseScale(), min, max));
		layers = new LayerList();
		layers.add(layer);
		filters.add(new LayerListFilter(layers, view, null, min, max));
		filter = new CombinedObjectFilter(1,
				filters.toArray(new ObjectFilter[0]));

		// The cast relies on the server returning a FilterObjectsResult for this operation; any
		// other result type raises ClassCastException.
		rv = (FilterObjectsResult) dataSetServer
				.runOperation(new FilterObjectsOperation(dataSet
						.getDataSetName(), filter, view));
		return rv.getObjects();
	}
	
	/**
	 * Same dataset pre-check as the box search, but the region is an arbitrary path, and a setting
	 * chooses the kind of overlap test.
	 */
	public static ObjectHolder[] findAreaObjects(ViewDefinition view,
			Layer layer, DataSetGroup dataSetServer, DataSet dataSet, SPath area,
			ObjectFilter filter) throws Exception {
		ArrayList<ObjectFilter> filters;
		ObjectFilter f;
		FilterObjectsResult rv;
		LayerList layers;
		Coord2dDouble min, max;
		SpatialBounds b;
		boolean geometry;
		
		if (filter != null) {
			filter.initialize(dataSetServer);
			if (filter.filterDataSet(dataSet) == Boolean.FALSE)
				return new ObjectHolder[0];
		}
		filters = new ArrayList<ObjectFilter>();
		if (filter != null)
			filters.add(filter);
		
		// The setting defaults to "render"; only "geometry", in any letter case, switches to an
		// exact spatial test against the area, and every other value uses the bounding box.
		geometry = Settings.get("orbit.layer.area.overlap.method", "render").equalsIgnoreCase("geometry");
		// Bounds are computed in both modes because the layer filter always needs min and max.
		b = area.addBounds(new SpatialBounds());
		min = b.getMin2D();
		max = b.getMax2D();
		if (geometry) {
			filters.add(new SpatialObjectFilter(view.getCRS(),
					new SpatialArea(area)));
		}
		else {

			// Render mode tests against the area's bounding box.
			filters.add(new RenderBoundsOverlapFilter(view.getCRS(),
					view.getInverseScale(), min, max));
		}
		// Both modes also pass the area itself to the layer filter.
		layers = new LayerList();
		layers.add(layer);
		filters.add(new LayerListFilter(layers, view, area, min, max));
		f = new CombinedObjectFilter(1,
				filters.toArray(new ObjectFilter[0]));

		rv = (FilterObjectsResult) dataSetServer
				.runOperation(new FilterObjectsOperation(dataSet
						.getDataSetName(), f, view));
		return rv.getObjects();
	}
	
	/**
	 * A device-based area is copied before it is transformed, so the caller's path keeps its
	 * device coordinates.
	 */
	public static ObjectHolder[] findAreaObjects(
			I_OrbitClient client, ViewDefinition view,
			LayerList layers, SPath area, boolean isDeviceBased, ObjectFilter filter) throws Exception {
		ArrayList<ObjectHolder> rv;
		Layer l;
		I_DataSet ds;
		String dsName;
		DataSetGroup dsServer;
		ObjectHolder[] holders;
		
		Message.print("LayerList", "Finding viewport objects with area");
		if (isDeviceBased) {
			SPath area2 = area.copy(true);
			area2.transformAffine(view.getWorkSet()
					.getDeviceToSystemTransform());
			area = area2;
		}
		
		rv = new ArrayList<ObjectHolder>();
		for (int i = 0; i < layers.size(); i++) {
			try {
				l = layers.get(i);
				if (l == null)
					continue;
				if (l.isCosmetic() || !l.isSelectable())
					continue;
				// The layer's own dataset is preferred, and the lookup by name through the client
				// is only a fallback.
				ds = l.getDataSet();
				if (ds == null) {
					dsName = l.getDataSetName();
					if (dsName == null)
						continue;
					ds = client.findDataSet(dsName);
					if (ds == null)
						continue;
				}
				dsServer = ds.getDataSetServer();
				if (dsServer == null)
					continue;
				
				holders = findAreaObjects(view, l, dsServer, ds, area, filter);
				for (int j = 0; j < holders.length; j++)
					rv.add(holders[j]);
			} catch (Exception e) {
				Message.printError("LayerList", e, "Error while finding objects");
			}
		}
		Message.print("LayerList", "Found " + rv.size() + " objects");
		return rv.toArray(new ObjectHolder[0]);
	}
}
