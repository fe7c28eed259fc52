/*
 * Loads the CRS definitions that come from files rather than the built-in catalog: custom CRS
 * files, preferred transformations to WGS84 (code 4326), swapped CRSs, and vertical and projection
 * grid files, each read first from the system CRS folder and then from the user folder. initialize
 * and refresh both run doInitialize under one lock; initialize does the work once, while refresh
 * clears the initialized flag and the dynamic CRS list so everything is rebuilt. prepareForArea
 * lets the vertical model and projection grid of a loaded CRS get ready for a bounding box.
 * addFileCRS and addResourceCRS turn well-known text into CRSs kept in the file CRS cache.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.system.projection.ProjectionGrid;
import com.torvibex.orbit.core.coordinate.system.vertical.GenericVertical;
import com.torvibex.orbit.core.coordinate.system.vertical.GenericVerticalGrid;
import com.torvibex.orbit.core.coordinate.system.vertical.NLNap;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.SystemTimer;

import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.util.ArrayList;

public final class CRSFactory2 {
   /**
    * Set inside doInitialize and cleared by refresh; the public entry points only read or change
    * it while holding lock.
    */
   private static boolean initialized = false;
   /**
    * Monitor that serializes initialize and refresh, so two threads cannot rebuild the shared CRS
    * collections at the same time.
    */
   private static Object lock = new Object();

   /**
    * Fills the custom CRS list keyed by CRS code, system folder first, then user folder. A system
    * entry wins over a user entry with the same code, and the user one is skipped with a warning.
    * Within the system folder a later CRS with a repeated code replaces an earlier one, since put
    * is unconditional. Returns "error" if any read throws, keeping whatever entries were already
    * put.
    */
   private static String loadCustomCRSList() {
    	try {
            String sysFolder = CRSFactoryManager.getSystemCRSFolder();        		
            Message.print("CRSFactory2","Reading custom CRS list in '"+sysFolder+"' (system)");
            ArrayList<CRS> sysList = new ArrayList<CRS>();
            WellKnownTextFile.readDirectory(sysFolder,sysList);
            Message.print("CRSFactory2","Number of items in system CRS list : "+sysList.size());
            for (CRS crs:sysList) {
                Integer ucode = new Integer(crs.getCode());
                CRSFactory.getCustomCRSList().put(ucode,crs);
            }

            String userFolder = CRSFactoryManager.getUserCRSFolder();        		
            Message.print("CRSFactory2","Reading custom CRS list in '"+userFolder+"' (user)");
            ArrayList<CRS> userList = new ArrayList<CRS>();
            WellKnownTextFile.readDirectory(userFolder,userList);
            Message.print("CRSFactory2","Number of items in user CRS list : "+userList.size());
            for (CRS userCRS:userList) {
                Integer code = new Integer(userCRS.getCode());
                // Only codes not already defined by the system folder are added, and each of these
                // is flagged as added by the user.
                if (CRSFactory.getCustomCRSList().containsKey(code)==false) {
                	// this new CRS was added by the user
                	userCRS.setAddedByTheUser(true);
                    CRSFactory.getCustomCRSList().put(code,userCRS);
                }
                else {
                    Message.printWarning("CRSFactory2","User CRS '"+code+"' already in the custom CRS list!");
                }
            
            }			
    		
    		return "read";
    	}
    	catch(Exception e) {
    		Message.printError("CRSFactory2",e,"Error while reading the custom CRS list");
    		return "error";
    	}
   	}

   /**
    * Builds an operation from sourceCode to WGS84 (code 4326) out of a toWGS84 parameter string.
    * Returns null when the parameters are empty or cannot be parsed, and the caller then registers
    * nothing.
    */
   private static Operation createToWGS84Operation(int sourceCode,String text,String parameterText) {
    	try {
    		if (Strings.getLength(parameterText)==0) return null;
    		
    		WellKnownTextNode partNode = WellKnownTextNode.parse(parameterText);
    		
    		// get the method
        	OperationMethod method = WellKnownText.parseToWGS84(partNode);

        	// create the operation
            Operation operation = new Operation(0,text,3,sourceCode,
            	  4326,0,method);       	
        	
        	return operation;    		
    	}
    	catch(Exception e) {
    		Message.printError("CRSFactory2",e,"Error while parsing toWGS84 parameters '"+parameterText+"'");
    		return null;
    	}
    }	
	
   /**
    * Reads transformations_to_4326.ini in the given directory. Blank lines and lines starting with
    * "#" are skipped, the first remaining line is taken as the header, and each later
    * tab-separated line gives source code, parameters and description. Returns "no" only when the
    * file does not exist.
    */
   private static String loadPreferredTransformations(String directory) {
    	try {
            String fileName = CRSFactoryManager.getTransformationsTo4326File(directory);
            Message.print("CRSFactory2","Try to read transformations-to-4326 file : "+fileName);
            if (FileSystem.exists(fileName)==false) return "no";
            
            BufferedReader rd = FileSystem.readTextFile(fileName);
            String line;
            String header = null;
            while((line=rd.readLine())!=null) {
            	if (Strings.getLength(line)==0) continue;
            	if (Strings.startsWith(line,"#")==true) continue;
            	
            	// Whatever the first non-comment line holds, it is taken as the header and not
            	// parsed as data.
            	if (header == null) {
            		header = line;
            		continue;
            	}
            	
                String[] part = Strings.split(line,"\t");
                // Lines with fewer than three columns are ignored, and extra columns are unused;
                // e.g. "2000\tP\tname" gives sourceCode 2000, parameterText "P" and text "name".
                if (part.length>=3) {
                	// read the data
                	int sourceCode = Integer.parseInt(part[0]);
                	String parameterText = part[1];
                	String text = part[2];
                	
                	// read the operation
                	Operation operation = createToWGS84Operation(sourceCode,text,parameterText);
                	
                	// registry the operation
                	if (operation != null) {
                	// The first transformation registered for a source code wins; because the
                	// system folder is read before the user folder, a user line cannot replace a
                	// system one.
                	if (Registry.containsPreferredTransformation(""+sourceCode)==false) {
   		        		Registry.setPreferredTransformation(""+sourceCode,operation);
   		                Message.print("CRSFactory2","Added preferred toWGS84 transformation for "+sourceCode+" '"+text+"', parameters "+parameterText);            		
                        }
   		                else {
   		                Message.printWarning("CRSFactory2","Source CRS '"+sourceCode+"' already in the list of preferred transformations!");                			
   		            }
                	}
                }
            }
            
            rd.close();    		
    	}
    	catch(Exception e) {
    		Message.printError("CRSFactory2",e,"Error while reading preferred toWGS84 transformation");
    	}
    	
		return "read";
	}   

   /**
    * Scans a directory for vertical and projection grid files, loads each one, attaches it to its
    * CRS when that CRS is found, and counts both kinds. Each file name is tested against both grid
    * types independently. Load errors propagate to doInitialize, whose single catch then also
    * skips the remaining files and any later directory.
    */
   private static void loadVerticalAndProjectionGrids(String directory,ArrayList<VerticalModel> verticalModels) throws Exception {
	    // list all files on the CRS folder
        String[] fileList = FileSystem.listFiles(directory);
        // A missing directory is not an error; nothing is loaded from it.
        if (fileList == null) {
            Message.print("CRSFactory2","The CRS directory was not found");
        	return;
        }

        Message.print("CRSFactory2","Found "+fileList.length+" files in the CRS directory");
        int vcount = 0;
        int hcount = 0;
        for (int i=0;i<fileList.length;i++) {
            String filename = fileList[i];
            
            // read the vertical grid file
            if (GenericVerticalGrid.isGridFile(filename) == true) {
                GenericVerticalGrid model = GenericVerticalGrid.createGrid(filename);
                model = model.load();
                vcount++;                            
                // link the grid to its crs
                CRS crs = CRSFactory.findCRS(model.getVerticalCRS());
                // The vertical model is added to verticalModels even when its CRS is not found.
                if (crs != null) {
                	// attach the vertical model
                	GenericVerticalGrid.attachToCRS(crs);
                }
                else {
                	Message.printWarning("CRSFactory2","Failed to find CRS '"+model.getVerticalCRS()+"' to attach vertical model to");
                }
                // add the model to the list
                verticalModels.add(new GenericVertical(model));
            }

            // read the projection grid file
            if (ProjectionGrid.isGridFile(filename) == true) {
                ProjectionGrid grid = ProjectionGrid.createGrid(filename);
                grid = grid.load();
                hcount++;                            
                // link the grid to its crs
                CRS crs = CRSFactory.findCRS(grid.getCRS());
                if (crs != null) {
                	// attach the projection grid
                	ProjectionGrid.attachToCRS(crs);
                }
                else {
                	Message.printWarning("CRSFactory2","Failed to find CRS '"+grid.getCRS()+"' to attach horizontal model to");
                }
            }
        }
        // list loaded grids
        Message.print("CRSFactory2","Loaded "+vcount+" vertical grids, "+hcount+" projection grids");
   }
   
   /**
    * Rebuilds every shared collection; callers must hold lock. The flag is set before loading, so
    * a load that fails part-way still counts as initialized and initialize will not retry it; only
    * refresh runs this again.
    */
   private static String doInitialize() {
        // check if already initialized
        if (initialized == true) return "cached";            	
        initialized = true;
        
        // clear old
        CRSFactory.getCustomCRSList().clear();
        // Clearing first makes a refresh start from empty collections instead of merging with the
        // previous contents; the duplicate checks below only see entries from this run.
        Registry.clearPreferredTransformations();
        CRSFactory.getSwappedCRSList().clear();
        CRSFactory.getVerticalModels().clear();
        GenericVerticalGrid.listAvailableGrids().clear();
        ProjectionGrid.listAvailableGrids().clear();
        
	    // Load the user defined CRS 
        Message.print("CRSFactory2","CRS init 1: loading custom CRS files");
		loadCustomCRSList();
		
		// set if the wgs84 transformation does process the z value
		Message.print("CRSFactory2","CRS init 2: loading preferred datum transformations");
		// Only the value "true", in any letter case, turns preservation off; any other value
		// leaves CRS.WGS84_TRANSFORM_PRESERVE_Z as it was, also across a refresh.
		if (Strings.equalsIgnoreCase(Settings.get("orbit.wgs84.transform.change.z","false"),"true")==true) {
			CRS.WGS84_TRANSFORM_PRESERVE_Z = false;
			Message.print("CRSFactory2","Applied setting so transforming to or from WGS84 does not preserve z values");
		}

		// load preferred toWGS84 settings from the system crs folder
		Message.print("CRSFactory2","Reading preferred toWGS84 transformations from system folder");
		// System before user: with the first-wins rule in loadPreferredTransformations, system
		// entries take precedence for the same source code.
		loadPreferredTransformations(CRSFactoryManager.getSystemCRSFolder());

		// load preferred toWGS84 settings from the user crs folder
		Message.print("CRSFactory2","Reading preferred toWGS84 transformations from user folder");
		loadPreferredTransformations(CRSFactoryManager.getUserCRSFolder());

		// init the swapped CRS list
        Message.print("CRSFactory2","CRS init 3: loading the swapped CRS list");
		SwappedCRS.createAllSwappedCRS(CRSFactory.getSwappedCRSList());

        Message.print("CRSFactory2","CRS init 4: loading the CRS grid files");
        // create CRS grids
		try {
            String status = "ok";
                
            // get the vertical models
            ArrayList verticalModels = CRSFactory.getVerticalModels();
            
            // system directory
            Message.print("CRSFactory2","Checking grid files in the system CRS directory");
            // System grids are loaded before user grids, both into the same verticalModels list.
            loadVerticalAndProjectionGrids(CRSFactoryManager.getSystemCRSFolder(), verticalModels);
            // user directory
            Message.print("CRSFactory2","Checking grid files in the user CRS directory");
            // If the system pass throws, this pass and the NLNap check are skipped by the shared
            // catch below.
            loadVerticalAndProjectionGrids(CRSFactoryManager.getUserCRSFolder(), verticalModels);

			// add internal vertical model
            if (new NLNap().isAvailable()==true) verticalModels.add(new NLNap());
		}
		catch (Exception e) {
            Message.printError("CRSFactory2",e,"Error while creating CRS grids");
		}
        
        // list counts
        Message.print("CRSFactory2","Number of custom CRSs = "+CRSFactory.getCustomCRSList().size());
        Message.print("CRSFactory2","Number of preferred transformations = "+Registry.sizePreferredTransformations());
        Message.print("CRSFactory2","Number of swapped CRSs = "+CRSFactory.getSwappedCRSList().size());
        Message.print("CRSFactory2","Number of vertical models = "+CRSFactory.getVerticalModels().size());
        Message.print("CRSFactory2","Number of vertical grids = "+GenericVerticalGrid.listAvailableGrids().size());
        Message.print("CRSFactory2","Number of projection grids = "+ProjectionGrid.listAvailableGrids().size());

        // add a listener to unload unused grids
        SystemTimer.getTimer60().addListener(new DynamicCRSUnloader());

        Message.print("CRSFactory2","CRS init 5: done");
		return "read";
	}
   
   /**
    * Must be called before all other calls to the CRS factory
    */
   public static String initialize() {
   	   // The check and doInitialize both run under lock, so concurrent callers wait; the first
   	   // gets "init" and the others "already".
   	   synchronized(lock) {
   	   	   if (initialized == true) return "already";

   	   	   doInitialize();
   	   	   return "init";
   	   }
   }
   
   /**
    * Indicates that the CRS files have changed and the CRS factory needs to be re-initialized
    */
   public static String refresh() {
	   synchronized(lock) {
		   // Clearing the flag makes doInitialize rebuild instead of returning "cached"; the
		   // dynamic CRS list is cleared before the rebuild and refreshed after it.
		   initialized = false;
		   CRSFactory.clearDynamicCRSList();
		   doInitialize();
		   CRSFactory.refreshDynamicCRSList();
	   }
	   return "init";
   }
   
   /**
    * Called to prepare for a data area, returns the data area
    */
   public static Rectangle2D prepareForArea(String crsCode, Rectangle2D bounds, String text) throws Exception {
       // debug
	   Message.print("CRSFactory2","Preparing CRS area "+bounds+" ("+crsCode+") for data '"+text+"'");
	   
	   // check the area
	   if (bounds == null) {
		   // Returns null here; every other path returns the same bounds object unchanged, and the
		   // preparation works only through calls on the vertical model and the projection grid.
		   Message.printWarning("CRSFactory2","Failed to prepare for area: no bounds");
		   return bounds;
	   }
	   
	   // find the CRS
	   CRS crs = CRSFactory.getCRS(crsCode);
	   if (crs == null) {
		   // An unknown code is logged, and the bounds are returned without preparing anything.
		   Message.printWarning("CRSFactory2","Failed to prepare for area: CRS '"+crsCode+"' not found");
		   return bounds;
	   }
	   
	   // get the horizontal CRS
	   CRS horizontalCRS = crs;
	   // For a compound CRS the vertical component's model prepares the area, and the horizontal
	   // component is used for the projection grid check below; a non-compound CRS is checked as
	   // it is.
	   if (crs.isCompound()==true) {
		   horizontalCRS = crs.getHorizontalComponent();
		   
		   // get the vertical CRS.
		   CRS verticalCRS = crs.getVerticalComponent();

           // check if the vertical model needs to prepare for the area
           VerticalModel verticalModel = verticalCRS.getVerticalModel();
           if (verticalModel != null) {
               // let the model prepare
               verticalModel.prepareForArea(crsCode,bounds);
           }           
	   }
	   
	   // check if the CRS has a projection grid
	   // this prepares the projection grid for the horizontal CRS
	   if (horizontalCRS.isProjected()==true && horizontalCRS.getProjection().getMethod() instanceof ProjectionGrid) {
		   // Only a projected CRS whose projection method is a ProjectionGrid gets this call;
		   // other projections skip it.
		   ProjectionGrid grid = (ProjectionGrid)horizontalCRS.getProjection().getMethod();
		   // let the model prepare
		   grid.prepareForArea(crsCode,bounds);
       }
	   
	   // done
	   return bounds;
   }
   
   /**
    * Add a resource CRS
    */
   public static CRS addResourceCRS(String filename,String text) throws Exception {
	   // check it is there
	   if (text == null) return null;
       // Null or empty text gives null without touching the cache.
       if (Strings.getLength(text)==0) return null;

	   // Holding the cache map's monitor makes the search and the insert one step, so two callers
	   // here with the same text do not both add a CRS.
	   synchronized(CRSFactory.getFileCRSCache()) {
		   // check if the CRS was added before
		   for (CRS resourceCRS:CRSFactory.getFileCRSCache().values()) {
			   String resourceText = resourceCRS.getTextForm();
			   if (resourceText != null) {
				   // A CRS already read from the same text is returned instead of reading the text
				   // again.
				   if (Strings.equals(resourceText,text)==true) {
					   return resourceCRS;
				   }
			   }
		   }

		   // read the CRS
		   CRS crs = WellKnownText.readTextForm(""+CRSFactory.getNextDynamicCRSId(),text);
		   // A null result from readTextForm is returned as is, and nothing is cached.
		   if (crs == null) return null;
		   
		   // add the CRS to the cache
	       if (CRSFactory.isDynamicCRS(crs.getCode())==true) {
			   // Only a CRS with a dynamic code is cached together with its text form; one with
			   // any other code is returned without being stored, so the search above will not
			   // find it next time.
			   crs.setTextForm(text);
			   CRSFactory.getFileCRSCache().put(new Integer(crs.getCode()),crs);
			   Message.print("CRSFactory2","Added resource CRS '"+filename+"' as "+crs.getCode());
			   // if the CRS has a related base CRS, register that too
			   CRS baseCRS = crs.getBaseCRS();
			   if (baseCRS != null) {
				   CRSFactory.getFileCRSCache().put(new Integer(baseCRS.getCode()),baseCRS);
			   }
	       }
	       
			// done
			return crs;
	   }
   }   

   /**
    * Add a file CRS
    */
   public static CRS addFileCRS(String filename) throws Exception {
       // A missing file or empty file text gives null. Otherwise the text goes through
       // addResourceCRS, so two files with identical text share one CRS, and filename is used only
       // for logging.
       if (FileSystem.exists(filename) == false) return null;

	   // read the file
	   String text = WellKnownTextFile.readFileText(filename);
	   if (text.length()==0) return null;
	   
	   // add as resource CRS
	   return addResourceCRS(filename,text);
   }   
   
}
