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

///////////////////////////////////////////////////////////////////////////////
//  Filename:  ExportImagery
///////////////////////////////////////////////////////////////////////////////

final class ExportImagery
{
	// Normal Status.

	private static Code exportedPhoto;
	private static Code exportedAll;

	// Error Status.

	private static Code exportException;
	private static Code photoNotFound;
	private static Code writeError;
	private static Code cancelled;
	private static Code multipleFiles;
	private static Code noExportedFile;

	/**
	 * The codes are built once, when the class loads.
	 */
	static
	{
		// Normal Status.

		exportedPhoto = new Code(10, "Exported photo image without error");
		new Code(11, "Exported photo image without error");
		exportedAll = new Code(12, "Exported all photo images");

		// Error Status

		exportException = new Code(13, "Exported photo image without error");
		photoNotFound = new Code(14, "Photo image not found");
		new Code(15, "Invalid photo image filename");
		writeError = new Code(16, "Image file write error");
		cancelled = new Code(17, "Cancelled");
		multipleFiles = new Code(18, "Multiple image files per image");
		noExportedFile = new Code(19, "Found no exported file");
	}

	/**
	 * Only static members are used, so no instance is created.
	 */
	private ExportImagery()
	{
	}

	/***************************************************************************
	 * Exports the image of a single panorama photo.
	 * 
	 */

	private static boolean exportPanorama(Project project,
		ObjectWrapper photoWrapper, String photoName, Properties properties,
		StatusList errors, boolean force) throws Exception
	{
		// Get the image file name.

		String paths[];

		if ((paths = project.getType().getPhotoImageFileNames(photoWrapper,
			"Panorama")) == null || paths.length == 0)
		{
			// No panorama image.

			Message.print("ExportImagery", "No filename for panorama photo '" +
				photoName + "'");

			errors.add(new Status(photoNotFound, "Photo: " + photoName));

			return false;
		}

		// Exactly one image file per photo is accepted.
		if (paths.length != 1)
		{
			// More than one path per photo is not supported.

			Message.print("ExportImagery", "Multiple image files for " +
				"panorama photo '" + photoName + "'");

			errors.add(new Status(multipleFiles, "Photo: " + photoName));

			return false;
		}

		// Normalize path.
		//
		// There are two possible source files:
		//
		// .../processed/{photo}  -> .../processed_blurred/{photo}.omi
		// .../original/{photo}   -> .../original_blurred/{photo}.{type}

		String path = paths[0].replace('\\', '/');
		// Output stays null when the path holds neither a processed nor an original segment.
		String output = null;
		String extension = null;

		if ((path.indexOf("/processed/")) >= 0)
		{
			Message.print("ExportImagery", "Found processed file '" + path +
				"' for panorama photo '" + photoName + "'");

			// String.replace rewrites every occurrence, e.g. "D:/data/processed/p1.jpg" becomes
			// "D:/data/processed_blurred/p1.jpg".
			output = path.replace("/processed/", "/processed_blurred/");
			extension = "omi";
		}

		// This test runs after the processed test, so a path holding both segments takes the
		// original target and the "type" property as its extension.
		if ((path.indexOf("/original/")) >= 0)
		{
			Message.print("ExportImagery", "Found original file '" + path +
				"' for panorama photo '" + photoName + "'");

			output = path.replace("/original/", "/original_blurred/");
			extension = properties.getProperty("type");
		}

		if (output == null)
		{
			Message.print("ExportImagery", "Found no exported file for " +
				"panorama photo '" + photoName + "'");

			errors.add(new Status(noExportedFile, "Photo: " + photoName));

			return false;
		}

		// Substitute the extension of the output file.

		String name = Files.replaceExtension(output, extension);

		// Check file existence.

		File file;

		// With force false, an existing output file ends the export with false and adds no status,
		// so the photo is skipped without any entry in the list.
		if ((file = new File(name)).exists())
		{
			// File exists.

			Message.print("ExportImagery", "Existing exported file '" + name +
				"' for panorama photo '" + photoName + "'");

			if (force == false)
			{
				// No replacement allowed.

				return false;
			}
		}

		Message.print("ExportImagery", "Exported file = " + file);

		File parent;

		// Only the immediate parent directory is created; its own parent must already exist.
		if ((parent = file.getParentFile()).exists() == false)
		{
			// Create missing directory.

			parent.mkdir();
		}

		// Get the image.

		PhotoImage image;

		// The image is loaded only after the existence check, so photos skipped by the force rule
		// are never loaded.
		if ((image = project.getType().getPhotoImage(null, photoWrapper, null, null,
			null, null)) == null)
		{
			// No displayable image.

			Message.print("ExportImagery", "Could not load image for " +
				"panorama photo '" + photoName + "'");

			errors.add(new Status(photoNotFound, "Photo: " + photoName));

			return false;
		}

		Message.print("ExportImagery", "Format extension? " + extension);

		// The mode follows the extension, not the source folder: an original file whose "type"
		// property is "omi" also takes the spherical branch.
		if (extension.equals("omi"))
		{
			// OMI MODE
			//
			// Format the PhotoImage to a normalized spheric panorama buffer.

			PhotoImageBuffer pib;

			pib = PhotoImageBuffer.createNormalizedPanoramaSphericImage(image,
				0, 0, null);

			int intArray[][];
			int intArray2[];
			int width;
			int height;

			intArray = pib.getPixelBuffers();
			// Only the first pixel buffer is written, as a width by height int array.
			intArray2 = intArray[0];
			width = pib.getWidth();
			height = pib.getHeight();

			// Create a WrapperIntArray object.

			WrapperIntArray wrapper = new WrapperIntArray(intArray2, width,
				height);

			// Write image file with the given write properties.

			WriteStatus status;

			// A null WriteStatus counts as success, the same as an error code of 0.
			if ((status = ImageWriteManager.write(file.getPath(), wrapper,
				properties, null)) == null || status.getErrorCode() == 0)
			{
				// No error.

				Message.print("ExportImagery", "Exported panorama photo '" +
					photoName + "'");

				// Successes go into the same list as failures; the list gathers every status, not
				// just errors.
				errors.add(new Status(exportedPhoto, "Photo: " + photoName));

				return true;
			}

			Message.print("ExportImagery", "Failed to write file '" + name +
				"' for panorama photo '" + photoName + "'");

			errors.add(new Status(writeError, "Photo: " + photoName +
				", WriteStatus: " + status));
		}
		else
		{
			// NORMAL PANORAMA MODE
			//
			// Format the PhotoImage to a buffered image.

			PhotoImageBuffer pib = image.toBuffered();

			int intArray[][];
			int intArray2[];
			int width;
			int height;

			intArray = pib.getPixelBuffers();
			intArray2 = intArray[0];
			width = pib.getWidth();
			height = pib.getHeight();

			// Create a WrapperIntArray object.

			WrapperIntArray wrapper = new WrapperIntArray(intArray2, width,
				height);

			// Write image file with the given write properties.

			WriteStatus status;

			if ((status = ImageWriteManager.write(file.getPath(), wrapper,
				properties, null)) == null || status.getErrorCode() == 0)
			{
				// No error.

				Message.print("ExportImagery", "Exported panorama photo '" +
					photoName + "'");

				errors.add(new Status(exportedPhoto, "Photo: " + photoName));

				return true;
			}

			Message.print("ExportImagery", "Failed to write file '" + name +
				"' for panorama photo '" + photoName + "'");

			errors.add(new Status(writeError, "Photo: " + photoName +
				", WriteStatus: " + status));
		}

		return false;
	}

	/***************************************************************************
	 * Exports the image of a single planar photo.
	 * 
	 */

	private static boolean exportPlanar(Project project,
		ObjectWrapper photoWrapper, String photoName, Properties properties,
		StatusList errors, boolean force) throws Exception
	{
		// Get the image file name.

		String paths[];

		if ((paths = project.getType().getPhotoImageFileNames(photoWrapper,
			"Planar")) == null || paths.length == 0)
		{
			// No planar image.

			Message.print("ExportImagery", "No filename for planar photo '" +
				photoName + "'");

			errors.add(new Status(photoNotFound, "Photo: " + photoName));

			return false;
		}

		if (paths.length != 1)
		{
			// More than one path per photo is not supported.

			Message.print("ExportImagery", "Multiple image files for " +
				"planar photo '" + photoName + "'");

			errors.add(new Status(multipleFiles, "Photo: " + photoName));

			return false;
		}

		// Normalize path.
		//
		// There are two possible source files:
		//
		// .../processed/{photo}  -> .../processed_blurred/{photo}.omi
		// .../original/{photo}   -> .../original_blurred/{photo}.{type}

		String path = paths[0].replace('\\', '/');
		String output = null;
		String extension = null;

		if ((path.indexOf("/processed/")) >= 0)
		{
			Message.print("ExportImagery", "Found processed file '" + path +
				"' for planar photo '" + photoName + "'");

			output = path.replace("/processed/", "/processed_blurred/");
			extension = "omi";
		}

		if ((path.indexOf("/original/")) >= 0)
		{
			Message.print("ExportImagery", "Found original file '" + path +
				"' for planar photo '" + photoName + "'");

			output = path.replace("/original/", "/original_blurred/");
			extension = properties.getProperty("type");
		}

		if (output == null)
		{
			Message.print("ExportImagery", "Found no exported file for " +
				"planar photo '" + photoName + "'");

			errors.add(new Status(noExportedFile, "Photo: " + photoName));

			return false;
		}

		// Substitute the extension of the output file.

		String name = Files.replaceExtension(output, extension);

		// Check file existence.

		File file;

		if ((file = new File(name)).exists())
		{
			// File exists.

			Message.print("ExportImagery", "Existing exported file '" + name +
				"' for planar photo '" + photoName + "'");

			if (force == false)
			{
				// No replacement allowed.

				return false;
			}
		}

		File parent;

		if ((parent = file.getParentFile()).exists() == false)
		{
			// Create missing directory.

			parent.mkdir();
		}

		// Get the image.

		PhotoImage image;

		if ((image = project.getType().getPhotoImage(null, photoWrapper, null, null,
			null, null)) == null)
		{
			// No displayable image.

			Message.print("ExportImagery", "Could not load image for " +
				"planar photo '" + photoName + "'");

			errors.add(new Status(photoNotFound, "Photo: " + photoName));

			return false;
		}

		// Format the PhotoImage to a buffered image.

		PhotoImageBuffer pib = image.toBuffered();

		int intArray[][];
		int intArray2[];
		int width;
		int height;

		intArray = pib.getPixelBuffers();
		intArray2 = intArray[0];
		width = pib.getWidth();
		height = pib.getHeight();

		// Create a WrapperIntArray object.

		WrapperIntArray wrapper = new WrapperIntArray(intArray2, width, height);

		// Write image file with the given write properties.

		WriteStatus status;

		if ((status = ImageWriteManager.write(file.getPath(), wrapper,
			properties, null)) == null || status.getErrorCode() == 0)
		{
			// No error.

			Message.print("ExportImagery", "Exported planar photo '" +
				photoName + "'");

			errors.add(new Status(exportedPhoto, "Photo: " + photoName));

			return true;
		}

		Message.print("ExportImagery", "Failed to write file '" + name +
			"' for planar photo '" + photoName + "'");

		errors.add(new Status(writeError, "Photo: " + photoName +
			", WriteStatus: " + status));

		return false;
	}

	/***************************************************************************
	 * Exports all the images of a given type of a data set, test force flag.
	 * 
	 */

	private static String exportDataSet(Project project, Properties properties,
		String type, I_DataSet dataSet,
		StatusList errors, ProgressMonitor monitor, WriteProgress writeProgress,
		boolean force) throws Exception
	{
		// The returned String is the number of processed photos over the
		// total number of photos.

		long max = dataSet.getObjectCount();
		long value = 0;

		Message.print("ExportImagery", "Exporting " + max + " photos");

		if (monitor != null) monitor.newTask("Exporting images", 0, max);

		// The write progress takes an int count, so the long object count is narrowed here.
		writeProgress.newImage("Exporting images", (int) max, 1);

		ModelDefinition mds[] = dataSet.getModelDefinitions();

		for (int i = 0, len1 = mds.length; i < len1; i++)
		{
			ModelDefinition md = mds[i];
			ModelIterator mi;

			// Each model definition gets its own iterator, which is closed after its last block or
			// on cancel.
			mi = dataSet.getModel(md.getId(), null, true, true, null);

			Model model;

			// Objects arrive in blocks, and nextBlock returns null once the definition is
			// exhausted.
			while ((model = mi.nextBlock()) != null)
			{
				for (int j = 0; j < model.getObjectCount(); j++)
				{
					ObjectWrapper photoWrapper = new ObjectWrapper(dataSet,
						md, model.getObject(j));
					String photoName = project.getPhotoId(photoWrapper);

					// The count covers every visited photo, including failed and skipped ones.
					// With 10 photos and a cancel after the third, the result is "3/10".
					value++;

					if (monitor != null)
						monitor.positionWithMessage(value,
							"Exporting images " + value + "/" + max);

					boolean exported = false;

					try
					{
						// Call export images.

						if (type.equalsIgnoreCase("Panorama"))
						{
							exported = exportPanorama(project, photoWrapper,
								photoName, properties, errors, force);
						}
						else if (type.equalsIgnoreCase("Planar"))
						{
							exported = exportPlanar(project, photoWrapper,
								photoName, properties, errors, force);
						}
					}
					catch (Exception e)
					{
						// A failure in one photo is recorded, and the loop goes on with the next
						// photo.
						Message.printError("ExportImagery", e,
							"Error while exporting photo '" + photoName +
							"'");

						errors.add(new Status(exportException, "Photo: " +
							photoName + "," + e.getMessage()));
					}

					// Monitor test before update.

					if (monitor != null && monitor.shouldCancel() == true)
					{
						// Release the iterator before leaving.

						mi.close();

						// Cancellation is checked only after the current photo has finished. This
						// return skips that photo's write progress update and the monitor's
						// finishTask.
						Message.printWarning("ExportImagery",
							"Exporting cancelled by user");

						errors.add(new Status(cancelled,
							"Exporting cancelled by user"));

						return value + "/" + max;
					}

					// Update status.

					if (exported)
					{
						// The write progress advances only for photos actually written, while the
						// monitor advances for every photo visited.
						writeProgress.update(1);

						Message.print("ExportImagery", "Exported photo " +
							value + "/" + max);
					}
				}
			}

			mi.close();
		}

		Message.print("ExportImagery", "Exported all photo images");

		// This status is added even when some photos failed, so it marks the end of the loop, not
		// a clean run.
		errors.add(new Status(exportedAll, "Exported all photo images"));

		if (monitor != null) monitor.finishTask();

		return value + "/" + max;
	}

	/***************************************************************************
	 * Exports all the images of a given type of the given wrappers.
	 * 
	 */

	private static String exportWrappers(Project project, Properties properties,
		String type, ObjectWrapper wrappers[],
		StatusList errors, ProgressMonitor monitor, WriteProgress writeProgress,
		boolean force) throws Exception
	{
		// The returned String is the number of processed photos over the
		// total number of photos.

		long max = wrappers.length;
		long value = 0;

		Message.print("ExportImagery", "Exporting " + max + " photos");

		if (monitor != null) monitor.newTask("Exporting images", 0, max);

		writeProgress.newImage("Exporting images", (int) max, 1);

		// Every wrapper is tried for each type whose data set exists in the project.
		for (int i = 0; i < wrappers.length; i++)
		{
			ObjectWrapper photoWrapper = wrappers[i];
			String photoName = project.getPhotoId(photoWrapper);

			value++;

			if (monitor != null)
				monitor.positionWithMessage(value,
					"Exporting images " + value + "/" + max);

			boolean exported = false;

			try
			{
				// Call export images.

				if (type.equalsIgnoreCase("Panorama"))
				{
					exported = exportPanorama(project, photoWrapper, photoName,
						properties, errors, force);
				}
				else if (type.equalsIgnoreCase("Planar"))
				{
					exported = exportPlanar(project, photoWrapper, photoName,
						properties, errors, force);
				}
			}
			catch (Exception e)
			{
				Message.printError("ExportImagery", e, "Error while exporting " +
					"photo '" + photoName + "'");

				errors.add(new Status(exportException, "Photo: " + photoName +
					"," + e.getMessage()));
			}

			// Monitor test before update.

			if (monitor != null && monitor.shouldCancel() == true)
			{
				Message.printWarning("ExportImagery",
					"Exporting cancelled by user");

				errors.add(new Status(cancelled, "Exporting cancelled by user"));

				// Unlike the data set loop, there is no iterator to release here.
				return value + "/" + max;
			}

			// Update status.

			if (exported)
			{
				writeProgress.update(1);

				Message.print("ExportImagery", "Exported photo " + value + "/" +
					max);
			}
		}

		Message.print("ExportImagery", "Exported all photo images");

		errors.add(new Status(exportedAll, "Exported all photo images"));

		if (monitor != null) monitor.finishTask();

		return value + "/" + max;
	}

	/**************************************************************************
	 * Export all the panorama and planar images of project. It is possible to
	 * export the panorama and/or the planar images.
	 * 
	 */

	static String exportProject(ControlCenter controlCenter, Project project,
		Properties properties, StatusList errors, ProgressMonitor monitor,
		WriteProgress writeProgress, boolean force) throws Exception
	{
		// Check for conditions.

		if (project.isVersion1() == true)
		{
			// Version 1 projects export nothing, add no status and return null.
			return null;
		}

		I_DataSet dataSet;
		String status = null;

		// When both data sets exist, both passes share the monitor and the write progress, and the
		// Planar result replaces the Panorama result.
		if ((dataSet = project.getPhotoDataSet("Panorama")) != null)
		{
			status = exportDataSet(project, properties, "Panorama", dataSet,
				errors, monitor, writeProgress, force);
		}

		if ((dataSet = project.getPhotoDataSet("Planar")) != null)
		{
			status = exportDataSet(project, properties, "Planar", dataSet,
				errors, monitor, writeProgress, force);
		}

		// Returns the progress of the last exported data set.

		return status;
	}

	/**************************************************************************
	 * Export all the panorama and planar images of ObjectWrappers. It is
	 * possible to export the panorama and/or the planar images.
	 * 
	 */

	static String exportProjectWrappers(ControlCenter controlCenter,
		Project project, Properties properties, ObjectWrapper wrappers[],
		StatusList errors, ProgressMonitor monitor,
		WriteProgress writeProgress, boolean force) throws Exception
	{
		// Check for conditions.

		if (project.isVersion1() == true)
		{
			return null;
		}

		I_DataSet dataSet;
		String status = null;

		// The data set is only tested for presence here; the wrappers themselves are what get
		// exported.
		if ((dataSet = project.getPhotoDataSet("Panorama")) != null)
		{
			status = exportWrappers(project, properties, "Panorama", wrappers,
				errors, monitor, writeProgress, force);
		}

		if ((dataSet = project.getPhotoDataSet("Planar")) != null)
		{
			status = exportWrappers(project, properties, "Planar", wrappers,
				errors, monitor, writeProgress, force);
		}

		// Returns the progress of the last exported type.

		return status;
	}
}
