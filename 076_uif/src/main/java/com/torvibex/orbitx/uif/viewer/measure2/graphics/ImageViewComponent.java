/*
 * Paints a BufferedImage at its own size and draws up to three numbered white cross markers at
 * pixel coordinates read from GraphicAttributes. In normal mode it shows a crosshair cursor and
 * listens to the mouse: a click passes its position to imagePanel.setPixelPoint, hovering within 5
 * pixels of a marker records its number and shows a move cursor, and dragging then moves that
 * marker through changePixelPoint. In overlay mode no listeners are added, and marker positions
 * are scaled by the size ratio between this image and the decoded overlay image and drawn small.
 * After each edit the component repaints itself and asks the image panel to repaint.
 */
package com.torvibex.orbitx.uif.viewer.measure2.graphics;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

final class ImageViewComponent extends JComponent implements MouseListener,MouseMotionListener {

	private GraphicsImagePanel imagePanel;
    private BufferedImage image;
    private GraphicAttributes attributes;
    private boolean overlay;
    /**
     * Marker number 1 to 3 under the mouse, or null; mouseMoved sets it, mouseExited clears it and
     * mouseDragged reads it. Dragging fires mouseDragged, not mouseMoved, so the value stays fixed
     * for the whole drag.
     */
    private Integer hoveredPoint;

    public ImageViewComponent(GraphicsImagePanel imagePanel, BufferedImage image, GraphicAttributes attributes, boolean overlay) {
        this.imagePanel = imagePanel;
        this.image = image;
        this.attributes = attributes;
        this.overlay = overlay;
        // The preferred size matches the image, so the image is shown unscaled and click
        // coordinates are image pixels.
        setPreferredSize(new Dimension(this.image.getWidth(), this.image.getHeight()));
        if (!this.overlay) {
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
            addMouseListener(this);
            addMouseMotionListener(this);
        }
    }

    /**
     * Saves and restores colour, composite, stroke and font so the caller's graphics state is
     * unchanged. Small markers have 4-pixel arms, a 2-pixel stroke, a 14-point font and the label
     * 4 pixels right of centre; large ones use 8, 4, 18 and 8.
     */
    private static void drawMarker(Graphics2D g, int x, int y, String text, boolean small) {
        Color oldColor = g.getColor();
        Composite oldComposite = g.getComposite();
        Stroke oldStroke = g.getStroke();
        Font oldFont = g.getFont();

        g.setColor(Color.white);
        // Forces full opacity whatever composite the incoming graphics carried.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        if (small) {
            g.setStroke(new BasicStroke(2.0f));
        } else {
            g.setStroke(new BasicStroke(4.0f));
        }
        if (small) {
            g.drawLine(x, y - 4, x, y + 4);
            g.drawLine(x - 4, y, x + 4, y);
        } else {
            g.drawLine(x, y - 8, x, y + 8);
            g.drawLine(x - 8, y, x + 8, y);
        }

        if (small) {
            g.setFont(new Font("Dialog", Font.BOLD, 14));
        } else {
            g.setFont(new Font("Dialog", Font.BOLD, 18));
        }
        if (small) {
            g.drawString(text, x + 4, y);
        } else {
            g.drawString(text, x + 8, y);
        }

        g.setColor(oldColor);
        g.setComposite(oldComposite);
        g.setStroke(oldStroke);
        g.setFont(oldFont);
    }

    public final void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.drawImage(image, 0, 0, null);

        // The factors map stored coordinates into this image: a 400x300 image with an 800x600
        // overlay gives 0.5 and 0.5, so (200,100) is drawn at (100,50). The overlay is decoded
        // again on every paint.
        double compensationX = 0.0;
        double compensationY = 0.0;
        if (overlay) {
            BufferedImage overlayImage = GraphicsImagePanel.fromBase64(attributes.getImagePhotoOverlay());
            double width1 = image.getWidth();
            double height1 = image.getHeight();
            double width2 = overlayImage.getWidth();
            double height2 = overlayImage.getHeight();
            compensationX = width1 / width2;
            compensationY = height1 / height2;
        }

        Coord2dDouble pixelPoint1 = attributes.getCoordImagePhotoPixel1();
        if (pixelPoint1 != null) {
            // The cast truncates before any scaling, so 10.9 becomes 10.
            int x = (int) pixelPoint1.getX();
            int y = (int) pixelPoint1.getY();
            if (overlay) {
                x = (int) (x * compensationX);
                y = (int) (y * compensationY);
            }
            drawMarker(g2, x, y, "1", overlay);
        }
        Coord2dDouble pixelPoint2 = attributes.getCoordImagePhotoPixel2();
        if (pixelPoint2 != null) {
            int x = (int) pixelPoint2.getX();
            int y = (int) pixelPoint2.getY();
            if (overlay) {
                x = (int) (x * compensationX);
                y = (int) (y * compensationY);
            }
            drawMarker(g2, x, y, "2", overlay);
        }
        Coord2dDouble pixelPoint3 = attributes.getCoordImagePhotoPixel3();
        if (pixelPoint3 != null) {
            int x = (int) pixelPoint3.getX();
            int y = (int) pixelPoint3.getY();
            if (overlay) {
                x = (int) (x * compensationX);
                y = (int) (y * compensationY);
            }
            drawMarker(g2, x, y, "3", overlay);
        }

        g2.dispose();
    }

    public final void mouseClicked(MouseEvent e) {
        // Both this view and the image panel are repainted so they show the new marker together.
        imagePanel.setPixelPoint(e.getPoint());
        repaint();
        if (!overlay) {
            imagePanel.repaintImagePanel();
        }
    }

    public final void mouseEntered(MouseEvent e) {
    }

    public final void mouseExited(MouseEvent e) {
        // Clearing the hover keeps a later drag from moving a marker that is no longer under the
        // mouse.
        hoveredPoint = null;
        setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
    }

    public final void mousePressed(MouseEvent e) {
    }

    public final void mouseReleased(MouseEvent e) {
    }

    public final void mouseDragged(MouseEvent e) {
        // A drag that did not start over a marker does nothing.
        if (hoveredPoint != null) {
            imagePanel.changePixelPoint(hoveredPoint, e.getPoint());
            repaint();
            if (!overlay) {
                imagePanel.repaintImagePanel();
            }
        }
    }

    /**
     * True when the point is under 5 pixels away on both axes, a 9x9 box: for a marker at
     * (100,100), (104,96) is near but (105,100) is not. Stored coordinates are compared without
     * any overlay scaling.
     */
    private static boolean isNear(Coord2dDouble point, MouseEvent e) {
        if (point == null)
            return false;

        double difX = Math.abs(point.getX() - e.getX());
        double difY = Math.abs(point.getY() - e.getY());
        if (difX < 5.0 && difY < 5.0)
            return true;

        return false;
    }

    public final void mouseMoved(MouseEvent e) {
        // Later checks override earlier ones, so where markers overlap within range, 3 wins over 2
        // and 2 over 1.
        hoveredPoint = null;

        Coord2dDouble pixelPoint1 = attributes.getCoordImagePhotoPixel1();
        if (pixelPoint1 != null && isNear(pixelPoint1, e))
            hoveredPoint = 1;

        Coord2dDouble pixelPoint2 = attributes.getCoordImagePhotoPixel2();
        if (pixelPoint2 != null && isNear(pixelPoint2, e))
            hoveredPoint = 2;

        Coord2dDouble pixelPoint3 = attributes.getCoordImagePhotoPixel3();
        if (pixelPoint3 != null && isNear(pixelPoint3, e))
            hoveredPoint = 3;

        if (hoveredPoint == null)
            setCursor(new Cursor(Cursor.CROSSHAIR_CURSOR));
        else
            setCursor(new Cursor(Cursor.MOVE_CURSOR));
    }
}
