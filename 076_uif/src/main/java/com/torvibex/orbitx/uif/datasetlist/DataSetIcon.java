/*
 * Wraps an image loaded by resource name. It keeps a static cache shared by all instances, so each
 * name is fetched from Resources only once after a successful load. A failed load is not cached,
 * so it is retried on the next construction.
 */
package com.torvibex.orbitx.uif.datasetlist;

import com.torvibex.tool.resource.Resources;

import java.awt.Image;
import java.util.HashMap;

final class DataSetIcon {

    private static HashMap<String,Image> imageCache = new HashMap<String, Image>();

    private String resourceName;
    private Image image;

    DataSetIcon(String resourceName) {

        this.resourceName = resourceName;

        image = imageCache.get(this.resourceName);

        if (image == null) {
            image = Resources.getImage(resourceName);
            if (image != null)
                imageCache.put(this.resourceName, image);
        }
    }	// DataSetIcon

    final Image getImage() {
        return image;
    }

    final int getWidth() {

        // A missing image still reports 10 by 10, so callers can lay out a placeholder space.
        if (image == null)
            return 10;
        else
            return image.getWidth(null);
    }

    final int getHeight() {

        if (image == null)
            return 10;
        else
            return image.getHeight(null);
    }

}
