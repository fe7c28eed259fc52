/*
 * Turns the photo selected in the browser into a move operation on the map. When its action fires,
 * it looks up the map objects for that photo, selects the first one, and then starts the shared
 * move/resize action passed in by the caller. The function group supplies the map and the photo
 * browser, and updateEnabled recomputes whether the action can be used.
 */
package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbitx.interactive.edit.function.object.MoveResizeFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This function selects the map object of the selected photo and starts the move function on it.
 */
public class MovePhotoFunction implements I_PhotoFunction, ToolAction.Listener {
    public static final String NAME = "MovePhoto";

    private ToolAction toolAction;

    private PhotoFunctionGroup photoGroup;

    private MoveResizeFunction moveFunction;

    /**
     * Constructor of move photo tool.
     *
     * @param photoGroup
     * @param tool
     */
    public MovePhotoFunction(PhotoFunctionGroup photoGroup, MoveResizeFunction tool){
        this.photoGroup = photoGroup;
        this.moveFunction = tool;

        // Registers this object as the action's listener, so triggering the action calls
        // actionPerformed below.
        toolAction = ToolActionFactory.create("", "gpsimport.function.move", this);
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#updateEnabled()
     */
    public void updateEnabled(){
        Photo selected = photoGroup.getPhotoBrowser().getSelectedPhoto();
        // The action is usable only when the map is ready and editable and the selected photo
        // already has a map object; a photo that was never placed cannot be moved.
        toolAction.setEnabled(photoGroup.getMap().isReady()
            && photoGroup.getMap().isEditable()
            && selected != null
            && selected.hasObjectId());
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#addToToolbar(javax.swing.JToolBar, boolean)
     */
    public void addToToolbar(JToolBar bar, boolean addSeparator) {
        toolAction.addTo(bar, addSeparator, true, true);
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#addToPopup(javax.swing.JPopupMenu)
     */
    public void addToPopup(JPopupMenu pop) {
        toolAction.addTo(pop);
    }

    /**
     * Get the action for this function.
     *
     * @return ToolAction
     */
    public ToolAction getAction(){
        return toolAction;
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#getName()
     */
    public String getName() {
        return NAME;
    }

    public void actionPerformed(ToolAction action) {
        // The listener only reacts to its own action and ignores any other.
        if (action == toolAction) {
            try {
                Object[] holders = photoGroup.getMap().findPhoto(photoGroup.getPhotoBrowser().getSelectedPhoto());
                // If the photo has no object on the map, nothing happens; if several objects
                // match, only the first is used.
                if (holders.length > 0) {
                    photoGroup.getMap().select(holders[0]);
                    // The move action starts after the photo's object has become the map
                    // selection.
                    moveFunction.getAction().doAction();
                }
            } catch (Exception e1) {
                // Any exception from the lookup, the selection or the move action is reported and
                // swallowed, so a selection made just before a failure stays in place.
                Message.printError("MovePhotoFunction", e1, "Error finding photo on the map!");
            }
        }
    }
}
