package com.torvibex.app.ext.panorama.util.test;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.ViewRasterPerspective;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

/**
 * Command-line tool that writes the point-cloud points visible in one fixed view to a vector file.
 */
public final class SaveViewPoints {

	/**
	 * Every path, CRS code and view parameter is fixed here. Points are kept only if they project
	 * inside the pW x pH raster. Kept points are transformed to opvfEPSG and saved to opvf. Any
	 * failure is thrown to main.
	 */
	private static void saveViewPoints() throws Exception {
		
		//  opc file path
		String f = "P:/MobileMapping/Topcon/BE Lokeren Orbit 110/pointcloud/point_cloud.opc";
		
		// open opc file reader
		PointCloudReader r = OPCFile.createReader(f);
		
		// CRS system for the atlas
		String atlasCRS = "4326";
		// These two constants must match the ones given to createLocalCRS below. Points are made
		// metric with lgp and then projected in that local CRS, so different values would misplace
		// every point.
		LocalGeoGraphicPlane lgp = new LocalGeoGraphicPlane(atlasCRS, null, 0.07006436329794358, 0.8916500955025647);
		
		// LocalCRS system for the atlas
		CRS atlasLocalCRS = LocalGeoGraphicPlane.createLocalCRS("LocalTest", CRS.getCRS(atlasCRS), 0.07006436329794358, 0.8916500955025647, true);
		
		// Create the raster perspective that the atlas data will be rendered to
		int pW = 1056;
		int pH = 618;
		// The principal point 528, 309 is the raster centre (pW / 2, pH / 2). The last argument
		// equals 1/528, that is 2 / pW.
		ViewRasterPerspective vrp = new ViewRasterPerspective(1.0, pW, pH, 528.0, 309.0, 0.0018939393939393938);
		
		// Create the projection view w.r.t which the CRS the atlas data will be rendered to
		ViewProjection vP = new ViewProjection(new OPoint3D(-58.09091596623455, -128.5058639142434, 83.9031210751273, false), atlasLocalCRS.getCode() + "", -45.991491051708664, -30.565242043696074, 0.0, vrp);
		
		// Get the view definition w.r.t to the projection 
		ViewDefinition vd = ViewDefinition.createFromProjection(vP);
		
		// output file path
		String opvf = "D:/opc_lokeren_points.ovf";
		
		// output file epsg code
		String opvfEPSG = "31370";
		
		// Created model coordinate system
		CoordinateModel cm = CoordinateModel.CM_3D;
		
		// 3D model to add the point data to
		Model vcModel = Model.create(new ModelDefinition(1L, "Model", cm, 1, 0));
		
		// attribute set definition for the model with color data
		AttributeSetDefinition asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
		
		// Color data for the attribute set
		asd.add(new AttributeDefinition("color", null, 4, null));
		
		// Add the attribute set to the model definition
		vcModel.getDefinition().addAttributeSet(asd);
		
		Message.print("SaveViewPoints", "Finding tile indexes");
		
		// Tile indexes to read
		TileIndex[] tileIndexes = r.getTileIndexesView3D(atlasCRS, vd, null, null);
		
		Message.print("SaveViewPoints", "Found " + tileIndexes.length + " tile indexes");
		
		// read request for the point data
		ReadRequest rrb = ReadRequest.create(true, false, false, 0);
		
		// Total number of points read
		long totalPointsRead = 0;
		
		// Total number of points rendered i.e., total number of points which belong to the current view data
		long totalPointsRendered = 0;
		
		// Variable to hold point data read from the point cloud
		CloudPointList pdl = new CloudPointList(null);
		
		// Variable to hold world ordinates 
		OPoint3D world = OPoint3D.create();
		
		// Variable to hold the point in pixel coordinate
		OPoint3D ppoint = OPoint3D.create();
		
		// pdl, world and ppoint are reused for every tile and point, so the loop allocates none of
		// them per point.
		for (TileIndex ti : tileIndexes) {
			// Clear the point data list, but reuse the same list
			pdl.clear();
			
			// read the tile as per the given request
			r.readTilePoints(ti, rrb, pdl);
			
			// Iterate through the list of points
			for (CloudPoint pd : (ArrayList<CloudPoint>) (ArrayList) pdl.getList()) {
				
				// set x in metric
				world.setX(lgp.toMetricX(pd.getX()));
				
				// set y in metric
				world.setY(lgp.toMetricY(pd.getY()));
				
				// set z as it is
				world.setZ(pd.getZ());
				
				// If the point is visible in the view data
				boolean visible = vP.worldToPixel(world, ppoint);
				
				// A point counts as rendered only if worldToPixel reports it visible and its
				// truncated pixel lies in x 0..pW-1 and y 0..pH-1.
				if (visible) {
					
					// x, y position in the pixel perspective window
					int x = (int) ppoint.getX();
					// Each kept point's object id is the object count before insertion, so ids
					// follow insertion order. Its color is ORed with 0xFF000000 so the top (alpha)
					// byte is always 0xFF.
					int y = (int) ppoint.getY();
					
					// FIXME be sure to have the right transform between x, y pixel coordinate and view coordinate
					if (	x >= 0 && x < pW &&
							y >= 0 && y < pH) {
						
						// get the coordinate
						Coord3dDouble cd = CRSTransform.transformCoordinate(pd.getCoordinate(), atlasCRS, opvfEPSG);
	
						// Add spatial information object to the out model
						vcModel.addObject(SpatialInformationObject.create
								(
										// Object id
										vcModel.getObjectCount(),
										// the geometry
										SpatialPoint.create(cm, cd),
										// the color attributes
										new AttributeSet(asd.getId(), 0, new Object[] {pd.getColor() | 0xFF000000})
										),
										true
										);
						
						// increase the total point rendered
						totalPointsRendered++;
					}
				}
				
				// Increase the total points read
				totalPointsRead++;
			}
		}
		
		// Read counts every point of every tile; Rendered counts only the kept ones, so Rendered
		// never exceeds Read.
		Message.print("SaveViewPoints", "Read " + totalPointsRead + " points");
		Message.print("SaveViewPoints", "Rendered " + totalPointsRendered + " points");
		Message.print("SaveViewPoints", "Request data size = " + rrb.getDataSize());
		Message.print("SaveViewPoints", "Request data transactions = " + rrb.getDataTransactions());
		
		// Put the out model in a data set
		MemoryDataSet d = new MemoryDataSet(new DataSetDescription(opvf), DataSetPermissions.FULL_EDITING, new Model[] {vcModel}, null);
		// save it to file
		d.getDataSetDescription().setCRS(opvfEPSG);
		// The description's CRS is set before saving so the file carries opvfEPSG, the CRS the
		// points were transformed to.
		d.saveFile(opvf, true, false);
	}

	public static void main(String[] args) {
		// Start.init runs before any other work. Exit code 0 means the file was saved; any
		// exception is logged and gives exit code 1.
		try {
			Arguments ss;
			
			// Initialise start
			Start.init(ss = new Arguments(args));
			Message.print("SaveViewPoints", "Start");
			
			// Saves the points visible in the given view raster perspective to a file
			saveViewPoints();
			
			Message.print("SaveViewPoints", "Done");
			Start.exit(0);
		}
		catch (Exception pe) {
			Message.printError("SaveViewPoints", pe, "Error");
			Start.exit(1);
		}
	}
}
