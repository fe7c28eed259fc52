/*
 * Wraps one spatial object with its model definition and dataset so that selection code can
 * identify, compare, render and transform it. The factories build wrappers from core objects,
 * holders or references. The strict ones throw on a missing dataset or model, while the lenient
 * ones return null or skip the entry. Identity rests only on dataset name, model id and object id:
 * same, equals, hashCode, compare and the comparator all derive from those three, so two wrappers
 * holding different object instances with equal ids are equal. The static array helpers filter by
 * dataset and model instance, and transform builds new wrappers that share everything but the
 * object.
 */
package com.torvibex.orbitx.uif.selection;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.RenderBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * One spatial object with its model and the dataset it belongs to, the client-side twin of
 * DataSetObject. The dataset is the client dataset (I_DataSet); a wrapper made from a core object
 * whose dataset is not a client dataset has a raw dataset only. Two wrappers are the same when
 * their dataset name, model id and object id match.
 */
public final class ObjectWrapper {

	/**
	 * May be null, but only when the raw dataset is not a client dataset; the public constructor
	 * always sets it to the same instance as the raw dataset.
	 */
	private final I_DataSet dataSet;
	/**
	 * Never null, as the constructor enforces. Dataset name, legend and description all come from
	 * here, so every wrapper can be named and rendered even without a client dataset.
	 */
	private final DataSet rawDataSet;
	private final ModelDefinition modelDefinition;
	private final SpatialInformationObject object;

	public ObjectWrapper(I_DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject object) {
		// The same instance is passed as both datasets, so the raw-dataset null check also rejects
		// a null client dataset on this path.
		this(dataSet, dataSet, modelDefinition, object);
	}

	private ObjectWrapper(I_DataSet dataSet, DataSet rawDataSet, ModelDefinition modelDefinition, SpatialInformationObject object) {
		// Only the raw dataset is checked, which lets fromObject and transform keep a null client
		// dataset.
		if (rawDataSet == null) throw new IllegalArgumentException("ObjectWrapper : Dataset is null");
		if (modelDefinition == null) throw new IllegalArgumentException("ObjectWrapper : Model definition is null");
		if (object == null) throw new IllegalArgumentException("ObjectWrapper : Object is null");
		this.dataSet = dataSet;
		this.rawDataSet = rawDataSet;
		this.modelDefinition = modelDefinition;
		this.object = object;
	}

	//---------------------------------------------------------------- factories

	/**
	 * Wraps a core object; its dataset is the client dataset when it is one.
	 */
	public static ObjectWrapper fromObject(DataSetObject dataSetObject) {
		DataSet set = dataSetObject.getDataSet();
		// A non-client dataset gives a null client dataset. A null dataset is rejected by the
		// constructor with IllegalArgumentException.
		I_DataSet clientSet = (set instanceof I_DataSet) ? (I_DataSet) set : null;
		return new ObjectWrapper(clientSet, set, dataSetObject.getModel(), dataSetObject.getObject());
	}

	/**
	 * Wraps a holder of the given dataset; null when the dataset has no such model.
	 */
	public static ObjectWrapper fromHolder(I_DataSet dataSet, ObjectHolder holder) throws Exception {
		ModelDefinition model = dataSet.getModelDefinition(holder.getModelId());
		// A missing model yields null instead of an exception; create turns that null into an
		// exception, while createLenient2 skips it.
		if (model == null) {
			return null;
		}
		return new ObjectWrapper(dataSet, model, holder.getObject());
	}

	/**
	 * Wraps a holder, looking its dataset up in the client; null when the dataset is not open.
	 */
	public static ObjectWrapper fromHolder2(I_OrbitClient client, ObjectHolder holder) throws Exception {
		I_DataSet set = client.findDataSet(holder.getDataSetName());
		if (set == null) {
			return null;
		}
		return fromHolder(set, holder);
	}

	/**
	 * Wraps holders of datasets opened in the client. A missing dataset or model throws.
	 */
	public static ObjectWrapper[] create(I_OrbitClient client, ObjectHolder[] holders) throws Exception {
		ObjectWrapper[] wrappers = new ObjectWrapper[holders.length];
		for (int i = 0; i < holders.length; i++) {
			// Each holder is looked up by dataset name, and the first missing dataset aborts the
			// whole call, so no partly filled array is returned.
			I_DataSet set = client.findDataSet(holders[i].getDataSetName());
			if (set == null) {
				throw new IllegalArgumentException("ObjectWrapper : Dataset '" + holders[i].getDataSetName() + "' is not open");
			}
			wrappers[i] = fromHolder(set, holders[i]);
			if (wrappers[i] == null) {
				// Reached only when fromHolder returned null, which means the holder's model id is
				// not defined in the dataset.
				throw new IllegalArgumentException("ObjectWrapper : Model not found in " + holders[i].getReference());
			}
		}
		return wrappers;
	}

	/**
	 * Reads the referenced objects from the client and wraps them.
	 */
	public static ObjectWrapper[] create(I_OrbitClient client, ObjectReference[] references) throws Exception {
		// The fetched holders go through the holder overload, so the same throwing rules apply to
		// references.
		return create(client, client.getObjects(references));
	}

	/**
	 * Wraps the holders whose dataset is in the dataset list; the others are skipped.
	 */
	public static ObjectWrapper[] createLenient2(DataSetList dataSetList, ObjectHolder[] holders) throws Exception {
		ArrayList<ObjectWrapper> list = new ArrayList<ObjectWrapper>();
		for (ObjectHolder holder : holders) {
			// Missing datasets and missing models are both skipped, so the result can be shorter
			// than the input and its indices need not match the holders.
			DataSetItem item = dataSetList.find(holder.getDataSetName());
			if (item == null) {
				continue;
			}
			ObjectWrapper wrapper = fromHolder(item.getDataSet(), holder);
			if (wrapper != null) {
				list.add(wrapper);
			}
		}
		return list.toArray(new ObjectWrapper[0]);
	}

	/**
	 * Wraps core objects found in a view. An object whose dataset is not open in the client is
	 * added (imported) to the client first, so the wrapper gets a client dataset.
	 */
	public static ObjectWrapper[] createWithImport(I_OrbitClient client, ArrayList<DataSetObject> objects) throws Exception {
		if (objects == null) {
			// A null list gives an empty array, not null.
			return new ObjectWrapper[0];
		}
		ObjectWrapper[] wrappers = new ObjectWrapper[objects.size()];
		for (int i = 0; i < wrappers.length; i++) {
			DataSetObject dso = objects.get(i);
			DataSet set = dso.getDataSet();
			// A core dataset that already is a client dataset is used as it is. Otherwise the
			// client is searched by name, so an open dataset of that name is reused instead of
			// importing.
			I_DataSet clientSet = (set instanceof I_DataSet) ? (I_DataSet) set : client.findDataSet(dso.getDataSetName());
			if (clientSet == null) {
				Message.print("ObjectWrapper", "Importing dataset '" + dso.getDataSetName() + "' into the client");
				// The imported client dataset becomes the wrapper's dataset. If this returns null,
				// the public constructor throws IllegalArgumentException.
				clientSet = client.addDataSet(client.getLocalDataSetServer(), set);
			}
			// The public constructor makes the client dataset the raw dataset too, so the core
			// dataset of a non-client object is not kept.
			wrappers[i] = new ObjectWrapper(clientSet, dso.getModel(), dso.getObject());
		}
		return wrappers;
	}

	//---------------------------------------------------------------- accessors

	/**
	 * The client dataset; null for a wrapper of a core object outside the client.
	 */
	public I_DataSet getDataSet() {
		return dataSet;
	}

	/**
	 * The dataset as stored, client dataset or not.
	 */
	public DataSet getRawDataSet() {
		return rawDataSet;
	}

	public String getDataSetName() {
		return rawDataSet.getDataSetName();
	}

	public ModelDefinition getModelDefinition() {
		return modelDefinition;
	}

	public long getModelId() {
		return modelDefinition.getId();
	}

	public SpatialInformationObject getObject() {
		return object;
	}

	public long getObjectId() {
		return object.getObjectId();
	}

	public ObjectReference getReference() {
		// A new reference is built from the three ids on each call.
		return new ObjectReference(getDataSetName(), getModelId(), getObjectId());
	}

	public ObjectHolder getHolder() {
		return new ObjectHolder(getDataSetName(), getModelId(), object);
	}

	public DataSetObject asDataSetObject() {
		// Uses the raw dataset, so this also works for wrappers without a client dataset.
		return new DataSetObject(rawDataSet, modelDefinition, object);
	}

	/**
	 * Render bounds of the object in its dataset's coordinates, with the extent its legend gives
	 * it in the view (symbols, texts, line widths).
	 */
	public RenderBounds getRenderBounds(ViewDefinition view) throws Exception {
		LegendSetup setup = null;
		// The legend setup is looked up by model id. When the dataset has no legend, or none for
		// this model, a default legend is built from the dataset description and the model.
		Legend legend = rawDataSet.getLegend();
		if (legend != null) {
			setup = legend.getForModel(getModelId());
		}
		if (setup == null) {
			setup = LegendFactory.createDefaultModelLegend(rawDataSet.getDataSetDescription(), modelDefinition);
		}
		return setup.getViewRenderBounds(view, rawDataSet, modelDefinition, object);
	}

	public boolean same(ObjectWrapper other) {
		// A null argument gives false, so equals and same never reach compare with null.
		return other != null && compare(this, other) == 0;
	}

	@Override
	public boolean equals(Object other) {
		return (other instanceof ObjectWrapper) && same((ObjectWrapper) other);
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields that compare uses, so wrappers that are equal always hash
		// equally.
		return getDataSetName().hashCode() * 31 + Long.hashCode(getModelId()) * 17 + Long.hashCode(getObjectId());
	}

	@Override
	public String toString() {
		return "[ObjectWrapper:dataset='" + getDataSetName() + "',model=" + getModelId() + ",objectid=" + getObjectId() + "]";
	}

	/**
	 * Orders by dataset name, model id, then object id.
	 */
	static int compare(ObjectWrapper a, ObjectWrapper b) {
		int result;
		// Dataset name decides first. Model id is compared only on equal names, and object id only
		// on equal model ids.
		if ((result = Strings.compareTo(a.getDataSetName(), b.getDataSetName())) != 0) return result;
		if ((result = Numbers.compareLong(a.getModelId(), b.getModelId())) != 0) return result;
		return Numbers.compareLong(a.getObjectId(), b.getObjectId());
	}

	//---------------------------------------------------------------- arrays

	/**
	 * The distinct client datasets of the wrappers, in first-seen order.
	 */
	public static I_DataSet[] getDataSets(ObjectWrapper[] wrappers) {
		ArrayList<I_DataSet> list = new ArrayList<I_DataSet>();
		for (ObjectWrapper wrapper : wrappers) {
			// Wrappers without a client dataset are skipped. Duplicates are found with the
			// datasets' equals, and the first one seen keeps its place.
			if (wrapper.dataSet != null && !list.contains(wrapper.dataSet)) {
				list.add(wrapper.dataSet);
			}
		}
		return list.toArray(new I_DataSet[0]);
	}

	/**
	 * The distinct models of the wrappers of a dataset.
	 */
	public static ModelDefinition[] getModels(ObjectWrapper[] wrappers, I_DataSet dataSet) {
		ArrayList<ModelDefinition> list = new ArrayList<ModelDefinition>();
		for (ObjectWrapper wrapper : wrappers) {
			// The dataset is matched by identity against the raw dataset, so a different instance
			// with the same name does not match. Models are deduplicated with their equals.
			if (wrapper.rawDataSet == dataSet && !list.contains(wrapper.modelDefinition)) {
				list.add(wrapper.modelDefinition);
			}
		}
		return list.toArray(new ModelDefinition[0]);
	}

	/**
	 * The objects of the wrappers of a dataset and model.
	 */
	public static SpatialInformationObject[] getObjects(ObjectWrapper[] wrappers, I_DataSet dataSet, ModelDefinition model) {
		ArrayList<SpatialInformationObject> list = new ArrayList<SpatialInformationObject>();
		for (ObjectWrapper wrapper : wrappers) {
			// Both dataset and model are matched by identity, and objects are deduplicated with
			// their equals.
			if (wrapper.rawDataSet == dataSet && wrapper.modelDefinition == model && !list.contains(wrapper.object)) {
				list.add(wrapper.object);
			}
		}
		return list.toArray(new SpatialInformationObject[0]);
	}

	/**
	 * Copies of the wrappers with their objects transformed; the same array when the transform
	 * is null.
	 */
	public static ObjectWrapper[] transform(ObjectWrapper[] wrappers, CoordinateTransform transform) {
		if (transform == null) {
			// A null transform returns the input array itself, not a copy, so changes to the
			// result also change the caller's array.
			return wrappers;
		}
		ObjectWrapper[] result = new ObjectWrapper[wrappers.length];
		for (int i = 0; i < wrappers.length; i++) {
			ObjectWrapper w = wrappers[i];
			// The private constructor keeps a null client dataset as it is. Only the object is
			// replaced, by its transformed copy.
			result[i] = new ObjectWrapper(w.dataSet, w.rawDataSet, w.modelDefinition, ViewTransform.dataSetToViewObject(w.object, transform, null));
		}
		return result;
	}
}
