package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunGroupObject;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.mapping.metadata.CalculatedInfo;
import com.torvibex.app.ext.mapping.metadata.InfoObject;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.uif.util.tags.TagsManager;
import com.torvibex.tool.Numbers;

import java.awt.Color;
import java.util.ArrayList;

/**
 * One row of the run-group table. Each figure is kept twice: a display string (shown and searched)
 * and a numeric value (returned by the table model).
 */
public final class MappingRunGroupData {

    //The catalog type
    private String catalogType;
    //The Project
    private ProjectDeclaration projectDeclaration;

    private Color color;
    private String title;
    private String oldestRun;
    private String newestRun;
    private String trajectory;
    private Double trajectoryLength;
    private String sphericals;
    private Integer sphericalsCount;
    private String planars;
    private Integer planarsCount;
    private String pointCloud;
    private Long pointCloudCount;
    private String totalSize;
    private Long totalSizeBytes;

    //The content object of the group
    private ContentMappingRunGroupObject contentObject;
    //If true, no availability is returned
    private boolean hideAvailable;

    //Creates a new Element for the table
    public MappingRunGroupData(String catalogType, ProjectDeclaration projectDeclaration, boolean hideAvailable) {
        // Every display string starts as " - " and every number as zero, so a group with no
        // content still shows placeholders and search has no null fields to lowercase.
        this.catalogType = catalogType;
        this.projectDeclaration = projectDeclaration;
        this.color = CatalogUtil.DEFAULT_COLOR;
        this.title = "Group of Runs";
        this.oldestRun = " - ";
        this.newestRun = " - ";
        this.trajectory = " - ";
        this.trajectoryLength = 0D;
        this.sphericals = " - ";
        this.sphericalsCount = 0;
        this.planars = " - ";
        this.planarsCount = 0;
        this.pointCloud = " - ";
        this.pointCloudCount = 0L;
        this.totalSize = " - ";
        this.totalSizeBytes = 0L;
        this.contentObject = null;
        this.hideAvailable = hideAvailable;
    }

    /**
     * Returns the catalog type of the {@link MappingRunGroupData}
     *
     * @return the CatalogType
     */
    public final String getCatalogType() {
        return catalogType;
    }

    /**
     * Returns the Name of the Project associated with this group
     *
     * @return The Group Name
     */
    public final String getName() {
        // Needs a non-null project declaration, as does getProjectFile.
        return projectDeclaration.getName();
    }

    /**
     * Returns the {@link ProjectDeclaration} of this group
     *
     * @return the project declaration
     */
    public final ProjectDeclaration getProjectDeclaration() {
        return projectDeclaration;
    }

    /**
     * Returns the {@link ProjectDeclaration project file} of the
     * {@link ProjectDeclaration}
     *
     * @return the project file
     */
    public final String getProjectFile() {
        return projectDeclaration.getProjectFile();
    }

    /**
     * Returns true if the given project file is the project file of this group
     *
     * @param projectFile the project file to compare
     * @return true if it is the same project file
     */
    public final boolean sameProjectFile(String projectFile) {
        // The argument must not be null. The comparison is exact and case-sensitive, and a null
        // own project file gives false.
        return projectFile.equals(getProjectFile());
    }

    /**
     * Sets the {@link #color} of the {@link MappingRunGroupData}
     *
     * @param color the color to set
     */
    public final void setColor(Color color) {
        this.color = color;
    }

    /**
     * Returns the {@link #color} of the {@link MappingRunGroupData}
     *
     * @return the color
     */
    public final Color getColor() {
        return color;
    }

    /**
     * Returns tha {@link CRSSpatialBounds} of the
     * {@link ContentMappingRunGroupObject}
     *
     * @param dstCRS The destination CRS
     * @return the bounds envelope
     */
    public final CRSSpatialBounds getBoundsEnvelope(String dstCRS) {
        // Without content there are no bounds at all, as opposed to empty bounds.
        if (contentObject == null) {
            return null;
        }
        //We calculate the envelope of all mapping runs
        SpatialBounds completeBound = new SpatialBounds();
        //We get all runs
        ContentMappingRunObject[] mappingRuns = getContentMappingRunObjects();
        ContentMappingRunObject mappingRun;
        CRSSpatialBounds boundsJTS;
        for (int i = 0; i < mappingRuns.length; i++) {
            mappingRun = mappingRuns[i];
            // Runs without an envelope are skipped. Each envelope is transformed into dstCRS
            // before it is merged, so the union is built in one CRS. If no run has bounds, the
            // result wraps a freshly constructed SpatialBounds.
            if ((boundsJTS = mappingRun.getBoundsEnvelope()) != null) {
                completeBound.add(boundsJTS.transformTo(dstCRS).getBounds());
            }
        }
        return new CRSSpatialBounds(dstCRS, completeBound);
    }

    /**
     * Sets the {@link #title} of the {@link MappingRunGroupData}
     *
     * @param title the title to set
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the {@link #title} of the {@link MappingRunGroupData}
     *
     * @return the title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Ask if the {@link ContentMappingRunGroupObject} has a {@link ContentMappingRunObject}
     *
     * @return true if the group has at least one {@link ContentMappingRunObject}
     */
    public final boolean hasRuns() {
        if (contentObject == null) {
            return false;
        }
        // An empty run array counts as no runs, the same as having no content.
        if (contentObject.getContentMappingRunObjects().length > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the number of {@link ContentMappingRunObject} of the
     * {@link ContentMappingRunGroupObject}
     *
     * @return The number of runs
     */
    public final String getNumberOfRuns() {
        // Text form for the renderer. getNumber_Of_Runs gives the same count as an Integer for the
        // table model.
        if (contentObject == null) {
            return "0";
        }
        return "" + contentObject.getContentMappingRunObjects().length;
    }

    /**
     * Returns the number of {@link ContentMappingRunObject} of the
     * {@link ContentMappingRunGroupObject}
     *
     * @return The number of runs
     */
    public final Integer getNumber_Of_Runs() {
        if (contentObject == null) {
            return 0;
        }
        return contentObject.getContentMappingRunObjects().length;
    }

    /**
     * Sets the {@link #oldestRun} of the {@link MappingRunGroupData}
     *
     * @param oldestRun the oldest run to set
     */
    public final void setOldestRun(String oldestRun) {
        this.oldestRun = oldestRun;
    }

    /**
     * Returns the {@link #oldestRun} of the {@link MappingRunGroupData}
     *
     * @return the oldest run
     */
    public final String getOldestRun() {
        return oldestRun;
    }

    /**
     * Sets the {@link #newestRun} of the {@link MappingRunGroupData}
     *
     * @param newestRun the newest run to set
     */
    public final void setNewestRun(String newestRun) {
        this.newestRun = newestRun;
    }

    /**
     * Returns the {@link #newestRun} of the {@link MappingRunGroupData}
     *
     * @return the newest run
     */
    public final String getNewestRun() {
        return newestRun;
    }

    /**
     * Returns the {@link #trajectory} of the {@link MappingRunGroupData}
     *
     * @return the trajectory
     */
    public final String getTrajectory() {
        return trajectory;
    }

    /**
     * Returns the {@link #trajectoryLength} of the {@link MappingRunGroupData}
     *
     * @return the trajectory length
     */
    public final Double getTrajectory_Length() {
        return trajectoryLength;
    }

    /**
     * Returns the {@link #sphericals} of the {@link MappingRunGroupData}
     *
     * @return the sphericals
     */
    public final String getSphericals() {
        return sphericals;
    }

    /**
     * Returns the {@link #sphericalsCount} of the {@link MappingRunGroupData}
     *
     * @return the sphericals count
     */
    public final Integer getSphericals_Count() {
        return sphericalsCount;
    }

    /**
     * Returns the {@link #planars} of the {@link MappingRunGroupData}
     *
     * @return the planars
     */
    public final String getPlanars() {
        return planars;
    }

    /**
     * Returns the {@link #planarsCount} of the {@link MappingRunGroupData}
     *
     * @return the planars count
     */
    public final Integer getPlanars_Count() {
        return planarsCount;
    }

    /**
     * Returns the {@link #pointCloud} of the {@link MappingRunGroupData}
     *
     * @return the pointCloud
     */
    public final String getPointCloud() {
        return pointCloud;
    }

    /**
     * Returns the {@link #pointCloudCount} of the {@link MappingRunGroupData}
     *
     * @return the pointCloud count
     */
    public final Long getPointCloud_Count() {
        return pointCloudCount;
    }

    /**
     * Returns the {@link #totalSize} of the {@link MappingRunGroupData}
     *
     * @return the totalSize
     */
    public final String getTotalSize() {
        return totalSize;
    }

    /**
     * Returns the {@link #totalSizeBytes} of the {@link MappingRunGroupData}
     *
     * @return the total size in bytes
     */
    public final Long getTotal_Size() {
        return totalSizeBytes;
    }

    /**
     * Sets the {@link #contentObject} of the {@link MappingRunGroupData}
     *
     * @param contentObject the contentObject to set
     */
    public final void setContentObject(ContentMappingRunGroupObject contentObject) {
        // Replaces the content and recomputes every total from its runs. Runs without an info
        // object add nothing.
        this.contentObject = contentObject;
        ContentMappingRunObject[] runObjects;
        if ((runObjects = getContentMappingRunObjects()) != null) {
            //Now Calculates the other
            double trajectoryValue = 0D;
            int sphericals = 0;
            int planars = 0;
            long pointcloud = 0L;
            long totalSize = 0L;
            ContentMappingRunObject run;
            InfoObject infoObject;
            for (int i = 0; i < runObjects.length; i++) {
                run = runObjects[i];
                //We get the Info Object of the Run
                if ((infoObject = run.getInfoObject()) != null) {
                    trajectoryValue += Numbers.getDouble(infoObject.getTrajectoryLength(), 0D);
                    sphericals += Numbers.getInteger(infoObject.getSphericalImagesCount(), 0);
                    planars += Numbers.getInteger(infoObject.getPlanarImagesCount(), 0);
                    pointcloud += Numbers.getLong(infoObject.getPointcloudCount(), 0L);
                    totalSize += Numbers.getLong(infoObject.getTotalSize(), 0L);
                }
            }
            //Let's prepare the Trajectory
            if (trajectoryValue == 0D) {
                this.trajectory = " - ";
            } else {
                this.trajectory = CalculatedInfo.getLabelTrajectoryLength("" + trajectoryValue);
                this.trajectoryLength = trajectoryValue;
            }
            //Let's prepare the Sphericals
            this.sphericals = "" + sphericals;
            this.sphericalsCount = sphericals;
            //Let's prepare the Planars
            this.planars = "" + planars;
            this.planarsCount = planars;
            //Let's prepare the Point Cloud
            if (pointcloud == 0L) {
                this.pointCloud = " - ";
            } else {
                this.pointCloud = CalculatedInfo.getLabelPointcloud("" + pointcloud);
                this.pointCloudCount = pointcloud;
            }
            //Let's prepare the Total size
            if (totalSize == 0L) {
                this.totalSize = " - ";
            } else {
                this.totalSize = CalculatedInfo.convertToStringRepresentation("" + totalSize);
                this.totalSizeBytes = totalSize;
            }
        }
    }

    /**
     * Returns the {@link #contentObject} of the {@link MappingRunGroupData}
     *
     * @return the contentObject
     */
    public final ContentMappingRunGroupObject getContentObject() {
        return contentObject;
    }

    /**
     * Returns the availability of the {@link MappingRunGroupData} as text
     *
     * @return the available, null if hidden
     */
    public final String getAvailable() {
        // null means hidden; the renderer draws the gray icon for it. With no content this returns
        // "false", which shows as not available.
        if (hideAvailable) {
            return null;
        }
        if (contentObject == null) {
            return "" + false;
        }
        return "" + contentObject.isAvailable();
    }

    /**
     * Returns true if the {@link #contentObject} is available
     *
     * @return true if available
     */
    public final boolean isAvailable() {
        if (contentObject == null) {
            return false;
        }
        return contentObject.isAvailable();
    }

    /**
     * Returns if is archive or not
     *
     * @return true if is archive
     */
    public final boolean isArchive() {
        if (contentObject == null) {
            return false;
        }
        return contentObject.isArchive();
    }

    /**
     * Search the text in this Group of Runs. We search in all attributes and we
     * search also in the tags of all runs
     *
     * @param text The text to find
     * @return true if found
     */
    public final boolean search(String text) {
        // A null or blank query matches every group. Other queries are lowercased but not trimmed,
        // so surrounding spaces must match too.
        if (text == null || text.trim().length() == 0) {
            return true;
        }
        String textLow = text.toLowerCase();
        //First of all, we search in the title
        if (this.title.toLowerCase().contains(textLow)) {
            return true;
        }
        //Let's search in Runs
        if (oldestRun.toLowerCase().contains(textLow)) {
            return true;
        }
        if (newestRun.toLowerCase().contains(textLow)) {
            return true;
        }
        //Let's search in trajectory
        if (trajectory.toLowerCase().contains(textLow)) {
            return true;
        }
        //Let's search in Sphericals
        if (sphericals.toLowerCase().contains(textLow)) {
            return true;
        }
        //Let's search in planars
        if (planars.toLowerCase().contains(textLow)) {
            return true;
        }
        //Let's search in pointCloud
        if (pointCloud.toLowerCase().contains(textLow)) {
            return true;
        }
        //Let's search in totalSize
        if (totalSize.toLowerCase().contains(textLow)) {
            return true;
        }
        //We search the text in all tags of all Runs
        boolean found = false;
        //We get the Objects
        if (contentObject != null) {
            //We get all the mapping runs of this group
            ContentMappingRunObject[] runObjects = getContentMappingRunObjects();
            ContentMappingRunObject run;
            InfoObject infoObject;
            for (int i = 0; i < runObjects.length; i++) {
                run = runObjects[i];
                // Stops checking tags once one run matches. The tags receive the already
                // lowercased text.
                if (!found && (infoObject = run.getInfoObject()) != null) {
                    //We search in the tags of the run
                    found = TagsManager.searchTags(infoObject.getTags(), textLow);
                }
            }
        }
        //We return the search
        if (found) {
            return true;
        }
        return false;
    }

    /**
     * Returns the run names of the group
     *
     * @return the list of runs. Is a empty array if none
     */
    public final ArrayList<String> getRunNames() {
        // Returns a new list on every call, empty when there is no content.
        ArrayList<String> runNames = new ArrayList<>();
        //We get the contentObject
        if (contentObject == null) {
            return runNames;
        }
        //Let's add the names of the runs
        ContentMappingRunObject[] runObjects = getContentMappingRunObjects();
        for (int i = 0; i < runObjects.length; i++) {
            runNames.add(runObjects[i].getName());
        }
        //We return the list of names 
        return runNames;
    }

    /**
     * Returns all {@link ContentMappingRunObject} of this
     * {@link MappingRunGroupData}
     *
     * @return the runs, null if there is no content object
     */
    public final ContentMappingRunObject[] getContentMappingRunObjects() {
        // Callers that loop over the result check contentObject first, because this returns null
        // without it.
        if (contentObject == null) {
            return null;
        }
        return contentObject.getContentMappingRunObjects();
    }
}
