/*
 * Hooks the point-cloud feature detectors into the detector manager as one extension, using the
 * register and unregister pair of the Extension interface. register passes the fully qualified
 * class name of each detector to DetectorManager.addDetector, prints a completion message, then
 * fills the standard feature attribute dictionary. unregister passes the same 37 class names, in
 * the same order, to DetectorManager.removeDetector and then clears the attribute function
 * definitions. Both lists must be kept in step: a detector added to one and not the other stays
 * registered after unregister, or is removed without ever having been added.
 */
package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.app.ext.feature_detection.antennas.AntennaDetector;
import com.torvibex.app.ext.feature_detection.boxes.BoxDetector;
import com.torvibex.app.ext.feature_detection.cables.CableDetector;
import com.torvibex.app.ext.feature_detection.center_line.CenterLineCreator;
import com.torvibex.app.ext.feature_detection.clashes.ClashDetector;
import com.torvibex.app.ext.feature_detection.clearance_checker.RoadClearancesDetector;
import com.torvibex.app.ext.feature_detection.contour_lines.ContourLinesDetector;
import com.torvibex.app.ext.feature_detection.cross_sections.CrossSectionsDetector;
import com.torvibex.app.ext.feature_detection.crosswalks.CrosswalkDetector;
import com.torvibex.app.ext.feature_detection.fences.FenceDetector;
import com.torvibex.app.ext.feature_detection.ground.GroundDetector;
import com.torvibex.app.ext.feature_detection.guardrail.GuardrailDetector;
import com.torvibex.app.ext.feature_detection.image_coverage.ImageCoverageDetector;
import com.torvibex.app.ext.feature_detection.light_cones.LightConeDetector;
import com.torvibex.app.ext.feature_detection.multiple_ridge.MultipleRidgeDetector;
import com.torvibex.app.ext.feature_detection.pipelines.PipelineDetector;
import com.torvibex.app.ext.feature_detection.pixel_coordinate_convert.PixelToCoordinateConverter;
import com.torvibex.app.ext.feature_detection.pointcloud_change.PointCloudChangeDetector;
import com.torvibex.app.ext.feature_detection.pointcloud_from_segmentation2D.PointCloudFromSegmentation2DDetector;
import com.torvibex.app.ext.feature_detection.pole_attachments.AttachmentsDetector;
import com.torvibex.app.ext.feature_detection.poles.PoleDetector;
import com.torvibex.app.ext.feature_detection.rails.RailDetector;
import com.torvibex.app.ext.feature_detection.reflectors.ReflectorDetector;
import com.torvibex.app.ext.feature_detection.ridges.RidgeDetector;
import com.torvibex.app.ext.feature_detection.road_marks.RoadMarkDetector;
import com.torvibex.app.ext.feature_detection.rooftops.RooftopDetector;
import com.torvibex.app.ext.feature_detection.rutting.RuttingDetector;
import com.torvibex.app.ext.feature_detection.seed_points.SeedPointDetector;
import com.torvibex.app.ext.feature_detection.separation_line.SeparationLineDetector;
import com.torvibex.app.ext.feature_detection.snapshots.SnapshotDetector;
import com.torvibex.app.ext.feature_detection.template2D.Template2DDetector;
import com.torvibex.app.ext.feature_detection.template3D.TemplateDetector;
import com.torvibex.app.ext.feature_detection.traffic_signs.TrafficSignDetector;
import com.torvibex.app.ext.feature_detection.trees.TreeDetector;
import com.torvibex.app.ext.feature_detection.vertical_profile.MovementDetector;
import com.torvibex.app.ext.feature_detection.volume.VolumeDetector;
import com.torvibex.app.ext.feature_detection.voxels_from_pointcloud.VoxelDetector;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.detector.function.DetectorAttributeFunctionLibrary;
import com.torvibex.tool.extension.Extension;
import com.torvibex.tool.message.Message;

/**
 * Extension that registers the point cloud feature detectors.
 */
public final class DetectorExtension implements Extension {

    /**
     * Returns a fixed description string for this extension; it does not depend on which detectors
     * are registered.
     */
    @Override
    public final String getDescription(){
        return "PointCloud feature detectors extension";
    }

    /**
     * Both lifecycle methods are final on a final class, so the list of detectors can only be
     * changed here and not by subclassing.
     */
    @Override
    public final void register() throws Exception {
        // Register feature detection plugins.
        DetectorManager.addDetector(AttachmentsDetector.class.getName());
        // Detectors are passed as class names from getName rather than as instances, so nothing
        // here constructs a detector; renaming or moving a detector class changes the string
        // passed on both sides without any edit to this file.
        DetectorManager.addDetector(CableDetector.class.getName());
        DetectorManager.addDetector(CrosswalkDetector.class.getName());
        DetectorManager.addDetector(FenceDetector.class.getName());
        DetectorManager.addDetector(GuardrailDetector.class.getName());
        DetectorManager.addDetector(MovementDetector.class.getName());
        DetectorManager.addDetector(MultipleRidgeDetector.class.getName());
        DetectorManager.addDetector(PoleDetector.class.getName());
        DetectorManager.addDetector(RailDetector.class.getName());
        DetectorManager.addDetector(RidgeDetector.class.getName());
        DetectorManager.addDetector(RoadClearancesDetector.class.getName());
        DetectorManager.addDetector(RoadMarkDetector.class.getName());
        DetectorManager.addDetector(SeparationLineDetector.class.getName());
        DetectorManager.addDetector(TemplateDetector.class.getName());
        DetectorManager.addDetector(Template2DDetector.class.getName());
        DetectorManager.addDetector(TrafficSignDetector.class.getName());
        DetectorManager.addDetector(TreeDetector.class.getName());
        DetectorManager.addDetector(LightConeDetector.class.getName());
        DetectorManager.addDetector(RuttingDetector.class.getName());
        DetectorManager.addDetector(BoxDetector.class.getName());
        DetectorManager.addDetector(AntennaDetector.class.getName());
        DetectorManager.addDetector(ClashDetector.class.getName());
        // PixelToCoordinateConverter and CenterLineCreator go through the same addDetector call as
        // the classes named Detector, so the manager receives them under their class names like
        // any other entry.
        DetectorManager.addDetector(PixelToCoordinateConverter.class.getName());
        DetectorManager.addDetector(PointCloudChangeDetector.class.getName());
        DetectorManager.addDetector(RooftopDetector.class.getName());
        DetectorManager.addDetector(GroundDetector.class.getName());
        DetectorManager.addDetector(PipelineDetector.class.getName());
        DetectorManager.addDetector(VoxelDetector.class.getName());
        DetectorManager.addDetector(SnapshotDetector.class.getName());
        DetectorManager.addDetector(ReflectorDetector.class.getName());
        DetectorManager.addDetector(ImageCoverageDetector.class.getName());
        DetectorManager.addDetector(ContourLinesDetector.class.getName());
        DetectorManager.addDetector(CenterLineCreator.class.getName());
        DetectorManager.addDetector(CrossSectionsDetector.class.getName());
        DetectorManager.addDetector(VolumeDetector.class.getName());
        DetectorManager.addDetector(SeedPointDetector.class.getName());
        // This is the last detector added; its removal is likewise the last one in unregister.
        DetectorManager.addDetector(PointCloudFromSegmentation2DDetector.class.getName());

        // The message is printed only after every addDetector call has returned; because register
        // declares throws Exception, a failure on any earlier call exits the method, so later
        // detectors are not added, this message is not printed and the attribute dictionary is not
        // filled.
        Message.print(DetectorExtension.class.getSimpleName(), "Finished registering feature detectors.");

        // Add the standard entries of the feature's attributes dictionary.
        FeatureAttributes.addFeatureAttributes();
    }

    /**
     * Calls happen in the same order as in register, with attribute cleanup last instead of
     * attribute setup.
     */
    @Override
    public final void unregister() throws Exception {
        // Remove all the plugins.
        DetectorManager.removeDetector(AttachmentsDetector.class.getName());
        // Each removal uses the same getName string that register passed, so the manager sees
        // identical keys on both sides.
        DetectorManager.removeDetector(CableDetector.class.getName());
        DetectorManager.removeDetector(CrosswalkDetector.class.getName());
        DetectorManager.removeDetector(FenceDetector.class.getName());
        DetectorManager.removeDetector(GuardrailDetector.class.getName());
        DetectorManager.removeDetector(MovementDetector.class.getName());
        DetectorManager.removeDetector(MultipleRidgeDetector.class.getName());
        DetectorManager.removeDetector(PoleDetector.class.getName());
        DetectorManager.removeDetector(RailDetector.class.getName());
        DetectorManager.removeDetector(RidgeDetector.class.getName());
        DetectorManager.removeDetector(RoadClearancesDetector.class.getName());
        DetectorManager.removeDetector(RoadMarkDetector.class.getName());
        DetectorManager.removeDetector(SeparationLineDetector.class.getName());
        DetectorManager.removeDetector(TemplateDetector.class.getName());
        DetectorManager.removeDetector(Template2DDetector.class.getName());
        DetectorManager.removeDetector(TrafficSignDetector.class.getName());
        DetectorManager.removeDetector(TreeDetector.class.getName());
        DetectorManager.removeDetector(LightConeDetector.class.getName());
        DetectorManager.removeDetector(RuttingDetector.class.getName());
        DetectorManager.removeDetector(BoxDetector.class.getName());
        DetectorManager.removeDetector(AntennaDetector.class.getName());
        DetectorManager.removeDetector(ClashDetector.class.getName());
        DetectorManager.removeDetector(PixelToCoordinateConverter.class.getName());
        DetectorManager.removeDetector(PointCloudChangeDetector.class.getName());
        DetectorManager.removeDetector(RooftopDetector.class.getName());
        DetectorManager.removeDetector(GroundDetector.class.getName());
        DetectorManager.removeDetector(PipelineDetector.class.getName());
        DetectorManager.removeDetector(VoxelDetector.class.getName());
        DetectorManager.removeDetector(SnapshotDetector.class.getName());
        DetectorManager.removeDetector(ReflectorDetector.class.getName());
        DetectorManager.removeDetector(ImageCoverageDetector.class.getName());
        DetectorManager.removeDetector(ContourLinesDetector.class.getName());
        DetectorManager.removeDetector(CenterLineCreator.class.getName());
        DetectorManager.removeDetector(CrossSectionsDetector.class.getName());
        DetectorManager.removeDetector(VolumeDetector.class.getName());
        DetectorManager.removeDetector(SeedPointDetector.class.getName());
        // If any earlier removeDetector call throws, the method exits here too and the attribute
        // definitions below are not cleared.
        DetectorManager.removeDetector(PointCloudFromSegmentation2DDetector.class.getName());

        // Remove the attribute functions.
        DetectorAttributeFunctionLibrary.clearAttributeDefinitions();
    }
}
