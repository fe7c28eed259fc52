/*
 * Reads a triangle data set into TextureTriangle objects and returns the CRS stored beside it.
 * Each object of the first merged model gives one triangle: the first part of its path supplies
 * the three vertex positions, and its first attribute set supplies the normal, texture position
 * and color of each vertex, looked up by name through getNumber.
 */
package com.torvibex.orbitx.mesh.rendergl;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.ResourceCRS;
import com.torvibex.orbitx.mesh.dataset.DataSetFactory;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Reads the textured triangles that TextureTriangleFileWriter writes: one area per triangle, with
 * the vertex normals (nx0..nz2), texture positions (tx0..ty2) and colors (color0..color2) as
 * attributes.
 */
public final class TextureTriangleFileReader {

    /**
     * The class has only static members, so it is never instantiated.
     */
    private TextureTriangleFileReader() {

    }

    /**
     * Appends to triangleList without clearing it. Returns the CRS read from the file with the
     * same name and an ord extension.
     */
    public static String readTriangleFile(String fileName, ArrayList<TextureTriangle> triangleList) throws Exception {

        Message.print("TextureTriangleFileReader", "Reading textured triangles from '" + fileName + "'");

        DataSet dataset = DataSetFactory.openDataSet(fileName);

        // Only the first of the merged models is read.
        Model model = ModelMerger.createModels(dataset)[0];

        AttributeSetDefinition definition = model.getDefinition().getAttributeSet(0);

        for (int index0 = 0; index0 < model.getObjectCount(); index0++) {
            SpatialInformationObject object = model.getObject(index0);
            AttributeSet attributes = object.getAttributeSetAt(0);

            // Every object must have a first path part with at least three coordinates, which
            // become vertices 0 to 2.
            SPart part = object.getSpatialObject().getPath().getPart(0);

            TexturePoint[] points = new TexturePoint[3];
            for (int vertex = 0; vertex < 3; vertex++) {
                // The attribute names are built per vertex, for example "nx0", "ty2" or "color1".
                OPoint3D normal = new OPoint3D(
                        getNumber(object, attributes, definition, "nx" + vertex),
                        getNumber(object, attributes, definition, "ny" + vertex),
                        getNumber(object, attributes, definition, "nz" + vertex), false);
                OPoint2D texturePosition = new OPoint2D(
                        getNumber(object, attributes, definition, "tx" + vertex),
                        getNumber(object, attributes, definition, "ty" + vertex), true);
                // The color is read as a number and truncated to an int; a missing color gives 0.
                int color = (int) getNumber(object, attributes, definition, "color" + vertex);

                points[vertex] = new TexturePoint(OPoint3D.fromCoordinate(part.getCoordinate(vertex), false),
                        normal, texturePosition, color);
            }

            triangleList.add(new TextureTriangle(points[0], points[1], points[2]));
        }

        // The data set is closed once all objects are read, before the CRS lookup.
        dataset.close();

        // The count is the size of the whole list, including any triangles it held before this
        // call.
        Message.print("TextureTriangleFileReader", "Created " + triangleList.size() + " textured triangles");

        // The CRS lookup is asynchronous but waited for here, so the caller receives the CRS
        // string directly.
        return ResourceCRS.getResourceCRSAsync(FileSystem.replaceExtension(fileName, "ord")).waitFor();
    }

    private static double getNumber(SpatialInformationObject object, AttributeSet attributes,
            AttributeSetDefinition definition, String name) {
        Object value = attributes.getObject(object, definition, name, null);
        // Missing or non-numeric values read as 0.0, so a triangle without texture attributes gets
        // (0, 0) texture positions.
        return (value instanceof Number) ? ((Number) value).doubleValue() : 0.0;
    }
}
