/*
 * Wraps the FileSelection dialogs so that a chosen file or directory is returned only when every
 * Orbit resource involved passes its format's license-type check. Each check ends in
 * validateResource, which dispatches on the extension (ovt, ovf, opc, omi) to the matching reader.
 * On the first rejected resource, showWarningDialog reads its license type and shows the
 * restriction dialog, and the caller gets null, false or an empty array.
 */
package com.torvibex.app.ext.mapping.license_restrictions;

import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.driver.ovt.OVTDataSet;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Files;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.image.ext.oif.OIFReader;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 *  Class allowing to check a list of file names.
 */
public class StandardDataLicenseTypeRestrictions {

	/**
	 * A cancelled dialog gives null, which checkFileName accepts, so null passes straight through;
	 * a rejected file also yields null, but only after the warning dialog.
	 */
	public static String selectReadFile(String title, Component parent,
			String dir, String[] extensions, String descriptions[]) {
		String filename = FileSelection.selectReadFile(title, parent, dir, extensions, descriptions);
		if(checkFileName(filename)){
			return filename;
		}
		return null;
	}

	public static String selectReadFile(String title, Component parent, String path, String[] exts, String[] desc, boolean multiSelect) {
		String filename = FileSelection.selectReadFile(title, parent, path, exts, desc, multiSelect);
		if(checkFileName(filename)){
			return filename;
		}
		return null;
	}

	/**
	 * Directory variants validate the files listed in the chosen directory rather than the
	 * directory name itself.
	 */
	public static String selectReadDirectory(String title, Component parent, String defaultDir) {
		String directory = FileSelection.selectReadDirectory(title, parent, defaultDir);
		if(checkDirectory(directory)){
			return directory;
		}
		return null;
	}

	public static String selectReadDirectoryExt(String title, Component parent, String defaultDir, String[] fileExts, String[] fileDescr, Properties settings) {
		String directory = FileSelection.selectReadDirectoryExt(title, parent, defaultDir, fileExts, fileDescr, settings);
		if(checkDirectory(directory)){
			return directory;
		}
		return null;
	}

	public static String selectReadImage(String title, Component parent, String defaultDir, boolean worldFile, boolean multiSelect, String[] fileExts, String[] fileDescr) {
		String filename = FileSelection.selectReadImage(title, parent, defaultDir, worldFile, multiSelect, fileExts, fileDescr);
		if(checkFileName(filename)){
			return filename;
		}
		return null;
	}

	public static String  selectReadVectorFile(String title, Component parent, String defaultDir) {
		String filename = FileSelection.selectReadVectorFile(title, parent, defaultDir);
		if(checkFileName(filename)){
			return filename;
		}
		return null;
	}

	/**
	 * The chosen target name goes through the same check as a read selection before it is
	 * returned.
	 */
	public static String selectWriteDataset(String titleRes, Component parent, String defaultDir, String[] extensions, String[] descriptions) {
		String filename = FileSelection.selectWriteDataset(titleRes, parent, defaultDir, extensions, descriptions, false);
		if(checkFileName(filename)){
			return filename;
		}
		return null;
	}

	public static String selectReadDataset(String titleRes, Component parent, String defaultDir, String[] extensions, String[] descriptions) {
		String filename = FileSelection.selectReadDataset(titleRes, parent, defaultDir, extensions, descriptions);
		if(checkFileName(filename)){
			return filename;
		}
		return null;
	}

	/**
	 * The file is read a second time to get its license type; -1 is passed on when the type cannot
	 * be determined.
	 */
	public static void showWarningDialog(String filename){
		Message.printError("StandardDataLicenseTypeRestrictions", "Restricted resource cannot be opened : " + filename);
		int licenseType = getLicenseType(filename);
		Resources.showWarningDialogResource(licenseType);
	}

	/**
	 * null means nothing was chosen and counts as valid.
	 */
	public static boolean checkDirectory(String dir) {
		if(dir == null){
			return true;
		}
		return checkDirectory(new File(dir));
	}

	public static boolean checkDirectory(File dir) {
		if(dir == null){
			return true;
		}
		
		Message.print("StandardDataLicenseTypeRestrictions", "Check Orbit resources in directory : "+dir.getAbsolutePath());
		String invalidResource;
		// No accepted list is kept, because the caller only needs a yes or no answer.
		String[] resources = Files.listFiles(dir, null, false);
		
		invalidResource = validateResources(resources, null);
		
		Message.print("StandardDataLicenseTypeRestrictions", "Valid Orbit resources in directory? "+invalidResource);
		if(invalidResource == null){
			return true;
		} else {
			showWarningDialog(invalidResource);
			return false;
		}
	}

	/**
	 * Check a list of file names.
	 * If invalid orbit resources are found then display an error message and return an empty array.
	 * Otherwise return the list of file names.
	 * 
	 * @param filenames the file names to check
	 * @return the accepted file names, or an empty array
	 */
	public static String[] checkFileNames(String[] filenames) {
		// All-or-nothing: for [a.ovt, b.txt, c.opc] where c.opc fails, a.ovt and b.txt are added
		// to acceptedFileNames first, then c.opc stops the loop, the dialog is shown and an empty
		// array is returned.
		Message.print("StandardDataLicenseTypeRestrictions", "Check Orbit resources : "+filenames.length);
		ArrayList<String> acceptedFileNames = new ArrayList<String>();
		
		String invalidResource;
		invalidResource = validateResources(filenames, acceptedFileNames);
		
		Message.print("StandardDataLicenseTypeRestrictions", "Valid Orbit resources? "+invalidResource);
		if(invalidResource == null){
			return (String[]) acceptedFileNames.toArray(new String[0]);
		} else {
			showWarningDialog(invalidResource);
		}
		return new String[0];
	}

	public static boolean checkFileName(String filename) {
		if(filename == null){
			return true;
		}
		
		Message.print("StandardDataLicenseTypeRestrictions", "Check Orbit resource : "+filename);
		String invalidResource;
		
		invalidResource = validateResource(filename, null);
		
		Message.print("StandardDataLicenseTypeRestrictions", "Valid Orbit resource? "+invalidResource);
		if(invalidResource == null){
			return true;
		} else {
			showWarningDialog(invalidResource);
			return false;
		}
	}

	/**
	 * Returns null when the resource is accepted and the resource itself when it is rejected. Any
	 * other extension is accepted without a check, and a reader exception makes the resource count
	 * as rejected, so it reaches the warning dialog.
	 */
	private static String validateResource(String resource, ArrayList<String> acceptedFileNames) {
		try {
			if (Files.getExtension(resource).equals("ovt")) {
				if(!OVTDataSet.hasValidLicenseType(resource)){
					return resource;
				}
			} else if (Files.getExtension(resource).equals("ovf")) {
				if(!OVFFile.hasValidLicenseType(resource)){
					return resource;
				}
			} else if (Files.getExtension(resource).equals("opc")) {
				if(!OPCFile.hasValidLicenseType(resource)){
					return resource;
				}
			} else if (Files.getExtension(resource).equals("omi")) {
				if(!OIFReader.hasValidLicenseType(resource)){
					return resource;
				}
			}
			// Only accepted resources are appended, and they keep the input order.
			if(acceptedFileNames != null){
				acceptedFileNames.add(resource);
			}
		} catch(Exception e){
			Message.printError("StandardDataLicenseTypeRestrictions", e, "Error while validation orbit resource.");
			return resource;
		}
		return null;
		
	}

	private static int getLicenseType(String filename) {
		// Stays -1 for null, for other extensions, or on a reader failure, and this value goes
		// straight to Resources.showWarningDialogResource.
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
			Message.printError("StandardDataLicenseTypeRestrictions", e, "Error while get license type.");
		}
		
		return type;
	}

	private static String validateResources(String[] resources, ArrayList<String> acceptedFileNames) {
		try{
			String resource;
			String invalidResource;
			// Stops at the first rejected resource, so later entries are neither checked nor added
			// to acceptedFileNames.
			for(int i=0; i<resources.length; i++){
				resource = resources[i];
				invalidResource = validateResource(resource, acceptedFileNames);
				if(invalidResource != null){
					return invalidResource;
				}
			}
			return null;
		}catch(Exception e){
			Message.printError("StandardDataLicenseTypeRestrictions", e, "Error while validation orbit resources.");
		}
		return null;
		
	}
}
