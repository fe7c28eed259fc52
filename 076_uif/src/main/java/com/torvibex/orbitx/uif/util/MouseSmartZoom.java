package com.torvibex.orbitx.uif.util;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Image scaling used to zoom the view area using a (click-drag)
 * kind of mouse operation
 */
public final class MouseSmartZoom {



    private I_ViewportComponent viewport;





    /**
     * Base of the exponential zoom; it must stay above 1.0 so the factor grows with drag distance.
     */
    private double speed;





    /**
     * When true, dragging down (y increasing) gives factors above 1; false reverses this.
     */
    private boolean direction;






    private int pressX;





    private int pressY;





    private int dragX;





    private int dragY;





    private BufferedImage snapshot;




    private BufferedImage backBuffer;





    /**
     * Creates the smart zoom
     */
    public MouseSmartZoom( I_ViewportComponent viewport ) {

        this.viewport = viewport;
        this.speed = 1.05;
        this.direction = true;
    }





    /**
     * Gets the speed factor
     */
    public final double getSpeed() {

        return speed;
    }





    /**
     * Sets the speed factor, which must be larger than 1.0
     */
    public final void setSpeed( double speed ) {

        // At 1.0 the factor would always be 1, and below 1.0 the drag direction would invert.
        if( speed<=1.0 ) {
            throw new IllegalArgumentException("MouseSmartZoom : Speed factor ("+speed+") must "
                    + "be larger than 1.0");
        }
        this.speed = speed;
    }





    /**
     * Returns the direction
     */
    public final boolean getDirection() {

        return direction;
    }





    /**
     * Sets the direction
     */
    public final void setDirection( boolean direction ) {

        this.direction = direction;
    }





    /**
     * Gets the screen compatible image
     */
    private BufferedImage getSnapshot() {

        // Cached until mouseReleased nulls it, so every drag of one gesture scales the same frame
        // taken at the press.
        if( snapshot==null ) {
            final BufferedImage buffer = viewport.getImageBuffer();
            if( buffer==null ) {
                return null;
            }
            snapshot = viewport.getComponent().getGraphicsConfiguration()
                    .createCompatibleImage(buffer.getWidth(), buffer.getHeight());
            final Graphics2D g2 = snapshot.createGraphics();
            g2.drawImage(buffer, 0, 0, null);
            g2.dispose();
            Message.print("MouseSmartZoom","Created screen compatible image of ("+snapshot.getWidth()
                    +","+snapshot.getHeight()+")");
        }
        return snapshot;
    }





    /**
     * Gets the factor corresponding to a distance on the y-axis
     */
    public final double getFactor( double distance ) {

        // The factor is speed^(distance/3). With speed 1.05, 30 pixels give about 1.63, -30 give
        // about 0.61, and 0 gives 1.0.
        distance /= 3.0;
        return Math.exp(distance*Math.log(speed));
    }





    /**
     * Gets the factor for the current mouse y-axis position
     */
    private double currentFactor() {

        // Uses the last dragged y only; horizontal movement has no effect.
        return direction ? getFactor(dragY-pressY) : getFactor(pressY-dragY);
    }





    /**
     * Scales a point using a point and a factor as reference
     */
    private static Point2D.Double scalePoint( int x, int y, Point2D.Double center, double factor ) {

        // Inverse of unscalePoint about the same center. With center (100,100) and factor 2, x 150
        // scales to 200 and unscales to 125.
        final double x2 = ((x-center.x)*factor) + (center.x);
        final double y2 = ((y-center.y)*factor) + (center.y);
        return new Point2D.Double(x2,y2);
    }





    /**
     * Unscales a point using a point and a factor as reference
     */
    private static Point2D.Double unscalePoint( int x, int y, Point2D.Double center, double factor ) {

        final double x2 = ((x-center.x)/factor) + (center.x);
        final double y2 = ((y-center.y)/factor) + (center.y);
        return new Point2D.Double(x2,y2);
    }





    /**
     * Draw the current view using a given scale factor
     */
    public final void draw( double factor ) {

        // Calculate the image we are going to draw
        BufferedImage source_image = getSnapshot();
        if( source_image==null ) {
            return;
        }

        // When scaling down, we can calculate the complete image, but when zooming in
        // we only need what's inside the desired area to be in the visible zone,
        // this image may be even a complete 1x1 pixel image in the case of extreme
        // zoom in (extreme as in drastically, not too far)
        Point2D.Double source_zoom_center = new Point2D.Double(source_image.getWidth()/2,source_image.getHeight()/2);
        // Requires the viewport component to be a JComponent.
        final JComponent desktop = (JComponent)viewport.getComponent();
        int toppad = desktop.getInsets().top;
        int leftpad = desktop.getInsets().left;
        int rightpad = desktop.getInsets().right;
        int bottompad = desktop.getInsets().bottom;
        // When zooming in, only the part of the snapshot still inside the component after scaling
        // is cropped out and drawn, so the drawing work follows the visible area.
        if( factor>1.0 ) {

            // Retrieve the upper left corner and lower right corners in
            // image coordinates using the inverse scale
            final Point2D.Double ul = unscalePoint(0-leftpad, 0-toppad, source_zoom_center, factor);
            final Point2D.Double lr = unscalePoint(source_image.getWidth()+rightpad,
                source_image.getHeight()+bottompad, source_zoom_center, factor);
            // One extra pixel on each side after floor and ceil, so the scaled crop covers the
            // edges without a gap.
            int x1 = ((int)Math.floor(ul.x))-1;
            int y1 = ((int)Math.floor(ul.y))-1;
            int x2 = ((int)Math.ceil(lr.x))+1;
            int y2 = ((int)Math.ceil(lr.y))+1;

            // Limit to the integer image bounds
            if(x1<0) {
                // Clamped into [0,width] and [0,height] so getSubimage stays inside the raster.
                x1 = 0;
            } else if(x1>source_image.getWidth()) {
                x1 = source_image.getWidth();
            }
            if(y1<0) {
                y1 = 0;
            } else if( y1>source_image.getHeight() ) {
                y1 = source_image.getHeight();
            }
            if(x2<0) {
                x2 = 0;
            } else if( x2>source_image.getWidth() ) {
                x2 = source_image.getWidth();
            }
            if(y2<0) {
                y2 = 0;
            } else if(y2>source_image.getHeight()) {
                y2 = source_image.getHeight();
            }

            // Retrieve the sub image
            final int w0 = x2-x1;
            // An empty crop returns without drawing, leaving the previous temporary image shown.
            if( w0<=0 ) {
                return;
            }
            final int h0 = y2-y1;
            if( h0<=0 ) {
                return;
            }
            source_image = source_image.getSubimage(x1,y1,w0,h0);

            // We have, in effect, done the translation part
            source_zoom_center.x -= x1;
            source_zoom_center.y -= y1;
            leftpad += x1;
            toppad += y1;
        }

        // Prepare the points
        final Point2D.Double ur = scalePoint(0, 0, source_zoom_center, factor);
        final Point2D.Double lr = scalePoint(source_image.getWidth(),source_image.getHeight(),
            source_zoom_center, factor);
        // Thickness of the uncovered band on each side of the scaled image, clamped to 0 when the
        // image reaches past that edge.
        int toppix = toppad+(int)ur.y;
        if( toppix<0 ) {
            toppix = 0;
        }
        int bottompix = desktop.getHeight()-(toppad+(int)lr.y);
        if( bottompix<0 ) {
            bottompix = 0;
        }
        int leftpix = leftpad+(int)ur.x;
        if( leftpix<0 ) {
            leftpix = 0;
        }
        int rightpix = desktop.getWidth()-(leftpad+(int)lr.x);
        if( rightpix<0 ) {
            rightpix = 0;
        }

        // Now prepare the back buffer to contain the complete desktop, and fill the upper
        // and lower borders and the left and right borders
        final BufferedImage translated_image = desktop.getGraphicsConfiguration().createCompatibleImage(
            desktop.getWidth(), desktop.getHeight());
        final Graphics2D g2 = translated_image.createGraphics();
        g2.setColor(desktop.getBackground());
        // Only these bands get the component background; the scaled image covers the rest.
        if( toppix>0 ) {
            g2.fillRect(0, 0, desktop.getWidth(), toppix);
        }
        if( bottompix>0 ) {
            g2.fillRect(0, desktop.getHeight()-bottompix, desktop.getWidth(), bottompix);
        }
        if( leftpix>0 ) {
            g2.fillRect(0, toppix, leftpix, desktop.getHeight()-toppix-bottompix);
        }
        if( rightpix>0 ) {
            g2.fillRect(desktop.getWidth()-rightpix, toppix, rightpix, desktop.getHeight()-toppix-bottompix);
        }

        // Do the scaled draw
        g2.drawImage(source_image, leftpad+(int)ur.x, toppad+(int)ur.y, leftpad+(int)lr.x,
            toppad+(int)lr.y, 0, 0, source_image.getWidth(), source_image.getHeight(), null);
        g2.dispose();
        viewport.setTemporaryImage(translated_image);
    }





    /**
     * Sets the start point of the gesture
     */
    public final void mousePressed( MouseEvent mouseEvent ) {

        this.pressX = mouseEvent.getX();
        this.pressY = mouseEvent.getY();
        this.dragX = this.pressX;
        this.dragY = this.pressY;
        final Component component = viewport.getComponent();
        final int w = component.getWidth();
        final int h = component.getHeight();
        backBuffer = component.getGraphicsConfiguration().createCompatibleImage(w,h);
        snapshot = getSnapshot();
    }




    /**
     * Changes the zoom while the mouse is being dragged
     */
    public final void mouseDragged( MouseEvent mouseEvent ) {

        this.dragX = mouseEvent.getX();
        this.dragY = mouseEvent.getY();

        // A runtime failure in one redraw is logged and the gesture continues with the previous
        // temporary image.
        try {
            draw(currentFactor());
        } catch( RuntimeException re ) {
            Message.printError("MouseSmartZoom","Error during smart zoom redraw");
        }
    }





    /**
     * Ends the gesture, sets the given point to the center of the component
     * and returns the zoom factor.
     */
    public final double mouseReleased( MouseEvent mouseEvent, Point center ) {

        snapshot = null;
        backBuffer = null;
        // backBuffer is null here, so this clears the temporary image.
        viewport.setTemporaryImage(backBuffer);
        // center is an output parameter, set to the component center by integer division.
        center.x = viewport.getComponent().getWidth()/2;
        center.y = viewport.getComponent().getHeight()/2;
        // Uses the last drag position; the release event's coordinates are not read.
        return currentFactor();
    }



}
