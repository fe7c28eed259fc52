/*
 * Drives the buffer wizard by listening to the source, distance, buffer, output and selection
 * steps and passing each choice on to the later steps. The source choice fills the list of source
 * objects, plus their model when they all share one. A buffer request turns the distance settings
 * into one background task per ring, and the finished tasks fill the ring list. The preview, the
 * output and the selection all read that ring list, so none of them does anything until a buffer
 * run has finished, and clear empties it again.
 */
package com.torvibex.app.torvibex.tool.buffer;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendStore;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Files;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.task.Task;

import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The thinking of the buffer wizard: it listens to the steps, passes the choices of one step to the
 * next, makes the buffers of the source objects (one task per ring), shows them on the map and
 * writes them to the chosen output, and selects the objects inside or outside a buffer ring.
 */
public class BufferWizardLogic implements SelectSourceStep.Listener, SelectDistanceStep.Listener,
		MakeBufferStep.Listener, SelectOutputStep.Listener, MakeSelectionStep.Listener, TaskUtil.Listener {

	/**
	 * Tag given with every message this class prints.
	 */
	private final String className = "BufferWizardLogic";

	private BufferWizard wizard;
	private SelectSourceStep sourceStep;
	private SelectDistanceStep distanceStep;
	private MakeBufferStep bufferStep;
	private SelectOutputStep outputStep;
	private MakeSelectionStep selectionStep;
	private DataSetEditor dataSetEditor;
	private ObjectList objectList;
	private DataSetList dataSetList;

	/**
	 * The modes start as the steps' NOTSET values. distanceMode chooses between attribute and
	 * fixed distance tasks, and outputMode chooses where doOutput writes.
	 */
	private int sourceMode = SelectSourceStep.SOURCE_NOTSET;
	private int distanceMode = SelectDistanceStep.DISTANCE_NOTSET;
	private int outputMode = SelectOutputStep.OUTPUT_NOTSET;

	/** The source objects and their model (null when they come from several models). */
	private List<SpatialInformationObject> sourceObjects;
	private ModelDefinition sourceModel;

	/** The buffer paths of each ring, and the number of rings asked. */
	private List<List<SPath>> rings = new ArrayList<List<SPath>>();
	private int ringCount;
	private boolean merged;

	private BufferOverlayRenderer overlay = new BufferOverlayRenderer();

	public BufferWizardLogic(BufferWizard wizard, SelectSourceStep sourceStep, SelectDistanceStep distanceStep,
			MakeBufferStep bufferStep, SelectOutputStep outputStep, MakeSelectionStep selectionStep,
			DataSetEditor dataSetEditor, ObjectList objectList, DataSetList dataSetList) {
		this.wizard = wizard;
		this.sourceStep = sourceStep;
		this.distanceStep = distanceStep;
		this.bufferStep = bufferStep;
		this.outputStep = outputStep;
		this.selectionStep = selectionStep;
		this.dataSetEditor = dataSetEditor;
		this.objectList = objectList;
		this.dataSetList = dataSetList;
		// Registers for the callbacks of all five steps. The task callbacks are not registered
		// here; they arrive because this object is passed to TaskUtil.runAsync.
		sourceStep.addListener(this);
		distanceStep.addListener(this);
		bufferStep.addListener(this);
		outputStep.addListener(this);
		selectionStep.addListener(this);
	}

	/**
	 * Removes the buffers and their preview.
	 */
	public void clear() {
		// With the rings emptied, doOutput and selectObjectsWithinBuffer return at once until
		// buffers are made again.
		rings.clear();
		overlay.setDataSetUnit(null);
		I_ViewportComponent component = getViewportComponent();
		// Removing the overlay and rendering takes the old preview off the map.
		component.removeOverlay(overlay);
		component.render();
	}

	private I_ViewportComponent getViewportComponent() {
		return dataSetEditor.getFunctionManager().getViewportComponent();
	}

	/* ---------------- source ---------------- */

	@Override
	public void sourceSet(int source) {
		sourceMode = source;
		// Each call starts from a new empty list and no model, so a change of source never keeps
		// objects of the earlier choice. An unknown source leaves both empty.
		sourceObjects = new ArrayList<SpatialInformationObject>();
		sourceModel = null;
		try {
			if (source == SelectSourceStep.SOURCE_FENCE) {
				sourceObjects.add(sourceStep.getFenceTool().getObject());
			} else if (source == SelectSourceStep.SOURCE_SELECTION) {
				ObjectWrapper[] selected = sourceStep.getSelection().list();
				for (ObjectWrapper wrapper : selected) {
					sourceObjects.add(wrapper.getObject());
				}
				// The attributes can be used when all objects come from one model.
				ModelDefinition model = selected.length > 0 ? selected[0].getModelDefinition() : null;
				for (ObjectWrapper wrapper : selected) {
					if (wrapper.getModelDefinition() != model) {
						model = null;
					}
				}
				sourceModel = model;
			} else if (source == SelectSourceStep.SOURCE_MODEL) {
				sourceModel = sourceStep.getSelectedModelDefinition();
				// sourceModel is set before the model is read, so a failure here leaves it set
				// while the object list stays empty or partial.
				Model model = sourceStep.getSelectedDataset().getModel(sourceModel.getId());
				for (int i = 0; i < model.getObjectCount(); i++) {
					sourceObjects.add(model.getObject(i));
				}
			}
		} catch (Exception e) {
			Message.printError(className, e, "Error while reading the source objects");
		}
		// The later steps learn whether attributes are available, since distance by attribute and
		// copying attributes both need one source model.
		distanceStep.setSource(source, sourceModel, sourceModel != null);
		outputStep.setSource(source, sourceModel != null);
	}

	/* ---------------- distance ---------------- */

	@Override
	public void distanceSet(int mode) {
		distanceMode = mode;
		bufferStep.setAccessibleFromDistance(mode);
		selectionStep.distanceSet(mode);
	}

	@Override
	public void multipleRingsSet(boolean multiple) {
		outputStep.multipleRingsSet(multiple);
	}

	@Override
	public void mergeSet(boolean merge) {
		outputStep.setMerge(merge);
	}

	/* ---------------- buffers ---------------- */

	@Override
	public void makeBufferRequested(ProgressMonitor monitor) {
		rings.clear();
		// At least one ring is always made: a ring count of 0 from the distance step still gives
		// one task.
		ringCount = Math.max(1, distanceStep.getNumberOfRings());
		merged = distanceStep.getMergeObjects();
		List<Task> tasks = new ArrayList<Task>();
		// There is one task per ring index. Each task gets the same source objects and merge flag
		// plus its ring number, so the ring widths are worked out inside BufferTask.
		for (int ring = 0; ring < ringCount; ring++) {
			// By attribute, each object's distance is read from the named attribute set and
			// attribute of the chosen model; otherwise the fixed distance is used.
			if (distanceMode == SelectDistanceStep.DISTANCE_ATTRIBUTE) {
				tasks.add(new BufferTask(CoordinateModel.CM_2D, distanceStep.getSelectedModelDefinition(),
						distanceStep.getSelectedAttributeSetDefinition().getName(),
						distanceStep.getSelectedAttributeDefinition().getName(), sourceObjects, merged, ring, monitor));
			} else {
				tasks.add(new BufferTask(CoordinateModel.CM_2D, sourceObjects, merged,
						distanceStep.getSelectedFixedDistance(), ring, monitor));
			}
		}
		TaskUtil.runAsync(tasks, true, this);
	}

	@Override
	public void clearRequested() {
		clear();
	}

	@Override
	public void tasksExecuting(List<Task> tasks) {
		bufferStep.setRunning(false);
	}

	@Override
	public void tasksExecuted(List<Task> tasks) {
		// Success is the AND of all tasks, so one failed task shows one error dialog for the run.
		// The results of every task, failed ones included, are still added to the rings.
		boolean success = true;
		for (Task task : tasks) {
			BufferTask bufferTask = (BufferTask) task;
			success &= bufferTask.getSuccess();
			if (bufferTask.getError() != null) {
				Message.printError(className, bufferTask.getError(), "Error while buffering");
			}
			// Rings are appended in the order of the task list handed back, so a ring's index is
			// the ring number the selection step offers.
			rings.add(bufferTask.getResult());
		}
		bufferStep.setRunning(true);
		if (!success) {
			MessageDialog.showErrorDialog(null, Settings.getLanguage("uif.bufferwizard.error.unknown", "No further information."),
					wizard.getUserName());
		}
		// The preview, the output step and the selection step are enabled only after the rings are
		// filled; the selection step also gets the number of rings.
		showPreview();
		outputStep.bufferReady(true);
		selectionStep.bufferReady(true);
		selectionStep.setRings(ringCount);
	}

	/**
	 * The buffers as areas of one model, one object per buffer path.
	 */
	private Model createBufferModel(ModelDefinition definition, boolean copyAttributes) {
		// Ids run from 1 across all rings, so two rings with three paths each give objects 1 to 6.
		Model model = Model.create(definition);
		long id = 1;
		for (List<SPath> ring : rings) {
			for (int i = 0; i < ring.size(); i++) {
				// Attributes are copied by position only when a ring has one path per source
				// object. A merged run of five objects gives one path per ring, and since 1
				// differs from 5 the buffers get no attributes.
				AttributeSet[] attributes = (copyAttributes && ring.size() == sourceObjects.size())
						? sourceObjects.get(i).listAttributeSets() : new AttributeSet[0];
				model.addObject(new SpatialInformationObject(id++, new SpatialArea(ring.get(i)), attributes), true);
			}
		}
		return model;
	}

	private static ModelDefinition bufferModelDefinition() {
		// A new definition is made on each call, so writeDataSet can add attribute sets to it
		// without changing the preview's model.
		return new ModelDefinition(1L, "Buffer", CoordinateModel.CM_2D, SpatialArea.TYPE, 2);
	}

	private void showPreview() {
		overlay.setDataSetUnit(new DataSetUnit("Buffer", new Model[] { createBufferModel(bufferModelDefinition(), false) },
				LegendFactory.createLegend(1L)));
		I_ViewportComponent component = getViewportComponent();
		// Removing before adding keeps the overlay on the viewport only once, however often the
		// preview is rebuilt.
		component.removeOverlay(overlay);
		component.addOverlay(overlay);
		component.render();
	}

	/* ---------------- output ---------------- */

	@Override
	public void outputSet(int mode) {
		outputMode = mode;
	}

	@Override
	public void doOutput() {
		try {
			if (rings.isEmpty()) {
				return;
			}
			if (outputMode == SelectOutputStep.OUTPUT_FENCE) {
				// The fence takes only the first ring, with its paths joined into one path.
				sourceStep.getFenceTool().setPath(Areas.join(rings.get(0).toArray(new SPath[0])));
			} else if (outputMode == SelectOutputStep.OUTPUT_ANNOTATION) {
				AnnotationFunctionGroup group = (AnnotationFunctionGroup) dataSetEditor.getFunctionManager()
						.findFunctionGroup(AnnotationFunctionGroup.NAME);
				AnnotationDataSet annotations = group.getCurrentDataSet();
				// Earlier annotation areas are cleared only when the output step asks for it;
				// otherwise the new areas are added beside them.
				if (outputStep.getClearPriorAnnotations()) {
					annotations.clearAreas();
				}
				for (List<SPath> ring : rings) {
					for (SPath path : ring) {
						// Every path of every ring becomes a free annotation area in the current
						// annotation data set, placed with the current view definition.
						annotations.createObject(com.torvibex.orbitx.uif.annotation.Areas.TYPE_FREE, new SpatialArea(path),
								getViewportComponent().getViewDefinition());
					}
				}
			} else if (outputMode == SelectOutputStep.OUTPUT_DATASET) {
				writeDataSet();
			}
			getViewportComponent().render();
		} catch (Exception e) {
			Message.printError(className, e, "Error while writing the buffer output");
			MessageDialog.showErrorDialog(null, e.getMessage(), wizard.getUserName());
		}
	}

	/**
	 * Writes the buffers to a new data set file and opens it in the data set list. With "copy
	 * attributes" the buffers take the attributes of their source objects.
	 */
	private void writeDataSet() throws Exception {
		String file = FileSelection.selectWriteDataset(wizard.getUserName(), wizard.getComponent(), null,
				new String[] { "ovf", "shp" }, null, false);
		// A null file means none was chosen, and nothing is written.
		if (file == null) {
			return;
		}
		// Attributes are copied only when the output step asks for it and all source objects share
		// one model, whose attribute sets are then added to the new definition.
		boolean copy = outputStep.getCopyAttributes() && sourceModel != null;
		ModelDefinition definition = bufferModelDefinition();
		if (copy) {
			for (int i = 0; i < sourceModel.getAttributeSetCount(); i++) {
				definition.addAttributeSet(sourceModel.getAttributeSet(i));
			}
		}
		// A separate client writes and saves the file, with a legend file under the olg extension
		// beside it. That client is closed before the data set is opened again by name through the
		// editor's client.
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet dataSet = client.openDataSet(file);
		dataSet.setModels(new Model[] { createBufferModel(definition, copy) }, true);
		Legend legend = LegendFactory.createLegend(1L);
		dataSet.setLegend(legend);
		dataSet.save();
		LegendStore.writeLegend(Files.replaceExtension(file, "olg"), "Orbit Legend file", legend, false);
		String name = dataSet.getDataSetName();
		client.close();
		I_DataSet result = dataSetEditor.getOrbitClient().openDataSet(name);
		// The change event and the lookup by name bring the new data set into the list, where it
		// is selected and made visible if it is found.
		result.fireChangeEvent();
		DataSetItem item = dataSetList.find(name);
		if (item != null) {
			dataSetList.setSelected(item);
			item.setVisible(true);
			dataSetList.refreshDisplay();
		}
		Message.print(className, "Buffers written to '" + new File(file).getPath() + "'");
	}

	/* ---------------- selection ---------------- */

	@Override
	public void selectObjectsWithinBuffer() {
		if (rings.isEmpty()) {
			return;
		}
		// A negative ring index, such as -1, is read as ring 0.
		int ring = Math.max(0, selectionStep.getRing());
		// The ring's paths are joined into one path and one Area, and every object is tested
		// against them.
		SPath path = Areas.join(rings.get(ring).toArray(new SPath[0]));
		Area area = new Area(path);
		boolean inside = selectionStep.getSelectionType() == MakeSelectionStep.TYPE_INSIDE;
		ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
		int datasetType = selectionStep.getDatasetType();
		// The tested data sets are the visible ones, the selected one, or the one chosen in the
		// step. When none applies the list stays empty, and the object list ends up cleared.
		if (datasetType == MakeSelectionStep.DATASET_VISIBLE) {
			for (DataSetItem item : dataSetList.listVisible()) {
				dataSets.add(item.getDataSet());
			}
		} else if (datasetType == MakeSelectionStep.DATASET_SELECTED) {
			if (dataSetList.getSelected() instanceof DataSetItem) {
				dataSets.add(((DataSetItem) dataSetList.getSelected()).getDataSet());
			}
		} else if (selectionStep.getChosenDataset() != null) {
			dataSets.add(selectionStep.getChosenDataset());
		}
		ArrayList<ObjectWrapper> selected = new ArrayList<ObjectWrapper>();
		try {
			for (I_DataSet dataSet : dataSets) {
				for (ModelDefinition definition : dataSet.getModelDefinitions()) {
					Model model = dataSet.getModel(definition.getId());
					for (int i = 0; i < model.getObjectCount(); i++) {
						SpatialInformationObject object = model.getObject(i);
						// An object is kept when its overlap result equals inside: TYPE_INSIDE
						// keeps objects that overlap the ring, and any other type keeps those that
						// do not.
						if (Areas.hasOverlap(path, area, definition.getSpatialGeometry(), object.getSpatialObject()) == inside) {
							selected.add(new ObjectWrapper(dataSet, definition, object));
						}
					}
				}
			}
		} catch (Exception e) {
			Message.printError(className, e, "Error while selecting objects");
		}
		Message.print(className, "Selected " + selected.size() + " objects");
		// The object list is replaced, not added to.
		objectList.replace(selected.toArray(new ObjectWrapper[0]));
	}
}
