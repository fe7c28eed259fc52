package com.torvibex.orbitx.uif.viewport.standard;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.AbstractFunction;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 *  The function that cycles through the background colors.
 *  
 */
public final class BackgroundColorFunction extends AbstractFunction
			implements ViewportFunction, ToolAction.Listener {
	/** The name of this function. */
	public static final String NAME = "BackgroundColor";
	
	/** The group in which this function is included. */
	private ViewportFunctionGroup group;
	
	/** The viewport components on which this function will act. */
	private ArrayList<I_ViewportComponent> viewportComponents;
	
	/** The action. */
	private ToolAction action;
	
	/** The selected color index. */
	private int index;
	
	/** The viewport background colors. */
	private Color[] backgroundColors;

	/** The viewer background colors. */
	private Color[] viewerBackgroundColors;

    /**
     * Registers in the designated group.
     */
	public BackgroundColorFunction(
			ViewportFunctionGroup group, 
			I_ViewportComponent component,
			Color[] backgroundColors) {
		this.group = group;
		this.backgroundColors=backgroundColors;
		this.viewportComponents=new ArrayList<I_ViewportComponent>();
		this.viewportComponents.add(component);
		this.action = ToolActionFactory.create("", "function.backgroundcolor", this);
		// A null palette falls back to four viewport colors running from white through two greys
		// to black.
		if(this.backgroundColors ==null) {
			this.backgroundColors =new Color[]{Color.WHITE, new Color(200, 200, 200), new Color(120, 120, 120), Color.BLACK};
		}
		// No parameter sets the viewer palette, so it always takes these four colors here; it is
		// indexed in step with the viewport palette.
		if(viewerBackgroundColors ==null) {
			viewerBackgroundColors =new Color[]{Color.WHITE, new Color(200, 200, 200), new Color(25, 71, 125), Color.BLACK};
		}
		// Registering the action with the keyboard manager lets its shortcut trigger
		// actionPerformed.
		this.group.getManager().getKeyboardManager().add(action);
	}

    /**
     * Gets the color that the label and figures must have if the background
     * is the given color.
     *
     * @param color The background color.
     * @return The label and figures color.
     */
    public static Color getLabelColor(Color color) {
        // White and the light grey (200, 200, 200) get black labels. Any other background,
        // including the darker grey, gets white. A null color gets black.
        if (color != null && !color.equals(Color.WHITE) &&
                !color.equals(new Color(200, 200, 200))){
            return Color.WHITE;
        }
        return Color.BLACK;
    }
	
	/**
	 * Adds this viewport component to the set of components that this function must listen.
	 */
	public final void addViewportComponent(I_ViewportComponent component) {
		this.viewportComponents.add(component);
	}
	
	/**
	 * Removes this viewport component from the set of components that this function must listen.
	 */
	public final void removeViewportComponent(I_ViewportComponent component) {
		this.viewportComponents.remove(component);
	}
	
	/**
	 * Gets the action.
	 */
	public final ToolAction getAction() {
		return this.action;
	}
	
	/**
	 * Gets the group.
	 */
	public final ViewportFunctionGroup getGroup() {
		return this.group;
	}


	/**
	 * Gets the name of the function.
	 */
	public final String getName() {
		return NAME;
	}
	
	/**
	 * Gets the displayed name.
	 */
	public final String getDisplayName() {
		return getName();
	}
	
	/**
	 * Gets the display icon.
	 */
	public final Image getDisplayIcon() {
		return getDisplayIcon(this.action);
	}
	
	/**
	 * Adds this function to a tool bar.
	 */
	public final void addToToolBar(JToolBar toolBar) {
		toolBar.add(this.action.createButton());
	}
	
	/**
	 * Adds this function to a pop up menu.
	 */
	public final void addToPopup(JPopupMenu popup) {
	}
	
	/**
	 * Sets the enabled state.
	 */
	public final void setEnabled(boolean enabled) {
		this.action.setEnabled(enabled);
	}
	
	/**
	 * Releases any listener.
	 */
	public final void deactivate() {
	}
	
	/**
	 * Releases all resources and listeners.
	 */
	public final void close() {
	}

	/**
	 * Listener implementation.
	 */
	public final void actionPerformed(ToolAction action) {
		if(action == this.action) {
			try {
				// The index starts at 0 and is advanced before use, so the first press shows the
				// second color. It wraps to 0 after the last entry.
				this.index++;
				if(this.index >= this.backgroundColors.length) {
					this.index = 0;
				}
				for(I_ViewportComponent viewportComponent:this.viewportComponents) {
					// Viewer components take their color from the viewer palette and render at
					// once. Other components change their view definition instead.
					if(viewportComponent instanceof ViewerComponent){
						((ViewerComponent)viewportComponent).getViewer().setViewBackground(viewerBackgroundColors[this.index]);
						viewportComponent.render(true);
					} else {
						CursorManager.setBusyCursor();
						ViewDefinition viewDefinition = viewportComponent.getViewport().getViewDefinition();
						viewDefinition.setBackground(this.backgroundColors[this.index]);
						// The modified definition is set back so the viewport receives the new
						// background.
						viewportComponent.getViewport().setViewDefinition(viewDefinition);
						viewportComponent.render();
						// The busy cursor is cleared here only for a component that is not
						// showing. A showing component leaves it set after this method returns.
						if (!viewportComponent.getComponent().isShowing()) {
							CursorManager.clearBusyCursor();
						}
					}
				}
			} catch(Exception ex) {
				// Any failure stops the loop, so later components keep the old color, and the busy
				// cursor is always cleared.
				Message.printError("BackgroundColorFunction", ex, "Error while changing background color");
				CursorManager.clearBusyCursor();
			}
		}
	}
}
