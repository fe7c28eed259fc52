/*
 * Builds three points in memory, each with a coordinate and a color, and writes them to an OPC
 * file through a list-backed provider. COLOR is the only attribute passed to the provider.
 */
package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.opc.WriteRequest;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;

import java.awt.Color;
import java.util.ArrayList;

public class Examples {

    public static void writeOPCFile() throws Exception {
        PointAttribute[] attrs = new PointAttribute[]{StandardAttributes.COLOR};
        CloudPoint pt;
        CloudPointListProvider provider;
        WriteRequest writeRequest;
        ArrayList<CloudPoint> points = new ArrayList<>();

        // The RGB value of each color is stored as the point's color.
        pt = CloudPoint.create(0L, 101523.256, 215488.321, 65.236, Color.RED.getRGB(), 0);
        points.add(pt);
        pt = CloudPoint.create(1L, 103521.523, 213546.587, 64.589, Color.GREEN.getRGB(), 0);
        points.add(pt);
        pt = CloudPoint.create(2L, 102569.746, 214333.123, 66.846, Color.BLUE.getRGB(), 0);
        points.add(pt);

        provider = new CloudPointListProvider(attrs, points);
        // The string "31370" is passed as the CRS of the written points.
        writeRequest = new WriteRequest(provider,"31370", null, null);
        OPCFile.writeFile("D:/files/test.opc", 0, writeRequest, null);

    }
}
