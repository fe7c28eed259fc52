package com.torvibex.orbitx.kml;

import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.io.FileSystem;

import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;

/**
 * Implements load/save methods for KML and KMZ files. 
 */
public class KMLStorage {

	/**
	 * Loads a KML or KMZ file.
	 * @throws Exception
	 */
	public static KMLFile load(String fileName) throws Exception {
		// Extension matching ignores case. Any other extension throws.
		if(fileName.toLowerCase().endsWith(".kml")) {
			byte[] bytes = FileSystem.readFile(fileName);
			return parseKMLBytes(bytes);
		} else if(fileName.toLowerCase().endsWith(".kmz")) {
			return readKMZ(fileName);
		}
		throw new Exception("KMLStorage: Cannot load file '" + fileName + "' : extension not recognized.");
	}

	/**
	 * Loads a KML or KMZ file.
	 * @param bytes Bytes of the file. Only used for .kml files; a .kmz file is read from fileName.
	 * @throws Exception
	 */
	public static KMLFile loadFromBytes(String fileName, byte[] bytes) throws Exception {
		// For .kmz files the bytes argument is ignored and the archive is read from fileName.
		if(fileName.toLowerCase().endsWith(".kml")) {
			return parseKMLBytes(bytes);
		} else if(fileName.toLowerCase().endsWith(".kmz")) {
			return readKMZ(fileName);
		}
		throw new Exception("KMLStorage: Cannot load file '" + fileName + "' : extension not recognized.");
	}

	/**
	 * Saves the given {@link KMLFile}. 
	 * @throws Exception
	 */
	public static void save(KMLFile kml, String fileName) throws Exception {
		if(fileName.toLowerCase().endsWith(".kml")) {
			saveKML(kml, fileName);
			return;
		} else if(fileName.toLowerCase().endsWith(".kmz")) {
			saveKMZ(kml, fileName);
			return;
		}
		throw new Exception("KMLStorage: Cannot save file '" + fileName + "' : extension not recognized.");
	}
	
	/**
	 * Saves the given KMLFile into a .KML file (not .kmz).
	 */
	public static void saveKML(KMLFile kml, String fileName) throws Exception {
		Document dom = XMLDocuments.newDocument();
		kml.serialize(dom);
		XMLDocuments.writeDocument(dom, fileName, true);
	}
	
	/**
	 * Reads a KMZ file.
	 */
	private static KMLFile readKMZ(String fileName) throws Exception {
		
		InputStream inputStream = FileSystem.openInputStream(fileName);
		ZipInputStream zipStream = new ZipInputStream(inputStream);
		try {
			ZipEntry foundEntry = null;
			ZipEntry entry;
			// The first entry whose extension is kml, in any case, is used. Later entries are not
			// read.
			while ((entry = zipStream.getNextEntry()) != null) {
				String entityName = entry.getName();
				String ext = Files.getExtension(entityName);
				if(ext.equalsIgnoreCase("kml")) {
					foundEntry = entry;
					break;
				}
			}
			if(foundEntry != null) {
				// The zip stream is positioned at the found entry, so reading from it yields only
				// that entry's content.
				Document doc = XMLDocuments.readDocument(zipStream, true);
				KMLFile kmlFile = new KMLFile();
				kmlFile.deserialize(doc.getFirstChild());
				return kmlFile;
			} else {
				// Returns null, not an exception, when the archive holds no kml entry.
				return null;
			}			
		} finally {
			zipStream.close();
			inputStream.close();
		}
	}

	/**
	 * Saves the given KMLFile into a .KMZ file (not .kml)
	 */
	public static void saveKMZ(KMLFile kml, String fileName) throws Exception {
		saveKMZ(kml, fileName, false);
	}

	/**
	 * Saves the given KMLFile into a .KMZ file (not .kml)
	 * @param keepOpen If true, the zip stream is left open and returned; otherwise it is closed and null is returned.
	 * @throws Exception
	 */
	public static ZipOutputStream saveKMZ(KMLFile kml, String fileName, boolean keepOpen) throws Exception {
		
		// The archive holds a single entry named doc.kml.
		ZipOutputStream zipOut = new ZipOutputStream(FileSystem.openOutputStream(fileName));
		try {
			zipOut.putNextEntry(new ZipEntry("doc.kml"));
			Document dom = XMLDocuments.newDocument();
			kml.serialize(dom);
			XMLDocuments.writeDocument(dom, zipOut, true);	
			zipOut.closeEntry();
		} finally {
			// With keepOpen the caller can add further entries and must close the returned stream.
			if(!keepOpen) {
				zipOut.flush();
				zipOut.close();
			}
		}
		if(!keepOpen) {
			return null;
		} else {
			return zipOut;
		}
	}

	/*
	 *
	 * IMPLEMENTATION
	 * 
	 */
	
	private static KMLFile parseKMLText(String string) throws Exception {
		Document doc = XMLDocuments.readDocumentText(string, true);
		KMLFile kml = new KMLFile();
		kml.deserialize(XMLDocuments.getFirstChild(doc));
		return kml;		
	}

	private static KMLFile parseKMLBytes(byte[] bytes) throws Exception {
		// The bytes are always decoded as UTF-8.
		String string = Strings.bytesToString(bytes, 0, bytes.length, "UTF-8");
		return parseKMLText(string);
	}

}
