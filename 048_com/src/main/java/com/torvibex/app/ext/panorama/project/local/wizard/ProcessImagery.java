/*
 * Turns the photos of a project into processed image files. processAll handles the panorama photo
 * data set first and then the planar one. For each data set, processDataSet wraps every matching
 * photo object in a task and runs the tasks through TaskManager; each task calls processPanorama
 * or processPlanar, which load the source image, apply the mask, segmentation and resizing, write
 * the output and, when asked, the blur data. Results are reported as Status entries, using the
 * codes below, added to the caller's generated and failed lists. A per-data-set LongCounter tracks
 * handled photos for the progress display and for the start, stop and cancel entries written
 * through MappingUtil.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.blurring.BlurEraseActions;
import com.torvibex.app.ext.panorama.util.segmentation.SegmentationManager;
import com.torvibex.detection.util.mask.MaskParameters;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;
import com.torvibex.tool.task.TaskManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Image processing.
 * 
 */
public final class ProcessImagery {

	/**
	 * Codes 1 to 3 mark finished or skipped work and codes from 101 upward name causes of trouble.
	 * A skipped photo can still land in the generated list, for example imageNotFound when no
	 * source file name exists or multipleImageFiles.
	 */
	static final Code processedPanoramaImage = new Code(1, "Processed panorama image without error");
	static final Code existingProcessed = new Code(2, "Processed panorama image without error");
	static final Code allProcessed = new Code(3, "Processed all panorama images");

	static final Code processingError = new Code(101, "Processed panorama image without error");
	static final Code imageNotFound = new Code(102, "Panorama image not found");
	static final Code invalidFileName = new Code(103, "Invalid panorama image filename");
	static final Code imageWriteError = new Code(104, "Image file write error");
	static final Code cancelled = new Code(105, "Cancelled");
	static final Code multipleImageFiles = new Code(106, "Multiple image files per image");
	static final Code missingBlurFiles = new Code(107, "Missing blur files");
	static final Code processedWithException = new Code(108, "Processed panorama images with exception");
	static final Code outOfMemory = new Code(109, "Out of memory error");
	static final Code noFreeDiskSpace = new Code(110, "Not enough free disk space");

	private ProcessImagery() { // static only
	}

	/**
         * Retrieves target image size. If settings defined proper dimensions then
         * these dimensions are returned, otherwise null is returned to determine 
         * when the process running to avoid image resizing. 
         * 
         * @param processingProperties saved dimensions
         * @return target size, or null
         */
	public static Dimension getTargetSize(Properties processingProperties) {
            // Both properties must give a positive integer through Numbers.getInteger with default
            // 0. For example, width 4096 with no height set returns null, and the callers then
            // keep the image at its native size, apart from any pixelSize reduction.
            if (processingProperties == null) return null;
            int width;
            if ((width = Numbers.getInteger(processingProperties.getProperty("processedImageWidth"), 0)) <= 0) {
                return null;
            }
            int height;
            if ((height = Numbers.getInteger(processingProperties.getProperty("processedImageHeight"), 0)) <= 0) {
                return null;
            }
            return new Dimension(width, height);
        }

	/**
	 * Returns true only when a new output file was written. Each false return has already added
	 * exactly one Status, to generated for skips or to failed for load and write errors.
	 * Exceptions propagate to the task in processDataSet, which records them.
	 */
	private static boolean processPanorama(Project project, ObjectWrapper panorama, String panoramaId, Properties properties, 
                StatusList generated, StatusList failed, boolean noBlurring, boolean segmentation, Color segmentationColor, 
                double segmentationTransparency, BufferedImage maskImage, File saveDir, int pixelSize, Properties processingProperties) throws Exception {
		MBoolean processed = new MBoolean(false);
		// With (true, false) the project type returns the source file names and fills processed
		// when it already regards the photo as processed. The later (true, true) call returns the
		// output name instead.
		String[] imageFiles = project.getType().getPhotoImageFileNames(panorama, true, false, processed);
		if ((imageFiles == null) || (imageFiles.length == 0)) {
			Message.print("ProcessImagery", "No filename for panorama photo '" + panoramaId + "'");
                        generated.add(new Status(imageNotFound, "Photo: " + panoramaId));
			return false;
		} else {
			// Accepts either one file or a set of six, which the log further down calls
			// cubic-six-file images. Any other count is skipped. Only the first name is used for
			// the existence check and the blur data.
			if ((imageFiles.length != 1) && (imageFiles.length != 6)) {
				Message.print("ProcessImagery", "Multiple image files for panorama photo '" + panoramaId + "'");
				generated.add(new Status(multipleImageFiles, "Photo: " + panoramaId));
				return false;
			}

			// Backslashes become forward slashes so the same path form is used for the File check
			// and the blur data.
			String imageFile = imageFiles[0].replace('\\', '/');
			if (processed.get()) {	// already processed
				Message.print("ProcessImagery", "Existing processed file '" + imageFile + "' for panorama photo '" + panoramaId + "'");
				generated.add(new Status(existingProcessed, "Photo: " + panoramaId));
				return false;
			}
                        
                        if (!new File(imageFile).exists()) {
                            Message.print("ProcessImagery", "Image file '" + imageFile + "' not found panorama photo '" + panoramaId + "'");
                            generated.add(new Status(imageNotFound, "Photo: " + panoramaId));
                            return false;
                        }

			// With saveDir, only the file name of the processed path is kept and placed in
			// saveDir; for example, processed name a/b/p.jpg and saveDir out gives out/p.jpg.
			String processedFile = project.getType().getPhotoImageFileNames(panorama, true, true, new MBoolean(false))[0];
			if (saveDir != null) {	// relocate
				String name = new File(processedFile).getName();
				processedFile = new File(saveDir, name).getPath();
			}
			File outputFile = new File(processedFile);
			// An existing output is never overwritten, so running again skips photos already done
			// with existingProcessed instead of redoing them.
			if (outputFile.exists()) {	// already processed
				Message.print("ProcessImagery", "Existing processed file '" + processedFile + "' for panorama photo '" + panoramaId + "'");
				generated.add(new Status(existingProcessed, "Photo: " + panoramaId));
				return false;
			}

			// The result of mkdirs is not checked; a directory that could not be created shows up
			// as a failure of the later write.
			File parentFile = outputFile.getParentFile();
			if (!parentFile.exists()) {	// output directory does not exist
				parentFile.mkdirs();
			}
                        
                        // The caller's flags and the segmentation colour and transparency are
                        // passed as strings to the project type's image loader, together with
                        // maskImage.
                        Properties imageOptions = new Properties();		
                        imageOptions.setProperty("BlurEnabled", (noBlurring ? "true" : "false"));
                        imageOptions.setProperty("SegmentationEnabled", (segmentation ? "true" : "false"));
                        imageOptions.setProperty("SegmentationColor", Colors.toString(segmentationColor));
                        imageOptions.setProperty("SegmentationTransparency", "" + segmentationTransparency);

			PhotoImage photoImage = project.getType().getPhotoImage(null, panorama, null, imageOptions, null, maskImage);
			if (photoImage == null) {	// no photo image
				Message.printError("ProcessImagery", "Could not load image for panorama photo '" + panoramaId + "'");
                                failed.add(new Status(imageNotFound, "Photo: " + panoramaId));
				return false;
			}

			// The loaded image goes through check2x1PanoramaImage and is then rendered into a
			// normalized spheric buffer. Both photoImage1 and buffer are kept because their
			// projections are handed to the blur writer at the end.
			PhotoImage photoImage1 = PhotoImageBuffer.check2x1PanoramaImage(photoImage);
			PhotoImageBuffer buffer	= PhotoImageBuffer.createNormalizedPanoramaSphericImage(photoImage1, 0, 0, null);
			
			int[] imageBuffer = buffer.getPixelBuffers()[0];

			int w = buffer.getWidth();
			int h = buffer.getHeight();
			StandardImage image = new WrapperIntArray(imageBuffer, w, h);
                        
                        Dimension target = null;
                        if (imageFiles.length != 6) {
                            target = getTargetSize(processingProperties);
                        } else Message.print("ProcessImagery", "We have a cubic-six-file images");
			
			// A target size overrides pixelSize. For example, 8000x4000 with pixelSize 2 becomes
			// 4000x2000, but with a target of 4096x2048 it becomes 4096x2048. Six-file sets never
			// get a target, and pixelSize 1 with no target leaves the image untouched.
			if ((pixelSize > 1) || (target != null)) {	// need resizing
				BufferedImage bufferedImage = image.asBufferedImage();
                                int width = bufferedImage.getWidth()/pixelSize;
			        int height = bufferedImage.getHeight()/pixelSize;
				if (target != null) width = target.width;
                                if (target != null) height = target.height;
                                BufferedImage resizedImage = ImageUtil.resize(bufferedImage, width, height, false);
				// The resized pixels are read into a packed int array with row stride width so
				// that they can be wrapped as a StandardImage for the writer.
				int[] resizedImageBuffer = new int[width*height];
				resizedImage.getRGB(0, 0, width, height, resizedImageBuffer, 0, width);
				image = new WrapperIntArray(resizedImageBuffer, width, height);
			}
                        
			// A null WriteStatus counts as success; only a non-zero error code is reported. The
			// image is written before the blur data, so the blur step sees an existing output
			// path.
			WriteStatus writeStatus = ImageWriteManager.write(outputFile.getPath(), image, properties, null);
			if ((writeStatus != null) && (writeStatus.getErrorCode() != 0)) {
				Message.printError("ProcessImagery", "Failed to write file '" + processedFile + "' for panorama photo '" + panoramaId + "'");
                                failed.add(new Status(imageWriteError, "Photo: " + panoramaId + ", WriteStatus: " + writeStatus));
				return false;
			}
                        // Blur data is written only when noBlurring is false. It gets the source
                        // path, the output path and the projections before and after
                        // normalization.
                        if (!noBlurring) BlurEraseActions.writeBlurringPanorama(imageFile, outputFile.getPath(), photoImage1.getProjection(), buffer.getProjection());
                        Message.print("ProcessImagery", "Processed panorama photo '" + panoramaId + "'");
                        generated.add(new Status(processedPanoramaImage, "Photo: " + panoramaId));
                        return true;
		}
	}
        
        /**
         * Follows the same skip rules as processPanorama, but a planar photo must have exactly one
         * file. The file is loaded directly as a FileImage, the mask pixels and any segmentation
         * masks are applied, then the image is resized and written. Success reuses the
         * processedPanoramaImage code.
         */
        private static boolean processPlanar(Project project, ObjectWrapper planar, String planarId, Properties properties,
                StatusList generated, StatusList failed, boolean noBlurring, boolean segment, Color segmentColor, 
                double transparency, BufferedImage image, Color blurColor, File saveDir, int pixelSize, Properties processingProperties) throws Exception {
            MBoolean processed = new MBoolean(false);
            String[] imageFiles = project.getType().getPhotoImageFileNames(planar, true, false, processed);
            if ((imageFiles == null) || (imageFiles.length == 0)) {
                Message.print("ProcessImagery", "No filename for planar photo '" + planarId + "'");
                generated.add(new Status(imageNotFound, "Photo: " + planarId));
                return false;
            } else {
                if (imageFiles.length != 1) {
                    Message.print("ProcessImagery", "Multiple image files for planar photo '" + planarId + "'");
                    generated.add(new Status(multipleImageFiles, "Photo: " + planarId));
                    return false;
                }
                String imageFile = imageFiles[0].replace('\\', '/');
                if (processed.get()) {	// already processed
                    Message.print("ProcessImagery", "Existing processed file '" + imageFile + "' for planar photo '" + planarId + "'");
                    generated.add(new Status(existingProcessed, "Photo: " + planarId));
                    return false;
                }
                if (!new File(imageFile).exists()) {
                    Message.print("ProcessImagery", "Image file '" + imageFile + "' not found planar photo '" + planarId + "'");
                    generated.add(new Status(imageNotFound, "Photo: " + planarId));
                    return false;
                }
			
                String processedFile = project.getType().getPhotoImageFileNames(planar, true, true, new MBoolean(false))[0];
		if (saveDir != null) {	// relocate
                    String name = new File(processedFile).getName();
                    processedFile = new File(saveDir, name).getPath();
                }
                File outputFile = new File(processedFile);
                if (outputFile.exists()) {	// already processed
                    Message.print("ProcessImagery", "Existing processed file '" + processedFile + "' for planar photo '" + planarId + "'");
                    generated.add(new Status(existingProcessed, "Photo: " + planarId));
                    return false;
                }
			
                File parentFile = outputFile.getParentFile();
                if (!parentFile.exists()) {	// output directory does not exist
                    parentFile.mkdirs();
                }
                
                // sourceImage keeps the original FileImage so that the finally block releases it
                // even after photoImage has been replaced by the masked, segmented or resized
                // image, and on every return or exception inside the try.
                StandardImage photoImage = new FileImage(imageFile);
                StandardImage sourceImage = photoImage;
                try {
                // Copies to the photo, at the same position, only the mask pixels equal to
                // blurColor, or pure black when no blur colour was read. All other mask pixels
                // leave the photo unchanged. Here y walks the mask's columns and x its rows.
                // setRGB throws if the mask extends beyond the photo.
                if (image != null) {
                    BufferedImage bi = photoImage.asBufferedImage();
                    for (int y = 0; y < image.getWidth(); y++)
                        for (int x = 0; x < image.getHeight(); x++) {
                            int rgb = image.getRGB(y, x);
                            if (blurColor != null) {
                                if (rgb == blurColor.getRGB()) {
                                    bi.setRGB(y, x, blurColor.getRGB());
                                }
                            } else if (rgb == Color.BLACK.getRGB()) {
                                bi.setRGB(y, x, Color.BLACK.getRGB()); // set to black
                            }
                        }
                    
                    // The edited BufferedImage is copied into an int array and wrapped, so
                    // segmentation and resizing work on the masked pixels.
                    int w = bi.getWidth();
                    int h = bi.getHeight();
                    int[] pixels = new int[w*h];
                    bi.getRGB(0, 0, w, h, pixels, 0, w);           
                    photoImage = new WrapperIntArray(pixels, w, h);
                }   

                // Each segmentation file found next to the image is applied in turn, each result
                // feeding the next. A null result keeps the previous image, and with no files the
                // image stays as it was.
                if (segment) {
                    ArrayList segments = SegmentationManager.getSegmentationFilesNextImageFile(imageFile, null);	// get segmentation masks
                    if (segments.size() > 0) {	// have them
                        Message.print("ProcessImagery", "Segmentations files = " + segments.size());
                        for (int i = 0; i < segments.size(); i++) {
                            File mask = (File) segments.get(i);
                            String maskFileName = mask.getPath();
                            Message.print("ProcessImagery", "Show segmentations file : " + maskFileName);		
                            StandardImage segmentImage = PhotoImageBuffer.getSegmentationPlanarImage(photoImage, maskFileName, segmentColor, transparency);
                            if (segmentImage != null) {
                                photoImage = segmentImage;
                            }
                        } 
                    }
		}
        
                // Unlike panoramas, planar photos always honour the target size. photoImage is
                // closed once its pixels are held in bufferedImage.
                Dimension target = getTargetSize(processingProperties);
                if ((pixelSize > 1) || (target != null)) {	// need resizing
                    BufferedImage bufferedImage = photoImage.asBufferedImage();
                    photoImage.close(true);
                    int width = bufferedImage.getWidth()/pixelSize;
                    int height = bufferedImage.getHeight()/pixelSize;
                    if (target != null) width = target.width;
                    if (target != null) height = target.height;
                    BufferedImage resizedImage = ImageUtil.resize(bufferedImage, width, height, false);
                    int[] resizedImageBuffer = new int[width*height];
                    resizedImage.getRGB(0, 0, width, height, resizedImageBuffer, 0, width);
                    photoImage = new WrapperIntArray(resizedImageBuffer, width, height);
		}
                        
                // As for panoramas, only a non-null WriteStatus with a non-zero code counts as a
                // write failure.
                WriteStatus writeStatus = ImageWriteManager.write(outputFile.getPath(), photoImage, properties, null);
                if ((writeStatus != null) && (writeStatus.getErrorCode() != 0)) {
                    Message.printError("ProcessImagery", "Failed to write file '" + processedFile + "' for planar photo '" + planarId + "'");
                    failed.add(new Status(imageWriteError, "Photo: " + planarId + ", WriteStatus: " + writeStatus));
                    return false;
                }
                // Planar blur data needs only the source and output paths; no projection is
                // involved.
                if (!noBlurring) BlurEraseActions.writeBlurringPlanar(imageFile, outputFile.getPath());
                Message.print("ProcessImagery", "Processed planar photo '" + planarId + "'");
                generated.add(new Status(processedPanoramaImage, "Photo: " + planarId));
                return true;
                } finally {
                    sourceImage.close(true);
                }
            }
        }
        
        /**
         * Used only after an IOException, to tell a full disk from other I/O errors. It uses
         * saveDir when set, otherwise the folder of the processed output name. Any exception while
         * finding the path leaves 0, which the caller treats like a full disk; File.getFreeSpace
         * also returns 0 for a path that names no partition.
         */
        private static long getFreeDiskSpace(Project project, File saveDir, ObjectWrapper panorama) {
            long space = 0;
            try {
                if (saveDir != null) 
                    space = saveDir.getFreeSpace();
                else {
                    MBoolean processed = new MBoolean(false);
                    String[] imageFiles = project.getType().getPhotoImageFileNames(panorama, true, true, processed);
                    String imageFile = imageFiles[0];
                    File outputFile = new File(imageFile);
                    File parentFile = outputFile.getParentFile();
                    space = parentFile.getFreeSpace();
                }
            } catch (Exception e) {
                    Message.printError("ProcessImagery", e, "Error while get free space.");
            }
            return space;
        }

	/**
	 * Builds one ParameterTask per photo object that passes the cameraDir filter and hands the
	 * list to TaskManager. All tasks share generated, failed, count and the two error counters
	 * declared below.
	 */
	private static void processDataSet(Project project, String cameraDir, String type, I_DataSet dataSet, StatusList generated, StatusList failed, ProgressMonitor pm, boolean noBlurring, boolean segmentation, Color segmentationColor, double segmentationTransparency, String maskPath, String externalDir, File saveDir, int jpegQuality, int pixelSize, String[] ids, Properties processingProperties, LongCounter count) throws Exception {			
                if (pm != null) {
                    if (pm.shouldCancel()) return;
		}
		// numPanorama counts every object in the data set, including ones later dropped by the
		// cameraDir or ids filters. count can therefore end below this total.
		long numPanorama = dataSet.getObjectCount();
                Message.print("ProcessImagery", "Processing Images " + numPanorama + " photos");
                if (pm != null) pm.newTask("Processing images", 0, numPanorama);

                // The writer properties are fixed except JPEGQuality, which is set only for values
                // above 0; 0 or less leaves the writer's own setting.
                Properties properties = new Properties();
		properties.setProperty("pixelsize", "24");
		properties.setProperty("compression", "quality");
		if (jpegQuality > 0) properties.setProperty("JPEGQuality", "" + jpegQuality);
		
                BufferedImage maskToGrey = null;
                Color blurColor = null;
                // The mask image and its blur colour are read only when the mask file exists;
                // otherwise both stay null, and processPlanar then does no mask overlay.
                if (maskPath != null) {
                    File file = new File(maskPath);
                    if (file.exists()) {
                        maskToGrey = ImageReadManager.readBufferedImage(maskPath);
                        blurColor = MaskParameters.getColorFromSettingsFile(file);
                    } 
                }
                // Final copies so the anonymous task class can capture them.
                final BufferedImage image = maskToGrey;
                final Color color = blurColor;
                
		// allPhotoCount counts created images. The task treats a next() result of 0 as the first
		// created image, so the start-processing log entry is written once per data set.
		final LongCounter allPhotoCount = new LongCounter(0L, 1L);
                final LongCounter outOfMemoryError = new LongCounter(0L, 1L);
                final LongCounter noDiskSpaceError = new LongCounter(0L, 1L);

                ParameterTaskRunner panoramaTaskRunner = new ParameterTaskRunner() {
			public void runTask(Object... parameters) {
                            if (pm != null) {
                                if (pm.shouldCancel()) return;
                            }
                            // Once any task has hit an out-of-memory error or a full disk, the
                            // remaining tasks return at once with no status and no count step.
                            if (outOfMemoryError.get() > 0) return;
                            if (noDiskSpaceError.get() > 0) return;
                            
                            ObjectWrapper processedPhoto = (ObjectWrapper) parameters[0];
                            String processedPhotoId = (String) parameters[1];
                            // Photos whose id is not in ids are dropped silently: no status, no
                            // count step, no progress update.
                            if (ids != null) {	// only process ids in list
                                if (Strings.indexOf(ids, processedPhotoId) < 0) {
                                    return;
                                }
                            }
                            
                            try {		
                                // The type is compared ignoring case. Any other type does no work
                                // but still prints progress.
                                if (type.equalsIgnoreCase("Panorama")) {	// process this photo image
                                    boolean rc = processPanorama(project, processedPhoto, processedPhotoId, properties, generated, failed, noBlurring, segmentation, segmentationColor, segmentationTransparency, image, saveDir, pixelSize, processingProperties);
                                    if (rc) {	// image created
                                        // count steps for every photo that returns normally,
                                        // whether created or skipped. At the first success,
                                        // count.get() is the number of photos handled before it.
                                        boolean firstTime = (allPhotoCount.next() == 0L);
                                        if (firstTime) MappingUtil.writeProcessImageLogObject(project.getProjectDirectory(), externalDir, "" + numPanorama, "" + count.get(), "start processing");
                                        count.next();
                                    } else {
                                        count.next();
                                    }
                                } else if (type.equalsIgnoreCase("Planar")) {	// planar
                                    boolean rc = processPlanar(project, processedPhoto, processedPhotoId, properties, generated, failed, noBlurring, segmentation, segmentationColor, segmentationTransparency, image, color, saveDir, pixelSize, processingProperties);
                                    if (rc) {	// image created
                                        boolean firstTime = (allPhotoCount.next() == 0L);
                                        if (firstTime) MappingUtil.writeProcessImageLogObject(project.getProjectDirectory(), externalDir, "" + numPanorama, "" + count.get(), "start processing");
                                        count.next();
                                    } else {
                                        count.next();
                                    }
                                }
                            } catch (IOException e) {
                                // IOException is caught before the general Exception. A free-space
                                // reading of 0 records noFreeDiskSpace and stops later tasks;
                                // otherwise it is an ordinary processingError. In both cases count
                                // does not step.
                                Message.printError("ProcessImagery", e, "I/O exception while processing photo '" + processedPhotoId + "'");
                                long freeSpace = getFreeDiskSpace(project, saveDir, processedPhoto);
                                Message.print("ProcessImagery", "Free disk space = " + freeSpace);
                                if (freeSpace == 0) {
                                    failed.add(new Status(noFreeDiskSpace, "Photo: " + processedPhotoId + "," + e.getMessage()));
                                    noDiskSpaceError.next();
                                } else 
                                    failed.add(new Status(processingError, "Photo: " + processedPhotoId + "," + e.getMessage()));
                            } catch (Exception e) {
                                Message.printError("ProcessImagery", e, "Error while processing photo '" + processedPhotoId + "'");
                                failed.add(new Status(processingError, "Photo: " + processedPhotoId + "," + e.getMessage()));
                            } catch (OutOfMemoryError e) {
                                // OutOfMemoryError is an Error, not an Exception, so it needs its
                                // own catch. It bumps the counter that makes all later tasks
                                // return early.
                                Message.printError("ProcessImagery", e, "Out of memory while processing photo '" + processedPhotoId + "'");
                                failed.add(new Status(outOfMemory, "Photo: " + processedPhotoId + "," + e.getMessage()));
                                outOfMemoryError.next();
                            }
                            // The reported progress uses count, which leaves out photos that ended
                            // in an exception or were filtered by ids.
                            Message.print("ProcessImagery", "Processed photo " + count.get() + "/" + numPanorama);
                            if (pm != null) pm.positionWithMessage(count.get(), "Processed images " + count.get() + "/" + numPanorama);
			}
		};

		// The object count only sizes the list; the list holds only the tasks actually added.
		ArrayList tasks = new ArrayList((int) numPanorama);
		ModelDefinition[] modelDefinitions = dataSet.getModelDefinitions();
		// Each model definition of the data set is read block by block until nextBlock returns
		// null. Each object is wrapped with its data set and definition so the project can resolve
		// its id and files.
		for (ModelDefinition mdp : modelDefinitions) {
                    ModelIterator mi = dataSet.getModel(mdp.getId(), null, true, true, null);
                    Model m;
                    while ((m = mi.nextBlock()) != null) {
			for (int i = 0; i < m.getObjectCount(); i++) {
                            ObjectWrapper panorama = new ObjectWrapper(dataSet, mdp, m.getObject(i));
                            String id = project.getPhotoId(panorama);
                            // With cameraDir set, a photo is kept only when its camera directory
                            // ends with that string; for example, cameraDir cam1 keeps a photo
                            // under run2/cam1. A photo with no camera directory is skipped with a
                            // warning.
                            if (cameraDir != null) {
                                String camera_dir = project.getCameraDir(panorama);
				if (camera_dir == null) {
                                    Message.printWarning("ProcessImagery", "Camera directory of photo '" + id + "' is null!");
                                    continue;
				} else {
                                    if (!camera_dir.endsWith(cameraDir)) {
                                        Message.print("ProcessImagery", "Photo '" + id + "' is not present in image directory '" + cameraDir + "'");
                                        continue;
                                    }
				}
                            }
                            tasks.add(new ParameterTask(panoramaTaskRunner, new Object[] { panorama, id }));
			}
                    }	
		// Each model iterator is closed after all its blocks have been read, before the next
		// definition is opened.
		mi.close();
		}
                
		try {
                    Message.print("ProcessImagery", "Processing " + tasks.size() + " photos");
                    // Per-photo errors are already caught inside runTask. An exception escaping
                    // TaskManager.run is recorded once for the whole data set as
                    // processedWithException.
                    TaskManager.run("ProcessImagery of '" + dataSet.getDataSetName() + "'", tasks, false);
		} catch (Exception e) {
                    Message.printError("ProcessImagery", e, "Error while processing photo images");
                    failed.add(new Status(processedWithException, "Error while processing photo images"));
		}
	}

	/**
	 * Version-1 projects are left untouched. A null type processes both data sets; otherwise type
	 * must start with panorama or planar, matched case-sensitively.
	 */
	public static void processAll(Project project, String type, StatusList generated, StatusList failed, ProgressMonitor pm, boolean noBlurring, boolean segmentation, Color segmentationColor, double segmentationTransparency, String maskPath, String externalDir, File saveDir, int jpegQuality, int pixelSize, String[] ids, Properties processingProperties) throws Exception {
            if (project.isVersion1()) return;
            Message.print("ProcessImagery", "PROCESS TYPE = " + type);
           
            I_DataSet dataSet = project.getPhotoDataSet("Panorama");
            // Each data set gets a fresh count. After processing, the cancel state decides whether
            // a cancel or a stop entry is logged and which status is added.
            if (((type == null) || type.startsWith("panorama")) && (dataSet != null)) {
		LongCounter count = new LongCounter(0L, 1L);
		processDataSet(project, type, "Panorama", dataSet, generated, failed, pm, noBlurring, segmentation, segmentationColor, segmentationTransparency, maskPath, externalDir, saveDir, jpegQuality, pixelSize, ids, processingProperties, count);
		if ((pm != null) && pm.shouldCancel()) {	// cancelled
                    MappingUtil.writeProcessImageLogObject(project.getProjectDirectory(), externalDir, "" + dataSet.getObjectCount(), "" + count.get(), "cancel processing");
                    Message.printWarning("ProcessImagery", "Processing cancelled by user");
                    failed.add(new Status(cancelled, "Processing cancelled by user"));
		} else {
                    MappingUtil.writeProcessImageLogObject(project.getProjectDirectory(), externalDir, "" + dataSet.getObjectCount(), "" + count.get(), "stop processing");
                    Message.print("ProcessImagery", "Processed all photo images");
                    generated.add(new Status(allProcessed, "Processed all photo images"));
                    if (pm != null) {
                        pm.finishTask();
                    }
		}
            }
                
            // A cancel during panorama processing also prevents the planar data set from being
            // processed.
            if ((pm != null) && pm.shouldCancel()) return;
            dataSet = project.getPhotoDataSet("Planar");
            // The planar data set follows the same steps as the panorama one, with its own counter
            // and log entries.
            if (((type == null) || type.startsWith("planar")) && (dataSet != null)) {
            	LongCounter count = new LongCounter(0L, 1L);
		processDataSet(project, type, "Planar", dataSet, generated, failed, pm, noBlurring, segmentation, segmentationColor, segmentationTransparency, maskPath, externalDir, saveDir, jpegQuality, pixelSize, ids, processingProperties, count);
		if ((pm != null) && pm.shouldCancel()) {	// cancelled
                    MappingUtil.writeProcessImageLogObject(project.getProjectDirectory(), externalDir, "" + dataSet.getObjectCount(), "" + count.get(), "cancel processing");
                    Message.printWarning("ProcessImagery", "Processing cancelled by user");
                    failed.add(new Status(cancelled, "Processing cancelled by user"));
		} else {
                    MappingUtil.writeProcessImageLogObject(project.getProjectDirectory(), externalDir, "" + dataSet.getObjectCount(), "" + count.get(), "stop processing");
                    Message.print("ProcessImagery", "Processed all photo images");
                    generated.add(new Status(allProcessed, "Processed all photo images"));
                    if (pm != null) {
                        pm.finishTask();
                    }
		}
            }		
	}
}
