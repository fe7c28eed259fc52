/*
 * Zooms the view on mouse wheel moves, doing nothing when Control or Shift is held. In free-moving
 * mode the origin moves along the line toward the cursor's last point, with a step that grows with
 * its distance; without such a point it moves via moveOriginPoint. With a fixed position the wheel
 * changes the view angles through a factor. With a fixed projection it scales the raster pixel
 * size and keeps the centre offset at the same world position.
 */
package com.torvibex.app.ext.blurring.function;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseWheelRoll;

import java.awt.Point;
import java.awt.event.MouseWheelEvent;

public final class GestureZoom extends MouseWheelRoll
{
    
    private BlurFunction function;

    private Viewer viewer;
    
    public GestureZoom( BlurFunction function,Viewer  viewer)
    {
        this.function=function;
        this.viewer=viewer;
    }
    
    @Override
    public String getName()
    {
        return "Zoom";
    }
    
    @Override
    public boolean isActive()
    {
        return true;
    }
    
    @Override
    public void mouseWheelMoved(MouseWheelEvent e)
    {
        if (e.isControlDown())
            return;
        if (e.isShiftDown())
            return;
        ViewProjection projection=viewer.getViewComponent().getDisplayViewProjection();
        if (viewer.isFreeMoving())
        {
            /* set a delta from the distance to the last cursor position */
            double minDelta=3;
            OPoint3D point=viewer.getViewCursor().getLastPositionPoint();
            if (point!=null)
            {
                // The step is a tenth of the distance, at least 1, or 3 when there is no point.
                // For example, a distance of 50 gives 5, and one wheel notch gives a delta of 10.
                minDelta=point.getDistance(projection.getOrigin());
                minDelta/=10;
                if (minDelta<1)
                    minDelta=1;
            }        
            double delta=2*minDelta*e.getWheelRotation();
            /* compute new position */
            OPoint3D origin1;
            if (point!=null)
            {
                OPoint3D vPoint=OPoint3D.create();
                projection.worldToView(point,vPoint);
                // When the point's view-space z is negative, the sign is reversed before moving
                // along the origin-to-point line.
                if (vPoint.getZ()<0)
                    delta=-delta;
                OLine3D line=new OLine3D(projection.getOrigin(),point,false);
                origin1=line.getPointAtDistance(delta);
            }
            else
                origin1=projection.moveOriginPoint(delta,0,0);
            try
            {
                // A null reference system is passed, so only the origin changes.
                viewer.setViewPosition(null,origin1);
            } catch (Exception ex)
            {
                Message.printError("GestureZoom", ex, "Error while zooming");
            }
        }
        else if (viewer.hasFixedPosition())
        {
            int c = e.getWheelRotation();
            if (c==0)
                return;
            // For example, c=2 gives 1.2, and a positive c turns it into about 0.833; inverse zoom
            // swaps the two.
            double f = 1 + Math.abs(c)/10.0;
            if (c > 0)
                f = 1/f;
            if (viewer.isInverseZoom())
                f = 1/f;
            viewer.moveViewAngles(0,0,f);
        }
        else if (viewer.hasFixedProjection())
        {
            /* zoom factor */
            int c = e.getWheelRotation();
            if (c==0)
                return;
            // Uses steps twice as large as the fixed-position mode: one notch gives 1.2 or about
            // 0.833.
            double f = 1 + Math.abs(c)/5.0;
            if (c > 0)
                f = 1/f;
            if (viewer.isInverseZoom())
                f = 1/f;

            /* try to prevent to zoom out if the fixed FOV is reached */
            if ( (projection.getRaster().getFieldOfViewX()>viewer.getViewMaxFOV()) && (f>1))
                return;

            /* center effect code */
            double pixelSize1 = viewer.getFixedProjectionRasterPixelSize();                
            pixelSize1*=f;
            Point center = viewer.getFixedProjectionRasterPixelCenterOffset();
            // The offset is converted to world units with the old pixel size and back with the new
            // one. For example, an offset of (100,40) at size 0.5 and f 1.2 gives (50,20), then
            // (83,33) after truncation.
            double centerX = center.x*viewer.getFixedProjectionRasterPixelSize();
            double centerY = center.y*viewer.getFixedProjectionRasterPixelSize();
            Point offset1 = new Point();
            offset1.x =  (int) (centerX/pixelSize1);
            offset1.y =  (int) (centerY/pixelSize1);
            viewer.setFixedProjection(pixelSize1,offset1);
            viewer.getViewComponent().render(true);
        }       
    }
    
}
