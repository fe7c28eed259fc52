package com.torvibex.orbitx.uif.viewer.functions;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.animation.Actuator;
import com.torvibex.tool.animation.Animator;
import com.torvibex.tool.animation.StandardEasing;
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
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Viewport overlay which displays a toolbar of buttons at the top left of the
 * viewport and registers a hotspot for each button.
 */
public final class ActionToolBar implements DisplayHotspotHandler, I_ViewportOverlay {

    /**
     * Button tool tip is not drawn.
     */
    protected static final int TOOLTIP_MODE_NONE = 0;

    /**
     * Button tool tip is placed at right of the button.
     */
    protected static final int TOOLTIP_MODE_RIGHT = 1;

    /**
     * Button tool tip is placed under the button.
     */
    protected static final int TOOLTIP_MODE_BOTTOM = 2;

    private Viewer viewer;
    private ArrayList<PlacedButton> primaryButtons;
    private ArrayList<PlacedButton> secondaryButtons;
    private ArrayList<PlacedButton> extraButtons;
    /**
     * Alpha for the toolbar backgrounds and tooltip boxes; button images are drawn with the
     * caller's composite.
     */
    private double opacity = 0.5;
    /**
     * padding surrounds each group; spacing separates neighbouring buttons in the toolbar's own
     * layouts.
     */
    private int padding = 3;
    private int spacing = 5;
    /**
     * These stay null until doLayout runs, as do each PlacedButton's bounds and owner. doLayout
     * must therefore follow the last add and precede the first render.
     */
    private Dimension primarySize;
    private Dimension secondarySize;
    private Dimension extraSize;
    private Cursor cursor;

    /**
     * Creates an ActionToolBar.
     *
     * @param viewer The owner viewer.
     */
    public ActionToolBar(Viewer viewer) {
        this.viewer = viewer;
        this.primaryButtons = new ArrayList<PlacedButton>();
        this.secondaryButtons = new ArrayList<PlacedButton>();
        this.extraButtons = new ArrayList<PlacedButton>();
        this.cursor = new Cursor(Cursor.HAND_CURSOR);
    }

    /**
     * Clears all buttons added to this tool bar.
     */
    public final void clearButtons() {
        this.primaryButtons.clear();
        this.secondaryButtons.clear();
        this.extraButtons.clear();
    }

    /**
     * Layout reads images[0] for the size and paint draws the current image. So a button with no
     * images or a null image is rejected before it is placed.
     */
    private static void validateButton(Button b) {
        if (b.images == null || b.images.length == 0) {
            throw new RuntimeException("ActionToolBar : The button has no images");
        }
        for (int i = 0; i < b.images.length; i++) {
            if (b.images[i] == null) {
                throw new RuntimeException("ActionToolBar : An image of the button is null");
            }
        }
    }

    /**
     * Adds a button shown when the viewer is the first one of its group.
     *
     * @param b The button.
     */
    public final void addPrimaryButton(Button b) {
        validateButton(b);
        this.primaryButtons.add(new PlacedButton(b));
    }

    /**
     * Adds a button shown when the viewer is not the first one of its group.
     */
    public final void addSecondaryButton(Button b) {
        validateButton(b);
        this.secondaryButtons.add(new PlacedButton(b));
    }

    /**
     * Adds an extra button, laid out horizontally at the top of the Action Tool Bar.
     */
    public final void addExtraButton(Button b) {
        validateButton(b);
        this.extraButtons.add(new PlacedButton(b));
    }

    /**
     * Stacks buttons in one column at x = padding, as wide as the widest image. With padding 3,
     * spacing 5 and two 24x24 images, the buttons sit at y 3 and 32 and the result is 30x59. An
     * empty list gives 6x1, which is never filled because rendering skips empty groups.
     */
    private Dimension layoutVertical(ArrayList<PlacedButton> buttons) {
        int cx = padding;
        int cy = padding;
        int w = 0;
        Iterator<PlacedButton> it = buttons.iterator();
        while (it.hasNext()) {
            PlacedButton pb = it.next();
            pb.owner = this;
            int width = pb.button.images[0].getWidth();
            int height = pb.button.images[0].getHeight();
            pb.bounds = new Rectangle(cx, cy, width, height);
            cy += height + spacing;
            if (width > w) {
                w = width;
            }
        }
        // Drops the spacing added after the last button.
        cy -= spacing;
        int h = cy + padding;
        return new Dimension(2 * padding + w, h);
    }

    /**
     * Layouts extra buttons at the top of the view. Returns the dimension.
     */
    protected final Dimension doHorizontalLayout(ArrayList<PlacedButton> buttons, int startX) {
        if (buttons.size() == 0) {
            return new Dimension(0, 0);
        }
        int cx = startX + this.spacing;
        int cy = padding;
        int h = 0;
        Iterator<PlacedButton> it = buttons.iterator();
        while (it.hasNext()) {
            PlacedButton pb = it.next();
            pb.owner = this;
            int width = pb.button.images[0].getWidth();
            int height = pb.button.images[0].getHeight();
            pb.bounds = new Rectangle(cx, cy, width, height);
            cx += width + spacing;
            if (height > h) {
                h = height;
            }
        }
        cx -= spacing;
        int w = cx + padding;
        return new Dimension(w - startX, 2 * padding + h);
    }

    /**
     * Computes the layout of all buttons.
     */
    public final void doLayout() {
        this.primarySize = layoutVertical(primaryButtons);
        this.secondarySize = layoutVertical(secondaryButtons);
        // Extras always start after the primary column's width, for primary and secondary viewers
        // alike.
        this.extraSize = doHorizontalLayout(extraButtons, this.primarySize.width);
    }

    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition, TreeMap<String, Object> sharedState) {
        // With no viewers in the group nothing is drawn and no hotspots are registered.
        if (viewer.getViewerGroup().getViewers().length == 0) {
            return;
        }
        Point mp = viewer.getViewCursor().getMousePosition();
        // Identity test: only the first viewer of its group shows the primary set.
        boolean primaryMenu = viewer == viewer.getViewerGroup().getViewers()[0];
        java.util.List<PlacedButton> buttons;
        Dimension size;
        if (primaryMenu) {
            buttons = primaryButtons;
            size = this.primarySize;
        } else {
            buttons = secondaryButtons;
            size = this.secondarySize;
        }
        Composite c = g.getComposite();
        // The composite is restored before the buttons, so only the backgrounds are translucent.
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) opacity));
        g.setColor(Color.BLACK);
        // Each background is filled only for a non-empty group, so the 6x1 size of an empty column
        // is never drawn.
        if (buttons.size() > 0) {
            g.fillRect(0, 0, size.width, size.height);
        }
        if (this.extraButtons.size() > 0) {
            g.fillRect(size.width, 0, this.extraSize.width, this.extraSize.height);
        }
        g.setComposite(c);
        for (int i = 0; i < buttons.size(); i++) {
            PlacedButton pb = buttons.get(i);
            pb.button.paint(pb, g, opacity, padding, mp, TOOLTIP_MODE_RIGHT);
        }
        for (int i = 0; i < this.extraButtons.size(); i++) {
            PlacedButton pb = this.extraButtons.get(i);
            pb.button.paint(pb, g, opacity, padding, mp, TOOLTIP_MODE_BOTTOM);
        }
        // Create the hotspots for the buttons.
        DisplayHotspotList hotspots = (DisplayHotspotList) sharedState.get("HotspotList");
        // Hotspots are built after painting, so they read the bounds as paint left them; a
        // ModeButton widens its bounds while expanded. sharedState must hold a DisplayHotspotList
        // under "HotspotList", and the hotspots are added again on every render.
        Iterator<PlacedButton> it = buttons.iterator();
        while (it.hasNext()) {
            PlacedButton pb = it.next();
            hotspots.add(new DisplayHotspotRectangle(this, pb.bounds, 0d, null, pb.bounds.x, pb.bounds.y, pb.bounds.width, pb.bounds.height));
        }
        it = extraButtons.iterator();
        while (it.hasNext()) {
            PlacedButton pb = it.next();
            hotspots.add(new DisplayHotspotRectangle(this, pb.bounds, 0d, null, pb.bounds.x, pb.bounds.y, pb.bounds.width, pb.bounds.height));
        }
    }

    @Override
    public final boolean hasCursor(DisplayHotspot hotspot) {
        // Every hotspot of this toolbar shows the hand cursor, disabled buttons included.
        return true;
    }

    @Override
    public final Cursor getCursor(DisplayHotspot hotspot) {
        return cursor;
    }

    @Override
    public final void mouseEntered(DisplayHotspot hotspot, MouseEvent e) {
        // Nothing to do.
    }

    @Override
    public final void mouseExited(DisplayHotspot hotspot, MouseEvent e) {
        // Need to reapply the mouse moved method to turn off hover.
        doMouseMoved(e);
    }

    @Override
    public final void mouseMoved(DisplayHotspot hotspot, MouseEvent e) {
        // need to also calculate which buttons are hovered and update if something changes.
        doMouseMoved(e);
    }

    @Override
    public final boolean acceptsClick(DisplayHotspot hotspot, MouseEvent e) {
        return true;
    }

    @Override
    public final void doClick(DisplayHotspot hotspot, MouseEvent e) {
        // Every visible button gets the click and tests its own bounds.
        boolean primaryMenu = viewer == viewer.getViewerGroup().getViewers()[0];
        java.util.List<PlacedButton> buts = primaryMenu ? primaryButtons : secondaryButtons;

        // Fire events.
        PlacedButton[] b = buts.toArray(new PlacedButton[0]);
        // Iterates over array copies, so a listener may add or clear buttons during the click
        // without disturbing this loop.
        for (int i = 0, n = b.length; i < n; i++) {
            b[i].button.mouseClicked(b[i], e);
        }
        b = extraButtons.toArray(new PlacedButton[0]);
        for (int i = 0, n = b.length; i < n; i++) {
            b[i].button.mouseClicked(b[i], e);
        }
    }

    /**
     * Called when mouse is moved or exited. This method updates the rendering
     * of the buttons according to mouse over.
     */
    protected final void doMouseMoved(MouseEvent e) {
        // Unlike doClick this walks the live lists, so mouseMoved handlers must not add or remove
        // toolbar buttons.
        boolean primaryMenu = viewer == viewer.getViewerGroup().getViewers()[0];
        java.util.List<PlacedButton> buttons = primaryMenu ? primaryButtons : secondaryButtons;
        Iterator<PlacedButton> it = buttons.iterator();
        while (it.hasNext()) {
            PlacedButton pb = it.next();
            pb.button.mouseMoved(pb, e);
        }
        it = extraButtons.iterator();
        while (it.hasNext()) {
            PlacedButton pb = it.next();
            pb.button.mouseMoved(pb, e);
        }
    }

    /**
     * Called when a component needs repainting. This forces a repaint of the
     * viewport.
     */
    protected final void repaint() {
        viewer.getViewComponent().render(false);
    }

    /**
     * Represents a placed button.
     */
    static class PlacedButton {

        /**
         * owner and bounds stay null until a layout places this; mode entries inside a ModeButton
         * get bounds only from its own layout.
         */
        private ActionToolBar.Button button;
        private ActionToolBar owner;
        private Rectangle bounds;

        private PlacedButton(Button b) {
            this.button = b;
        }
    }

    /**
     * A button in the toolbar.
     */
    public static class Button {

        /**
         * The images for the button. The displayed one is selected by the
         * current index.
         */
        protected BufferedImage[] images;

        /**
         * The listener, where events are sent.
         */
        protected ActionListener actionListener;

        /**
         * Current index in the image array.
         */
        protected int index;

        /**
         * Current image of the button.
         */
        protected BufferedImage image;

        /**
         * Determines if the button is enabled or not. If this is false, the
         * button will not dispatch events.
         */
        protected boolean enabled;

        private String toolTipText;

        /**
         * Creates a button which has multiple images. This instance will be
         * used to differentiate buttons and a reference to this instance will
         * be sent in the ActionEvent.
         */
        public Button(BufferedImage[] images, ActionListener listener) {
            // At least one image is required: images[0] is read at once, so null or an empty array
            // ends in ArrayIndexOutOfBoundsException.
            super();
            this.images = images;
            if (this.images == null) {
                this.images = new BufferedImage[0];
            }
            this.index = 0;
            this.image = this.images[index];
            this.actionListener = listener;
            this.enabled = true;
        }

        /**
         * Creates a button which has multiple images and a tool tip text.
         * The tool tip is drawn at right of or under the button.
         *
         * @param images List of button images.
         * @param listener Listener which will receive the button clicks.
         * @param toolTipText Text of the tooltip.
         */
        public Button(BufferedImage[] images, ActionListener listener, String toolTipText) {
            this(images, listener);
            this.toolTipText = toolTipText;
        }

        /**
         * Creates a button which has one image. This instance will be used to
         * differentiate buttons and a reference to this instance will be sent
         * in the ActionEvent.
         */
        public Button(BufferedImage image, ActionListener listener) {
            this(toImageArray(image), listener);
        }

        /**
         * Creates a button which has one image and a tool tip text.
         * The tool tip is drawn at right of or under the button.
         *
         * @param image Button image.
         * @param listener Listener which will receive the button clicks.
         * @param toolTipText Text of the tooltip.
         */
        public Button(BufferedImage image, ActionListener listener, String toolTipText) {
            this(toImageArray(image), listener);
            this.toolTipText = toolTipText;
        }

        /**
         * Gets the tool tip text of this button.
         * Returns null if not defined.
         *
         * @return String
         */
        public String getToolTipText() {
            return toolTipText;
        }

        /**
         * Sets the tool tip text of this button.
         *
         * @param toolTipText Tool tip text of this button.
         */
        public void setToolTipText(String toolTipText) {
            this.toolTipText = toolTipText;
        }

        private static BufferedImage[] toImageArray(BufferedImage image) {
            if (image == null) {
                return new BufferedImage[0];
            }
            return new BufferedImage[]{image};
        }

        /**
         * Returns true if the button is enabled and may receive events.
         *
         * @return Enablement.
         */
        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Sets the enablement of the button.
         *
         * @param enabled Enablement.
         */
        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        /**
         * Sets the current image of the button.
         *
         * @param i Image index.
         */
        public void setImage(int i) {
            // i must be a valid index into images. The cached image that paint draws is updated
            // from it.
            this.index = i;
            this.image = this.images[index];
        }

        /**
         * Gets the current image of the button.
         *
         * @return Image index.
         */
        public int getImage() {
            return this.index;
        }

        /**
         * May be overriden to implement another paint behaviour for the button.
         *
         * @param button Button which paints itself.
         * @param g Graphics
         * @param opacity Global opacity of the button.
         * @param padding Padding used in layout.
         * @param mp Position of the mouse.
         * @param tooltipMode Mode used to draw the tooltip.
         */
        protected void paint(PlacedButton button, Graphics2D g, double opacity, int padding, Point mp, int tooltipMode) {
            g.drawImage(this.image, button.bounds.x, button.bounds.y, null);
            // The tooltip appears only when text is set and the mouse position is known and inside
            // the bounds.
            if (toolTipText != null && mp != null && button.bounds.contains(mp.getX(), mp.getY())) {
                paintToolTip(button, g, opacity, padding, tooltipMode);
            }
        }

        /**
         * For the tooltip drawing which is executed when mouse is over a button
         * with a value to show.
         *
         * @param button Button whose tooltip is drawn.
         * @param g Graphics
         * @param opacity Opacity of the tooltip background.
         * @param padding Padding used in layout.
         * @param tooltipMode Mode used to draw the tooltip.
         */
        protected void paintToolTip(PlacedButton button, Graphics2D g, double opacity, int padding, int tooltipMode) {
            Composite c = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) opacity));
            g.setColor(Color.BLACK);
            // Measured with g, so the text bounds use the same font and render context as
            // drawString.
            FontMetrics fontMetrics = new FontMetrics(g.getFont()) {
            };
            Rectangle2D rectangle2D = fontMetrics.getStringBounds(toolTipText, g);
            int width = (int) rectangle2D.getWidth();
            int height = (int) rectangle2D.getHeight();
            // Right mode: the box starts padding to the right of the button, is the text width
            // plus padding wide and is as tall as the button. The baseline sits half the text
            // height above the button's bottom: with bounds (3,3,24,24) and text height 16 it is y
            // 19.
            if (tooltipMode == TOOLTIP_MODE_RIGHT) {
                g.fillRect(button.bounds.x + button.bounds.width + padding, button.bounds.y, width + padding, button.bounds.height);
                // Restored before the text so the label is drawn with the caller's composite, not
                // the translucent one.
                g.setComposite(c);
                int x = button.bounds.x + button.bounds.width + padding;
                int y = button.bounds.y + button.bounds.height - height / 2;
                if (enabled) {
                    g.setColor(Color.GREEN);
                } else {
                    g.setColor(Color.GRAY);
                }
                g.drawString(toolTipText, x, y);

            } else if (tooltipMode == TOOLTIP_MODE_BOTTOM) {
                // Bottom mode: the box starts padding below the button and is the text width plus
                // twice the padding wide. With bounds (35,3,24,24), padding 3 and text height 16,
                // the box top is y 30 and the baseline is y 46.
                g.fillRect(button.bounds.x, button.bounds.y + button.bounds.height + padding, width + (padding << 1), button.bounds.height);
                g.setComposite(c);
                int x = button.bounds.x + padding;
                int y = button.bounds.y + (button.bounds.height << 1) - height / 2 + padding;
                if (enabled) {
                    g.setColor(Color.GREEN);
                } else {
                    g.setColor(Color.GRAY);
                }
                g.drawString(toolTipText, x, y);

            }
            // Also covers TOOLTIP_MODE_NONE, which sets the translucent composite but draws
            // nothing.
            g.setComposite(c);
        }

        /**
         * Does nothing by default.
         */
        protected void mouseMoved(PlacedButton button, MouseEvent e) {
        }

        /**
         * When an enabled button is clicked, it notifies its listener.
         */
        protected void mouseClicked(PlacedButton button, MouseEvent e) {
            // The bounds test comes first because the toolbar sends every click to every button.
            if (!button.bounds.contains(e.getX(), e.getY())) {
                return;
            }
            if (!enabled) {
                return;
            }
            // Modifier keys are copied into the event, whose source is this Button, with id 0 and
            // a null command. Without a listener the click is dropped.
            int m = 0;
            if (e.isShiftDown()) {
                m |= ActionEvent.SHIFT_MASK;
            }
            if (e.isControlDown()) {
                m |= ActionEvent.CTRL_MASK;
            }
            if (e.isAltDown()) {
                m |= ActionEvent.ALT_MASK;
            }
            if (e.isMetaDown()) {
                m |= ActionEvent.META_MASK;
            }
            if (actionListener != null) {
                this.actionListener.actionPerformed(new ActionEvent(this, 0, null, m));
            }
        }
    }

    /**
     * A button which shows the number of the viewer, and its own image when
     * hovered.
     */
    public static class CloseButton extends Button {

        /**
         * Number images are loaded on first use, one slot per digit.
         */
        private BufferedImage[] numberImages = new BufferedImage[10];
        /**
         * True if hovered.
         */
        private boolean hovered;

        public CloseButton(ActionListener listener) {
            super(ImageUtil.toBufferedImage(Resources.getImage("ogx_general_number_x.png")), listener);
        }

        @Override
        protected void paint(PlacedButton button, Graphics2D g, double opacity, int padding, Point mp, int tooltipMode) {
            // Hovered shows the close image; otherwise the last digit of the viewer id is shown.
            if (hovered) {
                g.drawImage(images[0], button.bounds.x, button.bounds.y, null);
                return;
            }
            // We compute the image of the state.
            String s = button.owner.viewer.getViewerId();
            // The viewer id must be a non-negative decimal integer: parseInt rejects anything
            // else, and a negative remainder would index outside numberImages. A missing id shows
            // 1; id "12" shows 2.
            if (s == null) {
                s = "1";
            }
            int n = Integer.parseInt(s);
            n = n % 10;
            if (numberImages[n] == null) {
                numberImages[n] = ImageUtil.toBufferedImage(Resources.getImage(ImageResource.getOgxGeneralNumber(n)));
            }
            g.drawImage(numberImages[n], button.bounds.x, button.bounds.y, null);
        }

        @Override
        protected void mouseMoved(PlacedButton button, MouseEvent e) {
            boolean b = button.bounds.contains(e.getX(), e.getY());
            // Repaints only when the hover state changes, not on every mouse move.
            if (b != hovered) {
                hovered = b;

                // We force a repaint because something will change.
                button.owner.repaint();
            }
        }
    }

    /**
     * A mode button is a button which contains many other buttons but only one
     * button is shown at a time.
     */
    public static class ModeButton extends Button {

        /**
         * Connection to the toolbar.
         */
        private ActionToolBar owner;

        /**
         * List of buttons which will be added to the mode button. Each button
         * is the button of appearance of each mode.
         */
        private List<PlacedButton> modeButtons;

        /**
         * The mode whose image the button shows; it is left out of the flyout.
         */
        private PlacedButton activeButton;

        /**
         * Rectangle which contains all flying buttons.
         */
        private Rectangle flyoutBounds;

        /**
         * List of all placed buttons on the fly out, for painting and for
         * forwarding the events to them.
         */
        private List<PlacedButton> flyoutButtons;

        /**
         * True if the mouse is over the button.
         */
        private boolean hovered;

        private boolean expanded;// shape is expanded.

        private boolean expanding;// shape is expanded or will be.

        /**
         * At 0 the flyout ends at the active button's right edge and is drawn behind it; at the
         * flyout width it lies fully to the right.
         */
        private double flyoutOffset = 0;

        /**
         * Creates a ModeButton.
         *
         * @param buttons List of buttons which will be shown in a flyout
         * manner.
         */
        public ModeButton(List<Button> buttons) {
            // The images are the mode buttons' current images in list order, so
            // setImage(indexOf(active)) shows the matching picture. The list must not be empty,
            // because get(0) and the base constructor both need an element.
            super(collectImages(buttons), null);
            Iterator<Button> it = buttons.iterator();
            while (it.hasNext()) {
                Button but = it.next();
                if (modeButtons == null) {
                    modeButtons = new ArrayList<PlacedButton>();
                }
                modeButtons.add(new PlacedButton(but));
            }
            // Runs while no mode is active, so every mode button gets bounds. Later layouts skip
            // the active one, and paint reads its width from these bounds.
            layoutFlyout(0, 0);
            setActiveMode(buttons.get(0));
        }

        /**
         * Lays out the flyout buttons from the given position.
         *
         * @return The buttons of the flyout.
         */
        private List<PlacedButton> layoutFlyout(int x, int y) {
            List<PlacedButton> buttons = getInactiveButtons();
            flyoutBounds = doHorizontalLayout(buttons, x, y);
            return buttons;
        }

        class FlyoutActuator implements Actuator {

            /**
             * Owner button.
             */
            private ModeButton owner = ModeButton.this;

            @Override
            public void update(Object object, String[] path, double[] value,
                    boolean adjusting) {
                // When the animator reports adjusting, expanded takes the target held in
                // expanding. value[0] is the tweened x and becomes the flyout offset.
                if (adjusting) {
                    owner.expanded = owner.expanding;
                }
                owner.flyoutOffset = value[0];
                // owner.owner is the toolbar stored by mouseClicked before the tween starts.
                owner.owner.repaint();
            }
        }

        /**
         * Gets the active button on this mode button.
         *
         * @return Active {@link Button} on this mode button.
         */
        public Button getActiveMode() {
            return this.activeButton.button;
        }

        /**
         * Sets the active mode of the button and, if this mode button is
         * placed, calls repaint on the parent tool bar.
         *
         * @param b Button which will appear in the button mode.
         */
        public void setActiveMode(Button b) {
            // Matches by identity; if b is not a mode, the current active mode is kept.
            Iterator<PlacedButton> it = this.modeButtons.iterator();
            while (it.hasNext()) {
                PlacedButton pb = it.next();
                if (pb.button == b) {
                    this.activeButton = pb;
                }
            }
            if (activeButton != null) {
                super.setImage(this.modeButtons.indexOf(activeButton));
                if (activeButton.owner != null) {
                    this.activeButton.owner.repaint();
                }
            }
        }

        /**
         * Puts all buttons at their right places if needed.
         */
        @Override
        protected void paint(PlacedButton button, Graphics2D g, double opacity, int padding, Point mp,
                int tooltipMode) {
            // expanded differs from expanding while the tween runs, and tooltips are suppressed
            // then.
            boolean wasActive = (expanded != expanding);
            if (expanded || expanding) {
                // The flyout is laid out right of the active image, then shifted left by its own
                // width and right by the offset. With x 3, active width 24 and two 24-wide modes,
                // it is laid out at 27 and 51 and drawn at -21 and 3 at offset 0. It is drawn at
                // 27 and 51 once the offset reaches 48. The int x truncates the double offset.
                // Drawn before the active image, so that image covers the part still behind it.
                flyoutButtons = layoutFlyout(button.bounds.x + activeButton.bounds.width, button.bounds.y);
                Iterator<PlacedButton> it = flyoutButtons.iterator();
                while (it.hasNext()) {
                    PlacedButton pb = it.next();
                    pb.bounds.x -= flyoutBounds.width;
                    pb.bounds.x += flyoutOffset;

                    // Paint the object.
                    pb.button.paint(pb, g, opacity, padding, mp, wasActive ? TOOLTIP_MODE_NONE : TOOLTIP_MODE_BOTTOM);
                }
            }
            // While expanded the bounds include the flyout, so the hotspot built after paint and
            // the contains test in mouseClicked cover the flyout buttons.
            if (expanded) {
                button.bounds.width = this.activeButton.bounds.width + flyoutBounds.width;
            } else {
                button.bounds.width = this.activeButton.bounds.width;
            }

            super.paint(button, g, opacity, padding, mp, (expanded || wasActive) ? TOOLTIP_MODE_NONE : TOOLTIP_MODE_RIGHT);
        }

        @Override
        protected void mouseMoved(PlacedButton button, MouseEvent e) {
            boolean b = button.bounds.contains(e.getX(), e.getY());
            if (b != hovered) {
                hovered = b;

                // We force a repaint because something will change.
                button.owner.repaint();
            }
        }

        /**
         * Created once per button, so every tween of this button uses the same key.
         */
        private String animationKey = null;

        /**
         * When clicked, the button opens the fly out buttons for mode switching
         * and, if one mode is clicked, this become the new active button mode.
         */
        @Override
        protected void mouseClicked(PlacedButton button, MouseEvent e) {
            if (!enabled) {
                return;
            }
            if (!button.bounds.contains(e.getX(), e.getY())) {
                return;
            }
            // Stored before the tween because the actuator repaints through owner.owner.
            this.owner = button.owner;
            // wasExpanded holds the new target: true when the flyout is currently collapsed.
            boolean wasExpanded = !expanded;

            this.expanding = wasExpanded;

            if (animationKey == null) {
                animationKey = "action_" + Math.random();
            }
            if (wasExpanded) {
                // Relaid out first so the target width matches the current inactive modes. Both
                // tweens start from the current offset, so a click mid-animation reverses from
                // where the flyout is.
                layoutFlyout(0, 0);
                Animator.getInstance().tweenOne(animationKey, "x", flyoutOffset, flyoutBounds.width, 300, StandardEasing.exponentialOut, new FlyoutActuator());
            } else {
                Animator.getInstance().tweenOne(animationKey, "x", flyoutOffset, 0, 300, StandardEasing.exponentialOut, new FlyoutActuator());
            }

            // Clicks are forwarded to the flyout only on a collapsing click. This relies on
            // flyoutButtons having been filled by a paint while the flyout was open. Each mode
            // button fires its own listener if hit, and the hit one becomes active.
            if (!this.expanding) {
                // If not expanding and a button is clicked, then we change the active icon.
                Iterator<PlacedButton> it = this.flyoutButtons.iterator();
                while (it.hasNext()) {
                    PlacedButton pb = it.next();
                    pb.button.mouseClicked(pb, e);
                    if (pb.bounds.contains(e.getX(), e.getY())) {
                        this.setActiveMode(pb.button);
                    }
                }
            }
            button.owner.repaint();
        }

        /**
         * Gets buttons which will appear in the flyout.
         *
         * @return All mode buttons except the active one.
         */
        private List<PlacedButton> getInactiveButtons() {
            List<PlacedButton> list = new ArrayList<PlacedButton>();
            Iterator<PlacedButton> it = modeButtons.iterator();
            while (it.hasNext()) {
                PlacedButton pb = it.next();
                if (pb != activeButton) {
                    list.add(pb);
                }
            }
            return list;
        }

        /**
         * Takes each button's current image, not its images[0].
         */
        private static BufferedImage[] collectImages(List<Button> buttons) {
            List<BufferedImage> im = new ArrayList<BufferedImage>();
            Iterator<Button> it = buttons.iterator();
            while (it.hasNext()) {
                Button b = it.next();
                im.add(b.image);
            }
            return im.toArray(new BufferedImage[0]);
        }

        /**
         * Creates a simple horizontal layout for a given array of buttons.
         *
         * @param buttons List of placed buttons to move.
         * @param x X-position of the first button.
         * @param y Y-position of the first button.
         * @return rectangle which contains the whole layout of the array of
         * buttons.
         */
        protected static Rectangle doHorizontalLayout(List<PlacedButton> buttons, int x, int y) {
            // Buttons abut with no spacing or padding. The rectangle starts at (x,y), is as wide
            // as the summed widths and as tall as the tallest image; empty input gives zero size
            // at (x,y).
            if (buttons.size() == 0) {
                return new Rectangle(x, y, 0, 0);
            }
            int cx = x;
            int cy = y;
            int h = 0;
            Iterator<PlacedButton> it = buttons.iterator();
            while (it.hasNext()) {
                PlacedButton pb = it.next();
                int width = pb.button.images[0].getWidth();
                int height = pb.button.images[0].getHeight();
                pb.bounds = new Rectangle(cx, cy, width, height);
                cx += width;
                if (height > h) {
                    h = height;
                }
            }
            return new Rectangle(x, y, cx - x, y + h - y);
        }
    }
}
