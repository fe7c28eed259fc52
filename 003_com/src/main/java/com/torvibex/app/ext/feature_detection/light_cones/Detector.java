package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one spotlight detection for the given LightConeDetector. The order of steps matters: ground
 * height, then floor map, then contour adjustment, then the output files, and finally the
 * response. Each later step reads state that the earlier ones set on the LightCone.
 */
public class Detector {

    protected LightConeDetector detector;


    /**
     * Creates a new detector on a given detector.
     * The detector holds all relevant parameters and settings to conduct a detection.
     * @param detector                      the detector to detect on
     */
    public Detector(LightConeDetector detector){
        this.detector = detector;
    }


    /**
     * Starts the spotlight detection.
     * @param coordinates                   the input coordinates, the 1st point is the lamp location, optionally a 2nd point defines the light direction
     */
    protected void startDetection(Coord3dDouble[] coordinates) throws Exception {

        Message.print(LightConeDetector.MODULE, "Scanning coordinate...");

        // get user settings
        this.detector.startNewTaskMonitor("Getting spotlight");
        // The first coordinate is always the lamp location, so the array must hold at least one
        // entry.
        Coord3dDouble coord3dDouble = coordinates[0];


        // retrieve spotlight info
        if(coordinates.length==2){
            // 2 coordinates, the light direction can be determined from them
            OPoint3D lampDirection= Utils.getLampDirection(coordinates);
            // The derived direction is written into the shared detector params. A later call with
            // a single coordinate reuses it. If no direction can be derived, the configured
            // direction stays.
            if(lampDirection!=null){
                this.detector.params._lightDirection = lampDirection;
            }
        }

        // create spot light object
        LightCone lightCone = new LightCone(coord3dDouble, this.detector.params._lightDirection,
                Math.toRadians(this.detector.params._ligthFOV),
                this.detector.params._offsetFromLamp);

        // retrieving input coordinates within the ground search radius
        Message.print(LightConeDetector.MODULE,"Getting ground height.");

        // the coordinate around which the ground is searched
        Coord3dDouble ground3dDouble = coordinates[0];

        // the ground height is taken as the lowest point found around the coordinate

        Double height = null;

        SpatialBounds bounds;
        List listCoords;
        // The ground height is the minimum Z of all points in a box of _groundSearchRadius around
        // the lamp. Bounds are computed only when points were found. An empty list or invalid
        // bounds leaves height null.
        if (!(listCoords = Utils.getCoordinates(SpatialBounds.fromCoordinate(ground3dDouble, this.detector.params._groundSearchRadius, this.detector.params._groundSearchRadius, 0.0), this.detector)).isEmpty() &&
                (bounds = PointsUtils.getBounds(listCoords)).isInvalid() == false) {
            height = bounds.getMinZ();
        }

        // The progress values 0.07, 0.15, 0.9 and 0.95 are absolute fractions. The floor map step
        // fills the range between 0.15 and 0.9 itself.
        this.detector.updateMonitorTo(0.07);

        // process results
        if (height == null){
            Message.print(LightConeDetector.MODULE,"Could not detect ground height at the lamp location.");
            // No feature, file or response parameter is produced without a ground height.
            return;
        }

        // user stop
        if(detector.monitorStopOrCancel()) return;

        // setting ground height
        lightCone.setGroundHeight(height);

        // this updates percentage done
        this.detector.updateMonitorTo(0.15);

        // user stop
        if(detector.monitorStopOrCancel()) return;

        // generate light map
        Message.print(LightConeDetector.MODULE,"Creating lighting map of coordinate context...");
        // This must follow setGroundHeight, because the floor map reads the ground point and
        // ground radius. The 0.75 width is documented as not used.
        lightCone.createFloorMap(this, 0.75);

        // user stop
        if(detector.monitorStopOrCancel()) return;

        // this updates percentage done, shows we are at 90%
        this.detector.updateMonitorTo(0.9);

        // experimental
        Message.print(LightConeDetector.MODULE,"Creating spotlight contour.");
        // This needs the light contour and floor map that createFloorMap built.
        lightCone.adjustLightContour();

        // user stop
        if(detector.monitorStopOrCancel()) return;

        this.detector.updateMonitorTo(0.95);

        List<SpatialArea> circles = new ArrayList();
        // The contour is built in the detector CRS and transformed to the point cloud CRS for
        // output.
        circles.add((SpatialArea)lightCone.lightContour.transformCRS(detector.DETECTOR_CRS, detector.POINTCLOUD_CRS));
        FileUtils.printAreas(circles, "D:\\DEV\\35 light cones\\1.2\\lokeren\\debug0.ovf", detector.POINTCLOUD_CRS, null);

        // if we need to produce a selection file -> no event objects added, just select pointcloud
        // (have to do it here, because there is the shape object, we only get it at the end)
        if(this.detector.params._getSelectionPerFeature){
            // we want a selection
            if(this.detector.params._targetSelectionPath!=null){
                Message.print(LightConeDetector.MODULE, "Creating selection file...");
                // The classifier is created after the contour adjustment, so selections use the
                // final contour.
                LightConeClassifier selectionClassifier = new LightConeClassifier(lightCone, LightConeClassifier.selectionAttribute, detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);
                OPCFile.createSelectionFile(detector.pointCloud.getFileName(), this.detector.params._targetSelectionPath,
                        selectionClassifier.getAttribute(), selectionClassifier, detector.getProgressMonitor());
            }
            else{
                Message.print(LightConeDetector.MODULE, "No target path received, cannot save selection.");
            }
        }

        // if we need to produce a colorization file
        if(this.detector.params._getColorization){
            if(this.detector.params._targetColorizationPath!=null){
                // ensure we have min and max distance set
                lightCone.setMinMaxDistanceToLight(this.detector.params._offsetFromLamp);

                Message.print(LightConeDetector.MODULE, "Creating colorization file...");
                // send colorization
                LightConeClassifier selectionClassifier = new LightConeClassifier(lightCone, LightConeClassifier.colorAttribute, detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);
                OPCFile.createAttributeFile(detector.pointCloud.getFileName(), this.detector.params._targetColorizationPath,
                        selectionClassifier.getAttribute(), selectionClassifier, detector.getProgressMonitor());
            }
            else{
                Message.print(LightConeDetector.MODULE, "No colorization target path received, cannot save colorization.");
            }
        }

        // user stop
        if(detector.monitorStopOrCancel()) return;

        // we finished detection

        Message.print(LightConeDetector.MODULE,"Cresting response parameters...");
        // The contour is reported in the detector CRS, the CRS it was built in.
        this.detector.addResponseParameter("bottom_diameter", lightCone.getLightContourCRSObject(detector.DETECTOR_CRS));

        // top and bottom coordinates
        this.detector.addResponseParameter("top_coordinate", lightCone.getTopCoordinate(detector.DETECTOR_CRS));
        this.detector.addResponseParameter("bottom_coordinate", lightCone.getBottomCoordinate(detector.DETECTOR_CRS));

        // user stop
        if(detector.monitorStopOrCancel()) return;

        // set lightCone in output model
        this.detector.addDetectedFeature(lightCone);

        // This is reached only when no stop or cancel occurred at any checkpoint.
        Message.print(LightConeDetector.MODULE,"Detection of light cone finished.");

    }

}
