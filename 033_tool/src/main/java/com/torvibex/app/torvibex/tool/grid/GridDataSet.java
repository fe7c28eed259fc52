package com.torvibex.app.torvibex.tool.grid;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.Range;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.tool.spatial.ZRangeProvider;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.Area;
import java.io.File;

/**
 * Tool for creating cell grids
 * 
 */
public final class GridDataSet {

	/**
	 * Grid type = size of cells (cell width and height are given)
	 */
	public static final int GRID_TYPE_SIZE_CELLS = 1;
	
	/**
	 * Grid type = number of cells (number of cells on X and Y axes are given)
	 */
	public static final int GRID_TYPE_NUMBER_CELLS = 2;

	/**
	 * Test if a cell has overlap with data (objects or points)
	 * @param dataSet Source data
	 * @param dataCrs Source data CRS
	 * @param cellPath Cell of source data
	 * @return If there an overlap ?
	 * @throws Exception Error while test overlap
	 */
	private static boolean hasOverlap(I_DataSet dataSet, String dataCrs, SPath cellPath) throws Exception {
		// Test if it's a point cloud
		if (ResourceUtils.isPointCloudDataSet(dataSet)) {
			// The point cloud tool is loaded by name, so if that class is absent, Class.forName
			// throws and the exception propagates to the caller.
			ZRangeProvider zRangeProvider=(ZRangeProvider)Class.forName("com.torvibex.orbitx.pointcloud.util.SpatialTools").newInstance();
			if (zRangeProvider==null)
				// Test of point cloud has not been done
				return true;
			// Test in the point cloud
			Range range=zRangeProvider.getBoxZRangeAreaDesktop(dataSet.getDataSetName(), dataCrs, cellPath);
			// A valid Z range means the point cloud has points inside the cell area.
			return range.isValid();
		}
		// Test in all models
		ModelDefinition[] modelDefs=dataSet.getModelDefinitions();
		for (int iModelDef=0; iModelDef<modelDefs.length; iModelDef++) {
			ModelDefinition modelDef=modelDefs[iModelDef];
			ModelIterator it=dataSet.getModel(modelDef.getId(), null, true, false, null);
			try {
				Model model;
				while ((model=it.nextBlock())!=null) {
					// For each spatial object
					int geometryType=modelDef.getSpatialGeometry();
					for (int iObject=0; iObject<model.getObjectCount(); iObject++) {
						SpatialInformationObject object=model.getObject(iObject);
						if (Areas.hasOverlap(cellPath, new Area(cellPath), geometryType, object.getSpatialObject()))
							return true;
					}
				}
			} finally {
				// Close iterator (IMPORTANT !)
				it.close();
			}
		}
		return false;
	}

	/**
	 * Create cell grids
	 * @param orbitDesktop UIF desktop
	 * @param orbitClient TorviBex client
	 * @param sourceFiles Source files
	 * @param targetFiles Target files
	 * @param gridType Grid type (size of cells or number)
	 * @param cellWidth Width of the cell (metric)
	 * @param cellHeight Height of the cell (metric)
	 * @param nbCellsX Number of cells on X axis
	 * @param nbCellsY Number of cells on Y axis
	 * @param rejectEmptyCells Reject cells without points or objects
	 * @param progressMonitor Progress monitor for user interface
	 * @return Is success ?
	 */
	public static boolean createData(UIFDesktop orbitDesktop, I_OrbitClient orbitClient, File[] sourceFiles, File[] targetFiles, int gridType, double cellWidth, double cellHeight, int nbCellsX, int nbCellsY, boolean rejectEmptyCells, ProgressMonitor progressMonitor) {
		try {
			// targetFiles is indexed in parallel with sourceFiles, so it must hold at least as
			// many entries.
			int nbFiles=sourceFiles.length;
			Message.print("GridDataSet", "Creating "+nbFiles+" grid datasets");
			if (progressMonitor!=null)
				progressMonitor.newTask("Create datasets", 0, nbFiles);
			// For each file
			for (int iFile=0; iFile<nbFiles; iFile++) {
				// Cancel requested ?
				if (progressMonitor!=null && progressMonitor.shouldCancel())
					return true;
				// A cancel seen above returns true, the same as success; later files are not
				// processed.
				String progress=(iFile+1)+"/"+nbFiles;
				if (progressMonitor!=null)
					progressMonitor.positionWithMessage(iFile+1, "Create datasets "+progress);
				// Connect to source dataset
				File sourceFile=sourceFiles[iFile];
				String sourceFileName=sourceFile.getAbsolutePath();
				Message.print("GridDataSet", "Source filename = "+sourceFileName);
				I_DataSet sourceDataSet=orbitClient.openDataSet(sourceFileName);
				// A source that cannot be opened skips only this file, and the method can still
				// return true.
				if (sourceDataSet==null) {
					Message.printError("GridDataSet", "Can't open the source dataset");
					continue;
				}
				// Connect to target dataset
				File targetFile=targetFiles[iFile];
				String targetFileName=targetFile.getAbsolutePath();
				Message.print("GridDataSet", "Target filename = "+targetFileName);
				I_DataSet targetDataSet=orbitClient.openDataSet(targetFileName);
				if (targetDataSet==null) {
					orbitClient.closeDataSet(sourceDataSet.getDataSetName());
					continue;
				}
				// The do/while(false) block lets each failed check break out to the shared close
				// code with result still false.
				boolean result=false;
				// Create dataset
				do {
					// Get source CRS
					String sourceCRS=sourceDataSet.getDataSetDescription().getCRS();
					if (sourceCRS==null) {
						Message.printError("GridDataSet", "No source dataset CRS!");
						break;						
					}
					Message.print("GridDataSet", "Source CRS = "+sourceCRS);
					// Get source bounds
					SpatialBounds sourceBounds=sourceDataSet.getBounds();
					Coord2dDouble[] coords=sourceBounds.getMinMax2D();
					if (coords==null) {
						Message.printError("GridDataSet", "No source dataset bounds!");
						break;						
					}
					Message.print("GridDataSet", "Source bounds to use = "+coords);
					// Test z components
					boolean hasZComponent=true;
					// Only model definition 1 decides Z. If it is absent, the grid is built in 3D.
					ModelDefinition modelDef=sourceDataSet.getModelDefinition((long)1);
					if (modelDef!=null && !modelDef.getCoordinateModel().hasComponentZ())
						hasZComponent=false;
					Message.print("GridDataSet", "Use center Z = "+hasZComponent);
					// Compute center of bounds
					double centerZ=sourceBounds.getCenterZ();
					Message.print("GridDataSet", "Center Z = "+centerZ);
					// Create needed definitions
					AttributeSetDefinition modelAttDef=new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
					modelAttDef.add(new AttributeDefinition("ID", null, 8, null));
					modelAttDef.add(new AttributeDefinition("CellX", null, 4, null));
					modelAttDef.add(new AttributeDefinition("CellY", null, 4, null));
					CoordinateModel cModel=CoordinateModel.CM_2D;
					if (hasZComponent)
						cModel=CoordinateModel.CM_3D;
					ModelDefinition targetModelDef=new ModelDefinition(1L, "Model", cModel, 6, 2);
					targetModelDef.addAttributeSet(modelAttDef);
					Model targetModel=Model.create(targetModelDef);
					// Create transformations
					String metricCRS=null;
					CRSTransform transformA=null;
					do {
						// CRS not metric ?
						if (!CRS.isMetricCRS(sourceCRS)) {
							// The local metric plane is anchored at the min corner, so cell sizes
							// are in metres even for geographic sources.
							metricCRS=LocalGeoGraphicPlane.createMetricCRS(sourceCRS, coords[0]);
							transformA=new CRSTransform(sourceCRS, metricCRS);
						}
						// CRS and unit are metric, nothing to do
						if (transformA==null)
							break;
						// Transform coords
						for (int iCoord=0; iCoord<coords.length; iCoord++) {
							Coord3dDouble coord=transformA.transform(coords[iCoord]);
							coords[iCoord]=new Coord2dDouble(coord.getX(), coord.getY());
						}
						Message.print("GridDataSet", "Source bounds after CRS transformation = "+coords);
					} while (false);
					double startX=coords[0].getX();
					double startY=coords[0].getY();
					double width=coords[1].getX()-startX;
					double height=coords[1].getY()-startY;
					// Cell size for this dataset
					double fileCellWidth=cellWidth;
					double fileCellHeight=cellHeight;
					// Number of cells
					if (gridType==GRID_TYPE_NUMBER_CELLS) {
						// When nbCellsX is 0, the cell width becomes infinite and
						// width/fileCellWidth gives 0, so no cells are created.
						fileCellWidth=width/nbCellsX;
						fileCellHeight=height/nbCellsY;
					}
					// Rounding up makes the grid cover the whole extent. For example, width 1050
					// with 100 m cells gives 11 cells spanning 1100.
					int fileCellsX=(int)Math.ceil(width/fileCellWidth);
					int fileCellsY=(int)Math.ceil(height/fileCellHeight);
					// Adapt bounds to cells
					double centerX=startX+width*0.5;
					double centerY=startY+height*0.5;
					// The grid is recentred so the extra span is split evenly. In the example
					// above, the grid starts 25 before the original min.
					startX=centerX-(fileCellsX*fileCellWidth*0.5);
					startY=centerY-(fileCellsY*fileCellHeight*0.5);
					// Compute all cells
					int nbCells=0;
					// This count drives only the reject progress task.
					nbCells=fileCellsX*fileCellsY;
					if (progressMonitor!=null && rejectEmptyCells)
						progressMonitor.newTask("Reject cells", 0, nbCells);
					int idCell=1;
					for (int iCY=0; iCY<fileCellsY; iCY++) {
						// A cancel breaks only the current row; each later row checks again, and
						// the cells made so far are still saved below.
						for (int iCX=0; iCX<fileCellsX; iCX++) {
							// Cancel requested ?
							if (progressMonitor!=null && progressMonitor.shouldCancel())
								break;
							// Compute point locations
							double cellStartX=startX+iCX*fileCellWidth;
							double cellStartY=startY+iCY*fileCellHeight;
							// Create points of cell
							SPath cellPath=null;
							// The ring is built in the metric plane, going from the min corner
							// through +X and +X+Y to +Y, then closed.
							if (hasZComponent) {
								cellPath=new SPath(CoordinateModel.CM_3D);
								cellPath.moveTo(new Coord3dDouble(cellStartX, cellStartY, centerZ));
								cellPath.lineTo(new Coord3dDouble(cellStartX+fileCellWidth, cellStartY, centerZ));
								cellPath.lineTo(new Coord3dDouble(cellStartX+fileCellWidth, cellStartY+fileCellHeight, centerZ));
								cellPath.lineTo(new Coord3dDouble(cellStartX, cellStartY+fileCellHeight, centerZ));
								cellPath.close();
							}
							else {
								cellPath=new SPath(CoordinateModel.CM_2D);
								cellPath.moveTo(new Coord2dDouble(cellStartX, cellStartY));
								cellPath.lineTo(new Coord2dDouble(cellStartX+fileCellWidth, cellStartY));
								cellPath.lineTo(new Coord2dDouble(cellStartX+fileCellWidth, cellStartY+fileCellHeight));
								cellPath.lineTo(new Coord2dDouble(cellStartX, cellStartY+fileCellHeight));
								cellPath.close();
							}
							// Inverse transformation
							if (transformA!=null)
								cellPath.transform(new CRSTransform(metricCRS, sourceCRS), false);
							// Test if overlap between the cell and the source data
							if (rejectEmptyCells) {
								// idCell advances only when a monitor exists and is used only for
								// the progress message.
								if (progressMonitor!=null) {
									progressMonitor.positionWithMessage(idCell, "Reject cells "+idCell+"/"+nbCells);
									idCell++;
								}
								boolean hasOverlap=hasOverlap(sourceDataSet, sourceCRS, cellPath);
								if (!hasOverlap) {
									Message.print("GridDataSet", "No overlap between cell and source data!");
									continue;
								}
							}
							// The id is row first and 1-based: iCY=2, iCX=4 gives "3_5". It is
							// stored in the ID attribute, while CellX and CellY hold the column
							// and row.
							String cellId=(iCY+1)+"_"+(iCX+1);
							AttributeSet modelAtts=AttributeSet.create(modelAttDef, 0, new Object[] { cellId, iCX+1, iCY+1}, true);
							// Create object
							int idObject=targetModel.getObjectCount()+1;
							SpatialInformationObject object=new SpatialInformationObject(idObject, new SpatialArea(cellPath), null);
							object.addAttributeSet(modelAtts);
							targetModel.addObject(object, true);
						}
					}					
					// New model definition after reject analysed cells
					targetDataSet.setModels(new Model[] { targetModel });
					// Save the dataset
					targetDataSet.save();
					// Use the same location for the data and the descriptor and the grid data file
					String hDescName=targetDataSet.getDataSetName();
					DataSetDescription dataSetDesc=new DataSetDescription(hDescName);
					// The source CRS is declared because every cell was transformed back to it.
					dataSetDesc.setCRS(sourceCRS);
					// Create resource descriptor
					ResourceDescriptor.writeFile(hDescName, dataSetDesc, targetDataSet.getModelDefinitions());
					// Release metric CRS
					if (metricCRS!=null && !Strings.equals(metricCRS, sourceCRS))
						LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(metricCRS), true);
					result=true;
				} while (false);
				if (result)
					Message.print("GridDataSet", "Target dataset has created!");
				else
					Message.printError("GridDataSet", "No target dataset created!");
				// Disconnect from databases
				orbitClient.closeDataSet(sourceDataSet.getDataSetName());
				if (targetDataSet!=null)
					orbitClient.closeDataSet(targetDataSet.getDataSetName());
			}
			return true;
		} catch (Exception e) {
			Message.printError("GridDataSet", e, "Error while creating grid datasets");
			return false;
		}
	}

}
