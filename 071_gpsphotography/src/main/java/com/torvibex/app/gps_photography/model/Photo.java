/*
 * Reads an image file's EXIF data once, in the constructor, into fields that the getters return
 * unchanged. The image info starts null and is only what setImageInfo last stored. Location,
 * altitude sign, direction and capture time each have their own fallback when a tag is missing.
 */
package com.torvibex.app.gps_photography.model;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.GeoLocation;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.torvibex.app.gps_photography.photolist.I_PhotoListItem;
import com.torvibex.app.gps_photography.thumb.ImageInfo;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.Date;

/**
 * A GPS photo: an image file with the location (WGS 84 longitude and latitude in degrees, altitude
 * in meters), viewing direction (degrees from north) and time of capture read from its EXIF data.
 */
public class Photo implements I_PhotoListItem {

	private File file;

	private ImageInfo imageInfo;

	private double longitude;
	private double latitude;
	private double altitude;

	private boolean directionKnown = false;
	private double direction;

	private Date created;

	private String description;

	/**
	 * Read the photo's metadata; a file without it gets location (0,0,0), no direction, and its
	 * modification time as time of capture.
	 */
	public Photo(File file) {
		this.file = file;
		// A read error is logged rather than thrown, so a photo is still built for the file, and
		// fields not yet reached keep their defaults.
		try {
			readMetadata(ImageMetadataReader.readMetadata(file));
		} catch (Exception e) {
			Message.printError("Photo", e, "Cannot read the metadata of '" + file + "'");
		}
		// The modification time is the last fallback; for a file that does not exist it is 0, the
		// epoch.
		if (this.created == null)
			this.created = new Date(file.lastModified());
	}

	private void readMetadata(Metadata metadata) {
		GpsDirectory gps = metadata.getFirstDirectoryOfType(GpsDirectory.class);
		if (gps != null) {
			GeoLocation location = gps.getGeoLocation();
			// Without a usable GPS position, longitude and latitude stay 0.
			if (location != null) {
				this.longitude = location.getLongitude();
				this.latitude = location.getLatitude();
			}
			if (gps.containsTag(GpsDirectory.TAG_ALTITUDE)) {
				// The altitude is stored as read and negated only when the reference is 1, so 12.5
				// with reference 1 becomes -12.5.
				this.altitude = gps.getDoubleObject(GpsDirectory.TAG_ALTITUDE);
				// reference 1: below sea level
				Integer reference = gps.getInteger(GpsDirectory.TAG_ALTITUDE_REF);
				if (reference != null && reference.intValue() == 1)
					this.altitude = -this.altitude;
			}
			// the direction of the image, else the direction of movement
			int tag = gps.containsTag(GpsDirectory.TAG_IMG_DIRECTION) ? GpsDirectory.TAG_IMG_DIRECTION : GpsDirectory.TAG_TRACK;
			// If neither the image direction tag nor the track tag is present, hasDirection stays
			// false and getDirection returns 0.
			if (gps.containsTag(tag)) {
				this.direction = gps.getDoubleObject(tag);
				this.directionKnown = true;
			}
		}
		ExifSubIFDDirectory exif = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class);
		// The original capture date comes first; the IFD0 date and time is read only when it is
		// missing, and the file time only after both.
		if (exif != null)
			this.created = exif.getDateOriginal();
		ExifIFD0Directory exif0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
		if (this.created == null && exif0 != null)
			this.created = exif0.getDate(ExifIFD0Directory.TAG_DATETIME);
		if (exif0 != null)
			this.description = exif0.getString(ExifIFD0Directory.TAG_IMAGE_DESCRIPTION);
	}

	@Override
	public File getFile() {
		return this.file;
	}

	@Override
	public String getName() {
		return this.file.getName();
	}

	@Override
	public ImageInfo getImageInfo() {
		return this.imageInfo;
	}

	@Override
	public void setImageInfo(ImageInfo imageInfo) {
		this.imageInfo = imageInfo;
	}

	/** The location as longitude, latitude and altitude */
	public Coordinate getLocation() {
		// Longitude is x, latitude y and altitude z; a new coordinate is built on each call.
		return new Coord3dDouble(this.longitude, this.latitude, this.altitude);
	}

	public Coordinate getLocation(CoordinateModel model) {
		// Same axis order, in the coordinate model the caller chooses.
		return model.createXYZ(this.longitude, this.latitude, this.altitude);
	}

	public boolean hasDirection() {
		return this.directionKnown;
	}

	/** The viewing direction in degrees clockwise from north; 0 if not known */
	public double getDirection() {
		return this.direction;
	}

	/** The description (tag) given to the photo, or null */
	public String getDescription() {
		return this.description;
	}

	/** Time of capture */
	public Date getCreatedDate() {
		return this.created;
	}

}
