/*
 * Estimates one correction to the camera mount frame (an x/y/z offset plus pan, tilt and roll
 * deltas) that makes surveyed control points project as closely as possible onto their recorded
 * pixel positions. doAdjustment loads the control point and photo datasets and builds a
 * PhotoProjection for each photo a control point refers to, in a local geographic plane centred on
 * that photo. It then logs the starting errors, runs the grid search in findBestParameters and
 * logs the corrected values. computeRmsError is the cost function shared by both, and it applies
 * the same Parameters to every photo. main reads command-line arguments and writes the log file; a
 * second entry point only converts fixed vectors into pan, tilt and roll.
 */
package com.torvibex.app.ext.panorama.util.adjustment;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The lever arm computation class.
 */
public final class LeverArm {

    /**
     * Prefixes of the final "new parameters" log lines, one per corrected mount value.
     */
    public static final String TAG_X = "X = ";
    public static final String TAG_Y = "Y = ";
    public static final String TAG_Z = "Z = ";
    public static final String TAG_PAN = "Pan = ";
    public static final String TAG_TILT = "Tilt = ";
    public static final String TAG_ROLL = "Roll = ";
    /**
     * Prefix of every per-control-point log line, both the position lines and the error lines.
     */
    public static final String TAG_CP = "CP";

    /**
     * One candidate correction shared by all photos: the offsets are added to the mount origin
     * through move and the deltas are added to pan, tilt and roll. A new instance is all zeros,
     * which leaves every mount frame unchanged.
     */
    protected static class Parameters {

        private double offsetX;
        private double offsetY;
        private double offsetZ;
        private double panDelta;
        private double tiltDelta;
        private double rollDelta;

        /**
         * The search changes one field of a copy per candidate, so the base parameters of the
         * round stay as they were while up to six candidates are kept side by side.
         */
        protected Parameters copy(){
            Parameters p = new Parameters();
            p.offsetX = offsetX;
            p.offsetY = offsetY;
            p.offsetZ = offsetZ;
            p.panDelta = panDelta;
            p.tiltDelta = tiltDelta;
            p.rollDelta = rollDelta;
            return p;
        }
    }

    //*****************************************************************
    // Constructors
    //*****************************************************************

    private LeverArm(){
        // Empty
    }

    //*****************************************************************
    // Calculation methods
    //*****************************************************************

    public static String getCPErrorString(long id, String photo, int px, int py){
        // Only the prefix is built here; computeRmsError appends the pixel error value to it.
        return TAG_CP + " " + id + " (" + photo + "," + px + "," + py+ ") has error ";
    }

    /**
     * Each message goes to the console and, when bw is not null, to the log file as one line.
     * Write failures are swallowed, so a broken log file never stops the adjustment.
     */
    private static void log(String msg, BufferedWriter bw){
        Message.print("LeverArm", msg);
        try {
            if(bw != null){
                bw.write(msg);
                bw.newLine();
            }
        }catch(Exception e){
            // Ignore
        }
    }

    /**
     * Calculate root-mean-square error.
     *
     * @param dataSet The control points dataset. It must have just one model.
     * @param projections A table of all photo projections, indexed by
     * the photo-id string.
     * @param iSize The image size in pixels
     * @param p The current adjustment parameters
     * @param print 'true' if the errors must be logged.
     * @param bw The BufferedWriter to which to log.
     * @return the root-mean-square error
     */
    private static double computeRmsError(MemoryDataSet dataSet,
                TreeMap<String,PhotoProjection> projections,
                Dimension iSize, Parameters p, boolean print,
                BufferedWriter bw) {
        double sumSqPixelErr = 0;
        String dsCRS = dataSet.getDataSetDescription().getCRS();
        // Only the first model is read, so every control point must be in it.
        Model model = dataSet.getModels()[0];
        for(SpatialInformationObject c : model.getObjects()){
            // Any exception inside this loop, including a malformed pixel attribute, ends the
            // whole evaluation as a RuntimeException rather than skipping the point.
            try {
                // Get point
                Coordinate cc = c.getSpatialObject().listCoordinates()[0];
                // Get photo ID and pixel coordinates
                String photo = "" +
                    c.getNamedAttributeValue(dataSet, model.getDefinition(),
                        "Attributes",
                        "OrbitPhotoID");
                // An attribute that is missing or not an integer makes parseInt throw, which is
                // then wrapped below.
                int px = Integer.parseInt("" +
                    c.getNamedAttributeValue(dataSet, model.getDefinition(),
                            "Attributes",
                            "Photo_Px_X"));
                int py = Integer.parseInt("" +
                    c.getNamedAttributeValue(dataSet, model.getDefinition(),
                            "Attributes",
                            "Photo_Px_Y"));
                // Find photo
                PhotoProjection p0 = projections.get(photo);
                // A control point whose photo has no projection adds nothing to the sum.
                if(p0 == null){
                    Message.printWarning("LeverArm", "Photo '" + photo + "' not found");
                } else {
                    // Make corrected photo projection
                    ReferenceFrame oldCMF = p0.getCameraMountFrame();
                    OPoint3D mountPoint = oldCMF.getOrigin();
                    // A fresh frame and projection are built from p0 on every call, so candidates
                    // never build on each other; each evaluation starts from the frames as loaded.
                    ReferenceFrame newCMF = new ReferenceFrame(
                            mountPoint.move(p.offsetX, p.offsetY, p.offsetZ),
                            oldCMF.getPan() + p.panDelta,
                            oldCMF.getTilt() + p.tiltDelta,
                            oldCMF.getRoll() + p.rollDelta);
                    PhotoProjection corrProj = new PhotoProjection(p0.getCamera(),
                            p0.getPositionCRS(), p0.getVehicleFrame(), newCMF);
                    // Get control point on photo
                    Coord3dDouble cpPosition = CRSTransform.transformCoordinate(
                            cc, dsCRS, corrProj.getPositionCRS());
                    BufferPixelPosition pp = BufferPixelPosition.create();
                    boolean ch = corrProj.getPixelPositionWorld(
                            OPoint3D.fromCoordinate(cpPosition, true),
                            pp, true);
                    // A failed projection only logs a warning, and the computation continues with
                    // the values in pp.
                    if(!ch){
                        Message.printWarning("LeverArm",
                                "Failed to project control point " + cpPosition +
                                " on photo '" + photo + "' pixel " + (double) px + "," + (double) py);
                    }
                    // Accumulate deltas taking into account the 360-degree ambiguity
                    double dx1 = Math.abs(pp.fx - px);
                    // The horizontal pixel difference is also tried shifted by one image width
                    // either way, and the smallest is kept, because the image wraps around
                    // horizontally. For example, with width 8000, px 10 and fx 7995: dx1 is 7985,
                    // dx2 is 15985 and dx3 is 15, so dx is 15.
                    double dx2 = Math.abs(pp.fx - px + iSize.width);
                    double dx3 = Math.abs(pp.fx - px - iSize.width);
                    double dx = Math.min(dx1, Math.min(dx2, dx3));
                    // Vertical error has no wrap-around.
                    double dy = Math.abs(pp.fy - py);
                    double sq = dx*dx + dy*dy;
                    if(print){
                        String msg = getCPErrorString(c.getObjectId(), photo, px, py) + Math.sqrt(sq);
                        log(msg, bw);
                    }
                    // The squared pixel distance is summed; the square root of the mean of this
                    // sum is returned below.
                    sumSqPixelErr += sq;
                }
            } catch (Exception e) {
                throw new RuntimeException("LeverArm : Error while calculating pixel error", e);
            }
        }
        // Return square root
        return Math.sqrt(sumSqPixelErr / dataSet.getObjectCount());
    }

    /**
     * Coordinate search over the six parameters. In each of 20 rounds every axis is swept on a
     * 201-point grid while the other five fields stay as they are, and only the best axis is
     * adopted. After each round the grid steps are shrunk. canMove and canRotate only limit which
     * axes may be adopted.
     */
    private static Parameters findBestParameters(MemoryDataSet cpds,
                    TreeMap<String,PhotoProjection> projections, Dimension iSize,
                    BufferedWriter bw, boolean canMove, boolean canRotate){
        Parameters p = new Parameters();
        // Starting error with zero parameters, computed only for the log.
        double error = computeRmsError(cpds, projections, iSize, p, false, bw);
        log("Initial error " + error, bw);
        // Starting grid steps are 0.1 for angles and 0.01 for offsets, each swept over i from -100
        // to 100. Round 0 covers offsets from -1.0 to 1.0. Each round divides both steps by 1.5,
        // so round 19 uses an offset step of about 0.01 / 2217, roughly 4.5e-6.
        double deltaPan = 0.1;
        double deltaLin = 0.01;
        final double DIVIDER = 1.5;
        final int STEPS = 20;
        final int HALF_RANGE = 100;
        for(int k = 0; k < STEPS; k++){
            // Error before we start
            double e0 = computeRmsError(cpds, projections, iSize, p, false, bw);
            // X
            Parameters pFinalX = null;
            // pFinalX stays null unless some candidate beats e0. It is only read below when
            // eFinalX is below error, which means it was set.
            double eFinalX = e0;
            for(int i = -HALF_RANGE; i <= HALF_RANGE; i++){
                Parameters p1 = p.copy();
                // The candidate value is deltaLin * i and replaces the current offsetX rather than
                // being added to it, so i = 0 tests an offsetX of zero.
                p1.offsetX = deltaLin * i;
                double e1 = computeRmsError(cpds, projections, iSize, p1, false, bw);
                if(e1 < eFinalX){
                    eFinalX = e1;
                    pFinalX = p1;
                }
            }
            // Y
            Parameters pFinalY = null;
            double eFinalY = e0;
            for(int i = -HALF_RANGE; i <= HALF_RANGE; i++){
                Parameters p1 = p.copy();
                p1.offsetY = deltaLin * i;
                double e1 = computeRmsError(cpds, projections, iSize, p1, false, bw);
                if(e1 < eFinalY){
                    eFinalY = e1;
                    pFinalY = p1;
                }
            }
            // Z
            Parameters pFinalZ = null;
            double eFinalZ = e0;
            for(int i = -HALF_RANGE; i <= HALF_RANGE; i++){
                Parameters p1 = p.copy();
                p1.offsetZ = deltaLin * i;
                double e1 = computeRmsError(cpds, projections, iSize, p1, false, bw);
                if(e1 < eFinalZ){
                    eFinalZ = e1;
                    pFinalZ = p1;
                }
            }
            // Pan
            Parameters pFinalP = null;
            double eFinalP = e0;
            // The angle sweeps work like the offset sweeps but use the angle step deltaPan.
            for(int i = -HALF_RANGE; i <= HALF_RANGE; i++){
                Parameters p1 = p.copy();
                p1.panDelta = deltaPan * i;
                double e1 = computeRmsError(cpds, projections, iSize, p1, false, bw);
                if(e1 < eFinalP){
                    eFinalP = e1;
                    pFinalP = p1;
                }
            }
            // Tilt
            Parameters pFinalT = null;
            double eFinalT = e0;
            for(int i = -HALF_RANGE; i <= HALF_RANGE; i++){
                Parameters p1 = p.copy();
                p1.tiltDelta = deltaPan * i;
                double e1 = computeRmsError(cpds, projections, iSize, p1, false, bw);
                if(e1 < eFinalT){
                    eFinalT = e1;
                    pFinalT = p1;
                }
            }
            // Roll
            Parameters pFinalR = null;
            double eFinalR = e0;
            for(int i = -HALF_RANGE; i <= HALF_RANGE; i++){
                Parameters p1 = p.copy();
                p1.rollDelta = deltaPan * i;
                double e1 = computeRmsError(cpds, projections, iSize, p1, false, bw);
                if(e1 < eFinalR){
                    eFinalR = e1;
                    pFinalR = p1;
                }
            }
            // Collect best
            error = e0;
            String dimension = "";
            // All six axes were swept above, but an axis that is not allowed is never chosen; its
            // sweep only costs time.
            if(canMove){
                if(eFinalX < error){
                    error = eFinalX;
                    p = pFinalX;
                    dimension = "X";
                }
                if(eFinalY < error){
                    error = eFinalY;
                    p = pFinalY;
                    dimension = "Y";
                }
                if(eFinalZ < error){
                    error = eFinalZ;
                    p = pFinalZ;
                    dimension = "Z";
                }
            }
            if(canRotate){
                if(eFinalP < error){
                    error = eFinalP;
                    p = pFinalP;
                    dimension = "P";
                }
                if(eFinalT < error){
                    error = eFinalT;
                    p = pFinalT;
                    dimension = "T";
                }
                if(eFinalR < error){
                    error = eFinalR;
                    p = pFinalR;
                    dimension = "R";
                }
            }
            // An empty dimension means no allowed axis improved on e0 in this round, so p is
            // unchanged.
            if(dimension.length() > 0){
                log("Better " + dimension + " " + error, bw);
            }
            // Reduce deltas
            deltaLin /= DIVIDER;
            deltaPan /= DIVIDER;
        }
        // Recomputed from the final parameters only to log it.
        error = computeRmsError(cpds, projections, iSize, p, false, bw);
        log("Lowest error " + error, bw);
        return p;
    }

    /**
     * Do the adjustment process.
     *
     * @param cpfileName The name of the datafile that has
     * the CPS.
     * @param photoFile The name of the datafile with the
     * photo information.
     * @param iSize The image size.
     * @param bw The BufferedWriter to which to log.
     * @throws Exception if an error occurs
     */
    public static void doAdjustment(String cpfileName, String photoFile,
            Dimension iSize, BufferedWriter bw) throws Exception {
        // Delegates with both translation and rotation allowed.
        doAdjustment(cpfileName, photoFile, iSize, bw, true, true);
    }

    /**
     * Do the adjustment process.
     *
     * @param cpfileName The name of the datafile that has
     * the CPS.
     * @param photoFile The name of the datafile with the
     * photo information.
     * @param iSize The image size.
     * @param bw The BufferedWriter to which to log.
     * @param canMove 'true' if the camera mount can be moved.
     * @param canRotate 'true' if the camera mount can be rotated.
     * @throws Exception if an error occurs
     */
    public static void doAdjustment(String cpfileName, String photoFile,
                   Dimension iSize, BufferedWriter bw,
                   boolean canMove, boolean canRotate) throws Exception {
        // CRS code 4326 is the geographic base for each per-photo local plane.
        CRS wgs84 = CRS.getCRS("4326");
        MemoryDataSet cpds = MemoryDataSet.loadFile(cpfileName);
        String cpCrs = cpds.getDataSetDescription().getCRS();
        MemoryDataSet photos = MemoryDataSet.loadFile(photoFile);
        // Log image size
        log("Image size is " + iSize.width + "x" + iSize.height, bw);
        // Message
        log("Read " + cpds.getModels()[0].getObjectCount() +
                " control points (crs " +  cpds.getDataSetDescription().getCRS() + ")", bw);
        log("Read " + photos.getModels()[0].getObjectCount() +
                " photo positions (crs " +  photos.getDataSetDescription().getCRS() + ")", bw);
        // Get the set of photo ids used as control points
        TreeSet<String> photosUsedAsCps = new TreeSet<String>();
        Model cpModel = cpds.getModels()[0];
        for(SpatialInformationObject c : cpModel.getObjects()){
            String photoIdStr = "" +
                c.getNamedAttributeValue(cpds, cpModel.getDefinition(),
                        "Attributes",
                        "OrbitPhotoID");
            // Empty ids are skipped.
            if(photoIdStr.length() > 0){
                photosUsedAsCps.add(photoIdStr);
            }
        }
        // Message
        log("Using " + photosUsedAsCps.size() + " photo positions", bw);
        // Print control point information
        for(SpatialInformationObject c : cpModel.getObjects()){
            Coordinate pp = c.getSpatialObject().listCoordinates()[0];
            String photoIdStr = "" +
                c.getNamedAttributeValue(cpds, cpModel.getDefinition(),
                        "Attributes",
                        "OrbitPhotoID");
            int px = Integer.parseInt("" +
                c.getNamedAttributeValue(cpds, cpModel.getDefinition(),
                        "Attributes",
                        "Photo_Px_X"));
            int py = Integer.parseInt("" +
                c.getNamedAttributeValue(cpds, cpModel.getDefinition(),
                        "Attributes",
                        "Photo_Px_Y"));
            log(TAG_CP + " " + c.getObjectId() + " (" + photoIdStr + "," + px + "," + py +
                ") has position (" + pp.getX() + "," + pp.getY() + "," + pp.getZ() + ")", bw);
        }
        // Create the photo projections
        ReferenceFrame cmFrame0 = null;
        Message.print("LeverArm", "Creating photo projections");
        // Keyed by photo id, and these keys must equal the OrbitPhotoID attribute values that
        // computeRmsError looks up.
        TreeMap<String,PhotoProjection> projections = new TreeMap<String,PhotoProjection>();
        PhotoProject photoProject = new PhotoProject(photoFile, photos.getDataSetDescription().getCRS(), photos.getModels()[0]);
        for(int i = 0; i < photoProject.getPhotoCount(); i++){
            DataSetObject photo = photoProject.getPhoto(i);
            String photoId = PhotoProject.getPhotoId(photo);
            if(photoId == null){
                Message.printWarning("LeverArm", "Photo " + i + ", " + photo + " does not have a photo-id");
            } else {
                if(photosUsedAsCps.contains(photoId)){
                    // Create local geographic plane
                    OPoint3D photoPos = PhotoProject.getPosition(photo, "4326");
                    // The CRS code includes the photo id so that each photo gets its own local
                    // plane.
                    String crsCode = "LocalPhotoCRS:" + photoId;
                    CRS localCrs = LocalGeoGraphicPlane.createLocalCRS(crsCode, wgs84,
                            photoPos.getX() * (Math.PI / 180.0), photoPos.getY() * (Math.PI / 180.0), true);
                    String localCrsString = localCrs.getCode() + "";
                    log("Using photo '" + photoId + "' (crs " + localCrsString + ")", bw);
                    // Create photo projection
                    PhotoProjection corrProj = PhotoProject.createPhotoProjection(photo, iSize, localCrsString);
                    projections.put(photoId, corrProj);
                    log("Photo camera mount is " + corrProj.getCameraMountFrame(), bw);
                    // The mount frame of the first qualifying photo in project order becomes the
                    // reference for the values reported at the end; the correction itself applies
                    // to all photos.
                    if(cmFrame0 == null)
                        cmFrame0 = corrProj.getCameraMountFrame();
                }
            }
        }
        // Message
        log("The initial camera mount frame is: " + cmFrame0, bw);
        // Show initial control point errors
        log("The initial control point errors are:", bw);
        // The same zero Parameters as the search start, with printing on, so each point's initial
        // error is logged.
        computeRmsError(cpds, projections, iSize, new Parameters(), true, bw);
        // Do the adjustment
        log("Starting adjustement", bw);
        log("Can move? " + canMove, bw);
        log("Can rotate? " + canRotate, bw);
        Parameters p = findBestParameters(cpds, projections, iSize, bw, canMove, canRotate);
        log("Finished adjustement", bw);
        // Show control point errors
        log("The new control point errors are:", bw);
        // Per-point errors after applying the found parameters, for comparison with the initial
        // list.
        computeRmsError(cpds, projections, iSize, p, true, bw);
        // Log the initial camera parameters
        log("The initial parameters are:", bw);
        log("iX = " + cmFrame0.getOrigin().getX(), bw);
        log("iY = " + cmFrame0.getOrigin().getY(), bw);
        log("iZ = " + cmFrame0.getOrigin().getZ(), bw);
        log("iPan  = " + cmFrame0.getPan(), bw);
        log("iTilt = " + cmFrame0.getTilt(), bw);
        log("iRoll = " + cmFrame0.getRoll(), bw);
        // Log the adjustments
        log("The adjustments are:", bw);
        log("dX = " + p.offsetX, bw);
        log("dY = " + p.offsetY, bw);
        log("dZ = " + p.offsetZ, bw);
        log("dPan  = " + p.panDelta, bw);
        log("dTilt = " + p.tiltDelta, bw);
        log("dRoll = " + p.rollDelta, bw);
        // Log the new camera parameters
        log("The new parameters are:", bw);
        // Reported new values are the reference frame's values plus the deltas, using the TAG
        // prefixes.
        log(TAG_X + (cmFrame0.getOrigin().getX() + p.offsetX), bw);
        log(TAG_Y + (cmFrame0.getOrigin().getY() + p.offsetY), bw);
        log(TAG_Z + (cmFrame0.getOrigin().getZ() + p.offsetZ), bw);
        log(TAG_PAN + (cmFrame0.getPan() + p.panDelta), bw);
        log(TAG_TILT + (cmFrame0.getTilt() + p.tiltDelta), bw);
        log(TAG_ROLL + (cmFrame0.getRoll() + p.rollDelta), bw);
}

    /**
     * Requires the arguments controlFile, photoFile, logFile, photoWidth and photoHeight. canMove
     * and canRotate default to "true"; any value other than a trimmed, case-insensitive "true"
     * means false. The process exits with code 0 on success and 1 on any exception.
     */
    public static void main(String[] args) {
        // Get arguments
        try {
            Arguments a = new Arguments(args);
            Start.init(a);
            // The license check runs before any file is read.
            LicenseManager.assertInhouse();
            String fileName = a.getValue("controlFile");
            String photoFile = a.getValue("photoFile");
            String logFile = a.getValue("logFile");
            String widthStr = a.getValue("photoWidth");
            String heightStr = a.getValue("photoHeight");
            int w = Integer.parseInt(widthStr);
            int h = Integer.parseInt(heightStr);
            String canMoveStr = a.getValue("canMove", "true");
            String canRotateStr = a.getValue("canRotate", "true");
            boolean canMove = canMoveStr.trim().equalsIgnoreCase("true");
            boolean canRotate = canRotateStr.trim().equalsIgnoreCase("true");
            // Message
            Message.print("LeverArm", "Control file is '" + fileName + "'");
            Message.print("LeverArm", "Photo file is '" + photoFile + "'");
            Message.print("LeverArm", "Log file is '" + logFile + "'");
            Message.print("LeverArm", "Image size is " + w + "x" + h);
            Message.print("LeverArm", "Can move? " + canMove);
            Message.print("LeverArm", "Can rotate? " + canRotate);
            // Do the calculations
            BufferedWriter bw = new BufferedWriter(new FileWriter(logFile));
            doAdjustment(fileName, photoFile, new Dimension(w, h), bw, canMove, canRotate);
            // Closing flushes the buffered log; without it the tail of the log file could stay
            // unwritten.
            bw.close();
            // Message
            Message.print("LeverArm", "Done");
            Start.exit(0);
        }catch(Exception e){
            Message.printError("LeverArm", e, "Error during calculation");
            Start.exit(1);
        }
    }

    /**
     * Separate entry point that uses no files. It converts a fixed CRS 4978 point to 4326 to
     * centre a local plane there, adds three fixed vectors to the point and transforms everything
     * into that plane. It then prints pan, tilt and roll from the resulting forward and up
     * directions.
     */
    public static void mainMicrosoftBackpack(String[] args) {
        // Get arguments
        try {
            Arguments a = new Arguments(args);
            Start.init(a);
            OPoint3D p1 = new OPoint3D(4.885304325840037E06, 783607.934150334,
                    4.0116302781519406E06, false);
            OPoint3D p2 = CRSTransform.transformPoint(p1, "4978", "4326");
            CRS localCRS = LocalGeoGraphicPlane.createLocalCRS("local",
                    CRS.getCRS("4326"), p2.getX() * (Math.PI / 180.0),
                        p2.getY() * (Math.PI / 180.0), true);
            String localCRSString = localCRS.getCode() + "";
            OPoint3D enu0 = new OPoint3D(-0.603663822256869, 0.619327937204053, 0.502018819832458, false);
            OPoint3D enu1 = new OPoint3D(-0.689713256078993, -0.0898763502702251, -0.71848303086768, false);
            OPoint3D enu2 = new OPoint3D(-0.399856994892048, -0.779971247605654, 0.481413789415966, false);
            OPoint3D p1b = p1.add(enu0);
            OPoint3D p2b = p1.add(enu1);
            OPoint3D p3 = p1.add(enu2);
            // The differences between the transformed points and the transformed centre give the
            // vectors expressed in the local plane.
            OPoint3D center2 = CRSTransform.transformPoint(p1, "4978", localCRSString);
            OPoint3D pX2 = CRSTransform.transformPoint(p1b, "4978", localCRSString);
            OPoint3D pY2 = CRSTransform.transformPoint(p2b, "4978", localCRSString);
            OPoint3D pZ2 = CRSTransform.transformPoint(p3, "4978", localCRSString);
            Message.print("LeverArm", "center2 = " + center2);
            Message.print("LeverArm", "pX2 = " + pX2);
            Message.print("LeverArm", "pY2 = " + pY2);
            Message.print("LeverArm", "pZ2 = " + pZ2);
            // Forward comes from the third vector; up is the second vector negated.
            OPoint3D forward = pZ2.subtract(center2).scale(1.0);
            OPoint3D up = pY2.subtract(center2).scale(-1);
            Message.print("LeverArm", "forward = " + forward);
            Message.print("LeverArm", "up = " + up);
            // The three results are printed in order as pan, tilt and roll.
            double[] paa = ViewProjection.fromForwardAndUpVectors( forward, up);
            Message.print("LeverArm", "pan = " + paa[0]);
            Message.print("LeverArm", "tilt = " + paa[1]);
            Message.print("LeverArm", "roll = " + paa[2]);
            // Message
            Message.print("LeverArm", "Done");
            Start.exit(0);
        }catch(Exception e){
            Message.printError("LeverArm", e, "Error during calculation");
            Start.exit(1);
        }
    }
    
}
