/*
 * Stacks the images named by an array of resource ids vertically in a transparent panel, one
 * ImagePanel per loaded image, in array order.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.dialog.ImagePanel;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.resource.Resources;

import java.awt.Image;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Container to display a list of images
 *
 */

public class SplashImagesPanel extends JPanel {

    public SplashImagesPanel(String[] iconResourceIds) {
        super();
        this.setLayout(new VerticalLayout(0, 0.5f));
        setOpaque(false);
        // Insets are 0 above, 75 on each side and 35 below.
        setBorder(new EmptyBorder(0, 75, 35, 75));
        //Append all the image (from the resource id set)
        for (String resID : iconResourceIds) {
            // Null ids are skipped silently, and so are ids whose image lookup gives null, so the
            // panel can hold fewer images than ids.
            if (resID != null) {
                Image image = Resources.getImage(resID);
                if (image != null) {
                    this.add(new ImagePanel(image));
                }
            }
        }
    }
}
