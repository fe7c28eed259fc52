/*
 * Runs one upload job file on a background thread and reports the outcome to the upload panel.
 * startJob stores the path and starts a thread. That thread's run method marks the job busy,
 * starts the panel's monitor, starts a timer whose ticks make the panel refresh its resource
 * symbols, and calls doJob. doJob reads commands, login properties and job properties from the
 * file through UploadTool, opens a time-stamped log, runs the jobs and deletes the job file on
 * success. Afterwards run closes the timer, clears busy and tells the panel whether the job was
 * cancelled, finished or failed.
 */
package com.torvibex.app.ext.cloud3dm.control;

import com.torvibex.mapping3d.session.upload.tool.UploadTool;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.timer.Timer;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public final class ProcessJob  implements Timer.Listener, Runnable {

	/**
	 * The pattern holds only digits, dashes and an underscore, so the formatted time can sit
	 * inside a file name as well as in the log text.
	 */
	private static final SimpleDateFormat DATE_FORMAT = 
			new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
	
	private CloudUploadPanel panel;
	private ProgressMonitor monitor;
	private String filePath;
	
	/**
	 * True only while run is between starting and closing the timer; processing() reports it.
	 */
	private boolean busy;
	
	public ProcessJob(CloudUploadPanel panel, ProgressMonitor monitor) {
		this.panel = panel;
		this.monitor = monitor;
	} 
	
	public boolean processing() {
		return busy;
	}
	
	/**
	 * Returns true only when UploadTool.runJobs completes without throwing. A failure while
	 * reading the file or opening the log is caught by the outer handler and gives false. A
	 * failure while running is also written with its stack trace to the log and gives false.
	 */
	public static boolean doJob(String filePath, ProgressMonitor monitor) {
		try {
			Message.print("ProcessJob", 
					"Do job with file ' " + filePath + "'");
			String filePropertiesName = filePath;
			
			// Read the commands from the file
			ArrayList<String> commandList = new ArrayList<String>();
			// Passed to runJobs as null; it is never assigned here.
			String homeDir = null;
			Properties loginProperties = new Properties();
			ArrayList<Properties> jobPropertiesList = new ArrayList<Properties>();
			
			Message.print("ProcessJob", 
					"Reading file '" + filePropertiesName +"'");
			UploadTool.readFromFile(
					filePropertiesName,
					commandList,
					loginProperties,
					jobPropertiesList);
			Message.print("ProcessJob", "Read login properties " +loginProperties);
			if (jobPropertiesList.size()>0) {
				for (Properties p:jobPropertiesList) {
					Message.print("ProcessJob", "Read job properties " +p);
				}
			}

			// Open the log file
			String name = FileSystem.replaceExtension(filePath, 
					"." + DATE_FORMAT.format(new Date()) + ".log");
			// The true argument turns on flushing at each println, so every log line reaches the
			// file as soon as it is written.
			PrintWriter logWriter = new PrintWriter(
					FileSystem.writeTextFile(name), true);
			
			logWriter.println("Starting upload tool at " + DATE_FORMAT.format(new Date()));
			
			try {
				// Run the job 
				UploadTool.runJobs(commandList,
						loginProperties,
						jobPropertiesList,
						filePropertiesName,
						homeDir,
						logWriter,
						monitor);
				
				// The job file is removed only after a successful run, and only if it still
				// exists.
				if (FileSystem.exists(filePath)) {
					CloudUploadControl.deleteJobFile(new File(filePath));
				}
				
				return true;
			} catch (Exception e) {
				Message.printError("ProcessJob", e,
						"Error while running jobs");
				logWriter.println("Error while running jobs");
				e.printStackTrace(logWriter);
				return false;
			}
		} catch (Exception e) {
			Message.printError("ProcessJob", e,
					"Error while do the job...");
			return false;
		}
	}
	
	@Override
	public void run() 
	{
		// This object is the timer's listener, so each tick calls timerEvent and refreshes the
		// panel while doJob blocks this thread.
		Timer timer = new Timer(2000, 60000, "UploadTimer");
		timer.addListener(this);
		try {
			busy = true;
			panel.startMonitor();
			timer.start();
			boolean done = doJob(filePath, monitor);
			timer.close();
			busy = false;
			
			// Cancellation is checked first, so a cancelled run is reported as cancelled even when
			// doJob returned true. Each branch refreshes the symbols before reporting.
			if (monitor.shouldCancel()) {
				panel.refreshResourcesSymbols();
				panel.cancelledMonitor();
			} else if (done) {
				panel.refreshResourcesSymbols();
				panel.finishedMonitor();
			} else {
				panel.refreshResourcesSymbols();
				panel.failedMonitor();
			}
			
		} catch (Exception e) {
			Message.printError("ProcessJob", e,
					"Error while processing");
			timer.close();
			busy = false;
		}
	}
		
	/**
	 * Each call starts a new thread on this same object and overwrites filePath, which run reads.
	 */
	public void startJob(String filePath) {
		this.filePath = filePath;
		new Thread(this).start();
	}

	@Override
	public void timerEvent(Timer timer) {
		panel.refreshResourcesSymbolsWhenBusy();
	}
	
}
