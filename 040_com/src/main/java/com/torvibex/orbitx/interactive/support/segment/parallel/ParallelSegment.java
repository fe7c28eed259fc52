package com.torvibex.orbitx.interactive.support.segment.parallel;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.support.object.parallel.I_ParallelCalculator;
import com.torvibex.orbitx.interactive.support.object.parallel.ParallelCalculator;
import com.torvibex.orbitx.interactive.support.segment.LineSegment;
import com.torvibex.orbitx.interactive.support.snap.SnapToPointList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * This class is used to digitize a line parallel to an existing path.  A parallel path is computed from
 * the two first clicked points.
 */
public final class ParallelSegment implements I_ViewportOverlay, I_ParallelCalculator, MouseMotionListener {


	/**
	 * The phases of the digitizing.
	 */
	public static final int NOT_SELECTED_OBJECT = 0; 
	/**
	 * The phases run 1, 2, 3 and back to 1. Phase 3 is entered only when the calculator works by
	 * point. A first click that hits nothing drops to NOT_SELECTED_OBJECT.
	 */
	public static final int DIGITIZE_POINT1 = 1;		
	public static final int DIGITIZE_POINT2 = 2;
	public static final int DIGITIZE_PARALLEL_POINT = 3;

	/**
	 * The first clicked point.
	 */
	private Object[] point1;

	/**
	 * The second clicked point.
	 */
	private Object[] point2;
	private int phase;

	private ViewportFunction viewport;

	/**
	 * The path of the parallel segment.
	 */
	private SPath parallelPath;
	
	/**
	 * To know if the parallel is calculated  by digitizing a point or setting manually it
	 */
	private ParallelCalculator calculator;
	
	private I_ParallelSegment parallelHandler;

	private SnapToPointList snapList;


	/**
	 * This constructor is used to instantiate a parallel segment.
	 * @param viewport The viewport function.
	 * @param parallelHandler The handler computing the parallel.
	 * @param snapList The snap point list.
	 */
	public ParallelSegment(ViewportFunction viewport, I_ParallelSegment parallelHandler, SnapToPointList snapList) {

		this.viewport = viewport;
		this.parallelHandler = parallelHandler;
		this.snapList = snapList;
	}

	/**
	 * This must be called before the second click, because mouseClicked and
	 * calculateParallelSegment use the calculator without a null check.
	 */
	public final void setParallelCalculator(ParallelCalculator parallelCalculator){
		this.calculator = parallelCalculator;
	}
	/**
	 * Sets the action of the user in the construction editor.
	 * @param type The type of action that we want.
	 */
	public final void setPhaseParallel(int type) {

		phase = type;
	}

	public final boolean isNotSelectedObject() {

		boolean check = false;

		if (phase == NOT_SELECTED_OBJECT) {

			check = true;
		}

		return check; 
	}

	public final void mouseClicked(MouseEvent evt, Object[] obj) {
		
		// Clicks count only while this viewport holds the active modifier, and only with the left
		// button.
		if (!viewport.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewport)){
			return;
		}
		
		if ((evt.getModifiers() & MouseEvent.BUTTON1_MASK ) == 0) {

			return;
		}
		
		if (phase == DIGITIZE_POINT1) {

			// Each clicked array holds the ObjectWrapper at index 0, the Coordinate at 1, the part
			// index at 2 and the segment index at 3, as the casts read them.
			point1 = obj;
			if (point1 != null) {

				phase = DIGITIZE_POINT2;
			}
			else phase = NOT_SELECTED_OBJECT;

		} else if (phase == DIGITIZE_POINT2) {

			point2 = obj;
			// In distance mode the parallel is computed at once, and 0, 0 is passed because no
			// third click is taken.
			if (point2 != null && calculator.isCalculatedByDistance()) {
				
				calculateParallelSegment(0, 0);

				point1 = null;
				point2 = null;
				phase = DIGITIZE_POINT1;
			}
			else if (point2 != null){
				// In point mode a third click supplies the screen position handed to the
				// calculator.
				phase = DIGITIZE_PARALLEL_POINT;
			}
			else {

				// A second click that hits nothing discards both points and restarts at the first
				// point.
				point1 = null;
				point2 = null;
				phase = DIGITIZE_POINT1;
			}
		} else if (calculator.isCalculatedByPoint()) {
			
			// Any click outside phases 1 and 2 reaches here, including in NOT_SELECTED_OBJECT, and
			// passes its screen position to the calculator.
			calculateParallelSegment(evt.getX(),evt.getY());
			
			Component comp = viewport.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent();
			// This undoes the crosshair that mouseMoved sets during DIGITIZE_PARALLEL_POINT.
			comp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			
			point1 = null;
			point2 = null;
			phase = DIGITIZE_POINT1;
		}
		
		// Repainting lets renderViewportOverlay show or clear the crosses for point1 and point2.
		Component comp = viewport.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent();
		comp.repaint();
	}

	/**
	 * @see MouseMotionListener#mouseDragged(MouseEvent)
	 * @param evt The mouse event.
	 */
	@Override
	public final void mouseDragged(MouseEvent evt) {}


	/**
	 * @see MouseMotionListener#mouseMoved(MouseEvent)
	 * @param evt The mouse event.
	 */
	@Override
	public final void mouseMoved(MouseEvent evt) {

		if (!viewport.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewport)){
			return;
		}
		
		if (phase == DIGITIZE_PARALLEL_POINT){
			Component comp = viewport.getGroup().getDataSetEditor().getUIManager().getViewportComponent().getComponent();
			comp.setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
		}
	}

	private void calculateParallelSegment(int x, int y){

		try {

			ObjectWrapper ow = (ObjectWrapper)point1[0];
			SpatialInformationObject object = ow.getObject();
			SpatialInformationObject object2 = ((ObjectWrapper)point2[0]).getObject();
			int partIndex1 = ((Integer)point1[2]).intValue();
			int partIndex2 = ((Integer)point2[2]).intValue();

			// Both clicks must hit the same object instance and the same part. Otherwise only a
			// warning is printed and parallelPath keeps its previous value.
			if (object == object2 && partIndex1 == partIndex2) {

				Coordinate c1 = (Coordinate) point1[1];
				int 	segIndex1 = ((Integer)point1[3]).intValue();
				Coordinate c2 = (Coordinate) point2[1];
				int		segIndex2 = ((Integer)point2[3]).intValue();	

				SpatialObject gm = object.getSpatialObject();
				try {

					LineSegment lSeg = new LineSegment();

					parallelPath = lSeg.get(gm, c1, c2, partIndex1, segIndex1, segIndex2);

					// The calculator runs only when a path was built. parallelPath stays in the
					// field for getDistanceParallel and calculateParallelLocal.
					if(parallelPath!=null)
						calculator.calculate(x,y);
				}
				catch(Exception e) {

					// Errors are logged and not rethrown, and the caller still resets the points
					// and phase.
					Message.printError("ParallelSegment", e, "Can't calculate parallel");
					return;
				}
			}
			else {

				Message.print("ParallelSegment", "Warning : The points must be on the same part !!!!");
				return;
			}
		} catch(NumberFormatException e) {

			MessageDialog.showWarningDialog(null, Settings.getLanguage("interactive.constructioneditor.warning.wrong.distance", "Wrong Distance"), "Warning");
		}
	}
	
	@Override
	public final double getDistanceParallel(OPoint2D point) {
		return parallelHandler.getDistanceParallel(parallelPath, point);
	}

	@Override
	public final void calculateParallelLocal(double dist) {
		// point1 must still be set here, because mouseClicked clears it as soon as
		// calculateParallelSegment returns.
		ObjectWrapper ow = (ObjectWrapper)point1[0];
		parallelHandler.calculateParallelLocal(ow, parallelPath, dist);
	}
	
	/**
	 * Draws a cross on the screen.
	 * 
	 * @param def the view definition.
	 * @param x the x coordinate for the center of the cross.
	 * @param y the y coordinate for the center of the cross.
	 * @param g2 the graphic context.
	 */
	private void drawCross(ViewDefinition def, double x, double y, Graphics2D g2) {

		Point2D.Double point;
		BasicStroke bs = new BasicStroke(0.01f);


		SPath p = new SPath(CoordinateModel.CM_2D);
		double dpi = def.getRenderResolution();
		double x1=0;
		double y1 = 0;

		double factor = dpi / 600.0;
		// The size is added directly to component coordinates. For example, dpi 300 and scale
		// 0.001 give 0.5 * 1000 / 1000 = 0.5.
		double size = factor * (1.0 / def.getScale() / 1000.0);

		// Limits the size of the cross
		if(2*size >=15){
			// Any size of 7.5 or more is replaced by 4.5, so a large cross shrinks instead of
			// stopping at 7.5.
			size = 4.5;
		}

		// The model coordinates are converted to component coordinates before the arms of the
		// cross are added.
		point = this.viewport.getGroup().getDataSetEditor().getTransformManager().toComponent(x, y);
		x1 = point.getX();
		y1 = point.getY();   


		Coord2dDouble p1 = new Coord2dDouble(x1-size, y1);
		Coord2dDouble p2 = new Coord2dDouble(x1+size, y1);
		p.moveTo(p1);
		p.lineTo(p2);
		p1 = new Coord2dDouble(x1,y1-size);
		p2 = new Coord2dDouble(x1,y1+size);

		p.moveTo(p1);
		p.lineTo(p2);

		g2.setColor(Color.green);
		g2.setStroke(bs);
		g2.draw(p);
	}

	/**
	 * @see I_ViewportOverlay#renderViewportOverlay(Graphics2D, ViewDefinition,TreeMap)
	 * @param g2 The graphic context.
	 * @param def The definition of the viewport.
	 * @param tm The map of rendering to be done.
	 */
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition def, TreeMap tm) 
	{
		if (!viewport.getGroup().getDataSetEditor().getUIManager().hasActiveModifier(viewport)){
			return;
		}
		
		if (point1 != null) {

			Coordinate coord = (Coordinate)point1[1];
			drawCross(def, coord.getX(), coord.getY(), g2); 
		}

		if (point2 != null) {

			Coordinate coord = (Coordinate)point2[1];
			drawCross(def, coord.getX(), coord.getY(), g2); 
		}
	}

}
