/*
 * Geometric helpers over the planar photos of a mobile run. Photos that share a group id attribute
 * form a group, and group members are looked up only inside a box of GROUP_DISTANCE around a
 * photo's original position. The planar list found is cached on the photo itself, so
 * findGroupPhotoByPan reuses it instead of searching again. Visibility tests project a world
 * location into each planar camera through its PhotoProjection, and neighbour searches compare the
 * pan angles of those projections. Every failure is logged and treated as not visible or not
 * found.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Angles;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Helpers for the planar photos of a mobile run.
 */
public final class PlanarPhotos {

    /** Distance in meters around a photo in which the photos of its group are taken. */
    private static final double GROUP_DISTANCE = 10.0;

    private PlanarPhotos() {
    }

    /**
     * The photos in which a location is visible, away from the photo edges by the margin (a part
     * of the photo width and height). Spherical photos always see the location. A location
     * without height, or a street level query, is checked at the camera height.
     */
    public static ArrayList<PhotoObject> checkVisibilityPlanarPhotos(MobileProjectRun run, CRSCoordinate location, ArrayList<PhotoObject> photos, double margin, boolean isStreetlevel) {
        // The result keeps the input order, and non-planar photos are passed through without any
        // projection.
        ArrayList<PhotoObject> visible = new ArrayList<PhotoObject>();
        for (PhotoObject photo : photos) {
            if (!photo.isPlanarPhoto() || isVisible(run, photo, location, margin, isStreetlevel))
                visible.add(photo);
        }
        return visible;
    }

    /**
     * Returns true only when the location projects to a pixel inside the camera frame shrunk by
     * the margin on every side.
     */
    private static boolean isVisible(MobileProjectRun run, PhotoObject photo, CRSCoordinate location, double margin, boolean isStreetlevel) {
        try {
            // A photo without a projection counts as not visible.
            PhotoProjection projection = run.getPhotoProjection(photo, true);
            if (projection == null)
                return false;
            // When height is ignored, the camera's own height replaces z, so a 2D location is
            // tested at eye level rather than without a height.
            boolean ignoreZ = isStreetlevel || location.getCoordinate().getComponent("z") == null;
            // The location is moved into the projection's position CRS first, because the pixel
            // lookup works in that CRS.
            OPoint3D position = OPoint3D.fromCoordinate(location.transformTo(projection.getPositionCRS()).getCoordinate(), true);
            if (ignoreZ)
                position.setZ(projection.getPosition().getZ());
            BufferPixelPosition pixel = BufferPixelPosition.create();
            // A location that cannot be projected to a pixel counts as not visible.
            if (!projection.getPixelPositionWorld(position, pixel, true))
                return false;
            PhotoCamera camera = projection.getCamera();
            // The margin is a fraction of the frame, and the int cast truncates. For example,
            // width 4000 and margin 0.05 give dx 200, so ix must lie in 200..3799.
            int dx = (int) (camera.getWidth() * margin);
            int dy = (int) (camera.getHeight() * margin);
            return pixel.ix >= dx && pixel.iy >= dy && pixel.ix < camera.getWidth() - dx && pixel.iy < camera.getHeight() - dy;
        } catch (Exception e) {
            Message.printError("PlanarPhotos", e, "Error while checking the visibility in photo '" + photo.photoId + "'");
            return false;
        }
    }

    /**
     * The photo group id attribute of a photo position, or null when it has none.
     */
    public static String getGroupId(DataSet dataSet, ModelDefinition model, SpatialInformationObject object) throws Exception {
        // The value is converted to text the same way as the photo id in PhotoObject.create.
        Object groupId = object.getNamedAttributeValue(dataSet, model, "Attributes", PhotoAttributes.PHOTO_GROUP_ID.getName());
        return (groupId == null) ? null : "" + groupId;
    }

    /**
     * The image type of a photo by its tilt: "up", "horizontal", "oblique" or "nadir".
     */
    public static String getImageTypeByTilt(double tilt) {
        // The order of the checks matters: a tilt that passes more than one RenderModes test gets
        // the first name, and "horizontal" is the fallback.
        if (RenderModes.isTiltNadir(tilt))
            return "nadir";
        if (RenderModes.isTiltOblique(tilt))
            return "oblique";
        if (RenderModes.isTiltUp(tilt))
            return "up";
        return "horizontal";
    }

    public static boolean isNadirImage(String imageType) {
        return "nadir".equals(imageType);
    }

    /**
     * The view roll of a planar photo: its own roll, or for a nadir photo of a project that rotates
     * images north up, the roll that turns north up.
     */
    public static double getPlanarRoll(MobileProject project, MapViewer viewer, PhotoObject photo, PhotoProjection projection) {
        // The setting is read as text, and an absent or unreadable value counts as false. For
        // example, with roll 5 and pan 30, a north-up nadir photo gets roll -25.
        if (isNadirImage(getImageTypeByTilt(projection.getTilt())) && Numbers.getBoolean(project.getSettingRotateImageToForceNorthUp(), false))
            return projection.getRoll() - projection.getPan();
        return projection.getRoll();
    }

    /**
     * Looks up the planar photos of the photo's group (taken within the search box around it) and
     * keeps them on the photo; null when the photo has no group.
     */
    public static ArrayList<PhotoObject> findPlanarPhotosByGroupId(MobileProjectRun run, PhotoObject photo) {
        // On failure the error is logged and the method still returns whatever list is already
        // stored on the photo, which may be null or an earlier result.
        try {
            String groupId = getGroupId(photo.photoDataSet, photo.photoModel, photo.photoObject);
            if (groupId == null)
                return null;
            // The result replaces any list cached on the photo, so later neighbour searches use
            // it.
            photo.setPlanarPhotos(run.findPlanarPhotosByGroupId(getGroupBounds(photo), groupId));
        } catch (Exception e) {
            Message.printError("PlanarPhotos", e, "Error while finding the planar photos of photo '" + photo.photoId + "'");
        }
        return photo.getPlanarPhotos();
    }

    /**
     * The spherical photo of the group of a photo, or null.
     */
    public static PhotoObject findSphericalPhotoByGroupId(MobileProject project, PhotoObject photo) {
        if (photo == null)
            return null;
        try {
            String groupId = getGroupId(photo.photoDataSet, photo.photoModel, photo.photoObject);
            if (groupId == null)
                return null;
            // The search goes through the photo's own run; the project argument is not used for
            // it.
            return photo.run.findSphericalPhotoByGroupId(getGroupBounds(photo), groupId);
        } catch (Exception e) {
            Message.printError("PlanarPhotos", e, "Error while finding the spherical photo of photo '" + photo.photoId + "'");
            return null;
        }
    }

    /**
     * The planar photo of the photo's group that looks most to the right (or left) of it, within
     * 135 degrees; null when there is none.
     */
    public static PhotoObject findLeftRightPlanarPhoto(MobileProject project, PhotoObject photo, boolean right) {
        // Right looks for a pan offset of +90 and left for -90. A candidate is taken only when its
        // pan is less than 45 degrees from that target. For example, pan 10 turning right accepts
        // other pans strictly between 55 and 145.
        return findGroupPhotoByPan(project, photo, right ? 90.0 : -90.0);
    }

    /**
     * The planar photo of the photo's group that looks the same way (forward) or the opposite way
     * (backward); null when there is none.
     */
    public static PhotoObject findForwardBackwardPlanarPhoto(MobileProject project, PhotoObject photo, boolean forward) {
        return findGroupPhotoByPan(project, photo, forward ? 0.0 : 180.0);
    }

    /**
     * Loads and caches the group on first use. It then returns the group member of another camera
     * whose pan is nearest to pan + panOffset, within the 45 degree limit.
     */
    private static PhotoObject findGroupPhotoByPan(MobileProject project, PhotoObject photo, double panOffset) {
        try {
            ArrayList<PhotoObject> group = photo.getPlanarPhotos();
            if (group == null)
                group = findPlanarPhotosByGroupId(photo.run, photo);
            if (group == null)
                return null;
            double pan = project.getPhotoProjection(photo, true).getPan();
            PhotoObject best = null;
            // Starting at 45 caps how far off a match may be. The strict less-than keeps the first
            // of equally good candidates.
            double bestDelta = 45.0;
            for (PhotoObject other : group) {
                // Skipping the same camera directory also skips the photo itself.
                if (Strings.equals(other.cameraDirectory, photo.cameraDirectory))
                    continue;
                // The difference between the other photo's pan and the wanted direction; for
                // example, pan 10 and panOffset 90 look for another pan near 100.
                double delta = Math.abs(Angles.deg180(project.getPhotoProjection(other, true).getPan() - pan - panOffset));
                if (delta < bestDelta) {
                    bestDelta = delta;
                    best = other;
                }
            }
            return best;
        } catch (Exception e) {
            Message.printError("PlanarPhotos", e, "Error while finding a planar photo next to photo '" + photo.photoId + "'");
            return null;
        }
    }

    /**
     * The box in which the photos of a photo's group are looked for: the group search distance
     * around its position.
     */
    private static CRSSpatialBounds getGroupBounds(PhotoObject photo) {
        // A cube 2 × GROUP_DISTANCE wide on each axis, z included, in the photo bounds CRS. For
        // example, x 100 gives 90..110.
        Coordinate c = photo.positionOriginal.getCoordinate();
        return new CRSSpatialBounds(photo.positionOriginal.getCRS(), SpatialBounds.fromXYZ(
            c.getX() - GROUP_DISTANCE, c.getY() - GROUP_DISTANCE, c.getZ() - GROUP_DISTANCE,
            c.getX() + GROUP_DISTANCE, c.getY() + GROUP_DISTANCE, c.getZ() + GROUP_DISTANCE));
    }
}
