/*
 * Drives a data set editor's edit function group with synthetic mouse events and direct calls,
 * checking each edit on an in-memory data set and then undoing it. All tests share one static
 * setup built once in init: a client, a memory data set with three models, a viewport component
 * and an editor wired to a selection list. Each test performs one edit, asserts the changed
 * coordinates or object count, then calls UIManager.undo and checks the original state is back.
 * Later tests rely on this, because they reuse the line's starting coordinates.
 */
package com.torvibex.orbitx.interactive.edit.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.edit.function.point.AddPointFunction;
import com.torvibex.orbitx.interactive.edit.function.point.RemovePartFunction;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.dataseteditor.UIManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFrame;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The edit group of a data set editor on a memory data set, driven by mouse events on a 2D view
 * of 200x100 pixels over (0,0)-(20,10), 10 pixels a unit (run under a display: xvfb-run).
 */
class EditFunctionGroupTest {

	@TempDir
	static File directory;

	/**
	 * Set once in init and shared by every test.
	 */
	private static I_DataSet dataSet;
	private static ObjectList selection;
	private static Component view;
	private static EditFunctionGroup group;

	/**
	 * A point model, the recordable one, a line model with line 1 (2,5)-(8,5)-(8,2), and a point
	 * model with point 1 at (1,1) and (3,1).
	 */
	@BeforeAll
	static void init() throws Exception {
		// Runs before any model or client is made, with the system path inside the temporary
		// directory.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		Model points = Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0));
		Model lines = Model.create(new ModelDefinition(2, "Lines", CoordinateModel.CM_2D, SpatialLine.TYPE, 1));
		SPath line = new SPath(CoordinateModel.CM_2D);
		line.moveTo(CoordinateModel.CM_2D.createXY(2, 5));
		line.lineTo(CoordinateModel.CM_2D.createXY(8, 5));
		line.lineTo(CoordinateModel.CM_2D.createXY(8, 2));
		lines.addObject(new SpatialInformationObject(1, new SpatialLine(line), null), true);
		Model multiPoints = Model.create(new ModelDefinition(3, "MultiPoints", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0));
		// One point object holding two coordinates, which removePart later splits.
		multiPoints.addObject(new SpatialInformationObject(1, new SpatialPoint(CoordinateModel.CM_2D, new Coordinate[] {
			CoordinateModel.CM_2D.createXY(1, 1), CoordinateModel.CM_2D.createXY(3, 1) }), null), true);
		DataSetDescription description = new DataSetDescription("edit");
		Model[] models = new Model[] { points, lines, multiPoints };
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		// Full editing permissions let the edit functions change the models.
		dataSet = client.addDataSet(client.getLocalDataSetServer(), new MemoryDataSet(description,
			DataSetPermissions.FULL_EDITING, models, LegendFactory.createDefaultModelsLegend(description, models)));

		DataSetList dataSetList = new DataSetList(client, true);
		ViewDefinition definition = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		// Maps the 200x100 pixel view onto (0,0)-(20,10), so pixel x/10 gives x and 10 minus pixel
		// y/10 gives y.
		definition.setBoxSystemArea(0, 0, 20, 10, 0.0);
		I_Viewport viewport = client.openViewport("edit", definition);
		viewport.setLayerList(dataSetList.createLayerList(definition));
		ViewportComponent component = new ViewportComponent(viewport, true, true);
		component.setSize(200, 100);
		view = component.getComponent();
		selection = ObjectList.forView("Selection", component, null, null);
		ViewportFunctionManager manager = new ViewportFunctionManager(component);
		DataSetEditor editor = new DataSetEditor(manager, client, selection);
		editor.getUIManager().setParentWindow(new JFrame(), (JComponent) view);
		editor.getUIManager().setDataSetList(dataSetList);
		group = new EditFunctionGroup(editor);
		manager.add(group);
		// The tests expect new objects in the first model, so the Points model must be the
		// recordable one.
		dataSetList.setRecordable(dataSetList.find(dataSet).findModelItem(1));
	}

	/**
	 * Dispatches straight to the view with button 1 held and a click count of 1. Coordinates are
	 * pixels with y pointing down, so (150,50) lands at (15,5).
	 */
	private static void mouse(int id, int x, int y) {
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
			false, MouseEvent.BUTTON1));
	}

	/**
	 * Index into the models in the order passed in init: 0 points, 1 lines, 2 multi-points.
	 */
	private static Model model(int index) throws Exception {
		return dataSet.getModels()[index];
	}

	private static void selectLine() throws Exception {
		Model lines = model(1);
		selection.replace(new ObjectWrapper(dataSet, lines.getDefinition(), lines.getObject(0)));
	}

	@Test
	void newObjectAddsAPointThatUndoRemoves() throws Exception {
		group.getNewObject().getStartAction().doAction();
		// Pixel (150,50) maps to (15,5), giving the asserted coordinates.
		mouse(MouseEvent.MOUSE_PRESSED, 150, 50);
		assertEquals(1, model(0).getObjectCount());
		Coordinate point = model(0).getObject(0).getSpatialObject().listCoordinates()[0];
		assertEquals(15.0, point.getX(), 1e-6);
		assertEquals(5.0, point.getY(), 1e-6);

		UIManager.undo(group.getUndo());
		assertEquals(0, model(0).getObjectCount());
	}

	@Test
	void movePointMovesAVertexThatUndoPutsBack() throws Exception {
		selectLine();
		group.getMovePoint().getStartAction().doAction();
		// Pressing at (80,50) hits the line's second vertex at (8,5). Dragging 20 pixels up moves
		// it to y 10-3=7.
		mouse(MouseEvent.MOUSE_PRESSED, 80, 50);
		mouse(MouseEvent.MOUSE_DRAGGED, 80, 30);
		mouse(MouseEvent.MOUSE_RELEASED, 80, 30);
		Coordinate vertex = model(1).getObject(0).getSpatialObject().listCoordinates()[1];
		assertEquals(8.0, vertex.getX(), 1e-6);
		assertEquals(7.0, vertex.getY(), 1e-6);

		UIManager.undo(group.getUndo());
		assertEquals(5.0, model(1).getObject(0).getSpatialObject().listCoordinates()[1].getY(), 1e-6);
	}

	@Test
	void deleteRemovesTheSelectedLineThatUndoRestores() throws Exception {
		selectLine();
		group.getDelete().getStartAction().doAction();
		assertEquals(0, model(1).getObjectCount());

		UIManager.undo(group.getUndo());
		assertEquals(1, model(1).getObjectCount());
	}

	@Test
	void fitInStartsAgainAtSourcePoint1AfterTheSelectionChanges() throws Exception {
		selectLine();
		group.getFitInFunction().getStartAction().doAction();
		// Picks source point 1 before the selection is cleared and replaced. The four clicks below
		// only give the asserted move if the function has gone back to expecting source point 1.
		mouse(MouseEvent.MOUSE_PRESSED, 20, 50);
		selection.clear();
		selectLine();
		// source (2,5) to target (12,5), source (8,5) to target (18,5): the line moves 10 to the right
		for (int[] click : new int[][] { { 20, 50 }, { 120, 50 }, { 80, 50 }, { 180, 50 } })
			mouse(MouseEvent.MOUSE_PRESSED, click[0], click[1]);
		// The first vertex moves from x 2 to 2+10=12.
		assertEquals(12.0, model(1).getObject(0).getSpatialObject().listCoordinates()[0].getX(), 1e-6);

		UIManager.undo(group.getUndo());
		assertEquals(2.0, model(1).getObject(0).getSpatialObject().listCoordinates()[0].getX(), 1e-6);
	}

	@Test
	void addPointInsertsTheCoordinateIntoTheGivenSegment() throws Exception {
		selectLine();
		// With arguments 0 and 1, the new coordinate (5,8) lands at index 1, between (2,5) and
		// (8,5). The line then has four coordinates, and (8,2) shifts to index 3.
		AddPointFunction.addPoint(group, selection.getActiveObject(), 0, 1, CoordinateModel.CM_2D.createXY(5, 8));
		Coordinate[] coordinates = model(1).getObject(0).getSpatialObject().listCoordinates();
		assertEquals(4, coordinates.length);
		assertEquals(5.0, coordinates[1].getX(), 1e-6);
		assertEquals(8.0, coordinates[1].getY(), 1e-6);
		assertEquals(2.0, coordinates[3].getY(), 1e-6);

		UIManager.undo(group.getUndo());
		assertEquals(3, model(1).getObject(0).getSpatialObject().listCoordinates().length);
	}

	@Test
	void removePartTakesACoordinateOffAPointThatUndoPutsBack() throws Exception {
		Model multiPoints = model(2);
		ObjectWrapper wrapper = new ObjectWrapper(dataSet, multiPoints.getDefinition(), multiPoints.getObject(0));
		selection.replace(wrapper);
		// Removing index 0 takes off (1,1), leaving only (3,1).
		new RemovePartFunction(group).removePart(wrapper.getHolder(), 0);
		Coordinate[] left = model(2).getObject(0).getSpatialObject().listCoordinates();
		assertEquals(1, left.length);
		assertEquals(3.0, left[0].getX(), 1e-6);

		UIManager.undo(group.getUndo());
		assertEquals(2, model(2).getObject(0).getSpatialObject().listCoordinates().length);
	}
}
