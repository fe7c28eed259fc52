/*
 * Keeps selection in step between a map and a photo list in both directions. A map selection
 * selects the matching photo in the list, and a list selection selects the first matching map
 * object. The constructor registers the object as listener on both sides. The selectingFromList
 * and selectingFromMap flags stop a change from echoing back: each handler sets its flag while it
 * changes the other side and returns early while the other flag is set, and a finally block clears
 * it. Syncing is off until `setEnabled(true)`.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.app.ext.photolocator.dataset.I_MapInterface;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.tool.message.Message;

public class LinkWithMap implements I_MapInterface.SelectionListener<Object>, PhotoList.Listener<Photo> {

    private I_MapInterface mapInterface;
    private PhotoList<Photo> photoList;
    private boolean selectingFromList = false;
    private boolean selectingFromMap = false;
    /**
     * Starts false, so both handlers ignore events until enabled.
     */
    private boolean enabled = false;

    public LinkWithMap(I_MapInterface mapInterface, PhotoList<Photo> photoList){
        this.mapInterface = mapInterface;
        this.photoList = photoList;
        mapInterface.addSelectionListener(this);
        photoList.addListener(this);
    }

    public void setEnabled(boolean enable){ this.enabled = enable; }

    public boolean isEnabled(){ return this.enabled; }

    /////////////////////////////////////////////////////////
    // I_MapInterface.SelectionListener
    //////////////////////////////////////////////////////////

    @Override
    public void photoSelected(Object feature) {
        if (feature==null){
            return;
        }
        if(!enabled){
            return;
        }
        // Set while a list-driven change selects on the map; returning here keeps that map
        // selection from reselecting in the list.
        if(selectingFromList==true){
            return;
        }

        try {
            selectingFromMap = true;
            // The map interface searches the current list for the photo tied to the feature.
            Photo photo = mapInterface.findPhoto(feature, photoList.listPhotos());
            if (photo != null){
                photoList.select(photo);
            }else {
                Message.printWarning("LinkWithMap", "Link failed : no photo found for map object.");
                // When no photo matches, the list selection is cleared so it does not point at a
                // different photo than the map.
                photoList.deselect();
            }
        }catch (Exception exception){
            Message.printError("LinkWithMap", exception ,"Error while finding corresponding photo.");
        }finally {
            // Cleared in finally so an exception cannot leave map-driven events blocking list
            // events for good.
            selectingFromMap = false;
        }
    }

    /////////////////////////////////////////////////////////
    // PhotoList.Listener
    //////////////////////////////////////////////////////////

    @Override
    public void photoSelectionChanged(PhotoList<Photo> photoList) {
        if(!enabled){
            return;
        }
        if(selectingFromMap==true){
            return;
        }
        try{
            selectingFromList = true;
            Object objects[] = mapInterface.findPhoto(photoList.getSelectedPhoto());
            // A null result returns silently, though the finally block below still clears
            // selectingFromList.
            if (objects == null){
                return;
            }
            if (objects.length > 0 ){
                // Only the first matching map object is selected when several match.
                mapInterface.select(objects[0]);
            }else{
                Message.printWarning("LinkWithMap", "Link failed : no map object found for photo : " + photoList.getSelectedPhoto().getFile().getPath());
            }
        }catch (Exception exception){
            Message.printError("LinkWithMap", exception, "Error while finding corresponding object.");
        }finally {
            selectingFromList = false;
        }
    }
    /**
     * The remaining list events do not affect the map link.
     */
    @Override
    public void photoSelectionDoubleclicked(PhotoList<Photo> photoList) {}
    @Override
    public void photoAdded(PhotoList<Photo> photoList, Photo photo) {}
    @Override
    public void photoRemoved(PhotoList<Photo> photoList, Photo photo) {}
    @Override
    public void photoChanged(PhotoList<Photo> photoList, Photo photo) {}
    @Override
    public void photoSelectionRightclicked(PhotoList<Photo> photoList) {}
    @Override
    public void photosCleared(PhotoList<Photo> photoList) {}
    @Override
    public void photoHovered(PhotoList<Photo> photoList) {}
}
