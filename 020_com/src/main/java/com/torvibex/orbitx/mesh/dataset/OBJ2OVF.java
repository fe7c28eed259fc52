/*
 * Reads textured triangles from the file named by the "file" argument and writes them to a
 * ".texmesh.ovf" file beside it, exiting with status 0 on success and 1 after printing any
 * exception.
 */
package com.torvibex.orbitx.mesh.dataset;

import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.orbitx.mesh.rendergl.TextureTriangleFileWriter;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;

public final class OBJ2OVF {
    public static void main(String[] args) {
        try {
            Arguments ar = new Arguments(args);
            Start.init(args);
            String fileName = ar.getValue("file");
            ObjectTextureTriangleReader reader = new ObjectTextureTriangleReader();
            ArrayList<TextureTriangle> triangles = reader.read(fileName);
            // An input with no triangles produces no output file but still exits with 0.
            if (triangles.size() > 0) {
                // Every ".obj" in the name is replaced, so "a.obj" becomes "a.texmesh.ovf", while
                // a name without it, such as "a.OBJ", is left unchanged and gets the suffix
                // appended below, giving "a.OBJ.texmesh.ovf".
                String resultName = fileName.replace(".obj", ".texmesh.ovf");
                if (resultName.equals(fileName)) {
                    resultName = fileName + ".texmesh.ovf";
                }
                TextureTriangleFileWriter.writeTriangleFile(resultName, null, triangles);
            }
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("OBJ2OVF", e, "Error");
            Start.exit(1);
        }
    }
}
