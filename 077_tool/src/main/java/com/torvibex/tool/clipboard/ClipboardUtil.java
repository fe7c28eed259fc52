package com.torvibex.tool.clipboard;

import com.torvibex.tool.message.Message;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.util.List;

/**
 * Static methods to deal with the clipboard functionality. These methods are
 * useful to allow cut/copy/paste actions for images, text, file lists...
 */
public class ClipboardUtil {
    //.........................................................................
    //....TEXT.................................................................
    //.........................................................................
    /**
     * Get plain-text data on the clipboard.
     */
    public static String getStringData()
    {
        // Unlike getString, the flavor is not checked first, so a clipboard without text throws
        // inside getData and is logged as an error before null is returned. Any other failure also
        // yields null.
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Object data = clipboard.getData(DataFlavor.stringFlavor);
            // A value that is not a String yields null instead of a ClassCastException.
            if ( (data == null) || !(data instanceof String)) {
                return null;
            }
            return (String)data;
        } catch (Exception e) {
            Message.printError("ClipboardUtil",e,"Error get string data.");
            return null;
        }
    }

    /**
     * Get a string from the clipboard.
     */
    public static String getString()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Checking the flavor first lets a clipboard without text return null without logging. The
        // contents are fetched again below and may have changed in between; a failure there is
        // logged and gives null.
        if (!clipboard.getContents(null).isDataFlavorSupported(DataFlavor.stringFlavor)) {
            return null;
        }
        try {
            return (String)clipboard.getContents(null).getTransferData(DataFlavor.stringFlavor);
        }
        catch (Exception e) {
            Message.printError("ClipboardUtil",e,"Error accessing clipboard.");
            return null;
        }
    }
    /**
     * Set a string in the clipboard.
     */
    public static void setString(String s)
    {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            // The selection is both contents and owner; StringSelection does nothing when it loses
            // ownership, so no one is told when the text is replaced.
            StringSelection ss = new StringSelection(s);
            clipboard.setContents(ss,ss);
        } catch (Exception e) {
            Message.printError("ClipboardUtil", e, "Error while set string");
        }
    }
    //.........................................................................
    //....IMAGES...............................................................
    //.........................................................................
    /**
     * Get an image from the clipboard. If no image is found, then null is
     * returned.
     */
    public static Image getImage()
    {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        // Same quiet check as getString; only a failed read after it is logged.
        if (!clipboard.getContents(null).isDataFlavorSupported(DataFlavor.imageFlavor)) {
            return null;
        }
        try {
            return (Image) clipboard.getContents(null).getTransferData(DataFlavor.imageFlavor);
        } catch (Exception e) {
            Message.printError("ClipboardUtil",e,"Error accessing clipboard.");
            return null;
        }
    }
    /**
     * Set an image in the clipboard.
     */
    public static void setImage(Image image) {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            ImageSelection imageSelection = new ImageSelection(image);
            clipboard.setContents (imageSelection,imageSelection);
        } catch (Exception e) {
            Message.printError("ClipboardUtil", e, "Error while set image");
        }
    }
    //.........................................................................
    //....FILES................................................................
    //.........................................................................
    /**
     * Get a list of files from the clipboard. If no file are found, then null
     * is returned.
     */
    public static List<File> getFileList() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        try{
            // There is no flavor check, so a clipboard without a file list is logged as an error
            // and returns null. The cast to List<File> is unchecked.
            return (List<File>)clipboard.getContents(null).getTransferData(DataFlavor.javaFileListFlavor);
        } catch (Exception e) {
            Message.printError("ClipboardUtil",e,"Error accessing clipboard.");
            return null;
        }
    }
    /**
     * Set a list of files in the clipboard.
     */
    public static void setFileList(List<File> fileList) {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            FileListSelection fileListSelection = new FileListSelection(fileList);
            clipboard.setContents(fileListSelection,fileListSelection);
        } catch (Exception e) {
            Message.printError("ClipboardUtil", e, "Error while file list");
        }
    }
}
