/*
 * Keeps a position inside a photo viewer's array of alternative photos and moves it, each time
 * asking the viewer to navigate to the chosen wrapper with the same focus coordinate. The
 * constructor starts at the entry matching the viewer's current map object, or at 0. nextPhoto and
 * previousPhoto move the index without bounds checks of their own; canBeNextPhoto and
 * canBePreviousPhoto report whether a move stays inside the array. selectPhotoFromSidebar jumps
 * straight to a given wrapper.
 */
package com.torvibex.app.ext.panorama.client;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

/**
 * This class describes the method to navigate between alternative photos to
 * the same panorama.
 */
public final class NavigationAlternativeImages {
    
    private PhotoViewer photoViewer;
    
    private CRSCoordinate focusCoordinate;
    
    private ObjectWrapper[] photoArray;
    
    /**
     * Position in photoArray of the photo currently shown, from 0 to length minus one while
     * navigation stays within the checks.
     */
    private int currentIndex;
    
    
    
    
    
    public NavigationAlternativeImages (PhotoViewer photoViewer, 
            CRSCoordinate focusCoordinate, ObjectWrapper[] alternativePhotos) {
        
        this.photoViewer = photoViewer;
        this.focusCoordinate = focusCoordinate;
        
        // setPhotoList only swaps the array, and the index is set separately below.
        this.setPhotoList(alternativePhotos);
        currentIndex = 0;
        
        ObjectWrapper wrCurrent = photoViewer.getMapObject();
        if (wrCurrent != null) {
            for (int i=0; i<alternativePhotos.length; i++) {
                ObjectWrapper wrCheck = alternativePhotos[i];
                // Matching uses PanoramaViewer.checkTwoWrappersIfTheSame, not identity; with no
                // match the index stays 0.
                if (PanoramaViewer.checkTwoWrappersIfTheSame(wrCheck, wrCurrent)) {
                    currentIndex = i;
                    break;
                }
            }
        }
    }
    
    
    //################################################################
    // public methods
    //################################################################

    public void setPhotoList (ObjectWrapper[] alternativePhotos) {
        this.photoArray = alternativePhotos;
    }
    
    
    public ObjectWrapper[] getPhotoList() {
        return photoArray;
    }

    
    public CRSCoordinate getFocusCoordinate() {
        return focusCoordinate;
    }
    
    
    /**
     * With three photos and currentIndex 2 this returns false; with a single photo both directions
     * are always unavailable.
     */
    public boolean canBeNextPhoto() {
        
        if (photoArray.length <= 1) {
            return false;
        }
        if (currentIndex == (photoArray.length-1)) {
            return false;
        }
        return true;
    }
    
    
    public boolean canBePreviousPhoto() {
        
        if (photoArray.length <= 1) {
            return false;
        }
        if (currentIndex == 0) {
            return false;
        }
        return true;
    }
    
    
    public void nextPhoto() {
        
        try {
            
            // The index moves before the array read, so the caller checks canBeNextPhoto first.
            currentIndex++;
            ObjectWrapper wrNext = photoArray[currentIndex];
            Message.print("NavigationAlternativeImages", "Navigate to new photo " +
                    "(next)");
            photoViewer.navigateTo(wrNext, focusCoordinate);
        }
        catch (Exception ex) {
            Message.printError("NavigationAlternativeImages", ex, "Error while " +
                    "go to the next photo");
            return;
        }
    }
    
    
    public void previousPhoto() {
        
        try {
            
            // Mirrors nextPhoto in the other direction, guarded by canBePreviousPhoto.
            currentIndex--;
            ObjectWrapper wrNext = photoArray[currentIndex];
            Message.print("NavigationAlternativeImages", "Navigate to new photo " +
                    "(previous)");
            photoViewer.navigateTo(wrNext, focusCoordinate);
        }
        catch (Exception ex) {
            Message.printError("NavigationAlternativeImages", ex, "Error while " +
                    "go to the previous photo");
            return;
        }
    }
    
    
    public void selectPhotoFromSidebar(ObjectWrapper photo) {
        
        if (photo == null) {
            return;
        }
        
        try {
            
            for (int i=0;i<photoArray.length; i++) {
                ObjectWrapper wrNext = photoArray[i];
                // Matching here is by identity, so only a wrapper object held in photoArray moves
                // the index; anything else is ignored without navigation.
                if (wrNext == photo) {
                    currentIndex = i;
                    Message.print("NavigationAlternativeImages", "Navigate to new photo " +
                    "(select)");
                    photoViewer.navigateTo(wrNext, focusCoordinate);
                    return;
                }
            }
            
        }
        catch (Exception ex) {
            Message.printError("NavigationAlternativeImages", ex, "Error while " +
                    "select photo from sidebar");
            return;
        }
    }
    
    //end of main class
}
