package com.torvibex.app.ext.photolocator.function;

import com.torvibex.app.ext.photolocator.interactive.PlaceObjectFunction;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.util.Date;

import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * This function places the selected photo on the map at a position chosen by the user.
 */
public class PlacePhotoFunction implements I_PhotoFunction, PlaceObjectFunction.Listener, ToolAction.Listener {

    public static final String NAME = "PlacePhoto";

    /**
     * The tool action.
     */
    private ToolAction toolAction = ToolActionFactory.create("", "gpsimport.function.place", "Place", "Position photo", this);

    private PhotoFunctionGroup photoGroup;

    private PlaceObjectFunction placeFunction;

    /**
     * The selected photo is kept here because its position arrives later through objectPlaced. A
     * second action before placement replaces it.
     */
    private Photo photo;

    /**
     * The Constructor.
     *
     * @param photoGroup
     * @param desktop
     */
    public PlacePhotoFunction(PhotoFunctionGroup photoGroup, UIFDesktop desktop)
    {
        this.photoGroup = photoGroup;

        // This requires a non-null desktop. The group creates this function only when a desktop
        // exists.
        placeFunction = new PlaceObjectFunction(desktop.getDataSetEditor(), desktop.getStandardFunctionGroup(), toolAction);
        // The place interaction is registered in the desktop's standard function group so the
        // viewport can activate it.
        desktop.getStandardFunctionGroup().addFunction(placeFunction);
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
     * Updates the enabled status of this tool action.
     * This function will only be enabled if a photo is selected
     * that has no location and no map object yet.
     */
    public void updateEnabled(){
        Photo selectedPhoto = photoGroup.getPhotoBrowser().getSelectedPhoto();
        // This is the reverse of move and rotate: a photo is placed only when it has neither a
        // location nor a map object, on a ready and editable map.
        boolean enabled = (selectedPhoto != null)
                && photoGroup.getMap().isReady()
                && photoGroup.getMap().isEditable()
                && !selectedPhoto.hasLocation()
                && !selectedPhoto.hasObjectId();
        toolAction.setEnabled(enabled);
    }

    /**
     * Adds this function with optional separator to the
     * specified toolbar.
     *
     * @param toolbar
     * @param addSeparator
     */
    public void addToToolbar(JToolBar toolbar, boolean addSeparator) {
        toolAction.addTo(toolbar, addSeparator, true, true);
    }

    /**
     * Adds this function to the given popupmenu.
     *
     * @param pop
     */
    public void addToPopup(JPopupMenu pop) {
        toolAction.addTo(pop);
    }

    /**
     * @see com.torvibex.app.ext.photolocator.function.I_PhotoFunction#getName()
     */
    public String getName() {
        return NAME;
    }

    public void actionPerformed(ToolAction action){
        if (action != toolAction) {
            return;
        }

        // Placement is refused, with a message, while the work set's spatial bounds are invalid.
        if (photoGroup.getViewport().getViewDefinition().getWorkSet().getSpatialBounds().isInvalid()){
            MessageDialog.showInfoDialog(Settings.getLanguage("gpsimport.message.nogeoreffedcontext",
                    "You need a georeferenced context before you can add datasets or place objects."));
            return;
        }

        photo = photoGroup.getPhotoBrowser().getSelectedPhoto();

        try {
            Object[] holders = photoGroup.getMap().findPhoto(photo);
            // A photo that already has a map object is silently left alone.
            if (holders.length == 0) {
                ViewportFunction activeFunction = photoGroup.getManager().getActiveFunction();
                // The function active before placing is remembered, except when it is the place
                // function itself, so the place function is never recorded as its own predecessor.
                if (activeFunction != null && !activeFunction.getName().equals(placeFunction.getName())) {
                    placeFunction.setPreviousFunction(activeFunction);
                }
                placeFunction.placeObject(photoGroup.getMap().getCoordinateModel(), this);
            }
        } catch (Exception e1) {
            Message.printError("PlacePhotoFunction", e1, "Error while placing object.");
        }
    }

    /**
     * Called when a object has been placed.
     */
    public void objectPlaced(Coordinate point) {

        try {

	        //Get the CRS of the viewport
	        String workCRS = photoGroup.getViewport().getViewDefinition().getCRS();
	
	        //Default working system - set to 4326 as getting point in degrees
	        String targetCRS = "4326";
	
	        //Convert from work to required CRS
	        try {
	            // With no work CRS, or no transform to the target, the point is stored in the
	            // viewport's own coordinates.
	            if((workCRS!=null)
	                    && Transform.canTransform(workCRS, targetCRS)){
	                
	                // Source and destination are the same object, so the caller's point is
	                // converted in place.
	                Transform.transform(workCRS, point, targetCRS, point);
	            }

	            // The location and the date are set before addPhoto. If addPhoto throws, the photo
	            // keeps them even though it was not added.
	            photo.setLocation(point);
	            photo.setCreated(new Date());
	            photoGroup.getMap().addPhoto(photo);
	
	        } catch (Exception e1) {
	
	            Message.printError("PlacePhotoFunction", e1, "Error while adding new photo!");
	            // The browser is repainted so it shows the photo's state after the failed add.
	            photoGroup.getPhotoBrowser().repaint();
	        }

        } catch (Exception e) {
            Message.printError("PlacePhotoFunction", e, "Error while updating dataset presence of photo..");
        }

    }
}
