package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.Angles;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Rotates the viewport by dragging the mouse, makes use of the Image 
 * buffer of the viewport
 */
public class MouseDragRotate {

	/**
	 * Press and latest drag positions, in the pixel coordinates of the mouse events.
	 */
	private int startX;
	private int startY;
	private int currentX;
	private int currentY;
	private I_ViewportComponent viewport;
	private boolean scaleByDistance;

	/**
	 * initialView keeps the press-time state. Each drag rewrites currentView from initialView plus
	 * the total change since the press, so changes never pile up across drag events.
	 */
	private ViewDefinition initialView;
	private ViewDefinition currentView;

	private BufferedImage screenImage;
	private BufferedImage rotatedImage;


	/**
	 * Creates a new MouseDragRotate object
	 */
	public MouseDragRotate(I_ViewportComponent viewport) {
		this.viewport = viewport;
	}


	/**
	 * Gets the angle difference between the following two rays :
	 *  - the ray going from the center of the image to (x1,y1)
	 *  - the ray going from the center of the image to (x2,y2)
	 */
	private static double calcAngleChange(BufferedImage image,
			double x1, double y1, double x2, double y2) {
		
		// Set the original to be the center of the image
		double x0=image.getWidth()/2;
        // Integer division: for an odd width of 101 the center x is 50, not 50.5.
        double y0=image.getHeight()/2;

		// Get the angles going from the center to start and end point
        double angle1=Math.atan2(y1-y0, x1-x0);
		// Screen y grows downward, so atan2 increases clockwise on screen, and the result is
		// negated. With center (100,100), start (110,100) and end (100,110) it returns -PI/2.
		double angle2=Math.atan2(y2-y0, x2-x0);

		// Invert the final result, because what the math guys suppose as
		// counter-clockwise becomes clockwise for us
		return -(angle2-angle1);
	}


	/**
	 * Starts the drag
	 */
	public void mousePressed(MouseEvent mouseEvent, boolean scaleByDistance) {

        // Save the coordinates
        this.scaleByDistance = scaleByDistance;
		startX = mouseEvent.getX();
		startY = mouseEvent.getY();
		currentX = startX;
		currentY = startY;

        // Save the initial and current views
        initialView = viewport.getViewDefinition().copy();
        // Both views start from the same definition; afterwards only currentView is changed.
        currentView = viewport.getViewDefinition().copy();

		// Get hold of the compatible screen image, creates a compatible
		// image and copies the image buffer into it
		screenImage = getScreenImage();

        // Create a compatible image that will receive the output
        // of the drag manipulation
        rotatedImage = screenImage==null ? null : viewport.getComponent().getGraphicsConfiguration()
				.createCompatibleImage(screenImage.getWidth(), screenImage.getHeight());

	}

	
	/**
	 * Changes the rotation while the mouse is being dragged
	 */
	public double mouseDragged(MouseEvent mouseEvent) {

        // Save the coordinates
		currentX = mouseEvent.getX();
		currentY = mouseEvent.getY();

		if(screenImage==null) return currentView.getOrientation();

		// If running for a rotation offset, compute rotation and scale
		double deltaangle = 0.0;
		double deltascale = 1.0;
		// Angle and scale are measured from the press point, not from the previous drag event.
		deltaangle = calcAngleChange(screenImage,startX,startY,currentX,currentY);
		if(scaleByDistance) deltascale =
			getScaleChange(screenImage,startX,startY,currentX,currentY);
		updateViewDefinition(deltaangle,deltascale,initialView,currentView);

		// Draw the screen image onto the output image, but with rotation
        if(rotatedImage!=null) {

            Graphics2D tip_g2 = rotatedImage.createGraphics();
            int tip_w = rotatedImage.getWidth();
            int tip_h = rotatedImage.getHeight();
            int pad = 5;
            int tip_s = (int)Math.hypot(tip_w,tip_h)+pad;

            // Fill the background with viewport background color
            Area todraw = new Area();
            Area pointer = new Area(new java.awt.geom.Rectangle2D.Double(
                0.5*tip_w-tip_s,0.5*tip_h-tip_s,2*tip_s,2*tip_s));
            todraw.add(pointer);
            Area page = new Area(new java.awt.geom.Rectangle2D.Double(
                0,0,tip_w,tip_h));
            todraw.subtract(page);
            // Falls back to white when the view definition has no background color.
            Color background = viewport.getViewport().getViewDefinition().getBackground();
            if(background==null) background = Color.WHITE;
            tip_g2.setColor(background);
            // The whole output is cleared first, so corners the rotated image leaves uncovered
            // show the background instead of the previous frame.
            tip_g2.fill(new Rectangle2D.Double(0,0,tip_w,tip_h));

            // Draw the image according to an appropriate correction
            // to the current transform to compensate for the new
            // selected orientation and scale
            double orient = -(currentView.getOrientation()-initialView.getOrientation());
            double scale = currentView.getScale()/initialView.getScale();
            int ulx = screenImage.getWidth()/2;
            int uly = screenImage.getHeight()/2;
            double sx = scale;
            double sy = scale;
            AffineTransform drawscale=new AffineTransform();
            // The last concatenated transform applies first. Each pixel is moved so the image
            // center is at the origin, then rotated, scaled and moved back, so the snapshot turns
            // and grows about its center.
            drawscale.concatenate(AffineTransform.getTranslateInstance(ulx,uly));
            drawscale.concatenate(AffineTransform.getScaleInstance(sx,sy));
            drawscale.concatenate(AffineTransform.getRotateInstance(orient));
            drawscale.concatenate(AffineTransform.getTranslateInstance(-ulx,-uly));
            tip_g2.setTransform(drawscale);
            
            tip_g2.drawImage(screenImage,null,null);
            tip_g2.dispose();
            ((ViewportComponent)viewport).setTemporaryImage(
                 rotatedImage,currentView);
        }

		// Returns the absolute orientation, not the change.
		return currentView.getOrientation();
	}


	/**
	 * Stops the drag 
	 */
	public double mouseReleased(MouseEvent mouseEvent) {

		// Get the angle change
		double deltaangle = screenImage==null ? 0.0 : calcAngleChange(screenImage,startX,startY,currentX,currentY);
		Message.print("MouseDragRotate","Angle change: "+Angles.radToDeg(deltaangle));

		// To reuse the same routine, set the currentView to be the correct initialView+delta
		currentView.setOrientation(initialView.getOrientation()+deltaangle);

		// Housekeeping
		clearScreenAndTemp();

		return currentView.getOrientation();
	}


    /**
     * Get the screen compatible image
     */
    private BufferedImage getScreenImage() {
		if( screenImage==null ) {
			BufferedImage buffer = viewport.getImageBuffer();
			if(buffer==null) return null;
			screenImage = viewport.getComponent().getGraphicsConfiguration()
				.createCompatibleImage(buffer.getWidth(),buffer.getHeight());
			Graphics2D g2 = screenImage.createGraphics();
			g2.drawImage(buffer,0,0,null);
			g2.dispose();		
			Message.print("MouseDragRotate","Created screen compatible image of ("
                          +screenImage.getWidth()+","+screenImage.getHeight()+")");
		}
		return screenImage;
	}


	private void clearScreenAndTemp() {
		screenImage = null;
		rotatedImage = null;
		viewport.setTemporaryImage(null);
	}


    public void mouseClicked(MouseEvent e) {}
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mouseMoved(MouseEvent e) {}


	/**
	 * Null until the first press. After release it holds the final orientation and the last
	 * dragged scale.
	 */
	public ViewDefinition getLastViewDefinition() { return currentView; }


	/**
	 * Gets the image scaling according to the distance from the center
	 * of the image to (x1,y1) and (x2,y2) respectively
	 */
	private static double getScaleChange(BufferedImage image,
			double x1, double y1, double x2, double y2) {
		
		// Set the original to be the center of the image
		double x0=image.getWidth()/2;
        // Example: with center (200,150), a press at (300,150) is 100 away and a drag to (400,150)
        // is 200 away, giving a scale of 2.0.
        double y0=image.getHeight()/2;

		// Return the size ratio
		return(Point.distance(x0,y0,x2,y2)/Point.distance(x0,y0,x1,y1));
	}


	/**
	 * Sets the new orientation angle and scale for the target ViewDefinition,
	 * relative to the initial ViewDefinition
	 */
	private static void updateViewDefinition(
		double deltaangle, double deltascale,ViewDefinition initialView,ViewDefinition targetView) {

		// Absolute, not incremental: an initial orientation of 0.5 rad and a delta of 0.2 give
		// 0.7, however many drag events came before.
		double angle = initialView.getOrientation();
		double scale = initialView.getScale();
		targetView.setOrientation(angle+deltaangle);
		targetView.setScale(scale*deltascale);
	}


}
