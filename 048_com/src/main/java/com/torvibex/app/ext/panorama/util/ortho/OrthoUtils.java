package com.torvibex.app.ext.panorama.util.ortho;

import com.torvibex.app.orbit.oid.OIDMaker;
import com.torvibex.app.util.imageconvertor.ImageConvertor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Files;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.util.Properties;

/**
 * Utility class to help with the management of the ortho project. 
 * 
 */
public final class OrthoUtils {

	/** Private constructor. */
	private OrthoUtils() {
	}
		
	/** 
	 * Get the ortho directory in a project directory. 
	 * 
	 * @param projectDirectory Project directory.
	 * @return Ortho directory.
	 */
	public static File getOrthoDirectory(File projectDirectory) {
		File orthoDirectory = new File(projectDirectory, "ortho");
		return orthoDirectory;
	}

	/** 
	 * Test if a project has an ortho directory. 
	 * 
	 * @param projectDirectory Project directory.
	 */
	public static boolean hasOrthoDirectory(File projectDirectory) {
		File orthoDirectory = getOrthoDirectory(projectDirectory);
		if (orthoDirectory.exists() && orthoDirectory.isDirectory()) {
			return true;
		}
		return false;
	}
	
	/** 
	 * Test if a project directory has an ortho file. 
	 * 
	 * @param projectDirectory Project directory.
	 */
	public static boolean hasOrthoFile(File projectDirectory) {
		File orthoDirectory = getOrthoDirectory(projectDirectory);
		File orthoFile = getOrthoFile(orthoDirectory);
		// A directory named ortho.omi does not count as an ortho file.
		if (orthoFile.exists() && orthoFile.isFile()) {
			return true;
		}
		return false;
	}
	
	/** 
	 * Get the ortho file in an ortho directory. 
	 * 
	 * @param orthoDirectory Ortho directory.
	 * @return Ortho file.
	 */
	public static File getOrthoFile(File orthoDirectory) {
		File orthoFile = new File(orthoDirectory, "ortho.omi");
		return orthoFile;
	}
	
	/** 
	 * Get the ortho file in a project directory.
	 * 
	 * @param projectDirectory Project directory.
	 * @return Ortho file.
	 */
	public static File getOrthoFileWithProjectDirectory(File projectDirectory) {
		File orthoDirectory = getOrthoDirectory(projectDirectory);
		File orthoFile = getOrthoFile(orthoDirectory);
		return orthoFile;
	}
	
	/** 
	 * Get the source CRS of a project's ortho directory.
	 * 
	 * @param orthoDirectory Ortho directory.
	 * @return Source CRS.
	 */
	public static String getSourceCRS(File orthoDirectory) throws Exception {
		
		// Get import directory.
		File importDirectory = new File(orthoDirectory, "import");
		// Returns null when the import directory or import.ini is missing, when the file cannot be
		// loaded, or when it has no SourceCRS key.
		if (importDirectory.exists() == false) {
			return null;
		}
		
		// Get import INI file.
		File importFile = new File(importDirectory, "import.ini");
		if (importFile.exists() == false) {
			return null;
		}
		
		// Load import file.
		Properties properties = Resources.getProperties(importFile.getPath());
		if (properties != null) {
			return properties.getProperty("SourceCRS", null);
		}
		
		// We could not load the properties.
		return null;
	}
	
	/** 
	 * Get the target CRS of a project's ortho directory.
	 * 
	 * @param orthoFile Ortho file.
	 * @return Target CRS.
	 */
	public static String getTargetCRS(File orthoFile) throws Exception {
		
		// Get ORD file.
		File ordFile = new File(Files.replaceExtension(orthoFile.getAbsolutePath(), "ord"));
		if (ordFile.exists()) {
			return DataSetCRS.getResourceCRS(ordFile.getAbsolutePath());
		}
		
		return null;
	}

	/** 
	 * Create an ortho file from the OID directory in the project directory (named 'ortho').
	 *
	 * @param projectDirectory Project directory.
	 * @param orthoDirectoryName Name or path to the ortho oid source folder.
	 * @param monitor Monitor.
	 * @return True if the ortho file was created.
	 */
	public static boolean createOrthoFile(
			File projectDirectory,
			String orthoDirectoryName,
			ProgressMonitor monitor) {
		
		try {
			Message.print("OrthoUtils", "Creating ORTHO file");
			
			// Output file.
			File orthoDirectory = getOrthoDirectory(projectDirectory);
			File orthoFile = getOrthoFile(orthoDirectory);
			Message.print("OrthoUtils", "ORTHO file : " + orthoFile.getAbsolutePath());
			
			// Get source and target CRS.
			String sourceCRS = getSourceCRS(orthoDirectory);
			Message.print("OrthoUtils", "Source CRS = '" + sourceCRS + "'");
			// The target CRS is read from the .ord file next to ortho.omi, so it is null when that
			// file is absent.
			String targetCRS = getTargetCRS(orthoFile);
			Message.print("OrthoUtils", "Target CRS = '" + targetCRS + "'");
			
			// Input directory.
			File orthoSource;
			// Without an explicit source, images are read from ortho/original.
			if (orthoDirectoryName != null) {
				orthoSource = new File(orthoDirectoryName);
			} else {
				orthoSource = new File(orthoDirectory, "original");
			}
			String orthoSourcePath = orthoSource.getAbsolutePath();
			Message.print("OrthoUtils", "Source directory = '" + orthoSourcePath + "'");
			
			// Temporary OID file.
			String imagesPath = new File(orthoSource, "images.oid").getPath();
			File imagesFile = new File(imagesPath);
			// An existing images.oid is reused instead of rebuilt, and it is deleted after
			// conversion whether or not conversion succeeds.
			if (imagesFile.exists() == false) {

				// Create OID file.
				if (monitor != null) {
					monitor.newIndeterminateTask(
							Settings.getLanguage("ext_panorama.ortho.utils.make_oid", "Make OID file"));
				}
				Message.print("OrthoUtils", "Creating OID");
				Message.print("OrthoUtils", " Source = '" + orthoSourcePath + "'");
				Message.print("OrthoUtils", " Target = '" + imagesPath + "'");
				OIDMaker.make(orthoSourcePath, imagesPath);
			}
			
			// To use the converter to new OMI format, we use
			// the extension 'omi'.
			String fileName = orthoFile.getPath();
			
			Properties properties = new Properties();
			properties.put("type", "omi");
			// CRS values are passed to the converter only when both are known; otherwise the OMI
			// is written without them.
			if (sourceCRS != null && targetCRS != null) {
				properties.put("SourceCRS", sourceCRS);
				properties.put("TargetCRS", targetCRS);
			}
			Message.print("OrthoUtils", "Converting OID to OMI");
			WriteStatus status = ImageConvertor.convertImage(
					imagesPath, // Source
					fileName, // Target
					properties,
					monitor);
			// A non-null status means the conversion failed.
			if (status != null) {
				Message.printError("OrthoUtils", "Convert to OMI error: " + status.getErrorMessage());
				
				// Delete temporary OID file.
				Message.print("OrthoUtils", "Removing temporary OID file.");
				if (imagesFile.exists()) {
					imagesFile.delete();
				}
				
				return false;
			}
			
			// Delete temporary OID file.
			Message.print("OrthoUtils", "Removing temporary OID file.");
			if (imagesFile.exists()) {
				imagesFile.delete();
			}
			
			return true;

		} catch (Exception e) {
			Message.printError("OrthoUtils", e, "Error while create ortho file.");
			return false;
		}
	}
	
	/** 
	 * Delete the ortho directory.
	 * 
	 * @param projectDirectory Project directory.
	 */
	public static void deleteOrthoDirectory(File projectDirectory) {
		
		// Errors are logged and not rethrown, so callers cannot tell whether the directory was
		// removed.
		try {
			File orthoDirectory = getOrthoDirectory(projectDirectory);
			if (orthoDirectory.exists()) {
				Files.deleteFile(orthoDirectory, true);
			}
		} catch (Exception e) {
			Message.printError("OrthoUtils", e, "Error while delete ortho directory.");
		}
	}
	
	/** 
	 * Copy the ortho project files to a new location.
	 * 
	 * <p>In the case of ortho project, we only copy the configuration
	 * files but not the images.
	 * 
	 * <pre>
	 * sourceProjectDirectory/
	 *    ortho/
	 *       ortho.omi (with its .olg, .ord and .oiw files)
	 *       original / (created empty, its content is not copied)
	 *       import /
	 *          import.ini
	 * </pre>
	 * 
	 * @param sourceProjectDirectory Source project directory.
	 * @param destinationProjectDirectory Destination project directory.
	 */
	public static void copyOrthoDirectory(
			File sourceProjectDirectory,
			File destinationProjectDirectory) {
		
		try {
			// Get ortho source directory.
			File sourceOrthoDirectory = getOrthoDirectory(sourceProjectDirectory);
			if (sourceOrthoDirectory.exists() == false) {
				return;
			}
			
			// Create destination ortho directory.
			File destinationOrthoDirectory = getOrthoDirectory(destinationProjectDirectory);
			// mkdir returns false when the directory already exists, so nothing is copied into a
			// destination that already has an ortho directory.
			boolean ok = destinationOrthoDirectory.mkdir();
			if (ok == false) {
				return;
			}
			
			// Copy import directory.
			File sourceImportDirectory = new File(sourceOrthoDirectory, "import");
			if (sourceImportDirectory.exists()) {
				File destinationImportDirectory = new File(destinationOrthoDirectory, "import");
				ok = destinationImportDirectory.mkdir();
				if (ok) {
					File sourceImportFile = new File(sourceImportDirectory, "import.ini");
					if (sourceImportFile.exists()) {
						File destinationImportFile = new File(destinationImportDirectory, "import.ini");
						Files.copyFile(sourceImportFile, destinationImportFile, null);
					}
				}
			}
			
			// Create original directory.
			File sourceOriginalDirectory = new File(sourceOrthoDirectory, "original");
			// Only an empty original directory is created; the images are not copied.
			if (sourceOriginalDirectory.exists()) {
				File destinationOriginalDirectory = new File(destinationOrthoDirectory, "original");
				destinationOriginalDirectory.mkdir();
			}
			
			// Copy ortho file.
			File sourceOrthoFile = getOrthoFile(sourceOrthoDirectory);
			// The .olg, .ord and .oiw companions are copied only when ortho.omi exists.
			if (sourceOrthoFile.exists()) {
				File destinationOrthoFile = getOrthoFile(destinationOrthoDirectory);
				Files.copyFile(sourceOrthoFile, destinationOrthoFile, null);
				
				// Copy OLG file.
				File sourceOlgFile = new File(Files.replaceExtension(sourceOrthoFile.getPath(), "olg"));
				if (sourceOlgFile.exists()) {
					File destinationOlgFile = new File(Files.replaceExtension(destinationOrthoFile.getPath(), "olg"));
					Files.copyFile(sourceOlgFile, destinationOlgFile, null);
				}
				
				// Copy ORD file.
				File sourceOrdFile = new File(Files.replaceExtension(sourceOrthoFile.getPath(), "ord"));
				if (sourceOrdFile.exists()) {
					File destinationOrdFile = new File(Files.replaceExtension(destinationOrthoFile.getPath(), "ord"));
					Files.copyFile(sourceOrdFile, destinationOrdFile, null);
				}
				
				// Copy OIW file.
				File sourceOiwFile = new File(Files.replaceExtension(sourceOrthoFile.getPath(), "oiw"));
				if (sourceOiwFile.exists()) {
					File destinationOiwFile = new File(Files.replaceExtension(destinationOrthoFile.getPath(), "oiw"));
					Files.copyFile(sourceOiwFile, destinationOiwFile, null);
				}
			}
			
		} catch (Exception e) {
			Message.printError("OrthoUtils", e, "Error while copy ortho directory to new location.");
		}
	}	
}
