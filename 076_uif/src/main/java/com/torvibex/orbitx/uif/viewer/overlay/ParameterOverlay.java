/*
 * Draws a fixed-size heads-up box in the bottom-right corner of a viewer. It shows the camera
 * origin's X, Y and Z, the distance from the origin to the view cursor position, the heading, the
 * horizontal field of view and the tilt. As a viewport overlay it is redrawn through
 * renderViewportOverlay, which also registers the box as a rectangle hotspot when the render
 * properties carry a hotspot list. The hotspot handler methods then accept only double clicks on
 * the box, which reset the view angles.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.TreeMap;

public final class ParameterOverlay implements DisplayHotspotHandler, I_ViewportOverlay
{
    private Viewer viewer;
    private Color color;
    private Font font;
    private AlphaComposite overlayComposite;
                
    public ParameterOverlay(Viewer viewer)
    {
        this.viewer = viewer;
        this.color = Color.GREEN;
        this.font = new Font("Courier", Font.PLAIN, 12);
        overlayComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
    }


    public final void renderViewportOverlay(Graphics2D canvas, ViewDefinition view, TreeMap<String,Object> properties)
    {
         // May be null; registering the hotspot at the end is then skipped.
         DisplayHotspotList hotspotList = (DisplayHotspotList)properties.get("HotspotList");

        ViewProjection projection = view.getProjection();

        // Get view data
         int pan = (int) Math.round(projection.getPan());
         int tilt = (int) Math.round(projection.getTilt());
         int fieldOfView = (int) Math.round(projection.getRaster().getFieldOfViewX());
         // Coordinates with three decimals, left-padded to 12 characters so the values line up in
         // the monospaced font.
         String X = Strings.lpad(Numbers.doubleToString(projection.getOrigin().getX(), 3), 12, ' ');
         String Y = Strings.lpad(Numbers.doubleToString(projection.getOrigin().getY(), 3), 12, ' ');
         String Z = Strings.lpad(Numbers.doubleToString(projection.getOrigin().getZ(), 3), 12, ' ');
                
                // Stays empty when the view cursor has no current position.
                String distance="";
                 ViewCursorPosition position = viewer.getViewCursor().getCurrentPosition();     
                 if (position !=null)
                        distance =   Strings.lpad(Numbers.doubleToString(position.getPosition().getDistance(projection.getOrigin()), 3), 12, ' ');

        // Maps pan into a signed heading, e.g. 270 gives -90 and 725 gives 5.
        int heading = pan % 360;
        if (heading > 180)
        {
            heading = heading - 360;
        }

        // Set the compositing
        Composite hudComposite = canvas.getComposite();
        canvas.setComposite(overlayComposite);

        ViewerComponent viewerComponent = viewer.getViewComponent();
        int panelTop = 15;
        // Set up the coordinates
        int x = viewerComponent.getComponent().getWidth() - (127);
        int y = viewerComponent.getComponent().getHeight() - (64+ panelTop) - 14; // to draw from below

    canvas.setColor(Color.BLACK);
    canvas.fillRect(x-3,y-11, (130), 89+panelTop);

    canvas.setComposite(hudComposite);

    canvas.setColor(color);
    canvas.setFont(font);

    canvas.drawString("    X:" +X, x, y);
    canvas.drawString("    Y:" +Y, x, y + 15);
    canvas.drawString("    Z:" +Z, x, y + 30);
    canvas.drawString("    D:" +distance, x, y + 45);
    canvas.drawString("      Heading:" +heading, x, y + 60);
    canvas.drawString("Field Of View:" +fieldOfView, x, y + 75);
    canvas.drawString("         Tilt:" +tilt, x, y + 90);

        if ( hotspotList != null )
        {
            // Same rectangle as the filled box, so a click anywhere on it reaches this handler.
            DisplayHotspotRectangle hotspot = new DisplayHotspotRectangle(this, null, 0, null, x-3, y-11, (130), 89+panelTop );
            hotspotList.add(hotspot);
        }
    }

    public final boolean hasCursor(DisplayHotspot hotspot)
    {
        return false;
    }


    public final Cursor getCursor(DisplayHotspot hotspot)
    {
        return null;
    }


    public final void mouseEntered(DisplayHotspot hotspot, MouseEvent mouseEvent)
    {
    }


    public final void mouseExited(DisplayHotspot hotspot, MouseEvent mouseEvent)
    {
    }


    public final void mouseMoved(DisplayHotspot hotspot, MouseEvent mouseEvent)
    {
    }


    /**
     * Only double clicks are taken; single clicks are not accepted.
     */
    public final boolean acceptsClick(DisplayHotspot hotspot, MouseEvent event)
    {
        if (event.getClickCount() == 2)
        {
            return true;
        }
        return false;
    }


    /**
     * Keeps the current pan and passes 0 and 90 as the other two angles.
     */
    public final void doClick(DisplayHotspot hotspot, MouseEvent event)
    {
          viewer.setViewAngles( viewer.getViewPan(),0, 90);
    }
}
