/*
 * Handles a mouse drag that shifts the view origin in free viewing. It accepts only
 * non-primary-button presses in the top third of the component when the view has neither a fixed
 * position nor a fixed projection. On press it stores the press pixel and the display projection,
 * and builds a plane through the cursor's last point oriented by the central view ray. Each
 * processed drag intersects the press and current pixel rays with that plane and moves the origin
 * by the opposite of their difference.
 */
package com.torvibex.app.ext.blurring.function;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.event.MouseEvent;

final class GestureMoveZ extends MouseDrag
{

    private BlurFunction blurFunction;

    private Viewer viewer;

    /**
     * Press pixel; each drag is measured against it together with the press-time projection.
     */
    private int pressX;
    private int pressY;
    private ViewProjection projection;
    private OPlane3D plane;
    private boolean shiftDown;
    private boolean controlDown;
    private int dragCount;
    
    public GestureMoveZ(BlurFunction blurFunction,Viewer viewer)
    {
        this.blurFunction=blurFunction;
        this.viewer=viewer;
    }
        
    @Override
    public String getName()
    {
        return "MoveZ";
    }
    
    @Override
    public boolean isActive()
    {
        return true;
    }
    
    @Override
    public boolean acceptsPress(MouseEvent e)
    {
        if (viewer.hasFixedPosition())
            return false;
        if (viewer.hasFixedProjection())
            return false;
        // The primary button is refused here whatever the press position.
        if (e.getButton()==MouseEvent.BUTTON1)
            return false;
        // With a height of 600, only y below 200 is accepted.
        if (e.getY()<(viewer.getViewComponent().getComponent().getHeight()/3))
            return true;
        return false;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        pressX=e.getX();
        pressY=e.getY();
        projection=viewer.getViewComponent().getDisplayViewProjection();
        OLine3D line=OLine3D.create();
        // Ray through the raster centre; its direction orients the plane.
        projection.pixelToWorld(0.5*(double)projection.getWidth(),0.5*(double)projection.getHeight(),line);
        OPoint3D point=viewer.getViewCursor().getLastPositionPoint();
        if (point==null)
            point=line.getPointAtDistance(10);
        plane=OPlane3D.create(point,line.getDirection());
        shiftDown=e.isShiftDown();
        controlDown=e.isControlDown();
        viewer.getViewComponent().setFastRender(true);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        /* use a simple anti-vibration filter */
        dragCount++;
        // Only every third drag event is handled; the counter carries over between gestures.
        if (dragCount<3)
            return;
        dragCount=0;
        /* rendering */
        int dragX=e.getX();
        int dragY=e.getY();
        OLine3D pressLine=OLine3D.create();
        projection.pixelToWorld(pressX,pressY,pressLine);
        OPoint3D pressPoint=pressLine.getPoint(plane.getLineIntersectionParameter(pressLine));
        OLine3D dragLine=OLine3D.create();
        projection.pixelToWorld(dragX,dragY,dragLine);
        OPoint3D dragPoint=dragLine.getPoint(plane.getLineIntersectionParameter(dragLine));
        // World difference between where the press ray and the current ray meet the plane.
        OPoint3D delta=dragPoint.subtract(pressPoint);
        // Shift multiplies the move by 3 and Control by 30, with Shift taking precedence.
        if (shiftDown)
            delta=delta.scale(3);
        else if (controlDown)
            delta=delta.scale(30);
        // The delta is subtracted from a copy of the press-time origin, so the scene follows the
        // cursor.
        OPoint3D origin1=projection.getOrigin().copy(true);
        origin1._subtract(delta);
        ViewProjection displayViewProjection=viewer.getViewComponent().getDisplayViewProjection();
        ViewProjection projection1=displayViewProjection.newOriginAndCRS(origin1,displayViewProjection.getCRS());
        try
        {
            viewer.setViewPosition(projection1.getCRS(),projection1.getOrigin());
        } catch (Exception e1)
        {
            Message.printError("GestureMoveZ", e1, "Error while moving");
        }
    }
    
}
