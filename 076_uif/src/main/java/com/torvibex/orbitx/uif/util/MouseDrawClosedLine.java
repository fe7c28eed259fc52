package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draws a line that will be closed after the user last clicks.
 * The returned path is SPath(CoordinateModel.CM_2D)
 */
public class MouseDrawClosedLine implements I_ViewportOverlay {

    private ViewportFunctionManager viewportManager;
    private Graphics2D graphics;
    private Color color;
    /**
     * Follows the mouse through mouseMoved and is drawn as the floating vertex. It becomes a
     * recorded point only when mouseLastClicked appends it.
     */
    private Point2D.Double lastPoint;
    /**
     * Null until mouseFirstClicked. mouseLastClicked and clear empty the list but do not null it.
     */
    private ArrayList<Point2D.Double> points;


    /**
     * Creates a new MouseDrawClosedLine object
     */
    public MouseDrawClosedLine( ViewportFunctionManager viewportManager, Color color ) {
        this.viewportManager = viewportManager;
        this.color = color;
    }


    /**
     * Starts recording the line path in system coordinates on an 
     * internal array list.  Registers with the viewport as an overlay.
     * This method should be called when the mouse is first clicked.
     */
    public void mouseFirstClicked( Point2D.Double point ) {

        // Initialize the array of points
        points = new ArrayList<>();

        // Register with the viewport as overlay
        viewportManager.getViewportComponent().addOverlay(this);

        // Add the point that was clicked
        points.add(point);
        // With only this point recorded, the preview draws a line from it to the mouse and back.
        lastPoint = points.get(0);
    }


    /**
     * Adds the point that was clicked as a microsegment in the path
     */
    public void mouseClicked( Point2D.Double point ) {

        Point2D.Double temp = point;

        // Add the point that was clicked
        points.add(temp);
        lastPoint = temp;
    }


    /**
     * Returns the last point recorded, or 0,0 in case of no points selected
     */
    public Point2D.Double getLastPoint() { 
        // Returns the last recorded vertex, which is not the lastPoint field that follows the
        // mouse.
        if(points.size()>0) return points.get(points.size()-1);
        return new Point2D.Double(0,0);    
    }


    /**
     * Simply removes the last selected vertex
     */
    public void removeLastPoint() {
        // Needs at least one recorded point; on an empty list remove(-1) throws
        // IndexOutOfBoundsException. lastPoint is left unchanged.
        points.remove(points.size()-1);
    }


    /**
     * Builds a SPath from a collection of point coordinates 
     */
    private static SPath buildPath(SPath path, Point2D.Double[] points) {
        
        // Expects a non-empty array. The ring is closed by repeating the first vertex: A, B, C
        // become moveTo A, lineTo B, lineTo C, lineTo A.
        Point2D.Double point = points[0];
        path.moveTo(path.getCoordinateModel().createXY(point.x,point.y));
        for(int i=1;i<points.length;i++) {
             point = points[i];
             path.lineTo(path.getCoordinateModel().createXY(point.x,point.y));
        }
        point = points[0];
        path.lineTo(path.getCoordinateModel().createXY(point.x,point.y));
        Message.print("MouseDrawClosedLine","Created path : "+path);
        return path;
    }


    /**
     * Stops recording the line path.  Unregisters as the viewport overlay 
     * and returns the recorded path.  This ends the line creation process. 
     * This method should be called when the mouse is last clicked.
     */
    public SPath mouseLastClicked( Point2D.Double point ) {

        // Add the point that was clicked
        lastPoint = point;

        // The line is built, unregister and return path
        if(points!=null && points.size()>0) {

            // Save the final point in last position
            points.add(lastPoint);

            // Unregister with viewport as overlay
            viewportManager.getViewportComponent().removeOverlay(this);

            // Create the SPath and return as result
            SPath path = new SPath( CoordinateModel.CM_2D );
            // Holds every click from mouseFirstClicked through this final one. With none recorded,
            // the method returns null instead.
            Point2D.Double[] pointarray = points.toArray(new Point2D.Double[0]);
            path = buildPath(path,pointarray);
            // Emptying the list makes the overlay render nothing from here on.
            points.clear();
            return path;
        }

        // Not a valid call to fetch last point
        return null;
    }


    /**
     * Saves the point under the mouse as the last point and requests
     * a repaint of the viewport.
     */
    public void mouseMoved( Point2D.Double point ) {

        // Save the last point set in point
        lastPoint = point;

        // Request a repaint only
        viewportManager.getViewportComponent().render();
    }


    /**
     * Unregisters as the viewport overlay and clears the recorded path
     */
    public void clear() {

        // Unregister with viewport as overlay
        viewportManager.getViewportComponent().removeOverlay(this);

        // Clear the points and repaint
        if(points!=null) points.clear();
        viewportManager.getViewportComponent().render();
    }


    /**
     * Draws a closed line on the graphics, with the former points and the
     * last point that should be in the vicinity of the mouse.
     */
    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition viewdefinition, TreeMap layerparameters) {

        // Nothing is drawn until the view definition has a system area.
        if(!viewdefinition.hasSystemArea()) return;

        // Set the graphics equipment for drawing
        graphics = g;

        // Draw each segment in the line individually
        if(points==null || points.size()==0) return;
        for(int i=0;i<points.size()-1;i++) {
             drawSegment(viewdefinition,points.get(i),
                 points.get(i+1));
        }
        // The two closing segments run through the mouse position, first vertex to mouse and mouse
        // to last vertex, so the preview is the polygon closed through the cursor.
        drawSegment(viewdefinition,points.get(0),lastPoint);
        drawSegment(viewdefinition,lastPoint,points.get(points.size()-1));
    }


    /**
     * Transforms a point in system coordinates to rounded render coordinates
     */
    private static double[] toRenderCoords(
             ViewDefinition viewdefinition, double x, double y) {

        // Get the system to render transform
        AffineTransform system_to_render = viewdefinition.getWorkSet().getSystemToRenderTransform();
        // A null result means the work set has no system-to-render transform.
        if(system_to_render==null) return(null); // can't draw it because we have no transform!

        // Return the transformed point in render coordinates
        Point2D.Double p = new Point2D.Double(x,y);
        system_to_render.transform(p,p);
        double square_x = Math.round(p.x);
        double square_y = Math.round(p.y);
        return new double[] { square_x, square_y };
    }


    /*
     * Draws a segment of the path
     */
    private void drawSegment(ViewDefinition viewdefinition,
            Point2D.Double seg0, Point2D.Double seg1) {

        // Parse the integral part of the vertices
        double x0 = Math.round(seg0.x);
        double y0 = Math.round(seg0.y);
        double x1 = Math.round(seg1.x);
        double y1 = Math.round(seg1.y);

        // Transform the vertices to render space
        double[] rp0 = toRenderCoords(viewdefinition,x0,y0);
        if(rp0==null) return;
        x0 = rp0[0];
        y0 = rp0[1];
        double[] rp1 = toRenderCoords(viewdefinition,(int)Math.round(x1),(int)Math.round(y1));
        x1 = rp1[0];
        y1 = rp1[1];

        // Draw the last segment in the appropriate color
        graphics.setColor(color);
        graphics.drawLine((int)x0,(int)y0,(int)x1,(int)y1);        
    }


}
