package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.tool.Strings;
import com.torvibex.tool.document.Document;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.setting.Settings;

import java.io.File;

public final class CRSFactoryManager {
    private CRSFactoryManager() {

	}

    /**
     * Returns the system CRS folder
     */
    public static String getSystemCRSFolder() {
         // <SYSTEMPATH> and <USERDATAPATH> are placeholders expanded by
         // Settings.replaceMetaMappings.
         return Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs");
    }

    /**
     * Returns the user CRS folder
     */
    public static String getUserCRSFolder() {
        return Settings.replaceMetaMappings("<USERDATAPATH>/crs");
    }

    /**
     * Checks if the user folder exists and creates if not
     */
    public static void checkUserCRSFolder() {
        if (FileSystem.exists(CRSFactoryManager.getUserCRSFolder())==false) {
            // mkdirs also creates any missing parent folders.
            new File(CRSFactoryManager.getUserCRSFolder()).mkdirs();        		       	
        }
	}
    
    /**
     * Returns the file with known transformations to 4326
     */
    public static String getTransformationsTo4326File(String directory) {
        // Joined with '/', which java.io.File also accepts on Windows.
        String fileName = directory+"/transformations_to_4326.ini";
        return fileName;     	
    }
	
    /**
     * Returns the file with swapped CRSs
     */
    public static String getSwappedFile(String directory) {
        String fileName = directory+"/inverted.ini";
        return fileName;     	
    }
    
    /**
     * Returns the file with source x --> target CRS
     */
     public static String getSourceLinkTargetFile(String directory) {
         String fileName = directory+"/source_target.ini";
         return fileName;     	
     }
     
     /**
     * Returns the grid file name for a projection CRS
     */
     public static String getProjectionGridFile(String directory,CRS crs) {
         // Projection grid names use the numeric code, while vertical grid names use
         // getStringCode().
         String fileName = directory+"/projection_grid_"+crs.getCode()+".ini";
         return fileName;    	
     }
     
     /**
      * Returns true if a file contains a projection grid
      */
     public static boolean isProjectionGrid(String filename) {
    	 // Matches the bare file name; a name with a folder prefix does not start with
    	 // "projection_grid_".
    	 if (Strings.startsWith(filename,"projection_grid_")==true) {
             if (Strings.endsWith(filename,".ini")==true) {
            	 return true;
             }
    	 }
    	 return false;
     }  
     
     /**
     * Returns the grid file name for a vertical CRS
     */
     public static String getVerticalGridFile(String directory,CRS crs) {
         String fileName = directory+"/vertical_"+crs.getStringCode()+".ini";
         return fileName;    	
     }

     /**
      * Returns true if a file contains a vertical grid
      */
     public static boolean isVerticalGrid(String filename) {
    	 // Matches the bare file name only, as for projection grids.
    	 if (Strings.startsWith(filename,"vertical_")==true) {
             if (Strings.endsWith(filename,".ini")==true) {
            	 return true;
             }
    	 }
    	 return false;
     }

     /**
      * Returns the link for the definition
      */
      public static String getKbPage() {
    	  String link = "https://vendor.example/kb/crs";
          // A language entry under this key replaces the default value.
          link = Settings.getLanguage("crs_factory.definitions.kb.value", link);
    	  return link;
      }
      	     
     /**
     * Opens the user CRS folder in the file explorer
     */
     public static void openUserCRSFolder() {
    	// get the folder and make the file object    	 
        String folder = CRSFactoryManager.getUserCRSFolder();
    	// Passes an absolute path so the opener does not depend on the working directory.
    	File path = new File(folder);
        // open it
        Document.openDocument(path.getAbsolutePath());
    }
	
}
