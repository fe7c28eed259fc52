package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.render.display.DisplayHotspot;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandlerMap2D;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.document.Document;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Annotation - Hyperlinks functionalities.
 */
public final class AnnotationHyperlinks 
				implements DisplayHotspotHandler, DisplayHotspotHandlerMap2D {
	
	/** Annotation manager. */
	private AnnotationManager annotationManager;
	
	/** Cursor hand. */
	private Cursor handCursor;
	
	/** Url. */
	private String hyperlinkUrl;
	
	/** Tooltip. */
	private String hyperlinkTooltip;
	

	/**
	 * Constructor.
	 * @param manager
	 */
	public AnnotationHyperlinks(AnnotationManager manager) {
		this.annotationManager = manager;
		// Add this handler to the standard function group of the manager. 
		annotationManager.getStandardFunctionGroup().addDisplayHotspotHandler(this);
		handCursor = new Cursor(Cursor.HAND_CURSOR);
	}
	
	
	/// MAP2D METHODS.
	/**
	 * Return the hyperlink url.
	 * @return
	 */
	public final String getDisplayHotspotURL() {
		return hyperlinkUrl;
	}
	
	
	/**
	 * Return the hyperlink tooltip.
	 * @return
	 */
	public final String getDisplayHotspotTooltip() {
		return hyperlinkTooltip;
	}

	
	/**
	 * Return the hyperlink identifier.
	 * @param measureId
	 * @param instanceId
	 * @param ga
	 * @return
	 */
	public static String getIdentifier(int measureId, int instanceId,  
			GraphicAttributes ga) {
		// Format is measureId_instanceId_hasUrl_hasTooltip, e.g. "12_3_true_false";
		// parseIdentifier expects exactly these four fields.
		return (measureId + "_" + instanceId + "_" + ga.hasHyperlinkUrl() + 
			"_" + ga.hasHyperlinkTooltip());
	}

	
	/**
	 * Parse the hotspot identifier.
	 * @param obj
	 * @return
	 */
	private static AnnotationHyperlinkIdentifier parseIdentifier(Object obj) {
		if (obj == null || !(obj instanceof String)) {
			return null;
		}
		String identifier = (String) obj;
		String[] n1 = Strings.split(identifier, "_");
		// Any identifier without exactly four '_'-separated parts is ignored.
		if (n1 == null || n1.length != 4) {
			return null;
		}
		// A missing or non-numeric id becomes -1, so negative ids are rejected like unparsable
		// ones.
		int measureId = Numbers.getInteger(n1[0], -1);
		if (measureId < 0) {
			return null;
		}
		int instanceId = Numbers.getInteger(n1[1], -1);
		if (instanceId < 0) {
			return null;
		}
		boolean url = Numbers.getBoolean(n1[2], false);
		boolean tooltip = Numbers.getBoolean(n1[3], false);
		return new AnnotationHyperlinkIdentifier(measureId, instanceId, url,
				tooltip);
	}
	
	
	/**
	 * Open hyperlinks.
	 * @param manager
	 * @param hotspot
	 */
	private static void openHyperlink(AnnotationManager manager, 
			DisplayHotspot hotspot) {
		if (hotspot == null) {
    		return;
    	}
		// Get the identifier.
		AnnotationHyperlinkIdentifier ahi = parseIdentifier(hotspot.getIdentifier());
		if (ahi == null) {
			return;
		}
		// Test if there are some measures.
		ArrayList<AnnotationItem> measures = manager.getAnnotationItems(ahi.measureId);
		if (measures.size() == 0) {
			return;
		}
		// Search for the item having the instance id, and open its
		// hyperlink.
		for (int i = 0; i < measures.size(); i++) {
			AnnotationItem ri = measures.get(i);
			// Only the first item with the matching instance id is considered.
			if (ri.getId() == ahi.instanceId) {
				// Test if the graphic attributes are defined.
				GraphicAttributes ga = ri.getGraphicAttributes();
				// A link opens only when direct linking is enabled and a URL is present.
				if (ga == null || !ga.getHyperlinkDirectLink() || 
						!ga.hasHyperlinkUrl()) {
					return;
				}
				// Open the hyperlink document.
				String url = ga.getHyperlinkUrl();
				url = Strings.normalizeUrl(url, null);
				Document.openDocument(url);
				return;
			}
		}
	}

	
	/// DISPLAY HOTSPOT FUNCTIONS. ///////////////////////////
	// HOTSPOT PART.
	/**
	 * Returns true if this hotspot defines a different cursor.
	 * @param hotspot
	 * @return
	 */
	@Override
	public final boolean hasCursor(DisplayHotspot hotspot) {
		// Every hotspot handled here shows the hand cursor.
		return true;
	}

	
	/**
	 * Returns the cursor to use for this hotspot.
	 * @param hotspot
	 * @return
	 */
	@Override
	public final Cursor getCursor(DisplayHotspot hotspot) {
		return this.handCursor;
	}

	
	/**
	 * The mouse enters the hotspot.
	 * @param hotspot
	 * @param e 
	 */
	@Override
	public final void mouseEntered(DisplayHotspot hotspot, MouseEvent e) {
		// State is cleared first so an unparsable hotspot leaves nothing from the previous one.
		hyperlinkUrl = null;
		hyperlinkTooltip = null;
		if (hotspot == null) {
    		return;
    	}
		// Get the identifier.
		AnnotationHyperlinkIdentifier ahi = parseIdentifier(hotspot.getIdentifier());
		if (ahi == null) {
			return;
		}
		// Test if there are some hyperlinks.
		if (ahi.hasUrl) {
			hyperlinkUrl = (String) hotspot.getIdentifier();
		}
		if (ahi.hasTooltip) {
			hyperlinkTooltip = (String) hotspot.getIdentifier();
		}
	}

	
	/**
	 * The mouse goes out from the hotspot.
	 * @param hotspot
	 * @param e 
	 */
	@Override
	public final void mouseExited(DisplayHotspot hotspot, MouseEvent e) {
		hyperlinkUrl = null;
		hyperlinkTooltip = null;
	}

	
	/**
	 * The mouse is moved while hovering the hotspot.
	 * @param hotspot
	 * @param e 
	 */
	@Override
	public final void mouseMoved(DisplayHotspot hotspot, MouseEvent e) {
	}

	
	// CLICK PART.
	/**
	 * Returns true if the hotspot accepts to execute its click action.
	 * @param hotspot the hotspot (with identifier).
	 * @param e the mouse event that triggered the click.
	 * @return true if the click action is allowed.
	 */
	@Override
	public final boolean acceptsClick(DisplayHotspot hotspot, MouseEvent e) {
		// Test if the select function is activated on the 2d viewport.
		if (this.annotationManager.isSelectFunction2DActivated()) {
			return false;
		}
		// Test if the select function is activated on the 3d viewport.
		if (this.annotationManager.isSelectFunction3DActivated(null)) {
			return false;
		}
		return true;
	}

	
	/**
	 * Executes the click action of the hotspot.
	 * @param hotspot the hotspot.
	 * @param e the mouse click event that triggered the click.
	 */
	@Override
	public final void doClick(DisplayHotspot hotspot, MouseEvent e) {
		openHyperlink(this.annotationManager, hotspot);
	}

	
	/// MAP2D PART.
	/**
	 * Returns true if the hotspot accepts to execute its click action.
	 * @param hotspot the hotspot (with identifier).
	 * @return true if the click action is allowed.
	 */
	@Override
	public final boolean acceptHotspotMap2D(DisplayHotspot hotspot) {
		// 2D clicks are accepted only after mouseEnteredMap2D found a URL flag in the identifier.
		if (this.hyperlinkUrl != null) {
			return true;
		}
		return false;
	}

	
	/**
	 * Executes the click action of the hotspot.
	 * @param hotspot the hotspot.
	 */
	@Override
	public final void doClickMap2D(DisplayHotspot hotspot) {
		openHyperlink(this.annotationManager, hotspot);
	}

	
	/**
	 * The mouse enters the hotspot.
	 * @param hotspot
	 */
	@Override
	public final void mouseEnteredMap2D(DisplayHotspot hotspot) {
		// State is cleared first so an unparsable hotspot leaves nothing from the previous one.
		hyperlinkUrl = null;
		hyperlinkTooltip = null;
		if (hotspot == null) {
    		return;
    	}
		// Get the identifier.
		AnnotationHyperlinkIdentifier ahi = parseIdentifier(hotspot.getIdentifier());
		if (ahi == null) {
			return;
		}
		// Test if there are some hyperlinks.
		if (ahi.hasUrl) {
			hyperlinkUrl = (String) hotspot.getIdentifier();
		}
		if (ahi.hasTooltip) {
			hyperlinkTooltip = (String) hotspot.getIdentifier();
		}
	}

	
	/**
	 * The mouse goes out from the hotspot.
	 */
	@Override
	public final void mouseExitedMap2D() {
		hyperlinkUrl = null;
		hyperlinkTooltip = null;
	}

	
}
