/*
 * Shows an image in a dialog sized to the image panel and centred on the parent frame; all work
 * happens in the constructor, which calls dispose right after setVisible returns.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Components;
import com.torvibex.tool.dialog.ImagePanel;
import com.torvibex.tool.dialog.MessageDialog;

import java.awt.Image;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class ImageDialog
{   public ImageDialog(Image image, String title, JFrame parent)
    {   this(image, title, parent, false);
    }

    public ImageDialog(Image image, String title, JFrame parent,
        boolean resizable)
    {   final JDialog dialog = MessageDialog.createDialog(parent, title, true);
        dialog.setResizable(false);
        dialog.getContentPane().add(new ImagePanel(image));
        dialog.pack();
        // Closing the window only hides it; the dispose call at the end frees it.
        dialog.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        Components.centerOn(parent, dialog);
        if (resizable == false) dialog.setResizable(false);
        dialog.setVisible(true);
        dialog.dispose();
    }
}
