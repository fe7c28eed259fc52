/*
 * Counts and sizes the files that go with a chosen file on a background thread, and shows the
 * result in the upload panel. startVerify stores the path and a suffix and starts run. run sets
 * verifying, asks the panel to update its resource panels and blanks the details. It then collects
 * the filtered files from the file's directory through CloudUploadControl and sets the type, count
 * and total size as details. verifying is cleared and the panels updated again on both success and
 * failure.
 */
package com.torvibex.app.ext.cloud3dm.control;

import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

public final class VerifyResourceFiles  implements Runnable {

	
	private CloudUploadPanel panel;
	private String filePath;
	private String suffix;
	
	private boolean verifying;
	
	public VerifyResourceFiles(CloudUploadPanel panel) {
		this.panel = panel;
	} 
	
	public boolean verify() {
		return verifying;
	}
	
	@Override
	public void run() {
		try {
			
			Message.print("VerifyResourceFiles", "-- Start Verify Resource Files --");
			String filePropertiesName = filePath;
			verifying = true;
			panel.setVisibleResourcePanels();
			panel.setResourceDetails("", "", "");

			// Collect the filtered files in the directory of the file
			String fileDir = new File(filePropertiesName).getParent();
			ArrayList<String> commandList = CloudUploadControl.getFilterFiles(
					fileDir, 
					filePropertiesName);
		
			// The type shown is the file's extension with the suffix appended, and the count is
			// the number of filtered files, as text.
			String rangeType = Files.getExtension(filePropertiesName) + suffix;
			String rangeSize = ""+commandList.size();
			// Sizes are summed relative to the file's directory, then turned into a display string
			// by CloudUploadManager.
			String rangeFileSize = CloudUploadManager.getFileSizeRepresentation(
					CloudUploadControl.getFileSize(fileDir, commandList));
			panel.setResourceDetails(rangeType, rangeSize, rangeFileSize);

			verifying = false;
			panel.setVisibleResourcePanels();
			Message.print("VerifyResourceFiles", "-- Stop Verify Resource Files --");
		} catch (Exception e) {
			Message.printError("VerifyResourceFiles", 
					e,"Error while Verify Resource Files");
		
			// On failure the details keep the blank values set at the start of run.
			verifying = false;
			panel.setVisibleResourcePanels();
		}
	}
		
	public void startVerify(String filePath, String suffix) {
		this.filePath = filePath;
		this.suffix = suffix;
		new Thread(this).start();
	}
	
}
