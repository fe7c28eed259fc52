/*
 * Wraps one image node of an E57 file and turns it into image bytes, mask bytes, size and naming
 * metadata and, for pinhole and spherical images, a PhotoProjection. The constructor probes the
 * node once and caches the chosen representation, the image blob, the optional mask blob and the
 * pose. Every later getter reads only from these cached children, and the two blob readers pull
 * bytes through the E57Reader passed in at construction. getPhotoProjection turns the pose into a
 * camera origin plus pan, tilt and roll by pushing fixed camera-local axes through applyPose.
 * Layouts it cannot map are logged and yield null.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.tool.message.Message;

final class ImageReader {

    /**
     * Source of the blob bytes; getImageData and getMaskData hand it to readBlob.
     */
    private E57Reader reader;

    /**
     * Position of this image as given by the caller; used in log lines and, as a string, as the
     * camera id.
     */
    private int index;

    private DataType imageNode;

    /**
     * First of the visualReference, pinhole, spherical or cylindrical children found by the
     * constructor; null when none exists, and getWidth and getHeight then return -1.
     */
    private DataType representation;

    /**
     * The jpegImage child if present, else the pngImage child; its name drives getImageFormat.
     */
    private DataTypeBLOB format;

    /**
     * Optional imageMask blob of the chosen representation; stays null when there is no
     * representation.
     */
    private DataTypeBLOB mask;

    /**
     * Both pose parts stay null when the node has no pose child, and applyPose then leaves points
     * unchanged.
     */
    private Rotation3D poseRotation;

    private OPoint3D poseTranslation;

    ImageReader(E57Reader reader, int index, DataType imageNode) throws Exception {
        this.reader = reader;
        this.index = index;
        this.imageNode = imageNode;

        Message.print("CompressedVectorReader", "Creating image " + this.index);

        // Probe order matters: the first representation found wins, so a node with both a visual
        // reference and a pinhole child is read as a visual reference, and getPhotoProjection then
        // treats it as not projected.
        representation = imageNode.getChild("visualReferenceRepresentation");
        if (representation == null) {
            representation = imageNode.getChild("pinholeRepresentation");
        }
        if (representation == null) {
            representation = imageNode.getChild("sphericalRepresentation");
        }
        if (representation == null) {
            representation = imageNode.getChild("cylindricalRepresentation");
        }
        if (representation == null) {
            Message.printWarning("CompressedVectorReader", "Found no representation");
        } else {
            Message.print("CompressedVectorReader", "Found representation '" + representation.getName() + "'");
        }

        if (representation != null) {
            // jpegImage is preferred when a representation carries both formats; the casts throw
            // ClassCastException if a child of that name is not a blob.
            format = (DataTypeBLOB) representation.getChild("jpegImage");
            if (format == null) {
                format = (DataTypeBLOB) representation.getChild("pngImage");
            }
            if (format == null) {
                Message.printWarning("CompressedVectorReader", "Found no format");
            } else {
                Message.print("CompressedVectorReader", "Found format '" + format.getName() + "'");
            }
        }

        if (representation != null) {
            mask = (DataTypeBLOB) representation.getChild("imageMask");
        }

        // The pose is read independently of the representation, so an image without a
        // representation can still carry one.
        DataType pose = imageNode.getChild("pose");
        if (pose != null) {
            poseRotation = CompressedVectorReader.parseRotation(pose);
            Message.print("CompressedVectorReader", "Created pose rotation " + poseRotation);
            poseTranslation = CompressedVectorReader.parseTranslation(pose);
            Message.print("CompressedVectorReader", "Created pose translation " + poseTranslation);
        }
    }

    /**
     * Returns the guid child's value, or an empty string when the child or its value is null; a
     * non-String value fails the cast.
     */
    final String getGuid() {
        DataType guid = imageNode.getChild("guid");
        if (guid == null) {
            return "";
        }
        String result = (String) guid.getValue();
        return result == null ? "" : result;
    }

    /**
     * Same fallback rule as getGuid, applied to the name child.
     */
    final String getName() {
        DataType name = imageNode.getChild("name");
        if (name == null) {
            return "";
        }
        String result = (String) name.getValue();
        return result == null ? "" : result;
    }

    /**
     * Transforms the point in place, rotating first and translating second, so p becomes R·p + t.
     * Callers subtract the transformed origin (just t) from transformed axis points, so the
     * translation cancels and only the rotated direction remains.
     */
    private void applyPose(OPoint3D target) {
        if (poseRotation != null) {
            poseRotation.rotateTo(target, target);
        }
        if (poseTranslation != null) {
            target._add(poseTranslation);
        }
    }

    final int getIndex() {
        return index;
    }

    /**
     * Maps the cached blob's child name to a file extension: jpegImage to jpg, pngImage to png,
     * anything else to null.
     */
    final String getImageFormat() {
        if (format == null) {
            return null;
        }
        if (format.getName().equals("jpegImage")) {
            return "jpg";
        }
        if (format.getName().equals("pngImage")) {
            return "png";
        }
        return null;
    }

    final int getWidth() {
        if (representation == null) {
            return -1;
        }

        // Appending an empty string turns whatever value type the node holds into text before
        // parsing, so a stored number or a numeric string both work; text that is not a plain
        // integer throws NumberFormatException.
        return Integer.parseInt(representation.requireChild("imageWidth").getValue() + "");
    }

    final int getHeight() {
        if (representation == null) {
            return -1;
        }

        return Integer.parseInt(representation.requireChild("imageHeight").getValue() + "");
    }

    /**
     * Returns null when the representation had neither jpegImage nor pngImage; otherwise reads the
     * whole blob through the shared reader.
     */
    final byte[] getImageData() throws Exception {
        if (format == null) {
            return null;
        }

        return format.readBlob(reader);
    }

    final byte[] getMaskData() throws Exception {
        if (mask == null) {
            return null;
        }

        return mask.readBlob(reader);
    }

    /**
     * Builds a camera model plus pose angles for the cached representation; label is passed to
     * PhotoProjection unchanged. The representation must be non-null here, because its name is
     * read directly.
     */
    final PhotoProjection getPhotoProjection(String label) {
        int width = getWidth();
        int height = getHeight();

        if (representation.getName().equals("pinholeRepresentation")) {
            double fl = Double.parseDouble(representation.requireChild("focalLength").getValue() + "");
            Message.print("CompressedVectorReader", "Focal length is " + fl);

            double pw = Double.parseDouble(representation.requireChild("pixelWidth").getValue() + "");
            double ph = Double.parseDouble(representation.requireChild("pixelHeight").getValue() + "");

            Message.print("CompressedVectorReader", "Pixel width is " + pw);
            Message.print("CompressedVectorReader", "Pixel height is " + ph);

            // Only square pixels are accepted: equal pixelWidth and pixelHeight give a ratio of 1,
            // while a difference of 0.1% or more returns null.
            double pixelSizeRatio = pw / ph;
            if (Math.abs(1 - pixelSizeRatio) >= 0.001) {
                Message.printWarning("CompressedVectorReader", "No square pixels");
                return null;
            }

            double pxX = Double.parseDouble(representation.requireChild("principalPointX").getValue() + "");
            double pxY = Double.parseDouble(representation.requireChild("principalPointY").getValue() + "");

            Message.print("CompressedVectorReader", "Principal point x is " + pxX);
            Message.print("CompressedVectorReader", "Principal point y is " + pxY);

            // The principal point is passed as a fraction of the image size, e.g. principalPointX
            // 2000 on a 4000-pixel width becomes 0.5.
            PlanarCamera c = new PlanarCamera("" + index, width, height, pxX / width, pxY / height, fl, pw);

            OPoint3D origin = OPoint3D.create();
            applyPose(origin);
            Message.print("CompressedVectorReader", "Photo origin " + origin);

            // The pinhole camera looks down local -Z with +Y up; transforming both and subtracting
            // the origin gives world-space directions for ViewProjection.
            OPoint3D forward = new OPoint3D(0, 0, -1, true);
            applyPose(forward);
            forward._subtract(origin);
            Message.print("CompressedVectorReader", "Forward vector " + forward);

            OPoint3D up = new OPoint3D(0, 1, 0, true);
            applyPose(up);
            up._subtract(origin);
            Message.print("CompressedVectorReader", "Up vector " + up);

            // The returned array is indexed pan, tilt, roll, all in radians.
            double[] pan_tilt_roll = ViewProjection.fromForwardAndUpVectors(forward, up);
            double panInRad = pan_tilt_roll[0];
            double tiltInRad = pan_tilt_roll[1];
            double rollInRad = pan_tilt_roll[2];

            Message.print("CompressedVectorReader", "Pan is " + panInRad);
            Message.print("CompressedVectorReader", "Tilt is " + tiltInRad);
            Message.print("CompressedVectorReader", "Roll is " + rollInRad);

            return new PhotoProjection(c, label, origin, panInRad, tiltInRad, rollInRad);
        } else if (representation.getName().equals("sphericalRepresentation")) {
            Message.print("CompressedVectorReader", "Width is " + width);
            Message.print("CompressedVectorReader", "Height is " + height);

            // Spherical images must be equirectangular with width exactly twice the height, e.g.
            // 8000 by 4000.
            if (width != 2 * height) {
                Message.printWarning("CompressedVectorReader", "No width/height ration of 2");
                return null;
            }

            double pw = Double.parseDouble(representation.requireChild("pixelWidth").getValue() + "");
            double ph = Double.parseDouble(representation.requireChild("pixelHeight").getValue() + "");

            // Angular pixel size times pixel count gives the covered angle: width 8000 with
            // pixelWidth 2π/8000 ≈ 0.000785 rad yields 360 degrees. Each extent must lie within
            // half a degree of the full sphere.
            double extentXInDeg = pw * width * (180.0 / Math.PI);
            double extentYInDeg = ph * height * (180.0 / Math.PI);
            Message.print("CompressedVectorReader", "Extent x is " + extentXInDeg);
            Message.print("CompressedVectorReader", "Extent y is " + extentYInDeg);

            if (Math.abs(360 - extentXInDeg) >= 0.5) {
                Message.printWarning("CompressedVectorReader", "No 360 deg X extent");
                return null;
            }

            if (Math.abs(180 - extentYInDeg) >= 0.5) {
                Message.printWarning("CompressedVectorReader", "No 180 deg Y extent");
                return null;
            }

            //** TODO: FIND CORRECT CAMERA PARAMS **
            double pxX = 0.5;
            double pxY = 0.5;

            // For panoramas the principal point is fixed at the image centre.
            PanoramaCamera c = new PanoramaCamera("" + index, 0, width, height, pxX, pxY);

            OPoint3D origin = OPoint3D.create();
            applyPose(origin);
            Message.print("CompressedVectorReader", "Photo origin " + origin);

            // Unlike the pinhole branch, the panorama's local forward is +Y and its up is +Z.
            OPoint3D forward = new OPoint3D(0, 1, 0, true);
            applyPose(forward);
            forward._subtract(origin);
            Message.print("CompressedVectorReader", "Forward vector " + forward);

            OPoint3D up = new OPoint3D(0, 0, 1, true);
            applyPose(up);
            up._subtract(origin);
            Message.print("CompressedVectorReader", "Up vector " + up);

            double[] pan_tilt_roll = ViewProjection.fromForwardAndUpVectors(forward, up);
            double panInRad = pan_tilt_roll[0];
            double tiltInRad = pan_tilt_roll[1];
            double rollInRad = pan_tilt_roll[2];

            Message.print("CompressedVectorReader", "Pan is " + panInRad);
            Message.print("CompressedVectorReader", "Tilt is " + tiltInRad);
            Message.print("CompressedVectorReader", "Roll is " + rollInRad);

            return new PhotoProjection(c, label, origin, panInRad, tiltInRad, rollInRad);
        } else if (representation.getName().equals("cylindricalRepresentation")) {
            return null;
        } else {
            // Reached for visualReferenceRepresentation, which has no camera model.
            Message.print("CompressedVectorReader", "Image " + index + " is not projected");
            return null;
        }
    }

}
