/*
 * Reprojects one georeferenced raster into a square Mercator raster whose side doubles with each
 * level. The source georeference and CRS are read from files tied to the source path. A
 * CRSTransform to the target CRS drives a WarpedImage sized to the target grid. The result is
 * written as a 256-pixel tiled image after its georeference and CRS files. With dhm_png set to
 * true, the source is wrapped so heights are carried as colors and written as PNG-compressed RGB.
 */
package com.torvibex.orbit.tool.image;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.geom.AffineTransform;
import java.util.Properties;

public final class ToWorldMercatorTool {
	public static void main(String[] args){
		try {
			Arguments arguments;
			Start.init(arguments = new Arguments(args));
			//
			// get the parameters
			String source, target;
			int levels;
			boolean dhm;
			source = arguments.getValue("source", "");
			target = arguments.getValue("target", "");
			levels = Integer.parseInt(arguments.getValue("levels", "0"));
			dhm = arguments.getValue("dhm_png", "").equalsIgnoreCase("true");
			Watermark.setTool(true);
			//
			// initializes the target rendering parameters
			int length, width, height;
			// The side is 256 pixels per tile times 2^(levels-1): levels 1 gives a single
			// 256-pixel tile, and levels 3 gives 4 * 256 = 1024 pixels.
			length = (1 << (levels-1)) * 256;
			width = length;
			height = length;
			String targetCRS;
			targetCRS = "3395";
			double size;
			// One pixel's ground size is the fixed extent divided by the pixel width, so each
			// extra level halves it.
			size = 4.007501668557849E07 / width;
			AffineTransform targetGeoTransform;
			// Y is negated so rows run downward, and the translation puts pixel (0,0) at
			// (-width*size/2, +height*size/2), centering the grid on the CRS origin; with width
			// 1024 the left edge is at -512 * size.
			targetGeoTransform = new AffineTransform(size, 0d, 0d, -size, -0.5 * width * size, 0.5 * height * size);
			//
			// create the warpings
			StandardImage source0;
			WarpedImage source1;
			source0 = new FileImage(source);
			if (dhm)
				source0 = new HeightRasterAsColorImage(source0); // here the source of reference is the height, but the DHM is represented in color
			//
			// read the source raster geo-transform
			AffineTransform geoTransform;
			geoTransform = GeoreferenceFile.read(source);
			//
			// read the source CRS
			String sourceCRS;
			sourceCRS = DataSetCRS.getResourceCRS(source);
			CRSTransform transform;
			transform = new CRSTransform(sourceCRS, targetCRS);
			source1 = new WarpedImage(source0, geoTransform, transform, 1, true, width, height, targetGeoTransform);
			//
			// traces
			Message.print("ToWorldMercatorTool", "Converting to world mercator");
			Message.print("ToWorldMercatorTool", "As DHM in PNG ? " + dhm);
			Message.print("ToWorldMercatorTool", "The number of levels is " + levels);
			Message.print("ToWorldMercatorTool", "The source file is '" + source + "'");
			Message.print("ToWorldMercatorTool", "The target file is '" + target + "'");
			Message.print("ToWorldMercatorTool", "The source CRS is " + sourceCRS);
			Message.print("ToWorldMercatorTool", "The target CRS is " + targetCRS);
			Message.print("ToWorldMercatorTool", "The source image size is " + source0.getWidth() + "x" + source0.getHeight());
			Message.print("ToWorldMercatorTool", "The target image size is " + width + "x" + height);
			Message.print("ToWorldMercatorTool", "The source georeference is " + geoTransform);
			Message.print("ToWorldMercatorTool", "The target georeference is " + targetGeoTransform);
			//
			// write the target image
			Message.print("ToWorldMercatorTool", "Writing the target image");
			Properties properties;
			(properties = new Properties()).setProperty("tilesize", "" + 256);
			if (dhm) {
				properties.setProperty("compression", "png");
				properties.setProperty("rgb_raster", "true");
				// Pixels the warp cannot fill get the color that encodes height 0 rather than an
				// ordinary background color.
				source1.setBackground(HeightRasterAsColorImage.createHeightPixel(0d));
			}
			// The georeference and CRS are stored against the target path before the pixels are
			// written.
			GeoreferenceFile.write(target, targetGeoTransform);
			DataSetCRS.setResourceCRS(target, targetCRS);
			ImageWriteManager.write(target, source1, properties, null);
			Message.print("ToWorldMercatorTool", "Written the target image");
			//
			// close the raster file
			source0.close(true);
			Message.print("ToWorldMercatorTool", "Done");
			Start.exit(0);
		}
		catch (Exception e) {
			Message.printError("ToWorldMercatorTool", e, "Error while converting");
			Start.exit(1);
		}
	}
}
