package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Helpers for the planar photos of a mobile run.
 */
public final class PlanarPhotos {

    private PlanarPhotos() {
    }

    /**
     * The photos in which a location is visible, away from the photo edges by the margin (a part
     * of the photo width and height). Spherical photos always see the location. A location
     * without height, or a street level query, is checked at the camera height.
     */
    public static ArrayList<PhotoObject> checkVisibilityPlanarPhotos(MobileProjectRun run, CRSCoordinate location, ArrayList<PhotoObject> photos, double margin, boolean isStreetlevel) {
        ArrayList<PhotoObject> visible = new ArrayList<PhotoObject>();
        for (PhotoObject photo : photos) {
            if (!photo.isPlanarPhoto() || isVisible(run, photo, location, margin, isStreetlevel))
                visible.add(photo);
        }
        return visible;
    }

    private static boolean isVisible(MobileProjectRun run, PhotoObject photo, CRSCoordinate location, double margin, boolean isStreetlevel) {
        try {
            PhotoProjection projection = run.getPhotoProjection(photo, true);
            if (projection == null)
                return false;
            boolean ignoreZ = isStreetlevel || location.getCoordinate().getComponent("z") == null;
            OPoint3D position = OPoint3D.fromCoordinate(location.transformTo(projection.getPositionCRS()).getCoordinate(), true);
            if (ignoreZ)
                position.setZ(projection.getPosition().getZ());
            BufferPixelPosition pixel = BufferPixelPosition.create();
            if (!projection.getPixelPositionWorld(position, pixel, true))
                return false;
            PhotoCamera camera = projection.getCamera();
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
        Object groupId = object.getNamedAttributeValue(dataSet, model, "Attributes", PhotoAttributes.PHOTO_GROUP_ID.getName());
        return (groupId == null) ? null : "" + groupId;
    }
}
