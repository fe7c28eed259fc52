/*
 * Static helpers that ask a photo's project for the photos around it and return them ordered by
 * planar distance. findNearbyPhotos builds a box of bounds around the photo's original position,
 * queries the project, drops the photo itself, stamps each hit with its distance and sorts.
 * isSamePhoto defines identity as the same run object, camera directory and photo id, and both
 * that filter and photoAlreadyInList use it.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.tool.Strings;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The photos around a photo that a viewer offers to step to.
 */
public final class NearbyPhotos {

    /** Search radius in meters around the photo, unless the project's search distance is smaller. */
    private static final double SEARCH_RADIUS = 50.0;

    private NearbyPhotos() {
    }

    /**
     * Adds to the result the photos of the photo's project (its group, else its run) within the
     * search radius of the photo, nearest first, without the photo itself. The photo types
     * ("spherical", "planar", separated by commas) limit the kinds of photos; null gives both.
     */
    public static void findNearbyPhotos(M3DWorkspace workspace, M3DView view, FindPhotoContext context, String photoTypesVisible,
        PhotoObject photo, PhotoProjection projection, ArrayList<PhotoObject> result) throws Exception {
        MobileProject project = (photo.group != null) ? photo.group : photo.run;
        // The radius is the smaller of 50 m and the project's maximum search distance; a project
        // limited to 30 gives 30.
        double radius = Math.min(SEARCH_RADIUS, project.getMaxSearchDistance());
        Coordinate center = photo.positionOriginal.getCoordinate();
        FindPhotosInAreaParameters parameters = new FindPhotosInAreaParameters();
        // The bounds extend radius in x, y and z around the center, in the CRS of the original
        // position.
        parameters.bounds = new CRSSpatialBounds(photo.positionOriginal.getCRS(), SpatialBounds.fromXYZ(
            center.getX() - radius, center.getY() - radius, center.getZ() - radius,
            center.getX() + radius, center.getY() + radius, center.getZ() + radius));
        parameters.returnObjectsInCircle = true;
        // The list "spherical,planar" enables both kinds and "planar" enables only planars; null
        // enables both.
        parameters.returnSphericals = photoTypesVisible == null || Strings.listContains(Strings.split(photoTypesVisible, ","), "spherical");
        parameters.returnPlanars = photoTypesVisible == null || Strings.listContains(Strings.split(photoTypesVisible, ","), "planar");
        ArrayList<PhotoObject> found = project.findPhotosInArea(context, parameters, photo.positionOriginal.getCRS());
        CRSCoordinate origin = photo.positionOriginal;
        for (PhotoObject nearby : found) {
            if (isSamePhoto(nearby, photo))
                continue;
            Coordinate position = nearby.position.transformTo(origin.getCRS()).getCoordinate();
            // The sort distance is planar. It is measured in the original position's CRS after the
            // nearby photo's position is transformed into that CRS.
            nearby.setSortDistance(Math.hypot(position.getX() - center.getX(), position.getY() - center.getY()));
            result.add(nearby);
        }
        // The whole result list is sorted, including any entries that were already in it when the
        // method was called.
        Collections.sort(result, new DistanceComparator());
    }

    /**
     * True when the list holds the photo (the same photo of the same run).
     */
    public static boolean photoAlreadyInList(ArrayList<PhotoObject> photos, PhotoObject photo) {
        // A null list holds nothing.
        if (photos == null)
            return false;
        for (PhotoObject other : photos) {
            if (isSamePhoto(other, photo))
                return true;
        }
        return false;
    }

    private static boolean isSamePhoto(PhotoObject a, PhotoObject b) {
        // Runs are compared by reference, so the same photo id under two separately opened run
        // objects counts as a different photo.
        return a.run == b.run && Strings.equals(a.cameraDirectory, b.cameraDirectory) && Strings.equals(a.photoId, b.photoId);
    }
}
