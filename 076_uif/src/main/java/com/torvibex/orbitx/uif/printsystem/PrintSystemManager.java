package com.torvibex.orbitx.uif.printsystem;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.Frame;
import java.util.ArrayList;

/**
 * Print system manager that maintains various print systems.
 *
 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
 * @see com.torvibex.orbitx.uif.printsystem.PageRenderer
 */
public final class PrintSystemManager {

	/**
	 * Name of <code>PrintJobSystem</code> class.
	 */
	public final static String PRINT_JOB = "com.torvibex.orbitx.uif.printsystem.printjob.PrintJobSystem";

	/**
	 * Name of <code>PrinterJobSystem</code> class.
	 */
	public final static String PRINTER_JOB = "com.torvibex.orbitx.uif.printsystem.printerjob.PrinterJobSystem";

	/**
	 * Name of <code>PrintServiceSystem</code> class.
	 */
	public final static String PRINT_SERVICE = "com.torvibex.orbitx.uif.printsystem.printservice.PrintServiceSystem";

	/**
	 * Print systems list as class names.
	 */
	private static ArrayList<String> printSystems = null;

	/**
	 * Returns print systems list as class names.
	 * @return Array of print systems classname.
	 */
	public static String[] getPrintSystems() {
		// The list is built on first call and holds only PRINT_JOB and PRINTER_JOB.
		// getDefaultPrintSystem can still return PRINT_SERVICE.
		if (printSystems == null) {
			printSystems = new ArrayList<>(); 
			printSystems.add(PRINT_JOB);
			printSystems.add(PRINTER_JOB);
		}
		// A fresh array is returned on each call, so callers cannot change the stored list.
		return printSystems.toArray(new String[0]);
	}

	/**
	 * Returns the print system for specified classname.
	 * @param className Class name.
	 * @return PrintSystem.
	 */
	public static PrintSystem getPrintSystem(String className) throws Exception {
		// The class must be loadable, have a public no-argument constructor and implement
		// PrintSystem. Otherwise an exception is thrown here or at the cast.
		Class pc = Class.forName(className);
		PrintSystem ps = (PrintSystem)pc.newInstance();
		return ps;
	}

	/**
	 * Checks that you can use print system with the specified classname.
	 * @param className Class name.
	 * @return Instance of print system or null if this print system is not available.
	 */
	public static PrintSystem checkPrintSystem(String className) {
		PrintSystem ps;
		try {
			ps = getPrintSystem(className);
		} catch (Exception e) {
			// Any Exception while loading or creating the system turns into null with a warning.
			Message.printWarning("PrintSystemManager", "Unable to load print system '"+className+"'");
			return null;
		}
		return ps;
	}

	/**
	 * Returns the default print system class name.
	 * @return Default print system class name.
	 */
	public static String getDefaultPrintSystem() {
		// Missing or empty setting falls back to PRINTER_JOB. The short names are matched ignoring
		// case, and any other value is returned as given and used as a class name.
		String ps = Settings.get("uif.default.printsystem");
		if (ps == null || ps.length() == 0) ps = PRINTER_JOB; 
		else {
			Message.print("PrintSystemManager", "Setting PRINTSYSTEM is '"+ps+"'");
			if (ps.equalsIgnoreCase("printjob")) return PRINT_JOB;
			if (ps.equalsIgnoreCase("printerjob")) return PRINTER_JOB;
			if (ps.equalsIgnoreCase("printservice")) return PRINT_SERVICE;
		}
		return ps;
	}

	/**
	 * Makes the printing with the print system set in the job manager of <code>attributeManager</code>.
	 * @param jobName Name of job.
	 * @param defaultParent Default parent window for the dialog box. This window is the parent of the print dialog box. Can be null if you don't have any
	 * window to specify.
	 * @param attributeManager Configurations for the print.
	 * @param renderer Interface that renders a page on a <code>Graphics2D</code>.
	 * @param progressMonitor Progress monitor of the print process.
	 * @param listener Permits to call the <code>finishedPrint</code> method when the printing is finished.
	 * @return True if the printing was made correctly, false otherwise.
	 */
	public static boolean print(String jobName, Frame defaultParent, AttributeManager attributeManager, PageRenderer renderer, 
			ProgressMonitor progressMonitor, PrintSystem.FinishListener listener) {
		PrintSystem ps;
		try {
			// Loading failures and exceptions thrown by the print system are both logged and
			// turned into false. This method does not call the listener.
			ps = getPrintSystem(attributeManager.getJobManager().getPrintSystem());
			return ps.print(jobName, defaultParent, attributeManager, renderer, progressMonitor, listener);
		} catch (Exception e) {
			Message.printError("PrintSystemManager", e, "Error while making print");
			return false;
		}
		
	}

}
