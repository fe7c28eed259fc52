/*
 * Runs as a command-line tool that takes the first image from the "source" path and writes it to
 * the "target" path as a single-band float image. Each pixel's first band is read as a double and
 * narrowed to a float. The result is stored in a gray FloatRaster that keeps the source's missing
 * value. The output is written with a compression property chosen from the "compression" argument.
 * Any exception is reported and the process exits with status 1; success exits with status 0.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.Properties;

public final class ToolFloat64to32 {

	
	public static void main(final String[] args)
		throws Exception {
		try {
			final Arguments rd = new Arguments(args);
			Start.init(rd);
			
			Message.print("ToolFloat64to32", "Starting");
			
			final String sourcePath = rd.getValue("source");
			final String targetPath = rd.getValue("target");
			// Defaults to an empty string, which later selects "zero" compression.
			final String cm = rd.getValue("compression", "");
			
			Message.print("ToolFloat64to32", "Source is '" + sourcePath + "'");
			Message.print("ToolFloat64to32", "Target is '" + targetPath + "'");
			Message.print("ToolFloat64to32", "Compression is '" + cm + "'");
			
			Watermark.setTool(true);
			
			// Open the reader.
			final I_ImageReader reader =
				ImageReadManager.read(sourcePath);
			reader.open(sourcePath);
			
			final StandardImage sourceImage =
				reader.getImage(0);
			final int width =
				sourceImage.getWidth();
			final int height =
				sourceImage.getHeight();
			
			Message.print("ToolFloat64to32", "Source size is " + width + " x " + height);
			
			// Read the pixels.
			final float[] values =
				new float[width * height];
			// Grab the data.
			final ImageSampleRaster sourceRaster =
				sourceImage.grab(0, 0, width, height);
			// Loop and copy the values.
			int k = 0;
			double v;
			// The cursor is reset to column 0 at the start of each row and then advanced once per
			// column. Together with k, this fills values in row-major order, so pixel (col,row)
			// lands at row*width+col.
			RasterCursor cursor = sourceRaster.createCursor();
			for (int row = 0; row < height; row++) {
				cursor.setPosition(0, row);
				for (int col = 0; col < width; col++) {
					// As a double.
					v = sourceRaster.getFloat8(
						cursor, 0);
					// As a float.
					values[k] = (float) v;
					k += 1;
					// Next cursor.
					cursor.next();
				}
			}
			
			// Create the types.
			final ImageSampleModel model = new
				ImageSampleModel(
					1, 1,
					108,
					4,
					false);
			ImageColorModel colorModel = new
				ImageColorModel(
					new String[] { "Gray" },
					null,
					null,
					null,
					false);
			// setMissingValue returns the model that carries the value, so the result is
			// reassigned; calling it without the assignment would leave the output without the
			// source's missing value.
			colorModel = colorModel.setMissingValue(sourceImage.getColorModel().getMissingValue());
			
			// Create the raster.
			final FloatRaster raster =
				new FloatRaster(
					model,
					colorModel,
					width,
					height,
					values);
			
			// Create the target image.
			final RasterImage targetImage = new
				RasterImage(
					raster,
					colorModel,
					null);
			
			final Properties properties = new
				Properties();
			// Only "none", matched without regard to case, turns compression off; every other
			// value, including the default empty string, writes with "zero".
			if (cm.equalsIgnoreCase("none")) {
				properties.setProperty("compression", "none");
			}
			else {
				properties.setProperty("compression", "zero");
			}
			
			// Write the image.
			ImageWriteManager.write(
				targetPath, targetImage,
				properties, null);
			// The source is closed only after the write has finished.
			sourceImage.close(true);
			reader.close();
			
			// Success!
			Message.print("ToolFloat64to32", "Done");
			Start.exit(0);
		}
		catch (Exception e) {
			Message.printError("ToolFloat64to32", e, "Error");
			Start.exit(1);
		}
	}

}
