/*
 * Draws an image-segmentation editing layer over a 2D viewport and turns mouse and key input on
 * that viewport into segmentation edits. The constructor registers the overlay for painting, but
 * nothing is drawn and no input is handled until setDrawOnMapcanvas(true) sets the flag and
 * attaches the listeners. renderViewportOverlay paints an origin cross, then either the live brush
 * canvas or the cached pixel squares and rectangles of the current ImageSegmentationObject. The
 * rectangle pass also refills imageBoxes, which the mouse handlers hit-test to show a hand cursor
 * and to delete boxes. Drag, wheel and resize events clear the cached pixel squares, and a 500 ms
 * Timer rebuilds them in render coordinates through createPixelBounds.
 */
package com.torvibex.app.ext.image_pixel_creator.overlay;

import com.torvibex.app.ext.image_pixel_creator.ImagePixelCreatorExtension;
import com.torvibex.app.ext.image_pixel_creator.control.ControlPanel;
import com.torvibex.app.ext.image_pixel_creator.model.ImageSegmentationDesignWindow;
import com.torvibex.app.ext.image_pixel_creator.model.ImageSegmentationObject;
import com.torvibex.app.ext.image_pixel_creator.model.SegmentationBounds;
import com.torvibex.app.ext.image_pixel_creator.model.SegmentationBox;
import com.torvibex.app.ext.image_pixel_creator.model.SegmentationBuffer;
import com.torvibex.app.ext.image_pixel_creator.model.SegmentationImageBox;
import com.torvibex.app.ext.image_pixel_creator.model.SegmentationPixels;
import com.torvibex.app.ext.image_pixel_creator.model.SegmentationRectangles;
import com.torvibex.app.ext.panorama.util.detection.overlay.PixelDetectionOverlay;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.image.BufferedImageFactory;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * An overlay for the image segmentation to display information on map.
 * 
 */
public final class ImageSegmentationMap2DOverlay  implements I_ViewportOverlay, AWTEventListener, ActionListener, ComponentListener, MouseListener, MouseMotionListener, MouseWheelListener {
    
          /** Editing mode type: brush */
          public static final int MODE_BRUSH     = 0;
        
          /** Editing mode type: rectangle */
          public static final int MODE_RECTANGLE = 1;
          
          /** Editing mode type: line */
          public static final int MODE_LINE      = 2;

          /** Editing mode type: circle */
          public static final int MODE_CIRCLE    = 3;

          /** Editing mode type: polygon */
          public static final int MODE_POLYGON   = 4;
          
    /**
     * Supplies the viewport, its component, the design window, the extension settings and the
     * application container that every handler reaches through; it is set once in the constructor.
     */
    private ControlPanel              controlPanel;
    
    // -- Draw on map canvas
    private boolean                   drawOnMapCanvas;

    // -- Mouse point position
    private Point                     mousePoint;
    
    // -- If key ctrl is active
    private boolean                   ctrlKeyActive;
    
    // -- Remove pixel image icon
    private BufferedImage             removePixelIcon;
        
    // -- Images rectangles
    private ArrayList<SegmentationImageBox> imageBoxes;
    
    //  -- Mode
    private int                            mode;
    
    // -- Timer bounds refresh
    private Timer                     refreshTimer;
    
    // -- Pixel buffer image 
    private int[]                     pixelBuffer;
    /**
     * Brush canvas sized to the original image; non-null only between the first and second click
     * of a brush stroke, and drawn at 35% opacity while it exists.
     */
    private BufferedImage             overlayImage;
    /**
     * Graphics of overlayImage with blue paint; mouseMoved fills brush dots through it, and it is
     * disposed and cleared together with overlayImage when the stroke ends.
     */
    private Graphics2D                overlayGraphics;
    
    /**
     * Creates the overlay and registers it on the 2D viewport
     * @param controlPanel
     */
    public ImageSegmentationMap2DOverlay(ControlPanel controlPanel) {
        this.controlPanel         = controlPanel;
        this.drawOnMapCanvas      = false;        
        // The icon drawn over a rectangle under the mouse in remove mode; its pixel width and
        // height set the size of the clickable icon box.
        this.removePixelIcon      = ImageUtil.toBufferedImage(Resources.getImage("remove_pixel_object.png"));
        // Refilled on every rectangle pass of a render, so it only holds icon boxes from the last
        // paint.
        this.imageBoxes           = new ArrayList<SegmentationImageBox> ();  
        // Start in rectangle mode, so rendering and input take the non-brush path until setMode
        // chooses MODE_BRUSH.
        this.mode                 = MODE_RECTANGLE;
        
        // Registration for painting happens here, but renderViewportOverlay returns early and no
        // mouse or key listeners are attached until setDrawOnMapcanvas(true).
        this.controlPanel.getViewportComponent2D().addOverlay(this);
                
        // Delays pixel-bound rebuilds until 500 ms after the last drag, wheel or resize event;
        // actionPerformed tells its events apart by source.
        this.refreshTimer         = new Timer(500, this);
        
        // An empty array rather than null until the first brush click allocates one int per image
        // pixel.
        this.pixelBuffer          = new int[0]; 
    }    
    
    /**
     * Returns the mouse point
     * 
     * @return
     */
    public final Point getMousePoint () {
        
        // Component coordinates of the last move event; null before the first move and after the
        // pointer leaves the component.
        return mousePoint;
    }  
    
    /**
     * Returns true if the key Control is active
     * 
     * @return
     */
    public final boolean isCtrlKeyActive () {
        
        // True only after a Control key press, until the next event reaches eventDispatched, which
        // resets it.
        return ctrlKeyActive;
    }
    
    /**
     * Set the active mode
     * 
     * @param mode
     */
    public final void setMode (int mode) {
        
        // Only MODE_BRUSH changes behaviour in this class; every other value takes the rectangle
        // and pixel display path.
        this.mode = mode;        
        
        // Resets the design window cursor so a hand cursor left from a remove icon does not
        // persist after switching mode.
        this.controlPanel.getImageSegmentationDesignWindow().setActiveCursor(Cursor.DEFAULT_CURSOR);
    }
    
    /**
     * Returns if the brush mode is active
     * 
     * @return
     */
    private boolean isBrushMode() {
        
        if (mode == MODE_BRUSH) return true;
        else                    return false;        
    }
    
    /**
     * Set true to draw on map canvas
     * 
     * @param drawOnMapcanvas
     */
    public final void setDrawOnMapcanvas (boolean drawOnMapcanvas) {
             
        // The flag gates rendering and every input handler, so it is set before the listeners
        // below are attached or removed.
        this.drawOnMapCanvas = drawOnMapcanvas;                
        
        if (drawOnMapcanvas) {
            
            // Mouse, wheel and component listeners drive brush painting, remove-icon hit tests and
            // the delayed pixel refresh.
            this.controlPanel.getViewportComponent2D().getComponent().addMouseMotionListener(this);
            this.controlPanel.getViewportComponent2D().getComponent().addMouseListener(this);
            this.controlPanel.getViewportComponent2D().getComponent().addMouseWheelListener(this);
            this.controlPanel.getViewportComponent2D().getComponent().addComponentListener(this);
            
            Container container  = this.controlPanel.getApplication().getContainer();
             
            // Key events are taken from the whole toolkit rather than the viewport, so arrow keys
            // and Control reach eventDispatched whichever component has focus.
            container.getToolkit().addAWTEventListener(this, AWTEvent.KEY_EVENT_MASK);
            
        } else {
            
            // The removal calls mirror the additions above so that turning drawing off stops all
            // input handling by this overlay.
            this.controlPanel.getViewportComponent2D().getComponent().removeMouseMotionListener(this);
            this.controlPanel.getViewportComponent2D().getComponent().removeMouseListener(this);
            this.controlPanel.getViewportComponent2D().getComponent().removeMouseWheelListener(this);
            this.controlPanel.getViewportComponent2D().getComponent().removeComponentListener(this);
            
            Container container  = this.controlPanel.getApplication().getContainer();
             
            container.getToolkit().removeAWTEventListener(this);
        }
    }        
        
    /**
     * Convert to the render point
     * 
     * @param viewDefinition
     * @param x
     * @param y
     * @return
     */
    private static Point2D.Double toRenderPoint (ViewDefinition viewDefinition, double x, double y) {

        Point2D.Double point = new Point2D.Double(x, y);

        // The work set transform maps system coordinates of the view to render coordinates, so the
        // result follows the current pan and zoom.
        AffineTransform transform = viewDefinition.getWorkSet().getSystemToRenderTransform();
        
        Point2D.Double transformedPoint = new Point2D.Double();

        transform.transform(point, transformedPoint);

        return transformedPoint;
    }
    
    /**
     * To render path
     * 
     * @param viewDefinition
     * @param height
     * @param path
     * @return
     */
    private static SPath toRenderPath (ViewDefinition viewDefinition, double height, SPath path) {
        
        // Same system-to-render transform as toRenderPoint, applied to every vertex of the path.
        AffineTransform transform = viewDefinition.getWorkSet().getSystemToRenderTransform();
        
        CoordinateIterator iterator = path.getCoordinateIterator();

        SPath res = new SPath(CoordinateModel.CM_2D);

        while (iterator.hasNext()) {

            Coordinate coordinate = iterator.next();
            
            double x = coordinate.getX();
            // Image rows grow downward while system y grows upward, so y is mirrored against the
            // image height; with height 600 a vertex at y 100 becomes 500 before the transform.
            double y = height - coordinate.getY(); // -- Flip the y axis
 
            Point2D.Double transformedPoint = new Point2D.Double();
            
            transform.transform(new Point2D.Double(x, y), transformedPoint);

            // The first vertex opens the path and every later one adds a straight segment, so the
            // result keeps the input vertex order.
            if (res.isEmpty()) res.moveTo(new Coord2dDouble(transformedPoint.getX(), transformedPoint.getY()));
            else               res.lineTo(new Coord2dDouble(transformedPoint.getX(), transformedPoint.getY()));
        }

        // Closing joins the last vertex back to the first, so a four-corner input is drawn as a
        // full box outline.
        res.close();

        return res;
    }
    
    /**
     * Draw pixels
     * 
     * @param window
     * @param g
     * @param imageObject
     * @param color
     * @param transp
     */
    private static void drawPixels (ImageSegmentationDesignWindow window, Graphics2D g, ImageSegmentationObject imageObject, Color color, double transp) {
        
        // No image loaded means there is nothing to fill.
        if (imageObject == null) return;
        
        try {
            
            ArrayList<SegmentationPixels> names = imageObject.getPixels();

            // An empty list means pixel bounds are not built yet or were cleared by
            // scheduleBoundsRefresh, so nothing is filled until the timer rebuilds them.
            if (names.size() == 0) return;

            SegmentationConfigObject conf = window.getSelectedConfigObject();

            // Alpha below is 1 minus the configured transparency, so a transparency of 0.3 fills
            // at 0.7 opacity.
            g.setStroke(new BasicStroke(1f));

            // -- Set transparency
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)(1.0 - transp)));
                           
            g.setColor(color); 

            for (int j = 0; j < names.size(); j++) {

                SegmentationPixels pixels = names.get(j);

                // With no selected config every pixel set is drawn; otherwise only sets whose
                // config matches the selection.
                if ((conf == null) || (conf.same(pixels.getConfigObject()))) {
                    
                    ArrayList<SPath> paths = pixels.getBounds();

                    for (int k = 0; k < paths.size(); k++) {

                        // Each path is a square around one image pixel already in render
                        // coordinates, built by createPixelBounds, so filling needs no further
                        // transform.
                        g.fill(paths.get(k));
                    }
                }
            }
            
        } catch (Exception e) {
            
            // Errors are logged and the frame continues; renderViewportOverlay restores the
            // graphics state afterwards.
            Message.printError("ImageSegmentationMap2DOverlay", e, "Error while drawing pixels");
        }
    }
    
    /**
     * Draw rectangles
     * 
     * @param window
     * @param viewDefinition
     * @param g
     * @param imageObject
     * @param originalImageSize
     * @param removePixelIcon 
     * @param imageBoxes 
     * @param mousePoint 
     * @param imageColor
     */
    private static void drawRectangles (ImageSegmentationDesignWindow window, ViewDefinition viewDefinition, 
                                        Graphics2D g, ImageSegmentationObject imageObject, 
                                        Dimension originalImageSize, BufferedImage removePixelIcon, 
                                        ArrayList<SegmentationImageBox> imageBoxes, Point mousePoint, Color imageColor) {
        
        // The icon list is emptied first on every call, even when there is no image or no
        // rectangles, so icons from an earlier render never survive.
        try {
        
            // -- Clear images bounds
            imageBoxes.clear();

            if (imageObject == null) return;

            ArrayList<SegmentationRectangles> names = imageObject.getRectangles();

            if (names.size() == 0) return;

            // The original image height is what toRenderPath mirrors each box's y against.
            double height = originalImageSize.getHeight();

            SegmentationConfigObject conf = window.getSelectedConfigObject();            

            // -- Is remove pixel mode
            boolean isRemovePixelMode = window.actionNewRemoveActive();

            // Rectangles are outlined fully opaque in the segmentation colour, independent of the
            // transparency used for pixels.
            g.setStroke(new BasicStroke(1.5f));

            // -- Set transparency
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

            g.setColor(imageColor);

            for (int j = 0; j < names.size(); j++) {

                SegmentationRectangles rectangles = names.get(j);
                
                // Same config filter as drawPixels: a null selection shows every detector's
                // rectangles.
                if ((conf == null) || (conf.same(rectangles.getConfigObject()))) {

                    ArrayList<SegmentationBounds> pathBounds = rectangles.getBounds();

                    for (int k = 0; k < pathBounds.size(); k++) {

                        SegmentationBounds bounds = pathBounds.get(k);
                        
                        // -- Get label
                        String label = bounds.getLabel(); 

                        // All boxes under one bounds entry are tagged with that entry's label.
                        ArrayList<SegmentationBox> boxes = bounds.getList();

                        for (int l = 0; l < boxes.size(); l++) {
                            
                            SegmentationBox box = boxes.get(l);

                            // Box bounds are in image pixel coordinates; the four corners below
                            // form the outline before conversion to render space.
                            SpatialBounds bbox = box.getSpatialBounds();

                            double minX = bbox.getMinX();
                            double minY = bbox.getMinY();

                            double maxX = bbox.getMaxX();
                            double maxY = bbox.getMaxY();

                            SPath path = new SPath(CoordinateModel.CM_2D);

                            path.moveTo(new Coord2dDouble(minX, minY));
                            path.lineTo(new Coord2dDouble(maxX, minY));
                            path.lineTo(new Coord2dDouble(maxX, maxY));
                            path.lineTo(new Coord2dDouble(minX, maxY));
                            path.close();

                            SPath renderPath = toRenderPath(viewDefinition, height, path);

                            // -- Box of the remove icon
                            SPath imageBox   = null;

                            if (isRemovePixelMode) {

                                // The hit test compares the last mouse point with the box after
                                // conversion to render coordinates; a null mouse point, as after
                                // leaving the component, shows no icon.
                                boolean inside = ((mousePoint != null) && (renderPath != null) && renderPath.contains(mousePoint.getX(), mousePoint.getY())); 

                                if (inside) { 

                                    // -- Get center
                                    int centerX = (int) renderPath.getBounds2D().getCenterX();
                                    int centerY = (int) renderPath.getBounds2D().getCenterY();

                                    // -- Get size
                                    int iconWidth  = removePixelIcon.getWidth(null);
                                    int iconHeight = removePixelIcon.getHeight(null);

                                    // The icon is centred on the box; for example a 24 by 24 icon
                                    // on a box centred at (100, 80) gets its corner at (88, 68).
                                    int x = centerX + (-iconWidth  / 2);
                                    int y = centerY + (-iconHeight / 2);

                                    // -- Create path
                                    imageBox = new SPath(CoordinateModel.CM_2D);

                                    // A closed square, so mousePressed and mouseMoved can test
                                    // points against it with contains.
                                    imageBox.moveTo(new Coord2dDouble(x, y));
                                    imageBox.lineTo(new Coord2dDouble(x + iconWidth, y));
                                    imageBox.lineTo(new Coord2dDouble(x + iconWidth, y + iconHeight));
                                    imageBox.lineTo(new Coord2dDouble(x, y + iconHeight));
                                    imageBox.close();
                                }
                            }

                            // -- Add image box
                            if (imageBox != null) {

                                // Records detector name and box sequence with the icon area; this
                                // entry is what deleteSegmentationBox receives when the icon is
                                // clicked.
                                imageBoxes.add(new SegmentationImageBox(rectangles.getDetectorName(), box.getSequence(), imageBox));
                            }

                            g.draw(renderPath);

                            // The label tag is placed at the horizontal centre of the top edge of
                            // the rendered box.
                            PixelDetectionOverlay.drawTags(g, (int) renderPath.getBounds2D().getCenterX(), (int) renderPath.getBounds2D().getMinY(), label, 4, imageColor, false);

                            if (imageBox != null) {

                                Rectangle2D imageBounds = imageBox.getBounds2D();

                                BufferedImage image = removePixelIcon;

                                // The composite is saved and restored around the icon so later
                                // boxes keep the state set for outlines.
                                Composite backupComposite = g.getComposite();

                                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));

                                int centerX = (int) imageBounds.getCenterX();
                                int centerY = (int) imageBounds.getCenterY();

                                // The icon box was built from the icon's own width and height, so
                                // the icon is drawn at its natural size.
                                int drawWidth  = (int) imageBounds.getWidth();
                                int drawHeight = (int) imageBounds.getHeight();

                                int x = centerX + (-drawWidth  / 2);
                                int y = centerY + (-drawHeight / 2);

                                g.drawImage(image, x, y, drawWidth, drawHeight, null);

                                g.setComposite(backupComposite);
                            }
                        }
                    }
                }
            }
            
        } catch (Exception e) {
            
            Message.printError("ImageSegmentationMap2DOverlay", e, "Error while drawing rectangles");
        }
    }
    
    /* (non-Javadoc)
     * @see com.torvibex.orbit.system.client.I_ViewportOverlay#renderViewportOverlay(java.awt.Graphics2D, com.torvibex.orbit.core.render.ViewDefinition, java.util.TreeMap)
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition, TreeMap<String, Object> parameters) {
      
        // -- This is a 2D overlay
        if (!viewDefinition.hasSystemArea()) return;
        
        // Nothing is drawn until drawing is switched on, even though the overlay is registered at
        // construction.
        if (!this.drawOnMapCanvas) return;
        
        // -- Backup graphics
        Composite backupComposite     = g.getComposite();                        
        // Composite, hints, colour and stroke are saved here and restored in the finally block, so
        // the viewport's own painting is unaffected, even after an exception.
        RenderingHints backupHints    = g.getRenderingHints();        
        Color previousColor           = g.getColor();
        Stroke previousStroke         = g.getStroke();     
        
        try {
                        
            // -- Set antialiasing
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            
            ImageSegmentationDesignWindow design         = this.controlPanel.getImageSegmentationDesignWindow();
            // May be null; drawPixels and drawRectangles both return early in that case, leaving
            // only the origin cross.
            ImageSegmentationObject       imageObject    = design.getImageSegmentationObject();
            ImagePixelCreatorExtension    extension      = this.controlPanel.getExtension();
            Dimension                     originalSize   = design.getOriginalImageSize();
            
            // -- Get scale
            double s = viewDefinition.getWorkSet().getSystemToRenderScale();
            
            // -- Draw origin
            Point2D.Double origo = ImageSegmentationMap2DOverlay.toRenderPoint(viewDefinition, 0, 0);          
            // Colour and transparency come from the extension on every render, so changes there
            // show on the next repaint.
            Color imageColor = extension.getSegmentationColor();
            double trans = extension.getSegmentationTransparency();
             
            double originX = origo.getX();
            double originY = origo.getY(); 
            
            // The axis half-length grows with the system-to-render scale, so the cross spans
            // 100000 system units either way at any zoom.
            double length = s * 100000d;
        
            g.setStroke(new BasicStroke(1f));
        
            // -- Set transparency
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
    
            // -- Draw black origo strokes
            g.setColor(Color.BLACK);

            SPath path = new SPath(CoordinateModel.CM_2D);

            // Two separate sub-paths through the rendered origin form a cross: horizontal first,
            // then vertical.
            path.moveTo(new Coord2dDouble(originX - length, originY));
            path.lineTo(new Coord2dDouble(originX + length, originY));

            path.moveTo(new Coord2dDouble(originX, originY - length));
            path.lineTo(new Coord2dDouble(originX, originY + length));

            g.draw(path);
        
            // The origin label sits 2 right of and 12 below the origin so it clears the axes.
            double tx = 2;
            double ty = 12;
            
            g.setStroke(new BasicStroke(1f));
        
            // -- Set transparency
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
        
            // -- Draw origo string
            g.setColor(Color.BLACK);        
            g.drawString("(0,0)", (int)(originX + tx), (int)(originY + ty));     
            
            // Brush mode shows only the live brush canvas and cursor circle; stored pixels and
            // rectangles are hidden until the mode changes.
            if (isBrushMode()) {
                
                Composite backUp = g.getComposite();
                
                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
                
                // The brush canvas is drawn at the component origin with no transform, the same
                // coordinates in which mouseMoved paints its dots.
                g.drawImage(overlayImage, 0, 0, null);
                
                g.setComposite(backUp);
                
                // -- Draw circle
                if (mousePoint != null) {

                    // -- Draw circle in mouse position
                    g.setColor(Color.BLUE);
                    
                    g.setStroke(new BasicStroke(1f));
                    
                    // -- Set transparency
                    g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

                    // The 30 by 30 outline, offset by 15 to centre it, matches the dots mouseMoved
                    // fills and shows where the brush will paint.
                    g.draw(new Arc2D.Double(mousePoint.getX() - 15, mousePoint.getY() - 15, 30, 30, 0, 360, Arc2D.OPEN));
                }
                
            } else {            
            
                // -- Draw pixels
                drawPixels(design, g, imageObject, imageColor, trans);

                // When rectangles are hidden, imageBoxes keeps its last contents, since only
                // drawRectangles clears it.
                if (design.showRectangles()) {
                    
                    // -- Draw rectangles
                    drawRectangles(design, viewDefinition, g, imageObject, originalSize, removePixelIcon, imageBoxes, mousePoint, imageColor);
                }
            }
            
        } catch (Exception e) {
            
            Message.printError("ImageSegmentationMap2DOverlay", e, "Error while render image-segmentation overlay");
            
        } finally {
            
            // -- Restore graphics
            g.setComposite(backupComposite);
            g.setRenderingHints(backupHints);
            g.setColor(previousColor);
            g.setStroke(previousStroke);
        }
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseDragged(MouseEvent e) {

        // A drag is handled like wheel and resize events: cached pixel squares are cleared now and
        // rebuilt after the timer fires.
        if (!this.drawOnMapCanvas) return;        
        
        this.scheduleBoundsRefresh();
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseMoved(MouseEvent e) {
        
        if (!this.drawOnMapCanvas) return;
        
        // -- Get mouse position
        this.mousePoint = e.getPoint();
        
        // In brush mode a move paints only while a stroke is open, that is after the first click
        // has created overlayImage.
        if (this.isBrushMode()) {

            // Each move fills a circle of diameter 30 centred on the pointer into the brush
            // canvas, so a stroke is a trail of dots spaced by the move events.
            if (this.overlayImage != null) {

                // -- Fill pixel
                if (this.mousePoint != null) {

                    // -- Fill in the overlay graphics
                    this.overlayGraphics.fill(new Arc2D.Double(this.mousePoint.getX() - 15, this.mousePoint.getY() - 15, 30, 30, 0, 360, Arc2D.OPEN));  

                    // Redraw so the new dot appears immediately.
                    this.controlPanel.getViewportComponent2D().render();
                }
            }
            
        } else {
        
            ImageSegmentationDesignWindow design   = this.controlPanel.getImageSegmentationDesignWindow();
        
            // -- Check if is in active box
            boolean inActiveBox = false;
            
            // Icons exist only in remove mode, so the hover test is skipped otherwise.
            if (design.actionNewRemoveActive()) {

                for (int i = 0; i < this.imageBoxes.size(); i++) {

                    SegmentationImageBox imageBox = this.imageBoxes.get(i);

                    SPath path = imageBox.getImageBox();

                    // Any hit sets the flag; the loop keeps going, but further hits do not change
                    // the result.
                    if (path.contains(this.mousePoint.getX(), this.mousePoint.getY())) {

                        inActiveBox = true;
                    }
                }
            }        
            
            design.actionEditActive();
            
            if (inActiveBox) {

                // A hand cursor marks that a press here will delete the box under the icon.
                design.setActiveCursor(Cursor.HAND_CURSOR);
                 
            } else {

                 design.setActiveCursor(-1);
            }
            
            // -- Set active window
            this.controlPanel.getApplication().getContainer().requestFocus();                   

            // Redraw so drawRectangles places the remove icon under the new pointer position and
            // refreshes imageBoxes.
            this.controlPanel.getViewportComponent2D().render();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseClicked(MouseEvent e) {

        if (!this.drawOnMapCanvas) return;
        
        if (this.isBrushMode()) {

            // The first click in brush mode opens a stroke; the next click with a selected config
            // closes it and commits the painted mask.
            if (this.overlayImage == null) {

                // -- Get original image size
                ImageSegmentationDesignWindow design   = this.controlPanel.getImageSegmentationDesignWindow();

                Dimension originalSize = design.getOriginalImageSize();

                int width  = originalSize.width;
                int height = originalSize.height;

                // One int per image pixel; for a 640 by 480 image that is 307200 entries.
                int size = width * height;

                // -- Initialize buffer
                this.pixelBuffer = new int[size];
                
                // Every entry starts at 0, which createPixelBounds treats as an unpainted pixel.
                for (int i = 0; i < size; i++) {
                    
                    // -- Set blank value
                    this.pixelBuffer[i] = 0;
                }

                // The same array passed to the factory here is handed to addSegmentationBox when
                // the stroke is closed.
                this.overlayImage = BufferedImageFactory.createARGBInt(width, height, this.pixelBuffer, false);

                this.overlayGraphics = this.overlayImage.createGraphics();

                // Brush dots are painted in blue, the same colour as the cursor circle.
                this.overlayGraphics.setColor(Color.BLUE);

            } else {

                // -- Keep the stroke open until a config is selected
                if (this.controlPanel.getImageSegmentationDesignWindow().getSelectedConfigObject() == null) return;

                // The graphics is released before the image reference is dropped; clearing
                // overlayImage ends the stroke so later moves stop painting.
                this.overlayGraphics.dispose();

                this.overlayGraphics = null;

                this.overlayImage = null;

                Message.print("ImageSegmentationMap2DOverlay", "Brush stop");
                
                // -- Get design
                ImageSegmentationDesignWindow design   = this.controlPanel.getImageSegmentationDesignWindow();
                
                ImageSegmentationObject imageObject = design.getImageSegmentationObject();

                // With no image object the stroke is closed but nothing is saved.
                if (imageObject != null) {

                    boolean mod;

                    // The buffer, the selected config's detector name and the original size go to
                    // the image object; a true result means its segmentation changed.
                    mod = imageObject.addSegmentationBox(this.controlPanel.getViewportComponent2D().getViewDefinition(), design.getSelectedConfigObject().getDetectorName(), this.pixelBuffer, design.getOriginalImageSize());

                    if (mod) {

                        // Pixel squares are rebuilt at once rather than through the timer so the
                        // new segmentation shows on the very next render.
                        ImageSegmentationMap2DOverlay.createPixelBounds(this.controlPanel);

                        this.controlPanel.getViewportComponent2D().render();
                    }
                }

            }
        } 
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseEntered(MouseEvent e) { }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseExited(MouseEvent e) {

        // Clearing the point hides the brush circle and makes drawRectangles show no remove icon.
        if (!this.drawOnMapCanvas) return;
        
        // -- Clear mouse position
        this.mousePoint = null;
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    @Override
    public final void mousePressed(MouseEvent e) {   
            
            if (!this.drawOnMapCanvas) return;
            
            // -- Check right click
            if (SwingUtilities.isRightMouseButton(e)) return;

            // -- Get point
            Point point = e.getPoint();

            if (point == null) return;

            // -- Get design
            ImageSegmentationDesignWindow design   = this.controlPanel.getImageSegmentationDesignWindow();
            
            ImageSegmentationObject imageObject = design.getImageSegmentationObject();

            // Without an image object there is nothing to delete from.
            if (imageObject == null) return;

            // Only remove mode acts on presses; every other press is ignored here.
            if (design.actionNewRemoveActive()) {

                for (int i = 0; i < this.imageBoxes.size(); i++) {

                    SegmentationImageBox imageBox = this.imageBoxes.get(i);

                    SPath path = imageBox.getImageBox();

                    // The press point is tested against icon boxes from the last render, not
                    // against the rectangles themselves.
                    if (path.contains(point.getX(), point.getY())) {

                        // -- Delete configuration and rectangles
                        boolean mod = imageObject.deleteSegmentationBox(imageBox, design.getOriginalImageSize());

                        if (mod) {

                            // -- Recreate pixel bounds
                            ImageSegmentationMap2DOverlay.createPixelBounds(this.controlPanel);

                            this.controlPanel.getViewportComponent2D().render();
                        }

                        // Returning after the first hit deletes at most one box per press, even
                        // when icons overlap and whether or not the delete changed anything.
                        return;
                    }
                }
            }
    }

    /* (non-Javadoc)
     * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
     */
    @Override
    public final void mouseReleased(MouseEvent e) { }

    /* (non-Javadoc)
     * @see java.awt.event.MouseWheelListener#mouseWheelMoved(java.awt.event.MouseWheelEvent)
     */
    @Override
    public final void mouseWheelMoved(MouseWheelEvent e) {

        if (!this.drawOnMapCanvas) return;
        
        // Wheel steps invalidate the render-space squares the same way drags do.
        this.scheduleBoundsRefresh();
    }

    /* (non-Javadoc)
     * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
     */
    @Override
    public final void eventDispatched(AWTEvent e) {

        // Reset on every dispatched event, so the flag stays true only until the next key event
        // after a Control press, including its release.
        this.ctrlKeyActive = false;
        
        // Only key events are requested by the mask, but the type is still checked before the
        // cast.
        if (!(e instanceof KeyEvent)) return;
        
        KeyEvent keyEvent = (KeyEvent) e;
      
        int id = keyEvent.getID();
        
        // Only presses act; releases and typed events just reset the Control flag and trigger the
        // redraw below.
        if (id == KeyEvent.KEY_PRESSED) {
            
            int code = keyEvent.getKeyCode();
            
            if (code == KeyEvent.VK_CONTROL) {
                
                this.ctrlKeyActive = true;
                
            } else if (code == KeyEvent.VK_LEFT) {
                
                // Left and right arrows step through annotation items by one in either direction.
                this.controlPanel.getImageSegmentationDesignWindow().goToPreviousImageAnnotationItem(1);
                
            } else if (code == KeyEvent.VK_RIGHT) {
                
                this.controlPanel.getImageSegmentationDesignWindow().goToNextImageAnnotationItem(1);
            } 
        } 
        
        // -- Refresh
        this.controlPanel.getViewportComponent2D().render();
    }
    
    /**
     * Schedule a bounds refresh
     */
    private void scheduleBoundsRefresh () {
     
        ImageSegmentationDesignWindow design   = this.controlPanel.getImageSegmentationDesignWindow();

        ImageSegmentationObject imageObject = design.getImageSegmentationObject();

        if (imageObject != null) {
            
             // Clearing the pixel list makes drawPixels draw nothing until the timer fires, so
             // squares built for the old view are not shown while the view changes.
             imageObject.clearPixels();
        }
        
        // Restarting a running timer pushes the rebuild 500 ms past the latest event, so a burst
        // of wheel steps causes only one rebuild.
        if (this.refreshTimer.isRunning()) {

            this.refreshTimer.restart();

        } else {

            this.refreshTimer.start();
        }
    }
    
    /**
     * Creates the bounds list from the pixel buffers list
     * 
     * @param controlPanel
     */
    public static void createPixelBounds (ControlPanel controlPanel) {

        ImageSegmentationDesignWindow design   = controlPanel.getImageSegmentationDesignWindow();
        
        ImageSegmentationObject imageObject = design.getImageSegmentationObject();
        
        // With no image there are no buffers, and the pixel list is left as it was.
        if (imageObject == null) return;
        
        Message.print("ImageSegmentationMap2DOverlay", "Create pixel bounds");
        
        // -- Clear pixels
        imageObject.clearPixels();
        
        // -- Get buffers
        ArrayList<SegmentationBuffer> buffers = imageObject.getBuffers();
        
        // With no buffers the pixel list stays empty after the clear above.
        if (buffers.size() == 0) return;
        
        ViewDefinition viewDefinition = controlPanel.getViewDefinition2D();

        // -- Get original image size
        Dimension originalSize = design.getOriginalImageSize();
        
        // -- Get size of one image pixel on the component
        double size = controlPanel.getViewportFunctionManager2D().getTransformManager().toComponentSize(1.0);
        // Half the render size of one image pixel; if a pixel covers 4 render units, each square
        // extends 2 units on every side of its centre point.
        double pixelSize = size / 2.0;
        
        // -- For each buffer
        for (int j = 0; j < buffers.size(); j++) {
            
            SegmentationBuffer buffer = buffers.get(j);
            
            // -- Get image buffer
            int[] imageBuffer = buffer.getPixelBuffer();
            
            // Buffers without pixel data are skipped and add no entry.
            if (imageBuffer != null) {
                
                // -- Get path result
                ArrayList<SPath> result = new ArrayList<SPath> ();
                
                // -- Create buffer image
                IntBufferImage bufferImage = new IntBufferImage(201, imageBuffer, originalSize.width, originalSize.height);
                
                // Every pixel is visited row by row, and only non-zero values produce a square, so
                // the scan grows with image size and the path count with painted area.
                for (int y = 0; y < bufferImage.getHeight(); y++) {
                    
                    for (int x = 0; x < bufferImage.getWidth(); x++) {
                       
                        int color = bufferImage.getPixelXY(x, y);
                        
			// -- Is visible, calculate
                        if (color != 0) {
			
                            Coordinate coord = new Coord2dDouble(x, y);
                            
                            Coord2dDouble cd = (Coord2dDouble) coord;

                            double x2 = cd.getX();
                            double y2 = cd.getY();
                            
                            // Mirrors y against the original height as toRenderPath does, so pixel
                            // row 0 of a 480-row image maps to system y 480.
                            y2 = originalSize.height - y2; // -- Flip the y axis

                            Point2D.Double p = ImageSegmentationMap2DOverlay.toRenderPoint(viewDefinition, x2, y2);

                            Coordinate coord2 = new Coord2dDouble(p.getX(), p.getY());

                            Coord2dDouble c2 = (Coord2dDouble) coord2;

                            // -- Convert to render coordinates
                            double minX = c2.getX();
                            double minY = c2.getY();

                            // The square spans pixelSize on each side of the transformed point, so
                            // squares of neighbouring pixels meet edge to edge.
                            minX += - pixelSize;
                            minY += - pixelSize;

                            double maxX = c2.getX();
                            double maxY = c2.getY();

                            maxX += pixelSize;
                            maxY += pixelSize;

                            SPath path = new SPath(CoordinateModel.CM_2D);

                            path.moveTo(new Coord2dDouble(minX, minY));
                            path.lineTo(new Coord2dDouble(maxX, minY));
                            path.lineTo(new Coord2dDouble(maxX, maxY));
                            path.lineTo(new Coord2dDouble(minX, maxY));
                            path.close();

                            // One path per painted pixel; a buffer with 1000 painted pixels yields
                            // 1000 squares.
                            result.add(path);
                        }
                    }
                }
                
                // -- Add paths to the image object
                imageObject.addPixelBounds(buffer.getConfigObject(), buffer.getFileName(), result);
            }
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public final void actionPerformed(ActionEvent e) {
        
        // The Swing timer repeats by default, so it is stopped first to make each scheduled
        // rebuild run once.
        if (this.refreshTimer == e.getSource()) {
         
            // -- Stop timer
            this.refreshTimer.stop();
            
            // -- Create bounds
            ImageSegmentationMap2DOverlay.createPixelBounds(this.controlPanel);
        
            // Redraw so the rebuilt squares appear.
            this.controlPanel.getViewportComponent2D().render();
        }
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentResized(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentResized(ComponentEvent e) {

        if (!this.drawOnMapCanvas) return;
        
        // Resizes are handled like drag and wheel events: squares cleared now, rebuilt when the
        // timer fires.
        this.scheduleBoundsRefresh();
    }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentMoved(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentMoved(ComponentEvent e) { }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentShown(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentShown(ComponentEvent e) { }

    /* (non-Javadoc)
     * @see java.awt.event.ComponentListener#componentHidden(java.awt.event.ComponentEvent)
     */
    @Override
    public final void componentHidden(ComponentEvent e) { }
    
}
