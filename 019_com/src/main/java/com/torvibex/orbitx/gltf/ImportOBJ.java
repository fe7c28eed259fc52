/*
 * Reads an OBJ texture-triangle file and wraps its triangles in a Model through ImportTriangles
 * and Model.fromData, passing on the caller's transform and view updater.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.update.ViewUpdateProvider;

import java.util.ArrayList;
import java.util.TreeMap;

final class ImportOBJ
{
public static Model readFile(String fileName,
        Transform3D trans, ViewUpdateProvider viewUpdater)
throws Exception
{
Message.print("ImportOBJ", "Reading texture triangle file '" +
        fileName + "'");

ObjectTextureTriangleReader ttr = new ObjectTextureTriangleReader();

ArrayList triangles = ttr.read(fileName);

Message.print("ImportOBJ", "Read " + triangles.size() + " triangles");

// Starts empty and is handed to both createTriangleModel and Model.fromData; the 1.0 and "Z"
// arguments are fixed.
TreeMap textures = new TreeMap<>();

return Model.fromData(fileName, null, ImportTriangles.createTriangleModel(triangles, textures),
        trans, 1.0, "Z", viewUpdater, textures);
}

///////////
// Endof class: ImportOBJ
///////////
}
