/*
 * Walks the source, either one file or the directory's entries in sorted path order, and opens
 * each readable image to take its geotransform and pixel size. These go as FILE keys under
 * FILES/ROOT in one DataKey tree, which is written in a single call at the end, so no file is
 * written when no image qualifies.
 */
package com.torvibex.app.orbit.oid;

import com.torvibex.orbit.tool.image.database.DatabaseAsImage;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.io.File;
import java.util.Arrays;

/**
 * Makes an OID image database file (read by OrbitImageDatabase) from one georeferenced image or
 * from the georeferenced images of a directory. Images without a georeference are left out.
 */
public final class OIDMaker {

	/**
	 * Write the OID file for the source image or directory.
	 *
	 * @param source image file or directory of images
	 * @param oidFile OID file to write
	 */
	public static void make(String source, String oidFile) throws Exception {
		File sourceFile = new File(source);
		File[] files = sourceFile.isDirectory() ? sourceFile.listFiles() : new File[] { sourceFile };
		// Sorting gives the FILE keys a fixed order, whatever order the file system lists the
		// directory in.
		Arrays.sort(files);
		File parent = new File(oidFile).getAbsoluteFile().getParentFile();
		DataKey filesKey = new DataKey("FILES", "");
		DataKey rootKey = filesKey.addChild(new DataKey("ROOT", ""));
		for (File file : files) {
			// Subdirectories, and files the image reader returns null for, are passed over without
			// a warning, unlike images without a georeference.
			if (!file.isFile() || ImageReadManager.read(file.getPath()) == null) {
				continue;
			}
			DatabaseAsImage image = new DatabaseAsImage(file.getPath());
			AffineTransform transform = image.getGeoTransform();
			int width = image.getWidth();
			int height = image.getHeight();
			// The image is closed before the georeference check, so a skipped image is not left
			// open.
			image.close(true);
			if (transform == null) {
				Message.printWarning("OIDMaker", "Image '" + file + "' has no georeference, skipped");
				continue;
			}
			String path = file.getAbsolutePath();
			// Images beside or under the OID file are stored relative to it.
			if (path.startsWith(parent.getPath() + File.separator)) {
				path = "<FILEPARENT>" + path.substring(parent.getPath().length());
			}
			// The six affine terms are stored by name (translation as X and Y, scale as DX and DY,
			// shear as DXY and DYX), with the pixel size beside them.
			DataKey key = new DataKey("FILE", path);
			key.addChild(new DataKey("X", "" + transform.getTranslateX()));
			key.addChild(new DataKey("Y", "" + transform.getTranslateY()));
			key.addChild(new DataKey("DX", "" + transform.getScaleX()));
			key.addChild(new DataKey("DY", "" + transform.getScaleY()));
			key.addChild(new DataKey("DXY", "" + transform.getShearX()));
			key.addChild(new DataKey("DYX", "" + transform.getShearY()));
			key.addChild(new DataKey("WIDTH", "" + width));
			key.addChild(new DataKey("HEIGHT", "" + height));
			rootKey.addChild(key);
		}
		if (rootKey.getChildCount() == 0) {
			throw new RuntimeException("OIDMaker : No georeferenced images in '" + source + "'");
		}
		Message.print("OIDMaker", "Writing " + rootKey.getChildCount() + " images to '" + oidFile + "'");
		DataKeyStore.writeFile(oidFile, "Orbit Image Database", new DataKey[] { filesKey });
	}

	private OIDMaker() {
	}
}
