package com.torvibex.orbitx.uif;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.legend.model.AttributeNode;
import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.ClassificationUseMapping;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.render.renderer.Renderer;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.about.InfoPanel;
import com.torvibex.orbitx.uif.annotation.AnnotationDataSet;
import com.torvibex.orbitx.uif.annotation.Lines;
import com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup;
import com.torvibex.orbitx.uif.application.UIFApplication;
import com.torvibex.orbitx.uif.coordinateinput.DMSEditor;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.handles.Handle;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleEvent;
import com.torvibex.orbitx.uif.dataseteditor.handles.HandleGroup;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.MoveVector;
import com.torvibex.orbitx.uif.dataseteditor.handles.operations.RemoveHandleOperation;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.container.DataSetListContainer;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetListState;
import com.torvibex.orbitx.uif.datasetproperties.create.ValueList;
import com.torvibex.orbitx.uif.datasetproperties.create.ValueListTableModel;
import com.torvibex.orbitx.uif.legendeditor.classification.ClassificationUsePanel;
import com.torvibex.orbitx.uif.legendeditor.classification.range.LineWidthRangeEditor;
import com.torvibex.orbitx.uif.legendeditor.components.LegendEditorManager;
import com.torvibex.orbitx.uif.legendeditor.layout.piechart.PiechartRecordsTableModel;
import com.torvibex.orbitx.uif.legendeditor.layout.piechart.SliceAttributeCellEditor;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.measure.LineMeasureFunction;
import com.torvibex.orbitx.uif.measure.MeasureFunctionGroup;
import com.torvibex.orbitx.uif.measure.MeasureUtil;
import com.torvibex.orbitx.uif.objectinspector.ObjectInspector;
import com.torvibex.orbitx.uif.objectinspector.attribute.AttributeClassification;
import com.torvibex.orbitx.uif.printlayout.Margins;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.border.Background;
import com.torvibex.orbitx.uif.printlayout.content.Paragraph;
import com.torvibex.orbitx.uif.printlayout.content.TablePrintBlock;
import com.torvibex.orbitx.uif.printlayout.content.TextPrintBlock;
import com.torvibex.orbitx.uif.printlayout.layout.VerticalPrintBlock;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowser;
import com.torvibex.orbitx.uif.resourcebrowser.ResourceBrowserRegistry;
import com.torvibex.orbitx.uif.resourcebrowser.browser.BrowserSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.I_ResourceLocationNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeNode;
import com.torvibex.orbitx.uif.resourcebrowser.node.ResourceLocationTreeSidePanel;
import com.torvibex.orbitx.uif.resourcebrowser.node.custom.CustomNode;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocation;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceLocationList;
import com.torvibex.orbitx.uif.resourcebrowser.table.ResourceTableSidePanel;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.symbolpicker.SymbolPickerData;
import com.torvibex.orbitx.uif.symbolpicker.SymbolPickerWindow;
import com.torvibex.orbitx.uif.symbolpicker.SymbolView;
import com.torvibex.orbitx.uif.tablejoin.tableview.TableViewerOld;
import com.torvibex.orbitx.uif.util.AddPopupMenu;
import com.torvibex.orbitx.uif.util.AddPopupMenuItemStop;
import com.torvibex.orbitx.uif.util.ComponentWindow;
import com.torvibex.orbitx.uif.util.MoveToCoordinatePanel;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.merge.MergeParts;
import com.torvibex.orbitx.uif.util.textfield.NumericJTextField;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.functions.GamepadHandler;
import com.torvibex.orbitx.uif.viewer.functions.HandGestureMoveXY;
import com.torvibex.orbitx.uif.viewer.functions.HandGestureZoom;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurementTriangulation;
import com.torvibex.orbitx.uif.viewer.measure2.RecalculateAttributeFunctions;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;
import com.torvibex.orbitx.uif.viewer.overlay.IntermediateResultsOverlay;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.buffer.PixelBuffer;
import com.torvibex.orbitx.uif.viewport.buffer.StereoBufferUser;
import com.torvibex.orbitx.uif.viewport.buffer.tiled.TiledStereoBuffer;
import com.torvibex.orbitx.uif.viewport.overview.OverviewComponent;
import com.torvibex.orbitx.uif.viewport.standard.SelectFunction;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.mouse.touch.FTouch;
import com.torvibex.tool.mouse.touch.FTouchEvent;
import com.torvibex.tool.mouse.touch.FTouchList;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The data set list, the 2D view, selection and the recalculation tool over data sets written
 * through the drivers of driver.standard (run under a display: xvfb-run).
 */
class UserInterfaceTest {

	@TempDir
	static File directory;

	private static I_OrbitClient client;
	private static I_DataSet dataSet;
	private static DataSetList dataSetList;

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	private static SPath path(CoordinateModel cm, double... xy) {
		SPath path = new SPath(cm);
		path.moveTo(cm.createXY(xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			path.lineTo(cm.createXY(xy[i], xy[i + 1]));
		}
		return path;
	}

	/** An OXF file with one red square (5..15, 2.5..7.5) and its legend, opened in a client with a data set list. */
	@BeforeAll
	static void init() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		Model model = Model.create(new ModelDefinition(1, "Parcels", CoordinateModel.CM_2D, SpatialArea.TYPE, 2));
		SPath square = path(CoordinateModel.CM_2D, 5, 2.5, 15, 2.5, 15, 7.5, 5, 7.5);
		square.close();
		model.addObject(new SpatialInformationObject(1, new SpatialArea(square), null), true);
		PathRenderer renderer = new PathRenderer();
		ModifierSet modifiers = new ModifierSet();
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Outline.Visibility", 0));
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Fill.Visibility", 1));
		modifiers.add(Modifier.createColorModifier(renderer.getParameterManager(), "Fill.Color", Color.RED));
		Legend legend = new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[] { new LegendSetup(1, renderer, modifiers) });
		new MemoryDataSet(new DataSetDescription("parcels"), DataSetPermissions.FULL_EDITING, new Model[] { model }, legend)
			.saveFile(path("parcels.oxf"), true, true);

		client = OrbitClientFactory.create();
		client.open();
		dataSetList = new DataSetList(client, true);
		dataSet = client.openDataSet(path("parcels.oxf"));
	}

	@Test
	void dataSetListShowsAndHidesTheDataSet() throws Exception {
		DataSetItem item = dataSetList.find(dataSet);
		assertNotNull(item);
		assertEquals(1, dataSetList.getVisibleDataSetCount());
		assertEquals(1, dataSetList.createLayerList(null).size());
		item.setVisible(false);
		assertEquals(0, dataSetList.getVisibleDataSetCount());
		assertEquals(0, dataSetList.createLayerList(null).size());
		item.setVisible(true);
		assertEquals(1, dataSetList.createLayerList(null).size());
	}

	/** A buffered 2D view component over the layers of the list, painted into an image. */
	private static ViewportComponent paintView(BufferedImage image) throws Exception {
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		I_Viewport viewport = client.openViewport("view" + System.nanoTime(), view);
		viewport.setLayerList(dataSetList.createLayerList(view));
		ViewportComponent component = new ViewportComponent(viewport, true, true);
		component.setSize(200, 100);
		Graphics2D graphics = image.createGraphics();
		component.paint(graphics);
		graphics.dispose();
		return component;
	}

	@Test
	void viewportComponentRendersTheDataSet() throws Exception {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		paintView(image);
		assertEquals(Color.RED.getRGB(), image.getRGB(100, 50));
		assertNotEquals(Color.RED.getRGB(), image.getRGB(20, 50));
		assertNotEquals(Color.RED.getRGB(), image.getRGB(100, 10));
	}

	@Test
	void objectListSelectsAnObjectOfTheDataSet() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		ObjectList objectList = ObjectList.forView("Selection", component, null, null);
		SelectFunction select = new StandardFunctionGroup(new ViewportFunctionManager(component), dataSetList).getSelectFunction();
		select.addListener(new SelectionManager(new SelectionManager.Context() {
			public com.torvibex.orbitx.uif.annotation.function.AnnotationFunctionGroup getAnnotationFunctionGroup() { return null; }
			public com.torvibex.orbitx.uif.mapping.MappingManager getMappingManager() { return null; }
			public void addNewSelections(SelectionManager manager, com.torvibex.orbitx.uif.selection.ObjectWrapper[] wrappers, boolean toggle, boolean extend) {
				manager.defaultAddNewSelections(wrappers, toggle, extend, false, true);
			}
		}, dataSetList, objectList));
		select.selectAt(20, 50, false, false);
		assertEquals(0, objectList.size());
		select.selectAt(100, 50, false, false);
		assertEquals(1, objectList.size());
		assertEquals(1, objectList.getActiveObject().getObjectId());
		assertEquals(dataSet.getDataSetName(), objectList.getActiveObject().getDataSetName());
		select.selectAt(100, 50, false, true);
		assertNull(objectList.getActiveObject());
	}

	/**
	 * The files library of the side bar: a folder added under Local lists its file, which opens in
	 * the client (through the resource browser's workspace, as in the desktop) once, and opens
	 * again after it was closed, also by double-click after it was opened as a drop opens it.
	 */
	@Test
	void librarySidePanelOpensAFileOfAnAddedFolder() throws Exception {
		File folder = new File(directory, "library");
		folder.mkdirs();
		File file = new File(folder, "parcels.oxf");
		Files.copy(new File(path("parcels.oxf")).toPath(), file.toPath());
		Map<String, ResourceList> lists = new HashMap<>();
		lists.put("LIBRARY_RESOURCE_WORKSPACE", new ResourceList());
		lists.put("LIBRARY_RESOURCE_FAVORITES", new ResourceList());
		lists.put("LIBRARY_RESOURCE_RECENTS", new ResourceList());
		Map<String, ResourceLocationList> locations = new HashMap<>();
		locations.put("LIBRARY_RESOURCE_FILES", new ResourceLocationList());
		locations.put("LIBRARY_RESOURCE_FAVORITES", new ResourceLocationList());
		I_OrbitClient libraryClient = OrbitClientFactory.create();
		libraryClient.open();
		DataSetList libraryList = new DataSetList(libraryClient, true);
		new ResourceBrowser(libraryClient, libraryList, null).getBrowser().addWorkspaceTopic(lists.get("LIBRARY_RESOURCE_WORKSPACE"));
		BrowserSidePanel browser = new BrowserSidePanel("LIBRARY_RESOURCE_FILES", new ResourceBrowserRegistry(lists, locations, new HashMap<>()),
			libraryClient, null, libraryList);
		browser.setupTopic();
		browser.init();
		browser.selectTopicNode();
		ResourceLocationTreeSidePanel tree = browser.getResourceLocationTree();
		tree.addedToLocal(new ResourceLocation("LOCAL", folder.getPath(), folder.getName()));
		int row = tree.getRowCount() - 1;
		assertEquals(folder.getPath(), ((ResourceLocationTreeNode) tree.getPathForRow(row).getLastPathComponent())
			.getResourceLocationNode().getResourceLocation().getLocation());
		tree.setSelectionRow(row);
		browser.getResourceTable().setRowSelectionInterval(0, 0);
		assertTrue(browser.getResourceActions().getAddToWorkspace().isEnabled());
		browser.getResourceActions().getAddToWorkspace().doAction();
		assertNotNull(libraryClient.findDataSet(file.getPath()));
		assertEquals(1, lists.get("LIBRARY_RESOURCE_WORKSPACE").count());

		libraryClient.closeDataSet(file.getPath());
		assertEquals(0, lists.get("LIBRARY_RESOURCE_WORKSPACE").count());
		browser.getResourceTable().clearSelection();
		browser.getResourceTable().setRowSelectionInterval(0, 0);
		assertTrue(browser.getResourceActions().getAddToWorkspace().isEnabled());
		browser.getResourceActions().getAddToWorkspace().doAction();
		assertNotNull(libraryClient.findDataSet(file.getPath()));

		// Opened as a drop opens it, a double-click on it in the library leaves it open; once
		// closed, a double-click opens it again
		libraryClient.closeDataSet(file.getPath());
		libraryClient.openDataSet(file.getPath(), new DataSetLocation("LOCAL", folder.getPath(), folder.getName()), null, null, null);
		ResourceTableSidePanel table = browser.getResourceTable();
		// A double-click below the rows opens nothing
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 500, 2, false, MouseEvent.BUTTON1));
		for (int i = 0; i < 2; i++) {
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
			assertNotNull(libraryClient.findDataSet(file.getPath()));
			libraryClient.closeDataSet(file.getPath());
		}
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1));
		assertNotNull(libraryClient.findDataSet(file.getPath()));
	}

	/** Resource and location lists read back from their stored form take new entries. */
	@Test
	void storedResourceListsTakeNewEntries() throws Exception {
		ResourceList stored = new ResourceList();
		stored.add(new Resource(path("parcels.oxf")));
		ResourceList resources = (ResourceList) DataKeyReader.create(DataKeyWriter.getProperties(stored), null);
		resources.add(new Resource(path("other.oxf")));
		assertEquals(2, resources.count());
		ResourceLocationList storedLocations = new ResourceLocationList();
		storedLocations.add(new ResourceLocation("LOCAL", directory.getPath(), directory.getName()));
		ResourceLocationList locations = (ResourceLocationList) DataKeyReader.create(DataKeyWriter.getProperties(storedLocations), null);
		locations.add(new ResourceLocation("LOCAL", path("library"), "library"));
		assertEquals(2, locations.count());
	}

	/** An expanded location that gains a child before and one after its only child shows all three. */
	@Test
	void refreshedLocationShowsChildrenAddedAroundAnother() {
		I_ResourceLocationNode b = locationNode("B", null);
		CustomNode parent = locationNode("P", new I_ResourceLocationNode[] { b });
		ResourceLocationTreeNode root = new ResourceLocationTreeNode(null, parent);
		DefaultTreeModel model = new DefaultTreeModel(root);
		JTree tree = new JTree(model);
		tree.expandRow(0);
		parent.setChildren(new I_ResourceLocationNode[] { locationNode("A", null), b, locationNode("C", null) });
		root.refresh(model);
		assertEquals(4, tree.getRowCount());
	}

	private static CustomNode locationNode(String name, I_ResourceLocationNode[] children) {
		return new CustomNode(new ResourceLocation("OTHER", name, name), new ResourceList(), null, children);
	}

	/** A data set set visible in the overview (as a drop of its name on the overview does) is shown there. */
	@Test
	void overviewShowsADataSetMadeVisibleInIt() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		OverviewComponent overview = new OverviewComponent(null, new ViewportFunctionManager(component), dataSetList);
		DataSetItem item = dataSetList.find(dataSet);
		item.setVisibleInOverview(true);
		assertTrue(overview.hasDataSet(item));
		item.setVisibleInOverview(false);
		overview.close();
	}

	/** Removing a view that comes before the selected one leaves that view selected. */
	@Test
	void dataSetListContainerKeepsTheSelectedViewWhenAnEarlierOneIsRemoved() throws Exception {
		I_OrbitClient viewsClient = OrbitClientFactory.create();
		viewsClient.open();
		DataSetListContainer container = new DataSetListContainer(new DataSetList(viewsClient, true), true);
		container.setLists(new DataSetListState[] { new DataSetListState("A"), new DataSetListState("B"), new DataSetListState("C") });
		container.setSelectedList("B");
		container.removeList("A");
		assertEquals("B", container.getSelectedList().getName());
	}

	/** In the value list of the create wizard a label may equal another row's value, and a row may be started from its label. */
	@Test
	void valueListTableKeepsTheRowsWhoseLabelsAreEdited() {
		ValueListTableModel values = new ValueListTableModel(new String[] { "Value", "Label" }, new ValueList(null));
		values.addRow("1", "one");
		values.addRow("2", "two");
		values.setValueAt("1", 1, 1);
		values.setValueAt("three", 2, 1);
		assertEquals(Arrays.asList("one", "1", "three"), Arrays.asList(values.getNames()));
	}

	/** Resetting the size of a selected annotation marks its data set changed, so closing it asks to save. */
	@Test
	void resetSizeMarksTheAnnotationDataSetChanged() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		AnnotationFunctionGroup annotations = new AnnotationFunctionGroup(new DataSetEditor(new ViewportFunctionManager(component),
			client, ObjectList.forView("Selection", component, null, null)));
		annotations.newDataSet();
		AnnotationDataSet set = annotations.getCurrentDataSet();
		annotations.setSelectedObject(set.createObject(Lines.TYPE_FREE, new SpatialLine(path(CoordinateModel.CM_2D, 2, 5, 8, 5)),
			annotations.getManager().getViewDefinition()));
		set.setHasChanged(false);
		annotations.getResetSize().resetSelectedSizes();
		assertTrue(set.getHasChanged());
	}

	@Test
	void recalculatesMeasureAttributes() throws Exception {
		AttributeSetDefinition attributes = new AttributeSetDefinition(1, "Attributes");
		attributes.add(new AttributeDefinition("LENGTH", null, AttributeTypes.FLOAT8, null).setExpression("MF_LENGTH_XY"));
		ModelDefinition definition = new ModelDefinition(1, "Lines", CoordinateModel.CM_3D, SpatialLine.TYPE, 1);
		definition.addAttributeSet(attributes);
		Model model = Model.create(definition);
		SPath line = new SPath(CoordinateModel.CM_3D);
		line.moveTo(CoordinateModel.CM_3D.createXYZ(500000, 5700000, 10));
		line.lineTo(CoordinateModel.CM_3D.createXYZ(500030, 5700040, 10));
		model.addObject(SpatialInformationObject.create(1, new SpatialLine(line),
			AttributeSet.create(attributes, 0, new Object[] { 0.0 }, true)), true);
		DataSetDescription description = new DataSetDescription("lines");
		description.setCRS("32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(path("lines.oxf"), true, false);
		// The tool ends with System.exit, so it runs in its own JVM
		Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), RecalculateAttributeFunctions.class.getName(),
			"-automated", "-systempath", directory.getPath(), "-sourceFile", path("lines.oxf"), "-targetFile", path("result.oxf"))
			.redirectErrorStream(true).redirectOutput(new File(directory, "recalculate.log")).start();
		assertEquals(0, process.waitFor());
		SpatialInformationObject result = MemoryDataSet.loadFile(path("result.oxf")).getFirstModel().getObject(0);
		assertEquals(50.0, ((Number) result.getAttributeSetAt(0).getRawObject(0)).doubleValue(), 0.1);
	}

	/** A viewer made after the viewing manager (the GL and stereo viewers) joins its group once it has its component. */
	@Test
	void viewerJoinsItsGroupWithItsComponent() throws Exception {
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setMappingManager(new MappingManager());
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("viewing", new ViewDefinition(200, 100, 0, 3779.5275590551178)), true, true));
		BasicViewerGroup group = new BasicViewerGroup();
		ViewingManager viewingManager = new ViewingManager(desktop, group);
		Viewer viewer = new Viewer(group, new BasicViewerPreferences());
		viewer.setViewerId("mapCanvasGL");
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		assertEquals(1, group.getViewers().length);
		assertTrue(Arrays.asList(viewer.getViewComponent().getComponent().getMouseListeners()).contains(viewingManager));
	}

	/** Before its panel made the cursor check box, the viewing manager gives no cursor position, as with the box cleared. */
	@Test
	void viewingManagerGivesNoCursorPositionBeforeItsPanel() throws Exception {
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setMappingManager(new MappingManager());
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("cursor", new ViewDefinition(200, 100, 0, 3779.5275590551178)), true, true));
		ViewingManager viewingManager = new ViewingManager(desktop, new BasicViewerGroup());
		assertNull(viewingManager.getCursorPosition(new JPanel(), "32631"));
	}

	/** Clearing the measurements of a viewer removes all of its entries of a measured point, also three in a row. */
	@Test
	void pointMeasurementClearsEveryEntryOfAViewer() {
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		PointMeasurement point = new PointMeasurementTriangulation();
		for (int i = 0; i < 3; i++) {
			point.add(new ViewerMeasurement(viewer, null, OPoint3D.create(), null), false);
		}
		point.clear(viewer);
		assertEquals(0, point.size());
	}

	/** A detected line among the intermediate results of a detection, 10 below the view, is drawn across it. */
	@Test
	void intermediateResultsDrawADetectedLine() {
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		view.setCRS("32631");
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		SPath line = new SPath(CoordinateModel.CM_3D);
		line.moveTo(CoordinateModel.CM_3D.createXYZ(0, 5, -10));
		line.lineTo(CoordinateModel.CM_3D.createXYZ(20, 5, -10));
		ArrayList<SpatialInformationObject> objects = new ArrayList<>();
		objects.add(new SpatialInformationObject(1, new SpatialLine(line), null));
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		IntermediateResultsOverlay.draw(graphics, view.getProjection(), "32631", new ArrayList<>(), objects, new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
		graphics.dispose();
		assertEquals(Color.GREEN.getRGB(), image.getRGB(100, 50));
	}

	/** The about panel of a run where no loaded module has a build date (these tests load none). */
	@Test
	void aboutInfoPanelBuildsWithoutABuildDate() {
		new InfoPanel();
	}

	/** A western longitude keeps its whole degrees: -4.75 is -4 degrees 45 minutes, and reads back as -4.75; -0.25 keeps its sign. */
	@Test
	void dmsEditorShowsANegativeAngle() {
		DMSEditor editor = new DMSEditor();
		editor.setDeg(-4.75);
		assertEquals(-4, editor.getDegrees());
		assertEquals(45, editor.getMinutes());
		assertEquals(-4.75, editor.getDeg(), 1e-9);
		editor.setDeg(-0.25);
		assertEquals(-0.25, editor.getDeg(), 1e-9);
	}

	/** A 3D move shifts a point above the origin by the move's height, as it does every other point. */
	@Test
	void moveVectorKeepsTheHeightsOfPointsAboveTheOrigin() {
		Coordinate base = CoordinateModel.CM_3D.createXYZ(0, 0, 0);
		Coordinate top = CoordinateModel.CM_3D.createXYZ(0, 0, 10);
		MoveVector move = new MoveVector(CoordinateModel.CM_3D.createXYZ(0, 0, 0), CoordinateModel.CM_3D.createXYZ(1, 1, 5));
		move.move(base);
		move.move(top);
		assertEquals(5, base.getZ());
		assertEquals(15, top.getZ());
	}

	/** Removing two handles of a closed group of four together would leave two, below an area's three. */
	@Test
	void removingHandlesKeepsThreeInAClosedGroup() {
		Handle[] handles = new Handle[4];
		for (int i = 0; i < handles.length; i++) {
			handles[i] = new Handle("AREA_POINT", new Point2D.Double(i % 2 * 10, i / 2 * 10), true, null, null);
		}
		HandleGroup group = new HandleGroup(handles, true, true, true, null, null);
		RemoveHandleOperation remove = new RemoveHandleOperation(group, (events, points) -> { }, null);
		HandleEvent[] events = new HandleEvent[2];
		for (int i = 0; i < events.length; i++) {
			events[i] = new HandleEvent(null, null, null, group, handles[i], 0, 0, false, false, false);
		}
		assertFalse(remove.pressed(events));
		assertEquals(4, group.getHandles().length);
	}

	/** Stop on the line measure before any vertex measures nothing; Stop at a point after the line is complete leaves it as it is. */
	@Test
	void lineMeasureStops() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		MeasureFunctionGroup group = new MeasureFunctionGroup(new ViewportFunctionManager(component));
		LineMeasureFunction line = group.getLineMeasureFunction();
		double[] length = { -1 };
		line.addMeasureListener((source, l, area, angle) -> length[0] = l);
		group.getManager().setActiveFunction(line);
		line.stop();
		assertEquals(0, length[0]);
		for (int x : new int[] { 20, 120 }) {
			line.mouseReleased(new MouseEvent(component.getComponent(), MouseEvent.MOUSE_RELEASED, 0, 0, x, 50, 1, false, MouseEvent.BUTTON1));
		}
		line.stop();
		assertEquals(10, length[0], 1e-9);
		line.stop(MeasureUtil.determinePoint(group, new Point(180, 50), true));
		assertEquals(10, length[0], 1e-9);
	}

	/** A line width range applied to classes 1 to 3 runs from the minimum width at class 1 to the maximum at class 3. */
	@Test
	void lineWidthRangeRunsFromFirstToLastClass() throws Exception {
		ModelDefinition model = new ModelDefinition(1, "Lines", CoordinateModel.CM_2D, SpatialLine.TYPE, 1);
		AttributeDefinition attribute = new AttributeDefinition("CLASS", null, AttributeTypes.INT4, null);
		ClassificationUse use = new ClassificationUse(false, false, "Path.Line", new String[] { "Outline.Width" });
		for (int i = 0; i < 3; i++) {
			use.addMapping(new ClassificationUseMapping());
		}
		AttributeNode node = new AttributeNode("Attributes", "CLASS", use);
		PathRenderer renderer = new PathRenderer();
		ClassificationUsePanel panel = new ClassificationUsePanel(new ClassificationUsePanel.Context() {
			public LegendEditorManager getManager() { return null; }
			public I_DataSet getDataSet() { return null; }
			public ModelDefinition getModelDefinition() { return model; }
			public AttributeNode getAttributeNode() { return node; }
			public AttributeSetDefinition getAttributeSetDefinition() { return null; }
			public AttributeDefinition getAttributeDefinition() { return attribute; }
			public Renderer getRenderer() { return renderer; }
			public String getFixedParameterGroup() { return "Path.Line"; }
		}, node, false, false);
		LineWidthRangeEditor editor = new LineWidthRangeEditor(panel);
		assertTrue(editor.setInUse(true));
		NumericJTextField[] fields = new NumericJTextField[2];
		collectFields(editor.getComponent(), fields, new int[1]);
		fields[0].setValue(1);
		fields[1].setValue(3);
		editor.applyRequested(1, 3);
		for (int i = 0; i < 3; i++) {
			assertEquals(i + 1.0, (Double) use.getMapping(i).getMinParameters().findValue("Outline.Width", null), 1e-9);
		}
	}

	private static void collectFields(Component component, NumericJTextField[] fields, int[] count) {
		if (component instanceof NumericJTextField) {
			fields[count[0]++] = (NumericJTextField) component;
		} else if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				collectFields(child, fields, count);
			}
		}
	}

	/** A print text block that shows the scale is measured before any page is rendered, and its copy keeps its background. */
	@Test
	void textPrintBlockWithScaleIsMeasuredAndCopied() {
		TextPrintBlock block = new TextPrintBlock(new Font(Font.SANS_SERIF, Font.PLAIN, 10), "Scale 1:" + Paragraph.CODE_SCALE, Color.BLACK);
		block.setBackground(new Background(true, Color.YELLOW, 0.0));
		assertTrue(block.getPreferredSize()[0] > 0);
		PrintBlock copy = block.copy();
		assertEquals(Color.YELLOW, copy.getBackground().getColor());
	}

	/** Rows of 10 in a body 25 high: a row that no longer fits starts the next page, which has room for it. */
	@Test
	void tablePagesHoldOnlyTheRowsThatFit() {
		TablePrintBlock table = new TablePrintBlock(10);
		for (int i = 0; i < 5; i++) {
			table.addEmptyLine();
		}
		table.setAvailableWidth(100);
		table.setAvailableHeight(25);
		assertEquals(3, table.getPageCount());
		assertEquals(20, table.getPageHeight(0));
		assertEquals(20, table.getPageHeight(1));
		assertEquals(10, table.getPageHeight(2));
	}

	/** Blocks of 30 on a page 100 high with margins of 10 at top and bottom: the third one goes to a second page. */
	@Test
	void verticalPagesLeaveTheMarginsFree() {
		VerticalPrintBlock page = new VerticalPrintBlock();
		page.setMultiplePages(true);
		page.setMargins(new Margins(10, 10, 0, 0));
		for (int i = 0; i < 3; i++) {
			VerticalPrintBlock block = new VerticalPrintBlock();
			block.setPreferredSize(100, 30);
			page.add(block);
		}
		page.setAvailableWidth(100);
		page.setAvailableHeight(100);
		assertEquals(2, page.getPageCount());
	}

	/**
	 * Two faces of one surface list their shared edge in opposite directions: a point 1 above the
	 * first face lies 1 from them, and a ray onto that face snaps to the shared edge.
	 */
	@Test
	void viewCursorMeasuresAndSnapsOnTwoFaces() {
		SPath faces = new SPath(CoordinateModel.CM_3D);
		for (double[] ring : new double[][] { { 0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0 }, { 1, 1, 0, 1, 0, 0, 2, 0, 1, 2, 1, 1 } }) {
			faces.moveTo(CoordinateModel.CM_3D.createXYZ(ring[0], ring[1], ring[2]));
			for (int i = 3; i < ring.length; i += 3) {
				faces.lineTo(CoordinateModel.CM_3D.createXYZ(ring[i], ring[i + 1], ring[i + 2]));
			}
			faces.close();
		}
		assertEquals(1, ViewCursor.getGeometryDistance(faces, new OPoint3D(0.2, 0.5, 1, false)), 1e-9);
		assertEquals(new OPoint3D(1, 0.5, 0, false), ViewCursor.getSnappedRidgeOrCorner(faces, OLine3D.fromXYZ(0.5, 0.5, 5, 0.5, 0.5, -5)));
	}

	/** A stick with the default range and dead zone runs from 0 at the dead zone's edge to 1 at full deflection. */
	@Test
	void gamepadAxisRunsFromTheDeadZoneToFullDeflection() {
		GamepadHandler gamepad = new GamepadHandler(null, 0);
		assertEquals(0, gamepad.normalizeAxisValue(GamepadHandler.AXIS_LEFT_VERTICAL, 0.3), 1e-9);
		assertEquals(1, gamepad.normalizeAxisValue(GamepadHandler.AXIS_LEFT_VERTICAL, 1), 1e-9);
		assertEquals(-1, gamepad.normalizeAxisValue(GamepadHandler.AXIS_LEFT_VERTICAL, -1), 1e-9);
	}

	/** Two fingers moving apart start a zoom; two fingers sliding side by side across the line between them do not. */
	@Test
	void handZoomStartsOnAPinchOnly() throws Exception {
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		int[][] moves = { { 100, 0 }, { 0, 100 } };
		for (int m = 0; m < moves.length; m++) {
			HandGestureZoom zoom = new HandGestureZoom(viewer, null);
			int[][] fingers = { { 100, 100, 200, 100 }, { 100 - moves[m][0], 100 + moves[m][1], 200 + moves[m][0], 100 + moves[m][1] } };
			boolean accepted = false;
			for (int[] f : fingers) {
				FTouchList touches = new FTouchList(new FTouch[] { new FTouch(0, f[0], f[1]), new FTouch(1, f[2], f[3]) });
				Thread.sleep(10);
				accepted = zoom.acceptsPress(new FTouchEvent(false, false, false, false, touches, touches));
			}
			assertEquals(m == 0, accepted);
		}
	}

	/** X and Y typed in the view mode of the move-to panel are shown again after the dataset mode, which then is no longer chosen. */
	@Test
	void moveToCoordinatePanelKeepsTypedCoordinates() throws Exception {
		ViewDefinition view = new ViewDefinition(200, 100, 0, 1000);
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		MoveToCoordinatePanel panel = new MoveToCoordinatePanel(null, client.openViewport("move" + System.nanoTime(), view));
		Container modes = (Container) panel.getWindowComponent().getComponent(0);
		JRadioButton viewButton = (JRadioButton) modes.getComponent(0);
		JRadioButton datasetButton = (JRadioButton) modes.getComponent(1);
		panel.setCoordinate(123, 456);
		datasetButton.doClick();
		viewButton.doClick();
		assertEquals(123, panel.getX());
		assertEquals(456, panel.getY());
		assertFalse(datasetButton.isSelected());
	}

	/** A 64-bit integer field keeps a value beyond the 32-bit range. */
	@Test
	void int8FieldKeepsALongValue() {
		NumericJTextField field = new NumericJTextField(0, NumericJTextField.INT8, 12);
		field.setValue(5e9);
		assertEquals(5e9, field.getValue());
	}

	/** A symbol search before a library is opened finds none. */
	@Test
	void symbolSearchWithoutALibraryFindsNothing() {
		assertNull(new SymbolPickerData().findSymbol("square"));
	}

	/** A symbol picker asked for as modal opens as a modal dialog. */
	@Test
	void symbolPickerWindowAskedForAsModalIsModal() {
		JFrame frame = new JFrame();
		assertTrue(((Dialog) new SymbolPickerWindow(frame, true).getWindow().getWindow()).isModal());
		frame.dispose();
	}

	/** A closed component window is taken off the screen. */
	@Test
	void closedComponentWindowIsDisposed() {
		ComponentWindow window = new ComponentWindow(null, "Window", new ComponentWindow.SimpleContent("Window", new JPanel()), false);
		Window shown = window.getWindow();
		shown.setVisible(true);
		window.close();
		assertFalse(shown.isDisplayable());
	}

	/** A table of pie chart slices without attributes, edited through the slice editor over a model with one attribute. */
	private static JTable pieChartSlices(int rows) {
		AttributeSetDefinition attributes = new AttributeSetDefinition(1, "Attributes");
		attributes.add(new AttributeDefinition("NAME", null, AttributeTypes.STRING, null));
		ModelDefinition definition = new ModelDefinition(1, "Parcels", CoordinateModel.CM_2D, SpatialArea.TYPE, 2);
		definition.addAttributeSet(attributes);
		SliceAttributeCellEditor editor = new SliceAttributeCellEditor(null, null);
		editor.setModel(dataSet, definition);
		PiechartRecordsTableModel slices = new PiechartRecordsTableModel(rows, null);
		for (int i = 0; i < rows; i++) {
			slices.addRow();
		}
		JTable table = new JTable(slices);
		table.setDefaultEditor(Object.class, editor);
		return table;
	}

	/** The attribute picked for a pie chart slice is written into its row. */
	@Test
	void pieChartSliceTakesThePickedAttribute() {
		JTable table = pieChartSlices(1);
		table.editCellAt(0, 0);
		((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(1);
		assertEquals("NAME", ((Object[]) ((ItemHolder) table.getValueAt(0, 0)).getObject())[1]);
	}

	/** Ending the edit of a slice without an attribute, without picking one, leaves it without. */
	@Test
	void pieChartSliceEditedWithoutAPickKeepsNoAttribute() {
		JTable table = pieChartSlices(2);
		table.editCellAt(0, 0);
		((JComboBox<?>) table.getEditorComponent()).setSelectedIndex(1);
		table.editCellAt(1, 0);
		table.getCellEditor().stopCellEditing();
		assertNull(table.getValueAt(1, 0));
	}

	/** A classification made without objects shows in a table as an empty one. */
	@Test
	void classificationWithoutObjectsShowsAnEmptyTable() {
		JTable table = new JTable(new AttributeClassification(null, null, null, null, null));
		assertEquals(0, table.getColumnCount());
		assertEquals(0, table.getRowCount());
	}

	/** A disabled symbol view draws its symbol in grey. */
	@Test
	void disabledSymbolViewDrawsItsSymbolInGrey() {
		SymbolView view = new SymbolView(new Symbol() {
			public String getName() { return "square"; }
			public String getType() { return "VECTOR"; }
			public Rectangle2D getBounds() { return new Rectangle2D.Double(-0.5, -0.5, 1, 1); }
			public Shape getCoveredArea(HashMap<String, Object> parameters) { return getBounds(); }
			public void render(ViewGraphics graphics, Color line, Color fill, HashMap<String, Object> parameters) { graphics.setColor(fill); graphics.fillShape(getBounds()); }
			public boolean hasOverlap(Rectangle2D bounds) { return bounds.intersects(getBounds()); }
			public String getProperty(String name) { return null; }
		}, new Dimension(20, 20), Color.RED, Color.RED);
		view.setEnabled(false);
		BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		view.paint(graphics);
		graphics.dispose();
		Color drawn = new Color(image.getRGB(10, 10), true);
		assertEquals(255, drawn.getAlpha());
		assertEquals(drawn.getRed(), drawn.getGreen());
		assertFalse(view.isEnabled());
	}

	/** The table viewer opens its window, with its buttons, and takes listeners, even over a table it cannot read. */
	@Test
	void tableViewerOpensItsWindow() {
		JFrame frame = new JFrame();
		JPanel parent = new JPanel();
		frame.add(parent);
		TableViewerOld viewer = new TableViewerOld(parent, null, true);
		viewer.addActionListener((columns, row) -> { });
		assertTrue(viewer.getComponent().isShowing());
		frame.dispose();
	}

	/** The attribute table of the object inspector stops its cell editing on request. */
	@Test
	void objectInspectorAttributeTableStopsEditing() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		ObjectList list = ObjectList.forView("Selection", component, null, null);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setViewportComponent2D(component);
		desktop.setMappingManager(new MappingManager());
		desktop.setViewportFunctionManager2D(new ViewportFunctionManager(component));
		desktop.setDataSetEditor(new DataSetEditor(desktop.getViewportFunctionManager2D(), client, list));
		UIFApplication application = (UIFApplication) Proxy.newProxyInstance(UIFApplication.class.getClassLoader(),
			new Class<?>[] { UIFApplication.class }, (proxy, method, arguments) -> method.getName().equals("getDesktop") ? desktop : null);
		new ObjectInspector(list, application).getObjectViewer().getAttributeComponent().getAttrComponentModel().stopCellEditing();
	}

	/** A hand move of a viewer that does not move freely ends in full-quality rendering on release. */
	@Test
	void handMoveEndsFastRenderingWhenTheViewerDoesNotMoveFreely() throws Exception {
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		viewer.setFixedPosition();
		viewer.setViewPosition("32631", new OPoint3D(0, 0, 10, false), false);
		Component display = viewer.getViewComponent().getComponent();
		display.setSize(200, 100);
		display.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).createGraphics());
		HandGestureMoveXY move = new HandGestureMoveXY(viewer, null);
		FTouchList touches = new FTouchList(new FTouch[] { new FTouch(0, 100, 50) });
		FTouchEvent event = new FTouchEvent(false, false, false, false, touches, touches);
		move.surfacePressed(event);
		assertTrue(viewer.getViewComponent().isFastRender());
		move.surfaceReleased(event);
		assertFalse(viewer.getViewComponent().isFastRender());
	}

	/** Escape on a viewport whose keyboard manager is its function manager's own turns that manager's pan function on. */
	@Test
	void escapeTurnsOnThePanFunctionOfTheFunctionManager() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		ViewportFunctionManager manager = new ViewportFunctionManager(component);
		StandardFunctionGroup group = new StandardFunctionGroup(manager, dataSetList);
		manager.add(group);
		manager.setActiveFunction(group.getSelectFunction());
		JFrame frame = new JFrame();
		frame.add(component.getComponent());
		manager.getKeyboardManager().eventDispatched(new KeyEvent(component.getComponent(), KeyEvent.KEY_PRESSED, 0, 0,
			KeyEvent.VK_ESCAPE, (char) 27));
		frame.dispose();
		assertTrue(manager.isActiveFunction(group.getPanFunction()));
	}

	/** A tiled stereo view of 1000 by 1000 in tiles of 200 renders each of its 36 tiles once, near the centre first and the rest in the background. */
	@Test
	void tiledStereoBufferRendersEachTileOfTheViewOnce() throws Exception {
		ViewDefinition view = new ViewDefinition(1000, 1000, 0, 3779.5275590551178);
		view.setBoxSystemArea(0, 0, 100, 100, 0.0);
		PixelBuffer buffer = new PixelBuffer(PixelBuffer.INT_ARGB, 1000, 1000);
		List<Rectangle> tiles = Collections.synchronizedList(new ArrayList<>());
		TiledStereoBuffer stereo = new TiledStereoBuffer(new StereoBufferUser() {
			public ViewDefinition getLeftViewDefinition() { return view; }
			public ViewDefinition getRightViewDefinition() { return view; }
			public PixelBuffer getLeftPixelBuffer() { return buffer; }
			public PixelBuffer getRightPixelBuffer() { return buffer; }
			public void renderLeftPart(Rectangle rectangle, Graphics2D g2d, Graphics2DSupport hints, ViewDefinition mapper) { tiles.add(rectangle); }
			public void renderRightPart(Rectangle rectangle, Graphics2D g2d, Graphics2DSupport hints, ViewDefinition mapper) { }
			public void updateStereoView(Rectangle[] left, ViewDefinition[] leftViews, Rectangle[] right, ViewDefinition[] rightViews) { }
		}, 200, 200, 0.2, 1, 1);
		stereo.renderStereoView();
		for (int i = 0; i < 50 && tiles.size() < 36; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		stereo.closeStereoBuffer();
		assertEquals(36, tiles.size());
		assertEquals(36, new HashSet<>(tiles).size());
	}

	/** Two rings on the same square, listed in opposite directions from other corners, that do not merge stay as they were. */
	@Test
	void mergePartsLeavesRingsThatDoNotMergeAsTheyWere() {
		SPath rings = path(CoordinateModel.CM_2D, 0, 0, 0, 10, 10, 10, 10, 0, 0, 0);
		rings.close();
		SPath other = path(CoordinateModel.CM_2D, 10, 0, 10, 10, 0, 10, 0, 0, 10, 0);
		other.close();
		rings.addPart(other.getPart(0));
		String before = Arrays.toString(rings.getPart(0).listCoordinates()) + Arrays.toString(rings.getPart(1).listCoordinates());
		assertFalse(new MergeParts().mergeParts(new SpatialArea(rings)));
		assertEquals(before, Arrays.toString(rings.getPart(0).listCoordinates()) + Arrays.toString(rings.getPart(1).listCoordinates()));
	}

	/** A double-click that stops a fence in a view with a border finishes at the clicked point, through the popup menu and the stop item. */
	@Test
	void doubleClickStopFinishesAtTheClickedPointOfABorderedView() throws Exception {
		ViewportComponent component = paintView(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB));
		// The resize from paintView is handled first, so the view keeps its 200 by 100 size.
		SwingUtilities.invokeAndWait(() -> { });
		component.setBorder(BorderFactory.createEmptyBorder(10, 20, 0, 0));
		ViewportFunctionManager functions = new ViewportFunctionManager(component);
		DataSetEditor editor = new DataSetEditor(functions, client, ObjectList.forView("Selection", component, null, null));
		SelectFunction select = new StandardFunctionGroup(functions, dataSetList).getSelectFunction();
		functions.setActiveFunction(select);
		Point2D.Double[] finished = new Point2D.Double[2];
		new AddPopupMenu(false).open(editor, select, (x, y, z, control, shift) -> finished[0] = new Point2D.Double(x, y));
		new AddPopupMenuItemStop(false).open(editor, select, (x, y, z, control, shift) -> finished[1] = new Point2D.Double(x, y));
		component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, 120, 60, 2, false, MouseEvent.BUTTON1));
		// (120, 60) is (100, 50) in the view inside the border: the middle of the area 0..20 x 0..10
		for (Point2D.Double point : finished) {
			assertEquals(10, point.x, 1e-9);
			assertEquals(5, point.y, 1e-9);
		}
	}
}
