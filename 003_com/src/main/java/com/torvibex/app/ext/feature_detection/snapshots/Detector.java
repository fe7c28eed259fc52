/*
 * Turns a list of snapshot pointers into cropped image snapshots taken from the photos of a mobile
 * mapping project. getSnapshots opens the project and its planar and panorama photo datasets,
 * fixes the shared detector CRS from the first pointer, then calls getSnapshotsPerPosition for
 * each pointer. For one pointer, findPhotos gathers photos within the distance range and
 * createSnapshot computes a pixel rectangle around the projected position in each photo. An
 * optional driving-direction test then filters the snapshots against the trajectory, and
 * selectBestSnapshots trims the list to the configured count before each one is written and
 * recorded on the pointer. The project, datasets and lazily loaded trajectory are held in fields,
 * so getSnapshots must run before the per-position methods.
 */
package com.torvibex.app.ext.feature_detection.snapshots;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.detection.detector.model.SnapshotPointer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Processor class of a SnapshotDetector process.
 */
public class Detector {

    /**
     * Source of the parameters, the progress monitor and the shared DETECTOR_CRS that every
     * coordinate transform in this class targets.
     */
    private SnapshotDetector snapshotDetector;

    /**
     * Opened in getSnapshots and read by findPhotos and loadTrajectory; it is not set until that
     * method has run.
     */
    private Project project;
    /**
     * Photo datasets stay null when their use flag is off or opening fails, and
     * getSnapshotsPerPosition only searches the ones that are non-null.
     */
    private I_DataSet planarDataSet = null;
    private I_DataSet panoramaDataSet = null;
    /**
     * Built on first use by loadTrajectory and reused for later pointers; if loading fails it
     * stays null, and loading is attempted again for each snapshot that needs it.
     */
    private Trajectory trajectory;

    /**
     * Holds the owning process; nothing is opened until getSnapshots runs.
     */
    public Detector(SnapshotDetector snapshotDetector){
        this.snapshotDetector = snapshotDetector;
    }

    /**
     * Runs the whole process and returns false only when the mapping project cannot be opened;
     * failures for single pointers are printed and skipped, and a null or empty pointer array
     * still yields true.
     */
    protected boolean getSnapshots() {

        // Obtain all the parameters needed
        String projectPath = snapshotDetector.params._projectPath;
        // Both flags may be set, in which case photos from both datasets are searched together for
        // every pointer.
        boolean usePlanar = snapshotDetector.params._usePlanarPhotoDataset;
        boolean usePanorama = snapshotDetector.params._usePanoramaPhotoDataset;
        SnapshotPointer[] snapshotPointers = snapshotDetector.params._snapshotPointers;

        // Start a new task on the monitor
        snapshotDetector.startNewTaskMonitor("Getting snapshots");

        // Get mapping project
        project = null;
        // Any exception from opening is printed and then handled like a null project.
        try {
            project = MobileMapping.openProject(projectPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (project == null) {
            Message.print(SnapshotDetector.MODULE, "Error getting the mapping project.");
            return false;
        }

        // Get photo datasets
        if (usePlanar) {
            // A dataset that cannot be opened is left null and skipped without a message, so a run
            // may go on with one photo source or none.
            try {
                planarDataSet = project.getDataSet("Planar");
            }
            catch (Exception e) {
            }
        }
        if (usePanorama) {
            try {
                panoramaDataSet = project.getDataSet("Panorama");
            }
            catch (Exception e) {
            }
        }

        // Get snapshots for each pointer
        if (snapshotPointers == null || snapshotPointers.length == 0) {
            Message.print(SnapshotDetector.MODULE, "Snapshot pointers is null or empty.");
        }
        else {
            Message.print(SnapshotDetector.MODULE, "Number of snapshot pointers received: "
                    + snapshotPointers.length + ".");
            // Progress advances by 1/n per pointer: with 4 pointers the monitor is set to 0, 0.25,
            // 0.5 and 0.75 before each one.
            double max = 1.0 * snapshotPointers.length;
            double progress = 1.0 / max;
            for (int i = 0; i < snapshotPointers.length; i++) {
                // Cancellation is checked before each pointer; pointers already processed keep the
                // snapshots created for them.
                if (snapshotDetector.monitorStopOrCancel()) {
                    break;
                }
                snapshotDetector.updateMonitorTo(i * progress);
                // Make sure all snapshot positions are in the detector crs
                SnapshotPointer snapshotPointer = snapshotPointers[i];
                CRSCoordinate position = snapshotPointer.getPosition();
                // The detector CRS is derived once, as a local CRS around the first pointer's
                // position, and every later pointer, distance and trajectory transform uses that
                // same CRS.
                if (snapshotDetector.DETECTOR_CRS == null) {
                    snapshotDetector.DETECTOR_CRS = Utils.getLocalCRS(position.getCRS(),
                            (Coord3dDouble) position.getCoordinate());
                }
                // Get snapshots
                try {
                    // An exception for one pointer is printed and the loop moves on to the next
                    // pointer.
                    getSnapshotsPerPosition(snapshotPointer);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Close and return
            try {
                // Exceptions from closing a dataset are swallowed so the project close below is
                // still reached.
                planarDataSet.close();
            }
            catch (Exception e) {
            }
            try {
                panoramaDataSet.close();
            }
            catch (Exception e) {
            }
            project.close();
            return true;
        }

        return true;
    }

    /**
     * Produces and saves the snapshots for one pointer; the resolution values are local copies, so
     * a pointer's own resolution overrides the parameters for that pointer only.
     */
    protected void getSnapshotsPerPosition(SnapshotPointer p) throws Exception {

        String cameraName = snapshotDetector.params._cameraName;
        double distanceToPositionMin = snapshotDetector.params._distanceToPositionMin;
        double distanceToPositionMax = snapshotDetector.params._distanceToPositionMax;
        int snapshotHeightPix = snapshotDetector.params._snapshotHeightPix;
        int snapshotWidthPix = snapshotDetector.params._snapshotWidthPix;
        int snapshotQuality = snapshotDetector.params._snapshotQuality;
        int nSnapshots = snapshotDetector.params._nSnapshots;
        boolean resolutionInMeters = snapshotDetector.params._resolutionInMeters;
        double snapshotWidthMeters = snapshotDetector.params._snapshotWidthMeters;
        double snapshotHeightMeters = snapshotDetector.params._snapshotHeightMeters;
        boolean hasCanvas = snapshotDetector.params._includeOverlays;
        float strokeWidth = snapshotDetector.params._overlaysStroke;
        Color strokeColor = snapshotDetector.params._overlaysColor;

        // Choose snapshot resolution (pix or meters)
        if (p.hasResolutionOption()) {
            Message.print(SnapshotDetector.MODULE, "Snapshot pointer has resolution option.");
            int unit = p.getResolutionUnit();
            // Unit 0 means pixels and unit 1 means meters; any other unit leaves the parameter
            // values, including the meters flag, unchanged.
            if (unit == 0) {
                int[] res = p.getResolutionInPixels();
                resolutionInMeters = false;
                snapshotWidthPix = res[0];
                snapshotHeightPix = res[1];
                Message.print(SnapshotDetector.MODULE, "Using snapshot pointer resolution in pixels. "
                        + "Width: " + snapshotWidthPix + "; Height: " + snapshotHeightPix + ".");
            }
            else if (unit == 1) {
                double[] res = p.getResolutionInMeters();
                resolutionInMeters = true;
                snapshotWidthMeters = res[0];
                snapshotHeightMeters = res[1];
                Message.print(SnapshotDetector.MODULE, "Using snapshot pointer resolution in meters. "
                        + "Width: " + snapshotWidthMeters + "; Height: " + snapshotHeightMeters + ".");
            }
        }
        else {
            Message.print(SnapshotDetector.MODULE, "Snapshot pointer does not have resolution option. "
                    + "Using resolution in snapshot parameters.");
        }

        // Snapshot position
        OPoint3D position = OPoint3D.fromCoordinate((Coord3dDouble) p.getPosition()
                .getCoordinate(), true);
        // The position stays in the pointer's own CRS here; findPhotos and createSnapshot
        // transform it to the detector CRS themselves.
        String position_crs = p.getPosition().getCRS();

        // Get photos in a radius
        List<PhotoImage> photos = new ArrayList<>();
        // Results from both datasets are concatenated, so the single loop below covers planar and
        // panorama photos alike.
        if (planarDataSet != null) {
            photos.addAll(findPhotos(project, planarDataSet, cameraName, position, position_crs,
                    distanceToPositionMin, distanceToPositionMax));
        }
        if (panoramaDataSet != null) {
            photos.addAll(findPhotos(project, panoramaDataSet, cameraName, position, position_crs,
                    distanceToPositionMin, distanceToPositionMax));
        }

        // Check if photos were found
        PhotoImage[] allPhotoImages = photos.toArray(new PhotoImage[photos.size()]);
        if (allPhotoImages != null && allPhotoImages.length != 0) {

            if (cameraName != null) {
                Message.print(SnapshotDetector.MODULE, "Number of images found for the camera '" + cameraName
                        + "' for the position given: " + allPhotoImages.length + ".");
            }
            else {
                Message.print(SnapshotDetector.MODULE, "Number of images found for the position given: "
                        + allPhotoImages.length + ".");
            }

            // Get snapshot using pix or meters
            List<Snapshot> snapshots = new ArrayList<>();
            for (int i = 0; i < allPhotoImages.length; i++) {
                if (snapshotDetector.monitorStopOrCancel()) {
                    break;
                }
                Snapshot snapshot = null;
                // In meters mode width and height are sizes in the detector CRS around the
                // feature; in pixel mode they are image sizes; createSnapshot receives both as
                // doubles.
                if (resolutionInMeters) {
                    snapshot = createSnapshot(allPhotoImages[i], position, position_crs,
                            snapshotHeightMeters, snapshotWidthMeters, resolutionInMeters);
                }
                else {
                    snapshot = createSnapshot(allPhotoImages[i], position, position_crs,
                            snapshotHeightPix, snapshotWidthPix, resolutionInMeters);
                }
                // A null snapshot means the position does not project into the photo or the crop
                // lies too far outside it, and the photo is skipped.
                if (snapshot != null) {
                    // Check whether the snapshot fulfills the direction criterion
                    boolean acceptable = false;
                    Snapshot s = snapshot;
                    Detector d = this;
                    boolean useDrivingDirectionCriterion = snapshotDetector.params._useDrivingDirection;
                    int left = snapshotDetector.params._left;
                    int right = snapshotDetector.params._right;
                    double angleFromDrivingDirectionMax = snapshotDetector.params._angleFromDrivingDirectionMax;
                    // With the criterion off every snapshot is kept; with both sides set to NONE
                    // every snapshot is rejected.
                    if (!useDrivingDirectionCriterion) {
                        acceptable = true;
                    }
                    else if (left == Params.NONE && right == Params.NONE) {
                        acceptable = false;
                    }
                    else {
                        // Get camera and feature position and transform them to the detector crs
                        CRSCoordinate camPos = s.getCameraPosition();
                        CRSCoordinate featPos = s.getFeaturePosition();
                        // Camera and feature are moved into the detector CRS so they match the
                        // trajectory lines, which loadTrajectory transforms into the same CRS.
                        Coord3dDouble camera_location = (Coord3dDouble) camPos
                                .transformTo(d.snapshotDetector.DETECTOR_CRS).getCoordinate();
                        Coord3dDouble feature_location = (Coord3dDouble) featPos
                                .transformTo(d.snapshotDetector.DETECTOR_CRS).getCoordinate();
                        // Get the trajectory line near the camera
                        if (d.trajectory == null) {
                            // The trajectory is loaded on the first snapshot that needs it, after
                            // getSnapshots has set the detector CRS.
                            d.loadTrajectory();
                        }
                        if (d.trajectory != null) {
                            // A null line means no trajectory segment was returned for the camera
                            // location, and the snapshot is rejected.
                            OLine3D tl = d.trajectory.getTrajectoryLine(camera_location);
                            if (tl == null) {
                                acceptable = false;
                            }
                            else {
                                // Check if the object is in the left
                                boolean toLeft = LineUtils.isToLeft(LineUtils.to2D(tl),
                                        OPoint2D.fromCoordinate(feature_location, true));
                                // Projections are positions along the trajectory line; a feature
                                // whose projection is at or beyond the camera's lies forward in
                                // the line's direction, otherwise backward.
                                double camera_projection = tl.getProjection(OPoint3D.fromCoordinate(camera_location, true));
                                double feature_projection = tl.getProjection(OPoint3D.fromCoordinate(feature_location, true));
                                // Check angle
                                double angle = Points2D.calculateAngle(OPoint2D.fromCoordinate(feature_location, true),
                                        tl.getPoint(camera_projection).to2D(), tl.getPoint(feature_projection).to2D());
                                // The angle is computed in 2D from the feature point and the
                                // points on the line at the camera and feature projections, then
                                // converted from radians to degrees before it is compared with the
                                // configured maximum.
                                if(Math.toDegrees(angle) > angleFromDrivingDirectionMax) {
                                    // The angle from the driving direction is too big
                                    acceptable = false;
                                }
                                else {
                                    if ((toLeft && left == Params.NONE) || (!toLeft && right == Params.NONE)) {
                                        // Objects on a side set to NONE are not accepted
                                        acceptable = false;
                                    }
                                    else {
                                        // Example: left FORWARD and right BACKWARD accepts a
                                        // feature on the left ahead of the camera or on the right
                                        // behind it, and rejects the other two cases.
                                        if (camera_projection <= feature_projection) {
                                            acceptable = (toLeft && left == Params.FORWARD)
                                                    || (!toLeft && right == Params.FORWARD);
                                        }
                                        else {
                                            acceptable = (toLeft && left == Params.BACKWARD)
                                                    || (!toLeft && right == Params.BACKWARD);
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            acceptable = false;
                        }
                    }
                    if (acceptable) {
                        snapshots.add(snapshot);
                    }
                }
            }
            Message.print(SnapshotDetector.MODULE, "Number of snapshots found: " + snapshots.size());
            // Limit number of snapshot if necessary
            if (snapshots.size() > nSnapshots) {
                // Trimming happens only when more than nSnapshots snapshots were accepted, so the
                // list passed in is never empty; the target position is first transformed to the
                // detector CRS for ranking.
                Message.print(SnapshotDetector.MODULE, "Selecting the " + nSnapshots + " best snapshots.");
                snapshots = selectBestSnapshots(snapshots, nSnapshots,
                        CRSTransform.transformPoint(position, position_crs, snapshotDetector.DETECTOR_CRS).getCoordinate());
            }
            // Cancellation stops writing further snapshots; files already written stay recorded on
            // the pointer.
            for (int s = 0; s < snapshots.size(); s++) {
                if (snapshotDetector.monitorStopOrCancel()) {
                    break;
                }
                // Print images
                Snapshot snapshot = snapshots.get(s);
                System.out.println(" ***** SNAPSHOT " + s +
                        "  WIDTH " + snapshot.getSnapshotWidth() +
                        "  HEIGHT " + snapshot.getSnapshotHeight());
                snapshot.getImage(hasCanvas, strokeColor, strokeWidth);
                // Each snapshot gets a fresh file from the pointer, and missing parent directories
                // are created so print can write there.
                File resultFile = p.getNewImageFile();
                if (!resultFile.getParentFile().exists()) {
                    resultFile.getParentFile().mkdirs();
                }
                // The saved file is then recorded on the pointer with the camera position, the
                // orientation in the detector CRS and the field of view.
                snapshot.print(resultFile.getAbsolutePath(), snapshotQuality);
                // Save details
                p.addNewCreatedSnapshots(resultFile, snapshot.getCameraPosition(),
                        snapshot.getOrientation(snapshotDetector.DETECTOR_CRS), snapshot.getFOV());
            }
        }
        else {
            if (cameraName != null) {
                Message.print(SnapshotDetector.MODULE, "No images found for the camera '" + cameraName
                        + "' for the position given.");
            }
            else {
                Message.print(SnapshotDetector.MODULE, "No images found for the position given.");
            }
        }
    }

    /**
     * Runs a spatial search limited to distanceMax, then rechecks each photo's camera position by
     * exact 3D distance in the detector CRS. Example: with min 5 and max 30, photos at 3 or 31 are
     * dropped and one at 12 is kept; a min of 0 or less disables the lower bound.
     */
    private List<PhotoImage> findPhotos(Project project, I_DataSet photoDataSet, String cameraName, OPoint3D center,
                                        String center_crs, double distanceMin, double distanceMax) throws Exception {
        ObjectWrapper[] photoImageObjects = MobileMapping.findPhotos
                (photoDataSet, center_crs, center, distanceMax);
        List<PhotoImage> nearestPhotoImages = new ArrayList<>();
        for (int i = 0; i < photoImageObjects.length; i++) {
            ObjectWrapper o = photoImageObjects[i];
            // Wrappers that do not resolve to a PhotoImage are skipped.
            PhotoImage p = project.getType().getPhotoImage(null, o, null, null, null, null);
            if (p != null) {
                double distance = CoordinateUtils.distance3D(
                        CRSTransform.transformCoordinate(center.getCoordinate(), center_crs, snapshotDetector.DETECTOR_CRS),
                        CRSTransform.transformCoordinate(p.getProjection().getPosition().getCoordinate(),
                                p.getProjection().getPositionCRS(), snapshotDetector.DETECTOR_CRS));
                if ((distanceMin > 0. && distance < distanceMin) || distance > distanceMax) {
                    continue;
                }
                // A null camera name accepts every camera; otherwise names must match, ignoring
                // case.
                if (cameraName == null ||
                        cameraName.equalsIgnoreCase(PhotoProject.getCameraName(o.asDataSetObject()))) {
                    nearestPhotoImages.add(p);
                }
            }
        }
        return nearestPhotoImages;
    }

    /**
     * Returns the pixel rectangle of a crop around the feature in photo p, or null when the
     * feature or the crop cannot be placed in the photo. In meters mode a 3D box around the
     * feature is projected into the photo; in pixel mode the crop is laid out directly around the
     * projected pixel.
     */
    private Snapshot createSnapshot (PhotoImage p, OPoint3D position, String position_crs,
                                     double heightValue, double widthValue, boolean resolutionInMeters) throws Exception
    {
        int focusPosition = snapshotDetector.params._focusPosition;
        double margin = snapshotDetector.params._margin;

        // Transform position to detector crs
        OPoint3D position_newcrs = CRSTransform.transformPoint(position, position_crs, snapshotDetector.DETECTOR_CRS);

        // Get position in photo image
        Point2D.Double pixelPoint = Utils.getPixelPosition(p, snapshotDetector.DETECTOR_CRS, position_newcrs);
        // A null pixel position means the feature does not project into this photo.
        if (pixelPoint == null) {
            return null;
        }
        SpatialBounds b = new SpatialBounds();

        // Get extension for the snapshot (in pixels)
        if (resolutionInMeters) {
            // The horizontal half size is half the width plus the margin, applied on both X and Y;
            // TOP puts the feature at the top with the full height below, BOTTOM at the bottom,
            // MIDDLE centres it, and any other value leaves only the margin. Example: width 2,
            // height 4, margin 0.5 with TOP gives 1.5 per side, 0.5 above and 4.5 below.
            double deltaLatLong = widthValue *0.5 + margin;
            double deltaHeightAbove = margin;
            double deltaHeightBelow = margin;
            if (focusPosition == Params.MIDDLE) {
                deltaHeightAbove = margin + heightValue *0.5;
                deltaHeightBelow = margin + heightValue * 0.5;
            }
            else if (focusPosition == Params.TOP) {
                deltaHeightBelow = deltaHeightAbove + heightValue;
            }
            else if (focusPosition == Params.BOTTOM) {
                deltaHeightAbove = margin + heightValue;
            }
            OPoint3D[] pc = new OPoint3D[]{
                    new OPoint3D(position_newcrs.getX() - deltaLatLong, position_newcrs.getY() - deltaLatLong,
                            position_newcrs.getZ() - deltaHeightBelow, true),
                    new OPoint3D(position_newcrs.getX() - deltaLatLong, position_newcrs.getY() + deltaLatLong,
                            position_newcrs.getZ() - deltaHeightBelow, true),
                    new OPoint3D(position_newcrs.getX() + deltaLatLong, position_newcrs.getY() - deltaLatLong,
                            position_newcrs.getZ() - deltaHeightBelow, true),
                    new OPoint3D(position_newcrs.getX() + deltaLatLong, position_newcrs.getY() + deltaLatLong,
                            position_newcrs.getZ() - deltaHeightBelow, true),
                    new OPoint3D(position_newcrs.getX() - deltaLatLong, position_newcrs.getY() - deltaLatLong,
                            position_newcrs.getZ() + deltaHeightAbove, true),
                    new OPoint3D(position_newcrs.getX() - deltaLatLong, position_newcrs.getY() + deltaLatLong,
                            position_newcrs.getZ() + deltaHeightAbove, true),
                    new OPoint3D(position_newcrs.getX() + deltaLatLong, position_newcrs.getY() - deltaLatLong,
                            position_newcrs.getZ() + deltaHeightAbove, true),
                    new OPoint3D(position_newcrs.getX() + deltaLatLong, position_newcrs.getY() + deltaLatLong,
                            position_newcrs.getZ() + deltaHeightAbove, true)};
            // All eight corners must project inside the photo, and one failure rejects the
            // snapshot; the bounds become the smallest pixel box holding all corners.
            for (int ipc = 0; ipc < pc.length; ipc++) {
                Point2D.Double point = Utils.getPixelPosition(p, snapshotDetector.DETECTOR_CRS, pc[ipc]);
                if (point == null) return null;
                // Do not use snapshot if it is partially outside the photo
                if (point.x < 0 || point.y < 0 || point.x > p.getWidth() || point.y > p.getHeight()) {
                    return null;
                }
                b.addXY(point.x, point.y);
            }
            // If the result is deformed and too far from the center, do not return a snapshot
            if (Math.abs(pixelPoint.x - b.getMinX()) > 2*Math.abs(pixelPoint.x - b.getMaxX()) ||
                    2*Math.abs(pixelPoint.x - b.getMinX()) < Math.abs(pixelPoint.x - b.getMaxX())) {
                // Rejected when, seen from the feature pixel, one horizontal side of the box is
                // more than twice the other. Example: feature at x 500 with box from 300 to 560
                // gives 200 against 60, and 200 > 120 rejects it.
                return null;
            }
        }
        else { // In pixels
            // The margin is rounded up to whole pixels. Example: pixel (500, 300), width 200,
            // height 100, margin 10.2 gives margin 11, x from 389 to 611, and with MIDDLE y from
            // 239 to 361.
            int marginInt = (int) Math.ceil(margin);
            double xLeft = pixelPoint.getX() - widthValue *0.5 - marginInt;
            double xRight = pixelPoint.getX() + widthValue *0.5 + marginInt;
            double yAbove = pixelPoint.getY() - marginInt;
            double yBelow = pixelPoint.getY() + marginInt;
            if (focusPosition == Params.MIDDLE) {
                yAbove = yAbove - heightValue *0.5;
                yBelow = yBelow + heightValue *0.5;
            }
            else if (focusPosition == Params.TOP) {
                yBelow = yBelow + heightValue;
            }
            else if (focusPosition == Params.BOTTOM) {
                yAbove = yAbove - heightValue;
            }
            // Do not use snapshot if it is partially outside the photo
            if (xLeft < 0.) {
                // An edge that overshoots the photo by less than half the crop size is clamped to
                // the border, shrinking the crop; a larger overshoot rejects it. Example: with
                // width 200, xLeft -40 becomes 0, while -150 returns null.
                if (Math.abs(xLeft) < widthValue * 0.5) {
                    xLeft = 0.;
                }
                else return null;
            }
            if (yAbove < 0.) {
                if (Math.abs(yAbove) < heightValue * 0.5) {
                    yAbove = 0.;
                }
                else return null;
            }
            if (xRight > p.getWidth()) {
                if (xRight-p.getWidth() < widthValue *0.5) {
                    xRight = p.getWidth();
                }
                else return null;
            }
            if (yBelow > p.getHeight()) {
                if (yBelow-p.getHeight() < heightValue *0.5) {
                    yBelow = p.getHeight();
                }
                else return null;
            }
            // The four corners feed the bounds, whose minimum and size give the rectangle below.
            Point2D.Double[] pc = new Point2D.Double[]{
                    new Point2D.Double(xLeft, yAbove),
                    new Point2D.Double(xRight, yAbove),
                    new Point2D.Double(xRight, yBelow),
                    new Point2D.Double(xLeft, yBelow)};
            for (int ipc = 0; ipc < pc.length; ipc++) {
                if (pc[ipc] != null) {
                    b.addXY(pc[ipc].x, pc[ipc].y);
                }
            }
        }
        // Get the rectangle for the snapshot
        Rectangle r = null;
        try {
            // The origin is floored and the size ceiled so fractional bounds are fully covered;
            // any exception here drops the snapshot.
            r = new Rectangle((int) Math.floor(b.getMinX()), (int) Math.floor(b.getMinY()),
                    (int) Math.ceil(b.getSizeX()), (int) Math.ceil(b.getSizeY()));
        }
        catch (Exception e) {
            return null;
        }
        // The snapshot keeps the position in its original CRS together with the photo, the
        // rectangle and the feature pixel.
        return new Snapshot(position.getCoordinate(), position_crs,p, r, pixelPoint);
    }

    /**
     * Picks up to nSnapshots entries by repeated selection: each round scans for the best snapshot
     * not yet taken, so the result is ordered best first. Returns null for an empty list.
     */
    private List<Snapshot> selectBestSnapshots (List<Snapshot> snapshots, int nSnapshots,
                                                Coord3dDouble snapshotPosition_newcrs) {

        boolean resolutionInMeters = snapshotDetector.params._resolutionInMeters;
        // For each snapshot, we calculate a score to rank it
        if (snapshots.isEmpty()) return null;
        List<Snapshot> bestSnapshots = new ArrayList<>();
        // In meters mode the score is the pixel area, width times height, and larger crops rank
        // first; the array named distances holds these areas.
        if (resolutionInMeters) {
            // Score is the snapshot size
            double[] distances = new double[snapshots.size()];
            for (int i = 0; i < snapshots.size(); i++) {
                distances[i] = snapshots.get(i).getSnapshotWidth() * snapshots.get(i).getSnapshotHeight();
            }
            // Snapshots that have already been added to bestSnapshots
            boolean[] done = new boolean[snapshots.size()];
            Arrays.fill(done, false);
            for (int i = 0; i < nSnapshots; i++) {
                // We choose the one with the biggest snapshot
                double max = Double.MIN_VALUE;
                int max_index = 0;
                for (int j = 0; j < snapshots.size(); j++) {
                    if (!done[j] && distances[j] > max) {
                        max = distances[j];
                        max_index = j;
                    }
                }
                // The loop ends early when no remaining entry beats the starting value.
                if (max == Double.MIN_VALUE) {
                    break;
                }
                bestSnapshots.add(snapshots.get(max_index));
                done[max_index] = true;
            }
        }
        else {
            // Distance is calculated using distance to the feature
            double[] distances = new double[snapshots.size()];
            // In pixel mode snapshots rank by 3D distance from their position to the target,
            // nearest first. Example: distances 8, 3 and 5 with nSnapshots 2 select the second,
            // then the third.
            for (int i = 0; i < snapshots.size(); i++) {
                distances[i] = CoordinateUtils.distance3D(snapshots.get(i).getPosition(), snapshotPosition_newcrs);
            }
            // Snapshots that have already been added to bestSnapshots
            boolean[] done = new boolean[snapshots.size()];
            Arrays.fill(done, false);
            for (int i = 0; i < nSnapshots; i++) {
                // We choose the one with the smallest distance that has not been added yet
                double min = Double.MAX_VALUE;
                int min_index = 0;
                for (int j = 0; j < snapshots.size(); j++) {
                    if (!done[j] && distances[j] < min) {
                        min = distances[j];
                        min_index = j;
                    }
                }
                // Stops when every entry has already been taken.
                if (min == Double.MAX_VALUE) {
                    break;
                }
                bestSnapshots.add(snapshots.get(min_index));
                done[min_index] = true;
            }
        }
        return bestSnapshots;
    }

    /**
     * Reads the project's simplified trajectory file, transforms every line into the detector CRS
     * and stores them as the trajectory; when the file or its lines are missing it prints a
     * message and leaves trajectory unchanged.
     */
    private void loadTrajectory() {

        // Get the trajectory file
        File f = null;
        try {
            f = project.getSimplifiedTrajectoryFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f == null) {
            Message.print(SnapshotDetector.MODULE, "Error getting trajectory of mapping resource.");
            return;
        }
        Message.print(SnapshotDetector.MODULE, "Importing trajectory of mapping resource from: " + f.getAbsolutePath());

        // Read the file to a list of lines
        List<SpatialLine> lines = null;
        String lines_crs = null;
        try {
            // Read and CRS lookup failures are printed; a failed read leaves lines null, which
            // ends the method below.
            lines = FileUtils.getLines(SnapshotDetector.MODULE, f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            lines_crs = DataSetCRS.getResourceCRS(f.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lines == null || lines.isEmpty()) {
            Message.print(SnapshotDetector.MODULE, "No trajectory lines imported.");
            return;
        }
        if (lines == null || lines.isEmpty()) {
            Message.print(SnapshotDetector.MODULE, "No trajectory lines CRS received.");
            return;
        }
        Message.print(SnapshotDetector.MODULE, "Number of trajectory lines imported: " + lines.size());

        // Transform lines to detector crs
        List<SpatialLine> newLines = new ArrayList<>();
        for (SpatialLine l : lines) {
            // Each line is transformed from the file's CRS to the detector CRS, which getSnapshots
            // sets before any pointer is processed.
            newLines.add((SpatialLine) l.transformCRS(lines_crs, snapshotDetector.DETECTOR_CRS));
        }
        // Insert all the lines to the trajectory
        trajectory = new Trajectory(newLines);
    }
}
