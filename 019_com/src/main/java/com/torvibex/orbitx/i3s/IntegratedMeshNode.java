/*
 * Loads one node of a textured mesh layer into a glTF model. loadMeshModel reads the node's
 * feature JSON to place an origin, then loads the node's JPEG texture and binary geometry through
 * the scene layer's data loader. It passes these to buildTriangles, which turns the vertex arrays
 * into textured triangles offset by that origin. The triangles are optionally appended to a
 * caller's list, then wrapped by ImportTriangles and Model.fromData, with the texture bytes held
 * under a fixed buffer name. getChildNodeIds exposes the ids of the node's children from its
 * configuration.
 */
package com.torvibex.orbitx.i3s;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TexturePoint;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbitx.gltf.ImportTriangles;
import com.torvibex.orbitx.gltf.Model;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.JSON;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 
 * A node of integrated mesh scene layer.
 * 
 */

public class IntegratedMeshNode extends SceneNode
{

	/** Texture image data */
	public static final String TEXTURE_DATA_BUFFER_NAME = "_inline_texture_data.jpg";
	
	/**
	 * Constructor.
	 * 
	 * @param sceneLayer Parent layer
	 * @param configuration Configuration
	 */
	public IntegratedMeshNode(SceneLayer sceneLayer, DataKey configuration) {
		super(sceneLayer, configuration);
	}

	/**
	 * Get the list of the child nodes.
	 * 
	 * @param list List to fill
	 */
	public void getChildNodeIds(ArrayList<String> list) {
		// A child without an id contributes an empty string rather than being skipped.
		for (DataKey child : configuration.getChildren("children"))
			list.add(child.getChildValue("id", ""));
	}
	
	/**
	 * Extract a triangle list.
	 * 
	 * @param buffer Buffer with the mesh data
	 * @param textureMaterial Texture
	 * @param origin Origin point
	 * @param layerConfiguration Configuration
	 * @return Triangle list
	 */
	private static ArrayList<TextureTriangle> buildTriangles(byte[] buffer, TextureMaterial textureMaterial, OPoint3D origin, DataKey layerConfiguration) {

		// [--------------------]
		// [ Extract parameters ]
		// [--------------------]
		
		// Sizes
		
		int vertexCount = EndianReader.LITTLE.readBufferInt(buffer, 0);
		
		// Feature count (not used)
		EndianReader.LITTLE.readBufferInt(buffer, 4);
		
		// The geometry buffer starts with two ints, the vertex count and a second count, so by
		// default the attribute arrays begin at byte 8.
		int offset = 8;
		
		// Vertex properties
		
		boolean isVertexPosition = true;
		// All four attributes are assumed present unless the layer configuration lists geometry
		// buffers. In that case an attribute is used only if its child key exists, and the start
		// offset comes from the "offset" value, defaulting to 8.
		boolean isVertexNormal = true;
		boolean isVertexUV = true;
		boolean isVertexColor = true;
		
		DataKey geometryDefinitions = layerConfiguration.getFirstChild("geometryDefinitions");

		if (geometryDefinitions != null) {
			DataKey geometryBuffers = geometryDefinitions.getFirstChild("geometryBuffers");
			if (geometryBuffers != null) {
				
				isVertexPosition = geometryBuffers.getChild("position") != null;
				isVertexNormal = geometryBuffers.getChild("normal") != null;
				isVertexUV = geometryBuffers.getChild("uv0") != null;
				isVertexColor = geometryBuffers.getChild("color") != null;
				offset = Integer.parseInt(geometryBuffers.getChildValue("offset", "8"));
				
			}
		}
		
		// Offset
		
		int vertexPositionOffset = 0;
		int vertexNormalOffset = 0;
		int vertexUVOffset = 0;
		int vertexColorOffset = 0;
		
		// Attributes are stored as separate arrays one after another: 12 bytes per vertex for
		// positions, 12 for normals, 8 for texture coordinates and 4 for colours. With 3 vertices
		// and all attributes present, positions start at 8, normals at 44, texture coordinates at
		// 80 and colours at 104.
		if (isVertexPosition) {
			vertexPositionOffset = offset;
			offset += vertexCount * 12;
		}
		
		if (isVertexNormal) {
			vertexNormalOffset = offset;
			offset += vertexCount * 12;
		}

		if (isVertexUV) {
			vertexUVOffset = offset;
			offset += vertexCount * 8;
		}
		
		if (isVertexColor) {
			vertexColorOffset = offset;
		}
		
		// Triangle count
		int triangleCount = Numbers.divInt(vertexCount, 3);
		
		// [-----------------]
		// [ Add point 3 by 3]
		// [-----------------]
		
		ArrayList<TexturePoint> currentPoints = new ArrayList<TexturePoint>(3);
		// triangleCount only sizes the list. The loop groups vertices three at a time in stored
		// order, so one or two vertices left over at the end never form a triangle.
		ArrayList<TextureTriangle> triangles = new ArrayList<TextureTriangle>(triangleCount);
		for (int iVertex = 0; iVertex < vertexCount; iVertex++) {
			
			// Default value
			double vertexX = origin.getX(), vertexY = origin.getY(), vertexZ = origin.getZ();
			float normalX = 0, normalY = 0, normalZ = 0;
			float u = 0, v = 0;
			int color = 0;
			
			// Position
			if (isVertexPosition) {
				// Stored positions are float offsets added to the double origin; without a
				// position array every vertex sits at the origin itself.
				vertexX = origin.getX() + EndianReader.LITTLE.readBufferFloat(buffer, vertexPositionOffset);
				vertexY = origin.getY() + EndianReader.LITTLE.readBufferFloat(buffer, vertexPositionOffset + 4);
				vertexZ = origin.getZ() + EndianReader.LITTLE.readBufferFloat(buffer, vertexPositionOffset + 8);
				vertexPositionOffset += 12;
			}
			
			// Normal
			if (isVertexNormal) {
				normalX = EndianReader.LITTLE.readBufferFloat(buffer, vertexNormalOffset);
				normalY = EndianReader.LITTLE.readBufferFloat(buffer, vertexNormalOffset + 4);
				normalZ = EndianReader.LITTLE.readBufferFloat(buffer, vertexNormalOffset + 8);
				vertexNormalOffset += 12;
			}
			
			// Texture
			if (isVertexUV) {
				u = EndianReader.LITTLE.readBufferFloat(buffer, vertexUVOffset);
				v = EndianReader.LITTLE.readBufferFloat(buffer, vertexUVOffset + 4);
				vertexUVOffset += 8;
			}
			
			// Color
			if (isVertexColor) {
				int red = EndianReader.LITTLE.readBufferByte(buffer, vertexColorOffset);
				int green = EndianReader.LITTLE.readBufferByte(buffer, vertexColorOffset + 1);
				int blue = EndianReader.LITTLE.readBufferByte(buffer, vertexColorOffset + 2);
				int alpha = EndianReader.LITTLE.readBufferByte(buffer, vertexColorOffset + 3);
				// Packs the bytes as alpha, red, green, blue from high to low; red 255, green 0,
				// blue 0 and alpha 255 give 0xFFFF0000.
				color = (alpha << 24) + (red << 16) + (green << 8) + blue;
				vertexColorOffset += 4;
			}
			
			// Create point
			TexturePoint point = new TexturePoint(
					new OPoint3D(vertexX, vertexY, vertexZ, false),
					new OPoint3D(normalX, normalY, normalZ, false), 
					new OPoint2D(u, v, false),
					color);
			
			// Save point
			currentPoints.add(point);
			
			// Debug
			if (iVertex < 0) {
				Message.print("IntegratedMeshNode", "Vertex " + iVertex);
				Message.print("IntegratedMeshNode", " > pos " + point.getPosition());
				Message.print("IntegratedMeshNode", " > normal " + point.getNormal());
				Message.print("IntegratedMeshNode", " > texturePos " + point.getTexturePosition());
				Message.print("IntegratedMeshNode", " > color " + Integer.toHexString(point.getColor()));
			}
			
			// Can create the triangle ?
			if (currentPoints.size() == 3) {
				
				TexturePoint p1 = currentPoints.get(0);
				TexturePoint p2 = currentPoints.get(1);
				TexturePoint p3 = currentPoints.get(2);
				// The three points are taken and the group is cleared before the check, so a
				// rejected triple still consumes its three vertices.
				currentPoints.clear();
				
				// Only triples whose positions pass OPlane3D.isValidPlane become triangles, and
				// every triangle shares the one texture material.
				if (OPlane3D.isValidPlane(p1.getPosition(), p2.getPosition(), p3.getPosition()))
					triangles.add(new TextureTriangle(p1, p2, p3).setMaterial(textureMaterial));
			}
		}
		
		return triangles;
	}
	
	/**
	 * Load a mesh for the node.
	 * 
	 * @param parentMapTransform Parent transform
	 * @param triangleList User triangle list
	 * @return The model, null if no model
	 */
	public Model loadMeshModel(Transform3D parentMapTransform, ArrayList<TextureTriangle> triangleList) throws Exception {
		
		// Debug
		Message.print("IntegratedMeshNode", "Loading content of integrated mesh node '" + getId() + "'");
		
		// [-------------------------]
		// [ Extract origin of points ]
		// [-------------------------]

		// Default origin
		OPoint3D origin = new OPoint3D(0, 0, 0, true);
		
		// MBB
		DataKey[] featureDataChildren = configuration.getChildren("featureData");
		// A node without featureData gives no model; only the first entry is used.
		if (featureDataChildren.length == 0) return null;
		String hrefFeatureData = featureDataChildren[0].getChild("href").getValue();
		// A leading "./" in the href is cut by one character, so the remainder is appended
		// directly after the node id.
		if (Strings.startsWith(hrefFeatureData, "./")) hrefFeatureData = Strings.substringFrom(hrefFeatureData, 1);
		String geometryPath = "nodes/" + getId() + hrefFeatureData + ".json.gz";
		byte[] geometryBuffer = sceneLayer.getDataLoader().loadFile(geometryPath);
		DataKey featureData = JSON.decode(Strings.bytesToString(geometryBuffer, 0, geometryBuffer.length, "UTF-8"));
		// The decoded file wraps its own featureData array; only its first element is read below.
		featureData = featureData.getChildren("featureData")[0];
		DataKey[] mbbDataKeys = featureData.getChildren("mbb");
		// The origin starts at zero and becomes the centre of a six-value mbb when one is present.
		// A position with at least two values then overrides x and y, and overrides z too when it
		// has three. With mbb 0,0,0,10,20,30 the origin is (5,10,15); a position of 100,200 then
		// makes it (100,200,15).
		if (mbbDataKeys.length == 6) {
			
			// Extract min/Max
			double minX = Double.parseDouble(mbbDataKeys[0].getValue());
			double minY = Double.parseDouble(mbbDataKeys[1].getValue());
			double minZ = Double.parseDouble(mbbDataKeys[2].getValue());
			double maxX = Double.parseDouble(mbbDataKeys[3].getValue());
			double maxY = Double.parseDouble(mbbDataKeys[4].getValue());
			double maxZ = Double.parseDouble(mbbDataKeys[5].getValue());
			
			// Update origin
			origin.setX((minX + maxX) / 2);
			origin.setY((minY + maxY) / 2);
			origin.setZ((minZ + maxZ) / 2);

		}
		
		// Position
		DataKey[] positionDataKeys = featureData.getChildren("position");
		if (positionDataKeys.length > 1) {
			
			// Extract position
			double positionX = Double.parseDouble(positionDataKeys[0].getValue());
			double positionY = Double.parseDouble(positionDataKeys[1].getValue());
			
			// Update origin
			origin.setX(positionX);
			origin.setY(positionY);
			
			// Can update Z ?
			if (positionDataKeys.length > 2) {
				double positionZ = Double.parseDouble(positionDataKeys[2].getValue());
				origin.setZ(positionZ);
			}
			
		}
		
		// [---------------]
		// [ Texture file  ]
		// [---------------]
		
		// Load texture files
		DataKey[] textureDataChildren = configuration.getChildren("textureData");
		// A node without textureData also gives no model, even though its feature file has already
		// been loaded.
		if (textureDataChildren.length == 0) return null;
		String hrefTextureData = textureDataChildren[0].getChild("href").getValue();
		if (Strings.startsWith(hrefTextureData, "./")) hrefTextureData = Strings.substringFrom(hrefTextureData, 1);
		String texturePath = "nodes/" + getId() + hrefTextureData + ".jpg";
		byte[] textureBuffer = sceneLayer.getDataLoader().loadFile(texturePath);
		TreeMap<String, ByteBufferRange> textureFiles = new TreeMap<String, ByteBufferRange>();
		// The texture bytes are stored under TEXTURE_DATA_BUFFER_NAME, and the material below
		// names the same key, which links the triangles to the image when the model is built.
		textureFiles.put(TEXTURE_DATA_BUFFER_NAME, ByteBufferRange.wrap(textureBuffer));
		
		// Create material
			TextureMaterial textureMaterial = new TextureMaterial(
				texturePath, 
				null, 
				null, 
				null, 
				TEXTURE_DATA_BUFFER_NAME);

		// [---------------------]
		// [ Load i3s geometry  ]
		// [---------------------]
		
		// Load i3s geometry
		geometryPath = "nodes/" + getId() + "/geometries/0.bin.gz";
		// The geometry always comes from this node's fixed file geometries/0.bin.gz, whatever the
		// feature and texture hrefs were; the same path is reused as the model's name.
		geometryBuffer = sceneLayer.getDataLoader().loadFile(geometryPath);

		// [----------------------------------]
		// [ Save in gltf main triangle model ]
		// [----------------------------------]

		// Create triangle list
		ArrayList<TextureTriangle> triangles = buildTriangles(geometryBuffer, textureMaterial, origin, sceneLayer.getConfiguration());

		// Add triangles to the global triangle list
		if (triangleList != null)
			for (TextureTriangle triangle : triangles)
				triangleList.add(triangle);
		
		// Create model for the triangles
		DataKey json = ImportTriangles.createTriangleModel(triangles, textureFiles);
		
		// Model transform
		if (parentMapTransform == null) parentMapTransform = new Transform3D();
		
		// Create model
		Model model = Model.fromData(geometryPath, null, json, parentMapTransform, 1.0, "Z", null, textureFiles);
		
		// Return
		return model;
	}

}
