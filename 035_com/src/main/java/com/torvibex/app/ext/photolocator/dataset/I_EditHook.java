package com.torvibex.app.ext.photolocator.dataset;

import com.torvibex.app.ext.photolocator.photo.Photo;

/**
 * This listener is a part of the photo locator edit framework. In this
 * framework, modifications to the contained objects in the mapinterface must be
 * checked by listeners so they can do some bookkeeping
 */
public interface I_EditHook {

    /**
     * one of the listeners for the photo mapinterface informs us here that the
     * photo should be added. The return value determines if the addition to the
     * dataset should be vetoed.
     * 
     * @param photoEntry
     * @return vetoed
     */
    boolean prepareAdd(Photo photoEntry);

    /**
     * one of the listeners in the mapinterface informs us here that the photo
     * has successfully been added.
     * 
     * @param photoEntry
     */
    void finishAdd(Photo photoEntry);

    /**
     * Our map side presenter/mapinterface is about to remove a photo. The
     * return value indicates if it should be vetoed.
     * 
     * @param photoEntry
     * @return vetoed
     */
    boolean prepareRemove(Photo photoEntry);

    /**
     * Our map side presenter/mapinterface has successfully removed a photo.
     * 
     * @param photoEntry
     */
    void finishRemove(Photo photoEntry);

}
