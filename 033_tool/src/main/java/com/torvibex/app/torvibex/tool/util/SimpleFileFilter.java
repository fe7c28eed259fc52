/*
 * Accepts directories and files whose lower-cased extension is in a set, for use as a Swing file
 * chooser filter. The description shown for the filter is built lazily from the user description
 * and the extension list, then cached in fullDescription. Every method that changes the
 * extensions, the description or the list flag clears that cache, so the next getDescription
 * rebuilds it.
 */
package com.torvibex.app.torvibex.tool.util;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;

public class SimpleFileFilter extends FileFilter {
	

        /**
         * Keys are lower-cased extensions without the dot; the values only mark presence.
         */
        private Hashtable<String, Object> extensions = null;
	private String description = null;
	private String fullDescription = null;
        private boolean extensionListInDescription = true;

        public SimpleFileFilter() {
            extensions = new Hashtable<String, Object>();
        }

        public SimpleFileFilter(String singleExt) {
            this(singleExt, null);
	}

	public SimpleFileFilter(String singleExt, String description) {
            this();
            if ( singleExt != null) addExtension(singleExt);
            if ( description != null) setDescription(description);
	}
	
	public SimpleFileFilter(String[] exts) {
            this(exts, null);            
	}

	public SimpleFileFilter(String[] exts, String description) {
            this();
            for (int i = 0; i < exts.length; i++) {
                addExtension(exts[i]);
            }
            if ( description != null) {
                setDescription(description);
            }
	}

	 public boolean accept(File f) {
	        if(f != null) {
 	            if(f.isDirectory()) {
	                return true;
	            }
	            String extension = getExtension(f);
	            if(extension != null && this.extensions.get(getExtension(f)) != null) {
	                return true;
	            }
	        }
	        return false;
	    }
	    
	    public String getExtension(File f) {
	        if(f != null) {
	            String filename = f.getName();
	            int i = filename.lastIndexOf('.');
	            // The dot must be neither first nor last: "Photo.JPG" gives "jpg", while
	            // ".profile" and "notes." give null and are rejected by accept.
	            if(i>0 && i<filename.length()-1) {
	                return filename.substring(i+1).toLowerCase();
	            }
	        }
	        return null;
	    }
 
	public void addExtension(String extension) {
            if(extensions == null) {
                extensions = new Hashtable<String, Object>(5);
            }
            // Lower-casing makes "PNG" and "png" one entry; a null extension throws.
            extensions.put(extension.toLowerCase(), this);
            fullDescription	= null;
	}

	public String getDescription() {
            if(fullDescription == null) {
                if(description==null || isExtensionListInDescription()) {
                    // With description "Images" and extensions png and jpg, this builds "Images
                    // (.png, .jpg)", with the order following the Hashtable's key enumeration.
                    // With no description and no extensions it gives "()".
                    fullDescription = description==null ? "(" : description + " (";
                                            // build the description from the extension list
                    Enumeration extensionsList = extensions.keys();
                    if(extensionsList.hasMoreElements()) {
                        fullDescription += "." + (String) extensionsList.nextElement();
                            while (extensionsList.hasMoreElements()) {
                                fullDescription += ", " + (String) extensionsList.nextElement();
                            }
                    }
                    fullDescription += ")";
                } else {
                    fullDescription = description;
                }
            }
            return fullDescription;
	}
 
	public void setDescription(String description) {
            this.description = description;
            fullDescription = null;
	}
 
	public void setExtensionListInDescription(boolean b) {
            extensionListInDescription = b;
            fullDescription = null;
	}

	public boolean isExtensionListInDescription() {
	        return extensionListInDescription;
	}
}
