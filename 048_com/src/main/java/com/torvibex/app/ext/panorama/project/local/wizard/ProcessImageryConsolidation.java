package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.blurring.BlurEraseActions;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskManager;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Process the photo images of a project.
 *
 */
public final class ProcessImageryConsolidation
{
    /**
     *  No instances.
     */

    private ProcessImageryConsolidation()
    {
    }

    /**
     * Find the wrapper for a photo object.
     *
     * @param project
     * @param photoDataSet
     * @param photoId
     * @return  Wrapper for the photo object.
     *
     * @throws Exception
     */

    private static ObjectWrapper findPhotoObject (Project project,
        I_DataSet photoDataSet,
        String photoId)
        throws Exception
    {
        // Sanity check.

        if (photoDataSet == null)
            return null;

        ModelDefinition[] models = photoDataSet.getModelDefinitions();
        for (ModelDefinition modelDefinition : models)
        {
            ModelIterator iterator = photoDataSet.getModel(modelDefinition.getId(), null, true, true, null);
            Model model;

            while ((model = iterator.nextBlock()) != null)
            {
                for (int i = 0; i < model.getObjectCount(); i++)
                {
                    ObjectWrapper wrapper =
                        new ObjectWrapper(photoDataSet, modelDefinition, model.getObject(i));

                    // Wrapper now holds the Photo object.
                    // Does it have / should it have the ID we require?

                    String string;
                    // The match uses the ID as the project passed in computes it, and the first
                    // object in model and block order wins. Any duplicate IDs after it are never
                    // reached.
                    if ((string = project.getPhotoId(wrapper)).equals(photoId))
                    {
                        // Close before the early return, because the close after the block loop is
                        // skipped on this path.
                        iterator.close();
                        return wrapper;
                    }
                }
            }

            iterator.close();
        }

        // Returns null when no model holds an object with that ID. Callers report this as
        // imageNotFound.
        return null;
    }

    /**
     * Process a panorama photo from the pre-consolidation project to the target project.
     *
     * @param targetProject Target project
     * @param sourceProject Source project
     * @param photoWrapper Wrapper that hold the Photo object from the target project.
     * @param photoId Photo ID.
     * @param properties Writing properties.
     * @param statusList Completion status.
     * @param blurEnabled True if blurring is enabled.
     * @param targetSize Target image size.
     * @return True if the photo was processed successfully.
     *
     * @throws Exception
     */

    private static boolean processPanoramaPhoto (Project targetProject,
        Project sourceProject,
        ObjectWrapper photoWrapper,
        String photoId,
        Properties properties,
        StatusList statusList,
        boolean blurEnabled,
        Properties targetSize)
        throws Exception
    {
        // Get the image file names for the photo.

        String[] targetFiles =
            targetProject.getType().getPhotoImageFileNames(photoWrapper, false, false, new MBoolean(false));

        // A null or empty file list makes the photo count as not found. It is skipped and not
        // counted as processed.
        if (targetFiles == null || targetFiles.length == 0)
        {
            Message.print("ProcessImageryConsolidation", "No target filename for panorama photo '"
                + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // We should have one image file or six suffixed image files.

        if (targetFiles.length != 1 && targetFiles.length != 6)
        {
            // This branch takes any count other than 1 or 6, not only counts above six.
            Message.print("ProcessImageryConsolidation", "Multiple target image files for panorama photo '"
                + photoId + "'");
            statusList.add(
                new Status(ProcessImagery.multipleImageFiles, "Photo: " + photoId));
            return false;
        }

        // Backslashes become slashes so the existence check and the blurring call get one
        // separator style. With six cube files only the first name is checked.
        String targetFilename = targetFiles[0].replace('\\', '/');
        Message.print("ProcessImageryConsolidation", "Target original filename : " + targetFilename);
        if (
            !new File(targetFilename).exists())
        {
            Message.print("ProcessImageryConsolidation", "No target original file '" + targetFilename
                + "' for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // Target filename for the processed file.

        String[] processedFiles = targetProject.getType().getPhotoImageFileNames(
            photoWrapper, true, true, new MBoolean(false));

        // The first processed name is the only output, even when the original is six cube files,
        // because a single sphere image is written.
        String processFilename = processedFiles[0];
        Message.print("ProcessImageryConsolidation", "Target processed filename : " + processFilename);
        File processFile = new File(processFilename);

        // That file should not exist yet.

        if (processFile.exists())
        {
            Message.print("ProcessImageryConsolidation", "Existing target processed file '" + processFilename
                + "' for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.existingProcessed,
                "Photo: " + photoId));
            return false;
        }
        else
        {
            // Ensure its folder is available.

            File processFolder = processFile.getParentFile();
            // Folders are created only when missing. The mkdirs result is not checked here, so the
            // write below is where a missing folder would show.
            if (!processFolder.exists())
                processFolder.mkdirs();
        }

        // Get the photo object from the source project.

        ObjectWrapper sourceWrapper =
            findPhotoObject(sourceProject, sourceProject.getPhotoDataSet("Panorama"), photoId);
        Message.print("ProcessImageryConsolidation", "Source photo object : " + sourceWrapper);

        if (sourceWrapper == null)
        {
            Message.print("ProcessImageryConsolidation", "Could not load source image for panorama photo '"
                + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // Get the photo image.

        Message.print("ProcessImageryConsolidation", "Get source pano image");
        // The flag travels to getPhotoImage as the string "true" or "false".
        Properties imageProperties;
        (imageProperties = new Properties()).setProperty("BlurEnabled", "" + blurEnabled);
        PhotoImage photoImage =
            sourceProject.getType().getPhotoImage(null, sourceWrapper, null, imageProperties, null, null);
        if (photoImage == null)
        {
            Message.print("ProcessImageryConsolidation", "Could not load source image for panorama photo '"
                + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // Convert the retrieved photo image to a normalized sphere projected image.

        PhotoImageBuffer spherePhotoImage =
            PhotoImageBuffer.createNormalizedPanoramaSphericImage(
                photoImage, 0, 0, null);

        // Create a color buffer of that image.

        StandardImage image = new WrapperIntArray(
            spherePhotoImage.getPixelBuffers()[0],
            spherePhotoImage.getWidth(),
            spherePhotoImage.getHeight());

        Dimension dimension = null;

        // Only single-file panoramas are resized. Six-file cube images keep the size produced by
        // the sphere normalization.
        if (targetFiles.length != 6)
        {
            dimension = ProcessImagery.getTargetSize(targetSize);
        }
        else
        {
            Message.print("ProcessImageryConsolidation", "We have a cubic-six-file images");
        }

        // A null from getTargetSize means no resize, and the normalized image is written at its
        // own size.
        if (dimension != null)
        {
            // Resizing works on a BufferedImage, so the int buffer is converted and the result is
            // read back into a new int array below.
            BufferedImage and = image.asBufferedImage();

            // Width and height
            int targetWidth  = and.getWidth();
            int targetHeight = and.getHeight();

            if (dimension != null)
                targetWidth = dimension.width;
            if (dimension != null)
                targetHeight = dimension.height;

            // And resize the image.

            BufferedImage resize = ImageUtil.resize(and, targetWidth, targetHeight, false);

            // Create a buffer.
            final int[] pixels = new int[targetWidth * targetHeight];
            // Rows are read with a stride of targetWidth, so row y starts at pixels[y *
            // targetWidth]. For a 4000 x 2000 target this is one buffer of 8,000,000 ints.
            resize.getRGB(0, 0, targetWidth, targetHeight, pixels, 0, targetWidth);

            image = new WrapperIntArray(pixels, targetWidth, targetHeight);
        }

        // And write the target file.

        WriteStatus status = ImageWriteManager.write(processFile.getPath(),
            image, properties, null);
        // A null status counts as success. Only a non-zero error code fails the photo.
        if (status != null && status.getErrorCode() != 0)
        {
            Message.print("ProcessImageryConsolidation", "Failed to write target file '" + processFilename
                + "' for panorama photo '" + photoId + "'");
            statusList.add(
                new Status(ProcessImagery.imageWriteError, "Photo: " + photoId + ", WriteStatus: " + status));
            return false;
        }

        // Need to write the blurring image.

        if (!blurEnabled)
            BlurEraseActions.writeBlurringPanorama(targetFilename,
                processFile.getPath(),
                photoImage.getProjection(),
                spherePhotoImage.getProjection());

        Message.print("ProcessImageryConsolidation", "Processed panorama photo '" + photoId + "'");
        statusList.add(new Status(ProcessImagery.processedPanoramaImage, "Photo: " + photoId));
        return true;
    }

    /**
     * Process a planar photo from the pre-consolidation project to the target project.
     *
     * @param targetProject Target project
     * @param sourceProject Source project
     * @param photoWrapper Wrapper that hold the Photo object from the target project.
     * @param photoId Photo ID.
     * @param properties Writing properties.
     * @param statusList Completion status.
     * @param blurEnabled True if blurring is enabled.
     * @return True if the photo was processed successfully.
     *
     * @throws Exception
     */

    private static boolean processPlanarPhoto (Project targetProject,
        Project sourceProject,
        ObjectWrapper photoWrapper,
        String photoId,
        Properties properties,
        StatusList statusList,
        boolean blurEnabled)
        throws Exception
    {
        // Get the image file names for the photo.

        String[] targetFiles = targetProject.getType().getPhotoImageFileNames(photoWrapper,
            false,
            false,
            new MBoolean(false));

        // A planar photo must map to exactly one original file in the target project.
        if (targetFiles == null || targetFiles.length == 0)
        {
            Message.print("ProcessImageryConsolidation", "No target filename for planar photo '"
                + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // We should have exactly one image file.

        if (targetFiles.length != 1)
        {
            Message.print("ProcessImageryConsolidation", "Multiple target image files for planar photo '"
                + photoId + "'");
            statusList.add(
                new Status(ProcessImagery.multipleImageFiles, "Photo: " + photoId));
            return false;
        }

        String targetFilename = targetFiles[0].replace('\\', '/');
        Message.print("ProcessImageryConsolidation", "Target original filename : " + targetFilename);
        if (
            !(new File(targetFilename).exists()))
        {
            Message.print("ProcessImageryConsolidation", "No target original file '" + targetFilename
                + "' for planar photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // Target filename for the processed file.

        String[] processedFilenames = targetProject.getType().getPhotoImageFileNames(
            photoWrapper, true, true, new MBoolean(false));

        String processedFilename = processedFilenames[0];
        File processFile = new File(processedFilename);

        // That file should not exist yet.

        if (processFile.exists())
        {
            Message.print("ProcessImageryConsolidation", "Existing target processed file '" + processedFilename
                + "' for planar photo '" + photoId + "'");
            statusList.add(
                new Status(ProcessImagery.existingProcessed, "Photo: " + photoId));
            return false;
        }
        else
        {
            // Ensure its folder is available.

            File processFolder = processFile.getParentFile();
            if (!processFolder.exists())
                processFolder.mkdirs();
        }

        // Get the photo object from the source project.

        ObjectWrapper sourceWrapper =
            findPhotoObject(sourceProject, sourceProject.getPhotoDataSet("Planar"), photoId);
        Message.print("ProcessImageryConsolidation", "Source photo object : " + sourceWrapper);

        if (sourceWrapper == null)
        {
            Message.print("ProcessImageryConsolidation", "Could not load source image for planar photo '"
                + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        // Need the source filename.

        String[] sourceFiles = sourceProject.getType().getPhotoImageFileNames(
            sourceWrapper, false, false, new MBoolean(false));

        // The source photo must also map to exactly one file before anything is written.
        if (sourceFiles == null || sourceFiles.length == 0)
        {
            Message.print("ProcessImageryConsolidation", "No source filename for planar photo '"
                + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: " + photoId));
            return false;
        }

        if (sourceFiles.length != 1)
        {
            Message.print("ProcessImageryConsolidation", "Multiple source image files for planar photo '"
                + photoId + "'");
            statusList.add(
                new Status(ProcessImagery.multipleImageFiles, "Photo: " + photoId));
            return false;
        }

        // The photo is copied from the single source file found by the lookup above.
        String sourceFilename = sourceFiles[0].replace('\\', '/');

        // And write the target file as a copy.

        FileImage image = new FileImage(sourceFilename);

        WriteStatus status = ImageWriteManager.write(processFile.getPath(),
            image, properties, null);
        if (status != null && status.getErrorCode() != 0)
        {
            Message.print("ProcessImageryConsolidation", "Failed to write target file '" + processedFilename
                + "' for planar photo '" + photoId + "'");
            statusList.add(
                new Status(ProcessImagery.imageWriteError, "Photo: " + photoId + ", WriteStatus: " + status));
            return false;
        }

        // The blurring file is written only when blurEnabled is false, from the original target
        // file and the file just written.
        if (!blurEnabled)
            BlurEraseActions.writeBlurringPlanar(targetFilename,
                processFile.getPath());

        Message.print("ProcessImageryConsolidation", "Processed planar photo '" + photoId + "'");
        statusList.add(new Status(ProcessImagery.processedPanoramaImage, "Photo: " + photoId));
        return true;
    }

    /**
     * Process the photo images of a photo dataset to those of the target project.
     *
     * @param targetProject Target project
     * @param sourceProject Source project
     * @param photoType Photo type.
     * @param photoDataSet Photo dataset.
     * @param statusList List of statuses to be returned when completed.
     * @param errorList List of statuses to be returned when failed.
     * @param progressMonitor Progress monitor.
     * @param blurEnabled True if blurring is enabled.
     * @param parentActionId Parent action ID for logging purposes.
     * @param jpegQuality JPEG quality.
     * @param targetSizeProperties Target size.
     *
     * @throws Exception
     */

    private static void processDataSet (Project targetProject,
        Project sourceProject,
        final String photoType,
        I_DataSet photoDataSet,
        StatusList statusList,
        StatusList errorList,
        final ProgressMonitor progressMonitor,
        final boolean blurEnabled,
        final String parentActionId,
        int jpegQuality,
        Properties targetSizeProperties)
        throws Exception
    {
        // Total number of files to be processed.

        final long nbFiles = photoDataSet.getObjectCount();
        // nbFiles sets the progress range 0..nbFiles and the total written in every log entry. It
        // is the dataset count, not the number of tasks actually queued.
        Message.print("ProcessImageryConsolidation", "Processing " + nbFiles + " photos");
        if (progressMonitor != null)
            progressMonitor.newTask("Processing images", 0.0, nbFiles);

        // Writing properties.

        Properties writingProperties = new Properties();
        // Output is always 24-bit with quality compression.
        writingProperties.setProperty("pixelsize", "24");
        writingProperties.setProperty("compression", "quality");
        // JPEGQuality is set only for values above zero, so zero or negative leaves the writer
        // default.
        if (jpegQuality > 0)
            writingProperties.setProperty("JPEGQuality", "" + jpegQuality);

        // Counter of files to be processed.

        final LongCounter counter = new LongCounter(0, 1);

        // Counts only photos whose processing returned true. This value goes into the cancel and
        // stop log entries. counter, by contrast, advances for every task that starts, failed or
        // not.
        final LongCounter processedCounter = new LongCounter(0, 1);

        // Runner for the task which processes a photo image.

        final ParameterTaskRunner runnable = new ParameterTaskRunner()
        {
            /**
             * Execute the task
             *
             * @param parameters Task objects. One is the Photo object, the other is the Photo Id.
             */

            public void runTask (Object... parameters)
            {
                // Just ignore this.

                if (progressMonitor != null && progressMonitor.shouldCancel())
                {
                    // A task that sees cancellation before it starts returns without counting,
                    // logging or touching progress, so the remaining queued tasks drain quickly.
                    return;
                }

                // ... but log only first image processed

                boolean firstImage = (counter.next() == 1);

                // Parameters are built below as {wrapper, id}, so the order of these casts must
                // match that array.
                ObjectWrapper photoWrapper = (ObjectWrapper)parameters[0];
                String photoId = (String)parameters[1];

                try
                {
                    // The type is matched ignoring case. Any other type processes nothing but
                    // still advances progress.
                    if (photoType.equalsIgnoreCase("Panorama"))
                    {

                        boolean processed = processPanoramaPhoto(targetProject,
                            sourceProject,
                            photoWrapper,
                            photoId,
                            writingProperties,
                            statusList,
                            blurEnabled,
                            targetSizeProperties);

                        if (processed)
                        {
                            processedCounter.next();
                        }

                        // Only the task that draws the first counter value writes the start entry,
                        // and it does so after its own photo is handled.
                        if (firstImage)
                        {
                            MappingUtil.writeProcessImageLogObject(targetProject.getProjectDirectory(), parentActionId, Long.toString(nbFiles), "0", "start processing");
                        }
                    }
                    else
                    if(photoType.equalsIgnoreCase("Planar"))
                    {

                        boolean processed = processPlanarPhoto(targetProject,
                            sourceProject,
                            photoWrapper,
                            photoId,
                            writingProperties,
                            statusList,
                            blurEnabled);

                        if (processed)
                        {
                            processedCounter.next();
                        }

                        if (firstImage)
                        {
                            MappingUtil.writeProcessImageLogObject(targetProject.getProjectDirectory(), parentActionId, Long.toString(nbFiles), "0", "start processing");
                        }
                    }
                }
                catch (Exception ex)
                {
                    // Errors are caught per photo so one failure does not stop the other tasks.
                    // They go to errorList, not statusList.
                    Message.printError("ProcessImageryConsolidation", ex, "Error while processing photo '"
                        + photoId + "'");
                    errorList.add(
                        new Status(ProcessImagery.processingError, "Photo: " + photoId + "," + ex.getMessage()));
                }

                // Cancellation is checked again after the photo. Every task that finishes after
                // cancellation adds its own cancel log entry and cancelled status.
                if (progressMonitor != null && progressMonitor.shouldCancel())
                {
                    MappingUtil.writeProcessImageLogObject(targetProject.getProjectDirectory(), parentActionId, Long.toString(nbFiles), Long.toString(processedCounter.get()), "cancel processing");

                    Message.printWarning("ProcessImageryConsolidation", "Processing cancelled by user");
                    errorList.add(new Status(ProcessImagery.cancelled,
                        "Processing cancelled by user"));
                    return;
                }

                // Advance progress monitor.

                if (progressMonitor != null)
                    progressMonitor.positionWithMessage(counter.get(), "Processed images " + counter.get() + "/"
                        + nbFiles);
            }


        };

        if (progressMonitor != null)
            progressMonitor.setMessage("Add parameter tasks");

        // Create parameter tasks for all the models and their objects.

        ArrayList<ParameterTask> tasks = new ArrayList<ParameterTask>((int)nbFiles);

        // Tasks come from the target dataset. Each carries the target wrapper and the ID the
        // target project computes, and that ID is used to find the source photo.
        ModelDefinition[] models = photoDataSet.getModelDefinitions();
        for (ModelDefinition modelDefinition : models)
        {
            ModelIterator iterator =
                photoDataSet.getModel(modelDefinition.getId(), null, true, true, null);
            Model model;

            // For each object in the model . . .

            while ((model = iterator.nextBlock()) != null)
            {
                for (int i = 0; i < model.getObjectCount(); i++)
                {
                    ObjectWrapper wrapper =
                        new ObjectWrapper(photoDataSet, modelDefinition, model.getObject(i));

                    // Wrapper now holds the Photo object.

                    String id = targetProject.getPhotoId(wrapper);

                    // . . . queue a task to process that object.

                    tasks.add(new ParameterTask(runnable, new Object[]{wrapper, id}));
                }
            }

            // Each model's iterator is closed once all of its blocks are read.
            iterator.close();
        }

        // Run the parameter tasks.

        try
        {
            Message.print("ProcessImageryConsolidation", "Processing " + tasks.size() + " photos");
            TaskManager.run("ProcessImageryConsolidation of '" + photoDataSet.getDataSetName() + "'", tasks, false);
        } catch (Exception ex)
        {
            Message.printError("ProcessImageryConsolidation", ex, "Error while processing photo images");
            // A failure of the run as a whole is recorded once as processedWithException.
            // Execution continues to the stop entry and the allProcessed status.
            errorList.add(new Status(ProcessImagery.processedWithException, "Error while processing photo images"));
        }

        // The stop entry is written even after cancellation or an exception, with the number of
        // photos actually processed.
        MappingUtil.writeProcessImageLogObject(targetProject.getProjectDirectory(), parentActionId, Long.toString(nbFiles), Long.toString(processedCounter.get()), "stop processing");

        Message.print("ProcessImageryConsolidation", "Processed all photo images");
        // allProcessed is added unconditionally, so callers must check errorList to tell a full
        // run from a partial one.
        statusList.add(new Status(ProcessImagery.allProcessed, "Processed all photo images"));

        if (progressMonitor != null)
            progressMonitor.finishTask();
    }

    /**
     * Process the photo images of a project to those of the target project.
     *
     * @param targetProject Target project
     * @param sourceProject Source project
     * @param statusList List of statuses to be returned when completed.
     * @param errorList List of statuses to be returned when failed.
     * @param progressMonitor Progress monitor.
     * @param blurEnabled True if blurring is enabled.
     * @param parentActionId Parent action ID for logging purposes.
     * @param jpegQuality Target JPEG quality.
     * @param targetSizeProperties Target size.
     *
     * @throws Exception
     */

    public static void processAll (Project targetProject,
        Project sourceProject,
        StatusList statusList,
        StatusList errorList,
        ProgressMonitor progressMonitor,
        boolean blurEnabled, String parentActionId,
        int jpegQuality,
        Properties targetSizeProperties) throws Exception
    {
        // Version 1 target projects are skipped entirely, and nothing is added to either status
        // list.
        if (targetProject.isVersion1())
            return;

        // Process first the panorama photos.

        I_DataSet panoramaDataSet = targetProject.getPhotoDataSet("Panorama");
        // Panoramas run before planar photos. Both share the same progress monitor, each opening
        // its own task, and a missing dataset is skipped silently.
        if (panoramaDataSet != null)
            processDataSet(targetProject,
                sourceProject,
                "Panorama",
                panoramaDataSet,
                statusList,
                errorList,
                progressMonitor,
                blurEnabled, parentActionId, jpegQuality, targetSizeProperties);

        // Process the planar photos.

        I_DataSet planarDataSet = targetProject.getPhotoDataSet("Planar");
        if (planarDataSet != null)
            processDataSet(targetProject,
                sourceProject,
                "Planar",
                planarDataSet,
                statusList,
                errorList,
                progressMonitor,
                blurEnabled, parentActionId, jpegQuality, targetSizeProperties);

    }
}
