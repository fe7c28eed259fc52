package com.torvibex.orbitx.uif.printmanager.layout;

import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Moves a snapshot of the component with the mouse and reports the offset from press to release.
 */
final class MouseDragMove {
    private JComponent component;
    private int pressX;
    private int pressY;
    private int offsetX;
    private int offsetY;
    private BufferedImage dragImage;

    /**
     * Construct a new MouseDragMove.
     *
     * @param component JComponent
     */
    public MouseDragMove(JComponent component) {
        this.component = component;
    }

    /**
     * Handle a mouse pressed event.
     *
     * @param e MouseEvent
     */
    public final void mousePressed(MouseEvent e) {
        // get the pressed mouse coordinates for relative movement
        pressX = e.getX();
        pressY = e.getY();
        // Offsets are reset so the first drag to a new position always repaints.
        offsetX = 0;
        offsetY = 0;

        // create the drag image
        dragImage = this.component.getGraphicsConfiguration(
                           ).createCompatibleImage(this.component.getWidth(),
                                                   this.component.getHeight());
        Graphics2D g2d;

        // The background is filled first so areas the component leaves unpainted match its
        // background.
        g2d = dragImage.createGraphics();
        g2d.setColor(component.getBackground());
        g2d.fillRect(0,0,dragImage.getWidth(),dragImage.getHeight());
        this.component.paint(g2d);
        g2d.dispose();
        Message.print("MouseDragMove","Created screen compatible image of ("+dragImage.getWidth()+","+dragImage.getHeight()+")");
    }

    /**
     * Handle a mouse released event.
     *
     * @param e MouseEvent
     *
     * @return int[]
     */
    public final int[] mouseReleased(MouseEvent e) {
        // get the released mouse coordinates to determine motion
        int releasedX;
        int releasedY;

        releasedX = e.getX();
        releasedY = e.getY();
        // Offset from the press point, e.g. press (10,20) and release (25,15) give {15,-5}.
        offsetX = releasedX-pressX;
        offsetY = releasedY-pressY;

        // unregister the drag image
        dragImage = null;

        return new int[] {offsetX,
                          offsetY};
    }

    /**
     * Handle a mouse dragged event.
     *
     * @param e MouseEvent
     */
    public final void mouseDragged(MouseEvent e) {
        int dragX;
        int dragY;

        // get the dragged mouse coordinates to determine motion
        dragX = e.getX();
        dragY = e.getY();

        int dragOffsetX;
        int dragOffsetY;

        // Offsets are measured from the press point, not from the previous drag event.
        dragOffsetX = dragX-pressX;
        dragOffsetY = dragY-pressY;

        // check if something is actually dragged
        if ((dragOffsetX == offsetX) &&
            (dragOffsetY == offsetY)) {
            // An unchanged offset skips the repaint.
            return;
        }
        offsetX = dragOffsetX;
        offsetY = dragOffsetY;

        // check if dragging should be performed
        if (dragImage == null) {
            // The offset is kept even without a snapshot; drawing happens only between a press and
            // its release.
            return;
        }
        // move the component to the new position
        try{
            Graphics2D g2d;

            // Drawn straight on the component's graphics, outside paintComponent, so the next
            // normal repaint replaces it.
            g2d = (Graphics2D)component.getGraphics();
            g2d.setColor(component.getBackground());
            g2d.fillRect(0,0,component.getWidth(),component.getHeight());
            g2d.drawImage(dragImage,
                          offsetX,
                          offsetY,
                          null);
            g2d.dispose();
        } catch (Exception e2) {
            // Painting errors are logged and not passed on, so the drag continues.
            Message.printError("MouseDragMove",e2,"Error while dragging component to new location");
        }
    }
}
