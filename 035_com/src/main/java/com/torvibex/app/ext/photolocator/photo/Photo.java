/*
 * Keeps one photo's file with its location, altitude, direction, speed, memo values and creation
 * date. In mode 1 the constructor reads memo values from the jpeg APP5 segment. Calling
 * setImageInfo with metadata then runs readMetadata, which fills each value only where it is not
 * yet known. Values set earlier through setters therefore take precedence over the EXIF data.
 * reloadImageInfoFromMetadata clears the GPS flags to force a fresh read.
 */
package com.torvibex.app.ext.photolocator.photo;

import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.torvibex.app.ext.photolocator.memo.TextMemo;
import com.torvibex.app.gps_photography.photolist.I_PhotoListItem;
import com.torvibex.app.gps_photography.thumb.ImageInfo;
import com.torvibex.app.ext.photolocator.util.RMETAParser;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Java-bean for keeping photo properties (values are not mandatory)...
 */
public class Photo implements I_PhotoListItem, Comparable<Photo> {

	private File file;

	private ImageInfo imageInfo;

	/**
	 * readMetadata skips any field whose flag is already true; the flags are cleared only by
	 * reloadImageInfoFromMetadata.
	 */
	private boolean locationKnown = false;
	private boolean altitudeKnown = false;
	private boolean directionKnown = false;
	private boolean speedKnown = false;

	private double longitude;
	private double latitude;
	private double altitude;
	private double direction;
	/**
	 * Always stored in km/h, whatever unit the EXIF speed reference gives.
	 */
	private double speed;// km/h

	/**
	 * Filled by the first source that yields values, either the APP5 segment or the EXIF user
	 * comment; later reads leave it unchanged.
	 */
	private String[] memoValues;
	private boolean hasObjectId;
	private long objectId;
	private String directionReference;
	private String directionType;
	private Date created;

	private String imageLocation;

	/**
	 * Mode 1 reads the APP5 segment on creation and logs the metadata; mode 2
	 * shows the parent path part as display name.
	 */
	private int mode;

	private boolean valid;

	/**
	 * Build a new photo in mode 1.
	 * 
	 * @param file
	 */
	public Photo(File file) {
		this.file = file;
		this.mode = 1;
		this.valid = true;
		loadRmeta();
	}

	/**
	 * Modes other than 1 skip the APP5 read here, and readMetadata does not log them.
	 */
	public Photo(File file, int mode, boolean valid) {
		this.file = file;
		this.mode = mode;
		this.valid = valid;
		if (this.mode == 1) {
			loadRmeta();
		}
	}

	/**
	 * Any parsing error is logged and swallowed, so the photo is still built with memoValues left
	 * null.
	 */
	private final void loadRmeta() {
		try {
			readRmeta();
		} catch (Exception e) {
			Message.printError("Photo", e, "Error reading jpeg APP5 segment.");
		}
	}

	/**
	 * This photo can (or not) be added to the list of displayed photos.
	 * 
	 * @return
	 */
	public boolean isValid() {
		return valid;
	}

	public boolean hasLocation() {
		return locationKnown;
	}

	public boolean hasAltitude() {
		return altitudeKnown;
	}

	public boolean hasDirection() {
		return directionKnown;
	}

	public boolean hasSpeed() {
		return speedKnown;
	}

	public String getDisplayName() {
		if (mode == 2) {
			try {
				// In mode 2 the name is the middle part of the three-part split of the canonical
				// path. If the split does not give three parts, the file name is used instead. An
				// IOException makes the method return null.
				String[] path = Files.split3(file.getCanonicalPath());
				if (path == null || path.length != 3) {
					return file.getName();
				}
				return path[1];
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		} else {
			return file.getName();
		}
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public ImageInfo getImageInfo() {
		return imageInfo;
	}

	public String getName() {
		return file.getName();
	}

	public Image getTopLeftIcon() {
		return null;
	}

	/**
	 * gets the longitude value in degrees
	 * 
	 * @return
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * gets the latitude value in degrees
	 * 
	 * @return
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * Never null; when no direction is known it holds 0 or a stale value, so check hasDirection
	 * first.
	 */
	public Double getDirection() {
		return direction;
	}

	/**
	 * SETS the current orbit direction value.
	 * 
	 * @param newDirection
	 */
	public void setDirection(double newDirection) {
		this.directionKnown = true;
		this.direction = newDirection;
	}

	public Coordinate getLocation() {
		// x is longitude and y latitude; the coordinate holds zeros for unknown values.
		return new Coord3dDouble(longitude, latitude, altitude);
	}

	public Coordinate getLocation(CoordinateModel model) {
		return model.createXYZ(longitude, latitude, altitude);
	}

	public void setLocation(Coordinate c) {
		this.longitude = c.getX();
		this.latitude = c.getY();
		// A value of exactly 0 counts as unknown, so (0, 51.2) leaves locationKnown false.
		// Altitude is not changed here.
		this.locationKnown = (latitude != 0 && longitude != 0);
	}

	public void setMemoValues(String[] values) {
		memoValues = values;
	}

	public String[] getMemoValues() {
		return memoValues;
	}

	public Date getCreated() {
		return created;
	}

	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
		// imageInfo is dereferenced, so a null argument throws here.
		if (this.imageInfo.hasMetadata()) {
			readMetadata();
		}
	}

	public int compareTo(Photo o) {
		return getName().compareTo(o.getName());
	}

	/**
	 * In modes other than 2, red marks a photo that has no object id yet.
	 */
	public Color getLabelColor() {
		if (mode == 2) {
			return OrbitColor.BLACK;
		} else if (hasObjectId()) {
			return OrbitColor.BLACK;
		} else {
			return Color.RED;
		}
	}

	/**
	 * Tells whether an object id is set.
	 * 
	 * @return
	 */
	public boolean hasObjectId() {
		return hasObjectId;
	}

	public void setObjectId(long id) {
		this.hasObjectId = true;
		this.objectId = id;
	}

	public long getObjectId() {
		return objectId;
	}

	/**
	 * sets whether an object id is set.
	 * 
	 * @param hasObjectId
	 */
	public void setHasObjectId(boolean hasObjectId) {
		this.hasObjectId = hasObjectId;
	}

	/**
	 * sets whether a direction is known.
	 * 
	 * @param hasDirection
	 */
	public void setHasDirection(boolean hasDirection) {
		this.directionKnown = hasDirection;
	}

	/**
	 * Only the four GPS flags are cleared. memoValues stays set, so readMemoValues returns early
	 * on reload.
	 */
	public void reloadImageInfoFromMetadata() {
		locationKnown = false;
		altitudeKnown = false;
		directionKnown = false;
		speedKnown = false;
		readMetadata();
	}

	/**
	 * Reads the memo values from the jpeg APP5 segment, unless they are
	 * already set.
	 * 
	 * @throws Exception
	 */
	private void readRmeta() throws Exception {
		// Memo values already set are never overwritten.
		if (memoValues != null) {
			return;
		}
		RMETAParser p = new RMETAParser();
		Map<String, Object> m = p.parse(file);
		List<String> temp = new ArrayList<String>();
		// Only String values of the parsed map are kept, in the map's key iteration order.
		for (String s : m.keySet()) {
			Object o = m.get(s);
			if (o instanceof String) {
				temp.add((String) o);
			}

		}
		// An empty result leaves memoValues null, so the EXIF user comment can still supply them
		// later.
		if (temp.size() == 0) {
			return;
		}
		this.memoValues = temp.toArray(new String[0]);
	}

	/**
	 * memo values are stored in one field, separated by '\0' char (0 in ascii
	 * table)
	 * 
	 * @param directory
	 * @throws Exception
	 */
	private void readMemoValues(ExifSubIFDDirectory directory) throws Exception {
		if (memoValues != null) {
			return;
		}
		if (directory.containsTag(ExifSubIFDDirectory.TAG_USER_COMMENT)) {
			// TextMemo.getValues gives null unless the comment starts with GCM_TAG and has text
			// after it, so memoValues may stay null.
			memoValues = TextMemo.getValues(directory.getDescription(ExifSubIFDDirectory.TAG_USER_COMMENT));
		}
	}

	/**
	 * Reads the date from ExifIFD0Directory.TAG_DATETIME, or else from
	 * ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL (also when the first tag
	 * exists but carries a null value).
	 * 
	 * @param metadata
	 * @return
	 */
	private static Date readDate(Metadata metadata) {
		ExifIFD0Directory dir0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		Date t = null;
		if (dir0 != null) {
			if (dir0.containsTag(ExifIFD0Directory.TAG_DATETIME)) {
				t = dir0.getDate(ExifIFD0Directory.TAG_DATETIME);
				if (t != null) {
					return t;
				}
			}
		}
		ExifSubIFDDirectory dirIFD = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		if (dirIFD != null) {
			if (dirIFD.containsTag(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL)) {
				t = dirIFD.getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
				if (t != null) {
					return t;
				}
			}
		}
		// t is null here whenever neither tag produced a date.
		return t;
	}

	/**
	 * reads metadata...
	 */
	private void readMetadata() {
		try {
			Metadata m = imageInfo.getMetadata();
			Directory d = m.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
			if (d != null) {
				readMemoValues((ExifSubIFDDirectory) d);
			}
			created = readDate(m);
			// Without a date in the metadata, the current time is used, so created is never null
			// afterwards.
			if (created == null) {
				Message.printError("Photo", "No 'datetime' available");
				created = new Date();
			}
			GpsDirectory gps = m.getFirstDirectoryOfType(GpsDirectory.class);
			// Without a GPS directory, location, altitude, direction and speed keep their earlier
			// values, and the debug output is skipped too.
			if (gps == null) {
				return;
			}
			if (!locationKnown && gps.containsTag(GpsDirectory.TAG_LONGITUDE)
					&& gps.containsTag(GpsDirectory.TAG_LATITUDE)) {
				Rational[] d1 = gps.getRationalArray(GpsDirectory.TAG_LATITUDE);
				String lowN = gps.getString(GpsDirectory.TAG_LATITUDE_REF);
				Rational[] d2 = gps.getRationalArray(GpsDirectory.TAG_LONGITUDE);
				String lowE = gps.getString(GpsDirectory.TAG_LONGITUDE_REF);
				// Degrees, minutes and seconds become decimal degrees, e.g. 48, 51, 30 gives 48 +
				// (51 + 30/60)/60 = 48.8583.
				longitude = d2[0].doubleValue() + (d2[1].doubleValue() + d2[2].doubleValue() / 60.0) / 60.0;
				latitude = d1[0].doubleValue() + (d1[1].doubleValue() + d1[2].doubleValue() / 60.0) / 60.0;
				// West longitudes and south latitudes are negative.
				if (lowE.equals("W")) {
					longitude = -longitude;
				}
				if (lowN.equals("S")) {
					latitude = -latitude;
				}
				// Goes through setLocation so the zero rule decides locationKnown.
				setLocation(new Coord2dDouble(longitude, latitude));
			}
			if (!altitudeKnown && gps.containsTag(GpsDirectory.TAG_ALTITUDE)) {
				altitude = gps.getRational(GpsDirectory.TAG_ALTITUDE).doubleValue();
				altitudeKnown = true;
				if (gps.containsTag(GpsDirectory.TAG_ALTITUDE_REF)) {
					int altitudeRef = gps.getInt(GpsDirectory.TAG_ALTITUDE_REF);
					// Reference 1 means the altitude is below sea level.
					if (altitudeRef == 1) {
						altitude = -altitude;
					}
				}
			}
			// The image direction tag is preferred over the track tag. The flag becomes true only
			// when the matching rational value exists.
			if (!directionKnown) {
				if (gps.containsTag(GpsDirectory.TAG_IMG_DIRECTION_REF)) {
					directionType = "compass";
					directionReference = gps.getString(GpsDirectory.TAG_IMG_DIRECTION_REF);
					Rational r = gps.getRational(GpsDirectory.TAG_IMG_DIRECTION);
					if (r != null) {
						// The stored direction is the value returned by
						// PhotoOrientation.exifToOrbit, not the raw EXIF degrees.
						direction = PhotoOrientation.exifToOrbit(r.doubleValue());
						directionKnown = true;
					}
				} else if (gps.containsTag(GpsDirectory.TAG_TRACK_REF)) {
					directionType = "track";
					directionReference = gps.getString(GpsDirectory.TAG_TRACK_REF);
					Rational r = gps.getRational(GpsDirectory.TAG_TRACK);
					if (r != null) {
						direction = PhotoOrientation.exifToOrbit(r.doubleValue());
						directionKnown = true;
					}
				}
			}
			if (!speedKnown && gps.containsTag(GpsDirectory.TAG_SPEED)) {
				Rational r = gps.getRational(GpsDirectory.TAG_SPEED);
				String unit = gps.getString(GpsDirectory.TAG_SPEED_REF);
				double value = r.doubleValue();
				// Speeds are converted to km/h, e.g. 10 mph gives 16.09344 km/h. Any other unit
				// leaves speedKnown false.
				if (unit.equals("K")) {
					// Kilometers per hour
					speed = value;
					speedKnown = true;
				} else if (unit.equals("M")) {
					// Miles per hour
					speed = value * 1.609344;
					speedKnown = true;
				} else if (unit.equals("N")) {
					// knots
					speed = value * 1.85199999;
					speedKnown = true;
				}
			}
			if (mode == 1) {
				// display only in mode 1
				Message.printDebug("Photo", "File: " + file.getPath());
				if (locationKnown) {
					Message.printDebug("Photo", "Location: (" + Numbers.doubleToString(longitude, 5) + ", "
							+ Numbers.doubleToString(latitude, 5) + ")");
				}
				if (altitudeKnown) {
					Message.printDebug("Photo", "Altitude: " + altitude);
				}
				if (directionKnown) {
					Message.printDebug("Photo", "Direction type is " + directionType);
					Message.printDebug("Photo", "Direction reference is " + directionReference);
					Message.printDebug("Photo", "Direction is " + direction + " (orbit angle)");
				}
				if (speedKnown) {
					Message.printDebug("Photo", "Speed: " + speed + " km/h");
				}
				if (memoValues != null) {
					Message.printDebug("Photo", "Memo values: " + Arrays.toString(memoValues));
				}
			}
		} catch (Exception e) {
			// Fields assigned before a failure keep their new values.
			Message.printError("Photo", e, "Error while loading jpeg metadata.");
		}
	}

	@Override
	public String toString() {
		return getName();
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public void setImageLocation(String imagePath) {
		this.imageLocation = imagePath;
	}

	public String getImageLocation() {
		return imageLocation;
	}

}
