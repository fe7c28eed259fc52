package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.Comparator;

// A sort of records in a tile
class TileRecord$1 implements Comparator<CloudPoint> {

    @Override
    public int compare(CloudPoint i1, CloudPoint i2) {
        double diff;

        // Compare Z
        diff = i1.getZ() - i2.getZ();
        // The sign is returned rather than the difference cast to int, which would turn fractional
        // differences such as 0.5 into 0.
        if(diff != 0.0) {
            if(diff < 0.0) return -1;
            return 1;
        }

        // Compare X
        diff = i1.getX() - i2.getX();
        if(diff != 0.0) {
            if(diff < 0.0) return -1;
            return 1;
        }

        // Compare Y
        diff = i1.getY() - i2.getY();
        if(diff != 0.0) {
            if(diff < 0.0) return -1;
            return 1;
        }

        // The records are equal
        return 0;
    }
}
