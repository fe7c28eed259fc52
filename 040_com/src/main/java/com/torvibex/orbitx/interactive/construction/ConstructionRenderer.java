/*
 * Draws a construction dataset as a viewport overlay and finds construction objects that fall
 * under a search rectangle. The constructor builds a layer list holding one dataset layer, and
 * setSelectedObjects later puts a selection layer at its front, filled from the function group's
 * selected points, line and circle. On each overlay pass, renderViewportOverlay clips every
 * construction line to the view's work-set bounds and then renders the dataset through that layer
 * list. findObjects uses the same layer list with a 2D copy of the viewport's view and asks each
 * model's legend setup for overlap.
 */
package com.torvibex.orbitx.interactive.construction;

import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.DataSetLayer;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.core.render.layer.SelectionLayer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.construction.util.ConstructionLineUtil;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public final class ConstructionRenderer implements I_ViewportOverlay {

	/**
	 * Construction function group
	 */
	private ConstructionFunctionGroup functionGroup;

	/**
	 * Selection layer
	 */
	private SelectionLayer selectionLayer;

	/**
	 * Layer list
	 */
	private LayerList layerList;

	/**
	 * Creates a construction renderer
	 * @param functionGroup Function group
	 */
	public ConstructionRenderer(ConstructionFunctionGroup functionGroup) {
		// functionGroup must be assigned before createLayerList runs, because that method reads
		// the dataset from it.
		this.functionGroup = functionGroup;
		createLayerList();
	}

	/**
	 * Updates the selected objects
	 */
	public final void setSelectedObjects() {

		// Creates the selection layer

		if (selectionLayer == null) {
			// The selection layer is created once, on the first call, so repeated calls only
			// refresh its contents.
			selectionLayer = new SelectionLayer();
			// Index 0 places the selection layer ahead of the dataset layer that the constructor
			// added.
			layerList.addAt(0, selectionLayer);
		}

		// Populates the selected geometries array

		List referenceList = new ArrayList(2);

		// A null points list is skipped, so the array can still hold just the selected line and
		// circle.
		List points = functionGroup.getSelectedPoints();
		if (points != null)
			referenceList.addAll(points);

		ObjectReference line = functionGroup.getSelectedLine();
		if (line != null)
			referenceList.add(line);

		ObjectReference circle = functionGroup.getSelectedCircle();
		if (circle != null)
			referenceList.add(circle);

		// With nothing selected this yields a zero-length array, which is still passed on to the
		// layer.
		ObjectReference[] refArray = (ObjectReference[]) referenceList.toArray(new ObjectReference[0]);
		selectionLayer.setSelectedObjects(functionGroup.getDataSet().getDataSetName(), refArray);
	}

	/**
	 * Creates the layer list
	 */
	private void createLayerList() {
			// A unit is created here only to read the dataset name that the single dataset layer
			// is keyed on.
			DataSetUnit unit = functionGroup.getDataSet().createDataSetUnit();
			layerList = new LayerList();			
			layerList.add(new DataSetLayer(unit.getDataSetName()));
	}

	public final void renderViewportOverlay(Graphics2D g,ViewDefinition view, TreeMap parameters) {

		// Checks if the constructions are visible ; exit if not

		if (!functionGroup.isConstructionsVisible())
			return;

		//We check if it is a static overlay
		Boolean ref = (Boolean) parameters.get("StaticOverlay");
		// An absent parameter is null and is treated as a non-static pass; only an explicit TRUE
		// skips drawing.
		if((ref!=null)&&(ref))
			return;

		// Exceptions from any step below are reported through Message.printError instead of
		// reaching the caller.
		try {

			// Update enabled functions

			functionGroup.setEnabledFunctions();

			// Update the selection color

			if (selectionLayer != null)
				selectionLayer.setSelectionColor(functionGroup.getPreferences().getHighlightColor());

			// Exit if the view doesn't have a size

			if (!view.hasSystemArea())
				return;

			// Exits if no objects are in the dataset

			ConstructionDataSet lDataSet = functionGroup.getDataSet();
			// Enabled functions and the selection colour have already been updated at this point,
			// even when nothing is drawn.
			if (!lDataSet.hasObjects())
				return;

			// Creates the dataset unit

			DataSetUnit unit = lDataSet.createDataSetUnit();

			//Clips the construction lines to the view
			for (int k = 0; k < functionGroup.getDataSet().getSizeLines(); k++) {
				// Each line object in the dataset gets its geometry replaced by the clipped
				// segment, so the stored geometry is rewritten on every pass.
				ConstructionRenderer.clipLineToView(view,functionGroup.getDataSet().getLine(k));
			}

			// Sets up the graphics

			AffineTransform at = g.getTransform();
			// The view must take the current device transform before the render manager is built
			// from it; the copy saved just above is restored afterwards.
			view.setDeviceTransform(g.getTransform());
			RenderManager rm = RenderManager.createForView(view);

			// Renders the constructions

			rm.render(unit, layerList, new ViewGraphics(g));

			g.setTransform(at);
			return;
		} catch (Exception ex) {

			Message.printError("ConstructionRenderer", ex, "Error while rendering the construction dataset");
		}
	}

	/**
	 * Collects objects whose geometries overlap the search rectangle
	 * @param rm Render manager
	 * @param model Model
	 * @param legendSetup Legend setup
	 * @param searchRect Search rectangle
	 * @param references References
	 */
	private static void collectOverlappingObjects(
			RenderManager rm,
			Model model,
			LegendSetup legendSetup,
			SpatialBounds searchRect,
			ArrayList<ObjectReference> references) {

		// The legend setup is prepared against this render manager before any overlap test.
		legendSetup.prepareForRendering(rm);
		// The single-model unit uses the same dataset name as the references built below.
		DataSetUnit unit = new DataSetUnit("ConstructionDataSet", new Model[] {model}, null);
		int count = model.getObjectCount();

		for (int i=0;i<count;i++) {

			SpatialInformationObject object = model.getObject(i);

			try {

				// A failure on one object is logged and the loop moves on, so the other objects
				// are still tested.
				if (legendSetup.hasRenderOverlap(rm, unit, model.getDefinition(), object, null, searchRect))
					references.add(new ObjectReference("ConstructionDataSet", model.getId(), object.getObjectId()));

			} catch (Exception ex) {

				Message.printError("ConstructionRenderer", ex, "Error while checking overlap");
			}
		}
	}

	/**
	 * Finds the objects whose geometries overlap the search rectangle
	 * @param searchRect Search rectangle
	 * @return Found objects
	 */
	public final ObjectReference[] findObjects(SpatialBounds searchRect) {

		// Creates the dataset unit and the render manager

		DataSetUnit unit = functionGroup.getDataSet().createDataSetUnit();

		ViewDefinition definition = functionGroup.getDataSetEditor().getUIManager().getViewport().getViewDefinition();
		// Hit testing runs against a 2D copy of the viewport's current view definition.
		ViewDefinition view = definition.toView2D();
		RenderManager rm = RenderManager.createForLayerList(unit, layerList, view, null);

		ArrayList references = new ArrayList();

		// Reads the legend

		Legend legend = functionGroup.getDataSet().getLegend();

		// Browses the models

		DataSetUnit lDataSetUnit = functionGroup.getDataSet().createDataSetUnit();
		// The models come from a second unit, separate from the one given to the render manager.
		Model[] models = lDataSetUnit.getModels();

		for (int m=0;m<models.length;m++) {

			Model model = models[m];

			// Collects the objects overlapping the search rectangle

			ConstructionRenderer.collectOverlappingObjects(
					rm,
					model,
					legend.getForModel(model.getId()),
					searchRect,
					references);
		}

		// Returns an empty array when no object overlaps.
		return (ObjectReference[]) references.toArray(new ObjectReference[0]);
	}

	/**
	 * Clip a line to the window size
	 * @param view ViewDefinition
	 * @param spatialObject SpatialInformationObject
	 */
	private static void clipLineToView(ViewDefinition view, SpatialInformationObject spatialObject) {
		
		ConstructionLineUtil func = new ConstructionLineUtil();
		// The work set's spatial bounds give the four corners of the clipping rectangle.
		SpatialBounds sb = view.getWorkSet().getSpatialBounds();
		OPoint2D leftUp = new OPoint2D(sb.getMinX(), sb.getMaxY(), false);
		OPoint2D leftBottom = new OPoint2D(sb.getMinX(), sb.getMinY(), false);
		OPoint2D rightBottom = new OPoint2D(sb.getMaxX(), sb.getMinY(), false);
		OPoint2D rightUp = new OPoint2D(sb.getMaxX(), sb.getMaxY(), false);
		// c holds the first point in c[0], c[1] and the second point in c[2], c[3].
		double c[] = func.getCoordinatesLine(spatialObject);
		OPoint2D p_1 = new OPoint2D(c[0],c[1],false);
		OPoint2D p_2 = new OPoint2D(c[2],c[3],false);

		try {
			OLine2D line = new OLine2D(p_1,p_2,false);
			//Left
			OLine2D left = new OLine2D(leftUp,leftBottom,false);
			// A null result from any of these four edge tests counts as no crossing on that edge.
			OPoint2D inter_left = left.getIntersectionPoint(line);
			//Up
			OLine2D up = new OLine2D(leftUp,rightUp,false);
			OPoint2D inter_up = up.getIntersectionPoint(line);
			//Right
			OLine2D right = new OLine2D(rightUp, rightBottom,false);
			OPoint2D inter_right = right.getIntersectionPoint(line);
			//Bottom
			OLine2D bottom = new OLine2D(leftBottom, rightBottom,false);
			OPoint2D inter_bottom = bottom.getIntersectionPoint(line);

			// When the left crossing exists and the line runs left to right, or the right crossing
			// exists and it runs right to left, p_1 becomes that side crossing and p_2 the top,
			// bottom or right crossing, in that order of preference.
			if(((inter_left!=null)&&(c[0]<=c[2]))||((inter_right!=null)&&(c[0]>=c[2]))){
				p_1 = (inter_left!=null ? inter_left : inter_right);
				p_2 = (inter_up!=null ? inter_up : (inter_bottom!=null ? inter_bottom : (inter_right!=null?inter_right:null)));
			}else if(((inter_left!=null)&&(c[0]>=c[2]))||((inter_right!=null)&&(c[0]<=c[2]))){
				// The mirrored case puts the side crossing in p_2 and picks p_1 from the top,
				// bottom or left crossing.
				p_2 = (inter_right!=null ? inter_right : inter_left);
				p_1 = (inter_up!=null ? inter_up : (inter_bottom!=null ? inter_bottom : (inter_left!=null?inter_left:null)));
			}
			// When both the top and bottom crossings exist, they replace whatever the side tests
			// picked.
			if((inter_up!=null)&&(inter_bottom!=null)){
				if(((inter_up.getX()<=inter_bottom.getX())&&(c[0]<=c[2]))||((inter_up.getX()>=inter_bottom.getX())&&(c[0]>=c[2]))){
					p_1 = inter_up;
					p_2 = inter_bottom;
				}else if(((inter_up.getX()<=inter_bottom.getX())&&(c[0]>=c[2]))||((inter_up.getX()>=inter_bottom.getX())&&(c[0]<=c[2]))){
					p_1 = inter_bottom;
					p_2 = inter_up;
				}
			}
			// Endpoints are finally ordered by x, so p_1 is always the leftmost. For example, with
			// bounds 0..10 on both axes and only left and right crossings at (0,5) and (10,5) for
			// a line from (-5,5) to (15,5), the result is (0,5) to (10,5). If no crossing is
			// found, the original endpoints are kept.
			if(p_1.getX()>p_2.getX()){
				OPoint2D p3 = p_1;
				p_1 = p_2;
				p_2 = p3;
			}
			// The segment is rebuilt as a two-point path in the construction coordinate model.
			SPath path = new SPath(Constructions.COORDINATE_MODEL);
			path.moveTo(Constructions.COORDINATE_MODEL.createXY(p_1.getX(), p_1.getY()));
			path.lineTo(Constructions.COORDINATE_MODEL.createXY(p_2.getX(), p_2.getY()));
			((SpatialPath)spatialObject.getSpatialObject()).setPath(path);
			spatialObject.setSpatialObject(new SpatialLine(path));
		} catch (Exception e) {
			// Any exception here is logged, and this line keeps its previous geometry for the
			// pass.
			Message.printError("ConstructionRenderer", e, "Can't make construction line !!!!");
		}
	}

	
}
