package com.torvibex.app.ext.panorama.client.image;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.resource.ImageResource;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * An action button tool bar: class to render action buttons (play, zoom out...). This class is an implementation
 * of the interface DisplayHotspotHandler (to create the hotspot for the buttons).
 */
public final class ActionButtonToolBar implements DisplayHotspotHandler, I_ViewportOverlay {

    /**
     * The constant value to use to indicate no tooltip.
     */
    protected static final int TOOLTIP_MODE_NONE = 0;

    /**
     * The constant value to use to indicate that the tooltip is shown to the 'right' of the button.
     */
    protected static final int TOOLTIP_MODE_RIGHT = 1;

    /**
     * The constant value to use to indicate that the tooltip is shown to the 'bottom' of the button.
     */
    protected static final int TOOLTIP_MODE_BOTTOM = 2;

    /**
     * The panorama viewer.
     */
    private ImageViewer imageViewer;

    /**
     * The buttons on the left.
     */
    private ArrayList<PlacedButton> primaryButtons;

    /**
     * The buttons on the right.
     */
    private ArrayList<PlacedButton> extraButtons;

    /**
     * The overlay opacity of the buttons.
     */
    private double overlayOpacity = 0.5;

    /**
     * The overlay margin (to the border of the viewer) of the buttons.
     */
    private int margin = 3;

    /**
     * The overlay spacing (between the buttons) of the buttons.
     */
    private int spacing = 5;

    /**
     * The layout (in screen coordinates) of the primary buttons.
     */
    private Dimension primaryLayoutSize;

    /**
     * The layout (in screen coordinates) of the extra buttons.
     */
    private Dimension extraLayoutSize;

    /**
     * The cursor shown over the hotspots of the buttons.
     */
    private Cursor cursor;

    /**
     * The current hotspot list (created for the buttons).
     */
    private DisplayHotspotList hotspotList;


    /**
     * Create a tool bar for a panorama viewer. Have to add the buttons
     * and call the 'doLayout' method before rendering the tool bar.
     *
     * @param imageViewer The panorama viewer.
     */
    public ActionButtonToolBar(ImageViewer imageViewer) {
        super();
        this.imageViewer = imageViewer;
        primaryButtons = new ArrayList<PlacedButton>();
        extraButtons = new ArrayList<PlacedButton>();
        // One cursor instance is shared by all hotspots.
        cursor = new Cursor(Cursor.HAND_CURSOR);
    }

    /**
     * Remove all the buttons (to renew the display).
     */
    public final void clearButtons() {
        // Layout sizes and the hotspot list keep their old values until doLayout and the next
        // render.
        primaryButtons.clear();
        extraButtons.clear();
    }


    //---------------------------------------------------------------------------------------
    //+++ LAYOUT OF THE BUTTONS +++
    //---------------------------------------------------------------------------------------

    private static void validateButton(Button button) {
        // Layout reads images[0] for the size, so a button needs at least one non-null image. This
        // fails when the button is added, not later during layout or paint.
        if (button.images == null || button.images.length == 0)
            throw new RuntimeException("ActionButtonToolBar : The button has no images");
        for (int i = 0; i < button.images.length; i++) {
            if (button.images[i] == null)
                throw new RuntimeException("ActionButtonToolBar : An image of the button is null");
        }
    }

    /**
     * Add a button in the tool bar, on the left. Have to
     * call the doLayout() to do the layout of the buttons.
     *
     * @param button The button to add.
     */
    public final void addPrimaryButton(Button button) {
        validateButton(button);
        // Bounds stay null until doLayout runs, so doLayout must be called after adding buttons
        // and before the first render.
        primaryButtons.add(new PlacedButton(button));
    }

    /**
     * Add a button in the tool bar, on the right. Have to
     * call the doLayout() to do the layout of the buttons.
     *
     * @param button The button to add.
     */
    public final void addExtraButton(Button button) {
        validateButton(button);
        extraButtons.add(new PlacedButton(button));
    }


    /**
     * Do the horizontal layout of some buttons (placed on the 'right' or the 'left').
     *
     * @param buttons   The buttons, from left to right, to layout.
     * @param offsetMinX The left offset of the layout of the buttons.
     * @return The dimension of the buttons (in screen values).
     */
    protected final Dimension doHorizontalLayout(ArrayList<PlacedButton> buttons, int offsetMinX) {

        // nothing to do
        if (buttons.size() == 0)
            return new Dimension(0, 0);

        // layout the buttons from the left to the right
        int x, y;
        // The extra row starts one spacing to the right of offsetMinX and one margin from the top.
        x = offsetMinX + spacing;
        y = margin;

        int maxH = 0;
        for (PlacedButton placedButton : buttons) {
            // The back link lets CloseButton read the viewer id and request a repaint.
            placedButton.toolBar = this;
            int width = placedButton.button.images[0].getWidth();
            int height = placedButton.button.images[0].getHeight();
            placedButton.bounds = new Rectangle(x, y, width, height);
            x += width + spacing;
            if (height > maxH)
                maxH = height;
        }
        // Removes the spacing added after the last button.
        x = x - spacing;

        // move the buttons bottom
        x += margin;
        y += margin;
        // For example, with offsetMinX 40, spacing 5, margin 3 and buttons of 20x16 and 24x18: the
        // bounds are (45,3) and (70,3), x ends at 97, and the result is 57 by 24.
        return new Dimension(x - offsetMinX, y + maxH);
    }

    /**
     * Do the layout of the buttons. Call this method when the buttons are defined.
     */
    public final void doLayout() {

        // do the primary buttons
        int x, y;
        // Primary buttons form a vertical column, starting one margin from the left and from the
        // top.
        x = margin;
        y = margin;

        int maxW = 0;
        for (PlacedButton placedButton : primaryButtons) {
            placedButton.toolBar = this;
            int width = placedButton.button.images[0].getWidth();
            int height = placedButton.button.images[0].getHeight();
            placedButton.bounds = new Rectangle(x, y, width, height);
            y += height + spacing;
            if (width > maxW)
                maxW = width;
        }
        // Removes the spacing added after the last button.
        y = y - spacing;

        // move the buttons bottom
        x += margin;
        y += margin;
        // The width is two margins plus the widest button. With no primary buttons this is 6 by 1
        // for the default margin and spacing. No background is drawn for it, but the extra row
        // still starts at x 6.
        primaryLayoutSize = new Dimension(x + maxW, y);

        // do the extra buttons
        extraLayoutSize = doHorizontalLayout(extraButtons, primaryLayoutSize.width);
    }


    //---------------------------------------------------------------------------------------
    //+++ I_ViewportOverlay Interface +++
    //---------------------------------------------------------------------------------------

    /**
     * Renders the display overlay.
     *
     * @param g                 Graphics context
     * @param viewDefinition    Current view definition
     * @param objectProperties  Current view properties
     */
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition,
                                            TreeMap<String, Object> objectProperties) {

        // the current cursor location
        Point cursor = imageViewer.getViewComponent().getMousePosition();

        // draw the background of the buttons (opacity background)
        Composite comp = g.getComposite();
        // The background is drawn at the overlay opacity. The saved composite is restored
        // afterwards so the buttons draw with the previous composite.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) overlayOpacity));
        g.setColor(Color.BLACK);
        if (primaryButtons.size() > 0)
            g.fillRect(0, 0, primaryLayoutSize.width, primaryLayoutSize.height);
        if (extraButtons.size() > 0)
            g.fillRect(primaryLayoutSize.width, 0, extraLayoutSize.width, extraLayoutSize.height);
        g.setComposite(comp);

        // draw the left buttons
        for (int i = 0; i < primaryButtons.size(); i++) {
            PlacedButton pb = primaryButtons.get(i);
            // Primary tooltips appear to the right of the button, and extra tooltips below it.
            pb.button.paint(pb, g, overlayOpacity, margin, cursor, TOOLTIP_MODE_RIGHT);
        }

        // draw the right buttons
        for (int i = 0; i < extraButtons.size(); i++) {
            PlacedButton pb = extraButtons.get(i);
            pb.button.paint(pb, g, overlayOpacity, margin, cursor, TOOLTIP_MODE_BOTTOM);
        }

        // recompute the hotspot list
        hotspotList = new DisplayHotspotList();
        for (PlacedButton pb : primaryButtons) {
            hotspotList.add(new DisplayHotspotRectangle(this, null, 0.0, null,
                    pb.bounds.x, pb.bounds.y, pb.bounds.width, pb.bounds.height));
        }
        // The whole extra row is one hotspot, gaps included. A click there reaches every button,
        // and each one checks its own bounds.
        if (extraButtons.size() > 0) {
            hotspotList.add(new DisplayHotspotRectangle(this, null, 0.0, null,
                    primaryLayoutSize.width, 0, extraLayoutSize.width, extraLayoutSize.height));
        }
    }


    //---------------------------------------------------------------------------------------
    //+++ DisplayHotspotHandler Interface +++
    //---------------------------------------------------------------------------------------

    /**
     * Return the list of hotspot objects that are available for the handler based on the display parameters.
     *
     * @return list of hotspots for the display parameters
     */
    public final DisplayHotspotList getDisplayHotspotList() {
        return (hotspotList);
    }

    /**
     * Returns whether a cursor should be shown for this hotspot handler.
     *
     * @param dh Current hotspot
     * @return True if cursor should be used
     */
    @Override
    public final boolean hasCursor(DisplayHotspot dh) {
        return true;
    }

    /**
     * Returns the cursor that should be used for this hotspot handler.
     *
     * @param dh Current hotspot
     */
    @Override
    public final Cursor getCursor(DisplayHotspot dh) {
        return cursor;
    }

    /**
     * Respond to a mouse entering a hotspot.
     *
     * @param dh Current hotspot
     */
    public final void mouseEntered(DisplayHotspot dh, MouseEvent e) {
        // nothing to do
    }

    /**
     * Respond to a mouse leaving a hotspot.
     *
     * @param dh Current hotspot
     */
    public final void mouseExited(DisplayHotspot dh, MouseEvent e) {
        // nothing to do
    }

    /**
     * Respond to a mouse moving within a hotspot.
     *
     * @param dh Current hotspot
     * @param e  Mouse event
     */
    @Override
    public final void mouseMoved(DisplayHotspot dh, MouseEvent e) {
        // Every button gets the move, not only the one under the cursor, and each one tests its
        // own bounds.
        for (PlacedButton pb : primaryButtons) {
            pb.button.mouseMoved(pb, e);
        }
        for (PlacedButton pb : extraButtons) {
            pb.button.mouseMoved(pb, e);
        }
    }

    /**
     * Respond to a mouse released when the mouse is not over the buttons.
     */
    public final void mouseReleased() {
        for (PlacedButton pb : primaryButtons) {
            pb.button.mouseReleased();
        }
        for (PlacedButton pb : extraButtons) {
            pb.button.mouseReleased();
        }
    }

    /**
     * Returns if this hot spot object may be clicked.
     *
     * @param dh    Hotspot being clicked
     * @param e     Mouse event
     * @return True if the hot spot accepts clicks.
     */
    @Override
    public final boolean acceptsClick(DisplayHotspot dh, MouseEvent e) {
        return true;
    }

    /**
     * Call this for a mouse click on a hotspot.
     *
     * @param dh Hotspot being clicked
     * @param e  Mouse event
     */
    @Override
    public final void doClick(DisplayHotspot dh, MouseEvent e) {

        // loop on the buttons
        PlacedButton[] arrayP = primaryButtons.toArray(new PlacedButton[0]);
        // Iterating over a copy lets an action listener change the button lists without a
        // ConcurrentModificationException. Buttons added during the click are not notified.
        for (PlacedButton pb : arrayP) {
            pb.button.mouseClicked(pb, e);
        }
        PlacedButton[] arrayE = extraButtons.toArray(new PlacedButton[0]);
        for (PlacedButton pb : arrayE) {
            pb.button.mouseClicked(pb, e);
        }
    }


    /**
     * Redraw the panorama viewer.
     */
    protected final void repaint() {
        imageViewer.getViewComponent().render(false);
    }


    //---------------------------------------------------------------------------------------
    //+++ INNER-CLASS: AN ACTION BUTTON IN THE TOOL BAR +++
    //---------------------------------------------------------------------------------------

    /**
     * The class to use to add a button on the panorama viewer. Can
     * be overridden to manage the actions.
     */
    public static class Button {

        /**
         * The images of the button (to add different states).
         */
        protected BufferedImage[] images;

        /**
         * The action listener of the button (to do something).
         */
        protected ActionListener actionListener;

        /**
         * The current image to paint.
         */
        protected BufferedImage image;

        /**
         * true if the button is enabled; else false.
         */
        protected boolean enabled;

        /**
         * The tool tip (can be null).
         */
        protected String tooltip;

        /**
         * Create a simple button. The images of the button can be customized (to manage the
         * states of the button).
         *
         * @param images         The images of the button (bounds of the button are computed from the size
         *                       of the image).
         * @param actionListener The action listener to use.
         */
        public Button(BufferedImage[] images, ActionListener actionListener) {
            super();
            this.images = images;
            if (this.images == null)
                this.images = new BufferedImage[0];
            this.image = this.images[0];
            this.actionListener = actionListener;
            this.enabled = true;
        }

        /**
         * Create a simple button with a tooltip. The images of the button can be customized
         * (to manage the states of the button).
         *
         * @param images         The images of the button (bounds of the button are computed from the size
         *                       of the image).
         * @param actionListener The action listener to use.
         * @param toolTip        The tool tip to display (can be 'null').
         */
        public Button(BufferedImage[] images, ActionListener actionListener, String toolTip) {
            this(images, actionListener);
            this.tooltip = toolTip;
        }

        /**
         * Create a simple button.
         *
         * @param image          The image of the button (bounds of the button are computed from the size
         *                       of the image).
         * @param actionListener The action listener to use.
         */
        public Button(BufferedImage image, ActionListener actionListener) {
            this(Button.toImageArray(image), actionListener);
        }

        /**
         * Create a simple button with a tool tip (for mouse over)
         *
         * @param image          The image of the button (bounds of the button are computed from the size
         *                       of the image).
         * @param actionListener The action listener to use.
         * @param toolTip        The tool tip to display (can be 'null').
         */
        public Button(BufferedImage image, ActionListener actionListener, String toolTip) {
            this(Button.toImageArray(image), actionListener);
            this.tooltip = toolTip;
        }

        /**
         * Return the tool tip text of the button ('null' if none).
         */
        public String getToolTipText() {
            return tooltip;
        }

        /**
         * Set the tool tip text (shown on mouse over). Can be set to 'null'
         * to remove the tool tip (no displayed).
         *
         * @param toolTip The tool tip (to display) or 'null'.
         */
        public void setToolTipText(String toolTip) {
            this.tooltip = toolTip;
        }

        /**
         * Converts the buffered image 'image' to the array of images.
         */
        private static BufferedImage[] toImageArray(BufferedImage image) {
            if (image == null)
                return new BufferedImage[0];
            else {
                BufferedImage[] array = new BufferedImage[1];
                array[0] = image;
                return array;
            }
        }

        /**
         * Return true if the button is enabled (to accept clicks).
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * To enable (or not) the button. If enabled is false, then the
         * action listener is not notified when the user clicks on the button.
         *
         * @param enabled To enable the button ; else disabled.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Set the current image to display to the button (for the paint method).
         *
         * @param mode The index of the image (0 default).
         */
        public void setImage(int mode) {
            // mode must be a valid index into images.
            this.image = this.images[mode];
        }

        /**
         * Paint the button.
         *
         * @param placedButton The placed button.
         * @param g            The current graphics.
         * @param opacity      The opacity of the image (to paint the external tool tip).
         * @param margin       The margin for the tool tip text.
         * @param currentPos   The current mouse position.
         * @param tooltipMode  The tool tip mode.
         */
        protected void paint(PlacedButton placedButton, Graphics2D g, double opacity, int margin,
                             Point currentPos, int tooltipMode) {
            // Paints the current image, but the layout is sized from images[0]. An image of a
            // different size would not match its bounds or hotspot.
            g.drawImage(image, placedButton.bounds.x, placedButton.bounds.y, null);

            // draw the tooltip if cursor on the button
            if (this.tooltip != null) {
                // With no mouse position there is no tooltip.
                if (currentPos != null) {
                    if (placedButton.bounds.contains(currentPos.getX(), currentPos.getY()))
                        paintToolTip(placedButton, g, opacity, margin, tooltipMode);
                }
            }
        }

        /**
         * Paint the tooltip of the button (opacity background, color text).
         */
        protected void paintToolTip(PlacedButton placedButton, Graphics2D g, double opacity, int margin,
                                    int tooltipMode) {
            Composite comp = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) opacity));
            g.setColor(Color.BLACK);

            // get the bounds of the text
            FontMetrics fontMetrics = new FontMetrics(g.getFont()) {};
            Rectangle2D textBounds = fontMetrics.getStringBounds(this.tooltip, g);
            int textWidth = (int) textBounds.getWidth();
            int textHeight = (int) textBounds.getHeight();

            // draw the external text bounds
            if (tooltipMode == TOOLTIP_MODE_RIGHT) {
                // The box starts one margin right of the button, is the text width plus one margin
                // wide, and has the button's height.
                g.fillRect(placedButton.bounds.x + placedButton.bounds.width + margin, placedButton.bounds.y,
                        textWidth + margin, placedButton.bounds.height);
                g.setComposite(comp);

                // print the text
                int textX = placedButton.bounds.x + placedButton.bounds.width + margin;
                // For example, a button at y 10, 24 high, with text 14 high puts the baseline at
                // 10 + 24 - 7 = 27.
                int textY = placedButton.bounds.y + placedButton.bounds.height - (textHeight / 2);
                // Green text for enabled, gray for disabled.
                if (this.enabled)
                    g.setColor(Color.GREEN);
                else
                    g.setColor(Color.GRAY);
                g.drawString(this.tooltip, textX, textY);
            } else if (tooltipMode == TOOLTIP_MODE_BOTTOM) {
                // The box starts one margin below the button, is the text width plus two margins
                // wide, and has the button's height.
                g.fillRect(placedButton.bounds.x, placedButton.bounds.y + placedButton.bounds.height + margin,
                        textWidth + (margin << 1), placedButton.bounds.height);
                g.setComposite(comp);

                // print the text
                int textX = placedButton.bounds.x + margin;
                // For example, y 10, height 24, text height 14 and margin 3 give 10 + 48 - 7 + 3 =
                // 54.
                int textY = placedButton.bounds.y + (placedButton.bounds.height << 1) - (textHeight / 2) + margin;
                if (this.enabled)
                    g.setColor(Color.GREEN);
                else
                    g.setColor(Color.GRAY);
                g.drawString(this.tooltip, textX, textY);
            }
            // Also restores the composite when the mode draws nothing.
            g.setComposite(comp);
        }

        /**
         * Called when the mouse moves over the tool bar.
         *
         * @param placedButton The placed button.
         * @param event The mouse event (to get the current position of the mouse).
         */
        protected void mouseMoved(PlacedButton placedButton, MouseEvent event) {
            // do nothing
        }

        /**
         * When a mouse is no over the button, set the default image.
         */
        protected void mouseReleased() {
            // by default, do nothing
        }

        /**
         * Once the mouse is clicked on the button, call the action listener.
         *
         * @param placedButton The placed button.
         * @param event The mouse event (to get the parameters of the click).
         */
        protected void mouseClicked(PlacedButton placedButton, MouseEvent event) {
            // return if the user does not click the button
            if (!placedButton.bounds.contains(event.getX(), event.getY()))
                return;

            // if the button is disabled, return nothing (do not call the ActionListener)
            if(!this.enabled)
                return;

            // create the modifiers
            int modifiers = 0;
            // Reached only for a click inside the bounds of an enabled button. The keys held are
            // copied into the event modifiers.
            if (event.isShiftDown())
                modifiers += ActionEvent.SHIFT_MASK;
            if (event.isControlDown())
                modifiers += ActionEvent.CTRL_MASK;
            if (event.isAltDown())
                modifiers += ActionEvent.ALT_MASK;
            if (event.isMetaDown())
                modifiers += ActionEvent.META_MASK;

            // call the action listener
            if(this.actionListener != null)
                this.actionListener.actionPerformed(new ActionEvent(this, 0, null, modifiers));
        }
    }

    /**
     * Represents a placed button (with bounds and the buttons).
     */
    protected static class PlacedButton {

        /**
         * The button. 
         */
        protected Button button;

        /**
         * The button tool bar, owner of the buttons.
         */
        protected ActionButtonToolBar toolBar;

        /**
         * The bounds of the buttons (screen coordinates).
         */
        protected Rectangle bounds;

        /**
         * Create a placed button, without bounds.
         */
        protected PlacedButton(Button button) {
            // bounds and toolBar stay null until doLayout runs.
            this.button = button;
        }
    }


    //---------------------------------------------------------------------------------------
    //+++ INNER-CLASS: A BUTTON SHOWING THE VIEWER ID +++
    //---------------------------------------------------------------------------------------

    /**
     * A button showing the last digit of the viewer ID, and the close icon when the mouse is over it.
     */
    public static class CloseButton extends Button {

        /**
         * Caching all icons (from 0 to 9).
         */
        protected BufferedImage[] idImages;

        /**
         * true is the mouse is over the button (should display the close icon);
         * else it display the 0-9 icon.
         */
        protected boolean hasMouseFocus;

        /**
         * To create a simple button (without tooltip).
         *
         * @param actionListener The action listener to use.
         */
        protected CloseButton(ActionListener actionListener) {
            // images[0] is the icon shown while the mouse is over the button.
            super(ImageUtil.toBufferedImage(Resources.getImage("ogx_general_number_x.png")),
                    actionListener);

            // create the id icon
            this.idImages = new BufferedImage[10];
        }

        /**
         * Paint the button.
         *
         * @param placedButton The placed button.
         * @param g            The current graphics.
         * @param opacity      The opacity of the image (to paint the external tool tip).
         * @param margin       The margin for the tool tip text.
         * @param currentPos   The current mouse position.
         * @param tooltipMode  The tool tip mode.
         */
        @Override
        protected  void paint(PlacedButton placedButton, Graphics2D g, double opacity, int margin,
                              Point currentPos, int tooltipMode) {
            if (this.hasMouseFocus)
                g.drawImage(this.images[0], placedButton.bounds.x, placedButton.bounds.y, null);
            else {
                // The viewer id must parse as an int. Only its last digit is shown, so id "27"
                // shows 7.
                int d = Integer.parseInt(placedButton.toolBar.imageViewer.getViewerId());
                d = d % 10;

                // create the unit icon
                if (this.idImages[d] == null) {
                    // Each digit icon is loaded once, then reused from the cache.
                    String iconPath = ImageResource.getOgxGeneralNumber(d);
                    this.idImages[d] = ImageUtil.toBufferedImage(Resources.getImage(iconPath));
                }
                g.drawImage(this.idImages[d], placedButton.bounds.x, placedButton.bounds.y, null);
            }
        }

        /**
         * When a mouse move, change the current image (linked to the cursor position).
         *
         * @param placedButton The placed button.
         * @param event The mouse event (to get the current position of the mouse).
         */
        @Override
        protected void mouseMoved(PlacedButton placedButton, MouseEvent event) {
            // Repaints only when focus changes, not on every move.
            boolean flag = placedButton.bounds.contains(event.getX(), event.getY());
            if (flag != this.hasMouseFocus) {
                this.hasMouseFocus = flag;
                placedButton.toolBar.repaint();
            }
        }

        /**
         * When a mouse is no over the button, set the default image.
         */
        @Override
        protected void mouseReleased() {
            // No repaint here, so the digit icon shows on the next render.
            this.hasMouseFocus = false;
        }
    }

}
