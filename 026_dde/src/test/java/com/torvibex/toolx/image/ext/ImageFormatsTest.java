/*
 * Writes images and float rasters through the image read and write managers in several formats and
 * reads them back, after Start.init has set up the program with the temporary directory as its
 * system path. Checks cover picture pixel values, the levels of a multi-resolution omi file, exact
 * float samples and the geotransform of rasters, and the colour of a converted two-bit palette
 * image.
 */
package com.torvibex.toolx.image.ext;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.I_ImageReader;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageSampleRaster;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.StandardImageMR;
import com.torvibex.tool.image.raster.RasterCursor;
import com.torvibex.tool.image.util.ImageConvertor;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.util.Properties;

import javax.imageio.ImageIO;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Images written and read back through the image format extensions of the module, registered
 * from its extensions.ini as the program registers them.
 */
class ImageFormatsTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	private static BufferedImage createImage(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Each channel wraps at 256, so a pixel past column 255 is a distinct test; e.g.
				// (257, 3) has red 1, green 3 and blue 4.
				image.setRGB(x, y, (x % 256) << 16 | (y % 256) << 8 | ((x + y) % 256));
			}
		}
		return image;
	}

	@Test
	void writesAndReadsPicturesInAllLevels() throws Exception {
		BufferedImage source = createImage(600, 400);
		// The same picture goes to a PNG file and an omi file, both with the "png" compression
		// property.
		for (String name : new String[] { "a.png", "a.omi" }) {
			String fileName = new File(directory, name).getPath();
			Properties properties = new Properties();
			properties.setProperty("compression", "png");
			// Error code 0 is what the test expects from a successful write.
			assertEquals(0, ImageWriteManager.write(fileName, source, properties, null).getErrorCode());
			BufferedImage read = ImageReadManager.readBufferedImage(fileName);
			assertEquals(source.getRGB(599, 399), read.getRGB(599, 399));
			assertEquals(source.getRGB(257, 3), read.getRGB(257, 3));
		}
		I_ImageReader reader = ImageReadManager.read(new File(directory, "a.omi").getPath());
		reader.open(new File(directory, "a.omi").getPath());
		StandardImageMR image = (StandardImageMR) reader.getImage(0);
		assertEquals(3, image.getLevelCount());
		// Level 1 pixel (10, 20) averages level 0 pixels (20..21, 40..41)
		ImageSampleRaster raster = image.grabLevel(1, 10, 20, 1, 1);
		// Level 1 red averages 20 and 21 and green averages 40 and 41; the test expects 20 and 40
		// for those halves. A fresh cursor starts at the only pixel grabbed.
		assertEquals(20, raster.getInt1(raster.createCursor(), 0));
		assertEquals(40, raster.getInt1(raster.createCursor(), 1));
		reader.close();
	}

	@Test
	void writesAndReadsRasters() throws Exception {
		int width = 300;
		int height = 200;
		float[] samples = new float[width * height];
		for (int i = 0; i < samples.length; i++) {
			// Every seventh sample is the no-data value given to the writer, the others are i *
			// 0.25, so both kinds must come back exactly.
			samples[i] = (i % 7 == 0) ? -9999f : i * 0.25f;
		}
		// Half-unit pixels with a negative y scale and origin (1000, 2000); the reader must return
		// an equal transform.
		AffineTransform transform = new AffineTransform(0.5, 0.0, 0.0, -0.5, 1000.0, 2000.0);
		for (String name : new String[] { "d.omi", "d.tif" }) {
			String fileName = new File(directory, name).getPath();
			ImageWriteManager.writeRasterFloat32(fileName, width, height, samples, -9999.0, transform, null);
			I_ImageReader reader = ImageReadManager.read(fileName);
			reader.open(fileName);
			StandardImage image = reader.getImage(0);
			assertEquals(transform, image.getGeoTransform());
			ImageSampleRaster raster = image.grab(0, 0, width, height);
			RasterCursor cursor = raster.createCursor();
			// Assumes the cursor visits pixels in the same row-major order as the array.
			for (int i = 0; i < samples.length; i++, cursor.next()) {
				assertEquals(samples[i], raster.getFloat4(cursor, 0));
			}
			reader.close();
		}
	}

	@Test
	void convertsATwoBitPNGToBMP() throws Exception {
		// A two-bit palette of four entries: index 0 black, 1 red, 2 green and 3 blue.
		IndexColorModel palette = new IndexColorModel(2, 4, new byte[] { 0, (byte) 255, 0, 0 },
			new byte[] { 0, 0, (byte) 255, 0 }, new byte[] { 0, 0, 0, (byte) 255 });
		BufferedImage source = new BufferedImage(30, 20, BufferedImage.TYPE_BYTE_BINARY, palette);
		// Only pixel (7, 5) gets index 3; all other pixels keep index 0.
		source.getRaster().setSample(7, 5, 0, 3);
		File png = new File(directory, "p2.png");
		ImageIO.write(source, "png", png);
		String bmp = new File(directory, "p2.bmp").getPath();
		ImageConvertor.convert(new String[] { png.getPath() }, bmp, null, null, null, new Properties());
		BufferedImage read = ImageIO.read(new File(bmp));
		// The alpha byte is masked off, so pixel (7, 5) must be pure blue and its neighbour black
		// after conversion.
		assertEquals(0x0000ff, read.getRGB(7, 5) & 0xffffff);
		assertEquals(0, read.getRGB(8, 5) & 0xffffff);
	}
}
