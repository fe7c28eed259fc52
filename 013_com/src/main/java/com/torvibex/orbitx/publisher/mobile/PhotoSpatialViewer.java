/*
 * Steps a mobile resource view forward or backward through a photo sequence for playback. The play
 * and exit flags are kept as properties on the map viewer rather than in fields, so every holder
 * of the same viewer sees the same state. move picks the sequence, finds the current photo in it,
 * and asks the resource view to show the neighbour at the viewer's current pan.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The photo viewer of a mobile resource view for navigation: it keeps nothing itself, the play
 * state is kept in the viewer properties "navigationPlaying" and "navigationExit".
 */
public final class PhotoSpatialViewer {

    private MobileResourceView resourceView;
    private MapViewer viewer;

    public PhotoSpatialViewer(MobileResourceView resourceView, MapViewer viewer) {
        this.resourceView = resourceView;
        this.viewer = viewer;
    }

    public MobileResourceView getResourceView() {
        return resourceView;
    }

    public boolean isNavigationPlaying() {
        // The flag is stored as a Boolean and read back through its text, so a missing property
        // becomes the text "null" and falls back to false.
        return Numbers.getBoolean("" + viewer.getProperty("navigationPlaying"), false);
    }

    public void setNavigationPlaying(boolean playing) {
        viewer.setProperty("navigationPlaying", Boolean.valueOf(playing));
    }

    public void setNavigationExit(boolean exit) {
        viewer.setProperty("navigationExit", Boolean.valueOf(exit));
    }

    /**
     * Shows the photo that is step photos further in the sequence (backward for a negative step):
     * the relevant photos of the view when set, else the nearby photos of the same camera of the
     * run in time order. False when there is no such photo or it fails to show.
     */
    public boolean move(int step) throws Exception {
        PhotoObject current = resourceView.getPhotoObject();
        if (current == null)
            return false;
        ArrayList<PhotoObject> sequence = resourceView.getRelevantPhotos();
        if (sequence == null) {
            // The current photo is appended to the list returned for play so that it can be found
            // in the sequence, and the list is then ordered by timestamp. A photo without a
            // readable timestamp sorts as 0.0, which puts it first.
            sequence = resourceView.getNearbyPhotosForPlay(current);
            sequence.add(current);
            Collections.sort(sequence, Comparator.comparingDouble(
                (PhotoObject photo) -> Numbers.getDouble(photo.getNamedAttributeValue(PhotoAttributes.TIMESTAMP.getName()), 0.0)));
        }
        // For example, with current at index 3, a step of -1 gives index 2. A step past either end
        // returns false; it does not wrap around.
        int index = sequence.indexOf(current) + step;
        // The separate indexOf check is needed because a missing photo gives -1, and -1 plus a
        // positive step could otherwise land on a valid index.
        if (sequence.indexOf(current) < 0 || index < 0 || index >= sequence.size())
            return false;
        // The viewer's current pan is passed on so the view direction is kept; a non-null result
        // from showPhoto counts as success.
        return resourceView.showPhoto(sequence.get(index), null, null, null, Double.valueOf(viewer.getViewPan()), null) != null;
    }
}
