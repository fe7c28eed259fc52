package com.torvibex.orbitx.uif.viewport;

import com.torvibex.orbit.core.object.ObjectReference;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.tool.action.ToolAction;

import java.awt.Cursor;
import java.awt.Image;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Default / abstract implementation of ViewportFunction that provides function
 * method bodies that may be overwritten by child classes to implement specific
 * functionality.
 */
public abstract class AbstractFunction
implements ViewportFunction {

    /**
     * A subclass shows up only in popups until it calls setVisibleInToolBar(true). Popup
     * visibility can be turned off the same way.
     */
    private boolean visibleInToolBar = false;
    private boolean visibleInPopup = true;

    /* GETTER / SETTER, W/O ANY FUNCTION */

    /**
     * @inheritDoc
     */
    @Override
    public ViewportFunctionGroup getGroup() {
        // There is no group by default, so callers of getGroup must handle null.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getName() {
        // Subclasses that keep this all report the same name, and getDisplayName falls back to it.
        return "function";
    }

    /**
     * @inheritDoc
     */
    @Override
    public String getDisplayName() {
        return getName();
    }

    /**
     * @inheritDoc
     */
    @Override
    public Image getDisplayIcon() {
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isVisibleInToolBar() {
        return visibleInToolBar;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setVisibleInToolBar(final boolean visible) {
        visibleInToolBar = visible;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void addToToolBar(
            final JToolBar toolBar) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isVisibleInPopup() {
        return visibleInPopup;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setVisibleInPopup(
            final boolean visible) {
        visibleInPopup = visible;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void addToPopup(
            final JPopupMenu popup) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean allowsDefaultPopup() {
        return true;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Cursor getActiveCursor() {
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setActiveCursor(
            final Cursor cursor) {
    }

    /* EVENTS */

    /**
     * @inheritDoc
     */
    @Override
    public void modifyLayerList(
            final LayerList layers) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public ObjectReference[] getHiddenObjects() {
        // Null, not an empty array, is returned here, so callers must check for null.
        return null;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void activate() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void deactivate() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void close() {
    }

    /**
     * Returns the image derived from a simple image tool action or null if the
     * tool action’s icon is not an actual image.
     *
     * @param source the source ToolAction.
     *
     * @return image, or null.
     */
    public static Image getDisplayIcon(ToolAction source) {
        // A null source gives null rather than an exception.
        if (source == null) {
            return null;
        }

        Icon icon;
        // Only an ImageIcon exposes an Image. Any other Icon implementation yields null, as does a
        // ToolAction with no icon.
        if (!((icon = source.getIcon()) instanceof ImageIcon)) {
            return null;
        }

        ImageIcon imageIcon;
        // The instanceof test above guarantees this cast succeeds.
        return (imageIcon = (ImageIcon)icon).getImage();
    }

}
