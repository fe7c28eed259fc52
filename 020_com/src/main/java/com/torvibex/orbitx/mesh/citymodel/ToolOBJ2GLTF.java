/*
 * Converts a textured OBJ file to glTF. The triangles read from the source are reduced to their
 * texture coordinate paths and gathered into a single group. That group is written with GLTFWriter
 * together with one image name derived from the target file.
 */
package com.torvibex.orbitx.mesh.citymodel;

import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbitx.driver.obj.ObjectTextureTriangleReader;
import com.torvibex.orbitx.gltf.GLTFWriter;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.util.Watermark;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.awt.Color;
import java.util.ArrayList;

// Convert a wavefront OBJ file to a GLTF file
public final class ToolOBJ2GLTF {
	public static void main(String[] arguments) throws Exception {
		try {
			Arguments args = new Arguments(arguments);
			Start.init(args);
			Watermark.setTool(true);

			String source = args.getValue("source", "");
			String target = args.getValue("target", "");
			String options = args.getValue("options", "");

			Message.print("ToolOBJ2GLTF","Reading source triangles");
			ObjectTextureTriangleReader reader = new ObjectTextureTriangleReader();
			ArrayList<TextureTriangle> triangles = reader.read(source);
			Message.print("ToolOBJ2GLTF","Read "+triangles.size()+" source triangles");

			Message.print("ToolOBJ2GLTF","Writing target triangles");
			ArrayList texCoordPaths = new ArrayList();
			for (TextureTriangle triangle: triangles) {
				texCoordPaths.add(triangle.getTexCoordPath());
			}
			// All triangles form one group, which pairs with the single entry in imageNames.
			ArrayList allTexCoordPaths = new ArrayList();
			allTexCoordPaths.add(texCoordPaths);
			ArrayList<String> imageNames = new ArrayList<String>();
			// The image name is the target's name as returned by FileSystem.getName, with ".jpg"
			// appended; no image file is written here.
			imageNames.add(FileSystem.getName(target,false)+".jpg");
			GLTFWriter.writeFile(target,imageNames,allTexCoordPaths,true,false,Color.RED,true);

			Start.exit(0);
		} catch (Exception e) {
			// Any failure while reading or writing is logged and the process exits with code 1.
			Message.printError("ToolOBJ2GLTF",e,"Error");
			Start.exit(1);
		}
	}
}
