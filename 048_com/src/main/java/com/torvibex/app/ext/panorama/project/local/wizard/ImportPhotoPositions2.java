/*
 * Sets the three file names of a photo positions import from the layout of a camera directory and
 * runs both passes of ImportPhotoPositions on them. For a directory 'panorama1' the source is the
 * import locations CSV in its import folder, the processed file temp_photo_positions.csv sits in
 * that same folder, and the target is locations.ovt in the camera directory itself.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Properties;

/**
 * Imports the photo positions of a camera directory of a run (layout of version 2 and later): the
 * file import/import_locations.csv becomes the photo data set locations.ovt of the directory.
 */
public final class ImportPhotoPositions2 {

    /** Name of the processed photo positions file in the import folder */
    private static final String PROCESSED_FILENAME = "temp_photo_positions.csv";
    /** Name of the photo data set of a camera directory */
    private static final String LOCATIONS_FILENAME = "locations.ovt";

    /* Just static methods */
    private ImportPhotoPositions2() {
    }

    /**
     * Import the photo positions of a camera directory.
     *
     * @param directoryName Name of the camera directory in the run directory (such as "panorama1").
     * @param run           The run.
     * @param properties    More properties of the import (see {@link ImportPhotoPositions}); the
     *                      file names are set here.
     * @param status        Receives the problems of the import.
     * @param monitor       Progress monitor.
     * @return The number of photos imported.
     */
    public static long importPhotos(String directoryName, Project run, Properties properties, StatusList status, ProgressMonitor monitor) throws Exception {
        File directory = new File(run.getProjectDirectory(), directoryName);
        File importDirectory = new File(directory, MoMaNames.DIRECTORY_IMPORT);
        Properties importProperties = new Properties();
        // The caller's properties are copied, so the file names set next leave them unchanged and
        // override any file name keys they hold.
        importProperties.putAll(properties);
        importProperties.setProperty(ImportPhotoPositions.KEY_SOURCE_FILE, new File(importDirectory, MoMaNames.IMPORT_LOCATIONS_CSV_FILENAME).getPath());
        importProperties.setProperty(ImportPhotoPositions.KEY_PROCESSED_FILE, new File(importDirectory, PROCESSED_FILENAME).getPath());
        importProperties.setProperty(ImportPhotoPositions.KEY_TARGET_FILE, new File(directory, LOCATIONS_FILENAME).getPath());
        Message.print("ImportPhotoPositions2", "Importing the photo positions of '" + directory.getPath() + "'");
        ImportPhotoPositions importer = new ImportPhotoPositions(importProperties, monitor, status);
        // processFile runs first and its count only sizes the conversion progress; when it fails
        // with 0, convertFile still runs on whatever processed file exists.
        long count = importer.convertFile(importer.processFile());
        // Reached after every import that doesn't throw, also when nothing was imported.
        run.getType().resetResources();
        return count;
    }
}
