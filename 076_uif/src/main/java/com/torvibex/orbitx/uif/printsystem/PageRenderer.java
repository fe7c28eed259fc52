package com.torvibex.orbitx.uif.printsystem;

import java.awt.Graphics2D;

/**
 * Prints a document pages. A print system calls <code>PageRenderer.renderPage()</code> to draw each page on a <code>Graphics2D</code>.
 *   
 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
 * @see com.torvibex.orbitx.uif.printsystem.AttributeManager
 * @see com.torvibex.orbitx.uif.printsystem.PageManager
 * @see com.torvibex.orbitx.uif.printsystem.JobManager
 */
public interface PageRenderer {

	/**
	 * Gets the print system class name that should be used with this PageRender.
	 * @return Class name of preferred print system or null if any print system is valid.
	 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
	 * @see com.torvibex.orbitx.uif.printsystem.JobManager
	 */
	public String getPreferredPrintSystem();

	/**
	 * Acts like a setup method before printing starts. A renderer can modify print properties so that they are optimized for its rendered document type.
	 * @param jobManager Print job properties.
	 * @param defaultPageManager Default print properties for pages.
	 */
	public void openPrint(JobManager jobManager, PageManager defaultPageManager) throws Exception;

	/**
	 * Renders a page to the specified graphics with dimension <code>width</code> * <code>height</code>.
	 * @param jobManager Print job properties.
	 * @param pageManager Print properties for page.
	 * @param graphics Graphics to draw to.
	 * @param pageIndex Page index.
	 * @param width Width of graphics to draw to.
	 * @param height Height of graphics to draw to.
	 */
	public void renderPage(JobManager jobManager, PageManager pageManager, Graphics2D graphics, int pageIndex, double width, double height, double sourceWidth, double sourceHeight) throws Exception;

	/**
	 * Ends printing.
	 */
	public void closePrint() throws Exception;


}
