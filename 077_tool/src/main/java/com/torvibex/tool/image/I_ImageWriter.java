package com.torvibex.tool.image;

import com.torvibex.tool.itemio.FileOutput;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writer of image files of one or more formats. Writers are registered with
 * {@link ImageWriteManager}. The write methods return {@code null} or a status with code 0 on
 * success.
 */
public interface I_ImageWriter {

	/** The formats this writer writes. */
	public ImageFormat[] getFormats();

	/** Write a buffered image to a file. */
	public WriteStatus write(String fileName, BufferedImage image, Properties properties,
		ProgressMonitor monitor) throws Exception;

	/** Write a standard image to a file. */
	public WriteStatus write(String fileName, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception;

	/** Write a standard image to a file output channel. */
	public WriteStatus writeFileOutput(FileOutput fileOutput, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception;

	/** Test if images of the type (file extension) can be written to a stream. */
	public boolean canWriteStream(String type);

	/** Write a standard image to a stream, as the type of the "type" property. */
	public WriteStatus writeStream(OutputStream stream, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception;

	/** Print the write properties the writer takes for a file extension. */
	public void printPropertyInfo(String extension);

	/** An editor of the write properties for a file extension, {@code null} if none. */
	public WriteOptionsEditor getWriteOptionsEditor(String extension);
}
