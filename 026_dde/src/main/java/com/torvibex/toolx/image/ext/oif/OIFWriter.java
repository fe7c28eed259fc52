/*
 * Writes OIF files by building a FileRecord for the image, then writing the leading marker, every
 * tile of every level, the record, the record offset and the marker again to one ItemOutput. All
 * public entry points lead to the private write, which takes the tile size, level sizes,
 * compression, transform and transparent color from the properties. TileWriter produces tiles
 * depth first from the top level down: each tile of a higher level is made after, and from, the
 * tiles it covers. Each encoded tile's offset and length go into the record as the tile is
 * written. The record comes last because that pass fills in its tile index and band 0 range.
 */
package com.torvibex.toolx.image.ext.oif;

import com.torvibex.tool.Compressions;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.I_ImageWriter;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.WriteOptions;
import com.torvibex.tool.image.WriteOptionsEditor;
import com.torvibex.tool.image.WriteStatus;
import com.torvibex.tool.image.images.WrapperBufferedImage;
import com.torvibex.tool.image.raster.BufferedImages;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.raster.RasterTools;
import com.torvibex.tool.image.sample.SampleValue;
import com.torvibex.tool.image.sample.SpecialSamples;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.itemio.FileOutput;
import com.torvibex.tool.itemio.ItemOutput;
import com.torvibex.tool.itemio.OutputStreamWrapper;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.toolx.image.ext.oif.model.FileRecord;
import com.torvibex.toolx.image.ext.standard.JPEGWriteOptionsEditor;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writer of OIF image files (extensions omi and oif, see {@link FileRecord}). Write properties:
 * "tilesize" (256), "multiresolution" (true: levels are added until the image fits in one tile),
 * "compression" ("none", "png", JPEG for "jpg", "jpeg", "quality", "average" or "poor", deflate
 * for all others), the JPEG quality ("JPEGQuality" or "quality"), the transform (x0, y0, dx, dy,
 * dxy, dyx; else the image's own) and "transparentcolor". Only pictures (8 bit red, green and
 * blue or gray samples) are stored as JPEG or PNG: JPEG is their default, PNG when they have
 * alpha; other images are always stored as samples, deflated unless "none".
 */
public final class OIFWriter implements I_ImageWriter {

	/** Log the writing of each file. */
	public static boolean LOG = true;

	private static final ImageFormat[] FORMATS = {
		new ImageFormat("Orbit Multi-resolution Image", "omi", true, true),
		new ImageFormat("Orbit Image Format", "oif", true, true) };

	public ImageFormat[] getFormats() {
		return FORMATS;
	}

	public WriteStatus write(String fileName, BufferedImage image, Properties properties, ProgressMonitor monitor)
		throws Exception {
		return write(fileName, new WrapperBufferedImage(image), properties, monitor);
	}

	public WriteStatus write(String fileName, StandardImage image, Properties properties, ProgressMonitor monitor)
		throws Exception {
		// A 1 << 20 byte buffer collects the many small tile writes. The stream is closed when
		// write returns or throws.
		try (OutputStream stream = new BufferedOutputStream(FileSystem.openOutputStream(fileName), 1 << 20)) {
			return write(new OutputStreamWrapper(stream, fileName), image, properties, monitor);
		}
	}

	public WriteStatus writeFileOutput(FileOutput fileOutput, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception {
		return write(fileOutput, image, properties, monitor);
	}

	public boolean canWriteStream(String type) {
		return "omi".equalsIgnoreCase(type) || "oif".equalsIgnoreCase(type);
	}

	public WriteStatus writeStream(OutputStream stream, StandardImage image, Properties properties,
		ProgressMonitor monitor) throws Exception {
		// The name "stream" has no .oif ending, so without a type property this output is written
		// as omi.
		return write(new OutputStreamWrapper(stream, "stream"), image, properties, monitor);
	}

	public void printPropertyInfo(String extension) {
		Message.print("OIFWriter", "Write properties of '" + extension + "' images:");
		Message.print("OIFWriter", "  tilesize=<pixels> : the tile size (256)");
		Message.print("OIFWriter", "  multiresolution=true|false : add the lower resolution levels (true)");
		Message.print("OIFWriter", "  compression=none|png|jpg|zlib : the tile compression");
		Message.print("OIFWriter", "  quality=<0-100> : the JPEG quality (" + WriteOptions.QUALITY_DEFAULT + ")");
		Message.print("OIFWriter", "  x0,y0,dx,dy,dxy,dyx=<number> : the transform to world coordinates");
		Message.print("OIFWriter", "  transparentcolor=<color> : the transparent color");
	}

	public WriteOptionsEditor getWriteOptionsEditor(String extension) {
		// The JPEG editor is offered for both extensions, since the tiles of pictures may be
		// stored as JPEG.
		return new JPEGWriteOptionsEditor(true);
	}

	/* The tile compression for the compression property and the image */
	private static int getCompression(String compression, ImageSampleModel sampleModel, ImageColorModel colorModel) {
		String c = (compression == null) ? "" : compression.toLowerCase();
		// Only images of data type 102 with no color table and no thematic samples, and with
		// either RGB indexes or a single band, count as pictures. All other images can only be
		// stored raw or deflated.
		boolean picture = sampleModel.getSampleDataType() == 102 && colorModel.getColorTable() == null
			&& !colorModel.hasThematicSamples()
			&& (colorModel.getRGBIndexes() != null || sampleModel.getSamplesPerPixel() == 1);
		boolean alpha = colorModel.findBand("Alpha") >= 0;
		// "none" applies to every image, picture or not.
		if (c.equals(WriteOptions.COMPRESSION_NONE)) {
			return FileRecord.COMPRESSION_NONE;
		}
		// Alpha forces PNG even when JPEG was asked for. For example, an RGBA picture with
		// compression "jpg" gets PNG tiles.
		if (picture && (c.equals(WriteOptions.COMPRESSION_PNG) || alpha)) {
			return FileRecord.COMPRESSION_PNG;
		}
		// With no compression property a picture gets JPEG, and the quality names are taken as
		// JPEG too.
		if (picture && (c.length() == 0 || c.equals(WriteOptions.COMPRESSION_JPG) || c.equals(WriteOptions.COMPRESSION_JPEG)
			|| c.equals(WriteOptions.COMPRESSION_QUALITY) || c.equals(WriteOptions.COMPRESSION_AVERAGE)
			|| c.equals(WriteOptions.COMPRESSION_POOR))) {
			return FileRecord.COMPRESSION_JPEG;
		}
		// Everything else is deflated, including a non-picture asked for png or jpg and any
		// unknown name.
		return FileRecord.COMPRESSION_DEFLATE;
	}

	private WriteStatus write(ItemOutput output, StandardImage image, Properties properties, ProgressMonitor monitor)
		throws Exception {
		if (properties == null) {
			properties = new Properties();
		}
		// The type property, else the extension of the output, else omi
		String name = output.getDescription().toLowerCase();
		// For example, "map.OIF" without a type property gives "oif", while "map.png" gives "omi".
		String type = properties.getProperty(ImageWriteManager.WRITE_TYPE, name.endsWith(".oif") ? "oif" : "omi");
		// The tile size is at least 16; a missing or unreadable property gives 256.
		int tileSize = Math.max(16, Numbers.getInteger(properties.getProperty(ImageWriteManager.WRITE_TILESIZE), 256));
		// Only the text "false", in any case, turns the extra levels off; a missing or different
		// value keeps them.
		boolean multiResolution = !"false".equalsIgnoreCase(properties.getProperty(ImageWriteManager.WRITE_MULTIRESOLUTION));
		String compressionName = properties.getProperty(ImageWriteManager.WRITE_COMPRESSION);
		// The transform comes from the properties, else from the image, and may stay null.
		AffineTransform geoTransform = ImageWriteManager.getTransform(properties);
		if (geoTransform == null) {
			geoTransform = image.getGeoTransform();
		}
		Color transparent = ImageWriteManager.getTransparentColor(properties);

		// The levels, each half the size of the one before
		ArrayList<int[]> sizes = new ArrayList<int[]>();
		sizes.add(new int[] { image.getWidth(), image.getHeight() });
		// Halving rounds up so no pixel is lost. For example, 1000x600 with 256 pixel tiles gives
		// 1000x600, 500x300 and 250x150, then stops because 250x150 fits in one tile.
		while (multiResolution && (sizes.get(sizes.size() - 1)[0] > tileSize || sizes.get(sizes.size() - 1)[1] > tileSize)) {
			int[] size = sizes.get(sizes.size() - 1);
			sizes.add(new int[] { (size[0] + 1) / 2, (size[1] + 1) / 2 });
		}
		int[] widths = new int[sizes.size()];
		int[] heights = new int[sizes.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = sizes.get(i)[0];
			heights[i] = sizes.get(i)[1];
		}
		ImageColorModel colorModel = image.getColorModel();
		// The transparent color is kept as its 24 bit RGB; its alpha bits are masked off.
		FileRecord record = new FileRecord(image.getSampleModel(), colorModel,
			getCompression(compressionName, image.getSampleModel(), colorModel), tileSize, geoTransform,
			(transparent == null) ? null : Integer.valueOf(transparent.getRGB() & 0xFFFFFF), widths, heights);
		if (LOG) {
			Message.print("OIFWriter", "Writing " + type + " image '" + output.getDescription() + "' of " + widths[0]
				+ "x" + heights[0] + " pixels, " + widths.length + " levels");
		}

		// The marker, the tiles, the record, the record offset and the marker
		byte[] marker = FileRecord.getMarker(type);
		// The writer is created before the marker is written, so its start is the first marker
		// byte and every tile and record offset counts from there. Bytes already in the output
		// before it do not shift those offsets.
		TileWriter writer = new TileWriter(output, image, record, JPEGWriteOptionsEditor.getQuality(properties), monitor);
		output.writeBytes(marker, 0, marker.length);
		// Writing only the top level's tiles is enough, because each writeTile call first writes
		// the tiles below it. In the 1000x600 example, the one top tile pulls in the 4 tiles of
		// level 1 and, through them, the 12 tiles of level 0.
		int top = record.getLevelCount() - 1;
		for (int tileY = 0; tileY < record.getTileCountY(top); tileY++) {
			for (int tileX = 0; tileX < record.getTileCountX(top); tileX++) {
				writer.writeTile(top, tileX, tileY);
			}
		}
		// The band 0 range is only complete once every level 0 tile has been seen, so it is set
		// just before the record is written. It stays null if no normal sample was found.
		record.setMinMaxSample(writer.minMax);
		// The position is taken before the record is written, so it is where the record begins.
		long recordOffset = output.getOutputPosition() - writer.start;
		record.write(output);
		output.writeLong(recordOffset);
		// The file ends with the record offset and the marker, which FileRecord.read expects in
		// the last 12 bytes.
		output.writeBytes(marker, 0, marker.length);
		if (monitor != null) {
			monitor.finishTask();
		}
		if (LOG) {
			Message.print("OIFWriter", "Written image '" + output.getDescription() + "' ("
				+ (output.getOutputPosition() - writer.start) + " bytes)");
		}
		return new WriteStatus(0);
	}

	/**
	 * Writes the tiles of the levels. A tile of a level is made from the (up to) four tiles of the
	 * level below it, which are written first, so no more than a few tiles per level are held.
	 */
	private static final class TileWriter {

		private ItemOutput output;
		private StandardImage image;
		private FileRecord record;
		private ImageSampleModel sampleModel;
		private ImageColorModel colorModel;
		private SpecialSamples specials;
		private boolean nearest;
		private int quality;
		private ProgressMonitor monitor;
		/**
		 * Output position of the first marker byte, subtracted from every position stored in the
		 * record.
		 */
		private long start;
		private int tileSize;
		/**
		 * Number of tiles written so far, reported to the monitor after each tile.
		 */
		private int written;
		/**
		 * Lowest and highest normal band 0 sample of level 0, null until one is found.
		 */
		private double[] minMax;

		TileWriter(ItemOutput output, StandardImage image, FileRecord record, int quality, ProgressMonitor monitor) {
			this.output = output;
			this.image = image;
			this.record = record;
			this.sampleModel = record.getSampleModel();
			this.colorModel = record.getColorModel();
			this.specials = colorModel.getSpecialSamples();
			// Classes and color indexes are not averaged
			this.nearest = colorModel.hasThematicSamples() || colorModel.getColorTable() != null;
			this.quality = quality;
			this.monitor = monitor;
			this.start = output.getOutputPosition();
			// Tiles are square, so one size serves for both width and height.
			this.tileSize = record.getTileWidth();
			if (monitor != null) {
				// The task length is the tile count of all levels, matching one position step per
				// tile written.
				int tiles = 0;
				for (int level = 0; level < record.getLevelCount(); level++) {
					tiles += record.getTileCountX(level) * record.getTileCountY(level);
				}
				monitor.newTask("Writing image tiles", 0.0, tiles);
			}
		}

		/* Write a tile (after the tiles below it) and return its raster */
		ImageSampleRaster writeTile(int level, int tileX, int tileY) throws Exception {
			int x = tileX * tileSize;
			int y = tileY * tileSize;
			// Edge tiles are clipped to the level. For example, level 0 of width 1000 with 256
			// pixel tiles gives tile column 3 a width of 232.
			int width = Math.min(tileSize, record.getLevelWidth(level) - x);
			int height = Math.min(tileSize, record.getLevelHeight(level) - y);
			ImageSampleRaster tile = sampleModel.createRaster(width, height, colorModel);
			if (level == 0) {
				// Level 0 is copied straight from the source image, and the grabbed raster is
				// closed once copied.
				ImageSampleRaster source = image.grab(x, y, width, height);
				RasterTools.copyPixels(source, source.createCursor(), tile, tile.createCursor(), width, height);
				source.close();
				addMinMax(tile);
			}
			else {
				ImageSampleRaster[] children = new ImageSampleRaster[4];
				for (int i = 0; i < 4; i++) {
					// Children 0 to 3 are the top-left, top-right, bottom-left and bottom-right
					// tiles of the level below. Those beyond that level's tile counts, at the
					// right or bottom edge, stay null.
					int childX = 2 * tileX + (i & 1);
					int childY = 2 * tileY + (i >> 1);
					if (childX < record.getTileCountX(level - 1) && childY < record.getTileCountY(level - 1)) {
						children[i] = writeTile(level - 1, childX, childY);
					}
				}
				reduce(children, tile);
			}
			byte[] data = encode(tile);
			// The offset is taken before the bytes are written, so it points at the tile's first
			// byte. Because children are written first, they always lie before their parent in the
			// file.
			record.setTile(level, tileX, tileY, output.getOutputPosition() - start, data.length);
			output.writeBytes(data, 0, data.length);
			if (monitor != null) {
				monitor.position(++written);
			}
			// The raster is returned so the caller one level up can reduce it into its own tile.
			return tile;
		}

		/* Each pixel of the tile from the 2x2 pixels below it: their average, or the first for thematic samples */
		private void reduce(ImageSampleRaster[] children, ImageSampleRaster tile) {
			RasterCursor cursor = tile.createCursor();
			RasterCursor[] cursors = new RasterCursor[4];
			for (int i = 0; i < 4; i++) {
				cursors[i] = (children[i] == null) ? null : children[i].createCursor();
			}
			for (int y = 0; y < tile.getHeight(); y++) {
				for (int x = 0; x < tile.getWidth(); x++) {
					for (int band = 0; band < sampleModel.getSamplesPerPixel(); band++) {
						double sum = 0.0;
						int count = 0;
						Double first = null;
						for (int dy = 0; dy < 2; dy++) {
							for (int dx = 0; dx < 2; dx++) {
								int cx = 2 * x + dx;
								int cy = 2 * y + dy;
								// This picks the child tile by which half of the 2x2 block of
								// tiles the child pixel falls in. For example, with 256 pixel
								// tiles, x=200 gives cx=400, which is child 1 at column 144.
								int child = (cx / tileSize) + 2 * (cy / tileSize);
								// Pixels in a missing child or past a clipped child's edge are
								// skipped. The pixel at (2x, 2y) always exists, because each level
								// is (size + 1) / 2 of the one below, so first is always set.
								if (children[child] == null || cx % tileSize >= children[child].getWidth()
									|| cy % tileSize >= children[child].getHeight()) {
									continue;
								}
								cursors[child].setPosition(cx % tileSize, cy % tileSize);
								double value = children[child].getFloat8(cursors[child], band);
								if (first == null) {
									first = value;
								}
								// Background or missing values are left out of the average, but
								// one of them can still be the first value.
								if (specials.getType(value) == SampleValue.NORMAL) {
									sum += value;
									count++;
								}
							}
						}
						// Thematic or color-table images take the first value found instead of a
						// mean. A block with no normal value keeps its first, special value. For
						// example, normal values 10, 20 and 30 plus one missing value give 20.
						tile.setFloat8(cursor, band, (nearest || count == 0) ? first : sum / count);
					}
					cursor.next();
				}
			}
		}

		/* Track the range of the normal samples of band 0 */
		private void addMinMax(ImageSampleRaster tile) {
			RasterCursor cursor = tile.createCursor();
			// Every pixel of the tile is visited in cursor order, one next() per pixel.
			for (int i = tile.getWidth() * tile.getHeight(); i > 0; i--, cursor.next()) {
				double value = tile.getFloat8(cursor, 0);
				// NaN is excluded separately from the special-sample test.
				if (specials.getType(value) == SampleValue.NORMAL && !Double.isNaN(value)) {
					if (minMax == null) {
						minMax = new double[] { value, value };
					}
					minMax[0] = Math.min(minMax[0], value);
					minMax[1] = Math.max(minMax[1], value);
				}
			}
		}

		private byte[] encode(ImageSampleRaster tile) throws Exception {
			// The tile rasters come from the record's sample model, which keeps samples in a byte
			// buffer. With COMPRESSION_NONE that buffer is written as it is.
			byte[] samples = (byte[]) tile.getBuffer();
			switch (record.getCompression()) {
			case FileRecord.COMPRESSION_NONE:
				return samples;
			case FileRecord.COMPRESSION_DEFLATE:
				return Compressions.encodeZLIB(samples, 0, samples.length, false, false);
			default:
				// Only the JPEG and PNG choices of getCompression reach this point, and both are
				// made only for pictures.
				return encodePicture(tile, record.getCompression() == FileRecord.COMPRESSION_JPEG);
			}
		}

		/* A gray or (A)RGB picture of the tile, as JPEG or PNG */
		private byte[] encodePicture(ImageSampleRaster tile, boolean jpeg) throws Exception {
			int width = tile.getWidth();
			int height = tile.getHeight();
			BufferedImage picture;
			if (sampleModel.getSamplesPerPixel() == 1) {
				picture = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
				// One-band tiles are copied byte for byte into the gray image.
				picture.getRaster().setDataElements(0, 0, width, height, tile.getBuffer());
			}
			else {
				// JPEG uses a 3 byte BGR image without alpha. PNG keeps alpha only when the color
				// model has an "Alpha" band.
				picture = new BufferedImage(width, height, jpeg ? BufferedImage.TYPE_3BYTE_BGR
					: (colorModel.findBand("Alpha") >= 0) ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
				picture.setRGB(0, 0, width, height, BufferedImages.toARGB(tile, null, null), 0, width);
			}
			ImageWriter writer = ImageIO.getImageWritersBySuffix(jpeg ? "jpg" : "png").next();
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			try (ImageOutputStream imageOutput = ImageIO.createImageOutputStream(stream)) {
				writer.setOutput(imageOutput);
				ImageWriteParam param = writer.getDefaultWriteParam();
				if (jpeg) {
					param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					// The quality is clamped to 0..100 before scaling. For example, 150 becomes
					// 1.0 and 75 becomes 0.75.
					param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
				}
				writer.write(null, new IIOImage(picture, null, null), param);
			}
			finally {
				// dispose runs after the image stream has been closed, which is also before
				// toByteArray reads the collected bytes.
				writer.dispose();
			}
			return stream.toByteArray();
		}
	}
}
