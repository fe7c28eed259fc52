package com.torvibex.app.ext.kerneldensity;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;

/**
 * <p>
 * Grid that contains source points with weights (one weight value for each
 * samples). See also {@link KernelDensity}.
 * </p>
 * <ul>
 * <li> {@link #SourceGrid(com.torvibex.orbit.core.object.spatial.SpatialBounds, double)}
 * <li> {@link #loadPoints(com.torvibex.orbit.system.client.I_DataSet, long, java.lang.String, java.lang.String)} (append data)
 * <li> {@link #finishCells()} (complete data)
 * <li> {@link #initIterator(com.torvibex.app.ext.kerneldensity.SourceCellIterator, double, double, double, double)} (init iterator for distance query)
 * </ul>
 */
final class SourceGrid {

  // size
  private double originX;
  private double originY;
  private int columns;
  private int rows;
  private double cellWidth;
  private double cellHeight;

  // cells with samples
  private SourceCell[][] cells;

  // INIT

  /**
   * Create a new grid for given bounds and resolution radius. The search radius
   * will be used as cell-size to optimize the performance of distance
   * operations carried out by the calling grid.
   * 
   * @param bounds
   *          area of interest
   * @param searchRadius
   */
  SourceGrid(SpatialBounds bounds, double searchRadius) {
	
	// The grid is sized from the bounds after they are extended by a border factor of 0.01.
	double border = 0.01; // border factor
	bounds = bounds.copy();
	bounds.extendFraction(border, false);	
	// normalize area of interest
	originX = bounds.getMinX();
	originY = bounds.getMinY();
	// Cells are squares with side searchRadius, which must be positive. For example, a width of
	// 1000 and a radius of 300 give ceil(3.33) = 4 columns.
	columns = (int) Math.ceil(bounds.getSizeX() / searchRadius);
	rows = (int) Math.ceil(bounds.getSizeY() / searchRadius);
	// define cell size
	cellWidth = searchRadius;
	cellHeight = searchRadius;
	
	Message.print("SourceGrid", "CELL WIDTH "+cellWidth);
        Message.print("SourceGrid", "CELL HEIGHT "+cellHeight);
	
	// create empty cells
	cells = new SourceCell[rows][];
	// Indexed as cells[row][column]. A cell stays null until a point lands in it.
	for (int i = 0; i < cells.length; i++)
	  cells[i] = new SourceCell[columns];
  }

  // LOAD SAMPLES

  /**
   * <p>Load samples from given dataset. Each sample is appended to the cell
   * that contains its location.</p>
   * 
   * <p>Samples will be added in such a way that only their X and Y coordinates
   * will be considered. If no field is given to store weights, each sample will
   * get a (standard) weight of 1.0. If a field is given to store weights, it
   * will be searched for in the given model and its content will be used as
   * weight.</p>
   * 
   * <p>See also {@link #finishCells()}.</p>
   * 
   * @param set
   * @param modelID
   * @param setname
   * @param weightfield
   *          may be null
   * @throws Exception
   */
  final void loadPoints(I_DataSet set, long modelID, String setname, String weightfield) throws Exception {
	// Every object must carry a SpatialPoint; only its first coordinate is used.
	Model model = set.getModel(modelID);
	ModelDefinition definition = model.getDefinition();
	// extract samples from model
	int count = model.getObjectCount();
	for (int i = 0; i < count; i++) {
	  SpatialInformationObject object = model.getObject(i);
	  SpatialPoint point = (SpatialPoint) object.getSpatialObject();
	  Coordinate coordinate = point.getCoordinate(0); // collection of 1
	  double x = coordinate.getX();
	  double y = coordinate.getY();
	  // Without weightfield the weight is 1. With it, the weight is 0 unless exactly one value
	  // comes back, which is parsed as a float from its string form.
	  double value = 1;
	  if (weightfield != null) {
		  value = 0;
		Object[] data = object.getNamedAttributeValues(set, definition, setname, weightfield);
		if ((data != null) && (data.length == 1)) {
			try {
				value = Float.parseFloat(""+data[0]);
			} catch (NumberFormatException e) {
				value = 0;
			}
		}
	  }
	  // append the sample to the cell at its location
	  int cellX = (int) ((x - originX) / cellWidth);
	  int cellY = (int) ((y - originY) / cellHeight);
	  SourceCell cell = cells[cellY][cellX];
	  if (cell == null) {
		cell = new SourceCell();
		cells[cellY][cellX] = cell;
	  }
	  cell.addPoint(new SourcePoint(x, y, value));
	}
  }
  
  

  // FINISH SAMPLES

  /**
   * Finish grid - use to complete data import. After this, only reading
   * operations are allowed.
   */
  final void finishCells() {
	// Call once, after all loadPoints calls. Cells that never received a point stay null.
	for (int y = 0; y < rows; y++) {
	  for (int x = 0; x < columns; x++) {
		SourceCell cell = cells[y][x];
		if (cell != null)
		  cell.toArrays();
	  }
	}
  }

  /**
   * Retrieve source sample cell at given cell location. This method is called
   * by {@link SourceCellIterator} to retrieve the next area to compute.
   * 
   * @param cellX
   * @param cellY
   * @return cell at given location, possibly null
   */
  final SourceCell getCell(int cellX, int cellY) {
	// Returns null where no point was loaded.
	return cells[cellY][cellX];
  }

  // QUADS

  /**
   * Initialize a cell iterator for the cells covering the given area.
   * 
   * @param iterator
   * @param minX
   * @param minY
   * @param maxX
   * @param maxY
   */
  final void initIterator(SourceCellIterator iterator, double minX, double minY, double maxX, double maxY) {
	// determine indices
	int indexMinX = (int) Math.floor((minX - originX) / cellWidth);
	// Floor for the minimum and ceil for the maximum include partly covered cells. Every index is
	// clamped to 0..columns or 0..rows. For example, offsets 250..650 with cellWidth 300 give
	// columns 0 to 3, exclusive.
	if (indexMinX < 0) {
		indexMinX = 0;
	} else if (indexMinX > columns) {
		indexMinX = columns;
	}
	int indexMaxX = (int) Math.ceil((maxX - originX) / cellWidth);
	if (indexMaxX < 0) {
		indexMaxX = 0;
	} else if (indexMaxX > columns) {
		indexMaxX = columns;
	}
	int indexMinY = (int) Math.floor((minY - originY) / cellHeight);
	if (indexMinY < 0) {
		indexMinY = 0;
	} else if (indexMinY > rows) {
		indexMinY = rows;
	}
	int indexMaxY = (int) Math.ceil((maxY - originY) / cellHeight);	
	if (indexMaxY < 0) {
		indexMaxY = 0;
	} else if (indexMaxY > rows) {
		indexMaxY = rows;
	}
	// reset takes its arguments in the order minX, maxX, minY, maxY, unlike this method's
	// parameter order.
	iterator.reset(indexMinX, indexMaxX, indexMinY, indexMaxY);
  }
}
