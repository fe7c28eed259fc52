package com.torvibex.orbitx.uif.annotation.function;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPath;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.annotation.Annotations;
import com.torvibex.orbitx.uif.annotation.ScaledTexts;
import com.torvibex.orbitx.uif.annotation.UnscaledTexts;
import com.torvibex.orbitx.uif.util.FloatingTextInput;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Create annotations in system coordinates from mouse and text input.
 *
 */
final class AnnotationInput implements I_ViewportOverlay, 
        FloatingTextInput.Listener, ViewportFunctionManager.FunctionListener, MouseListener, MouseMotionListener {
	
	// ##############################################
    // ###############  Interfaces  #################
    // ##############################################
	
    interface Listener {

        /**
         * Type of annotation to create next.
         */
        public int getNewAnnotationType();

        /**
         * Create points on mouse movement or not?
         */
        public boolean isMouseTracking();

        public boolean getHorizontalOrVerticalMode();

        /**
         * Maximum number of points.
         */
        public int getMaximumPointCount();

        /**
         * Finally create an annotation from user input.
         */
        public void finishedAnnotationInput(AnnotationInput source, int type,
                SpatialObject pathOrPoint, String text);

    }
	
	
	// ##############################################
    // ################  Fields  ####################
    // ##############################################
	
	private AnnotationFunctionContext context;
    /**
     * Mouse input is handled only while this function is the manager's active function.
     */
    private ViewportFunction function;
    private Listener listener;

    /**
     * Set after the mouse listeners, overlay and text input have been registered, so repeated
     * start calls register them only once.
     */
    private boolean started;
    /**
     * Cleared by stop and after a tracked line is released; the mouse handlers and overlay ignore
     * everything while it is false.
     */
    private boolean active;

    private int annotationType;
    /**
     * True from press to release for rectangle, dragged circle and text input; the rectangle and
     * circle previews are drawn only while it is set.
     */
    private boolean pressed;

    /**
     * Ordered, editable point list.
     */
    private ArrayList<Point2D.Double> points;

    /**
     * Created by the first start call and null before it.
     */
    private FloatingTextInput textInput;
    /**
     * Component pixel of the last press. Release measures the drag from it and finishedText places
     * text at it.
     */
    private Point startPoint;
    /**
     * Latest mouse position in component pixels, used for previews and the estimated line length.
     */
    private Point currentPoint;
	
    // ##############################################
    // #########  Constructor / Init / Stop  ########
    // ##############################################
    
	AnnotationInput(AnnotationFunctionContext context, 
			ViewportFunction function, Listener listener) {
		
		this.context = context;
		this.function = function;
		this.listener = listener;
		
		// Registered here so stop runs when another function is activated or this one is being
		// deactivated.
		context.getManager().addListener(this);
		
		points = new ArrayList<Point2D.Double>();
		
		startPoint = new Point();
		currentPoint = new Point();
	}
	
	/**
	 * Start annotation input for all annotation tools.
	 */
	final void start() {
        active = true;
        // Every start begins with an empty point list, dropping any unfinished path.
        points.clear();
        if(!started) {
            I_ViewportComponent viewportComponent = 
            	context.getManager().getViewportComponent();
            
            viewportComponent.getComponent().addMouseListener(this);
            viewportComponent.getComponent().addMouseMotionListener(this);
            viewportComponent.addOverlay(this);
            
            // Create a text input control for text annotations.
            textInput = new FloatingTextInput(this, viewportComponent, 0.5f, 0.5f);
            
            started = true;
        }
    }
	
	/** Stop annotation input for all annotation tools. */
    private void stop() {
        // With active false, all mouse handlers and the overlay ignore input until start is called
        // again.
        active = false;
        if(textInput != null) {
            textInput.finish();
        }
        // Zero matches none of the type branches, so release and previews do nothing until the
        // next press reads a type.
        annotationType = 0;
    }
    
    /**
     * Function needs to be active and selected in manager.
     */
    private boolean isActive() {
        if(!active) {
            return false;
        }
        // Identity check: this object can still be flagged active while another function owns the
        // viewport.
        boolean flag = context.getManager().getActiveFunction() == function;
        if(!flag) {
            // not the active function
            return false;
        }
        return true;
    }
	
	
	// ##############################################
    // ####################  Point  #################
    // ##############################################

    /**
     * Finish and create a spatial object based on the ordered point list.
     *
     * @param isArea Create SpatialArea (or SpatialLine) if true.
     */
    private void finishPath(boolean isArea) {
        int pointCount = points.size();
        SPath spath = null;
        // Fewer than two points create nothing; the list is still cleared and the listener is not
        // called.
        if(pointCount >= 2) {
            spath = new SPath(Annotations.COORDINATE_MODEL);
            for(int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
                Point2D.Double p = points.get(pointIndex);
                Coordinate coordinate = Annotations.COORDINATE_MODEL.createXY(p.x, p.y);
                if(pointIndex == 0) {
                    spath.moveTo(coordinate);
                } else {
                    spath.lineTo(coordinate);
                }
            }
        }
        // Cleared before the listener runs, so a listener that starts new input sees an empty
        // list.
        points.clear();
        if(spath != null) {
            if(isArea) {
                // Closing joins the last point back to the first; a line keeps both ends open.
                spath.close();
            }
            SpatialPath path = isArea ? new SpatialArea(spath) : new SpatialLine(spath);
            listener.finishedAnnotationInput(this, annotationType, path, null);
        }
    }

    /**
     * Add a new system coordinate. Adding the last point again removes it instead.
     *
     * @param system In system coordinates.
     */
    private void addPoint(Point2D.Double system) {
        if(points.size() > 0) {
            Point2D.Double last = points.get(points.size() - 1);
            // An exactly equal coordinate removes the last point instead of adding a duplicate, so
            // pressing on the last point again undoes it.
            if(system.x == last.x && system.y == last.y) {
                // same point again: remove the last point
                points.remove(points.size() - 1);
                context.getManager().getViewportComponent().getComponent().repaint();
                return;
            }
        }
        points.add(system);
        context.getManager().getViewportComponent().getComponent().repaint();
    }
	
    // ##############################################
    // ############  Mouse / Finish  ################
    // ##############################################
    
	/**
     * Start annotation input on mouse pressed.
     *
     * @param pixel 
     * @param isFinishPath Finish the current path or area after adding the point.
     */
    private void handlePress(Point pixel, boolean isFinishPath) {
        if(!isActive()) {
            return;
        }

        // Stored for every type, including those that finish on press.
        startPoint.x = pixel.x;
        startPoint.y = pixel.y;

        // The type is read on press and kept until stop, so release and previews use the type that
        // was valid when the button went down.
        annotationType = listener.getNewAnnotationType();

        if(annotationType == 302) {
            pressed = true; // only a flag here, rectangle will be created by release
        } else if(annotationType == 303) {
            /* Circle input.
             * 1. Create system point from input pixel (center).
             * 2. Create a second point using the fixed radius value (if defined).
             * 3. Create circle from system point and second point (SPath created in SystemUnits).
             * 4. Create a SpatialArea from the path. */
        	
            double fixedRadiusValue = context.getFixedCircleRadius();
            // With a positive fixed radius the circle is complete on press, and release returns
            // early for this type.
            if(fixedRadiusValue > 0) {
                Point2D.Double anchor = context.getManager().getTransformManager().toSystem(pixel.getX(), pixel.getY());
                if(anchor == null) {
                    return;
                }
                OPoint2D p1 = new OPoint2D(anchor.getX(), anchor.getY(), false);
                // The first border point lies one radius to the right of the center. Example:
                // center (100, 50) and radius 10 give (110, 50).
                OPoint2D p2 = new OPoint2D(anchor.getX() + fixedRadiusValue, anchor.getY(), false);
                // Opposite border point p1 + (p1 - p2); with the example above it is (90, 50).
                OPoint2D pn = p1.add(p1.subtract(p2));
                SPath circle = new SPath(Annotations.COORDINATE_MODEL);
                circle.moveTo(p2.getCoordinate());
                circle.arcTo(pn.getCoordinate(), p2.getCoordinate());
                circle.close();
                SpatialArea area = new SpatialArea(circle);
                listener.finishedAnnotationInput(this, annotationType, area, null);
            } else {
                pressed = true; // only a flag here, circle will be created by release
            }
        } else if(annotationType == 301) {
            Point2D.Double anchor = context.getManager().getTransformManager().toSystem(
            		pixel.getX(), pixel.getY());
            addPoint(anchor);
            int maxPointCount = listener.getMaximumPointCount();
            // A maximum of zero or less means no limit. Reaching the limit finishes the path as if
            // finishInput had been called.
            if(maxPointCount > 0 && points.size() >= maxPointCount) {
                isFinishPath = true;
            }
            if(isFinishPath) {
                active = true; // set active again to finish
                finishPath(true);
            }
        } else if(annotationType == 201) {
            if(listener.isMouseTracking()) {
                /* Initialize drawing on mouse pressed.
                 * 1. Clear any points.
                 * 2. Add the current point.
                 * 3. Points will be added on mouse movement. */
                // started drawing now, clear any points
                points.clear();
                Point2D.Double anchor = context.getManager().getTransformManager().toSystem(
                		pixel.getX(), pixel.getY());
                addPoint(anchor);
            } else {
                /* Previous and current point known. May constrain. Add point.
                 * 1. Create system coordinate from component pixel point.
                 * 2. Use constrain function to get horizontal or vertical line along
                 *      the line between the last points.
                 * 3. Add point to list (the same point as the last one removes it).
                 * 4. Finish the line automatically if the maximum amount of points
                 *      has been added. */
                Point2D.Double anchor = context
                		.getManager().getTransformManager().toSystem(pixel.getX(), pixel.getY());
                Point2D.Double last = null;
                if(points.size() > 0) {
                    last = points.get(points.size() - 1);
                }
                if(context.getHorizontalOrVerticalMode()) {
                    // Changes anchor in place, so the stored point already lies on the axis;
                    // without a previous point it stays unchanged.
                    constrainToAxis(last, anchor);
                }
                addPoint(anchor);
                int maxPointCount = listener.getMaximumPointCount();
                if(maxPointCount > 0 && points.size() >= maxPointCount) {
                    isFinishPath = true;
                }
                if(isFinishPath) {
                    active = true; // set active again to finish
                    finishPath(false); // line is not a closed area
                }
            }
        } else if(annotationType == 202 ||
                annotationType == 203) {
            Point2D.Double anchor = context.getManager().getTransformManager().toSystem(
            		pixel.getX(), pixel.getY());
            addPoint(anchor);
            int maxPointCount = listener.getMaximumPointCount();
            if(maxPointCount > 0 && points.size() >= maxPointCount) {
                isFinishPath = true;
            }
            if(isFinishPath) {
                active = true; // set active again to finish
                finishPath(false); // not a closed area
            }
        } else if(annotationType == 101 ||
                annotationType == 102) {

            // create annotation
            Point2D.Double system = context.getManager().getTransformManager().toSystem(
            		pixel.getX(), pixel.getY());
            CoordinateModel cs = Annotations.COORDINATE_MODEL;
            SpatialPoint point = SpatialPoint.create(cs, cs.createXY(system.x, system.y));
            listener.finishedAnnotationInput(this, annotationType, point, null);
            
        } else if(ScaledTexts.hasType(annotationType) || UnscaledTexts.hasType(annotationType)) {
            // The annotation is created later in finishedText at startPoint, not here.
            pressed = true; // only a flag here, text will be created by finishedText
            // show text input display now
            textInput.start(new Point(pixel.x, pixel.y));
        }
    }
    
    @Override
    public final void mousePressed(MouseEvent event) {
        // Only presses that include the left button start or extend input.
        boolean isLeft = (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        
        if(!isLeft) {
            return; // only left mouse button
        }
        // Passing false means the path is finished only by the point limit or by finishInput.
        handlePress(new Point(event.getX(), event.getY()), false);
    }
	
    @Override
    public final void mouseReleased(MouseEvent event) {
        if(!isActive()) {
            return;
        }
        // Cleared before the button check, so releasing any button ends the rectangle or circle
        // preview.
        pressed = false;

        boolean isLeft = (event.getModifiers() & InputEvent.BUTTON1_MASK) != 0;
        if(!isLeft) {
            return; // only left mouse button
        }

        if(annotationType == 302) {
            int movedPixelX = Math.abs(event.getX() - startPoint.x);
            int movedPixelY = Math.abs(event.getY() - startPoint.y);

            // Drags of at most 10 pixels on both axes are ignored. Example: moving (10, 10)
            // creates nothing, while (11, 0) creates an object.
            if(movedPixelX <= 10 && movedPixelY <= 10) {
                return; // dont create degenerate objects
            }

            // Each pixel corner is converted separately, so the area follows the rectangle seen on
            // screen rather than the system axes.
            Point2D.Double corner1 = context.getManager()
            		.getTransformManager().toSystem(startPoint.x, startPoint.y);
            Point2D.Double corner2 = context.getManager()
            		.getTransformManager().toSystem(event.getX(), startPoint.y);
            Point2D.Double corner3 = context.getManager()
            		.getTransformManager().toSystem(event.getX(), event.getY());
            Point2D.Double corner4 = context.getManager()
            		.getTransformManager().toSystem(startPoint.x, event.getY());

            // A null conversion for any corner cancels the rectangle without notifying the
            // listener.
            if(corner1 == null) {
                return;
            }
            if(corner2 == null) {
                return;
            }
            if(corner3 == null) {
                return;
            }
            if(corner4 == null) {
                return;
            }

            SPath spath = new SPath(Annotations.COORDINATE_MODEL);
            // Corners are visited around the rectangle, so the closed path has no crossing edges.
            spath.moveTo(Annotations.COORDINATE_MODEL.createXY(corner1.x, corner1.y));
            spath.lineTo(Annotations.COORDINATE_MODEL.createXY(corner2.x, corner2.y));
            spath.lineTo(Annotations.COORDINATE_MODEL.createXY(corner3.x, corner3.y));
            spath.lineTo(Annotations.COORDINATE_MODEL.createXY(corner4.x, corner4.y));
            spath.close();

            SpatialArea area = new SpatialArea(spath);

            listener.finishedAnnotationInput(this, annotationType, area, null);
        } else if(annotationType == 303) {
            /*
             * Create circle from center to mouse position.
             *
             * 1. Check if a fixed circle radius is defined.
             * 2. Convert pixel coordinates of center and border to system points.
             * 3. Create the opposite point.
             * 4. Create circle SPath.
             */
            double fixedRadiusValue = context.getFixedCircleRadius();
            if(fixedRadiusValue > 0) {
                return; // Circle created in handlePress() with fixed radius
            }

            int movedPixelX = Math.abs(event.getX() - startPoint.x);
            int movedPixelY = Math.abs(event.getY() - startPoint.y);

            if(movedPixelX <= 10 && movedPixelY <= 10) {
                return; // dont create degenerate objects
            }

            // The center is the press position and the border is the release position, so the
            // radius is the drag distance.
            Point2D.Double center = context.getManager().getTransformManager().toSystem(
            		startPoint.x, startPoint.y);

            if(center == null) {
                return;
            }
            Point2D.Double border = context.getManager().getTransformManager().toSystem(
            		event.getX(), event.getY());
            if(border == null) {
                return;
            }
            OPoint2D p1 = new OPoint2D(center.getX(), center.getY(), false);
            OPoint2D p2 = new OPoint2D(border.getX(), border.getY(), false);
            OPoint2D pn = p1.add(p1.subtract(p2));
            SPath circle = new SPath(Annotations.COORDINATE_MODEL);
            circle.moveTo(p2.getCoordinate());
            circle.arcTo(pn.getCoordinate(), p2.getCoordinate());
            circle.close();
            SpatialArea area = new SpatialArea(circle);
            listener.finishedAnnotationInput(this, annotationType, area, null);
            
        } else if(annotationType == 201 && 
        		listener.isMouseTracking()) {
        	
            // A tracked line needs at least two points; a plain click creates nothing. Afterwards
            // input stays inactive until start is called again.
            if(points.size() >= 2) {
                finishPath(false); // line is not a closed area
            }
            active = false;
        }
    }
    
    @Override
    public final void mouseClicked(MouseEvent event) {
    	
    }
	
    @Override
    public final void mouseEntered(MouseEvent event) {

    }
    
    @Override
    public final void mouseExited(MouseEvent event) {

    }
	
    /** Repaint on drag events. */
    @Override
    public final void mouseDragged(MouseEvent event) {
        if(!isActive()) {
            return;
        }
        currentPoint.x = event.getX();
        currentPoint.y = event.getY();

        // Only tracked lines collect points while dragging; the other types just repaint their
        // preview.
        if(listener.isMouseTracking() && annotationType == 201 &&
                points.size() > 0) {
            Point2D.Double lastSystemPoint = points.get(points.size() - 1);
            Point2D.Double lastComponentPoint = context.getManager().getTransformManager()
            		.toComponent(lastSystemPoint);
            // The squared distance is compared with 16, meaning more than 4 pixels. Example: a
            // move of (3, 3) gives 18 and adds a point, while (2, 3) gives 13 and does not.
            Point2D.Double movedComponentPoint = new Point2D.Double(
            		event.getX(), event.getY());
            // Move by more than 4 pixels before adding a new point
            if(movedComponentPoint.distanceSq(lastComponentPoint) > 16) {
                Point2D.Double system = context.getManager().getTransformManager()
                		.toSystem(movedComponentPoint);
                // Added directly rather than through addPoint, so dragging back onto the last
                // point never removes it.
                points.add(system);
            }
        }
        context.getManager().getViewportComponent().getComponent().repaint();
    }
	
    /** Repaint on mouse movements for lines and areas. */
    @Override
    public final void mouseMoved(MouseEvent event) {
        if(!isActive()) {
            return;
        }

        currentPoint.x = event.getX();
        currentPoint.y = event.getY();

        boolean repaint = false;

        // These types draw a segment to the mouse position, so the preview must follow every move.
        if(annotationType == 201) {
            repaint = true;
        }

        if(annotationType == 203) {
            repaint = true;
        }

        if(annotationType == 202) {
            repaint = true;
        }

        if(annotationType == 301) {
            // area
            repaint = true;
        }

        if(repaint) {
            context.getManager().getViewportComponent().getComponent().repaint();
        }
    }

    /**
     * Callback from FloatingTextInput. Create annotation if text
     * is not empty. StartPoint is position were text should be created.
     *
     * @param text
     */
    @Override
    public final void finishedText(String text) {
        // Null or empty text cancels without creating an annotation.
        if(text == null || text.length() == 0) {
            return; // cancel
        }

        // create immutable startPoint.
        Point startPoint = new Point(this.startPoint.x, this.startPoint.y);

        // convert component point to system point
        Point2D.Double system = context.getManager().getTransformManager().toSystem(
        		startPoint.x, startPoint.y);

        // A null conversion cancels the text annotation.
        if(system == null) {
            return; // cancel
        }
        CoordinateModel cs = Annotations.COORDINATE_MODEL;
        SpatialPoint point = SpatialPoint.create(cs, cs.createXY(system.x, system.y));
        // create annotation
        listener.finishedAnnotationInput(this, annotationType, point, text);
    }

    final boolean canFinish() {
        // Requires active input with at least one collected point.
        if(!active) {
            return false;
        }
        if(points.size() == 0) {
            return false;
        }
        final int type = listener.getNewAnnotationType();
        if(!(type == 301 || type == 201 ||
                type == 202 || annotationType == 203)) {
            return false;
        }
        return true;
    }

    /**
     * Finish user input manually.
     *
     * @param pixel
     */
    public final void finishInput(Point pixel) {
        // Runs a normal press with finishing forced, so the point at pixel is added first. If
        // pixel maps to the last point, that point is removed before the path is finished.
        handlePress(pixel, true);
    }
	
    
    // ##############################################
    // #####################  Etc.  #################
    // ##############################################
    
    private static void constrainToAxis(Point2D.Double p1, Point2D.Double p2) {
        // Without a previous point there is no axis to align to.
        if(p1 == null) {
            return;
        }
        // The axis with the larger change wins; a tie snaps vertically. Example: from (0, 0) to
        // (5, 3) gives (5, 0), and to (3, 3) gives (0, 3).
        boolean horizontal = Math.abs(p2.y - p1.y) < Math.abs(p2.x - p1.x);
        if(horizontal) {
            p2.y = p1.y;
        } else {
            p2.x = p1.x;
        }
    }

    /**
     * Draw polygon preview/path during input, including a line segment
     * from the last point to the current mouse position.
     *
     * @param add Currently unused.
     */
    private void drawPreview(Graphics2D g, ViewDefinition dataSet, boolean add) {
        // Points are in system coordinates, so the system-to-render transform is applied for
        // drawing and the previous transform is put back at the end.
        AffineTransform previousTransform = g.getTransform();
        g.transform(dataSet.getWorkSet().getSystemToRenderTransform());
        // Stroke width is 2 pixels converted to system units, so the line keeps the same screen
        // width at any zoom.
        double maxError = context.getManager().getTransformManager().toSystemSize(2.0);
        g.setStroke(new BasicStroke((float) maxError));
        g.setColor(Color.green);

        // Align lines and draw
        for(int index = 0; index < points.size() - 1; index++) {
            Point2D.Double p1 = points.get(index);
            Point2D.Double p2 = points.get(index + 1);
            Line2D.Double line = new Line2D.Double(p1, p2);
            g.draw(line);
        }
        // The mouse pixel is mapped into system coordinates for the segment from the last point to
        // the mouse.
        Point2D.Double p1 = new Point2D.Double(currentPoint.x, currentPoint.y);
        dataSet.getWorkSet().getRenderToSystemTransform().transform(p1, p1);
        // Requires at least one point; both callers check this.
        Point2D.Double p2 = points.get(points.size() - 1);
        // Show line from previous point to mouse with constrain
        if(context.getHorizontalOrVerticalMode()) {
            // Only the preview segment is snapped. p1 is a fresh object, so the stored points are
            // not changed.
            constrainToAxis(p2, p1);
        }
        Line2D.Double line = new Line2D.Double(p2, p1);
        g.draw(line);
        g.setTransform(previousTransform);
    }
    
    
    // ##############################################
    // #############  I_ViewportOverlay  ############
    // ##############################################
    
    /**
     * Render input preview.
     *
     * @param g
     * @param viewDefinition
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g,
            ViewDefinition viewDefinition, TreeMap viewportContext) {
    	
        // Exceptions are caught and reported so they do not propagate out of overlay rendering.
        try {
            if(!active) {
                return;
            }
            if(annotationType == 302) {
                if(!pressed) {
                    return;
                }

                int minx = Math.min(startPoint.x, currentPoint.x);
                int miny = Math.min(startPoint.y, currentPoint.y);
                int maxx = Math.max(startPoint.x, currentPoint.x);
                int maxy = Math.max(startPoint.y, currentPoint.y);

                g.setColor(Color.green);
                g.setStroke(new BasicStroke(2));
                g.drawRect(minx, miny, maxx - minx, maxy - miny);
            } else if(annotationType == 303) {
                if(!pressed) {
                    return;
                }

                double fixedRadiusValue = context.getFixedCircleRadius();
                if(fixedRadiusValue != 0) {
                    return;
                }
                // Drawn directly in component pixels, unlike the path previews that are drawn in
                // system coordinates.
                OPoint2D centerPoint = new OPoint2D(startPoint.x, startPoint.y, false);
                OPoint2D borderPoint = new OPoint2D(currentPoint.x, currentPoint.y, false);

                double radius = borderPoint.getDistance(centerPoint);
                double diameter = 2 * radius;

                g.setColor(Color.green);
                g.setStroke(new BasicStroke((2)));
                
                // A 0 to 360 degree arc in the bounding square draws the full circle around the
                // press point.
                Arc2D.Double arc = new Arc2D.Double((centerPoint.getX() - radius),
                        (centerPoint.getY() - radius), diameter, diameter,
                        0.0, 360.0, Arc2D.OPEN);
                g.draw(arc);
            } else if(annotationType == 201) {
                if(points.size() > 0) {
                    drawPreview(g, viewDefinition, true);
                }
            } else if(annotationType == 202 ||
                    annotationType == 203 ||
                    annotationType == 301) {
                if(points.size() > 0) {
                    drawPreview(g, viewDefinition, true);
                }
            }
        } catch(Exception e) {
            Message.printError("AnnotationInput", e, "Error while rendering annotion input");
        }
    }

    /**
     * Stop input when another function has been activated.
     *
     * @param manager
     * @throws Exception
     */
    @Override
    public final void activatedFunction(ViewportFunctionManager manager) throws Exception {
        // Only activation of a different function stops input. Reactivating this function keeps
        // its points and state.
        if(manager.getActiveFunction() != function) {
            stop();
        }
    }
    
    @Override
    public final void deactivatingFunction(ViewportFunctionManager manager) throws Exception {
        stop();
    }
    
    @Override
    public final void triggeringFunction(ViewportFunctionManager manager) throws Exception {
        // ignore
    }
    
    public final double getLineLength(boolean estimate) {
        double length = 0;
        // Sum of segment lengths in system units; fewer than two points give 0.
        for(int index = 0, n = points.size() - 1; index < n; index++) {
            Point2D p1 = points.get(index);
            Point2D p2 = points.get(index + 1);
            length += p2.distance(p1);
        }
        // With estimate, the distance from the last point to the current mouse position is added.
        if(estimate) {
            if(points.size() > 0) {
                Point2D p1 = points.get(points.size() - 1);
                Point2D p2 = context.getManager().getTransformManager().toSystem(
                		currentPoint.x, currentPoint.y);
                length += p2.distance(p1);
            }
        }

        return length;
    }
}
