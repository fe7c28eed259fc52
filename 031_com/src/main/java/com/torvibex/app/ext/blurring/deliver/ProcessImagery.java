package com.torvibex.app.ext.blurring.deliver;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.WriteProgress;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.WrapperIntArray;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Properties;

/**
 * 
 * Provides methods to write the processed image files for the photos of a
 * project.
 * 
 */
final class ProcessImagery
{
	/**
	 * Codes 20 to 29 tag the entries this class adds to the status list.
	 */
	private static Code processedOk = new Code(20,
		"Processed photo image without error");

	private static Code processedOkAlternate = new Code(21,
		"Processed photo image without error");

	private static Code processedAll = new Code(22,
		"Processed all photo images");

	private static Code processingError = new Code(23,
		"Processed photo image without error");

	private static Code imageNotFound = new Code(24,
		"Photo image not found");

	private static Code invalidName = new Code(25,
		"Invalid photo image filename");
	
	private static Code writeError = new Code(26,
		"Image file write error");
	
	private static Code cancelled = new Code(27, "Cancelled");
	
	private static Code multipleFiles = new Code(28,
		"Multiple image files per image");

	private static Code noProcessedFile = new Code(29,
		"Found no processed file");
	
	/**
	 * Disables instantiation.
	 */
	private ProcessImagery()
	{
	}
	
	/**
	 * Writes the normalized panorama spheric image of a photo to its
	 * processed image file.
	 * 
	 * @param project The project.
	 * @param imageWrapper The photo.
	 * @param photoId The ID assigned to the photo.
	 * @param fileFormatProperties Properties describing the image file format.
	 * @param statusList Container for any errors or messages.
	 * @param overwrite Whether to overwrite existing processed files.
	 * @return True if the photo was processed.
	 * @throws Exception While processing a photo image.
	 */
	private static boolean processPanorama(Project project,
		ObjectWrapper imageWrapper, String photoId, 
		Properties fileFormatProperties, StatusList statusList, 
		boolean overwrite) throws Exception
	{
		PhotoImage photoImage = null;
		
		// Looks for the file names of the original image.
		
		String[] fileNames = project.getType().getPhotoImageFileNames(
			imageWrapper, "Panorama");
		// A null or empty name list, and a photo with several files (below), are skipped with a
		// status entry rather than an exception.
		if (fileNames == null || fileNames.length == 0)
		{
			// If no file names were found, skips the photo.
			String message = "No filename for panorama photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(imageNotFound, "Photo: " + photoId));
			return false;
		}
		// Only a single file per photo can be mapped to one processed file.
		if (fileNames.length != 1)
		{
			// If more than one file was found, skips the photo.
			String message = "Multiple image files for panorama photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(multipleFiles, "Photo: " + photoId));
			return false;
		}
		
		// Tries to get the "processed" image from the names.
		
		String processedFileName = null;
		// Backslashes become forward slashes so the folder checks below match Windows paths too.
		// The processed path is then always written with forward slashes.
		String fileName = fileNames[0].replace('\\', '/');
		if (fileName.indexOf("/processed/") >= 0)
		{
			// If the name already contains "processed", uses it directly.
			String message = "Found processed file '" + fileName +
				"' for panorama photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			processedFileName = fileName;
		}
		// Both checks always run, so a name holding both "/original/" and "/processed/" takes the
		// replaced form from this branch. A name under "/processed/" only keeps that path, and the
		// photo is rewritten into its own folder with the new extension.
		if (fileName.indexOf("/original/") >= 0)
		{
			// Replaces the name "original" with "processed".
			String message = "Found original file '" + fileName +
				"' for panorama photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			// Every "/original/" segment is replaced. For example, "D:/set/original/p01.jpg"
			// becomes "D:/set/processed/p01.jpg" before the extension is changed to the "type"
			// property.
			processedFileName = fileName.replace("/original/", "/processed/");
		}
		if (processedFileName == null)
		{
			// If no processed file name could be created, skips the photo.
			String message = "Found no processed file for panorama photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(noProcessedFile, "Photo: " + photoId));
			return false;
		}
		
		// Replaces the file name extension with the predefined extension.

		processedFileName = Files.replaceExtension(processedFileName, 
			fileFormatProperties.getProperty("type"));
		
		// Checks whether the file already exists.
		
		File file = new File(processedFileName);
		// The existence check comes before the image is loaded, so skipped photos cost no load.
		// Without overwrite, an existing file returns false and adds no status entry, only a log
		// line.
		if (file.exists())
		{
			String message = "Existing processed file '" + processedFileName +
				"' for panorama photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			
			if (!overwrite)
			{
				return false;
			}
		}
		
		// Creates the parent folder of the file.
		
		File folder = file.getParentFile();
		// The path always contains "/processed/", so the parent is never null. mkdirs also creates
		// any missing parent folders.
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		
		// Loads the original image to get its pixels.
		
		photoImage = project.getType().getPhotoImage(null, imageWrapper,
			null, null, null, null);
		// A photo that cannot be loaded is reported with the same code as a missing file name.
		if (photoImage == null)
		{
			String message = "Could not load image for panorama photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(imageNotFound, "Photo: " + photoId));
			return false;
		}
		
		// Creates the corresponding image.
		
		PhotoImageBuffer processedImage = 
			PhotoImageBuffer.createNormalizedPanoramaSphericImage(photoImage, 
			0, 0, null);

		// Writes the resulting image.
		
		int[] pixels = processedImage.getPixelBuffers()[0];
		int width = processedImage.getWidth();
		int height = processedImage.getHeight();
		WrapperIntArray image = new WrapperIntArray(pixels, width, height);
		WriteStatus writeStatus = ImageWriteManager.write(file.getPath(), image,
			fileFormatProperties, null);
		// A null write status counts as success; only a non-zero error code is reported.
		if (writeStatus != null && writeStatus.getErrorCode() != 0)
		{
			String message = "Failed to write file '" + processedFileName +
				"' for panorama photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(writeError, "Photo: " + photoId +
				", WriteStatus: " + writeStatus));
			return false;
		}
		
		String message = "Processed panorama photo '" + photoId + "'";
		Message.print("ProcessImagery", message);
		// Each written file adds one status entry, in addition to the final "processed all" entry.
		statusList.add(new Status(processedOk, "Photo: " + photoId));
		return true;
	}

	/**
	 * Writes the image of a planar photo to its processed image file. Photos
	 * whose file is already a processed file are skipped.
	 * 
	 * @param project The project.
	 * @param imageWrapper The photo.
	 * @param photoId The ID assigned to the photo.
	 * @param fileFormatProperties Properties describing the image file format.
	 * @param statusList Container for any errors or messages.
	 * @param overwrite Whether to overwrite existing processed files.
	 * @return True if the photo was processed.
	 * @throws Exception While processing a photo image.
	 */
	private static boolean processPlanar(Project project,
		ObjectWrapper imageWrapper, String photoId, 
		Properties fileFormatProperties, StatusList statusList, 
		boolean overwrite) throws Exception
	{
		PhotoImage photoImage = null;
		
		// Looks for the file names of the original image.
		
		String[] fileNames = project.getType().getPhotoImageFileNames(
			imageWrapper, "Planar");
		// Same checks as for panorama photos: no file name, or several files, skips the photo with
		// a status entry.
		if (fileNames == null || fileNames.length == 0)
		{
			// If no file names were found, skips the photo.
			String message = "No filename for planar photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(imageNotFound, "Photo: " + photoId));
			return false;
		}
		if (fileNames.length != 1)
		{
			// If more than one file was found, skips the photo.
			String message = "Multiple image files for planar photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(multipleFiles, "Photo: " + photoId));
			return false;
		}
		
		// Tries to get the "processed" image from the names.
		
		String processedFileName = null;
		String fileName = fileNames[0].replace('\\', '/');
		// Unlike panorama photos, a planar photo already under "/processed/" is skipped with no
		// status entry, so it counts as visited but not processed.
		if (fileName.indexOf("/processed/") >= 0)
		{
			// If the name already contains "processed", no need to process it.
			String message = "Found processed file '" + fileName +
				"' for planar photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			return false;
		}
		if (fileName.indexOf("/original/") >= 0)
		{
			// Replaces the name "original" with "processed".
			String message = "Found original file '" + fileName +
				"' for planar photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			processedFileName = fileName.replace("/original/", "/processed/");
		}
		if (processedFileName == null)
		{
			// If no processed file name could be created, skips the photo.
			String message = "Found no processed file for planar photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(noProcessedFile, "Photo: " + photoId));
			return false;
		}
		
		// Replaces the file name extension with the predefined extension.

		processedFileName = Files.replaceExtension(processedFileName, 
			fileFormatProperties.getProperty("type"));
		
		// Checks whether the file already exists.
		
		File file = new File(processedFileName);
		if (file.exists())
		{
			String message = "Existing processed file '" + processedFileName +
				"' for planar photo '" + photoId + "'";
			Message.print("ProcessImagery", message);

			if (!overwrite)
			{
				return false;
			}
		}
		
		// Creates the parent folder of the file.
		
		File folder = file.getParentFile();
		if (!folder.exists())
		{
			folder.mkdirs();
		}
		
		// Loads the original image to get its pixels.
		
		photoImage = project.getType().getPhotoImage(null, imageWrapper,
			null, null, null, null);
		if (photoImage == null)
		{
			String message = "Could not load image for planar photo '" +
				photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(imageNotFound, "Photo: " + photoId));
			return false;
		}
		
		// The corresponding image is the same as the original one.

		PhotoImageBuffer processedImage = photoImage.toBuffered();

		// Writes the resulting image.
		
		int[] pixels = processedImage.getPixelBuffers()[0];
		int width = processedImage.getWidth();
		int height = processedImage.getHeight();
		WrapperIntArray image = new WrapperIntArray(pixels, width, height);
		WriteStatus writeStatus = ImageWriteManager.write(file.getPath(), image,
			fileFormatProperties, null);
		if (writeStatus != null && writeStatus.getErrorCode() != 0)
		{
			String message = "Failed to write file '" + processedFileName +
				"' for planar photo '" + photoId + "'";
			Message.print("ProcessImagery", message);
			statusList.add(new Status(writeError, "Photo: " + photoId +
				", WriteStatus: " + writeStatus));
			return false;
		}
		
		String message = "Processed planar photo '" + photoId + "'";
		Message.print("ProcessImagery", message);
		statusList.add(new Status(processedOk, "Photo: " + photoId));
		return true;
	}
	
	/**
	 * Writes the processed images for all photos of a data set.
	 * 
	 * @param project The project.
	 * @param fileFormatProperties Properties describing the image file format.
	 * @param photoDataSetType The photo type, "Panorama" or "Planar".
	 * @param photoDataSet The data set holding the photos.
	 * @param statusList Container for any errors or messages.
	 * @param progressMonitor For optional progress updates.
	 * @param progress Reports progress to the user.
	 * @param overwrite Whether to overwrite existing processed files.
	 * @return A progress string.
	 * @throws Exception While processing photo images.
	 */
	private static String processDataSet(Project project,
		Properties fileFormatProperties, String photoDataSetType, 
		I_DataSet photoDataSet, StatusList statusList, ProgressMonitor
		progressMonitor, WriteProgress progress, boolean overwrite)
		throws Exception
	{
		long photoCount = photoDataSet.getObjectCount();
		long progressIndex = 0;
		Message.print("ProcessImagery", "Processing " + photoCount + " photos");
		if (progressMonitor != null)
		{
			// The monitor range runs from 0 to photoCount, matching the 1-based progressIndex set
			// for each photo.
			progressMonitor.newTask("Processing images", 0, photoCount);
		}
		// The long count is cast to int for the user progress. Counts above Integer.MAX_VALUE
		// would not fit.
		progress.newImage("Processing images",(int)photoCount, 1);
		
		// For each available model definition.
		
		for (ModelDefinition modelDefinition :
			photoDataSet.getModelDefinitions())
		{
			// Gets the live photo model.

			ModelIterator modelIterator = photoDataSet.getModel(
				modelDefinition.getId(), null, true, true, null);
			Model model = null;
			// Objects come in blocks; each block is walked fully before the next one is fetched.
			while ((model = modelIterator.nextBlock()) != null)
			{
				for (int i = 0; i < model.getObjectCount(); i++)
				{
					ObjectWrapper imageWrapper = new ObjectWrapper(
						photoDataSet, modelDefinition, model.getObject(i));
					String photoId = project.getPhotoId(imageWrapper);
					
					// progressIndex counts every object visited, including skipped and failed
					// ones, so the monitor reaches photoCount. progress.update below counts only
					// written files.
					progressIndex++;
					if (progressMonitor != null)
					{
						progressMonitor.positionWithMessage(progressIndex, 
							"Processing images "	+ progressIndex + "/" + 
							photoCount);
					}
					
					boolean processedFile = false;
					
					// Exceptions from one photo are logged and recorded, and the loop goes on with
					// the next photo. processedFile stays false, so the photo is not counted in
					// the progress.
					try
					{
						// The type is compared ignoring case. Any other type processes nothing,
						// but each object is still counted as visited.
						if (photoDataSetType.equalsIgnoreCase("Panorama"))
						{
							// Processes the panorama photo.
							processedFile = processPanorama(project, 
								imageWrapper, photoId, fileFormatProperties, 
								statusList, overwrite);
						}
						else if (photoDataSetType.equalsIgnoreCase("Planar"))
						{
							// Processes the planar photo.
							processedFile = processPlanar(project, 
								imageWrapper, photoId, fileFormatProperties, 
								statusList, overwrite);
						}
					}
					catch (Exception e)
					{
						String message = "Error while processing photo '" + 
							photoId + "'";
						Message.printError("ProcessImagery", e, message);
						statusList.add(new Status(processingError, "Photo: " + 
							photoId + "," + e.getMessage()));
					}

					// Cancellation is checked only after a photo is finished, so a photo in
					// progress is always completed first. On cancel, no "processed all" entry is
					// added and finishTask is not called.
					if (progressMonitor != null)
					{
						if (progressMonitor.shouldCancel())
						{
							// The iterator is closed before the early return, as it is after each
							// model definition below.
							modelIterator.close();
							String message = "Processing cancelled by user";
							Message.printWarning("ProcessImagery", message);
							statusList.add(new Status(cancelled, message));
							return progressIndex + "/" + photoCount;
						}
					}
					
					// Only photos whose file was actually written advance the user progress. The
					// step size 1 matches the unit given to newImage.
					if (processedFile)
					{
						progress.update(1);
						String message = "Processed photo " + progressIndex +
							"/" + photoCount;
						Message.print("ProcessImagery", message);
					}
				}
			}
			modelIterator.close();
		}
		
		// All images were processed.
		
		String message = "Processed all photo images";
		Message.print("ProcessImagery", message);
		statusList.add(new Status(processedAll, message));		
		if (progressMonitor != null)
		{
			progressMonitor.finishTask();
		}		
		// The result is "visited/total", e.g. "40/40" after a full run, or "12/40" when cancelled
		// after the 12th photo.
		return progressIndex + "/" + photoCount;
	}
	
	/**
	 * Writes the processed images for the given photos.
	 * 
	 * @param project The project.
	 * @param fileFormatProperties Properties describing the image file format.
	 * @param photoDataSetType The photo type, "Panorama" or "Planar".
	 * @param photoWrappers The photos to process.
	 * @param statusList Container for any errors or messages.
	 * @param progressMonitor For optional progress updates.
	 * @param progress Reports progress to the user.
	 * @param overwrite Whether to overwrite existing processed files.
	 * @return A progress string.
	 * @throws Exception While processing photo images.
	 */
	private static String processWrappers(Project project,
		Properties fileFormatProperties, String photoDataSetType, 
		ObjectWrapper[] photoWrappers, StatusList statusList, ProgressMonitor
		progressMonitor, WriteProgress progress, boolean overwrite)
		throws Exception
	{
		// An empty array still logs, adds the "processed all" entry and returns "0/0".
		long photoCount = photoWrappers.length;
		long progressIndex = 0;
		Message.print("ProcessImagery", "Processing " + photoCount + " photos");
		if (progressMonitor != null)
		{
			progressMonitor.newTask("Processing images", 0, photoCount);
		}
		progress.newImage("Processing images",(int)photoCount, 1);
		
		// For each given photo.
		
		for (int i = 0; i < photoWrappers.length; i++)
		{
			ObjectWrapper imageWrapper = photoWrappers[i];
			String photoId = project.getPhotoId(imageWrapper);
			
			progressIndex++;
			if (progressMonitor != null)
			{
				progressMonitor.positionWithMessage(progressIndex, 
					"Processing images "	+ progressIndex + "/" + photoCount);
			}
			
			boolean processedFile = false;
			
			try
			{
				if (photoDataSetType.equalsIgnoreCase("Panorama"))
				{
					// Processes the panorama photo.
					processedFile = processPanorama(project, imageWrapper, 
						photoId, fileFormatProperties, statusList, overwrite);
				}
				else if (photoDataSetType.equalsIgnoreCase("Planar"))
				{
					// Processes the planar photo.
					processedFile = processPlanar(project, imageWrapper, photoId,
						fileFormatProperties, statusList, overwrite);
				}
			}
			catch (Exception e)
			{
				String message = "Error while processing photo '" + 
					photoId + "'";
				Message.printError("ProcessImagery", e, message);
				statusList.add(new Status(processingError, "Photo: " + 
					photoId + "," + e.getMessage()));
			}

			if (progressMonitor != null)
			{
				if (progressMonitor.shouldCancel())
				{
					// On cancel, the returned string shows how many wrappers were visited,
					// including the current one.
					String message = "Processing cancelled by user";
					Message.printWarning("ProcessImagery", message);
					statusList.add(new Status(cancelled, message));
					return progressIndex + "/" + photoCount;
				}
			}
			
			if (processedFile)
			{
				progress.update(1);
				String message = "Processed photo " + progressIndex +
					"/" + photoCount;
				Message.print("ProcessImagery", message);
			}
		}
		
		// All images were processed.
		
		String message = "Processed all photo images";
		Message.print("ProcessImagery", message);
		statusList.add(new Status(processedAll, message));		
		if (progressMonitor != null)
		{
			progressMonitor.finishTask();
		}		
		return progressIndex + "/" + photoCount;
	}
	
	/**
	 * Writes the processed images for all photos within a project.
	 * 
	 * @param controlCenter The control center.
	 * @param project The project.
	 * @param fileFormatProperties Properties describing the image file format.
	 * @param statusList Container for any errors or messages.
	 * @param progressMonitor For optional progress updates.
	 * @param progress Reports progress to the user.
	 * @param overwrite Whether to overwrite existing processed files.
	 * @return A progress string.
	 * @throws Exception While processing photo images.
	 */
	static String processProject(ControlCenter controlCenter, Project project,
		Properties fileFormatProperties, StatusList statusList, ProgressMonitor
		progressMonitor, WriteProgress progress, boolean overwrite)
		throws Exception
	{
		String progressResult = null;
		
		// Version 1 projects return null and add no status entry.
		if (project.isVersion1())
		{
			// Version 1 projects are not processed.
			return null;
		}
		
		// Checks if there is a live panorama photo model.

		I_DataSet panoramaPhotoDataSet = project.getPhotoDataSet("Panorama");
		if (panoramaPhotoDataSet != null)
		{
			progressResult = processDataSet(project, fileFormatProperties,
				"Panorama", panoramaPhotoDataSet, statusList, 
				progressMonitor, progress, overwrite);
		}
		
		// Checks if there is a live planar photo model.

		I_DataSet planarPhotoDataSet = project.getPhotoDataSet("Planar");
		if (planarPhotoDataSet != null && (progressMonitor == null || 
			!progressMonitor.shouldCancel()))
		{
			// When both data sets exist, the planar result replaces the panorama result. The
			// returned string then reflects only the planar pass.
			progressResult = processDataSet(project, fileFormatProperties,
				"Planar", planarPhotoDataSet, statusList, 
				progressMonitor, progress, overwrite);
		}
		return progressResult;
	}
	
	/**
	 * Writes the processed images for the given photos of a project.
	 * 
	 * @param controlCenter The control center.
	 * @param project The project.
	 * @param fileFormatProperties Properties describing the image file format.
	 * @param wrappers The photos to process.
	 * @param statusList Container for any errors or messages.
	 * @param progressMonitor For optional progress updates.
	 * @param progress Reports progress to the user.
	 * @param overwrite Whether to overwrite existing processed files.
	 * @return A progress string.
	 * @throws Exception While processing photo images.
	 */
	static String processProjectWrappers(ControlCenter controlCenter, 
		Project project, Properties fileFormatProperties, 
		ObjectWrapper[] wrappers, StatusList statusList, 
		ProgressMonitor progressMonitor, WriteProgress progress, 
		boolean overwrite) throws Exception
	{
		String progressResult = null;
		
		if (project.isVersion1())
		{
			// Version 1 projects are not processed.
			return null;
		}
		
		// Checks if there is a live panorama photo model.

		I_DataSet panoramaPhotoDataSet = project.getPhotoDataSet("Panorama");
		if (panoramaPhotoDataSet != null)
		{
			// The same wrappers are passed for each existing data set. With both present, every
			// wrapper is tried first as a panorama photo, then as a planar photo.
			progressResult = processWrappers(project, fileFormatProperties,
				"Panorama", wrappers, statusList, progressMonitor, progress, 
				overwrite);
		}
		
		// Checks if there is a live planar photo model.

		I_DataSet planarPhotoDataSet = project.getPhotoDataSet("Planar");
		if (planarPhotoDataSet != null && (progressMonitor == null || 
			!progressMonitor.shouldCancel()))
		{
			// This replaces the panorama result, as in processProject.
			progressResult = processWrappers(project, fileFormatProperties,
				"Planar", wrappers, statusList, progressMonitor, progress, 
				overwrite);
		}
		return progressResult;
	}
}
