/*
 * Converts between a world file's six values and an AffineTransform. read finds the world file, by
 * the derived name or a .wld fallback, parses six numbers and shifts the reference half a pixel to
 * the corner. write undoes that shift when it prints the six values.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.promise.APromise;

import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Reads and writes world files, the georeference files beside images (.jgw, .tfw, .pgw, ...).
 * A world file holds six lines: the pixel size in x, the rotation terms of y and x, the pixel
 * size in y, and the world coordinates of the center of the upper left pixel. The transforms
 * here map pixel corner coordinates, so pixel (0, 0) is the upper left corner of the image.
 */
public final class GeoreferenceFile {

	/**
	 * Return the world file name of an image file: the extension becomes its first and last
	 * letter followed by 'w' (image.jpg gives image.jgw, image.tif gives image.tfw); a file
	 * without extension gets ".wld".
	 */
	public static String getWorldFileName(String imageFile) {
		int dot = imageFile.lastIndexOf('.');
		int slash = Math.max(imageFile.lastIndexOf('/'), imageFile.lastIndexOf('\\'));
		// A dot before the last path separator belongs to a directory: dir.v2/image gives
		// dir.v2/image.wld, and image. gives image..wld.
		if (dot <= slash || dot == imageFile.length() - 1) {
			return imageFile + ".wld";
		}
		String extension = imageFile.substring(dot + 1);
		// Only the first and last letters of the extension are used, so image.jpeg also gives
		// image.jgw.
		return imageFile.substring(0, dot + 1) + extension.charAt(0) + extension.charAt(extension.length() - 1) + "w";
	}

	/**
	 * Read the world file of an image file.
	 *
	 * @return the pixel to world transform, {@code null} if the image has no world file
	 */
	public static AffineTransform read(String imageFile) throws Exception {
		File file = new File(getWorldFileName(imageFile));
		if (!file.exists()) {
			int dot = imageFile.lastIndexOf('.');
			file = new File((dot > 0 ? imageFile.substring(0, dot) : imageFile) + ".wld");
			if (!file.exists()) {
				return null;
			}
		}
		ArrayList<Double> values = new ArrayList<Double>();
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			String line;
			// Blank lines are skipped, commas are read as decimal points, and anything after the
			// sixth value is ignored.
			while (values.size() < 6 && (line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					values.add(Double.parseDouble(line.replace(',', '.')));
				}
			}
		}
		if (values.size() < 6) {
			throw new RuntimeException("GeoreferenceFile : Invalid world file '" + file + "'");
		}
		double a = values.get(0);
		double d = values.get(1);
		double b = values.get(2);
		double e = values.get(3);
		// Move the reference from the center to the corner of the upper left pixel
		double c = values.get(4) - 0.5 * a - 0.5 * b;
		double f = values.get(5) - 0.5 * d - 0.5 * e;
		// The transform maps pixel (x, y) to world (a*x + b*y + c, d*x + e*y + f).
		return new AffineTransform(a, d, b, e, c, f);
	}

	/**
	 * Read the world file of an image file, as a promise.
	 */
	public static APromise<AffineTransform> readAsync(String imageFile) throws Exception {
		// read runs before the promise is made, so the file is read at once on the calling thread
		// and its exceptions are thrown from here.
		return APromise.promise(read(imageFile));
	}

	/**
	 * Write the world file of an image file. Nothing is written for a {@code null} transform.
	 */
	public static void write(String imageFile, AffineTransform transform) throws Exception {
		if (transform == null) {
			return;
		}
		double a = transform.getScaleX();
		double d = transform.getShearY();
		double b = transform.getShearX();
		double e = transform.getScaleY();
		try (PrintWriter writer = new PrintWriter(new FileWriter(getWorldFileName(imageFile)))) {
			writer.println(a);
			writer.println(d);
			writer.println(b);
			writer.println(e);
			// Adds back the half pixel taken off in read, so a read after a write gives the same
			// transform: 99 + 0.5*2 = 100.
			writer.println(transform.getTranslateX() + 0.5 * a + 0.5 * b);
			writer.println(transform.getTranslateY() + 0.5 * d + 0.5 * e);
		}
	}

	private GeoreferenceFile() {
	}
}
