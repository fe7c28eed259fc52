package com.torvibex.orbitx.uif.printsystem;

/**
 * Manages page properties used for printing a page. Page properties determine page size, page margins, page landscape or portrait, image resolution, grayscale or color, etc...
 * These properties are used for generating print graphics's and sent to the printer driver.
 * 
 * @see com.torvibex.orbitx.uif.printsystem.AttributeManager
 * @see com.torvibex.orbitx.uif.printsystem.JobManager
 * @see com.torvibex.orbitx.uif.printsystem.PrintSystem
 * @see com.torvibex.orbitx.uif.printsystem.PageRenderer
 */
public final class PageManager {

	/**
	 * Enclosing attribute manager.
	 */
	private AttributeManager attributeManager;

	/**
	 * Media type. Some media names are n A4, A5, etc...
	 */
	private PrintMedia media;

	/**
	 * True if page format is landscape, false if it's portrait. For page width, landscape means media height and portrait means media width.
	 */
	private boolean landscape;

	/**
	 * Top margin in dots.
	 */
	private double top;

	/**
	 * Left margin in dots.
	 */
	private double left;

	/**
	 * Bottom margin in dots.
	 */
	private double bottom;

	/**
	 * Right margin in dots.
	 */
	private double right;

	/**
	 * Print resolution in DPI.
	 */
	private int resolution;

	/**
	 * True is page is printed in color.
	 */
	private boolean color;

	/**
	 * Constructor
	 */
	public PageManager(AttributeManager attributes) { 
		// Only the back reference is kept; the owner is still under construction.
		attributeManager = attributes; 

		/* Default values */
		media = PrintMedia.DEFAULT;
		// With landscape true, getPageWidth returns the media height. On A4 that is about 841.9
		// dots wide by 595.3 high.
		landscape = true;
		// 1.5 cm / 2.54 * 72 = 42.52 dots. On landscape A4, getWidth is about 841.9 - 85.0 = 756.9
		// and getHeight is about 595.3 - 85.0 = 510.2.
		right = left = bottom = top = 42.51968503937008; /* 1.5 cm */
		resolution = 300;
		color = true;
	}

	/**
	 * Returns the attribute manager of this page manager.
	 */
	public final AttributeManager getAttributeManager() { return attributeManager; }

	/**
	 * Gets the type of paper to print. Some media names are n A4, A5, etc...
	 */
	public final PrintMedia getMedia() { return media; }

	/**
	 * Sets the type of paper to print. Some media names are n A4, A5, etc...
	 */
	public final void setMedia(PrintMedia media) { 
		// Null is refused because getPageWidth, getPageHeight and toString dereference media.
		if (media == null) throw new IllegalArgumentException("PageManager : Media is null");
		this.media = media; 
	}

	/**
	 * Gets true if pages are printed in landscape, false if they are printed in portrait mode. Default is true.
	 */
	public final boolean isLandscape() { return landscape; }

	/**
	 * Sets true if pages are printed in landscape, false if they are printed in portrait mode. Default is true.
	 */
	public final void setLandscape(boolean b) { landscape = b; }

	/**
	 * Returns page format's width in landscape or portrait mode. Width is y in landscape mode and x in portrait mode. 
	 */
	public final double getPageWidth() { return landscape ? media.getHeight() : media.getWidth(); }
	
	/**
	 * Returns page format's height in landscape or portrait mode. Height is x in landscape mode and y in portrait mode. 
	 */
	public final double getPageHeight() { return landscape ? media.getWidth() : media.getHeight(); }
	
	/**
	 * Returns top margin in dots.
	 */
	public final double getTop() { return top; }

	/**
	 * Returns left margin in dots.
	 */
	public final double getLeft() { return left; }

	/**
	 * Returns bottom margin in dots.
	 */
	public final double getBottom() { return bottom; }

	/**
	 * Returns right margin in dots.
	 */
	public final double getRight() { return right; }

	/**
	 * Returns page margins 1 dot = 1/72 inch. For intsance a margin of 0.5 inch is represented with value 36.0.
	 * @return left, top, right and bottom margin.
	 */
	public final double[] getMargins() { 
		// A new array is built on each call, so changing it does not touch this manager. The order
		// is left, top, right, bottom, which is not the field order.
		return new double[] { left, top, right, bottom };
	}

	/**
	 * Sets page margins. 1 dot is 1/72 inch. For instance a margin of 0.5 inch is represented with value 36.0.
	 * @param margins Left, top, right and bottom margin.
	 */
	public final void setMargins(double[] margins) {
		// Needs at least four elements, in the same order getMargins returns; any extra elements
		// are ignored.
		setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	/**
	 * Sets page margins. 1 dot is 1/72 inch. For instance a margin of 0.5 inch is represented with value 36.0.
	 */
	public final void setMargins(double left, double top, double right, double bottom) {
		// No range check is done, so margins larger than the page make getWidth or getHeight
		// negative.
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * Returns the page width minus margins.
	 */
	public final double getWidth() { return getPageWidth() -left -right; }

	/**
	 * Returns the page height minus margins.
	 */
	public final double getHeight() { return getPageHeight() -top -bottom; }

	/**
	 * Returns the print resolution in DPI. Default is 300.
	 */
	public final int getResolution() { return resolution; }

	/**
	 * Sets the print resolution. Default is 300.
	 */
	public final void setResolution(int dpi) { 
		// Zero or negative DPI is refused; any positive value is accepted.
		if (dpi <= 0) throw new IllegalArgumentException("PageManager : Illegal print DPI resolution "+dpi);
		this.resolution = dpi; 
	}

	/**
	 * Returns true if pages are printed in color. If false, page is printed using gray color. Default is true.
	 */
	public final boolean isColor() { return color; }

	/**
	 * Sets true if pages are printed in color. If false, page is printed using gray color. Default is true.
	 */
	public final void setColor(boolean b) { color = b; }

	/**
	 * Duplicates page attributes from this <code>PageManager</code> in <code>pm</code>.
	 * @param pm Destination page manager.
	 */
	public final void copyTo(PageManager pm) {
		// Fields are written directly, skipping the setter checks; the values here already passed
		// them. The PrintMedia is shared, not copied, and pm keeps its own attributeManager.
		pm.media = media;
		pm.landscape = landscape;
		pm.top = top;
		pm.left = left;
		pm.bottom = bottom;
		pm.right = right;
		pm.resolution = resolution;
		pm.color = color;
	}

	/**
	 * Returns a string that describes the page manager.
	 * @return Configuration string.
	 */
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[PageManager:");
		// media is never null here: the constructor sets DEFAULT and setMedia refuses null.
		sb.append("media='"); sb.append(media.getName()); sb.append("',");
		sb.append("landscape="); sb.append(landscape); sb.append(",");
		sb.append("left="); sb.append(left); sb.append(",");
		sb.append("right="); sb.append(right); sb.append(",");
		sb.append("top="); sb.append(top); sb.append(",");
		sb.append("bottom="); sb.append(bottom); sb.append(",");
		sb.append("resolution="); sb.append(resolution); sb.append(",");
		sb.append("color="); sb.append(color);
		sb.append("]");
		return sb.toString();
	}

	
}
