package com.torvibex.orbitx.uif.util.ocr;

import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Read/write operations for Orbit Composite Resource files.
 */
public class OCRUtil {

    /**
     * Return true if the filename ends with the OCR extension.
     * @param pathName Path to the open file
     * @return True if the name ends with the extension
     */
    public static boolean canOpen(String pathName) {
        // Only the ".ocr" suffix is checked, and a null path is refused rather than passed on.
        if (pathName == null) {
            return false;
        }
        if (Strings.endsWith(pathName, ".ocr")) {
            return true;
        }
        return false;
    }

    /**
     * Open a predefined OCR file and populate the resourcelist arg with resources from it.
     * @param into Add OCR file resources into this ResourceList
     * @param pathName Path to the open file
     * @return True if the file exists and was read successfully
     * @throws Exception
     */
    public static boolean openOCR(ResourceList into, String pathName) throws Exception {
        File file = new File(pathName);
        // A missing file returns false without throwing; unreadable or malformed XML propagates as
        // an exception instead.
        if (!file.exists()) {
            return false;
        }
        //read resource file to document object
        Document doc = XMLDocuments.readDocument(file.getPath());
        //traverse to the resourcelist node
        Node content = XMLDocuments.getChild(doc, "Content");
        Node rl = XMLDocuments.getChild(content, "ResourceList");
        Node[] resources = XMLDocuments.getChildren(rl, "Resource");
        Node[] filters = XMLDocuments.getChildren(rl, "ResourceFilter");
        //read resources
        for (Node r : resources) {
            String location = XMLDocuments.getChildValue(r, "Location", null);
            // Each Location is appended to the canonical folder of the OCR file, so stored
            // locations are read as relative to that folder.
            Resource res = new Resource(file.getParentFile().getCanonicalPath() + File.separator + location);
            into.add(res);
        }
        for (Node f : filters) {
            String filter = XMLDocuments.getChildValue(f, "FileNameFilter", null);
            boolean sub = Numbers.getBoolean(XMLDocuments.getChildValue(f, "SubFolders", null), false);
            // The FileNameFilter is joined to the same folder and expanded by Files.listFiles,
            // going into subfolders only when SubFolders says so. These matches are added after
            // all explicit Resource entries.
            String[] fileNames = Files.listFiles(file.getParentFile().getCanonicalPath() + File.separator + filter, sub);
            for (String path : fileNames) {
                Resource res = new Resource(path);
                into.add(res);
            }
        }
        // The count includes any resources that were already in the list before this call.
        Message.printDebug("OCRUtil", "Opened OCR file with " + into.count() + " resources.");
        return true;
    }

    /**
     * Write data from the resourcelist arg to a predefined OCR file.
     * @param parent Save dialogs are child windows of this Component
     * @param from Write OCR file from this ResourceList object
     * @return True if the file was written, false if the user cancelled the file selection
     * @throws Exception
     */
    public static boolean saveAsOCR(Component parent, ResourceList from) throws Exception {
        //ask for file name(s) for saving
        String fileName = null;
        String parentname = "Save OCR";
        // The first pass shows no error because fileName is still null. Every later pass means the
        // previous choice failed areAllRelative, so the user sees why and is asked again.
        do {
            if (fileName != null) {
                MessageDialog.showErrorDialog(
                        parent,
                        Settings.getLanguage("torvibex.exportocr.error.relative",
                                "Sorry, but the file you selected cannot be used for the current workspace.\nAll resources must reside in the same folder (or subfolders) of the OCR file you specify."),
                        Settings.getLanguage("torvibex.exportocr.error.relative.title", parentname));
            }
            fileName = FileSelection.selectWriteFile(
                    "file.ocr",
                    parent,
                    null,
                    new String[]{"ocr"},
                    "Orbit Composite Resource");
            // Cancelling returns false and writes nothing.
            if (fileName == null) {
                return false;
            }
        } while (!areAllRelative(fileName, from));
        //write resource file from document object
        Document doc = XMLDocuments.newDocument();
        Element content = XMLDocuments.appendElement(doc, "Content", null);
        Element rlE = XMLDocuments.appendElement(content, "ResourceList", null);
        //write resourcelist
        for (int i = from.count() - 1; i >= 0; i--) {
            Resource res = from.get(i);
            String location = Files.makeRelative(res.getDataSetName(), fileName);
            // Entries that cannot be expressed relative to the chosen file are left out.
            if (location != null) {
                Element resE = XMLDocuments.appendElement(rlE, "Resource", null);
                XMLDocuments.appendElement(resE, "Location", location);
                // The format is compared case-insensitively, and a shapefile entry is tied to the
                // named shape driver class.
                if (res.getFormat().toLowerCase().equals("shp")) {
                    String driver = "com.torvibex.orbitx.driver.shape.ShapeDriver";
                    Message.printDebug("OCRUtil", "Forcing newest shape driver.");
                    XMLDocuments.appendElement(resE, "ResourceDriver", driver);
                }
            }
        }
        XMLDocuments.writeDocument(doc, fileName, true);
        Message.printDebug("OCRUtil", "Saved OCR file with " + from.count() + " resources.");
        return true;
    }

    /**
     * Check that every resource can be stored relative to the given OCR file.
     */
    private static boolean areAllRelative(String fileName, ResourceList resources) {
        // An empty list counts as all relative.
        for (int i = 0; i < resources.count(); i++) {
            if (Files.makeRelative(resources.get(i).getDataSetName(), fileName) == null) {
                return false;
            }
        }
        return true;
    }
}
