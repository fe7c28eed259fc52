/*
 * Handles a mouse drag that turns the view and, while a new blur region is being drawn, also
 * resizes that region. On press it records the press pixel, the display projection and the raster
 * centre, and stores a pivot when the cursor can be placed at the centre, Control is up and a last
 * cursor point exists. Each processed drag first sets the new region's rectangle, if there is one,
 * from the photo's first pressed point to the mouse. It then either orbits the camera around the
 * pivot in free-moving mode or turns the camera in place. Both paths start from the press-time
 * projection and finish with one setViewPosition call.
 */
package com.torvibex.app.ext.blurring.function;

import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseDrag;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public final class GestureRotate extends MouseDrag
{

    private BlurFunction blurFunction;

    private Viewer viewer;

    /**
     * Press pixel; pan and tilt angles come from the offset to it.
     */
    private int pressX;
    private int pressY;
    private ViewProjection projection;
    /**
     * Raster centre at press; pressing above it reverses the horizontal pan.
     */
    private int centerX;
    private int centerY;
    /**
     * World point at the raster centre used as the orbit pivot; null selects the in-place turn.
     */
    private OPoint3D pressPosition;
    private OPoint3D lastPosition;
    /**
     * Last cursor point at press; null also selects the in-place turn.
     */
    private int dragCount;
    
    public GestureRotate(BlurFunction blurFunction,Viewer viewer)
    {
        this.blurFunction=blurFunction;
        this.viewer=viewer;
    }
    
    @Override
    public String getName()
    {
        return "Rotate";
    }
    
    @Override
    public boolean isActive()
    {
        return true;
    }
    
    @Override
    public boolean acceptsPress(MouseEvent e)
    {
        if (viewer.hasFixedProjection())
            return false;
        // Accepts the left and right buttons only.
        if ((e.getButton()==MouseEvent.BUTTON1)||(e.getButton()==MouseEvent.BUTTON3))
            return true;
        return false;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        pressX=e.getX();
        pressY=e.getY();
        projection=viewer.getViewComponent().getDisplayViewProjection();
        OPoint3D lastPositionPoint=viewer.getViewCursor().getLastPositionPoint();
        centerX=projection.getRaster().getWidth()/2;
        centerY=projection.getRaster().getHeight()/2;
        ViewCursorPosition position;
        // Holding Control, or lacking a centre position or a last cursor point, clears both points
        // so drags turn the camera in place instead of orbiting.
        if (((position=viewer.getViewCursor().calculatePosition(centerX,centerY))==null)||(e.isControlDown())||(lastPositionPoint==null))
        {
            pressPosition=null;
            this.lastPosition =null;
        }
        else
        {
            pressPosition=position.getPosition();
            this.lastPosition =lastPositionPoint;
        }
        viewer.getViewComponent().setFastRender(true);
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        viewer.getViewComponent().setFastRender(false);
        viewer.getViewComponent().render(true);
    }

    /**
     * Returns the vector from the projection origin to the point at distance 1 on the pixel's ray;
     * only its pan and tilt angles are used.
     */
    private static OPoint3D pixelDirection(ViewProjection p,double px,double py)
    {
        OLine3D l=OLine3D.create();
        p.pixelToWorld(px,py,l);
        return l.getPointAtDistance(1).subtract(p.getOrigin());
    }
    
    @Override
    public void mouseDragged(MouseEvent e)
    {
        /* use a simple anti-vibration filter */
        dragCount++;
        if (dragCount<3)
            return;
        dragCount=0;
        /* rendering */
        BlurRegion editBlurRegion;
        if ((editBlurRegion=blurFunction.getBlurringManager().getNewBlurRegion(viewer))!=null)
        {
            int dragX=e.getX();
            int dragY=e.getY();
            try
            {
                /*on the photo..*/
                ViewProjection displayViewProjection=viewer.getViewComponent().getDisplayViewProjection();
                Point rectanglePoint= blurFunction.getBlurringManager().getFirstPressedNewPointOnPhoto();
                // The photo point is converted into current view pixels; a null result skips the
                // rectangle update.
                rectanglePoint=BlurringManager.photoToView(rectanglePoint,blurFunction.getBlurringManager().getPhotoProjection(viewer), displayViewProjection);
                if (rectanglePoint!=null)
                {
                    int point0X,point0Y,point1X,point1Y;
                    point0X=rectanglePoint.x;
                    point0Y=rectanglePoint.y;
                    point1X=dragX;
                    point1Y=dragY;
                    /*Resize*/
                    point0X=Math.min(point0X,point1X);
                    // Uses rectanglePoint.x because point0X was already replaced by the minimum.
                    // For example, (200,150) and a mouse at (120,180) give x=120, y=150, width 80
                    // and height 30.
                    point1X=Math.max(rectanglePoint.x,dragX);
                    point0Y=Math.min(point0Y, point1Y);
                    point1Y=Math.max(rectanglePoint.y, dragY);
                    Rectangle rectangle=new Rectangle(point0X,point0Y,point1X-point0X,point1Y-point0Y);
                    /*set new BlurRegion for display*/
                    blurFunction.getBlurringManager().createNewBlurRegion(viewer,displayViewProjection,rectangle,null);
                    viewer.getViewComponent().render(true);
                }
            }
            catch (Exception ex)
            {
                Message.printError(this.getClass().getSimpleName(), ex, "Error while create new blur region");
            }
        }
        ViewProjection projection1=null;
        /*move with the mouse, rotation around the visualisation point*/
        if ((viewer.isFreeMoving())&&(pressPosition!=null)&&(this.lastPosition !=null))
        {
            Message.printDebug(getClass().getSimpleName(),"ROTATE1");
            int deltaX=e.getX()-pressX;
            int deltaY=e.getY()-pressY;
            // Pressing above the centre reverses the horizontal direction, so the orbit follows
            // the side that was grabbed.
            if (pressY<centerY)
                deltaX=-deltaX;
            // Uses 0.2 degree per pixel, so a 50 pixel drag to the right gives a pan of -10
            // degrees.
            double panAngle=-0.2*deltaX;
            double tiltAngle=0.2*deltaY;
            
            /*pressPosition has been computed*/
            OPoint3D position1=this.pressPosition;
            ViewProjection projection1n=projection;
            OPoint3D origin=projection1n.getOrigin();
            OPoint3D w=new OPoint3D(0,0,1,false);
            // Horizontal direction from the pivot to the camera. With the view tilted to ±90
            // degrees, the pivot at the centre lies straight below or above the origin, so a fixed
            // direction is used instead of a zero-length vector.
            OPoint3D v=origin.subtract(position1).copy(true);
            if (Math.abs(projection1n.getTilt())==90)
                v=new OPoint3D(0,-1,0,true); 

            v.setZ(0);
            v._setLength(1);
            // A vertical plane through the pivot, spanned by that direction and the up vector; the
            // origin projected onto it gives 2D coordinates (distance, height).
            OPlane3D plane = new OPlane3D(position1,position1.add(v),position1.add(w));
            OPoint3D o=OPoint3D.create();
            plane.getProjectionTo(origin,o);
            // Elevation of the camera above the pivot, in degrees.
            double theta = Math.atan(o.getY()/o.getX())*180/Math.PI;
            // Tilt is limited so the elevation stays within ±85 degrees. For example, theta 80 and
            // tilt 10 become tilt 5; past the limit the tilt becomes 0.
            if (tiltAngle > 0)
            {
                if (theta + tiltAngle > 85)
                    tiltAngle = Math.max(85-theta,0);
            }
            else
            {
                if (theta + tiltAngle < -85)
                    tiltAngle = Math.min(-85-theta, 0);
            }
            OPoint2D p=new OPoint2D(o.getX(),o.getY(),true);
            // Rotates the camera in the vertical plane, then maps the result back to world
            // coordinates.
            p._rotate(tiltAngle/180*Math.PI);
            OPoint3D origin2d=plane.getPoint0().copy(true);
            origin2d._add(plane.getDirection1().scale(p.getX()));
            origin2d._add(plane.getDirection2().scale(p.getY()));
            // The horizontal offset from the pivot is rotated by the pan around the vertical line
            // through the pivot, and the height comes from the tilted point.
            p=new OPoint2D(origin2d.getX()-position1.getX(),origin2d.getY()-position1.getY(),true);
            p._rotate(panAngle/180*Math.PI);
            projection1n=projection1n.newOriginAndCRS(new OPoint3D(position1.getX()+p.getX(),position1.getY()+p.getY(),origin2d.getZ(), false),projection1n.getCRS());
            // Aims the moved projection back at the pivot.
            projection1=projection1n.focusTo(position1);
        }
        /*rotate the view*/
        else
        {
            Message.printDebug(getClass().getSimpleName(),"ROTATE2");
            ViewProjection projection2a=viewer.getViewComponent().getDisplayViewProjection();
            ViewProjection projection2b=projection;
            Point point2a=new Point(pressX,pressY);
            Point point2b=new Point(e.getX(),e.getY());
            // The press direction uses the press-time projection and the current direction uses
            // the live one, so the turn follows the angular difference between the two pixel rays.
            OPoint3D dirPress=pixelDirection(projection2b,point2a.x,point2a.y);
            OPoint3D direction1=pixelDirection(projection2a,point2b.x,point2b.y);
            Rotation3D projectionRotation=Rotation3D.create();
            // The rotation is composed from the pan and tilt of both directions and then applied
            // to the current centre direction.
            projectionRotation.mul(Rotation3D.getRotationZ(-ViewProjection.getPanAngle(dirPress)));
            projectionRotation.mul(Rotation3D.getRotationX(ViewProjection.getTiltAngle(dirPress)));
            projectionRotation.mul(Rotation3D.getRotationX(-ViewProjection.getTiltAngle(direction1)));
            projectionRotation.mul(Rotation3D.getRotationZ(ViewProjection.getPanAngle(direction1)));
            OPoint3D dirCenter=pixelDirection(projection2a,0.5*projection2a.getRaster().getWidth(),0.5*projection2a.getRaster().getHeight());
            OPoint3D upCenter=dirCenter.copy(true);
            projectionRotation.rotate(upCenter);
            double pan,tilt;
            pan=ViewProjection.getPanAngle(upCenter);
            tilt=ViewProjection.getTiltAngle(upCenter);
            // The press-time projection gets the new pan and tilt and keeps its roll.
            projection1=projection2b.changeAngles(pan,tilt,projection2b.getRoll());
        }
        try
        {
            // projection1 is always set by one of the two branches above.
            viewer.setViewPosition(projection1.getCRS(),projection1.getOrigin(),projection1.getPan(),projection1.getTilt());
        } catch (Exception ex)
        {
            Message.printError("GestureRotate", ex, "Error while rotating");
        }
    }

}
