package com.torvibex.orbit.core.object.spatial.coverage;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.image.BufferedImageFactory;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/** Creates a grayscale pixel map for the coverage of a spatial object. Useful for intersection tests.
 *
 */
public final class CoverageRaster
{
    private int width;
    private int height;
    private byte[] pixels;
    private BufferedImage image;
    private double minX, minY, cellSizeX, cellSizeY;
    private AffineTransform transform, inverseTransform;

/** Creates a coverage raster.
 *  @param width image width in pixels
 *  @param height image height in pixels
 */
    public CoverageRaster(int width, int height)
    {
        if (width <= 0) throw new IllegalArgumentException("CoverageRaster : Invalid width " + width);
        if (height <= 0) throw new IllegalArgumentException("CoverageRaster : Invalid height " + height);        
        
        this.width = width;
        this.height = height;
        // The same array is handed to the image factory; points and overlap tests work on this
        // array directly. For example, 100 by 50 gives 5000 bytes.
        pixels = new byte[width*height];
        image = BufferedImageFactory.createGrayByte(width, height, pixels, false);
    }

/** Returns the width in pixels.
 *  @return width in pixels
 */
    public final int getWidth()
    {
        return (width);
    }
    
/** Returns the height in pixels.
 *  @return height in pixels
 */
    public final int getHeight()
    {
        return (height);
    }
    
/** Clears the image to zeroes.
 */
    public final void clear()
    {
        int index;
        
        index = 0;
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                pixels[index++] = 0;
            }
        }
    }
    
/** Converts a world X coordinate to column index.
 *  @param x x coordinate to test
 *  @return column index
 */
    public final int getColIndex(double x)
    {
        // The cast truncates toward zero: a value half a cell left of minX still gives column 0,
        // not -1. The result is meaningful only after a fill has set the grid.
        return ((int)((x-minX)/cellSizeX));
    }
    
/** Converts a world Y coordinate to row index.
 *  @param y y coordinate to test
 *  @return row index
 */
    public final int getRowIndex(double y)
    {
        return ((int)((y-minY)/cellSizeY));
    }
    
    private void plotPoint(SpatialPoint point)
    {
        Coordinate[] coordinates;
        Coordinate coordinate;
        int col, row;
        
        coordinates = point.getCoordinates();
        for (int index = 0; index < coordinates.length; index++)
        {
            coordinate = coordinates[index];
            col = getColIndex(coordinate.getX());
            row = getRowIndex(coordinate.getY());
            if (col == width) col = width - 1;
            if (row == height) row = height - 1;
            
            if ((col >=0) && (col < width))
            {
                if ((row >=0) && (row < height))
                {
                    // Only indices inside the raster are written. A coordinate exactly on the max
                    // X or Y edge is plotted in the last column or row.
                    pixels[row*width + col] = (byte)255;
                }
            }
        }
    }
    
/** Draw spatial objects on a graphics element.
 *  @param spatialObject spatial object to draw
 *  @param clear clears if true
 */
    public final void fill(SpatialObject spatialObject, boolean clear)
    {
        ViewGraphics image2dGraphics;
        SpatialPoint spatialPoint;
        SpatialLine spatialLine;
        SpatialArea spatialArea;
        SpatialBounds bounds;
        
        // Clearing happens before the null check, so fill(null, true) leaves an empty raster.
        if (clear) clear();
        if (spatialObject == null) return;
        
//define a transform to fill the image with a spatial object        
        bounds = spatialObject.getBounds();
        
        // With invalid bounds nothing is drawn and the grid from the previous fill stays.
        if (bounds.isInvalid()) return;
        
        // The grid is overwritten by every fill. getColIndex, getRowIndex and hasOverlap always
        // use the grid of the last object filled.
        minX = bounds.getMinX();
        minY = bounds.getMinY();
        
        // Cell size comes from the object's extent. A zero-size extent, such as a single point,
        // gives 0; then (x-minX)/0 is NaN, and (int)NaN is 0, so the point lands in cell 0,0.
        cellSizeX = bounds.getSizeX()/width;
        cellSizeY = bounds.getSizeY()/height;
       
        // Maps pixel column,row to world X,Y with rows increasing with Y, matching getRowIndex.
        // Shapes are drawn through the inverse.
        transform = new AffineTransform(cellSizeX, 0., 0., cellSizeY, minX, minY);
        inverseTransform = CoordinateUtils.createInverse(transform);
        
        if (spatialObject instanceof SpatialPoint)
        {
            spatialPoint = (SpatialPoint)spatialObject;
            plotPoint(spatialPoint);
        } 
        else if (spatialObject instanceof SpatialLine)
        {
            spatialLine = (SpatialLine)spatialObject;
            image2dGraphics = new ViewGraphics(image);
            image2dGraphics.setTransform(inverseTransform);
            image2dGraphics.setColor(Color.WHITE);
            image2dGraphics.drawShape(spatialLine.getPath());
            image2dGraphics.dispose();
        }
        else if (spatialObject instanceof SpatialArea)
        {
            spatialArea = (SpatialArea)spatialObject;
            image2dGraphics = new ViewGraphics(image);
            image2dGraphics.setTransform(inverseTransform);
        
            image2dGraphics.setColor(Color.WHITE);
            image2dGraphics.fillShape(spatialArea.getPath());
            image2dGraphics.dispose();
        }
        else throw new IllegalArgumentException("CoverageRaster : Spatial object type " + spatialObject + " not supported");
    }
    
/** Draw spatial objects on a graphics element.
 *  @param spatialObject spatial object to draw
 */
    public final void fill(SpatialObject spatialObject)
    {
        fill(spatialObject, true);
    }
    
/** Returns true if a pixel is filled.
 *  @param col pixel column index
 *  @param row pixel row index
 *  @return true if colored
 */
    public final boolean isOccupied(int col, int row)
    {
        // Out-of-range cells count as empty rather than raising an exception.
        if (col < 0) return (false);
        if (col >= width) return (false);
        if (row < 0) return (false);
        if (row >= height) return (false);
        
        if (pixels[row*width + col] != 0) return (true);
        return (false);
    }
    
/** Returns true if any colored pixel has an overlapping coordinate.
 *  @param coverageRaster second coverage raster
 *  @return true if any pixel has some overlap
 */
    public final boolean hasOverlap(CoverageRaster coverageRaster)
    {
// for each filled pixel cell, test whether the second raster has a filled cell in the same area

        int index;

        index = 0;
        for (int row = 0; row < height; row++)
        {
            for (int col = 0; col < width; col++)
            {
                if (pixels[index++] != 0)
                {
                    double minX2, minY2, maxX2, maxY2;
                    
// world extent of the filled cell
                    minX2 = minX + col*cellSizeX;
                    minY2 = minY + row*cellSizeY;
                    maxX2 = minX2 + cellSizeX;
                    maxY2 = minY2 + cellSizeY;
                    
                    int col1, row1, col2, row2;
                    
                    col1 = coverageRaster.getColIndex(minX2);
                    row1 = coverageRaster.getRowIndex(minY2);
                    // Ranges are inclusive, so a cell edge falling exactly on a boundary of the
                    // other raster also tests the next cell there.
                    col2 = coverageRaster.getColIndex(maxX2);
                    row2 = coverageRaster.getRowIndex(maxY2);
                    col1 = Math.max(col1, 0);
                    row1 = Math.max(row1, 0);
                    col2 = Math.min(col2, coverageRaster.getWidth() - 1);
                    row2 = Math.min(row2, coverageRaster.getHeight() - 1);
                    
                    boolean occupied = false;

                    // Indices are limited to the other raster; isOccupied also returns false
                    // for cells outside it instead of throwing.
                    searchLoop: for (int row3 = row1; row3 <= row2; row3++)
                    {
                        for (int col3 = col1; col3 <= col2; col3++)
                        {
                            if (coverageRaster.isOccupied(col3, row3))
                            {
                                occupied = true;
                                break searchLoop;
                            }
                        }
                    }
                    if (occupied) return (true);
                }
            }
        }
        return (false);
    }

}
