package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbitx.interactive.edit.function.object.RotateFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This function is able to rotate the datasource object holding the orientation of a selected photo.
 */
public class RotatePhotoFunction implements I_PhotoFunction, ToolAction.Listener {

    public static final String NAME = "RotatePhoto";

    /**
     * The tool action.
     */
    private ToolAction toolAction;

    private PhotoFunctionGroup photoGroup;
    
    private RotateFunction rotateFunction;

    /**
     * The Constructor.
     */
    public RotatePhotoFunction(PhotoFunctionGroup photoGroup, RotateFunction tool)
    {
        this.photoGroup = photoGroup;
        this.rotateFunction = tool;
        
        toolAction = ToolActionFactory.create("", "gpsimport.function.rotate", "Rotate", "Rotate photo object", this);
    }

    /**
     * Adds this function with optional separator to the
     * specified toolbar.
     *
     * @param toolbar
     * @param addSeparator
     */
    public void addToToolbar(JToolBar toolbar, boolean addSeparator){
        toolAction.addTo(toolbar, addSeparator, true, true);
    }

    /**
     * Updates the enabled status of this tool action.
     * This function will only be enabled if a selected photo
     * has a map object.
     */
    public void updateEnabled(){
        Photo selected = photoGroup.getPhotoBrowser().getSelectedPhoto();
        // Rotating needs an existing map object on a ready, editable map.
        toolAction.setEnabled(photoGroup.getMap().isReady()
            && photoGroup.getMap().isEditable()
            && selected != null && selected.hasObjectId());
    }

    
    /**
     * Adds this function to the given popupmenu.
     *
     * @param pop
     */
    public void addToPopup(JPopupMenu pop){
        toolAction.addTo(pop);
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

    public void actionPerformed(ToolAction action){
        if (action != toolAction) {
            return;
        }
        try {
            Photo selectedPhoto = photoGroup.getPhotoBrowser().getSelectedPhoto();
            
            Object[] objects = photoGroup.getMap().findPhoto(selectedPhoto);
            // Nothing happens when the photo has no map object. The order matters: the attributes
            // are written, then the map is focused on the object and selects it, and only then is
            // the rotate tool started by clicking its button, so the tool begins with this object
            // selected.
            if (objects.length > 0) {
                
                // get direction
                double direction = selectedPhoto.getDirection();
                
                // get datasource object
                ObjectHolder holder = ((ObjectHolder[]) photoGroup.getMap().findPhoto(selectedPhoto))[0];
                
                // get oriented attribute
                String oriented = photoGroup.getMap().getAttribute(holder, "Oriented");
                
                // Alter rotationflag value on data object  which enables setting of orientation of object
                if (oriented.equals("true") || oriented.equals("false")) {
                    // An existing "true" or "false" value keeps that boolean form. A null value
                    // makes equals throw NullPointerException, which is caught and reported below.
                    photoGroup.getMap().setAttribute(objects[0], "Oriented", "true");
                } else {
                    // Any other existing value gets the numeric form "1".
                    photoGroup.getMap().setAttribute(objects[0], "Oriented", "1");
                }
                
                // set orientation attribute
                photoGroup.getMap().setAttribute(objects[0], "Orientation", direction+"");
                
                // focus map on place of photo
                photoGroup.getMap().focus(objects[0]);
                
                // select the photo
                photoGroup.getMap().select(objects[0]);

                // uses function "rotate" as starting point for rotating the photo object
                rotateFunction.getButton().doClick();
                
                Message.print("RotatePhotoFunction", "rotate..");
                
            }
        } catch (Exception e1) {
            // Failures in the lookup, the attribute writes or the tool start are only reported and
            // are not rethrown.
            Message.printError("RotatePhotoFunction", e1, "Error whiel starting rotate function!");
        }

    }
}
