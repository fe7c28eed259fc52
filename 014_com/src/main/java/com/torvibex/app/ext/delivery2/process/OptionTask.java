package com.torvibex.app.ext.delivery2.process;

import com.torvibex.app.ext.delivery2.Delivery2Extension;
import com.torvibex.app.ext.delivery2.control.ControlCenter;
import com.torvibex.app.ext.delivery2.datatype.DeliveryDataType;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Date;

/**
 * Class OptionTask for Save Task and Process Task
 * 
 */
public final class OptionTask {
	
    /**
     * Method to save a task
     */
    public static void saveTask(ControlCenter cc, StatusList sl) {
        // Saves the datatype's recent file under the extension directory's name with task type
        // "Delivery", stamped with the current time. Errors are reported by a status added to sl.
        try {

			// Check the entry
			if (!OptionCheck.firstCheck(cc,sl)) {
				return;
			}
			
			// Get the datatype
			DeliveryDataType ddt = cc.getDeliveryDataType();
			
			// Get the extension directory
			String extPath = cc.getDeliveryExtension().
					getExtensionDirectory().getName();
			
			// Get the recent file name
			String runName = ddt.getRecentFileName();
			
			// Set the task type
			String taskType = "Delivery";
			
			// Save the task
			cc.getTaskManager().saveTask(extPath, taskType, runName, 
					null, new Date());
			
		} catch (Exception e) {
			Message.printError("OptionTask", e, 
					"Error while save option");
			sl.add(OptionCheck.getStatus(
					"Error while save option"));
		}
    }
	
    /**
     * Method to process a task
     */
    public static void processTask(ControlCenter cc, ProcessTask pt) {
		
        // A new status list per task keeps errors from other tasks out of this one's result.
        // Exceptions raised inside the option's own processTask never reach the catch block here.
        // They arrive as statuses instead.
        try {
        	
			// Check the entry
			if (!OptionCheck.firstCheck(cc,pt)) {
				return;
			}

			// Get the extension
			Delivery2Extension e = cc.getDeliveryExtension();
			
			// Get the Panorama viewer
			IPanoramaViewer spv = e.getStructurePanoramaViewer();
			
			// Get the file
			File f = new File(pt.getImportTask().getLocation());
			
			// Create a status list
			StatusList sl = new StatusList();
			
			// Get the progress monitor
			ProgressMonitor pm = pt.getProgressMonitor();
			
	        // Get the user login
			String login = e.getApplication().getUserLoginName();
			
			// Get the option type
			String optionType = DeliveryDataType.getOptionType(f);
			
			Message.print("OptionTask", "OPTION TYPE : "+optionType);
			
			// Only "Export" and "OrbitRun" are processed. Any other value leaves the task's
			// progress unchanged. A null option type throws and ends as PROGRESS_ERROR.
			if (optionType.equals("Export")) {
				
				// Process task "Export"
				OptionExport.processTask(cc, spv, f, sl, login, pm);
				
				// Check if cancelled
		    	if (pm.shouldCancel()) {
		    		// Cancellation is checked before the status list, so a cancelled task reports
		    		// cancelled even if statuses were added. It is never marked done.
		    		Message.print("OptionTask", "Cancelled '"+OptionExport.OPTION_NAME+"'");
		    		pt.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
		    		return;
		    	}
				
				// Assign status and title
				if (sl.size()!=0) {
					// Any status at all marks the task failed, and the file is not marked done, so
					// the task can be processed again.
					Message.print("OptionTask", OptionExport.OPTION_NAME+" failed");
					pt.setProgress(TaskSeriesManager.PROGRESS_FAILED);
					for (int i=0; i<sl.size(); i++) {
						Status st = sl.get(i);
						Message.print("OptionTask", "Detail ERROR : "+st.getDetail());
					}
				} else {
					Message.print("OptionTask", "Successfully '"+OptionExport.OPTION_NAME+"'");
					// The file is marked done only after a run with no status, including one where
					// every area was skipped.
					pt.setProgress(TaskSeriesManager.PROGRESS_READY);
					
					// Mark the process as done
					DeliveryDataType.setProcessDone(f);
				}
				
			} else if (optionType.equals("OrbitRun")) {
				
				// Process task "Create Orbit Run"
				OptionCreate.processTask(cc, spv, f, sl, login, pm);
				
				// Check if cancelled
		    	if (pm.shouldCancel()) {
		    		Message.print("OptionTask", "Cancelled '"+OptionCreate.OPTION_NAME+"'");
		    		pt.setProgress(TaskSeriesManager.PROGRESS_CANCELLED);
		    		return;
		    	}
				
				// Assign status and title
				if (sl.size()!=0) {
					Message.print("OptionTask", OptionCreate.OPTION_NAME+" failed");
					pt.setProgress(TaskSeriesManager.PROGRESS_FAILED);
					for (int i=0; i<sl.size(); i++) {
						Status st = sl.get(i);
						Message.print("OptionTask", "Detail ERROR : "+st.getDetail());
					}
				} else {
					Message.print("OptionTask", "Successfully '"+OptionCreate.OPTION_NAME+"'");
					pt.setProgress(TaskSeriesManager.PROGRESS_READY);
					
					// Mark the process as done
					DeliveryDataType.setProcessDone(f);
				}
				
			}
			
		} catch (Exception e) {
			Message.printError("OptionTask", e, 
					"Error while process task '"+pt.getTaskType()+"'");
			// Reached only for failures outside the option processing, such as a bad task location
			// or an unreadable option type.
			pt.setProgress(TaskSeriesManager.PROGRESS_ERROR);
		}
	}
	
	
}
