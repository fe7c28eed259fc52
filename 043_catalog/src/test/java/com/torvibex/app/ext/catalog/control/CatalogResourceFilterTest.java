/*
 * Writes a collection file, a TIFF and its world file into a temporary folder, then filters a
 * resource list holding only the TIFF. The returned names must include both the TIFF and its world
 * file, which shows the world file is added alongside the image and that names are relative to the
 * collection's folder.
 */
package com.torvibex.app.ext.catalog.control;

import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The files copied into a collection (OCR): a TIFF resource in the collection's folder brings its
 * world file, both named relative to the collection.
 */
class CatalogResourceFilterTest {

	/**
	 * An instance field, so each test gets a fresh folder.
	 */
	@TempDir
	File directory;

	@Test
	void collectionTakesTheTiffWithItsWorldFile() throws Exception {
		// Each file's content is just its own name.
		for (String name : new String[] { "set.ocr", "ortho.tif", "ortho.tfw" })
			Files.writeString(new File(directory, name).toPath(), name);
		ResourceList resources = new ResourceList();
		resources.add(new Resource(new File(directory, "ortho.tif").getPath()));
		ArrayList<String> files = CatalogResourceFilter.getOCRFilterList(resources, new File(directory, "set.ocr"));
		// The list is printed on failure, so a wrong or absolute name is visible in the report.
		assertTrue(files.contains("ortho.tif") && files.contains("ortho.tfw"), files.toString());
	}
}
