package com.torvibex.orbitx.uif.mapping;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Manager for all middle layer mapping functionality.
 */
public final class MappingManager {

    /**
     * List with down listeners.
     */
    private ArrayList<IMappingDownListener> downListeners = new ArrayList<IMappingDownListener>();

    /**
     * List with up listeners.
     */
    private ArrayList<IMappingUpListener> upListeners = new ArrayList<IMappingUpListener>();

    /**
     * Does this manager have down listeners?
     *
     * @return true, if a down listener has been added
     */
    public final boolean hasDownListeners() {
        // True as soon as one listener is registered. Duplicates are not filtered out.
        if (downListeners.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Add a down listener to this mapping manager.
     *
     * @param listener to add
     */
    public final void addDownListener(IMappingDownListener listener) {
        Message.print("MappingManager", "Add mapping down listener" + listener);
        // There is no duplicate check. The same listener added twice receives every broadcast
        // twice.
        downListeners.add(listener);
        Message.print("MappingManager", downListeners.size() + " mapping down listeners");
    }

    /**
     * Remove a down listener from this mapping manager.
     *
     * @param listener to remove
     */
    public final void removeDownListener(IMappingDownListener listener) {
        Message.print("MappingManager", "Remove mapping down listener");
        downListeners.remove(listener);
        Message.print("MappingManager", downListeners.size() + " mapping down listeners");
    }

    /**
     * Add an up listener to this mapping manager.
     *
     * @param listener to add
     */
    public final void addUpListener(IMappingUpListener listener) {
        Message.print("MappingManager", "Add mapping up listener" + listener);
        // Up listeners are kept apart from down listeners. Each list gets only its own calls.
        upListeners.add(listener);
        Message.print("MappingManager", upListeners.size() + " mapping up listeners");
    }

    /**
     * Remove an up listener from this mapping manager.
     *
     * @param listener to remove
     */
    public final void removeUpListener(IMappingUpListener listener) {
        Message.print("MappingManager", "Remove mapping up listener");
        upListeners.remove(listener);
        Message.print("MappingManager", upListeners.size() + " mapping up listeners");
    }

    /**
     * Gets and returns the mapping type for the data set item with given data set name.
     *
     * @param toolKit         tool kit associated with the OrbitX component with mapping functionality
     * @param dataSetFileName data set file identifier
     * @return mapping type
     */
    public static String getMappingType(UIFDesktop toolKit, String dataSetFileName) {
        DataSetItem dataSetItem;

        // isMapping returns the mapping type name, or null when the item is not a mapping data
        // set. An unknown file name also yields null.
        if ((dataSetItem = toolKit.getDataSetList().find(dataSetFileName)) != null) {
            return dataSetItem.isMapping();
        }

        return null;
    }

    /**
     * Gets and returns the mapping project file for the run with the given data set.
     *
     * @param toolKit tool kit associated with the OrbitX component with middle layer mapping functionality
     * @param dataSet data set for which the run project file will be get
     * @return run project file
     */
    public static File getMappingProjectFile(UIFDesktop toolKit,
                                             I_DataSet dataSet) {
        // Precondition checking.
        if (dataSet == null) {
            // A null data set yields null before the toolkit is touched.
            return null;
        }

        // Get mapping type.
        String mappingType;
        // Gives null when the data set is not in the toolkit list or is not a mapping data set.
        // Only then is the toolkit's own manager asked for the file.
        if ((mappingType = getMappingType(toolKit, dataSet.getDataSetName())) != null) {
            // Get mapping project file.
            MappingManager mappingManager;
            mappingManager = toolKit.getMappingManager();
            return mappingManager.getProjectFile(mappingType);
        }

        return null;
    }

    /**
     * Checks whether the given directory is opened in OrbitX at the moment.
     *
     * @param toolKit tool kit associated with the OrbitX component with middle layer mapping functionality
     * @param dir     directory to be checked
     * @return is the given directory opened in OrbitX
     */
    public static boolean isMappingRunOpenedInOrbit(UIFDesktop toolKit, File dir) {
        // Precondition checking.
        if (dir == null) {
            return false;
        }

        // Check the directory and return if not exists.
        File omrFile = MoMaNames.getOmrFileInDirectory(dir);
        // A directory with no project file on disk counts as not opened, and no listener is asked.
        if (!omrFile.exists()) {
            return false;
        }

        // Get list of current mapping types.
        DataSetList dsList = toolKit.getDataSetList();
        // Collects each mapping type once, so several data sets sharing a type cause only one
        // project-file lookup.
        ArrayList<String> mappingTypes = new ArrayList<String>();
        for (int i = 0; i < dsList.size(); i++) {

            // Get mapping type for data set item and set to list.
            DataSetItem dataSetItem = dsList.get(i);
            String mappingType = dataSetItem.isMapping();
            if (mappingType != null
                    && !mappingTypes.contains(mappingType)) {
                mappingTypes.add(mappingType);
            }
        }

        // Check list with mapping types.
        for (int i = 0; i < mappingTypes.size(); i++) {
            String mappingType = mappingTypes.get(i);
            File projectFile = toolKit.getMappingManager().getProjectFile(mappingType);
            // The check compares absolute path strings, which are not canonical. A relative and an
            // absolute form of one file match, but a symbolic link or a differently cased path
            // does not.
            if (projectFile != null
                    && projectFile.getAbsolutePath().equals(omrFile.getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determines a list with search-values of the specified model object.
     *
     * @param spatialInformationObject object from list to perform opening in mapping
     * @param modelDefinition          reference model definition
     * @param attributeSetDefinition   attribute set definition that specifies the attribute set of mapping values in
     *                                 the object table
     * @param attributeDefinition      attribute definition that specifies the mapping value in the object table
     * @param attributeSets            attributes to open mapping or null if only model object attributes shall be used
     * @return search-values
     */
    public static String[] getSearchValues(
            SpatialInformationObject spatialInformationObject,
            ModelDefinition modelDefinition,
            AttributeSetDefinition attributeSetDefinition,
            AttributeDefinition attributeDefinition,
            AttributeSet[] attributeSets) {
        Message.print("MappingManager", "Fill in the search list");
        ArrayList<String> searchValues = new ArrayList<String>();

        // Only null switches to the model object's own attribute. An empty array takes the other
        // branch and gives an empty result.
        if (attributeSets == null) {
            // Get search value from model object attribute value.
            Object mappingValue = spatialInformationObject.getAttribute(
                    modelDefinition,
                    attributeSetDefinition.getName(),
                    attributeDefinition.getName());
            Message.print("MappingManager", "The value for opening mapping image is '" + mappingValue + "'");

            // Add value to search result, if the value is not blank.
            if (mappingValue != null) {
                String searchValue = mappingValue.toString();
                // Blank or whitespace-only values are skipped, but the value is stored untrimmed.
                // For example " 12 " is added as " 12 " and "  " is dropped.
                if (searchValue.trim().length() > 0) {
                    Message.print("MappingManager", "Add search value to list");
                    searchValues.add(searchValue);
                }
            }
        } else {
            // Get search value from attribute set value.
            for (int i = 0; i < attributeSets.length; i++) {
                // Get attribute set of result object attribute sets and check with attribute value.
                AttributeSet attributeSet = attributeSets[i];
                // Each attribute set gives at most one value. Equal values from different sets are
                // all kept, in array order.
                Object mappingValue = attributeSet.getObject(
                        spatialInformationObject,
                        attributeSetDefinition,
                        attributeDefinition.getName(),
                        null);
                Message.print("MappingManager", "The value for opening mapping image is '" + mappingValue + "'");

                // Add value to search result, if the value is not blank.
                if (mappingValue != null) {
                    String searchValue = mappingValue.toString();
                    if (searchValue.trim().length() != 0) {
                        Message.print("MappingManager", "Add search value to list");
                        searchValues.add(searchValue);
                    }
                }
            }
        }
        Message.print("MappingManager", "Number of search values : " + searchValues.size());

        // Never returns null. When nothing qualifies, the result is an empty array.
        return searchValues.toArray(new String[0]);
    }

    /**
     * Gets the focus coordinate for the given data set and spatial information object.
     *
     * @param dataSet               data set for which a focus coordinate will be determinate
     * @param spatialInformationObject spatial information object for which a focus coordinate will be determinate
     * @return null or coordinate to center the photo opened
     */
    public static CRSCoordinate getFocusCoordinate(I_DataSet dataSet, SpatialInformationObject spatialInformationObject) {

        // Any exception thrown while reading the description or bounds is logged, and null is
        // returned.
        try {
            CRSCoordinate result = null;

            // Get CRS of data set.
            String crs;
            // A null data set or a missing CRS gives null without looking at the object.
            if (dataSet != null
                    && (crs = dataSet.getDataSetDescription().getCRS()) != null) {

                // Get coordinate to center the photo.
                SpatialObject spatialObject = spatialInformationObject.getSpatialObject();
                if (spatialObject instanceof SpatialPoint) {
                    SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                    // Points, lines and areas all use the center of their bounds. For a line or
                    // area this center may lie off the geometry itself.
                    result = new CRSCoordinate(crs, spatialPoint.getBounds().getCenter3D());
                } else if (spatialObject instanceof SpatialLine) {
                    SpatialLine spatialLine = (SpatialLine) spatialObject;
                    result = new CRSCoordinate(crs, spatialLine.getBounds().getCenter3D());
                } else if (spatialObject instanceof SpatialArea) {
                    SpatialArea spatialArea = (SpatialArea) spatialObject;
                    result = new CRSCoordinate(crs, spatialArea.getBounds().getCenter3D());
                }
            }

            // Null for any spatial type other than point, line or area.
            return result;
        } catch (Exception e) {
            Message.printError("MappingManager", e, "Error while get focus coordinate.");
        }

        return null;
    }

    /**
     * Gets the mapping project file and returns null if the mapping extension is not available.
     *
     * @param mappingType name of the mapping type
     * @return mapping project file
     */
    public final File getProjectFile(String mappingType) {
        // Asks listeners in registration order over an array copy. The first non-null file wins
        // and later listeners are not asked. With no listeners the answer is null.
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            // Get mapping project file and return if not null.
            File projectFile;
            if ((projectFile = listener.getProjectFile(mappingType)) != null) {
                return projectFile;
            }
        }
        return null;
    }

    /**
     * Closes the recorded runs of the given mapping type.
     *
     * @param mappingType name of the mapping type
     */
    public final void closeRunOfCertainMappingType(String mappingType) {
        // Stops at the first listener that reports success. If none succeeds, nothing is reported
        // to the caller.
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            // Close run of certain mapping type and return if successfully.
            if (listener.closeRunOfCertainMappingType(mappingType)) {
                return;
            }
        }
    }

    /**
     * Calls for all listeners to open wizards to open a run.
     */
    public final void showOpenRunWizards() {
        // A broadcast: every listener is called, whatever the others did.
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            listener.showOpenRunWizard();
        }
    }

    /**
     * Opens the primary mapping extension and returns true if the extension could be opened without exceptions.
     *
     * @return true, if the extension could be opened without exceptions
     */
    public final boolean runOpenPrimaryMappingExtension() {
        // The first success ends the loop, so at most one extension is opened. False means no
        // listener succeeded or none is registered.
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            boolean success;

            // If extension was opened successfully, return.
            if (success = listener.runOpenPrimaryMappingExtension()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first non-null focus coordinate. Listeners after that one are not asked to open
     * the photo.
     */
    public final CRSCoordinate openPhotoBySearchValue(String mappingType, String searchValue) {
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            // Open photo with given search-value and return focus coordinate if the photo was opened successfully.
            CRSCoordinate focusCoordinate;
            if ((focusCoordinate = listener.openPhotoBySearchValue(mappingType, searchValue)) != null) {
                return focusCoordinate;
            }
        }
        return null;
    }

    /**
     * A broadcast: every listener gets the same array and coordinate.
     */
    public final void openPhotosBySearchValues(String[] searchValues, CRSCoordinate navCoordinate) {
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            listener.openPhotosBySearchValues(searchValues, navCoordinate);
        }
    }

    /**
     * Every up listener is notified in registration order. Iterating over a copy lets listeners
     * unregister while being notified.
     */
    public final void projectClosed(String mappingType) {
        for (IMappingUpListener listener : upListeners.toArray(new IMappingUpListener[0])) {
            listener.projectClosed(mappingType);
        }
    }

    public final void primaryMappingExtensionChanged(String mappingType) {
        for (IMappingUpListener listener : upListeners.toArray(new IMappingUpListener[0])) {
            listener.primaryMappingExtensionChanged(mappingType);
        }
    }

    /**
     * Gets and returns the theme metadata properties.
     *
     * @param mappingType name of the mapping type
     * @return theme metadata properties
     */
    public final Properties getMetadataProperties(String mappingType) {
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            Properties properties;
            // The first non-null properties win. Later listeners are not asked.
            if ((properties = listener.getMetadataProperties(mappingType)) != null) {
                return properties;
            }
        }
        return null;
    }

    /**
     * Saves the given theme metadata properties.
     *
     * @param mappingType name of the mapping type
     * @param properties metadata properties to be saved
     *
     * @return true, if properties could be saved
     */
    public final boolean saveMetadataProperties(String mappingType, Properties properties) {
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            boolean saveSuccess;
            // The first listener that saves successfully ends the loop, so the properties are
            // saved by one listener only.
            if ((saveSuccess = listener.saveMetadataProperties(mappingType, properties))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gets the time-range depending on the given time values, which was loaded in the time view.
     *
     * @param mappingType name of the mapping type
     * @param dateFormat format of the returned times
     * @return time range
     */
    public final String[] getTimeRange(String mappingType, String dateFormat) {
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            String[] timeRange;
            // The first non-null range wins. With no listeners or no answers the result is null.
            if (null != (timeRange = listener.getTimeRange(mappingType, dateFormat))) {
                return timeRange;
            }
        }
        return null;
    }

    /**
     * Refreshes the given selection parameters (including filter setting, clip box) for point cloud loaders.
     *
     * @param parameters selection parameter to refresh
     */
    public final void refreshPointCloudSelectionParameters(PointCloudSelectionParameters parameters) {
        // A broadcast: every listener refreshes the same parameters object.
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            listener.refreshPointCloudSelectionParameters(parameters);
        }
    }

    /**
     * Gets the clip distance depending on the given view.
     *
     * @param viewer view for which a clip distance will be get
     * @return clip distance
     */
    public final Double getClipDistance(Viewer viewer) {
        for (IMappingDownListener listener : downListeners.toArray(new IMappingDownListener[0])) {
            Double clipDistance;
            // The first non-null distance wins. Null means no listener could give one for this
            // viewer.
            if (null != (clipDistance = listener.getClipDistance(viewer))) {
                return clipDistance;
            }
        }
        return null;
    }
}
