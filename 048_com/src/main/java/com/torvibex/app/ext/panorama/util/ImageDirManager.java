package com.torvibex.app.ext.panorama.util;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Utility functions for working with the image sub-folders (where the original
 * and processed images are stored).
 */
public final class ImageDirManager {

    //**************************************************************************
    //** Static methods
    //**************************************************************************

    /**
     * Returns a data-set that represents the photos of the given project. If
     * the project contains both panoramic and planar photos, only the data-set
     * of panoramic photos will be returned.
     */
    public static I_DataSet getPhotoDataSet(Project project) throws Exception {
        if (project==null) {
            return null;
        }
        // Panoramic photos take precedence; the planar data set is only used when no "Panorama"
        // data set exists. A null project yields null instead of an exception.
        I_DataSet ds=project.getPhotoDataSet("Panorama");
        if (ds!=null) {
            return ds;
        }
        ds=project.getPhotoDataSet("Planar");
        if (ds!=null) {
            return ds;
        }
        return null;
    }

    /**
     * Returns the count of installed original and processed images under the
     * given image-sub-folder, as an array of two values (original, processed).
     * An optional string specifies the name of the image-dir to be included
     * (use null for all).
     */
    public static Long[] getImageCounts(File imageSubFolder, String extFilter,
            String limitImageDir) {
        long countOriginal=0;
        long countProcessed=0;
        // Every entry of the image sub-folder is tested, so plain files and non-image directories
        // are passed over.
        File[] subFolders=imageSubFolder.listFiles();
        for (int i = 0; subFolders!=null && i<subFolders.length; i++) {
            File imageDir=subFolders[i];
            if (MappingUtil.isImageDirectory(imageDir)) {
                // The name filter is an exact, case-sensitive match on the image directory name. A
                // null filter counts every image directory.
                if (limitImageDir==null ||
                        limitImageDir.equals(imageDir.getName())) {
                    File folder;
                    folder=new File(imageDir, "original");
                    // Linked directories are resolved before the existence test, so a link to
                    // another folder counts the files at its target.
                    folder=MappingUtil.checkLinkDirectory(folder, false);
                    if (folder.exists()) {
                        // The extension filter is appended to "*", so it should carry its own dot.
                        // For example, ".jpg" gives the pattern "*.jpg".
                        countOriginal+=Files.listFiles(folder, "*"+extFilter, true).length;
                    }
                    folder=new File(imageDir, "processed");
                    folder=MappingUtil.checkLinkDirectory(folder, false);
                    if (folder.exists()) {
                        // Processed files are matched by the project's processed extension, not by
                        // extFilter.
                        countProcessed+=Files.listFiles(folder, "*"+Project.getProcessedPhotoFileExtension(), true).length;
                    }
                }
            }
        }
        // Index 0 holds the original count and index 1 the processed count. Both are 0 when
        // nothing matches.
        return new Long[] {countOriginal,countProcessed};
    }

    /**
     * Returns the list of installed image-type directories under the given
     * image-subdirectory.
     */
    public static ArrayList<File> getImageTypeDirectories(File imageSubdir) {
        ArrayList<File> dirs=new ArrayList<File>();
        try {
            File[] subdirs=imageSubdir.listFiles();
            for (int i=0; i<subdirs.length; i++) {
                File imageDir=subdirs[i];
                if (MappingUtil.isImageDirectory(imageDir)) {
                    dirs.add(imageDir);
                }
            }
        } catch (Exception e) {
            // Errors are logged, not thrown. The caller gets the directories collected before the
            // failure, possibly an empty list, and never null.
            Message.printError("ImageDirManager", e, "Error while get " +
                    "directories of the image-type");
        }
        return dirs;
    }

    /**
     * Returns the existing "original" and "processed" sub-directories of all
     * image directories below the given directory.
     */
    private static ArrayList<File> listImageSubDirectories(File imageSubdir) {
        ArrayList<File> dirs=new ArrayList<File>();
        try {
            File[] subdirs=imageSubdir.listFiles();
            for (int i=0; i<subdirs.length; i++) {
                File imageDir=subdirs[i];
                if (MappingUtil.isImageDirectory(imageDir)) {
                    // Add the sub-folders that exist
                    File subFolder;
                    // Unlike getImageCounts, links are not resolved here. Only the plain existence
                    // of each sub-folder is checked, which keeps the "Fast" variant cheap.
                    subFolder=new File(imageDir, "original");
                    if (subFolder.exists()) {
                        dirs.add(subFolder);
                    }
                    subFolder=new File(imageDir, "processed");
                    if (subFolder.exists()) {
                        dirs.add(subFolder);
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("ImageDirManager", e, "Error while get " +
                    "sub-directories of the images");
        }
        return dirs;
    }

    /**
     * Returns the "original" and "processed" sub-folders of the images in the
     * project directory, without resolving linked directories.
     */
    public static File[] getImageSubDirectoriesFast(Project project) {
        ArrayList<File> dirs=new ArrayList<File>();
        try {
            if (project!=null) {
                File projFolder=project.getProjectDirectory();
                // Without a project the result is an empty array, never null.
                dirs=ImageDirManager.listImageSubDirectories(
                        projFolder);
            }
        } catch (Exception e) {
            Message.printError("ImageDirManager", e, "Error while get " +
                    "sub-directories of the images");
        }
        return dirs.toArray(new File[0]);
    }

    /**
     * Returns the list of image files below the given directory, filtering
     * only for the "original" files.
     */
    private static String[] listOriginalImageFiles(Project project,
            File imageSubdir) {
        try {
            // Every failure path returns null, not an empty array, so callers must test for null
            // before using the result.
            if (project==null) {
                return null;
            }
            if (!MappingUtil.isImageDirectory(imageSubdir)) {
                return null;
            }

            File child;
            child=new File(imageSubdir, "original");
            // Links are resolved, so an "original" folder that points elsewhere is listed at its
            // target.
            child=MappingUtil.checkLinkDirectory(child, false);
            if (!child.exists()) {
                return null;
            }

            // Only files with the project's photo extension are listed.
            String ext=project.getPhotoFileExtension();
            return Files.listFiles(child, "*"+ext, true);
        } catch (Exception e) {
            Message.printError("ImageDirManager", e, "Error while get image " +
                    "files in original directory");
            return null;
        }
    }

    /**
     * Returns the first image file in the "original" sub-folder of the given
     * image dir. Returns null if no image is found.
     */
    public static File getFirstImageFileInOriginalDirectory(Project project,
            File imageSubdir) {
        String[] files=null;
        files=listOriginalImageFiles(project, imageSubdir);
        if (files!=null && files.length>0) {
            // "First" is whatever order Files.listFiles returns; nothing is sorted here.
            return new File(files[0]);
        }
        return null;
    }

    /**
     * Finds an image in the "original" sub-folder of the given image-sub-dir.
     * If the given name is found, the image file is returned, otherwise null
     * is returned.
     */
    public static File findImageFileInOriginalDirectory(Project project,
            File imageSubdir, String imgName) {
        if (imgName==null) {
            return null;
        }
        String[] files=null;
        File file;
        files=listOriginalImageFiles(project, imageSubdir);
        if (files!=null) {
            for (int i=0; i<files.length; i++) {
                file=new File(files[i]);
                // Only the file name is compared, exactly and case-sensitively. If the same name
                // occurs in several nested folders, the first one listed is returned.
                if (file.getName().equals(imgName)) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * Returns the list of image-names present in the "original" folder of the
     * given sub-dir. The duplicates are removed.
     */
    public static ArrayList<String> getImageNamesInOriginalDirectory(
            Project project, File imageSubdir) {
        ArrayList<String> imageNames=new ArrayList<String>();
        String[] files=null;
        files=listOriginalImageFiles(project, imageSubdir);
        if (files!=null) {
            for (int i=0; i<files.length; i++) {
                File file=new File(files[i]);
                String name=file.getName();
                // Names from different nested folders can repeat. The linear contains check keeps
                // the first occurrence in listing order, at quadratic cost for large folders.
                if (!imageNames.contains(name)) {
                    imageNames.add(name);
                }
            }
        }
        return imageNames;
    }

    /**
     * Returns the list of all sub-folders in the given image sub-directory.
     */
    public static File[] getSubFoldersInImageSubdirectory(File imageSubDir) {
        ArrayList<File> dirs=new ArrayList<File>();
        try {
            // A null directory gives an empty array. Errors are logged and return the folders
            // collected so far.
            if (imageSubDir!=null) {
                String pmaps[]=Files.listDirectories(imageSubDir, true);
                for (int i=0; i<pmaps.length; i++) {
                    dirs.add(new File(pmaps[i]));
                }
            }
        } catch (Exception e) {
            Message.printError("ImageDirManager", e, "Error while get " +
                    "sub-folders of the images");
        }
        return dirs.toArray(new File[0]);
    }
}
