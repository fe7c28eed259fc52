package com.torvibex.app.ext.mapping.util.underground;

import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.layout.ItemHolder;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class is used to do some general operations like getting the name of
 * data files used for underground
 */
public final class UndergroundUtil {
    
    /**
     * Gets the gpr extension [gpr].
     * 
     * @return Gpr extension
     */
    public static String getGprExtension() {
        return "gpr";
    }
    
    /**
     * Gets the gpr description. 
     * 
     * @return Gpr description
     */
    public static String getGprDescription() {
    	return "Ground-penetrating radar";
    }
    
    /**
     * Gets the gpr directory
     * 
     * @param project Project
     * @return Gpr directory
     */
    public static File getGprDirectory(File project) {
    	// Only builds the path; it may not exist.
    	return new File(project, "gpr");
    }
    
    /**
     * Returns true if the file is a directory named gpr
     * 
     * @param file File
     * @return True if the file is a directory named gpr, else returns false
     */
    public static boolean isGprDirectory(File file) {
    	if (file == null) {
    		return false;
    	} else if (!file.isDirectory()) {
    		return false;
    	} else if (file.getName().equals("gpr")) {
    		return true;
        } else {
        	return false;
        }
    }
    
    /**
     * Returns true if the project has a gpr directory
     * 
     * @param project Project
     * @return True if the project has a gpr directory, else returns false
     */
    public static boolean hasGprDirectory(File project) {
    	File gpr = getGprDirectory(project);
    	// A plain file named gpr yields false here.
    	if (gpr.exists() && gpr.isDirectory()){
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Gets a gpr file that is selected by the user.
     *
     * @param parent Parent component
     * @return Gpr file, null if no file is selected
     */
    public static String getGprFile(Component parent) {

    	//Image formats
        List<ItemHolder> formats = new ArrayList<ItemHolder>();
        
        //All the extensions and descriptions
        List<String> extensions = new ArrayList<String>();
        extensions.add(getGprExtension());
        List<String> descriptions = new ArrayList<String>();
        descriptions.add(getGprDescription());
        
        // Each format adds exactly one extension and one description, which keeps both lists the
        // same length.
        for(int i = 0 ; i < formats.size() ; i++) {
            ItemHolder h = formats.get(i);
            ImageFormat format = (ImageFormat)h.getObject();
            extensions.add(format.getFileExtension());
            descriptions.add(format.getName());
        }
        
        // Extensions and descriptions are paired by index, so the gpr entry always comes first in
        // the filter list.
        String file = FileSelection.selectReadFile(null,parent, null,
            extensions.toArray(new String[0]),descriptions.toArray(new String[0]));

        //Return the file path
        if (file != null && file.trim().length() != 0) {
            return file;
        } else {
            return null;
        }
    }
}
