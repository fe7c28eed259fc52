package com.torvibex.orbitx.mesh.web;

import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

/**
 * <p>
 * A model factory can convert a 3D mesh, or model, to a Web 3D tiles format.
 * </p>
 * <p>
 * The resulting model is structured around a tree to which a geometric
 * error is attached.
 * </p>
 */
public final class ModelFactory {

    /**
     * One argument. Model file. Convert the OBJ model to Web 3D tiles.
     * @param args The program arguments.
     */
    public static void main (String[] args) throws Exception {
        Arguments arguments;
        ObjectTextureTriangleReader reader;
        ArrayList<TextureTriangle> triangles;
        String filePath, outputFile, resourceCRS;

        arguments = new Arguments (args);
        Start.init (arguments);
        filePath = arguments.getValue ("file");
        // May be null; Model only tags the output with a CRS when one is found.
        resourceCRS = DataSetCRS.getResourceCRS (filePath);
        reader = new ObjectTextureTriangleReader ();
        triangles = reader.read (filePath);
        // The output is placed relative to the input file.
        outputFile = FileSystem.getSiblingFile (filePath, "/target/model.json");
        // The constructor converts and writes everything, so the object is not kept.
        new Model (filePath, resourceCRS, triangles, false, outputFile);
        // Reached only if the conversion threw no exception.
        Start.exit (0);
    } // main
} // ModelFactory
