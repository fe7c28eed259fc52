package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_PrintView;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbitx.uif.printsystem.AttributeManager;
import com.torvibex.orbitx.uif.printsystem.JobManager;
import com.torvibex.orbitx.uif.printsystem.PageManager;
import com.torvibex.orbitx.uif.printsystem.PageRenderer;
import com.torvibex.orbitx.uif.printsystem.PrintSystemManager;
import com.torvibex.orbitx.uif.printsystem.util.PrintUtil;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;

import javax.swing.JFrame;

/**
 * The default object used to print directly from a view.
 */
public class DefaultBarePrintJob
implements PageRenderer {
	/** The viewport to print */
	private I_Viewport viewport;
	/** The layer list to print */
	private LayerList layerList;
	/** The print view opened by openPrint */
	private I_PrintView printView;

	/**
	 * Create a DefaultBarePrintJob.
	 * @param viewport The viewport to print.
	 * @param layerList The list of layers to print.
	 */
	public DefaultBarePrintJob(I_Viewport viewport,
			LayerList layerList){
		this.viewport = viewport;
		this.layerList = layerList;
	}

	/**
	 * Make the print to the print system named printSystemName.
	 * @param parentWindow The window owner or null.
	 * @param printSystemName The print system name.
	 */
	public void print(JFrame parentWindow, String printSystemName)
			throws Exception{
		AttributeManager attributeManager = new AttributeManager();
		attributeManager.getJobManager();
		attributeManager.getPageManager();
		// False means the page dialog was cancelled, and nothing is printed.
		if(!PrintUtil.pageDialog(attributeManager, false)){
			return;//Canceled by user
		}
		// This object is passed as the page renderer.
		PrintSystemManager.print(printSystemName,
				parentWindow,
				attributeManager,
				this, null, null);
	}

	@Override
	public String getPreferredPrintSystem() {
		return null;
	}

	@Override
	public void openPrint(JobManager jobManager,
			PageManager pageManager)
			throws Exception {
		// Errors are logged and not rethrown. printView may then stay null, and renderPage draws
		// nothing.
		try{
			printView = viewport.createPrintView(layerList, false);
			Message.print("DefaultBarePrintJob", "Opening the print view");

			Message.print("DefaultBarePrintJob",
					"Page size ("+
					pageManager.getPageWidth()+","+
					pageManager.getPageHeight()+")");

			Message.print("DefaultBarePrintJob",
					"Available page size ("+
							pageManager.getWidth()+","+
							pageManager.getHeight()+")");

			Message.print("DefaultBarePrintJob", "Print resolution is " + pageManager.getResolution());

			// Sized to the available area from getWidth/getHeight, not the full page size.
			printView.setSize(pageManager.getWidth(),
					pageManager.getHeight());

			printView.setResolution(pageManager.getResolution());
		}catch(Exception e){
			Message.printError("DefaultBarePrintJob",
					e,
					"Error while opening print view");
		}
	}

	@Override
	public void renderPage(JobManager jobManager,
			PageManager pageManager,
			Graphics2D graphics,
			int pageIndex,
			double offsetX,
			double offsetY,
			double zoomX,
			double zoomY)
					throws Exception {
		// Null when openPrint failed or after closePrint, and the page is then left blank.
		if(printView!=null){
			try{
				printView.render(new ViewGraphics(graphics), offsetX, offsetY, zoomX, zoomY);
			}catch(Exception e){
				Message.printError("DefaultBarePrintJob",
						e,
						"Error while rendering print view");
			}
		}
	}

	@Override
	public void closePrint() throws Exception {
		if(printView!=null){
			try{
				printView.close();
			}catch(Exception e){
				Message.printError("DefaultBarePrintJob",
						e,
						"Error while closing print view");
			}
			// Cleared even if close failed, so a second closePrint does nothing.
			printView = null;
		}
	}

}
