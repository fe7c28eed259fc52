package com.torvibex.app.ext.panorama.util.panorama;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.render.buffer.ColorBuffer;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.cache.ImagePixelCache;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

/**
 * High-level tool that creates planars from panoramas.
 */
public final class PlanarsFromPanorama {
    private PlanarsFromPanorama() {
    }

    /**
     * Create planars with evenly distributed absolute pan angles.
     *
     * @param photoProject PhotoProject file
     * @param csvFile      can be null: then images.csv will be in planar directory
     * @param dir          can be null: then will be "planars" in the panorama directory
     * @param extension    can be null: default is ".jpg", provide with dot!
     * @param planarCount  number of planars to create
     * @param tilt         tilt for all planars
     * @param fov          horizontal field of view for all planars
     * @param width        width of planars
     * @param height       height of planars
     * @param monitor      can be null
     * @return true if at least one planar was written
     */
    public static boolean createPlanars(String photoProject, String csvFile, String dir, String extension,
                                        int planarCount, double tilt, double fov, int width, int height,
                                        ProgressMonitor monitor)
            throws Exception {
        // Delegates with an empty pan list and absolute pans, so the planars are spread evenly
        // over 360 degrees starting at pan 0.
        return createPlanars(photoProject, csvFile, dir, extension, planarCount, tilt, fov, width, height, "", false,
                monitor);
    }

    /**
     * Create planars.
     *
     * @param photoProject PhotoProject file
     * @param csvFile      can be null: then images.csv will be in planar directory
     * @param dir          can be null: then will be "planars" in the panorama directory
     * @param extension    can be null: default is ".jpg", provide with dot!
     * @param planarCount  number of planars to create (ignore if panList is specified)
     * @param tilt         tilt for all planars
     * @param fov          horizontal field of view for all planars
     * @param width        width of planars
     * @param height       height of planars
     * @param panList      comma separated list of pan angles
     * @param relativePan  true if pan angles are relative to vehicle heading
     * @param monitor      can be null
     * @return true if at least one planar was written
     */
    public static boolean createPlanars(String photoProject, String csvFile, String dir, String extension,
                                        int planarCount, double tilt, double fov, int width, int height, String panList,
                                        boolean relativePan,
                                        ProgressMonitor monitor)
            throws Exception {
        Message.print("PlanarsFromPanorama", "Creating planars from panoramas");
        Message.print("PlanarsFromPanorama", "Relative pan? " + relativePan);
        Message.print("PlanarsFromPanorama", "Custom pan-list? '" + panList + "'");

        // The parent directory of the project file is the base for the "planars", "processed" and
        // "original" directories.
        String panoramaDir = FileSystem.getParentFile(photoProject);

        if (dir == null) {
            dir = panoramaDir + "/planars";
        }

        if (!FileSystem.exists(dir)) {
            new File(dir).mkdirs();
        }

        if (csvFile == null) {
            csvFile = dir + "/images.csv";
        }

        // The CSV is opened, and any existing file truncated, before any panorama is read. Each
        // written planar adds one space-separated row under this header.
        BufferedWriter bw = new BufferedWriter(new FileWriter(csvFile));
        bw.write("x y z pan tilt roll filename");
        bw.newLine();

        boolean anyCreated = false;

        Properties properties = new Properties();
        // The same quality property is passed to every image write, whatever the extension.
        properties.setProperty("JPEGQuality", "" + 90);

        double[] panListArr = null;
        // A non-empty pan list overrides planarCount with its number of entries. Each entry is
        // trimmed and parsed, so a non-numeric entry throws before the project is read.
        if (panList != null && panList.length() > 0) {
            String[] list = Strings.split(panList, ",");
            planarCount = list.length;
            panListArr = new double[planarCount];
            for (int i = 0; i < planarCount; i++) {
                panListArr[i] = Double.parseDouble(list[i].trim());
            }
            Message.print("PlanarsFromPanorama", "Found " + planarCount + " custom pan angles:");
            for (int i = 0; i < planarCount; i++) {
                Message.print("PlanarsFromPanorama", "pan: " + panListArr[i]);
            }
        }

        {
            PhotoProject project = PhotoProject.readFromFile(photoProject);

            int photos = project.getPhotoCount();
            if (monitor != null) {
                monitor.newTask("Processing panoramas", 0, photos);
            }

            // A cancel request breaks out of the loop; the CSV and the project are still closed,
            // and planars already written count towards the result.
            for (int i = 0; i < photos; i++) {
                if (monitor != null) {
                    if (monitor.shouldCancel()) {
                        Message.printWarning("PlanarsFromPanorama", "Processing cancelled by user");
                        break;
                    }

                    monitor.positionWithMessage(i + 1, "Processed panoramas " + (i + 1) + "/" + photos);
                }

                DataSetObject photo = project.getPhoto(i);

                String[] names = PhotoProject.getFileNames(photo);
                // prefer the processed panorama, fall back to the original image
                boolean processed = true;
                // The processed .omi panorama is preferred over the original .jpg. If neither
                // exists, the photo is skipped with a warning and nothing is added to the CSV.
                String name = MappingUtil.checkLinkDirectory(panoramaDir + "/processed", false) + "/" + names[0] +
                        ".omi";
                if (!FileSystem.exists(name)) {
                    processed = false;
                    name = MappingUtil.checkLinkDirectory(panoramaDir + "/original", false) + "/" + names[0] + ".jpg";
                    if (!FileSystem.exists(name)) {
                        Message.printWarning("PlanarsFromPanorama", "Photo image file " + name + " not exists!");
                        continue;
                    }
                }

                String[] panorama = new String[]{name};
                PhotoProjection projection = PhotoProject.createPhotoProjection(photo, panorama, null);
                // Only the processed .omi image gets its projection wrapped; the original .jpg
                // uses the plain photo projection.
                if (processed) {
                    projection = Project.createProcessedPanoramaProjection(projection);
                }
                PhotoImageFile file = new PhotoImageFile(panorama, projection);

                double vehiclePanDeg = 0;
                if (relativePan) {
                    // With relative pan, the vehicle heading is added to every angle, whether the
                    // angles are evenly spaced or taken from the list.
                    vehiclePanDeg = PhotoProject.getVehiclePan(photo);
                }

                double[] panDegs = new double[planarCount];
                for (int j = 0; j < panDegs.length; j++) {
                    // Even spacing, for example planarCount 6 gives 0, 60, 120, 180, 240 and 300
                    // degrees plus the vehicle pan. A count of 0 gives no planars.
                    panDegs[j] = vehiclePanDeg + j * (360.0 / planarCount);
                }
                // The list replaces the spaced angles. Its length equals planarCount because
                // planarCount was set from the list above.
                if (panListArr != null) {
                    for (int j = 0; j < panDegs.length; j++) {
                        panDegs[j] = vehiclePanDeg + panListArr[j];
                    }
                }

                for (int j = 0; j < panDegs.length; j++) {
                    double panDeg = panDegs[j];

                    // The principal point is the image centre. The pixel size is derived from the
                    // horizontal FOV at this plane distance, so the FOV, not the distance, sets
                    // the view angle.
                    double planeDistanceInMeter = 1;

                    ViewRasterPerspective perspective = new ViewRasterPerspective(planeDistanceInMeter,
                            width, height, 0.5 * width, 0.5 * height,
                            ViewRasterPerspective.getPixelSizeForFOV(width, fov, planeDistanceInMeter));

                    ViewProjection viewProjection = new ViewProjection(projection.getPosition(),
                            projection.getPositionCRS(), panDeg, tilt, 0.0, perspective);

                    // The buffer is sized from the view projection's dimensions, not directly from
                    // width and height.
                    int[] newRgb = new int[viewProjection.getWidth() * viewProjection.getHeight()];
                    ColorBuffer colorBuffer = new ColorBuffer(newRgb, viewProjection.getWidth(),
                            viewProjection.getHeight());

                    PhotoImage planar = file;

                    planar.render(viewProjection, colorBuffer);

                    BufferedImage viewImage = colorBuffer.getImageRGB();

                    if (extension == null) {
                        extension = ".jpg";
                    }

                    // The name is the panorama base name plus the planar index j, so the same
                    // index matches the same angle slot for every panorama.
                    String imageFile = names[0] + "_" + j + extension;
                    String fqImageFile = dir + "/" + imageFile;

                    ImageWriteManager.write(fqImageFile, viewImage, properties, null);

                    // The CSV stores the view projection's pose. The pan includes any vehicle
                    // heading, so rows always hold absolute angles.
                    bw.write(viewProjection.getOrigin().getX() + " " +
                            viewProjection.getOrigin().getY() + " " +
                            viewProjection.getOrigin().getZ() + " " +
                            viewProjection.getPan() + " " +
                            viewProjection.getTilt() + " " +
                            viewProjection.getRoll() + " " +
                            imageFile);

                    bw.newLine();

                    anyCreated = true;
                }

                // The panorama file is closed and the shared pixel cache is cleared after all
                // planars of one panorama are rendered, before the next one is read.
                file.close();

                ImagePixelCache.getInstance().clear();
            }

            bw.close();

            project.close();
        }

        return anyCreated;
    }

    /**
     * Main entry point.
     *
     * @param args arguments
     */
    public static void main(String[] args) {
        Arguments arguments;

        try {
            Start.init(arguments = new Arguments(args));
            Message.print("PlanarsFromPanorama", "Panorama to planars tool");

            String photoProject = arguments.getValue("panoramaFileName");
            if (photoProject == null) {
                Message.print("PlanarsFromPanorama", "Missing argument 'panoramaFileName'");
                Start.exit(1);
            }
            // Defaults are 6 planars, tilt 0, FOV 90 and 1000x1000 pixels. relativePan is only on
            // for "true", ignoring case.
            int planarCount = Integer.parseInt(arguments.getValue("planarCount", "6"));
            String panList = arguments.getValue("panList", "");
            boolean relativePan = arguments.getValue("relativePan", "false").equalsIgnoreCase("true");

            // The null arguments select the "planars" directory, images.csv inside it and the
            // ".jpg" extension.
            createPlanars(photoProject,
                    null,
                    null,
                    null,
                    planarCount,
                    Double.parseDouble(arguments.getValue("tilt", "0.0")),
                    Double.parseDouble(arguments.getValue("fov", "90.0")),
                    Integer.parseInt(arguments.getValue("planarWidth", "1000")),
                    Integer.parseInt(arguments.getValue("planarHeight", "1000")),
                    panList,
                    relativePan,
                    null);

            Message.print("PlanarsFromPanorama", "Done");

            Start.exit(0);
        } catch (Exception e) {
            // Any exception, including a number parse failure in the arguments, ends with exit
            // code 1.
            Message.printError("PlanarsFromPanorama", e, "Error");
            Start.exit(1);
        }
    }
}
