/*
 * Wraps one AWT image as clipboard contents offered only in the image flavor; getTransferData
 * hands back the same image object.
 */
package com.torvibex.tool.clipboard;

import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Clipboard contents holding one image (the image flavor).
 */
public class ImageSelection implements Transferable, ClipboardOwner {

    private Image image;

    public ImageSelection(Image image) {
        this.image = image;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.imageFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the standard image flavor matches; any other flavor, or null, is refused.
        return DataFlavor.imageFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // An unsupported flavor raises UnsupportedFlavorException instead of returning null.
        if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
        return image;
    }

    /**
     * Nothing is kept for the clipboard, so losing ownership needs no action.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
