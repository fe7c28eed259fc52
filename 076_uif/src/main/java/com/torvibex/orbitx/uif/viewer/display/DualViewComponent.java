/*
 * Shows a stereoscopic view on two side-by-side screens, one per eye. The left-eye image is
 * painted in a component the host places on the left screen, and the right-eye image in an
 * undecorated full-screen frame opened on the right screen. create() picks a matching screen pair,
 * and the constructor builds both renderers and the right frame. Each renderer's paintComponent
 * calls updateDisplayBuffer with its own side flag, which re-renders the stereo buffers when
 * needed and hands that eye's image to the renderer before overlays are drawn. The right image is
 * placed at the same offset the left component has within its screen, plus a calibration offset
 * adjusted from a dialog; needFullRepaint and the two rendering flags are shared by both paths.
 */
package com.torvibex.orbitx.uif.viewer.display;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursor;
import com.torvibex.tool.Components;
import com.torvibex.tool.layout.TableLayout;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mouse.MouseController;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * This class handle the rendering of a stereoscopic view in two distinct
 * screens, using the 'dual display' method (one screen for each eye)
 */
public final class DualViewComponent
    extends BasicViewComponent
    implements ActionListener
{

    /**
     * Case-insensitive match against the two supported mode names; every other name gives false,
     * and a null argument throws NullPointerException from the receiver call.
     */
    static public boolean acceptsDisplayMode(String displayMode) {
        if (displayMode.equalsIgnoreCase("strabox")) {
            return true;
        }
        else if (displayMode.equalsIgnoreCase("dualdisplay")) {
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * A new view component rendering in dual screen mode.
     * @param viewer
     * The stereo viewer
     * @return
     * The new renderer. NULL if the graphics environment is not OK.
     */
    static public DualViewComponent create(Viewer viewer) {
        // Local tag used for log messages; it holds the same text as the static mp field.
        String mp = "DualViewComponent";
        
        Message.print(mp, "Retrieving graphics configuration...");
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice[] allDevices = ge.getScreenDevices();
        // Logs every device, including non-screen ones, before any filtering, so the log shows why
        // a pair was or was not found.
        for(int i = 0; i < allDevices.length; i++) {
            GraphicsConfiguration c = allDevices[i].getDefaultConfiguration();
            String id = allDevices[i].getIDstring();
            DisplayMode mode = allDevices[i].getDisplayMode();
            // Builds a summary such as "(1920x1080), 32bit, 60Hz" from the device's current
            // display mode.
            String modeString = "(" + mode.getWidth() + "x" + mode.getHeight() + "), "
                    + mode.getBitDepth() + "bit, " + mode.getRefreshRate() + "Hz";
            Message.print(mp, "Device '" + id + "', " + modeString);
            int type = allDevices[i].getType();
            Message.print(mp, "  > Type : " + (
                    type == GraphicsDevice.TYPE_IMAGE_BUFFER ? "IMAGE_BUFFER" : 
                        type == GraphicsDevice.TYPE_PRINTER ? "PRINTER" : 
                            type == GraphicsDevice.TYPE_RASTER_SCREEN ? "RASTER_SCREEN" : "TYPE_"+type
                ));
            Message.print(mp, "  > Full-screen ? " + allDevices[i].isFullScreenSupported());
            Message.print(mp, "  > Display-change-supported ? " + allDevices[i].isDisplayChangeSupported());
            Message.print(mp, "  > Bounds : " + c.getBounds());
        }
        
         /**
         * Retrieve all devices that consist a raster screen type
         * i.e. exclude IMAGE_BUFFER and PRINTER
         */
        ArrayList<GraphicsDevice> screenDevices = new ArrayList<GraphicsDevice>();
        // Only raster screens can take part in a pair; image buffers and printers are dropped
        // here.
        for (GraphicsDevice stdDevice : allDevices) {
            if (stdDevice.getType() == GraphicsDevice.TYPE_RASTER_SCREEN)  {
                screenDevices.add(stdDevice);
            }
        }
        Message.print(mp, "Found " + screenDevices.size() + " screen devices");
        
        /**
         * If there are more than 2 screens available, remove the
         * system-principal screen (origin at 0,0) first from the list.
         */
        GraphicsDevice pair[] = null;
        // With fewer than two screens pair stays null, so create() returns null below.
        if (screenDevices.size() < 2) {
            Message.printWarning(mp, "Not enough screens for a dual display");
        }
        else {
            // The break after removal matters: modifying the list and then continuing the for-each
            // would throw ConcurrentModificationException. At most one device at (0,0) is removed.
            if (screenDevices.size() > 2) {
                for (GraphicsDevice device : screenDevices) {
                    GraphicsConfiguration gc = device.getDefaultConfiguration();
                    Rectangle b = gc.getBounds();
                    if (b.x == 0 && b.y == 0) {
                        Message.printWarning(mp, "Removing primary (0,0) screen '" + device.getIDstring() + "'");
                        screenDevices.remove(device);
                        break;
                    }
                }
            }
            
            /**
             * Find a pair of screens. Two screens are assumed to form a consistent dual-screen system
             * if they own similar display modes and if their respective origins are vertically aligned,
             * and if the second screen starts where the first screen ends
             */
            for (GraphicsDevice a : screenDevices) {
                // Every ordered pair (a, b) is tested. b must match a's width, height, bit depth
                // and refresh rate, share its top edge and start exactly at a's right edge. For
                // example, a at (1920,0,1920,1080) needs b at x=3840, y=0. The inner break stops
                // at the first b for a given a, but the outer loop continues, so the last matching
                // pair found is kept.
                DisplayMode am = a.getDisplayMode();
                Rectangle ab = a.getDefaultConfiguration().getBounds();
                for (GraphicsDevice b  : screenDevices) 
                {
                    if (b == a) continue;
                    DisplayMode bm = b.getDisplayMode();
                
                    if (am.getWidth() != bm.getWidth()) continue;
                    if (am.getHeight() != bm.getHeight()) continue;
                    if (am.getBitDepth() != bm.getBitDepth()) continue;
                    if (am.getRefreshRate() != bm.getRefreshRate()) continue;
                    Rectangle bb = b.getDefaultConfiguration().getBounds();
                    if (bb.y != ab.y) continue;
                    if (bb.x != ab.x + ab.width) continue;
                    
                    // The left screen of the pair is the one whose right edge touches the other's
                    // left edge.
                    pair = new GraphicsDevice[] {a,b};
                    Message.print(mp, "Found screen pair: left '"+a.getIDstring()+"', right '"+b.getIDstring()+"'");
                    break;
                }
            }
        }
        // A null result tells the caller the dual-display mode cannot be used on this machine.
        if (pair == null) {
            Message.print(mp, "No dual screen found");
            return null;
        }
        
        /**
         * Create the fullscreen renderer
         */
        return new DualViewComponent(viewer, pair[0], pair[1]);
    }
    
    /**
     * Puts the viewer in stereo mode and opens the right-eye window at once; the left renderer is
     * returned by getComponent() for the caller to place.
     */
    private DualViewComponent(Viewer viewer, GraphicsDevice leftScreen, GraphicsDevice rightScreen) {
        super(viewer);
        this.leftScreen = leftScreen;
        this.rightScreen = rightScreen;            
        viewer.setStereo(true);

        leftRenderer = new LeftRenderer();
        rightRenderer = new RightRenderer();
        
        // The right image starts with no extra offset; the calibration dialog changes it one pixel
        // per press.
        rightCalibration = new Point(0,0);
        doCalibration = new JMenuItem("Right screen calibration...");
        doCalibration.addActionListener(this);
        
        GraphicsConfiguration gc = rightScreen.getDefaultConfiguration();
        
        Message.print(mp, "Creating right fullscreen window, bounds " + gc.getBounds());
        // Creating the frame with the right screen's configuration puts it on that device, and
        // setting its bounds to the screen bounds makes it cover the whole screen.
        rightFrame = new JFrame("Right", gc);
        rightFrame.setUndecorated(true);
        rightFrame.setBounds(gc.getBounds());
        rightFrame.setBackground(Color.BLACK);
        rightFrame.getContentPane().add(rightRenderer);
        rightFrame.setVisible(true);
        
        // Mouse interaction is attached only to the left renderer; the right frame gets no mouse
        // controller here.
        mouseController = new MouseController(getComponent());
    }
    
    /**
     * Device on which this view component starts (the left screen).
     */
    public final GraphicsDevice getStartDevice() {
        // Returns the left screen chosen by create().
        return leftScreen;
    }
    
    /**
     * Called from paintComponent of each renderer with one flag set for its own eye. It draws the
     * calibration pattern when the dialog is shown, otherwise re-renders both eyes when a full
     * repaint is needed, then passes the eye's image and view definition to the matching renderer.
     */
    protected final void updateDisplayBuffer(boolean updateLeft, boolean updateRight) {
        
        // Calibration mode lasts while the calibration dialog is visible.
        boolean displayCalibration = calibrationDialog != null && calibrationDialog.isShowing();
        if (displayCalibration) {
            BufferedImage nativeBw = null;
            if (updateLeft) {
                // Picks the colour buffer of the eye being painted; the pattern is drawn straight
                // into that buffer.
                nativeBw = displayBufferStereo.getLeftViewBuffer()
                        .getColorBuffer().getImageRGB();
            }
            if (updateRight) {
                nativeBw = displayBufferStereo.getRightViewBuffer()
                        .getColorBuffer().getImageRGB();
            }
            final BufferedImage rgb = nativeBw;
            boolean drawLeftFrame = updateLeft;
            boolean drawRightFrame = updateRight;
            Graphics2D g = rgb.createGraphics();
            g.setColor(Color.BLACK);
            g.fillRect(0,0,rgb.getWidth(), rgb.getHeight());
            g.setColor(Color.WHITE);
            if (drawLeftFrame) {
                g.fillRect(0, 200, 200, rgb.getHeight()-400);
            }
            if (drawRightFrame) {
                g.fillRect(rgb.getWidth()-200,200,200, rgb.getHeight()-400);
            }
            g.setColor(Color.YELLOW);
            g.drawLine(0, 100, rgb.getWidth(), 100);
            g.drawLine(0,rgb.getHeight()-100, rgb.getWidth(), rgb.getHeight()-100);
            g.drawLine(100, 0, 100, rgb.getHeight());
            g.drawLine(rgb.getWidth()-100, 0, rgb.getWidth()-100, rgb.getHeight());
        }
        
        // With no stereo buffer yet, a render is forced.
        if (displayBufferStereo == null) {
            needFullRepaint = true;
        }
        // The left renderer's size sets the render size for both eyes; any change from the last
        // view definition forces a re-render.
        int width = leftRenderer.getWidth();
        int height = leftRenderer.getHeight();
        if (lastViewDefinition != null) {
            if (width != lastViewDefinition.getViewWidth()) needFullRepaint = true; 
            if (height != lastViewDefinition.getViewHeight()) needFullRepaint = true;
        }
        // In calibration mode rendering is skipped so the pattern stays in the buffer, and
        // needFullRepaint stays set until the dialog is hidden.
        if (needFullRepaint && !displayCalibration) {
            ViewDefinition centered = viewer.getRenderViewDefinition(width, height);
            // Render errors are logged rather than thrown so painting continues; needFullRepaint
            // is still cleared afterwards.
            try {
                renderView(centered, isFastRender());
            } 
            catch (Exception exc) {
                Message.printError(mp, exc, "Error while rendering viewport");
            }
            ViewCursor cur;
            // The view cursor is refreshed after each full render.
            if ((cur=viewer.getViewCursor()) != null) {
                cur.refresh();
            }
            needFullRepaint = false;
        }
        // Without a buffer there is nothing to hand over, and the renderer keeps its previous
        // image, which may still be null.
        if (displayBufferStereo == null) return;

        // Stores references to the buffer's image and definition; the renderer paints them in the
        // same paint pass.
        if (updateLeft)
            {
            ViewDefinition def = displayBufferStereo
                    .getLeftViewBuffer().getDefinition();
            BufferedImage rgb = displayBufferStereo
                    .getLeftViewBuffer().getColorBuffer().getImageRGB();
            leftRenderer.setDisplayImage(def, rgb);
        }
        if (updateRight) {
            ViewDefinition def = displayBufferStereo
                    .getRightViewBuffer().getDefinition();
            BufferedImage rgb = displayBufferStereo
                    .getRightViewBuffer().getColorBuffer().getImageRGB();
            rightRenderer.setDisplayImage(def, rgb);
        }
    }

    
    // -------------------------------------------------------------------------
    //
    // View component interfaces
    //
    // -------------------------------------------------------------------------
    
    @Override
    public final java.awt.Component getComponent() {
        // The left renderer is the component hosts embed; the right side lives in its own frame.
        return leftRenderer;
    }

    public final Component getDisplayComponent() {
        return leftRenderer;
    }

    @Override
    public final void render() {
        // Only schedules repaints; the work happens in each renderer's paintComponent through
        // updateDisplayBuffer.
        leftRenderer.repaint();
        rightRenderer.repaint();
    }
    
    @Override
    public final boolean isRendering() {
        // True while either renderer is inside its paintComponent.
        if (isLeftRendering || isRightRendering) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public final void render(boolean fullRepaint) {
        // A full repaint request is kept in needFullRepaint until the next paint of either
        // renderer uses it.
        if (fullRepaint) {
            needFullRepaint = true;
        }
        render();
    }

    @Override
    public final void addToViewPopup(JPopupMenu popup) {
        // The same menu item instance is added to every popup passed in.
        popup.add(doCalibration);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // The dialog is created on first use and reused afterwards; render(true) repaints both
        // screens so the calibration pattern appears.
        if (e.getSource() == doCalibration) {
            if (calibrationDialog == null)
                calibrationDialog = new CalibrationDialog();
            calibrationDialog.show();
            render(true);
        }
    }

    protected final void addLeftWindowListener() {
        // The listener is added only once, and only after the left renderer has a parent window;
        // without a window the flag stays false, so the next paint tries again.
        if (addedLeftWindowListener) return;
        Window wind = Components.getParentWindow(leftRenderer);
        if (wind == null) return;
        // Moving or resizing the left window changes the left component's insets on its screen, so
        // the right screen is repainted to follow.
        wind.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentMoved(ComponentEvent e) {
                rightRenderer.repaint();
            }

            @Override
            public void componentResized(ComponentEvent e) {
                rightRenderer.repaint();
            }
            
        });
        addedLeftWindowListener = true;
    }
    
    /**
     * Gives the left component's margins inside the left screen. For example, with the component
     * at (1950,100), size 1800x900 and screen bounds (1920,0,1920,1080), the result is top 100,
     * left 30, bottom 80, right 90. It requires the component to be showing on screen.
     */
    protected final Insets getInsetsLeftComponent() {
        Point componentTopLeft = leftRenderer.getLocationOnScreen();
        Dimension componentSize =leftRenderer.getSize();
        GraphicsConfiguration gc = leftScreen.getDefaultConfiguration();
        Rectangle screenBounds = gc.getBounds();
        
        int top = componentTopLeft.y - screenBounds.getBounds().y;
        int left = componentTopLeft.x - screenBounds.getBounds().x;
        int bottom = screenBounds.getBounds().height - top - componentSize.height;
        int right = screenBounds.getBounds().width - left - componentSize.width;
        
        return new Insets(top, left, bottom, right);
    }
    
    /**
     * Fills four black bands around bounds (above, below, left and right) and leaves the image
     * area untouched. For example, with a 1920x1080 frame and bounds (30,100,1800,900), it fills
     * the top 100 rows, the bottom 80 rows, and columns 0–29 and 1830–1919 in between.
     */
    protected static void clearBorder(Graphics2D g2, int frameWidth, int frameHeight, Rectangle bounds) {
        g2.setColor(Color.BLACK);
        g2.fillRect(0, 0, frameWidth, bounds.y);
        g2.fillRect(0, bounds.y+bounds.height, frameWidth, frameHeight-bounds.y-bounds.height);
        g2.fillRect(0, bounds.y, bounds.x, bounds.height);
        g2.fillRect(bounds.x+bounds.width, bounds.y, frameWidth-bounds.x-bounds.width, bounds.height);
    }
    
    /**
     * Both renderers call this with their own graphics and definition. The hotspot list is cleared
     * on each call, so it holds only the hotspots of the eye drawn last. The cursor is drawn only
     * when rendering is not fast and the mouse is not over a hotspot.
     */
    protected final void renderOverlays(Graphics2D g2, ViewDefinition def) {
        boolean changeColor = true;
        TreeMap layersOverlays = getOverlayProperties(changeColor);
        getViewOverlayHotspotList().clear();
        renderDynamicOverlays(overlays, def, g2, layersOverlays);
        renderDynamicOverlays(dynamicOverlays, def, g2, layersOverlays);
        renderDynamicOverlays(getDataTypeViewOverlays(), def, new ViewGraphics(g2), layersOverlays);

        ViewCursor cur = viewer.getViewCursor();
        boolean overCursor = cur != null && viewer.findHotspot(cur.getMousePosition()) != null;
        if (cur != null && !isFastRender() && overCursor == false) {
            cur.render(def.getProjection(), g2, null, cur.getColor());
        }
    }
    
    // -------------------------------------------------------------------------
    //
    // Data
    //
    // -------------------------------------------------------------------------
    
    private static final String mp = "DualViewComponent";
    /**
     * Left and right screens of the pair chosen by create().
     */
    protected GraphicsDevice leftScreen;
    protected GraphicsDevice rightScreen;
    protected LeftRenderer leftRenderer;
    protected RightRenderer rightRenderer;
    /**
     * Set true during each renderer's paintComponent and read by isRendering().
     */
    protected boolean isLeftRendering;
    protected boolean isRightRendering;
    protected JFrame rightFrame;
    /**
     * Guards addLeftWindowListener so the window listener is registered once.
     */
    protected boolean addedLeftWindowListener;
    /**
     * Pixel offset added to the right image's position, changed by the calibration dialog.
     */
    protected Point rightCalibration;
    protected JMenuItem doCalibration;
    /**
     * Null until the calibration menu item is first used.
     */
    protected CalibrationDialog calibrationDialog;
    /**
     * Set when a render is required and cleared after updateDisplayBuffer renders outside
     * calibration mode.
     */
    protected boolean needFullRepaint;
    
    // -------------------------------------------------------------------------
    //
    // Left display classe (original-display)
    //
    // -------------------------------------------------------------------------

    private class LeftRenderer extends JComponent {

        /**
         * Left-eye painter embedded by the host; its lifecycle also drives the right frame.
         */
        private DualViewComponent owner;
        private ViewDefinition definition;
        private BufferedImage image;

        protected LeftRenderer() {
            super();
            owner = DualViewComponent.this;
        }

        /**
         * When the left component joins a displayable hierarchy, the right frame is shown again,
         * including after an earlier dispose.
         */
        @Override
        public void addNotify() {
            super.addNotify();
            owner.rightFrame.setVisible(true);
        }

        @Override
        public void removeNotify() {
            // Removing the left component disposes the right frame, so the two sides appear and
            // disappear together.
            owner.rightFrame.dispose();
            super.removeNotify();
        }

        /**
         * Stores the references only; painting reads them later in paintComponent.
         */
        protected void setDisplayImage(ViewDefinition definition, BufferedImage image) {
            this.definition = definition;
            this.image = image;
        }

        @Override
        protected void paintComponent(Graphics g) {

            // The flag is cleared on both exit paths so isRendering() does not stay true.
            owner.isLeftRendering = true;
            owner.addLeftWindowListener();
            owner.updateDisplayBuffer(true, false);
            // The image stays null until a stereo buffer exists, so the default background is
            // painted instead.
            if (image == null) {
                super.paintComponent(g);
                owner.isLeftRendering = false;
                return;
            }
            Graphics2D g2 = (Graphics2D) g;
            g.drawImage(image, 0, 0, null);
            owner.renderOverlays(g2, definition);
            owner.isLeftRendering = false;
        }
    }
    // -------------------------------------------------------------------------
    //
    // Right display class (stereo-display)
    //
    // -------------------------------------------------------------------------

    private class RightRenderer extends JComponent {

        private DualViewComponent owner;
        private ViewDefinition definition;
        private BufferedImage image;

        protected RightRenderer() {
            super();
            owner = DualViewComponent.this;
        }

        protected void setDisplayImage(ViewDefinition definition, BufferedImage image) {
            this.definition = definition;
            this.image = image;
        }

        @Override
        protected void paintComponent(Graphics g) {
            owner.isRightRendering = true;
            // The right side paints nothing but the default until the left component is showing,
            // because getInsetsLeftComponent needs the left component's position on screen.
            if (owner.leftRenderer.getParent() == null || owner.leftRenderer.isShowing() == false) {
                super.paintComponent(g);
                owner.isRightRendering = false;
                return;
            }
            owner.updateDisplayBuffer(false, true);
            if (image == null) {
                super.paintComponent(g);
                owner.isRightRendering = false;
                return;
            }
            // The right image is offset within the right screen by the left component's offset
            // within the left screen, so both eyes line up; calibration adds to that offset.
            Insets insets = owner.getInsetsLeftComponent();
            int x = insets.left + 1*owner.rightCalibration.x;
            int y = insets.top + 1*owner.rightCalibration.y;
            // Image-sized rectangle at the computed position; everything outside it is cleared to
            // black.
            Rectangle bounds = new Rectangle(x,y, image.getWidth(), image.getHeight());
            Graphics2D g2 = (Graphics2D) g;
            // Clears the borders in frame coordinates before the translation below.
            clearBorder(g2, owner.rightFrame.getWidth(), owner.rightFrame.getHeight(), bounds);
            // After translation the image and overlays are drawn in image coordinates, the same as
            // on the left side.
            g2.translate(x, y);
            g2.scale(1.0,1.0);
            g2.drawImage(image, 0, 0, null);
            owner.renderOverlays(g2, definition);
            owner.isRightRendering = false;
        }
    }
    
    // -------------------------------------------------------------------------
    //
    // Calibration dialog
    //
    // -------------------------------------------------------------------------
    
    private class CalibrationDialog implements ActionListener {
        
        private DualViewComponent owner;
        private JDialog dialog;
        private JButton decreaseYButton;
        private JButton increaseYButton;
        private JButton decreaseXButton;
        private JButton increaseXButton;
        
        /**
         * Builds four one-pixel nudge buttons, all handled by actionPerformed here.
         */
        private CalibrationDialog() {
            owner = DualViewComponent.this;
            decreaseYButton = new JButton("-");
            decreaseYButton.setPreferredSize(new Dimension(40, 40));
            decreaseYButton.addActionListener(this);
            decreaseXButton = new JButton("-");
            decreaseXButton.setPreferredSize(new Dimension(40, 40));
            decreaseXButton.addActionListener(this);
            increaseXButton = new JButton("+");
            increaseXButton.setPreferredSize(new Dimension(40, 40));
            increaseXButton.addActionListener(this);
            increaseYButton = new JButton("+");
            increaseYButton.setPreferredSize(new Dimension(40, 40));
            increaseYButton.addActionListener(this);
            
            // Nine cells added in order: an empty label, -Y, label, -X, label, +X, label, +Y,
            // label.
            JPanel buttons = OrbitComponents.createPanel(new TableLayout(3));
            buttons.add(OrbitComponents.createLabel());
            buttons.add(decreaseYButton);
            buttons.add(OrbitComponents.createLabel());
            buttons.add(decreaseXButton);
            buttons.add(OrbitComponents.createLabel());
            buttons.add(increaseXButton);
            buttons.add(OrbitComponents.createLabel());
            buttons.add(increaseYButton);
            buttons.add(OrbitComponents.createLabel());
            
            // The dialog is parented to the frame that holds the left renderer.
            dialog = OrbitComponents.createDialog(OrbitComponents.DialogStyle.Hud, 
                    Components.getParentFrame(owner.leftRenderer));
            dialog.setTitle("Calibration");
            dialog.getContentPane().add(buttons);
            dialog.pack();
        }
        
        protected void show() {
            dialog.setVisible(true);
        }
        
        /**
         * Visibility of this dialog switches updateDisplayBuffer into calibration mode.
         */
        protected boolean isShowing() {
            return dialog.isVisible();
        }

        /**
         * Each press moves the right image by one pixel on one axis and repaints both screens.
         * After two +X presses x is 2, so the right image is drawn at insets.left + 2.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == decreaseYButton) {
                owner.rightCalibration.y--;
                owner.render();
            }
            if (e.getSource() == increaseYButton) {
                owner.rightCalibration.y++;
                owner.render();
            }
            if (e.getSource() == decreaseXButton) {
                owner.rightCalibration.x--;
                owner.render();
            }
            if (e.getSource() == increaseXButton) {
                owner.rightCalibration.x++;
                owner.render();
            }
        }
        
    }
}
