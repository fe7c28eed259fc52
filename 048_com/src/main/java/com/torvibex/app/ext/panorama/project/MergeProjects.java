package com.torvibex.app.ext.panorama.project;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.ext.panorama.trajectory.SimplifiedTrajectory;
import com.torvibex.orbit.core.dataset.StreamDataSet;
import com.torvibex.orbit.core.dataset.WrapperStreamDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedStreamDataSet;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Class for merging OrbitPanorama projects, copying template and memory data, and merging point
 * clouds.
 */
public final class MergeProjects
{
    //*************************************************************************************************
    // Constants
    //*************************************************************************************************

    /**
     * Property key indicating whether images should be overwritten
     */
    public static final String KEY_OVERWRITE = "Overwrite";

    /**
     * Property key indicating how images should be copied (copy or move)
     */
    public static final String KEY_IMAGE_MODE = "ImageMode";

    /**
     * Property value meaning not to overwrite images
     */
    public static final String OVERWRITE_NO = "OverwriteNo";

    /**
     * Property value meaning to overwrite images
     */
    public static final String OVERWRITE_YES = "OverwriteYes";

    /**
     * Property value meaning to copy images
     */
    public static final String IMAGE_MODE_COPY = "Copy";

    /**
     * Property value meaning to move images
     */
    public static final String IMAGE_MODE_MOVE = "Move";

    //*************************************************************************************************
    // Class
    //*************************************************************************************************

    /**
     * Private constructor preventing instances of this from being created.
     */
    private MergeProjects()
    {
    }

    /**
     * Get list of existing camera directories in template
     *
     * @param template Template directory
     * @return List of camera names
     */
    private static ArrayList<String> listCameraNames( File template )
    {
        ArrayList<String> names = new ArrayList<String>();

        if( !template.exists() )
        {
            return names;
        }

        // The template decides which cameras are merged. Only entries that MappingUtil treats as
        // image directories count, so a camera folder that exists only in a source project is
        // never merged.
        for( File f : template.listFiles() )
        {
            if( MappingUtil.isImageDirectory( f ) )
            {
                names.add( f.getName() );
            }
        }

        return names;
    }

    /**
     * Merge locations.ovt datasets from all given projects and write to target directory
     *
     * @param camera Camera name
     * @param sourceProjectPaths Source project paths
     * @param targetProjectPath Target project path
     * @param overwrite If existing locations.ovt should be overwritten
     * @param progressMonitor Progress monitor
     * @throws Exception Exception
     */
    private static void mergeLocations( String camera,
                                        String[] sourceProjectPaths,
                                        String targetProjectPath,
                                        boolean overwrite,
                                        ProgressMonitor progressMonitor ) throws Exception
    {
        // Check whether file exists, then check flag
        File projectDir = new File( targetProjectPath ).getParentFile();
        // Project paths name a file, and camera folders sit beside it. For example, a target
        // "x/merged/project" gives "x/merged/<camera>/locations.ovt".
        File targetFile = new File( projectDir, camera + "/locations.ovt" );
        // An existing dataset is left untouched unless overwrite is set, and no source is opened
        // in that case.
        if( targetFile.exists() && !overwrite )
        {
            return;
        }

        // Collect files to merge
        ArrayList<File> mergeFiles = new ArrayList<File>();
        for( String projectPath : sourceProjectPaths )
        {
            File sourceDir = new File( projectPath ).getParentFile();
            File targetFile2 = new File( sourceDir, camera + "/locations.ovt" );
            // Sources without a dataset for this camera are skipped. The log below reports found
            // over total, for example "Merging 2/3".
            if( targetFile2.exists() )
            {
                mergeFiles.add( targetFile2 );
            }
        }

        Message.print( "MergeProjects", "Merging " + mergeFiles.size() + "/" +
                sourceProjectPaths.length + " location files for camera '" + camera + "'" );

        // When no source has this camera, nothing is written, so no empty dataset is created.
        if( mergeFiles.size() == 0 )
        {
            return;
        }

        // Check for cancel
        if( progressMonitor != null && progressMonitor.shouldCancel() )
        {
            return;
        }

        if( progressMonitor != null )
        {
            progressMonitor.setMessage( "Merge locations" );
        }

        // Open streams
        StreamDataSet[] streams = new StreamDataSet[mergeFiles.size()];
        for( int i = 0; i < streams.length; i++ )
        {
            streams[i] = OrbitClientFactory.openDataSet( mergeFiles.get( i ).getPath() );
        }

        // Merge data
        MergedStreamDataSet mergedStreams = new MergedStreamDataSet( streams );

        // Write to file
        StatusList result =
                OrbitClientFactory.writeDataSet( targetFile.getPath(), new WrapperStreamDataSet( mergedStreams ) );
        // Write problems come back in the returned list, and an empty list means success. Failures
        // are only logged, so the merge goes on with images and later steps.
        if( result.size() == 0 )
        {
            Message.print( "MergeProjects", "Creating location dataset is successfully" );
        }
        else
        {
            Message.print(
                    "MergeProjects", "Error while creating location dataset" );
        }

        mergedStreams.close();
    }

    /**
     * Copy memory images to target directory
     *
     * @param camera Camera name
     * @param sourceProjectPaths Paths of source projects
     * @param targetProjectPath Target project path
     * @param properties Properties
     * @param progressMonitor Progress monitor
     * @throws Exception Exception
     */
    private static void copyImages( String camera,
                                    String[] sourceProjectPaths,
                                    String targetProjectPath,
                                    Properties properties,
                                    ProgressMonitor progressMonitor ) throws Exception
    {
        // Check whether files should be moved or copied
        boolean move =
                properties.getProperty( KEY_IMAGE_MODE, IMAGE_MODE_COPY ).equalsIgnoreCase( IMAGE_MODE_MOVE );

        // Create target directory
        File projectDir = new File( targetProjectPath ).getParentFile();
        File targetDirectory = new File( projectDir, camera + "/original" );
        // The target image folder is created even if no source turns out to have images for this
        // camera.
        if( !targetDirectory.exists() )
        {
            targetDirectory.mkdirs();
        }

        // Check for cancel
        if( progressMonitor != null && progressMonitor.shouldCancel() )
        {
            return;
        }

        // Copy/move images
        byte[] buffer = new byte[1024 * 1024];
        for( String projectPath : sourceProjectPaths )
        {
            File sourceDir = new File( projectPath ).getParentFile();
            File sourceDirectory = new File( sourceDir, camera + "/original" );
            if( !sourceDirectory.exists() )
            {
                continue;
            }

            File[] copyFiles = sourceDirectory.listFiles();
            if( copyFiles == null )
            {
                continue;
            }

            if( progressMonitor != null )
            {
                // Progress restarts for each source project. It counts every entry in the folder,
                // including files that are not transferred.
                progressMonitor.newTask( "Copy images", 0, copyFiles.length );
            }

            for( int i = 0; i < copyFiles.length; i++ )
            {
                File copyFile = copyFiles[i];

                // Check for cancel
                if( progressMonitor != null && progressMonitor.shouldCancel() )
                {
                    // On cancel, files already transferred stay where they were put.
                    return;
                }

                // Set progress
                if( progressMonitor != null )
                {
                    progressMonitor.positionWithMessage( i, "Copy " + ( i + 1 ) + "/" + copyFiles.length +
                            " images" );
                }

                // Check whether should be copied
                boolean copy = false;
                String fileName = copyFile.getName();
                // Only names ending in .jpg, .omi or .xml are transferred. The match is
                // case-sensitive, so ".JPG" is skipped, and other files stay in the source even in
                // move mode.
                if( fileName.endsWith( ".jpg" ) )
                {
                    copy = true;
                }
                if( fileName.endsWith( ".omi" ) )
                {
                    copy = true;
                }
                if( fileName.endsWith( ".xml" ) )
                {
                    copy = true;
                }

                if( copy )
                {
                    // Create target file
                    File targetFile = new File( targetDirectory, fileName );

                    // Check whether target file already exists
                    if( targetFile.exists() )
                    {
                        // Existing target files are never replaced, whatever the Overwrite option
                        // says. When several sources hold the same file name, the first source in
                        // sourceProjectPaths order wins and later ones are skipped.
                        continue;
                    }

                    // Try to rename file
                    if( move )
                    {
                        // Rename file; fall back to copying if this fails
                        boolean renamed = copyFile.renameTo( targetFile );
                        // When rename fails, the file is copied instead and the source is removed
                        // by the length check below.
                        if( renamed )
                        {
                            continue;
                        }
                    }

                    // Copy file
                    try
                    {
                        // An IOException gets one retry. A second failure is logged, and the loop
                        // moves on to the next file.
                        Files.copyFile( copyFile, targetFile, buffer );
                    }
                    catch( IOException e )
                    {
                        Message.print( "MergeProjects", "Retrying copy of '" + copyFile.getPath() + "'" );

                        // Retry
                        try
                        {
                            Files.copyFile( copyFile, targetFile, buffer );
                        }
                        catch( IOException e2 )
                        {
                            Message.printError( "MergeProjects", e2,
                                    "Error while copying image '" + copyFile.getPath() + "'" );
                        }
                    }

                    // Delete original
                    if( move )
                    {
                        // The source is deleted only when the target's length equals the source's
                        // length, so a copy that failed twice or stopped part way keeps the
                        // original in place.
                        if( targetFile.length() == copyFile.length() )
                        {
                            copyFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Merge point clouds to target project
     *
     * @param sourceProjectPaths Source project paths
     * @param targetProjectPath Target project path
     * @param properties Point cloud creation options
     * @param overwrite True if old point cloud should be overwritten
     * @param progressMonitor Progress monitor
     * @throws Exception Error
     */
    private static void mergePointClouds( String[] sourceProjectPaths,
                                          String targetProjectPath,
                                          Properties properties,
                                          boolean overwrite,
                                          ProgressMonitor progressMonitor ) throws Exception
    {
        // Check whether point cloud has already been merged and whether it should be overwritten
        File projectDirectory = new File( targetProjectPath ).getParentFile();
        File pointcloudFile = new File( projectDirectory, "pointcloud/point_cloud.opc" );
        // An existing target point cloud is kept unless overwrite is set.
        if( pointcloudFile.exists() )
        {
            if( !overwrite )
            {
                return;
            }
        }

        // Check for cancel
        if( progressMonitor != null && progressMonitor.shouldCancel() )
        {
            return;
        }

        if( progressMonitor != null )
        {
            progressMonitor.setMessage( "Merge point clouds" );
        }

        // Get list of point clouds
        ArrayList<String> sourcePointcloudPaths = new ArrayList<String>();
        for( String projectPath : sourceProjectPaths )
        {
            File sourceDir = new File( projectPath ).getParentFile();
            File sourcePointcloudFile = new File( sourceDir, "pointcloud/point_cloud.opc" );
            if( sourcePointcloudFile.exists() )
            {
                // A source's merged point cloud takes precedence over its processed parts, so the
                // same points are not read twice from one project.
                sourcePointcloudPaths.add( sourcePointcloudFile.getPath() );
            }
            else
            {
                // Try to find individual point clouds in processed folder
                File processedDirectory = new File( sourceDir, "pointcloud/processed" );
                if( processedDirectory.exists() )
                {
                    String[] files = processedDirectory.list();
                    for( String fileName : files )
                    {
                        // Only .opc files in the processed folder are used, in the order list()
                        // returns them.
                        if( fileName.endsWith( ".opc" ) )
                        {
                            File partialPointcloudFile = new File( processedDirectory, fileName );
                            sourcePointcloudPaths.add( partialPointcloudFile.getPath() );
                        }
                    }
                }
            }
        }

        // The first number can exceed the project count, since one project can contribute several
        // partial files.
        Message.print( "MergeProjects",
                "Merging " + sourcePointcloudPaths.size() + "/" + sourceProjectPaths.length + " pointclouds" );

        // Get coordinate system of the target point cloud
        String resourceCRS = DataSetCRS.getResourceCRS( pointcloudFile.getPath() );

        // Open point clouds
        PointCloudProvider pointCloudProvider = StandardProvider.create(
                sourcePointcloudPaths.toArray( new String[0] ),
                ReadRequest.getGeometryAndAttributes() );

        // Write point cloud
        Code result = OPCFile.writeFile(
                pointcloudFile.getPath(), resourceCRS, pointCloudProvider, properties, progressMonitor );
        // writeFile returns null on success and an error Code otherwise. Errors are logged, not
        // thrown.
        if( result == null )
        {
            Message.print( "MergeProjects", "Creating OPC is successfully" );
        }
        else
        {
            Message.print( "MergeProjects",
                    "Error while creating OPC '" + result.getDescription() + "'" );
        }

        // Close the point cloud provider
        pointCloudProvider.close();
    }

    /**
     * Merge projects
     *
     * @param sourceProjectPaths Source projects
     * @param targetProjectPath Destination
     * @param templatePath Template
     * @param properties Options
     * @throws Exception Exception
     */
    public static void mergeProjects( String[] sourceProjectPaths,
                                      String targetProjectPath,
                                      String templatePath,
                                      Properties properties ) throws Exception
    {
        // The StatusList created here is not handed back, so input errors reach the caller of this
        // overload only through the log.
        mergeProjects( sourceProjectPaths, targetProjectPath, templatePath, properties, new StatusList(),
                null );
    }

    /**
     * Merge projects
     *
     * @param sourceProjectPaths Source projects
     * @param targetProjectPath Destination
     * @param templatePath Template
     * @param properties Options
     * @param progressMonitor Progress monitor
     * @throws Exception Exception
     */
    public static void mergeProjects( String[] sourceProjectPaths,
                                      String targetProjectPath,
                                      String templatePath,
                                      Properties properties,
                                      ProgressMonitor progressMonitor ) throws Exception
    {
        mergeProjects( sourceProjectPaths, targetProjectPath, templatePath, properties, new StatusList(),
                progressMonitor );
    }

    /**
     * Merge projects
     *
     * @param sourceProjectPaths Source projects
     * @param targetProjectPath Destination
     * @param templatePath Template
     * @param properties Options
     * @param errors Errors
     * @param progressMonitor Progress monitor
     * @throws Exception Exception
     */
    public static void mergeProjects( String[] sourceProjectPaths,
                                      String targetProjectPath,
                                      String templatePath,
                                      Properties properties,
                                      StatusList errors,
                                      ProgressMonitor progressMonitor ) throws Exception
    {
        // Check input: source projects
        if( sourceProjectPaths.length == 0 )
        {
            Message.printWarning( "MergeProjects", "No source projects to merge" );
            errors.add( new Status( new Code( 0, "No source projects to merge" ), null ) );
            return;
        }

        // Check input: source project existence
        for( String projectPath : sourceProjectPaths )
        {
            File projectFile = new File( projectPath );
            // Checking stops at the first missing source, so later missing ones are not reported.
            if( !projectFile.exists() )
            {
                Message.printWarning( "MergeProjects",
                        "Source project '" + projectPath + "' not found" );
                errors.add( new Status( new Code( 1, "Source project '" + projectPath + "' not found" ), null ) );
                return;
            }
        }

        // Check input: options
        if( properties == null )
        {
            Message.printWarning( "MergeProjects",
                    "No merge options available" );
            errors.add( new Status( new Code( 2, "No merge options available" ), null ) );
            return;
        }

        // Overwrite is enabled only by "OverwriteYes", compared case-insensitively. It governs the
        // template copy, the location datasets, the trajectory and the point cloud, but not the
        // images.
        boolean overwrite =
                properties.getProperty( KEY_OVERWRITE, OVERWRITE_NO ).equalsIgnoreCase( OVERWRITE_YES );

        // Copy template to target
        Message.print( "MergeProjects", "Copying template" );
        if( progressMonitor != null )
        {
            progressMonitor.setMessage( "Copying template" );
        }
        File targetDirectory = new File( targetProjectPath ).getParentFile();
        File templateFile = new File( templatePath );
        byte[] buffer = new byte[64 * 1024];
        // The template is copied first because every later step writes into the camera folders and
        // target directory that this copy provides.
        Files.copyDirectory( templateFile, targetDirectory, true, buffer, overwrite );

        // Merge camera related files
        ArrayList<String> cameraNames = listCameraNames( new File( templatePath ) );
        // For each camera, locations are merged before images are copied, and a cancel is checked
        // after each camera.
        for( String camera : cameraNames )
        {
            // Merge location data set
            Message.print( "MergeProjects", "Merging locations of camera '" + camera + "'" );
            mergeLocations( camera, sourceProjectPaths, targetProjectPath, overwrite, progressMonitor );

            // Copy images from source projects
            Message.print( "MergeProjects", "Copying images of camera '" + camera + "'" );
            copyImages( camera, sourceProjectPaths, targetProjectPath, properties, progressMonitor );

            // Check for cancel
            if( progressMonitor != null && progressMonitor.shouldCancel() )
            {
                return;
            }
        }

        // Create simplified trajectory
        Message.print( "MergeProjects", "Creating simplified trajectory" );
        File trajectoryFile = new File( targetDirectory, Project.getSimplifiedTrajectoryFileName() );
        // The trajectory is built from the merged target project, so it must run after the
        // locations are merged. It is skipped when the file already exists and overwrite is off,
        // or when a cancel has been requested.
        if( ( !trajectoryFile.exists() || overwrite )
                && ( progressMonitor == null || !progressMonitor.shouldCancel() ) )
        {
            if( progressMonitor != null )
            {
                progressMonitor.setMessage( "Create simplified trajectory" );
            }
            // The project is loaded from the target path so that it reads the merged location
            // datasets.
            ServerProject serverProject = ServerProject.loadProject( targetProjectPath );
            SimplifiedTrajectory.createFromPhotoPositions( serverProject.getProject(), progressMonitor );
            serverProject.getProject().close();
        }

        // Merge point clouds
        Message.print( "MergeProjects", "Merging pointcloud" );
        mergePointClouds( sourceProjectPaths, targetProjectPath, properties, overwrite, progressMonitor );

        Message.print( "MergeProjects", "Merged runs" );
    }
}
