package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.layer.LayerList;

import java.awt.Cursor;
import java.awt.Image;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * The ViewportFunction is the interface betwen the user and the viewport,
 * and presents a (somewhat) normalized mechanism to control the data
 * stleue.
 *
 */
public interface ViewportFunction {

    /**
     * Returns the group this ViewportFunction has been assigned to
     */
    public ViewportFunctionGroup getGroup();

    /**
     * Returns the name of this ViewportFunction as intended to be displayed
     * to the user. This name is not "internationalized" and this function MUST
     * behaveas a constant as the name can be used to refer to the
     * ViewportFunction in save states.
     */
    public String getName();

    /**
     * Returns the displayable name of the tool (not the same as getName, which
     * is used internally and is unlocalised, but the version to show to the
     * user, for example in tooltips.)
     */
    public String getDisplayName();

    /**
     * Returns the display icon. For best results, pass a square icon
     */
    public Image getDisplayIcon();

    /**
     * Returns true if this ViewportFunction is displayed in the ToolBar
     */
    public boolean isVisibleInToolBar();

    /**
     * Sets the visible in ToolBar property
     */
    public void setVisibleInToolBar(boolean visible);

    /**
     * Adds the ViewportFunction to a toolbar
     */
    public void addToToolBar(JToolBar toolbar);

    /**
     * Returns true if this ViewportFunction is displayed in the popup menu
     */
    public boolean isVisibleInPopup();

    /**
     * Sets the visible in popup property
     */
    public void setVisibleInPopup(boolean visible);

    /**
     * Adds the viewport function to the give popup menu
     */
    public void addToPopup(JPopupMenu popupMenu);

    /**
     * Returns true if the ViewportFunction is allowed to have the standard
     * ViewportComponent.addPopupMenu applied to it
     */
    public boolean allowsDefaultPopup();

    /**
     * This applies / removes a modal function, typically when the parent
     * ViewportFunctionGroup is enabled. Use setActiveCursor for any indication
     * of the ModalFunction being the 'current mode' (for example minipulating
     * the cursor). This function has NOTHING to do with the visible state of
     * the ModalTool or ToggleTool in the renderer / overlay. THERE
     * ARE NO GUARANTEES ON THREADS OR WHICH THREAD setEnabled WILL BE CALLED.
     */
    public void setEnabled(boolean enabled);

    /**
     * Returns the current active cursor for this ViewportFunction
     */
    public Cursor getActiveCursor();

    /**
     * Sets the active cursor. Should be applied even if not currently enabled.
     * Null means no changing the cursor
     */
    public void setActiveCursor(Cursor cursor);

    /**
     * Allows a final modification to be applied to the LayerList just before it
     * is sent for rendering. This is compbined with getHiddenObjects.
     */
    public void modifyLayerList(LayerList list);

    /**
     * Returns a list of hidden objects, so that they are not rendered with the
     * LayerList. If no hidden objects, simply return null.
     */
    public ObjectReference[] getHiddenObjects();

    /**
     * Activates the ViewportFunction. This is called only when the parent
     * ViewportFunctionGroup is enabled, and the Viewport is enabled. This is
     * generally called when 'deactivated' as well. Note that the
     * ViewportFunction does not have to know about the overlays / renderers
     * that the effects need to be applied to - they will be applied
     * automatically by the ViewportFunctionGroup. Preferences should be applied
     * here.
     */
    public void activate();

    /**
     * Deactivates the ViewportFunction.
     */
    public void deactivate();

    /**
     * Called when the ViewportFunction is to be closed and destroyed. It is
     * preceeded by deactivate, so manipulation of overlay / components is not
     * needed. Clean up must take place (it is generally called on viewport
     * destroy, tool switch, or editor window destroy). After the ViewportFunction
     * a reference to it should not be maintained, preferences should be checked,
     * and model listeners should be removed.
     */
    public void close();
}
