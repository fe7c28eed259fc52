package com.torvibex.app.ext.photolocator;

import com.torvibex.app.ext.photolocator.photo.Photo;

/**
 * This interface represents a Hook which is executed each time
 * a photo is add or remove from the photo browser and allows
 * the user to modify the photo (e.g to create an extended photo).
 */

public interface I_EditPhotoHook {

    /**
     * Called once per photo added; the hook may modify the photo it receives.
     */
    void photoAdded(Photo photo);
    void photoRemoved(Photo photo);

}
