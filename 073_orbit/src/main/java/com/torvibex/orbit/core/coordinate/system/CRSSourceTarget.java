/*
 * Maps a source CRS name to the target CRS to use instead, from tab-separated source_target.ini
 * files in the system and user CRS folders. getTargetCRS loads both files into linkCache on its
 * first call, system folder first, and afterwards only looks in the cache. A target is returned
 * only when a CRS can be found for it; otherwise the source comes back unchanged.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

public final class CRSSourceTarget {
    // data line properties
	public static final String PROPERTY_SOURCE = "SourceCRS";    // The source CRS
	public static final String PROPERTY_TARGET = "TargetCRS";    // The target CRS
	// built in link cache
    private static TreeMap<String, String> linkCache = null;

    private CRSSourceTarget() {
     	// private constructor, prevent building an object of this class
    }

    /**
     * Load the source-target CRS list to the given list
     */
    private static void loadLinks(String folder,TreeMap<String, String> list) throws IOException {
        File f = new File(CRSFactoryManager.getSourceLinkTargetFile(folder));
        Message.print("CRSSourceTarget","Try to get the source-link-target CRSs on location '"+f.getAbsolutePath()+"'");

        // A missing file only causes a warning, so either folder may lack it.
        if (f.exists()) {
            BufferedReader reader = new BufferedReader(new FileReader(f.getAbsolutePath()));
            String line;
            while (reader.ready()) {
                line = reader.readLine();
                if (line.trim().length() == 0) continue;
                // Only a "#" in the very first column marks a comment; blank lines are detected
                // after trimming.
                if (line.charAt(0) == '#') continue;
                
                ArrayList parts = Strings.splitAsList(line, "\t");
                // A line must split into exactly two tab-separated parts; e.g. "A\tB" maps A to B,
                // while a line with a third column is dropped without a warning.
                if (parts.size()==2) {
                    String source = (String)parts.get(0);
                    String target = (String)parts.get(1);
                    
                    // The first mapping for a source wins; because the system file is loaded
                    // first, a user file can add links but cannot override system ones.
                    if (list.containsKey(source)==false) {
                        Message.print("CRSSourceTarget","Add '" + source + "' --> '"+target+"' to the list.");
                        list.put(source,target);
                    	
                    }
                    else {
	                  	Message.printWarning("CRSSourceTarget", "Link already exists : " + source+" --> "+target);
                    }
                }
            }
            // done loading
            reader.close();
        }
    	else {
    		Message.printWarning("CRSSourceTarget", "No source-link-target file available!");
    	}
    }
    
    /**
     * Returns the primary target CRS name for a source CRS name
     */
    public static String getTargetCRS(String source) {
        try {
            // Null or blank names come back unchanged, and the cache is not loaded for them.
            if(source == null || source.trim().length() == 0)
                return source;

            // get the list if it is not yet loaded
            if (CRSSourceTarget.linkCache == null) {
                Message.print("CRSSourceTarget","Read the list with source-link-target CRSs.");
                CRSSourceTarget.linkCache = new TreeMap<String, String>();
                // load system defined
                CRSSourceTarget.loadLinks(CRSFactoryManager.getSystemCRSFolder(),CRSSourceTarget.linkCache);
                // load user defined
                CRSSourceTarget.loadLinks(CRSFactoryManager.getUserCRSFolder(),CRSSourceTarget.linkCache);
                
                Message.print("CRSSourceTarget","Number of items in the list : "+CRSSourceTarget.linkCache.size());
            }

            // lets look for a source-link-target-pair
            String target = CRSSourceTarget.linkCache.get(source);
            // Lookup uses the exact source string as the TreeMap key; with no match the source is
            // returned.
            if (target == null)
                return source;

            // Validate:
            CRS crs = CRS.findCRS(target);
            // A target with no matching CRS is logged as an error and the source returned, so a
            // bad line cannot redirect callers to an unknown CRS.
            if(crs == null) {
                Message.printError("CRSSourceTarget", "Incorrect target CRS '"+target+"' found!");
                return source;
            }

            return target;
        } catch (Exception e) {
            Message.printError("CRSSourceTarget",e,"GTry to get target CRS from source CRS '"+source+"'");
        }
        // Reached only after an exception, falling back to the source.
        return source;
    }

}
