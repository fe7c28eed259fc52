package com.torvibex.orbitx.uif.printsystem;

import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Frame;

/**
 * A print system is a class that make the page print. Different kind of print methods exists, such as the use of 
 * <code>PrinterJob</code> or the awt <code>PrintJob</code>. PrintService is another kind
 * of printing with Java. A print system is an implemented type of printing such as PrinterJob or PrintJob.
 *
 * @see com.torvibex.orbitx.uif.printsystem.AttributeManager
 * @see com.torvibex.orbitx.uif.printsystem.JobManager
 * @see com.torvibex.orbitx.uif.printsystem.PageManager
 * @see com.torvibex.orbitx.uif.printsystem.PageRenderer
 * @see com.torvibex.orbitx.uif.printsystem.util.MediaSizeNameLookup
 */
public interface PrintSystem {

	/**
	 * Dialog displays no print dialog box.
	 */
	public final static int DIALOG_NONE = 0;

	/**
	 * Dialog displays the default print dialog box.
	 */
	public final static int DIALOG_DEFAULT = 1;

	/**
	 * Dialog displays a print dialog box over a specified frame.
	 */
	public final static int DIALOG_COMMON = 2;

	/**
	 * Returns description of the print system. Description can contain various informations such as printsystem limitations, 
	 * underlying system identifier, etc...
	 * @return Description string.
	 */
	public String getDescription();

	/**
	 * Makes the printing. Attribute manager contains all information to make the print.
	 * @param jobName Name of job.
	 * @param defaultParent Default parent window for the dialog box. This window is the parent of the print dialog box. Can be null if you don't have any
	 * window to specify.
	 * @param attributeManager Configurations for the print.
	 * @param renderer Interface that renders a page on a <code>Graphics2D</code>.
	 * @param progressMonitor Progress monitor of the print process.
	 * @param listener Permits to call the <code>finishedPrint</code> method when the printing is finished. Printing can be made in a separate thread an this listener can be useful
	 * to do some after-print operations such as deleting a temp file.
	 * @return True if the printing was made correctly, false otherwise.
	 */
	public boolean print(String jobName, Frame defaultParent, AttributeManager attributeManager, PageRenderer renderer, ProgressMonitor progressMonitor, 
			FinishListener listener) throws Exception;

	/**
	 * As printing can be made on a separate thread, we define an interface for notifying the main thread when printing has ended.
	 * So you can do some after-print operations in the implementation of this interface. 
	 */
	public static interface FinishListener { 
		/**
		 * Notifies print system end. You can do operations such as deleting a temp file when printing if finished.
		 * @param ps Print system that ended.
		 * @param error Print outcome flag.
		 */
		public void finishedPrint(PrintSystem ps, boolean error);
	}

}
