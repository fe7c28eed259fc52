package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A simple utility file filter derived from SWING API but which could display the extension files
 * description.
 */
public class DefaultFileFilter
extends FileFilter {
	/** The filter description */
	private String description;
	/** The filter extensions */
	private String[] extensions;
	/** If true show the extension into the description */
	private boolean showExtensions;

	/**
	 * Create a DefaultFileFilter with all extensions showed in the description.
	 * @param description The filter description.
	 * @param extensions The files extensions.
	 */
	public DefaultFileFilter(String description, String[] extensions){
		this(description, extensions, true);
	}

	/**
	 * Create a DefaultFileFilter.
	 * @param description The filter description.
	 * @param extensions The files extensions.
	 * @param showExtensions If true show extensions into the description
	 * else only the description is shown.
	 */
	public DefaultFileFilter(String description,
			String[] extensions,
			boolean showExtensions){
		this.description = description;
		this.extensions = extensions;
		this.showExtensions = showExtensions;
		//Lowcase all extensions
		for(int i=0; i<extensions.length; i++){
			// Lower-cases the caller's array in place. getExtensions returns that same array. A
			// null array throws here.
			extensions[i] = extensions[i].toLowerCase();
		}
	}

	@Override
	public boolean accept(File f) {
		if(f==null){
			return false;
		}
		// Directories are always accepted so the chooser can still browse them.
		if(f.isDirectory()){
			return true;
		}
		boolean b = false;
		for(String extension : extensions){
			// The comparison ignores case. Once a match is found, the remaining extensions are not
			// checked.
			b = b || Files.getExtension(f.getName()).toLowerCase().equals(extension.toLowerCase());
		}
		return b;
	}

	@Override
	public String getDescription() {
		// Example: "Images" with {"png","jpg"} gives "Images (.png, .jpg)".
		return description +
			(showExtensions ? " (."+Strings.join(extensions, ", .")+")" : "");
	}

	/**
	 * Gets the extensions of the FileFilter.
	 * @return The list of extensions.
	 */
	public String[] getExtensions() {
		return extensions;
	}

}
