/*
 * Mutable settings object for a closest-photo search: which photo kinds to return, minimum counts
 * and distances, distance steps, sorting algorithm, filters, and where the search is centred. The
 * factories createForRenderMode and createForView fill it from a render mode name and the
 * workspace's configured sorting and search-centre choices. createForView adds an oblique
 * direction filter taken from the viewer. applyOverrides can then replace the search centre and
 * algorithm from properties. copy duplicates the fields, with arrays and objects shared by
 * reference.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.TimePeriod;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.util.Properties;

public class FindClosestPhotoParameters {
    
    public FindClosestPhotoParameters() {
        // Field initialisers run first, so every new instance starts with the focus search centre.
        this.searchCenter = FindClosestPhotoParameters.SEARCH_CENTER_FOCUS;
    }
    
    public CRSCoordinate viewPosition = null;
    
    public boolean returnSphericals = false; // If true also return image data of spherical photos
    public boolean returnPlanars = false; // If true also return image data of planar photos

    public int minPhotos = 0; // Minimum number of photos to return
    public int minDistance2D = 0; // Do not return any photo that is closer than x meter
    public int relevantPhotosMax = 10; // If we have to return many photos, on which subset do you want statistics
    // 2D optimization
    public int[] searchDistances2D = FindClosestPhotoParameters.SearchDistancesStreetlevel; // Immediately return any photos that are within the range of the array cells
    public int findCloserPhotoAlgorithm = FIND_CLOSER_PHOTO_SPATIAL_DISTANCE; // 1=Screen pixel distance, 3=CRS space distance

    public String directionFilter = null;
    
    public String tagFilter = null; // Find photos that have this tag
    public TimePeriod timeFilter = null; // Time filter
    
    public String searchCenter; // SEARCH_CENTER_FOCUS, SEARCH_CENTER_FOCUS_AND_VIEW, SEARCH_CENTER_VIEW

    public boolean requireFocusVisible = false; // Also panorama requires focus to be in view
    public boolean isStreetlevel = false; // Is this query for streetlevel (with heading and yaw)?

    public boolean tagFilterApplyOnResourceGroupChildren = false;
    public boolean timeFilterApplyOnResourceGroupChildren = false;

    public static String SEARCH_CENTER_FOCUS = "focus";
    public static String SEARCH_CENTER_FOCUS_AND_VIEW = "focus_and_view";
    public static String SEARCH_CENTER_VIEW = "view";

    public static final int[] SearchDistancesStreetlevel = new int[]{3,9,27,81,243,729}; // Use if a photo is closer than X, we can return it immediately
    public static final int[] SearchDistancesAerial = new int[]{25,50,100,200,400,800,1600,3200,6400,12800}; // Use if a photo is closer than X, we can return it immediately
    public static int FIND_CLOSER_PHOTO_PIXEL_DISTANCE = 1;
    public static int FIND_CLOSER_PHOTO_SPATIAL_DISTANCE = 3;

    /**
     * Shallow copy: viewPosition, timeFilter and the searchDistances2D array are the same objects
     * in both instances. Changing an element of the array through one instance is visible through
     * the other.
     */
    public FindClosestPhotoParameters copy() {
        FindClosestPhotoParameters copy = new FindClosestPhotoParameters();
        copy.viewPosition = this.viewPosition;
        copy.returnSphericals = this.returnSphericals;
        copy.returnPlanars = this.returnPlanars;
        copy.minPhotos = this.minPhotos;
        copy.minDistance2D = this.minDistance2D;
        copy.relevantPhotosMax = this.relevantPhotosMax;
        copy.searchDistances2D = this.searchDistances2D;
        copy.findCloserPhotoAlgorithm = this.findCloserPhotoAlgorithm;
        copy.directionFilter = this.directionFilter;
        copy.tagFilter = this.tagFilter;
        copy.timeFilter = this.timeFilter;
        copy.requireFocusVisible = this.requireFocusVisible;
        copy.isStreetlevel = this.isStreetlevel;
        copy.tagFilterApplyOnResourceGroupChildren = this.tagFilterApplyOnResourceGroupChildren;
        copy.timeFilterApplyOnResourceGroupChildren = this.timeFilterApplyOnResourceGroupChildren;
        copy.searchCenter = this.searchCenter;
        return copy;
    }
    
    @Override
    public String toString() {
        // viewPosition, searchCenter and the two resource-group flags are not included in this
        // text.
        StringBuilder s = new StringBuilder();
        s.append("FindClosestPhotoParameters[");
        s.append("returnSphericals="+this.returnSphericals+",");
        s.append("returnPlanars="+this.returnPlanars+",");
        s.append("minPhotos="+this.minPhotos+",");
        s.append("minDistance2D="+this.minDistance2D+",");
        s.append("relevantPhotosMax="+this.relevantPhotosMax+",");
        s.append("searchDistances2D="+this.searchDistances2D+",");
        s.append("findCloserPhotoAlgorithm="+this.findCloserPhotoAlgorithm+",");
        s.append("directionFilter="+this.directionFilter+",");
        s.append("tagFilter="+this.tagFilter+",");
        s.append("timeFilter="+this.timeFilter+",");
        s.append("requireFocusVisible="+this.requireFocusVisible+",");
        s.append("isStreetlevel="+this.isStreetlevel);
        s.append("]");
        return s.toString();
    }

    /**
     * Only the searchCenter and findCloserPhotoAlgorithm keys are read; absent keys leave the
     * current values. A non-numeric algorithm value falls back to the current algorithm, which is
     * passed as the fallback.
     */
    public void applyOverrides(Properties properties) {
        if (properties != null) {
            if (properties.getProperty("searchCenter", null) != null) {
                this.searchCenter = properties.getProperty("searchCenter");
            }
            if (properties.getProperty("findCloserPhotoAlgorithm", null) != null) {
                this.findCloserPhotoAlgorithm = Numbers.getInteger(properties.getProperty("findCloserPhotoAlgorithm"), this.findCloserPhotoAlgorithm);
            }
        }
    }

    /**
     * Unrecognised modes keep the constructor defaults, except that the search centre still comes
     * from the workspace. As an example, "photo_uav" gives focus required, planars only, minPhotos
     * 3, the UAV sorting method and the aerial distance steps. The street-level flag is then set
     * only if RenderModes classifies the mode as street-level.
     */
    public static FindClosestPhotoParameters createForRenderMode(M3DWorkspace workspace, String renderMode) {
        FindClosestPhotoParameters parameters = new FindClosestPhotoParameters();

        if (Strings.equals(renderMode, "photo_streetlevel") || Strings.equals(renderMode, "photo_uav") || Strings.equals(renderMode, "photo_oblique")) {
            parameters.requireFocusVisible = true;
            parameters.returnSphericals = false;
            parameters.returnPlanars = true;

            if (Strings.equals(renderMode, "photo_uav")) {
                parameters.minPhotos = 3;
                parameters.findCloserPhotoAlgorithm = workspace.getPlanarUAVSortingMethod();
            }
            if (Strings.equals(renderMode, "photo_oblique")) {
                parameters.findCloserPhotoAlgorithm = workspace.getPlanarObliqueSortingMethod();
            }
        }

        if (Strings.equals(renderMode, "photo_spherical")) {
            parameters.requireFocusVisible = false;
            parameters.returnSphericals = true;
            parameters.returnPlanars = false;
        }

        if (Strings.equals(renderMode, "photo_uav") || Strings.equals(renderMode, "photo_oblique")) {
            parameters.searchDistances2D = FindClosestPhotoParameters.SearchDistancesAerial;
        }

        // This runs for spherical mode as well, so spherical searches also use the planar
        // street-level sorting method from the workspace.
        if (Strings.equals(renderMode, "photo_streetlevel") || Strings.equals(renderMode, "photo_spherical")) {
            parameters.searchDistances2D = FindClosestPhotoParameters.SearchDistancesStreetlevel;
            parameters.findCloserPhotoAlgorithm = workspace.getPlanarStreetlevelSortingMethod();
        }

        if (RenderModes.isStreetlevelPhotoMode(renderMode)) {
            parameters.isStreetlevel = true;
        }
        // Oblique mode is the only mode that keeps the constructor's focus search centre instead
        // of the workspace's mode.
        if (!Strings.equals(renderMode, "photo_oblique")) {
            String mode = workspace.getSearchCenterMode();
            parameters.searchCenter = mode;
        }
        return parameters;
    }

    public static FindClosestPhotoParameters createForView(M3DWorkspace workspace, MapViewer mapViewer) {
        // The render mode is read from the viewer before its null check, so the factory relies on
        // mapViewer being present.
        FindClosestPhotoParameters parameters = FindClosestPhotoParameters.createForRenderMode(workspace, mapViewer.getRenderMode());
        if (mapViewer != null && Strings.equals(mapViewer.getRenderMode(), "photo_oblique")) {
            // For oblique add the direction filter
            parameters.directionFilter = (String)mapViewer.getProperty("ObliqueDirection");
        }
        return parameters;
    }

}
