/*
 * Handles a mouse drag that either moves or resizes the blur region under the press point, or else
 * pans the view. acceptsPress takes the press when the point hits a region for moving or resizing,
 * or in free-moving mode for a non-primary button below the top third, or when the view has a
 * fixed projection but no fixed position. mousePressed records the press pixel and the display
 * projection, then picks either an edit region or the pan reference (a plane in free-moving mode,
 * the raster offset in fixed projection). mouseDragged measures every step from that press state,
 * and mouseReleased commits the edit and restores full rendering.
 */
package com.torvibex.app.ext.blurring.function;

import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

final class GestureMoveXY extends MouseDrag
{
    
    private BlurFunction blurFunction;

    private Viewer viewer;
    
    /**
     * Press pixel; every drag delta is taken from here, not from the previous drag event, so the
     * motion never accumulates rounding.
     */
    private int pressX;
    private int pressY;
    /**
     * Display projection captured at press time, so pan and edit conversions stay relative to the
     * starting view even after the view changes.
     */
    private ViewProjection projection;
    /**
     * Set only when a free-moving pan starts; an edit drag does not use it.
     */
    private OPlane3D plane;
    /**
     * Raster offset at press time, set only for a fixed-projection pan.
     */
    private Point fixedOffset;
    private boolean shiftDown;
    private boolean controlDown;
    /**
     * Counts drag events so that only every third one is processed; it is not reset on press, so
     * the count carries over between gestures.
     */
    private int dragCount;
    
    public GestureMoveXY(BlurFunction blurFunction,Viewer viewer)
    {
        this.blurFunction=blurFunction;
        this.viewer=viewer;
    }
        
    @Override
    public String getName()
    {
        return "MoveXY";
    }
    
    @Override
    public boolean isActive()
    {
        return true;
    }
    
    @Override
    public boolean acceptsPress(MouseEvent e)
    {
        // A region hit for moving is checked before one for resizing, so a point that qualifies
        // for both starts a move.
        if (blurFunction.getBlurringManager().moveBlurRegion(viewer,e.getPoint(),blurFunction)!=null)
            return true;
        if (blurFunction.getBlurringManager().resizeBlurRegion(viewer,e.getPoint(),blurFunction)!= null)
            return true;
        // In free-moving mode this branch decides alone and the fixed-position check below is
        // never reached.
        if (viewer.isFreeMoving())
        {
            if (e.getButton()==MouseEvent.BUTTON1)
                return false;
            // With a component height of 600, presses at y up to 200 are refused here;
            // GestureMoveZ accepts only y below 200, so a press at exactly 200 is taken by
            // neither.
            if (e.getY()<=(viewer.getViewComponent().getComponent().getHeight()/3))
                return false;
            return true;
        }
        if (viewer.hasFixedPosition())
            return false;
        if (viewer.hasFixedProjection())
            return true;
        return false;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        pressX=e.getX();
        pressY=e.getY();
        projection=viewer.getViewComponent().getDisplayViewProjection();
        BlurRegion current;
        if ((current=blurFunction.getBlurringManager().moveBlurRegion(viewer,e.getPoint(),blurFunction))!=null)
        {
            // Any selection is cleared so that only the pressed region is edited during this drag.
            blurFunction.getBlurringManager().clearSelectedBlurRegions();
            blurFunction.getBlurringManager().setEditBlurRegion(current);
        }
        else if ((current=blurFunction.getBlurringManager().resizeBlurRegion(viewer, e.getPoint(), blurFunction))!=null)
        {
            blurFunction.getBlurringManager().clearSelectedBlurRegions();
            blurFunction.getBlurringManager().setEditBlurRegion(current);
        }
        else
        {
            if (viewer.isFreeMoving())
            {
                OPoint3D point=viewer.getViewCursor().getLastPositionPoint();
                if (point==null)
                    point=projection.getOrigin().move(0,0,-2);
                // The pan plane goes through that point and is built with the vertical vector
                // (0,0,1); drag rays are intersected with it in mouseDragged.
                plane=OPlane3D.create(point,new OPoint3D(0,0,1,false));
            }
            else if (viewer.hasFixedProjection())
                fixedOffset=viewer.getFixedProjectionRasterPixelCenterOffset();
        }
        shiftDown=e.isShiftDown();
        controlDown=e.isControlDown();
        viewer.getViewComponent().setFastRender(true);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        BlurRegion editBlurRegion;
        if ((editBlurRegion=blurFunction.getBlurringManager().getEditBlurRegion(viewer))!=null)
        {
            try
            {
                // Commits the edit first and clears the edit region afterwards; if the commit
                // throws, the clear is skipped and only an error is printed.
                blurFunction.getBlurringManager().editBlurRegion(viewer, true);

                blurFunction.getBlurringManager().clearEditBlurRegion();
            } catch (Exception ex)
            {
                Message.printError(getClass().getSimpleName(), ex, "Error while edit blur region");
            }
        }
        // Fast rendering, switched on at press, is switched off before the final full render.
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        /* use a simple anti-vibration filter */
        dragCount++;
        // Events 1 and 2 are dropped and event 3 is processed, then the counter restarts.
        if (dragCount<3)
            return;
        dragCount=0;
        /* rendering */
        int dragX=e.getX();
        int dragY=e.getY();
        BlurRegion blurRegion;
        if ((blurRegion=blurFunction.getBlurringManager().getEditBlurRegion(viewer))!=null)
        {
            /*--editing--*/
            int editVertex=blurFunction.getBlurringManager().getEditBlurRegion(viewer).getEditVertex();
            
            try
            {
                BlurRegion editBlurRegion= blurFunction.getBlurringManager().getBlurRegionForEditing(viewer);
                if (blurFunction.isResize())
                {
                    Point p=new Point(dragX,dragY);
                    // The vertex index read from the edit region selects which corner follows the
                    // cursor.
                    blurFunction.getBlurringManager().setEditBlurRegionWhenResizing(viewer,projection,editVertex,p);
                }
                /*--Moving--*/
                else
                {
                    /*opposite corners of the region in the view*/
                    Polygon viewerPolygon=editBlurRegion.getViewerPolygon();
                    // Polygon points 0 and 2 are used as opposite corners, which gives the
                    // region's width and height in view pixels.
                    Point rectanglePoint=new Point(viewerPolygon.xpoints[0],viewerPolygon.ypoints[0]);
                    Point rectangleOppositePoint=new Point(viewerPolygon.xpoints[2],viewerPolygon.ypoints[2]);
                    /*set current edit BlurRegion*/
                    Rectangle rectangle=new Rectangle(rectanglePoint.x+(dragX-pressX),rectanglePoint.y+(dragY-pressY),rectangleOppositePoint.x-rectanglePoint.x, rectangleOppositePoint.y-rectanglePoint.y);
                    blurFunction.getBlurringManager().setEditBlurRegion(viewer,projection,rectangle);
                }
                viewer.getViewComponent().render(true);
            }
            catch (Exception ex)
            {
                Message.printError(getClass().getSimpleName(), ex, "Error while create edit blur region");
            }
        }
        else
        {
            if (viewer.isFreeMoving())
            {
                OLine3D pressLine=OLine3D.create();
                // The press and drag pixels are each turned into world rays and cut with the press
                // plane; the world difference between the two hits is the pan.
                projection.pixelToWorld(pressX,pressY,pressLine);
                OPoint3D pressPoint=pressLine.getPoint(plane.getLineIntersectionParameter(pressLine));
                OLine3D dragLine=OLine3D.create();
                projection.pixelToWorld(dragX,dragY,dragLine);
                OPoint3D dragPoint=dragLine.getPoint(plane.getLineIntersectionParameter(dragLine));
                OPoint3D delta=dragPoint.subtract(pressPoint);
                // Shift triples the pan and Control multiplies it by 30; when both are held, Shift
                // wins.
                if (shiftDown)
                    delta=delta.scale(3);
                else if (controlDown)
                    delta=delta.scale(30);
                // The delta is subtracted from a copy of the press-time origin, moving the camera
                // opposite to the cursor so the scene follows the mouse.
                OPoint3D origin1=projection.getOrigin().copy(true);
                origin1._subtract(delta);
                ViewProjection displayViewProjection=viewer.getViewComponent().getDisplayViewProjection();
                // The new origin is combined with the current display projection's coordinate
                // reference system.
                ViewProjection projection1=displayViewProjection.newOriginAndCRS(origin1,displayViewProjection.getCRS());
                try
                {
                    viewer.setViewPosition(projection1.getCRS(),projection1.getOrigin());
                } catch (Exception e1)
                {
                    Message.printError("GestureMoveXY", e1, "Error while moving");
                }
            }
            else if (viewer.hasFixedProjection())
            {
                Point offset=new Point();
                // The offset moves against the drag. For example, a stored offset (500,300), a
                // press at (100,100) and a drag to (140,90) give (460,310).
                offset.x=fixedOffset.x-dragX+pressX;
                offset.y=fixedOffset.y-dragY+pressY;
                viewer.setFixedProjection(viewer.getFixedProjectionRasterPixelSize(),offset);
                viewer.getViewComponent().render(true);
            }
        }
    }
    
}
