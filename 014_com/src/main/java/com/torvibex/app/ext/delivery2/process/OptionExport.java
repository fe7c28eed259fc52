package com.torvibex.app.ext.delivery2.process;

import com.torvibex.app.ext.consolidation.process2.ExportToNewRun;
import com.torvibex.app.ext.delivery2.Delivery2Extension;
import com.torvibex.app.ext.delivery2.control.ControlCenter;
import com.torvibex.app.ext.delivery2.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbitx.interactive.path3D.areas.AreaGrid;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Class OptionExport for Export to Run
 * 
 */
public final class OptionExport {

    /** Final String OPTION_NAME : Name of the function */
    public static final String OPTION_NAME = "Export to Run";

    /**
     * Method to process export to run 
     */
    public static void exportToRun(ControlCenter cc, StatusList sl, 
    		ProgressMonitor pm) {
    	
		// Exports from the control centre's current datatype. With the dataset option on, it
		// exports one run per grid area into its own directory. Otherwise it exports one run into
		// the target directory. Failures are added to sl.
		try {
			
			// Check the entry
			if (!OptionCheck.firstCheck(cc,sl)) {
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
			Message.print("OptionExport", "Use dataset? "+useDataset);
			
			if (useDataset) {

				// Get the list of areas grid
				ArrayList al = dt.getAreasOfInterest();
				Message.print("OptionExport", "Number of grid areas = "+al.size());
				for (int i=0; i<al.size(); i++) {
					
					// Get each area grid
					AreaGrid grid = (AreaGrid) al.get(i);
					
					// Get the new directory for current grid area
					File dir = dt.getTargetDirectoryByAreaDataset(grid);
					Message.print("OptionExport", 
							"New run directory = "+dir.getAbsolutePath());
					
					// Check that the directory doesn't exist in order to 
		        	// avoid erasing it
					if (dir.exists()) {
						Message.print("OptionExport", 
								"Run directory already exists!");
						// Only logged, no status is added, so the export still counts as
						// successful for this area.
						continue;
					}
			
					// Get the source type
					String type = dt.getSourceType();
					// Only "Segment" and "CatalogList" export anything. Other types do nothing and
					// add no status. A null type throws and is reported by the catch block.
					if (type.equals("Segment")) {
						
						// Export
						ExportToNewRun.process(spv, dt.getSegmentRun(),  
								ControlCenter.getTimeRange(dt), dir, 
								ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
					} else if (type.equals("CatalogList")) {
						
						// Export
						ExportToNewRun.process(spv, 
				        		dt.getRunDeclarations(e),
				        		dt.getRunStructure(e),
								dir, 
								ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
					}
				}
				
			} else {
			
				// Get the new directory
				File dir = dt.getTargetDirectory();
				Message.print("OptionExport", 
						"New run directory = "+dir.getAbsolutePath());
				
				// Get the source type
				String type = dt.getSourceType();
				if (type.equals("Segment")) {
					
					// Export
					ExportToNewRun.process(spv, dt.getSegmentRun(),  
							ControlCenter.getTimeRange(dt), dir, 
							ControlCenter.getFenceArea(dt), p, img, pc, sl, pm, 
							login);
					
				} else if (type.equals("CatalogList")) {
					
					// Export
					ExportToNewRun.process(spv, 
			        		dt.getRunDeclarations(e),
			        		dt.getRunStructure(e),
							dir, 
							ControlCenter.getFenceArea(dt), p, img, pc, sl, 
							pm, login);
					
				}
			}
			
		} catch (Exception ex) {
			// Any exception ends the whole export, so the grid areas that follow are not
			// attempted. Earlier exported directories are kept.
			Message.printError("OptionExport", ex, 
					"Error while "+OPTION_NAME);
			sl.add(OptionCheck.getStatus(
					"Error while "+OPTION_NAME));
		}
	}

	
    /**
     * Method to export to run
     */
    public static void processTask(ControlCenter cc, IPanoramaViewer spv, 
    		File f, StatusList sl, String login, ProgressMonitor pm) {
    	
		// Reads every setting from task file f. Only the second check runs here, since
		// OptionTask.processTask performs the entry check.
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
			Message.print("OptionExport", "Use dataset? "+useDataset);
			
			if (useDataset) {

				// Get the list of areas grid
				ArrayList al = DeliveryDataType.getAreasGrid(f);
				Message.print("OptionExport", "Number of grid areas = "+al.size());
				// An empty area list exports nothing and adds no status, which OptionTask treats
				// as success.
				for (int i=0; i<al.size(); i++) {
					
					// Get each area grid
					AreaGrid grid = (AreaGrid) al.get(i);
					
					// Get the new directory for current grid area
					File dir = DeliveryDataType.getTargetDirectoryByAreaDataset(f, grid);
					Message.print("OptionExport", 
							"New run directory = "+dir.getAbsolutePath());
					
					// Check that the directory doesn't exist in order to 
		        	// avoid erasing it
					if (dir.exists()) {
						Message.print("OptionExport", 
								"Run directory already exists!");
						continue;
					}
			
					// Get the source type
					String type = DeliveryDataType.getSourceType(f);
					if (type.equals("Segment")) {
						
						// Get data
						Project run = e.getRun(DeliveryDataType.getSegmentRunFile(f));
						// The segment run is opened from its file and closed after the export.
						// Start and stop become the {d1, d2} time range.
						double d1 = DeliveryDataType.getSegmentStartTime(f);
						double d2 = DeliveryDataType.getSegmentStopTime(f);
						
						// Export
						ExportToNewRun.process(spv, run, new double[] {d1,d2},
								dir, ControlCenter.getFenceAreaByAreaDataset(grid), 
								p, img, pc, sl, pm, login);
						
						// Close data
						run.close();
						
					} else if (type.equals("CatalogList")) {
						
						// Get data
						ProjectDeclaration[] runDec = DeliveryDataType.getRunDeclarations(e, f);
						// The first declaration's project file serves as the run structure. An
						// empty declaration array throws here and is reported through the catch
						// block. Unlike OptionCreate, the directory itself is passed, not an OMR
						// file path inside it.
						String runStruc = runDec[0].getProjectFile();
						
						// Export
						ExportToNewRun.process(spv, 
			        		runDec,
			        		runStruc,
							dir, 
							ControlCenter.getFenceAreaByAreaDataset(grid), 
							p, img, pc, sl, pm, login);
						
					}
				}
				
			} else {
			
				// Get the new directory
				File dir = DeliveryDataType.getTargetDirectory(f);
				Message.print("OptionExport", 
						"New run directory = "+dir.getAbsolutePath());
				
				// Get the source type
				String type = DeliveryDataType.getSourceType(f);
				if (type.equals("Segment")) {
					
					// Get data
					Project run = e.getRun(DeliveryDataType.getSegmentRunFile(f));
					double d1 = DeliveryDataType.getSegmentStartTime(f);
					double d2 = DeliveryDataType.getSegmentStopTime(f);
					
					// Export
					ExportToNewRun.process(spv, run, new double[] {d1,d2},
							dir, ControlCenter.getFenceArea(f), 
							p, img, pc, sl, pm, login);
					
					// Close data
					run.close();
					
				} else if (type.equals("CatalogList")) {
					
					// Get data
					ProjectDeclaration[] runDec = DeliveryDataType.getRunDeclarations(e, f);
					String runStruc = runDec[0].getProjectFile();
					
					// Export
					ExportToNewRun.process(spv, 
			        		runDec,
			        		runStruc,
							dir, 
							ControlCenter.getFenceArea(f), p, img, pc, sl, pm, 
							login);
					
				}
			}
			
		} catch (Exception ex) {
			// Turning the exception into a status lets OptionTask report PROGRESS_FAILED for it.
			Message.printError("OptionExport", ex, 
					"Error while process option '"+OPTION_NAME+"'");
			sl.add(OptionCheck.getStatus(
					"Error while process option '"+OPTION_NAME+"'"));
		}
	}

	
}
