package com.torvibex.orbitx.uif.printsystem.printjob;

import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PageRenderer;
import com.torvibex.orbitx.uif.printsystem.PrintMedia;
import com.torvibex.orbitx.uif.printsystem.PrintSystem;
import com.torvibex.orbitx.uif.printsystem.util.BackgroundPrint;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.JobAttributes;
import java.awt.PageAttributes;
import java.awt.PrintJob;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Properties;

/**
 * An implementation of the PrintSystem interface which prints
 * to the Print job system which was available in JDK 1.1. 
 */
public final class PrintJobSystem implements PrintSystem, BackgroundPrint.Printer {
	/** The number of pixels in the buffer holding one print band */
	private static final int bufferSize = (int)Math.ceil(8.700632401264802E06);
	
	/**
	 * This method returns the name of the print system. 
	 * For logging purposes.
	 */
	public final String getDescription() { return Settings.getLanguage("uif.printsystem.printjob.description", "The Java 1.1 PrintJob system"); }
	
	/** If we're debugging prints to file then we have this method in which we can save each band */
	private static void saveBand(int i,BufferedImage biout) {
		// Only the text "true", in any case, enables saving; the default is off.
		if (Settings.get("uif.print.savebands","false").equalsIgnoreCase("true")) // Save printing bands if required
			try {
				// The file name uses only the band index, so each page overwrites the band files
				// of the previous page.
				ImageWriteManager.write(Settings.replaceMetaMappings("<TEMPDIR>/band"+i+".bmp"),biout,new Properties(),null); 
			} catch (Exception e) { 
				Message.printError("PrintJobSystem","Error while saving band"); 
			}
	}
	
	/** If we're debugging prints to file then we have this method in which we can draw a red border around a band */
	private static void markBorder(BufferedImage biout) {
		// This draws a one-pixel red frame on the outermost rows and columns of the image.
		for (int x=0; x<biout.getWidth(); x++) {
			biout.setRGB(x,0,Color.red.getRGB());
			biout.setRGB(x,biout.getHeight()-1,Color.red.getRGB());
		}
		for (int y=0; y<biout.getHeight(); y++) {
			biout.setRGB(0,y,Color.red.getRGB());
			biout.setRGB(biout.getWidth()-1,y,Color.red.getRGB());
		}
	}
	
	/** Performs the actual rendering of each band for pages which have orientation landscape */
	private void renderBands(PrintJob job,JobManager jm,PageManager pm,PageRenderer pr,double h_72,double wdpi,double hdpi,int w_pixel,int h_pixel,int lft,int tp,ProgressMonitor progress) {
		// Each band is a full-height strip whose width is the pixel budget divided by the page
		// height. A page taller than bufferSize gives width 0, which makes the BufferedImage
		// constructor throw.
		BufferedImage bi=new BufferedImage(bufferSize/h_pixel,h_pixel,BufferedImage.TYPE_3BYTE_BGR);
		Message.print("PrintJobSystem","Made print buffer of size ("+(bi.getWidth())+","+(bi.getHeight())+")");
		Graphics2D g2d=bi.createGraphics(); Composite sc=g2d.getComposite(); g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		// This is a ceiling division: 2500 pixels in 1000-pixel bands gives 2499/1000+1 = 3 bands.
		int nbands=(w_pixel-1)/bi.getWidth()+1;
		int nbandsm1=nbands-1;
		// The last band holds the remainder, always between 1 and the buffer width; for the
		// example above it is 2500-2*1000 = 500.
		int lbandwidth=w_pixel-nbandsm1*bi.getWidth();
		Message.print("PrintJobSystem","Band count is "+nbands);
		Message.print("PrintJobSystem","Print band width is "+(bi.getWidth())+" pixels, last is "+lbandwidth);
		// This maps 72-dpi page units to device pixels; at 300 dpi the scale is 4.1667.
		double scale_x=wdpi/72d,scale_y=hdpi/72d;
		boolean showbands=Settings.get("uif.print.showbands","false").equalsIgnoreCase("true");
		
		// The page ranges for which this will print
		int[][] ranges=jm.getPageRanges(); Graphics gr;
		for (int i=0; i<ranges.length; i++) {
			int f=ranges[i][0];
			int s=ranges[i][1];
			
			// Loop for every page in the range
			for (int j=f; j<=s; j++) {
				Message.print("PrintJobSystem","Rendering page "+j);
					
				// Get the graphics devce into which the page will be rendered
				if ((gr=job.getGraphics())==null) { Message.printError("PrintJobSystem","Could not get print graphics to render into"); continue; }
				
				// Let's go
				if (progress!=null) progress.newTask("Printing Page "+j,0d,nbands-1);
				for (int ii=0; ii<nbands; ii++) {
					// Cancelling from the progress monitor ends the whole print, not just this
					// page; makePrint still ends the job and calls the listener.
					if (progress!=null) if (progress.position(ii)) { Message.print("PrintJobSystem","Stopping print page "+j); gr.dispose(); return; } 
					try {
						Message.print("PrintJobSystem","Rendering band "+(ii+1)+" of "+nbands);
						// Bands are rendered from the last one back to the first, while ii still
						// counts upward for the progress position.
						int band=nbandsm1-ii;
						// The transform and composite are reset because the previous band left its
						// own on the shared g2d. Without the reset, the white fill would be
						// shifted and old pixels would remain.
						g2d.setTransform(new AffineTransform());
						g2d.setComposite(sc);
						g2d.setPaint(Color.white);
						g2d.fillRect(0,0,bi.getWidth(),bi.getHeight());
						
						// Compute offset of the current band
						int x=band*bi.getWidth();
						
						// If this is the last band then the width changes as it is the remainder
						int band_width=(band==nbandsm1)?lbandwidth:bi.getWidth();
						
						// Set the graphics scaling to the default resolution
						g2d.setTransform(new AffineTransform(scale_x,0d,0d,scale_y,-x,0d));
											
						// Render page to buffer
						pr.renderPage(jm,pm,g2d,j,72d*x/wdpi,0d,72d*(band_width)/wdpi,h_72);
									
						// Use the whole page unless it's last image which might be smaller
						BufferedImage biout=(band==nbandsm1)?bi.getSubimage(0,0,lbandwidth,h_pixel):bi;
						
						// Debugging code to make the borders of the image red
						if (showbands) markBorder(biout); 		
						
						// Watermark the image and then draw it
						Watermark.add(x,0,biout.getWidth(),biout.getHeight(),biout);
						
						// Draw the image 
						gr.drawImage(biout,lft+x,tp,null);
						// biout may be a subimage sharing bi's pixels, so it must be saved before
						// the next band clears the buffer.
						saveBand(band,biout);
					} catch (Exception e) {
						Message.printError("PrintJobSystem",e,"Error while rendering band");
					}
				}			
				Message.print("PrintJobSystem","Disposing page "+j);
				// Disposing the PrintJob graphics completes this page; the next getGraphics() call
				// starts a new one.
				gr.dispose();
			}
		} g2d.dispose();		
	}
	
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
	public final boolean print(String jobname,Frame frame,AttributeManager manager,PageRenderer renderer,ProgressMonitor progress,FinishListener fl) throws Exception {
		try {				
			Message.print("PrintJobSystem","Printing using a print job '"+jobname+"'");
			
			// create the job and page attributes objects
 			JobAttributes ja; if ((ja=(JobAttributes)manager.getPrivateData("JobAttributes"))==null) manager.setPrivateData("JobAttributes",ja=new JobAttributes());
			// The attributes objects are kept in the manager's private data, so a later print
			// reuses them as the previous dialog left them.
			JobManager jm=manager.getJobManager(); ja.setPrinter(jm.getPrinterName());
			ja.setMinPage(jm.getPageBounds()[0]);
			ja.setMaxPage(jm.getPageBounds()[1]);
			ja.setPageRanges(jm.getPageRanges());
			ja.setCopies(jm.getCopies());
			PageAttributes pa; if ((pa=(PageAttributes)manager.getPrivateData("PageAttributes"))==null) manager.setPrivateData("PageAttributes",pa=new PageAttributes());
			PageManager pm=manager.getPageManager(); PageAttributes.MediaType mt;
			PrintMedia def=PrintMedia.DEFAULT; 
			// A medium this system cannot map falls back to PrintMedia.DEFAULT, and the page
			// manager is also changed to that default.
			if ((mt=MediaList.find(pm.getMedia()))==null) {
				MessageDialog.showWarningDialog(null,Settings.getLanguage("uif.printjob.incompatiblemedia.label","The media you have chosen is incompatible with this print system.\nPrinting will continue on the default medium."),Settings.getLanguage("uif.printjob.incompatiblemedia.title","Print")); 
				pm.setMedia(def); pa.setMedia(MediaList.find(def.getName()));
			} else pa.setMedia(mt);
			if (pm.isLandscape()) pa.setOrientationRequested(PageAttributes.OrientationRequestedType.LANDSCAPE);
			else 				  pa.setOrientationRequested(PageAttributes.OrientationRequestedType.PORTRAIT);
			pa.setPrinterResolution(pm.getResolution());
			if (pm.isColor()) pa.setColor(PageAttributes.ColorType.COLOR); else pa.setColor(PageAttributes.ColorType.MONOCHROME);
			
			// Get the dialog type and run a print dialog (type 0 means no dialog)
			int pdt=manager.getJobManager().getPrintDialogType(); 
			// Without a parent frame no dialog is shown.
			if (frame==null) pdt=0; 
			// For other dialog types, ja keeps its dialog type unless it is NONE, which is reset to the default.
			if (pdt==0) ja.setDialog(JobAttributes.DialogType.NONE); 
			else if (ja.getDialog()==JobAttributes.DialogType.NONE) ja.setDialog(new JobAttributes().getDialog());
			Message.print("PrintJobSystem","Getting print job"); 
			PrintJob job=Toolkit.getDefaultToolkit().getPrintJob(frame,jobname,ja,pa);
			Message.print("PrintJobSystem","Got print job : "+job);
			// A null job, such as from a cancelled dialog, returns true. Nothing is printed, no
			// thread starts, and the finish listener is not called.
			if (job==null) return true;
			else {
				// Transfer back the job and page attributes
				jm=manager.getJobManager();
				jm.setPrinterName(ja.getPrinter()); 
				jm.setPageBounds(new int[]{ja.getMinPage(),ja.getMaxPage()});
				jm.setPageRanges(ja.getPageRanges());
				jm.setCopies(ja.getCopies());
				pm=manager.getPageManager();
				PrintMedia pmm;
				// A media name unknown to PrintMedia leaves the page manager's medium unchanged.
				if ((pmm=PrintMedia.find(pa.getMedia().toString()))!=null) pm.setMedia(pmm);
				pm.setLandscape(pa.getOrientationRequested().equals(PageAttributes.OrientationRequestedType.LANDSCAPE));
				int[] r=pa.getPrinterResolution();
				// A unit of 4 means dots per centimetre
				pm.setResolution((int)Math.round(r[0]*((r[2]==4)?2.54d:1d)));
				pm.setColor(pa.getColor().equals(PageAttributes.ColorType.COLOR));
				Message.print("PrintJobSystem","Final job attributes : "+manager.getJobManager());
				Message.print("PrintJobSystem","Final page attributes : "+manager.getPageManager());
	
				// Do the print in a background thread
				Thread th = new Thread(new BackgroundPrint(this,new Object[]{new Integer(pdt),manager,renderer,job,progress,fl}),"PrintJobSystem");
				th.start();					
				
				return true;
			}
		} catch (Exception e) {
			Message.printError("PrintJobSystem",e,"Error while printing");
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
		// 4 progress, 5 listener.
		int pdt=((Integer)os[0]).intValue(); AttributeManager manager=(AttributeManager)os[1]; PageRenderer renderer=(PageRenderer)os[2];
		PrintJob job=(PrintJob)os[3]; ProgressMonitor progress=(ProgressMonitor)os[4]; FinishListener fl=(FinishListener)os[5];
		if (pdt!=0) CursorManager.setBusyCursor();
		try {			
			JobManager jm=manager.getJobManager(); PageManager pm=manager.getPageManager();			
			renderer.openPrint(jm,pm);
			
			// Compute the total page size of the printable area.
			double wdpi=pm.getResolution(),hdpi=pm.getResolution();
			Message.print("PrintJobSystem","Printer DPI is "+pm.getResolution());
			// The page size is in 1/72-inch units.
			double w_72=pm.getWidth(), h_72=pm.getHeight();
			Message.print("PrintJobSystem","Available page size is ("+w_72+","+h_72+") in 72 dpi"); 
			// The size is floored to whole pixels: 612 units at 300 dpi gives 2550 pixels.
			int w_pixel=(int)Math.floor(w_72/72d*wdpi),h_pixel=(int)Math.floor(h_72/72d*hdpi);	
			Message.print("PrintJobSystem","Available page size is ("+w_pixel+","+h_pixel+") in pixels");
		
			// The point at which the printable area starts (in pixels)
			int lft=(int)Math.floor(pm.getLeft()/72d*wdpi),tp=(int)Math.floor(pm.getTop()/72d*hdpi);
			
			// Landscape pages are cut into vertical strips across the width, and portrait pages
			// into horizontal strips down the height.
			if (pm.isLandscape()) renderBands(job,jm,pm,renderer,h_72,wdpi,hdpi,w_pixel,h_pixel,lft,tp,progress);
			else portrait: {
				// Each band is a full-width strip whose height is the pixel budget divided by the
				// page width.
				BufferedImage bi=new BufferedImage(w_pixel,bufferSize/w_pixel,BufferedImage.TYPE_3BYTE_BGR);
				Message.print("PrintJobSystem","Made print buffer of size ("+(bi.getWidth())+","+(bi.getHeight())+")");
				Graphics2D g2d=bi.createGraphics(); Composite sc=g2d.getComposite(); g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
				// This is a ceiling division: 3300 pixels in 1000-pixel bands gives 3 full bands
				// plus a last band of 300.
				int nbands=(h_pixel-1)/bi.getHeight()+1;
				int nbandsm1=nbands-1;
				int lbandheight=h_pixel-nbandsm1*bi.getHeight();
				Message.print("PrintJobSystem","Band count is "+nbands);
				Message.print("PrintJobSystem","Print band height is "+(bi.getHeight())+" pixels, last is "+lbandheight);
				double scale_x=wdpi/72d,scale_y=hdpi/72d;
				boolean showbands=Settings.get("uif.print.showbands","false").equalsIgnoreCase("true");
				
				// The page ranges for which this will print
				int[][] ranges=jm.getPageRanges(); Graphics gr;
				for (int i=0; i<ranges.length; i++) {
					int f=ranges[i][0];
					int s=ranges[i][1];
					
					// Loop for every page in the range
					for (int j=f; j<=s; j++) {
						Message.print("PrintJobSystem","Rendering page "+j);
							
						// Get the graphics devce into which the page will be rendered
						if ((gr=job.getGraphics())==null) { Message.printError("PrintJobSystem","Could not get print graphics to render into"); continue; }
						
						// Let's go
						if (progress!=null) progress.newTask("Printing Page "+j,0d,nbands-1);
						for (int ii=0; ii<nbands; ii++) {
							// Breaking out of the labelled block skips all remaining pages and
							// ranges, but job.end() and the listener below still run.
							if (progress!=null) if (progress.position(ii)) { Message.print("PrintJobSystem","Stopping print page "+j); gr.dispose(); break portrait; }
							try {
								Message.print("PrintJobSystem","Rendering band "+(ii+1)+" of "+nbands);
								int band=nbandsm1-ii;
								g2d.setTransform(new AffineTransform());
								g2d.setComposite(sc);
								g2d.setPaint(Color.white);
								g2d.fillRect(0,0,bi.getWidth(),bi.getHeight());
								
								// Compute offset of the current band
								int y=band*bi.getHeight();
								
								// If this is the last band then the height changes as it is the remainder
								int band_height=(band==nbandsm1)?lbandheight:bi.getHeight();
								
								// Set the graphics scaling to the default resolution
								g2d.setTransform(new AffineTransform(scale_x,0d,0d,scale_y,0d,-y));
													
								// Render page to buffer
								renderer.renderPage(jm,pm,g2d,j,0d,72d*y/hdpi,w_72,72d*(band_height)/hdpi);
											
								// Use the whole page unless it's last image which might be smaller
								BufferedImage biout=(band==nbandsm1)?bi.getSubimage(0,0,w_pixel,lbandheight):bi;
								
								// Debugging code to make the borders of the image red
								if (showbands) markBorder(biout); 		
								
								// Watermark the image and then draw it
								Watermark.add(0,y,biout.getWidth(),biout.getHeight(),biout);
								
								// Draw the image 
								gr.drawImage(biout,lft,tp+y,null);
																				
								// biout may share bi's pixels, so it is saved before the next band
								// clears the buffer.
								saveBand(band,biout);
							} catch (Exception e) {
								Message.printError("PrintJobSystem",e,"Error while rendering band");
							}
						}			
						Message.print("PrintJobSystem","Disposing page "+j);
						// Disposing the graphics completes this page; the next getGraphics() call
						// starts a new one.
						gr.dispose();
					}
				} g2d.dispose();
			}
			// Clean up
			job.end();
			
			// closePrint is called only after job.end(), once every page has been drawn.
			renderer.closePrint();
			// The listener and progress are told of the finish here when printing succeeded; on an
			// exception they are told in the catch below.
			if (fl!=null) fl.finishedPrint(this,false);
			if (progress!=null) progress.finishTask();
		} catch (Exception e) {
			Message.printError("PrintJobSystem",e,"Error while printing");
			if (fl!=null) fl.finishedPrint(this,true);
			if (progress!=null) progress.finishTask();
		}
		// This runs after a failure too, because the catch above does not rethrow.
		if (pdt!=0) CursorManager.clearBusyCursor();
	}
}
