/*
 * Checks whether a mapping-run folder is complete enough for cloud upload, and builds the metadata
 * sent with the upload. isCloudResourceFile starts from the run's omr file and tests its folder in
 * a fixed order, returning the first failure reason or null. getMetaData, also reached through the
 * MetaDataProvider method getResourceMetaData, puts the omr content type into a Properties object
 * and then adds the run-specific values from the metadata file. resourceRegistered writes the
 * cloud id and metadata into the upload log in the run folder.
 */
package com.torvibex.app.ext.panorama.util;

import com.torvibex.app.ext.mapping.metadata.MetaDataConfiguration;
import com.torvibex.app.ext.mapping.metadata.MetaDataConfigurationList;
import com.torvibex.app.ext.mapping.metadata.PlanarConfiguration;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.mapping.util.dem.DemUtils;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectChecks;
import com.torvibex.mapping3d.session.upload.tool.MetaDataProvider;
import com.torvibex.orbit.core.coordinate.system.util.MetaDataTypes;
import com.torvibex.orbitx.uif.catalog.manager.CloudUploadUtil;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Handles files of a mapping-run for uploading to the cloud.<br>
 * Implements MetaDataProvider from the mapping3D session.
 */
public final class CloudUploadMappingRunUtils implements MetaDataProvider {

    /**
     * Checks if a resource is a valid mapping run.
     * <p>
     * Does the given resource exist? Is it an "omr" file?
     * Does it contain all mandatory sub files and folders depending on its version?
     *
     * @param logicalResource Logical resource (pointing to a file of a mapping-run).
     * @return The reason for why the given resource is not valid, null otherwise.
     */
    public static String isCloudResourceFile(String logicalResource) {
        // The logical resource is used directly as a file path. Its parent directory is the run
        // folder that every later check looks in.
        File omrFile = new File(logicalResource);
        if (!omrFile.exists() || !MoMaNames.endsWithOmrFile(omrFile.getPath())) {
            return "No 'omr' file available";
        }
        File directory = omrFile.getParentFile();
        // Runs older than version 3 are rejected before any file check; for example version 2
        // returns "No correct run version 2".
        int version = Project.getVersion(directory);
        if (version < 3) {
            return "No correct run version " + version;
        }
        File envelopeDirectory = new File(directory, "envelope");
        File envelope = new File(envelopeDirectory, "envelope.ovf");
        if (!envelope.exists()) {
            return "No file 'envelope.ovf' available";
        }
        // CloudUploadManager derives a companion file from the envelope path and the "ord"
        // extension. When the check fails, getFile gives that same file so the reason can name it.
        if (!CloudUploadManager.checkFile(envelope.getPath(), "ord")) {
            File file = CloudUploadManager.getFile(envelope.getPath(), "ord");
            return "No file '" + file.getName() + "' available";
        }
        File displayEnvelope = new File(envelopeDirectory, "display_envelope.ovf");
        // A missing display envelope is first copied from the main envelope, so a run that has
        // only envelope.ovf can still pass.
        if (!displayEnvelope.exists()) {
            Project.copyDisplayEnvelope(envelope, displayEnvelope);
        }
        // This check runs again after the copy attempt because the copy may not have produced the
        // file.
        if (!displayEnvelope.exists()) {
            return "No file 'display_envelope.ovf' available";
        }
        if (!CloudUploadManager.checkFile(displayEnvelope.getPath(), "ord")) {
            File file = CloudUploadManager.getFile(displayEnvelope.getPath(), "ord");
            return "No file '" + file.getName() + "' available";
        }
        File metaDataDirectory = MappingUtil.getMetaDataDirectory(directory);
        // From here on, each optional part is checked only when its directory exists, so a run
        // without a metadata, pointcloud, DTM, trajectory, simplified-trajectory or panorama1
        // folder still passes those steps.
        if (metaDataDirectory.exists()) {
            // Only if a metadata-directory exists, its metadata file must exist.
            File metaDataFile = MappingUtil.getMetaDataFile2(metaDataDirectory);
            if (!metaDataFile.exists()) {
                return "No file '" + metaDataFile.getName() + "' available";
            }
        }
        File pointCloudDirectory = new File(directory, "pointcloud");
        // A point cloud needs point_cloud.opc and its "ord" and "olg" companions, and its CRS must
        // pass the project check. The CRS failure returns a shared message constant instead of a
        // file name.
        if (pointCloudDirectory.exists()) {
            File poc = new File(pointCloudDirectory, "point_cloud.opc");
            if (!poc.exists()) {
                return "No file 'point_cloud.opc' available";
            }
            if (!CloudUploadManager.checkFile(poc.getPath(), "ord")) {
                File file = CloudUploadManager.getFile(poc.getPath(), "ord");
                return "No file '" + file.getName() + "' available";
            }
            if (!CloudUploadManager.checkFile(poc.getPath(), "olg")) {
                File file = CloudUploadManager.getFile(poc.getPath(), "olg");
                return "No file '" + file.getName() + "' available";
            }
            if (!ProjectChecks.checkCRSForPointCloudFile(poc)) {
                return CloudUploadUtil.MESSAGE_7;
            }
        }
        // The DTM file is checked for three companions in a fixed order, "omi", "oiw" and "ord",
        // and the first one missing is reported. This reason gives the full path, not just the
        // name.
        File demDirectory = DemUtils.getDtmDirectory(directory);
        if (demDirectory.exists()) {
            File demFile = DemUtils.getDtmFile(demDirectory);
            if (!demFile.exists()) {
                return "No file '" + demFile.getPath() + "' available";
            }
            if (!CloudUploadManager.checkFile(demFile.getPath(), "omi")) {
                File file = CloudUploadManager.getFile(demFile.getPath(), "omi");
                return "No file '" + file.getName() + "' available";
            }
            if (!CloudUploadManager.checkFile(demFile.getPath(), "oiw")) {
                File file = CloudUploadManager.getFile(demFile.getPath(), "oiw");
                return "No file '" + file.getName() + "' available";
            }
            if (!CloudUploadManager.checkFile(demFile.getPath(), "ord")) {
                File file = CloudUploadManager.getFile(demFile.getPath(), "ord");
                return "No file '" + file.getName() + "' available";
            }
        }
        File trajectoryDirectory = new File(directory, "trajectory");
        if (trajectoryDirectory.exists()) {
            File trajectoryResource = new File(trajectoryDirectory, "trajectory.ovf");
            // trajectory.ovf is preferred. trajectory_consolidated.ovf is accepted only when
            // trajectory.ovf is absent.
            if (trajectoryResource.exists()) {
                String path = trajectoryResource.getPath();

                if (!CloudUploadManager.checkFile(path, "ord")) {
                    File file = CloudUploadManager.getFile(path, "ord");
                    return "No file '" + file.getName() + "' available";
                }
            } else {
                trajectoryResource = new File(trajectoryDirectory, "trajectory_consolidated.ovf");
                if (!trajectoryResource.exists()) {
                    // The reason still names trajectory.ovf even though neither accepted file was
                    // found.
                    return "No file 'trajectory.ovf' available";
                }
                if (!CloudUploadManager.checkFile(trajectoryResource.getPath(), "ord")) {
                    File file = CloudUploadManager.getFile(trajectoryResource.getPath(), "ord");
                    return "No file '" + file.getName() + "' available";
                }
            }
        }
        File trajectoryOptimizedDirectory = new File(directory, "trajectory_simplified");
        if (trajectoryOptimizedDirectory.exists()) {
            File trajectorySimplifiedOvt = new File(trajectoryOptimizedDirectory, "trajectory_simplified.ovt");
            if (!trajectorySimplifiedOvt.exists()) {
                return "No file 'trajectory_simplified.ovt' available";
            }
            if (!CloudUploadManager.checkFile(trajectorySimplifiedOvt.getPath(), "ord")) {
                File file = CloudUploadManager.getFile(trajectorySimplifiedOvt.getPath(), "ord");
                return "No file '" + file.getName() + "' available";
            }
        }
        File panorama1Directory = new File(directory, "panorama1");
        // Reasons for panorama1 are prefixed with the directory name so that the message shows
        // which image folder is incomplete.
        if (panorama1Directory.exists()) {
            File ovt = new File(panorama1Directory, "locations.ovt");
            if (!ovt.exists()) {
                return "No file '" + panorama1Directory.getName() + "/locations.ovt' available";
            }
            if (!CloudUploadManager.checkFile(ovt.getPath(), "ord")) {
                File file = CloudUploadManager.getFile(ovt.getPath(), "ord");
                return "No file '" + panorama1Directory.getName() + "/" + file.getName() + "' available";
            }
            if (!CloudUploadManager.checkFile(ovt.getPath(), "olg")) {
                File file = CloudUploadManager.getFile(ovt.getPath(), "olg");
                return "No file '" + panorama1Directory.getName() + "/" + file.getName() + "' available";
            }
            // The processed subfolder must exist, but its contents are not examined.
            File processedDirectory = new File(panorama1Directory, "processed");
            if (!processedDirectory.exists()) {
                return "No file '" + panorama1Directory.getName() + "/processed' available";
            }
        }
        // Check planar files.
        File[] files = directory.listFiles();
        // Holds the planar directories found in the run folder. Items are cast back to File in the
        // loop below.
        ArrayList list = new ArrayList();
        int max = 0;
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (MappingUtil.isImagePlanarDirectory(file)) {
                list.add(file);
                String name = file.getName(); // Name of form "planar<n>"
                // Every "planar" substring is removed and the rest is parsed with 0 as the
                // fallback; for example "planar3" gives 3. A name with no parsable number does not
                // raise max.
                String str = name.replace("planar", "");
                int n = Numbers.getInteger(str, 0);
                if (n > max) {
                    max = n;
                }
            }
        }
        // All planar directories up to the highest number must exist.
        if (max > 0) {
            Message.print("CloudUploadMappingRunUtils", "Check highest number of the planar directories = " + max);
            // No gaps are allowed in the numbering. If only planar1 and planar3 exist, max is 3,
            // the loop reaches i = 1 and returns "No planar directory 'planar2' available".
            for (int i = 0; i < max; i++) {
                String str = "planar" + (i + 1);
                File next = new File(directory, str);
                if (!next.exists()) {
                    return "No planar directory '" + str + "' available";
                }
            }
        }
        // Each planar directory found needs the same files as panorama1: locations.ovt with its
        // "ord" and "olg" companions, plus a processed folder.
        for (int i = 0; i < list.size(); i++) {
            File panoramaDirectory = (File)list.get(i);
            File panorama1Ovt = new File(panoramaDirectory, "locations.ovt");
            if (!panorama1Ovt.exists()) {
                return "No file '" + panoramaDirectory.getName() + "/locations.ovt' available";
            }
            if (!CloudUploadManager.checkFile(panorama1Ovt.getPath(), "ord")) {
                File file = CloudUploadManager.getFile(panorama1Ovt.getPath(), "ord");
                return "No file '" + panoramaDirectory.getName() + "/" + file.getName() + "' available";
            }
            if (!CloudUploadManager.checkFile(panorama1Ovt.getPath(), "olg")) {
                File file = CloudUploadManager.getFile(panorama1Ovt.getPath(), "olg");
                return "No file '" + panoramaDirectory.getName() + "/" + file.getName() + "' available";
            }
            File processedDirectory = new File(panoramaDirectory, "processed");
            if (!processedDirectory.exists()) {
                return "No file '" + panoramaDirectory.getName() + "/processed' available";
            }
        }
        // null means every check passed. Callers treat any non-null string as the reason the run
        // cannot be uploaded.
        return null;
    }

    /**
     * See document of <code>getResourceMetaData</code> in interface <code>MetaDataProvider</code>.
     */
    public static Properties getMetaData(String logicalResource) {
        Message.print("CloudUploadMappingRunUtils", "Getting meta data at location '" + logicalResource + "'");
        // The result is never null. On any failure the properties collected so far are still
        // returned.
        Properties metadata = new Properties();
        try {
            // Add some properties from the omr-file.
            String omr = MoMaNames.getSiblingOmrFilePath(logicalResource);
            if (FileSystem.exists(omr)) {
                Properties properties = Resources.getProperties(omr);
                String contentType = Project.getContentType(properties);
                Message.print("CloudUploadMappingRunUtils", "Content-type = " + contentType);
                if (contentType != null) {
                    metadata.setProperty("content_type", contentType);
                }
            }
            // Get the run-specific metadata.
            File metaDataFile = MappingUtil.getMetaDataFile(omr);
            addRunMetaData(metadata, metaDataFile);
        } catch (Exception e) {
            // An exception thrown here or in the omr step is logged, and the partly filled
            // metadata is still returned.
            Message.printError("CloudUploadMappingRunUtils", e, "Get meta data");
        }
        return metadata;
    }

    /**
     * See document of <code>getResourceMetaData</code> in interface <code>MetaDataProvider</code>.
     *
     * @param logicalResource The resource
     * @param metaData        Optional metadata provided to the upload
     * @return Metadata for resource
     */
    @Override
    public final Properties getResourceMetaData(String logicalResource, Properties metaData) {
        // The metadata passed in by the upload is ignored, and the result depends only on the
        // resource path.
        return getMetaData(logicalResource);
    }

    /**
     * Update cloud information in upload log.
     *
     * @param file     File
     * @param cloudId  Cloud-ID
     * @param metadata The metadata
     * @param login    Login
     */
    public static void resourceRegistered(String file, String cloudId, String metadata, String login) {
        File omrFile = new File(file);
        // The upload log is written in the folder that holds the given file, which is the run
        // folder for an omr path.
        File directory = omrFile.getParentFile();
        MappingUtil.writeUploadLogObject(directory, cloudId, metadata, login);
    }

    // =========================================================================
    // private methods
    // =========================================================================

    private static void setPropertyIfPresent(Properties metaData, String name, String value) {
        // Null, empty and whitespace-only values are skipped, so "  " trims to length 0 and sets
        // nothing. This keeps blank keys out of the upload and leaves any earlier value under that
        // name unchanged.
        if (value == null) {
            return;
        }
        if (value.trim().length() == 0) {
            return;
        }
        metaData.setProperty(name, value);
    }

    /**
     * Adds the metadata for a run.
     *
     * @param metaDataFile Meta data file
     * @param metadata     Properties
     */
    private static void addRunMetaData(Properties metadata, File metaDataFile) {
        try {
            // Add from meta-file.
            MetaDataConfigurationList metaDataList = MappingUtil.getMetaDataConfigurationList(metaDataFile);
            // All values come from the infoObject of the list parsed from the metadata file. If
            // the file cannot be parsed, the catch at the end stops everything after the failing
            // call.
            setPropertyIfPresent(metadata, "crs", metaDataList.infoObject.getCRS());
            setPropertyIfPresent(metadata, "tags", metaDataList.infoObject.getTags());
            setPropertyIfPresent(metadata, "version", metaDataList.infoObject.getVersion());
            setPropertyIfPresent(metadata, "camera_height", metaDataList.infoObject.getCameraHeight());

            // Special metadata.
            Properties MOMAMetaData = new Properties();
            // Only the types listed in MetaDataTypes are looked up. Entries that are missing or
            // have an empty value are skipped, and the rest are collected by their configured
            // name.
            for (int i = 0; i < MetaDataTypes.METADATA_TYPE_LIST.length; i++) {
                String type = MetaDataTypes.METADATA_TYPE_LIST[i];
                MetaDataConfiguration metaDataConfiguration = metaDataList.findMetaDataConfiguration(type);
                if (metaDataConfiguration != null && metaDataConfiguration.value != null
                        && metaDataConfiguration.value.length() > 0) {
                    MOMAMetaData.put(metaDataConfiguration.name, metaDataConfiguration.value);
                }
            }
            // The special values are passed to CloudUploadManager together with the target
            // properties rather than being set here one by one.
            CloudUploadManager.setMetadataProperties(MOMAMetaData, metadata);

            // Add bounds of overall Mapping Run.
            setPropertyIfPresent(metadata, "wgsbounds_minx", metaDataList.infoObject.getWgsBoundsMinx());
            setPropertyIfPresent(metadata, "wgsbounds_miny", metaDataList.infoObject.getWgsBoundsMiny());
            setPropertyIfPresent(metadata, "wgsbounds_minz", metaDataList.infoObject.getWgsBoundsMinz());
            setPropertyIfPresent(metadata, "wgsbounds_maxx", metaDataList.infoObject.getWgsBoundsMaxx());
            setPropertyIfPresent(metadata, "wgsbounds_maxy", metaDataList.infoObject.getWgsBoundsMaxy());
            setPropertyIfPresent(metadata, "wgsbounds_maxz", metaDataList.infoObject.getWgsBoundsMaxz());

            // Add trajectory-specific metadata.
            setPropertyIfPresent(metadata, "trajectory_crs", metaDataList.infoObject.getTrajectoryCRS());
            setPropertyIfPresent(metadata, "trajectory_length", metaDataList.infoObject.getTrajectoryLength());
            setPropertyIfPresent(metadata, "trajectory_timestamp", metaDataList.infoObject.getTrajectoryTimestamp());

            // Add pointcloud metadata.
            setPropertyIfPresent(metadata, "pointcloud_crs", metaDataList.infoObject.getPointcloudCrs());
            setPropertyIfPresent(metadata, "pointcloud_crs_header", metaDataList.infoObject.getPointcloudCrsHeader());
            setPropertyIfPresent(metadata, "pointcloud_point_count", metaDataList.infoObject.getPointcloudCount());
            setPropertyIfPresent(metadata, "pointcloud_version", metaDataList.infoObject.getPointcloudVersion());
            setPropertyIfPresent(metadata, "pointcloud_rgb", metaDataList.infoObject.getPointcloudRgb());
            setPropertyIfPresent(metadata, "pointcloud_intensity", metaDataList.infoObject.getPointcloudIntensity());
            setPropertyIfPresent(metadata, "pointcloud_timestamp", metaDataList.infoObject.getPointcloudTimestamp());

            // Add DTM metadata.
            setPropertyIfPresent(metadata, "dtm_available", metaDataList.infoObject.getDtmAvailable2());
            setPropertyIfPresent(metadata, "dtm_crs", metaDataList.infoObject.getDtmCRS());

            // Add ortho metadata.
            setPropertyIfPresent(metadata, "ortho_available", metaDataList.infoObject.getOrthoAvailable2());
            setPropertyIfPresent(metadata, "ortho_crs", metaDataList.infoObject.getOrthoCRS());

            // Add mesh metadata.
            setPropertyIfPresent(metadata, "mesh_available", metaDataList.infoObject.getMeshAvailable2());
            setPropertyIfPresent(metadata, "mesh_crs", metaDataList.infoObject.getMeshCRS());

            // Add spherical images metadata.
            setPropertyIfPresent(metadata, "panorama_crs", metaDataList.infoObject.getSphericalImagesCrs());
            setPropertyIfPresent(metadata, "panorama_position_count", metaDataList.infoObject.getSphericalImagesCount());
            setPropertyIfPresent(metadata, "panorama_timestamp", metaDataList.infoObject.getSphericalImagesTimestamp());
            setPropertyIfPresent(metadata, "panorama1_image_count", metaDataList.infoObject.getSphericalImagesProcessedCount());

            // Add planar images metadata.
            setPropertyIfPresent(metadata, "planar_crs", metaDataList.infoObject.getPlanarImagesCrs());
            setPropertyIfPresent(metadata, "planar_position_count", metaDataList.infoObject.getPlanarImagesCount());
            setPropertyIfPresent(metadata, "planar_timestamp", metaDataList.infoObject.getPlanarImagesTimestamp());
            // The meta-data of each planar directory.
            if (metaDataList.infoObject.getPlanars() != null) {
                PlanarConfiguration[] object = metaDataList.infoObject.getPlanars();
                for (int i = 0; i < object.length; i++) {
                    PlanarConfiguration planarConfiguration = object[i];
                    setPropertyIfPresent(metadata, planarConfiguration.getPlanarName() + "_image_count",
                            planarConfiguration.getProcessedCount());
                }
            }
        } catch (Exception e) {
            // An error partway through is logged, and the properties set before it remain in the
            // metadata.
            Message.printError("CloudUploadMappingRunUtils", e, "Error while adding run metadata.");
        }
    }
}
