/*
 * Encodes a tile's points as quantized offsets within their grid cell, measured from the cell's
 * tile position and scaled so that one full cell spans 65536 steps. writePoints quantizes each
 * point with the three per-axis methods and writes x, y, z either as 16-bit little-endian values
 * (6 bytes per point) or, when compression is positive, as one byte each (3 bytes per point). All
 * points in one call share the same grid and gridPoint.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;
import java.util.ArrayList;

final class GeometryWriter {
    private GeometryWriter() {
    }

    // Maps a coordinate to a 16-bit offset within its grid cell, clamped to 0..65535
    static int quantizeX(Grid3D grid, GridPoint3D gridPoint, double x) {
        int gridXInt;
        // Example: tile position 10.0, cell size 2.0, x = 10.5 gives 0.5 × 65536 / 2 = 16384; x =
        // 12.0 gives 65536, clamped to 65535; x below 10.0 goes negative and becomes 0.
        if ((gridXInt = (int) ((x - grid.getTilePositionX(gridPoint.x)) * 65536.0 / grid.getCellSizeX())) < 0) {
            gridXInt = 0;
        } else if (gridXInt > 65535) {
            gridXInt = 65535;
        }
        return gridXInt;
    }

    /**
     * Same mapping as quantizeX, using the y tile position and the y cell size.
     */
    static int quantizeY(Grid3D grid, GridPoint3D gridPoint, double y) {
        int gridYInt;
        if ((gridYInt = (int) ((y - grid.getTilePositionY(gridPoint.y)) * 65536.0 / grid.getCellSizeY())) < 0) {
            gridYInt = 0;
        } else if (gridYInt > 65535) {
            gridYInt = 65535;
        }
        return gridYInt;
    }

    static int quantizeZ(Grid3D grid, GridPoint3D gridPoint, double z) {
        int gridZInt;
        if ((gridZInt = (int) ((z - grid.getTilePositionZ(gridPoint.z)) * 65536.0 / grid.getCellSizeZ())) < 0) {
            gridZInt = 0;
        } else if (gridZInt > 65535) {
            gridZInt = 65535;
        }
        return gridZInt;
    }

    /**
     * Writes only the first pointCount entries of points; if pointCount is larger than the list,
     * ArrayList.get throws.
     */
    static void writePoints(OutputStream os, Grid3D grid, GridPoint3D gridPoint, ArrayList<CloudPoint> points, int pointCount, int compression) throws Exception {
        boolean compress;
        // Any compression value of zero or less selects the 16-bit form.
        if (compression <= 0) {
            compress = false;
        } else {
            compress = true;
        }
        for (int p = 0; p < pointCount; p++) {
            CloudPoint point = points.get(p);
            int x = quantizeX(grid, gridPoint, point.getX());
            int y = quantizeY(grid, gridPoint, point.getY());
            int z = quantizeZ(grid, gridPoint, point.getZ());
            if (compress) {
                // Compressed form keeps only the high byte of each offset
                EndianWriter.LITTLE.writeStreamByte(os, x >> 8);
                EndianWriter.LITTLE.writeStreamByte(os, y >> 8);
                EndianWriter.LITTLE.writeStreamByte(os, z >> 8);
            } else {
                EndianWriter.LITTLE.writeStreamShort(os, x);
                EndianWriter.LITTLE.writeStreamShort(os, y);
                EndianWriter.LITTLE.writeStreamShort(os, z);
            }
        }
    }
}
