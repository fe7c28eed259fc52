package com.torvibex.orbitx.uif.printsystem.printerjob;

import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PageRenderer;
import com.torvibex.orbitx.uif.printsystem.PrintSystem;
import com.torvibex.orbitx.uif.printsystem.util.BackgroundPrint;
import com.torvibex.orbitx.uif.printsystem.util.PrintUtil;
import com.torvibex.orbitx.uif.printsystem.util.PrintableRenderer;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.Frame;
import java.awt.print.PrinterJob;

/**
 * An implementation of the PrintSystem interface which
 * prints the document using a PrinterJob from the
 * java.awt.print package. 
 */
public final class PrinterJobSystem implements PrintSystem, BackgroundPrint.Printer {  
	/**
	 * This method returns the name of the print system. 
	 * For logging purposes.
	 */
	public final String getDescription() { return Settings.getLanguage("uif.printsystem.printerjob.description", "The Java 1.2 PrinterJob system"); }
	/**
	 * Print the rendered page. This is called by the base print mechanism.
	 * 
	 * @param jobname The name of the job
	 * @param frame The frame for which to display parents of dialogs
	 * @param manager The attribute manager. This manager stores print settings.
	 * @param renderer The PageRenderer method used to make the print.
	 * @param progress The progress monitor
	 * @param fl A finish listener which is called when the print terminates.
	 * @exception java.lang.Exception Any exception thrown by an underlying operation.
	 */
	public final boolean print(String jobname,Frame frame,AttributeManager manager,PageRenderer renderer,ProgressMonitor progress,PrintSystem.FinishListener fl) throws Exception {
		// Any failure while setting up, including from the dialog, is logged and reported as
		// false; the declared Exception is never thrown from here.
		try {				
			Message.print("PrinterJobSystem","Printing using a printer job '"+jobname+"'");
			// A null job from PrintUtil ends the print with false before any dialog is shown.
			PrinterJob job; if ((job=PrintUtil.getPrinterJob(manager))==null) return false;
			job.setJobName(jobname);
			JobManager jm=manager.getJobManager(); PageManager pm=manager.getPageManager();
			PrintableRenderer pr=new PrintableRenderer(jm,pm,renderer,progress);
			// The job pulls its pages through this PrintableRenderer during job.print() in the
			// background thread.
			job.setPageable(pr);
			
			// Show the print dialog (type 0 means no dialog)
			int pdt=jm.getPrintDialogType(); if (frame==null) pdt=0; boolean proceed;
			// A declined dialog returns false and starts no thread, so the finish listener is
			// never called.
			if (!(proceed=PrintUtil.printDialog(job,pdt,manager))) return false; else {
				// The busy cursor is set only when a dialog could have been shown (pdt != 0);
				// makePrint clears it under the same condition.
				if (pdt!=0) CursorManager.setBusyCursor();
				if (progress!=null) progress.newIndeterminateTask("Printing");
				Message.print("PrinterJobSystem","Final job attributes : "+jm);
				Message.print("PrinterJobSystem","Final page attributes : "+pm);
				
				// Do the print in a background thread
				Thread th = new Thread(new BackgroundPrint(this,new Object[]{new Integer(pdt),manager,renderer,job,progress,fl,pr}),"PrinterJobSystem");
				// Returning true means only that the background print started; completion is
				// reported through the finish listener.
				th.start();					
				return true;
			}
		} catch (Exception e) {
			Message.printError("PrinterJobSystem",e,"Error while printing");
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
		// The indexes must match the array built in print(): 0 pdt, 1 manager, 2 renderer, 3 job,
		// 4 progress, 5 listener, 6 PrintableRenderer.
		int pdt=((Integer)os[0]).intValue(); AttributeManager manager=(AttributeManager)os[1]; PageRenderer renderer=(PageRenderer)os[2];
		PrinterJob job=(PrinterJob)os[3]; ProgressMonitor progress=(ProgressMonitor)os[4]; FinishListener fl=(FinishListener)os[5]; PrintableRenderer pr=(PrintableRenderer)os[6];
		if (pdt!=0) CursorManager.setBusyCursor();
		try {
			renderer.openPrint(manager.getJobManager(),manager.getPageManager());
			job.print();
			renderer.closePrint(); pr.close();
			// The listener and progress are told of the finish here when printing succeeded; on an
			// exception they are told in the catch below.
			if (fl!=null) fl.finishedPrint(this,false);
			if (progress!=null) progress.finishTask();
		} catch (Exception e) {
			Message.printError("PrinterJobSystem",e,"Error while printing");
			if (fl!=null) fl.finishedPrint(this,true);
			if (progress!=null) progress.finishTask();
		}
		// This runs after a failure too, because the catch above does not rethrow.
		if (pdt!=0) CursorManager.clearBusyCursor();
	}
}
