/*
 * Wraps a list of files as clipboard contents offered only in the Java file list flavor;
 * getTransferData hands back the same list object the constructor received.
 */
package com.torvibex.tool.clipboard;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.util.List;

/**
 * Clipboard contents holding a list of files (the java file list flavor).
 */
public class FileListSelection implements Transferable, ClipboardOwner {

    private List<File> fileList;

    public FileListSelection(List<File> fileList) {
        this.fileList = fileList;
    }

    public DataFlavor[] getTransferDataFlavors() {
        // A new array is returned on each call, so a caller changing it affects no other caller.
        return new DataFlavor[] {DataFlavor.javaFileListFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Support is decided by equality with the standard flavor, so any other flavor, null
        // included, is refused.
        return DataFlavor.javaFileListFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // An unsupported flavor raises UnsupportedFlavorException instead of returning null.
        if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
        return fileList;
    }

    /**
     * Nothing is kept for the clipboard, so losing ownership needs no action.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
    }
}
