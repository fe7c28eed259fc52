package com.torvibex.app.ext.delivery2.process;

import com.torvibex.app.ext.consolidation.process2.CreateNewOrbitRun;
import com.torvibex.app.ext.delivery2.Delivery2Extension;
import com.torvibex.app.ext.delivery2.control.ControlCenter;
import com.torvibex.app.ext.delivery2.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbitx.interactive.path3D.areas.AreaGrid;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Class OptionCreate for Create Orbit Run
 * 
 */
public final class OptionCreate {

    /** Final String OPTION_NAME : Name of the function */
    public static final String OPTION_NAME = "Create Orbit Run";

    /**
     * Method to Create Orbit Run
     */
    public static void createOrbitRun(ControlCenter cc, StatusList sl, 
    		ProgressMonitor pm) {
    	
		// Builds the runs from the settings currently held by the control centre's datatype. With
		// the dataset option on, it creates one run per grid area. With it off, it creates one run
		// in the single target directory. A failure is reported by a status added to sl.
		try {
			
			// Check the entry
			if (!OptionCheck.firstCheck(cc,sl)) {
				// Stops before anything is read or created. This method adds no status of its own
				// here.
				return;
			}
			
	        // Check required fields
			if (!OptionCheck.secondCheck(cc,sl)) {
				return;
			}
			
	        // Get the extension
			Delivery2Extension e = cc.getDeliveryExtension();
			IPanoramaViewer spv = e.getStructurePanoramaViewer();
			
			// Get the datatype and its properties
			DeliveryDataType dt = cc.getDeliveryDataType();
			Properties p = ControlCenter.getProperties(dt);
			
			// Get the Image properties
			Properties img = ControlCenter.getImageProperties(dt);
			
			// Get the PointCloud properties
			Properties pc = ControlCenter.getPointCloudProperties(dt);
			
			// Get the user login
			String login = e.getApplication().getUserLoginName();
			
			// Get UseDataset option value
			boolean useDataset = dt.getUseDataset();
			Message.print("OptionCreate", "Use dataset? "+useDataset);
			
			if (useDataset) {

				// Get the list of areas grid
				ArrayList al = dt.getAreasOfInterest();
				Message.print("OptionCreate", "Number of grid areas = "+al.size());
				// An empty area list creates nothing and adds no status.
				for (int i=0; i<al.size(); i++) {
					
					// Get each area grid
					AreaGrid grid = (AreaGrid) al.get(i);
					
					// Get the new directory for current grid area
					File dir = dt.getTargetDirectoryByAreaDataset(grid);
					Message.print("OptionCreate", 
							"New run directory = "+dir.getAbsolutePath());
					
					// Check that the directory doesn't exist in order to 
		        	// avoid erasing it
					if (dir.exists()) {
						Message.print("OptionCreate", 
								"Run directory already exists!");
						// An existing directory is only logged and no status is added. Callers
						// that judge success by an empty status list therefore treat a skipped
						// area as a success.
						continue;
					}
			
					// Get the source type
					String type = dt.getSourceType();
					// Only "Segment" and "CatalogList" are handled. Any other source type creates
					// nothing for this area and adds no status. A null type throws here and goes
					// to the catch block.
					if (type.equals("Segment")) {
						
						// Create the run
						CreateNewOrbitRun.process(spv, dt.getSegmentRun(),  
								ControlCenter.getTimeRange(dt), dir, 
								ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
					} else if (type.equals("CatalogList")) {
						
						// Create the run
						CreateNewOrbitRun.process(spv, 
				        		dt.getOmrFiles(e),
				        		MoMaNames.getNewOmrFile(dir).getPath(), 
								dt.getRunStructure(e),
								ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
					}
				}
				
			} else {
			
				// Get the new directory
				File dir = dt.getTargetDirectory();
				Message.print("OptionCreate", 
						"New run directory = "+dir.getAbsolutePath());
				
				// Get the source type
				String type = dt.getSourceType();
				if (type.equals("Segment")) {
					
					// Create the run
					CreateNewOrbitRun.process(spv, dt.getSegmentRun(),  
							ControlCenter.getTimeRange(dt), dir, 
							ControlCenter.getFenceArea(dt), p, img, pc, sl, pm, 
							login);
					
				} else if (type.equals("CatalogList")) {
					
					// Create the run
					CreateNewOrbitRun.process(spv, 
			        		dt.getOmrFiles(e),
			        		MoMaNames.getNewOmrFile(dir).getPath(), 
							dt.getRunStructure(e),
							ControlCenter.getFenceArea(dt), p, img, pc, sl, 
							pm, login);
					
				}
			}
			
		} catch (Exception ex) {
			// Any exception ends the whole method, so the remaining grid areas are not attempted.
			// Runs already created for earlier areas stay on disk.
			Message.printError("OptionCreate", ex, 
					"Error while "+OPTION_NAME);
			sl.add(OptionCheck.getStatus("Error while "+OPTION_NAME));
		}
	}

	
    /**
     * Method to process a task Create Orbit Run
     */
    public static void processTask(ControlCenter cc, IPanoramaViewer spv, 
    		File f, StatusList sl, String login, ProgressMonitor pm) {
    	
		// Same flow as createOrbitRun, but every setting is read from the task file f. Only the
		// second check runs, because OptionTask.processTask has already run the entry check for
		// the task. The viewer and login come from the caller.
		try {
			
	        // Check required fields
			if (!OptionCheck.secondCheck(cc,f,sl)) {
				return;
			}
			
	        // Get the extension
			Delivery2Extension e = cc.getDeliveryExtension();
			
			// Get the properties
			Properties p = ControlCenter.getProperties(f);
			
			// Get the Image properties
			Properties img = ControlCenter.getImageProperties(f);
			
			// Get the PointCloud properties
			Properties pc = ControlCenter.getPointCloudProperties(f);
			
			// Get UseDataset option value
			boolean useDataset = DeliveryDataType.getUseDataset(f);
			Message.print("OptionCreate", "Use dataset? "+useDataset);
			
			if (useDataset) {

				// Get the list of areas grid
				ArrayList al = DeliveryDataType.getAreasGrid(f);
				Message.print("OptionCreate", "Number of grid areas = "+al.size());
				for (int i=0; i<al.size(); i++) {
					
					// Get each area grid
					AreaGrid grid = (AreaGrid) al.get(i);
					
					// Get the new directory for current grid area
					File dir = DeliveryDataType.getTargetDirectoryByAreaDataset(f, grid);
					Message.print("OptionCreate", 
							"New run directory = "+dir.getAbsolutePath());
					
					// Check that the directory doesn't exist in order to 
		        	// avoid erasing it
					if (dir.exists()) {
						Message.print("OptionCreate", 
								"Run directory already exists!");
						// Skipping adds no status, so OptionTask still marks this task done.
						continue;
					}
			
					// Get the source type
					String type = DeliveryDataType.getSourceType(f);
					// For "Segment", the run is opened from its file and closed after processing.
					// The time range is built as {start, stop}, e.g. start 10.0 and stop 25.5 give
					// {10.0, 25.5}. For "CatalogList", the first OMR file is also passed as the
					// run structure, so an empty array throws and is reported by the catch block.
					if (type.equals("Segment")) {
						
						// Get data
						Project run = e.getRun(DeliveryDataType.getSegmentRunFile(f));
						double d1 = DeliveryDataType.getSegmentStartTime(f);
						double d2 = DeliveryDataType.getSegmentStopTime(f);
						
						// Create the run
						CreateNewOrbitRun.process(spv, run, new double[] {d1,d2},
								dir, ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
						// Close data
						run.close();
						
					} else if (type.equals("CatalogList")) {
						
						// Get data
						String[] susdirStruc = DeliveryDataType.getOmrFiles(e, f);
						
						// Create the run
						CreateNewOrbitRun.process(spv, 
				        		susdirStruc,
				        		MoMaNames.getNewOmrFile(dir).getPath(), 
								susdirStruc[0], 
								ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
					}
				}
				
			} else {
			
				// Get the new directory
				File dir = DeliveryDataType.getTargetDirectory(f);
				Message.print("OptionCreate", 
						"New run directory = "+dir.getAbsolutePath());
				
				// Get the source type
				String type = DeliveryDataType.getSourceType(f);
				if (type.equals("Segment")) {
					
					// Get data
					Project run = e.getRun(DeliveryDataType.getSegmentRunFile(f));
					double d1 = DeliveryDataType.getSegmentStartTime(f);
					double d2 = DeliveryDataType.getSegmentStopTime(f);
					
					// Create the run
					CreateNewOrbitRun.process(spv, run, new double[] {d1,d2},
							dir, ControlCenter.getFenceArea(f), 
							p, img, pc, sl, pm, login);
					
					// Close data
					run.close();
					
				} else if (type.equals("CatalogList")) {
					
					// Get data
					String[] susdirStruc = DeliveryDataType.getOmrFiles(e, f);
					
					// Create the run
					CreateNewOrbitRun.process(spv, 
			        		susdirStruc,
			        		MoMaNames.getNewOmrFile(dir).getPath(), 
							susdirStruc[0], 
							ControlCenter.getFenceArea(f), p, img, pc, sl, 
							pm, login);
					
				}
			}
			
		} catch (Exception ex) {
			// Exceptions stop here and become a status. OptionTask then reports PROGRESS_FAILED
			// rather than PROGRESS_ERROR.
			Message.printError("OptionCreate", ex, 
					"Error while process option '"+OPTION_NAME+"'");
			sl.add(OptionCheck.getStatus(
					"Error while process option '"+OPTION_NAME+"'"));
		}
	}

	
}
