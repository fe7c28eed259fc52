/*
 * Converts a flat list of textured triangles into an in-memory glTF 2.0 document, built as a
 * DataKey tree, and stores each generated vertex block in the caller's buffer map. Triangles are
 * first grouped by material name. Each group then yields one material, an optional image and
 * texture, one buffer, one buffer view, position, normal and optional texture-coordinate
 * accessors, one mesh and one node. A final root node parents all mesh nodes and carries the
 * shared origin as its translation, and a single scene points at that root. Each glTF index is the
 * child count of its array just before the entry is appended, so the order of appends fixes every
 * cross-reference.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.rendergl.layer.ObjectBlock;
import com.torvibex.orbit.core.rendergl.layer.ObjectFormat;
import com.torvibex.orbit.core.rendergl.mesh.TextureMaterial;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangle;
import com.torvibex.orbit.core.rendergl.mesh.TextureTriangleModel;
import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public final class ImportTriangles {
  
  /**
   * Constructor.
   */
  private ImportTriangles() {
  }
  
  /**
   * Create a gltf triangle model.
   *
   * @param textureTriangles List of textured triangles.
   * @param buffers Data buffers.
   * @return gltf data key.
   * @throws Exception Exception.
   */
  public static DataKey createTriangleModel(ArrayList<TextureTriangle> textureTriangles, TreeMap<String, ByteBufferRange> buffers) throws Exception {
    // Triangles whose material is null, or whose material name is null or empty, are grouped under
    // this placeholder key.
    String nullName = "_null_";
    // The TreeMap keeps groups sorted by name, so materials, meshes and nodes are emitted in name
    // order. For example, names "b" and "a" plus a triangle with no material give the order
    // "_null_", "a", "b".
    TreeMap<String, ArrayList<TextureTriangle>> materialMap = new TreeMap<String, ArrayList<TextureTriangle>>();
    for (TextureTriangle t:textureTriangles) {
      String name = nullName;
      TextureMaterial m = t.getMaterial();
      if (m != null && m.getName() != null && Strings.getLength(m.getName()) > 0) {
        name = m.getName();
      }
      ArrayList<TextureTriangle> list = materialMap.get(name);
      if (list == null) {
        list = new ArrayList<TextureTriangle>();
        materialMap.put(name, list);
      }
      list.add(t);
    }
    for (String name:materialMap.keySet()) {
      ArrayList<TextureTriangle> list = materialMap.get(name);
      Message.print("ImportTriangles", "Triangles with material '" + name + "': " + list.size());
    }
    
    DataKey gltf = new DataKey("", "");
    
    ArrayList<Integer> meshNodes = new ArrayList<Integer>();
    // The first vertex of the first triangle is passed to every block and later set as the root
    // node translation. An empty input list fails here with an index exception.
    OPoint3D zero = textureTriangles.get(0).getPoint0().getPosition();
    
    for (String materialName:materialMap.keySet()) {
      ArrayList<TextureTriangle> list = materialMap.get(materialName);
      
      // Every triangle in a group shares the same material name, so the first triangle's material
      // stands for the whole group.
      TextureMaterial firstMaterial = list.get(0).getMaterial();
      String textureName = "";
      if (firstMaterial != null) {
        textureName = firstMaterial.getImagePath();
      }
      Message.print("ImportTriangles", "Importing material '" + materialName + "' with " + list.size() + " triangles and texture '" + textureName + "'");

      // Without a material, the base color falls back to pure red.
      double r = 1;
      double g = 0;
      double b = 0;
      if (firstMaterial != null) {
        // Unpacks a packed RGB int into 0..1 channels. For example, 0x336699 gives r = 51/255 =
        // 0.2, g = 102/255 = 0.4 and b = 153/255 = 0.6.
        int rgb = firstMaterial.getDefaultColor();
        r = ((rgb >> 16) & 0xFF) / 255.0;
        g = ((rgb >> 8) & 0xFF) / 255.0;
        b = ((rgb) & 0xFF) / 255.0;
      }
      
      // The count is read before adding, so the new material's index equals its position in the
      // materials array. Every array below uses the same pattern.
      int materialIndex = gltf.getChildren("materials").length;
      DataKey materialKey = gltf.addChild(new DataKey("materials", ""));
      DataKey pbrKey = materialKey.addChild(new DataKey("pbrMetallicRoughness", ""));
      // The four repeated children form the RGBA array, with alpha fixed at 1.0.
      pbrKey.addChild(new DataKey("baseColorFactor", "" + r));
      pbrKey.addChild(new DataKey("baseColorFactor", "" + g));
      pbrKey.addChild(new DataKey("baseColorFactor", "" + b));
      pbrKey.addChild(new DataKey("baseColorFactor", "1.0"));
      if (firstMaterial != null) {
        materialKey.addChild(new DataKey("name", firstMaterial.getName()));
      }

      // Only a non-empty image path creates the image, texture and baseColorTexture chain. The
      // material links to the texture by index, and the texture links to the image by index.
      boolean hasTexture = (firstMaterial != null && firstMaterial.getImagePath() != null && Strings.getLength(firstMaterial.getImagePath()) > 0);
      if (hasTexture) {
        int imageIndex = gltf.getChildren("images").length;
        DataKey imageKey = gltf.addChild(new DataKey("images", ""));
        imageKey.addChild(new DataKey("uri", firstMaterial.getImagePath()));

        int textureIndex = gltf.getChildren("textures").length;
        DataKey textureKey = gltf.addChild(new DataKey("textures", ""));
        textureKey.addChild(new DataKey("source", "" + imageIndex));
        
        DataKey baseColorTextureKey = pbrKey.addChild(new DataKey("baseColorTexture", ""));
        baseColorTextureKey.addChild(new DataKey("index", "" + textureIndex));
      }
      
      // Builds the vertex data for this group's triangles, using the shared first-vertex position
      // as its origin argument.
      ObjectBlock block = TextureTriangleModel.createObjectBlock(0, list, zero);
      int objects = block.getObjectCount();
      // Each object gives three vertices, so 10 triangles give a count of 30 for every accessor of
      // this group.
      int vertices = objects * 3;
      
      byte[] blockBuffer = block.getBlockData().toByteArray();
      
      // The buffer key comes from the map's current size, so a map that starts empty gets
      // "_inline_0", then "_inline_1", and so on. The uri names this map entry rather than a file.
      String blockName = "_inline_" + buffers.size();
      buffers.put(blockName, ByteBufferRange.wrap(blockBuffer));
      
      int bufferIndex = gltf.getChildren("buffers").length;
      DataKey bufferKey = gltf.addChild(new DataKey("buffers", ""));
      bufferKey.addChild(new DataKey("uri", blockName));
      bufferKey.addChild(new DataKey("byteLength", "" + blockBuffer.length));
      
      int bufferViewIndex = gltf.getChildren("bufferViews").length;
      DataKey bufferViewKey = gltf.addChild(new DataKey("bufferViews", ""));
      bufferViewKey.addChild(new DataKey("buffer", "" + bufferIndex));
      bufferViewKey.addChild(new DataKey("byteOffset", "0"));
      bufferViewKey.addChild(new DataKey("byteLength", "" + blockBuffer.length));
      // One buffer view covers the whole block. byteStride tells readers the distance between
      // consecutive vertices, so the accessors below can read interleaved fields from the same
      // view.
      bufferViewKey.addChild(new DataKey("byteStride", "" + ObjectFormat.getVertexSize(7938)));
      
      // The position accessor reads from offset 0 of each vertex. Its min and max come from the
      // block bounds, which glTF requires for POSITION.
      int vaoPositionIndex = gltf.getChildren("accessors").length;
      DataKey vaoPositionKey = gltf.addChild(new DataKey("accessors", ""));
      vaoPositionKey.addChild(new DataKey("bufferView", "" + bufferViewIndex));
      vaoPositionKey.addChild(new DataKey("byteOffset", "0"));
      vaoPositionKey.addChild(new DataKey("componentType", "5126"));
      vaoPositionKey.addChild(new DataKey("type", "VEC3"));
      vaoPositionKey.addChild(new DataKey("count", "" + vertices));
      vaoPositionKey.addChild(new DataKey("min", "" + block.getObjectBounds().getMinX()));
      vaoPositionKey.addChild(new DataKey("min", "" + block.getObjectBounds().getMinY()));
      vaoPositionKey.addChild(new DataKey("min", "" + block.getObjectBounds().getMinZ()));
      vaoPositionKey.addChild(new DataKey("max", "" + block.getObjectBounds().getMaxX()));
      vaoPositionKey.addChild(new DataKey("max", "" + block.getObjectBounds().getMaxY()));
      vaoPositionKey.addChild(new DataKey("max", "" + block.getObjectBounds().getMaxZ()));
      
      int vaoNormalIndex = gltf.getChildren("accessors").length;
      DataKey vaoNormalKey = gltf.addChild(new DataKey("accessors", ""));
      vaoNormalKey.addChild(new DataKey("bufferView", "" + bufferViewIndex));
      // Normals start 12 bytes into each vertex, after the position.
      vaoNormalKey.addChild(new DataKey("byteOffset", "12"));
      vaoNormalKey.addChild(new DataKey("componentType", "5126"));
      vaoNormalKey.addChild(new DataKey("type", "VEC3"));
      vaoNormalKey.addChild(new DataKey("count", "" + vertices));
      
      int meshIndex = gltf.getChildren("meshes").length;
      DataKey meshKey = gltf.addChild(new DataKey("meshes", ""));
      DataKey primitiveKey = meshKey.addChild(new DataKey("primitives", ""));
      // Mode 4 is the value that MeshPrimitive reads as MODE_TRIANGLES.
      primitiveKey.addChild(new DataKey("mode", "4"));
      DataKey attributesKey = primitiveKey.addChild(new DataKey("attributes", ""));
      attributesKey.addChild(new DataKey("POSITION", "" + vaoPositionIndex));
      attributesKey.addChild(new DataKey("NORMAL", "" + vaoNormalIndex));
      
      primitiveKey.addChild(new DataKey("material", "" + materialIndex));
      // Meshes and nodes are named by their own index, written as text.
      meshKey.addChild(new DataKey("name", "" + meshIndex));

      // The texture-coordinate accessor is appended after the mesh but before the next group's
      // accessors, so its index stays correct. It starts 24 bytes into each vertex.
      if (hasTexture) {
        int vaoTextureIndex = gltf.getChildren("accessors").length;
        DataKey vaoTextureKey = gltf.addChild(new DataKey("accessors", ""));
        vaoTextureKey.addChild(new DataKey("bufferView", "" + bufferViewIndex));
        vaoTextureKey.addChild(new DataKey("byteOffset", "24"));
        vaoTextureKey.addChild(new DataKey("componentType", "5126"));
        vaoTextureKey.addChild(new DataKey("type", "VEC2"));
        vaoTextureKey.addChild(new DataKey("count", "" + vertices));
        attributesKey.addChild(new DataKey("TEXCOORD_0", "" + vaoTextureIndex));
      }

      int nodeIndex = gltf.getChildren("nodes").length;
      DataKey nodeKey = gltf.addChild(new DataKey("nodes", ""));
      nodeKey.addChild(new DataKey("mesh", "" + meshIndex));
      nodeKey.addChild(new DataKey("name", "" + nodeIndex));
      
      // Collected so that the root node can list every mesh node as a child.
      meshNodes.add(nodeIndex);
    }

    // The root node is appended after all mesh nodes, so its index equals the group count. For
    // example, three groups give mesh nodes 0, 1 and 2, and the root becomes node 3.
    int rootNodeIndex = gltf.getChildren("nodes").length;
    DataKey nodeKey = gltf.addChild(new DataKey("nodes", ""));
    for (Integer n:meshNodes) {
      nodeKey.addChild(new DataKey("children", "" + n));
    }
    // Moves all child meshes by the same first-vertex position that was passed to
    // createObjectBlock.
    nodeKey.addChild(new DataKey("translation", "" + zero.getX()));
    nodeKey.addChild(new DataKey("translation", "" + zero.getY()));
    nodeKey.addChild(new DataKey("translation", "" + zero.getZ()));
    
    int sceneIndex = gltf.getChildren("scenes").length;
    DataKey sceneKey = gltf.addChild(new DataKey("scenes", ""));
    sceneKey.addChild(new DataKey("nodes", "" + rootNodeIndex));

    // The top-level scene value selects the single scene as the default.
    gltf.addChild(new DataKey("scene", "" + sceneIndex));

    DataKey assetKey = gltf.addChild(new DataKey("asset", ""));
    assetKey.addChild(new DataKey("generator", "DalraTra"));
    assetKey.addChild(new DataKey("version", "2.0"));
    
    return gltf;
  }
  
}
