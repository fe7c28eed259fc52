/*
 * Loads a panorama backdrop image and wraps it as a photo image buffer placed at a given position.
 * A null path selects Default.png in the system panorama backdrop directory, whose existence is
 * checked once and then remembered. Otherwise the given file is read. One decoded image is cached
 * under a key, either "Default" or the middle part of the split path, and is reused while the key
 * matches without regard to case. All of this runs under one static lock, and a missing file or a
 * failed read yields null.
 */
package com.torvibex.app.ext.backdrop.publics;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.Files;
import com.torvibex.tool.cursor.CursorManager;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.image.BufferedImage;
import java.io.File;

public final class Backdrop {

	/**
	 * Guards the three static fields below, and every access to them happens inside getBackdrop's
	 * synchronized block.
	 */
	private static final Object LOCK=new Object();

	/**
	 * Null until the first null-path call checks the directory. After that it stays TRUE or FALSE
	 * for the life of the process, so a directory created later is not noticed.
	 */
	private static Boolean directoryFound=null;

	/**
	 * Key of the image held in cachedImage. A new load replaces both, so only one backdrop is
	 * cached at a time.
	 */
	private static String loadedKey=null;
	private static IntBufferImage cachedImage=null;

	public static PhotoImageBuffer getBackdrop(String imagePath,String backdropID, OPoint3D position) {
		synchronized (LOCK) {
			IntBufferImage intBufferImage;
			if (imagePath==null) {
				if (directoryFound==null) {
					File f=new File(Settings.replaceMetaMappings("<SYSTEMPATH>/ext/panorama/backdrop")); //$NON-NLS-1$
					directoryFound=f.exists()?Boolean.TRUE:Boolean.FALSE;
					Message.print("Backdrop","Found panorama backdrop directory? "+directoryFound); //$NON-NLS-1$ //$NON-NLS-2$
				}
				if (directoryFound==Boolean.FALSE) {
					return null;
				}
				// use backdrop in panorama directory
				if (loadedKey!=null && loadedKey.equalsIgnoreCase("Default")) { //$NON-NLS-1$
					// backdrop known as "Default" already loaded
					intBufferImage=cachedImage;
				} else {
					// new backdrop
					String backdropPath=Settings.replaceMetaMappings("<SYSTEMPATH>/ext/panorama/backdrop/Default.png"); //$NON-NLS-1$
					Message.print("Backdrop","Loading backdrop '"+backdropPath+"'"); //$NON-NLS-1$ //$NON-NLS-2$
					if (new File(backdropPath).exists()==false) {
						return null;	// file not found
					}
					BufferedImage bi=null;
					try {
						// The busy cursor is cleared in both the success branch and the catch
						// branch, so a failed read does not leave it set.
						CursorManager.setBusyCursor();
						bi=ImageReadManager.readBufferedImage(backdropPath);
						CursorManager.clearBusyCursor();
					} catch (Exception e) {
						CursorManager.clearBusyCursor();
						Message.printError("Backdrop", e, "Error while loading image '"+backdropPath+"'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						bi=null;
					}
					if (bi==null) {				
						return null;	// could not load
					}
					// The cache is replaced only after a successful read, so a failed load keeps
					// the previous image and key.
					cachedImage=new IntBufferImage(bi);
					loadedKey="Default"; //$NON-NLS-1$
					intBufferImage=cachedImage;
				}
			} else {
				// new backdrop
				String parts[]=Files.split3(imagePath);
				// The path must split into exactly three parts. The middle part becomes the cache
				// key, so two paths with the same middle part share one cached image.
				if (parts==null || parts.length!=3) {
					return null; 
				}
				String region=parts[1];
				if (loadedKey!=null && loadedKey.equalsIgnoreCase(region)) {
					intBufferImage=cachedImage;
				} else {
					// new backdrop
					Message.print("Backdrop","Loading backdrop '"+imagePath+"'"); //$NON-NLS-1$ //$NON-NLS-2$
					if (new File(imagePath).exists()==false) {
						return null;	// file not found
					}
					BufferedImage bi=null;
					try {
						CursorManager.setBusyCursor();
						bi=ImageReadManager.readBufferedImage(imagePath);
						CursorManager.clearBusyCursor();
					} catch (Exception e) {
						CursorManager.clearBusyCursor();
						Message.printError("Backdrop", e, "Error while loading image '"+imagePath+"'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						bi=null;
					}
					if (bi==null) {				
						return null;	// could not load
					}
					cachedImage=new IntBufferImage(bi);
					loadedKey=region;
					intBufferImage=cachedImage;
				}
			}
			// The camera is sized from the image's width and height, and 0.5, 0.5 are passed as
			// given. The projection then places it at position, with zero for the three remaining
			// arguments.
			PanoramaCamera panoramaCamera=new PanoramaCamera(
					"backdrop", //$NON-NLS-1$
					0,
					intBufferImage.getWidth(),intBufferImage.getHeight(),
					0.5,0.5);
			PhotoProjection photoProjection=new PhotoProjection(
					panoramaCamera,
					backdropID,
					position, 0, 0, 0);
			// A new camera, projection and buffer are built on each call, even when the image
			// comes from the cache. The buffer wraps the array from getIntBuffer in a one-element
			// array.
			PhotoImageBuffer imageBuffer=new PhotoImageBuffer(new int[][] { intBufferImage.getIntBuffer() }, photoProjection);
			return imageBuffer;
		}
	}

}
