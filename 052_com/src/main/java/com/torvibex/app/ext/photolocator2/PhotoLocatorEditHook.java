/*
 * Edit hook for the photo locator that mirrors additions and removals in a photo directory and
 * saves the data set after each. The prepare methods copy a photo's file into that directory or
 * delete its .jpg file from it, logging and returning false on failure. The finish methods save
 * the data set and only log failures.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.ext.photolocator.dataset.I_EditHook;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;

public class PhotoLocatorEditHook implements I_EditHook {
	
	private String photoDirectory;
	private I_DataSet dataSet;

	/**
	 * Constructs a PhotoLocatorEditHook instance.
	 * 
	 * @param photoDirectory
	 * @param dataSet
	 */
	public PhotoLocatorEditHook(String photoDirectory, I_DataSet dataSet) {
		this.photoDirectory = photoDirectory;
		this.dataSet = dataSet;
	}

	public boolean prepareAdd(Photo photo) {      
        // Buffer handed to Files.copyFile for the copy.
        byte[] buf = new byte[2048];
        
	    // Finds the directory
		File directory = new File(this.photoDirectory);
		
		// the file in the photo directory
		File targetFile = new File(directory, photo.getFile().getName());

		// Copies a photo in the directory
		try {          
		      // The target keeps the source file's own name, e.g. "/shots/img1.jpg" copied into
		      // "/data/photos/day" becomes "/data/photos/day/img1.jpg".
		      Files.copyFile(photo.getFile(), targetFile , buf);
			  Message.print("PhotoLocatorEditHook", "Copied image to '" + targetFile.getPath() + "'");
		} catch (Exception ex) {
			Message.printError("PhotoLocatorEditHook", ex, "Error while copying file to '" + targetFile + "'");
			return false;
		}
		
		return true;
	}

	public boolean prepareRemove(Photo photo) {
	    // Finds the directory
        File directory = new File(this.photoDirectory);
        
        // Convert filename to jpg
        File targetFile = new File(directory, Files.trimExtension(photo.getName()) + ".jpg");

        // Delete the photo in the targeted directory  
        try {
            // The target is the photo's name with its extension trimmed and ".jpg" appended, so
            // removal finds a file only if it is stored under that .jpg name.
            Files.deleteFile(targetFile, false);
        } catch (Exception ex) {
            Message.printError("PhotoLocatorEditHook", ex, "Error while deleting file '" + targetFile + "'");
            return false;
        }

        return true;
	}

	/**
	 * Saves the data set after every add; a failed save is logged only, and the copied file stays
	 * in place.
	 */
	public void finishAdd(Photo photo) {		
	    try {
	        // Save the dataset
	        this.dataSet.save();
        }catch (Exception ex) {
            Message.printError("PhotoLocatorEditHook", ex, "Error while save dataset " + this.dataSet.getDataSetName());
        }
	}

	public void finishRemove(Photo photo) {      
	    try {
	        this.dataSet.save();
	    } catch (Exception ex) {
	        Message.printError("PhotoLocatorEditHook", ex, "Error while save dataset " + this.dataSet.getDataSetName());
	    }
	}
}
