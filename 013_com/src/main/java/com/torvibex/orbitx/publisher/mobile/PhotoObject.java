/*
 * Builds a value object for one photo position of a mobile run from a point object of a camera
 * data set. create reads the photo id attribute and the point coordinate, stamps the coordinate
 * with the CRS of the run's photo bounds, and derives the output-CRS and WGS84 positions from that
 * one coordinate. The public fields are filled once in create. Group, sort distance, image type
 * and the planar photo list are set later by callers through the setters. Later attribute reads go
 * back to the kept data set, model and object, so those three must always stay together.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A photo position of a mobile run: the position object of its camera data set, with its
 * position in the requested CRS, in the photo CRS of the run and in WGS84.
 */
public class PhotoObject {
    /** The run that holds the photo. */
    public MobileProjectRun run;
    /** The group the photo was found through, or null. */
    public MobileProjectGroup group;
    /** The camera (and directory) name, for example "planar1" or "panorama1". */
    public String cameraDirectory;
    /**
     * The data set, model and object are kept as a triple because every attribute read (create and
     * getNamedAttributeValue) passes all three together.
     */
    public DataSet photoDataSet;
    public ModelDefinition photoModel;
    public SpatialInformationObject photoObject;
    /** The photo id attribute, or null. */
    public String photoId;
    /**
     * When no output CRS is asked for, this is the very same object as positionOriginal, not a
     * transformed copy.
     */
    public CRSCoordinate position;
    /**
     * The point coordinate in the CRS of the run's photo bounds; both other positions are derived
     * from it.
     */
    public CRSCoordinate positionOriginal;
    public CRSCoordinate positionWGS84;
    /**
     * A Double, so null means no distance has been set.
     */
    private Double sortDistance;
    private String imageType;
    /** The planar photos of the photo's group, or null when not looked up. */
    private ArrayList<PhotoObject> planarPhotos;

    /**
     * Creates the photo of a position object; its position is given in outputCRS, or in the photo
     * CRS of the run when outputCRS is null.
     */
    public static PhotoObject create(MobileProjectRun run, String camera, DataSet dataSet, ModelDefinition model, SpatialInformationObject object, String outputCRS) throws Exception {
        PhotoObject photo = new PhotoObject();
        photo.run = run;
        photo.cameraDirectory = camera;
        photo.photoDataSet = dataSet;
        photo.photoModel = model;
        photo.photoObject = object;
        // The id is read from the "Attributes" set, and a non-null value is turned into text by
        // concatenation, so for example an Integer 42 becomes "42".
        Object id = object.getNamedAttributeValue(dataSet, model, "Attributes", PhotoAttributes.PHOTO_ID.getName());
        photo.photoId = (id == null) ? null : "" + id;
        // The object must be a SpatialPoint and only its first coordinate is used; any other
        // spatial type makes the cast throw out of create.
        photo.positionOriginal = new CRSCoordinate(run.getPhotoBounds().getCRS(), ((SpatialPoint) object.getSpatialObject()).getCoordinate(0));
        photo.position = (outputCRS == null) ? photo.positionOriginal : photo.positionOriginal.transformTo(outputCRS);
        // WGS84 is always derived from the original position rather than from the output position,
        // so it never passes through two transforms.
        photo.positionWGS84 = photo.positionOriginal.transformTo(MobileProjectRun.WGS84);
        return photo;
    }

    public PhotoObject setGroup(MobileProjectGroup group) {
        this.group = group;
        return this;
    }

    public Double getSortDistance() {
        return sortDistance;
    }

    public void setSortDistance(Double distance) {
        this.sortDistance = distance;
    }

    public String getImageType() {
        return imageType;
    }

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public ArrayList<PhotoObject> getPlanarPhotos() {
        return planarPhotos;
    }

    public void setPlanarPhotos(ArrayList<PhotoObject> planarPhotos) {
        this.planarPhotos = planarPhotos;
    }

    /**
     * An attribute of the "Attributes" set of the position object as text, or null when it has
     * none.
     */
    public String getNamedAttributeValue(String name) {
        // Errors are logged and turned into null, so callers cannot tell a failed read from a
        // missing attribute.
        try {
            Object value = photoObject.getNamedAttributeValue(photoDataSet, photoModel, "Attributes", name);
            return (value == null) ? null : "" + value;
        } catch (Exception e) {
            Message.printError("PhotoObject", e, "Error reading attribute '" + name + "' of photo '" + photoId + "'");
            return null;
        }
    }

    /**
     * Planarity is decided from the camera directory name alone.
     */
    public boolean isPlanarPhoto() {
        return MobileProject.isPlanarCamera(cameraDirectory);
    }

    @Override
    public String toString() {
        return "[PhotoObject:camera=" + cameraDirectory + ",photoId=" + photoId + ",position=" + position + "]";
    }
}
