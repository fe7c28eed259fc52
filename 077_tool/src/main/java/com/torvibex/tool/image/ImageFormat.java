/*
 * Describes one image file format by its name, its extension and two capability flags, and matches
 * file names against the extension. Readers return these objects from getFormats, and
 * ImageReadManager uses acceptsFile to choose a reader.
 */
package com.torvibex.tool.image;

/**
 * An image file format handled by an image reader or writer, known by its file extension.
 */
public final class ImageFormat {

	private String name;
	private String fileExtension;
	private boolean multiResolution;
	private boolean raster;

	/**
	 * Create a format.
	 *
	 * @param name readable name of the format
	 * @param fileExtension file extension, without the dot
	 * @param multiResolution {@code true} if files hold several resolution levels
	 * @param raster {@code true} if the format stores raster (measured value) samples
	 */
	public ImageFormat(String name, String fileExtension, boolean multiResolution, boolean raster) {
		this.name = name;
		this.fileExtension = fileExtension;
		this.multiResolution = multiResolution;
		this.raster = raster;
	}

	public String getName() {
		return name;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public boolean isMultiResolution() {
		return multiResolution;
	}

	public boolean supportsRaster() {
		return raster;
	}

	/* Test if the file name ends with the extension of this format (ignoring case) */
	public boolean acceptsFile(String fileName) {
		// Case-insensitive suffix test on '.' plus the extension. For example, extension tif
		// accepts 'MAP.TIF' but not 'map.tiff' or 'maptif'; a null name is rejected.
		return fileName != null && fileName.toLowerCase().endsWith("." + fileExtension.toLowerCase());
	}

	public String toString() {
		return name + " (." + fileExtension + ")";
	}
}
