/*
 * Draws a delete button image for each registered blur region onto a viewer's overlay and turns
 * those images into clickable hotspots. Callers add buttons with addDeleteButton and remove them
 * by region or all at once. renderViewportOverlay paints each button whose region is neither in
 * the blur function's selection nor the viewer's edit region, and stores the painted bounds on its
 * PlacedButton. Those bounds are shared state: doClick fires a button's listener only when the
 * click lies inside the bounds set by that button's most recent paint, so painting must happen
 * before clicks can hit anything.
 */
package com.torvibex.app.ext.blurring.overlay;

import com.torvibex.app.ext.blurring.function.BlurFunction;
import com.torvibex.app.ext.blurring.manager.BlurringManager;
import com.torvibex.app.ext.blurring.objects.BlurRegion;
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

public final class DeleteOverlay implements DisplayHotspotHandler, I_ViewportOverlay {
	
	private BlurFunction blurFunction;
	private Viewer viewer;
	/**
	 * Each entry pairs a button with the region it was registered under; that region is used only
	 * for removal, while rendering uses the button's own region.
	 */
	private ArrayList<PlacedButton> placedButtons;
	private Cursor cursor;
	
	public DeleteOverlay(BlurFunction blurFunction, Viewer viewer) {
		this.blurFunction = blurFunction;
		this.viewer = viewer;
	    this.placedButtons = new ArrayList<PlacedButton>();
		// One hand cursor is shared by every hotspot this overlay creates.
		this.cursor=new Cursor(Cursor.HAND_CURSOR);
	}
	
	//=========================================================================================================
	//	Buttons
	//=========================================================================================================
	
	public final void clearPlacedButtons() {
	    this.placedButtons.clear();
	}
	
	/**
	 * Removes at most one entry, the first whose registered region matches under
	 * BlurringManager.sameBlurRegions.
	 */
	public final void removePlacedButton(BlurRegion blurRegion) {
	    for(int b=0; b<this.placedButtons.size(); ++b) {
	        PlacedButton pb = this.placedButtons.get(b);
	        if(BlurringManager.sameBlurRegions(pb.region, blurRegion)) {
	            this.placedButtons.remove(pb);
	            break;
	        }
	    }
	}
	
	public final void addDeleteButton(Button button, BlurRegion blurRegion) {
	    // Rejected up front because paint hands this image to getDeleteRectangle and drawImage.
	    if(button.image==null)
	        throw new RuntimeException("DeleteOverlay : The button has no image");
		this.placedButtons.add(new PlacedButton(button, blurRegion));
	}

	//=========================================================================================================
	//	I_ViewportOverlay
	//=========================================================================================================
	
	@Override
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition viewDefinition, TreeMap<String, Object> overlayParams) {
	    // Nothing is drawn or registered while the viewer's group has no viewers.
	    if(this.viewer.getViewerGroup().getViewers().length==0)
	        return;
		ArrayList<BlurRegion> selectedBlurRegions = this.blurFunction.getSelectedBlurRegions();
		BlurRegion editBlurRegion = this.blurFunction.getBlurringManager().getEditBlurRegion(this.viewer);
		// Hotspots for painted buttons are appended to the list passed in under the "HotspotList"
		// key, all of them handled by this overlay.
		DisplayHotspotList hotspotList = (DisplayHotspotList) overlayParams.get("HotspotList");
		for(int b=0; b<this.placedButtons.size(); ++b) {
		    PlacedButton pb = this.placedButtons.get(b);
		    BlurRegion blurRegion = pb.button.getBlurRegion();
    		// A null selection hides no button; otherwise any button whose region matches a
    		// selected region is skipped.
    		if(selectedBlurRegions!=null) {
    			boolean selected = false;
    			for(int j=0; j<selectedBlurRegions.size(); ++j) {
    				BlurRegion selectedBlurRegion = selectedBlurRegions.get(j);
    				if(BlurringManager.sameBlurRegions(selectedBlurRegion, blurRegion)) {
    					selected = true;
    					break;
    				}
    			}
    			if(selected)
    				continue;
    		}
    		// A button on the region being edited in this viewer is also hidden; with no edit
    		// region every unselected button is painted.
    		if(editBlurRegion==null || !BlurringManager.sameBlurRegions(editBlurRegion, blurRegion)) {
        	    pb.button.paint(pb, g2);
        	    // paint leaves bounds null when the region yields no delete rectangle, and such a
        	    // button gets no hotspot.
        	    if(pb.bounds!=null)
                    hotspotList.add(new DisplayHotspotRectangle(this, null, 0, null, pb.bounds.x, pb.bounds.y, pb.bounds.width, pb.bounds.height));
    		}
		}
	}
	
	//=========================================================================================================
	//	DisplayHotspotHandler
	//=========================================================================================================

	@Override
	public final boolean hasCursor(DisplayHotspot hotspot) {
		return true;
	}

	@Override
	public final Cursor getCursor(DisplayHotspot hotspot) {
		return this.cursor;
	}

	@Override
	public final void mouseEntered(DisplayHotspot hotspot, MouseEvent event) {
		// Nothing to do.
	}

	@Override
	public final void mouseExited(DisplayHotspot hotspot, MouseEvent event) {
		// Nothing to do.
	}

	@Override
	public final void mouseMoved(DisplayHotspot hotspot, MouseEvent event) {
		// Motion is forwarded to every button, not only the one under the hotspot.
		for(PlacedButton pb: this.placedButtons)
		    pb.button.mouseMoved(pb, event);
	}

	@Override
	public final boolean acceptsClick(DisplayHotspot hotspot, MouseEvent event) {
		return true;
	}
	
	@Override
	public final void doClick(DisplayHotspot hotspot, MouseEvent event) {
	    // Iterates over a copy so a listener that removes or clears buttons during the click does
	    // not disturb the loop; each button then tests the click against its own bounds.
	    PlacedButton[] placedButtons = this.placedButtons.toArray(new PlacedButton[0]);
	    for(PlacedButton pb: placedButtons)
            pb.button.mouseClicked(pb, event);
	}
	
	//=========================================================================================================
	//	PlacedButton
	//=========================================================================================================
	
	private static class PlacedButton {
	    private Button button;
	    /**
	     * Set by paint and read by mouseClicked; null until painted or when no rectangle is
	     * available.
	     */
	    private Rectangle bounds;
	    private BlurRegion region;
	    private PlacedButton(Button button, BlurRegion region) {
	        this.button = button;
	        this.region = region;
	    }
	}
	
	//=========================================================================================================
	//	Button
	//=========================================================================================================
	
    public static class Button {
        
        protected ActionListener actionListener;
        protected BufferedImage image;
        protected BlurRegion blurRegion;

        public Button(BufferedImage image, ActionListener actionListener, BlurRegion blurRegion) {
            this.image = image;
            this.actionListener = actionListener;
            this.blurRegion = blurRegion;
        }
        
        public BlurRegion getBlurRegion() {
            return this.blurRegion;
        }
        
        protected void paint(PlacedButton pb, Graphics2D g2) {
            BufferedImage image = this.image;
            // Bounds are recomputed from the region and the button image on every paint.
            pb.bounds = this.blurRegion.getDeleteRectangle(this.image);
            if(pb.bounds==null)
                return;
            // The image is drawn at the top-left of the bounds without scaling.
            g2.drawImage(image, pb.bounds.x, pb.bounds.y, null);
        }
        
        protected void mouseMoved(PlacedButton pb, MouseEvent event) {
            // Nothing to do.
        }
        
        protected void mouseClicked(PlacedButton pb, MouseEvent event) {
            // A button that was never painted, or had no rectangle, ignores clicks.
            if(pb.bounds==null)
                return;
            if(!pb.bounds.contains(event.getX(), event.getY()))
                return;
            // Rebuilds the modifier mask from the event's key state, so Shift plus Ctrl gives
            // SHIFT_MASK | CTRL_MASK, then reports it to the listener with this button as source,
            // id 0 and a null command.
            int modifiers = 0;
            if(event.isShiftDown())
                modifiers |= MouseEvent.SHIFT_MASK;
            if(event.isControlDown())
                modifiers |= MouseEvent.CTRL_MASK;
            if(event.isAltDown())
                modifiers |= MouseEvent.ALT_MASK;
            if(event.isMetaDown())
                modifiers |= MouseEvent.META_MASK;
            if(this.actionListener!=null)
                this.actionListener.actionPerformed(new ActionEvent(this, 0, null, modifiers));
        }

    }
	
}
