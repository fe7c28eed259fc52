/*
 * Previews a mouse-drag rotation of a viewport's rendered image and reports the angle swept around
 * the image centre. A press records the start point, allocates a drag image the size of the
 * component and takes a screen-compatible copy of the viewport image buffer. Each drag redraws
 * that copy rotated into the drag image and hands it to the viewport as a temporary image. Release
 * computes the final angle, drops both images and clears the temporary image. mousePressed must
 * run first, since mouseDragged and mouseReleased rely on the buffers it sets up.
 */
package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Class used to rotate using mouse.
 */
public class MouseDragRotate  {

  private Component component;
  private int width;
  private int height;
  private int startX;
  private int startY;
  private int currentX;
  private int currentY;
  private I_ViewportComponent viewport;
  /**
   * Copy of the viewport image, kept from a press until release; a press while it is still
   * non-null reuses it instead of copying again.
   */
  private BufferedImage screenBuffer;
  /**
   * Component-sized target that every drag repaints; null before the first press and after each
   * release.
   */
  private BufferedImage dragImage;

  public MouseDragRotate(I_ViewportComponent viewport) {
      this.viewport = viewport;
      component = viewport.getComponent();
  }

  public void mouseClicked(MouseEvent me) {}
  public void mouseEntered(MouseEvent me) {}
  public void mouseExited(MouseEvent me) {}
  public void mouseMoved(MouseEvent me) {}

  /**
   * Angle in radians between the rays from the image centre to the start point and to the current
   * point. Example: a 200×100 image has its centre at (100,50); start (200,50) gives
   * atan2(0,100)=0 and current (100,150) gives atan2(100,0)=π/2, so the result is π/2. Screen y
   * grows downward, so a positive value is a clockwise turn. Without an image the angle is 0.
   */
  private static double getRotationAngle(
    BufferedImage image,
    int startX,
    int startY,
    int currentX,
    int currentY) {

      if (image==null) {
          return 0;
      }

      int cx = image.getWidth()/2;
      int cy = image.getHeight()/2;

      double sa = Math.atan2(startY-cy, startX-cx);
      double ca = Math.atan2(currentY-cy, currentX-cx);

      return ca-sa;
  }

  /**
   * Start rotating.
   */
  public void mousePressed(MouseEvent me) {

      startX = me.getX();
      startY = me.getY();
      currentX = startX;
      currentY = startY;

      width = component.getWidth();
      height = component.getHeight();
      
      dragImage = component.getGraphicsConfiguration().
        createCompatibleImage(width, height);

      screenBuffer = screenBuffer==null ?
                     createScreenBuffer() : screenBuffer;
  }

  /**
   * Rotate during dragging.
   * The rotated screen buffer is drawn into a separate image
   * which is given temporarily to the viewport component.
   * @return the negated rotation angle
   */
  public double mouseDragged(MouseEvent me) {

      currentX = me.getX();
      currentY = me.getY();

      double angle = getRotationAngle(screenBuffer,
                                      startX,startY,
                                      currentX,currentY);

      if (dragImage!=null && screenBuffer!=null) {

          Graphics2D g2 = (Graphics2D)dragImage.getGraphics();

          int w = screenBuffer.getWidth();
          int h = screenBuffer.getHeight();

          // The half-size d exceeds the image diagonal, so the frame still surrounds the whole
          // image after any rotation; e.g. 300×400 gives hypot 500 and d=505.
          int d = (int)Math.hypot(w,h) + 5;

          // A square of side 2d centred on the image, minus the image rectangle: this frame is
          // painted in the background colour so the corners uncovered by the rotated image don't
          // keep pixels from the previous drag, since dragImage is reused across drags.
          Area area = new Area();
          area.add(new Area(new Rectangle2D.Double(
                           w*0.5-d,h*0.5-d,
                           2*d,2*d)));
          area.subtract(new Area(new Rectangle2D.Double(
                                  0,0,w,h)));

          BufferedImage buf = screenBuffer;

          int cx = buf.getWidth()/2;
          int cy = buf.getHeight()/2;

          // Translate to the centre, rotate, translate back, giving a rotation about the image
          // centre; the frame and the image are both drawn under this transform.
          AffineTransform at = new AffineTransform();
          at.concatenate(AffineTransform.getTranslateInstance(
                           cx,cy));
          at.concatenate(AffineTransform.getRotateInstance(angle));
          at.concatenate(AffineTransform.getTranslateInstance(
                           -cx,-cy));

          g2.setTransform(at);

          Color color = viewport.getViewport().
            getViewDefinition().getBackground();
          if (color==null) {
              color = Color.WHITE;
          }

          g2.setColor(color);
          g2.fill(area);

          g2.drawImage(screenBuffer, null, null);

          g2.setTransform(new AffineTransform());

          viewport.setTemporaryImage(dragImage);
      }

      return -angle;
  }

  /**
   * Finish rotating and release the buffers.
   * @return the negated rotation angle
   */
  public double mouseReleased(MouseEvent me) {

      currentX = me.getX();
      currentY = me.getY();

      // Computed before screenBuffer is cleared, because with a null buffer the angle would come
      // out as 0.
      double angle = -getRotationAngle(screenBuffer,
                                      startX,startY,
                                      currentX,currentY);

      screenBuffer = null;
      dragImage = null;

      // dragImage is null by now, so this removes the temporary image from the viewport.
      viewport.setTemporaryImage(dragImage);

      return angle;
  }

  /**
   * Creates a screen compatible copy of the viewport image buffer.
   * @return the copy, or null if the viewport has no image buffer
   */
  private BufferedImage createScreenBuffer() {
     // With no source buffer, dragging draws nothing and both returned angles stay 0.
     BufferedImage src = viewport.getImageBuffer();
     if (src==null) {
         return null;
     }
     BufferedImage dst = viewport.getComponent().
         getGraphicsConfiguration().
         createCompatibleImage(
            src.getWidth(),
            src.getHeight());
     Graphics2D g2 = dst.createGraphics();
     g2.drawImage(src,0,0,null);
     g2.dispose();
     Message.print("MouseDragRotate", "Created screen compatible image "+
                   "of ("+dst.getWidth()+","+dst.getHeight()+")");
     return dst;
  }
}
