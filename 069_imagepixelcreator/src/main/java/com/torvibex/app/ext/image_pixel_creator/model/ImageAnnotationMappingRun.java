/*
 * Records for one project file whether it has spherical ("Panorama") and planar ("Planar") image
 * data sets, and keeps that project's list of image annotation items. The constructor checks both
 * data sets once and keeps only the file name, not the Project. Later calls find the live Project
 * again through the panorama viewer that has this file open. getImageAnnotationItems replaces the
 * list from AnnotationManager, while refreshImageAnnotationItems updates it in place. When an
 * application is given, both then queue the project's opened photos for a pixel overlay reload.
 */
package com.torvibex.app.ext.image_pixel_creator.model;

import com.torvibex.app.ext.panorama.PanoramaExtensionUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.panorama.util.annotation.AnnotationManager;
import com.torvibex.app.ext.panorama.util.annotation.model.ImageAnnotationItem;
import com.torvibex.app.ext.panorama.util.detection.ImagePixelUtils;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Image annotation mapping object.
 */
public class ImageAnnotationMappingRun {

    private String projectFileName;
    /**
     * True only when the data set exists and holds at least one object; any exception while
     * reading resets both flags to false.
     */
    private boolean sphericals;
    private boolean planars;
    private ArrayList<ImageAnnotationItem> imageAnnotationItems;

    public ImageAnnotationMappingRun(Project project) {
        //------------------------------------------------------------
        this.projectFileName = project.getProjectFileName();
        //------------------------------------------------------------
        //GET DATA
        try {
            I_DataSet dataSetSphericals = project.getDataSet("Panorama");
            // A missing data set and an empty one are both treated as absent.
            if (dataSetSphericals == null || dataSetSphericals.getObjectCount() == 0) {
                sphericals = false;
            } else {
                sphericals = true;
            }
            I_DataSet dataSetPlanars = project.getDataSet("Planar");
            if (dataSetPlanars == null || dataSetPlanars.getObjectCount() == 0) {
                planars = false;
            } else {
                planars = true;
            }
        } catch (Exception exc) {
            sphericals = false;
            planars = false;
        }
        //---------------------------------------
        imageAnnotationItems = new ArrayList<ImageAnnotationItem>();
    }

    public String getMappingRunFileName() {
        return projectFileName;
    }

    /**
     * Get the mapping run directory.
     *
     * @return The mapping run directory.
     */
    public File getMappingRunDirectory() {
        // Parent directory of the project file, e.g. "runs/a/p.prj" gives "runs/a"; null when the
        // name has no parent part.
        return new File(projectFileName).getParentFile();
    }

    public Project getMappingRun(
            Application application) {
        // Looked up again on each call; null when no viewer has this project file open.
        IPanoramaViewer panoramaViewer = PanoramaExtensionUtils.getPanoramaViewerWithProjectFileName(application, projectFileName);
        if (panoramaViewer == null) {
            return null;
        } else {
            return panoramaViewer.getProject();
        }
    }

    /**
     * Return if the options should be shown in the panel.
     *
     * @return {@code true} if the run has both or neither sphericals and planars.
     */
    public boolean showOptions() {
        // True when both flags are equal. For example, sphericals true and planars false gives
        // false, because only one image kind exists.
        if (sphericals == planars) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasSphericals() {
        return sphericals;
    }

    public boolean hasPlanars() {
        return planars;
    }

    public void getImageAnnotationItems(boolean showAll, Application application, ProgressMonitor progressMonitor) {
        Message.print("ImageAnnotationMappingRun", "START GETTING IMAGE ANNOTATION ITEMS");
        //Clear all
        imageAnnotationItems.clear();
        //--------------------------------------------------------
        Project project = getMappingRun(application);
        // Stores a new list object here, so a reference taken earlier from
        // getImageAnnotationItems() keeps the old list, which was cleared above.
        imageAnnotationItems = AnnotationManager.getImageAnnotationItems(project, showAll, progressMonitor);
        //--------------------------------------------------------
        if (application != null) {
            //Also reload the pixel overlay for all opened image annotation items
            ArrayList<String> photoFileNames = PanoramaExtensionUtils.getOpenedPhotoFileNamesWithProject(application, project);
            //Add to reload pixel objects
            ImagePixelUtils.addListReloadPixelObjects(photoFileNames);
        }
        Message.print("ImageAnnotationMappingRun", "GETTING IMAGE ANNOTATION ITEMS DONE");
    }

    public void refreshImageAnnotationItems(Application application, boolean withPixelOptions, boolean onlyCurrentImage, ProgressMonitor progressMonitor) {
        // Works on the current list in place; the project is looked up again only for the overlay
        // reload.
        AnnotationManager.refreshImageAnnotationItems(withPixelOptions, onlyCurrentImage, imageAnnotationItems, progressMonitor);
        if (application != null) {
            //Also reload the pixel overlay for all opened image annotation items
            ArrayList<String> photoFileNames = PanoramaExtensionUtils.getOpenedPhotoFileNamesWithProject(application, getMappingRun(application));
            //Add to reload pixel objects
            ImagePixelUtils.addListReloadPixelObjects(photoFileNames);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach this run.
     */
    public ArrayList<ImageAnnotationItem> getImageAnnotationItems() {
        return imageAnnotationItems;
    }

    public void addImageAnnotationItems(ArrayList<ImageAnnotationItem> imageAnnotationItemsIn) {
        // A null input clears the list instead of storing null, so the field stays non-null.
        // Otherwise the caller's list is adopted as it is.
        if (imageAnnotationItemsIn == null) {
            imageAnnotationItems.clear();
        } else {
            imageAnnotationItems = imageAnnotationItemsIn;
        }
    }

}
