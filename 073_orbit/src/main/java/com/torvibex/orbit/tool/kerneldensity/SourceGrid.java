/*
 * Buckets weighted points read from dataset models into a uniform grid of square cells whose side
 * is the maximum kernel distance, so a density lookup only has to visit cells near its window.
 * loadPoints appends to one shared point list and may be called once per model. buildGrid then
 * measures the bounds, buckets the points, drops the list and packs each occupied cell into
 * arrays. initIterator turns a coordinate window into a clamped cell range that a
 * SourceCellIterator walks through getCell. Calls must run in that order: after buildGrid the
 * point list is null, so loadPoints and clearPoints would throw.
 */
package com.torvibex.orbit.tool.kerneldensity;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Source point grid
 */
final class SourceGrid {

    // Point list
    private ArrayList<SourcePoint> points;
    // Cell array
    private int columns, rows;
    /**
     * Indexed [row][column], so [j][i]; cells with no points stay null, and callers of getCell
     * must expect null.
     */
    private SourceCell[][] cells;
    // Grid geometry
    private double minX, minY;
    private double cellSizeX, cellSizeY;
    /**
     * Reciprocals of the cell sizes, so each index is found with a multiply rather than a divide.
     */
    private double inverseCellSizeX, inverseCellSizeY;

    /**
     * Constructor
     */
    SourceGrid() {
        this.points = new ArrayList<SourcePoint>(1000);
    }

    /**
     * Load the points of a model
     */
    final void loadPoints(DataSet dataSet, long modelID, String weightAttributeModelName, String weightAttributeName, ObjectFilter filter) throws Exception {
        // Attributes to load for the weight
        AttributeNameList attributeNameList = new AttributeNameList();
        // The attribute is requested only when weighting is used; otherwise every point keeps
        // weight 1.
        if (weightAttributeName != null) {
            attributeNameList.add(weightAttributeModelName, weightAttributeName);
        }
        // Get the model iterator
        Message.print("SourceGrid", "Adding points of model " + modelID + " of '" + dataSet.getDataSetName() + "'");
        if (weightAttributeName != null) {
            Message.print("SourceGrid", "Using weight attribute '" + weightAttributeModelName + ":" + weightAttributeName + "'");
        }
        ModelIterator modelIterator = dataSet.getModel(modelID, null, true, false, attributeNameList);
        // A missing model fails the whole load instead of silently adding no points.
        if (modelIterator == null) {
            throw new RuntimeException("SourceGrid : Model " + modelID + " not found in dataset '" +
                    dataSet.getDataSetName() + "'");
        }
        double sumWeights = 0.0;
        int count = 0;
        // Add all points of the model from the model blocks
        ModelDefinition modelDefinition = modelIterator.getModelDefinition();
        for (Model block = modelIterator.nextBlock(); block != null; block = modelIterator.nextBlock()) {
            int objectCount = block.getObjectCount();
            for (int i = 0; i < objectCount; i++) {
                SpatialInformationObject spatialInformationObject = block.getObject(i);
                // Apply filter if any
                if (filter != null) {
                    // Only an explicit Boolean.FALSE rejects an object; null or any other result
                    // keeps it.
                    Object okObj = filter.filterObject(dataSet, modelDefinition, spatialInformationObject);
                    // Accept if !NO
                    if (okObj == Boolean.FALSE) {
                        continue;
                    }
                }
                // Get x y coordinates of the point
                SpatialPoint point = (SpatialPoint)spatialInformationObject.getSpatialObject();
                // Each object is cast to SpatialPoint, and only its first coordinate is used.
                Coordinate coordinate = point.getCoordinate(0);
                double x = coordinate.getX();
                double y = coordinate.getY();
                // We have found a filtered point
                double weight = 1;
                if (weightAttributeName != null) {
                    Object[] obj = spatialInformationObject.getNamedAttributeValues(dataSet, modelDefinition, weightAttributeModelName, weightAttributeName);
                    // Objects with no value or with several values for the weight attribute are
                    // kept with weight 0, so they add nothing to the density.
                    if (obj == null || obj.length != 1) {
                        weight = 0.0;
                    } else {
                        // The value goes through its string form, so a null element becomes "null"
                        // and makes parseDouble throw, which aborts the load.
                        weight = Double.parseDouble("" + obj[0]);
                    }
                }
                this.points.add(new SourcePoint(x, y, weight));
                sumWeights += weight;
                count++;
            }
        }
        modelIterator.close();
        Message.print("SourceGrid", "Added weight " + sumWeights + " for " + count + " points");
    }

    /**
     * Remove all points
     */
    final void clearPoints() {
        this.points.clear();
    }

    /**
     * Build source lookup grid
     */
    final void buildGrid(double maxDistance) {
        Message.print("SourceGrid", "Getting the bounds of the " + this.points.size() + " points");
        // Calculate the bounds
        SpatialBounds spatialBounds = new SpatialBounds();
        for (SourcePoint rawPoint : this.points) {
            double x = rawPoint.x;
            double y = rawPoint.y;
            spatialBounds.addXY(x, y);
        }
        // Extend the bounds slightly
        spatialBounds.extendFraction(0.01, false);
        // Create the cell array
        this.minX = spatialBounds.getMinX();
        this.minY = spatialBounds.getMinY();
        // For example, a width of 1050 with maxDistance 100 gives ceil(10.5) = 11 columns, and the
        // last column reaches past the bounds. A zero-sized axis would give 0, so it is forced to
        // 1.
        this.columns = (int)Math.ceil(spatialBounds.getSizeX() / maxDistance);
        if (this.columns == 0) {
            this.columns = 1;
        }
        this.rows = (int)Math.ceil(spatialBounds.getSizeY() / maxDistance);
        if (this.rows == 0) {
            this.rows = 1;
        }
        this.cellSizeX = maxDistance;
        this.cellSizeY = maxDistance;
        this.inverseCellSizeX = 1.0 / this.cellSizeX;
        this.inverseCellSizeY = 1.0 / this.cellSizeY;
        Message.print("SourceGrid", "Creating lookup grid of size (" + this.columns + "x" + this.rows + ")");
        this.cells = new SourceCell[this.rows][];
        for (int i = 0; i < this.cells.length; i++) {
            this.cells[i] = new SourceCell[this.columns];
        }
        // Populate the grid
        Message.print("SourceGrid", "Populating the lookup grid");
        for (SourcePoint rawPoint : this.points) {
            double x = rawPoint.x;
            double y = rawPoint.y;
            // Truncation maps a point to the cell whose lower-left corner is at or below it; the
            // bounds were grown before sizing, which keeps points at the maximum edge inside the
            // array.
            int i = (int)((x - this.minX) * this.inverseCellSizeX);
            int j = (int)((y - this.minY) * this.inverseCellSizeY);
            SourceCell sourceCell = this.cells[j][i];
            if (sourceCell == null) {
                sourceCell = new SourceCell();
                this.cells[j][i] = sourceCell;
            }
            sourceCell.addPoint(rawPoint);
        }
        // Remove the raw source points
        this.points.clear();
        // Nulling the list frees the raw points once every cell holds its own references; from
        // here on the grid is the only copy.
        this.points = null;
        // Pack
        for (int j = 0; j < this.rows; j++) {
            for (int i = 0; i < this.columns; i++) {
                SourceCell sourceCell = this.cells[j][i];
                if (sourceCell != null) {
                    // pack copies the points into the cell's x, y and weight arrays and drops its
                    // list, so no cell accepts points after this.
                    sourceCell.pack();
                }
            }
        }
        Message.print("SourceGrid", "Created the lookup grid");
    }

    /**
     * Init iterator
     */
    final void initIterator(SourceCellIterator sourceCellIterator, double minX, double minY, double maxX, double maxY) {
        // Get the exact cell ranges
        int minXIndex = (int)Math.floor((minX - this.minX) * this.inverseCellSizeX);
        // Floor on the lower edge and ceil on the upper edge give a half-open range [min, max)
        // that covers the whole window. With a grid origin of 0 and cells of 100, a window from
        // 250 to 430 gives floor(2.5) = 2 and ceil(4.3) = 5, which is cells 2, 3 and 4.
        if (minXIndex < 0) {
            minXIndex = 0;
        } else if (minXIndex > this.columns) {
            minXIndex = this.columns;
        }
        // Clamping to [0, columns] means a window wholly outside the grid gives equal bounds, so
        // cellCount is 0 and no cell is read.
        int maxXIndex = (int)Math.ceil((maxX - this.minX) * this.inverseCellSizeX);
        if (maxXIndex < 0) {
            maxXIndex = 0;
        } else if (maxXIndex > this.columns) {
            maxXIndex = this.columns;
        }
        int minYIndex = (int)Math.floor((minY - this.minY) * this.inverseCellSizeY);
        if (minYIndex < 0) {
            minYIndex = 0;
        } else if (minYIndex > this.rows) {
            minYIndex = this.rows;
        }
        int maxYIndex = (int)Math.ceil((maxY - this.minY) * this.inverseCellSizeY);
        if (maxYIndex < 0) {
            maxYIndex = 0;
        } else if (maxYIndex > this.rows) {
            maxYIndex = this.rows;
        }
        sourceCellIterator.reset(minXIndex, maxXIndex, minYIndex, maxYIndex);
    }

    /**
     * Get cell
     */
    final SourceCell getCell(int i, int j) {
        // The arguments are column then row, but the array is indexed by row first.
        return this.cells[j][i];
    }
}
