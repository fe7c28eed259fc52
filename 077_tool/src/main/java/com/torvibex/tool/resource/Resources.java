/*
 * Resolves resource names by their form, and builds every reader on one opener. openStream picks
 * the module loaders (falling back to the class path), a URL or a plain file, and returns null for
 * anything missing. The text, properties, data key and image readers turn that null into an
 * exception, a null result or a warning. Image lookups first consult a shared map from image names
 * to locations. That map and the set of images already reported missing are both guarded by the
 * class lock. The name helpers split and join paths as strings, using the file system only to test
 * for absolute names.
 */
package com.torvibex.tool.resource;

import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;
import com.torvibex.tool.resources.ResourceManager;
import com.torvibex.tool.setting.Settings;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * Access to named resources: "CODE:/resources_<module>/..." names a runtime file of a module
 * (read through the module resource loaders), a name containing "://" is a URL, anything else is
 * a file. Images are found by their name through the image locations of the modules.
 */
public final class Resources {

	/**
	 * Prefix of module resource names; it is stripped before the path goes to the loaders.
	 */
	private static final String CODE = "CODE:";

	/* Image name to resource location, filled from the modules' file lists. */
	private static final HashMap<String, String> imageLocations = new HashMap<String, String>();

	/* Images reported missing, so each is reported once. */
	private static final HashSet<String> missingImages = new HashSet<String>();

	/* Register the location of a named image. */
	public static synchronized void addImageLocation(String imageName, String location) {
		// A later registration for the same image name replaces the earlier location.
		imageLocations.put(imageName, location);
	}

	/* Return the number of registered image locations. */
	public static synchronized int getImageLocationCount() {
		return imageLocations.size();
	}

	/* Open a resource, or return null if it does not exist. */
	static InputStream openStream(String name) {
		if (name == null) {
			return null;
		}
		try {
			if (name.startsWith(CODE)) {
				String path = name.substring(CODE.length());
				// Module resources are asked of the registered loaders first; when none has the
				// path, this class's class path is tried with the same absolute path.
				InputStream in = ResourceManager.getResourceAsStream(path);
				return (in != null) ? in : Resources.class.getResourceAsStream(path);
			}
			// indexOf must be greater than 0, so a scheme has to precede "://"; a name that starts
			// with "://" is treated as a file.
			if (name.indexOf("://") > 0) {
				return new URL(name).openStream();
			}
			File file = new File(name);
			// A directory or a missing file gives null rather than an exception.
			return file.isFile() ? new FileInputStream(file) : null;
		}
		catch (IOException e) {
			Message.printWarning("Resources", "Cannot open resource '" + name + "' : " + e.getMessage());
			return null;
		}
	}

	/* Return true if the resource exists. */
	public static boolean exists(String name) {
		// Plain files are checked without being opened, while URL and module names are opened and
		// closed at once, so checking a URL opens a connection.
		if (name != null && name.indexOf("://") < 0 && !name.startsWith(CODE)) {
			return new File(name).isFile();
		}
		// try-with-resources does not close a null stream, so a missing resource, including a null
		// name, simply gives false.
		try (InputStream in = openStream(name)) {
			return in != null;
		}
		catch (IOException e) {
			return false;
		}
	}

	/* Return a resource object for the name. */
	public static Resource create(String name) {
		return new Resource(name);
	}

	/* Open a text resource (UTF-8). */
	public static BufferedReader openTextFile(String name) throws IOException {
		// The returned reader owns the stream, and closing the reader closes it.
		InputStream in = openStream(name);
		if (in == null) {
			throw new FileNotFoundException("Resources : Cannot find text resource '" + name + "'");
		}
		return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	/* Read properties (UTF-8) from a stream, closing it if asked. */
	public static Properties readProperties(InputStream in, boolean close) throws IOException {
		try {
			Properties properties = new Properties();
			// Wrapping the stream in a UTF-8 reader makes the properties text load as UTF-8
			// instead of the ISO-8859-1 that Properties.load(InputStream) uses.
			properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			return properties;
		}
		finally {
			// The finally also runs when loading fails, so passing close as true hands ownership
			// of the stream to this method.
			if (close) {
				in.close();
			}
		}
	}

	/* Read a properties resource, or return null if it does not exist or cannot be read. */
	public static Properties getProperties(String name) {
		// A missing resource returns null silently; only a read error is logged.
		InputStream in = openStream(name);
		if (in == null) {
			return null;
		}
		try {
			return readProperties(in, true);
		}
		catch (Exception e) {
			Message.printError("Resources", e, "Error while reading properties '" + name + "'");
			return null;
		}
	}

	/* Read a properties resource on a background thread. */
	public static APromise<Properties> getPropertiesAsync(final String name) {
		final APromise<Properties> promise = new APromise<Properties>();
		// getProperties does not throw for a missing or unreadable resource, so the promise is
		// resolved with null in those cases.
		Thread thread = new Thread(() -> promise.resolve(getProperties(name)), "Resources.getPropertiesAsync");
		// A daemon thread, so a slow read does not keep the program from exiting.
		thread.setDaemon(true);
		thread.start();
		return promise;
	}

	/* Write a properties file, creating its directory (nothing is written for null properties). */
	public static void setProperties(String fileName, Properties properties, String comment) {
		if (properties == null) {
			return;
		}
		// The absolute form always has a parent, even for a bare file name, where the parent is
		// the working directory.
		File parent = new File(fileName).getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			// If mkdirs fails, opening the file below fails and the error is logged there.
			parent.mkdirs();
		}
		try (OutputStream out = new FileOutputStream(fileName)) {
			// store flushes the writer after the entries are written, so the data reaches the file
			// before the stream is closed.
			properties.store(new OutputStreamWriter(out, StandardCharsets.UTF_8), comment);
		}
		catch (IOException e) {
			// Write errors are logged and not passed on to the caller.
			Message.printError("Resources", e, "Error while writing properties '" + fileName + "'");
		}
	}

	/* Read the data keys of a resource (the format follows the name, see DataKeyStore). */
	public static DataKey[] getDataKeys(String name) throws Exception {
		InputStream in = openStream(name);
		if (in == null) {
			throw new FileNotFoundException("Resources : Cannot find datakey resource '" + name + "'");
		}
		try {
			// The store is chosen from the same name, so the name decides both where the data is
			// found and how it is parsed.
			return DataKeyStore.getReadInstance(name).readFromStream(in, name);
		}
		finally {
			// The stream is closed even when parsing throws, and the exception still reaches the
			// caller.
			in.close();
		}
	}

	/* Write data keys to a file. */
	public static void setDataKeys(String fileName, DataKey[] keys, String comment) throws Exception {
		DataKeyStore.getWriteInstance(fileName).writeToFile(fileName, comment, keys);
	}

	/* Return the image with the name (a registered image name or a resource name), or null. */
	public static BufferedImage getBufferedImage(String name) {
		// An empty name returns null before any lookup and without a missing-image warning.
		if (name == null || name.length() == 0) {
			return null;
		}
		String location;
		// Only the map lookup holds the class lock; the read itself runs unlocked.
		synchronized (Resources.class) {
			location = imageLocations.get(name);
		}
		// A name with no registered location is tried as a resource name itself, such as a file
		// path or a CODE: name.
		InputStream in = openStream(location != null ? location : name);
		try {
			if (in != null) {
				try {
					// ImageIO.read returns null for data in no supported format; that case closes
					// the stream and falls through to the missing-image warning.
					BufferedImage image = ImageIO.read(in);
					if (image != null) {
						return image;
					}
				}
				finally {
					in.close();
				}
			}
		}
		catch (IOException e) {
			Message.printError("Resources", e, "Error while reading image '" + name + "'");
			return null;
		}
		synchronized (Resources.class) {
			// add returns false for a name already recorded, so each missing image is warned about
			// only once while the class is loaded.
			if (missingImages.add(name)) {
				Message.printWarning("Resources", "Image '" + name + "' not found");
			}
		}
		return null;
	}

	/* Return the named image, a blank one where none is shipped, or null for no name. */
	public static Image getImage(String name) {
		BufferedImage image = getBufferedImage(name);
		// A missing image becomes a transparent 16 by 16 placeholder so callers can draw it
		// without a null check. Only null is tested here, so an empty name also gets the
		// placeholder.
		return (image != null || name == null) ? image : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
	}

	/* Return the named image as an icon (blank where none is shipped), or null for no name. */
	public static ImageIcon getImageIcon(String name) {
		Image image = getImage(name);
		return (image == null) ? null : new ImageIcon(image);
	}

	/* List the files of a directory (full names), an empty list if it is no directory. */
	public static String[] list(String directory) {
		// listFiles returns null for a missing path or a non-directory, which becomes the empty
		// array.
		File[] files = new File(directory).listFiles();
		if (files == null) {
			return new String[0];
		}
		ArrayList<String> names = new ArrayList<String>();
		for (File file : files) {
			// Subdirectories are left out, and each name keeps the directory prefix as it was
			// given.
			if (file.isFile()) {
				names.add(file.getPath());
			}
		}
		return names.toArray(new String[0]);
	}

	/* Return the last part of a resource name ("a/b/c.txt" gives "c.txt"). */
	public static String getName(String name) {
		return Files.trimPath(name);
	}

	/* Return the location part of a resource name ("a/b/c.txt" gives "a/b", "c.txt" gives ""). */
	public static String getBase(String name) {
		// Both separators are checked, so backslash and slash names split alike; for "a\b/c" the
		// last separator is the slash, giving "a\b".
		int index = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return (index < 0) ? "" : name.substring(0, index);
	}

	/* Combine a base location and a (relative) name. */
	public static String combine(String base, String name) {
		// The name is returned unchanged when there is no base, or when the name already stands
		// alone: a rooted path, a module name, a URL or an absolute file.
		if (base == null || base.length() == 0 || name.startsWith("/") || name.startsWith("\\")
			|| name.startsWith(CODE) || name.indexOf("://") > 0 || new File(name).isAbsolute()) {
			return name;
		}
		// Base "a/" with "b.txt" gives "a/b.txt"; base "a" gives the same result by adding the
		// slash.
		if (base.endsWith("/") || base.endsWith("\\")) {
			return base + name;
		}
		return base + "/" + name;
	}

	/* Split a path list (separated by the platform path separator) and apply the meta mappings. */
	public static String[] parsePathList(String pathList) {
		ArrayList<String> paths = new ArrayList<String>();
		// split treats the separator as a regular expression; blank entries are dropped, and each
		// path is trimmed before its meta mappings are replaced.
		for (String path : pathList.split(File.pathSeparator)) {
			if (path.trim().length() > 0) {
				paths.add(Settings.replaceMetaMappings(path.trim()));
			}
		}
		return paths.toArray(new String[0]);
	}

	private Resources() {
	}
}
