package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This function selects the datasource holder of the selected photo.
 */
public class SelectPhotoFunction implements I_PhotoFunction, ToolAction.Listener {
    public static final String NAME = "SelectPhoto";

    private ToolAction toolAction;

    private PhotoFunctionGroup photoGroup;

    /**
     * Constructor of select tool.
     *
     */
    public SelectPhotoFunction(PhotoFunctionGroup photoGroup){
        this.photoGroup = photoGroup;

        toolAction = ToolActionFactory.create("", "gpsimport.function.photo.select", "Focus & Select", "Select the photo.", this);
    }

    /**
     * Updates the enabled status of this tool action.
     * This function will only be enabled when the map interface is ready and a photo is selected.
     */
    public void updateEnabled(){
        Photo selected = photoGroup.getPhotoBrowser().getSelectedPhoto();
        // Unlike move and rotate, this does not need an editable map, because it only selects.
        toolAction.setEnabled(photoGroup.getMap().isReady() && selected != null);
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#addToToolbar(javax.swing.JToolBar, boolean)
     */
    public void addToToolbar(JToolBar bar, boolean addSeparator){
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#addToPopup(javax.swing.JPopupMenu)
     */
    public void addToPopup(JPopupMenu pop){
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#getName()
     */
    public String getName() {
        return NAME;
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
     * Only its own action is handled.
     */
    public void actionPerformed(ToolAction action){
        if (action != toolAction) {
            return;
        }
		Photo selected = photoGroup.getPhotoBrowser().getSelectedPhoto();

		try {
            // When the photo has no map object, nothing is selected. Only the first holder is
            // used.
            Object[] holders = photoGroup.getMap().findPhoto(selected);
            if (holders.length > 0) {
                photoGroup.getMap().select(holders[0]);
            }
        } catch (Exception e1) {
            // Lookup and selection failures are only reported and are not rethrown.
            Message.printError("FocusPhotoFunction", e1, "Error finding photo object.");
        }
    }
}
