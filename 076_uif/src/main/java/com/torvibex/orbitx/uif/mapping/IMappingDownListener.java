package com.torvibex.orbitx.uif.mapping;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.uif.viewer.Viewer;

import java.io.File;
import java.util.Properties;

/**
 * UIF listener for mapping down interaction with loaded functional extensions.
 */
public interface IMappingDownListener {

    /**
     * Gets the mapping project file and returns null if the mapping extension is not available.
     *
     * @param mappingType name of the mapping type
     * @return mapping project file
     */
    File getProjectFile(String mappingType);

    /**
     * Closes the recorded runs of the given mapping type.
     *
     * @param mappingType name of the mapping type
     * @return true, if the runs have been closed
     */
    boolean closeRunOfCertainMappingType(String mappingType);

    /**
     * Shows a wizard to open a run.
     */
    void showOpenRunWizard();

    /**
     * Opens a photo with the given search-value and returns the focus coordinate of the found photo.
     *
     * @param mappingType name of the mapping type
     * @param searchValue value the photo is searched by
     * @return coordinate for focus on image
     */
    CRSCoordinate openPhotoBySearchValue(String mappingType, String searchValue);

    /**
     * Opens a set of photos with the given search-values and focuses with navigator at the specified point
     * for all photo geo-objects.
     *
     * @param searchValues values to open the photos in mapping
     * @param navCoordinate coordinate to focus in each opened photo
     */
    void openPhotosBySearchValues(String[] searchValues, CRSCoordinate navCoordinate);

    /**
     * Opens the primary mapping extension and returns true if the extension could be opened without exceptions.
     *
     * @return true, if the extension could be opened without exceptions
     */
    boolean runOpenPrimaryMappingExtension();

    /**
     * Gets and returns the theme metadata properties.
     *
     * @param mappingType name of the mapping type
     * @return theme metadata properties
     */
    Properties getMetadataProperties(String mappingType);

    /**
     * Saves the given theme metadata properties.
     *
     * @param mappingType name of the mapping type
     * @param properties metadata properties to be saved
     *
     * @return true, if properties could be saved
     */
    boolean saveMetadataProperties(String mappingType, Properties properties);

    /**
     * Gets the time-range depending on the given time values, which was loaded in the time view.
     *
     * @param mappingType name of the mapping type
     * @param dateFormat format of the returned times
     * @return time range
     */
    String[] getTimeRange(String mappingType, String dateFormat);

    /**
     * Refreshes the given selection parameters (including filter setting, clip box) for point cloud loaders.
     *
     * @param parameters selection parameter to refresh
     */
    void refreshPointCloudSelectionParameters(PointCloudSelectionParameters parameters);

    /**
     * Gets the clip distance depending on the given view.
     *
     * @param viewer view for which a clip distance will be get
     * @return clip distance
     */
    Double getClipDistance(Viewer viewer);
}
