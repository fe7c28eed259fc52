/*
 * Loads blur settings from a blur.ini file kept in a photo's folder and applies them to that
 * photo. Each BlurType entry of that file becomes a BlurType. A BlurType names a per-photo blur
 * file, says which nodes of it hold zone rectangles, and reads, writes, merges and applies those
 * zones. A BlurManager instance loads all types once in its constructor, and its blur and getZones
 * methods then run every type over a photo. The static helpers find, copy or inspect blur.ini
 * without keeping any state.
 */
package com.torvibex.app.ext.panorama.util.blurring;

import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.image.buffer.IntBufferImage;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

public final class BlurManager {

	private static final String TAG = "BlurManager";

	public static final int BLUR_FACTOR_DEFAULT = 4;

	/**
	 * Wraps one BlurType node of blur.ini. Every child key it reads (Description, ImageScaleX/Y,
	 * AreaNodePath, AreaTop/Bottom/Left/RightNode, FileExtension, ReplaceExtension) has a default,
	 * so an empty node still gives a usable type.
	 */
	public static final class BlurType {

		private DataKey config;

		private BlurType(DataKey config, boolean isPrint) {
			this.config = config;
			if (isPrint) {
				Message.print(TAG, "Creating blur type '"
						+ this.config.getChildValue("Description", "") + "'");
			}
		}

		public final String getDescription() {
			return config.getChildValue("Description", "");
		}

		/**
		 * Walks a slash-separated path, reusing an existing child for each intermediate token or
		 * creating an empty one, then always adds a new leaf for the last token. Calling it twice
		 * with "Box/xmin" therefore leaves one Box with two xmin leaves. Returns the new leaf.
		 */
		private static DataKey addPathValue(DataKey parent, String dkPath,
				String dkValue) {
			DataKey current = parent;
			String[] tokens = Strings.split(dkPath, "/");
			for (int i = 0; i < tokens.length - 1; i++) {
				DataKey child = current.getChild(tokens[i]);
				if (child == null) {
					child = current.addChild(new DataKey(tokens[i], ""));
				}
				current = child;
			}
			DataKey dkEnd = new DataKey(tokens[tokens.length - 1], dkValue);
			dkEnd = current.addChild(dkEnd);
			return dkEnd;
		}

		/**
		 * Only the first node at the path is used. A missing path gives defaultValue, and the
		 * node's text is parsed by Numbers.getInteger with that same default.
		 */
		private static int getPathInteger(DataKey parent, String dkPath,
				int defaultValue) {
			DataKey[] children = parent.getChildrenWithPath(dkPath);
			if (children.length == 0) {
				return defaultValue;
			}
			return Numbers.getInteger(children[0].getValue(), defaultValue);
		}

		/**
		 * Reads the area screen rectangle. Returns null if the rectangle is not
		 * valid.
		 */
		private static Rectangle readRectangle(DataKey config,
				DataKey zoneConfig, boolean isPrint) {
			// Nodes
			String nodePath;
			// Area rectangle
			int xmin;
			int xmax;
			int ymin;
			int ymax;
			// Image scale
			int xscale;
			int yscale;
			// The scales multiply the stored values. With ImageScaleX 2, a zone stored as xmin 10
			// and xmax 5 reads as 20 and 10; the corners are then ordered, giving x 10 and width
			// 10. A missing node defaults to -1, which with a positive scale makes the method
			// return null, as does a zero width or height.
			xscale = getPathInteger(config, "ImageScaleX", 1);
			yscale = getPathInteger(config, "ImageScaleY", 1);
			// Top node
			nodePath = config.getChildValue("AreaTopNode", "ymin");
			ymin = yscale * getPathInteger(zoneConfig, nodePath, -1);
			if (ymin < 0)
				return null;
			// Bottom node
			nodePath = config.getChildValue("AreaBottomNode", "ymax");
			ymax = yscale * getPathInteger(zoneConfig, nodePath, -1);
			if (ymax < 0)
				return null;
			// Left node
			nodePath = config.getChildValue("AreaLeftNode", "xmin");
			xmin = xscale * getPathInteger(zoneConfig, nodePath, -1);
			if (xmin < 0)
				return null;
			// Right node
			nodePath = config.getChildValue("AreaRightNode", "xmax");
			xmax = xscale * getPathInteger(zoneConfig, nodePath, -1);
			if (xmax < 0)
				return null;
			// Zone
			int xlow = Math.min(xmin, xmax);
			int xhigh = Math.max(xmin, xmax);
			int ylow = Math.min(ymin, ymax);
			int yhigh = Math.max(ymin, ymax);
			if (xhigh == xlow)
				return null;
			if (yhigh == ylow)
				return null;
			if (isPrint)
				Message.print(TAG, "Zone (" + xlow + "," + ylow + "," + xhigh
						+ "," + yhigh + ")");
			return new Rectangle(xlow, ylow, xhigh - xlow, yhigh - ylow);
		}

		/**
		 * Zone rows are looked up by AreaNodePath under the blur file's root. Rows whose rectangle
		 * is incomplete or empty are dropped without an error, and each kept rectangle is logged.
		 */
		private ArrayList<BlurZone> readZones(DataKey blurConfig) {
			String nodePath = "";
			nodePath = config.getChildValue("AreaNodePath", "FadeBox");
			DataKey[] dkPictureAreas = blurConfig
					.getChildrenWithPath(nodePath);
			ArrayList<BlurZone> zones = new ArrayList<BlurZone>();
			for (DataKey dkPictureArea : dkPictureAreas) {
				Rectangle rectangle = readRectangle(config, dkPictureArea, true);
				BlurZone zone = null;
				if (rectangle != null) {
					zone = new BlurZone(rectangle);
				}
				if (zone != null)
					zones.add(zone);
			}
			return zones;
		}

		public final String getBlurFileName(String fileName) {
			return getBlurFileName(config, fileName);
		}

		/**
		 * Builds the blur file path from the photo path. With ReplaceExtension false, "a.jpg"
		 * becomes "a.jpg.blur.xml"; otherwise the extension is first removed by
		 * Files.trimExtension. Any value other than "true" (ignoring case) counts as false.
		 */
		public static String getBlurFileName(DataKey config, String fileName) {
			String fileExtension = config.getChildValue("FileExtension",
					".blur.xml");
			String blurFileName = fileName;
			boolean isReplace = config.getChildValue("ReplaceExtension", "true")
					.equalsIgnoreCase("true");
			if (isReplace) {
				blurFileName = Files.trimExtension(blurFileName);
			}
			return blurFileName += fileExtension;
		}

		/**
		 * Gets the blurring zones.
		 * 
		 * @param fileName Path of the picture to blur.
		 */
		public final ArrayList<BlurZone> getZones(String fileName)
				throws Exception {
			// A missing blur file means no zones rather than an error, and each call rereads the
			// file from disk.
			String blurFileName = getBlurFileName(fileName);
			File blurFile = new File(blurFileName);
			if (!blurFile.exists())
				return new ArrayList<BlurZone>();
			Message.print(TAG, "Reading blur file '" + blurFileName + "'");
			DataKey blurKey = DataKeyStore.readFile2(blurFileName);
			ArrayList<BlurZone> blurZones = readZones(blurKey);
			Message.print(TAG, "Found " + blurZones.size() + " blur zones");
			return blurZones;
		}

		/**
		 * Stores the rectangle as four corner values under a new node at nodePath. Max is written
		 * as origin plus size, so readRectangle's max minus min gives back the same width and
		 * height. The node names come from the same config keys that readRectangle uses.
		 */
		private static void writeZone(DataKey blur, String nodePath,
				DataKey config, BlurZone zone) {

			DataKey nodeArea;

			// Area rectangle
			int xmin;
			int xmax;
			int ymin;
			int ymax;

			// Compute area rectangle
			nodeArea = addPathValue(blur, nodePath, "");
			Rectangle rect = zone.getRectangle();
			xmin = rect.x;
			ymin = rect.y;
			xmax = rect.x + rect.width;
			ymax = rect.y + rect.height;

			// Write node areas
			addPathValue(nodeArea, config.getChildValue("AreaLeftNode", "xmin"),
					"" + xmin);
			addPathValue(nodeArea, config.getChildValue("AreaTopNode", "ymin"),
					"" + ymin);
			addPathValue(nodeArea,
					config.getChildValue("AreaRightNode", "xmax"), "" + xmax);
			addPathValue(nodeArea, config.getChildValue("AreaBottomNode",
					"ymax"), "" + ymax);

		}

		/**
		 * Writes a list of Rectangle to a blurring file.
		 * 
		 * @param fileName Path of the picture to blur.
		 * @param zones List of zones (Rectangle) in original image coordinates.
		 */
		public final void saveZones(String fileName, ArrayList<BlurZone> zones)
				throws Exception {

			// Nothing from an existing blur file is carried over; the written tree holds only the
			// given zones.
			String nodePath;
			nodePath = config.getChildValue("AreaNodePath", "FadeBox");

			// Create blur hierarchy
			DataKey blur = new DataKey("Blur", "");

			for (BlurZone zone : zones) {
				writeZone(blur, nodePath, config, zone);
			}

			// Write blur
			String blurFileName = getBlurFileName(fileName);
			DataKeyStore.writeFile(blurFileName, "Blur file",
					new DataKey[] { blur });
		}

		/**
		 * Rewrites the photo's blur file with the given zones merged into what it already holds,
		 * and returns the key, name, coordinate and count of new zones. Existing rows with other
		 * names are always kept. Rows named nodePath are kept only when replace is true, and then
		 * only if their rectangle is invalid or matches no given zone; a matching row is dropped
		 * because the given zone is written again. Example with replace true: the file has A and
		 * B, the zones are B and C, the result holds A, B and C, and the count is 1.
		 */
		public final AnnotatedDataSetObject saveZones2(String orbitKey,
				String orbitName, String fileName, CRSCoordinate crs,
				ArrayList<BlurZone> zones, boolean replace) throws Exception {
			String nodePath;
			nodePath = config.getChildValue("AreaNodePath", "FadeBox");
			// Create blur hierarchy
			DataKey blur = new DataKey("Blur", "");
			// Check if the file contain already zone
			String blurFileName = getBlurFileName(fileName);
			File blurFile = new File(blurFileName);
			ArrayList<String> alreadyExistZones = new ArrayList<String>();
			if (blurFile.exists()) {
				DataKey currentBlur = DataKeyStore.readFile2(blurFileName);
				for (DataKey row : currentBlur.listChildren()) {
					// Zone rows are recognised here by a direct-child name equal to nodePath.
					if (nodePath.equals(row.getName())) {
						if (replace) {
							Rectangle rect = readRectangle(config, row, false);
							if (rect != null) {
								boolean att = false;
								for (int i = 0; i < zones.size(); i++) {
									BlurZone zone = zones.get(i);
									// Zones are matched through their rectangle strings, so
									// equality is whatever BlurZone.getRectangleString encodes.
									String rects = zone.getRectangleString();
									String rectangleString = BlurZone
											.getRectangleString(rect);
									if (rects.equals(rectangleString)) {
										alreadyExistZones.add(zone
												.getRectangleString());
										att = true;
										break;
									}
								}
								if (!att)
									blur.addChild(row);
							} else
								blur.addChild(row);
						}
					} else {
						blur.addChild(row);
					}
				}
			}
			// Set the new blur
			int numberZoneAdded = 0;
			// Every given zone is written, but only those not matched to an existing row are
			// counted. With replace false nothing is matched, so the count equals zones.size().
			for (BlurZone zone : zones) {
				if (!alreadyExistZones.contains(zone.getRectangleString()))
					numberZoneAdded++;
				writeZone(blur, nodePath, config, zone);
			}
			DataKeyStore.writeFile(blurFileName, "Blur file",
					new DataKey[] { blur });
			return new AnnotatedDataSetObject(orbitKey, orbitName, crs,
					numberZoneAdded);
		}

		/**
		 * Same merge and count as the overload above, returning only the count.
		 */
		public final int saveZones2(String fileName, ArrayList<BlurZone> zones,
				boolean replace) throws Exception {
			String nodePath;
			nodePath = config.getChildValue("AreaNodePath", "FadeBox");
			// Create blur hierarchy
			DataKey blur = new DataKey("Blur", "");
			int numberZoneAdded = 0;

			// Check if the file contain already zone
			String blurFileName = getBlurFileName(fileName);
			File blurFile = new File(blurFileName);
			ArrayList<String> alreadyExistZones = new ArrayList<String>();
			if (blurFile.exists()) {
				DataKey currentBlur = DataKeyStore.readFile2(blurFileName);
				for (DataKey row : currentBlur.listChildren()) {
					if (nodePath.equals(row.getName())) {
						if (replace) {
							Rectangle rect = readRectangle(config, row, false);
							if (rect != null) {
								boolean att = false;
								for (int i = 0; i < zones.size(); i++) {
									BlurZone zone = zones.get(i);
									String rects = zone.getRectangleString();
									String rectangleString = BlurZone
											.getRectangleString(rect);
									if (rects.equals(rectangleString)) {
										alreadyExistZones.add(zone
												.getRectangleString());
										att = true;
										break;
									}
								}
								if (!att)
									blur.addChild(row);
							} else
								blur.addChild(row);
						}
					} else {
						blur.addChild(row);
					}
				}
			}
			// Set the new blur

			for (BlurZone zone : zones) {
				if (!alreadyExistZones.contains(zone.getRectangleString()))
					numberZoneAdded++;
				writeZone(blur, nodePath, config, zone);
			}
			DataKeyStore.writeFile(blurFileName, "Blur file",
					new DataKey[] { blur });

			return numberZoneAdded;
		}

		/**
		 * Blurs an image.
		 */
		public final void blur(String fileName, BlurredImage image)
				throws Exception {

			// Zones are applied in file order; with no blur file nothing happens.
			ArrayList<BlurZone> zones = getZones(fileName);
			for (BlurZone zone : zones) {
				Message.print(TAG, "Apply blur zone");
				zone.blur(image);
			}
			return;
		}

	}

	/**
	 * enabled records only whether blur.ini existed, and checkBlurFiles may overwrite it later.
	 * validConfiguration is set only after every type has loaded.
	 */
	private boolean enabled;
	private boolean validConfiguration;
	private DataKey config;
	/**
	 * Stays null when blur.ini is absent or loading failed before the array was allocated.
	 */
	private BlurType[] blurTypes;
	private int blurFactor;

	 
	/**
	 * Looks for blur.ini in the folder of fileName, so all photos in one folder share one
	 * configuration. Loading errors are logged rather than thrown and leave validConfiguration
	 * false.
	 */
	public BlurManager(String fileName, int blurFactor) throws Exception {
		setParameters(blurFactor);
		String fileBlurConfigurationName = "blur.ini";
		Message.print(TAG, "Checking blur configuration for image '" + fileName
				+ "'");
		File fileDir = new File(fileName).getParentFile();
		File fileBlurConfiguration = new File(fileDir, fileBlurConfigurationName);
		this.enabled = fileBlurConfiguration.exists();
		// Loads blur configuration
		if (enabled) {
			try {
				Message.print(TAG, "Loading blur configuration '"
						+ fileBlurConfiguration + "'");
				config = DataKeyStore.readFile2(fileBlurConfiguration
						.getPath());
				// Loads blur types
				DataKey[] blurTypeDk = config.getChildren("BlurType");
				this.blurTypes = new BlurType[blurTypeDk.length];
				for (int i = 0; i < blurTypes.length; i++) {
					blurTypes[i] = new BlurType(blurTypeDk[i], true);
				}
				validConfiguration = true;
			} catch (Exception ex) {
				Message.printError(TAG, ex,
						"Error while loading blurring configuration.");
			}
		}
	}

	/**
	 * Makes sure that each blur type in the photo folder's blur.ini has a blur file for this
	 * photo, creating an empty one through saveZones2 when it is missing. It reads blur.ini afresh
	 * and leaves config and blurTypes untouched, but it overwrites enabled. Errors are logged, not
	 * thrown.
	 */
	public final void checkBlurFiles(String orbitKey, String orbitName,
			String filePhoto, CRSCoordinate crs) throws Exception {
		String fileBlurConfigurationName = "blur.ini";
		Message.print(TAG, "Checking blur-files for image '" + filePhoto + "'");
		File fileImage = new File(filePhoto);
		String fileBlurConfiguration = fileImage.getParentFile() + "/"
				+ fileBlurConfigurationName;
		this.enabled = FileSystem.exists(fileBlurConfiguration);
		// Loads blur configuration
		if (enabled) {
			try {
				Message.print(TAG, "Loading blur configuration '"
						+ fileBlurConfiguration + "'");
				DataKey config = DataKeyStore
						.readFile2(fileBlurConfiguration);
				if (config == null)
					return;
				DataKey[] blurTypeDk = config.getChildren("BlurType");
				for (int i = 0; i < blurTypeDk.length; i++) {
					DataKey blurTypeConfiguration = blurTypeDk[i];
					BlurType blurType = new BlurType(blurTypeConfiguration,
							true);
					String fileName = BlurType.getBlurFileName(
							blurTypeConfiguration, filePhoto);
					File blurFile = new File(fileName);
					if (!blurFile.exists()) {
						Message.print(TAG, "Creating empty blur-file '"
								+ fileName + "'");
						// With an empty zone list and no existing file, this writes a Blur root
						// with no zone rows.
						blurType.saveZones2(orbitKey, orbitName, filePhoto,
								crs, new ArrayList<BlurZone>(), false);
					}
				}
			} catch (Exception ex) {
				Message.printError(TAG, ex,
						"Error while checking blur-files.");
			}
		}
	}

	public final void setParameters(int blurFactor) {
		this.blurFactor = blurFactor;
	}

	/**
	 * Gets the settings of the first blur file (ini file).
	 * 
	 * @param fileName Path of the picture file (single or left).
	 * @return Returns the settings of the first blur file or null if there is
	 *         no ini file.
	 */
	public static BlurType getFirstBlurType(String fileName) throws Exception {
		String fileBlurConfigurationName = "blur.ini";
		File dataPath = new File(fileName).getParentFile();
		File fileBlurConfiguration = new File(dataPath,
				fileBlurConfigurationName);
		if (fileBlurConfiguration.exists()) {
			DataKey config = DataKeyStore.readFile2(fileBlurConfiguration
					.getPath());
			if (config == null)
				return null;
			DataKey[] blurTypeDk = config.getChildren("BlurType");
			if (blurTypeDk.length == 0)
				return null;
			BlurType blurType = new BlurType(blurTypeDk[0], false); 
			return blurType;
		}
		return null;
	}
	
	/**
	 * Loads blur types (ini file).
	 * @param fileName Path of the picture file (single or left) .
	 * @return Returns the settings of the blur file or null if there is not any ini file.
	 */
	public static BlurType[] getBlurTypes(String fileName) throws Exception {
		String fileBlurConfigurationName = "blur.ini";
		File dataPath = new File(fileName).getParentFile();
		File fileBlurConfiguration = new File(dataPath,
				fileBlurConfigurationName);
		if (fileBlurConfiguration.exists()) {
			DataKey config = DataKeyStore.readFile2(fileBlurConfiguration
					.getPath());
			if (config == null)
				return null;
			// An ini with no BlurType entries gives an empty array, whereas a missing ini gives
			// null.
			DataKey[] blurTypeDk = config.getChildren("BlurType");
			BlurType blurTypes[] = new BlurType[blurTypeDk.length];
			for (int i = 0; i < blurTypes.length; i++) {
				blurTypes[i] = new BlurType(blurTypeDk[i], false);
			}
			return blurTypes;
		}
		return null;
	}

	/**
	 * Gets the printed blur configuration of a data folder.
	 * @param dataPath Folder containing the blur configuration.
	 * @return The printed configuration, or null if there is none.
	 */
	public static String getBlurPrint(File dataPath) throws Exception {

		String fileBlurConfigurationName = "blur.ini";
		File fileBlurConfiguration = new File(dataPath,
				fileBlurConfigurationName);
		if (fileBlurConfiguration.exists()) {
			DataKey config = DataKeyStore.readFile2(fileBlurConfiguration
					.getPath());
			if (config == null)
				return null;
			return config.getPrint();
		}
		return null;
	}

	/**
	 * Returns the blur.ini inside dataPath, first copying it from serverPath (after
	 * Settings.replaceMetaMappings) when the folder lacks one. Returns null when dataPath is null
	 * or missing, or when neither file exists. If the copy throws, the error is logged and the
	 * local path is still returned.
	 */
	public static File hasConfigurationBlur(String serverPath, File dataPath) {
		File chosenFileBlurConfiguration = null;
		try {
			if (dataPath != null) {
				if (dataPath.exists()) {
					String blur = "blur.ini";
					chosenFileBlurConfiguration = new File(dataPath, blur);
					if (!chosenFileBlurConfiguration.exists()) {
						String pathServer = serverPath + "/" + blur;
						File fileBlurConfiguration = new File(
								Settings.replaceMetaMappings(pathServer));
						if (fileBlurConfiguration.exists()) {
							Message.print(TAG, "Copy blur configuration '"
									+ fileBlurConfiguration.getPath() + "' to '"
									+ chosenFileBlurConfiguration.getPath() + "'");
							Files.copyFile(fileBlurConfiguration,
									chosenFileBlurConfiguration, null);
						} else {
							Message.print(TAG, "There is no blur configuration '"
									+ fileBlurConfiguration.getPath());
							return null;
						}
					} 
				}
			}
		} catch (Exception ex) {
			Message.printError(TAG, ex, "Error while check blur configuration");
		}
		return chosenFileBlurConfiguration;
	}

	/**
	 * True as soon as any folder holds blur.ini; an empty array gives false.
	 */
	public static boolean hasConfigurationBlur(File[] files) {
		for (int i = 0; i < files.length; i++) {
			File dataPath = files[i];
			if (Files.isFileExists(dataPath, "blur.ini")) {
				return true;
			}
		}
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final boolean hasValidConfiguration() {
		return validConfiguration;
	}

	/**
	 * Checks only the first blur type: its blur file must exist, and getZones is called only to
	 * see whether it throws.
	 */
	public final boolean hasValidConfigurationFor(String fileName) {
		if (this.blurTypes == null)
			return false;
		if (this.blurTypes.length == 0)
			return false;
		BlurType type = blurTypes[0];
		String filBlur = type.getBlurFileName(fileName);
		File filblur = new File(filBlur);
		if (!filblur.exists())
			return false;
		try {
			type.getZones(fileName);
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Blurs an image by finding areas in blurring configuration files.
	 * @param fileName Path of the picture (single or left).
	 * @param image Image to blur.
	 * @return Returns the blurred picture.
	 */
	public final PhotoImage blur(String fileName, PhotoImage image)
			throws Exception {
		// Disabled or type-less managers hand back the same image object unchanged.
		if (!this.enabled) {
			return image;
		}

		if (this.blurTypes == null || this.blurTypes.length == 0)
			return image;

		// File-backed images are loaded into memory first, because the cast below needs a
		// PhotoImageBuffer and blurring works on exactly one pixel buffer.
		if (image instanceof PhotoImageFile) {
			image = ((PhotoImageFile) image).toBuffered();
		}

		PhotoImageBuffer bufferedImage = (PhotoImageBuffer) image;

		if (bufferedImage.getPixelBuffers().length != 1) {
			throw new RuntimeException("BlurManager : Cannot blur image '"
					+ fileName + "' with "
					+ bufferedImage.getPixelBuffers().length + " buffers");
		}

		IntBufferImage imageBuffer = new IntBufferImage(202,
				bufferedImage.getPixelBuffer(0), image.getWidth(),
				image.getHeight());

		BlurredImage blurredImage = null;
		boolean isPanorama = image.getCamera() instanceof PanoramaCamera;
		blurredImage = new BlurredImage(imageBuffer, isPanorama);

		// Every type applies its zones to the same BlurredImage, in blur.ini order.
		for (BlurType blurType : blurTypes) {
			blurType.blur(fileName, blurredImage);
		}

		IntBufferImage blurredBuffer = blurredImage.getBlurred();
		PhotoImageBuffer blurredPhotoImage = new PhotoImageBuffer(
				new int[][] { blurredBuffer.getIntBuffer() },
				image.getProjection());

		// The new buffer gets the source's parameters; when the input was file-backed, image here
		// is already its buffered copy.
		blurredPhotoImage.copyImageParameters(image);
		return blurredPhotoImage;
	}

	/**
	 * Blurs an image.
	 * @param fileName Path of the picture to blur.
	 * @param imageBuffer Image buffer to blur.
	 * @return Returns the blurred pixels.
	 */
	public final IntBufferImage blur(String fileName, Integer overlap,
			IntBufferImage imageBuffer, boolean isPanorama, Float bufferDepth,
			Rectangle aprojectionCutArea) throws Exception {
		if (!this.enabled) {
			return imageBuffer;
		}

		if (this.blurTypes == null || this.blurTypes.length == 0)
			return imageBuffer;

		// Same flow as the PhotoImage overload but on a raw buffer; overlap, bufferDepth and the
		// cut area are passed to BlurredImage unchanged.
		BlurredImage blurredImage = null;
		blurredImage = new BlurredImage(overlap, imageBuffer, isPanorama,
				bufferDepth, aprojectionCutArea);

		for (BlurType blurType : blurTypes) {
			blurType.blur(fileName, blurredImage);
		}

		IntBufferImage blurredBuffer = blurredImage.getBlurred();
		return blurredBuffer;
	}

	/**
	 * Finds blurring zones contained inside the image from the blurring configuration files.
	 * @param fileName Path of the picture (single or left).
	 * @return List of zones (Rectangle) in original image coordinates.
	 */
	public final ArrayList<BlurZone> getZones(String fileName) throws Exception {
		// Concatenates the zones of every type in order, keeping duplicates across types. With no
		// loaded types or no blur files the list is empty.
		ArrayList<BlurZone> zones = new ArrayList<BlurZone>();
		if (blurTypes == null)
			return zones;

		for (BlurType blurType : blurTypes) {
			ArrayList<BlurZone> blurs = blurType.getZones(fileName);
			if (blurs != null) {
				zones.addAll(blurs);
			}
		}

		return zones;
	}

	/**
	 * @return Returns true if there is a blur file for each blur type of
	 *         blur.ini.
	 */
	public final boolean hasAllBlurFiles(String fileName) throws Exception {
		// A disabled or unloaded configuration counts as complete. With two types and only one
		// blur file present, count is 1 and the result is false; an empty type array gives true.
		if (!this.enabled || this.blurTypes == null) {
			return true;
		}
		int count = 0;
		for (BlurType blurType : blurTypes) {
			String blurFileName = blurType.getBlurFileName(fileName);
			File blurFile = new File(blurFileName);
			if (blurFile.exists()) {
				count++;
			}
		}
		if (count == blurTypes.length)
			return true;
		else
			return false;
	}

}
