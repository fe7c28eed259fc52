package com.torvibex.app.ext.blurring.overlay;

import com.torvibex.app.ext.blurring.function.BlurFunction;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.render.display.DisplayHotspotRectangle;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Paints one delete button per placed blur region and turns each painted button into a clickable
 * hotspot. Buttons of selected regions and of the region being edited get neither.
 */
public final class DeleteImageOverlay implements DisplayHotspotHandler, I_ViewportOverlay {
    private BlurFunction blurFunction;
    private IPhotoViewer photoViewer;
    private Viewer viewer;
    private ArrayList<PlacedButton> placedButtons;

    /**
     * Rebuilt on each render that passes the early returns; null before the first such render.
     */
    private DisplayHotspotList displayHotspotList;

    public DeleteImageOverlay(BlurFunction blurFunction, IPhotoViewer photoViewer) {
        this.blurFunction = blurFunction;
        this.photoViewer = photoViewer;
        // Bound once: buttons are always laid out for this spatial viewer.
        viewer = this.photoViewer.getSpatialViewer();
        placedButtons = new ArrayList<PlacedButton>();
    }

    /**
     * clear placed buttons
     */
    public void clearPlacedButtons() {
        placedButtons.clear();
    }


    /**
     * Get DisplayHotspotList
     *
     * @return DisplayHotspotList
     */
    public DisplayHotspotList getDisplayHotspotList() {
        return displayHotspotList;
    }

    /**
     * Remove the placed button of the given blur region.
     *
     * @param blurRegion blurregion to remove
     */
    public void removePlacedButton(BlurRegion blurRegion) {
        // Removes the first match only; breaking right after the removal keeps the index loop
        // valid. Matching uses the region given when the button was added, not the button's own
        // region.
        for (int i = 0; i < placedButtons.size(); i++) {
            PlacedButton aPlacedButton = placedButtons.get(i);
            BlurRegion aBlurRegion = aPlacedButton.blurRegion;
            if (BlurringManager.sameBlurRegions(aBlurRegion, blurRegion)) {
                placedButtons.remove(aPlacedButton);
                break;
            }
        }
    }

    /**
     * Add a button on the drawing list.
     *
     * @param button     :      button to add.
     * @param blurRegion blurRegion associed to a button
     */
    public void addDeleteButton(Button button, BlurRegion blurRegion) {
        // Rejected up front because painting draws this image and sizes the button from it.
        if (button.image == null) {
            throw new RuntimeException("DeleteImageOverlay : The button has no image");
        }
        // Duplicates are kept; each removePlacedButton call removes one entry.
        placedButtons.add(new PlacedButton(button, blurRegion));
    }


    /**
     * Paint Viewport overlay
     *
     * @param g         Graphics
     * @param viewDef   ViewDefinition
     * @param extParams TreeMap
     */
    public void renderViewportOverlay(Graphics2D g, ViewDefinition viewDef, TreeMap<String, Object> extParams) {

        // With no viewers, or no bounds below, the previous hotspot list is left in place.
        int viewerCount = viewer.getViewerGroup().getViewers().length;
        if (viewerCount == 0) {
            return;
        }

        SpatialBounds area = blurFunction.getSpatialBounds();
        if (area == null)
            return;
        // Truncated to whole pixels, e.g. 1023.7 becomes 1023.
        int imageHeight = (int) area.getSizeY();

        ArrayList<BlurRegion> selectedBlurRegions = blurFunction.getSelectedBlurRegions();
        BlurRegion editedBlurRegion = blurFunction.getBlurringManager().getEditBlurRegion(viewer);

        // A fresh list each pass, so hotspots only cover buttons painted in this pass.
        displayHotspotList = new DisplayHotspotList();

        L1:
        for (int i = 0; i < placedButtons.size(); i++) {
            PlacedButton placedButton = placedButtons.get(i);

            // The button's own region decides whether it is hidden, not the region stored in the
            // PlacedButton.
            BlurRegion blurRegion = placedButton.button.getBlurRegion();

            if (selectedBlurRegions != null) {
                for (int j = 0; j < selectedBlurRegions.size(); j++) {
                    BlurRegion aSelectedBlurRegion = selectedBlurRegions.get(j);
                    if (BlurringManager.sameBlurRegions(aSelectedBlurRegion, blurRegion)) {
                        // Skips to the next button: a selected region shows no delete button.
                        continue L1;
                    }
                }
            }

            if (editedBlurRegion != null && BlurringManager.sameBlurRegions(editedBlurRegion, blurRegion)) {
                continue;
            }

            // Paint stores the bounds that the hotspot below and the click test use; null bounds
            // give no hotspot.
            placedButton.button.paint(placedButton, g, viewDef, imageHeight);

            DisplayHotspotRectangle hotspot;
            Rectangle rect = placedButton.bounds;
            if (rect != null) {
                hotspot = new DisplayHotspotRectangle(this, null, 0.0, null, rect.x, rect.y, rect.width, rect.height);
                displayHotspotList.add(hotspot);
            }
        }
    }

    @Override
    public boolean hasCursor(DisplayHotspot dh) {
        // Every button hotspot shows the hand cursor.
        return true;
    }

    @Override
    public Cursor getCursor(DisplayHotspot dh) {
        return new Cursor(Cursor.HAND_CURSOR);
    }

    @Override
    public void mouseEntered(DisplayHotspot dh, MouseEvent me) {
        // do nothing
    }

    @Override
    public void mouseExited(DisplayHotspot dh, MouseEvent me) {
        // do nothing
    }

    @Override
    public void mouseMoved(DisplayHotspot dh, MouseEvent me) {
        // Forwarded to every placed button, not just the one under the hotspot; the base Button
        // ignores moves.
        for (PlacedButton placedButton : placedButtons) {
            placedButton.button.mouseMoved(placedButton, me);
        }
    }

    /**
     * @param dh : a specified display hotpot.
     * @param me : a specified mouse event.
     * @return true.
     */
    @Override
    public boolean acceptsClick(DisplayHotspot dh, MouseEvent me) {
        return true;
    }

    @Override
    public void doClick(DisplayHotspot dh, MouseEvent me) {
        // Copied first because a listener may add or remove placed buttons during the loop, which
        // iteration over the live list would not survive.
        PlacedButton[] buttons = placedButtons.toArray(new PlacedButton[0]);

        // Every button gets the click and tests it against its own bounds.
        for (PlacedButton button : buttons) {
            button.button.mouseClicked(button, me);
        }
    }


    /**
     * ***************************************************
     * **************   PRIVATE CLASSES   ****************
     * ***************************************************
     */

    private static class PlacedButton {
        private Button button;
        /**
         * Screen bounds from the last paint; null until painted or when the region has no place in
         * the image.
         */
        private Rectangle bounds;
        private BlurRegion blurRegion;

        /**
         * Constructor of the placed button
         *
         * @param button     Button
         * @param blurRegion blurRegion
         */
        private PlacedButton(Button button, BlurRegion blurRegion) {
            this.button = button;
            this.blurRegion = blurRegion;
        }
    }

    /**
     * Define an editing button
     */
    public static class Button {
        /**
         * Picture Image used to display the button
         */
        protected BufferedImage image;
        /**
         * Action Listener used to specify what button have to do
         * on click button
         */
        protected ActionListener actionListener;

        /**
         * Button blurRegion
         */
        protected BlurRegion blurRegion;

        /**
         * Button Constructor
         *
         * @param image          picture image
         * @param actionListener actionListerner
         * @param blurRegion     blurRegion of the button
         */
        public Button(BufferedImage image, ActionListener actionListener, BlurRegion blurRegion) {
            this.image = image;
            this.actionListener = actionListener;
            this.blurRegion = blurRegion;
        }

        /**
         * get blurRegion of a button
         *
         * @return blurRegion
         */
        public BlurRegion getBlurRegion() {
            return blurRegion;
        }

        /**
         * Paint an edit button
         *
         * @param g         Graphics
         * @param placedButton place button
         * @param viewDef   ViewDefinition
         * @param imageHeight image height
         */
        protected void paint(PlacedButton placedButton, Graphics2D g, ViewDefinition viewDef, int imageHeight) {
            BufferedImage image = this.image;
            // Stored even when null, so a button that cannot be placed also stops accepting
            // clicks.
            placedButton.bounds = blurRegion.getDeleteImageRectangle(viewDef, image, imageHeight);

            if (placedButton.bounds == null) {
                return;
            }
            // Drawn at the top-left of the bounds, at the image's own size.
            g.drawImage(image, placedButton.bounds.x, placedButton.bounds.y, null);
        }

        /**
         * MouseMoved listerner
         *
         * @param placedButton  : the PlacedButton
         * @param me : mouse event
         */
        protected void mouseMoved(PlacedButton placedButton, MouseEvent me) {
        }

        /**
         * Notifies the action listener when the click lies inside the button.
         *
         * @param placedButton  : the PlacedButton
         * @param me : mouse event
         */
        protected void mouseClicked(PlacedButton placedButton, MouseEvent me) {

            if (placedButton.bounds == null) {
                return;
            }
            // Outside this button's bounds the click is ignored, since every placed button
            // receives each click.
            if (!placedButton.bounds.contains(me.getX(), me.getY())) {
                return;
            }
            // Modifier keys map onto ActionEvent masks; shift plus ctrl gives 1 | 2 = 3.
            int modCombo = 0;
            if (me.isShiftDown()) {
                modCombo = ActionEvent.SHIFT_MASK;
            }
            if (me.isControlDown()) {
                modCombo |= ActionEvent.CTRL_MASK;
            }
            if (me.isAltDown()) {
                modCombo |= ActionEvent.ALT_MASK;
            }
            if (me.isMetaDown()) {
                modCombo |= ActionEvent.META_MASK;
            }
            if (actionListener != null) {
                // The event source is this Button; its id is 0 and its command is null. With no
                // listener the click does nothing.
                actionListener.actionPerformed(new ActionEvent(this, 0, null, modCombo));
            }
        }
    }
}
