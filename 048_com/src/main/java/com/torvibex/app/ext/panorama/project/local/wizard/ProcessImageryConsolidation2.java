/*
 * Copies photo imagery from an original project into a written project, for the written project's
 * Panorama and Planar photo datasets in that order. For each dataset, photos in both projects are
 * indexed by id. One task per written-dataset photo then runs through TaskManager. Each task
 * checks whether the processed target file exists and resolves a source photo object, preferring
 * the written project's map over the original one. It then either renders a normalized spherical
 * panorama, optionally resized, or rewrites a planar file through the image writer. All tasks
 * share the status and error lists, two counters and the progress monitor, and log entries are
 * written at start, on cancel and at stop.
 */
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
import java.util.HashMap;
import java.util.Properties;

/**
 * Process source image files. <ul> <li>Compute result filename and see if result
 * file already exists</li> <li>Map source photos to photo objects</li> <li>For
 * each source photo object which has no result file, run the following:<ul>
 * <li>If source photo object, read and map</li> <li>If panoramic photo, create
 * a normalized spheric panoramic image</li> <li>Rescale or
 * not</li> <li>Write image to result file</li></ul></li> </ul>
 */
public final class ProcessImageryConsolidation2 {

    /**
     * Private constructor.
     */
    private ProcessImageryConsolidation2() {
    }
    
    /**
     * Process the panorama photo.
     */
    private static boolean processPanoramaPhoto(Project writtenProject, 
            Project originalProject, HashMap<String, ObjectWrapper> writtenPhotos,
            HashMap<String, ObjectWrapper> originalPhotos, ObjectWrapper photoObject, 
            String photoId, Properties writeProperties, StatusList statusList, boolean blur,
            Properties properties) throws Exception {
        // Returns true only when a new processed image was written; every early return first adds
        // exactly one status to statusList and then returns false.
        Message.print("ProcessImageryConsolidation","Target Photo id = "+photoId);
        // check target images...
        String processedFilenames[] = writtenProject.getType().getPhotoImageFileNames(photoObject, true, true, new MBoolean(false));
        // The target name lookup passes both flags as true, unlike the source lookups below which
        // pass false; only the first returned name is used as the result path.
        String processedFilename = processedFilenames[0];
        Message.print("ProcessImageryConsolidation","Target processed filename : "+processedFilename);
        File resultFile = new File(processedFilename);
        // An existing target file counts as already done, so a rerun skips photos processed
        // earlier and only fills in the missing ones.
        if(resultFile.exists()) {
            Message.print("ProcessImageryConsolidation", "Existing target processed file '" + processedFilename + 
                    "' for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.existingProcessed, "Photo: "+photoId));
            return false;
        }
        // map the written photo object to its real 'original' Object
        ObjectWrapper originalPhotoObject = null;
        // The written project's photo wins; the original map is consulted only when the written
        // map has no entry, and both maps hold only photos whose first image file exists on disk.
        ObjectWrapper writtenPhotoObject = writtenPhotos.get(photoId);
        Message.print("ProcessImageryConsolidation","Written photo object : "+writtenPhotoObject);
        if(writtenPhotoObject==null) {
            originalPhotoObject = originalPhotos.get(photoId);
            Message.print("ProcessImageryConsolidation","Source photo object : "+originalPhotoObject);
        }
        
        // Reaching here with both lookups null means the id is unknown to both projects, so the
        // photo is reported as imageNotFound.
        if (writtenPhotoObject==null && originalPhotoObject == null) {
            Message.print("ProcessImageryConsolidation", "Could not load source image for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: "+photoId));
            return false;
        }
        // check source images
        String sourcePanoramaFilenames[] = null;
        // Source filenames come from whichever project owns the resolved object, so each project's
        // own type decides the paths.
        if(writtenPhotoObject!=null) {
            sourcePanoramaFilenames = writtenProject.getType().getPhotoImageFileNames(writtenPhotoObject, false, false, new MBoolean(false));
        }
        else {
            sourcePanoramaFilenames = originalProject.getType().getPhotoImageFileNames(originalPhotoObject, false, false, new MBoolean(false));
        }
        if (sourcePanoramaFilenames == null || sourcePanoramaFilenames.length == 0) {
            Message.print("ProcessImageryConsolidation", "No source filename for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: "+photoId));
            return false;
        }
        // Exactly one file or six files (a cubic set) are accepted; any other count, such as 2 or
        // 5, is reported as multipleImageFiles.
        if(sourcePanoramaFilenames.length != 1 && sourcePanoramaFilenames.length != 6) {
            Message.print("ProcessImageryConsolidation", "Multiple source image files for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.multipleImageFiles, "Photo: "+photoId));
            return false;
        }
        // For a six-file set only the first name is kept; below it serves only as the reference
        // for the blurring file.
        String sourcePanoramaFilename = sourcePanoramaFilenames[0];
        
        Message.print("ProcessImageryConsolidation","Source original filename : "+sourcePanoramaFilename);

        // get the parent directory of the result file...
        File resultParentDir = resultFile.getParentFile();
        // Parent directories are created before loading, so the writer can create the result file
        // inside them.
        if (!resultParentDir.exists()) {
            resultParentDir.mkdirs();
        }
        Message.print("ProcessImageryConsolidation","Get source pano image");
        // Get the source panoramic image
        Properties pProps = new Properties();
        // The blur flag reaches the image provider as the text "true" or "false" under
        // BlurEnabled, so any blurring is applied while the image is loaded.
        pProps.setProperty("BlurEnabled", ""+blur);
        PhotoImage photoImage = null;
        if(writtenPhotoObject!=null) {
            photoImage = writtenProject.getType().getPhotoImage(null, writtenPhotoObject, null, pProps, null, null);
        }
        else {
            photoImage = originalProject.getType().getPhotoImage(null, originalPhotoObject, null, pProps, null, null);
        }
        if (photoImage == null) {
            Message.print("ProcessImageryConsolidation", "Could not load source image for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: "+photoId));
            return false;
        }
        // Use a PhotoImageBuffer to create a *spheric* projection...
        PhotoImageBuffer pib = PhotoImageBuffer.createNormalizedPanoramaSphericImage(photoImage, 0, 0, null);
        int[] buffer = pib.getPixelBuffers()[0];
        int width = pib.getWidth();
        int height = pib.getHeight();
        StandardImage standardImage = new WrapperIntArray(buffer, width, height);
        // rescale image?
        Dimension targetSize = null;
        // Six-file sources are never resized; for single-file sources ProcessImagery.getTargetSize
        // decides from properties, and a null result keeps the native size.
        if(sourcePanoramaFilenames.length != 6) {
             targetSize = ProcessImagery.getTargetSize(properties);
        }
        else {
            Message.print("ProcessImageryConsolidation", "We have a cubic-six-file images");
        }
        // The width and height start from the buffered image but are both overwritten by
        // targetSize, so the written image has exactly the target dimensions.
        if (targetSize != null) {
            BufferedImage bi = standardImage.asBufferedImage();
            int destWidth = bi.getWidth();
            int destHeight = bi.getHeight();
            if (targetSize != null) {
                destWidth = (int) targetSize.getWidth();
            }
            if (targetSize != null) {
                destHeight = (int) targetSize.getHeight();
            }
            bi = ImageUtil.resize(bi, destWidth, destHeight, false);
            // The resized pixels are copied into a fresh array with scanline stride destWidth; a
            // 4096x2048 target, for example, needs 4096*2048 = 8,388,608 ints.
            buffer = new int[destWidth * destHeight];
            bi.getRGB(0, 0, destWidth, destHeight, buffer, 0, destWidth);
            standardImage = new WrapperIntArray(buffer, destWidth, destHeight);
        }
        // try to write the image...
        WriteStatus relWriteStatus = ImageWriteManager.write(resultFile.getPath(), standardImage, writeProperties, null);
        if ((relWriteStatus != null) && (relWriteStatus.getErrorCode() != 0)) {
            Message.print("ProcessImageryConsolidation", "Failed to write target file '" + processedFilename + "' for panorama photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageWriteError, "Photo: "+photoId+", WriteStatus: "+relWriteStatus));
            return false;
        }
        // Check if there's an associated blurring file and write it...
        if(!blur) {
            BlurEraseActions.writeBlurringPanorama(sourcePanoramaFilename, 
                    resultFile.getPath(), photoImage.getProjection(), 
                    pib.getProjection());
        }
        Message.print("ProcessImageryConsolidation","Processed panorama photo '"+photoId+"'");
        // Only this path, after a successful write, adds processedPanoramaImage and returns true.
        statusList.add(new Status(ProcessImagery.processedPanoramaImage, "Photo: "+photoId));

        // Done!
        return true;
    }
    
    /**
     * Process the planar photo.
     * We just copy the photo to the processed dir under a new name...
     */
    private static boolean processPlanarPhoto(Project writtenProject, 
            Project originalProject, HashMap<String, ObjectWrapper> writtenPhotos,
            HashMap<String, ObjectWrapper> originalPhotos, ObjectWrapper photoObject, 
            String photoId, Properties writeProperties, StatusList statusList, boolean blur) throws Exception {
        // Uses the same target check, source lookup and file-count validation as the panorama
        // path; the source file is then written to the target with no reprojection or resizing.
        Message.print("ProcessImageryConsolidation","Target Photo id = "+photoId);
        // check target images...
        String processedFilenames[] = writtenProject.getType().getPhotoImageFileNames(photoObject, true, true, new MBoolean(false));
        String processedFilename = processedFilenames[0];
        Message.print("ProcessImageryConsolidation","Target processed filename : "+processedFilename);
        File resultFile = new File(processedFilename);
        if(resultFile.exists()) {
            Message.print("ProcessImageryConsolidation", "Existing target processed file '" + processedFilename +
                    "' for planar photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.existingProcessed, "Photo: "+photoId));
            return false;
        }
         // map the written photo object to its real 'original' Object
        ObjectWrapper originalPhotoObject = null;
        // The lookup order matches the panorama path: the written project's photo first, then the
        // original map with its possibly prefixed keys.
        ObjectWrapper writtenPhotoObject = writtenPhotos.get(photoId);
        Message.print("ProcessImageryConsolidation","Written photo object : "+writtenPhotoObject);
        if(writtenPhotoObject==null) {
            originalPhotoObject = originalPhotos.get(photoId);
            Message.print("ProcessImageryConsolidation","Source photo object : "+originalPhotoObject);
        }
        
        if (writtenPhotoObject==null && originalPhotoObject == null) {
            Message.print("ProcessImageryConsolidation", "Could not load source image for planar photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: "+photoId));
            return false;
        }
        // check source images
        String sourcePanoramaFilenames[] = null;
        if(writtenPhotoObject!=null) {
            sourcePanoramaFilenames = writtenProject.getType().getPhotoImageFileNames(writtenPhotoObject, false, false, new MBoolean(false));
        }
        else {
            sourcePanoramaFilenames = originalProject.getType().getPhotoImageFileNames(originalPhotoObject, false, false, new MBoolean(false));
        }
        if (sourcePanoramaFilenames == null || sourcePanoramaFilenames.length == 0) {
            Message.print("ProcessImageryConsolidation", "No source filename for planar photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageNotFound, "Photo: "+photoId));
            return false;
        }
        // A six-file set also passes this check, but only its first file is written below.
        if(sourcePanoramaFilenames.length != 1 && sourcePanoramaFilenames.length != 6) {
            Message.print("ProcessImageryConsolidation", "Multiple source image files for planar photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.multipleImageFiles, "Photo: "+photoId));
            return false;
        }
        String sourcePanoramaFilename = sourcePanoramaFilenames[0];
        
        Message.print("ProcessImageryConsolidation","Source original filename : "+sourcePanoramaFilename);
        // The source file is handed to ImageWriteManager with the shared writeProperties, so the
        // result is re-encoded with those settings rather than copied byte for byte.
        FileImage fim = new FileImage(sourcePanoramaFilename);
        WriteStatus relWriteStatus = ImageWriteManager.write(resultFile.getPath(), fim, writeProperties, null);
        if ((relWriteStatus != null) && (relWriteStatus.getErrorCode() != 0)) {
            Message.print("ProcessImageryConsolidation", "Failed to write target file '" + processedFilename + "' for planar photo '" + photoId + "'");
            statusList.add(new Status(ProcessImagery.imageWriteError, "Photo: "+photoId+", WriteStatus: "+relWriteStatus));
            return false;
        }
        // Check if there's an associated blurring file and write it...
        if(!blur) {
            // Blurring data follows the same rule as for panoramas, but no projection is needed
            // because the pixels are unchanged.
            BlurEraseActions.writeBlurringPlanar(sourcePanoramaFilename, resultFile.getPath());
        }
        Message.print("ProcessImageryConsolidation","Processed planar photo '"+photoId+"'");
        // Planar success is recorded with the same processedPanoramaImage status as panoramas, so
        // the status list does not tell the two types apart.
        statusList.add(new Status(ProcessImagery.processedPanoramaImage, "Photo: "+photoId));

        // Done!
        return true;
    }

    /**
     * Process this photo dataset.
     */
    private static void processPhotoDataSet(Project writtenProject, Project originalProject,
            String photoType, I_DataSet pds, HashMap<String, ObjectWrapper> writtenPhotos,
            HashMap<String, ObjectWrapper> originalPhotos, StatusList statusList, StatusList errorList, ProgressMonitor pm, boolean blur,
             String processId, int quality, Properties properties) throws Exception {
        // photoCount is the dataset's object count; it is both the progress total and the total
        // written to every log entry, independent of how many tasks are built below.
        long photoCount = pds.getObjectCount();
        Message.print("ProcessImageryConsolidation","Processing "+photoCount+" photos");
        if (pm != null) {
            pm.newTask("Processing images", 0.0, photoCount);
        }
        // Create write properties
        // With a pixel size of 24 bits 
        Properties writeProperties = new Properties();
        // One write property set is built per dataset and shared by every task: 24-bit pixels with
        // quality-based compression.
        writeProperties.setProperty("pixelsize", "24");
        writeProperties.setProperty("compression", "quality");
        // JPEG compression quality, only set when positive
        if( quality > 0) {
            writeProperties.setProperty("JPEGQuality", quality + "");
        }

        Message.print("ProcessImageryConsolidation","Write properties = " + writeProperties);
        
        // counter counts tasks that got past the cancel check, whether they succeed or fail;
        // successcounter counts only photos actually written.
        final LongCounter counter = new LongCounter(0l, 1l);
        final LongCounter successcounter = new LongCounter(0l, 1l);
        //process here for each tasks
        ParameterTaskRunner task = new ParameterTaskRunner() {
            @Override
            public void runTask(Object... params) {
                // Once cancel is requested, remaining tasks return here without counting, logging
                // or updating progress.
                if ((pm != null) && pm.shouldCancel()) {
                    return;
                }
                //Check if it's the first process
                boolean first = counter.next() == 1 ? true : false;
                //Get the params
                ObjectWrapper pwr = (ObjectWrapper) params[0];
                String photoId = (String) params[1];

                try {
                    boolean added = false;
                    // photoType is matched case-insensitively; any other type processes nothing,
                    // though the task still counts toward progress.
                    if (photoType.equalsIgnoreCase("Panorama")) {
                        added = processPanoramaPhoto(writtenProject, 
                                originalProject, writtenPhotos,
                                originalPhotos, pwr, photoId, 
                                writeProperties, statusList, blur, properties);
                        if(added) {
                            successcounter.next();
                        }
                        if(first) {
                            MappingUtil.writeProcessImageLogObject(writtenProject.getProjectDirectory(), 
                                processId, "" + photoCount, "0", "start processing");
                        }
                    }
                    else if(photoType.equalsIgnoreCase("Planar")) {
                        added = processPlanarPhoto(writtenProject, 
                                originalProject, writtenPhotos,
                                originalPhotos, pwr, photoId, 
                                writeProperties, statusList, blur);
                        if(added) {
                            successcounter.next();
                        }
                        if(first) {
                            MappingUtil.writeProcessImageLogObject(writtenProject.getProjectDirectory(), 
                                processId, "" + photoCount, "0", "start processing");
                        }
                       
                    }
                    
                   
                } catch (Exception e) {
                    // Any exception from one photo is recorded as processingError in errorList,
                    // and the remaining tasks still run.
                    Message.printError("ProcessImageryConsolidation", e, "Error while processing photo '" + photoId + "'");
                    errorList.add(new Status(ProcessImagery.processingError, "Photo: "+photoId+","+e.getMessage()));
                }
                // check for cancel...
                if ((pm != null) && pm.shouldCancel()) {
                    // The cancel entry records the number of successes so far; later tasks stop at
                    // the top check instead of adding more entries.
                    MappingUtil.writeProcessImageLogObject(writtenProject.getProjectDirectory(), 
                                processId, "" + photoCount, 
                                "" + successcounter.get(), "cancel processing");
                    Message.printWarning("ProcessImageryConsolidation","Processing cancelled by user");
                    errorList.add(new Status(ProcessImagery.cancelled, "Processing cancelled by user"));
                    return;
                }
                if (pm != null) {
                    // The progress position is the number of tasks started, not the number of
                    // successes.
                    pm.positionWithMessage(counter.get(), "Processed images " + counter.get() + "/" + photoCount);
                }
            }
        };
        
        if (pm != null) {
            pm.setMessage("Add parameter tasks");
        }
        // The initial capacity comes from photoCount, narrowed to int.
        ArrayList tasks = new ArrayList((int)photoCount);
        // Every model definition is walked block by block; each object is wrapped and keyed by the
        // written project's photo id, and the iterator is closed after each definition.
        for(ModelDefinition md : pds.getModelDefinitions()) {
            // get all object instances...
            ModelIterator mi = pds.getModel(md.getId(), null, true, true, null);
            Model model;
            while((model = mi.nextBlock()) != null) {
                for(int i = 0; i < model.getObjectCount(); i++) {
                    com.torvibex.orbit.core.object.SpatialInformationObject o = model.getObject(i);
                    ObjectWrapper pwr = new ObjectWrapper(pds, md, o);
                    String photoId = writtenProject.getPhotoId(pwr);
                    // Each ParameterTask pairs the shared runner with {wrapper, id}, matching
                    // params[0] and params[1] read in runTask.
                    tasks.add(new ParameterTask(task, new Object[] {pwr, photoId}));
                }
            }
            mi.close();
        }
        try {
            Message.print("ProcessImageryConsolidation", "Processing " + tasks.size() + " photos");
            // A failure of the run as a whole is recorded as processedWithException; execution
            // then falls through to the stop logging below.
            TaskManager.run("ProcessImageryConsolidation of '" + pds.getDataSetName() + "'", tasks, false);
        } catch (Exception e) {
            Message.printError("ProcessImageryConsolidation", e, "Error while processing photo images");
            errorList.add(new Status(ProcessImagery.processedWithException, "Error while processing photo images"));
        }
        
        // The stop entry and the allProcessed status are written on every path that reaches here,
        // including after a cancel or an exception from TaskManager.run.
        MappingUtil.writeProcessImageLogObject(writtenProject.getProjectDirectory(), 
                                    processId, "" + photoCount, "" 
                                    + successcounter.get(), "stop processing");
        Message.print("ProcessImageryConsolidation", "Processed all photo images");
        statusList.add(new Status(ProcessImagery.allProcessed,"Processed all photo images"));
        if(pm!=null) {
            pm.finishTask();
        }
    }
    
    /**
     * Map the photos of the dataset whose image file exists by (optionally prefixed) photo id.
     */
    private static HashMap<String, ObjectWrapper> mapPhotosById(Project project, I_DataSet pds,
            HashMap<String, String> prefixes) throws Exception {
        
        // A null dataset yields an empty map, so no photo of that project can match a lookup.
        HashMap<String,ObjectWrapper> photos = new HashMap<String,ObjectWrapper>();
        if(pds==null) {
            return photos;
        }
        String photoFilenames[] = null;
        for(ModelDefinition md : pds.getModelDefinitions()) {
            // get all object instances...
            ModelIterator mi = pds.getModel(md.getId(), null, true, true, null);
            Model model;
            while((model = mi.nextBlock()) != null) {
                for(int i = 0; i < model.getObjectCount(); i++) {
                    com.torvibex.orbit.core.object.SpatialInformationObject o = model.getObject(i);
                    ObjectWrapper pwr = new ObjectWrapper(pds, md, o);
                    photoFilenames = project.getType().getPhotoImageFileNames(pwr, false, false, new MBoolean(false));
                    // Photos with no image filename, or whose first file is missing on disk, are
                    // left out of the map and can therefore never serve as a source.
                    if(photoFilenames == null || photoFilenames.length == 0) {
                        Message.print("ProcessImageryConsolidation", "No photo image filename : "+pwr);
                        continue;
                    }
                    File photoFile = new File(photoFilenames[0]);
                    if(!photoFile.exists()) {
                        Message.print("ProcessImageryConsolidation", "No photo image filename : "+pwr);
                        continue;
                    }
                    String photoId = project.getPhotoId(pwr);
                    //Do we have prefix dir
                    if(prefixes!=null) {
                        // The prefix is looked up by the project directory's name, so all photos
                        // of one project get the same prefix; prefix "A" and id "123" give key
                        // "A_123", and a missing entry gives "null_123" through string
                        // concatenation.
                        String prefix = prefixes.get(project.getProjectDirectory().getName());
                        photoId = prefix+"_"+photoId;
                    }                    
                    // When two photos share an id, the later one replaces the earlier one in the
                    // map.
                    photos.put(photoId, pwr);
                }
            }
            mi.close();
        }
        return photos;
    }
    
    /**
     * Process all images
     */
    public static void processAll(Project writtenProject, Project originalProject, 
            StatusList statusList, StatusList errorList, ProgressMonitor pm,
            boolean blur, String processId, int quality, Properties properties, 
            HashMap<String, String> prefixes) throws Exception {
        // Version-1 projects return at once, with nothing processed and no status added.
        if(writtenProject.isVersion1()) {
            return;
        }
        
        // Each type is processed only when both projects have the dataset; a missing written
        // dataset is skipped silently, while a missing original dataset only logs a warning.
        I_DataSet pds = writtenProject.getPhotoDataSet("Panorama");
        if(pds!=null) {
            I_DataSet pds1 = originalProject.getPhotoDataSet("Panorama");
            if(pds1!=null) {
                //get photoId hashmap for all photos...
                HashMap<String, ObjectWrapper> writtenPhotos = mapPhotosById(writtenProject, pds, null);
                Message.print("ProcessImageryConsolidation","Number of 'written' panorama photos = "+writtenPhotos.size());
                HashMap<String, ObjectWrapper> originalPhotos = mapPhotosById(originalProject, pds1, prefixes);
                Message.print("ProcessImageryConsolidation","Number of 'source' panorama photos = "+originalPhotos.size());
                processPhotoDataSet(writtenProject, originalProject, 
                    "Panorama", pds, writtenPhotos, originalPhotos, statusList, errorList, 
                        pm, blur, processId, quality, properties);
            }
            else {
                Message.printWarning("ProcessImageryConsolidation", "No panorama source photo dataset available!");
            }
        }
        // Planar runs after Panorama with the same shared lists, monitor, processId and settings,
        // so its log entries follow the panorama ones under the same processId.
        pds = writtenProject.getPhotoDataSet("Planar");
        if(pds!=null) {
            I_DataSet pds1 = originalProject.getPhotoDataSet("Planar");
            if(pds1!=null) {
                //get photoId hashmap for all photos...
                HashMap<String, ObjectWrapper> writtenPhotos = mapPhotosById(writtenProject, pds, null);
                Message.print("ProcessImageryConsolidation","Number of 'written' planar photos = "+writtenPhotos.size());
                HashMap<String, ObjectWrapper> originalPhotos = mapPhotosById(originalProject, pds1, prefixes);
                Message.print("ProcessImageryConsolidation","Number of 'source' planar photos = "+originalPhotos.size());
                processPhotoDataSet(writtenProject, originalProject, 
                    "Planar", pds, writtenPhotos, originalPhotos, statusList, 
                        errorList, pm, blur, processId, quality, properties);
            }
            else {
                Message.printWarning("ProcessImageryConsolidation", "No planar source photo dataset available!");
            }
        }
    }
}
