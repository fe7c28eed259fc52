/*
 * Builds external attribute and selection files for OPC point clouds and runs other small
 * point-cloud tasks, as separate static entry points. The attribute methods open an OPCReader,
 * describe a PointAttribute, pick an AttributeFormula, and hand all three to
 * ExternalAttributeWriter.createFile; the formula and reader are closed only after the file is
 * written. mainCreate2 instead passes the input path straight to OPCFile.createSelectionFile, and
 * mainAdjustment and mainTimeSelection go through OPCTrajectory. main initializes Start, runs only
 * mainRead2, and exits with status 0, so every other method runs only when called by hand.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.formula.CollisionSelection;
import com.torvibex.orbitx.pointcloud.formula.LogicalAnd;
import com.torvibex.orbitx.pointcloud.formula.RoughnessCalculator;
import com.torvibex.orbitx.pointcloud.formula.ThinSelection;
import com.torvibex.orbitx.pointcloud.formula.TimeRangeSelection;
import com.torvibex.orbitx.pointcloud.formula.ViewSelection;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.tool.trajectory.OPCTrajectory;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TAdjustment;
import com.torvibex.orbitx.pointcloud.tool.trajectory.TControlPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MString;
import com.torvibex.tool.start.Start;

/**
 * Point cloud formula test.
 */
public final class AttributeTest {

	// ========================================================
	// Creation.

    /**
     * Private constructor to prevent instantiation.
     */
    private AttributeTest() {
    }

	// ========================================================
	// Testing.

    /**
     * Create attribute.
     * @param args Arguments.
     */
    public static void mainCreate1(String[] args)
    throws Exception {

        // Center, in radians.
        final double lat0 = 0.07234529779882383;
        // Both center values are already in radians and go straight to createLocalCRS, which
        // builds the local plane on the CRS found under code "4326".
        final double lon0 = 0.8930557652102449;

        // Projection.
        final CRS localcrs =
                LocalGeoGraphicPlane.createLocalCRS(
                "LocalTest", CRS.getCRS("4326"), lat0, lon0, true);

        // Projection.
        final double fov = 50.0;
        // The raster is 1000 by 1000, with 500 and 500 as the next two values; the pixel size
        // comes from getPixelSizeForFOV for 1000 pixels and the fov of 50 set above, so changing
        // fov rescales the view without changing the raster size.
        ViewRasterPerspective vp = new ViewRasterPerspective(
                1, 1000, 1000, 500, 500,
                ViewRasterPerspective.getPixelSizeForFOV(1000, fov, 1.0));
        // The view sits at (0, 0, 150) in the local CRS, whose code is turned into a String by
        // appending an empty string; the values 0, -90 and 45 are passed as given.
        ViewDefinition vd = ViewDefinition.createFromProjection(new ViewProjection(
                new OPoint3D(0, 0, 150, false),
                localcrs.getCode() + "", 
                0, -90, 45, vp));
        
        // File paths.
        final String targetCRS = "4326";
		final String ifile = "E:/MobileMapping/BE Sint-Niklaas2/opc3/v3/point_cloud.opc";
		// This is only a prefix: the attribute name and an extension are appended below to form
		// the output file name.
		final String ofile = "E:/MobileMapping/BE Sint-Niklaas2/opc3/v3/attribute.";

		// Open the files.
        OPCReader pointReader = new OPCReader(ifile);

        // Open the attribute dataset.
        PointAttribute attribute = new PointAttribute(
        		"view", "test attribute", 1, new AttributeValue(false));
        // The formula is built from the target CRS code and the view definition; its values fill
        // the "view" attribute, whose default is false.
        AttributeFormula formula = new ViewSelection(
        		targetCRS, vd, 0.0);

        // Write to the attribute file.
		ExternalAttributeWriter attributeWriter = new ExternalAttributeWriter(
				ofile + attribute.getName() + ".opa", attribute, formula);
		// createFile takes the open point reader, so the reader must stay open until it returns;
		// the output name resolves to the prefix followed by "view.opa".
		attributeWriter.createFile(pointReader, null);

        // Close.
		formula.close();
        // Closing happens only after createFile has returned, formula first and reader last.
        pointReader.close();
    }

    /**
     * Create attribute.
     * @param args Arguments.
     */
    public static void mainCreate2(String[] args)
    throws Exception {

        // File paths.
		final String ifile = "E:/MobileMapping/BE Lokeren Demo/pointcloud/processed/point_cloud.opc";
		// No reader is opened here: OPCFile.createSelectionFile takes the input path itself and
		// writes the prefix plus "test.ops", selecting the time range 6.6484e7 to 6.6484030e7, a
		// span of 30.
		final String ofile = "E:/MobileMapping/BE Lokeren Demo/pointcloud/processed/selection.";

        // Open the attribute dataset.
        PointAttribute destinationAttribute =
        		new PointAttribute(
        				"test", "test attribute", 1, AttributeFormula.FALSE);

        // The source time selection.
        TimeRangeSelection sourceSelection =
        		new TimeRangeSelection(
        				6.6484e7, 6.6484030e7 );

        // Write the selection file.
		OPCFile.createSelectionFile(ifile, ofile
				+ destinationAttribute.getName() + ".ops",
				destinationAttribute, sourceSelection, null);
    }

    /**
     * Merge a view- and thin selection.
     * @param args Arguments.
     */
    public static void mainMerge(String[] args)
    throws Exception {

        // Center, in radians.
        final double lat0 = 0.07234529779882383;
        // Same local CRS setup as mainCreate1; only the view height below differs.
        final double lon0 = 0.8930557652102449;

        // Projection.
        final CRS localcrs =
                LocalGeoGraphicPlane.createLocalCRS(
                "LocalTest", CRS.getCRS("4326"), lat0, lon0, true);

        // Projection.
        final double fov = 50.0;
        ViewRasterPerspective vp = new ViewRasterPerspective(
                1, 1000, 1000, 500, 500,
                ViewRasterPerspective.getPixelSizeForFOV(1000, fov, 1.0));
        // The view sits at z 100 here, against 150 in mainCreate1, with the same remaining values.
        ViewDefinition vd = ViewDefinition.createFromProjection(new ViewProjection(
                new OPoint3D(0, 0, 100, false),
                localcrs.getCode() + "",
                0, -90, 45, vp));
        
        // File paths.
        final String targetCRS = "4326";
		final String ifile = "E:/MobileMapping/BE Sint-Niklaas/pointcloud/point_cloud.opc";
		final String ofile = "E:/MobileMapping/BE Sint-Niklaas/pointcloud/attribute.";

		// Open the files.
        OPCReader pointReader = new OPCReader(ifile);

        // Open the attribute dataset.
        PointAttribute attribute = new PointAttribute(
        		"merge", "test attribute", 1, new AttributeValue(false));
        
        // Composed formula.
        AttributeFormula formula = new LogicalAnd(
        		new ViewSelection(targetCRS, vd, 0.0), 
        		new ThinSelection(10));

        // Write to the attribute file.
		ExternalAttributeWriter attributeWriter = new ExternalAttributeWriter(
				ofile + attribute.getName() + ".paf", attribute, formula);
		// The attribute is filled from ViewSelection and ThinSelection(10) combined by LogicalAnd;
		// the output name resolves to the prefix plus "merge.paf".
		attributeWriter.createFile(pointReader, null);

        // Close.
		formula.close();
        // Only the composed formula is closed, since it is the one formula object this method
        // holds.
        pointReader.close();
    }

    /**
     * Create roughness attribute.
     * @param args Arguments.
     */
    public static void mainCreateRoughness(String[] args)
    throws Exception {

        // File paths.
        final String targetCRS = "4326";
                final String ifile = "E:/MobileMapping/BE Sint-Niklaas/pointcloud/point_cloud.opc";
                final String ofile = "E:/MobileMapping/BE Sint-Niklaas/pointcloud/attribute.";

                // Open the files.
        OPCReader pointReader = new OPCReader(ifile);
        // The bounds of the opened cloud give the center of the local CRS, so the reader must be
        // open before the projection can be built.
        SpatialBounds bds = pointReader.getPointBounds();
        // Each bounds center is multiplied by 0.017453292519943295, which is pi/180; a center of
        // 51.0 becomes about 0.8901.
        final double lat0 = bds.getCenterX()*0.017453292519943295;
        final double lon0 = bds.getCenterY()*0.017453292519943295;
        // The local CRS is built on targetCRS, the same "4326" code that the formula receives as
        // its source.
        final CRS localcrs =
                LocalGeoGraphicPlane.createLocalCRS(
                        "LocalTest", CRS.getCRS(targetCRS), lat0, lon0, true);

        // Formula.
        RoughnessCalculator formula =
                new RoughnessCalculator(
                        -1.0f, null, targetCRS, localcrs.getCode() + "", 0.5f);

        // Attribute description.
        PointAttribute attribute = new PointAttribute(
                "roughness", "test attribute", 6, new AttributeValue(-1.0f));

        // Write to the attribute file.
		ExternalAttributeWriter attributeWriter = new ExternalAttributeWriter(
				ofile + attribute.getName() + ".paf", attribute, formula);
		// The roughness attribute defaults to -1.0f, the same value passed first to
		// RoughnessCalculator; the output name resolves to the prefix plus "roughness.paf".
		attributeWriter.createFile(pointReader, null);

        // Close.
		formula.close();
    }

    /**
     * Create clearance testing attribute.
     * @param args Arguments.
     */
    public static void mainClearanceChecker(String[] args)
    throws Exception {

        // File paths.
        final String targetCRS = "4326";
                final String ifile = "P:/MobileMapping/Partner/BE Sint-Niklaas/pointcloud/point_cloud.opc";
                final String ofile = "P:/MobileMapping/Partner/BE Sint-Niklaas/pointcloud/attribute.";

                // Open the files.
        OPCReader pointReader = new OPCReader(ifile);
        // As in mainCreateRoughness, the bounds center of the open cloud places the local CRS.
        SpatialBounds bds = pointReader.getPointBounds();
        final double lat0 = bds.getCenterX()*0.017453292519943295;
        final double lon0 = bds.getCenterY()*0.017453292519943295;
        final CRS localcrs =
                LocalGeoGraphicPlane.createLocalCRS(
                        "LocalTest", CRS.getCRS(targetCRS), lat0, lon0, true);
        
        // Define a geometry.
        final SPath vehicleGeometry = CollisionSelection.createRectangularVehicle(
                10.0, 5.0, 5.0);

        // The source dataset.
        final String idset = "P:/MobileMapping/Partner/BE Sint-Niklaas/panorama_positions.ovf";

        // Open the client and the data set.
        final I_OrbitClient client = OrbitClientFactory.create();
        // The client must be opened before openDataSet can be called on it.
        client.open();
        final I_DataSet inputDataSet = client.openDataSet(idset);

        // Extract.
        final MString sourceCRS = new MString(null);
        // MString keeps the data set CRS so it can still be passed to CollisionSelection after the
        // data set is closed.
        sourceCRS.set(inputDataSet.getDataSetDescription().getCRS());
        // Only the first model definition is used; an empty definition array would throw
        // ArrayIndexOutOfBoundsException here.
        Model model = inputDataSet.getModel(inputDataSet.getModelDefinitions()[0].getId());

        // Close.
        inputDataSet.close();
        // The data set and then the client are closed only after the CRS and the model have been
        // taken from them.
        client.close();

        // Formula.
        CollisionSelection formula =
                new CollisionSelection(
                        null, vehicleGeometry, null, 
                        0.0, sourceCRS.get(), model, targetCRS, localcrs.getCode() + "");

        // Attribute description.
        PointAttribute attribute = new PointAttribute(
                "clearance", "test attribute", 1, new AttributeValue(false));

        // Write to the attribute file.
		ExternalAttributeWriter attributeWriter = new ExternalAttributeWriter(
				ofile + attribute.getName() + ".paf", attribute, formula);
		// CollisionSelection receives the rectangle built from 10.0, 5.0 and 5.0, the model with
		// its CRS, and the target and local CRS codes; the result fills the "clearance" attribute
		// in the prefix plus "clearance.paf".
		attributeWriter.createFile(pointReader, null);

        // Close.
		formula.close();
    }

    /**
     * Read a selection.
     * @param args Arguments.
     */
    public static void mainRead(String[] args)
    throws Exception {
        
        // Read.
        final ExternalAttributeReader aReader = new ExternalAttributeReader("D:/pointcloud.ops");
        
        // Close.
        aReader.close();
    }

    /**
     * Adjust attributes.
     * @param args Arguments.
     */
    public static void mainAdjustment(String[] args)
    throws Exception {

        // File paths.
		final String ifile = "E:/MobileMapping/BE Lokeren Demo/pointcloud/processed/point_cloud.opc";
        // The adjusted cloud and the selection file share one base name, with .opc and .ops
        // extensions.
        final String ofile = "E:/MobileMapping/BE Lokeren Demo/pointcloud/processed/adjustment/point_cloud_adjusted.opc";
		final String ofile2 = "E:/MobileMapping/BE Lokeren Demo/pointcloud/processed/adjustment/point_cloud_adjusted.ops";

        // Describe the attribute adjustment.
        final double startTime = 1.066484075e9;
        // The adjustment spans endTime minus startTime, which is 60.
        final double endTime = 1.066484135e9;
        // Every control point uses this one offset size, each along a single axis.
        final double movement = 20.0;
        TAdjustment adjusting = new TAdjustment("Adjust", startTime, endTime);
        // Control points fall 15, 30 and 45 after startTime, offsetting by -20 on x, +20 on z and
        // -20 on y in turn.
        adjusting.addPoint(1.06648409e9, new TControlPoint(
                null, OPoint3D.create(), new OPoint3D(-movement, 0.0, 0.0, false)));
        adjusting.addPoint(1.066484105e9, new TControlPoint(
                null, OPoint3D.create(), new OPoint3D(0.0, 0.0, movement, false)));
        adjusting.addPoint(1.06648412e9, new TControlPoint(
                null, OPoint3D.create(), new OPoint3D(0.0, -movement, 0.0, false)));
        // calculate is called once all control points have been added and before the adjustment is
        // used below.
        adjusting.calculate();

        // Open the point cloud file for accessing timestamps.
        final PointCloudReaderMR pReader = OPCTrajectory.openPointCloud(ifile);

        // Create a selection file that indicates all points inside the time selection.
        OPCTrajectory.createSelectionFile(
                pReader, adjusting.getStartTime(), adjusting.getEndTime(), ofile2);

        // Adjust the positions inside the time selection.
        OPCTrajectory.adjustPart(pReader, adjusting, ofile2, ofile, null);

        // Close.
        pReader.close();
    }

    /**
     * Create a time selection file.
     * @param args Arguments.
     */
    public static void mainTimeSelection(String[] args)
    throws Exception {

        // File paths.
		final String ifile = "E:/MobileMapping/Testing/110_mm/Gent_FB_f8_M16.opc";
        final String ofile = "D:/test.ops";

        // Open the point cloud file for accessing timestamps.
        final PointCloudReaderMR pReader = OPCTrajectory.openPointCloud(ifile);
        // getTimeRange returns two values, read as r[0] and r[1], and printed below together with
        // their difference.
        final double[] r = StandardAttributes.getTimeRange(pReader);
        Message.print("AttributeTest", "File t0: " + r[0]);
        Message.print("AttributeTest", "File t1: " + r[1]);
        // The selection passed below spans about 12.58, which can be set against this printed
        // duration.
        Message.print("AttributeTest", "Duration: " + (r[1] - r[0]));
        
        // Create a selection file.
        OPCTrajectory.createSelectionFile(
                pReader, 1.0664723291816374E09, 1.0664723417616551E09, ofile);

        // Close.
        pReader.close();
    }

    /**
     * Open and close a point cloud from cloud storage.
     * @param args Arguments.
     */
    public static void mainRead2(String[] args)
    throws Exception {
        
        // Read.
        final String ofile = "gs:/example_data_mm/BE Lokeren Demo v3/pointcloud/point_cloud.opc";
        // createReader takes a "gs:" path here, so the cloud comes from cloud storage; the reader
        // is closed right away, so this only checks that it opens.
        final PointCloudReader aReader = OPCFile.createReader(ofile);
        aReader.close();
    }

	// ========================================================
	// Testing.

    /**
     * Main program.
     */
    public static void main(String[] args)
    throws Exception {

        // Start.
        Start.init(new Arguments(args));

        // Test.
        mainRead2(args);

        // Exit.
        Start.exit(0);
    }

}
