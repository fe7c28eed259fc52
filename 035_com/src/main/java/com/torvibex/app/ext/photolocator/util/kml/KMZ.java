package com.torvibex.app.ext.photolocator.util.kml;

import com.torvibex.tool.XMLDocuments;

import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;

public class KMZ {

	/**
	 * Writes the KML as the only entry, "doc.kml", of a new zip archive, then closes the archive.
	 */
	public static void save(KMLFile kml, String fileName) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(
				new FileOutputStream(fileName));
		// Create a ZIP entry
		zos.putNextEntry(new ZipEntry("doc.kml"));
		
		Document d = XMLDocuments.newDocument();
		kml.addToNode(d);
		
		XMLDocuments.writeDocument(d, zos, true);

		// Close the ZIP entry
		zos.closeEntry();
		// Close the ZIP stream
		zos.close();
	}

	/**
	 * The returned stream is owned by the caller, who may add more entries and must close it.
	 */
	public static ZipOutputStream saveKeepOpen(KMLFile kml, String fileName) throws Exception {
		ZipOutputStream zos = new ZipOutputStream(
				new FileOutputStream(fileName));
		// Create a ZIP entry
		zos.putNextEntry(new ZipEntry("doc.kml"));

		Document d = XMLDocuments.newDocument();
		kml.addToNode(d);
		XMLDocuments.writeDocument(d, zos, true);

		// Close the ZIP entry, the stream stays open
		zos.closeEntry();

		return zos;
	}
}
