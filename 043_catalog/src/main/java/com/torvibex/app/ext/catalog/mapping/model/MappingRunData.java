/*
 * Holds the figures of one mapping run for the catalog run table, computed from the run's content
 * object. A row starts with every figure cleared. setContentObject clears them again, then fills
 * date and status from the access log, lengths, counts and sizes from the info, image and relevant
 * metadata objects, and the web status from the cloud object. Figures that are absent or zero keep
 * the not-available text and a zero value. Getters with an underscore in their names return the
 * numeric twins. The declaration, catalog type and colour stay as set whatever content comes or
 * goes.
 */
package com.torvibex.app.ext.catalog.mapping.model;

import com.torvibex.app.ext.catalog.component.CatalogUtil;
import com.torvibex.app.ext.catalog.mapping.server.ContentMappingRunObject;
import com.torvibex.app.ext.consolidation.consolidation.ConsolidationCheck;
import com.torvibex.app.ext.mapping.logging.AccessLog;
import com.torvibex.app.ext.mapping.logging.ConsolidatedLogObject;
import com.torvibex.app.ext.mapping.logging.ExportLogObject;
import com.torvibex.app.ext.mapping.logging.ImportLogObject;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.logging.ProcessedLogObject;
import com.torvibex.app.ext.mapping.logging.UploadLogObject;
import com.torvibex.app.ext.mapping.metadata.CalculatedInfo;
import com.torvibex.app.ext.mapping.metadata.CloudObject;
import com.torvibex.app.ext.mapping.metadata.ImageObject;
import com.torvibex.app.ext.mapping.metadata.InfoObject;
import com.torvibex.app.ext.mapping.metadata.MetaDataStatussen;
import com.torvibex.app.ext.mapping.metadata.RelevantObject;
import com.torvibex.app.ext.mapping.util.StatusUtil;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbitx.uif.catalog.manager.CloudUploadUtil;
import com.torvibex.orbitx.uif.cloud_upload.manager.UploadResource;
import com.torvibex.orbitx.uif.util.tags.TagsManager;
import com.torvibex.tool.Numbers;

import java.awt.Color;

/**
 * One row of the run table (the sibling of MappingRunGroupData). Each figure is kept twice: a
 * display string (shown and searched) and a numeric value (returned by the table model).
 */
public final class MappingRunData {

    private String catalogType;
    private ProjectDeclaration projectDeclaration;

    /**
     * Starts as CatalogUtil.DEFAULT_COLOR and changes only through setColor; clearing the figures
     * leaves it as it is.
     */
    private Color color;
    private String date;
    /**
     * The status key computed from the log; null until a content object is set, which getStatus
     * shows as CatalogUtil.NOT_AVAILABLE.
     */
    private String status;
    private String trajectory;
    /**
     * Each numeric twin is 0 whenever its display string is CatalogUtil.NOT_AVAILABLE.
     */
    private Double trajectoryLength;
    private String sphericalsCount;
    private Integer sphericalsPositions;
    private String sphericalsPercentage;
    private Double sphericalsPercentageValue;
    private String planarsCount;
    private Integer planarsPositions;
    private String planarsPercentage;
    private Double planarsPercentageValue;
    private String pointCloud;
    private Long pointCloudCount;
    private String dtm;
    private String ortho;
    private String mesh;
    private String totalSize;
    private Long totalSizeBytes;
    private String relevantSize;
    private Long relevantSizeBytes;
    /**
     * Level and message joined by an underscore, such as "1_" followed by MESSAGE_1; null only
     * while no content object is set.
     */
    private String webStatus;
    private boolean canBeUpload;
    /**
     * Set only when the consolidation check says the run can be consolidated; null otherwise.
     */
    private String canBeConsolidateMessage;

    //The content object of the run
    private ContentMappingRunObject contentObject;
    //If true, no availability is returned
    private boolean hideAvailable;

    public MappingRunData(String catalogType, ProjectDeclaration projectDeclaration, boolean hideAvailable) {
        this.catalogType = catalogType;
        this.projectDeclaration = projectDeclaration;
        this.color = CatalogUtil.DEFAULT_COLOR;
        this.hideAvailable = hideAvailable;
        this.contentObject = null;
        // A new row shows every figure as not available until setContentObject is called.
        clearFigures();
    }

    /**
     * Called before each recompute so that no figure from an earlier content object survives a
     * replacement.
     */
    private void clearFigures() {
        this.date = CatalogUtil.NOT_AVAILABLE;
        this.status = null;
        this.trajectory = CatalogUtil.NOT_AVAILABLE;
        this.trajectoryLength = 0D;
        this.sphericalsCount = CatalogUtil.NOT_AVAILABLE;
        this.sphericalsPositions = 0;
        this.sphericalsPercentage = CatalogUtil.NOT_AVAILABLE;
        this.sphericalsPercentageValue = 0D;
        this.planarsCount = CatalogUtil.NOT_AVAILABLE;
        this.planarsPositions = 0;
        this.planarsPercentage = CatalogUtil.NOT_AVAILABLE;
        this.planarsPercentageValue = 0D;
        this.pointCloud = CatalogUtil.NOT_AVAILABLE;
        this.pointCloudCount = 0L;
        this.dtm = CatalogUtil.NOT_AVAILABLE;
        this.ortho = CatalogUtil.NOT_AVAILABLE;
        this.mesh = CatalogUtil.NOT_AVAILABLE;
        this.totalSize = CatalogUtil.NOT_AVAILABLE;
        this.totalSizeBytes = 0L;
        this.relevantSize = CatalogUtil.NOT_AVAILABLE;
        this.relevantSizeBytes = 0L;
        this.webStatus = null;
        this.canBeUpload = false;
        this.canBeConsolidateMessage = null;
    }

    public final String getCatalogType() {
        return catalogType;
    }

    public final ProjectDeclaration getProjectDeclaration() {
        return projectDeclaration;
    }

    public final String getDeclarationName() {
        return projectDeclaration.getName();
    }

    /** @return The run name shown in the table (the declaration name) */
    public final String getName() {
        return projectDeclaration.getName();
    }

    public final String getProjectFile() {
        return projectDeclaration.getProjectFile();
    }

    /** The argument must not be null; the comparison is exact */
    public final boolean sameProjectFile(String projectFile) {
        return projectFile.equals(getProjectFile());
    }

    public final void setColor(Color color) {
        this.color = color;
    }

    public final Color getColor() {
        return color;
    }

    /**
     * Replaces the content and recomputes every figure from its metadata and access log. The
     * consolidation check (may be null) decides the "to be consolidated" and "in process" states.
     */
    public final void setContentObject(ContentMappingRunObject contentObject, ConsolidationCheck consolidationCheck) {
        this.contentObject = contentObject;
        // Clearing comes before the null check, so passing null empties the row as well.
        clearFigures();
        if (contentObject == null) {
            return;
        }
        LogObject logObject = contentObject.getLogObject();
        status = CatalogUtil.getMetaDataStatus(logObject, consolidationCheck);
        // A null check, or one that denies consolidation, leaves the message null.
        if (consolidationCheck != null && consolidationCheck.canBeConsolidated()) {
            canBeConsolidateMessage = consolidationCheck.getMessage();
        }
        ImportLogObject importLogObject = StatusUtil.getImportLogObject(logObject);
        if (importLogObject != null && importLogObject.getInfo() != null) {
            try {
                // The import entry's date is formatted with DATE_FORMAT; if that throws, the
                // entry's raw date-time text is shown instead.
                date = CatalogUtil.DATE_FORMAT.format(AccessLog.getDate(importLogObject.getInfo()));
            } catch (Exception e) {
                date = AccessLog.getDateTime(importLogObject.getInfo());
            }
        }
        InfoObject infoObject = contentObject.getInfoObject();
        if (infoObject != null) {
            // A value of 0, whether stored or the default from Numbers, leaves the trajectory not
            // available; the point count and total size below follow the same rule.
            double length = Numbers.getDouble(infoObject.getTrajectoryLength(), 0D);
            if (length != 0D) {
                // The label is built from the number's Java text, so a whole length such as 12
                // reaches it as "12.0".
                trajectory = CalculatedInfo.getLabelTrajectoryLength("" + length);
                trajectoryLength = length;
            }
            long points = Numbers.getLong(infoObject.getPointcloudCount(), 0L);
            if (points != 0L) {
                pointCloud = CalculatedInfo.getLabelPointcloud("" + points);
                pointCloudCount = points;
            }
            long size = Numbers.getLong(infoObject.getTotalSize(), 0L);
            if (size != 0L) {
                totalSize = CalculatedInfo.convertToStringRepresentation("" + size);
                totalSizeBytes = size;
            }
            // Whatever the info object returns replaces the not-available text, without any check.
            dtm = infoObject.getDtmAvailable2();
            ortho = infoObject.getOrthoAvailable2();
            mesh = infoObject.getMeshAvailable2();
        }
        ImageObject imageObject = contentObject.getImageObject();
        if (imageObject != null) {
            // The directory count comes from the info object (0 without one), while the photo
            // positions and found-on-disk counts come from the image object.
            int directories = (infoObject == null) ? 0 : infoObject.sizeSphericals();
            int positions = Numbers.getInteger(imageObject.getSphericalImagesPhotoPositions(), 0);
            int original = Numbers.getInteger(imageObject.getSphericalImagesOriginalPhotoPositionsFoundOnDisk(), 0);
            int processed = Numbers.getInteger(imageObject.getSphericalImagesProcessedPhotoPositionsFoundOnDisk(), 0);
            // Only a positive position count fills the spherical figures, which also keeps
            // percentage from dividing by zero.
            if (positions > 0) {
                sphericalsPositions = positions;
                // Four parts joined by " / ": directories, photo positions, original files on disk
                // and processed files on disk.
                sphericalsCount = directories + " / " + positions + " / " + imageObject.getSphericalImagesOriginalFilesOnDisk() + " / " + imageObject.getSphericalImagesProcessedFilesOnDisk();
                // The numeric value is the processed share, so sorting follows processing, while
                // the text shows the original share first; e.g. 3 of 4 found originally and 2 of 4
                // processed gives "75.0% / 50.0%".
                sphericalsPercentageValue = percentage(processed, positions);
                sphericalsPercentage = format(percentage(original, positions)) + " / " + format(sphericalsPercentageValue);
            }
            // The planar figures repeat the spherical steps with the planar counts.
            directories = (infoObject == null) ? 0 : infoObject.sizePlanars();
            positions = Numbers.getInteger(imageObject.getPlanarImagesPhotoPositions(), 0);
            original = Numbers.getInteger(imageObject.getPlanarImagesOriginalPhotoPositionsFoundOnDisk(), 0);
            processed = Numbers.getInteger(imageObject.getPlanarImagesProcessedPhotoPositionsFoundOnDisk(), 0);
            if (positions > 0) {
                planarsPositions = positions;
                planarsCount = directories + " / " + positions + " / " + imageObject.getPlanarImagesOriginalFilesOnDisk() + " / " + imageObject.getPlanarImagesProcessedFilesOnDisk();
                planarsPercentageValue = percentage(processed, positions);
                planarsPercentage = format(percentage(original, positions)) + " / " + format(planarsPercentageValue);
            }
        }
        RelevantObject relevantObject = contentObject.getRelevantObject();
        if (relevantObject != null) {
            // The relevant volume size follows the same zero rule as the total size.
            long size = Numbers.getLong(relevantObject.getVolumeSize(), 0L);
            if (size != 0L) {
                relevantSize = CalculatedInfo.convertToStringRepresentation("" + size);
                relevantSizeBytes = size;
            }
        }
        // web status is "<level>_<message>" as for the resources: 0 = cannot be uploaded, 1 =
        // ready, 2 = data control note
        CloudObject cloudObject = contentObject.getCloudObject();
        // A missing cloud object and a missing upload flag both give level 0 with MESSAGE_0.
        String upload = (cloudObject == null) ? null : cloudObject.getCanBeUpload();
        if (upload == null) {
            webStatus = "0_" + CloudUploadUtil.MESSAGE_0;
        } else if (!upload.equals("true")) {
            String reason = cloudObject.getCheckReason();
            webStatus = "0_" + ((reason == null || reason.trim().length() == 0) ? CloudUploadUtil.MESSAGE_2 : reason);
        } else {
            canBeUpload = true;
            String dataControl = cloudObject.getDataControl();
            // An uploadable run gets level 1 with MESSAGE_1, or level 2 with the data control text
            // when that text is not blank.
            webStatus = (dataControl == null || dataControl.trim().length() == 0) ? "1_" + CloudUploadUtil.MESSAGE_1 : "2_" + dataControl;
        }
    }

    /**
     * Share in percent rounded to one decimal, with a positive total required: 2 of 3 gives
     * Math.round(666.67) = 667, then 66.7.
     */
    private static double percentage(int count, int total) {
        return Math.round(count * 1000.0 / total) / 10.0;
    }

    /**
     * Appends the sign to Java's own double text, so 50 becomes "50.0%" and 12.5 becomes "12.5%".
     */
    private static String format(double percentage) {
        return percentage + "%";
    }

    public final ContentMappingRunObject getContentObject() {
        return contentObject;
    }

    /**
     * Null without content; the StatusUtil getters below then receive that null as well.
     */
    public final LogObject getLogObject() {
        return (contentObject == null) ? null : contentObject.getLogObject();
    }

    public final ImportLogObject getImportLogObject() {
        return StatusUtil.getImportLogObject(getLogObject());
    }

    public final ProcessedLogObject[] getProcessedLogObjects() {
        return StatusUtil.getProcessedLogObjects(getLogObject());
    }

    public final ConsolidatedLogObject[] getConsolidatedLogObjects() {
        return StatusUtil.getConsolidatedLogObjects(getLogObject());
    }

    public final ExportLogObject[] getExportLogObjects() {
        return StatusUtil.getExportLogObjects(getLogObject());
    }

    /**
     * @return The value of the run's metadata entry type, or data when the run has none
     */
    public final String getMetaData(String type, String data) {
        // A content object with no value for the type and a row without content both give the
        // fallback.
        String value = (contentObject == null) ? null : contentObject.getMetaData(type);
        return (value == null) ? data : value;
    }

    public final CRSSpatialBounds getBoundsEnvelope() {
        return (contentObject == null) ? null : contentObject.getBoundsEnvelope();
    }

    public final CRSSpatialObject getAreaEnvelope() {
        return (contentObject == null) ? null : contentObject.getAreaEnvelope();
    }

    /** @return The status text (MetaDataStatussen), " - " without status */
    public final String getStatus() {
        return (status == null) ? CatalogUtil.NOT_AVAILABLE : CatalogUtil.getStatus(status);
    }

    /** @return The colour of the status, or null */
    public final Color getColorStatus() {
        return MetaDataStatussen.getColorStatus(status);
    }

    /**
     * @return The state of the run as the colour word of its status ("red" in process, "orange"
     * to be consolidated, "grey" processed, "green" consolidated or exported, "yellow", "blue"),
     * "" without status; never null
     */
    public final String getState() {
        // Colours are compared with equals against the java.awt.Color constants, so a status
        // colour with any other RGB value gives "".
        Color color = getColorStatus();
        if (color == null) return "";
        if (color.equals(Color.RED)) return "red";
        if (color.equals(Color.ORANGE)) return "orange";
        if (color.equals(Color.GRAY)) return "grey";
        if (color.equals(Color.GREEN)) return "green";
        if (color.equals(Color.YELLOW)) return "yellow";
        if (color.equals(Color.BLUE)) return "blue";
        return "";
    }

    public final String getCanBeConsolidateMessage() {
        return canBeConsolidateMessage;
    }

    public final String getDate() {
        return date;
    }

    public final String getTrajectory() {
        return trajectory;
    }

    /**
     * Numeric twin of getTrajectory; 0 when the length is not available.
     */
    public final Double getTrajectory_Length() {
        return trajectoryLength;
    }

    public final String getSphericalsCount() {
        return sphericalsCount;
    }

    /**
     * Spherical photo position count; 0 when the spherical figures are not filled.
     */
    public final Integer getSphericals_Positions() {
        return sphericalsPositions;
    }

    public final String getSphericalsPercentage() {
        return sphericalsPercentage;
    }

    /**
     * The processed share in percent, not the original share shown first in the text.
     */
    public final Double getSphericals_Percentage() {
        return sphericalsPercentageValue;
    }

    public final String getPlanarsCount() {
        return planarsCount;
    }

    public final Integer getPlanars_Positions() {
        return planarsPositions;
    }

    public final String getPlanarsPercentage() {
        return planarsPercentage;
    }

    /**
     * The processed planar share, as for the sphericals.
     */
    public final Double getPlanars_Percentage() {
        return planarsPercentageValue;
    }

    public final String getPointCloud() {
        return pointCloud;
    }

    /**
     * Point count as parsed from the info object; 0 when not available.
     */
    public final Long getPointCloud_Count() {
        return pointCloudCount;
    }

    public final String getDtm() {
        return dtm;
    }

    public final String getOrtho() {
        return ortho;
    }

    public final String getMesh() {
        return mesh;
    }

    public final String getTotalSize() {
        return totalSize;
    }

    /**
     * Bytes as parsed from the info object; 0 when not available.
     */
    public final Long getTotal_Size() {
        return totalSizeBytes;
    }

    public final String getRelevantSize() {
        return relevantSize;
    }

    /**
     * Relevant volume in bytes; 0 when not available.
     */
    public final Long getRelevant_Size() {
        return relevantSizeBytes;
    }

    public final String getWeb() {
        return webStatus;
    }

    public final boolean canBeUpload() {
        return canBeUpload;
    }

    /** Hands the ids of the earlier uploads of the run (its upload log) to the upload resource */
    public final void setAlreadyUploadedIDs(UploadResource uploadResource) {
        LogObject logObject = getLogObject();
        if (logObject == null) {
            return;
        }
        UploadLogObject[] uploads = logObject.getUploadLogList().getUploadObjects();
        // A null upload list ends the loop at once, and uploads without an id are skipped.
        for (int i = 0; uploads != null && i < uploads.length; i++) {
            if (uploads[i].getUploadId() != null) {
                uploadResource.addUploadId(uploads[i].getUploadId());
            }
        }
    }

    /** @return the availability as text, null if hidden */
    public final String getAvailable() {
        if (hideAvailable) {
            return null;
        }
        // Gives "true" or "false", and "false" when there is no content.
        return "" + isAvailable();
    }

    public final boolean isAvailable() {
        return (contentObject != null) && contentObject.isAvailable();
    }

    public final boolean isArchive() {
        return (contentObject != null) && contentObject.isArchive();
    }

    /**
     * Search the text in the name, the figures and the tags of the run; a null or blank text
     * matches every run.
     */
    public final boolean search(String text) {
        // Only the blank test trims, so a non-blank text keeps its spaces when matched: " abc"
        // needs the space to appear in a field.
        if (text == null || text.trim().length() == 0) {
            return true;
        }
        String textLow = text.toLowerCase();
        // Display strings are searched rather than the numbers, so the not-available text itself
        // matches rows lacking a figure; colour, web status and availability are not searched.
        String[] fields = { getName(), date, getStatus(), trajectory, sphericalsCount, planarsCount, pointCloud, totalSize, relevantSize };
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] != null && fields[i].toLowerCase().contains(textLow)) {
                return true;
            }
        }
        InfoObject infoObject = (contentObject == null) ? null : contentObject.getInfoObject();
        // Tags are searched last with the lower-cased text; without content or an info object,
        // only the fields above count.
        return infoObject != null && TagsManager.searchTags(infoObject.getTags(), textLow);
    }
}
