package com.torvibex.orbitx.uif.printsystem;

import com.torvibex.tool.message.Message;

/**
 * Manages information related to a print job. A printjob can be multi-page and can contain several copies of each page.
 * Job manager contains page bounds that define printed page indexes in the page indexes returned by <code>PageRenderer</code>.
 * Page ranges map this information in absolute page indexes that are effectively printed on paper.
 * Total number of pages effectively printed is equal to lastPageAbsoluteIndex - firstPageAbsoluteIndex + 1
 * 
 * @see com.torvibex.orbitx.uif.printsystem.AttributeManager
 * @see com.torvibex.orbitx.uif.printsystem.PageManager
 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
 * @see com.torvibex.orbitx.uif.printsystem.PageRenderer 
 */
public final class JobManager {

	/**
	 * Attribute manager which this job manager belongs.
	 */
	private AttributeManager attributeManager;

	/**
	 * Class name of the print system. Print system is used to really make the print process.
	 */
	private String printSystem;

	/**
	 * Print dialog type. Values are <code>PrintSystem.DIALOG_NONE</code>,<code>PrintSystem.DIALOG_DEFAULT</code> or <code>PrintSystem.DIALOG_COMMON</code>.
	 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem 
	 */
	private int printDialogType;

	/**
	 * Name of printer.
	 */
	private String printerName;

	/**
	 * Page range to print. Indexes are 1-based.
	 */
	private int[] pageBounds;

	/**
	 * Absolute pages indexes to print. Indexes are 1-based. Each element contains first page absolute index and last page absolute index.
	 */
	private int[][] pageRanges;

	/**
	 * Number of copies.
	 */
	private int copies;

	/**
	 * Constructor
	 */
	public JobManager(AttributeManager attributes) { 
		// Only the back reference is kept; the owning AttributeManager is still being built when
		// this runs.
		attributeManager = attributes; 

		/* Default values */
		printSystem = PrintSystemManager.getDefaultPrintSystem();
		printDialogType = PrintSystem.DIALOG_DEFAULT;
		printerName = null;
		// Default prints page 1 only, once, so getPageCount(pageRanges) is 1.
		pageBounds = new int[] { 1, 1 };
		// The single range is the same array object as pageBounds. Writing into the array from
		// getPageBounds also changes the first range until either setter replaces one of them.
		pageRanges = new int[][] { pageBounds };
		copies = 1; 
	}


	/**
	 * Returns the attribute manager of this job manager.
	 */
	public final AttributeManager getAttributeManager() { return attributeManager; }

	/**
	 * Returns the class name of the print system. Print system is used to really make the print process.
	 * Default value is {@link com.torvibex.orbitx.uif.printsystem.PrintSystemManager#getDefaultPrintSystem()}
	 */
	public final String getPrintSystem() { return printSystem; }

	/**
	 * Sets the class name of the print system. Print system is used to really make the print process.
	 * Default value is {@link com.torvibex.orbitx.uif.printsystem.PrintSystemManager#getDefaultPrintSystem()}
	 */
	public final void setPrintSystem(String printSystem) { this.printSystem = printSystem; }

	/**
	 * Gets the print dialog type. Values are <code>PrintSystem.DIALOG_NONE</code>, <code>PrintSystem.DIALOG_DEFAULT</code> or <code>PrintSystem.DIALOG_COMMON</code>. Default value is <code>PrintSystem.DIALOG_DEFAULT</code>.
	 * @return Print dialog type.
	 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
	 */
	public final int getPrintDialogType() { return printDialogType; }

	/**
	 * Sets the print dialog type. Values are <code>PrintSystem.DIALOG_NONE</code>, <code>PrintSystem.DIALOG_DEFAULT</code> or <code>PrintSystem.DIALOG_COMMON</code>. Default value is <code>PrintSystem.DIALOG_DEFAULT</code>.
	 * @param dt Dialog type.
	 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
	 */
	public final void setPrintDialogType(int dt) { printDialogType = dt; }

	/**
	 * Returns the name of printer. Returned name can be null if you use default printer.
	 */
	public final String getPrinterName() { return printerName; }

	/**
	 * Sets the name of printer. Set null to use default printer. Default value is null.
	 */
	public final void setPrinterName(String name) { printerName = name; }

	/**
	 * Gets the page range to print. Page range is an array of two numbers that are the first page and last page to print (1-based).
	 */
	public final int[] getPageBounds() { return pageBounds; }

	/**
	 * Sets the page range to print. Page range is an array of two numbers that are the first page and last page to print (1-based).
	 */
	public final void setPageBounds(int[] bounds) { pageBounds = bounds; }

	/**
	 * Gets the absolute pages indexes to print. Indexes are 1-based.
	 * @return Array of first page absolute index and last page absolute index.
	 * @see #setPageRanges(int[][])
	 */
	public final int[][] getPageRanges() { return pageRanges; }

	/**
	 * Sets the absolute pages indexes to print. Indexes are 1-based.
	 * @param pr Array of first page absolute index and last page absolute index.
	 * @see #getPageRanges()
	 */
	public final void setPageRanges(int[][] pr) { pageRanges = pr; }

	/**
	 * Sums page range sizes. In a page range, size is end -start +1.
	 */
	public static int getPageCount(int[][] pageRanges) {
		// Null or empty ranges give 0. Each range needs at least two elements, start first. For
		// {{1,3},{5,5}} the count is 3 + 1 = 4.
		int ct = 0;
		int prc = (pageRanges == null) ? 0 : pageRanges.length;
		for (int i = 0; i < prc; i++) {
			ct += pageRanges[i][1] - pageRanges[i][0] + 1;
		}
		return ct;
	}

	/**
	 * Finds absolute page number of renderer page number.
	 * @param pageRanges Page ranges.
	 * @param index Renderer page index.
	 * @return Absolute page number in pageRanges.
	 */
	public static int getPageNumber(int[][] pageRanges, int index) {
		// Index is a 0-based position over all ranges taken in order. For {{2,4},{7,8}} the
		// positions 0, 1, 2, 3, 4 map to pages 2, 3, 4, 7, 8, so index 3 gives 7.
		int ct = 0;
		int prc = (pageRanges == null) ? 0 : pageRanges.length;
		for (int i = 0; i < prc; i++) {
			int ps = pageRanges[i][0];
			int pe = pageRanges[i][1];
			// Walks one page at a time, so the cost grows with the index rather than with the
			// number of ranges.
			for (int j = ps; j <= pe; j++) {
				if (ct == index) return j;
				ct++;
			}
		}
		// Reached for a negative index, for an index not below getPageCount, and for null ranges.
		// It returns 0, which is never a 1-based page, so callers can test for it.
		Message.printError("JobManager", "Invalid page index "+index+" in "+listPageRanges(pageRanges));
		return 0;
	}

	/**
	 * Lists page ranges as comma separated "start-end" items.
	 */
	public static String listPageRanges(int[][] pr) {
		// Null or empty ranges give an empty string. {{1,3},{5,5}} gives "1-3,5-5".
		StringBuffer sb = new StringBuffer();
		int prc = (pr == null) ? 0 : pr.length;
		for (int i = 0; i < prc; i++) {
			if (i > 0) sb.append(",");
			int[] pri = pr[i];
			sb.append(pri[0]); sb.append("-"); sb.append(pri[1]);
		}
		return sb.toString();
	}

	/**
	 * Returns the number of copies that the printer has to print. Default is 1.
	 */
	public final int getCopies() { return copies; }

	/**
	 * Sets the number of copies that the printer has to print. Default is 1.
	 */
	public final void setCopies(int copies) { this.copies = copies; }

	/**
	 * Returns a string that describes the Job manager.
	 * @return Configuration string.
	 */
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[JobManager:");
		sb.append("printSystem='"); sb.append(printSystem); sb.append("',");
		sb.append("printDialog="); 
		// Any value other than COMMON or NONE, including out-of-range ints, is shown as default.
		if (printDialogType == PrintSystem.DIALOG_COMMON) sb.append("common");
		else if (printDialogType == PrintSystem.DIALOG_NONE) sb.append("none");
		else sb.append("default");
		sb.append(",");
		sb.append("printerName='"); sb.append(printerName); sb.append("',");
		if (pageBounds != null) {
			// pageBounds needs at least two elements here, the same as pageRanges entries.
			sb.append("pageBounds="); sb.append(pageBounds[0]); sb.append("-"); sb.append(pageBounds[1]);
			sb.append(",");
		}
		if (pageRanges != null) {
			sb.append("pageRanges=");
			// Same "start-end" comma format as listPageRanges.
			for (int i = 0; i < pageRanges.length; i++) {
				if (i > 0) sb.append(",");
				int[] pri = pageRanges[i];
				sb.append(pri[0]); sb.append("-"); sb.append(pri[1]);
			}
			sb.append(",");
		}
		sb.append("copies="); sb.append(copies);
		sb.append("]");
		return sb.toString();
	}

}
