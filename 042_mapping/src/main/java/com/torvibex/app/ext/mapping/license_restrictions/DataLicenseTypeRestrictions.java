/*
 * Decides whether a mapping directory may be opened by walking its tree and asking each Orbit
 * format reader (ovt, ovf, opc, omi) whether a file's license type is valid. checkMappingDirectory
 * drives the recursive search and, for the first rejected file, reads its license type so the
 * warning dialog can show the matching restriction; any exception during the walk is reported as
 * the marker "error".
 */
package com.torvibex.app.ext.mapping.license_restrictions;

import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.driver.ovt.OVTDataSet;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.Files;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.oif.OIFReader;

import java.io.File;

/**
 *  Class allowing to check a directory.
 */
public class DataLicenseTypeRestrictions {

	/**
	 * Returns true only when the directory exists and the walk finds no rejected resource; a
	 * missing directory logs an error and returns false without a dialog.
	 */
	public static boolean checkMappingDirectory(File directory){
		Message.print("DataLicenseTypeRestrictions", "Check Orbit resources in mapping directory : "+directory.getAbsolutePath());
		if(!directory.exists()){
			Message.printError("DataLicenseTypeRestrictions", "Mapping directory not found!");
			return false;
		}
		
		String invalidResource = null;
	
		// true limits point clouds to point_cloud.opc files, and the flag is passed unchanged to
		// every subdirectory.
		invalidResource = findInvalidResource(directory, true);
		
		Message.print("DataLicenseTypeRestrictions", "Valid Orbit resource? "+invalidResource);
		if(invalidResource == null){
			return true;
		} else {
			// The "error" marker is not a file name, so no license type can be read and no dialog
			// is shown.
			if(invalidResource.equals("error")){
				Message.printError("DataLicenseTypeRestrictions", "Restricted resource cannot be opened!");
			}
			else{
				Message.printError("DataLicenseTypeRestrictions", "Restricted resource cannot be opened : " + invalidResource);
				
				int licenseType = getLicenseType(invalidResource);
				Resources.showWarningDialogResource(licenseType);
			}			
		}
		return false;
	}

	/**
	 * Recursively search a directory for an Orbit resource without a valid license type.
	 * In a mapping directory only "point_cloud.opc" files are checked among point clouds,
	 * and only the first "omi" file is checked.
	 * 
	 * @param dir the directory to search
	 * @param mappingDir true if the directory is a mapping directory
	 * @return the first invalid resource, "error" on failure, or null if all are valid
	 */
	private static String findInvalidResource(File dir, boolean mappingDir) {
		String invalidResource = null;
		try {
			// Local to each call, so the first .omi file of every directory visited is checked and
			// later ones in that directory are skipped.
			boolean omiChecked = false;
			
			File[] children = dir.listFiles();
			for (int i = 0; i < children.length; i++) {
				File child = children[i];
				if (child.isDirectory()) {
					// Depth-first: the first rejected file in a subdirectory ends the whole search
					// before later siblings are examined.
					invalidResource = findInvalidResource(child, mappingDir);
					if (invalidResource!=null) {
						return invalidResource;
					}
				} else {
					String filename = child.getAbsolutePath();
					String ext = Files.getExtension(filename);
					if (ext.equals("ovt")) {
						if(!OVTDataSet.hasValidLicenseType(filename)){
							invalidResource = filename;
						}
					} else if (ext.equals("ovf")) {
						if(!OVFFile.hasValidLicenseType(filename)){
							invalidResource = filename;
						}
					} else if (ext.equals("opc")) {
						if(mappingDir) {
							if(!child.getName().equals("point_cloud.opc")) {
								// In a mapping directory other .opc files are skipped;
								// invalidResource is still null here, so jumping past the return
								// check changes nothing.
								continue;
							}
						}
						if(!OPCFile.hasValidLicenseType(filename)){
							invalidResource = filename;
						}
					} else if (!omiChecked && ext.equals("omi")) {
						omiChecked = true;
						if(!OIFReader.hasValidLicenseType(filename)){
							invalidResource = filename;
						}
					}
					if (invalidResource != null) {
						return invalidResource;
					}
				}
			}
		} catch(Exception e){
			// Any exception, for example from a format reader or from listing a directory, turns
			// the result into "error".
			invalidResource = "error";
			Message.printError("DataLicenseTypeRestrictions", e, "Error while validation directory with orbit resources.");
		}
		return invalidResource;
	}

	private static int getLicenseType(String filename) {
		// Stays -1 for null, for an extension other than the four formats, and when the reader
		// throws before assigning.
		int type = -1;
		if(filename == null){
			return type;
		}		
		
		try{
			if (Files.getExtension(filename).equals("ovt")) {
				type = OVTDataSet.getLicenseType(filename);
			} else if (Files.getExtension(filename).equals("ovf")) {
				type = OVFFile.getLicenseType(filename);
			} else if(Files.getExtension(filename).equals("opc")) {
				type = OPCFile.getLicenseType(filename);
			} else if(Files.getExtension(filename).equals("omi")) {
				type = OIFReader.getLicenseType(filename);
			}
		} catch(Exception e) {
			Message.printError("DataLicenseTypeRestrictions", e, "Error while get license type.");
		}
		
		return type;
	}
}
