/*
 * Wraps one material entry of a glTF model and resolves it in two steps. The constructor stores
 * the key and sets a name plus zero or null defaults. initialize then reads the base color texture
 * and the PBR factors in the layout of model version 1 or 2, looking textures up through the
 * model. createDefault builds a grey key in the version 2 layout; its values are only read if
 * initialize later runs on a version 2 model.
 */
package com.torvibex.orbitx.gltf;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

public class Material {
  
  private Model model;
  private DataKey key;
  private int index;
  private String name;
  
  private Texture baseColorTexture;
  private int texCoord;
  private double[] baseColorFactor;
  private double metallicFactor;
  private double roughnessFactor;

  /**
   * Create the default material.
   *
   * @param model gltf model.
   * @return Material.
   */
  public static Material createDefault(Model model) {
    DataKey key = new DataKey("", "");
    DataKey pbrKey = key.addChild(new DataKey("pbrMetallicRoughness", ""));
    pbrKey.addChild(new DataKey("baseColorFactor", "0.5"));
    pbrKey.addChild(new DataKey("baseColorFactor", "0.5"));
    pbrKey.addChild(new DataKey("baseColorFactor", "0.5"));
    pbrKey.addChild(new DataKey("baseColorFactor", "1.0"));
    pbrKey.addChild(new DataKey("metallicFactor", "0.5"));
    pbrKey.addChild(new DataKey("roughnessFactor", "0.5"));
    // The created material always gets index 0, so on version 2 models its name is "0".
    return new Material(model, key, 0);
  }
  
  /**
   * Constructor.
   *
   * @param model gltf model.
   * @param key data key.
   * @param index Index.
   */
  public Material(Model model, DataKey key, int index) {
    this.model = model;
    this.key = key;
    this.index = index;
    
    // Version 2 materials are named by their index, for example "3"; version 1 uses the key name
    // instead.
    this.name = "" + index;
    if (model.getVersion() == 1) {
      this.name = key.getName();
    }
    
    baseColorTexture = null;
    texCoord = 0;
    baseColorFactor = null;
    metallicFactor = 0.0;
    roughnessFactor = 0.0;
  }
  
  /**
   * @return Index.
   */
  public int getIndex() {
    return index;
  }
  
  /**
   * @return Name.
   */
  public String getName() {
    return name;
  }
  
  /**
   * Initialize.
   */
  public void initialize() {
    if (model.getVersion() == 1) {
      DataKey valuesKey = key.getChild("values");
      if (valuesKey != null) {
        DataKey textureKey = valuesKey.getChild("tex");
        DataKey diffuseKey = valuesKey.getChild("diffuse");
        // For version 1, "tex" takes priority over "diffuse", and only one of them becomes the
        // texture.
        if (textureKey != null) {
          baseColorTexture = model.getTexture(textureKey.getValue());
        }
        else if (diffuseKey != null) {
          baseColorTexture = model.getTexture(diffuseKey.getValue());          
        }
      }
    }
    
    if (model.getVersion() == 2) {
      DataKey pbrKey = key.getChild("pbrMetallicRoughness");
      if (pbrKey != null) {
        DataKey baseColorTextureKey = pbrKey.getChild("baseColorTexture");
        if (baseColorTextureKey != null) {
          baseColorTexture = model.getTexture(baseColorTextureKey.getChildValue("index", null));
          // texCoord defaults to 0, and a non-numeric value throws NumberFormatException.
          texCoord = Integer.parseInt(baseColorTextureKey.getChildValue("texCoord", "0"));
        }
        baseColorFactor = Node.getNumbers(pbrKey, "baseColorFactor");
        // Missing factors default to 1.0 here. They stay 0.0 when there is no pbrMetallicRoughness
        // key at all, and baseColorFactor then stays null.
        metallicFactor = Double.parseDouble(pbrKey.getChildValue("metallicFactor","1.0"));
        roughnessFactor = Double.parseDouble(pbrKey.getChildValue("roughnessFactor","1.0"));
      }
      DataKey emissiveTextureKey = key.getChild("emissiveTexture");
      if (emissiveTextureKey != null) {
        // This is checked after the PBR block, so an emissive texture replaces any base color
        // texture found there.
        baseColorTexture = model.getTexture(emissiveTextureKey.getChildValue("index", null));
      }
    }
    if (Model.DEBUG) {
      Message.print("Material", "Created material '" + name + "'");
    }
  }
  
  /**
   * @return Base color factor.
   */
  public double[] getBaseColorFactor() {
    return baseColorFactor;
  }
  
  /**
   * @return Metallic factor.
   */
  public double getMetallicFactor() {
    return metallicFactor;
  }
  
  /**
   * @return Roughness factor.
   */
  public double getRoughnessFactor() {
    return roughnessFactor;
  }
  
  /**
   * @return Base color texture.
   */
  public Texture getBaseColorTexture() {
    return baseColorTexture;
  }
}
