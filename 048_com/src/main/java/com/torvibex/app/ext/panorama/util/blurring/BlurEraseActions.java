/*
 * Copies the blur and erase zones stored for a source image over to the image produced from it.
 * Both public entry points lead to writeZones. For each blur type and then each erase type, it
 * reads the source zones, maps every rectangle through transform and saves the result under the
 * target file. Before that it copies the directory's configuration file when the target directory
 * lacks one. Any failure is logged and not thrown. The listener list is static state shared by all
 * callers and guarded by synchronizing on the list itself.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

/**
 * Blur and erase zones of processed images: the zone files of a source image are written for the
 * image made from it (unchanged for a planar copy, mapped through both projections for a
 * panorama), and the blurring listeners are kept here.
 */
public final class BlurEraseActions {

	private static final ArrayList<BlurringListener> listeners = new ArrayList<BlurringListener>();

	private BlurEraseActions() {
	}

	public static void addBlurringListener(BlurringListener listener) {
		synchronized (listeners) {
			// contains compares with equals, so a listener registered twice is kept only once.
			if (!listeners.contains(listener))
				listeners.add(listener);
		}
	}

	/**
	 * Writes the blur and erase zones of a planar source image for the processed image.
	 */
	public static void writeBlurringPlanar(String sourceFile, String targetFile) {
		// Null projections make transform return a copy of each rectangle, so the zones keep their
		// pixel coordinates unchanged.
		writeZones(sourceFile, targetFile, null, null);
	}

	/**
	 * Writes the blur and erase zones of a source image for the panorama made from it.
	 * @param fromProjection projection of the source image
	 * @param toProjection projection of the panorama
	 */
	public static void writeBlurringPanorama(String sourceFile, String targetFile,
			PhotoProjection fromProjection, PhotoProjection toProjection) {
		writeZones(sourceFile, targetFile, fromProjection, toProjection);
	}

	private static void writeZones(String sourceFile, String targetFile,
			PhotoProjection fromProjection, PhotoProjection toProjection) {
		try {
			// A null array skips the whole blur part: no blur.ini is copied and no blur zone is
			// written, but the erase part still runs.
			BlurManager.BlurType[] blurTypes = BlurManager.getBlurTypes(sourceFile);
			if (blurTypes != null) {
				// Runs once per call, before any type saves its zones, and copies only when the
				// target directory has no blur.ini yet.
				copyConfiguration(sourceFile, targetFile, "blur.ini");
				for (BlurManager.BlurType type : blurTypes) {
					ArrayList<BlurZone> zones = type.getZones(sourceFile);
					// Types without zones are skipped, so no empty zone set is saved for them and
					// nothing is printed.
					if (zones.isEmpty())
						continue;
					ArrayList<BlurZone> targetZones = new ArrayList<BlurZone>();
					// Only the rectangle of each zone is carried into the new zone built for the
					// target.
					for (BlurZone zone : zones)
						targetZones.add(new BlurZone(transform(zone.getRectangle(), fromProjection, toProjection)));
					type.saveZones(targetFile, targetZones);
					Message.print("BlurEraseActions", "Written " + targetZones.size() + " blur zones for '" + targetFile + "'");
				}
			}
			// Same steps as the blur part, but inside the same try, so an exception while writing
			// blur zones also skips all erase zones.
			EraseManager.EraseType[] eraseTypes = EraseManager.getEraseTypes(sourceFile);
			if (eraseTypes != null) {
				copyConfiguration(sourceFile, targetFile, "erase.ini");
				for (EraseManager.EraseType type : eraseTypes) {
					ArrayList<EraseZone> zones = type.getZones(sourceFile);
					if (zones.isEmpty())
						continue;
					ArrayList<EraseZone> targetZones = new ArrayList<EraseZone>();
					for (EraseZone zone : zones)
						targetZones.add(new EraseZone(transform(zone.getRectangle(), fromProjection, toProjection)));
					type.saveZones(targetFile, targetZones);
					Message.print("BlurEraseActions", "Written " + targetZones.size() + " erase zones for '" + targetFile + "'");
				}
			}
		} catch (Exception e) {
			// One failing type ends the rest of this call, but the caller never sees the
			// exception.
			Message.printError("BlurEraseActions", e, "Error while writing blur zones of '" + sourceFile + "' for '" + targetFile + "'");
		}
	}

	/**
	 * The configuration of the source directory is given to the target directory if it has none,
	 * so that the processed image reads its zones with the same types.
	 */
	private static void copyConfiguration(String sourceFile, String targetFile, String name) throws Exception {
		File source = new File(new File(sourceFile).getParentFile(), name);
		File target = new File(new File(targetFile).getParentFile(), name);
		// An existing target configuration is never overwritten. The equality test prevents
		// copying a file onto itself when source and target share a directory.
		if (source.exists() && !target.exists() && !source.equals(target))
			Files.copyFile(source, target, null);
	}

	/**
	 * Bounds of the rectangle's corners and edge midpoints mapped from one projection to the
	 * other; without projections the rectangle is kept.
	 */
	private static Rectangle transform(Rectangle r, PhotoProjection from, PhotoProjection to) {
		if ((from == null) || (to == null))
			return new Rectangle(r);
		// Nine sample points: corners, edge midpoints and the centre. For a Rectangle at x 100, y
		// 50 with size 100 by 40, x takes 100, 150, 200 and y takes 50, 70, 90.
		double[] xs = {r.getMinX(), r.getCenterX(), r.getMaxX()};
		double[] ys = {r.getMinY(), r.getCenterY(), r.getMaxY()};
		Rectangle result = null;
		for (double x : xs) {
			for (double y : ys) {
				OPoint3D world = OPoint3D.create();
				// The source pixel gives a direction from the camera; adding the camera position
				// turns it into a world point on that ray, which the target projection can map to
				// its own pixels.
				from.getDirectionWorld(0, x, y, world);
				world._add(from.getPosition());
				BufferPixelPosition pixel = BufferPixelPosition.create();
				to.getPixelPositionWorld(world, pixel, true);
				// Each mapped point becomes a 1 by 1 rectangle, so Rectangle.add grows the bounds
				// to cover the whole target pixel. For example, a point at 10.7, 4.2 gives the
				// cell from 10,4 to 11,5.
				Rectangle p = new Rectangle((int) Math.floor(pixel.fx), (int) Math.floor(pixel.fy), 1, 1);
				if (result == null)
					result = p;
				else
					result.add(p);
			}
		}
		// The union of all nine cells; it is never null here because the loops always run nine
		// times.
		return result;
	}
}
