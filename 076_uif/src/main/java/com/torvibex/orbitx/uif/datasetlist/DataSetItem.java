/*
 * Represents one data set row of the list and owns its child rows: a ModelItem per model
 * definition and a ClassificationItem per classification class. Both are read at construction and
 * read again on demand. Collapse, list visibility, drape, group name and object filter are stored
 * here; the visible, selectable, dimmed and similar flags live in DataSetListItem. Changes call
 * back into the owning DataSetList to repaint or relayout. The list sets the row layout before
 * paintRow and handleIconClick use it, and an IconRowPainter draws the icons and reports their
 * bounds for hit tests.
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.rendergl.layer.DataSetGL;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClass;
import com.torvibex.orbitx.uif.util.DataSetUtil;
import com.torvibex.tool.Strings;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

/**
 * A dataset row of the dataset list, with a model row per model and, for a classified point
 * cloud, a row per classification class. A dataset can belong to a group (a theme, or a mapping
 * run named after its mapping type), carries its GL datasets and can be draped in 3D.
 */
public final class DataSetItem extends DataSetListItem {

	private static final String THEME_GROUP = "theme";
	/**
	 * Group names that count as mapping runs; isMapping returns the matching entry.
	 */
	private static final String[] MAPPING_TYPES = {
		MoMaNames.MAPPING_TYPE_MOBILE, MoMaNames.MAPPING_TYPE_UAS, MoMaNames.MAPPING_TYPE_INDOOR,
		MoMaNames.MAPPING_TYPE_OBLIQUE, MoMaNames.MAPPING_TYPE_TERRESTRIAL,
	};

	private final IconRowPainter iconPainter;
	private ModelItem[] modelItems;
	private ClassificationItem[] classificationItems;
	/**
	 * Duplicates are ignored on add; the getter returns this live list, not a copy.
	 */
	private final ArrayList<DataSetGL> dataSetsGL = new ArrayList<DataSetGL>();

	private boolean collapsed;
	private boolean visibleInList = true;
	private boolean drape;
	private String groupName;
	private ObjectFilter objectFilter;
	/**
	 * Holds {x, top, width} as set by DataSetList.layoutRows; it must be set before paintRow runs.
	 */
	private int[] rowLayout;

	public DataSetItem(DataSetList list, I_DataSet dataSet) {
		// Null arguments are rejected before any field is set.
		if (list == null) {
			throw new IllegalArgumentException("DataSetItem : List is null");
		}
		if (dataSet == null) {
			throw new IllegalArgumentException("DataSetItem : Dataset is null");
		}
		this.list = list;
		this.dataSet = dataSet;
		setDefaults();
		this.iconPainter = new IconRowPainter(list, IconRowPainter.Mode.DATASET, this, null, null);
		// Children are created after the icon painter, each with this item as its parent. A read
		// failure only logs and leaves an empty or partial array.
		createModelItems();
		createClassificationItems();
	}

	private void createModelItems() {
		ArrayList<ModelItem> items = new ArrayList<ModelItem>();
		try {
			ModelDefinition[] definitions = dataSet.getModelDefinitions();
			if (definitions != null) {
				for (ModelDefinition definition : definitions) {
					items.add(new ModelItem(list, this, definition));
				}
			}
		} catch (Exception e) {
			// The models read before the error are kept, since the array is built from the list
			// after the catch.
			Message.printError("DataSetItem", e, "Error while reading the models of '" + getDataSetName() + "'");
		}
		modelItems = items.toArray(new ModelItem[0]);
	}

	/**
	 * Reads the models again when the dataset got other ones (a new dataset gets its models after
	 * it was opened).
	 */
	void refreshModelItems() {
		// Ids are compared position by position, so the same models in another order also cause a
		// rebuild. For example, rows with ids [1, 2] against definitions [1, 3] differ at index 1
		// and are rebuilt, while [1, 2] against [1, 2] returns early.
		try {
			ModelDefinition[] definitions = dataSet.getModelDefinitions();
			int count = definitions == null ? 0 : definitions.length;
			boolean same = count == modelItems.length;
			for (int i = 0; same && i < count; i++) {
				// A child row that has no model counts as different.
				same = modelItems[i].getModel() != null && modelItems[i].getModel().getId() == definitions[i].getId();
			}
			if (same) {
				return;
			}
		} catch (Exception e) {
			Message.printError("DataSetItem", e, "Error while reading the models of '" + getDataSetName() + "'");
			// On a read error the old rows stay as they are.
			return;
		}
		// New ModelItem objects replace the old ones, so state held on the old objects is not
		// carried over.
		createModelItems();
	}

	private void createClassificationItems() {
		ArrayList<ClassificationItem> items = new ArrayList<ClassificationItem>();
		try {
			DataSetDescription description = dataSet.getDataSetDescription();
			if (description != null && description.hasClassificationClasses()) {
				for (ClassificationClass cls : description.getClassificationClasses().getClassificationClasses()) {
					items.add(new ClassificationItem(list, this, cls));
				}
			}
		} catch (Exception e) {
			Message.printError("DataSetItem", e, "Error while reading the classification of '" + getDataSetName() + "'");
		}
		classificationItems = items.toArray(new ClassificationItem[0]);
	}

	//------------------------------------------------------------------ identity

	@Override
	public I_DataSet getDataSet() {
		return dataSet;
	}

	@Override
	public String getDataSetName() {
		return dataSet.getDataSetName();
	}

	public DataSetLocation getDataSetLocation() {
		return dataSet.getDataSetLocation();
	}

	public DataSetList getList() {
		return list;
	}

	/**
	 * The name shown in the list: the file name of the dataset name.
	 */
	String getDisplayName() {
		String name = getDataSetName();
		// Both separators are searched, so Unix and Windows style names both work. A trailing
		// separator keeps the full name. For example, "data/roads/" stays "data/roads/", while
		// "data\roads.shp" gives "roads.shp".
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return slash >= 0 && slash < name.length() - 1 ? name.substring(slash + 1) : name;
	}

	//------------------------------------------------------------------ groups

	public void setGroupName(String groupName) {
		this.groupName = groupName;
		// Repaints, but does not relayout.
		list.refreshDisplay();
	}

	public boolean hasGroupName() {
		return groupName != null;
	}

	public boolean isInGroup(String name) {
		return Strings.equals(groupName, name);
	}

	public boolean isThemeItem() {
		return isInGroup(THEME_GROUP);
	}

	/**
	 * The mapping type of the run the dataset belongs to, or null.
	 */
	public String isMapping() {
		// The result is the matching entry of MAPPING_TYPES; a null group name matches none of
		// them.
		for (String type : MAPPING_TYPES) {
			if (type.equals(groupName)) {
				return type;
			}
		}
		return null;
	}

	public boolean isMappingItem() {
		return isMapping() != null;
	}

	//------------------------------------------------------------------ state

	/**
	 * The children take the visibility of the dataset.
	 */
	@Override
	public boolean setVisible(boolean v) {
		// An unchanged value returns false before the children are touched, so a call that changes
		// nothing never resets children whose visibility differs from the row's.
		if (visible == v) {
			return false;
		}
		// The children's field is written directly, bypassing their own setVisible, so only the
		// row goes through the base setter.
		for (ModelItem item : modelItems) {
			item.visible = v;
		}
		for (ClassificationItem item : classificationItems) {
			item.visible = v;
		}
		return super.setVisible(v);
	}

	public boolean isCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		// Relayout happens only on an actual change, since collapsing adds or removes child rows.
		if (this.collapsed != collapsed) {
			this.collapsed = collapsed;
			list.refreshStructure();
		}
	}

	/**
	 * False when the dataset is left out of the current list view.
	 */
	public boolean isVisibleInList() {
		return visibleInList;
	}

	public void setVisibleInList(boolean visibleInList) {
		if (this.visibleInList != visibleInList) {
			this.visibleInList = visibleInList;
			list.refreshStructure();
		}
	}

	public boolean getDrape() {
		return drape;
	}

	/**
	 * Drapes the dataset on the 3D surface.
	 */
	public void setDrape(boolean drape) {
		// Nothing is refreshed here; DataSetList.addToLayerList reads the flag the next time it
		// builds layers, and applies it only in a 3D view.
		this.drape = drape;
	}

	@Override
	public ObjectFilter getObjectFilter() {
		return objectFilter;
	}

	public void setObjectFilter(ObjectFilter objectFilter) {
		// Read when the layers are built; setting it refreshes nothing by itself.
		this.objectFilter = objectFilter;
	}

	/**
	 * True when the recordable model is one of this dataset.
	 */
	@Override
	public boolean isRecordable() {
		// The check uses DataSetUtil.same, so a recordable model of an equal but distinct data set
		// object also counts.
		ModelItem recordable = list.getRecordable();
		return recordable != null && DataSetUtil.same(recordable.getDataSet(), dataSet);
	}

	//------------------------------------------------------------------ GL

	public void addDataSetGL(DataSetGL dataSetGL) {
		if (!dataSetsGL.contains(dataSetGL)) {
			dataSetsGL.add(dataSetGL);
		}
	}

	public boolean hasGLDataSets() {
		return !dataSetsGL.isEmpty();
	}

	public ArrayList<DataSetGL> getDataSetsGL() {
		return dataSetsGL;
	}

	//------------------------------------------------------------------ children

	public ModelItem[] getModelItems() {
		return modelItems;
	}

	public ModelItem findModelItem(long modelId) {
		for (ModelItem item : modelItems) {
			if (item.getModel() != null && item.getModel().getId() == modelId) {
				return item;
			}
		}
		return null;
	}

	public ClassificationItem[] getClassificationItems() {
		return classificationItems;
	}

	/**
	 * Re-reads the classification classes of the dataset (after they changed).
	 */
	public void invalidateClassificationItems() {
		createClassificationItems();
		list.refreshStructure();
	}

	/**
	 * The dataset is visible when one of its models is.
	 */
	public void validateVisibilityFromModelItem() {
		// Any visible model makes the row visible: for example, models [false, true] give true,
		// and no models give false. The base field is set directly, so the children keep their own
		// states, which setVisible would overwrite.
		boolean any = false;
		for (ModelItem item : modelItems) {
			any |= item.isVisible();
		}
		visible = any;
		list.refreshDisplay();
	}

	/**
	 * The dataset is visible when one of its classes is.
	 */
	public void validateVisibilityFromClassificationItem() {
		boolean any = false;
		for (ClassificationItem item : classificationItems) {
			any |= item.isVisible();
		}
		visible = any;
		list.refreshDisplay();
	}

	/**
	 * Per class code, true when the class is hidden; null when the dataset has no classes.
	 */
	public boolean[] getInvisibleClasses() {
		// The array is as long as the largest class code plus one, and codes with no class stay
		// false. For example, class 2 hidden and class 5 shown give length 6 with only index 2
		// true.
		if (classificationItems.length == 0) {
			return null;
		}
		int max = 0;
		for (ClassificationItem item : classificationItems) {
			max = Math.max(max, item.getClassCode());
		}
		boolean[] invisible = new boolean[max + 1];
		for (ClassificationItem item : classificationItems) {
			invisible[item.getClassCode()] = !item.isVisible();
		}
		return invisible;
	}

	boolean hasChildItems() {
		// Child rows exist only when models are shown and there is more than one model or any
		// class; a single model stays inside its data set row.
		return list.isShowModels() && (modelItems.length > 1 || classificationItems.length > 0);
	}

	//------------------------------------------------------------------ painting

	Dimension computeSize() {
		int[] size = iconPainter.getSize();
		// Adds the margins paintRow uses: 2 pixels left and right, and 4 above and below.
		return new Dimension(size[0] + 4, size[1] + 8);
	}

	void setRowLayout(int[] layout) {
		rowLayout = layout;
	}

	int[] getRowLayout() {
		return rowLayout;
	}

	void paintRow(Graphics2D graphics) {
		iconPainter.paint(graphics, rowLayout[0] + 2, rowLayout[1] + 4, rowLayout[2] - 4);
	}

	/**
	 * Handles a click on an icon of the row; false when no icon was hit.
	 */
	boolean handleIconClick(int x, int y) {
		// Icons are tested in a fixed order and the first hit wins. A null bound is never hit.
		if (hit(iconPainter.getFoldIconBounds(), x, y)) {
			setCollapsed(!collapsed);
			return true;
		}
		if (hit(iconPainter.getVisibleIconBounds(), x, y)) {
			CursorManager.setBusyCursor();
			setVisible(!isVisible());
			return true;
		}
		if (hit(iconPainter.getSelectableIconBounds(), x, y)) {
			// A click on the selectable icon is consumed even for a hidden row, but it toggles the
			// flag only while the row is visible.
			if (isVisible()) {
				setSelectable(!isSelectable());
			}
			return true;
		}
		if (hit(iconPainter.getDimmedIconBounds(), x, y)) {
			// While the row is waiting on rendering, clicks on the dim and isolate icons are
			// consumed without effect.
			if (!isWaiting()) {
				setDimmed(!isDimmed());
			}
			return true;
		}
		if (hit(iconPainter.getIsolateIconBounds(), x, y)) {
			if (!isWaiting()) {
				setIsolated(!isIsolated());
			}
			return true;
		}
		if (hit(iconPainter.getLockedIconBounds(), x, y)) {
			setLocked(!isLocked());
			return true;
		}
		if (hit(iconPainter.getRecordableIconBounds(), x, y)) {
			// Recording always goes to the first model, so the data set must have at least one
			// model when this icon is hit.
			modelItems[0].setRecordable();
			return true;
		}
		if (hit(iconPainter.getSaveIconBounds(), x, y)) {
			list.fireSave(this);
			return true;
		}
		if (hit(iconPainter.getExtensionsIconBounds(), x, y)) {
			setDataSetExtensions(!isDataSetExtensions(), true);
			return true;
		}
		return false;
	}

	private static boolean hit(Rectangle bounds, int x, int y) {
		return bounds != null && bounds.contains(x, y);
	}
}
