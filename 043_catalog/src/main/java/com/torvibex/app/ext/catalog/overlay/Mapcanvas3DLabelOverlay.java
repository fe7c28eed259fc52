/*
 * Draws hover labels in the 3D viewer. Mouse moves store the pointer position in mousePoint, which
 * is the only state shared between the listener and the render. Each render hit-tests the control
 * center's overlay objects against that pixel using their insideArea outlines, so labels appear
 * only for objects whose outlines were recorded by earlier drawing. For each hit, the pointer
 * pixel is converted to a world point and back to a pixel. A white box is filled there and the
 * object's name is written over it in the color chosen by MapcanvasOverlayUtil.
 */
package com.torvibex.app.ext.catalog.overlay;

import com.torvibex.app.ext.catalog.control.ControlCenter;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draws name labels for the overlay objects under the mouse pointer in the 3D viewer. The mouse
 * position is taken from the motion listener registered in the constructor.
 */
public final class Mapcanvas3DLabelOverlay implements I_ViewportOverlay, MouseMotionListener
{
	/**
	 * Source of the 3D viewer, the label on/off switch, the overlay object list and the selection
	 * state.
	 */
	private ControlCenter controlCenter;

	/**
	 * This stays null until the first mouse move, and rendering draws nothing until then.
	 */
	private Point mousePoint;

	/**
	 * Construction is enough to activate the overlay, because the constructor registers this
	 * instance with the 3D viewer both as a render overlay and as a mouse motion listener.
	 */
	public Mapcanvas3DLabelOverlay(ControlCenter controlCenter)
	{
		this.controlCenter = controlCenter;

		// Register listeners
        ViewerComponent viewerComponent3D = controlCenter.getDesktop().getViewerComponent3D();
        viewerComponent3D.addOverlay(this);
        viewerComponent3D.getComponent().addMouseMotionListener(this);
	}

	// Methods in I_ViewportOverlay interface
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition viewDefinition,
      TreeMap<String, Object> renderingHints)
	{
		// Nothing is drawn without a system area, while name labels are switched off, before the
		// first mouse move, or when there are no overlay objects.
		if(!viewDefinition.hasSystemArea())
        {   return;
        }

		if(!controlCenter.showingNameLabels())
		{	return;
		}

		if(mousePoint == null)
		{
			return;
		}

        ArrayList<MapOverlayObject> resArr = controlCenter.getOverlayObjects();

        if(resArr.size() == 0)
        {
        	return;
        }

        ArrayList<MapOverlayObject> overlayObjects = resArr;
        ViewDefinition active = viewDefinition;
        Graphics2D g2d = g2;

    	ViewProjection viewProjection = active.getProjection();

		// Check mouse point
        Point2D.Double pixelPoint = new Point2D.Double(mousePoint.getX(), mousePoint.getY());

        // Hovered objects keep the order of the control center's list, and that order decides how
        // the labels are stacked.
        ArrayList<MapOverlayObject> hoverList = new ArrayList<MapOverlayObject>();

		// Go through resources
		for(int i=0; i<overlayObjects.size(); i++)
		{
			MapOverlayObject ovObj = overlayObjects.get(i);

			// Check
			if(ovObj.insideArea(pixelPoint))
			{
				hoverList.add(ovObj);
			}
		}

		// The index i drives the upward stacking below, so the first hovered object sits on the
		// anchor and later ones sit above it.
		for(int i=0; i<hoverList.size(); i++)
		{
			// Now try to find the actual 3D coordinate for this pixel
			Point pnt = mousePoint;
			// A new line is created on each pass, so no result from an earlier object carries
			// over.
			OLine3D pixelActiveLine = OLine3D.create();
			// The same mouse pixel is converted for every hovered object, so all labels in one
			// render share one anchor point. Point1 of the resulting line is used as that anchor.
			viewProjection.pixelToWorld(pnt.getX(), pnt.getY(), pixelActiveLine);

			// Choose leading point on line
			OPoint3D oPoint3d = pixelActiveLine.getPoint1();

			// Create cartesian coordinate
			Coord3dDouble cnewCrd = oPoint3d.getCoordinate();

			// 3D - CRS Coordinate
			CRSCoordinate crsCoordinate3D
			  = new CRSCoordinate(viewProjection.getCRS(),cnewCrd);

			// The object is fetched only now, because everything above depends on the mouse pixel
			// alone.
			MapOverlayObject ovObj = hoverList.get(i);

			// Selection state decides the label color
			boolean selectedObject = controlCenter.isSelectedOverlayObject(ovObj);

			// Transform
			CRSCoordinate object = crsCoordinate3D.transformTo(viewProjection.getCRS());
			// The coordinate is read from a CRS coordinate transformed into the projection's own
			// CRS, so worldToPixel receives it in that CRS.
			Coordinate coordinate = object.getCoordinate();

			String lName = ovObj.getName();
			// Text is measured with an identity transform and without antialiasing or fractional
			// metrics, independent of g2d's own render context.
			FontRenderContext renderContext = new FontRenderContext(null,false,false);
			// The measured height serves both as the stacking step and as the height of the
			// background box.
			Rectangle2D bounds = g2d.getFont().getStringBounds(lName, renderContext);
			int lNameWidth = (int) bounds.getWidth();
			int lNameHeight = (int) bounds.getHeight();

			OPoint3D ptOri = new OPoint3D(coordinate.getX(), coordinate.getY(),
			  coordinate.getZ(), false);

			OPoint3D result = OPoint3D.create();
    		// worldToPixel fills result and reports whether the conversion succeeded.
    		boolean converted = viewProjection.worldToPixel(ptOri, result);
    		// Labels whose anchor cannot be projected back to a pixel are skipped.
    		result = converted ? result : null;

    		if(result != null)
    		{
    			// The casts truncate the fractional pixel position toward zero.
    			int x = (int) result.getX();
    			int y = (int) result.getY();

    			// Labels are stacked upward by index. For example, with a 14-pixel text height,
    			// the third label (i = 2) has its baseline 28 pixels above the anchor.
    			int height = i * lNameHeight;

    			// For the label
    			g2d.setColor(Color.WHITE);
    			// The background is painted fully opaque, and the text is then drawn over it at
    			// 0.8 alpha.
    			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
      	      	// The background starts 12 pixels above the baseline and is 10 pixels wider than
      	      	// the text. Together with the x + 5 offset below, this leaves 5 pixels of padding
      	      	// on each side.
      	      	g2d.fillRect(x, y-height-12, lNameWidth + 10, lNameHeight);

	    	    // Set color
	  	      	Color nColor = MapcanvasOverlayUtil.getColor(controlCenter,ovObj,selectedObject);
           		g2d.setColor(nColor);
	           	g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.8f));
	      	  	g2d.drawString(lName, x + 5, y - height);
    		}
		}

		return;
	}

	// Methods in the MouseMotionListener interface
    public final void mouseDragged(MouseEvent e)
    {
    }

    /**
     * Only the position is stored here. The labels follow on the viewer's next render.
     */
    public final void mouseMoved(MouseEvent e)
    {
        // The point is in the viewer component's own coordinates and is used unchanged as the
        // pixel for hit testing. Because mouseDragged does nothing, labels stay at the last plain
        // move while a drag is in progress.
        mousePoint = e.getPoint();
    }
}
