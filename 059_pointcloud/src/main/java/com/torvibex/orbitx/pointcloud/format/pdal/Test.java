/*
 * Runs one PDAL pipeline over a single file and prints what it finds, step by step. The pipeline
 * is initialized, validated and executed first, because the metadata and the point views are read
 * from it only after execution. The first point view's layout is then listed with each dimension's
 * id and type. X, Y and the red, green and blue values of point 0 are read, and the view and the
 * pipeline are closed.
 */
package com.torvibex.orbitx.pointcloud.format.pdal;

import io.pdal.DimType;
import io.pdal.Pipeline;
import io.pdal.PointCloud;
import io.pdal.PointLayout;
import io.pdal.PointView;
import io.pdal.PointViewIterator;

import java.lang.reflect.Field;

public class Test {
    public static void main(String[] args) throws Exception {
        System.out.println("PAL test2");
        // Create the PDAL pipeline json
        String file = "D:/data/PDAL/autzen.laz";
        // The JSON is written with single quotes so that no escaping is needed, and the next line
        // turns each one into a double quote as JSON requires. For example,
        // {'pipeline':[{'filename':'f'}]} becomes {"pipeline":[{"filename":"f"}]}.
        String json = "{'pipeline':[{'filename':'" + file + "'}]}";
        json = json.replace('\'', '"');
        System.out.println("JSON: " + json);
        // Create the pipeline
        System.out.println("Creating pipeline");
        Pipeline pipeline = new Pipeline(json);
        // The pipeline is initialized before its handle is printed or any other call is made, the
        // same order PDALProvider uses.
        pipeline.initialize();
        System.out.println(" > nativeHandle: " + Long.toHexString(pipeline.ptr()));
        System.out.println("Set log level");
        pipeline.setLogLevel(8);
        System.out.println("Get log level: " + pipeline.getLogLevel());
        // Validate the pipeline
        System.out.println("Validating");
        boolean valid = pipeline.validate();
        System.out.println("Validated? " + valid);
        // An invalid pipeline ends the program with status 0 before execute is ever called.
        if( !valid ) {
            System.exit(0);
        }
        // Execute the pipeline
        System.out.println("Executing");
        pipeline.execute();
        // Get the pipeline metadata
        System.out.println("Getting metadata");
        String metadata = pipeline.getMetadata();
        System.out.println("Metadata: " + metadata);
        // Get the point views
        System.out.println("Getting point view");
        PointViewIterator pvIter = pipeline.getPointViews();
        System.out.println("Getting first point view");
        PointView pv = pvIter.next();
        System.out.println("Point view size = " + pv.size());
        // Get the point layout
        PointLayout pl = pv.layout();
        System.out.println("Point layout pointSize = " + pl.pointSize());
        DimType[] dt = pl.dimTypes();
        System.out.println("Point layout #dimTypes = " + dt.length);
        for( int i = 0; i < dt.length; i++ ) {
            // The id and type fields of DimType are read by reflection; getDeclaredField throws
            // NoSuchFieldException if the field is absent, and setAccessible lets the value be
            // read even if it is not public.
            Field field = dt[i].getClass().getDeclaredField("id");
            field.setAccessible(true);
            String id = (String)field.get(dt[i]);
            field = dt[i].getClass().getDeclaredField("type");
            field.setAccessible(true);
            String type = (String)field.get(dt[i]);
            System.out.println(" id[" + i + "] = " + id + " (" + type + ")");
        }
        // Get the point cloud
        System.out.println("Getting point cloud");
        PointCloud pc = pv.getPointCloud();
        System.out.println("Getting point cloud x");
        // Index 0 is the first point of the view. X is read through the PointCloud and Y directly
        // through the PointView, in both cases with a DimType built by hand.
        Double x = pc.getDouble(0, new DimType("X", "double"));
        System.out.println("x = " + x);
        System.out.println("Getting point cloud y");
        Double y = pv.getDouble(0, new DimType("Y", "double"));
        System.out.println("y = " + y);
        // getShort returns a signed Java short, so any stored value above 32767 prints as a
        // negative number.
        short r = pv.getShort(0, "Red");
        System.out.println("r = " + r);
        short g = pv.getShort(0, "Green");
        System.out.println("g = " + g);
        short b = pv.getShort(0, "Blue");
        System.out.println("b = " + b);
        // Close
        System.out.println("Closing point view");
        // The point view is closed before the pipeline that produced it.
        pv.close();
        System.out.println("Closing pipeline");
        pipeline.close();
        System.out.println("Done");
    }
}
