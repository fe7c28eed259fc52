/*
 * Prints rendered pages through javax.print. print picks a service that accepts Pageable documents
 * and builds a request attribute set from the job and page managers. It can show the standard
 * print dialog and write the user's choices back. It then starts a thread that hands a
 * nine-element argument array to BackgroundPrint, and returns as soon as that thread starts, not
 * when printing ends. The thread calls back makePrint, which opens the renderer, sends the
 * document to the job, then always ends the progress task and notifies the finish listener.
 */
package com.torvibex.orbitx.uif.printsystem.printservice;

import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PageRenderer;
import com.torvibex.orbitx.uif.printsystem.PrintSystem;
import com.torvibex.orbitx.uif.printsystem.util.BackgroundPrint;
import com.torvibex.orbitx.uif.printsystem.util.MediaSizeNameLookup;
import com.torvibex.orbitx.uif.printsystem.util.PrintableRenderer;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.OrientationRequested;
import javax.print.attribute.standard.PageRanges;

/**
 * An implementation of the PrintSystem interface which prints the document through a print
 * service of the javax.print package (Java 1.4).
 */
public final class PrintServiceSystem implements PrintSystem, BackgroundPrint.Printer {

	/**
	 * This method returns the name of the print system.
	 * For logging purposes.
	 */
	public final String getDescription() { return Settings.getLanguage("uif.printsystem.printservice.description", "The Java 1.4 PrintService system"); }

	/**
	 * Print the rendered pages. This is called by the base print mechanism.
	 *
	 * @param jobname The name of the job
	 * @param frame The frame for which to display parents of dialogs
	 * @param manager The attribute manager. This manager stores print settings.
	 * @param renderer The PageRenderer method used to make the print.
	 * @param progress The progress monitor
	 * @param fl A finish listener which is called when the print terminates.
	 * @exception java.lang.Exception Any exception thrown by an underlying operation.
	 */
	public final boolean print(String jobname, Frame frame, AttributeManager manager, PageRenderer renderer, ProgressMonitor progress, PrintSystem.FinishListener fl) throws Exception {
		try {
			Message.print("PrintServiceSystem", "Printing using a print service '" + jobname + "'");
			JobManager jm = manager.getJobManager();
			PageManager pm = manager.getPageManager();
			DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PAGEABLE;

			// Only services able to print a Pageable document are candidates; the null attribute
			// set adds no further constraint.
			PrintService[] services = PrintServiceLookup.lookupPrintServices(flavor, null);
			PrintService service = null;
			// The loop does not stop at a match, so when several services share the job's printer
			// name the last one is used.
			for (PrintService s : services) {
				if (s.getName().equals(jm.getPrinterName())) {
					service = s;
				}
			}
			// Falls back to the system default, then to the first candidate; with neither, nothing
			// is printed and false is returned.
			if (service == null) {
				service = PrintServiceLookup.lookupDefaultPrintService();
			}
			if (service == null && services.length > 0) {
				service = services[0];
			}
			if (service == null) {
				Message.printError("PrintServiceSystem", "No print service found");
				return false;
			}

			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new JobName(jobname, null));
			// Copies must be at least one, so a job manager value of 0 or below becomes 1.
			attributes.add(new Copies(Math.max(1, jm.getCopies())));
			int[][] ranges = jm.getPageRanges();
			// Page ranges are only sent when given; null or an empty array adds no range
			// attribute.
			if (ranges != null && ranges.length > 0) {
				attributes.add(new PageRanges(ranges));
			}
			// The page media name is mapped to a standard MediaSizeName; an unknown name adds no
			// media attribute and the printer keeps its own choice.
			MediaSizeName media = (pm.getMedia() == null) ? null : MediaSizeNameLookup.find(pm.getMedia().getName());
			if (media != null) {
				attributes.add(media);
			}
			attributes.add(pm.isLandscape() ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
			attributes.add(pm.isColor() ? Chromaticity.COLOR : Chromaticity.MONOCHROME);

			int pdt = jm.getPrintDialogType();
			// Without a parent frame, or in a headless environment, no dialog can be shown, so the
			// dialog type is forced to none. This same value later decides whether the busy cursor
			// is set and cleared.
			if (frame == null || GraphicsEnvironment.isHeadless()) {
				pdt = DIALOG_NONE;
			}
			if (pdt != DIALOG_NONE) {
				// The dialog opens 50 pixels right of and below the frame's corner and edits the
				// attribute set in place, so the values read below are the user's choices.
				service = ServiceUI.printDialog(frame.getGraphicsConfiguration(), frame.getX() + 50, frame.getY() + 50,
						services, service, flavor, attributes);
				// The dialog was cancelled.
				if (service == null) {
					return false;
				}
				// The chosen printer, copies, ranges and orientation are stored back in the
				// managers, so the renderer and the next print see them.
				jm.setPrinterName(service.getName());
				Copies copies = (Copies) attributes.get(Copies.class);
				if (copies != null) {
					jm.setCopies(copies.getValue());
				}
				PageRanges pageRanges = (PageRanges) attributes.get(PageRanges.class);
				if (pageRanges != null) {
					jm.setPageRanges(pageRanges.getMembers());
				}
				OrientationRequested orientation = (OrientationRequested) attributes.get(OrientationRequested.class);
				if (orientation != null) {
					// Reverse landscape also counts as landscape, since the page manager keeps
					// only a landscape flag.
					pm.setLandscape(orientation == OrientationRequested.LANDSCAPE || orientation == OrientationRequested.REVERSE_LANDSCAPE);
				}
			}

			PrintableRenderer pr = new PrintableRenderer(jm, pm, renderer, progress);
			DocPrintJob job = service.createPrintJob();
			if (pdt != DIALOG_NONE) CursorManager.setBusyCursor();
			if (progress != null) progress.newIndeterminateTask("Printing");
			Message.print("PrintServiceSystem", "Final job attributes : " + jm);
			Message.print("PrintServiceSystem", "Final page attributes : " + pm);

			// The order of this array is the contract with makePrint, which reads it by index:
			// dialog type, attribute manager, renderer, job, progress, listener, printable
			// renderer, document, attributes.
			Thread th = new Thread(new BackgroundPrint(this, new Object[]{new Integer(pdt), manager, renderer, job, progress, fl, pr,
					new SimpleDoc(pr, flavor, null), attributes}), "PrintServiceSystem");
			th.start();
			// True only means the print thread started; the outcome reaches the finish listener.
			return true;
		} catch (Exception e) {
			Message.printError("PrintServiceSystem", e, "Error while printing");
			return false;
		}
	}

	/**
	 * Method used by the background printing thread to do something. We must implement this
	 * to declare that we implement the BackgroundPrint.Printer interface
	 *
	 * @param os A list of object parameters.
	 */
	public final void makePrint(Object[] os) {
		// Unpacks the arguments in the order print packed them; a change on either side must be
		// matched on the other.
		int pdt = ((Integer) os[0]).intValue(); AttributeManager manager = (AttributeManager) os[1]; PageRenderer renderer = (PageRenderer) os[2];
		DocPrintJob job = (DocPrintJob) os[3]; ProgressMonitor progress = (ProgressMonitor) os[4]; FinishListener fl = (FinishListener) os[5];
		PrintableRenderer pr = (PrintableRenderer) os[6]; SimpleDoc doc = (SimpleDoc) os[7]; PrintRequestAttributeSet attributes = (PrintRequestAttributeSet) os[8];
		boolean error = false;
		try {
			// The renderer is opened with the managers' final settings before the job pulls pages
			// from the printable renderer through the document.
			renderer.openPrint(manager.getJobManager(), manager.getPageManager());
			job.print(doc, attributes);
			renderer.closePrint(); pr.close();
		} catch (Exception e) {
			error = true;
			Message.printError("PrintServiceSystem", e, "Error while printing");
		}
		// Runs whether or not printing failed, with error telling the listener which. The busy
		// cursor is cleared only when print set it, under the same dialog-type test.
		if (fl != null) fl.finishedPrint(this, error);
		if (progress != null) progress.finishTask();
		if (pdt != DIALOG_NONE) CursorManager.clearBusyCursor();
	}
}
