/*
 * Peer for an ImagePanel that keeps the script image instance alongside the BufferedImage the
 * panel draws. The constructor and setImage keep the two in sync.
 */
package com.torvibex.script.natives.component;

import com.torvibex.script.model.ObjectInstance;
import com.torvibex.tool.dialog.ImagePanel;

import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Peer object that wraps a ImagePanel
 *
 */
public class SImagePanel extends SPanel{

    private ImagePanel imagePanel;
    private ObjectInstance image;
    public SImagePanel(ObjectInstance image) {
        // The instance's peer must be a BufferedImage, or the cast throws.
        super(new ImagePanel((BufferedImage)image.getPeerObject()));
        imagePanel = (ImagePanel)getComponent();
        this.image = image;
        imagePanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        imagePanel.setAlignmentY(JPanel.LEFT_ALIGNMENT);
    }
    
    public ImagePanel getImagePanel(){
        return imagePanel;
    }

    public ObjectInstance getImage() {
        return image;
    }

    /**
     * Updates both the stored script instance and the displayed image.
     */
    public void setImage(ObjectInstance image) {
        this.image = image;
        imagePanel.setImage((BufferedImage)image.getPeerObject());
    }
    

    
}
