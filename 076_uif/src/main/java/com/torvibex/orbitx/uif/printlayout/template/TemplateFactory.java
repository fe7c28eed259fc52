/*
 * Loads, saves and discovers print-layout templates, each a DynamicTemplate stored in its own
 * file. A file dialog or a path leads to readFromFile, which hands off to DynamicTemplate.read,
 * while writing hands off to the template's own write method. Directory scanning expands meta
 * mappings in the directory name, keeps only entries whose lowercased name ends in the template
 * extension, and sorts them. checkDirectory reads each file that scanDirectory found, and the
 * plural variants join these results across directories, skipping any directory that fails. Only
 * readFromFile and writeToFile pass exceptions on; the other methods report problems through
 * Message and return null or a shorter result.
 */
package com.torvibex.orbitx.uif.printlayout.template;

import com.torvibex.orbitx.uif.printmanager.layout.DynamicTemplate;
import com.torvibex.tool.Components;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.FileDialog;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JFrame;

/**
 * Class {@code TemplateFactory} opens templates. A template is a {@link DynamicTemplate}
 * saved in a file with a known file extension.
 */
public final class TemplateFactory {

    /**
     * The file extension for template files
     */
    public static final String TEMPLATE_FILE_EXTENSION = ".opl";

    /**
     * Create a new {@code TemplateFactory}
     */
    private TemplateFactory() {
    }

    /**
     * Open a file dialog to open a template
     * 
     * @param owner parent window
     * @return Template
     */
    public static DynamicTemplate open(JFrame owner) {
        // Any exception from the dialog or from reading is caught and logged, so callers get null
        // both when the user cancels and when reading fails.
        try {
            FileDialog fd = new FileDialog(owner, "Template", FileDialog.LOAD);
            Components.showWindow(fd);

            // A cancelled dialog leaves the directory or file name null, and either null means
            // nothing was chosen.
            String dir = fd.getDirectory();
            if (dir == null) {
                return null;
            }

            String name = fd.getFile();
            if (name == null) {
                return null;
            }

            // Building the path with File joins directory and name with the platform separator.
            File file = new File(dir, name);

            return readFromFile(file.getPath());
        } catch (Exception e) {
            Message.printError("TemplateFactory", e, "Error while opening template");
        }

        return null;
    }

    /**
     * Read template from a file
     * 
     * @param filename file name
     * @return template
     * @throws Exception
     */
    public static DynamicTemplate readFromFile(String filename)
        throws Exception {
        return DynamicTemplate.read(filename);
    }

    /**
     * Write template to a file
     * 
     * @param filename file name
     * @param dynamicTemplate dynamic template
     * @throws Exception
     */
    public static void writeToFile(String filename, DynamicTemplate dynamicTemplate)
        throws Exception {
        dynamicTemplate.write(filename);
    }

    /**
     * Returns the template files of one directory, or null when the directory is missing, is not a
     * directory or cannot be listed; an existing directory with no matching files gives an empty
     * array, not null.
     */
    public static File[] scanDirectory(String directoryName) {
        File dir = new File(Settings.replaceMetaMappings(directoryName));
        if (!dir.exists()) {
            Message.print("TemplateFactory", "Unable to find template directory '" + dir + "'");
            return null;
        }

        if (!dir.isDirectory()) {
            Message.print("TemplateFactory", "Template directory '" + dir + "' is not a directory");
            return null;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            Message.print("TemplateFactory", "Unable to list files in the template directory '" + dir + "'");
            return null;
        }

        Message.print("TemplateFactory", "Checking template files in directory '" + dir + "'");

        ArrayList<File> list = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            try {
                File file = files[i];
                String fileName = file.getName();
                // Lowercasing makes the extension test case-insensitive, so "Invoice.OPL" is kept;
                // entries are not checked for being directories, so a folder named with the
                // extension would pass.
                if (!fileName.toLowerCase().endsWith(TEMPLATE_FILE_EXTENSION)) {
                    continue;
                }

                list.add(file);
            } catch (Exception e) {
                Message.printError("TemplateFactory", e, "Error while adding template file");
            }
        }

        // listFiles gives no guaranteed order, and sorting by File's natural path order makes the
        // result repeatable.
        Collections.sort(list);

        Message.print("TemplateFactory", "Found " + list.size() + " template files");
        return list.toArray(new File[0]);
    }

    /**
     * A file that fails to read is logged and skipped, so the result can be shorter than the
     * scanned file list; null comes back only when the scan itself returned null.
     */
    public static DynamicTemplate[] checkDirectory(String directoryName) {
        File[] files = scanDirectory(directoryName);
        if (files == null) {
            return null;
        }

        ArrayList<DynamicTemplate> list = new ArrayList<DynamicTemplate>();
        for (File file : files) {
            try {
                list.add(DynamicTemplate.read(file.getPath()));
            } catch (Exception e) {
                Message.printError("TemplateFactory", e, "Error while adding template");
            }
        }

        Message.print("TemplateFactory", "Found " + list.size() + " templates");
        return list.toArray(new DynamicTemplate[0]);
    }

    /**
     * Results are joined in the order of directoryNames: each directory's part is sorted, but the
     * whole list is not, and the same file found through two entries appears twice.
     */
    public static File[] scanDirectories(String[] directoryNames) {
        ArrayList<File> list = new ArrayList<File>(10);

        for (int i = 0; i < directoryNames.length; i++) {
            File[] files = scanDirectory(directoryNames[i]);
            if (files == null) {
                continue;
            }

            for (File file : files) {
                list.add(file);
            }
        }

        return list.toArray(new File[0]);
    }

    /**
     * Never returns null; directories that cannot be scanned add nothing, and an empty array means
     * no template could be loaded.
     */
    public static DynamicTemplate[] checkDirectories(String[] directoryNames) {
        ArrayList<DynamicTemplate> list = new ArrayList<DynamicTemplate>(10);

        for (int i = 0; i < directoryNames.length; i++) {
            DynamicTemplate[] templates = checkDirectory(directoryNames[i]);
            if (templates == null) {
                continue;
            }

            for (DynamicTemplate template : templates) {
                list.add(template);
            }
        }

        return list.toArray(new DynamicTemplate[0]);
    }

    /**
     * The system template directory always comes first, and the library directory follows only
     * when its expanded path is a different string.
     */
    public static String[] getDefaultDirectories() {
        ArrayList<String> list = new ArrayList<String>();
      
        list.add(Settings.replaceMetaMappings("<SYSTEMPATH>/templates"));
	
        String libPath = Settings.replaceMetaMappings("<LIBPATH>/templates");
        // If both meta paths expand to the same string, the list holds one entry, so that
        // directory is not scanned twice.
        if (!list.contains(libPath)) {
            list.add(libPath);
        }
        return list.toArray(new String[0]);
    }
}
