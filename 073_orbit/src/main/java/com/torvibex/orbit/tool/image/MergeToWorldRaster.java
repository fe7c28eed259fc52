/*
 * Merges every readable image in one directory into a single georeferenced target image.
 * mergeDirectory loads the merge.ini properties and collects the directory's image files as
 * FileImage sources. It groups them into a GroupedImage whose georeference is computed, writes
 * target.omi with its georeference file, then closes the target and every source. main reads the
 * "dir" argument, checks the in-house license and exits with status 0 on success or 1 on any
 * exception.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

public final class MergeToWorldRaster {
	private MergeToWorldRaster() {
		// nothing to do
	}
	
	/*
	 * Merges all sources resources in a directory
	 */
	public static void mergeDirectory(String dir, ProgressMonitor progressMonitor) throws Exception {
		Properties properties;
		// The properties are required; they are later handed to the grouped image with "geo"
		// forced to true.
		if ((properties = Resources.getProperties(dir + "/merge.ini")) == null)
			throw new RuntimeException("MergeToWorldRaster : The '" + dir + "/merge.ini' configuration file was not found");
		//
		// list the tiles in the directory
		Message.print("MergeToWorldRaster", "Finding source images");
		ArrayList sourceImages = new ArrayList();
		String[] fileNames = (new File(dir)).list();
		for (int i=0, il=fileNames.length; i<il; i++) {
			String fileName;
			// Names starting with "merge" or "target", such as merge.ini and the target.omi
			// written below, are never taken as sources, so earlier output is not merged back in.
			if ((fileName = fileNames[i]).startsWith("merge") || fileName.startsWith("target"))
				continue;
			String fileAbsolute;
			// A file counts as a source only when ImageReadManager can read it; anything else in
			// the directory is skipped without a message.
			if (ImageReadManager.read(fileAbsolute = dir + "/" + fileName) == null)
				continue;
			Message.print("MergeToWorldRaster", "Adding source image '" + fileName + "'");
			sourceImages.add(new FileImage(fileAbsolute));
		}
		// With no source image nothing is written and no exception is raised, so main still prints
		// Done and exits with status 0.
		if (sourceImages.size() == 0) {
			Message.print("MergeToWorldRaster", "Unable to find source images");
			return;
		}
		//
		// create a target image
		Message.print("MergeToWorldRaster", "Creating target image");
		properties.setProperty("geo", "true"); // the georeferenced is computed
		GroupedImage image = new GroupedImage((StandardImage[]) sourceImages.toArray(new FileImage[0]), null, 0, properties);
		//
		// write the target image
		Message.print("MergeToWorldRaster", "Writing target image");
		String fileTarget;
		ImageWriteManager.write(fileTarget = dir + "/target.omi", image, new Properties(), progressMonitor);
		GeoreferenceFile.write(fileTarget, image.getGeoTransform());
		//
		// close
		Message.print("MergeToWorldRaster", "Closing target image");
		image.close(true);
		for (Iterator i = sourceImages.iterator(); i.hasNext();)
			((FileImage) i.next()).close(true);
	}
	
	public static void main(String[] args) {
		try {
			//
			// argument initialization
			Arguments arguments;
			Start.init(arguments = new Arguments(args));
			LicenseManager.assertInhouse();
			//
			// merges the files
			mergeDirectory(arguments.getValue("dir"), null);
			Message.print("MergeToWorldRaster", "Done");
			Start.exit(0);
		}
		catch (Exception e) {
			Message.printError("MergeToWorldRaster", e, "Error");
			Start.exit(1);
		}
	}
}
