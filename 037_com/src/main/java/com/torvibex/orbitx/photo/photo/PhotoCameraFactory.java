/*
 * Builds a PhotoCamera from one attribute row by reading its camera type attribute and passing the
 * row to the panorama, planar or fisheye creator. When both project dimensions are zero, the width
 * and height stored in the row replace them, if both are present and positive. Fisheye creation
 * gets neither the size nor the tiling flag.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbitx.photo.project.PhotoAttributes;

import java.awt.Dimension;

/**
 * Creates PhotoCamera objects from object attributes.
 */
public class PhotoCameraFactory {

    /**
     * Creates a PhotoCamera from the object attributes.
     */
    public static PhotoCamera createFromObjectAttributes(
            AttributeDefinition[] attributeDefinition,
            Object[] objectValues,
            int projectWidth, int projectHeight,
            boolean allowPlanarTiling
    ) {
        // Without a given size, fall back to the image size of the attributes
        Dimension imageSize = projectWidth != 0 || projectHeight != 0 ? null
                : PhotoCamera.getImageSize(attributeDefinition, objectValues);
        // getImageSize returns null when either attribute is missing or not positive, so zeros
        // pass through and, for panoramas, select the fixed 2000x1000 sphere or 1000x1000 cube
        // face size.
        if (imageSize != null) {
            projectWidth = imageSize.width;
            projectHeight = imageSize.height;
        }
        String type =
                (String) objectValues[PhotoAttributes.indexOf(
                        attributeDefinition,
                        PhotoAttributes.CAMERA_TYPE
                )];
        // Matching ignores case, so "panorama" also selects PanoramaCamera.
        if (type.equalsIgnoreCase(PanoramaCamera.TYPE)) {
            return PanoramaCamera.createFromObjectAttributes(
                    attributeDefinition,
                    objectValues,
                    projectWidth, projectHeight
            );
        } else if (type.equalsIgnoreCase("Planar")) {
            return PlanarCamera.createFromObjectAttributes(
                    attributeDefinition,
                    objectValues,
                    projectWidth, projectHeight,
                    allowPlanarTiling
            );
        } else if (type.equalsIgnoreCase("Fisheye")) {
            return FisheyeCamera.createFromObjectAttributes(
                    attributeDefinition,
                    objectValues
            );
        } else {
            // Any other type name stops creation with an unchecked exception quoting the value.
            throw new RuntimeException("PhotoCameraFactory : The photo camera type '"
                    + type + "' is unknown");
        }
    }
}
