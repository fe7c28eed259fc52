package com.torvibex.app.ext.panorama.util.orientation;

import com.drew.imaging.ImageMetadataReader;
import com.drew.lang.Rational;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.GpsDirectory;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.util.CheckJPEGSize;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MString;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.Dimension;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * <p>Create a TorviBex Photo Project from Exif information</p>
 *
 * <p>Project file name is "positions.ovf"</p>
 *
 * <p>Call: FromExifInfo [-dir "path"]</p>
 *
 */
public final class FromExifInfo {

    //Single method class
    private FromExifInfo() {
    }

    /**
     * Date converter from string to absolute GPS time
     */
    private static SimpleDateFormat dateFormat = null;

    /**
     * Read the Exif location and other information from the given photo file name
     * @param fileName Name of the photo file
     * @param crs Target CRS - no coordinate transformation here
     * @param dateTimeResult Resulting absolute GPS time as string (only set if the GPS date and time stamp exist)
     * @return Result point or null if no location info
     * @throws Exception if error
     */
    private static PhotoProjection readExifProjection(final String fileName,
        final String crs, final MString dateTimeResult) throws Exception {
        //
        final Metadata metadata;
        //
        if ((metadata = ImageMetadataReader.readMetadata(new File(fileName))) == null) {
            // Without metadata there is no projection. The caller skips the file and adds no
            // photo, and the scan goes on with the next file.
            Message.print("FromExifInfo", "No exif metadata in '" + fileName + "'");
            return null;
        }
        //
        // Walk all directories and tags (no output)
        for (final Directory directory : metadata.getDirectories()) {
            //
            for (final Object tagObject : directory.getTags()) {
                //
            }
            //
        }
        //
        // Get the directory
        final Directory directory;
        //
        if ((directory = metadata.getFirstDirectoryOfType(GpsDirectory.class)) == null) {
            // Position comes only from the GPS directory. Returning null here still lets the
            // caller count the file for progress.
            Message.print("FromExifInfo", "No gps metadata in '" + fileName + "'");
            return null;
        }
        //
        // Test the tag (2 = latitude)
        if (!directory.containsTag(GpsDirectory.TAG_LATITUDE)) {
            // Tags 2 and 4 must both exist before the conversion below, which reads elements 0, 1
            // and 2 of each as degrees, minutes and seconds.
            Message.print("FromExifInfo", "No lat lon metadata in '" + fileName + "'");
            return null;
        }
        //
        // 4 = longitude
        if (!directory.containsTag(GpsDirectory.TAG_LONGITUDE)) {
            // The message matches the latitude one, so the log does not show which of the two tags
            // is missing.
            Message.print("FromExifInfo", "No lat lon metadata in '" + fileName + "'");
            return null;
        }
        //
        // Get longitude value (4) and its reference (3)
        final Rational[] decompositionLongitude = directory.getRationalArray(GpsDirectory.TAG_LONGITUDE);
        //
        final String longitudeSide = directory.getString(GpsDirectory.TAG_LONGITUDE_REF);
        //
        // Get latitude value (2) and its reference (1)
        final Rational[] decompositionLatitude = directory.getRationalArray(GpsDirectory.TAG_LATITUDE);
        //
        final String latitudeSide = directory.getString(GpsDirectory.TAG_LATITUDE_REF);
        //
        //
        // Conversion
        // Set longitude and latitude from degrees, minutes and seconds
        // Signed value - e.g. +78.9876
        double longitude = decompositionLongitude[0].doubleValue()
            + (decompositionLongitude[1].doubleValue()
            + decompositionLongitude[2].doubleValue() / 60.0) / 60.0;
        //
        double latitude = decompositionLatitude[0].doubleValue()
        + (decompositionLatitude[1].doubleValue()
            + decompositionLatitude[2].doubleValue() / 60.0) / 60.0;
        //
        // Change signs
        if (longitudeSide.equals("W")) {
            // The value above is an unsigned magnitude, and the reference letter sets the sign.
            // Example: 78° 59' 15.36" W gives 78 + (59 + 15.36 / 60) / 60 = 78.9876, which becomes
            // -78.9876.
            longitude = -longitude;
        }
        //
        if (latitudeSide.equals("S")) {
            // Only "S" flips latitude. Any other reference, "N" included, leaves it positive.
            latitude = -latitude;
        }
        //
        // Reset undefined or zero
        if (longitude == 0 && latitude == 0) {
            // Exactly 0/0 is taken as an unset position, so a photo truly at that point is skipped
            // as well.
            Message.print("FromExifInfo", "Zero lat lon metadata in '" + fileName + "'");
            return null;
        }
        //
        // Altitude
        // In meters relative above or below sea level - by default 0
        double altitude = 0;
        //
        // Test if altitude (6) exists
        if (directory.containsTag(GpsDirectory.TAG_ALTITUDE)) {
            //
            Rational rational = directory.getRational(GpsDirectory.TAG_ALTITUDE);
            //
            altitude = rational.doubleValue();
            //
            final int aboveSeaLevel;
            //
            // Test reference (5) - 1 is below sea level
            if (directory.containsTag(GpsDirectory.TAG_ALTITUDE_REF)
                && (aboveSeaLevel = directory.getInt(GpsDirectory.TAG_ALTITUDE_REF)) == 1) {
                //
                altitude = -altitude;
                //
            }
            //
        }
        //
        double imageDirection = 0;
        //
        // Use the image direction (17) if present, else the track direction (15)
        if (directory.containsTag(GpsDirectory.TAG_IMG_DIRECTION)) {
            //
            final Rational rational;
            //
            if ((rational = directory.getRational(GpsDirectory.TAG_IMG_DIRECTION)) != null) {
                // Image direction (17) takes precedence. If tag 17 exists but gives null, the
                // direction stays 0 and track (15) is not tried, because that branch runs only
                // when 17 is absent.
                imageDirection = rational.doubleValue();
            }
            //
        } else if (directory.containsTag(GpsDirectory.TAG_TRACK)) {
            //
            final Rational rational;
            //
            if ((rational = directory.getRational(GpsDirectory.TAG_TRACK)) != null) {
                // The track direction is used only without tag 17. The value goes to the
                // projection as read, with no range normalisation.
                imageDirection = rational.doubleValue();
            }
            //
        }
        //
        // GPS time stamp (7) as hours, minutes and seconds
        final Rational[] stampHoursMinSec = directory.getRationalArray(GpsDirectory.TAG_TIME_STAMP);
        //
        // GPS date stamp (29)
        final String stampUTCDate = directory.getString(GpsDirectory.TAG_DATE_STAMP);
        //
        if (stampHoursMinSec != null && stampHoursMinSec.length == 3
                && stampUTCDate != null && stampUTCDate.length() == 10) {
            //
            final String dateTime = stampUTCDate + " "
                + Strings.lpad("" + stampHoursMinSec[0].intValue(), 2, '0') + ":"
                + Strings.lpad("" + stampHoursMinSec[1].intValue(), 2, '0') + ":"
                + Strings.lpad("" + stampHoursMinSec[2].intValue(), 2, '0');
                //
            if (dateFormat == null) {
                // The formatter is built once and reused for every later file. Its pattern must
                // match the string built above: a 10-character date stamp with ':' separators,
                // then hours, minutes and seconds truncated to int and padded to two digits. For
                // example, 7.9 seconds becomes "07".
                dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                // GPS stamps are UTC. Without this zone, the default zone of the machine would
                // shift the resulting absolute time.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            //
            dateTimeResult.set("" + Times.toAbsoluteGpsTime2(dateFormat, dateTime));
            //
        }
        //
        // Get the picture size
        final Dimension size = CheckJPEGSize.getSize(fileName);
        //
        // Camera
        final PanoramaCamera camera = new PanoramaCamera("", 0, size.width, size.height, 0.5, 0.5);
        //
        return new PhotoProjection(camera, crs, new OPoint3D(longitude, latitude, altitude, false),
            imageDirection, 0.0, 0.0);
    }

    /**
     * Scan all photos in the indicated directory
     * @param directoryName Directory name
     * @param outputDirectoryName Directory for the file export, if null the photo directory
     * @param monitor Progress monitor or null
     * @param extension File extension to scan - default is ".jpg"
     * @return Result file name or null if no project is created
     * @throws Exception if error
     */
    private static String scanPhotosFromExif(final String directoryName,
        String outputDirectoryName, String extension,
            final ProgressMonitor monitor) throws Exception {
        //
        Message.print("FromExifInfo", "Scanning for photos in directory '" + directoryName + "'");
        //
        // Check the default file extension
        if (extension == null) {
            // The dot belongs to the extension, because it is prefixed with "*" to form the
            // listing pattern.
            extension = ".jpg";
        }
        //
        Message.print("FromExifInfo", "Photo file extension = " + extension);
        //
        // Get all file names
        final String[] fileNames = Files.listFiles(new File(directoryName),
            "*" + extension, true);
        //
        Message.print("FromExifInfo", "Found " + fileNames.length + " photos");
        //
        // Use the photo directory if no target directory
        if (outputDirectoryName == null) {
            //
            outputDirectoryName = directoryName;
            //
        }
        //
        Message.print("FromExifInfo", "Target directory to write files '"
            + outputDirectoryName + "'");
        //
        // Start with 4326
        final String projectCRS = "4326";
        //
        final PhotoProject photoProject = new PhotoProject(
            outputDirectoryName + "/positions.ovf", projectCRS,
                PhotoProject.createModelDefinition());
        //
        //
        // Sequence over all files
        final int total = fileNames.length;
        //
        Message.print("FromExifInfo", "Importing Exif information = " + total);
        //
        if (monitor != null) {
            // Progress runs from 0 to the file count. Files without GPS data still advance it. A
            // file that throws skips both the count and the cancel check, because both sit after
            // the read inside the try.
            monitor.newTask("Importing Exif information", 0.0, total);
        }
        //
        long count = 0;
        //
        // Scan each file
        for (final String fileName: fileNames) {
            //
            try {
                //
                final MString dateTime = new MString("");
                //
                // Read the photo projection information
                // The project CRS is the same as the photo
                final PhotoProjection projection;
                //
                // All projection information
                if ((projection = readExifProjection(fileName, projectCRS, dateTime)) != null) {
                    //
                    // Photo id will be relative to the root photo directory
                    final String photoID = fileName.substring(directoryName.length() + 1).replace("\\", "/");
                    //
                    photoProject.addPhoto(photoID, "", photoID, dateTime.get(), projection);
                    //
                }
                //
                // Count the number of files to show progress
                count++;
                //
                // Show progress and message
                if (monitor != null) {
                    //
                    monitor.positionWithMessage(count, "Importing Exif "
                        +  count + "/" + total + " photos");
                    //
                }
                //
                // Check if we should quit
                if (monitor != null && monitor.shouldCancel()) {
                    //
                    break;
                    //
                }
                //
            } catch (final Exception e) {
                //
                Message.printError("FromExifInfo", e, "Error while adding photo file '" + fileName + "'");
                //
            }
        }
        //
        // Save the project if it has photos
        final int count2 = photoProject.getPhotoCount();
        //
        Message.print("FromExifInfo", "Photo count = " + count2);
        //
        if (count2 > 0) {
            //
            photoProject.writeToFile(photoProject.getFileName());
            //
            // Write a CSV file
            final String csvFileName = outputDirectoryName + "/positions.csv";
            //
            // Export the project positions to a Text file
            photoProject.exportToCSV(csvFileName);
            //
            // Result
            return csvFileName;
            //
        }
        //
        // Return
        return null;
        //
    }

    /**
     *  Scan the image directory
     * @param imageDirectory Image directory to scan
     * @param outputDirectory Output directory to write the result file
     * @param extension Scanning extension
     * @param monitor Progress monitor
     * @return Output file name or null if none
     * @throws Exception is any error while scanning
     */
    public static String scanImageDirectory(final String imageDirectory, final String outputDirectory,
            final String extension, final ProgressMonitor monitor) throws Exception {
        //
        // Scan all images and return the created file name or null
        return scanPhotosFromExif(imageDirectory, outputDirectory, extension, monitor);
        //
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String[] args) {
        // Exit codes: 2 when the directory does not exist, 1 on any exception, 0 otherwise. Exit
        // code 0 also applies when no photo had a position and no project was written.
        try {
            //
            final Arguments arguments;
            //
            Start.init(arguments = new Arguments(args));
            //
            Message.print("FromExifInfo", "From Exif information");
            //
            final String photoDirectoryName = arguments.getValue("dir");
            //
            // Check the photo directory
            if (!new File(photoDirectoryName).exists()) {
                //
                Message.printError("FromExifInfo", "Directory '" + photoDirectoryName + "' not found");
                //
                Start.exit(2);
                //
            }
            //
            Message.print("FromExifInfo",  "Checking directory '"  + photoDirectoryName + "'");
            //
            // Scan the photos
            scanPhotosFromExif(photoDirectoryName, null, null, null);
            //
            // End of run
            Message.print("FromExifInfo",  "Done");
            //
            Start.exit(0);
            //
        } catch (final Exception e) {
            //
            Message.printError("FromExifInfo", e, "Error");
            //
            Start.exit(1);
            //
        }
    }

}
