/*
 * Draws a construction aid over a 2D viewport while a shape is edited: axes and a label at the
 * system origin, a faint grid, the dashed extent of the current shape with dimension lines from
 * the origin to each of its sides, the cursor position in system units, a direction arrow and
 * anchor-point dots. The constructor registers the overlay with the viewport, and the viewport
 * calls renderViewportOverlay to paint it. Nothing is painted until setDrawOnMapcanvas(true),
 * which also attaches the mouse listeners. Mouse moves store the cursor point and request a new
 * render, so the position label follows the pointer. The bounds, direction line and anchor points
 * are fetched from the control panel on every paint, and each one is converted from system to
 * render coordinates through the view's transform.
 */
package com.torvibex.app.ext.shapecreator.overlay;

import com.torvibex.app.ext.shapecreator.control.ControlPanel;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

public final class ShapeMap2DOverlay implements I_ViewportOverlay, MouseListener, MouseMotionListener {
    /**
     * One-unit stroke with equal five-unit dashes and gaps, used for the shape's bounding
     * rectangle.
     */
    private static final BasicStroke dashedStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[]{5f}, 0f);
    /**
     * Colour of the direction line and its filled arrowhead.
     */
    public static final Color COLOR_DIRECTION = new Color(   0, 155,   0 );
    /**
     * Fill colour of the anchor-point dots.
     */
    public static final Color COLOR_ANCHORPOINT = new Color(0, 0, 155);
    
    /**
     * Every call to the viewport, and every lookup of the shape bounds, direction line and anchor
     * points, goes through this object at paint time.
     */
    private ControlPanel controlPanel;
    /**
     * Gates painting, and decides whether the mouse listeners are attached; it is false from
     * construction until setDrawOnMapcanvas(true).
     */
    private boolean drawOnMapcanvas;
    /**
     * Last cursor position in component pixels, set by mouseMoved; while it is null the position
     * label is not drawn.
     */
    private Point lastMousePoint;

    public ShapeMap2DOverlay(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        this.drawOnMapcanvas = false;

        // From here on the viewport calls renderViewportOverlay, which returns at once while
        // drawOnMapcanvas is false.
        this.controlPanel.getViewportComponent2D().addOverlay(this);
    }

    /**
     * Switches the overlay on or off; mouse events reach this object only while it is on, because
     * the listeners are attached and detached together with the flag.
     */
    public final void setDrawOnMapcanvas(boolean drawOnMapcanvas)
    {
	this.drawOnMapcanvas = drawOnMapcanvas;
	if(this.drawOnMapcanvas)
	{
	    // Motion events feed lastMousePoint, and button releases refresh the new-object button in
	    // the shape panel.
	    controlPanel.getViewportComponent2D().getComponent().addMouseMotionListener(this);
	    controlPanel.getViewportComponent2D().getComponent().addMouseListener(this);
	}
	else
	{
	    // lastMousePoint is not cleared here, so a later enable shows the old cursor position
	    // until the pointer moves again.
	    controlPanel.getViewportComponent2D().getComponent().removeMouseMotionListener(this);
	    controlPanel.getViewportComponent2D().getComponent().removeMouseListener(this);
	}
    }

    /**
     * Draws 100 faint lines on each side of the given render-space origin in both directions, one
     * scale step apart, each reaching 100 scale steps either way. With a scale of 2, for example,
     * the first vertical pair sits at x±2 and the last at x±200, each running from y-200 to y+200,
     * so the grid fills a 400 by 400 square around the origin.
     */
    private static void drawGrid(ViewDefinition view, double x, double y, Graphics2D g2) {
        // draw the grid
        g2.setStroke( new BasicStroke(0.5f) );
        // At 20 percent opacity the grid is fainter than the axes (40 percent) and the dimension
        // lines (80 percent).
        g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f) );
        g2.setColor( Color.BLACK );

        // The offset uses i+1, so no grid line passes through the origin itself; the axes drawn by
        // the caller sit there.
        for( int i=0 ; i<100 ; i++ ) {

            // offset of the grid lines from the origin and their half length
            double right = (i+1) * view.getWorkSet().getSystemToRenderScale();
            // left equals right and down equals up, so the grid is symmetric about the origin.
            double left  = right;
            double up  = 100 * view.getWorkSet().getSystemToRenderScale();
            double down  = up;

            // draw right vertical line
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  x+right, y-down ) );
                p.lineTo( new Coord2dDouble(  x+right, y+up ) );
                g2.draw( p );
            }
            // draw left vertical line
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  x-left, y-down ) );
                p.lineTo( new Coord2dDouble(  x-left, y+up ) );
                g2.draw( p );
            }
            // draw up horizontal line
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                // Horizontal lines use down and up as their x extent, which gives the same
                // 100-step half length as the vertical lines.
                p.moveTo( new Coord2dDouble(  x-down , y+right ) );
                p.lineTo( new Coord2dDouble(  x+up, y+right ) );
                g2.draw( p );
            }
            // draw down horizontal line
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  x-down , y-left ) );
                p.lineTo( new Coord2dDouble(  x+up, y-left ) );
                g2.draw( p );
            }
        }
    }

    /**
     * Maps a system coordinate into render space through the view's current affine transform and
     * returns a new point, so callers can convert several corners one after another.
     */
    private static Point2D.Double toRenderPoint(ViewDefinition view, double x, double y) {
        Point2D.Double point = new Point2D.Double(x,y);
        AffineTransform _systemToRender = view.getWorkSet().getSystemToRenderTransform();
	Point2D.Double out_render = new Point2D.Double();
	_systemToRender.transform(point, out_render);
        return out_render;
    }

    /**
     * The int casts truncate toward zero, so a point at 10.9 is drawn at 10 and one at -0.5 at 0.
     */
    private static void drawSegment(Point2D.Double start, Point2D.Double end, Graphics2D g2) {
        int startx = (int)start.getX();
        int starty = (int)start.getY();
        int endx = (int)end.getX();
        int endy = (int)end.getY();

        g2.drawLine(startx,starty,endx,endy);
    }

    /**
     * Draws a straight line from start to end. For type 1 to 4 it then adds a 4-pixel chevron with
     * its tip on each end, plus the text label with "m" appended; any other type draws only the
     * bare line. The caller passes type 1 for the minX side, 2 for the minY side, 3 for the maxX
     * side and 4 for the maxY side, and each type sets its own arrow directions and label offset.
     */
    private static void drawDimensionLine(Point2D.Double start, Point2D.Double end, Graphics2D g2, String dimension, int type) {
        int startx = (int)start.getX();
        int starty = (int)start.getY();
        int endx = (int)end.getX();
        int endy = (int)end.getY();

        g2.drawLine(startx,starty,endx,endy);

        // Type 1: the tip at start has arms toward +x and the tip at end has arms toward -x; the
        // label starts 37 pixels toward -x from start and 2 toward -y from the line.
        if(type==1) {
            // Draw arrow
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  startx+4, starty-4 ) );
                p.lineTo( new Coord2dDouble(  startx, starty ) );
                p.lineTo( new Coord2dDouble(  startx+4, starty+4 ) );
                g2.draw( p );
            }

            // Draw arrow
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  endx-4, endy+4 ) );
                p.lineTo( new Coord2dDouble(  endx, endy ) );
                p.lineTo( new Coord2dDouble(  endx-4, endy-4 ) );
                g2.draw( p );
            }

            // Draw dimension
            g2.drawString(dimension+"m", startx-37,endy-2 );
        }
        else if(type==2) {
            // Draw arrow
            {
                // Type 2 is vertical: the arms at start point toward -y and those at end toward
                // +y; the label sits 2 pixels right of the line and 12 toward +y from start.
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  startx+4, starty-4 ) );
                p.lineTo( new Coord2dDouble(  startx, starty ) );
                p.lineTo( new Coord2dDouble(  startx-4, starty-4 ) );
                g2.draw( p );
            }

            // Draw arrow
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  endx+4, endy+4 ) );
                p.lineTo( new Coord2dDouble(  endx, endy ) );
                p.lineTo( new Coord2dDouble(  endx-4, endy+4 ) );
                g2.draw( p );
            }

            // Draw dimension
            g2.drawString(dimension+"m", endx+2,starty+12 );
        }
        else if(type==3) {
            // Draw arrow
            {
                // Type 3 mirrors type 1: the chevron at end has arms toward +x and the one at
                // start has arms toward -x; the label starts 4 pixels right of start.
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  endx+4, endy-4 ) );
                p.lineTo( new Coord2dDouble(  endx, endy ) );
                p.lineTo( new Coord2dDouble(  endx+4, endy+4 ) );
                g2.draw( p );
            }

            // Draw arrow
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  startx-4, starty+4 ) );
                p.lineTo( new Coord2dDouble(  startx, starty ) );
                p.lineTo( new Coord2dDouble(  startx-4, starty-4 ) );
                g2.draw( p );
            }

            // Draw dimension
            g2.drawString(dimension+"m", startx+4,endy-2 );
        }
        else if(type==4) {
            // Draw arrow
            {
                // Type 4 mirrors type 2: the arms at end point toward -y and those at start toward
                // +y; the label sits 2 pixels right of the line and 4 toward -y from start.
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  endx+4, endy-4 ) );
                p.lineTo( new Coord2dDouble(  endx, endy ) );
                p.lineTo( new Coord2dDouble(  endx-4, endy-4 ) );
                g2.draw( p );
            }

            // Draw arrow
            {
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  startx+4, starty+4 ) );
                p.lineTo( new Coord2dDouble(  startx, starty ) );
                p.lineTo( new Coord2dDouble(  startx-4, starty+4 ) );
                g2.draw( p );
            }

            // Draw dimension
            g2.drawString(dimension+"m", endx+2,starty-4 );
        }

    }

    /**
     * Fills a 10-pixel circle centred on each anchor point in render space. The loop returns at
     * the first entry whose spatial object is not a SpatialPoint, so no later entry is drawn, even
     * one that is a point. Any exception is logged here and does not reach the caller.
     */
    private static void drawAnchorpoints(ViewDefinition view, Graphics2D g2, SpatialInformationObject[] anchorpoints) {
        try
        {
            // A null or empty array draws nothing, and returning before the style is set leaves
            // the Graphics2D untouched.
            if( (anchorpoints==null) || (anchorpoints.length==0) )
            {
                return;
            }

            // draw anchorpoints
            g2.setStroke( new BasicStroke(1f) );
            g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );
            g2.setColor( COLOR_ANCHORPOINT );

            for(int i=0 ; i<anchorpoints.length ; i++) {

                SpatialInformationObject anchorpoint = anchorpoints[i];

                // Only the first coordinate of each point is used; its system x and y go through
                // toRenderPoint.
                if(anchorpoint.getSpatialObject() instanceof SpatialPoint) {
                    // draw SpatialPoint
                    SpatialPoint spatialPoint = (SpatialPoint)anchorpoint.getSpatialObject();

                    Coordinate co = spatialPoint.getCoordinate(0);
                    Point2D.Double _anchor = toRenderPoint(view, co.getX(), co.getY());

                    // Subtracting 5 from the truncated centre sets the top-left corner of the 10
                    // by 10 oval so that the oval's centre lands on the anchor.
                    g2.fillOval((int)_anchor.getX()-5, (int)_anchor.getY()-5, 10,10);
                }
                else return;
            }
        }
        catch(Exception e) {
            Message.printError("ShapeMap2DOverlay", e, "Error while draw anchorpoints");
        }
    }

    /**
     * Paints the overlay in a fixed order: axes and origin label, grid, shape bounds, dimension
     * lines, cursor position, direction arrow, anchor points; each element is painted over the
     * ones before it. Every element after the grid has its own try/catch, so a failure in one is
     * logged and the rest are still painted. The finally block restores the composite, rendering
     * hints and colour that the caller had.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g2, ViewDefinition view, TreeMap<String,Object> params)
    {
        // Views without a system area are skipped before any graphics state is saved or changed.
        if( ! view.hasSystemArea() )
        {
            return;
        }

	// While disabled the overlay stays registered but paints nothing.
	if( this.drawOnMapcanvas == false )
	{
	    return;
	}

        // save variables
        Composite _oldComposite = g2.getComposite();
        // These are saved before the try, so the finally block can restore them even if drawing
        // throws part-way.
        RenderingHints _oldHints = g2.getRenderingHints();
        Color _oldColor = g2.getColor();


        // set the rendering hint
        try {
            // Antialiasing applies to everything the overlay draws; the saved hints are put back
            // in finally.
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            ////////////////////////////////////////////////////

            // draw the axis
            Point2D.Double systemPoint = new Point2D.Double(0,0);
            // out_render is the system origin (0,0) in render space; the axes, grid, label and
            // dimension lines are all laid out around it.
            AffineTransform _systemToRender = view.getWorkSet().getSystemToRenderTransform();
	    Point2D.Double out_render = new Point2D.Double();
	    _systemToRender.transform(systemPoint, out_render);

            // Each axis arm is 100 scale steps long, which matches the reach of the grid lines, so
            // the axes and the grid cover the same square.
            double right = 100 * view.getWorkSet().getSystemToRenderScale();
            double left  = right;
            double up  = right;
            double down  = right;

            double x = out_render.getX();
            double y = out_render.getY();

            g2.setStroke( new BasicStroke(1f) );
            g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f) );
            g2.setColor( Color.BLACK );

            // draw the horizontal and vertical axis lines
            {
                // One SPath holds two subpaths; the second moveTo starts the vertical axis on its
                // own, so it is not joined to the horizontal one.
                SPath p = new SPath(CoordinateModel.CM_2D);
                p.moveTo( new Coord2dDouble(  x-left, y ) );
                p.lineTo( new Coord2dDouble(  x+right, y ) );
                
                p.moveTo( new Coord2dDouble(  x, y-down ) );
                p.lineTo( new Coord2dDouble(  x, y+up ) );
                
                g2.draw( p );
            }

            // draw text for (0,0)
            {
                Point2D.Double _out_render = new Point2D.Double( out_render.getX(), out_render.getY() );
                
                g2.setStroke( new BasicStroke(1f) );
                g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f) );
                g2.setColor( Color.BLACK );

                // The label is offset 2 pixels in x and 12 in y from the origin, so it sits beside
                // the crossing rather than on it.
                g2.drawString( "(0,0)" , (int)(_out_render.getX()+2), (int)(_out_render.getY()+12) );
            }

            ////////////////////////////////////////////////////

            drawGrid( view, out_render.getX(), out_render.getY(), g2 );

            ////////////////////////////////////////////////////

            // draw the bounds
            SpatialBounds _bound = controlPanel.getShapeDesignWindow().getSpatialBoundsShape();

            // A null bounds value skips both the dashed rectangle and the dimension lines.
            if( _bound != null ) {
                // draw Bounds
                try
                {
                    // The four corners combine the min and max of x and y; the segments below join
                    // them in order UL, UR, BR, BL and back to UL, which closes the rectangle.
                    Point2D.Double renderUL = toRenderPoint(view, _bound.getMinX(),  _bound.getMinY() );
                    Point2D.Double renderUR = toRenderPoint(view, _bound.getMaxX(),  _bound.getMinY() );
                    Point2D.Double renderBR = toRenderPoint(view, _bound.getMaxX(),  _bound.getMaxY() );
                    Point2D.Double renderBL = toRenderPoint(view, _bound.getMinX(),  _bound.getMaxY() );

                    // A dashed blue line at 40 percent opacity sets the extent apart from the
                    // solid grid and axes.
                    g2.setStroke( ShapeMap2DOverlay.dashedStroke );
		    g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f) );
                    g2.setColor( Color.BLUE );

                    ShapeMap2DOverlay.drawSegment(renderUL, renderUR, g2);
                    ShapeMap2DOverlay.drawSegment(renderUR, renderBR, g2);
                    ShapeMap2DOverlay.drawSegment(renderBR, renderBL, g2);
                    ShapeMap2DOverlay.drawSegment(renderBL, renderUL, g2);

                }
                catch(Exception e) {
                    Message.printError("ShapeMap2DOverlay", e, "Error while draw bounds");
                }
            }

            ////////////////////////////////////////////////////

            // draw text for left, up, right and down distance
            {
                // Copy of the origin point, used as the shared end of all four dimension lines.
                Point2D.Double _out_render = new Point2D.Double( out_render.getX(), out_render.getY() );

                if( _bound != null ) {
                    try {
                        // get distance
                        String _distanceLeft = Numbers.doubleToString(Math.abs(_bound.getMinX()), 2 );
                        // The absolute value turns a signed bound into a distance from the origin;
                        // a minX of -3.5, for example, is labelled with the formatted value of 3.5
                        // followed by m.
                        String _distanceDown = Numbers.doubleToString(Math.abs(_bound.getMinY()), 2 );

                        String _distanceRight = Numbers.doubleToString(Math.abs(_bound.getMaxX()), 2 );
                        String _distanceUp = Numbers.doubleToString(Math.abs(_bound.getMaxY()), 2 );

                        // calculate bounds rectangle
                        Point2D.Double _renderUL = toRenderPoint( view, _bound.getMinX(), _bound.getMinY() );
                        // The corners are recomputed here, since the rectangle's corner variables
                        // are local to the earlier try block.
                        Point2D.Double _renderUR = toRenderPoint( view, _bound.getMaxX(), _bound.getMinY() );
                        Point2D.Double _renderBR = toRenderPoint( view, _bound.getMaxX(), _bound.getMaxY() );
                        Point2D.Double _renderBL = toRenderPoint( view, _bound.getMinX(), _bound.getMaxY() );

                        // Each start point lies on an axis through the origin: left and right take
                        // the origin's y with the render x of minX or maxX, and down and up take
                        // the origin's x with the render y of minY or maxY. For x bounds from -2
                        // to 3, the left line runs from x=-2 to the origin and the right line from
                        // x=3 to the origin.
                        Point2D.Double _outLeft = new Point2D.Double( _renderUL.getX(), _out_render.getY() );
                        Point2D.Double _outDown = new Point2D.Double( _out_render.getX(), _renderUL.getY() );

                        Point2D.Double _outRight = new Point2D.Double( _renderUR.getX(), _out_render.getY() );
                        Point2D.Double _outUp = new Point2D.Double( _out_render.getX(), _renderBR.getY() );;


                        // draw dimension lines
                        g2.setStroke( new BasicStroke(1f) );
                        g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f) );
                        g2.setColor( Color.BLUE );
                        
                        // Each line runs from a bound edge to the origin, and its type number
                        // selects the arrow orientation and label placement in drawDimensionLine.
                        ShapeMap2DOverlay.drawDimensionLine(_outLeft, _out_render, g2, _distanceLeft, 1);
                        ShapeMap2DOverlay.drawDimensionLine(_outDown, _out_render, g2, _distanceDown, 2);
                        ShapeMap2DOverlay.drawDimensionLine(_outRight, _out_render, g2, _distanceRight, 3);
                        ShapeMap2DOverlay.drawDimensionLine(_outUp, _out_render, g2, _distanceUp, 4);
                    }
                    catch(Exception e) {
                        Message.printError("ShapeMap2DOverlay", e, "Error while draw bounds");
                    }
                }
            }

            ////////////////////////////////////////////////////

            // draw position
            if(this.lastMousePoint!=null) {
                try {
                    // The label is placed 65 pixels toward -x and 2 toward -y from the pointer, so
                    // the text sits beside the cursor.
                    int _posX = (int)(this.lastMousePoint.getX()-65);
                    int _posY = (int)(this.lastMousePoint.getY()-2);

                    // The inverse transform turns the stored pixel position back into system
                    // coordinates; AffineTransform allows the source and destination to be the
                    // same point, so renderPoint is overwritten in place.
                    AffineTransform _renderToSystem = view.getWorkSet().getRenderToSystemTransform();
                    Point2D.Double renderPoint = new Point2D.Double(this.lastMousePoint.getX(), this.lastMousePoint.getY());
                    _renderToSystem.transform(renderPoint, renderPoint);

                    // The text takes the form "(x,y)" with each value formatted by
                    // Numbers.doubleToString, in the same style as the "(0,0)" label at the
                    // origin.
                    String _text = "(" + Numbers.doubleToString(renderPoint.getX(), 2) + "," + Numbers.doubleToString(renderPoint.getY(), 2) + ")";

                    g2.setStroke( new BasicStroke(1f) );
                    g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f) );
                    g2.setColor( Color.BLUE );

                    g2.drawString(_text, _posX,_posY);
                }
                catch(Exception e) {
                    Message.printError("ShapeMap2DOverlay", e, "Error while draw XY mouse coordinate");
                }
            }
            
            ////////////////////////////////////////////////////

            // draw the direction
            SpatialInformationObject _directionLine = controlPanel.getOptionsPanel().getDirectionLine();

            // The direction line comes from the options panel; a null value, or a spatial object
            // that is not a SpatialLine, draws nothing.
            if( _directionLine != null) {
		try
		{
		    if( _directionLine.getSpatialObject() instanceof SpatialLine )
		    {
			SpatialLine spatialLine = (SpatialLine)_directionLine.getSpatialObject();
			SPath spatialPath = spatialLine.getPath();
			// Only the start and end of the path's first part are used, so the direction is always
			// drawn as one straight segment.
			SPart spatialPart = spatialPath.getPart( 0 );

			Coordinate coordinateStart = spatialPart.getStartCoordinate();
			Coordinate coordinateEnd = spatialPart.getEndCoordinate();

			Point2D.Double renderStart = toRenderPoint(view, coordinateStart.getX(), coordinateStart.getY());
			Point2D.Double renderEnd = toRenderPoint(view, coordinateEnd.getX(), coordinateEnd.getY());

			// A 2-pixel stroke at full opacity makes the direction stand out over the faint grid.
			g2.setStroke( new BasicStroke(2f) );
			g2.setComposite( AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f) );
			g2.setColor( ShapeMap2DOverlay.COLOR_DIRECTION );

			drawSegment(renderStart, renderEnd, g2);

			// arrow head length and width
			final double _px = 12;
			// _px is how far back from the tip the arrowhead's base sits, and _py is the width of
			// that base, both in render units.
			final double _py = 8;

			OPoint2D _pointStart = new OPoint2D(renderStart.getX(), renderStart.getY(), false);
			OPoint2D _pointEnd = new OPoint2D(renderEnd.getX(), renderEnd.getY(), false);

			OLine2D _line1 = new OLine2D(_pointStart, _pointEnd, false);
			// The centre of the base lies _px before the end along the line; for a 100-unit line
			// it is 88 units from the start.
			OPoint2D _pointOnLine2 = _line1.getPointAtDistance( _line1.getLength() - _px );

			// A perpendicular through the base centre; stepping half the width each way gives the
			// two base corners, 4 units to either side for the 8-unit width.
			OLine2D _line2 = _line1.getPerpendicular( _pointOnLine2 );
			OPoint2D _pointOnLine2L = _line2.getPointAtDistance( _py / 2 );
			OPoint2D _pointOnLine2R = _line2.getPointAtDistance( -_py / 2 );

			SPath _spath = new SPath(CoordinateModel.CM_2D);
			_spath.moveTo( new Coord2dDouble(  _pointOnLine2L.getX(), _pointOnLine2L.getY() ) );
			_spath.lineTo( new Coord2dDouble(  _pointEnd.getX(), _pointEnd.getY() ) );
			_spath.lineTo( new Coord2dDouble(  _pointOnLine2R.getX(), _pointOnLine2R.getY() ) );
			// Closing the path forms a triangle from the two base corners and the line's end,
			// which fill then paints solid.
			_spath.close();

			g2.fill( _spath );
		    }
		}
		catch(Exception e) {
		    Message.printError("ShapeMap2DOverlay", e, "Error while draw direction");
		}
            }

            ////////////////////////////////////////////////////

            drawAnchorpoints( view, g2, controlPanel.getOptionsPanel().getAnchorpoints() );
        }
        catch(Exception e) {
            // This catches failures outside the per-section handlers, such as in the axes or grid;
            // drawing stops at that point, but the graphics state is still restored.
            Message.printError("ShapeMap2DOverlay", e, "Error while render overlay");
        }
        finally {
            // reset variables
            g2.setComposite(_oldComposite);
            g2.setRenderingHints(_oldHints);
            g2.setColor(_oldColor);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // MouseMotionListener
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    public final void mouseDragged(MouseEvent evt) {
    }

    /**
     * Stores the pointer and asks the viewport to render again so the position label follows the
     * cursor; the event is ignored while drawing is off.
     */
    @Override
    public final void mouseMoved(MouseEvent evt) {
	if( this.drawOnMapcanvas == false )
	{
	    return;
	}

        this.lastMousePoint = evt.getPoint();

	this.controlPanel.getViewportComponent2D().render();

// Each move also calls setButtonNewObject on the shape panel, and so does each mouse release.
this.controlPanel.getShapePanel().setButtonNewObject();
    }

    // -----------------------------------------------------------------------------------------------------------------------
    // MouseListener
    // -----------------------------------------------------------------------------------------------------------------------
    @Override
    public final void mouseClicked(MouseEvent evt) {
    }
    /**
     * Entering, exiting, clicking, pressing and dragging have no effect on the overlay; these
     * bodies only satisfy the listener interfaces.
     */
    @Override
    public final void mouseEntered(MouseEvent evt) {
    }
    @Override
    public final void mouseExited(MouseEvent evt) {
    }
    @Override
    public final void mousePressed(MouseEvent evt) {
    }

    /**
     * There is no drawOnMapcanvas check here; this runs only while the listener is attached, and
     * setDrawOnMapcanvas attaches it only when drawing is on.
     */
    @Override
    public final void mouseReleased(MouseEvent evt) {
this.controlPanel.getShapePanel().setButtonNewObject();
    }
}
