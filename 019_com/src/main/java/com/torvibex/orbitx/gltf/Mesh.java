/*
 * Mesh node that, on initialize, builds one MeshPrimitive for each "primitives" child of its
 * configuration. Until initialize runs the primitive array is null, so getPrimitives returns null
 * and getPrimitiveCount fails.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class Mesh extends Node {

  private MeshPrimitive[] primitives;
  
  /**
   * Constructor.
   * 
   * @param model Model.
   * @param key Mesh data key.
   * @param index Index.
   */
  public Mesh(Model model, DataKey key, int index) {
    super(model, key, index);
    primitives = null;
  }
  
  @Override
  final String getType() {
    return "mesh";
  }

  @Override
  public void initialize() {
    super.initialize();
    DataKey primitivesKeys[] = getConfiguration().getChildren("primitives");
    primitives = new MeshPrimitive[primitivesKeys.length];
    for (int i = 0; i < primitivesKeys.length; i++) {
      primitives[i] = new MeshPrimitive(getModel(), primitivesKeys[i], i);
    }
    // All primitives are constructed before any is initialized, so each already holds its model
    // identifier when initialization starts.
    for (int i = 0; i < primitivesKeys.length; i++) {
      primitives[i].initialize();
    }
    if (Model.DEBUG) {
      Message.print("Mesh", "Created mesh '" + getName() + "' with " + primitives.length + " primitives");
    }
  }
  
  /**
   * @return Primitives.
   */
  public MeshPrimitive[] getPrimitives() {
    return primitives;
  }
  
  /**
   * @return Primitive count.
   */
  public int getPrimitiveCount() {
    return primitives.length;
  }
}
