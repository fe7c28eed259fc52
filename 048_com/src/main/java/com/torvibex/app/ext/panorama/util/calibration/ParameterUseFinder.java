/*
 * Calibrates how a photo file's omega, phi and kappa angles, lever angles and planar camera values
 * must be read so that known control points project onto their measured pixels. main loads a
 * control point file and a photo position file. findParameters turns each control point into two
 * ProjectionOnPhoto equations, one per pixel axis, and bundles them in a ParameterProblem over the
 * fourteen parameters of the parameters array. Every equation evaluation goes through
 * applyParameters, which rebuilds a PhotoProjection from the photo attributes and the current
 * values. The static logWriter is the state shared between findParameters and the equations: while
 * it is set, each point's pixel error is logged.
 */
package com.torvibex.app.ext.panorama.util.calibration;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;
import com.torvibex.toolx.math.problem.ObservationEquation;
import com.torvibex.toolx.math.problem.Parameter;
import com.torvibex.toolx.math.problem.ParameterProblem;
import com.torvibex.toolx.math.problem.ParameterValues;
import com.torvibex.toolx.math.problem.ProblemSolver;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Compute the best configuration of camera parameters to compute the photo
 * orientation from accurate control points.
 * <p/>
 * Will use all the order of rotations to find the best one. The photo
 * orientation in the file will be used as initial orientation.
 */
public final class ParameterUseFinder {
    /**
     * Number of best combinations kept.
     */
    private final static int BEST_COMBINATION_COUNT = 10;
    /**
     * Parameters common to all the photos to test.
     */
    private final static Parameter signOmegaParameter = new Parameter("signOmega",
            "Scalar", "None");
    /**
     * Each sign multiplies a photo angle in applyParameters and only takes 1 or -1 during the
     * search; neither adjustment pass in findParameters frees it.
     */
    private final static Parameter signPhiParameter = new Parameter("signPhi",
            "Scalar", "None");
    private final static Parameter signKappaParameter = new Parameter("signKappa",
            "Scalar", "None");
    /**
     * Offsets are added in degrees after the sign is applied; the search tries 0, 90, 180 and -90,
     * and the adjustment passes keep them fixed.
     */
    private final static Parameter offsetOmegaParameter = new Parameter("offsetOmega",
            "Angle", "Degree");
    private final static Parameter offsetPhiParameter = new Parameter("offsetPhi",
            "Angle", "Degree");
    private final static Parameter offsetKappaParameter = new Parameter("offsetKappa",
            "Angle", "Degree");
    /**
     * Held as a double in ParameterValues and cast to int where it is used; the search only writes
     * whole values from 1 to 6, and the cast would truncate any fraction.
     */
    private final static Parameter angleSequenceParameter = new Parameter("angleSequence",
            "Index", "None");
    /**
     * Lever angles give the orientation of the lever frame, which keeps only the origin of the
     * camera mount frame; the first adjustment pass frees tilt and roll, the second frees pan and
     * tilt.
     */
    private final static Parameter leverPanParameter = new Parameter("leverPan",
            "Angle", "Degree");
    private final static Parameter leverTiltParameter = new Parameter("leverTilt",
            "Angle", "Degree");
    private final static Parameter leverRollParameter = new Parameter("leverRoll",
            "Angle", "Degree");
    /**
     * Focal and principal point only change the projection when the photo's camera is a
     * PlanarCamera; for any other camera these three values have no effect on the error.
     */
    private final static Parameter focalParameter = new Parameter("focal",
            "Length", "Meter");
    private final static Parameter ppxParameter = new Parameter("ppx",
            "Scalar", "None");
    private final static Parameter ppyParameter = new Parameter("ppy",
            "Scalar", "None");
    /**
     * Vertical shift applied to the vehicle origin; it starts at 0 and is free in both adjustment
     * passes.
     */
    private final static Parameter offsetZParameter = new Parameter("offsetZ",
            "Length", "Meter");
    /**
     * The order here fixes each parameter's slot in the ParameterProblem, and the array length
     * sizes the value array created in findParameters.
     */
    private final static Parameter[] parameters = new Parameter[]{
            // Orientation parameters
            signOmegaParameter,
            signPhiParameter,
            signKappaParameter,
            offsetOmegaParameter,
            offsetPhiParameter,
            offsetKappaParameter,
            angleSequenceParameter,
            // Lever parameters
            leverPanParameter,
            leverTiltParameter,
            leverRollParameter,
            // Camera parameters
            focalParameter,
            ppxParameter,
            ppyParameter,
            // Other parameters
            offsetZParameter
    };
    /**
     * Values to test for each parameter.
     */
    private final static double[] signValues = new double[]{
            1,
            -1
    };
    /**
     * Four right-angle steps, so each axis can be tried at every quarter turn.
     */
    private final static double[] angleValues = new double[]{
            0,
            90,
            180,
            -90
    };
    /**
     * Rotation order indexes passed to ViewProjection; with 8 sign choices and 64 offset choices
     * the search tests 8 × 64 × 6 = 3072 combinations.
     */
    private final static int[] sequenceValues = new int[]{
            1,
            2,
            3,
            4,
            5,
            6
    };
    /**
     * File extensions (unused).
     */
    private final static String[] extensions = new String[]{
            ".jpg",
            ".tif",
            ".ecw",
            ".omi"
    };
    /**
     * Writer for the point errors, set while an error is being computed.
     */
    private static BufferedWriter logWriter = null;

    /**
     * Get a photo attribute value.
     *
     * @param photoObject  Photo object
     * @param attributeKey Attribute name in "Attributes"
     * @return Attribute value
     */
    private static String getPhotoAttribute(DataSetObject photoObject, String attributeKey) {
        // The value goes through string concatenation, so a null value becomes the text "null" and
        // fails later in Double.parseDouble rather than here.
        try {
            return "" + photoObject.getObject()
                    .getNamedAttributeValue(photoObject.getDataSet(),
                            photoObject.getModel(),
                            "Attributes",
                            attributeKey);
        } catch (Exception e) {
            // Any failure here, including a null photoObject, is rethrown with only the attribute
            // key in the message, and nothing in this class catches it before main.
            throw new RuntimeException("ParameterUseFinder : Error while getting photo attribute '"
                    + attributeKey + "'");
        }
    }

    /**
     * Print a message.
     *
     * @param logWriter Writer
     * @param message   Message
     */
    protected static void print(BufferedWriter logWriter, String message) {
        // Every message goes to the Message output first; the writer copy is best effort, so an
        // I/O failure is dropped and does not stop the calibration.
        Message.print("ParameterUseFinder", message);
        if (logWriter != null) {
            try {
                logWriter.write(message);
                logWriter.newLine();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Remove the entries that follows the
     * BEST_COMBINATION_COUNT^nd one.
     *
     * @param errors Errors
     */
    private static void pruneWorstEntries(TreeMap<Double, ParameterValues> errors) {
        // Keys are copied to an array in ascending error order before removal, because removing
        // while iterating the live key set would break the iteration. Example: with 101 keys,
        // indexes 10 to 100 are removed and the 10 smallest errors remain; with 10 or fewer keys
        // nothing is removed.
        Double[] errorKeys = errors.keySet().toArray(new Double[0]);
        for (int i = BEST_COMBINATION_COUNT; i < errorKeys.length; i++) {
            int index = i;
            errors.remove(errorKeys[index]);
        }
    }

    /**
     * Search for the best values for the provided parameters.
     *
     * @param problem      Problem
     * @param parameters   Parameter values (the orientation parameters are overwritten)
     * @param logListeners Log writer
     * @return Best parameter values for the input parameters
     */
    private static ParameterValues searchBestCombination(ParameterProblem problem,
                                                         ParameterValues parameters,
                                                         BufferedWriter logListeners) {
        // Tries every combination of the three signs, three offsets and rotation order while the
        // lever, camera and offsetZ values already in parameters stay as they are. Each
        // combination is ranked by problem error, the best ten are logged, and the lowest-error
        // copy is returned.
        print(logListeners, "Testing all possible parameter combinations");
        // <error (quality), parameter values> Limited to BEST_COMBINATION_COUNT
        TreeMap<Double, ParameterValues> errors = new TreeMap<Double, ParameterValues>();
        // Test all the combinations
        int combinationCount = 0;
        // Signs are written in the outer loops and offsets further in, so each evaluation in the
        // innermost loop sees the complete current combination in the shared parameters object.
        for (double signOmega : signValues) {
            for (double signPhi : signValues) {
                for (double signKappa : signValues) {
                    parameters.setValue(signOmegaParameter, signOmega);
                    parameters.setValue(signPhiParameter, signPhi);
                    parameters.setValue(signKappaParameter, signKappa);
                    for (double offsetOmega : angleValues) {
                        for (double offsetPhi : angleValues) {
                            for (double offsetKappa : angleValues) {
                                parameters.setValue(offsetOmegaParameter, offsetOmega);
                                parameters.setValue(offsetPhiParameter, offsetPhi);
                                parameters.setValue(offsetKappaParameter, offsetKappa);
                                for (int angleSequence : sequenceValues) {
                                    parameters.setValue(angleSequenceParameter, angleSequence);
                                    // Get the error
                                    double error = problem.getObservationError(parameters);
                                    combinationCount++;
                                    // Store the error (and prune once more than 100 values are stored)
                                    errors.put(Double.valueOf(error), parameters.copy());
                                    // A copy is stored because parameters keeps being overwritten
                                    // by later iterations. The TreeMap keeps errors in ascending
                                    // order; two combinations with exactly the same error share
                                    // one key, so only the later one survives. A NaN error sorts
                                    // above every number and is pruned first. Pruning back to 10
                                    // whenever 101 entries are reached bounds the map over the
                                    // 3072 evaluations.
                                    if (errors.size() > 100) {
                                        pruneWorstEntries(errors);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The count always ends at 3072, since no combination is skipped.
        print(logListeners, "Tested " + combinationCount + " parameter combinations");
        // Only keep the best values
        pruneWorstEntries(errors);
        ParameterValues best;
        // Iteration follows ascending error, so index 0 is the best combination. firstKey below
        // cannot meet an empty map, because every search stores at least one entry.
        Iterator<Double> itErrors = errors.keySet().iterator();
        int index = 0;
        while (itErrors.hasNext()) {
            Double error = itErrors.next();
            best = errors.get(error);
            double signOmega = best.getValue(signOmegaParameter);
            double signPhi = best.getValue(signPhiParameter);
            double signKappa = best.getValue(signKappaParameter);
            double offsetOmega = best.getValue(offsetOmegaParameter);
            double offsetPhi = best.getValue(offsetPhiParameter);
            double offsetKappa = best.getValue(offsetKappaParameter);
            int angleSequence = (int) best.getValue(angleSequenceParameter);
            print(logListeners, "Best combination[" + (index++) + "]: error " + error);
            print(logListeners, "signOmega     = " + signOmega);
            print(logListeners, "signPhi       = " + signPhi);
            print(logListeners, "signKappa     = " + signKappa);
            print(logListeners, "offsetOmega   = " + offsetOmega);
            print(logListeners, "offsetPhi     = " + offsetPhi);
            print(logListeners, "offsetKappa   = " + offsetKappa);
            print(logListeners, "angleSequence = " + angleSequence + " (" + ViewProjection.getRotationSequenceName(angleSequence) + ")");
        }
        // Return the best values
        best = errors.get(errors.firstKey());
        return best;
    }

    /**
     * Find the camera parameters to fit at best the photo orientations with control points.
     *
     * @param project            Photo project
     * @param controlPoints      Control points
     * @param logListeners Log writer
     * @return Adjusted parameter values
     * @throws Exception If an error occurs
     */
    private static ParameterValues findParameters(PhotoProject project,
                                                  MemoryDataSet controlPoints,
                                                  BufferedWriter logListeners)
            throws Exception {
        // Generate the observations
        ArrayList<ObservationEquation> observations = new ArrayList<ObservationEquation>();
        // dataSetObject is reassigned for each control point, so after the loop it holds the photo
        // of the last control point, and all starting values read below come from that photo. If
        // that last lookup failed, it stays null and getPhotoAttribute raises a RuntimeException.
        DataSetObject dataSetObject = null;
        // Only take the control points of the first model
        String cpCrs = controlPoints.getDataSetDescription().getCRS();
        // Only the first model of the control file is read; the dataset CRS is the source CRS for
        // every point.
        Model controlPointModel = controlPoints.getModels()[0];
        print(logListeners, "Using " + controlPointModel.getObjectCount() + " control points");
        for (SpatialInformationObject controlPoint : controlPointModel.getObjects()) {
            String controlPointName = "" + controlPoint.getObjectId();
            // Get the control point position
            Coordinate cpPositionCoordinate = controlPoint.getSpatialObject().listCoordinates()[0];
            String photoName = "" + controlPoint.getNamedAttributeValue(controlPoints,
                    controlPointModel.getDefinition(),
                    "Attributes", "OrbitPhotoID");
            // Search photo object
            int tx = Integer.parseInt("" + controlPoint.getNamedAttributeValue(controlPoints,
                    controlPointModel.getDefinition(),
                    "Attributes",
                    "Photo_Px_X"));
            // Both pixel targets must be integer text; otherwise Integer.parseInt throws
            // NumberFormatException, which leaves findParameters and ends the run in main.
            int ty = Integer.parseInt("" + controlPoint.getNamedAttributeValue(controlPoints,
                    controlPointModel.getDefinition(),
                    "Attributes",
                    "Photo_Px_Y"));
            print(logListeners, "Using control point '" + controlPointName + "'");
            print(logListeners, " on photo '" + photoName + "'");
            dataSetObject = project.findByPhotoId(photoName);
            // A control point whose photo is not in the project only produces a warning and adds
            // no equations.
            if (dataSetObject == null) {
                Message.printWarning("ParameterUseFinder", "Photo object '" + photoName + "' not found");
            } else {
                // The projection is built with no image size and the project CRS. Each equation
                // keeps it as the fixed base that applyParameters rebuilds from, so parameter
                // changes never accumulate across evaluations.
                PhotoProjection pp = PhotoProject.createPhotoProjection(dataSetObject, (Dimension) null, project.getCRS());
                // The control point is moved into the projection's position CRS so the world point
                // and the camera position share one system.
                Coord3dDouble positionCoordinate = CRSTransform.transformCoordinate(cpPositionCoordinate,
                        cpCrs,
                        pp.getPositionCRS());
                // Two equations per point share the same projection and world point: axis 1 for
                // the pixel column and axis 2 for the row. For example, 5 usable control points
                // give 10 equations.
                observations.add(new ProjectionOnPhoto(1, tx, ty, photoName, dataSetObject, pp, controlPointName, OPoint3D.fromCoordinate(positionCoordinate, false)));
                observations.add(new ProjectionOnPhoto(2, tx, ty, photoName, dataSetObject, pp, controlPointName, OPoint3D.fromCoordinate(positionCoordinate, false)));
            }
        }
        // Get parameter values from a photo
        double omega = Double.parseDouble(getPhotoAttribute(dataSetObject, "Omega"));
        double phi = Double.parseDouble(getPhotoAttribute(dataSetObject, "Phi"));
        double kappa = Double.parseDouble(getPhotoAttribute(dataSetObject, "Kappa"));
        double leverPan = Double.parseDouble(getPhotoAttribute(dataSetObject, "OrbitCameraDeltaPan"));
        double leverTilt = Double.parseDouble(getPhotoAttribute(dataSetObject, "OrbitCameraDeltaTilt"));
        double leverRoll = Double.parseDouble(getPhotoAttribute(dataSetObject, "OrbitCameraDeltaRoll"));
        double focal = Double.parseDouble(getPhotoAttribute(dataSetObject, "OrbitCameraFocalLength"));
        double ppx = Double.parseDouble(getPhotoAttribute(dataSetObject, "OrbitCameraFocalX"));
        double ppy = Double.parseDouble(getPhotoAttribute(dataSetObject, "OrbitCameraFocalY"));
        print(logListeners, "photo position = " + dataSetObject.getObject().getSpatialObject().listCoordinates()[0]);
        print(logListeners, "omega = " + omega);
        print(logListeners, "phi   = " + phi);
        print(logListeners, "kappa = " + kappa);
        print(logListeners, "leverPan  = " + leverPan);
        print(logListeners, "leverTilt = " + leverTilt);
        print(logListeners, "leverRoll = " + leverRoll);
        print(logListeners, "focal = " + focal);
        print(logListeners, "ppx   = " + ppx);
        print(logListeners, "ppy   = " + ppy);
        // Find the parameters
        print(logListeners, "Finding parameters");
        ParameterProblem problem = new ParameterProblem(parameters,
                observations.toArray(new ObservationEquation[0]));
        // The zero array sized by parameters is only a starting buffer; every slot is set below.
        ParameterValues parameterValues = new ParameterValues(problem, new double[parameters.length]);
        // Initialize the parameter values
        parameterValues.setValue(signOmegaParameter, signValues[0]);
        parameterValues.setValue(signPhiParameter, signValues[0]);
        parameterValues.setValue(signKappaParameter, signValues[0]);
        parameterValues.setValue(offsetOmegaParameter, angleValues[0]);
        parameterValues.setValue(offsetPhiParameter, angleValues[0]);
        parameterValues.setValue(offsetKappaParameter, angleValues[0]);
        parameterValues.setValue(angleSequenceParameter, sequenceValues[0]);
        parameterValues.setValue(leverPanParameter, leverPan);
        parameterValues.setValue(leverTiltParameter, leverTilt);
        parameterValues.setValue(leverRollParameter, leverRoll);
        parameterValues.setValue(focalParameter, focal);
        parameterValues.setValue(ppxParameter, ppx);
        parameterValues.setValue(ppyParameter, ppy);
        parameterValues.setValue(offsetZParameter, 0.0);
        // Search the best orientation parameter values
        parameterValues = searchBestCombination(problem, parameterValues, logListeners);
        // Get and print the corresponding error
        print(logListeners, "Using the best parameter combination:");
        // Setting the static writer makes each axis 1 equation log its point's pixel error during
        // this single evaluation. Clearing it right after keeps the thousands of search and solver
        // evaluations out of the log.
        logWriter = logListeners;
        double cpError = problem.getObservationError(parameterValues);
        logWriter = null;
        print(logListeners, "Error is " + cpError);
        // Search lever values
        ArrayList<Parameter> freeParameters;
        // Find the camera parameters (orientation is fixed)
        print(logListeners, "Finding the best possible orientation");
        // First pass: the orientation values and lever pan stay fixed, while tilt, roll, the
        // camera values and offsetZ are adjusted.
        freeParameters = new ArrayList<Parameter>();
        freeParameters.add(leverTiltParameter);
        freeParameters.add(leverRollParameter);
        freeParameters.add(focalParameter);
        freeParameters.add(ppxParameter);
        freeParameters.add(ppyParameter);
        freeParameters.add(offsetZParameter);
        // The call's return value is not used; the following steps read parameterValues.
        ProblemSolver.findWithAdjustment(problem,
                parameterValues,
                problem.getParameterIndexes(freeParameters),
                true);
        // Find the pan and the camera parameters
        freeParameters.clear();
        // Second pass: roll drops out and pan comes in, so roll keeps its value from the first
        // pass while pan is refined together with tilt, the camera values and offsetZ.
        freeParameters.add(leverPanParameter);
        freeParameters.add(leverTiltParameter);
        freeParameters.add(focalParameter);
        freeParameters.add(ppxParameter);
        freeParameters.add(ppyParameter);
        freeParameters.add(offsetZParameter);
        ProblemSolver.findWithAdjustment(problem,
                parameterValues,
                problem.getParameterIndexes(freeParameters),
                true);
        print(logListeners, "best lever pan  = " + parameterValues.getValue(leverPanParameter));
        print(logListeners, "best lever tilt = " + parameterValues.getValue(leverTiltParameter));
        print(logListeners, "best lever roll = " + parameterValues.getValue(leverRollParameter));
        print(logListeners, "best focal  = " + parameterValues.getValue(focalParameter));
        print(logListeners, "best ppx    = " + parameterValues.getValue(ppxParameter));
        print(logListeners, "best ppy    = " + parameterValues.getValue(ppyParameter));
        print(logListeners, "best offsetZ = " + parameterValues.getValue(offsetZParameter));
        print(logListeners, "Using the best orientation:");
        // The same temporary writer switch as above, this time logging per-point errors for the
        // adjusted values.
        logWriter = logListeners;
        cpError = problem.getObservationError(parameterValues);
        logWriter = null;
        print(logListeners, "Error is " + cpError);
        // Test all the parameters again
        searchBestCombination(problem, parameterValues, logListeners);
        return parameterValues;
    }

    /**
     * Find the best configuration of camera parameters to compute the photo
     * orientation from accurate control points.
     *
     * @param args Command-line arguments
     */
    public static void main(String[] args) {
        try {
            // Parse the arguments
            Arguments arguments = new Arguments(args);
            Start.init(arguments);
            // Check the in-house license
            LicenseManager.assertInhouse();
            // The log is written next to the control file; for example, points.csv gives
            // points.csv.calibration.log.
            String controlPointsFile = arguments.getValue("controlFile");
            String photoPositionsFile = arguments.getValue("photoFile");
            String logFile = controlPointsFile + ".calibration.log";
            Message.print("ParameterUseFinder", "Finding parameters");
            Message.print("ParameterUseFinder", "Control file is '" + controlPointsFile + "'");
            Message.print("ParameterUseFinder", "Photo file is '" + photoPositionsFile + "'");
            Message.print("ParameterUseFinder", "Log file is '" + logFile + "'");
            // Create log file
            BufferedWriter logWriter = new BufferedWriter(new FileWriter(logFile));
            // Load control points
            print(logWriter, "Loading control points");
            MemoryDataSet controlPoints = MemoryDataSet.loadFile(controlPointsFile);
            controlPoints.getDataSetDescription().getCRS();
            // Load photo positions
            print(logWriter, "Loading photo positions");
            MemoryDataSet photoPositions = MemoryDataSet.loadFile(photoPositionsFile);
            photoPositions.getDataSetDescription().getCRS();
            // Only the first model of the photo file becomes the project, using that file's CRS.
            PhotoProject project = new PhotoProject(photoPositionsFile,
                    photoPositions.getDataSetDescription().getCRS(),
                    photoPositions.getModels()[0]);

            // Find the parameters
            findParameters(project, controlPoints, logWriter);
            // Close log file
            logWriter.close();
            Message.print("ParameterUseFinder", "Done");
            Start.exit(0);
        } catch (Exception ioe) {
            // Any exception thrown during setup or parameter finding ends here with exit code 1.
            Message.printError("ParameterUseFinder", ioe, "Error while finding parameter use");
            Start.exit(1);
        }
    }

    /**
     * Apply the parameters to a photo projection.
     *
     * @param dataSetObject DataSetObject
     * @param pp            Photo projection
     * @param parameters    Parameter values to apply
     * @return New photo projection
     */
    protected static PhotoProjection applyParameters(DataSetObject dataSetObject,
                                                     PhotoProjection pp,
                                                     ParameterValues parameters) {
        // Get parameter values from a photo
        double omega = Double.parseDouble(ParameterUseFinder.getPhotoAttribute(dataSetObject, "Omega"));
        // Angles are reread from the photo attributes on every call, so the result depends only on
        // the photo, the base projection and the parameter values, not on earlier calls.
        double phi = Double.parseDouble(ParameterUseFinder.getPhotoAttribute(dataSetObject, "Phi"));
        double kappa = Double.parseDouble(ParameterUseFinder.getPhotoAttribute(dataSetObject, "Kappa"));
        // Each angle becomes sign × value + offset in degrees; for example, omega 10 with sign -1
        // and offset 90 gives 80.
        omega = parameters.getValue(signOmegaParameter) * omega + parameters.getValue(offsetOmegaParameter);
        phi = parameters.getValue(signPhiParameter) * phi + parameters.getValue(offsetPhiParameter);
        kappa = parameters.getValue(signKappaParameter) * kappa + parameters.getValue(offsetKappaParameter);
        int sequence = (int) parameters.getValue(angleSequenceParameter);
        // The adjusted angles and the sequence index go to ViewProjection.fromRotationSequence,
        // whose three results become the omega, phi and kappa of the orientation frame.
        double[] rotationSequence = ViewProjection.fromRotationSequence(omega, phi, kappa, sequence);
        omega = rotationSequence[0];
        phi = rotationSequence[1];
        kappa = rotationSequence[2];
        double leverPan = parameters.getValue(leverPanParameter);
        double leverTilt = parameters.getValue(leverTiltParameter);
        double leverRoll = parameters.getValue(leverRollParameter);
        ReferenceFrame mountReferenceFrame = pp.getCameraMountFrame();
        // The lever frame takes its origin from the mount frame but takes no angle from it; all
        // three angles come from the parameters.
        ReferenceFrame leverReferenceFrame = new ReferenceFrame(mountReferenceFrame.getOrigin(),
                leverPan,
                leverTilt,
                leverRoll);
        PhotoCamera camera = pp.getCamera();
        // Only a planar camera is rebuilt with the focal and principal point parameters; its name,
        // size, pixel size and image orientation are carried over, and any other camera type is
        // used unchanged.
        if (camera instanceof PlanarCamera) {
            PlanarCamera planarCamera = (PlanarCamera) camera;
            double focal = parameters.getValue(focalParameter);
            double ppx = parameters.getValue(ppxParameter);
            double ppy = parameters.getValue(ppyParameter);
            camera = new PlanarCamera(planarCamera.getName(),
                    planarCamera.getWidth(), planarCamera.getHeight(),
                    ppx, ppy, focal, planarCamera.getPixelSize(),
                    planarCamera.getImageOrientation());
        }
        ReferenceFrame vehicleReferenceFrame = pp.getVehicleFrame();
        OPoint3D position = vehicleReferenceFrame.getOrigin();
        // The vehicle origin is moved by (0, 0, offsetZ); the orientation frame below then gets
        // the adjusted angles instead of the vehicle frame's own orientation.
        position = position.move(0, 0, parameters.getValue(offsetZParameter));
        ReferenceFrame orientationReferenceFrame = new ReferenceFrame(position,
                omega, phi, kappa);
        // A new projection is returned and the passed pp is only read, so each equation can keep
        // reusing its stored projection as a fixed base.
        pp = new PhotoProjection(camera,
                pp.getPositionCRS(),
                orientationReferenceFrame,
                leverReferenceFrame);
        return pp;
    }

    /**
     * One axis on a photo.
     */
    private final static class ProjectionOnPhoto implements ObservationEquation {
        /**
         * X or Y axis (1 or 2).
         */
        private int axis;
        /**
         * Measured pixel position of the control point. Both axes keep both coordinates so that
         * axis 1 can log the two-dimensional distance.
         */
        private double targetX;
        private double targetY;
        private String photoId;
        private DataSetObject photoObject;
        private PhotoProjection projection;
        private String pointName;
        /**
         * Control point position in the projection's position CRS.
         */
        private OPoint3D worldPoint;

        private ProjectionOnPhoto(int axis, double targetX, double targetY, String photoId, DataSetObject photoObject, PhotoProjection projection, String pointName, OPoint3D worldPoint) {
            this.axis = axis;
            this.targetX = targetX;
            this.targetY = targetY;
            this.photoId = photoId;
            this.photoObject = photoObject;
            this.projection = projection;
            this.pointName = pointName;
            this.worldPoint = worldPoint;
        }

        /**
         * Rebuilds the projection from the stored base and the current values, projects the world
         * point, and returns the column for axis 1 or the row for axis 2.
         */
        @Override
        public double getPredictedValue(ParameterValues parameterValues) {
            PhotoProjection pp = applyParameters(photoObject, projection, parameterValues);
            BufferPixelPosition bufferPixelPosition = BufferPixelPosition.create();
            boolean onPhoto = pp.getPixelPositionWorld(worldPoint.copy(true), bufferPixelPosition, true);
            // Only axis 1 logs, so each control point appears once per logged evaluation. For
            // example, predicted (105, 203) against target (102, 199) logs hypot(3, 4) = 5.
            if (axis == 1 && logWriter != null) {
                print(logWriter, "point error [" + pointName + "] = " + Math.hypot(bufferPixelPosition.fx - targetX, bufferPixelPosition.fy - targetY));
            }
            // When the lookup reports that the point is not on the photo, the buffer's coordinates
            // are not used. A fixed 1000-pixel offset from the target is returned instead; for
            // example, target x 250 yields 1250.
            if (onPhoto) {
                if (axis == 1) {
                    return bufferPixelPosition.fx;
                } else if (axis == 2) {
                    return bufferPixelPosition.fy;
                }
            } else {
                // To increase the error (point not on photo)
                if (axis == 1) {
                    return targetX + 1000.0;
                } else if (axis == 2) {
                    return targetY + 1000.0;
                }
            }
            // Reached only for an axis other than 1 or 2.
            return 0.0;
        }

        @Override
        public double getTargetValue() {
            // Returns the measured pixel for this equation's axis, the value the predicted pixel
            // is set against; any other axis gives 0.
            if (axis == 1) {
                return targetX;
            } else if (axis == 2) {
                return targetY;
            }
            return 0.0;
        }
    }
}
